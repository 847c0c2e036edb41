package calnoTec;

import static org.junit.Assert.assertEquals;

import org.systemsbiology.jrap.stax.Scan;
import org.junit.Test;

public class SpectrumWriterTest {

	/**
	 * MGF output writes only precursor values above zero, so the MS1 scan gets no precursor lines
	 * while the MS2 scan gets all three.
	 */
	@Test
	public void mgfWritesOnlyPrecursorValuesAboveZero() {
		SpectrumLoader l = new SpectrumLoader("001_obnoTix/src/test/resources/calnoTec/three.mzXML");
		// Sequential reading returns scans in file order, so the first call gives MS1 scan 1 and
		// the second gives MS2 scan 2.
		l.openSequential();
		Scan ms1 = l.getNextScan();
		Scan ms2 = l.getNextScan();
		l.closeSequential();

		assertEquals("BEGIN IONS\nSCAN=1\n400.25 1500.0\n445.125 12000.0\n612.5 8500.5\nEND IONS\n",
				SpectrumWriter.WriteScanAsMGF(ms1));
		// The precursor lines come in the order intensity, PEPMASS, CHARGE, and before SCAN.
		assertEquals("BEGIN IONS\nPRECURSOR_INTENSITY=12000.0\nPEPMASS=445.12\nCHARGE=2\nSCAN=2\n"
				+ "175.125 320.0\n262.25 150.5\n389.5 980.0\n502.75 44.25\nEND IONS\n",
				SpectrumWriter.WriteScanAsMGF(ms2));
	}
}
