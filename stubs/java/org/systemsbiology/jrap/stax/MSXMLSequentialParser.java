package org.systemsbiology.jrap.stax;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Base64;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Stand-in for the sequential mzXML parser of the JRAP reader (org.systemsbiology.jrap.stax). It reads
 * the scan elements of an mzXML file in file order with javax.xml.stream: the scan attributes
 * num, msLevel and peaksCount, the precursorMz element (its value, precursorCharge and
 * precursorIntensity) and the base64 peaks (uncompressed, 32 or 64 bit, network byte order,
 * m/z-intensity pairs). Scans nested in other scans are returned in document order.
 */
public class MSXMLSequentialParser {
	private InputStream in = null;
	private XMLStreamReader reader = null;
	// true when the reader stands on the start tag of a scan not yet returned
	private boolean atScan = false;

	public void open(String fileName) throws IOException, XMLStreamException {
		in = new FileInputStream(fileName);
		reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
		atScan = false;
	}

	public boolean hasNextScan() {
		if (atScan)
			return true;
		try {
			while (reader.hasNext()) {
				if (reader.next() == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals("scan")) {
					atScan = true;
					return true;
				}
			}
		} catch (XMLStreamException e) {
			throw new IllegalStateException("Malformed mzXML: " + e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Returns the next scan, complete once its peaks element is read, or null at the end of the
	 * file.
	 */
	public Scan getNextScan() throws XMLStreamException {
		if (!hasNextScan())
			return null;
		atScan = false;

		Scan scan = new Scan();
		scan.header = new ScanHeader();
		scan.header.num = Integer.parseInt(reader.getAttributeValue(null, "num"));
		scan.header.msLevel = Integer.parseInt(reader.getAttributeValue(null, "msLevel"));
		scan.header.peaksCount = Integer.parseInt(reader.getAttributeValue(null, "peaksCount"));
		scan.massIntensityList = new double[2][0];

		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.END_ELEMENT && reader.getLocalName().equals("scan"))
				return scan;
			if (event != XMLStreamConstants.START_ELEMENT)
				continue;

			String name = reader.getLocalName();
			if (name.equals("scan")) {
				// a nested scan with no peaks before it; it is returned by the next call
				atScan = true;
				return scan;
			} else if (name.equals("precursorMz")) {
				String charge = reader.getAttributeValue(null, "precursorCharge");
				if (charge != null)
					scan.header.precursorCharge = Integer.parseInt(charge);
				String intensity = reader.getAttributeValue(null, "precursorIntensity");
				if (intensity != null)
					scan.header.precursorIntensity = Float.parseFloat(intensity);
				scan.header.precursorMz = Float.parseFloat(reader.getElementText().trim());
			} else if (name.equals("peaks")) {
				boolean doublePrecision = "64".equals(reader.getAttributeValue(null, "precision"));
				// The compressionType attribute is never read, so zlib-compressed peaks, which the
				// JRAP parser inflates, are decoded here as raw bytes and give wrong numbers.
				scan.massIntensityList = decodePeaks(reader.getElementText(), doublePrecision);
				return scan;
			}
		}
		return scan;
	}

	public void close() {
		try {
			reader.close();
			in.close();
		} catch (XMLStreamException | IOException e) {
			// nothing was written, so a failed close loses nothing
		}
	}

	/**
	 * Decodes base64 text of big-endian (network order) m/z-intensity pairs into a 2 x N array.
	 */
	static double[][] decodePeaks(String text, boolean doublePrecision) {
		ByteBuffer bytes = ByteBuffer.wrap(Base64.getMimeDecoder().decode(text.trim()));
		int n = bytes.capacity() / (doublePrecision ? 16 : 8);
		double[][] list = new double[2][n];
		for (int i = 0; i < n; ++i) {
			list[0][i] = doublePrecision ? bytes.getDouble() : bytes.getFloat();
			list[1][i] = doublePrecision ? bytes.getDouble() : bytes.getFloat();
		}
		return list;
	}
}
