package quameRa;

import static testUtils.ProgramRun.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

public class SixFrameBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DIR = "001_obnoTix/src/test/resources/quameRa/sixFrameBuilder/";

	/*
	 * g.fa: s1 ATGGCCTAAGCATGA, and s2 (header longer than 30 characters) AAATTTTAG on two lines.
	 * By hand, codons starting at 0/1/2:
	 *  s1 forward:  ATG GCC TAA GCA TGA = MA* A*   | TGG CCT AAG CAT = WPKH | GGC CTA AGC ATG = GLSM
	 *  s1 reverse (reverse complement of each codon, read right to left):
	 *               CAT GGC TTA TGC TCA -> SCLGH   | CCA AGG CTT ATG -> MLRP | GCC TAG GCT CAT -> A* HA
	 *  s2 forward:  AAA TTT TAG = KF*              | AAT TTT = NF            | ATT TTA = IL
	 *  s2 reverse:  TTT AAA CTA -> LKF             | ATT AAA -> KI           | AAT TAA -> N*
	 * With -t 2 the one-residue stretches (A, A, N) are left out; Start is the first base of the
	 * ORF's first codon and End = Start + 3 * length.
	 */
	private static final String S2 = ">s2 a long description that goe";
	/**
	 * The s2 header is cut to its first 30 characters after '>'. Names read name@start@end@strand,
	 * with 1 forward and 0 reverse, e.g. WPKH at 1 gives 1 + 3 × 4 = 13.
	 */
	private static final String EXPECTED =
			">s1@0@6@1\nMA\n>s1@1@13@1\nWPKH\n>s1@2@14@1\nGLSM\n" +
			S2 + "@0@6@1\nKF\n" + S2 + "@1@7@1\nNF\n" + S2 + "@2@8@1\nIL\n" +
			">s1@1@13@0\nMLRP\n>s1@8@14@0\nHA\n>s1@0@15@0\nSCLGH\n" +
			S2 + "@1@7@0\nKI\n" + S2 + "@0@9@0\nLKF\n";

	@Test
	public void translatesAllSixFrames() throws Exception {
		File out = new File(tmp.getRoot(), "six.fasta");
		ProgramRun r = ProgramRun.run("quameRa.SixFrameBuilder", "-r", DIR + "g.fa", "-w", out.getPath(), "-t", "2");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Success!!"));
		// Forward: MA, WPKH, GLSM, KF, NF, IL = 2+4+4+2+2+2 = 16 in 6. Reverse: MLRP, HA, SCLGH,
		// KI, LKF = 4+2+5+2+3 = 16 in 5. Bases: 15 + 9 = 24.
		assertTrue(r.Out, r.Out.contains(" Forward: 16 AAs in 6 Entries\n Reverse: 16 AAs in 5 Entries\nLoaded 2 BACs with 24 nucleotides"));
		// The -w name is not written itself; "_0" goes before its extension.
		assertFalse(out.exists());
		assertEquals(EXPECTED, read(new File(tmp.getRoot(), "six_0.fasta")));
	}

	/**
	 * Vertebrate mitochondrial code (-c 1): TGA reads W, so s1's forward frame 0 goes on past it
	 * (AW at 9-15), and AGG is a stop, so the reverse MLRP shrinks to ML from 7.
	 */
	@Test
	public void geneticCodeAndErrors() throws Exception {
		File out = new File(tmp.getRoot(), "six.fasta");
		ProgramRun r = ProgramRun.run("quameRa.SixFrameBuilder", "-r", DIR + "g.fa", "-w", out.getPath(), "-t", "2", "-c", "1");
		assertEquals(r.toString(), 0, r.ExitCode);
		String six = read(new File(tmp.getRoot(), "six_0.fasta"));
		// AW starts at 9 and ends at 9 + 3 × 2 = 15.
		assertTrue(six, six.contains(">s1@0@6@1\nMA\n>s1@1@13@1\nWPKH\n>s1@2@14@1\nGLSM\n>s1@9@15@1\nAW\n"));
		// ML at 7 ends at 7 + 3 × 2 = 13.
		assertTrue(six, six.contains(">s1@7@13@0\nML\n>s1@8@14@0\nHA\n"));
		assertFalse(six, six.contains("MLRP"));

		// Without -r the error goes to stderr; the usage, including the code table list, goes to
		// stdout.
		r = ProgramRun.run("quameRa.SixFrameBuilder", "-w", out.getPath());
		assertTrue(r.Err, r.Err.contains("ERROR: You must specify an input file"));
		assertTrue(r.Out, r.Out.contains(" -r [FILE] FASTA file containing nucleotide sequence(s) to translate"));
		assertTrue(r.Out, r.Out.contains(" 11: Alternative Flatworm Mitochondrial"));

		// Table 12 is rejected before any output file is made.
		r = ProgramRun.run("quameRa.SixFrameBuilder", "-r", DIR + "g.fa", "-w", new File(tmp.getRoot(), "c12.fasta").getPath(), "-c", "12");
		assertTrue(r.Err, r.Err.contains("ERROR: Invalid codon table selected"));
		assertFalse(new File(tmp.getRoot(), "c12_0.fasta").exists());

		File bad = tmp.newFile("bad.fa");
		// 'Q' is not a nucleotide, so translation stops with exit 255.
		Files.write(bad.toPath(), ">b\nATGQCC\n".getBytes(StandardCharsets.UTF_8));
		r = ProgramRun.run("quameRa.SixFrameBuilder", "-r", bad.getPath(), "-w", out.getPath());
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Invalid nucleotide at position"));
	}

	/**
	 * -z runs the Inspect PrepDB.py and ShuffleDB.py stand-ins on each finished file. With -s 100
	 * the forward strand (156 counted characters) fills six_0 and the reverse strand goes to
	 * six_1; each gets a trie and a shuffled decoy trie that TrieDB opens.
	 */
	@Test
	public void prepsAndShufflesEachFile() throws Exception {
		// Absolute and ending in a separator; passed to the program as a JVM system property.
		String inspect = new File("stubs/inspect").getAbsolutePath() + File.separator;
		File out = new File(tmp.getRoot(), "six.fasta");
		ProgramRun r = ProgramRun.runWithJvmOptions(new String[] {"-DInspectPath=" + inspect}, "quameRa.SixFrameBuilder",
				"-r", DIR + "g.fa", "-w", out.getAbsolutePath(), "-t", "2", "-s", "100", "-z");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("**Reached limit, starting new file " + new File(tmp.getRoot(), "six_1.fasta").getAbsolutePath()));

		String[] entries = EXPECTED.split("\n");
		for (int f = 0; f < 2; f++) {
			File trie = new File(tmp.getRoot(), "six_" + f + ".trie");
			File decoy = new File(tmp.getRoot(), "six_" + f + "_RS.trie");
			assertTrue(r.toString(), trie.isFile() && decoy.isFile());
			TrieDB target = new TrieDB(trie.getPath());
			TrieDB shuffled = new TrieDB(decoy.getPath());
			// File 0 holds the six forward entries (0-5) and file 1 the five reverse ones (6-10).
			int first = f == 0 ? 0 : 6;
			assertEquals(f == 0 ? 6 : 5, target.getNumProteins());
			assertEquals(target.getNumProteins(), shuffled.getNumProteins());
			for (int i = 0; i < target.getNumProteins(); i++) {
				// EXPECTED alternates header and sequence lines; substring(1) drops the '>'.
				assertEquals(entries[2 * (first + i)].substring(1), target.getProteinName(i));
				assertEquals(entries[2 * (first + i) + 1], target.getProteinSequence(i));
				// Decoys keep the name with an "XXX_" prefix and a permutation of the residues.
				assertEquals("XXX_" + target.getProteinName(i), shuffled.getProteinName(i));
				assertEquals(sorted(target.getProteinSequence(i)), sorted(shuffled.getProteinSequence(i)));
			}
		}
	}

	/**
	 * Sorting the characters gives the same string for any reordering of the same residues.
	 */
	private static String sorted(String s) {
		char[] c = s.toCharArray();
		Arrays.sort(c);
		return new String(c);
	}
}
