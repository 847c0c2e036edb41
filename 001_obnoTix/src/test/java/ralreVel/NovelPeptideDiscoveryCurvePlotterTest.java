package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class NovelPeptideDiscoveryCurvePlotterTest {

	/**
	 * Fixture paths are relative to the folder the tests run from.
	 */
	private static final String DIR = "001_obnoTix/src/test/resources/ralreVel/discoveryCurve";

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/** Pixels of the second series' default colour (blue, 0x5555FF), which only the locations curve uses. */
	private static int bluePixels(File Png) throws Exception {
		BufferedImage Im = ImageIO.read(Png);
		assertEquals(1000, Im.getWidth());
		assertEquals(1000, Im.getHeight());
		int Count = 0;
		for (int x = 0; x < Im.getWidth(); x++)
			for (int y = 0; y < Im.getHeight(); y++) {
				int c = Im.getRGB(x, y), r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
				// 0x5555FF passes with a margin of 170 on each side. Black, white and grey fail,
				// and so does a red first series.
				if (b - r > 60 && b - g > 60)
					Count++;
			}
		return Count;
	}

	/**
	 * Files in name order: 10DAP (20826 spectra) AAAK with 1 location and CCCK with 2; 12DAP
	 * (40000) CCCK again, DDDR 1 and M+16EEEK 3; Leaf (20000) MEEEK (the same unmodified peptide)
	 * and FFFK 1. Cumulative peptides 2, 4, 5 and locations 3, 7, 8, a location count added only
	 * when its peptide is first seen.
	 */
	@Test
	public void plotsCumulativePeptidesAndLocations() throws Exception {
		File Png = new File(Temp.getRoot(), "curve.png");
		// -l adds the locations curve, drawn as the second series.
		ProgramRun R = ProgramRun.run("ralreVel.NovelPeptideDiscoveryCurvePlotter", "-r", DIR, "-w", Png.getPath(), "-l");
		assertEquals(R.toString(), 0, R.ExitCode);
		// Each file line is followed by the running totals "peptides locations".
		assertTrue(R.toString(), R.Out.contains("Maize-Endosperm-10DAP_Clustered.20.fil, 20826 spectra\n2 3\n"));
		assertTrue(R.toString(), R.Out.contains("Maize-Endosperm-12DAP_Clustered.20.fil, 40000 spectra\n4 7\n"));
		assertTrue(R.toString(), R.Out.contains("Maize-Leaf_Clustered.20.fil, 20000 spectra\n5 8\n"));
		// More than 100 pixels means a drawn curve, not a few stray pixels.
		assertTrue(bluePixels(Png) > 100);
	}

	@Test
	public void withoutLocationsFlagOnlyPeptidesArePlotted() throws Exception {
		File Png = new File(Temp.getRoot(), "peptides.png");
		ProgramRun R = ProgramRun.run("ralreVel.NovelPeptideDiscoveryCurvePlotter", "-r", DIR + "/Maize-Leaf_Clustered.20.fil",
				"-w", Png.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		// Read alone, Leaf's MEEEK is new, so its 3 locations count as well: 2 peptides, 4
		// locations.
		assertTrue(R.toString(), R.Out.contains(", 20000 spectra\n2 4\n"));
		// Without -l no second series is drawn, so not one blue pixel may appear.
		assertEquals(0, bluePixels(Png));
	}

	@Test
	public void missingOrInvalidArgumentsAreReported() {
		ProgramRun R = ProgramRun.run("ralreVel.NovelPeptideDiscoveryCurvePlotter", "-r", DIR);
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("ERROR: Must specify an input file/directory and an output file!")
				&& R.Err.contains(" -w [FILE] Output file (png format)"));

		R = ProgramRun.run("ralreVel.NovelPeptideDiscoveryCurvePlotter", "-r", DIR + "/none", "-w", "never.png");
		// A missing argument exits 0, but a path that does not exist exits 255.
		assertEquals(R.toString(), 255, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("ERROR: Invalid file/directory path"));
	}
}
