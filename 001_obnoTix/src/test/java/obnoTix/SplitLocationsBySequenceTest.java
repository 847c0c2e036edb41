/*
 * Runs SplitLocationsBySequence on the SplitInput directory and reads back the per-sequence files
 * it writes into the -w folder. Each file is named "<sequence>_Locations.txt" and holds only that
 * sequence's rows in sorted order. A second run into the same folder merges the new rows with the
 * rows already in the files.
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

public class SplitLocationsBySequenceTest {

	@Rule
	public TemporaryFolder Tmp = new TemporaryFolder();

	/**
	 * Reads the whole file as UTF-8, so the comparison also covers each line's terminator.
	 */
	private static String Read(File F) throws Exception {
		return new String(Files.readAllBytes(F.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void splitsTwoFilesIntoOneSortedFilePerSequence() throws Exception {
		File OutDir = new File(Tmp.getRoot(), "bySeq");
		ProgramRun R = ProgramRun.run("obnoTix.SplitLocationsBySequence", "-r", "001_obnoTix/src/test/resources/obnoTix/SplitInput", "-w", OutDir.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		// The input has rows on chr1 and chr2, so exactly two files are expected.
		assertEquals(2, OutDir.list().length);
		// Rows are ordered by start and then by end. For example, 100-130 comes before 100-430,
		// which comes before 5000-5027.
		assertEquals("chr1\t100\t130\t1\tK.LGEHNIDVLE.G\tGENE1\ttrue\tfalse\t1\t1\t2.2E-8\t*\t45\t*\n"
				+ "chr1\t100\t430\t1\tK.LGEHNIDVLEGNEQFINAAK.I\tGENE1\ttrue\tfalse\t1\t2\t4.0E-12\t*\t12\t130-400\n"
				+ "chr1\t5000\t5027\t1\tK.AAGGVEELR.S\tGENE2\ttrue\tfalse\t1\t4\t1.2E-10\t*\t301\t*\n",
				Read(new File(OutDir, "chr1_Locations.txt")));
		assertEquals("chr2\t300\t321\t1\tK.MSTPLLK.E\tGENE8\ttrue\ttrue\t1\t6\t8.1E-11\t*\t903\t*\n"
				+ "chr2\t700\t724\t0\tR.TSVDPLFK.Q\tGENE9\tfalse\ttrue\t2\t1\t3.5E-9\t*\t77\t*\n",
				Read(new File(OutDir, "chr2_Locations.txt")));
	}

	/** A second run into the same folder combines each sequence's new locations with the old. */
	@Test
	public void combinesWithLocationsAlreadyWritten() throws Exception {
		File OutDir = new File(Tmp.getRoot(), "bySeq");
		// Two runs write into the same OutDir, so the second run finds the files written by the
		// first.
		for (int i = 0; i < 2; i++)
			assertEquals(0, ProgramRun.run("obnoTix.SplitLocationsBySequence", "-r", "001_obnoTix/src/test/resources/obnoTix/SplitInput", "-w", OutDir.getPath()).ExitCode);
		// Each row appears twice with its copies adjacent (300, 300, 700, 700). This shows the old
		// and new rows are merged in order, not appended as a block, which would give 300, 700,
		// 300, 700.
		assertEquals("chr2\t300\t321\t1\tK.MSTPLLK.E\tGENE8\ttrue\ttrue\t1\t6\t8.1E-11\t*\t903\t*\n"
				+ "chr2\t300\t321\t1\tK.MSTPLLK.E\tGENE8\ttrue\ttrue\t1\t6\t8.1E-11\t*\t903\t*\n"
				+ "chr2\t700\t724\t0\tR.TSVDPLFK.Q\tGENE9\tfalse\ttrue\t2\t1\t3.5E-9\t*\t77\t*\n"
				+ "chr2\t700\t724\t0\tR.TSVDPLFK.Q\tGENE9\tfalse\ttrue\t2\t1\t3.5E-9\t*\t77\t*\n",
				Read(new File(OutDir, "chr2_Locations.txt")));
	}
}
