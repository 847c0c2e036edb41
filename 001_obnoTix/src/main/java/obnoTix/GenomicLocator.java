package obnoTix;

import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.util.ArrayList;

/**
 * Holds the layout of genomic locations of peptides. A location is an Object[] of
 * GenomicColumns.NumColumns elements, indexed by the GenomicColumns constants.
 */
public class GenomicLocator {

	/**
	 * The columns of a genomic location, in the order they are written to a locations file. One
	 * location is one tab-separated line; a '#' line is a header or comment. Coordinates are
	 * 0-based and half-open (Start inclusive, End exclusive), Strand is 1 for forward and 0 for
	 * reverse. An empty value (null) is written as '*'.
	 */
	public static class GenomicColumns {
		/**
		 * NumColumns, the index constants and GenomicHeader must stay in step. LoadFromString and
		 * toString walk indexes 0 to NumColumns-1.
		 */
		public static final int NumColumns = 14;
		public static final int SequenceName = 0;		//String
		public static final int Start = 1;				//Integer
		public static final int End = 2;				//Integer
		public static final int Strand = 3;				//Integer, 1 forward, 0 reverse
		public static final int Peptide = 4;			//String
		public static final int ProteinName = 5;		//String
		public static final int IsUnique = 6;			//Boolean
		public static final int IsNovel = 7;			//Boolean
		public static final int LocationCount = 8;		//Integer, number of places the peptide maps to
		public static final int SpectrumCount = 9;		//Integer
		public static final int BestSpecProb = 10;		//Double, may be null
		public static final int BestLocalFDR = 11;		//Double, may be null
		public static final int BestSpectrumScanNum = 12;	//Integer
		public static final int Splices = 13;			//String of introns "a-b" (space or comma separated), null when unspliced

		public static final String EmptyValue = "*";

		public static final String GenomicHeader = "#SequenceName\tStart\tEnd\tStrand\tPeptide\tProteinName\tIsUnique\tIsNovel\tLocationCount\tSpectrumCount\tBestSpecProb\tBestLocalFDR\tBestSpectrumScanNum\tSplices\n";

		/**
		 * The older layout, as in the early cluster files: Peptide, ProteinName, SequenceName,
		 * Start, End, Strand ('+' or '-'), IsUnique, SpectrumCount, BestLocalFDR,
		 * BestSpectrumScanNum. It has no IsNovel, LocationCount, BestSpecProb or Splices; those
		 * stay null.
		 */
		public static final int OldNumColumns = 10;

		/**
		 * Parses one line of a locations file. Returns null, after a warning, for a line with too
		 * few columns or a value that does not parse.
		 */
		public static Object[] LoadFromString(String Line) {
			// Columns past NumColumns are ignored. An empty value must be written as '*':
			// ParseInteger on "" throws and drops the line with a warning, and ParseString keeps
			// "" rather than null.
			String[] Bits = Line.split("\t");
			if (Bits.length < NumColumns) {
				ErrorThrower.ThrowWarning(12, Line);
				return null;
			}
			Object[] Loc = new Object[NumColumns];
			try {
				Loc[SequenceName] = ParseString(Bits[SequenceName]);
				Loc[Start] = ParseInteger(Bits[Start]);
				Loc[End] = ParseInteger(Bits[End]);
				Loc[Strand] = ParseInteger(Bits[Strand]);
				Loc[Peptide] = ParseString(Bits[Peptide]);
				Loc[ProteinName] = ParseString(Bits[ProteinName]);
				// Boolean.parseBoolean gives false for any text other than "true" (in any case),
				// so "yes" loads as false without a warning.
				Loc[IsUnique] = ParseBoolean(Bits[IsUnique]);
				Loc[IsNovel] = ParseBoolean(Bits[IsNovel]);
				Loc[LocationCount] = ParseInteger(Bits[LocationCount]);
				Loc[SpectrumCount] = ParseInteger(Bits[SpectrumCount]);
				Loc[BestSpecProb] = ParseDouble(Bits[BestSpecProb]);
				Loc[BestLocalFDR] = ParseDouble(Bits[BestLocalFDR]);
				Loc[BestSpectrumScanNum] = ParseInteger(Bits[BestSpectrumScanNum]);
				Loc[Splices] = ParseString(Bits[Splices]);
			} catch (NumberFormatException E) {
				ErrorThrower.ThrowWarning(12, Line);
				return null;
			}
			return Loc;
		}

		/**
		 * Parses one line of the older layout (see OldNumColumns) into a location of the current
		 * layout. Returns null, after a warning, for a line that does not parse.
		 */
		public static Object[] LoadFromOldFmtString(String Line) {
			String[] Bits = Line.split("\t");
			if (Bits.length < OldNumColumns) {
				ErrorThrower.ThrowWarning(12, Line);
				return null;
			}
			Object[] Loc = new Object[NumColumns];
			try {
				Loc[Peptide] = ParseString(Bits[0]);
				Loc[ProteinName] = ParseString(Bits[1]);
				Loc[SequenceName] = ParseString(Bits[2]);
				// Coordinates are copied as they stand, with no change of base.
				Loc[Start] = ParseInteger(Bits[3]);
				Loc[End] = ParseInteger(Bits[4]);
				// A strand other than "+" or "-" rejects the line.
				if (Bits[5].compareTo("+") == 0)
					Loc[Strand] = new Integer(1);
				else if (Bits[5].compareTo("-") == 0)
					Loc[Strand] = new Integer(0);
				else {
					ErrorThrower.ThrowWarning(12, Line);
					return null;
				}
				Loc[IsUnique] = ParseBoolean(Bits[6]);
				Loc[SpectrumCount] = ParseInteger(Bits[7]);
				Loc[BestLocalFDR] = ParseDouble(Bits[8]);
				Loc[BestSpectrumScanNum] = ParseInteger(Bits[9]);
			} catch (NumberFormatException E) {
				ErrorThrower.ThrowWarning(12, Line);
				return null;
			}
			return Loc;
		}

		/**
		 * Loads every location of a locations file, skipping blank, '#' and unparsable lines.
		 */
		public static ArrayList LoadFromFile(String FileName) {
			ArrayList Ret = new ArrayList();
			BufferedReader Buf = Utils.openBufferedReader(FileName);
			String Line = Utils.readNextLine(Buf, FileName);
			while (Line != null) {
				// Trimming first means a '#' after leading white space still marks a comment.
				Line = Line.trim();
				if (Line.length() > 0 && Line.charAt(0) != '#') {
					Object[] Loc = LoadFromString(Line);
					if (Loc != null)
						Ret.add(Loc);
				}
				Line = Utils.readNextLine(Buf, FileName);
			}
			Utils.closeBufferedReader(Buf, FileName);
			return Ret;
		}

		/**
		 * Joins all the columns with Separator, writing null as '*'. With a tab this is the line
		 * LoadFromString reads.
		 */
		public static String toString(Object[] Location, String Separator) {
			// Booleans are written as "true"/"false", which ParseBoolean reads back.
			String Ret = "";
			for (int i = 0; i < NumColumns; i++) {
				if (i > 0) Ret += Separator;
				if (Location[i] == null)
					Ret += EmptyValue;
				else
					Ret += Location[i].toString();
			}
			return Ret;
		}

		/**
		 * Writes the location as GFF lines (1-based, inclusive), one CDSpart line per piece
		 * between its introns, each with Header as its Parent. The score column holds
		 * BestLocalFDR. Every line ends with a newline.
		 */
		public static String toGFFFileLine(Object[] Location, String Header) {
			// Start is 0-based and End exclusive, so the GFF range is Start+1 to End unchanged.
			// For example, Start 99 and End 120 become 100 to 120. Each piece is shifted the same
			// way.
			int LocStart = ((Integer) Location[Start]).intValue();
			int LocEnd = ((Integer) Location[End]).intValue();
			String StrandString = (((Integer) Location[Strand]).intValue() == 1) ? "+" : "-";
			// A null BestLocalFDR becomes '.', GFF's mark for no score.
			String Score = (Location[BestLocalFDR] == null) ? "." : Location[BestLocalFDR].toString();
			String Rest = "\tobnoTix\tCDSpart\t";
			String Atts = "\t" + Score + "\t" + StrandString + "\t.\tParent=" + Header + ";Peptide=" + Location[Peptide] + "\n";

			//each intron "a-b" ends one piece at a and starts the next at b
			int[][] Pieces = Utils.GetSpliceInfo((String) Location[Splices], ((Integer) Location[Strand]).intValue(), LocStart, LocEnd);
			String Ret = "";
			for (int i = 0; i < Pieces.length; i++)
				Ret += Location[SequenceName] + Rest + (Pieces[i][0] + 1) + "\t" + Pieces[i][1] + Atts;
			return Ret;
		}

		/**
		 * Two locations are the same when the same peptide lies at the same place: sequence,
		 * start, end, strand and splices.
		 */
		public static boolean IsSameLocation(Object[] Loc1, Object[] Loc2) {
			// ProteinName and the counts are not compared, so one place reached through two
			// proteins is one location.
			return SameValue(Loc1[SequenceName], Loc2[SequenceName]) && SameValue(Loc1[Start], Loc2[Start])
					&& SameValue(Loc1[End], Loc2[End]) && SameValue(Loc1[Strand], Loc2[Strand])
					&& SameValue(Loc1[Peptide], Loc2[Peptide]) && SameValue(Loc1[Splices], Loc2[Splices]);
		}

		/**
		 * Returns the index of the first location in Locations that IsSameLocation as Location, or
		 * -1.
		 */
		public static int indexOf(ArrayList Locations, Object[] Location) {
			for (int i = 0; i < Locations.size(); i++) {
				if (IsSameLocation((Object[]) Locations.get(i), Location))
					return i;
			}
			return -1;
		}

		/**
		 * Inserts Location into Locations, kept sorted by Start and then End. A location equal in
		 * both goes after the ones already there. Returns the list.
		 */
		public static ArrayList InsertInOrder(ArrayList Locations, Object[] Location) {
			// The scan runs from the end, so locations added in order cost one comparison each,
			// and ties keep their arrival order. Example: inserting (10,25) into
			// (5,9),(10,20),(10,30) puts it just before (10,30).
			int LocStart = ((Integer) Location[Start]).intValue();
			int LocEnd = ((Integer) Location[End]).intValue();
			int i = Locations.size();
			while (i > 0) {
				Object[] Prev = (Object[]) Locations.get(i - 1);
				int PrevStart = ((Integer) Prev[Start]).intValue();
				int PrevEnd = ((Integer) Prev[End]).intValue();
				if (PrevStart < LocStart || (PrevStart == LocStart && PrevEnd <= LocEnd))
					break;
				i--;
			}
			Locations.add(i, Location);
			return Locations;
		}

		private static boolean SameValue(Object A, Object B) {
			// Two nulls count as the same, so two unspliced locations match on Splices.
			if (A == null) return B == null;
			return A.equals(B);
		}

		private static String ParseString(String Value) {
			if (Value.compareTo(EmptyValue) == 0) return null;
			return Value;
		}

		private static Integer ParseInteger(String Value) {
			if (Value.compareTo(EmptyValue) == 0) return null;
			// A value that is neither '*' nor a number throws NumberFormatException. The Load
			// methods catch it and turn it into a warning.
			return new Integer(Integer.parseInt(Value));
		}

		private static Double ParseDouble(String Value) {
			if (Value.compareTo(EmptyValue) == 0) return null;
			return new Double(Double.parseDouble(Value));
		}

		private static Boolean ParseBoolean(String Value) {
			if (Value.compareTo(EmptyValue) == 0) return null;
			return new Boolean(Boolean.parseBoolean(Value));
		}
	}
}
