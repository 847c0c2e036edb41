/*
 * Checks that TrieDB.prepDB turns a FASTA file into a trie and index beside it, and that the
 * loaded TrieDB gives back names, sequences, offsets and substrings. It also checks exact and
 * one-mismatch peptide lookups and lookup by partial protein name. Most tests share the
 * four-protein database built by PrepSmall.
 */
package zalmeFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrieDBTest {

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/** small.fasta: P1 MKVLAAK, P2 GMKVL/AAR on two lines, P3 MK, P4 WWWW. */
	private TrieDB PrepSmall() throws Exception {
		File Fasta = new File(Temp.getRoot(), "small.fasta");
		// The FASTA is copied into the temporary folder so that prepDB writes small.trie and
		// small.index there, next to the copy; the assertions below expect those paths.
		Files.copy(Paths.get(getClass().getResource("/zalmeFen/small.fasta").toURI()), Fasta.toPath());
		String[] Files = TrieDB.prepDB(Fasta.getPath(), null);
		assertEquals(new File(Temp.getRoot(), "small.trie").getPath(), Files[0]);
		assertEquals(new File(Temp.getRoot(), "small.index").getPath(), Files[1]);
		return new TrieDB(Files[0]);
	}

	/**
	 * Joins the first four entries of a location: the peptide with its flanking residues ('-' at a
	 * protein end), the protein index, the 0-based start offset and the full protein name.
	 */
	private static String Loc(Object[] L) {
		return L[0] + " " + L[1] + " " + L[2] + " " + L[3];
	}

	@Test
	public void fastaToTrieAndBack() throws Exception {
		TrieDB DB = PrepSmall();
		assertEquals("MKVLAAK*GMKVLAAR*MK*WWWW*",
				new String(Files.readAllBytes(new File(Temp.getRoot(), "small.trie").toPath()), StandardCharsets.US_ASCII));
		assertEquals(4, DB.getNumProteins());
		// 7 + 8 + 2 + 4 = 21 residues; the '*' separators are not counted.
		assertEquals(21, DB.GetNumAA());
		assertEquals("P2 second protein", DB.getProteinName(1));
		assertEquals("GMKVLAAR", DB.getProteinSequence(1));
		assertEquals("WWWW", DB.getProteinSequence(3));
		// P2 starts after P1's 7 residues and its '*', so 8; P4 starts at 8 + 9 + 3 = 20.
		assertEquals(8, DB.GetTriePos(1));
		assertEquals(20, DB.GetTriePos(3));
		assertEquals("KVLA", DB.GetProteinSubstring(1, 2, 6));
		// An end past the sequence is clamped, so offsets 5 up to 100 give the last three
		// residues, AAR.
		assertEquals("AAR", DB.GetProteinSubstring(1, 5, 100));
	}

	@Test
	public void locationsOfPeptideFoundTwiceAndNowhere() throws Exception {
		TrieDB DB = PrepSmall();
		// null entries are skipped, as NMerCounter leaves them past the end of a partial batch
		Hashtable Locs = DB.GetAllLocations(new String[] {"KVLAA", "PEPTIDE", "MKV", "AAK", null});
		assertFalse(Locs.containsKey("PEPTIDE"));
		ArrayList Twice = (ArrayList)Locs.get("KVLAA");
		// KVLAA occurs at offset 1 of P1 and offset 2 of P2, and the hits are listed in protein
		// order.
		assertEquals(2, Twice.size());
		assertEquals("M.KVLAA.K 0 1 P1 first protein", Loc((Object[])Twice.get(0)));
		assertEquals("M.KVLAA.R 1 2 P2 second protein", Loc((Object[])Twice.get(1)));
		assertEquals("-.MKV.L 0 0 P1 first protein", Loc((Object[])((ArrayList)Locs.get("MKV")).get(0)));
		assertEquals("L.AAK.- 0 4 P1 first protein", Loc((Object[])((ArrayList)Locs.get("AAK")).get(0)));
		assertEquals(3, Locs.size());
	}

	@Test
	public void oneMismatchSearch() throws Exception {
		TrieDB DB = PrepSmall();
		Hashtable Locs = DB.GetAllLocations1MisMatch(new String[] {"AAR", "GMKIL", "GMKII"});
		ArrayList AAR = (ArrayList)Locs.get("AAR");
		assertEquals(2, AAR.size());
		// With one mismatch allowed, AAR also matches AAK in P1 (R against K); that hit is listed
		// before the exact hit in P2.
		assertEquals("L.AAK.- 0 4 P1 first protein", Loc((Object[])AAR.get(0)));
		assertEquals("L.AAR.- 1 5 P2 second protein", Loc((Object[])AAR.get(1)));
		ArrayList GMKIL = (ArrayList)Locs.get("GMKIL");
		assertEquals(1, GMKIL.size());
		assertEquals("-.GMKVL.A 1 0 P2 second protein", Loc((Object[])GMKIL.get(0)));
		// GMKII differs from GMKVL in two positions, so it gets no entry.
		assertFalse(Locs.containsKey("GMKII"));
	}

	@Test
	public void partialNamePrefersWholeNameOverPrefix() throws Exception {
		File Fasta = Temp.newFile("genome.fa");
		Files.write(Fasta.toPath(), ">chr10 long\nACGT\n>chr1\nTTTT\n>Contig_A7\nGG\n".getBytes(StandardCharsets.US_ASCII));
		TrieDB DB = new TrieDB(TrieDB.prepDB(Fasta.getPath(), null)[0]);
		// "chr1" is a prefix of both chr10 and chr1, and the name that equals it exactly wins.
		assertEquals(1, DB.getProteinIDFromPartial("chr1"));
		assertEquals(0, DB.getProteinIDFromPartial("chr10"));
		// The lower-case "contig_a" still finds Contig_A7, so the prefix match ignores case.
		assertEquals(2, DB.getProteinIDFromPartial("contig_a"));
		assertEquals(-1, DB.getProteinIDFromPartial("chr2"));
		assertTrue(DB.getAllProteinNames().contains("chr10"));
	}
}
