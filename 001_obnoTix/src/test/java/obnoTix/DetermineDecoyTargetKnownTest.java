package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import basicUtils.InspectAnnotation;
import testUtils.ProgramRun;

public class DetermineDecoyTargetKnownTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/determineDecoyTargetKnown/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * db.trie: T0 MKPEPTIDERAAK, XXX_T0 KAAREDITPEPKM, T1 GGBOTHKLL, XXX_T1 QQBOTHKQQ, XXX_T2
	 * MMDECOYSEQRMM. PSMs: target PEPTIDER (target proteome), decoy REDITPEPK (decoy proteome),
	 * target BOTHK (both), decoy NOVELK and target NOVELR (neither), target DECOYSEQR (decoy
	 * proteome). A PSM goes to the known file when its peptide lies in its own side's proteome.
	 */
	@Test
	public void countsPsmsAndPeptidesByProteome() throws Exception {
		File known = new File(tmp.getRoot(), "known.txt");
		File novel = new File(tmp.getRoot(), "novel.txt");

		ProgramRun r = ProgramRun.run("obnoTix.DetermineDecoyTargetKnown", "-r", DIR + "results.txt", "-k", DIR + "db.trie",
				"-w", known.getPath(), "-n", novel.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Total PSMs: 6\n"));
		// The Peptides row counts distinct peptides, not PSMs. Decoy proteome has REDITPEPK and
		// DECOYSEQR, novel has NOVELK and NOVELR. The Separate rows count the PSMs sent to the
		// known and novel files. The target DECOYSEQR falls in the decoy proteome, so it lands in
		// the novel file.
		assertTrue(r.Out, r.Out.contains("\tKnownProteome\tDecoyProteome\tNovel\tBothProteomes\n"
				+ "TargetPSMs\t1\t1\t1\t1\n"
				+ "DecoyPSMs\t0\t1\t1\t0\n"
				+ "Peptides\t1\t2\t2\t1\n\n"
				+ "SeparateTargetPSMs\t2\t2\n"
				+ "SeparateDecoyPSMs\t1\t1\n"));
		String header = InspectAnnotation.SplicedHeaderLineDefault.trim();
		List<String> k = Files.readAllLines(known.toPath());
		assertEquals(header, k.get(0));
		// Scans 1 to 3 hit their own side's proteome. Scans 4 to 6 do not.
		assertEquals("[1, 2, 3]", scans(k).toString());
		List<String> n = Files.readAllLines(novel.toPath());
		assertEquals(header, n.get(0));
		assertEquals("[4, 5, 6]", scans(n).toString());
		// rows are written back unchanged
		List<String> in = Files.readAllLines(new File(DIR + "results.txt").toPath());
		// The first data row and the last one are copied byte for byte into their files.
		assertTrue(k.contains(in.get(1)));
		assertTrue(n.contains(in.get(6)));
	}

	/**
	 * 5000 distinct peptides fill the first batch (PEPTIDER, REDITPEPK and 4998 novel ones);
	 * PEPTIDER, REDITPEPK and the first novel peptide then come again and are counted from the
	 * cached category; NOVELR is left for the final batch.
	 */
	@Test
	public void laterPsmsUseTheCachedCategory() throws Exception {
		File in = new File(tmp.getRoot(), "results.txt");
		List<String> rows = new ArrayList<String>();
		rows.add(InspectAnnotation.SplicedHeaderLineDefault.trim());
		rows.add(row(1, "K.PEPTIDER.A", "T0"));
		rows.add(row(2, "A.REDITPEPK.M", "XXX_T0"));
		String letters = "ACDEFGHILMNPQRST";
		// Each filler takes 4 letters from the base-16 digits of i, so all 4998 are distinct. For
		// i = 0 the code is AAAA, which scan 6002 repeats.
		for (int i = 0; i < 4998; i++) {
			String code = "";
			for (int j = 0; j < 4; j++)
				code += letters.charAt((i >> (4 * j)) & 15);
			// Scans 3 to 5000 carry the fillers. With PEPTIDER and REDITPEPK that makes 5000
			// distinct peptides, the size of the first batch.
			rows.add(row(i + 3, "K.YYYY" + code + ".A", "Chr9+1"));
		}
		rows.add(row(6000, "K.PEPTIDER.A", "T0"));
		rows.add(row(6001, "A.REDITPEPK.M", "XXX_T0"));
		rows.add(row(6002, "K.YYYYAAAA.A", "Chr9+1"));
		rows.add(row(6003, "R.NOVELR.G", "Chr1+7"));
		Files.write(in.toPath(), rows);
		File known = new File(tmp.getRoot(), "known.txt");
		File novel = new File(tmp.getRoot(), "novel.txt");

		ProgramRun r = ProgramRun.run("obnoTix.DetermineDecoyTargetKnown", "-r", in.getPath(), "-k", DIR + "db.trie",
				"-w", known.getPath(), "-n", novel.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("We've reached 5000 peptides"));
		// Novel target PSMs are 5000: 4998 fillers, the repeated YYYYAAAA and NOVELR. Novel
		// peptides are 4999 because the repeat adds no peptide. Known and decoy each have 2 PSMs
		// but 1 peptide.
		assertTrue(r.Out, r.Out.contains("TargetPSMs\t2\t0\t5000\t0\n"
				+ "DecoyPSMs\t0\t2\t0\t0\n"
				+ "Peptides\t1\t1\t4999\t0\n\n"
				+ "SeparateTargetPSMs\t2\t5000\n"
				+ "SeparateDecoyPSMs\t2\t0\n"));
		assertEquals("[1, 2, 6000, 6001]", scans(Files.readAllLines(known.toPath())).toString());
		// The header plus the 5000 novel target rows.
		assertEquals(5001, Files.readAllLines(novel.toPath()).size());
	}

	/** Peptides found with target and decoy PSMs are reported without waiting for Enter. */
	@Test
	public void reportsTargetAndDecoyPsmsOfOnePeptideWithoutStopping() throws Exception {
		File in = new File(tmp.getRoot(), "results.txt");
		Files.write(in.toPath(), java.util.Arrays.asList(InspectAnnotation.SplicedHeaderLineDefault.trim(),
				row(1, "K.PEPTIDER.A", "T0"), row(2, "K.PEPTIDER.A", "XXX_T0"), row(3, "R.NOVELK.G", "Chr1+7"),
				row(4, "R.NOVELK.G", "XXX_Chr1+7")));
		ProgramRun r = ProgramRun.run("obnoTix.DetermineDecoyTargetKnown", "-r", in.getPath(), "-k", DIR + "db.trie",
				"-w", new File(tmp.getRoot(), "known.txt").getPath(), "-n", new File(tmp.getRoot(), "novel.txt").getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		// Splitting with -1 keeps empty ends, so 3 parts means the message appears exactly twice:
		// once for PEPTIDER and once for NOVELK.
		assertEquals(r.Out, 3, r.Out.split("CRAP: THIS Peptide was id'd with both decoy and target PSMs!!", -1).length);
		// The run must not stop to prompt for input.
		assertFalse(r.Out, r.Out.contains("Press Enter"));
	}

	@Test
	public void printsUsageWithoutNovelOutput() {
		File known = new File(tmp.getRoot(), "known.txt");
		ProgramRun r = ProgramRun.run("obnoTix.DetermineDecoyTargetKnown", "-r", DIR + "results.txt", "-k", DIR + "db.trie",
				"-w", known.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Must specify an input file, a proteome file, and output files!"));
		assertTrue(r.Err, r.Err.contains("[REQUIRED]:"));
		// Usage is printed before the known output file is opened.
		assertTrue(!known.exists());
	}

	private static String row(int scan, String annotation, String protein) {
		// One row per column of the spliced header. The protein in column 3 sets target or decoy:
		// an XXX_ prefix means decoy.
		return "run1.mzXML\t" + scan + "\t" + annotation + "\t" + protein + "\t2\t1.5\t8\t10.0\t0.5\t0.6\t0.4\t1000.0\t2\t0.001"
				+ "\t2.5\t1.2\t0.8\t5\t1234\t5678\t465.73\t0.01\t3\t1\t3:100-124\t*\t-\tdb.trie\trun.txt\t0.002\tNaN\t-\tfalse\t1.0E-10";
	}

	/** The scan numbers of the data rows, sorted. */
	private static List<Integer> scans(List<String> lines) {
		List<Integer> ret = new ArrayList<Integer>();
		for (String line : lines)
			if (!line.startsWith("#"))
				ret.add(Integer.valueOf(line.split("\t")[1]));
		java.util.Collections.sort(ret);
		return ret;
	}
}
