// Stand-in for uk.ac.ebi.jmzidml.model.mzidml.DataCollection of the jmzIdentML library (EBI),
// which is not available here. The <DataCollection> element of an mzIdentML file; only its
// AnalysisData is read (Inputs are skipped).
package uk.ac.ebi.jmzidml.model.mzidml;

public class DataCollection {

	private final AnalysisData analysisData;

	public DataCollection(AnalysisData analysisData) {
		this.analysisData = analysisData;
	}

	public AnalysisData getAnalysisData() {
		return analysisData;
	}
}
