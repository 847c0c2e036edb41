/*
 * Writes small tab-separated result tables and runs the decoy-based cut-off, where XXX_D is the
 * decoy row. It returns the number of target rows kept and writes them to the output file. Mode 0
 * ranks higher scores first; mode 1 ranks lower scores first. The cut-off is the last score at
 * which decoys per target stay within 0.05.
 */
package antibody;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PValueTest {

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/**
	 * Each call creates a new, uniquely named temporary file holding the given text.
	 */
	private File Raw(String Text) throws Exception {
		File F = Temp.newFile();
		FileWriter Out = new FileWriter(F);
		Out.write(Text);
		Out.close();
		return F;
	}

	@Test
	public void keepsTheTargetRowsAboveTheCutOffLearntFromDecoys() throws Exception {
		File In = Raw("#Name\tScore\nA\t9\nB\t3\nXXX_D\t5\nC\t8\nE\t7\n");
		File Out = new File(Temp.getRoot(), "final.txt");
		// At 7 there are 3 targets and no decoy; at 5 a decoy joins 3 targets (1/3 > 0.05)
		assertEquals(3, PValue.PerformPValueCutoffWithDecoys(In.getPath(), Out.getPath(), 0.05, 0));
		assertEquals("#Name\tScore\nA\t9\nC\t8\nE\t7\n", new String(Files.readAllBytes(Out.toPath())));
	}

	@Test
	public void withScoreModeOneLowerScoresAreBetter() throws Exception {
		File In = Raw("A\t0.001\nXXX_D\t0.01\nB\t0.002\nC\t0.2\n");
		File Out = new File(Temp.getRoot(), "final.txt");
		// Trace in ascending order: A and B pass with no decoy; at 0.01 one decoy against two
		// targets (0.5) exceeds 0.05, so only A and B are kept.
		assertEquals(2, PValue.PerformPValueCutoffWithDecoys(In.getPath(), Out.getPath(), 0.05, 1));
		assertEquals("A\t0.001\nB\t0.002\n", new String(Files.readAllBytes(Out.toPath())));
	}
}
