// Stand-in for uk.ac.ebi.jmzidml.model.mzidml.PeptideEvidence of the jmzIdentML library (EBI),
// which is not available here. One <PeptideEvidence> element: one location of a peptide in a
// database sequence, with the residues before and after it and whether that sequence is a decoy.
package uk.ac.ebi.jmzidml.model.mzidml;

public class PeptideEvidence {

	private final String id;
	private final String pre;
	private final String post;
	private final boolean isDecoy;

	public PeptideEvidence(String id, String pre, String post, boolean isDecoy) {
		this.id = id;
		this.pre = pre;
		this.post = post;
		this.isDecoy = isDecoy;
	}

	public String getId() {
		return id;
	}

	/** The residue before the peptide ("-" at a protein terminus), or null when not given. */
	public String getPre() {
		return pre;
	}

	/** The residue after the peptide ("-" at a protein terminus), or null when not given. */
	public String getPost() {
		return post;
	}

	/** The isDecoy attribute; the schema's default, false, when it is absent. */
	public boolean isIsDecoy() {
		return isDecoy;
	}
}
