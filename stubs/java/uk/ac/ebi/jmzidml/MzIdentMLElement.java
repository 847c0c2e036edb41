// Stand-in for uk.ac.ebi.jmzidml.MzIdentMLElement of the jmzIdentML library (EBI), which is not
// available here. Names the mzIdentML 1.1 elements that MzIdentMLUnmarshaller can hand back as a
// collection; only the two that basicUtils.InspectAnnotation asks for exist.
package uk.ac.ebi.jmzidml;

public enum MzIdentMLElement {
	/** &lt;Peptide&gt; elements of the SequenceCollection */
	Peptide,
	/** &lt;PeptideEvidence&gt; elements of the SequenceCollection */
	PeptideEvidence
}
