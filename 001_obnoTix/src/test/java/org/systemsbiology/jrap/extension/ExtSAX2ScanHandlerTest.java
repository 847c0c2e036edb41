/*
 * Parses a three-scan mzXML file with the JDK SAX parser and an ExtSAX2ScanHandler subclass. The
 * subclass collects getScan() each time a scan element closes. The test checks the precursor m/z
 * and charge read by the base handler, and the precursor intensity and activation method read by
 * the extension.
 */
package org.systemsbiology.jrap.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class ExtSAX2ScanHandlerTest {

	private static final String MZXML = "001_obnoTix/src/test/resources/calnoTec/three.mzXML";

	/**
	 * Each scan's precursorMz element gives the base m/z and charge plus the extension's
	 * precursorIntensity and activationMethod; the MS1 scan, without that element, keeps -1 and
	 * null.
	 */
	@Test
	public void readsPrecursorIntensityAndActivationOfEachScan() throws Exception {
		final List<ExtScan> scans = new ArrayList<ExtScan>();
		ExtSAX2ScanHandler handler = new ExtSAX2ScanHandler() {
			@Override
			public void endElement(String uri, String localName, String qName) {
				// super runs first so the scan's fields are filled in before getScan() is
				// collected.
				super.endElement(uri, localName, qName);
				if (qName.equals("scan"))
					scans.add(getScan());
			}
		};
		SAXParserFactory.newInstance().newSAXParser().parse(new File(MZXML), handler);

		assertEquals(3, scans.size());
		// The first scan is MS1 and keeps the defaults: intensity -1 and a null activation method.
		// The delta of 0 makes each float comparison exact.
		assertEquals(-1f, scans.get(0).getPrecursorIntensity(), 0);
		assertNull(scans.get(0).getActivationMethod());

		// MS2 scans take m/z and charge from the header and intensity and activation method from
		// the extension.
		assertEquals(445.12f, scans.get(1).getHeader().getPrecursorMz(), 0);
		assertEquals(2, scans.get(1).getHeader().getPrecursorCharge());
		assertEquals(12000f, scans.get(1).getPrecursorIntensity(), 0);
		assertEquals("CID", scans.get(1).getActivationMethod());

		assertEquals(612.34f, scans.get(2).getHeader().getPrecursorMz(), 0);
		assertEquals(3, scans.get(2).getHeader().getPrecursorCharge());
		assertEquals(8500.5f, scans.get(2).getPrecursorIntensity(), 0);
		assertEquals("ETD", scans.get(2).getActivationMethod());
	}
}
