package albeRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

/**
 * Each test runs the program in a child process and checks its exit code, console text and output
 * files. The trie is rebuilt from db.fasta before every test.
 */
public class PeptideSpecCountCreatorTest {

	private static final String DIR = "001_obnoTix/src/test/resources/albeRio/peptideSpecCountCreator/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String trie;

	/**
	 * db.fasta: GA_1 "protein A one" (MPEPTIDEKSHAREDRGGK), GA_2 "protein A two" (MSHAREDRTTTK),
	 * GB_1 (MWWWWKYYYYR) and GC_1, which no peptide hits. SHAREDR lies in GA_1 and GA_2.
	 */
	@Before
	public void makeTrie() throws Exception {
		// Work on a copy inside the temporary folder. Element 0 of what prepDB returns is the path
		// that later goes to -t.
		File fasta = new File(tmp.getRoot(), "db.fasta");
		Files.copy(new File(DIR + "db.fasta").toPath(), fasta.toPath());
		trie = TrieDB.prepDB(fasta.getPath(), null)[0];
	}

	/**
	 * The order of output lines is not fixed, so tests compare sorted lines. The "#" header sorts
	 * ahead of the "G" protein rows.
	 */
	private static List<String> sortedLines(File f) throws Exception {
		List<String> lines = new ArrayList<String>(Files.readAllLines(f.toPath()));
		Collections.sort(lines);
		return lines;
	}

	/**
	 * in/ holds two files. Each spectrum counts for the dataset (DS1, DS2) whose name it contains;
	 * OTHER.mzXML.3 matches none and is dropped. PEPTIDEK/2 adds up over both files to DS1 2, DS2 2.
	 * A shared peptide is written once per protein with IsUnique 0; charges count apart.
	 */
	@Test
	public void aggregatesCountsPerDatasetAndProtein() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("albeRio.PeptideSpecCountCreator", "-r", DIR + "in", "-w", out.getPath(), "-t", trie,
				"-m", DIR + "ds.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		// TotalSpectra is the sum of the dataset columns, e.g. PEPTIDEK/2 gives 4 = 2 + 2. A
		// shared peptide's spectrum counts in full for each protein: SHAREDR shows 1 on both GA
		// rows, not a half.
		assertEquals(Arrays.asList("#Protein\tPeptide\tCharge\tIsUnique\tTotalSpectra\tDS1\tDS2",
				"GA_1 protein A one\tPEPTIDEK\t2\t1\t4\t2\t2",
				"GA_1 protein A one\tPEPTIDEK\t3\t1\t1\t1\t0",
				"GA_1 protein A one\tSHAREDR\t2\t0\t1\t0\t1",
				"GA_2 protein A two\tSHAREDR\t2\t0\t1\t0\t1",
				"GB_1\tWWWWK\t2\t1\t1\t1\t0",
				"GB_1\tYYYYR\t1\t1\t1\t1\t0"), sortedLines(out));
		// Proteins GA_1, GA_2, GB_1; gene GA has one protein without unique peptides, GB only unique.
		assertTrue(r.Out, r.Out.contains("Total proteins: 3\nProteins with 1+ unique peptide: 2\n"));
		// GB has all unique proteins but only one protein, so the "(2+)" line counts 0.
		assertTrue(r.Out, r.Out.contains("Total genes: 2\nGenes with all unique proteins: 1\n"
				+ "Genes with all unique proteins (2+): 0\nGenes with some unique proteins: 1\n"
				+ "Genes with no unique proteins: 0\n"));
		// This counts the six data rows and leaves out the header.
		assertTrue(r.Out, r.Out.contains("Wrote 6 protein lines"));
	}

	/**
	 * GA_1 and GA_2 share SHAREDR and form one group of gene GA; GB_1 has only unique peptides and
	 * stands alone. Group rows give protein, gene, unique peptides, unique spectra, shared peptides,
	 * shared spectra and the peptides. te.txt marks GB_1 (column 13, any case) as a transposable
	 * element, GA_2 as a plain gene.
	 */
	@Test
	public void groupsProteinsLinkedBySharedPeptides() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		File groups = new File(tmp.getRoot(), "groups.txt");
		ProgramRun r = ProgramRun.run("albeRio.PeptideSpecCountCreator", "-r", DIR + "in", "-w", out.getPath(), "-t", trie,
				"-m", DIR + "ds.txt", "-s", DIR + "te.txt", "-g", groups.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Transposable element proteins: 1\n"));
		assertTrue(r.Out, r.Out.contains("Transposable element genes: 1\nTransposable element genes with unique peptides: 1\n"));
		assertTrue(r.Out, r.Out.contains("Total protein groups: 2"));
		// The run must finish without prompting for Enter.
		assertFalse(r.Out, r.Out.contains("Press Enter"));

		List<String> lines = Files.readAllLines(groups.toPath());
		// Five lines: two group headers and three member rows.
		assertEquals(lines.toString(), 5, lines.size());
		// The groups come in table order: GA's header and two rows, GB's header and row, or the reverse.
		boolean gaFirst = lines.get(0).endsWith("\t2\t1");
		int ga = gaFirst ? 0 : 2;
		int gb = gaFirst ? 3 : 0;
		assertEquals("Group " + (gaFirst ? 0 : 1) + "\t2\t1", lines.get(ga));
		assertEquals("Group " + (gaFirst ? 1 : 0) + "\t1\t1", lines.get(gb));
		assertTrue(lines.get(gb + 1), lines.get(gb + 1).startsWith("GB_1\tGB\t2\t2\t0\t0\t"));
		assertEquals(new HashSet<String>(Arrays.asList("WWWWK", "YYYYR")), peptides(lines.get(gb + 1)));
		// The order of rows within a group is not fixed; after sorting, GA_1 comes before GA_2.
		List<String> members = new ArrayList<String>(lines.subList(ga + 1, ga + 3));
		Collections.sort(members);
		// Unique peptides 2 counts PEPTIDEK at charges 2 and 3 apart; unique spectra 5 = 4 + 1.
		assertTrue(members.get(0), members.get(0).startsWith("GA_1\tGA\t2\t5\t1\t1\t"));
		assertEquals(new HashSet<String>(Arrays.asList("PEPTIDEK", "SHAREDR")), peptides(members.get(0)));
		// Every peptide in the list is followed by a comma, including the last.
		assertEquals("GA_2\tGA\t0\t0\t1\t1\tSHAREDR,", members.get(1));
	}

	/**
	 * Column 6 is the peptide list. split drops the empty piece after the final comma, and the set
	 * ignores order.
	 */
	private static HashSet<String> peptides(String groupRow) {
		String[] bits = groupRow.split("\t");
		return new HashSet<String>(Arrays.asList(bits[6].split(",")));
	}

	/**
	 * prev.txt is the output of the first test. Its counts (from column 6 on) are kept and new.txt
	 * adds SHAREDR/2 in DS1 and a new charge WWWWK/3. PEPTIDEK comes at two charges, and GA_1
	 * stays its only protein, so it is still unique and written once per charge.
	 */
	@Test
	public void addsNewCountsOntoPreviousResults() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("albeRio.PeptideSpecCountCreator", "-r", DIR + "new.txt", "-w", out.getPath(), "-t",
				trie, "-m", DIR + "ds.txt", "-p", DIR + "prev.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		// SHAREDR/2 was DS2 1 in prev.txt and new.txt adds DS1 1, giving total 2. WWWWK/3 gets its
		// own row next to charge 2.
		assertEquals(Arrays.asList("#Protein\tPeptide\tCharge\tIsUnique\tTotalSpectra\tDS1\tDS2",
				"GA_1 protein A one\tPEPTIDEK\t2\t1\t4\t2\t2",
				"GA_1 protein A one\tPEPTIDEK\t3\t1\t1\t1\t0",
				"GA_1 protein A one\tSHAREDR\t2\t0\t2\t1\t1",
				"GA_2 protein A two\tSHAREDR\t2\t0\t2\t1\t1",
				"GB_1\tWWWWK\t2\t1\t1\t1\t0",
				"GB_1\tWWWWK\t3\t1\t1\t0\t1",
				"GB_1\tYYYYR\t1\t1\t1\t1\t0"), sortedLines(out));
	}

	/** A peptide the trie does not hold is reported and written for no protein. */
	@Test
	public void skipsPeptideMissingFromTheTrie() throws Exception {
		File in = new File(tmp.getRoot(), "in.txt");
		// Input rows are peptide, charge and spectrum name. The dataset is found from the name,
		// e.g. DS1 in "DS1-01.mzXML.9".
		Files.write(in.toPath(), Arrays.asList("WWWWK\t2\tDS1-01.mzXML.9", "NOTINDB\t2\tDS2-01.mzXML.4"));
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("albeRio.PeptideSpecCountCreator", "-r", in.getPath(), "-w", out.getPath(), "-t", trie,
				"-m", DIR + "ds.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		// NOTINDB leaves no row and the run still exits 0.
		assertEquals(Arrays.asList("#Protein\tPeptide\tCharge\tIsUnique\tTotalSpectra\tDS1\tDS2",
				"GB_1\tWWWWK\t2\t1\t1\t1\t0"), sortedLines(out));
	}

	/** Without -t the usage is printed (exit 0); without -m the run stops (exit -1). */
	@Test
	public void refusesIncompleteArguments() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("albeRio.PeptideSpecCountCreator", "-r", DIR + "in", "-w", out.getPath());
		// A missing -t only prints the usage and exits 0.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Must specify an input file/dir, an output file, and a trie file!"));
		assertTrue(r.Err, r.Err.contains("Usage: java -jar PeptideSpecCountCreator.jar"));

		r = ProgramRun.run("albeRio.PeptideSpecCountCreator", "-r", DIR + "in", "-w", out.getPath(), "-t", trie);
		// An exit status of -1 is seen as 255 by the parent process. The output file is never
		// created.
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("ERROR: Currently not supported without a dataset file list!"));
		assertFalse(out.exists());
	}
}
