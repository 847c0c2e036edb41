package org.systemsbiology.jrap;

/**
 * Stand-in for the Scan of the JRAP mzXML reader's SAX side (org.systemsbiology.jrap), which
 * 002_extension's ExtScan extends: a header and the peak list, row 0 the m/z values and row 1 the
 * matching intensities.
 */
public class Scan {
	protected ScanHeader header = new ScanHeader();
	protected double[][] massIntensityList = new double[2][0];

	public ScanHeader getHeader() {
		return header;
	}

	public double[][] getMassIntensityList() {
		return massIntensityList;
	}
}
