package org.systemsbiology.jrap.stax;

/**
 * Stand-in for the ScanHeader of the JRAP mzXML reader's StAX side (org.systemsbiology.jrap.stax): the
 * attributes of one scan and of its precursor. Only the members this repo calls are here.
 * Precursor values stay 0 until a parser or a caller sets them.
 */
public class ScanHeader {
	int num = 0;
	int msLevel = 0;
	int peaksCount = 0;
	float precursorMz = 0;
	int precursorCharge = 0;
	float precursorIntensity = 0;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getMsLevel() {
		return msLevel;
	}

	public void setMsLevel(int msLevel) {
		this.msLevel = msLevel;
	}

	public int getPeaksCount() {
		return peaksCount;
	}

	public float getPrecursorMz() {
		return precursorMz;
	}

	public void setPrecursorMz(float precursorMz) {
		this.precursorMz = precursorMz;
	}

	public int getPrecursorCharge() {
		return precursorCharge;
	}

	public void setPrecursorCharge(int precursorCharge) {
		this.precursorCharge = precursorCharge;
	}

	public float getPrecursorIntensity() {
		return precursorIntensity;
	}

	public void setPrecursorIntensity(float precursorIntensity) {
		this.precursorIntensity = precursorIntensity;
	}
}
