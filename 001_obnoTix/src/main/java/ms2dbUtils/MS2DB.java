package ms2dbUtils;

import basicUtils.ProteoDB;

import errorUtils.ErrorThrower;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A splice-graph database read from an MS2DB XML file. Each Gene holds Exon elements, each with an
 * Index attribute and its amino-acid sequence as text, and Link elements whose From and To
 * attributes name the exon indexes joined by an edge:
 *
 *   <Database>
 *     <Gene Name="GeneA">
 *       <Exon Index="0">MKLVAR</Exon>
 *       <Exon Index="1">SPLICEDK</Exon>
 *       <Link From="0" To="1"/>
 *     </Gene>
 *   </Database>
 *
 * A peptide is found when it lies inside one exon or runs off the end of an exon into the start of
 * an exon that the first one links to (and so on through further links). Here "VARSPL" is found
 * across the link, but it would not be without the Link element.
 */
public class MS2DB extends ProteoDB {
	
	private String[] GeneNames;
	/**
	 * Keys are the Index attribute text as written, so "01" and "1" are different exons.
	 */
	private Hashtable[] ExonSeqs;	// per gene: exon index -> amino-acid sequence
	private Hashtable[] Links;		// per gene: exon index -> ArrayList of the exon indexes it links to
	
	public MS2DB(String FileName) {
		this.DBFileName = FileName;
		Document Doc = null;
		try {
			Doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(FileName));
		} catch (Exception E) {
			ErrorThrower.ThrowError(10, FileName);
		}
		NodeList Genes = Doc.getElementsByTagName("Gene");
		GeneNames = new String[Genes.getLength()];
		ExonSeqs = new Hashtable[Genes.getLength()];
		Links = new Hashtable[Genes.getLength()];
		for (int i=0;i<Genes.getLength();i++) {
			Element Gene = (Element) Genes.item(i);
			GeneNames[i] = Gene.getAttribute("Name");
			ExonSeqs[i] = new Hashtable();
			Links[i] = new Hashtable();
			// getElementsByTagName finds Exon elements at any depth under the Gene. A later Exon
			// with the same Index replaces the earlier one.
			NodeList Exons = Gene.getElementsByTagName("Exon");
			for (int j=0;j<Exons.getLength();j++) {
				Element Exon = (Element) Exons.item(j);
				// whitespace inside the sequence text is dropped, so long exons may be wrapped
				ExonSeqs[i].put(Exon.getAttribute("Index"), Exon.getTextContent().replaceAll("\\s", ""));
			}
			NodeList Edges = Gene.getElementsByTagName("Link");
			for (int j=0;j<Edges.getLength();j++) {
				Element Edge = (Element) Edges.item(j);
				String From = Edge.getAttribute("From");
				// Links from one exon keep their file order. A repeated Link adds its target
				// again.
				ArrayList Next = (ArrayList) Links[i].get(From);
				if (Next == null) Next = new ArrayList();
				Next.add(Edge.getAttribute("To"));
				Links[i].put(From, Next);
			}
		}
	}
	
	/**
	 * Maps every given peptide to an ArrayList of its locations, empty if it is not found. A
	 * location is {peptide, gene number (Integer, order in the file), offset in the first exon
	 * (Integer), gene name, index of the first exon}, so [1] and [2] match TrieDB's locations.
	 */
	public Hashtable GetAllLocations(String[] Peptides) {
		Hashtable Ret = new Hashtable();
		for (int p=0;p<Peptides.length;p++) {
			ArrayList Locs = new ArrayList();
			for (int g=0;g<GeneNames.length;g++) {
				// Hashtable key order is unspecified, so locations within a gene do not follow
				// exon index order.
				String[] ExonIndexes = (String[]) ExonSeqs[g].keySet().toArray(new String[0]);
				for (int e=0;e<ExonIndexes.length;e++) {
					String Seq = (String) ExonSeqs[g].get(ExonIndexes[e]);
					// Every offset of every exon is tried as a start. A peptide spelled along
					// several link paths is recorded once per start offset, because Matches
					// returns at the first path that spells it.
					for (int o=0;o<Seq.length();o++) {
						if (Matches(g, ExonIndexes[e], o, Peptides[p], 0)) {
							// Element [4] is the exon index as its attribute text.
							Object[] Loc = {Peptides[p], new Integer(g), new Integer(o), GeneNames[g], ExonIndexes[e]};
							Locs.add(Loc);
						}
					}
				}
			}
			Ret.put(Peptides[p], Locs);
		}
		return Ret;
	}
	
	/**
	 * True if Peptide from PepPos on is spelled from Offset of the exon on, going on at the start
	 * of each linked exon when the exon ends first.
	 */
	private boolean Matches(int Gene, String Exon, int Offset, String Peptide, int PepPos) {
		String Seq = (String) ExonSeqs[Gene].get(Exon);
		if (Seq == null) return false;	// a link to an exon the gene does not have
		while (PepPos < Peptide.length() && Offset < Seq.length()) {
			if (Seq.charAt(Offset) != Peptide.charAt(PepPos)) return false;
			Offset++;
			PepPos++;
		}
		// The peptide may end before the exon does. Only running off the end of the exon needs a
		// link.
		if (PepPos == Peptide.length()) return true;
		ArrayList Next = (ArrayList) Links[Gene].get(Exon);
		for (int i=0;Next != null && i<Next.size();i++) {
			if (Matches(Gene, (String) Next.get(i), 0, Peptide, PepPos)) return true;
		}
		return false;
	}
}
