package antibody;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Shared masses, scoring constants and sequence helpers of the antibody (Valens) pipeline.
 * Scaled masses are masses in Daltons times 1000, truncated to an int, so 57.02146 becomes 57021.
 */
public class AntibodyUtils {

	/**
	 * Monoisotopic residue masses, indexed by AA-'A': a copy of Utils.AAMasses in which the
	 * letters that are not one of the 20 standard residues (B, J, O, U, X, Z) weigh 0. Valens adds
	 * fixed modifications to these in place.
	 */
	public static double[] AAMasses = StandardResidueMasses();

	/**
	 * Works on a copy, so zeroing the letters below and Valens' in-place fixed mods never reach
	 * Utils.AAMasses.
	 */
	private static double[] StandardResidueMasses() {
		double[] Masses = Utils.AAMasses.clone();
		String NonStandard = "BJOUXZ";
		for (int i=0; i<NonStandard.length(); i++)
			Masses[NonStandard.charAt(i)-'A'] = 0.0;
		return Masses;
	}

	/**
	 * AAMasses scaled by 1000 and truncated, the same way Valens adds a fixed mod (57.021 adds 57021).
	 */
	public static int[] AAMassesScaled = new int[AAMasses.length];
	static {
		// Filled once at class load from AAMasses as it stands then. The cast truncates toward
		// zero, so 57.02146 gives 57021.
		for (int i=0; i<AAMasses.length; i++)
			AAMassesScaled[i] = (int)(AAMasses[i]*1000.0);
	}

	/**
	 * Lowest score of a group of PRM peaks; Valens learns it from the DB search results.
	 */
	public static double MIN_PEAK_GROUP_SCORE = 5.0;

	/**
	 * Fewest spectra that must support an extension.
	 */
	public static int MIN_PEAK_GROUP_SIZE = 3;

	/**
	 * Fewest residues a spectrum must share with a seed to be aligned to it.
	 */
	public static int MIN_OVERLAPPING_PEAKS = 5;

	/**
	 * Most spectra kept per alignment round.
	 */
	public static int MAX_ALIGNED_SPECTRA = 100;

	/**
	 * Penalty for a missing peak; 0 unless Valens -p sets APPLY_MATCH_PENALTY, in which case it is
	 * the mean PRM score of the loaded spectra.
	 */
	public static double MISSING_PEAK_PENALTY = 0.0;

	/**
	 * Lowest spectral alignment score kept; Valens learns it from true and false alignments.
	 */
	public static double MSALIGN_SCORE_CUTOFF = 0.0;

	/**
	 * Set by Valens -p.
	 */
	public static boolean APPLY_MATCH_PENALTY = false;

	/**
	 * Guesses the InsPecT protease from a spectrum file name: 'chymo' gives Chymotrypsin, else
	 * 'try' gives Trypsin, else None. Only the file name counts, not its directories, and case is
	 * ignored. Chymo is tested first because "chymotrypsin" contains "try".
	 * @param FileName
	 * @return Trypsin, Chymotrypsin or None
	 */
	public static String DetermineDigestTypeInspect(String FileName) {
		// getName drops the directories, so a folder such as "trypsin_runs" does not decide the
		// protease.
		String Name = new File(FileName).getName().toLowerCase();
		// This test must stay before the "try" test, or every chymotrypsin file would be taken as
		// Trypsin.
		if (Name.indexOf("chymo") >= 0)
			return "Chymotrypsin";
		if (Name.indexOf("try") >= 0)
			return "Trypsin";
		return "None";
	}

	/**
	 * Splits a sequence into residues. A bracketed mass such as [186.08] is one entry, brackets
	 * kept; every other character is an entry of its own. "A[50]C" gives A, [50], C.
	 * @param Seq
	 * @return the residues in order
	 */
	public static String[] SplitStringtoAA(String Seq) {
		ArrayList AAs = new ArrayList();
		int i = 0;
		while (i < Seq.length()) {
			if (Seq.charAt(i) == '[') {
				int End = Seq.indexOf(']', i);
				// An unclosed bracket takes the rest of the string as one entry, so "A[50" gives A
				// and [50.
				if (End < 0)
					End = Seq.length()-1;
				AAs.add(Seq.substring(i, End+1));
				i = End+1;
			} else {
				AAs.add(Seq.substring(i, i+1));
				i++;
			}
		}
		String[] Ret = new String[AAs.size()];
		for (i=0; i<Ret.length; i++)
			Ret[i] = (String)AAs.get(i);
		return Ret;
	}

	/**
	 * Scaled mass of one entry of SplitStringtoAA: a residue letter or a bracketed mass.
	 */
	private static int GetAAMassScaled(String AA) {
		if (AA.charAt(0) == '[')
			return (int)(Double.parseDouble(AA.substring(1, AA.length()-1))*1000.0);
		// A non-standard letter gives 0, so it adds no mass to the ladder.
		return AAMassesScaled[AA.charAt(0)-'A'];
	}

	/**
	 * Scaled prefix residue masses of a sequence, from 0 to the whole residue mass, so n residues
	 * give n+1 PRMs. "GA" gives 0, 57021, 128058.
	 * @param Seq
	 * @return the scaled PRMs
	 */
	public static int[] GetSeqPRMScaled(String Seq) {
		String[] AAs = SplitStringtoAA(Seq);
		// PRMs[0] keeps Java's default 0. An empty Seq gives just {0}.
		int[] PRMs = new int[AAs.length+1];
		for (int i=0; i<AAs.length; i++)
			PRMs[i+1] = PRMs[i] + GetAAMassScaled(AAs[i]);
		return PRMs;
	}

	/**
	 * Scaled mass of a sequence: the sum of its residue masses, no water, like Utils.GetSeqMass.
	 * It equals the last of GetSeqPRMScaled.
	 * @param Seq
	 * @return the scaled mass
	 */
	public static int GetSeqMassScaled(String Seq) {
		int[] PRMs = GetSeqPRMScaled(Seq);
		// An empty Seq gives 0.
		return PRMs[PRMs.length-1];
	}

	/**
	 * Marks each PRM with '1' if an oracle PRM lies within Tolerance Daltons of it, else '0'.
	 * Both arrays are scaled; the string has one character per entry of PRMs.
	 * @param OraclePRMs
	 * @param PRMs
	 * @param Tolerance in Daltons
	 * @return the string of 0s and 1s
	 */
	public static String GetNumCorrectString(int[] OraclePRMs, int[] PRMs, double Tolerance) {
		String Ret = "";
		// Each PRM is marked on its own, so one oracle PRM can mark several close PRMs with '1'.
		for (int i=0; i<PRMs.length; i++) {
			char Bit = '0';
			for (int j=0; j<OraclePRMs.length; j++) {
				if (EquivalentScaled(PRMs[i], OraclePRMs[j], Tolerance)) {
					Bit = '1';
					break;
				}
			}
			Ret += Bit;
		}
		return Ret;
	}

	/**
	 * Finds the pair of standard residues whose scaled mass is closest to Mass. A pair farther
	 * than Tolerance Daltons is not taken, and the mass is given back in brackets instead
	 * ([Mass/1000]). On a tie the pair first in alphabetical order wins.
	 * @param Mass scaled mass
	 * @param Tolerance in Daltons
	 * @return two residues, e.g. "GG" for 114043, or the bracketed mass
	 */
	public static String FindClosestDoubleAAScaledSeqs(int Mass, double Tolerance) {
		String Best = null;
		int BestDiff = Integer.MAX_VALUE;
		for (int i=0; i<AAMassesScaled.length; i++) {
			// Letters of mass 0 (the non-standard ones) are never paired.
			if (AAMasses[i] == 0.0)
				continue;
			for (int j=0; j<AAMassesScaled.length; j++) {
				if (AAMasses[j] == 0.0)
					continue;
				int Diff = Math.abs(AAMassesScaled[i]+AAMassesScaled[j]-Mass);
				// Both orders of a pair are tried. Strict < keeps the first best pair met, i over
				// j, so "AG" wins over "GA".
				if (Diff < BestDiff) {
					BestDiff = Diff;
					Best = ""+(char)('A'+i)+(char)('A'+j);
				}
			}
		}
		// Tolerance is in Daltons, so it is scaled to compare with BestDiff. 186079 with no pair
		// close enough gives "[186.079]".
		if (BestDiff > Tolerance*1000.0)
			return "["+(Mass/1000.0)+"]";
		return Best;
	}

	/**
	 * Local alignment of two sequences by mass. Row i stands for PRM i of Seq1 and column j for
	 * PRM j of Seq2 (GetSeqPRMScaled). Every cell can start an alignment with score 1. A cell
	 * extends the cell (i-a,j-b), 1<=a<=MaxAA1 and 1<=b<=MaxAA2, with score +1 when those a
	 * residues of Seq1 weigh the same as those b residues of Seq2 within Tolerance Daltons. So a
	 * score counts the PRMs the two sequences share along the path.
	 * @param Seq1
	 * @param Seq2
	 * @param Tolerance in Daltons
	 * @param MaxAA1 most residues of Seq1 in one step
	 * @param MaxAA2 most residues of Seq2 in one step
	 * @return {int[][] prevCell, int[][] scores}; prevCell holds the previous cell as
	 * row*columns+column, or -1 where the alignment starts
	 */
	public static Object[] GetLongestAlignmentDetailedSeqs(String Seq1, String Seq2, double Tolerance, int MaxAA1, int MaxAA2) {
		int[] PRMs1 = GetSeqPRMScaled(Seq1);
		int[] PRMs2 = GetSeqPRMScaled(Seq2);
		int Cols = PRMs2.length;
		int[][] Scores = new int[PRMs1.length][Cols];
		int[][] PrevCell = new int[PRMs1.length][Cols];
		for (int i=0; i<PRMs1.length; i++) {
			for (int j=0; j<Cols; j++) {
				Scores[i][j] = 1;
				PrevCell[i][j] = -1;
				// a<=i and b<=j keep the indexes in range, so row 0 and column 0 can only start an
				// alignment.
				for (int a=1; a<=MaxAA1 && a<=i; a++) {
					for (int b=1; b<=MaxAA2 && b<=j; b++) {
						// Mass of residues i-a..i-1 of Seq1 against that of residues j-b..j-1 of
						// Seq2.
						int Diff = Math.abs((PRMs1[i]-PRMs1[i-a]) - (PRMs2[j]-PRMs2[j-b]));
						// Strict > keeps the first predecessor found, the smallest a and then the
						// smallest b, when scores tie.
						if (Diff <= Tolerance*1000.0 && Scores[i-a][j-b]+1 > Scores[i][j]) {
							Scores[i][j] = Scores[i-a][j-b]+1;
							// Decode with row = value / Cols and column = value % Cols.
							PrevCell[i][j] = (i-a)*Cols + (j-b);
						}
					}
				}
			}
		}
		Object[] Ret = new Object[2];
		Ret[0] = PrevCell;
		Ret[1] = Scores;
		return Ret;
	}

	/**
	 * Best local alignment (Smith-Waterman) of two sequences: match +1, mismatch -1, gap -1. The
	 * first best-scoring cell, row by row, ends the alignment.
	 * @param Seq
	 * @param DBSeq
	 * @return {matches, start in Seq, end in Seq, start in DBSeq, end in DBSeq}, ends exclusive;
	 * all 0 when the sequences share no residue
	 */
	public static int[] getBestSeqAlignment(String Seq, String DBSeq) {
		int N = Seq.length();
		int M = DBSeq.length();
		int[][] Score = new int[N+1][M+1];
		// 0 start, 1 diagonal, 2 gap in DBSeq (up), 3 gap in Seq (left)
		int[][] Move = new int[N+1][M+1];
		int BestScore = 0;
		int BestI = 0;
		int BestJ = 0;
		for (int i=1; i<=N; i++) {
			for (int j=1; j<=M; j++) {
				// Row and column 0 stand for the empty prefixes, so cell (i,j) compares characters
				// i-1 and j-1.
				int Diag = Score[i-1][j-1] + (Seq.charAt(i-1) == DBSeq.charAt(j-1) ? 1 : -1);
				int Up = Score[i-1][j] - 1;
				int Left = Score[i][j-1] - 1;
				// The floor at 0 is what makes the alignment local: a negative-scoring prefix is
				// dropped.
				Score[i][j] = 0;
				// Each later test needs a strictly higher score, so ties prefer diagonal, then up,
				// then left.
				if (Diag > Score[i][j]) { Score[i][j] = Diag; Move[i][j] = 1; }
				if (Up > Score[i][j]) { Score[i][j] = Up; Move[i][j] = 2; }
				if (Left > Score[i][j]) { Score[i][j] = Left; Move[i][j] = 3; }
				// Strict > keeps the first best cell in row order.
				if (Score[i][j] > BestScore) {
					BestScore = Score[i][j];
					BestI = i;
					BestJ = j;
				}
			}
		}
		int Matches = 0;
		int i = BestI;
		int j = BestJ;
		// Every cell with a score above 0 has a move set, and the trace stops at the first 0 cell.
		// A mismatching diagonal step counts no match.
		while (Score[i][j] > 0) {
			if (Move[i][j] == 1) {
				if (Seq.charAt(i-1) == DBSeq.charAt(j-1))
					Matches++;
				i--;
				j--;
			} else if (Move[i][j] == 2) {
				i--;
			} else {
				j--;
			}
		}
		// The trace stopped at the start cell, so i and j are 0-based starts and BestI and BestJ
		// exclusive ends. With no shared residue no cell scores, and all five are 0.
		int[] Ret = {Matches, i, BestI, j, BestJ};
		return Ret;
	}

	/**
	 * Joins the keys of a table, as text, with Delim between them, in the table's order.
	 * @param Table
	 * @param Delim
	 * @return the joined keys, empty for an empty table
	 */
	public static String GetHashtableStringKeys(Hashtable Table, String Delim) {
		String Ret = "";
		// Hashtable order is neither sorted nor insertion order.
		Enumeration Keys = Table.keys();
		while (Keys.hasMoreElements()) {
			if (Ret.length() > 0)
				Ret += Delim;
			Ret += Keys.nextElement();
		}
		return Ret;
	}

	/**
	 * Reads every line of a file.
	 * @param FileName
	 * @return the lines, or null if the file cannot be read
	 */
	public static String[] LoadEachFileLine(String FileName) {
		ArrayList Lines = new ArrayList();
		try {
			// A missing file raises FileNotFoundException, an IOException, so it also gives null.
			BufferedReader Buf = new BufferedReader(new FileReader(FileName));
			String Line = Buf.readLine();
			while (Line != null) {
				Lines.add(Line);
				Line = Buf.readLine();
			}
			Buf.close();
		} catch (IOException E) {
			E.printStackTrace();
			return null;
		}
		String[] Ret = new String[Lines.size()];
		for (int i=0; i<Ret.length; i++)
			Ret[i] = (String)Lines.get(i);
		return Ret;
	}

	/**
	 * Writes the lines of all the files, in order, into one file, each line ended by a newline
	 * so a file without a final newline does not run into the next.
	 * @param FileNames
	 * @param OutputFileName
	 * @return false if a file cannot be read or written
	 */
	public static boolean concatenateFiles(String[] FileNames, String OutputFileName) {
		try {
			// FileWriter replaces an existing output file.
			FileWriter Writer = new FileWriter(OutputFileName);
			for (int i=0; i<FileNames.length; i++) {
				BufferedReader Buf = new BufferedReader(new FileReader(FileNames[i]));
				String Line = Buf.readLine();
				while (Line != null) {
					// Always "\n", whatever the line ending of the input or platform.
					Writer.write(Line+"\n");
					Line = Buf.readLine();
				}
				Buf.close();
			}
			Writer.close();
		} catch (IOException E) {
			E.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Maps the DB search results of spectra onto the proteins of a database. Each spectrum with a
	 * DB annotation gives its peptide (SpectrumNode.getDBAnnotation); spectra without one are
	 * skipped.
	 * @param Spectra
	 * @param DB
	 * @param AllowMismatch also take locations that differ from the peptide at one residue
	 * @param Debug print each peptide and its locations
	 * @return Object[]{ProteinIDs, Peptides, Peptide2ProteinIDs}, three Hashtables. ProteinIDs maps
	 * each protein ID (Integer) to the ArrayList of its peptides; Peptides maps each peptide to the
	 * ArrayList of the indexes (Integer) in Spectra of its spectra; Peptide2ProteinIDs maps each
	 * peptide to its locations as TrieDB.GetAllLocations gives them, Object[]{flanked peptide,
	 * protein ID (Integer), offset, protein name}. A peptide found in no protein is in none of them.
	 */
	public static Object[] createSeedsFromDBSearchResults(SpectrumNode[] Spectra, zalmeFen.TrieDB DB, boolean AllowMismatch, boolean Debug) {
		Hashtable Peptides = new Hashtable();
		for (int i=0; i<Spectra.length; i++) {
			String Peptide = Spectra[i].getDBAnnotation();
			if (Peptide == null)
				continue;
			// Spectra are grouped by the exact annotation text.
			if (!Peptides.containsKey(Peptide))
				Peptides.put(Peptide, new ArrayList());
			((ArrayList)Peptides.get(Peptide)).add(Integer.valueOf(i));
		}

		String[] PeptideList = new String[Peptides.size()];
		Enumeration Keys = Peptides.keys();
		// The enumeration has exactly Peptides.size() keys, so the array is filled in table order.
		for (int i=0; i<PeptideList.length; i++)
			PeptideList[i] = (String)Keys.nextElement();
		Hashtable Peptide2ProteinIDs = AllowMismatch ? DB.GetAllLocations1MisMatch(PeptideList) : DB.GetAllLocations(PeptideList);

		Hashtable ProteinIDs = new Hashtable();
		for (int i=0; i<PeptideList.length; i++) {
			ArrayList Locations = (ArrayList)Peptide2ProteinIDs.get(PeptideList[i]);
			if (Locations == null) {
				if (Debug) System.out.println(PeptideList[i]+" is in no protein");
				// Removing from the table does not disturb this loop, which walks PeptideList.
				Peptides.remove(PeptideList[i]);
				continue;
			}
			for (int j=0; j<Locations.size(); j++) {
				// Element 1 of each location is the protein ID.
				Integer ProteinID = (Integer)((Object[])Locations.get(j))[1];
				if (Debug) System.out.println(PeptideList[i]+" -> "+((Object[])Locations.get(j))[0]+" in "+ProteinID);
				if (!ProteinIDs.containsKey(ProteinID))
					ProteinIDs.put(ProteinID, new ArrayList());
				ArrayList ProteinPeptides = (ArrayList)ProteinIDs.get(ProteinID);
				// A peptide found at several places in one protein is listed once for it.
				if (!ProteinPeptides.contains(PeptideList[i]))
					ProteinPeptides.add(PeptideList[i]);
			}
		}

		Object[] Ret = new Object[3];
		Ret[0] = ProteinIDs;
		Ret[1] = Peptides;
		Ret[2] = Peptide2ProteinIDs;
		return Ret;
	}

	/**
	 * True when two scaled masses (Da x 1000) lie within Tolerance daltons of each other.
	 */
	public static boolean EquivalentScaled(int MassA, int MassB, double Tolerance) {
		// Tolerance is in Daltons, so 0.5 allows a difference of up to 500.
		return Math.abs(MassA - MassB) <= Tolerance * 1000.0;
	}

	/**
	 * Compares the scaled PRM ladders of two sequences: 0 when they have as many PRMs and each
	 * pair is equivalent within Tolerance, so I/L and mass-equal residue pairs compare equal.
	 * Otherwise the sign follows the first differing PRM, or the shorter ladder.
	 */
	public static int CompareToPRMs(String SeqA, String SeqB, double Tolerance) {
		int[] PRMsA = GetSeqPRMScaled(SeqA);
		int[] PRMsB = GetSeqPRMScaled(SeqB);
		// Ladders of different length never compare equal, so "GG" and "N" differ even though
		// their masses agree.
		if (PRMsA.length != PRMsB.length)
			return PRMsA.length - PRMsB.length;
		for (int i = 0; i < PRMsA.length; i++)
			if (!EquivalentScaled(PRMsA[i], PRMsB[i], Tolerance))
				return PRMsA[i] < PRMsB[i] ? -1 : 1;
		return 0;
	}

	/**
	 * Scores a sequence against a PRM spectrum: the sequence's PRM ladder is shifted so that one
	 * of its PRMs sits on one of the spectrum's, and the scores of the spectrum PRMs that the
	 * shifted ladder hits (one per ladder PRM) are summed. Returns the best sum over all shifts
	 * that hit at least two PRMs, or -1 when none does.
	 */
	public static double AlignmentScoreSpecAlign(String Seq, PRMSpectrum Spectrum, double Tolerance) {
		int[] SeqPRMs = GetSeqPRMScaled(Seq);
		double Best = -1;
		for (int i = 0; i < SeqPRMs.length; i++) {
			for (int j = 0; j < Spectrum.PRMs.length; j++) {
				// Every pair of a sequence PRM and a spectrum PRM gives one shift that puts them
				// together.
				int Shift = Spectrum.PRMs[j] - SeqPRMs[i];
				double Score = 0;
				int Hits = 0;
				for (int a = 0; a < SeqPRMs.length; a++) {
					for (int b = 0; b < Spectrum.PRMs.length; b++) {
						if (EquivalentScaled(SeqPRMs[a] + Shift, Spectrum.PRMs[b], Tolerance)) {
							Score += Spectrum.PRMScores[b];
							Hits++;
							// Each ladder PRM takes only the first spectrum PRM it matches. One
							// spectrum PRM may still be counted for two ladder PRMs.
							break;
						}
					}
				}
				// The anchored pair is always a hit, so at least one more PRM must match. Best
				// starts at -1, so a sum of -1 or less is never kept.
				if (Hits >= 2 && Score > Best)
					Best = Score;
			}
		}
		return Best;
	}

}
