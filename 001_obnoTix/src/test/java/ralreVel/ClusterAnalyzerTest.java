package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

public class ClusterAnalyzerTest {

	private static final String Dir = "001_obnoTix/src/test/resources/ralreVel/clusterAnalyzer/";

	/**
	 * events.txt has 7 events: NovelExon in genes GRMZM2G000001 and AC123_FG001, NovelSplice in
	 * GRMZM2G000001, FrameShift and an unlisted type in GRMZM2G000009, and two at bare chr
	 * locations (novel genes). chosen.txt names proteins of genes GRMZM2G000001 and AC123_FG002,
	 * so only the GRMZM2G000001 events have confirming proteins; the unlisted type counts only in
	 * the total.
	 */
	@Test
	public void countsEventsByTypeAndConfirmedGene() {
		ProgramRun R = ProgramRun.run("ralreVel.ClusterAnalyzer", "-r", Dir + "events.txt", "-p", Dir + "chosen.txt");
		assertEquals(R.toString(), 0, R.ExitCode);
		// NovelGene has only a total. 7 = 2 NovelExon + 1 NovelSplice + 1 FrameShift + 2 NovelGene
		// + 1 unlisted.
		assertTrue(R.toString(), R.Out.endsWith("EventType Total TotalWithConfirming\n"
				+ "NovelExon 2 1\nGeneBoundary 0 0\nExonBoundary 0 0\nNovelSplice 1 1\nTranslatedUTR 0 0\n"
				+ "ReverseStrand 0 0\nFrameShift 1 0\nNovelGene 2\nTotal Events: 7\n"));
	}

	@Test
	public void missingOrInvalidInputFails() {
		// Missing -r exits 2 with usage; an unreadable protein file exits 4.
		ProgramRun R = ProgramRun.run("ralreVel.ClusterAnalyzer", "-p", Dir + "chosen.txt");
		assertEquals(R.toString(), 2, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("-r [FILE] File containing novel events"));

		R = ProgramRun.run("ralreVel.ClusterAnalyzer", "-r", Dir + "events.txt", "-p", Dir + "missing.txt");
		assertEquals(R.toString(), 4, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("Invalid protein file"));
	}
}
