/*
 * Runs GeneralCounter as a separate process on fixed resource files and checks only the counts it
 * prints to standard output. There are three cases: a directory of genomic location files (-t 1),
 * an Inspect result file compared against a second one (-t 0 with -b), and a missing or unknown
 * file type. No output file is involved.
 */
package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

public class GeneralCounterTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/generalCounter/";

	/**
	 * a_locs.txt: K.PEPM+16TIDEK.R, K.PEPMTIDEK.R, AAGGVEELR (2 sequences, 3 forms);
	 * b_locs.txt: K.PEPMTIDEK.R, R.NEWONE.K (2 and 2). Together 3 sequences and 4 forms. Each
	 * file reports its own location count.
	 */
	@Test
	public void countsLocationFilesOfADirectory() {
		ProgramRun r = ProgramRun.run("obnoTix.GeneralCounter", "-r", DIR + "locations", "-t", "1");
		assertEquals(r.toString(), 0, r.ExitCode);
		// Each "A -> B" line reduces an annotation to its plain peptide. PEPM+16TIDEK maps to
		// PEPMTIDEK, so the two count as one sequence but as two modification forms.
		assertTrue(r.Out, r.Out.contains("PEPM+16TIDEK -> PEPMTIDEK\n"));
		assertTrue(r.Out, r.Out.contains("a_locs.txt\n"));
		// The count block for a_locs.txt follows its last peptide: 3 locations, 2 sequences
		// (PEPMTIDEK, AAGGVEELR) and 3 forms.
		assertTrue(r.Out, r.Out.contains("AAGGVEELR -> AAGGVEELR\n   3 Locations\n   2 peptide sequences\n   3 modification forms\n"));
		assertTrue(r.Out, r.Out.contains("NEWONE -> NEWONE\n   2 Locations\n   2 peptide sequences\n   2 modification forms\n"));
		// The totals merge both files. PEPMTIDEK, present in each, counts once: 2+2-1 = 3
		// sequences and 3+2-1 = 4 forms.
		assertTrue(r.Out, r.Out.contains("Total : 3 peptide sequences\nTotal : 4 modification forms\n"));
	}

	/**
	 * inspect_b.txt holds K.PEPMTIDEK.R, found in inspect_a.txt, and K.NEWM+16ONE.R, which is
	 * missing in both forms.
	 */
	@Test
	public void comparesInspectResultsWithOtherFile() {
		ProgramRun r = ProgramRun.run("obnoTix.GeneralCounter", "-r", DIR + "inspect_a.txt", "-t", "0", "-b", DIR + "inspect_b.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("   3 PSMs\n   2 peptide sequences\n   3 modification forms\n"));
		assertTrue(r.Out, r.Out.contains("Total : 2 peptide sequences\nTotal : 3 modification forms\n"));
		assertTrue(r.Out, r.Out.contains("   2 PSMs in other file\n"));
		assertTrue(r.Out, r.Out.contains("File A does not contain unmodded peptide form of NEWM+16ONE\n"));
		assertTrue(r.Out, r.Out.contains("File A does not contain modded peptide form of NEWM+16ONE\n"));
		// PEPMTIDEK is found in file A, so no missing-form line may name it.
		assertFalse(r.Out, r.Out.contains("form of PEPMTIDEK"));
	}

	@Test
	public void usageOnMissingOrBadType() {
		ProgramRun r = ProgramRun.run("obnoTix.GeneralCounter", "-r", DIR + "inspect_a.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify a file type"));
		assertTrue(r.Out, r.Out.contains("-t [NUM] Type of file: Inspect (0), or genomic location (1)"));

		// An out-of-range type is reported as invalid, and the absence of "Considering file" shows
		// that no input was read.
		r = ProgramRun.run("obnoTix.GeneralCounter", "-r", DIR + "inspect_a.txt", "-t", "2");
		assertTrue(r.Err, r.Err.contains("ERROR: Invalid filetype input '2'!"));
		assertFalse(r.Out, r.Out.contains("Considering file"));
	}
}
