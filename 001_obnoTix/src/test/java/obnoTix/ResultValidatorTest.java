/*
 * Runs ResultValidator on fixture files against temporary variants of those files and checks what
 * it prints. Each variant keeps the header, reverses the data rows and swaps one piece of text, so
 * a comparison tests order-independent matching plus one change. validate() always passes -d and
 * requires exit code 0, so every difference shows up only in Out. Type "1" selects location files
 * and "0" selects Inspect files, as the usage text checked at the end shows.
 */
package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class ResultValidatorTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/resultValidator/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The file's header, then its data lines reversed, with one text replaced. */
	private String variant(String name, String from, String to) throws Exception {
		List<String> lines = Files.readAllLines(new File(DIR + name).toPath());
		// The rows are copied out of the subList view, so reversing them and inserting the header
		// cannot write through to lines.
		List<String> rows = new ArrayList<String>(lines.subList(1, lines.size()));
		Collections.reverse(rows);
		rows.add(0, lines.get(0));
		File f = tmp.newFile();
		// String.replace swaps every occurrence in the joined text, header included. The trailing
		// "\n" makes the file end with a newline.
		Files.write(f.toPath(), String.join("\n", rows).replace(from, to).concat("\n").getBytes());
		return f.getPath();
	}

	private ProgramRun validate(String a, String b, String type) {
		ProgramRun r = ProgramRun.run("obnoTix.ResultValidator", "-a", a, "-b", b, "-t", type, "-d");
		assertEquals(r.toString(), 0, r.ExitCode);
		return r;
	}

	/**
	 * Reordered rows match; a spec prob differing where one side is '*' is not compared. A
	 * differing protein name or a missing row is reported.
	 */
	@Test
	public void comparesLocationFiles() throws Exception {
		String a = DIR + "locations.txt";
		// The '*' spec prob in the original becomes 5.0E-9 in the variant. Out still holds only
		// the load message, so that field is not compared when one side is '*'.
		ProgramRun r = validate(a, variant("locations.txt", "*\t0.002", "5.0E-9\t0.002"), "1");
		assertEquals(r.toString(), "Loaded 3 Results from " + a + "\n", r.Out);
		assertEquals(r.toString(), "", r.Err);

		// Only the last part of the protein name changes, from @0 to @1. The rows still pair up by
		// location and are reported as a protein mismatch.
		r = validate(a, variant("locations.txt", "chr2@0@300@0", "chr2@0@300@1"), "1");
		assertTrue(r.toString(), r.Out.contains("A: chr2 120 135 0 K.WWYNQ.G chr2@0@300@0 ") && r.Out.contains("Proteins don't match!"));

		// With a leading '#', the row is reported as missing from b rather than as a differing
		// row.
		String b = variant("locations.txt", "chr1\t1060", "#chr1\t1060");
		r = validate(a, b, "1");
		assertTrue(r.toString(), r.Out.contains("Missing Location: chr1 1060 1078 1 R.VARSPL.K ")
				&& r.Out.contains("Present in " + a + " but missing in " + b));
	}

	/** Reordered Inspect rows match; a scan list that differs ("100/101" against "100") does not. */
	@Test
	public void comparesInspectFiles() throws Exception {
		String a = DIR + "inspect.txt";
		// Passing "" for both texts leaves the variant changed only by the reversed row order.
		ProgramRun r = validate(a, variant("inspect.txt", "", ""), "0");
		assertEquals(r.toString(), "Loaded 2 Results from " + a + "\n", r.Out);

		String b = variant("inspect.txt", "\t100/101\t", "\t100\t");
		r = validate(a, b, "0");
		// The row altered in b is reported from b's side, so each direction of a mismatch is
		// checked.
		assertTrue(r.toString(), r.Out.contains("Missing Location: run1.mzXML\t100\tK.PEPTIDEK.A\t")
				&& r.Out.contains("Present in " + b + " but missing in " + a));
	}

	@Test
	public void printsUsageWithoutType() {
		// Without -t the run still exits 0. The error goes to Err and the usage text to Out.
		ProgramRun r = ProgramRun.run("obnoTix.ResultValidator", "-a", DIR + "inspect.txt", "-b", DIR + "inspect.txt");
		assertEquals(0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify a file type (0 or 1)"));
		assertTrue(r.Out, r.Out.contains(" -t [TYPE] 0: Inspect results, 1: Locations"));
	}
}
