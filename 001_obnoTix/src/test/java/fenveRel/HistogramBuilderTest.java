package fenveRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class HistogramBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The 21 x 21 ordered residue pairs of ACDEFGHIKLMNOPQRSTVWY, with masses cut to whole
	 * daltons: 0 Da holds the 21 self-pairs plus I/L and K/Q both ways; O (237) against G (57)
	 * gives the extremes of +-180.
	 */
	@Test
	public void countsDeltasAndWritesPng() throws Exception {
		// Each check wraps the line in newlines, so "0 Da : 25" cannot match inside "10 Da : 25"
		// or "-100 Da : 25".
		File png = new File(tmp.getRoot(), "h.png");
		ProgramRun r = ProgramRun.run("fenveRel.HistogramBuilder", "-w", png.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("\n0 Da : 25\n"));
		assertTrue(r.Out, r.Out.contains("\n180 Da : 1\n"));
		assertTrue(r.Out, r.Out.contains("\n-180 Da : 1\n"));
		// The -181 line shows the printed range runs past the ±180 extremes, with empty bins still
		// written as 0.
		assertTrue(r.Out, r.Out.contains("\n-181 Da : 0\n"));
		int total = 0;
		for (String line : r.Out.split("\n"))
			if (line.contains(" Da : "))
				total += Integer.parseInt(line.substring(line.indexOf(" : ") + 3));
		// 21 x 21 = 441 ordered pairs, so every pair must land in exactly one printed bin.
		assertEquals(441, total);
		BufferedImage image = ImageIO.read(png);
		assertEquals(1000, image.getWidth());
		assertEquals(1000, image.getHeight());
	}

	/** Without -w the program stops with -1 and prints its usage. */
	@Test
	public void printsUsageWithoutOutput() throws Exception {
		ProgramRun r = ProgramRun.run("fenveRel.HistogramBuilder");
		// An exit status of -1 reaches the parent process as 255.
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Missing output file!!"));
		assertTrue(r.Out, r.Out.contains("-w [FILE] Output file to write .png to"));
	}
}
