package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

/**
 * proteins.fasta: ProtA MSAMPLERPEPTIDEKGLYCINEK (24), ProtB MTTTPEPTIDEKWWWWK, ProtC
 * MQQQRUNIQUEKAAAR (16), ProtD MDDDRSISTERKPEPTIDEKAAK (23), ProtE MEEERSISTERKPEPTIDEKCCK.
 * results.txt: SAMPLER (lFDR 0.01), PEPTIDEK (0.1 and 0.3) and GLYCINEK (0.2) of ProtA, UNIQUEK
 * (0.5) of ProtC, SISTERK (0.05) of ProtD and ProtE, and NOTHEREK, found nowhere. PEPTIDEK lies
 * in A, B, D and E.
 */
public class KnownProteinChooserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/knownProteinChooser/";
	private String trie;

	@Before
	public void makeTrie() throws Exception {
		File fasta = new File(tmp.getRoot(), "proteins.fasta");
		// prepDB works on a copy in the temporary folder, so the resources stay unchanged.
		Files.copy(new File(DIR + "proteins.fasta").toPath(), fasta.toPath());
		// The first element of the returned array is the trie path that is passed with -t.
		trie = TrieDB.prepDB(fasta.getPath(), null)[0];
	}

	private String file(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	/**
	 * Greedy cover: ProtA takes its 3 peptides (23 of 24 residues), which leaves ProtB nothing;
	 * SISTERK goes to one of ProtD and ProtE, UNIQUEK to ProtC. A peptide without locations is
	 * only warned about.
	 */
	@Test
	public void parsimonyChoosesGreedyCover() throws Exception {
		// Scheme 0 is Parsimony, as the usage text at the end of this class shows.
		ProgramRun r = ProgramRun.run("obnoTix.KnownProteinChooser", "-r", DIR + "results.txt", "-t", trie, "-c", "0",
				"-w", file("out.txt"), "-f", file("chosen.fasta"));
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("WARNING: Peptide 'NOTHEREK' does not have any locations!"));
		// NOTHEREK has no locations and is dropped, which leaves 5 of the 6 peptides.
		assertTrue(r.Out, r.Out.contains("Total Peptides loaded: 5\nTotal Proteins to consider: 5\n"));

		List<String> lines = Files.readAllLines(new File(file("out.txt")).toPath());
		// The file holds the header plus three chosen proteins.
		assertEquals(4, lines.size());
		assertEquals("#ProteinName\tCoverage\tNumPeptides\tUniquePeptides\tSharedPeptides", lines.get(0));
		// Coverage is 23/24 = 0.9583. All of ProtA's peptides go to the unique column, and the
		// shared column is empty.
		assertTrue(lines.toString(), lines.contains("ProtA\t0.9583333333333334\t3\tSAMPLER,PEPTIDEK,GLYCINEK\t"));
		// Coverage is UNIQUEK's 7 residues over 16, which gives 0.4375.
		assertTrue(lines.toString(), lines.contains("ProtC\t0.4375\t1\tUNIQUEK\t"));
		// Coverage is 7/23 = 0.3043. The XOR requires exactly one of ProtD and ProtE, because
		// which one wins the tie is not fixed.
		assertTrue(lines.toString(), lines.contains("ProtD\t0.30434782608695654\t1\tSISTERK\t")
				^ lines.contains("ProtE\t0.30434782608695654\t1\tSISTERK\t"));

		String fasta = new String(Files.readAllBytes(new File(file("chosen.fasta")).toPath()));
		assertTrue(fasta, fasta.contains(">ProtA\nMSAMPLERPEPTIDEKGLYCINEK\n"));
		assertTrue(fasta, fasta.contains(">ProtC\nMQQQRUNIQUEKAAAR\n"));
		// ProtB adds no peptide that is not already covered, so it never reaches the FASTA output.
		assertFalse(fasta, fasta.contains("ProtB"));
	}

	/** A gene report (-g) is written for the Unique scheme only; Parsimony runs on without it. */
	@Test
	public void parsimonyWithGeneReportWritesTheProteins() throws Exception {
		ProgramRun r = ProgramRun.run("obnoTix.KnownProteinChooser", "-r", DIR + "results.txt", "-t", trie, "-c", "0",
				"-w", file("out.txt"), "-g", file("genes.txt"));
		assertEquals(r.toString(), 0, r.ExitCode);
		assertEquals(4, Files.readAllLines(new File(file("out.txt")).toPath()).size());
		// Under Parsimony the gene report is never created, even though -g was given.
		assertFalse(new File(file("genes.txt")).exists());
	}

	/**
	 * Unique: only ProtA (SAMPLER, GLYCINEK: 15/24) and ProtC have a peptide of their own. The
	 * sister group ProtD/ProtE is reported with SISTERK only, since PEPTIDEK is explained by the
	 * chosen ProtA. Score: with the best lFDR per peptide, ProtD and ProtE reach
	 * 1-(1-0.9/4)(1-0.95/2) = 0.593 and pass 0.58, ProtC (0.5) and ProtB (0.225) do not.
	 */
	@Test
	public void uniqueAndScoreSchemes() throws Exception {
		ProgramRun r = ProgramRun.run("obnoTix.KnownProteinChooser", "-r", DIR + "results.txt", "-t", trie, "-c", "3",
				"-w", file("unique.txt"), "-g", file("genes.txt"), "-q", file("groups.txt"));
		assertEquals(r.toString(), 0, r.ExitCode);
		// The shared peptides are PEPTIDEK and SISTERK. The unique ones are SAMPLER, GLYCINEK and
		// UNIQUEK.
		assertTrue(r.Out, r.Out.contains("Shared peptides: 2\nLocus-unique peptides: 0\nUnique peptides: 3\n"));
		List<String> lines = Files.readAllLines(new File(file("unique.txt")).toPath());
		assertEquals(3, lines.size());
		// Coverage is (7 + 8)/24 = 0.625 from SAMPLER and GLYCINEK. PEPTIDEK is not listed under
		// this scheme.
		assertTrue(lines.toString(), lines.contains("ProtA\t0.625\t2\tSAMPLER,GLYCINEK\t"));
		assertTrue(lines.toString(), lines.contains("ProtC\t0.4375\t1\tUNIQUEK\t"));
		List<String> genes = Files.readAllLines(new File(file("genes.txt")).toPath());
		assertEquals(3, genes.size());
		assertTrue(genes.toString(), genes.contains("ProtA\t2\tSAMPLER,GLYCINEK\t"));
		String groups = new String(Files.readAllBytes(new File(file("groups.txt")).toPath()));
		// The exact layout is one header line per group, one indexed row per member, and a blank
		// line after the group.
		assertEquals("SisterGroup:0,size: 2,peptides:1\n0\tProtD\tSISTERK\t2\n1\tProtE\tSISTERK\t2\n\n", groups);

		// Scheme 2 is Score. Only proteins whose score exceeds the -s threshold of 0.58 are
		// written.
		r = ProgramRun.run("obnoTix.KnownProteinChooser", "-r", DIR + "results.txt", "-t", trie, "-c", "2", "-s", "0.58",
				"-w", file("score.txt"));
		assertEquals(r.toString(), 0, r.ExitCode);
		lines = Files.readAllLines(new File(file("score.txt")).toPath());
		assertEquals(4, lines.size());
		// Under Score, PEPTIDEK moves to the shared column while coverage still counts it.
		assertTrue(lines.toString(), lines.contains("ProtA\t0.9583333333333334\t3\tSAMPLER,GLYCINEK\tPEPTIDEK"));
		// Coverage is (SISTERK 7 + PEPTIDEK 8)/23 = 0.652. There are no unique peptides, so that
		// column is empty.
		assertTrue(lines.toString(), lines.contains("ProtD\t0.6521739130434783\t2\t\tPEPTIDEK,SISTERK"));
		assertTrue(lines.toString(), lines.contains("ProtE\t0.6521739130434783\t2\t\tPEPTIDEK,SISTERK"));
	}

	/**
	 * runs/a.txt holds SAMPLER and PEPTIDEK, runs/b.txt GLYCINEK and UNIQUEK: after the first
	 * file 2 peptides give 1 protein, after both 4 give 2. Needs a display (xvfb-run).
	 */
	@Test
	public void drawsDiscoveryCurve() {
		// Without a display the test is skipped rather than failed.
		Assume.assumeTrue(System.getenv("DISPLAY") != null);
		File png = new File(file("curve.png"));
		ProgramRun r = ProgramRun.run("obnoTix.KnownProteinChooser", "-r", DIR + "runs", "-t", trie, "-c", "3",
				"-p", png.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("a.txt, 20000 spectra\n"));
		// Each curve point is printed as "peptides proteins" after each file has been added.
		assertTrue(r.Out, r.Out.contains("\n2 1\n"));
		assertTrue(r.Out, r.Out.contains("\n4 2\n"));
		assertTrue(png.length() > 0);
	}

	@Test
	public void usageAndSchemeErrors() {
		ProgramRun r = ProgramRun.run("obnoTix.KnownProteinChooser", "-r", DIR + "results.txt", "-t", trie);
		// A missing scheme prints the usage and exits with 0. The two scheme errors below exit
		// with 255.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify an input file/directory, a proteome file, and a choosing scheme!"));
		assertTrue(r.Err, r.Err.contains(" -c [NUM] 0: Parsimony, 1: Maximony, 2: Score, 3: Unique"));

		r = ProgramRun.run("obnoTix.KnownProteinChooser", "-r", DIR + "results.txt", "-t", trie, "-c", "5");
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Invalid choosing scheme '5'"));

		// Scheme 1, Maximony, cannot run without -m.
		r = ProgramRun.run("obnoTix.KnownProteinChooser", "-r", DIR + "results.txt", "-t", trie, "-c", "1");
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify peptide/protein with -m option"));
	}
}
