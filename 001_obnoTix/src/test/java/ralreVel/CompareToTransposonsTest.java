package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

public class CompareToTransposonsTest {

	private static final String Dir = "001_obnoTix/src/test/resources/ralreVel/compareToTransposons/";

	/**
	 * novel.events holds NovelGene events chr1 100-200 (+), 500-600 (-), 1000-1100 (+) and chr2
	 * 50-80 (+), plus a NovelExon at chr1 300-400 that is not compared. In transposons.gff (named
	 * "1", "Chr2", "chr2", "chr3") the repeats 150-250 (+) and 580-1050 (-) meet an event on its
	 * own strand, 550-560 (+) and chr2 70-90 (-) one on the other strand; 300-400 meets only the
	 * NovelExon, chr2 10-20 and chr3 nothing. 580-1050 also covers the 1000-1100 event but counts
	 * once. The run does not wait for Enter.
	 */
	@Test
	public void countsSameAndOppositeStrandOverlaps() {
		ProgramRun R = ProgramRun.run("ralreVel.CompareToTransposons", "-r", Dir + "novel.events", "-g", Dir + "transposons.gff");
		assertEquals(R.toString(), 0, R.ExitCode);
		// All 5 events are loaded, the NovelExon included; novel genes lie on chr1 and chr2.
		assertTrue(R.toString(), R.Out.startsWith("Loaded 5 events!!\nLoaded novel genes for 2 sequences\n"));
		// Same strand: 100-200/150-250 and 500-600/580-1050. Other strand: 500-600/550-560 and
		// chr2 50-80/70-90.
		assertTrue(R.toString(), R.Out.endsWith("Novel gene - transposon pairs: 2\nNovel gene - transposon pairs (diff strand): 2\n"));
		// Without a prompt the run cannot block on stdin.
		assertFalse(R.toString(), R.Out.contains("Press Enter"));
	}

	@Test
	public void missingTransposonFilePrintsUsage() {
		// Missing -g exits 2 with the usage on stderr.
		ProgramRun R = ProgramRun.run("ralreVel.CompareToTransposons", "-r", Dir + "novel.events");
		assertEquals(R.toString(), 2, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains(" -g [FILE] GFF of transposons"));
	}
}
