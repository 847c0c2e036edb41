package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class CombineInspectResultsTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/combineInspectResults/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Scan 1 of run1 has PEPAK 30 (a.txt), PEPDK 15, PEPBK 25 and PEPAK 20 (b.txt): with -n 2 the
	 * top two peptides stay, with DeltaScore 30-25 and 25-30. Scan 2 has one hit, kept as read.
	 * Scan 3 has PEPEK at 12 for decoy XXX_P5 and target P5: the target wins the tie.
	 */
	@Test
	public void keepsTopHitsPerSpectrum() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		// b.txt comes before a.txt; the ranking uses the scores, not file order.
		ProgramRun r = ProgramRun.run("obnoTix.CombineInspectResults", "-r", DIR + "b.txt", "-r", DIR + "a.txt", "-w", out.getPath(), "-n", "2");
		assertEquals(r.toString(), 0, r.ExitCode);
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(5, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("#SpectrumFile\tScan#\tAnnotation\t"));
		assertTrue(lines.get(0), lines.get(0).endsWith("\tMZError\tChromosome\tStrand\tGenomicPos\tSplicedSequence\tSplices"));
		String a = null, b = null, c = null, e = null;
		for (String l : lines.subList(1, lines.size())) {
			String[] x = l.split("\t");
			assertEquals("run1.mzXML", x[0]);
			// x[5] is the score. x[15] and x[16] should both hold the DeltaScore, to the next
			// peptide.
			String key = x[1] + " " + x[2] + " " + x[3] + " " + x[5] + " " + x[15] + " " + x[16];
			// Scan 1's first output row is its top hit.
			if (x[1].equals("1") && a == null) a = key;
			else if (x[1].equals("1")) b = key;
			else if (x[1].equals("2")) c = key;
			else e = key;
		}
		assertEquals("1 K.PEPAK.R P1 30.0 5.0 5.0", a);
		// PEPAK's lower 20 in b.txt is dropped for its 30, and PEPDK 15 falls outside the top two:
		// 25 - 30 = -5.
		assertEquals("1 R.PEPBK.R P2 25.0 -5.0 -5.0", b);
		assertEquals("2 K.PEPCK.R P3 10.0 9.9 9.9", c);
		// On a tie the target protein P5 is kept, not the decoy XXX_P5.
		assertEquals("3 K.PEPEK.R P5 12.0 9.9 9.9", e);
	}

	/**
	 * A pass holds at most 25001 scans. big.txt has scans 1 to 25002 and then a second hit for
	 * scan 1; small.txt only a second hit for scan 2. Every scan is written, scans 1 and 2 twice.
	 */
	@Test
	public void writesEveryScanOverTheScanCap() throws Exception {
		List<String> lines = Files.readAllLines(new File(DIR + "a.txt").toPath());
		String header = lines.get(0), row = lines.get(1);
		List<String> big = new ArrayList<String>();
		big.add(header);
		// 25002 scans exceed the cap of 25001, forcing a second pass.
		for (int scan = 1; scan <= 25002; scan++)
			big.add(row.replace("\t1\tK.PEPAK.R\t", "\t" + scan + "\tK.PEPAK.R\t"));
		// This second hit for scan 1 comes after the cap, so it must still be merged with scan 1's
		// first hit.
		big.add(row.replace("K.PEPAK.R", "K.PEPBK.R"));
		File bigFile = new File(tmp.getRoot(), "big.txt"), smallFile = new File(tmp.getRoot(), "small.txt");
		Files.write(bigFile.toPath(), big);
		Files.write(smallFile.toPath(), Arrays.asList(header, row.replace("\t1\tK.PEPAK.R\t", "\t2\tK.PEPBK.R\t")));
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("obnoTix.CombineInspectResults", "-r", bigFile.getPath(), "-r", smallFile.getPath(), "-w", out.getPath(), "-n", "2");
		assertEquals(r.toString(), 0, r.ExitCode);
		// Scans run 1 to 25002, so index 0 stays unused.
		int[] hits = new int[25003];
		for (String l : Files.readAllLines(out.toPath()))
			if (!l.startsWith("#"))
				hits[Integer.parseInt(l.split("\t")[1])]++;
		// With -n 2 scans 1 and 2 keep both hits, each found in a different pass or file.
		assertEquals(2, hits[1]);
		assertEquals(2, hits[2]);
		for (int scan = 3; scan <= 25002; scan++)
			assertEquals("scan " + scan, 1, hits[scan]);
	}

	@Test
	public void printsUsageWithoutInput() {
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("obnoTix.CombineInspectResults", "-w", out.getPath());
		// No input still exits 0 and leaves the output file uncreated.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("You must specify at least one input file"));
		assertTrue(r.Out, r.Out.contains("-r [File] File containing inspect results"));
		assertFalse(out.exists());
	}
}
