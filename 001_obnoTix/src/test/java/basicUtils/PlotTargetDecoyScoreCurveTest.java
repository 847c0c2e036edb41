package basicUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class PlotTargetDecoyScoreCurveTest {

	private static final String PSMS = "001_obnoTix/src/test/resources/basicUtils/plotTargetDecoy/psms.txt";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Counts the separate runs of bar-coloured pixels (blue targets, red decoys) across row y. */
	private static int[] bars(BufferedImage im, int y) {
		int blue = 0, red = 0;
		boolean inB = false, inR = false;
		for (int x = 0; x < im.getWidth(); x++) {
			int c = im.getRGB(x, y), r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
			// A pixel counts as a bar colour only when its own channel beats both others by more
			// than 60, so white, black and grey pixels (equal channels) and faint blends are never
			// counted.
			boolean isB = b - r > 60 && b - g > 60, isR = r - b > 60 && r - g > 60;
			// A run is counted where a coloured pixel follows a non-coloured one, so two bars with
			// no gap between them would count as one.
			if (isB && !inB) blue++;
			if (isR && !inR) red++;
			inB = isB;
			inR = isR;
		}
		return new int[] { blue, red };
	}

	/**
	 * psms.txt by F-Score: scan 1 has targets 3.0 and 2.0 and decoy 0.5, scan 2 a target 1.5, scan
	 * 3 a decoy 0.2. Only the best target and best decoy of a spectrum are plotted, so two target
	 * bars (3.0, 1.5; not 2.0) and two decoy bars (0.5, 0.2), each reaching count 1.
	 */
	@Test
	public void plotsBestTargetAndDecoyPerSpectrum() throws Exception {
		File png = new File(tmp.getRoot(), "fscore.png");
		ProgramRun run = ProgramRun.run("basicUtils.PlotTargetDecoyScoreCurve", "-r", PSMS, "-w", png.getPath(), "-s", "0");
		assertEquals(run.toString(), 0, run.ExitCode);
		BufferedImage im = ImageIO.read(png);
		assertEquals(1000, im.getWidth());
		assertEquals(1000, im.getHeight());
		// Row 500 is half of the 1000-pixel height; the counts hold only while every bar, each
		// reaching count 1, rises past that row.
		int[] counts = bars(im, 500);
		assertEquals(2, counts[0]);
		assertEquals(2, counts[1]);
	}

	@Test
	public void badScoreTypeOrMissingArgumentPrintsUsage() {
		File png = new File(tmp.getRoot(), "never.png");
		ProgramRun run = ProgramRun.run("basicUtils.PlotTargetDecoyScoreCurve", "-r", PSMS, "-w", png.getPath(), "-s", "2");
		assertEquals(255, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("Invalid score type '2'") && run.Err.contains("-s [0/1]"));
		assertFalse(png.exists());

		run = ProgramRun.run("basicUtils.PlotTargetDecoyScoreCurve", "-r", PSMS, "-w", png.getPath());
		// A missing -s is no failure: the exit code stays 0 and only the message in Err shows it.
		assertEquals(0, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("Must specify an input file or directory, output file, and score type"));
	}
}
