/*
 * Runs the Homology2GFFConverter program on one fixed homology table and compares its GFF CDS
 * lines with the expected ones. It checks three cases: a single output file, one file per
 * chromosome with -c, and the usage error when no output is given. Each test launches the program
 * through ProgramRun and checks its exit code, stdout and stderr.
 */
package basicUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class Homology2GFFConverterTest {

	/**
	 * The path is relative, so the tests must run from the folder that holds 001_obnoTix.
	 */
	private static final String HOMOLOGY = "001_obnoTix/src/test/resources/basicUtils/homology2GFF/homology.txt";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/*
	 * homology.txt: Q1 on chrA (+): 101-130 stays; 128-190 overlaps, so it starts one past 130.
	 * Q2 has two query but one subject interval and is skipped. Q1 again on chrB (-1): pairs are
	 * read end-start, so 330-302 gives 302-330, 29 long, padded to 331; parents number Q1's matches.
	 */
	private static final List<String> CHR_A = Arrays.asList(
			"chrA\tHomologyScript\tCDS\t101\t130\t1.0\t+\t0\tparent=Q1.0;%ID=88;Coverage=0.9",
			"chrA\tHomologyScript\tCDS\t131\t190\t1.0\t+\t0\tparent=Q1.0;%ID=88;Coverage=0.9");
	/**
	 * Both chrB intervals keep the parent Q1.1 because they come from one match, and their
	 * coordinates are still written low to high.
	 */
	private static final List<String> CHR_B = Arrays.asList(
			"chrB\tHomologyScript\tCDS\t302\t331\t1.0\t-\t0\tparent=Q1.1;%ID=70;Coverage=0.8",
			"chrB\tHomologyScript\tCDS\t450\t500\t1.0\t-\t0\tparent=Q1.1;%ID=70;Coverage=0.8");

	@Test
	public void convertsIntervalsToCDSLines() throws Exception {
		File out = new File(tmp.getRoot(), "homology.gff");
		ProgramRun run = ProgramRun.run("basicUtils.Homology2GFFConverter", "-r", HOMOLOGY, "-w", out.getPath());
		assertEquals(run.toString(), 0, run.ExitCode);
		List<String> all = new ArrayList<String>(CHR_A);
		all.addAll(CHR_B);
		assertEquals(all, Files.readAllLines(out.toPath()));
		// Three lines are read but only four exons are written: Q2's line is skipped, with the
		// error checked below, and each of Q1's two matches gives two exons.
		assertTrue(run.Out, run.Out.contains("Read 3 lines") && run.Out.contains("Wrote 4 exons"));
		assertTrue(run.Err, run.Err.contains("does not have the same number of subject and query intervals"));
	}

	@Test
	public void splitsByChromosome() throws Exception {
		File out = new File(tmp.getRoot(), "homology.gff");
		ProgramRun run = ProgramRun.run("basicUtils.Homology2GFFConverter", "-r", HOMOLOGY, "-w", out.getPath(), "-c");
		assertEquals(run.toString(), 0, run.ExitCode);
		assertEquals(CHR_A, Files.readAllLines(new File(tmp.getRoot(), "homology.chrA.gff").toPath()));
		assertEquals(CHR_B, Files.readAllLines(new File(tmp.getRoot(), "homology.chrB.gff").toPath()));
		// Only the two per-chromosome files appear, so with -c no combined file is written under
		// the -w name.
		assertEquals(2, tmp.getRoot().list().length);
	}

	@Test
	public void missingOutputPrintsUsage() {
		ProgramRun run = ProgramRun.run("basicUtils.Homology2GFFConverter", "-r", HOMOLOGY);
		// Without -w the run fails with exit code 255 and prints the usage text.
		assertEquals(255, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("REQUIRED:"));
	}
}
