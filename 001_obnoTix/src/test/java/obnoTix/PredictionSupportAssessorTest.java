package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class PredictionSupportAssessorTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/predictionSupport/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private List<String> run(String summary, String events, String... more) throws Exception {
		// The name is numbered by the files already in the folder, so every call writes a fresh
		// output.
		File out = new File(tmp.getRoot(), "out" + tmp.getRoot().list().length + ".txt");
		// Six fixed arguments come first, and any extra options follow them.
		String[] args = new String[6 + more.length];
		String[] base = { "-r", DIR + summary, "-e", DIR + events, "-w", out.getPath() };
		System.arraycopy(base, 0, args, 0, 6);
		System.arraycopy(more, 0, args, 6, more.length);
		ProgramRun r = ProgramRun.run("obnoTix.PredictionSupportAssessor", args);
		assertEquals(r.toString(), 0, r.ExitCode);
		return Files.readAllLines(out.toPath());
	}

	/** The last two fields of a written row: count and the set of supporting peptides. */
	private static void assertSupport(String line, String prefix, int count, String... peps) {
		assertTrue(line, line.startsWith(prefix + "\t"));
		// A limit of -1 keeps a trailing empty field, so a row without peptides still splits into
		// 10.
		String[] bits = line.split("\t", -1);
		// Eight summary columns are followed by the count and the peptide list.
		assertEquals(line, 10, bits.length);
		assertEquals(line, "" + count, bits[8]);
		HashSet<String> got = new HashSet<String>();
		// Splitting an empty string yields one empty element, so an empty list is checked first.
		if (bits[9].length() > 0)
			got.addAll(Arrays.asList(bits[9].split(",")));
		assertEquals(line, new HashSet<String>(Arrays.asList(peps)), got);
	}

	/**
	 * Without a translation the locus is the event name. The novel event is keyed
	 * "chr1.1.(101-200)", so the "+" locus is found after its strand is flipped, and only its
	 * unique peptide AAWYK counts although GGHHK is in the sequence too. The header and blank line
	 * are dropped; an unknown locus is still written with 0.
	 */
	@Test
	public void countsEventPeptidesFoundInPredictedSequence() throws Exception {
		List<String> out = run("summary.txt", "events.txt");
		assertEquals(out.toString(), 4, out.size());
		// The row keeps the locus as written, with '+', although the match was found under the key
		// with the strand flipped to 1.
		assertSupport(out.get(0), "chr1.+.(101-200)\tg1\t1\t1\t0\t0\t0\tMAAWYKGGHHKQQ", 1, "AAWYK");
		assertSupport(out.get(1), "GeneT1\tg1\t1", 1, "CCMMR");
		assertSupport(out.get(2), "GeneT1\tg2\t2", 2, "CCMMR", "FFFFK");
		// A locus that matches no event is still written, with a count of 0 and no peptides.
		assertSupport(out.get(3), "chr9.-.(1-10)", 0);
	}

	/**
	 * With a translation (gene in column 1, transcripts in column 2): an exact gene name, a
	 * prefix of several gene names, a "chr" locus used as the event name, and a name matching
	 * nothing (warning, count 0). With -y the event rows carry two leading columns and every
	 * peptide counts, unique or not.
	 */
	@Test
	public void followsTranslationAndPLGEvents() throws Exception {
		// -t names the translation file that maps gene names to transcripts.
		List<String> out = run("summary_translated.txt", "events.txt", "-t", DIR + "translation.txt");
		assertEquals(out.toString(), 4, out.size());
		assertSupport(out.get(0), "genea", 1, "CCMMR");
		assertSupport(out.get(1), "gene", 2, "CCMMR", "WWWWK");
		assertSupport(out.get(2), "chr1.+.(101-200)", 1, "AAWYK");
		assertSupport(out.get(3), "nomatch", 0);

		// -y reads events in the PLG layout, where the event rows carry two extra leading columns.
		out = run("summary_plg.txt", "plg_events.txt", "-y");
		assertEquals(out.toString(), 1, out.size());
		assertSupport(out.get(0), "chr1.+.(101-200)", 2, "AAWYK", "GGHHK");
	}

	/** A locus that is no event and has no dot is written with no support. */
	@Test
	public void writesLocusWithoutDotUnsupported() throws Exception {
		File summary = tmp.newFile("summary.txt");
		// This is a single summary row with eight columns and a locus that has no dot.
		Files.write(summary.toPath(), Arrays.asList("nodot\tg1\t1\t0\t0\t0\t0\tMKK"));
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("obnoTix.PredictionSupportAssessor", "-r", summary.getPath(), "-e", DIR + "events.txt", "-w", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertSupport(Files.readAllLines(out.toPath()).get(0), "nodot\tg1\t1", 0);
	}

	@Test
	public void printsUsageWithoutEventTable() {
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("obnoTix.PredictionSupportAssessor", "-r", DIR + "summary.txt", "-w", out.getPath());
		assertEquals(0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("-e [FILE] Event table"));
		assertTrue(!out.exists());
	}
}
