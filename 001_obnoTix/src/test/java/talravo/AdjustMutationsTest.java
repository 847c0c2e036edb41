package talravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class AdjustMutationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DIR = "001_obnoTix/src/test/resources/talravo/adjustMutations/";

	/**
	 * results.txt: a header, three Inspect rows (one mutation, one at the first residue, two in
	 * one peptide), a blank line and a '#' comment. Each row comes back with every X->Y turned
	 * into Y and its other columns as they were (plus the empty UnModdedAnnotation column of the
	 * default header); the header, blank and comment lines are dropped.
	 */
	@Test
	public void replacesMutationsByTheirResidue() throws Exception {
		File out = new File(tmp.getRoot(), "adjusted.txt");
		ProgramRun r = ProgramRun.run("talravo.AdjustMutations", "-r", DIR + "results.txt", "-w", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);

		List<String> lines = Files.readAllLines(out.toPath());
		// Only the three data rows are written; the header, blank and comment lines are gone.
		assertEquals(3, lines.size());
		// The trailing tab is the empty UnModdedAnnotation column. All numbers keep their input
		// form apart from 1000.0.
		assertEquals("a.mzXML\t100\tK.PEPGTIDE.R\tprot1\t2\t1.5\t8\t2.5\t0.5\t0.6\t0.7\t1000.0\t2\t0.01\t1.2\t0.3\t0.4\t5\t120\t4000\t550.25\t0.01\t", lines.get(0));
		assertEquals("a.mzXML\t101/102\tR.TAMPLEK.-\tprot2\t3\t-0.5\t7\t1.0\t0.2\t0.1\t0.2\t20.0\t1\t0.5\t-1.0\t0.1\t0.1\t6\t200\t5000\t301.5\t-0.02\t", lines.get(1));
		// A mutation at the first residue, after the '-' flank, is replaced too.
		assertEquals("-.MKLGA.K", lines.get(2).split("\t")[2]);
	}

	@Test
	public void usageAndMissingInput() {
		File out = new File(tmp.getRoot(), "adjusted.txt");
		ProgramRun r = ProgramRun.run("talravo.AdjustMutations", "-r", DIR + "results.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify an input and output file!"));
		assertTrue(r.Err, r.Err.contains(" -w [FILE] Output file"));

		r = ProgramRun.run("talravo.AdjustMutations", "-r", DIR + "none.txt", "-w", out.getPath());
		// A missing input file is reported and the run exits 0 without creating the output.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify a valid file for the input: " + DIR + "none.txt"));
		assertFalse(out.exists());
	}
}
