package calnoTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testUtils.ProgramRun;

public class SpectrumAnalyzerTest {

	private static final String RES = "001_obnoTix/src/test/resources/calnoTec/";

	/**
	 * three.mzXML has 3, 4 and 3 peaks in scans 1-3; its largest intensity is 12000 (scan 1) and
	 * its smallest 44.25 (scan 2). Scans 1 and 3 tie on the fewest peaks and the first keeps it.
	 */
	@Test
	public void mainReportsPeakExtremesOfMzXML() throws Exception {
		// -w is required even though this report goes only to Out.
		ProgramRun r = ProgramRun.run("calnoTec.SpectrumAnalyzer", "-r", RES + "three.mzXML", "-w", "unused.txt");

		assertEquals(r.toString(), 0, r.ExitCode);
		assertEquals(r.toString(), "Total Scans: 3\n" +
				"Max peak num of 4 from scan 2\n" +
				"Min peak num of 3 from scan 1\n" +
				"Max peak val of 12000.0 from scan 1\n" +
				"Min peak val of 44.25 from scan 2\n", r.Out);
	}

	@Test
	public void usageOnMissingOutputAndErrorOnMissingInput() throws Exception {
		ProgramRun r = ProgramRun.run("calnoTec.SpectrumAnalyzer", "-r", RES + "three.mzXML");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.toString(), r.Err.contains(SpectrumAnalyzer.UsageInfo));
		// When the usage is printed, nothing is analysed and Out stays empty.
		assertEquals(r.toString(), "", r.Out);

		r = ProgramRun.run("calnoTec.SpectrumAnalyzer", "-r", RES + "none.mgf", "-w", "unused.txt");
		assertEquals(r.toString(), 255, r.ExitCode);
		// The message is checked with the spelling the program prints.
		assertTrue(r.toString(), r.Err.contains("Invalide input file name"));
	}
}
