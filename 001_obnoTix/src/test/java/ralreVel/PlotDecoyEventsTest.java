package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

/**
 * events.txt: E1 on GRMZM2G000001_P01 (prob 0.95, 2 target peptides, best FDR 0.01), E2 on the
 * decoy XXX.GRMZM2G000002_P01 (0.3, 1 peptide, FDR 0.2), E3 on chr1 (0.5, 1 peptide DECOYK whose
 * best-SpecProb row in results.txt is on XXX.protZ, FDR 0.02), E4 on chr2 (0.8, 3 target
 * peptides, best FDR 0.005). So E1 and E4 are true events and E2 and E3 false ones.
 */
public class PlotDecoyEventsTest {

	private static final String DIR = "001_obnoTix/src/test/resources/ralreVel/plotDecoyEvents";

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/**
	 * The eight fixed arguments come first and any extra options are appended after them.
	 */
	private ProgramRun run(String Mode, File Png, String... More) {
		String[] Args = new String[8 + More.length];
		String[] Base = { "-r", DIR + "/events.txt", "-i", DIR + "/results.txt", "-m", Mode, "-w", Png.getPath() };
		System.arraycopy(Base, 0, Args, 0, 8);
		System.arraycopy(More, 0, Args, 8, More.length);
		return ProgramRun.run("ralreVel.PlotDecoyEvents", Args);
	}

	private static void assertPng(File Png) throws Exception {
		BufferedImage Im = ImageIO.read(Png);
		assertEquals(1000, Im.getWidth());
		assertEquals(1000, Im.getHeight());
	}

	/**
	 * Scored by peptide count: true 2 and 3, false 1 and 1, printed per count as "count true
	 * false". The ROC collapses the tied decoys into one point: 1 other decoy, 2 targets at or
	 * above 1.
	 */
	@Test
	public void plotsHistogramAndROCByPeptideCount() throws Exception {
		File Png = new File(Temp.getRoot(), "events.png");
		ProgramRun R = run("1", Png);
		assertEquals(R.toString(), 0, R.ExitCode);
		// Histogram rows are "count true false". The row for 24 shows the bins run at least that
		// far, while empty counts stay in the output.
		assertTrue(R.toString(), R.Out.contains("\n0 0 0\n1 0 2\n2 1 0\n3 1 0\n4 0 0\n") && R.Out.contains("\n24 0 0\n"));
		// The two tied decoys make one ROC point: one other decoy against two targets, at score
		// 1.0.
		assertTrue(R.toString(), R.Out.contains("\n1 2 1.0 0.5\nCreated dot plot..."));
		assertPng(Png);
		// The ROC image is named by inserting _ROC before .png.
		assertPng(new File(Temp.getRoot(), "events_ROC.png"));
	}

	/**
	 * By event probability with -p 0.4: ROC points (0 decoys, 2 targets) at 0.5 and (1, 2) at 0.3.
	 * E2 (0.3) is below the cutoff, so only E3 goes to the decoy file and E1, E4 to the target
	 * file, (2+3)/2 peptides per event.
	 */
	@Test
	public void probabilityModeWritesEventsAboveCutoff() throws Exception {
		File Png = new File(Temp.getRoot(), "prob.png");
		ProgramRun R = run("0", Png, "-p", "0.4");
		assertEquals(R.toString(), 0, R.ExitCode);
		// The second point counts one decoy beside the two targets. 2.5 is (2+3)/2 peptides over
		// the two target events above 0.4.
		assertTrue(R.toString(), R.Out.contains("\n0 2 0.5 0.0\n1 2 0.3 0.5\n") && R.Out.contains("average peps/event = 2.5\n"));
		String Decoys = new String(Files.readAllBytes(new File(Temp.getRoot(), "prob_decoyEvents.txt").toPath()), StandardCharsets.UTF_8);
		// Each event starts with its region, type and chromosome, and its peptide rows keep their
		// flanking residues.
		assertTrue(Decoys, Decoys.startsWith("900-921\nNovelGene\nchr1\n") && Decoys.contains("\tK.DECOYK.R\t"));
		assertFalse(Decoys, Decoys.contains("REVERSEK"));
		String Targets = new String(Files.readAllBytes(new File(Temp.getRoot(), "prob_targetEvents.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(Targets, Targets.startsWith("100-160\nFrameShift\n") && Targets.contains("\n2000-2100\nNovelGene\nchr2\n"));
		assertPng(new File(Temp.getRoot(), "prob_ROC.png"));
	}

	/**
	 * Mode 2 scores an event by its lowest BestLocalFDR (lower is better): true 0.01 and 0.005,
	 * false 0.02 and 0.2. Mode 3 counts peptides of the events whose probability reaches -p: E2
	 * is dropped, leaving one false event with 1 peptide; it writes no event files.
	 */
	@Test
	public void bestPeptideFDRAndFilteredPeptideCountModes() throws Exception {
		ProgramRun R = run("2", new File(Temp.getRoot(), "fdr.png"));
		assertEquals(R.toString(), 0, R.ExitCode);
		// In this mode lower scores come first, so the ROC steps from 0.02 to 0.2.
		assertTrue(R.toString(), R.Out.contains("\n0 2 0.02 0.0\n1 2 0.2 0.5\n"));

		R = run("3", new File(Temp.getRoot(), "filtered.png"), "-p", "0.4");
		assertEquals(R.toString(), 0, R.ExitCode);
		// E2 is filtered out, so the 1-peptide bin holds one false event and the ROC has no decoy
		// point.
		assertTrue(R.toString(), R.Out.contains("\n0 0 0\n1 0 1\n2 1 0\n3 1 0\n") && R.Out.contains("\n0 2 1.0 0.0\n"));
		// Mode 3 writes no event files even when -p is given.
		assertFalse(new File(Temp.getRoot(), "filtered_decoyEvents.txt").exists());
		assertFalse(new File(Temp.getRoot(), "filtered_targetEvents.txt").exists());
	}

	@Test
	public void missingArgumentOrBadModeIsReported() {
		File Png = new File(Temp.getRoot(), "never.png");
		ProgramRun R = ProgramRun.run("ralreVel.PlotDecoyEvents", "-r", DIR + "/events.txt", "-m", "1", "-w", Png.getPath());
		// Without -i the usage is printed and the run exits 0.
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("ERROR: Must specify an input file, score mode, and output file!")
				&& R.Err.contains(" -i [DIR]"));

		R = run("4", Png);
		// A bad mode exits 255 before any image is written.
		assertEquals(R.toString(), 255, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("ERROR: Invalid score mode"));
		assertFalse(Png.exists());
	}
}
