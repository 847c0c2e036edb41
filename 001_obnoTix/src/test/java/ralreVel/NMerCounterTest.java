package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

public class NMerCounterTest {

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/**
	 * small.fasta holds MKVLAAK, GMKVLAAR, MK and WWWW. Of the 13 3-mers, MKV KVL VLA LAA and the
	 * first WWW are first appearances of repeated 3-mers, their 5 later copies are reused
	 * positions, and AAK GMK AAR are unique; MK is too short.
	 */
	@Test
	public void countsUniqueAndReused3Mers() throws Exception {
		File Fasta = new File(Temp.getRoot(), "small.fasta");
		Files.copy(Paths.get(getClass().getResource("/zalmeFen/small.fasta").toURI()), Fasta.toPath());
		// The first path returned by prepDB is the trie passed to -r.
		String Trie = TrieDB.prepDB(Fasta.getPath(), null)[0];

		ProgramRun R = ProgramRun.run("ralreVel.NMerCounter", "-r", Trie, "-n", "3");
		assertEquals(R.toString(), 0, R.ExitCode);
		// 21 is the total residue count, 7+8+2+4.
		assertTrue(R.toString(), R.Out.startsWith("Trie size: 21\n"));
		// "resued" is matched as the program prints it.
		assertTrue(R.toString(), R.Out.endsWith("NMers that are unique: 3\nNMers that are reused: 5\nPositions with resued NMers: 5\n"));
		// The too-short protein only warns on stderr; the run still exits 0.
		assertTrue(R.toString(), R.Err.contains("WARNING: Found a protein of length 2 < 3"));
	}
}
