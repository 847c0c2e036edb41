import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import org.systemsbiology.jrap.extension.ExtSAX2ScanHandler;
import org.systemsbiology.jrap.extension.ExtScan;

/**
 * Example of 002_extension: parses an mzXML file with ExtSAX2ScanHandler and prints, for each scan,
 * its precursor m/z and charge, the precursor intensity and activation method that the extension
 * adds, and the number of peaks read. A scan without a precursor shows -1 and null.
 *
 * java -cp target/obnoTix.jar examples/ParsePrecursors.java FILE.mzXML
 */
public class ParsePrecursors {
	public static void main(String[] args) throws Exception {
		// Exactly one file name is accepted; anything else prints the usage and exits 1.
		if (args.length != 1) {
			System.err.println("usage: java -cp target/obnoTix.jar examples/ParsePrecursors.java FILE.mzXML");
			System.exit(1);
		}

		// The handler keeps the scan being read in getScan(); printing when each scan element
		// ends shows every scan of the file.
		ExtSAX2ScanHandler handler = new ExtSAX2ScanHandler() {
			@Override
			public void endElement(String uri, String localName, String qName) {
				// The base handler handles the end tag first, so its work on the scan is done
				// before printing.
				super.endElement(uri, localName, qName);
				// qName is matched, so a scan element written with a namespace prefix is not
				// printed.
				if (qName.equals("scan")) {
					ExtScan s = getScan();
					System.out.println(s.getHeader().getNum() + "\t" + s.getHeader().getMsLevel() + "\t"
							+ s.getHeader().getPrecursorMz() + "\t" + s.getHeader().getPrecursorCharge() + "\t"
							+ s.getPrecursorIntensity() + "\t" + s.getActivationMethod() + "\t"
							+ s.getMassIntensityList()[0].length);
				}
			}
		};

		// The column order matches the line printed for each scan.
		System.out.println("Scan\tMSLevel\tPrecursorMz\tCharge\tPrecursorIntensity\tActivation\tPeaks");
		SAXParserFactory.newInstance().newSAXParser().parse(new File(args[0]), handler);
	}
}
