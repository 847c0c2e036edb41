package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

public class EvaluateExtensionResultsTest {

	@Test
	public void scoresEachExtendedPositionAgainstTheOracle() {
		String res = "001_obnoTix/src/test/resources/antibody/";
		ProgramRun r = ProgramRun.run("antibody.EvaluateExtensionResults", "-r", res + "extension_results.txt",
				"-i", res + "inspect_results.txt");
		// Passing r.toString() as the message puts the run's output into the failure report when
		// the exit code is not 0.
		assertEquals(r.toString(), 0, r.ExitCode);
		String out = r.Out;
		// four seeds: one unextended, one all right (3/3), one all wrong (0/2), one mixed (2/4)
		assertTrue(out, out.contains("Total Seeds: 4, Extended: 3\nAccuracy: 0.5555555555555556 (5/9)\n"));
		// the mixed seed's bits come from the oracle PRMs: ...TC right, then W for T wrong, V after it wrong
		assertTrue(out, out.contains("LVAPSQSLSI 2/4\n  Inspect Overlap : 1 - 1 - 1\n  Num spectra that could be recruited: 1\n  BitString: 111111111111100\n"));
		// Each position counts only the seeds extended that far. Extensions of 3, 2 and 4 residues
		// give denominators 3, 3, 2 and 1, and (3+0+2)/(3+2+4) gives the 5/9 above.
		assertTrue(out, out.contains("POSITION FROM START OF EXTENSION:\n[1] = 2/3 = 0.6666666666666666\n[2] = 2/3 = 0.6666666666666666\n[3] = 1/2 = 0.5\n[4] = 0/1 = 0.0\n"));
		// both Inspect peptides bridge the seed ends they cover
		assertTrue(out, out.contains("Coverage for no extenions: 1.0 (1/1)\nCoverage for extensions: 1.0 (3/3)\n"));
	}
}
