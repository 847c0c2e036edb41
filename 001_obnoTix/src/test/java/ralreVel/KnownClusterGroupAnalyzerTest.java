package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class KnownClusterGroupAnalyzerTest {

	/**
	 * Fixture paths are relative to the folder the tests run from.
	 */
	private static final String Dir = "001_obnoTix/src/test/resources/ralreVel/knownClusterGroupAnalyzer/";

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/** x centres of the red bars crossing the middle row of the chart, left to right. */
	private static List<Double> barCentres(File Png) throws Exception {
		BufferedImage Image = ImageIO.read(Png);
		assertEquals(1000, Image.getWidth());
		assertEquals(1000, Image.getHeight());
		List<Double> Centres = new ArrayList<Double>();
		// Only the middle row is scanned, so a bar is counted only if it reaches half the chart
		// height; the fixture's full-height bars do.
		int Y = Image.getHeight() / 2;
		int RunStart = -1;
		// X runs one column past the right edge, where Red stays false, so a run touching the edge
		// is still closed and counted.
		for (int X = 0; X <= Image.getWidth(); X++) {
			boolean Red = false;
			if (X < Image.getWidth()) {
				int P = Image.getRGB(X, Y);
				int Rd = (P >> 16) & 255, G = (P >> 8) & 255, B = P & 255;
				// A pixel is red only if its red channel beats both green and blue by more than
				// 60, so white, grey, black and axis pixels never count.
				Red = Rd > G + 60 && Rd > B + 60;
			}
			if (Red && RunStart < 0)
				RunStart = X;
			if (!Red && RunStart >= 0) {
				// The run covers RunStart to X-1 inclusive; a run over columns 10 to 14 has its
				// centre at 12.0.
				Centres.add((RunStart + X - 1) / 2.0);
				RunStart = -1;
			}
		}
		return Centres;
	}

	/**
	 * groups.txt has three groups: sizes 3, 2, 4 and peptides 2, 1, 5 from the headers, and 2, 1
	 * and 4 loci from the rows (GRMZM2G000001_P01 and _P02 are one locus; the last group has
	 * no header after it). Each value occurs once, so every bar has the full height; over the 200
	 * bins from 1 to 4 the locus bar for 2 sits 66/199 of the way from the first bar to the last.
	 */
	@Test
	public void plotsPeptideProteinAndLocusHistograms() throws Exception {
		String Prefix = new File(Temp.getRoot(), "groups").getPath();
		ProgramRun R = ProgramRun.run("ralreVel.KnownClusterGroupAnalyzer", "-r", Dir + "groups.txt", "-w", Prefix);
		assertEquals(R.toString(), 0, R.ExitCode);
		assertEquals(R.toString(), "Created histo..." + Prefix + ".peptide.png\nCreated histo..." + Prefix
				+ ".proteins.png\nCreated histo..." + Prefix + ".locii.png\n", R.Out);

		assertEquals(3, barCentres(new File(Prefix + ".peptide.png")).size());
		assertEquals(3, barCentres(new File(Prefix + ".proteins.png")).size());
		List<Double> Loci = barCentres(new File(Prefix + ".locii.png"));
		assertEquals(Loci.toString(), 3, Loci.size());
		// The ratio of gaps does not depend on the chart's margins or scale. 66/199 is about
		// 0.332, and 0.02 leaves room for bars being rounded to whole pixels.
		double Fraction = (Loci.get(1) - Loci.get(0)) / (Loci.get(2) - Loci.get(0));
		assertEquals(Loci.toString(), 66.0 / 199.0, Fraction, 0.02);
	}

	@Test
	public void missingOutputPrefixPrintsUsage() {
		ProgramRun R = ProgramRun.run("ralreVel.KnownClusterGroupAnalyzer", "-r", Dir + "groups.txt");
		// A missing argument prints usage and still exits 0.
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("ERROR: Must specify an input file and an output name prefix!"));
		assertTrue(R.toString(), R.Err.contains(" -w [FILE] Output file prefix"));
	}
}
