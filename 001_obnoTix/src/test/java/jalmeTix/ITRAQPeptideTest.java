/*
 * Runs jalmeTix.ITRAQPeptide as a separate program on a fixed ITRAQExtractor-style results table
 * and checks both its console summary and the class file it writes. A second test cuts the six
 * reporter-related columns from the same table and expects the program to fail on the first
 * missing reporter column.
 */
package jalmeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class ITRAQPeptideTest {

	private static final String RESULTS = "001_obnoTix/src/test/resources/jalmeTix/itraq_results.txt";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * itraq_results.txt, in ITRAQExtractor's layout: PEPTIDER twice (100..400 and 400..100, i.e.
	 * 0.1..0.4 and 0.4..0.1 once normalized), LVAMSPLK (10,30,90,0) and LVAM+16SPLK (90,30,10,0),
	 * GGNYWK with a zero 115 ion and HHSTLK with no reporter ions at all.
	 */
	@Test
	public void averagesNormalizedIntensitiesAndClassifiesPeptides() throws Exception {
		File out = new File(tmp.getRoot(), "classes.txt");
		ProgramRun r = ProgramRun.run("jalmeTix.ITRAQPeptide", "-r", RESULTS, "-o", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Loaded 6 annotations from " + RESULTS));
		assertTrue(r.Out, r.Out.contains("Annotations with a non-zero reporter ion: 5"));
		assertTrue(r.Out, r.Out.contains("Total peptides: 4"));
		assertTrue(r.Out, r.Out.contains("Peptides with multiple mod versions: 1"));
		assertTrue(r.Out, r.Out.contains("Peptides skipped, with a zero reporter ion intensity: 1"));
		assertTrue(r.Out, r.Out.contains("Class[Strict Increase]:1"));
		assertTrue(r.Out, r.Out.contains("Class[Strict Decrease]:1"));
		assertTrue(r.Out, r.Out.contains("Class[Strict No Change]:1"));

		// Rows are keyed by the latest "#Expression Profile: " header line plus the peptide in
		// column 1, so the same peptide under two profiles would stay separate.
		Hashtable<String, String[]> rows = new Hashtable<String, String[]>();
		String profile = null;
		List<String> lines = Files.readAllLines(out.toPath());
		for (String line : lines) {
			if (line.startsWith("#Expression Profile: ")) profile = line;
			else if (!line.startsWith("#")) {
				// The -1 limit keeps trailing empty fields, so bits[7] exists even when the
				// related-peptide column is empty, as for PEPTIDER.
				String[] bits = line.split("\t", -1);
				rows.put(profile + "|" + bits[1], bits);
			}
		}
		// Of the four peptides with a non-zero reporter ion, GGNYWK is skipped for its zero 115
		// ion, which leaves three rows.
		assertEquals(3, rows.size());
		// two spectra, averaged: (0.1+0.4)/2, (0.2+0.3)/2, ...
		check(rows.get("#Expression Profile: 2:Strict No Change|PEPTIDER"), "ProtA", "2", new double[] {0.25, 0.25, 0.25, 0.25}, "");
		// LVAMSPLK's intensities 10, 30, 90 and 0 sum to 130, so the first normalized ion is
		// 10/130, about 0.0769; its related column names the modified version.
		check(rows.get("#Expression Profile: 0:Strict Increase|LVAMSPLK"), "ProtB", "1", new double[] {10 / 130.0, 30 / 130.0, 90 / 130.0, 0}, "LVAM+16SPLK,");
		check(rows.get("#Expression Profile: 1:Strict Decrease|LVAM+16SPLK"), "ProtB", "1", new double[] {90 / 130.0, 30 / 130.0, 10 / 130.0, 0}, "LVAMSPLK,");
	}

	/**
	 * Column layout checked: protein at 0, spectrum count at 2, the four normalized ions at 3 to
	 * 6, related peptides at 7.
	 */
	private static void check(String[] bits, String protein, String count, double[] ions, String related) {
		assertEquals(protein, bits[0]);
		assertEquals(count, bits[2]);
		for (int i = 0; i < 4; i++)
			assertEquals(ions[i], Double.parseDouble(bits[3 + i]), 1e-9);
		assertEquals(related, bits[7]);
	}

	@Test
	public void resultsWithoutReporterColumnsAreAnError() throws Exception {
		List<String> lines = Files.readAllLines(new File(RESULTS).toPath());
		File plain = tmp.newFile("plain.txt");
		StringBuilder b = new StringBuilder();
		// drop ReporterScan, ScanType and the four reporter columns, as in a plain Inspect file
		for (String line : lines.subList(0, 2)) {
			String[] bits = line.split("\t");
			// Dropping the last six fields assumes the reporter scan, scan type and four ion
			// columns end each line.
			b.append(String.join("\t", java.util.Arrays.copyOf(bits, bits.length - 6))).append("\n");
		}
		Files.write(plain.toPath(), b.toString().getBytes());
		ProgramRun r = ProgramRun.run("jalmeTix.ITRAQPeptide", "-r", plain.getPath());
		// Exit code 16 comes with a message that names 114.1112, the first reporter column.
		assertEquals(r.toString(), 16, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Missing column: '114.1112'"));
	}
}
