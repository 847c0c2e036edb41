/*
 * Checks CreateSpectrumToPeptideTable's argument checks one by one, then its output table. The
 * table maps each original spectrum of a cluster to the peptide identified for that cluster.
 * Missing arguments give exit code 2 and name the first absent option. A conversion file that
 * cannot be opened gives exit code 5. A full run writes one tab-separated row per original
 * spectrum: file, scan number and peptide.
 */
package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

/**
 * -r (results), -f (conversion file), -m (spectrum files) and -o (output) are required, -d is a
 * flag.
 */
public class CreateSpectrumToPeptideTableTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void requiresResultsAndConversionFile() {
		// Only -f is given, so the check for -r fails first and the usage text goes to Out.
		ProgramRun R = ProgramRun.run("ralreVel.CreateSpectrumToPeptideTable", "-f", "conv.txt");
		assertEquals(R.toString(), 2, R.ExitCode);
		assertTrue(R.toString(), R.Out.contains("-r [FILE/DIR] File or directory containing InsPecT results"));
		assertTrue(R.toString(), R.Err.contains("Must specify an input file or directory with InsPecT results"));

		// With -r present, the next missing option reported is the conversion file.
		R = ProgramRun.run("ralreVel.CreateSpectrumToPeptideTable", "-r", "results.txt", "-d");
		assertEquals(R.toString(), 2, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("Must specify a cluster to spectrum conversion file"));

		// -d takes no value, so "-f conv.txt" after it is still read as the conversion file
		R = ProgramRun.run("ralreVel.CreateSpectrumToPeptideTable", "-r", "results.txt", "-d", "-f", "conv.txt");
		// Here -r and -f are both set, so the missing -m list of original spectrum files is
		// reported.
		assertEquals(R.toString(), 2, R.ExitCode);
		assertTrue(R.toString(), R.Out.contains("-m [FILE] File containing the original spectrum files"));
		assertTrue(R.toString(), R.Err.contains("Must specify a file listing the original spectrum files"));

		// Every option is given, but the conversion file does not exist. The run fails with exit
		// code 5 rather than 2, after the argument checks have passed.
		R = ProgramRun.run("ralreVel.CreateSpectrumToPeptideTable", "-r", "001_obnoTix/src/test/resources/antibody/inspect_results.txt",
				"-f", "missing.txt", "-m", "001_obnoTix/src/test/resources/antibody/spectrum_list.txt", "-o", new File(tmp.getRoot(), "table.txt").getPath());
		assertEquals(R.toString(), 5, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("Unable to open file: 'missing.txt'"));
	}

	/**
	 * Cluster Ab_Tryp_02.0.0 (members 12 of the first listed file and 13 of the second) and
	 * Ab_Tryp_02.0.1 (member 20) each have a result.
	 */
	@Test
	public void writesPeptideOfEachOriginalSpectrum() throws Exception {
		String res = "001_obnoTix/src/test/resources/antibody/";
		File out = new File(tmp.getRoot(), "table.txt");
		ProgramRun R = ProgramRun.run("ralreVel.CreateSpectrumToPeptideTable", "-r", res + "inspect_results.txt", "-f",
				res + "ab.cluster.txt", "-m", res + "spectrum_list.txt", "-o", out.getPath());
		// Rows follow cluster order: members 12 and 13 of Ab_Tryp_02.0.0, then member 20 of
		// Ab_Tryp_02.0.1. Each spectrum file path is written as listed in spectrum_list.txt, here
		// under res.
		assertEquals(R.toString(), 0, R.ExitCode);
		assertEquals(res + "spectra/Ab_Tryp_02.mgf\t12\tSQSLSITCTVSGFSLTSYGVSWVR\n" + res + "spectra/Ab_Tryp_03.mgf\t13\tSQSLSITCTVSGFSLTSYGVSWVR\n"
				+ res + "spectra/Ab_Tryp_02.mgf\t20\tGLEWLGVIWGDGSTNYHSALISR\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}
}
