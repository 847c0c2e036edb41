package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

/**
 * known.fasta holds MKLVAPEPTIDEKWWGNAQRADGNAQRSTTT. In novel.txt PEPT+16LDEK (twice) becomes
 * known by L->I and GDAQR by D->N; WGNAQR only by W->AD in loose mode; PEPTIDEK (itself in the
 * protein, but no single swap is) and MMMMMR (nothing to swap) stay novel.
 */
public class NovelPeptideVerifierTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/novelPeptideVerifier/";
	private String trie;

	@Before
	public void makeTrie() throws Exception {
		File fasta = new File(tmp.getRoot(), "known.fasta");
		Files.copy(new File(DIR + "known.fasta").toPath(), fasta.toPath());
		trie = TrieDB.prepDB(fasta.getPath(), null)[0];
	}

	@Test
	public void keepsOnlyPeptidesWithoutKnownVariant() throws Exception {
		File strict = new File(tmp.getRoot(), "strict");
		ProgramRun r = ProgramRun.run("obnoTix.NovelPeptideVerifier", "-r", DIR + "novel.txt", "-w", strict.getPath(), "-t", trie);
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Total peptides novel: 3\nTotal peptides known: 2\n"));
		List<String> lines = Files.readAllLines(new File(strict, "novel.txt").toPath());
		assertEquals(3, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("n.mzXML\t3\tW.WGNAQR.A\tchr1+30\t2\t"));
		assertTrue(lines.get(1), lines.get(1).startsWith("n.mzXML\t4\tK.PEPTIDEK.W\t"));
		assertTrue(lines.get(2), lines.get(2).startsWith("n.mzXML\t5\tR.MMMMMR.A\t"));

		File loose = new File(tmp.getRoot(), "loose");
		r = ProgramRun.run("obnoTix.NovelPeptideVerifier", "-r", DIR + "novel.txt", "-w", loose.getPath(), "-t", trie, "-q");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Total peptides novel: 2\nTotal peptides known: 3\n"));
		lines = Files.readAllLines(new File(loose, "novel.txt").toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("n.mzXML\t4\tK.PEPTIDEK.W\t"));
	}

	/**
	 * locations.txt: PEPTLDEK at two places, once with flanks (known both times; peptides are
	 * counted as written), and MMMMMR (novel). An output file named as such is written even when
	 * it exists; an output directory gets the input's name, and a rerun leaves that file alone.
	 */
	@Test
	public void locationsFormatAndExistingOutput() throws Exception {
		File existing = tmp.newFile("done.txt");
		ProgramRun r = ProgramRun.run("obnoTix.NovelPeptideVerifier", "-r", DIR + "locations.txt", "-w", existing.getPath(),
				"-t", trie, "-p", "1");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Total locations novel: 1\n"));
		assertEquals(1, Files.readAllLines(existing.toPath()).size());

		File dir = tmp.newFolder("out");
		r = ProgramRun.run("obnoTix.NovelPeptideVerifier", "-r", DIR + "locations.txt", "-w", dir.getPath(), "-t", trie, "-p", "1");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Total peptides novel: 1\nTotal peptides known: 2\n"
				+ "Total locations novel: 1\nTotal locations known: 2\n"));
		List<String> lines = Files.readAllLines(new File(dir, "locations.txt").toPath());
		assertEquals(1, lines.size());
		assertEquals("chr3\t30\t48\t1\tMMMMMR\tchr3@0@90@1\ttrue\ttrue\t1\t1\t2.0E-8\t0.002\t11\t*", lines.get(0));

		r = ProgramRun.run("obnoTix.NovelPeptideVerifier", "-r", DIR + "locations.txt", "-w", dir.getPath(), "-t", trie, "-p", "1");
		assertTrue(r.Out, r.Out.contains("Total locations novel: 0\n"));
	}

	@Test
	public void usageAndBadFormat() {
		File out = new File(tmp.getRoot(), "out");
		ProgramRun r = ProgramRun.run("obnoTix.NovelPeptideVerifier", "-r", DIR + "novel.txt", "-w", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify an input file/directory, a proteome file, and an output file/directory"));
		assertTrue(r.Err, r.Err.contains(" -t [FILE] Trie file containing known proteome"));

		r = ProgramRun.run("obnoTix.NovelPeptideVerifier", "-r", DIR + "novel.txt", "-w", out.getPath(), "-t", trie, "-p", "2");
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Invalid file format type '2'.  Must be 0 or 1"));
	}
}
