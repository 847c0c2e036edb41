package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class RescoreEventsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Comment lines (one indented) stay out; each event gets its unique count, that count plus one
	 * when it has a shared peptide, and its probability times unique/(unique+shared). The last
	 * row has five fields (peptides in the fourth).
	 */
	@Test
	public void rescoresEvents() throws Exception {
		File out = new File(tmp.getRoot(), "rescored.txt");
		ProgramRun r = ProgramRun.run("obnoTix.RescoreEvents", "-r", "001_obnoTix/src/test/resources/obnoTix/rescoreEvents/events.txt",
				"-w", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertEquals(r.toString(), "", r.Err);
		// Worked numbers: row one 0.9 × 2/(2+1) = 0.6, row two 0.5 × 1/1 = 0.5, row three 0.8 ×
		// 1/(1+1) = 0.4.
		assertEquals("KT1.1\tExtension\tK.AAWYK.G:5-19:1:true,K.GGHHK.L:30-44:1:false,K.CCMMR.S:50-64:1:true\t0.9\t2\t3\t0.6\n"
				+ "GeneT2\tknown\tK.WWWWK.A:1-15:0:true\t0.5\t1\t1\t0.5\n"
				+ "chr1\t100\t200\tK.AAWYK.G:100-114:1:true,R.FFFFK.A:150-164:1:false\t0.8\t1\t2\t0.4\n",
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void rejectsMissingArguments() {
		File out = new File(tmp.getRoot(), "rescored.txt");
		// Without -w the run exits 2 and prints the usage line and the error on stderr.
		ProgramRun r = ProgramRun.run("obnoTix.RescoreEvents", "-r", "001_obnoTix/src/test/resources/obnoTix/rescoreEvents/events.txt");
		assertEquals(2, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("-w [FILE] Updated event file") && r.Err.contains("Must specify an input file and output file!"));

		// A nonexistent input exits 1 before the output file is created.
		r = ProgramRun.run("obnoTix.RescoreEvents", "-r", new File(tmp.getRoot(), "none.txt").getPath(), "-w", out.getPath());
		assertEquals(1, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Invalid file or directory name"));
		assertTrue(!out.exists());
	}
}
