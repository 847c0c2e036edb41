/*
 * Runs UnClusterDBResults with a results file, a cluster file and a spectrum list. Each result on
 * a cluster comes out once per member, with the first two columns replaced by that member's file
 * path and scan; the rest of the line is copied unchanged. The run must print nothing at all. A
 * missing cluster file prints FAIL!! and still exits with status 0.
 */
package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class UnClusterDBResultsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The results on clusters Ab_Tryp_02.0.0 (members 12 of the first listed file and 13 of the
	 * second) and Ab_Tryp_02.0.1 (member 20) come out once per member with its file and scan.
	 */
	@Test
	public void writesEachResultOncePerClusterMember() throws Exception {
		String res = "001_obnoTix/src/test/resources/antibody/";
		File out = new File(tmp.getRoot(), "unclustered.txt");
		ProgramRun r = ProgramRun.run("antibody.UnClusterDBResults", "-r", res + "inspect_results.txt", "-c", res + "ab.cluster.txt",
				"-d", res + "spectrum_list.txt", "-o", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertEquals(r.toString(), "", r.Out + r.Err);
		List<String> in = Files.readAllLines(Paths.get(res + "inspect_results.txt"), StandardCharsets.UTF_8);
		String first = in.get(1).split("\t", 3)[2], second = in.get(2).split("\t", 3)[2];
		// The member file paths start with the resource prefix; the first result appears twice,
		// once for each member of its cluster.
		assertEquals(res + "spectra/Ab_Tryp_02.mgf\t12\t" + first + "\n" + res + "spectra/Ab_Tryp_03.mgf\t13\t" + first + "\n"
				+ res + "spectra/Ab_Tryp_02.mgf\t20\t" + second + "\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void failsOnAMissingClusterFile() throws Exception {
		String res = "001_obnoTix/src/test/resources/antibody/";
		// Every other argument points to a real file, so the failure comes from the cluster file
		// alone.
		ProgramRun r = ProgramRun.run("antibody.UnClusterDBResults", "-r", res + "inspect_results.txt", "-c", "missing.txt",
				"-d", res + "spectrum_list.txt", "-o", new File(tmp.getRoot(), "out.txt").getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("FAIL!!"));
	}
}
