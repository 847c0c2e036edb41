/*
 * Runs GetUnannotatedSpectra as a separate process on fixed resources and checks that it writes
 * only the MGF scans that results.txt does not annotate. When -w names a file, every spectrum
 * file's kept scans are appended to it; when -w names an existing folder, each spectrum file gets
 * its own output file.
 */
package calnoTec;

import static testUtils.ProgramRun.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class GetUnannotatedSpectraTest {

	private static final String RES = "001_obnoTix/src/test/resources/calnoTec/getUnannotatedSpectra/";

	/**
	 * Expected scan blocks, byte for byte: positions 0 and 2 of run.mgf, then position 1 of
	 * two.mgf.
	 */
	private static final String RUN0 = "BEGIN IONS\nPEPMASS=400.5\n100.0 10.0\n200.0 20.0\nEND IONS\n";
	private static final String RUN2 = "BEGIN IONS\nPEPMASS=600.75\n120.0 12.0\nEND IONS\n";
	private static final String TWO1 = "BEGIN IONS\nPEPMASS=701.4\n147.11 88.0\n244.17 15.25\nEND IONS\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * results.txt annotates positions 1 and 3 of run.mgf and 0 of two.mgf (and a file not in the
	 * folder). Into one output file go run.mgf's scans 0 and 2, then two.mgf's scan 1, appended.
	 */
	@Test
	public void mainWritesUnannotatedScansOfAllFilesToOneFile() throws Exception {
		// The path does not exist beforehand, unlike the folder in the next test, so the program
		// writes one combined file here.
		File out = new File(tmp.getRoot(), "unannotated.mgf");

		ProgramRun r = ProgramRun.run("calnoTec.GetUnannotatedSpectra", "-r", RES + "results.txt", "-s", RES + "spectra",
				"-w", out.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.toString(), r.Out.contains("Loading spectra from run.mgf...\n Writing filtered spectra to " + out.getPath() + "\n Kept 2\n"));
		assertTrue(r.toString(), r.Out.contains("Loading spectra from two.mgf...\n Writing filtered spectra to " + out.getPath() + "\n Kept 1\n"));
		// run.mgf's scans come before two.mgf's in the combined file.
		assertEquals(RUN0 + RUN2 + TWO1, read(out));
	}

	/** An output folder gets one file per spectrum file, named after it. */
	@Test
	public void outputFolderGetsOneFilePerSpectrumFile() throws Exception {
		File out = tmp.newFolder("out");

		ProgramRun r = ProgramRun.run("calnoTec.GetUnannotatedSpectra", "-r", RES + "results.txt", "-s", RES + "spectra",
				"-w", out.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		assertEquals(RUN0 + RUN2, read(new File(out, "run.mgf")));
		assertEquals(TWO1, read(new File(out, "two.mgf")));
	}

	@Test
	public void usageOnMissingSpectra() throws Exception {
		// Without -s the program exits 0 and only prints its usage to stderr, so unused.mgf is
		// never written.
		ProgramRun r = ProgramRun.run("calnoTec.GetUnannotatedSpectra", "-r", RES + "results.txt", "-w", "unused.mgf");

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.toString(), r.Err.contains(GetUnannotatedSpectra.usageInfo));
	}
}
