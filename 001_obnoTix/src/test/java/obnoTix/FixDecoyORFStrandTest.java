/*
 * Runs the FixDecoyORFStrand program as a separate process on a fixed locations table, then
 * compares its output file with the input line by line. A second test checks the usage text and
 * the refusal of an input path that does not exist. Each run writes into a JUnit temporary folder,
 * so no output is left beside the resources.
 */
package obnoTix;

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

public class FixDecoyORFStrandTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/fixDecoyORFStrand/";

	/**
	 * Only the two decoy six-frame ORFs (XXX_chr1@90@400@1 and XXX_chr3@280@600@0) get their
	 * strand flipped, in the strand column and in the header; the target ORF, the decoy that is
	 * not a six-frame header, the header line and the blank line come through unchanged.
	 */
	@Test
	public void flipsStrandOfDecoySixFrameORFsOnly() throws Exception {
		File in = new File(DIR + "locations.txt");
		File out = new File(tmp.getRoot(), "fixed.txt");
		ProgramRun r = ProgramRun.run("obnoTix.FixDecoyORFStrand", "-r", in.getPath(), "-w", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);

		List<String> inLines = Files.readAllLines(in.toPath());
		List<String> outLines = Files.readAllLines(out.toPath());
		assertEquals(6, outLines.size());
		assertEquals(inLines.get(0), outLines.get(0));
		// The ORF header's last field turns from 1 to 0, and the strand column (fourth field)
		// reads 0 to match it.
		assertEquals("chr1\t100\t124\t0\tK.PEPTIDEK.R\tXXX_chr1@90@400@0\ttrue\ttrue\t1\t2\t1.0E-9\t0.001\t10\t*", outLines.get(1));
		assertEquals(inLines.get(2), outLines.get(2));
		assertEquals("", outLines.get(3));
		assertEquals(inLines.get(4), outLines.get(4));
		// This decoy flips the other way: the header's last field goes from 0 to 1, and the strand
		// column reads 1.
		assertEquals("chr3\t300\t330\t1\tK.OTHERDEC.R\tXXX_chr3@280@600@1\ttrue\ttrue\t1\t4\t2.0E-10\t*\t13\t310-320", outLines.get(5));
	}

	@Test
	public void usageAndBadInput() {
		File out = new File(tmp.getRoot(), "fixed.txt");
		// Without -w the program prints an error and its usage to standard error, yet still exits
		// with 0, so the test checks the message.
		ProgramRun r = ProgramRun.run("obnoTix.FixDecoyORFStrand", "-r", DIR + "locations.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Missing required arguments!"));
		assertTrue(r.Err, r.Err.contains(" -w [FILE] Output file with updated decoy ORF strands"));

		r = ProgramRun.run("obnoTix.FixDecoyORFStrand", "-r", DIR + "none.txt", "-w", out.getPath());
		// A missing input ends the run with exit code 255 before any output file is made.
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Input file is not valid"));
		assertFalse(out.exists());
	}
}
