// Stand-in for uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationResult of the jmzIdentML
// library (EBI), which is not available here. One <SpectrumIdentificationResult>: all matches to
// one spectrum, with the spectrum's cvParams (such as "scan number(s)" and "spectrum title").
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.ArrayList;
import java.util.List;

public class SpectrumIdentificationResult {

	private final String spectrumID;
	private final List<CvParam> cvParam = new ArrayList<CvParam>();
	private final List<SpectrumIdentificationItem> spectrumIdentificationItem = new ArrayList<SpectrumIdentificationItem>();

	/**
	 * The library's class has a no-argument constructor and setters instead.
	 */
	public SpectrumIdentificationResult(String spectrumID) {
		this.spectrumID = spectrumID;
	}

	/** The spectrumID attribute, such as "index=5" or "scan=1234". */
	public String getSpectrumID() {
		return spectrumID;
	}

	/** The cvParams that are direct children of this result, in file order (a live list). */
	public List<CvParam> getCvParam() {
		return cvParam;
	}

	/** The items of this result, in file order (a live list). */
	public List<SpectrumIdentificationItem> getSpectrumIdentificationItem() {
		return spectrumIdentificationItem;
	}
}
