package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

public class RepeatORFFinderTest {

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/** Copies the FASTA files into a folder and makes a .trie and .index beside each. */
	private File makeTries(String... Names) throws Exception {
		File Dir = Temp.newFolder("dbs");
		for (String Name : Names) {
			File Fasta = new File(Dir, Name);
			Files.copy(Paths.get(getClass().getResource("/ralreVel/repeatORFFinder/" + Name).toURI()), Fasta.toPath());
			// prepDB writes the .trie and .index next to the FASTA, so the folder holds all three
			// kinds of file.
			TrieDB.prepDB(Fasta.getPath(), null);
		}
		return Dir;
	}

	private static HashSet<String> records(File Fasta) throws Exception {
		String Text = new String(Files.readAllBytes(Fasta.toPath()), StandardCharsets.UTF_8);
		// Records are split on "\n>" after dropping the first '>', so each header and sequence
		// must sit on one line each. A set makes the check ignore record order.
		return new HashSet<String>(Arrays.asList(Text.trim().substring(1).split("\n>")));
	}

	/**
	 * orfsA holds orfA1 MKTAYIIAK, orfA2 MKTAYLLAK (same key MKTAY@9, other sequence), orfA3 MKV
	 * and orfA4 a copy of orfA1; orfsB holds copies of orfA3 and orfA2 and the unique orfB2
	 * WWWWWWW. The first copy of each sequence, in file-listing order, is written once: 4
	 * records, 9+9+3+7 = 28 residues; only the WWWWW@7 key has a single ORF. The .fasta and .index
	 * files in the folder are not read as databases.
	 */
	@Test
	public void writesEachDistinctORFOnce() throws Exception {
		File Dir = makeTries("orfsA.fasta", "orfsB.fasta");
		File Inter = new File(Temp.getRoot(), "inter");
		ProgramRun R = ProgramRun.run("ralreVel.RepeatORFFinder", "-r", Dir.getPath(), "-w",
				new File(Temp.getRoot(), "uniq.fasta").getPath(), "-d", Inter.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		// 28 = 9+9+3+7 residues written, and only WWWWW@7 maps to a single ORF.
		assertTrue(R.toString(), R.Out.endsWith("totalAAsWritten: 28\nsingletonHashes: 1\n"));
		assertEquals(new HashSet<String>(Arrays.asList("orfA1 first copy\nMKTAYIIAK", "orfA2 same key, other sequence\nMKTAYLLAK",
				"orfA3\nMKV", "orfB2\nWWWWWWW")), records(new File(Temp.getRoot(), "uniq.0.fasta")));
		// The -d folder does not exist beforehand and must be created.
		assertTrue(Inter.isDirectory());
	}

	/** A single trie is read on its own: orfA4 repeats orfA1, so 3 ORFs of 21 residues remain. */
	@Test
	public void singleTrieFileAndMissingArguments() throws Exception {
		File Dir = makeTries("orfsA.fasta");
		File Out = new File(Temp.getRoot(), "a.fasta");
		ProgramRun R = ProgramRun.run("ralreVel.RepeatORFFinder", "-r", new File(Dir, "orfsA.trie").getPath(), "-w", Out.getPath(),
				"-d", Temp.getRoot().getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		// 9+9+3 = 21; the repeated orfA4 is not written.
		assertTrue(R.toString(), R.Out.endsWith("totalAAsWritten: 21\nsingletonHashes: 1\n"));
		assertEquals(3, records(new File(Temp.getRoot(), "a.0.fasta")).size());

		R = ProgramRun.run("ralreVel.RepeatORFFinder", "-r", Dir.getPath(), "-w", Out.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		// Missing arguments put the error on stderr but the usage on stdout, and the run exits 0.
		assertTrue(R.toString(), R.Err.contains("ERROR: Missing Arguments") && R.Out.contains("-d [DIR]"));
	}
}
