/*
 * Runs the template-database expansion program as a child process on copies of two numbered
 * template files and a FASTA of new sequences, then reopens the numbered outputs as tries to see
 * where each sequence went. The run must report one exact match and one bad alignment as skipped.
 * After that the first output holds three proteins and the second holds two.
 */
package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

public class ExpandTemplateDatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addsEachNewSequenceToTheFileOfItsClosestTemplate() throws Exception {
		// the program writes tries beside its inputs, so they are copied first
		File db = tmp.newFolder("db");
		for (String name : new String[] {"tmpl.1", "tmpl.2", "add.fasta"})
			Files.copy(new File("001_obnoTix/src/test/resources/antibody/templates", name).toPath(), new File(db, name).toPath());
		String out = tmp.getRoot() + File.separator + "exp";

		// The -r value is a shared prefix: the inputs are tmpl.1 and tmpl.2, and the outputs are
		// read back below as the -w prefix plus ".1" and ".2".
		ProgramRun r = ProgramRun.run("antibody.ExpandTemplateDatabase", "-r", db + File.separator + "tmpl", "-w", out,
				"-i", db + File.separator + "add.fasta");
		assertEquals(r.toString(), 0, r.ExitCode);
		// the copy of IGKV_A and the unrelated sequence are left out
		assertTrue(r.Out, r.Out.endsWith("Skipped Summary:\n - too long: 0\n - exact match: 1\n - bad alignment: 1\n"));

		// prepDB is given the FASTA and the trie path and returns an array whose first element
		// opens the trie; index 2 is the last of the three heavy proteins.
		TrieDB heavy = new TrieDB(TrieDB.prepDB(out + ".1", out + "1.trie")[0]);
		assertEquals(3, heavy.getNumProteins());
		assertEquals("1.newH1 IGHV_A with three changes", heavy.getProteinName(2));
		assertEquals("QVQLKESGPGLVKPSQSLSITCTVSGFSLTNYGVSWVRQPPGKGLEWLGVIWGDGSTDYHSALIS", heavy.getProteinSequence(2));
		// Two proteins with the new one at index 1 means only one of the two kappa candidates was
		// added.
		TrieDB kappa = new TrieDB(TrieDB.prepDB(out + ".2", out + "2.trie")[0]);
		assertEquals(2, kappa.getNumProteins());
		assertEquals("2.newK1 IGKV_A with two changes", kappa.getProteinName(1));
	}
}
