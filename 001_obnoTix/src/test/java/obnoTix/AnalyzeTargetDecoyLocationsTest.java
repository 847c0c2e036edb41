package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

public class AnalyzeTargetDecoyLocationsTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/analyzeTargetDecoyLocations/";

	/**
	 * PEPAK has a target and a decoy PSM, MPEPBR (read as M+16PEPBR) a target PSM only, PEPCK a
	 * decoy PSM only. Locations: PEPAK at a target and a decoy (XXX) protein, MPEPBR at a target,
	 * PEPCK at a decoy and a target. A peptide with both kinds of PSM counts in both rows.
	 */
	@Test
	public void countsLocationsByPsmAndLocationKind() {
		// -d adds the decoy counts.
		ProgramRun r = ProgramRun.run("obnoTix.AnalyzeTargetDecoyLocations", "-r", DIR + "inspect.txt", "-k", DIR + "locs.txt", "-d");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Total peptides: 3\nPeptides only ID'd in target: 1\nPeptides only ID'd in decoy: 1\nPeptides ID'd in both: 1."));
		// Target PSMs (PEPAK, MPEPBR) reach 1 + 1 target and 1 decoy location. Decoy PSMs (PEPAK,
		// PEPCK) reach 1 + 1 target and 1 + 1 decoy locations.
		assertTrue(r.Out, r.Out.endsWith("Target PSM - Target Loc: 2\nTarget PSM - Decoy Loc: 1\nDecoy PSM - Target Loc: 2\nDecoy PSM - Decoy Loc: 2\n"));
	}

	@Test
	public void printsUsageWithoutLocationFile() {
		ProgramRun r = ProgramRun.run("obnoTix.AnalyzeTargetDecoyLocations", "-r", DIR + "inspect.txt");
		// The missing -k error still exits 0; everything, usage included, goes to stderr.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify an input file and locations file!"));
		assertTrue(r.Err, r.Err.contains("-k [FILE] File containing locations"));
		assertEquals("", r.Out);
	}
}
