/*
 * Tests GenerateAllPRMs.RunPepNovo with a small shell script written into a temporary folder as
 * the generator. The script echoes its arguments to stderr, which the runner sends to the error
 * file, so the test can compare the exact command line built from the tolerances, model folder,
 * digest, activation type and fixed modification. An existing PRM file is kept when the overwrite
 * flag is false, even with a generator path that does not exist. With overwrite set, a non-zero
 * exit status makes the runner return false.
 */
package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import basicUtils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateAllPRMsTest {

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/**
	 * A generator that prints its arguments to stderr and one PRM spectrum, then exits with Status.
	 */
	private String Generator(int Status) throws Exception {
		File Exec = Temp.newFile("PepNovo.linux64");
		FileWriter Out = new FileWriter(Exec);
		// $2 is the value after -file, because the runner puts -file first (see the captured
		// argument line), so the spectrum header carries the MGF name with scan 7 and two peaks
		// follow.
		Out.write("#!/bin/sh\necho \"$@\" >&2\nprintf '>%s\\t7\\t57.021\\n0\\t1\\n57.021\\t1\\n' \"$2\"\nexit " + Status + "\n");
		Out.close();
		// Without the execute bit the process could not be started at all, and the exit-status
		// path would go untested.
		Exec.setExecutable(true);
		return Exec.getPath();
	}

	@Test
	public void runsTheGeneratorIntoThePrmFile() throws Exception {
		String Prm = new File(Temp.getRoot(), "run.prm").getPath();
		String Err = new File(Temp.getRoot(), "run.err").getPath();
		// The fixed modification "57" becomes "-PTMs C+57". In the later calls null leaves out the
		// -PTMs option.
		assertTrue(GenerateAllPRMs.RunPepNovo("run.mgf", Prm, Err, Generator(0), 2.0, 0.5, "Models", "57", "Trypsin",
				Utils.activationType.CID, 0, false));
		PRMSpectrum[] Spectra = PRMSpectrum.LoadAllPRMSpectrum(Prm);
		assertEquals("run.mgf", Spectra[0].FileName);
		assertEquals(7, Spectra[0].ScanNumber);
		assertEquals("-file run.mgf -model_dir Models -model CID -digest Trypsin -pm_tolerance 2.0 -fragment_tolerance 0.5 -PTMs C+57\n",
				new String(Files.readAllBytes(new File(Err).toPath())));

		// Kept as it is unless Overwrite is set
		assertTrue(GenerateAllPRMs.RunPepNovo("other.mgf", Prm, Err, "/no/such/generator", 2.0, 0.5, "Models", null, "None",
				Utils.activationType.CID, 0, false));
		// The file still names run.mgf, so with Overwrite false the missing generator was never
		// launched.
		assertEquals("run.mgf", PRMSpectrum.LoadAllPRMSpectrum(Prm)[0].FileName);
	}

	@Test
	public void aFailingGeneratorIsReported() throws Exception {
		String Prm = new File(Temp.getRoot(), "run.prm").getPath();
		// Overwrite is true here, so the script runs and its exit status 3 turns into false.
		assertFalse(GenerateAllPRMs.RunPepNovo("run.mgf", Prm, Prm + ".err", Generator(3), 2.0, 0.5, "Models", null, "None",
				Utils.activationType.CID, 0, true));
	}
}
