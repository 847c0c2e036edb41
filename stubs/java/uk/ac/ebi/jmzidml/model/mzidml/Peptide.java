// Stand-in for uk.ac.ebi.jmzidml.model.mzidml.Peptide of the jmzIdentML library (EBI), which is
// not available here. One <Peptide> element of the SequenceCollection: its id and the text of its
// <PeptideSequence> child (modifications are not read).
package uk.ac.ebi.jmzidml.model.mzidml;

public class Peptide {

	private final String id;
	private final String peptideSequence;

	public Peptide(String id, String peptideSequence) {
		this.id = id;
		this.peptideSequence = peptideSequence;
	}

	public String getId() {
		return id;
	}

	/** The unmodified sequence, or null when the element has no PeptideSequence child. */
	public String getPeptideSequence() {
		return peptideSequence;
	}
}
