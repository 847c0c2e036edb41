package zalmeFen;

import basicUtils.ProteoDB;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * A protein database held as a .trie file and the .index file beside it.
 * The trie holds every sequence followed by '*', with no newlines, for example "MKV*PEPTIDE*".
 * The index has one line per protein, "TriePos\tName": the offset of the protein's first residue
 * in the trie and its full FASTA header without the '>'. The index sits at the trie's name with
 * the extension replaced by ".index", and it stays valid for any trie whose proteins keep their
 * lengths (DBMutator copies it). Proteins are numbered from 0 in file order.
 * The constructor reads a trie only and ends the process on a FASTA file (exit 10) or a missing
 * index (exit 5); callers convert a FASTA file first with prepDB.
 */
public class TrieDB extends ProteoDB {

	/**
	 * These are the raw bytes of the trie. GetTrieString decodes them as ISO-8859-1, one character
	 * per byte, so trie offsets and string offsets agree.
	 */
	private byte[] Trie;
	private int[] TriePositions;
	private String[] ProteinNames;
	private long NumAA = 0;

	// Built on first use by getProteinIDFromPartial: lower-cased full and short names to the first ID
	private Hashtable LowerNameToID = null;
	private String[] LowerNames = null;

	public TrieDB(String FileName) {
		this.DBFileName = FileName;
		String IndexFileName = GetIndexFileName(FileName);
		if (!new File(FileName).isFile())
			ErrorThrower.ThrowError(1, FileName);
		if (!new File(IndexFileName).isFile())
			ErrorThrower.ThrowError(5, IndexFileName);

		try {
			FileInputStream In = new FileInputStream(FileName);
			Trie = In.readAllBytes();
			In.close();
		} catch (IOException E) {
			ErrorThrower.ThrowError(6, FileName);
		}
		// A FASTA file is not read as a trie even when an index sits beside it
		if (Trie.length > 0 && Trie[0] == '>')
			ErrorThrower.ThrowError(10, FileName);

		ArrayList Positions = new ArrayList();
		ArrayList Names = new ArrayList();
		try {
			BufferedReader Reader = new BufferedReader(new FileReader(IndexFileName));
			String Line = Reader.readLine();
			while (Line != null) {
				if (Line.trim().length() > 0) {
					// The limit of 2 keeps tabs inside the FASTA header as part of the name.
					String[] Bits = Line.split("\t", 2);
					Positions.add(Integer.valueOf(Bits[0].trim()));
					// A line with no tab gets an empty name.
					Names.add(Bits.length > 1 ? Bits[1] : "");
				}
				Line = Reader.readLine();
			}
			Reader.close();
		} catch (IOException E) {
			ErrorThrower.ThrowError(6, IndexFileName);
		} catch (NumberFormatException E) {
			ErrorThrower.ThrowError(10, IndexFileName);
		}

		TriePositions = new int[Positions.size()];
		ProteinNames = new String[Names.size()];
		for (int i = 0; i < TriePositions.length; i++) {
			TriePositions[i] = ((Integer)Positions.get(i)).intValue();
			ProteinNames[i] = (String)Names.get(i);
		}
		// This runs after TriePositions is filled, since GetProteinEnd reads the next protein's
		// start.
		for (int i = 0; i < TriePositions.length; i++)
			NumAA += GetProteinEnd(i) - TriePositions[i];
	}

	/**
	 * Opens a database from a file name: a .trie is opened as it is, any other file is read as
	 * FASTA and converted to a .trie and .index beside it first. Returns null if the file does
	 * not exist.
	 */
	public static TrieDB createDatabaseObject(String FileName) {
		if (FileName == null || !new File(FileName).isFile())
			return null;
		// The extension test ignores case. Any other file is converted again on every call,
		// rewriting the trie and index beside it.
		if (FileName.toLowerCase().endsWith(".trie"))
			return new TrieDB(FileName);
		String[] Files = prepDB(FileName, null);
		return new TrieDB(Files[0]);
	}

	/**
	 * Writes the .trie and .index for a FASTA file and returns their names, [0] the trie and [1]
	 * the index. With a null TrieFileName the trie is the FASTA name with its extension replaced
	 * by ".trie". Sequence lines are joined with white space removed; text before the first
	 * header is skipped.
	 */
	public static String[] prepDB(String FASTAFileName, String TrieFileName) {
		if (TrieFileName == null)
			TrieFileName = Utils.GetFileNameNoExtension(FASTAFileName) + ".trie";
		String IndexFileName = GetIndexFileName(TrieFileName);

		BufferedReader Reader = null;
		FileWriter TrieWriter = null;
		FileWriter IndexWriter = null;
		try {
			Reader = new BufferedReader(new FileReader(FASTAFileName));
		} catch (IOException E) {
			ErrorThrower.ThrowError(5, FASTAFileName);
		}
		try {
			TrieWriter = new FileWriter(TrieFileName);
			IndexWriter = new FileWriter(IndexFileName);
		} catch (IOException E) {
			ErrorThrower.ThrowError(7, TrieFileName);
		}

		try {
			// TriePos counts every character written, '*' included, so each index entry is the
			// offset of the next residue written. Example: ">A", "MKV", ">B", "PEP" give
			// "MKV*PEP*" with A at 0 and B at 4.
			long TriePos = 0;
			boolean InProtein = false;
			String Line = Reader.readLine();
			while (Line != null) {
				Line = Line.trim();
				if (Line.length() > 0 && Line.charAt(0) == '>') {
					// The '*' closing the previous protein is written when the next header is
					// seen, before that header's position is recorded.
					if (InProtein) {
						TrieWriter.write("*");
						TriePos++;
					}
					IndexWriter.write(TriePos + "\t" + Line.substring(1).trim() + "\n");
					InProtein = true;
				} else if (InProtein && Line.length() > 0) {
					String Seq = Line.replaceAll("\\s+", "");
					TrieWriter.write(Seq);
					TriePos += Seq.length();
				}
				Line = Reader.readLine();
			}
			// This closes the last protein. A file with no header gives an empty trie and index.
			if (InProtein)
				TrieWriter.write("*");
			Reader.close();
			TrieWriter.close();
			IndexWriter.close();
		} catch (IOException E) {
			ErrorThrower.ThrowError(7, TrieFileName);
		}
		return new String[] {TrieFileName, IndexFileName};
	}

	// ------------------------------------------------------------------------------------

	public int getNumProteins() {
		return TriePositions.length;
	}

	/**
	 * The number of residues in all proteins, not counting the '*' separators.
	 */
	public long GetNumAA() {
		return NumAA;
	}

	/**
	 * The offset of protein ProteinID's first residue in the trie file.
	 */
	public int GetTriePos(int ProteinID) {
		return TriePositions[ProteinID];
	}

	/**
	 * The full FASTA header of the protein, without the '>'; null for an ID outside the database.
	 */
	public String getProteinName(int ProteinID) {
		if (ProteinID < 0 || ProteinID >= ProteinNames.length)
			return null;
		return ProteinNames[ProteinID];
	}

	/**
	 * The protein's residues without the closing '*'; null for an ID outside the database.
	 */
	public String getProteinSequence(int ProteinID) {
		if (ProteinID < 0 || ProteinID >= TriePositions.length)
			return null;
		return GetTrieString(TriePositions[ProteinID], GetProteinEnd(ProteinID));
	}

	/**
	 * Residues Start (inclusive) to End (exclusive) of a protein, counted from 0; End is cut back
	 * to the protein's length.
	 */
	public String GetProteinSubstring(int ProteinID, int Start, int End) {
		int ProteinStart = TriePositions[ProteinID];
		int ProteinEnd = GetProteinEnd(ProteinID);
		// The sum is taken in long so a large End such as Integer.MAX_VALUE does not overflow.
		// Example: a protein at 100 with 10 residues, Start 2 and End 5, reads trie offsets 102 to
		// 105.
		int To = (int)Math.min((long)ProteinStart + End, ProteinEnd);
		return GetTrieString(ProteinStart + Start, To);
	}

	/**
	 * The protein name up to the first white space, for example "P1" from "P1 some protein".
	 */
	public static String getProteinNameFromFull(String FullName) {
		return FullName.trim().split("\\s+")[0];
	}

	/**
	 * The short names (see getProteinNameFromFull) of all proteins.
	 */
	public HashSet getAllProteinNames() {
		HashSet Ret = new HashSet();
		for (int i = 0; i < ProteinNames.length; i++)
			Ret.add(getProteinNameFromFull(ProteinNames[i]));
		return Ret;
	}

	/**
	 * Finds a protein from a name that may be shortened, ignoring case. A protein whose full or
	 * short name equals PartialName wins, so "chr1" finds chr1 even after chr10; otherwise the
	 * first protein whose name starts with PartialName. Returns -1 if none does.
	 */
	public int getProteinIDFromPartial(String PartialName) {
		if (LowerNameToID == null) {
			LowerNameToID = new Hashtable();
			LowerNames = new String[ProteinNames.length];
			// The table is filled from the last ID down so that, where names repeat, the lowest ID
			// is kept.
			for (int i = ProteinNames.length - 1; i >= 0; i--) {
				LowerNames[i] = ProteinNames[i].toLowerCase();
				LowerNameToID.put(getProteinNameFromFull(LowerNames[i]), Integer.valueOf(i));
			}
			// Full names go in after short names, so a full name wins over another protein's equal
			// short name.
			for (int i = ProteinNames.length - 1; i >= 0; i--)
				LowerNameToID.put(LowerNames[i], Integer.valueOf(i));
		}
		String Partial = PartialName.trim().toLowerCase();
		if (LowerNameToID.containsKey(Partial))
			return ((Integer)LowerNameToID.get(Partial)).intValue();
		// The prefix fallback tests lower-cased full names in ID order.
		for (int i = 0; i < LowerNames.length; i++)
			if (LowerNames[i].startsWith(Partial))
				return i;
		return -1;
	}

	/**
	 * Maps each key of Names that is the short name of some protein to an ArrayList of the IDs
	 * (Integer) of the proteins so named. Keys naming no protein are left out.
	 */
	public Hashtable getAllMatchedNames(Hashtable Names) {
		Hashtable Ret = new Hashtable();
		for (int i = 0; i < ProteinNames.length; i++) {
			String Name = getProteinNameFromFull(ProteinNames[i]);
			// Keys are compared as given, with case.
			if (Names.containsKey(Name)) {
				ArrayList IDs = (ArrayList)Ret.get(Name);
				if (IDs == null) {
					IDs = new ArrayList();
					Ret.put(Name, IDs);
				}
				IDs.add(Integer.valueOf(i));
			}
		}
		return Ret;
	}

	/**
	 * The number of residues in the proteins whose short names are in Names.
	 */
	public int getAACount(HashSet Names) {
		int Count = 0;
		for (int i = 0; i < ProteinNames.length; i++)
			if (Names.contains(getProteinNameFromFull(ProteinNames[i])))
				Count += GetProteinEnd(i) - TriePositions[i];
		return Count;
	}

	/**
	 * The number of residues covered: Coverages[k] is the covered fraction of the protein whose
	 * short name is Names[k], so each adds Coverages[k] times its length, rounded. Names not in the
	 * database add nothing.
	 */
	public int getAACoverage(double[] Coverages, ArrayList Names) {
		Hashtable NameToID = new Hashtable();
		// The table is built from the last ID down, so a short name shared by several proteins
		// counts only the lowest ID's length.
		for (int i = ProteinNames.length - 1; i >= 0; i--)
			NameToID.put(getProteinNameFromFull(ProteinNames[i]), Integer.valueOf(i));
		int Count = 0;
		for (int k = 0; k < Names.size(); k++) {
			Integer ID = (Integer)NameToID.get(Names.get(k));
			if (ID == null)
				continue;
			int Length = GetProteinEnd(ID.intValue()) - TriePositions[ID.intValue()];
			// Example: coverage 0.5 of a 5-residue protein rounds 2.5 up and adds 3.
			Count += (int)Math.round(Coverages[k] * Length);
		}
		return Count;
	}

	/**
	 * The mean length of the proteins whose short names are in Names (NaN if there are none).
	 */
	public double getMeanLength(HashSet Names) {
		double Total = 0;
		int Count = 0;
		for (int i = 0; i < ProteinNames.length; i++)
			if (Names.contains(getProteinNameFromFull(ProteinNames[i]))) {
				Total += GetProteinEnd(i) - TriePositions[i];
				Count++;
			}
		return Total / Count;
	}

	/**
	 * Counts the first residues of the proteins whose short names are in Names, indexed by letter
	 * from 'A' (index 12 is 'M').
	 */
	public int[] getStartAACounts(HashSet Names) {
		int[] Counts = new int[26];
		for (int i = 0; i < ProteinNames.length; i++) {
			// Empty proteins are skipped, since their start offset holds their '*' or the next
			// protein's first residue.
			if (GetProteinEnd(i) == TriePositions[i] || !Names.contains(getProteinNameFromFull(ProteinNames[i])))
				continue;
			// Lower-case residues count under their upper-case letter, and other bytes are
			// ignored.
			char First = Character.toUpperCase((char)Trie[TriePositions[i]]);
			if (First >= 'A' && First <= 'Z')
				Counts[First - 'A']++;
		}
		return Counts;
	}

	/**
	 * Finds every occurrence of each peptide. Returns a Hashtable from each peptide found to an
	 * ArrayList of locations in trie order; a location is Object[]{peptide with flanking residues
	 * ("K.PEPTIDE.R", '-' at a protein end), protein ID (Integer), offset in the protein (Integer),
	 * full protein name}. Peptides found nowhere are not keys; null entries are skipped.
	 */
	public Hashtable GetAllLocations(String[] Peptides) {
		return FindLocations(Peptides, 0);
	}

	/**
	 * As GetAllLocations, but a location may also differ from the peptide at one residue; element
	 * 0 then shows the database residues.
	 */
	public Hashtable GetAllLocations1MisMatch(String[] Peptides) {
		return FindLocations(Peptides, 1);
	}

	// ------------------------------------------------------------------------------------

	/**
	 * Scans every protein once per peptide length. A window with at most one mismatch matches
	 * its peptide exactly on the first or the second half, so windows are looked up by their
	 * halves and then checked residue by residue.
	 */
	private Hashtable FindLocations(String[] Peptides, int MaxMismatches) {
		// length -> {left half -> peptides, right half -> peptides}
		Hashtable ByLength = new Hashtable();
		HashSet Seen = new HashSet();
		for (int i = 0; i < Peptides.length; i++) {
			String Pep = Peptides[i];
			// Null, empty and repeated peptides are skipped, so each peptide is looked up once and
			// its locations are not listed twice.
			if (Pep == null || Pep.length() == 0 || !Seen.add(Pep))
				continue;
			Integer Length = Integer.valueOf(Pep.length());
			Hashtable[] Halves = (Hashtable[])ByLength.get(Length);
			if (Halves == null) {
				Halves = new Hashtable[] {new Hashtable(), new Hashtable()};
				ByLength.put(Length, Halves);
			}
			// With one mismatch allowed, the mismatch falls in at most one half, so the other half
			// matches exactly. A length of 7 splits into 3 and 4 residues.
			int Mid = Pep.length() / 2;
			// With no mismatches the key is the whole peptide, so each list holds that one peptide
			// and Peps.get(0) is it.
			AddToList(Halves[0], MaxMismatches == 0 ? Pep : Pep.substring(0, Mid), Pep);
			if (MaxMismatches > 0)
				AddToList(Halves[1], Pep.substring(Mid), Pep);
		}

		Hashtable Ret = new Hashtable();
		for (int ProteinID = 0; ProteinID < TriePositions.length; ProteinID++) {
			String Seq = getProteinSequence(ProteinID);
			// Proteins form the outer loop, Start rises, and each peptide has only one length, so
			// each peptide's locations come out in trie order.
			Enumeration Lengths = ByLength.keys();
			while (Lengths.hasMoreElements()) {
				Integer LengthObj = (Integer)Lengths.nextElement();
				int Length = LengthObj.intValue();
				int Mid = Length / 2;
				Hashtable[] Halves = (Hashtable[])ByLength.get(LengthObj);
				for (int Start = 0; Start + Length <= Seq.length(); Start++) {
					if (MaxMismatches == 0) {
						ArrayList Peps = (ArrayList)Halves[0].get(Seq.substring(Start, Start + Length));
						if (Peps != null)
							AddLocation(Ret, (String)Peps.get(0), Seq, ProteinID, Start, Length);
						continue;
					}
					// This is a set, so a peptide found by both halves is checked once per window.
					HashSet Candidates = new HashSet();
					ArrayList Left = (ArrayList)Halves[0].get(Seq.substring(Start, Start + Mid));
					if (Left != null)
						Candidates.addAll(Left);
					ArrayList Right = (ArrayList)Halves[1].get(Seq.substring(Start + Mid, Start + Length));
					if (Right != null)
						Candidates.addAll(Right);
					for (Object Candidate : Candidates) {
						String Pep = (String)Candidate;
						int Mismatches = 0;
						// Counting stops as soon as the limit is passed.
						for (int k = 0; k < Length && Mismatches <= MaxMismatches; k++)
							if (Pep.charAt(k) != Seq.charAt(Start + k))
								Mismatches++;
						if (Mismatches <= MaxMismatches)
							AddLocation(Ret, Pep, Seq, ProteinID, Start, Length);
					}
				}
			}
		}
		return Ret;
	}

	private void AddLocation(Hashtable Ret, String Pep, String Seq, int ProteinID, int Start, int Length) {
		char Prefix = Start > 0 ? Seq.charAt(Start - 1) : '-';
		char Suffix = Start + Length < Seq.length() ? Seq.charAt(Start + Length) : '-';
		// This is built from Seq, not Pep, so with a mismatch it shows the database residues.
		String WithFlanking = Prefix + "." + Seq.substring(Start, Start + Length) + "." + Suffix;
		Object[] Location = new Object[] {WithFlanking, Integer.valueOf(ProteinID), Integer.valueOf(Start), ProteinNames[ProteinID]};
		AddToList(Ret, Pep, Location);
	}

	private static void AddToList(Hashtable Table, Object Key, Object Value) {
		ArrayList List = (ArrayList)Table.get(Key);
		if (List == null) {
			List = new ArrayList();
			Table.put(Key, List);
		}
		List.add(Value);
	}

	/**
	 * The trie offset just past the protein's last residue: the next protein's start, or the end
	 * of the file, less the '*' that closes the protein.
	 */
	private int GetProteinEnd(int ProteinID) {
		int End = ProteinID + 1 < TriePositions.length ? TriePositions[ProteinID + 1] : Trie.length;
		// The check keeps End from going below the protein's start.
		if (End > TriePositions[ProteinID] && Trie[End - 1] == '*')
			End--;
		return End;
	}

	private String GetTrieString(int From, int To) {
		return new String(Trie, From, To - From, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	private static String GetIndexFileName(String TrieFileName) {
		return Utils.GetFileNameNoExtension(TrieFileName) + ".index";
	}

}
