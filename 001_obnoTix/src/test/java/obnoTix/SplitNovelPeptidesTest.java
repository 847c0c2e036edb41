/*
 * Runs SplitNovelPeptides on novelty.txt, which writes novel rows to -n, known rows to -k and a
 * histogram image to -h. The test then checks the printed delta-known statistics and each output
 * file's header and rows. A missing input file must stop the run before any output file is
 * created.
 */
package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import basicUtils.InspectAnnotation;
import testUtils.ProgramRun;

public class SplitNovelPeptidesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * novelty.txt has two novel rows (DeltaKnown Infinity and 3.5) and two known ones (0.0 and
	 * 1.25). Each row goes to one file under the spliced header; the means count only finite,
	 * nonzero scores.
	 */
	@Test
	public void splitsRowsByIsNovel() throws Exception {
		File novel = new File(tmp.getRoot(), "novel.txt");
		File known = new File(tmp.getRoot(), "known.txt");
		File png = new File(tmp.getRoot(), "histo.png");

		ProgramRun r = ProgramRun.run("obnoTix.SplitNovelPeptides", "-r", "001_obnoTix/src/test/resources/obnoTix/novelty.txt",
				"-n", novel.getPath(), "-k", known.getPath(), "-h", png.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Loaded 4 annotations"));
		// Only finite, nonzero scores count. The novel mean is 3.5 because Infinity is left out,
		// and the known mean is 1.25 because 0.0 is left out.
		assertTrue(r.Out, r.Out.contains("NovelMean: 3.5\nKnownMean: 1.25\n"));
		// Infinity is counted as "no DK" on the novel side, and 0.0 as "0 DK" on the known side.
		assertTrue(r.Out, r.Out.contains("Novels with no DK: 1\nKnowns with no DK: 0\nNovels with 0 DK: 0\nKnowns with 0 DK: 1\n"));
		// Only checks that the image is non-empty; its content is not inspected.
		assertTrue(png.length() > 0);

		List<String> n = Files.readAllLines(novel.toPath());
		List<String> k = Files.readAllLines(known.toPath());
		// The header constant is trimmed because readAllLines returns lines without their
		// terminators.
		String header = InspectAnnotation.SplicedHeaderLineDefault.trim();
		// One header line plus two rows, so every row lands in exactly one of the two files.
		assertEquals(3, n.size());
		assertEquals(header, n.get(0));
		assertTrue(n.get(1), n.get(1).startsWith("run1.mzXML\t100/101\tK.PEPTIDEK.A\tChr3+100\t2\t"));
		assertTrue(n.get(2), n.get(2).startsWith("run2.mzXML\t7\tK.NEWPEPK.S\t"));
		assertEquals(3, k.size());
		assertEquals(header, k.get(0));
		assertTrue(k.get(1), k.get(1).startsWith("run1.mzXML\t205\tR.LESSK.G\t"));
		assertTrue(k.get(2), k.get(2).startsWith("run2.mzXML\t12\tK.OLDPEPR.T\t"));
	}

	@Test
	public void rejectsMissingInputFile() {
		File out = tmp.getRoot();
		ProgramRun r = ProgramRun.run("obnoTix.SplitNovelPeptides", "-r", new File(out, "none.txt").getPath(),
				"-n", new File(out, "n.txt").getPath(), "-k", new File(out, "k.txt").getPath());

		// Besides the exit code, the check on n.txt shows that the input is validated before the
		// output files are opened.
		assertEquals(255, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Invalid input file name"));
		assertTrue(!new File(out, "n.txt").exists());
	}
}
