// Stand-in for uk.ac.ebi.jmzidml.model.mzidml.AnalysisData of the jmzIdentML library (EBI),
// which is not available here. The <AnalysisData> element of DataCollection; only its
// SpectrumIdentificationLists are read.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.ArrayList;
import java.util.List;

public class AnalysisData {

	private final List<SpectrumIdentificationList> spectrumIdentificationList = new ArrayList<SpectrumIdentificationList>();

	/** The SpectrumIdentificationLists, in file order (a live list). */
	public List<SpectrumIdentificationList> getSpectrumIdentificationList() {
		return spectrumIdentificationList;
	}
}
