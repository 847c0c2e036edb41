package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class CompareAUGUSTUSToKnownTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/compareAUGUSTUSToKnown/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * known.fasta holds K1 MKVLAAGIPEPTIDEK (split over two lines), K2 PEPTIDE and K3 QQQWWW; the
	 * table is in AUGUSTUSRunner's layout, sequence in column 7 (from 0). g1 equals K1 and holds
	 * K2; g2 is K1 in lower case (exact ignores case, substring does not); g3 lies inside K1; g4
	 * holds K2 and K3; g5 matches nothing. The header and blank line are copied. A second run on
	 * the .trie the first one made gives the same table.
	 */
	@Test
	public void appendsExactSubstringAndSuperstringHits() throws Exception {
		// The .fasta is copied into the temp folder because the run writes known.trie beside it,
		// and the second run needs that file.
		File fasta = new File(tmp.getRoot(), "known.fasta");
		Files.copy(new File(DIR + "known.fasta").toPath(), fasta.toPath(), StandardCopyOption.REPLACE_EXISTING);
		File out = new File(tmp.getRoot(), "out.txt");

		ProgramRun r = ProgramRun.run("obnoTix.CompareAUGUSTUSToKnown", "-r", DIR + "augustus.txt", "-t", fasta.getPath(),
				"-w", out.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		List<String> lines = Files.readAllLines(out.toPath());
		// Header, blank line and one row per gene g1 to g5 make 7 lines.
		assertEquals(7, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("#LocusName\t"));
		assertEquals("", lines.get(1));
		assertEquals("LOC1\tg1\t1\t3\t0\t1\t0\tMKVLAAGIPEPTIDEK\t1\tK1 known one\t1\tK2\t0\t", lines.get(2));
		assertEquals("LOC1\tg2\t1\t2\t0\t0\t0\tmkvlaagipeptidek\t1\tK1 known one\t0\t\t0\t", lines.get(3));
		assertEquals("LOC2\tg3\t1\t1\t1\t0\t0\tAAGIPEP\t0\t\t0\t\t1\tK1 known one", lines.get(4));
		assertEquals("LOC2\tg4\t2\t1\t0\t0\t1\tXXQQQWWWYYPEPTIDEZZ\t0\t\t2\tK2,K3\t0\t", lines.get(5));
		assertEquals("LOC3\tg5\t1\t0\t0\t0\t0\tNOTHINGHERE\t0\t\t0\t\t0\t", lines.get(6));

		File trie = new File(tmp.getRoot(), "known.trie");
		assertTrue(trie.isFile());
		File out2 = new File(tmp.getRoot(), "out2.txt");
		// The second run reads the .trie made by the first. Its output must equal the .fasta run
		// line for line.
		r = ProgramRun.run("obnoTix.CompareAUGUSTUSToKnown", "-r", DIR + "augustus.txt", "-t", trie.getPath(), "-w", out2.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertEquals(lines, Files.readAllLines(out2.toPath()));
	}

	@Test
	public void printsUsageWithoutOutputFile() {
		ProgramRun r = ProgramRun.run("obnoTix.CompareAUGUSTUSToKnown", "-r", DIR + "augustus.txt", "-t", DIR + "known.fasta");

		// Leaving out -w only prints usage: the exit status stays 0.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Must specify an augustus table file"));
		assertTrue(r.Err, r.Err.contains("Usage:"));
		// The run stops before building a trie, so nothing is written beside the resource .fasta.
		assertTrue(!new File(DIR + "known.trie").exists());
	}
}
