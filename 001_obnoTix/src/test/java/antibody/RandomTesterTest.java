/*
 * Runs RandomTester as a process to check its argument handling. Test number 4 is rejected with
 * exit status 1. Leaving out the test number prints the list of stages and exits with status 2.
 */
package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

public class RandomTesterTest {

	@Test
	public void anUnknownTestNumberStopsWithStatus1() {
		ProgramRun R = ProgramRun.run("antibody.RandomTester", "-i", "4");
		assertEquals(R.toString(), 1, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("Stage number is invalid"));
	}

	@Test
	public void withoutATestNumberTheUsageIsShownAndItStopsWithStatus2() {
		ProgramRun R = ProgramRun.run("antibody.RandomTester");
		assertEquals(R.toString(), 2, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("3. Run MSGF+ as a library"));
	}
}
