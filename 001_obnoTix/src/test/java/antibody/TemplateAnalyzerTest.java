/*
 * Runs TemplateAnalyzer on an oracle FASTA and a template FASTA with cut-off 50 and reads the HTML
 * page it writes. Each sequence line opens a courier font tag, so counting the tags counts the
 * oracle line plus the templates that pass the cut-off. A missing input file prints an error on
 * stderr, and the exit status is still 0.
 */
package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class TemplateAnalyzerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheTemplatesAtOrAboveTheCutOffWithTheirSimilarity() throws Exception {
		String res = "001_obnoTix/src/test/resources/antibody/";
		File html = new File(tmp.getRoot(), "t.html");
		ProgramRun r = ProgramRun.run("antibody.TemplateAnalyzer", "-i", res + "oracle.fasta", "-t", res + "template_seqs.fasta",
				"-w", html.getPath(), "-c", "50");
		assertEquals(r.toString(), 0, r.ExitCode);
		String page = new String(Files.readAllBytes(html.toPath()), "UTF-8");
		// the oracle line and two templates; T3, shifted by one residue, matches too few positions
		assertEquals(3, page.split("<font face=\"courier\">", -1).length - 1);
		assertTrue(page, page.contains("-[100%]-<font color=\"green\">Q</font>"));
		assertTrue(page, page.contains("-[-51%]-"));
		assertTrue(page, page.endsWith("</body>\n</html>\n"));
	}

	@Test
	public void reportsAMissingOracleFile() throws Exception {
		File html = new File(tmp.getRoot(), "t.html");
		ProgramRun r = ProgramRun.run("antibody.TemplateAnalyzer", "-i", "missing.fasta", "-t", "missing.fasta", "-w", html.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Unable to load file missing.fasta"));
	}
}
