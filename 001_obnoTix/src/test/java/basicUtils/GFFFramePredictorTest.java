/*
 * Runs GFFFramePredictor as a program on sample.gff and compares its output line by line with
 * EXPECTED. For each transcript, EXPECTED holds three copies of its CDS lines, with parents
 * suffixed frame0 to frame2. The -d run must write the same lines within a timeout, and a bare -w
 * must print usage.
 */
package basicUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class GFFFramePredictorTest {

	private static final String SAMPLE = "001_obnoTix/src/test/resources/gff/sample.gff";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// sample.gff: tx1 on + with CDS 100-120 and 200-215 (a third CDS, 210-220, overlaps and is
	// dropped); tx2 on - with CDS 500-530 and 600-610; one gene line and comments, not copied.
	private static final List<String> EXPECTED = Arrays.asList(
		"chr1\ttest\tCDS\t100\t120\t.\t+\t0\tparent=tx1.frame0",
		"chr1\ttest\tCDS\t200\t214\t.\t+\t0\tparent=tx1.frame0",
		"chr1\ttest\tCDS\t101\t120\t.\t+\t0\tparent=tx1.frame1",
		"chr1\ttest\tCDS\t200\t215\t.\t+\t1\tparent=tx1.frame1",
		"chr1\ttest\tCDS\t102\t120\t.\t+\t0\tparent=tx1.frame2",
		"chr1\ttest\tCDS\t200\t213\t.\t+\t2\tparent=tx1.frame2",
		"chr1\ttest\tCDS\t500\t530\t.\t-\t1\tparent=tx2.frame0",
		"chr1\ttest\tCDS\t600\t610\t.\t-\t0\tparent=tx2.frame0",
		"chr1\ttest\tCDS\t501\t530\t.\t-\t0\tparent=tx2.frame1",
		"chr1\ttest\tCDS\t600\t608\t.\t-\t0\tparent=tx2.frame1",
		"chr1\ttest\tCDS\t502\t530\t.\t-\t2\tparent=tx2.frame2",
		"chr1\ttest\tCDS\t600\t609\t.\t-\t0\tparent=tx2.frame2");

	@Test
	public void writesEachGroupInThreeFrames() throws Exception {
		File out = new File(tmp.getRoot(), "frames.gff");
		ProgramRun run = ProgramRun.run("basicUtils.GFFFramePredictor", "-r", SAMPLE, "-w", out.getPath());
		assertEquals(run.toString(), 0, run.ExitCode);
		assertEquals(EXPECTED, Files.readAllLines(out.toPath()));
		// The overlapping CDS 210-220 is reported on the error stream, yet the run exits 0 and
		// none of its lines appear in the output.
		assertTrue(run.Err, run.Err.contains("overlaps previous feature in this group: chr1\ttest\tCDS\t210\t220"));
	}

	/**
	 * The 60-second timeout turns a blocked debug pause into a test failure instead of a hang.
	 */
	@Test(timeout = 60000)
	public void debugModePausesDoNotHangOnClosedInput() throws Exception {
		File out = new File(tmp.getRoot(), "frames.gff");
		ProgramRun run = ProgramRun.run("basicUtils.GFFFramePredictor", "-r", SAMPLE, "-w", out.getPath(), "-d");
		assertEquals(run.toString(), 0, run.ExitCode);
		assertEquals(EXPECTED, Files.readAllLines(out.toPath()));
	}

	@Test
	public void missingOutputPrintsUsage() {
		// A -w with no path after it counts as missing output: usage goes to the error stream and
		// the exit code is still 0.
		ProgramRun run = ProgramRun.run("basicUtils.GFFFramePredictor", "-r", SAMPLE, "-w");
		assertEquals(0, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("Usage:"));
	}
}
