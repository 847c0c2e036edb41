package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class BipartiteGraphAnalyzerTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/bipartiteGraphAnalyzer/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Three cluster groups (locus numbers count from 0): group 1 is one locus on chr1 inside a Copia1
	 * LTR repeat, group 2 has two chr2 loci in LTR repeats named Gypsy2 and Copia1, group 3 lies on
	 * chr3 where only a non-repeat feature is. So two groups are all in repeats of one type (ltr,
	 * 3 loci in all) and one of them all in one name (copia1, 1 locus).
	 */
	@Test
	public void classifiesGroupsByRepeatOverlap() {
		ProgramRun r = ProgramRun.run("obnoTix.BipartiteGraphAnalyzer", "-r", DIR + "clusters.txt", "-t", DIR + "repeats.gff");
		assertEquals(r.toString(), 0, r.ExitCode);
		// The whole output is compared. "Class ltr 2 3" reads as 2 groups and 3 loci, and "Name
		// copia1 1 1" as 1 group and 1 locus.
		assertEquals("Analyzed graphs and transposons\nTotal graphs: 3\nTotal graphs with no loci in repeats: 1\n"
				+ "Total graphs all loci in repeats: 2\nTotal graphs in same repeat type: 2\n"
				+ "Total graphs in same repeat name: 1\nClass ltr 2 3\nName copia1 1 1\n", r.Out);
	}

	/**
	 * On chr1 a long LTR repeat (10-5000) covers group 1, and two short repeats start after it but
	 * still before the loci; group 1 is found in the long one.
	 */
	@Test
	public void findsALongRepeatCoveringTheLocus() throws Exception {
		File gff = tmp.newFile("repeats.gff");
		// Repeats are listed by start, and the long one comes first. The two short repeats end
		// before the loci, so the search must not stop at them and miss the long one that covers
		// the loci.
		Files.write(gff.toPath(), Arrays.asList("1\trm\trepeat\t10\t5000\t.\t+\t.\ttype=LTR;name=Copia1",
				"1\trm\trepeat\t50\t60\t.\t+\t.\ttype=DNA;name=Mu", "1\trm\trepeat\t70\t80\t.\t+\t.\ttype=DNA;name=Mu"));
		ProgramRun r = ProgramRun.run("obnoTix.BipartiteGraphAnalyzer", "-r", DIR + "clusters.txt", "-t", gff.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		// Groups 2 and 3 now lie outside every repeat, so only group 1 counts.
		assertTrue(r.Out, r.Out.endsWith("Total graphs all loci in repeats: 1\nTotal graphs in same repeat type: 1\n"
				+ "Total graphs in same repeat name: 1\nClass ltr 1 1\nName copia1 1 1\n"));
	}

	@Test
	public void printsUsageWithoutRepeatFile() {
		ProgramRun r = ProgramRun.run("obnoTix.BipartiteGraphAnalyzer", "-r", DIR + "clusters.txt");
		// Without -t the usage is printed and the run exits 2.
		assertEquals(r.toString(), 2, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("-t [FILE] The GFF file containing transposons/repeats"));
	}
}
