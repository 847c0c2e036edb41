// Stand-in for uk.ac.ebi.jmzidml.model.mzidml.PeptideEvidenceRef of the jmzIdentML library (EBI),
// which is not available here. One <PeptideEvidenceRef> inside a SpectrumIdentificationItem.
package uk.ac.ebi.jmzidml.model.mzidml;

public class PeptideEvidenceRef {

	private final String peptideEvidenceRef;

	public PeptideEvidenceRef(String peptideEvidenceRef) {
		this.peptideEvidenceRef = peptideEvidenceRef;
	}

	/** The id of the referenced PeptideEvidence (the peptideEvidence_ref attribute). */
	public String getPeptideEvidenceRef() {
		return peptideEvidenceRef;
	}

	/**
	 * The referenced PeptideEvidence itself. This reader does not resolve references, so it is
	 * always null; look the id up among MzIdentMLUnmarshaller's PeptideEvidence collection.
	 */
	public PeptideEvidence getPeptideEvidence() {
		return null;
	}
}
