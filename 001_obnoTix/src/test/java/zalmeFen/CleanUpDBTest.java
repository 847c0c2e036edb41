package zalmeFen;

import static testUtils.ProgramRun.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class CleanUpDBTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DIR = "001_obnoTix/src/test/resources/zalmeFen/cleanUpDB/";

	/**
	 * db.fasta: P1 MKVLAAK (7), P2 GMKVL/AAR on two lines (8), P3 PEPXIDE (has X), P4 MK (2) and
	 * P5 of 1001 residues, and last P6, a copy of P1. With -a 3, P3 and P4 are dropped and the
	 * redundant P6 is left out; the lengths 7 and 8 fall in the 5-10 bin and 1001 is clamped into
	 * the last bin, 995-1000.
	 */
	@Test
	public void fastaFiltersAndCountsLengths() throws Exception {
		File fasta = new File(tmp.getRoot(), "db.fasta");
		// The file is copied into the temporary folder because the run writes db.trie beside its
		// input, as checked at the end.
		Files.copy(Paths.get(DIR + "db.fasta"), fasta.toPath());
		File out = new File(tmp.getRoot(), "clean.fasta");
		ProgramRun r = ProgramRun.run("zalmeFen.CleanUpDB", "-r", fasta.getPath(), "-t", "1", "-w", out.getPath(), "-a", "3");
		assertEquals(r.toString(), 0, r.ExitCode);

		// 1001 residues: 100 copies of a 10-letter block plus M.
		String p5 = "ACDEFGHIKL".repeat(100) + "M";
		assertEquals(">P1 first protein\nMKVLAAK\n>P2\nGMKVLAAR\n>P5 long\n" + p5 + "\n", read(out));
		// Sequences counts all six read; only the three written count as unique.
		assertTrue(r.Out, r.Out.contains("Sequences: 6\nUniqueProteinSequences: 3\nsizes 0.0-5.0 = 0\nsizes 5.0-10.0 = 2\nsizes 10.0-15.0 = 0\n"));
		assertTrue(r.Out, r.Out.endsWith("sizes 990.0-995.0 = 0\nsizes 995.0-1000.0 = 1\n"));
		// Counts the "\nsizes " separators: one before each of the 200 bins of width 5 up to 1000.
		assertEquals(200, r.Out.split("\nsizes ", -1).length - 1);
		assertTrue(new File(tmp.getRoot(), "db.trie").isFile());
	}

	/**
	 * t.trie: P1 first MKVLAAK, P2 GMKVLAAR, P3 MK. -b 7 keeps a sequence of exactly 7 and drops 8.
	 */
	@Test
	public void trieWithMaxLength() throws Exception {
		File out = new File(tmp.getRoot(), "clean.fasta");
		ProgramRun r = ProgramRun.run("zalmeFen.CleanUpDB", "-r", DIR + "t.trie", "-t", "0", "-w", out.getPath(), "-b", "7");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertEquals(">P1 first\nMKVLAAK\n>P3\nMK\n", read(out));
		// P3 (length 2) falls in 0-5 and P1 (length 7) in 5-10; P2 is above the cap.
		assertTrue(r.Out, r.Out.contains("UniqueProteinSequences: 2\nsizes 0.0-5.0 = 1\nsizes 5.0-10.0 = 1\n"));
	}

	@Test
	public void usageAndBadOptions() {
		File out = new File(tmp.getRoot(), "clean.fasta");
		ProgramRun r = ProgramRun.run("zalmeFen.CleanUpDB", "-r", DIR + "t.trie", "-t", "0");
		// Each failure has its own exit code: 2 for missing options, 4 for bad values and 1 for an
		// unreadable input.
		assertEquals(r.toString(), 2, r.ExitCode);
		assertTrue(r.Err, r.Err.contains(" -t [NUM] Type of file specified with '-r'.  0: trie format, 1: fasta format"));
		assertTrue(r.Err, r.Err.contains("Must specify an input file (-r), file format (-t), and an output file (-w)"));

		r = ProgramRun.run("zalmeFen.CleanUpDB", "-r", DIR + "t.trie", "-t", "2", "-w", out.getPath());
		assertEquals(r.toString(), 4, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("File format (-t) must be 0 or 1"));

		// A minimum above the maximum is refused with this message.
		r = ProgramRun.run("zalmeFen.CleanUpDB", "-r", DIR + "t.trie", "-t", "0", "-w", out.getPath(), "-a", "5", "-b", "4");
		assertEquals(r.toString(), 4, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Minimum sequence length (-a) must be non-negative"));

		r = ProgramRun.run("zalmeFen.CleanUpDB", "-r", DIR + "none.trie", "-t", "0", "-w", out.getPath());
		assertEquals(r.toString(), 1, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR:Invalid file or directory name: '" + DIR + "none.trie'"));
		// No output is created when the input cannot be read.
		assertFalse(out.exists());
	}
}
