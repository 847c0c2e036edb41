package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/**
 * augustus/: chr1_1000-2000 has gene g1 at 101-400 (+) with transcript t1 and a t2 holding a stop
 * (X); chr1_1050-2050 has the same t1 at 51-350, hence the same global gene, and g2 at 1001-1300
 * (-); chr5_0-1000 has one gene at 101-200. readme.txt is not an augustus file. known.gff: T1
 * 1150-1350 (+, protein K1 equal to t1), T2 1600-1900 (+), T4 2100-2300 (-, protein K4 inside
 * g2's). events.txt: WWGNAQR at T1, PEPTIDEK at T2 (ReverseStrand), a non-unique peptide at T4
 * and NEWGENEK in a novel gene on chr5.
 */
public class NovelPredictionAggregatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/novelPredictionAggregator/";

	private static List<String> read(File dir, String name) throws Exception {
		return Files.readAllLines(new File(dir, name).toPath());
	}

	private static HashSet<String> set(String list) {
		return new HashSet<String>(Arrays.asList(list.split(",")));
	}

	@Test
	public void buildsNonRedundantAnnotatedTable() throws Exception {
		File known = new File(tmp.getRoot(), "known.fasta");
		Files.copy(new File(DIR + "known.fasta").toPath(), known.toPath());
		File out = new File(tmp.getRoot(), "out");
		ProgramRun r = ProgramRun.run("obnoTix.NovelPredictionAggregator", "-a", DIR + "augustus", "-o", out.getPath(),
				"-e", DIR + "events.txt", "-p", known.getPath(), "-g", DIR + "known.gff", "-t", DIR + "translation.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains(" Wrote 3 shifted files\n"));
		assertTrue(r.Out, r.Out.contains(" Loaded 3 genes\n Loaded 3 transcripts\n"));
		assertTrue(r.Out, r.Out.contains("Handled 3/3 lines\n"));

		List<String> nr = read(out, "allTranscripts.nr.withKnown.txt");
		assertEquals(4, nr.size());
		assertTrue(nr.toString(), nr.contains("chr1_1101_1400_1\t1\t1101-1250,1301-1400\tMKLVAPEPTIDEKWWGNAQRADGNAQRSTTT\tT1\t*\t*\tT2\t*\tT4"));
		assertTrue(nr.toString(), nr.contains("chr1_2051_2350_0\t1\t2051-2350\tMGGGSAMPLERGLYCINEKHHH\t*\tT4\t*\t*\t*\tT1,T2"));
		assertTrue(nr.toString(), nr.contains("chr5_101_200_1\t1\t101-200\tMNEWGENEKLLL\t*\t*\t*\t*\t*\t*"));

		List<String> peps = read(out, "allTranscripts.nr.withPeptides.txt");
		assertEquals(4, peps.size());
		assertTrue(peps.toString(), peps.contains("chr5_101_200_1\t1\t101-200\tMNEWGENEKLLL\t*\t*\t*\t*\t*\t*\tNEWGENEK\tchr5.1.(101-150)\tNovelGene"));
		assertTrue(peps.toString(), peps.contains("chr1_2051_2350_0\t1\t2051-2350\tMGGGSAMPLERGLYCINEKHHH\t*\tT4\t*\t*\t*\tT1,T2\t*\t*\t*"));

		List<String> sorted = read(out, "allTranscripts.nr.sorted.txt");
		assertEquals(4, sorted.size());
		assertEquals("#ZmGeneName\tNewTranscriptNumber\tSequence\tExactMatchKnown\tEventTypes\tUniqueNovelPeptides\tPredictionName\tPredictionTranscript", sorted.get(0));
		assertTrue(sorted.toString(), sorted.contains("gene4\t1\tMGGGSAMPLERGLYCINEKHHH\t*\t\t*\tchr1_2051_2350_0\t1"));
		assertTrue(sorted.toString(), sorted.contains("chr5.1.(101-150)\t1\tMNEWGENEKLLL\t*\tNOVELGENE\tNEWGENEK\tchr5_101_200_1\t1"));
		// The ReverseStrand event at T2 (gene2) is dropped beside T1's event, so the row is gene1's.
		boolean found = false;
		for (String line : sorted) {
			String[] bits = line.split("\t");
			if (bits[0].equals("gene1")) {
				found = true;
				assertEquals(line, "MKLVAPEPTIDEKWWGNAQRADGNAQRSTTT\tT1\tNOVELSPLICEJUNCTION", bits[2] + "\t" + bits[3] + "\t" + bits[4]);
				assertEquals(line, set("PEPTIDEK,WWGNAQR"), set(bits[5]));
				assertEquals(line, "chr1_1101_1400_1\t1", bits[6] + "\t" + bits[7]);
			}
		}
		assertTrue(sorted.toString(), found);

		// Resuming at step 5 keeps the intermediate files and redoes only the table.
		new File(out, "allTranscripts.nr.sorted.txt").delete();
		r = ProgramRun.run("obnoTix.NovelPredictionAggregator", "-a", DIR + "augustus", "-o", out.getPath(),
				"-e", DIR + "events.txt", "-t", DIR + "translation.txt", "-s", "5");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Skipping STEP 1\nSkipping STEP 2\nSkipping STEP 3\nSkipping STEP 4\n"));
		assertFalse(r.Out, r.Out.contains("Clearing output directory"));
		assertEquals(sorted.size(), read(out, "allTranscripts.nr.sorted.txt").size());

		// Without -t the supporting transcript names the row.
		r = ProgramRun.run("obnoTix.NovelPredictionAggregator", "-a", DIR + "augustus", "-o", out.getPath(),
				"-e", DIR + "events.txt", "-s", "5");
		assertEquals(r.toString(), 0, r.ExitCode);
		sorted = read(out, "allTranscripts.nr.sorted.txt");
		assertTrue(sorted.toString(), sorted.stream().anyMatch(l -> l.startsWith("t1\t1\tMKLVAPEPTIDEKWWGNAQRADGNAQRSTTT\t")));
	}

	@Test
	public void usageAndBadStartStep() {
		File out = new File(tmp.getRoot(), "out");
		ProgramRun r = ProgramRun.run("obnoTix.NovelPredictionAggregator", "-a", DIR + "augustus", "-o", out.getPath());
		assertEquals(r.toString(), 2, r.ExitCode);
		assertTrue(r.Err, r.Err.contains(" -e [File] Event table file"));
		assertTrue(r.Err, r.Err.contains("Must specify an augustus prediction directory (-a)"));
		assertFalse(out.exists());

		r = ProgramRun.run("obnoTix.NovelPredictionAggregator", "-a", DIR + "augustus", "-o", out.getPath(),
				"-e", DIR + "events.txt", "-s", "7");
		assertEquals(r.toString(), 4, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Start step must be between 1 and 6"));
	}
}
