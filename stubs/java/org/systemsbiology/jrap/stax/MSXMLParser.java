package org.systemsbiology.jrap.stax;

/**
 * Stand-in for the random-access mzXML parser of the JRAP reader (org.systemsbiology.jrap.stax). This
 * repo only constructs it on a file name and never reads from it, so it keeps nothing.
 */
public class MSXMLParser {
	public MSXMLParser(String fileName) {
	}
}
