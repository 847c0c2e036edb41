package stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

public class PeptideStatPlotterTest {

	private static final String DIR = "001_obnoTix/src/test/resources/stats/peptideStatPlotter";

	/**
	 * The peptide is read from column 4. p1.txt: PEPKTIDE (1 missed), K.PEP+16KTIDE.R (the same
	 * once flanks and mods are dropped, not counted again), AKRRKR (4; the last R is no miss),
	 * KKKKKKKKKK (9, printed with a pause that ends on closed input). p2.txt: R.PEPTIDE.K (0, the
	 * flanks are no misses) and AKRRKR again. The 20-bin histogram
	 * is cumulative, printed after each file.
	 */
	@Test(timeout = 60000)
	public void countsMissedCleavagesOfDistinctPeptides() {
		ProgramRun run = ProgramRun.run("stats.PeptideStatPlotter", "-r", DIR, "-m", "0");
		assertEquals(run.toString(), 0, run.ExitCode);
		assertTrue(run.Out, run.Out.contains("KKKKKKKKKK:9\n"));
		String[] lines = run.Out.trim().split("\n");
		// Bins for 0 to 19 missed cleavages: PEPTIDE 0, PEPKTIDE 1, AKRRKR 4, KKKKKKKKKK 9. AKRRKR
		// is counted once although both files hold it.
		assertEquals("1 1 0 0 1 0 0 0 0 1 0 0 0 0 0 0 0 0 0 0", lines[lines.length - 1].trim());
	}

	@Test
	public void missingOrUnknownModeRunsNothing() {
		ProgramRun run = ProgramRun.run("stats.PeptideStatPlotter", "-r", DIR);
		assertEquals(0, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("Must specify a mode"));
		assertTrue(run.Out, run.Out.contains("0 - Plot missed cleavages per peptide"));

		run = ProgramRun.run("stats.PeptideStatPlotter", "-r", DIR, "-m", "1");
		// An unsupported mode only warns on stdout and no file is loaded.
		assertTrue(run.Out, run.Out.contains("WARNING: Unsupported mode '1'") && !run.Out.contains("Loading"));
	}
}
