package basicUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class RemoveMissedCleavagePeptidesTest {

	private static final String IN = "001_obnoTix/src/test/resources/basicUtils/removeMissedCleavages/in";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Peptides in column 1, at most 1 missed cleavage. a.txt: K.AKPEKR.G (flanks cut, K K: 2, KP
	 * counts too), PEPTIDE (0), -.MKRLLK.- (2), a short line and a comment, both dropped. b.txt:
	 * RRRRRK (5, last bin) and PEPKR (1, the final R is no miss). The output directory is made.
	 */
	@Test
	public void keepsPeptidesUpToTheLimitInEachFile() throws Exception {
		// Neither level exists yet, so the run has to create the whole output path.
		File out = new File(tmp.getRoot(), "filtered/deeper");
		ProgramRun run = ProgramRun.run("basicUtils.RemoveMissedCleavagePeptides", "-r", IN, "-w", out.getPath(), "-c", "1", "-m", "1");
		assertEquals(run.toString(), 0, run.ExitCode);
		assertEquals(Arrays.asList("s2\tPEPTIDE\ty"), Files.readAllLines(new File(out, "a.txt").toPath()));
		assertEquals(Arrays.asList("s5\tPEPKR\tv"), Files.readAllLines(new File(out, "b.txt").toPath()));
		// Removed 3 are AKPEKR (2), MKRLLK (2) and RRRRRK (5). The histogram ends at 4, so
		// RRRRRK's 5 lands in that last bin: 1 + 1 + 2 + 0 + 1 gives the five counted peptides.
		// The short line and the comment are not counted.
		assertTrue(run.Out, run.Out.contains("Removed 3 PSMs\n0 missed cleavages: 1\n1 missed cleavages: 1\n"
				+ "2 missed cleavages: 2\n3 missed cleavages: 0\n4 missed cleavages: 1\n"));
		assertTrue(run.Err, run.Err.contains("'short'"));
	}

	@Test
	public void missingLimitOrBadInputStops() {
		ProgramRun run = ProgramRun.run("basicUtils.RemoveMissedCleavagePeptides", "-r", IN, "-w", tmp.getRoot().getPath(), "-c", "1");
		// A missing -m exits with 2, while a bad input path exits with 1.
		assertEquals(2, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("-m [NUM] Max missed tryptic cleavages"));

		run = ProgramRun.run("basicUtils.RemoveMissedCleavagePeptides", "-r", IN + "/none", "-w", tmp.getRoot().getPath(), "-c", "1", "-m", "1");
		assertEquals(1, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("Invalid file or directory name"));
	}
}
