package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

public class SpectrumMillVersusInspectCounterTest {

	private static final String DIR = "001_obnoTix/src/test/resources/ralreVel/spectrumMillVersusInspect";

	/**
	 * a.txt: Inspect spectra PEPTIDEK x2, M+16AGICK and MAGICK (one peptide once unmodified), a
	 * Mascot OTHERK. b.txt: SpectrumMill PEPTIDEK and LLAMAR x2, a Mascot PEPTIDEK. Spectra: 4
	 * Inspect, 3 SpectrumMill; the Mascot rows count nowhere and OTHERK is never stored. Peptides:
	 * MAGICK Inspect-only, LLAMAR SpectrumMill-only, PEPTIDEK shared across the two files.
	 */
	@Test
	public void countsSpectraAndPeptidesBySource() {
		ProgramRun R = ProgramRun.run("ralreVel.SpectrumMillVersusInspectCounter", "-r", DIR);
		assertEquals(R.toString(), 0, R.ExitCode);
		// 7 = 4 Inspect + 3 SpectrumMill; PEPTIDEK counts only as shared, not under either
		// program.
		assertTrue(R.toString(), R.Out.endsWith("Spectrum Counts\n  - total: 7\n  - Inspect: 4\n  - SpectrumMill: 3\n"
				+ "Peptide Counts\n  - total: 3\n  - Inspect: 1\n  - SpectrumMill: 1\n  - Shared: 1\n"));
		// The limit -1 keeps trailing empty strings, so pieces minus one is the exact number of
		// Mascot warnings, even when one ends the output.
		assertEquals(R.toString(), 2, R.Err.split("ERROR: Unexpected source program 'Mascot", -1).length - 1);
	}

	@Test
	public void missingOrInvalidInputIsReported() {
		ProgramRun R = ProgramRun.run("ralreVel.SpectrumMillVersusInspectCounter");
		// No arguments at all still exit 0.
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("ERROR: Missing required arguments!") && R.Err.contains("-r [FILE/DIR]"));

		R = ProgramRun.run("ralreVel.SpectrumMillVersusInspectCounter", "-r", DIR + "/none.txt");
		assertEquals(R.toString(), 255, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("ERROR: Invalid input file/directory"));
	}
}
