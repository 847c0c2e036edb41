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

public class TestInclusionOfProteinTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/testInclusionOfProtein/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Of five predicted proteins two occur in the proteome (GENE1's first, GENE4's), so GENE2 and
	 * GENE3 are unaccounted for. In the GFF, GENE2 (Chr1 100-200) overlaps the chr1 TE at 150-300,
	 * GENE3 (Chr2 100-200) misses the chr2 TE at 500-600; the mRNA row is not a gene and the ChrC
	 * gene is only counted.
	 */
	@Test
	public void findsProteinsAndTEOverlaps() throws Exception {
		File fasta = new File(tmp.getRoot(), "prot.fasta");
		Files.copy(new File(DIR + "prot.fasta").toPath(), fasta.toPath());
		// Element 0 of prepDB's result is the trie path passed to -t.
		String trie = TrieDB.prepDB(fasta.getPath(), null)[0];

		ProgramRun r = ProgramRun.run("obnoTix.TestInclusionOfProtein", "-r", DIR + "predicted.txt", "-t", trie, "-g", DIR + "genes.gff",
				"-e", DIR + "te.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		// GENE1's two predicted proteins form one model, so 5 proteins give 4 models; 4 - 2 found
		// = 2 unaccounted.
		assertTrue(r.Out, r.Out.contains("Found 2/5 proteins in TAIR8!\nTotal of 2/4 gene models found at least in part\n"
				+ "Total unaccounted for models: 2\n"));
		assertTrue(r.Out, r.Out.contains("Loaded 2 TEs\n"));
		assertTrue(r.Out, r.Out.contains("Found coords for unaccounted for gene: GENE2\n 100-200 on chr 1\nHe's got overlap with a TE!!\n"));
		assertTrue(r.Out, r.Out.contains("Found coords for unaccounted for gene: GENE3\n 100-200 on chr 2\nTotal overlapping TE: 1\n"));
		// The mRNA row is excluded from the 4 genes; the ChrC gene is counted under "C and M".
		assertTrue(r.Out, r.Out.contains("Total genes in GFF: 4\nC and M genes: 1\n"));
	}

	@Test
	public void printsUsageOnMissingOrInvalidFiles() {
		// Without -g (and -e) the run exits 0 and prints the error and usage to stderr.
		ProgramRun r = ProgramRun.run("obnoTix.TestInclusionOfProtein", "-r", DIR + "predicted.txt", "-t", DIR + "prot.fasta");
		assertEquals(0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify an predicted protein file, a proteome file, and a gff file!")
				&& r.Err.contains(" -g [FILE] GFF file of new genes"));

		// A trie that does not exist stops the run before any search, so nothing reports "Found".
		r = ProgramRun.run("obnoTix.TestInclusionOfProtein", "-r", DIR + "predicted.txt", "-t", DIR + "none.trie", "-g", DIR + "genes.gff");
		assertEquals(0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify a valid proteome file: " + DIR + "none.trie"));
		assertTrue(r.Out, !r.Out.contains("Found"));
	}
}
