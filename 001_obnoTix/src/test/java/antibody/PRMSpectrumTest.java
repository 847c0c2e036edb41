/*
 * Loads the shared PRM file and checks its header fields and peaks. Masses are stored as integers
 * scaled by 1000, so 250.5 becomes 250500. A peak line before any spectrum header must throw
 * NumberFormatException. setPRMs replaces the peaks with a peptide's PRMs, and each one takes the
 * better of the given score and the score of an observed peak within tolerance.
 */
package antibody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PRMSpectrumTest {

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	@Test
	public void loadsEverySpectrumOfAPrmFileWithScaledMasses() throws Exception {
		PRMSpectrum[] All = PRMSpectrum.LoadAllPRMSpectrum(ValensTestData.DIR + "spectra.prm");
		assertEquals(11, All.length);
		assertEquals("spectra.mgf", All[0].FileName);
		assertEquals(1, All[0].ScanNumber);
		assertEquals(1098513, All[0].PrecursorMass);
		// EVNSGPEMVR: 11 PRMs of score 3 and a noise peak of score 1 at 250.5
		assertEquals(12, All[0].PRMs.length);
		assertEquals(129043, All[0].PRMs[1]);
		assertEquals(250500, All[0].PRMs[3]);
		// Eleven peaks of score 3 give 33, plus the noise peak's 1, so the mean is 34 over 12
		// peaks.
		assertEquals(34.0 / 12, All[0].MeanScore, 1e-9);
		assertEquals(11, All[10].ScanNumber);
	}

	@Test(expected = NumberFormatException.class)
	public void aPeakBeforeAnySpectrumLineIsAnError() throws Exception {
		File Bad = Temp.newFile("bad.prm");
		FileWriter Out = new FileWriter(Bad);
		Out.write("# no header\n57.021\t2.0\n");
		Out.close();
		PRMSpectrum.LoadAllPRMSpectrum(Bad.getPath());
	}

	@Test
	public void peptidePRMsKeepTheBetterObservedScore() {
		PRMSpectrum Spec = new PRMSpectrum("s.mgf", 1, 128058, new int[] {57100, 0, 128058}, new double[] {9.0, 1.0, 0.5});
		// Trace: 0 finds observed score 1.0 and keeps 2.0; 57021 is 0.079 from 57100, within 0.5,
		// and takes 9.0; 128058 finds 0.5 and keeps 2.0. The mean is 13/3.
		Spec.setPRMs(new int[] {0, 57021, 128058}, 2.0, 0.5);
		assertArrayEquals(new int[] {0, 57021, 128058}, Spec.PRMs);
		assertArrayEquals(new double[] {2.0, 9.0, 2.0}, Spec.PRMScores, 1e-9);
		assertEquals(13.0 / 3, Spec.MeanScore, 1e-9);
	}
}
