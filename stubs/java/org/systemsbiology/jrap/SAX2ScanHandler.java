package org.systemsbiology.jrap;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Base64;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the SAX handler of the JRAP mzXML reader (org.systemsbiology.jrap), which
 * 002_extension's ExtSAX2ScanHandler extends. Each scan element starts a new scan (newScan) in
 * tmpScan and fills it with the scan attributes num and msLevel, the precursorMz element (its
 * value and precursorCharge) and the base64 peaks (uncompressed, 32 or 64 bit, network byte order,
 * m/z-intensity pairs). When a scan element ends, tmpScan is that scan again, also for scans nested
 * in others, so a subclass may read getScan() at the end of each scan.
 */
public class SAX2ScanHandler extends DefaultHandler {
	protected Scan tmpScan = null;

	private final ArrayDeque<Scan> openScans = new ArrayDeque<Scan>();
	private StringBuilder text = null;
	private boolean doublePrecision = false;

	public Scan getScan() {
		return tmpScan;
	}

	public Scan newScan() {
		return new Scan();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("scan")) {
			tmpScan = newScan();
			openScans.push(tmpScan);
			tmpScan.header.num = Integer.parseInt(getStringAttribute(attrs, "num"));
			tmpScan.header.msLevel = Integer.parseInt(getStringAttribute(attrs, "msLevel"));
		} else if (name.equals("precursorMz")) {
			addScanPrecursorAttributes(attrs);
			text = new StringBuilder();
		} else if (name.equals("peaks")) {
			doublePrecision = "64".equals(getStringAttribute(attrs, "precision"));
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null)
			text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("scan")) {
			tmpScan = openScans.pop();
		} else if (name.equals("precursorMz")) {
			tmpScan.header.precursorMz = Float.parseFloat(text.toString().trim());
			text = null;
		} else if (name.equals("peaks")) {
			ByteBuffer bytes = ByteBuffer.wrap(Base64.getMimeDecoder().decode(text.toString().trim()));
			int n = bytes.capacity() / (doublePrecision ? 16 : 8);
			tmpScan.massIntensityList = new double[2][n];
			for (int i = 0; i < n; ++i) {
				tmpScan.massIntensityList[0][i] = doublePrecision ? bytes.getDouble() : bytes.getFloat();
				tmpScan.massIntensityList[1][i] = doublePrecision ? bytes.getDouble() : bytes.getFloat();
			}
			text = null;
		}
	}

	/**
	 * Reads the precursorMz element's attributes into tmpScan; its m/z is the element's text, read
	 * when the element ends.
	 */
	protected void addScanPrecursorAttributes(Attributes attrs) {
		String charge = getStringAttribute(attrs, "precursorCharge");
		if (charge != null)
			tmpScan.header.precursorCharge = Integer.parseInt(charge);
	}

	/**
	 * @return the attribute as a float, or -1 when the element lacks it
	 */
	protected float getFloatAttribute(Attributes attrs, String name) {
		String value = attrs.getValue(name);
		return value == null ? -1 : Float.parseFloat(value);
	}

	/**
	 * @return the attribute's text, or null when the element lacks it
	 */
	protected String getStringAttribute(Attributes attrs, String name) {
		return attrs.getValue(name);
	}
}
