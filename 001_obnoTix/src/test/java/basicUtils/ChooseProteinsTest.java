package basicUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

/**
 * prot.fasta: Prot1 MPEPTIDEKAAAAGGGKLLLLLR (23), Prot2 PEPTIDEKWWWWR (13), Prot3 NNNNNNNKQQQQQQR
 * (15). in/run1.txt: PEPTIDEK (lFDR 0.1), AAAAGGGK (0.2), WWWWR (0.6); in/run2.txt: LLLLLR (0.5),
 * NNNNNNNK (0.05), WWWWR (0.01), PEPT+80IDEK (0.3). PEPTIDEK is in Prot1 and Prot2.
 */
public class ChooseProteinsTest {

	private static final String DIR = "001_obnoTix/src/test/resources/basicUtils/chooseProteins/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String trie;

	@Before
	public void prepTrie() throws Exception {
		File fasta = new File(tmp.getRoot(), "prot.fasta");
		Files.copy(Paths.get(DIR + "prot.fasta"), fasta.toPath());
		// The trie is built fresh in the temp folder before each test. Element 0 is the trie path
		// passed with -t.
		trie = TrieDB.prepDB(fasta.getPath(), null)[0];
	}

	/** Lines after the header, sorted, since tied proteins come out in hash order. */
	private static List<String> sortedRows(File out) throws Exception {
		List<String> lines = Files.readAllLines(out.toPath());
		// The columns are name, coverage, peptide count, unique peptides and shared peptides. An
		// empty shared list leaves a trailing tab.
		assertEquals("#ProteinName\tCoverage\tNumPeptides\tUniquePeptides\tSharedPeptides", lines.get(0));
		List<String> rows = new ArrayList<String>(lines.subList(1, lines.size()));
		Collections.sort(rows);
		return rows;
	}

	/**
	 * Parsimony: Prot1 has the most peptides (3) and takes PEPTIDEK; Prot2 keeps WWWWR and Prot3
	 * NNNNNNNK. Coverage: 22/23, 5/13, 8/15. The FASTA holds the chosen proteins, Prot1 first.
	 */
	@Test
	public void parsimonyGivesEachPeptideToOneProtein() throws Exception {
		File out = new File(tmp.getRoot(), "chosen.txt");
		File fasta = new File(tmp.getRoot(), "chosen.fasta");
		// Scheme 0 is parsimony. -w writes the table and -f the chosen proteins' FASTA.
		ProgramRun run = ProgramRun.run("basicUtils.ChooseProteins", "-r", DIR + "in", "-t", trie, "-c", "0", "-w", out.getPath(), "-f", fasta.getPath());
		assertEquals(run.toString(), 0, run.ExitCode);
		assertEquals(Arrays.asList("Prot1 alpha\t0.9565217391304348\t3\tPEPTIDEK,AAAAGGGK,LLLLLR\t",
				"Prot2 beta\t0.38461538461538464\t1\tWWWWR\t",
				"Prot3 gamma\t0.5333333333333333\t1\tNNNNNNNK\t"), sortedRows(out));
		List<String> seqs = Files.readAllLines(fasta.toPath());
		// Six lines means three proteins, each as one header line and one sequence line.
		assertEquals(6, seqs.size());
		assertEquals(Arrays.asList(">Prot1 alpha", "MPEPTIDEKAAAAGGGKLLLLLR"), seqs.subList(0, 2));
		// Only Prot1's place is fixed, so the other two are checked without order.
		assertTrue(seqs.containsAll(Arrays.asList(">Prot2 beta", "PEPTIDEKWWWWR", ">Prot3 gamma", "NNNNNNNKQQQQQQR")));
	}

	/** Maximony -m 2: Prot1 and Prot2 (2 peptides) pass, sharing PEPTIDEK; Prot3 has only 1. */
	@Test
	public void maximonyKeepsProteinsWithEnoughPeptides() throws Exception {
		File out = new File(tmp.getRoot(), "chosen.txt");
		// Scheme 1 needs -m, the minimum peptide count per protein.
		ProgramRun run = ProgramRun.run("basicUtils.ChooseProteins", "-r", DIR + "in", "-t", trie, "-c", "1", "-m", "2", "-w", out.getPath());
		assertEquals(run.toString(), 0, run.ExitCode);
		// Prot2 reaches 13/13 coverage: PEPTIDEK (8) plus WWWWR (5). PEPTIDEK moves to the shared
		// column of both proteins.
		assertEquals(Arrays.asList("Prot1 alpha\t0.9565217391304348\t3\tAAAAGGGK,LLLLLR\tPEPTIDEK",
				"Prot2 beta\t1.0\t2\tWWWWR\tPEPTIDEK"), sortedRows(out));
	}

	/**
	 * Score: each peptide's best lFDR, shared by n proteins, gives 1 - prod(1 - (1-lFDR)/n).
	 * PEPTIDEK: 1-0.9/2 = 0.55. Prot1 1-0.55*0.2*0.5 = 0.945 (just under 0.946), Prot2
	 * 1-0.55*0.01 = 0.9945 (with WWWWR's worse 0.6 it would fail), Prot3 0.95. With Prot1 out,
	 * PEPTIDEK is unique to Prot2.
	 */
	@Test
	public void scoreUsesEachPeptidesBestLocalFDR() throws Exception {
		File out = new File(tmp.getRoot(), "chosen.txt");
		// Scheme 2 keeps proteins whose score is at least -s. A cut of 0.946 sits just above
		// Prot1's 0.945.
		ProgramRun run = ProgramRun.run("basicUtils.ChooseProteins", "-r", DIR + "in", "-t", trie, "-c", "2", "-s", "0.946", "-w", out.getPath());
		assertEquals(run.toString(), 0, run.ExitCode);
		// With PEPTIDEK unique to Prot2, its coverage becomes 13/13.
		assertEquals(Arrays.asList("Prot2 beta\t1.0\t2\tPEPTIDEK,WWWWR\t",
				"Prot3 gamma\t0.5333333333333333\t1\tNNNNNNNK\t"), sortedRows(out));
	}

	/**
	 * Unique: only peptides matching one protein count and are reported, so Prot1 keeps 14/23.
	 * unknown.txt has a peptide not in the database: warned about and left out.
	 */
	@Test
	public void uniqueReportsOnlyUniquePeptides() throws Exception {
		File out = new File(tmp.getRoot(), "chosen.txt");
		ProgramRun run = ProgramRun.run("basicUtils.ChooseProteins", "-r", DIR + "in", "-t", trie, "-c", "3", "-w", out.getPath());
		assertEquals(run.toString(), 0, run.ExitCode);
		// Prot1's 14/23 is AAAAGGGK (8) plus LLLLLR (6). PEPTIDEK is shared, so it counts for
		// neither Prot1 nor Prot2.
		assertEquals(Arrays.asList("Prot1 alpha\t0.6086956521739131\t2\tAAAAGGGK,LLLLLR\t",
				"Prot2 beta\t0.38461538461538464\t1\tWWWWR\t",
				"Prot3 gamma\t0.5333333333333333\t1\tNNNNNNNK\t"), sortedRows(out));

		run = ProgramRun.run("basicUtils.ChooseProteins", "-r", DIR + "unknown.txt", "-t", trie, "-c", "3", "-w", out.getPath());
		assertEquals(run.toString(), 0, run.ExitCode);
		assertTrue(run.Out, run.Out.contains("WARNING: Peptide 'ZZZZZZ' does not have any locations!"));
		// Only WWWWR of unknown.txt is in the database, so only Prot2 is left.
		assertEquals(Arrays.asList("Prot2 beta\t0.38461538461538464\t1\tWWWWR\t"), sortedRows(out));
	}

	/**
	 * The discovery curve (Maximony counts for scheme 0) has one point per file at 20000 spectra
	 * each: 3 peptides / 2 proteins after run1, 5 / 3 after run2. The chart needs a display.
	 */
	@Test(timeout = 60000)
	public void drawsDiscoveryCurve() throws Exception {
		File png = new File(tmp.getRoot(), "curve.png");
		ProgramRun run = ProgramRun.run("basicUtils.ChooseProteins", "-r", DIR + "in", "-t", trie, "-c", "0", "-p", png.getPath());
		assertEquals(run.toString(), 0, run.ExitCode);
		// The newlines on both sides make these match whole "peptides proteins" lines, not parts
		// of larger numbers.
		assertTrue(run.Out, run.Out.contains("\n3 2\n") && run.Out.contains("\n5 3\n"));
		BufferedImage im = ImageIO.read(png);
		// The chart is always written at 1000 by 1000 pixels.
		assertEquals(1000, im.getWidth());
		assertEquals(1000, im.getHeight());
	}

	/** The Unique scheme (-c 3) draws the curve too; ZZZZZZ, not in the database, is left out. */
	@Test(timeout = 60000)
	public void drawsDiscoveryCurveForUniqueScheme() throws Exception {
		File png = new File(tmp.getRoot(), "curve.png");
		ProgramRun run = ProgramRun.run("basicUtils.ChooseProteins", "-r", DIR + "unknown.txt", "-t", trie, "-c", "3", "-p", png.getPath());
		assertEquals(run.toString(), 0, run.ExitCode);
		// One known peptide in one protein gives the single point "1 1".
		assertTrue(run.Out, run.Out.contains("\n1 1\n"));
		assertTrue(png.exists());
	}

	@Test
	public void missingArgumentsPrintUsage() {
		ProgramRun run = ProgramRun.run("basicUtils.ChooseProteins", "-r", DIR + "in", "-c", "0");
		// Missing arguments print usage and still exit 0. Only the missing -m case exits with 255.
		assertEquals(0, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("Must specify an input file/directory, a proteome file, and a choosing scheme"));

		run = ProgramRun.run("basicUtils.ChooseProteins", "-r", DIR + "in", "-t", trie, "-c", "1");
		assertEquals(255, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("Must specify peptide/protein with -m option"));
	}
}
