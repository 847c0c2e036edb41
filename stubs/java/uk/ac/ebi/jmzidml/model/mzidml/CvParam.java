// Stand-in for uk.ac.ebi.jmzidml.model.mzidml.CvParam of the jmzIdentML library (EBI), which is
// not available here. One <cvParam> element of an mzIdentML 1.1 file: its name and value
// attributes.
package uk.ac.ebi.jmzidml.model.mzidml;

/**
 * Unlike jmzIdentML's CvParam, this one has no accession, cvRef or unit getters.
 */
public class CvParam {

	private final String name;
	private final String value;

	public CvParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** The value attribute, or null when the element has none. */
	public String getValue() {
		return value;
	}
}
