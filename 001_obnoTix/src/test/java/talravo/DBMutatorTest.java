package talravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class DBMutatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Relative on purpose: the index is copied with these paths as given
	private static final String DIR = "001_obnoTix/src/test/resources/talravo/dbMutator/";

	/**
	 * db.trie: p1 (20 residues, ending in X), p2 (20 A) and p3 (the 19 other standard residues).
	 * With -m 0.4 each protein draws fewer than ceil(0.4 * length) = 8 point mutations, so at most
	 * 7 residues change, each to one of the 20 standard residues of the equal matrix (X has an
	 * empty row and stays X); the lengths stay and the index is copied beside the new trie.
	 */
	@Test
	public void mutatesEachProteinWithinTheCap() throws Exception {
		File out = new File(tmp.getRoot(), "mutated.trie");
		ProgramRun r = ProgramRun.run("talravo.DBMutator", "-r", DIR + "db.trie", "-o", out.getPath(), "-m", "0.4");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Total proteins Mutated: 3"));
		assertFalse(r.Err, r.Err.contains("Unable to execute"));

		// The index must match byte for byte, under the output's name with .trie replaced by
		// .index.
		assertEquals(read(DIR + "db.index"), read(new File(tmp.getRoot(), "mutated.index").getPath()));
		String[] before = read(DIR + "db.trie").split("\\*");
		String mutated = read(out.getPath());
		// split drops the trailing empty piece, so "a*b*c*" gives three parts and the closing '*'
		// has to be checked here.
		assertTrue(mutated, mutated.endsWith("*"));
		String[] after = mutated.split("\\*");
		assertEquals(3, after.length);
		for (int i = 0; i < 3; i++) {
			assertEquals(mutated, before[i].length(), after[i].length());
			int changed = 0;
			for (int j = 0; j < before[i].length(); j++) {
				char c = after[i].charAt(j);
				if (c != before[i].charAt(j)) {
					changed++;
					// A changed residue must be one of the 20; an unchanged X is not checked here.
					assertTrue(mutated, "ACDEFGHIKLMNPQRSTVWY".indexOf(c) >= 0);
				}
			}
			assertTrue(mutated, changed <= 7);
		}
		assertTrue(mutated, after[0].endsWith("X"));
	}

	/**
	 * toW.txt (a comment, a blank line, then rows "a" and "W" with 1 in the W column) sends every
	 * mutation of an A to W. a.trie has five proteins of 20 A; -m 0.5 allows up to 9 changes each.
	 */
	@Test
	public void followsTheSubstitutionMatrix() throws Exception {
		File out = new File(tmp.getRoot(), "mutated.trie");
		ProgramRun r = ProgramRun.run("talravo.DBMutator", "-r", DIR + "a.trie", "-o", out.getPath(), "-m", "0.5", "-b", DIR + "toW.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		// That message appears when a residue has no matrix row (see the last test), so its
		// absence shows every A found a row.
		assertFalse(r.toString(), r.Out.contains("We chose") || r.Err.contains("We chose"));

		String[] after = read(out.getPath()).split("\\*");
		assertEquals(5, after.length);
		int ws = 0;
		for (String p : after) {
			assertTrue(p, p.matches("[AW]{20}"));
			// At most 9: fewer than ceil(0.5 * 20) = 10 mutations.
			assertTrue(p, p.replace("A", "").length() <= 9);
			ws += p.replace("A", "").length();
		}
		// each protein draws no mutation one time in ten, so all five only once in 100000
		assertTrue(ws > 0);
	}

	@Test
	public void usageAndBadCap() {
		File out = new File(tmp.getRoot(), "mutated.trie");
		ProgramRun r = ProgramRun.run("talravo.DBMutator", "-r", DIR + "db.trie", "-m", "0.4");
		// A usage error still exits 0, so the message is the only sign of failure.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify both an input and an output file"));
		assertTrue(r.Err, r.Err.contains("-o [FILE] Output trie file to create"));

		r = ProgramRun.run("talravo.DBMutator", "-r", DIR + "db.trie", "-o", out.getPath());
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify a divergence cap"));

		// A cap of 1 is refused, and the message shows it was parsed as a double (1.0).
		r = ProgramRun.run("talravo.DBMutator", "-r", DIR + "db.trie", "-o", out.getPath(), "-m", "1");
		assertTrue(r.Err, r.Err.contains("ERROR: Invalid divergence cap of 1.0"));
		// Nothing is written when the cap is refused.
		assertFalse(out.exists());
	}

	private static String read(String f) throws Exception {
		return new String(Files.readAllBytes(Paths.get(f)), StandardCharsets.UTF_8);
	}

	/** B has an empty row in the equal matrix: such a residue stays and the run does not stop. */
	@Test
	public void keepsResiduesWithoutMatrixRowWithoutStopping() throws Exception {
		File fasta = new File(tmp.getRoot(), "b.fasta");
		// new char[1000] is all '\0', so this is 1000 B's.
		String b = new String(new char[1000]).replace('\0', 'B');
		Files.write(fasta.toPath(), (">p1\n" + b + "\n>p2\n" + b + "\n>p3\n" + b + "\n").getBytes());
		// prepDB writes the trie beside the FASTA in the temporary folder and returns its path
		// first.
		String trie = zalmeFen.TrieDB.prepDB(fasta.getPath(), null)[0];
		File out = new File(tmp.getRoot(), "mutated.trie");
		ProgramRun r = ProgramRun.run("talravo.DBMutator", "-r", trie, "-o", out.getPath(), "-m", "0.9");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("We chose"));
		// The run must not wait for a key press, since its standard input is /dev/null.
		assertFalse(r.Out, r.Out.contains("Press Enter"));
		// Every B is kept, so the output equals the input sequences, each ended by '*'.
		assertEquals(b + "*" + b + "*" + b + "*", read(out.getPath()));
	}
}
