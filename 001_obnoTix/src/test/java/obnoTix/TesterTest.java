/*
 * Runs Tester with two positional arguments, an old-format locations file and an output path, and
 * compares the whole output. The expected output is GenomicHeader followed by three converted
 * rows, with '*' in the columns the old format lacks. No cluster header lines from the input
 * appear in it.
 */
package obnoTix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class TesterTest {

	@Rule
	public TemporaryFolder Tmp = new TemporaryFolder();

	@Test
	public void convertsOldFormatFileDroppingClusterHeaders() throws Exception {
		File Out = new File(Tmp.getRoot(), "new.txt");
		ProgramRun R = ProgramRun.run("obnoTix.Tester", "001_obnoTix/src/test/resources/obnoTix/OldFormatLocations.txt", Out.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		// The expected text is only the header and three data rows, so any cluster header lines
		// copied through would make the comparison fail.
		String Expected = GenomicLocator.GenomicColumns.GenomicHeader
				+ "chr1\t1000\t1060\t1\tK.LGEHNIDVLEGNEQFINAAK.I\tAT1G01010.1\ttrue\t*\t*\t3\t*\t0.01\t1523\t*\n"
				+ "chr1\t1200\t1224\t0\tR.TSVDPLFK.Q\tAT1G01020.1\tfalse\t*\t*\t1\t*\t0.25\t88\t*\n"
				+ "chr2\t500\t527\t0\tK.AAGGVEELR.S\tchr2.sixframe.500\ttrue\t*\t*\t12\t*\t0.0\t4001\t*\n";
		assertEquals(Expected, new String(Files.readAllBytes(Out.toPath()), StandardCharsets.UTF_8));
	}
}
