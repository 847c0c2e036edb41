package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class ClusterRescorerTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/clusterRescorer/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Output order is not fixed, so lines are compared as sets.
	 */
	private static HashSet<String> lines(File f) throws Exception {
		return new HashSet<String>(Files.readAllLines(f.toPath()));
	}

	/**
	 * PEPA is found twice (once in geneA, once outside every gene), PEPB in geneA, PEPC in geneB
	 * (- strand), PEPD on the wrong strand of geneB, PEPE in geneA without a SpecProb. SpecProb
	 * mode: geneA = 1 - (0.01/2)*0.02 = 0.9999 (PEPE skipped), geneB = 1 - 0.1. The counts go to
	 * out_Freq.txt, PEPE included.
	 */
	@Test
	public void scoresGenesBySpecProb() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("obnoTix.ClusterRescorer", "-r", DIR + "locs.txt", "-g", DIR + "genes.gff", "-w", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		HashSet<String> want = new HashSet<String>();
		// PEPA's SpecProb is split by its count of 2. The list ends with a comma, and the last
		// column counts the scoring peptides.
		want.add("ID=geneA\t0.9999\tPEPA,PEPB,\t2");
		want.add("ID=geneB\t0.9\tPEPC,\t1");
		// A gene with no peptides is written as its bare ID.
		want.add("ID=geneC");
		assertEquals(want, lines(out));
		want = new HashSet<String>();
		want.add("PEPA\t2");
		want.add("PEPB\t1");
		want.add("PEPC\t1");
		want.add("PEPD\t1");
		want.add("PEPE\t1");
		// Counts include peptides that score no gene: PEPA's hit outside every gene, PEPD and
		// PEPE.
		assertEquals(want, lines(new File(tmp.getRoot(), "out_Freq.txt")));
	}

	/**
	 * LocalFDR mode with counts from -f: geneA = 1 - (1-0.99/2)(1-0.98)(1-0.9) = 0.99899, and no
	 * frequency file is written.
	 */
	@Test
	public void scoresGenesByLocalFDRWithGivenFrequencies() throws Exception {
		File freq = tmp.newFile("freq.txt");
		Files.write(freq.toPath(), "PEPA\t2\nPEPB\t1\nPEPC\t1\nPEPD\t1\nPEPE\t1\n".getBytes());
		File out = new File(tmp.getRoot(), "out.txt");
		ProgramRun r = ProgramRun.run("obnoTix.ClusterRescorer", "-r", DIR + "locs.txt", "-g", DIR + "genes.gff", "-w", out.getPath(),
				"-t", "0", "-f", freq.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		HashSet<String> got = lines(out);
		assertEquals(3, got.size());
		boolean found = false;
		for (String l : got)
			if (l.startsWith("ID=geneA\t")) {
				String[] b = l.split("\t");
				// 1 - 0.505 x 0.02 x 0.1 = 1 - 0.00101 = 0.99899.
				assertEquals(0.99899, Double.parseDouble(b[1]), 1e-9);
				// PEPE lacks only a SpecProb, so it scores in LocalFDR mode.
				assertEquals("PEPA,PEPB,PEPE,", b[2]);
				found = true;
			}
		assertTrue(found);
		assertFalse(new File(tmp.getRoot(), "out_Freq.txt").exists());
	}

	@Test
	public void printsUsageWithoutGFF() {
		ProgramRun r = ProgramRun.run("obnoTix.ClusterRescorer", "-r", DIR + "locs.txt", "-w", new File(tmp.getRoot(), "o.txt").getPath());
		assertEquals(r.toString(), 2, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("-g [FILE] GFF file containing genes"));
	}
}
