package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

public class BipartiteGraphAnalyzerTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/bipartiteGraphAnalyzer/";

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
		assertEquals("Analyzed graphs and transposons\nTotal graphs: 3\nTotal graphs with no loci in repeats: 1\n"
				+ "Total graphs all loci in repeats: 2\nTotal graphs in same repeat type: 2\n"
				+ "Total graphs in same repeat name: 1\nClass ltr 2 3\nName copia1 1 1\n", r.Out);
	}

	@Test
	public void printsUsageWithoutRepeatFile() {
		ProgramRun r = ProgramRun.run("obnoTix.BipartiteGraphAnalyzer", "-r", DIR + "clusters.txt");
		assertEquals(r.toString(), 2, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("-t [FILE] The GFF file containing transposons/repeats"));
	}
}
