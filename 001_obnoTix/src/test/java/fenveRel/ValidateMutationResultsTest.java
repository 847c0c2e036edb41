package fenveRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

public class ValidateMutationResultsTest {

	/**
	 * Relative path, so the tests must run from the directory that holds 001_obnoTix.
	 */
	private static final String DIR = "001_obnoTix/src/test/resources/fenveRel/validateMutationResults/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * oracle.txt (Inspect, read by header) holds scans 1-4 and 6 of a.mzXML; cand.txt lists the
	 * candidates of each scan in rank order (annotation, protein, FScore, protein ID columns),
	 * under another directory. Scan 1: rank 0 PEPTLDEK is PEPTIDEK with I/L. Scan 2: rank 1 is
	 * the mutated R.ACDEFGHM->IK.L, which reads as the oracle. Scan 3: NSTVWYK misses but is
	 * PRM-equivalent (N = GG) to GGSTVWYK at rank 0. Scans 4 and 6 (the last, read after the
	 * loop) have no match and are written to the table. K.PEP.R is too short; scan 5 has no oracle.
	 */
	@Test
	public void ranksOracleMatchesAndTablesMisses() throws Exception {
		File missed = new File(tmp.getRoot(), "missed.txt");
		ProgramRun r = ProgramRun.run("fenveRel.ValidateMutationResults", "-r", DIR + "cand.txt", "-p", DIR + "oracle.txt",
				"-w", missed.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		// Five oracle scans (1-4 and 6); scan 5 has none, so its candidates are never scored.
		assertTrue(r.Out, r.Out.contains("Loaded 5 annotated spectra from oracle\n"));
		assertTrue(r.Out, r.Out.contains("rankCount[0]: 1, with 1 with unmutated db matches, and 1 peptides\n"
				+ "rankCount[1]: 1, with 0 with unmutated db matches, and 1 peptides\n"
				+ "rankCount[2]: 0, with 0 with unmutated db matches, and 0 peptides\n"));
		// Scans 3, 4 and 6 have no exact match in the top 10. Scan 3's PRM-equivalent hit leaves
		// two peptides with no correct annotation.
		assertTrue(r.Out, r.Out.contains("Total spectra with no correct annotation in the top 10: 3\n"
				+ "Total peptides with no correct annotation: 2\n"));
		// The one PRM hit is scan 3, GGSTVWYK at rank 0.
		assertTrue(r.Out, r.Out.contains("PRMRankCount[0]: 1\nPRMRankCount[1]: 0\n"));
		// K.PEP.R is skipped for its length and counted in none of the totals above.
		assertTrue(r.Out, r.Out.contains("Skipped 1 short peptides !"));

		// No trie: the DB columns stay empty. AAAAAAAAK shares no PRM with MMMMMMMK; the best
		// alignment of MMMMMMMK along K.AAAAAAAAK.R matches only the K (7 of 8 differ).
		List<String> lines = Files.readAllLines(missed.toPath());
		// One header, then two lines for each missed scan (4 and 6): the scan row and its single
		// candidate row.
		assertEquals(5, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("#FileOrder\tPredictedPeptide\t"));
		// Columns 4-6 (mutant, change, mass delta) stay empty without -t; the next test fills
		// them.
		assertEquals("a.mzXML\t4\tMMMMMMMK\t4.25\t\t\t\t1", lines.get(1));
		// "[0]" is the candidate's rank. 0.875 is the share of differing residues, 7/8.
		assertEquals("[0]\tK.AAAAAAAAK.R\t3.0\tMMMMMMMK\t\t0.0\t1.0\t0.875\t8", lines.get(2));
		assertEquals("a.mzXML\t6\tNNNNNNNK\t1.0\t\t\t\t1", lines.get(3));
		assertEquals("[0]\tK.DDDDDDDK.R\t1.5\tNNNNNNNK\t\t0.0\t1.0\t0.875\t8", lines.get(4));
	}

	/**
	 * mut.fasta is the mutation DB: entries are named by the original peptide and hold the mutant
	 * (MMMMMMMK -> MMMMMMAK, NNNNNNNK -> NNNDNNNK). The table gives the first change and the mass
	 * delta oracle minus mutant, and each candidate's DB sequence by its protein ID. Of the two
	 * missed peptides MMMMMMMK also lies exactly in protein X, so it counts only as exact.
	 */
	@Test
	public void reportsMutationsFromTheTrie() throws Exception {
		File fasta = new File(tmp.getRoot(), "mut.fasta");
		// Runs on a copy, so anything written beside the FASTA goes to the temporary folder.
		Files.copy(new File(DIR + "mut.fasta").toPath(), fasta.toPath());
		// The first path prepDB returns is the one passed with -t.
		String trie = TrieDB.prepDB(fasta.getPath(), null)[0];
		File missed = new File(tmp.getRoot(), "missed.txt");
		ProgramRun r = ProgramRun.run("fenveRel.ValidateMutationResults", "-r", DIR + "cand.txt", "-p", DIR + "oracle.txt",
				"-w", missed.getPath(), "-t", trie);
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Missed peptides with a entry in the DB: 1\n"
				+ "Missed peptides with a mutated entry in the DB: 1\n"));
		List<String> lines = Files.readAllLines(missed.toPath());
		assertEquals(5, lines.size());
		String[] head = lines.get(1).split("\t");
		// Each list field ends with a comma, one entry per mutation found.
		assertEquals("MMMMMMAK,", head[4]);
		assertEquals("M->A,", head[5]);
		// The delta is oracle minus mutant: M 131.04049 - A 71.03711 = 60.00338.
		assertEquals(131.04049 - 71.03711, Double.parseDouble(head[6].replace(",", "")), 1e-9);
		assertEquals("MMMMMMAK", lines.get(2).split("\t")[4]);
		head = lines.get(3).split("\t");
		assertEquals("N->D,", head[5]);
		// The delta may be negative: N 114.04293 - D 115.02694 = -0.98401.
		assertEquals(114.04293 - 115.02694, Double.parseDouble(head[6].replace(",", "")), 1e-9);
		assertEquals("NNNDNNNK", lines.get(4).split("\t")[4]);
	}

	/** Without -p the usage is printed; a path that is neither file nor directory ends with code 1. */
	@Test
	public void refusesMissingOracleAndBadPath() throws Exception {
		ProgramRun r = ProgramRun.run("fenveRel.ValidateMutationResults", "-r", DIR + "cand.txt");
		// The usage error still exits 0; only stderr shows it.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify an input file/dir and an oracle file/dir!"));
		assertTrue(r.Err, r.Err.contains(" -p [DIR/FILE] of oracle results"));

		r = ProgramRun.run("fenveRel.ValidateMutationResults", "-r", DIR + "nothere.txt", "-p", DIR + "oracle.txt");
		// Unlike the usage error, an unreadable -r path exits 1.
		assertEquals(r.toString(), 1, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Invalid file or directory name: '" + DIR + "nothere.txt'"));
	}
}
