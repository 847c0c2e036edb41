package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class DetermineSourceSpecCountsTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/determineSourceSpecCounts/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Extra arguments are appended after -o. The common list names both samples and the map
	 * directory.
	 */
	private ProgramRun run(String inputOption, String inputFile, File out, String... more) {
		// Labels are given as label:file. They are printed in lower case, and "other" follows
		// them.
		String[] args = {inputOption, DIR + inputFile, "-n", DIR + "results", "-t", "sampleA:" + DIR + "A.txt",
				"-t", "sampleB:" + DIR + "B.txt", "-d", DIR + "maps", "-o", out.getPath()};
		String[] all = Arrays.copyOf(args, args.length + more.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return ProgramRun.run("obnoTix.DetermineSourceSpecCounts", all);
	}

	/**
	 * PEPTIDER: sampleA_run scans 5 and 6 map to raw Maize-Embryo-41@105 (10 spectra in A.txt,
	 * scaled by 30000000/23200878 to 12) and other_raw@106 (4, no known run prefix, unscaled);
	 * mystery.mzXML scan 3 matches no label and adds 1 to "other". SHAREDK: sampleB_run scan 9 maps
	 * to Maize-Pericarp-1@209 (3 in B.txt, scaled by 30000000/24414192 to 3). Each row of the
	 * generic table (-c 1) gets the per-label sums divided by its peptide count: prot1
	 * (16+0, 0+3, 1+0)/2 = 8, 1, 0.
	 */
	@Test
	public void appendsScaledSpectrumCountsPerLabel() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");

		ProgramRun r = run("-r", "table.txt", out, "-c", "1");

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Cannot find matching prefix for 'other_raw.mzXML'"));
		assertTrue(r.Err, r.Err.contains("No source match for mystery.mzXML@3"));
		List<String> lines = Files.readAllLines(out.toPath());
		// The header gains one column per label plus "other". Each row gets the per-label sums
		// divided by its peptide count.
		assertEquals(Arrays.asList(
				"#Protein\tGene\tCoverage\tPeptides\tUniquePeptides\tSharedPeptides\tSources\tsamplea\tsampleb\tother",
				"prot1\tPEPTIDER,SHAREDK\t8\t1\t0",
				"prot2\tSHAREDK\t0\t3\t0"), lines);
	}

	/** A modified annotation (PEPT+80IDER for scan 5) counts for its unmodified peptide. */
	@Test
	public void countsModifiedAnnotationsForTheirPeptide() throws Exception {
		File results = tmp.newFolder("results");
		// The edited copy goes into its own folder because -n takes a directory, and the resource
		// file stays unchanged.
		Files.write(new File(results, "results.txt").toPath(), ProgramRun.read(new File(DIR + "results/results.txt"))
				.replace("\t5\tK.PEPTIDER.A", "\t5\tK.PEPT+80IDER.A").getBytes());
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("obnoTix.DetermineSourceSpecCounts", "-r", DIR + "table.txt", "-n", results.getPath(), "-t",
				"sampleA:" + DIR + "A.txt", "-t", "sampleB:" + DIR + "B.txt", "-d", DIR + "maps", "-o", out.getPath(), "-c", "1");
		assertEquals(r.toString(), 0, r.ExitCode);
		// The same 8 as the unmodified run shows the +80 is stripped before counting.
		assertEquals("prot1\tPEPTIDER,SHAREDK\t8\t1\t0", Files.readAllLines(out.toPath()).get(1));
	}

	/**
	 * Event rows of five fields list their peptides in the fourth, others in the third; each
	 * row gets the labels with any spectra.
	 */
	@Test
	public void appendsSourcesToEvents() throws Exception {
		File out = new File(tmp.getRoot(), "events.txt");

		ProgramRun r = run("-i", "events.txt", out);

		assertEquals(r.toString(), 0, r.ExitCode);
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("ev1\tchr1\t100\tPEPTIDER:2,SHAREDK:1\tx\t"));
		// The labels are compared as a set because their order in column 5 is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("samplea", "sampleb", "other")),
				new HashSet<String>(Arrays.asList(lines.get(0).split("\t")[5].split(","))));
		// SHAREDK has spectra only in sampleB, so ev2 lists just sampleb.
		assertEquals("ev2\tchr2\tSHAREDK:1\tsampleb", lines.get(1));
	}

	@Test
	public void refusesMissingMapDirectoryAndTwoInputs() {
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("obnoTix.DetermineSourceSpecCounts", "-r", DIR + "table.txt", "-n", DIR + "results",
				"-t", "sampleA:" + DIR + "A.txt", "-o", out.getPath());
		// Missing -d is refused with status 2. This program does not print usage and exit 0.
		assertEquals(2, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("[Required]:"));
		assertTrue(r.Err, r.Err.contains("Missing command line argument"));

		// Giving both -r and -i is refused with status 2, and no output is written.
		r = run("-r", "table.txt", out, "-i", DIR + "events.txt");
		assertEquals(2, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Must specify exactly one input event file"));
		assertTrue(!out.exists());
	}
}
