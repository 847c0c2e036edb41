package calnoTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

public class AnalyzeInspectRunsTest {

	private static final String RES = "001_obnoTix/src/test/resources/calnoTec/analyzeInspectRuns/";

	/**
	 * deconv.mgf's four scans came from orig.mgf scans 5-8 (TITLE=orig_N) with old charges 2, 3, 1
	 * and 12 (OLDZ). The raw run names orig.mgf scans 5, 7 and 9; the deconvoluted run names
	 * deconv.mgf scans 0-3, i.e. orig scans 5 (same peptide), 6, 7 (other peptide) and 8. So 2 are
	 * shared with 1 disagreement, 1 is raw only, and the 2 deconvoluted-only ones had charges 3 and
	 * 12 (the last bin, 10+).
	 */
	@Test
	public void mainComparesRunsAndHistogramsOldCharges() throws Exception {
		ProgramRun r = ProgramRun.run("calnoTec.AnalyzeInspectRuns", "-r", RES + "raw_results.txt", "-d", RES + "deconv_results.txt",
				"-s", RES + "deconv.mgf", "-q", RES + "orig.mgf");

		assertEquals(r.toString(), 0, r.ExitCode);
		// The total of 5 is orig scans 5 to 9, the union of both runs. The first bin is charge 1
		// alone, and charge 12 falls into the 10+ bin.
		assertEquals(r.toString(), "For orig.mgf@7 rawPep: K.CCCK.R, deconvPep = K.CCDK.R\n" +
				"Total spectra: 5\n" +
				"Shared: 2, disagree: 1\n" +
				"RawAnnOnly: 1\n" +
				"DeconvOnly: 2\n" +
				" z=1..1: 0\n z=2: 0\n z=3: 1\n z=4: 0\n z=5: 0\n z=6: 0\n z=7: 0\n z=8: 0\n z=9: 0\n" +
				" z=10+: 1\n", r.Out);
	}

	@Test
	public void usageOnMissingOriginalSpectra() throws Exception {
		ProgramRun r = ProgramRun.run("calnoTec.AnalyzeInspectRuns", "-r", RES + "raw_results.txt", "-d", RES + "deconv_results.txt",
				"-s", RES + "deconv.mgf");

		// A missing -q prints the usage to Out, not Err, and exits with 255.
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.toString(), r.Out.contains(AnalyzeInspectRuns.usageInfo));
	}
}
