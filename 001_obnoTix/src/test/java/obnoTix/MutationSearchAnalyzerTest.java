/*
 * Runs MutationSearchAnalyzer as a separate program and checks its printed report. Its inputs are
 * fixture search results, a Blast table, and related and target protein sets that are turned into
 * trie files before each test. For each related protein, the report lists its distinct peptides
 * and spectrum count, its sequence, the best genome match, and the best target protein match with
 * that protein's sequence. The tests cover a second Blast row for one protein, a protein with no
 * Blast row, and argument or file errors.
 */
package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

public class MutationSearchAnalyzerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/mutationSearchAnalyzer/";
	private String related;
	private String target;

	/**
	 * Runs before every test, so each test gets fresh trie files in its own temporary folder.
	 */
	@Before
	public void makeTries() throws Exception {
		related = prep("related.fasta");
		target = prep("target.fasta");
	}

	/**
	 * Copies the fasta into the temporary folder first, so prepDB works on a copy rather than on
	 * the resource file.
	 */
	private String prep(String name) throws Exception {
		File fasta = new File(tmp.getRoot(), name);
		Files.copy(new File(DIR + name).toPath(), fasta.toPath());
		// Element 0 of the result is the trie path that the tests pass to -d and -t.
		return TrieDB.prepDB(fasta.getPath(), null)[0];
	}

	/**
	 * results/a.txt has K.PEPTIDEK.- twice and S.GLYCINER.- once; b.txt K.LVAPEPTIDEK.- and
	 * K.PEPTIDEK.- again. RelA gets 2 distinct peptides from 4 spectra. blast.txt gives RelA's
	 * TgtA row first, so its later TgtB row is refused.
	 */
	@Test
	public void reportsHitsWithBestTargetMatch() {
		ProgramRun r = ProgramRun.run("obnoTix.MutationSearchAnalyzer", "-r", DIR + "results", "-b", DIR + "blast.txt",
				"-d", related, "-t", target);
		assertEquals(r.toString(), 0, r.ExitCode);
		// The duplicate row is reported on standard output and the run still exits 0.
		assertTrue(r.Out, r.Out.contains("ERROR: We already saw an entry for this protein 'RelA'!!!"));
		// Four spectra give only two peptides, because K.PEPTIDEK.- is counted once in the peptide
		// total.
		assertTrue(r.Out, r.Out.contains("**Considering protein RelA\nTotal Peptides: 2, Total Spectra: 4\n"
				+ "[0]: K.PEPTIDEK.-\n[1]: K.LVAPEPTIDEK.-\nMKLVAPEPTIDEK\n*Best genome match %ID=90.0, Coverage=98\n"
				+ "*Best protein match: TgtA, %ID=92.3, Coverage=100\nMKLIAPEPTIDEK\n"));
		assertTrue(r.Out, r.Out.contains("**Considering protein RelB\nTotal Peptides: 1, Total Spectra: 1\n"
				+ "[0]: S.GLYCINER.-\nMSSSGLYCINER\n*Best genome match %ID=88.5, Coverage=95\n"
				+ "*Best protein match: TgtB, %ID=91.7, Coverage=100\nMSSTGLYCINER\n"));
	}

	/** A protein with hits but no Blast row is reported without a match. */
	@Test
	public void reportsHitsWithoutBlastRow() throws Exception {
		File blast = tmp.newFile("blast.txt");
		// Keeping the first two lines leaves RelA's TgtA row in the file and drops RelB's row.
		Files.write(blast.toPath(), Files.readAllLines(new File(DIR + "blast.txt").toPath()).subList(0, 2));
		ProgramRun r = ProgramRun.run("obnoTix.MutationSearchAnalyzer", "-r", DIR + "results", "-b", blast.getPath(),
				"-d", related, "-t", target);
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("MSSSGLYCINER\n*No Blast match found for protein RelB\n"));
		assertTrue(r.Out, r.Out.contains("*Best protein match: TgtA, %ID=92.3, Coverage=100\nMKLIAPEPTIDEK\n"));
	}

	@Test
	public void usageAndBadFiles() {
		ProgramRun r = ProgramRun.run("obnoTix.MutationSearchAnalyzer", "-r", DIR + "results", "-b", DIR + "blast.txt",
				"-d", related);
		// A missing -t exits with 255, with the error on stderr and the usage on stdout.
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Missing arguments!"));
		assertTrue(r.Out, r.Out.contains("-t [FILE] Database file (.trie) of target proteome"));

		// A missing Blast file stops the run before any protein is reported.
		r = ProgramRun.run("obnoTix.MutationSearchAnalyzer", "-r", DIR + "results", "-b", DIR + "none.txt",
				"-d", related, "-t", target);
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Invalid blast file name"));
		assertFalse(r.Out, r.Out.contains("Considering protein"));
	}
}
