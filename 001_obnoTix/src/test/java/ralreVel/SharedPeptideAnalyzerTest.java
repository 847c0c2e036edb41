package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

public class SharedPeptideAnalyzerTest {

	private static final String RESULTS = "001_obnoTix/src/test/resources/ralreVel/sharedPeptideAnalyzer/results.txt";

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	private String Trie;

	/**
	 * Each test builds its own trie in a fresh temporary folder.
	 */
	@Before
	public void makeTrie() throws Exception {
		File Fasta = new File(Temp.getRoot(), "proteome.fasta");
		Files.copy(Paths.get(getClass().getResource("/ralreVel/sharedPeptideAnalyzer/proteome.fasta").toURI()), Fasta.toPath());
		Trie = TrieDB.prepDB(Fasta.getPath(), null)[0];
	}

	/**
	 * The peptides PEPTIDEK (protA, protB), LLAMAR (protA, protC), AAAK (protA), MAGICK (protD) and
	 * TIGERK (protF, protG) link the proteins into {A,B,C}, {D} and {F,G}; protE has no peptide.
	 * So 3 components, 2 with two or more proteins, (3+2)/2 = 2.5 proteins and (3+1)/2 = 2.0
	 * peptides per large component.
	 */
	@Test
	public void countsConnectedComponents() {
		ProgramRun R = ProgramRun.run("ralreVel.SharedPeptideAnalyzer", "-r", RESULTS, "-t", Trie);
		assertEquals(R.toString(), 0, R.ExitCode);
		// (3+2)/2 proteins and (3+1)/2 peptides over the two components with two or more proteins;
		// the lone {D} is left out of both averages.
		assertTrue(R.toString(), R.Out.endsWith("total components: 3\ntotal components with 2+ proteins: 2\n"
				+ "average proteins/large component: 2.5\naverage peptides/large component: 2.0\n"));
	}

	/**
	 * With -d each large component is listed: "id name total shared positions" per protein (protA
	 * has 3 peptides, 2 of them shared) and "peptide position proteins" per peptide.
	 */
	@Test
	public void debugListsLargeComponents() {
		ProgramRun R = ProgramRun.run("ralreVel.SharedPeptideAnalyzer", "-r", RESULTS, "-t", Trie, "-d");
		assertEquals(R.toString(), 0, R.ExitCode);
		// (?s) lets . span newlines. The positions are matched as any single digit 0-2, each
		// followed by a comma, so their exact values are not pinned.
		assertTrue(R.toString(), R.Out.matches("(?s).*\n0 protA first of three linked proteins 3 2 [0-2],[0-2],[0-2],\n.*"));
		assertTrue(R.toString(), R.Out.matches("(?s).*\n1 protB shares PEPTIDEK with protA 1 1 [0-2],\n.*"));
		// TIGERK is pinned at position 0 and found in 2 proteins.
		assertTrue(R.toString(), R.Out.matches("(?s).*\nAAAK [0-2] 1\n.*") && R.Out.matches("(?s).*\nTIGERK 0 2\n.*"));
		// The single-protein component {D} is still reported when completed.
		assertTrue(R.toString(), R.Out.contains("Completed a component containing 1 proteins and 1 peptides"));
	}

	@Test
	public void missingOrInvalidArgumentsAreReported() {
		ProgramRun R = ProgramRun.run("ralreVel.SharedPeptideAnalyzer", "-r", RESULTS);
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("-t [FILE] this specifies the proteome trie file"));

		// A trie path that does not exist exits 255, unlike the missing-argument case.
		R = ProgramRun.run("ralreVel.SharedPeptideAnalyzer", "-r", RESULTS, "-t", Trie + ".missing");
		assertEquals(R.toString(), 255, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("ERROR: Invalid proteome file"));
	}
}
