package zalmeFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class EfficientNMerCounterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DIR = "001_obnoTix/src/test/resources/zalmeFen/efficientNMerCounter/";

	/*
	 * p.trie: P0 MKVMKV, P1 KVMA, P2 MK (12 residues). Its 3-mers: MKV KVM VMK MKV | KVM VMA; P2 is
	 * too short. So MKV and KVM twice, VMK and VMA (which share the prefix VM) once: 4 distinct,
	 * 2 seen once, 4 occurrences of the repeated ones.
	 */
	@Test
	public void countsNMers() {
		ProgramRun r = ProgramRun.run("zalmeFen.EfficientNMerCounter", "-r", DIR + "p.trie", "-n", "3");
		assertEquals(r.toString(), 0, r.ExitCode);
		// 12 = 6 + 4 + 2, the lengths of P0, P1 and P2.
		assertTrue(r.Out, r.Out.contains("Trie size: 12\n"));
		// 11 trie nodes outgrow the 12 / 2 = 6 first allocated
		assertTrue(r.Out, r.Out.contains("DEBUG: Need to resize memory, old size 6!!"));
		assertTrue(r.Out, r.Out.endsWith("Total nMers: 4\nUnique nMers (only 1 location): 2\nOccurences of repeated nMers: 4\n"));
		assertTrue(r.Err, r.Err.contains("WARNING: Found a protein of length 2 < 3"));
	}

	/** An n-mer with a letter outside the 20 residues (X) is not counted. */
	@Test
	public void skipsNMersWithOtherLetters() throws Exception {
		File fasta = new File(tmp.getRoot(), "x.fasta");
		// Its 3-mers are MKX, KXV, XVM and VMK; only VMK has no X, so one n-mer is seen, once.
		Files.write(fasta.toPath(), ">p\nMKXVMK\n".getBytes());
		// prepDB writes the trie beside the FASTA and returns its path first.
		ProgramRun r = ProgramRun.run("zalmeFen.EfficientNMerCounter", "-r", TrieDB.prepDB(fasta.getPath(), null)[0], "-n", "3");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.endsWith("Total nMers: 1\nUnique nMers (only 1 location): 1\nOccurences of repeated nMers: 0\n"));
	}

	@Test
	public void writesQueries() throws Exception {
		File out = new File(tmp.getRoot(), "queries.fasta");
		ProgramRun r = ProgramRun.run("zalmeFen.EfficientNMerCounter", "-r", DIR + "p.trie", "-n", "3", "-w", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		// With -w the n-mers are written as queries and the counts are not printed.
		assertFalse(r.Out, r.Out.contains("Total nMers"));
		// Each header is protein.offset in trie order, and repeats such as MKV are written every
		// time; P2 gives none.
		assertEquals(">0.0\nMKV\n>0.1\nKVM\n>0.2\nVMK\n>0.3\nMKV\n>1.0\nKVM\n>1.1\nVMA\n",
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void usageAndBadInput() {
		ProgramRun r = ProgramRun.run("zalmeFen.EfficientNMerCounter", "-r", DIR + "p.trie");
		// A missing word size exits 0, while the bad size and the missing file below exit 255; the
		// usage goes to standard output.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify an input trie file and a word size!!"));
		assertTrue(r.Out, r.Out.contains(" -n [NUM] size of n-mers"));

		r = ProgramRun.run("zalmeFen.EfficientNMerCounter", "-r", DIR + "p.trie", "-n", "0");
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Invalid n-mer size '0'!!"));

		r = ProgramRun.run("zalmeFen.EfficientNMerCounter", "-r", DIR + "none.trie", "-n", "2");
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Invalid input file name " + DIR + "none.trie"));
	}
}
