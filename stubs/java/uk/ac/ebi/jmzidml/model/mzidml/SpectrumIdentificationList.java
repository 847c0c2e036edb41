// Stand-in for uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationList of the jmzIdentML
// library (EBI), which is not available here. One <SpectrumIdentificationList> of AnalysisData.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.ArrayList;
import java.util.List;

public class SpectrumIdentificationList {

	private final List<SpectrumIdentificationResult> spectrumIdentificationResult = new ArrayList<SpectrumIdentificationResult>();

	/** The results of this list, in file order (a live list). */
	public List<SpectrumIdentificationResult> getSpectrumIdentificationResult() {
		return spectrumIdentificationResult;
	}
}
