package org.systemsbiology.jrap;

/**
 * Stand-in for the ScanHeader of the JRAP mzXML reader's SAX side (org.systemsbiology.jrap), which
 * 002_extension's ExtScanHeader extends: the scan number, MS level and precursor m/z and charge.
 * The precursor values stay -1 for a scan without a precursorMz element or attribute.
 */
public class ScanHeader {
	protected int num = -1;
	protected int msLevel = -1;
	protected float precursorMz = -1;
	protected int precursorCharge = -1;

	public int getNum() {
		return num;
	}

	public int getMsLevel() {
		return msLevel;
	}

	public float getPrecursorMz() {
		return precursorMz;
	}

	public int getPrecursorCharge() {
		return precursorCharge;
	}
}
