package calnoTec;

import static testUtils.ProgramRun.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class FilterPepNovoSQSTest {

	private static final String RES = "001_obnoTix/src/test/resources/calnoTec/filterPepNovoSQS/";
	/**
	 * Paths are joined with File.separator because the map records each spectrum file's path
	 * exactly as the program builds it.
	 */
	private static final String SPEC = RES + "spectra" + File.separator + "run.mgf";
	private static final String SPEC2 = RES + "spectra" + File.separator + "s2.mgf";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * run.sqs.txt scores spectra 0, 1 and 3 of run.mgf as 0.9, 0.2 and 0.5 (after PepNovo's banner
	 * lines); with -q 0.5 spectra 0 and 3 are written (the limit is inclusive), then s2.sqs.txt's
	 * one spectrum is appended to the same file, and the map links each one's position in that
	 * file to its old one.
	 */
	@Test
	public void mainKeepsSpectraWithSQSAtLeastMinimum() throws Exception {
		File out = new File(tmp.getRoot(), "out");

		ProgramRun r = ProgramRun.run("calnoTec.FilterPepNovoSQS", "-r", RES + "scores", "-s", RES + "spectra",
				"-w", out.getPath(), "-q", "0.5");

		assertEquals(r.toString(), 0, r.ExitCode);
		// Of the 4 scored spectra (three in run.sqs.txt, one in s2.sqs.txt), 0.2 is the only one
		// below 0.5.
		assertTrue(r.toString(), r.Out.endsWith("Wrote 3 of 4 spectra\n"));
		assertEquals("BEGIN IONS\nPEPMASS=400.5\nCHARGE=2\nSCAN=0\n100.0 10.0\n200.0 20.0\nEND IONS\n" +
				"BEGIN IONS\nPEPMASS=700.5\nCHARGE=2\nSCAN=3\n130.0 13.0\n230.0 23.0\nEND IONS\n" +
				"BEGIN IONS\nPEPMASS=450.5\nCHARGE=2\nSCAN=0\n140.0 14.0\nEND IONS\n",
				read(new File(out, "run.0.fil.mgf")));
		// New positions run 0, 1, 2 across both input files, while old positions restart at 0 in
		// each file.
		assertEquals("#CurrScanNum\tOldScanFile\tOldScanNum\n0\t" + SPEC + "\t0\n1\t" + SPEC + "\t3\n2\t" + SPEC2 + "\t0\n",
				read(new File(out, "run.0.fil.map")));
	}

	/** With -m 1 every kept spectrum starts a new numbered output file and map. */
	@Test
	public void maxPerFileRollsOverToNextFile() throws Exception {
		File out = new File(tmp.getRoot(), "out");

		ProgramRun r = ProgramRun.run("calnoTec.FilterPepNovoSQS", "-r", RES + "scores", "-s", RES + "spectra",
				"-w", out.getPath(), "-q", "0.5", "-m", "1");

		assertEquals(r.toString(), 0, r.ExitCode);
		// With one spectrum per file, run.0 ends after scan 0 and scan 3 moves to run.1.
		assertTrue(read(new File(out, "run.0.fil.mgf")).contains("SCAN=0\n"));
		assertFalse(read(new File(out, "run.0.fil.mgf")).contains("SCAN=3\n"));
		// Each new output file starts a new map whose positions begin again at 0.
		assertEquals("#CurrScanNum\tOldScanFile\tOldScanNum\n0\t" + SPEC + "\t3\n", read(new File(out, "run.1.fil.map")));
		assertTrue(read(new File(out, "run.1.fil.mgf")).contains("SCAN=3\n"));
	}

	@Test
	public void usageOnMissingScoreAndErrorOnScoreAboveOne() throws Exception {
		File out = new File(tmp.getRoot(), "out");

		ProgramRun r = ProgramRun.run("calnoTec.FilterPepNovoSQS", "-r", RES + "scores", "-s", RES + "spectra",
				"-w", out.getPath());
		// A missing -q exits with 0 and prints the usage to Err.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.toString(), r.Err.contains(FilterPepNovoSQS.usageInfo));

		r = ProgramRun.run("calnoTec.FilterPepNovoSQS", "-r", RES + "scores", "-s", RES + "spectra",
				"-w", out.getPath(), "-q", "1.5");
		// A score above 1 is rejected with exit code 255.
		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.toString(), r.Err.contains("Invalid spectrum quality score '1.5'"));
	}
}
