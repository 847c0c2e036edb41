package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class RescoreEventsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The table mixes comment lines (one indented), four-field rows (peptides in the third
	 * field) and a five-field row (peptides in the fourth); every row is read without error and
	 * the output file is opened.
	 */
	@Test
	public void readsEventTable() {
		File out = new File(tmp.getRoot(), "rescored.txt");
		ProgramRun r = ProgramRun.run("obnoTix.RescoreEvents", "-r", "001_obnoTix/src/test/resources/obnoTix/rescoreEvents/events.txt",
				"-w", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertEquals(r.toString(), "", r.Err);
		assertTrue(out.exists());
	}

	@Test
	public void rejectsMissingArguments() {
		File out = new File(tmp.getRoot(), "rescored.txt");
		ProgramRun r = ProgramRun.run("obnoTix.RescoreEvents", "-r", "001_obnoTix/src/test/resources/obnoTix/rescoreEvents/events.txt");
		assertEquals(2, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("-w [FILE] Updated event file") && r.Err.contains("Must specify an input file and output file!"));

		r = ProgramRun.run("obnoTix.RescoreEvents", "-r", new File(tmp.getRoot(), "none.txt").getPath(), "-w", out.getPath());
		assertEquals(1, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Invalid file or directory name"));
		assertTrue(!out.exists());
	}
}
