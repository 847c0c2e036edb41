package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

public class PeptideAnalyzerTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/peptideAnalyzer/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String makeTrie() throws Exception {
		File fasta = new File(tmp.getRoot(), "prot.fasta");
		Files.copy(new File(DIR + "prot.fasta").toPath(), fasta.toPath());
		return TrieDB.prepDB(fasta.getPath(), null)[0];
	}

	/**
	 * The two result files hold AAWYK (twice, other flank), GGHHK (once modified), CCMMR and
	 * DDEEK. AAWYK lies only in P1; GGHHK in P1 and P2, both gene G1; CCMMR in P1 (G1) and P3
	 * (G2); DDEEK nowhere, so it is not counted. With P2 and P3 left out of the map they stand
	 * for their own genes, and GGHHK becomes shared too.
	 */
	@Test
	public void sortsDistinctPeptidesByUniqueness() throws Exception {
		String trie = makeTrie();
		// The arguments are positional: result directory, trie, then the protein-to-gene map.
		ProgramRun r = ProgramRun.run("obnoTix.PeptideAnalyzer", DIR + "results", trie, DIR + "protein2gene.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		// "Reached" counts DDEEK, and the total leaves it out. AAWYK is unique, GGHHK is
		// locus-unique within G1, and CCMMR is shared across G1 and G2.
		assertTrue(r.Out, r.Out.contains("Reached 4 peptides...\nTotal peptides: 3\n - unique: 1\n - locUnique: 1\n - sharedCount: 1\n sum: 3\n"));

		File partial = tmp.newFile("partial.txt");
		// The map reads the gene from column 2 and the protein from column 4. Only P1 is mapped
		// here.
		Files.write(partial.toPath(), "x\tG1\tx\tP1\n".getBytes());
		r = ProgramRun.run("obnoTix.PeptideAnalyzer", DIR + "results", trie, partial.getPath());
		assertTrue(r.Out, r.Out.contains("Total peptides: 3\n - unique: 1\n - locUnique: 0\n - sharedCount: 2\n"));
		// The unmapped protein is named in the warning as 'p3'.
		assertTrue(r.Err, r.Err.contains("'p3'"));
	}

	@Test
	public void printsUsageWithoutTranslationFile() throws Exception {
		// Without the map the usage is printed, the exit code is 0 and no peptide is counted. The
		// trie path is never opened.
		ProgramRun r = ProgramRun.run("obnoTix.PeptideAnalyzer", DIR + "results/r1.txt", "prot.trie");
		assertEquals(0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Missing args") && r.Err.contains("Usage: java -jar PeptideAnalyzer.jar"));
		assertTrue(r.Out, !r.Out.contains("Total peptides"));
	}
}
