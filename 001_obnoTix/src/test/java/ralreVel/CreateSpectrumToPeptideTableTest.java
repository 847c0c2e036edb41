package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

/**
 * The program only reads its command line so far: -r (results) and -f (conversion file) are
 * required, -d is a flag.
 */
public class CreateSpectrumToPeptideTableTest {

	@Test
	public void requiresResultsAndConversionFile() {
		ProgramRun R = ProgramRun.run("ralreVel.CreateSpectrumToPeptideTable", "-f", "conv.txt");
		assertEquals(R.toString(), 2, R.ExitCode);
		assertTrue(R.toString(), R.Out.contains("-r [FILE/DIR] File or directory containing InsPecT results"));
		assertTrue(R.toString(), R.Err.contains("Must specify an input file or directory with InsPecT results"));

		R = ProgramRun.run("ralreVel.CreateSpectrumToPeptideTable", "-r", "results.txt", "-d");
		assertEquals(R.toString(), 2, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("Must specify a cluster to spectrum conversion file"));

		// -d takes no value, so "-f conv.txt" after it is still read as the conversion file
		R = ProgramRun.run("ralreVel.CreateSpectrumToPeptideTable", "-r", "results.txt", "-d", "-f", "conv.txt");
		assertEquals(R.toString(), 0, R.ExitCode);
		assertEquals(R.toString(), "", R.Out + R.Err);
	}
}
