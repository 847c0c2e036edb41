package org.jalberex.jrap.stax;

/**
 * Stand-in for the random-access mzXML parser of the JRAP reader (org.jalberex.jrap.stax). This
 * repo only constructs it on a file name and never reads from it, so it only keeps the name.
 */
public class MSXMLParser {
	private String fileName;

	public MSXMLParser(String fileName) {
		this.fileName = fileName;
	}
}
