package fenveRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class AnalyzeMissedPeptidesTest {

	private static final String DIR = "001_obnoTix/src/test/resources/fenveRel/analyzeMissedPeptides/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every count is concatenated as a double, so it prints as 2.0 and not 2.
	 */
	private static String totals(double a, double b, double bDelta, double bDist, double c, double d, double e) {
		return "Total info:\nA:#peptides with higher score: " + a + "\nB:#peptides with correct db location: " + b
				+ "\nB:#peptides with correct delta: " + bDelta + "\nB:Avg distance from correct position: " + bDist
				+ "\nC:#peptides with close hamming: " + c + "\nD:#peptides with close stats: " + d
				+ "\nE:#wild cards: " + e + "\n";
	}

	/**
	 * missed.txt is a ValidateMutationResults table. Scan 1 (oracle PEPTIDEK, score 5.0, DB
	 * mutant PEPTADEK, delta I-A "42.04695,"): [0] scores higher (A); [1] and [2] match the DB
	 * location and the delta, [1] at the oracle's position 4 and [2] (L-A at 3) one off, so the
	 * mean distance is 0.5; [3] has the location but delta 0; [4] has Hamming 0.05, counted in A
	 * and C. Scan 3 lists no PSMs. Scan 2 (the last): [0] has good PRM stats (D), [1] is wild (E).
	 * tags.txt: STV sits in GGSTVWYK after GG (114.04) and in the DB peptide GGSTVWYR; the same
	 * tag with a wrong prefix, WYK (not in GGSTVWYR) and the tag of a non-wild scan do not count.
	 */
	@Test
	public void classifiesEachPsmOfEachSpectrum() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("fenveRel.AnalyzeMissedPeptides", "-r", DIR + "missed.txt", "-t", DIR + "tags.txt", "-o",
				out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		// A 2 is [0] and [4]. B location 3 is [1], [2] and [3], of which [1] and [2] also have the
		// delta. The distance is (0 + 1) / 2 = 0.5. C, D and E come from one PSM each.
		assertTrue(r.Out, r.Out.contains(totals(2, 3, 2, 0.5, 1, 1, 1)));
		assertTrue(r.Out, r.Out.contains("Total spectra with a good tag: 1\n"));
		List<String> lines = new ArrayList<String>(Files.readAllLines(out.toPath()));
		// Rows are sorted because their order is not fixed. The header starts with #, which sorts
		// before the run rows, and scan 3 has no PSMs, so it gets no row.
		Collections.sort(lines);
		assertEquals(Arrays.asList(
				"#FileName\tScanNum\tA:#PeptidesWithHigherScore\tB:#PeptidesWithCorrectDBMatch\tB:#PeptidesWithCorrectDelta"
						+ "\tB:AvgDistFromCorrectDeltaPositiong\tC:#PeptidesWithHD<0.1"
						+ "\tD:#PeptidesWithCorrectPRM>0.6AndMissedPRM<0.25\tE:Other",
				"run.mzXML\t1\t2.0\t3.0\t2.0\t0.5\t1.0\t0.0\t0.0",
				"run.mzXML\t2\t0.0\t0.0\t0.0\t0.0\t0.0\t1.0\t1.0"), lines);
	}

	/** A spectrum file name with an underscore is written whole, with its scan number. */
	@Test
	public void keepsUnderscoresInSpectrumFileNames() throws Exception {
		File in = new File(tmp.getRoot(), "missed.txt");
		// Only the spectrum file name changes, so the counts must stay the same as in the first
		// test.
		Files.write(in.toPath(), ProgramRun.read(new File(DIR + "missed.txt")).replace("run.mzXML", "my_run.mzXML").getBytes());
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("fenveRel.AnalyzeMissedPeptides", "-r", in.getPath(), "-t", DIR + "tags.txt", "-o", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(Files.readAllLines(out.toPath()).contains("my_run.mzXML\t1\t2.0\t3.0\t2.0\t0.5\t1.0\t0.0\t0.0"));
	}

	/** With -f only the first PSM of each spectrum counts: scan 1 [0] is A, scan 2 [0] is D. */
	@Test
	public void bestPeptideOnlyLooksAtFirstPsm() throws Exception {
		// Without -o, only the totals printed to Out are checked.
		ProgramRun r = ProgramRun.run("fenveRel.AnalyzeMissedPeptides", "-r", DIR + "missed.txt", "-t", DIR + "tags.txt", "-f");
		assertEquals(r.toString(), 0, r.ExitCode);
		// Only scan 1 [0] (A) and scan 2 [0] (D) are looked at. The wild PSM [1] is never reached,
		// so no tag counts as good.
		assertTrue(r.Out, r.Out.contains(totals(1, 0, 0, 0, 0, 1, 0)));
		assertTrue(r.Out, r.Out.contains("Total spectra with a good tag: 0\n"));
	}

	/** Without -t the usage is printed. */
	@Test
	public void printsUsageWithoutTags() throws Exception {
		ProgramRun r = ProgramRun.run("fenveRel.AnalyzeMissedPeptides", "-r", DIR + "missed.txt");
		// A missing -t exits with 0, printing the error and usage to Err and nothing to Out.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify an input file and a tag file!"));
		assertTrue(r.Err, r.Err.contains("-t [FILE/DIR] Tag file for the spectra"));
		assertEquals("", r.Out);
	}
}
