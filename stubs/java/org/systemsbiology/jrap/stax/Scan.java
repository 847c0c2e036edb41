package org.systemsbiology.jrap.stax;

/**
 * Stand-in for the Scan of the JRAP mzXML reader's StAX side (org.systemsbiology.jrap.stax): a header
 * and the peak list, row 0 the m/z values and row 1 the matching intensities.
 */
public class Scan {
	public ScanHeader header = null;
	double[][] massIntensityList = null;

	public ScanHeader getHeader() {
		return header;
	}

	public double[][] getMassIntensityList() {
		return massIntensityList;
	}

	/**
	 * Sets the peak list and the header's peak count to its length, as the loaders of other
	 * formats (MGF, PKL, DTA, ...) build the header before the peaks.
	 */
	public void setMassIntensityList(double[][] massIntensityList) {
		this.massIntensityList = massIntensityList;
		header.peaksCount = massIntensityList[0].length;
	}
}
