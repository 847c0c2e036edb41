package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class UnClusterDBResultsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsAllThreeInputsQuietlyAndWritesNothingYet() {
		String res = "001_obnoTix/src/test/resources/antibody/";
		File out = new File(tmp.getRoot(), "unclustered.txt");
		ProgramRun r = ProgramRun.run("antibody.UnClusterDBResults", "-r", res + "inspect_results.txt", "-c", res + "ab.cluster.txt",
				"-d", res + "spectrum_list.txt", "-o", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertEquals(r.toString(), "", r.Out + r.Err);
		// UnClusterResults loads the files but has no step that writes the output file
		assertFalse(out.exists());
	}
}
