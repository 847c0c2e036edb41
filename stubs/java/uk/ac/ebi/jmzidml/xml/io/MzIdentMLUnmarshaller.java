// Stand-in for uk.ac.ebi.jmzidml.xml.io.MzIdentMLUnmarshaller of the jmzIdentML library (EBI),
// which is not available here. Reads an mzIdentML 1.1 file (as MS-GF+ writes it) with the JDK's
// SAX parser, in one pass when constructed, keeping what basicUtils.InspectAnnotation uses: the
// SequenceCollection's Peptide and PeptideEvidence elements, and DataCollection/AnalysisData with
// its SpectrumIdentificationLists, Results (spectrumID, cvParams), Items (rank, passThreshold,
// chargeState, m/z values, peptide_ref, cvParams, PeptideEvidenceRefs). References are not
// resolved. userParams, modifications, proteins and the protocol sections are skipped.
package uk.ac.ebi.jmzidml.xml.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.ebi.jmzidml.MzIdentMLElement;
import uk.ac.ebi.jmzidml.model.mzidml.AnalysisData;
import uk.ac.ebi.jmzidml.model.mzidml.CvParam;
import uk.ac.ebi.jmzidml.model.mzidml.DataCollection;
import uk.ac.ebi.jmzidml.model.mzidml.Peptide;
import uk.ac.ebi.jmzidml.model.mzidml.PeptideEvidence;
import uk.ac.ebi.jmzidml.model.mzidml.PeptideEvidenceRef;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationItem;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationList;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationResult;

public class MzIdentMLUnmarshaller {

	private DataCollection dataCollection = null;
	private final Map<MzIdentMLElement, List<Object>> collections = new EnumMap<MzIdentMLElement, List<Object>>(MzIdentMLElement.class);

	/**
	 * Reads the whole file. A file that cannot be opened or is not well-formed XML throws an
	 * IllegalStateException.
	 */
	public MzIdentMLUnmarshaller(File mzIdentMLFile) {
		for (MzIdentMLElement element : MzIdentMLElement.values())
			collections.put(element, new ArrayList<Object>());
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// This stub parses the whole file up front, while the library indexes it and
			// unmarshals elements on demand.
			factory.newSAXParser().parse(mzIdentMLFile, new Handler());
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalStateException("Unable to read mzIdentML file " + mzIdentMLFile + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Only DataCollection can be asked for. Returns null when the file has no DataCollection.
	 */
	public <T> T unmarshal(Class<T> clazz) {
		// The library unmarshals any mzIdentML element class, but this stub accepts only
		// DataCollection and throws otherwise.
		if (clazz != DataCollection.class)
			throw new IllegalArgumentException("Cannot unmarshal " + clazz.getName() + ", only DataCollection");
		return clazz.cast(dataCollection);
	}

	/**
	 * Every element of the given kind in the SequenceCollection, in file order: Peptide gives
	 * Peptide objects and PeptideEvidence gives PeptideEvidence objects.
	 */
	@SuppressWarnings("unchecked")
	public <T> Iterator<T> unmarshalCollectionFromXpath(MzIdentMLElement element) {
		// Elements other than Peptide and PeptideEvidence give an empty iterator here, while the
		// library returns them.
		return (Iterator<T>) collections.get(element).iterator();
	}

	private static boolean parseBoolean(String value, boolean absent) {
		if (value == null)
			return absent;
		value = value.trim();
		return value.equals("true") || value.equals("1");
	}

	private static Double parseDouble(String value) {
		return value == null ? null : Double.valueOf(value.trim());
	}

	private class Handler extends DefaultHandler {
		private final Deque<String> open = new ArrayDeque<String>();
		private AnalysisData analysisData = null;
		private SpectrumIdentificationList list = null;
		private SpectrumIdentificationResult result = null;
		private SpectrumIdentificationItem item = null;
		private String peptideId = null;
		private String peptideSequence = null;
		private StringBuilder text = null;

		public void startElement(String uri, String localName, String qName, Attributes atts) {
			String parent = open.peek();
			open.push(localName);
			if (localName.equals("Peptide") && "SequenceCollection".equals(parent)) {
				peptideId = atts.getValue("id");
				peptideSequence = null;
			} else if (localName.equals("PeptideSequence") && "Peptide".equals(parent)) {
				text = new StringBuilder();
			} else if (localName.equals("PeptideEvidence") && "SequenceCollection".equals(parent)) {
				collections.get(MzIdentMLElement.PeptideEvidence).add(new PeptideEvidence(atts.getValue("id"),
						atts.getValue("pre"), atts.getValue("post"), parseBoolean(atts.getValue("isDecoy"), false)));
			} else if (localName.equals("AnalysisData") && "DataCollection".equals(parent)) {
				analysisData = new AnalysisData();
			} else if (localName.equals("SpectrumIdentificationList") && "AnalysisData".equals(parent)) {
				list = new SpectrumIdentificationList();
				analysisData.getSpectrumIdentificationList().add(list);
			} else if (localName.equals("SpectrumIdentificationResult") && "SpectrumIdentificationList".equals(parent)) {
				result = new SpectrumIdentificationResult(atts.getValue("spectrumID"));
				list.getSpectrumIdentificationResult().add(result);
			} else if (localName.equals("SpectrumIdentificationItem") && "SpectrumIdentificationResult".equals(parent)) {
				item = new SpectrumIdentificationItem(atts.getValue("id"), Integer.parseInt(atts.getValue("rank").trim()),
						parseBoolean(atts.getValue("passThreshold"), false),
						Integer.parseInt(atts.getValue("chargeState").trim()),
						parseDouble(atts.getValue("calculatedMassToCharge")),
						parseDouble(atts.getValue("experimentalMassToCharge")), atts.getValue("peptide_ref"));
				result.getSpectrumIdentificationItem().add(item);
			} else if (localName.equals("PeptideEvidenceRef") && "SpectrumIdentificationItem".equals(parent)) {
				item.getPeptideEvidenceRef().add(new PeptideEvidenceRef(atts.getValue("peptideEvidence_ref")));
			} else if (localName.equals("cvParam")) {
				// Only cvParams directly under a Result or an Item belong to it; those nested
				// deeper (in Fragmentation, for instance) are skipped.
				CvParam param = new CvParam(atts.getValue("name"), atts.getValue("value"));
				if ("SpectrumIdentificationItem".equals(parent))
					item.getCvParam().add(param);
				else if ("SpectrumIdentificationResult".equals(parent))
					result.getCvParam().add(param);
			}
		}

		public void characters(char[] ch, int start, int length) {
			if (text != null)
				text.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName) {
			open.pop();
			String parent = open.peek();
			if (localName.equals("PeptideSequence") && text != null) {
				peptideSequence = text.toString().trim();
				text = null;
			} else if (localName.equals("Peptide") && "SequenceCollection".equals(parent)) {
				collections.get(MzIdentMLElement.Peptide).add(new Peptide(peptideId, peptideSequence));
			} else if (localName.equals("DataCollection")) {
				dataCollection = new DataCollection(analysisData);
			}
		}
	}
}
