/*
 * Runs obnoTix.AnalyzeNovelEventSource on event, protein and generic tables against a directory of
 * results. Each test checks the source labels added to every row, and the last test checks the
 * usage paths. Label lists are compared as sets, so their order is never asserted.
 */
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

public class AnalyzeNovelEventSourceTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/analyzeNovelEventSource/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Comma-separated labels become a set; an empty string yields a set holding one empty string.
	 */
	private static HashSet<String> set(String s) {
		return new HashSet<String>(Arrays.asList(s.split(",")));
	}

	/**
	 * results.txt: PEPTIDEA is seen in Liver and Brain spectra, PEPTIDEB in Liver, PEPTIDEC only in
	 * a Heart spectrum, which matches no label and counts as "other". Comment lines are dropped.
	 */
	@Test
	public void tagsEventsWithSources() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		// The -t labels are given as LIVER and brain, yet the output carries them in lower case.
		ProgramRun r = ProgramRun.run("obnoTix.AnalyzeNovelEventSource", "-i", DIR + "events.txt", "-n", DIR + "results",
				"-t", "LIVER", "-t", "brain", "-o", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("No source match for HeartRun3.mzXML@7"));
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(2, lines.size());
		// The first five event columns are kept as read, and the sixth holds the labels of the
		// tissues where the event's peptides were seen.
		String first = "chr1\t100-200\tFrameShift\tPEPTIDEA:3,PEPTIDEB:1\tGENE1\t";
		assertTrue(lines.get(0), lines.get(0).startsWith(first));
		assertEquals(set("liver,brain"), set(lines.get(0).substring(first.length())));
		assertEquals("chr2\tNovelGene\tPEPTIDEC:2\tother", lines.get(1));
	}

	/**
	 * Protein files take peptides from columns 3 and 4 (an empty column 4 is added when it is
	 * missing); a generic table takes them from the -c column.
	 */
	@Test
	public void tagsProteinsAndGenericTables() throws Exception {
		File out = new File(tmp.getRoot(), "prot.txt");
		ProgramRun r = ProgramRun.run("obnoTix.AnalyzeNovelEventSource", "-p", DIR + "prot.txt", "-n", DIR + "results",
				"-t", "LIVER", "-t", "brain", "-o", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(2, lines.size());
		// P1's empty fourth column stays as an empty field, so the labels are at index 5.
		assertTrue(lines.get(0), lines.get(0).startsWith("P1\tdesc\t2\tPEPTIDEA,PEPTIDEB\t\t"));
		assertEquals(set("liver,brain"), set(lines.get(0).split("\t")[5]));
		assertTrue(lines.get(1), lines.get(1).startsWith("P3\tx\t1\tPEPTIDEC\tPEPTIDEB\t"));
		assertEquals(set("other,liver"), set(lines.get(1).split("\t")[5]));

		out = new File(tmp.getRoot(), "gen.txt");
		// With -c 1, column 1 of gen.txt is read as the peptide.
		r = ProgramRun.run("obnoTix.AnalyzeNovelEventSource", "-r", DIR + "gen.txt", "-c", "1", "-n", DIR + "results",
				"-t", "LIVER", "-t", "brain", "-o", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		lines = Files.readAllLines(out.toPath());
		assertEquals("G1\tPEPTIDEB\tliver", lines.get(0));
		// The second generic row's peptides are seen in Liver, Brain and the unmatched Heart
		// spectrum, so all three labels appear.
		assertEquals(set("other,liver,brain"), set(lines.get(1).split("\t")[2]));
	}

	@Test
	public void printsUsageOnMissingOrConflictingInputs() {
		File out = new File(tmp.getRoot(), "out.txt");
		// No -t label is given here, so the version and usage text are printed with exit code 2.
		ProgramRun r = ProgramRun.run("obnoTix.AnalyzeNovelEventSource", "-i", DIR + "events.txt", "-n", DIR + "results",
				"-o", out.getPath());
		assertEquals(r.toString(), 2, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("obnoTix.AnalyzeNovelEventSource version"));

		// Giving both -i and -r is refused with exit code 2 before any output file is created.
		r = ProgramRun.run("obnoTix.AnalyzeNovelEventSource", "-i", DIR + "events.txt", "-r", DIR + "gen.txt", "-n",
				DIR + "results", "-t", "liver", "-o", out.getPath());
		assertEquals(r.toString(), 2, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Must specify exactly one input"));
		assertTrue(!out.exists());
	}
}
