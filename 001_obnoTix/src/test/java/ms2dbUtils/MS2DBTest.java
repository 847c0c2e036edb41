package ms2dbUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

public class MS2DBTest {

	private static final String DB = "001_obnoTix/src/test/resources/ms2dbUtils/splicegraphs.ms2db";

	@Test
	public void findsPeptidesInAnExonAndAcrossALinkOnly() {
		MS2DB db = new MS2DB(DB);
		// Each peptide maps to a list of Object[] locations; a peptide with no location gets an
		// empty list, not null.
		Hashtable locs = db.GetAllLocations(new String[] {"PEPTIDE", "VARSPL", "DKWWY"});

		// inside GeneB's only exon, from offset 4
		ArrayList inExon = (ArrayList) locs.get("PEPTIDE");
		assertEquals(1, inExon.size());
		assertArrayEquals(new Object[] {"PEPTIDE", 1, 4, "GeneB", "0"}, (Object[]) inExon.get(0));

		// VAR ends GeneA exon 0, SPL starts exon 1, which exon 0 links to
		ArrayList acrossLink = (ArrayList) locs.get("VARSPL");
		assertEquals(1, acrossLink.size());
		// The location starts in exon 0, where VAR begins, not in the exon reached through the
		// link.
		assertArrayEquals(new Object[] {"VARSPL", 0, 3, "GeneA", "0"}, (Object[]) acrossLink.get(0));

		// DK ends exon 1 and WWY starts exon 2, but no link joins them
		assertEquals(0, ((ArrayList) locs.get("DKWWY")).size());
	}
}
