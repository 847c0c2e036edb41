package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class ComputeDeltaKnownTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/computeDeltaKnown/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * results.txt: spectrum run1.mzXML scan 10 has known AAAAK (SpecProb 1e-10), known BBBBK
	 * (1e-12) and novel CCCCK (1e-14, spectrum file given with another directory, so the same
	 * spectrum by base name); scan 11 has only known DDDDR; run2.mzXML scan 10 has only novel
	 * EEEER. BBBBK is the best known: AAAAK gets log10(1e-12/1e-10) = -2 against it, BBBBK gets +2
	 * against the runner-up AAAAK, CCCCK gets +2 against BBBBK. DDDDR and EEEER have no other
	 * known hit: Infinity, no annotation.
	 */
	@Test
	public void measuresEachRowAgainstTheBestKnownOfItsSpectrum() throws Exception {
		File out = new File(tmp.getRoot(), "dk.txt");

		ProgramRun r = ProgramRun.run("obnoTix.ComputeDeltaKnown", "-r", DIR + "results.txt", "-w", out.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		// Each count is 1: EEEER is the only novel row with no other known hit, DDDDR the only
		// known one.
		assertTrue(r.Out, r.Out.contains("Novel Infinity Counts: 1\nKnown Infinity Counts: 1\n"));
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(5, lines.size());
		String[][] expected = {
				{"K.AAAAK.A", "-2.0", "BBBBK"},
				{"K.BBBBK.B", "2.0", "AAAAK"},
				{"K.CCCCK.C", "2.0", "BBBBK"},
				{"R.DDDDR.D", "Infinity", "null"},
				{"R.EEEER.E", "Infinity", "null"}};
		for (int i = 0; i < expected.length; i++) {
			String[] bits = lines.get(i).split("\t");
			assertEquals(lines.get(i), expected[i][0], bits[2]);
			// Column 30 is the delta as log10 of the SpecProb ratio. It is compared with a
			// tolerance because the ratios go through floating point.
			assertEquals(lines.get(i), Double.parseDouble(expected[i][1]), Double.parseDouble(bits[30]), 1e-9);
			// Column 31 names the known peptide the delta was taken against. Rows with no such
			// peptide print "null".
			assertEquals(lines.get(i), expected[i][2], bits[31]);
		}
	}

	@Test
	public void refusesMissingArgumentsAndInputFile() {
		ProgramRun r = ProgramRun.run("obnoTix.ComputeDeltaKnown", "-r", DIR + "results.txt");
		// A missing -w is an error with status 255. Several sibling programs instead print usage
		// and exit 0.
		assertEquals(255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Missing arguments"));
		assertTrue(r.Out, r.Out.contains("[REQUIRED]"));

		File out = new File(tmp.getRoot(), "dk.txt");
		r = ProgramRun.run("obnoTix.ComputeDeltaKnown", "-r", DIR + "none.txt", "-w", out.getPath());
		assertEquals(255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Invalid input file name"));
		// A bad input name stops the run before the output file is created.
		assertTrue(!out.exists());
	}
}
