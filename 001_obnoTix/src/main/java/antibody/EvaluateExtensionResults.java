/*
 * Scores peptide-extension results against a hard-coded oracle sequence and prints summary
 * statistics. An optional set of Inspect result files is first mapped onto the oracle to build
 * per-residue counts: coverage, junction crossings (transitions) and how far peptides reach past
 * each junction. The tab-delimited results file is then read one seed per row, and each seed is
 * placed on the oracle by string search. Its extension length, number of correct residues and a
 * per-residue correctness string feed totals, positional accuracy tallies and per-position arrays.
 * main needs -r, and both of its branches end in EvaluateSimple.
 */
package antibody;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;

public class EvaluateExtensionResults {
	
	/**
	 * Column indexes for the tab-delimited rows that EvaluateSimple reads; Evaluate reads its rows
	 * with fixed indexes instead. The fields are static but not final, so any code can reassign
	 * them and change how later rows are parsed.
	 */
	public static class ExtensionColumnsSimple {
		public static int SeedSeq = 0;
		public static int OracleSeq = 1;
		public static int ExtendedSeq = 2;
		public static int NumExtended = 3;
		public static int NumCorrect = 4;
		public static int OraclePRMs = 5;
		public static int FinalPRMs = 6;
		public static int FullPRMSpectrum = 7;
		public static int PRMSpectrumScores = 8;
	}
	
	public static String UsageInfo = "java antibody.EvaluateExtensionResults \n  -r [FileName] Tab delimited file containing extension results\n\nOptional:\n" + 
	                                 "  -i [Dir] Oracle Inspect Results, to determine coverage of each seed\n";

	/**
	 * Reads a results file in which column 0 is the seed, 1 the recruited count, 15 the extension
	 * length, 16 the correct count and 17 a correctness string. Any parse or index error on a row
	 * is caught below, which prints the error and returns before any summary is printed.
	 */
	public static void Evaluate(String ResultsFile, String InspectDir) {
		// Coverage, Extendability, Extendable, ExtensionLengths and ExtensionAccuracies are all
		// indexed by 0-based residue position in the oracle sequence.
		int[] Coverage = new int["QVQLKESGPGLVAPSQSLSITCTVSGFSLTSYGVSWVRQPPGKGLEWLGVIWGDGSTNYHSALISRLSISKDNSKSQVFLKLNSLQTDDTATYYCAKGGYRFYYAMDYWGQGTSVTVSSAKTTPPSVYPLAPGSAAQTNSMVTLGCLVKGYFPEPVTVTWNSGSLSSGVHTFPAVLQSDLYTLSSSVTVPSSTWPSQTVTCNVAHPASSTKVDKKIVPRDCGCKPCICTVPEVSSVFIFPPKPKDVLTITLTPKVTCVVVDISKDDPEVQFSWFVDDVEVHTAQTQPREEQFNSTFRSVSELPIMHQDWLNGKEFKCRVNSAAFPAPIEKTISKTKGRPKAPQVYTIPPPKEQMAKDKVSLTCMITDFFPEDITVEWQWNGQPAENYKNTQPIMDTDGSYFVYSKLNVQKSNWEAGNTFTCSVLHEGLHNHHTEKSLSHSPGK".length()]; 
		// Second index is the number of peptide residues from a junction to the peptide's
		// C-terminal end, so it must stay below 40.
		int[][] Extendability = new int["QVQLKESGPGLVAPSQSLSITCTVSGFSLTSYGVSWVRQPPGKGLEWLGVIWGDGSTNYHSALISRLSISKDNSKSQVFLKLNSLQTDDTATYYCAKGGYRFYYAMDYWGQGTSVTVSSAKTTPPSVYPLAPGSAAQTNSMVTLGCLVKGYFPEPVTVTWNSGSLSSGVHTFPAVLQSDLYTLSSSVTVPSSTWPSQTVTCNVAHPASSTKVDKKIVPRDCGCKPCICTVPEVSSVFIFPPKPKDVLTITLTPKVTCVVVDISKDDPEVQFSWFVDDVEVHTAQTQPREEQFNSTFRSVSELPIMHQDWLNGKEFKCRVNSAAFPAPIEKTISKTKGRPKAPQVYTIPPPKEQMAKDKVSLTCMITDFFPEDITVEWQWNGQPAENYKNTQPIMDTDGSYFVYSKLNVQKSNWEAGNTFTCSVLHEGLHNHHTEKSLSHSPGK".length()][40];
		// Transitions[i] counts peptides that span the junction between residues i and i+1, so
		// there is one fewer slot than residues.
		int[] Transitions = new int[Coverage.length-1];
		int[] Extendable = new int[Coverage.length];
		
		
		String[] FileNames = null;
		// InspectDir may be a directory, in which case every entry is loaded as a results file
		// with its directory path prefixed, or a single file path.
		if (InspectDir != null) {
			File Dir = new File(InspectDir);
			if (Dir.isDirectory()) {
				FileNames = Dir.list();
				for (int i = 0; i < FileNames.length; i++) {
					FileNames[i] = InspectDir + File.separator + FileNames[i];
				}
			} else {
				FileNames = new String[1];
				FileNames[0] = InspectDir;
			}
		}
		
		int[] ExtensionLengths = new int[Coverage.length];
		double[] ExtensionAccuracies = new double[Coverage.length];
		
		//load in inspect results 
		if (InspectDir != null) {
			for (int i = 0; i < FileNames.length; i++) {
				String CurrFile = FileNames[i];
				System.out.println(CurrFile);
				InspectAnnotation[] Anns = InspectAnnotation.LoadInspectResultsFile(CurrFile);
				System.out.println("Loaded: " + Anns.length);
				for (int k = 0; k < Anns.length; k++) {
					String Peptide = Anns[k].Annotation;
					//locate the peptide in the oracle sequence
					int Loc = "QVQLKESGPGLVAPSQSLSITCTVSGFSLTSYGVSWVRQPPGKGLEWLGVIWGDGSTNYHSALISRLSISKDNSKSQVFLKLNSLQTDDTATYYCAKGGYRFYYAMDYWGQGTSVTVSSAKTTPPSVYPLAPGSAAQTNSMVTLGCLVKGYFPEPVTVTWNSGSLSSGVHTFPAVLQSDLYTLSSSVTVPSSTWPSQTVTCNVAHPASSTKVDKKIVPRDCGCKPCICTVPEVSSVFIFPPKPKDVLTITLTPKVTCVVVDISKDDPEVQFSWFVDDVEVHTAQTQPREEQFNSTFRSVSELPIMHQDWLNGKEFKCRVNSAAFPAPIEKTISKTKGRPKAPQVYTIPPPKEQMAKDKVSLTCMITDFFPEDITVEWQWNGQPAENYKNTQPIMDTDGSYFVYSKLNVQKSNWEAGNTFTCSVLHEGLHNHHTEKSLSHSPGK".indexOf(Peptide);
					if (Loc >= 0) {
						for (int j = 0; j < Peptide.length(); j++) {
							Coverage[j+Loc]++;
							
							// The last residue of a peptide has no following junction inside that
							// peptide, so it adds coverage but no transition.
							if (j != Peptide.length()-1) {
								Transitions[Loc+j]++;
								//could potentially be extended if long enough
								if (j >= (AntibodyUtils.MIN_OVERLAPPING_PEAKS-1)) {
									if (Peptide.length() > 40) {
										System.out.println("LONG PEPTIDE!!: " + Peptide);
									}
									// Example: a 10-residue peptide at Loc 5 with j = 6 adds one
									// to Extendability[11][4], since residues 6 through 9 of the
									// peptide lie at or past position 11.
									Extendability[Loc+j][Peptide.length()-j]++;
									Extendable[Loc+j]++;
								}
							}
						}
					} else {
						System.err.println("ERROR: " + Peptide + " not found in aBTLA Oracle Seq");
					}
				}
			}
		}
		
		BufferedReader Buf = null;
		
		//avg position (from start)
		int[] TotalExtended = new int[10];
		int[] TotalCorrect = new int[10];

		//avg position (from end)
		int[] TotalExtendedFromEnd = new int[10];
		int[] TotalCorrectFromEnd = new int[10];

		int ExtendedAA = 0;
		int CorrectAA = 0;
		int NumSeeds = 0;
		int ExtendedSeeds = 0;
		//transitions at the end of unextended seeds
		int TransitionCount = 0;
		//number of spectra around an unextended seed's end that could be extended by at least min overlapping amount
		int ExtendableCount = 0;
		//transitions at the end of extended seeds
		int ExtendedTransitionCount = 0; 
		//extendable spectra at the end of extended seeds
		int ExtendedExtendableCount = 0;
		int NotExtendedRecruitments = 0;
		int ExtendedRecruitments = 0;
		ArrayList ExtendableRecruitments = new ArrayList();
		ArrayList NotExtendableRecruitments = new ArrayList();
		
		int Index = 10;
		
		try {
			
			Buf = new BufferedReader(new FileReader(ResultsFile));
			String Line = Buf.readLine();
			while (Line != null) {
				Line = Line.trim();
				//blank line
				if (Line.length() == 0) {
					Line = Buf.readLine();
					continue;
				}
				
				//comment line
				if (Line.charAt(0) == '#') {
					Line = Buf.readLine();
					continue;
				}
				
				String[] Bits = Line.split("\t");
				NumSeeds++;
				
				String Seed = Bits[0];
				// These fixed column indexes assume the wider row layout; a row with fewer than 18
				// fields throws and ends the run.
				int ExtensionLen = Integer.parseInt(Bits[15]);
				int Correct = Integer.parseInt(Bits[16]);
				// Pos is the index just past the seed's last residue, so Pos-1 is the seed's end
				// and Transitions[Pos-1] counts peptides bridging from the seed into the next
				// residue. The seed must occur in the oracle and must not end at its last residue,
				// or the array writes below go out of range.
				int Pos = "QVQLKESGPGLVAPSQSLSITCTVSGFSLTSYGVSWVRQPPGKGLEWLGVIWGDGSTNYHSALISRLSISKDNSKSQVFLKLNSLQTDDTATYYCAKGGYRFYYAMDYWGQGTSVTVSSAKTTPPSVYPLAPGSAAQTNSMVTLGCLVKGYFPEPVTVTWNSGSLSSGVHTFPAVLQSDLYTLSSSVTVPSSTWPSQTVTCNVAHPASSTKVDKKIVPRDCGCKPCICTVPEVSSVFIFPPKPKDVLTITLTPKVTCVVVDISKDDPEVQFSWFVDDVEVHTAQTQPREEQFNSTFRSVSELPIMHQDWLNGKEFKCRVNSAAFPAPIEKTISKTKGRPKAPQVYTIPPPKEQMAKDKVSLTCMITDFFPEDITVEWQWNGQPAENYKNTQPIMDTDGSYFVYSKLNVQKSNWEAGNTFTCSVLHEGLHNHHTEKSLSHSPGK".indexOf(Seed) + Seed.length();
				ExtensionLengths[Pos] = ExtensionLen;
				
				int Recruited = Integer.parseInt(Bits[1]);
				
				//unextended
				if (ExtensionLen == 0) {
					ExtensionAccuracies[Pos] = 0;
					TransitionCount+= (Transitions[Pos-1]);
					System.out.println(Seed + " " + Correct + "/" + ExtensionLen + " Recruited: " + Recruited);
					if (InspectDir != null) {
						ExtendableCount += Extendable[Pos-1];
						System.out.println("  Inspect Overlap : " + Coverage[Pos-1] + " - " + Coverage[Pos] + " - " + Transitions[Pos-1]);
						NotExtendableRecruitments.add(new Integer(Extendable[Pos-1]));
						NotExtendedRecruitments += Recruited;
						System.out.println("  Num spectra that could be recruited: " + Extendable[Pos-1]);
					}
					Index++;
					Line = Buf.readLine();
					continue;
				}
				
				
				// Accuracy is correct/extended residues for this seed; for example, 3 correct out
				// of 4 stores 0.75 at the seed's end position.
				ExtensionAccuracies[Pos] = (double) Correct/ExtensionLen;
				
				Index++;
				
				ExtendedTransitionCount += Transitions[Pos-1];
				ExtendedSeeds++;
				
				ExtendedAA += ExtensionLen;
				CorrectAA += Correct;
				
				String BitString = Bits[17];
				
				// The first 11 characters of the correctness string are skipped, and the string is
				// capped at 20, so at most 9 extension residues are tallied. For Len 14, i runs 11
				// to 13, giving start slots 0, 1, 2 and end slots 2, 1, 0.
				int Len = Math.min(BitString.length(), 20);
				for (int i = 11; i < Len; i++) {
					TotalExtendedFromEnd[(Len-i)-1]++;
					TotalExtended[i-11]++;
					if (BitString.charAt(i) == '1') {
						TotalCorrect[i-11]++;
						TotalCorrectFromEnd[(Len-i)-1]++;
					}
				}
				System.out.println(Seed + " " + Correct + "/" + ExtensionLen + " Recruited: " + Recruited);
				
				if (InspectDir != null) {
					ExtendedExtendableCount += Extendable[Pos-1];
					ExtendableRecruitments.add(new Integer(Extendable[Pos-1]));
					ExtendedRecruitments += Recruited;
					System.out.println("  Inspect Overlap : " + Coverage[Pos-1] + " - " + Coverage[Pos] + " - " + Transitions[Pos-1]);
					System.out.println("  Num spectra that could be recruited: " + Extendable[Pos-1]);
				}
				
				
				Line = Buf.readLine();
			}
			
			Buf.close();
				
		} catch (Exception E) {
			E.printStackTrace();
			System.err.println(E);
			return;
		}
		
		
		System.out.println("Total Seeds: " + NumSeeds + ", Extended: " + ExtendedSeeds);
		// These ratios use double division, so a zero denominator (no extended seeds, say) prints
		// NaN or Infinity instead of throwing.
		System.out.println("Accuracy: " + ((double)CorrectAA/(double)ExtendedAA) + " (" + CorrectAA + "/" + ExtendedAA + ")");
		System.out.println("Extension: " + ((double)ExtendedAA/(double)ExtendedSeeds) + " (" + ExtendedAA + "/" + ExtendedSeeds + ")");
		System.out.println("Extendable: " + ((double)ExtendedSeeds/(double)NumSeeds) + " (" + ExtendedSeeds + "/" + NumSeeds + ")");
		System.out.println("Coverage for no extenions: " + ((double)TransitionCount/(double)(NumSeeds-ExtendedSeeds)) + " (" + (TransitionCount) + "/" + (NumSeeds-ExtendedSeeds) + ")");
		System.out.println("Coverage for extensions: " + ((double)ExtendedTransitionCount/(double)(ExtendedSeeds)) + " (" + (ExtendedTransitionCount) + "/" + (ExtendedSeeds) + ")");
		System.out.println("Recruitable for no extensions: " + ((double)ExtendableCount/(double)(NumSeeds-ExtendedSeeds)));
		System.out.println("Recruitable for extensions: " + ((double)ExtendedExtendableCount/(double)(ExtendedSeeds)));
		// Recruited counts come from column 1; the denominators are extendable-peptide counts,
		// which stay zero when no Inspect input was given.
		System.out.println("Recruitment efficiency for no extension: " + ((double)(NotExtendedRecruitments)/(double)ExtendableCount));
		System.out.println("Recruitment efficiency for extension: " + ((double)(ExtendedRecruitments)/(double)ExtendedExtendableCount));
		
		System.out.println("POSITION FROM START OF EXTENSION:");
		// Slot i holds the fraction correct at extension residue i+1, counted from the start of
		// the extension; the second table counts from its end.
		for (int i = 0; i < 10; i++) {
			System.out.println("[" + (i+1) + "] = " + TotalCorrect[i] + "/" + TotalExtended[i] + " = " + ((double)TotalCorrect[i]/(double)TotalExtended[i]));
		}
		
		System.out.println("POSITION FROM END OF EXTENSION:");
		for (int i = 0; i < 10; i++) {
			System.out.println("[" + (i+1) + "] = " + TotalCorrectFromEnd[i] + "/" + TotalExtendedFromEnd[i] + " = " + ((double)TotalCorrectFromEnd[i]/(double)TotalExtendedFromEnd[i]));
		}
		
		double[] ExtendableNums = new double[ExtendableRecruitments.size()];
		double[] NonExtendableNums = new double[NotExtendableRecruitments.size()];
		for (int i = 0; i < ExtendableNums.length; i++) {
			ExtendableNums[i] = ((Integer) ExtendableRecruitments.get(i)).intValue();
		}
		for (int i = 0; i < NonExtendableNums.length; i++) {
			NonExtendableNums[i] = ((Integer)NotExtendableRecruitments.get(i)).intValue();
		}
		
		Utils.WaitForEnter();
		
		System.out.println("============Coverage=========");
		String Temp = "";
		for (int i = 0; i < Coverage.length; i++) {
			Temp += (Coverage[i] + " ");
		}
		System.out.println(Temp);
		
		System.out.println("============MAX_LENGTH=========");
		Temp = "";
		// For each oracle position, scans reach lengths from 39 down to 1 and prints the first one
		// supported by at least MIN_PEAK_GROUP_SIZE peptides, or 0 if none is.
		for (int i = 0; i < Extendability.length; i++) {
			int MaxExtension = 0;
			for (int j = Extendability[i].length-1; j > 0; j--) {
				if (Extendability[i][j] >= AntibodyUtils.MIN_PEAK_GROUP_SIZE) {
					Temp += (j + " ");
					MaxExtension = j;
					break;
				}
			}
			if (MaxExtension == 0) {
				Temp += ("0 ");
			}
		}
		
		System.out.println(Temp);
		
		Temp = "";
		System.out.println("=============Length============");
		// Positions with no seed ending there keep the default 0 length and 0.0 accuracy.
		for (int i = 0; i < ExtensionLengths.length; i++) {
			Temp += (ExtensionLengths[i] + " ");
		}
		System.out.println(Temp);

		Temp = "";
		System.out.println("=============Accuracy===========");
		for (int i = 0; i < ExtensionLengths.length; i++) {
			Temp += (ExtensionAccuracies[i] + " ");
		}
		System.out.println(Temp);

	}
	
	/**
	 * Forwards to EvaluateSimple without Inspect input, so coverage, transition and extendability
	 * counts all stay zero.
	 */
	public static void Evaluate(String ResultsFile) {
		EvaluateSimple(ResultsFile, null);
	}
	
	/**
	 * Same flow as Evaluate but reads the column layout in ExtensionColumnsSimple and builds each
	 * seed's correctness string itself rather than reading it from the file.
	 */
	public static void EvaluateSimple(String ResultsFile, String InspectDir) {
		// Fixed correctness strings keyed by seed, used when an extension is partly correct; each
		// starts with 11 characters that the tally loop skips.
		Hashtable LookupHash = new Hashtable();
		LookupHash.put("SQSLSITCTV", "1111111111110");
		LookupHash.put("PGKGLEWLGV", "111111111111000000");
		LookupHash.put("DTATYYCAKG", "11111111111101");
		LookupHash.put("ATYYCAKGGY", "11111111111101");

		LookupHash.put("GCKPCICTVP", "111111111111111110");
		LookupHash.put("CKPCICTVPE", "111111111111111110");
		LookupHash.put("KPCICTVPEV", "111111111111111101");
		LookupHash.put("PCICTVPEVS", "11111111111111011");
		LookupHash.put("CICTVPEVSS", "11111111111111110");
		LookupHash.put("ICTVPEVSSV", "1111111111111110");
		LookupHash.put("CTVPEVSSVF", "11111111111110");
		LookupHash.put("TVPEVSSVFI", "1111111111101");
		LookupHash.put("VPEVSSVFIF", "1111111111101");
		LookupHash.put("KDDPEVQFSW", "11111111111111100000");
		LookupHash.put("EVQFSWFVDD", "11111111111100000");

		LookupHash.put("EFKCRVNSAA", "111111111111111110");

		LookupHash.put("KEQMAKDKVS", "1111111111111100");
		
		int[] Coverage = new int["QVQLKESGPGLVAPSQSLSITCTVSGFSLTSYGVSWVRQPPGKGLEWLGVIWGDGSTNYHSALISRLSISKDNSKSQVFLKLNSLQTDDTATYYCAKGGYRFYYAMDYWGQGTSVTVSSAKTTPPSVYPLAPGSAAQTNSMVTLGCLVKGYFPEPVTVTWNSGSLSSGVHTFPAVLQSDLYTLSSSVTVPSSTWPSQTVTCNVAHPASSTKVDKKIVPRDCGCKPCICTVPEVSSVFIFPPKPKDVLTITLTPKVTCVVVDISKDDPEVQFSWFVDDVEVHTAQTQPREEQFNSTFRSVSELPIMHQDWLNGKEFKCRVNSAAFPAPIEKTISKTKGRPKAPQVYTIPPPKEQMAKDKVSLTCMITDFFPEDITVEWQWNGQPAENYKNTQPIMDTDGSYFVYSKLNVQKSNWEAGNTFTCSVLHEGLHNHHTEKSLSHSPGK".length()]; 
		int[][] Extendability = new int["QVQLKESGPGLVAPSQSLSITCTVSGFSLTSYGVSWVRQPPGKGLEWLGVIWGDGSTNYHSALISRLSISKDNSKSQVFLKLNSLQTDDTATYYCAKGGYRFYYAMDYWGQGTSVTVSSAKTTPPSVYPLAPGSAAQTNSMVTLGCLVKGYFPEPVTVTWNSGSLSSGVHTFPAVLQSDLYTLSSSVTVPSSTWPSQTVTCNVAHPASSTKVDKKIVPRDCGCKPCICTVPEVSSVFIFPPKPKDVLTITLTPKVTCVVVDISKDDPEVQFSWFVDDVEVHTAQTQPREEQFNSTFRSVSELPIMHQDWLNGKEFKCRVNSAAFPAPIEKTISKTKGRPKAPQVYTIPPPKEQMAKDKVSLTCMITDFFPEDITVEWQWNGQPAENYKNTQPIMDTDGSYFVYSKLNVQKSNWEAGNTFTCSVLHEGLHNHHTEKSLSHSPGK".length()][40];
		int[] Transitions = new int[Coverage.length-1];
		int[] Extendable = new int[Coverage.length];
		
		String[] FileNames = null;
		if (InspectDir != null) {
			File Dir = new File(InspectDir);
			if (Dir.isDirectory()) {
				FileNames = Dir.list();
				for (int i = 0; i < FileNames.length; i++) {
					FileNames[i] = InspectDir + File.separator + FileNames[i];
				}
			} else {
				FileNames = new String[1];
				FileNames[0] = InspectDir;
			}
		}
		
		int[] ExtensionLengths = new int[Coverage.length];
		double[] ExtensionAccuracies = new double[Coverage.length];
		
		//load in inspect results 
		if (InspectDir != null) {
			for (int i = 0; i < FileNames.length; i++) {
				String CurrFile = FileNames[i];
				System.out.println(CurrFile);
				InspectAnnotation[] Anns = InspectAnnotation.LoadInspectResultsFile(CurrFile);
				System.out.println("Loaded: " + Anns.length);
				for (int k = 0; k < Anns.length; k++) {
					String Peptide = Anns[k].Annotation;
					//locate the peptide in the oracle sequence
					int Loc = "QVQLKESGPGLVAPSQSLSITCTVSGFSLTSYGVSWVRQPPGKGLEWLGVIWGDGSTNYHSALISRLSISKDNSKSQVFLKLNSLQTDDTATYYCAKGGYRFYYAMDYWGQGTSVTVSSAKTTPPSVYPLAPGSAAQTNSMVTLGCLVKGYFPEPVTVTWNSGSLSSGVHTFPAVLQSDLYTLSSSVTVPSSTWPSQTVTCNVAHPASSTKVDKKIVPRDCGCKPCICTVPEVSSVFIFPPKPKDVLTITLTPKVTCVVVDISKDDPEVQFSWFVDDVEVHTAQTQPREEQFNSTFRSVSELPIMHQDWLNGKEFKCRVNSAAFPAPIEKTISKTKGRPKAPQVYTIPPPKEQMAKDKVSLTCMITDFFPEDITVEWQWNGQPAENYKNTQPIMDTDGSYFVYSKLNVQKSNWEAGNTFTCSVLHEGLHNHHTEKSLSHSPGK".indexOf(Peptide);
					if (Loc >= 0) {
						for (int j = 0; j < Peptide.length(); j++) {
							Coverage[j+Loc]++;
							
							if (j != Peptide.length()-1) {
								Transitions[Loc+j]++;
								//could potentially be extended if long enough
								if (j >= (AntibodyUtils.MIN_OVERLAPPING_PEAKS-1)) {
									if (Peptide.length() > 40) {
										System.out.println("LONG PEPTIDE!!: " + Peptide);
									}
									Extendability[Loc+j][Peptide.length()-j]++;
									Extendable[Loc+j]++;
								}
							}
						}
					} else {
						System.err.println("ERROR: " + Peptide + " not found in aBTLA Oracle Seq");
					}
				}
			}
		}
		
		BufferedReader Buf = null;
		
		//avg position (from start)
		int[] TotalExtended = new int[10];
		int[] TotalCorrect = new int[10];

		//avg position (from end)
		int[] TotalExtendedFromEnd = new int[10];
		int[] TotalCorrectFromEnd = new int[10];

		int ExtendedAA = 0;
		int CorrectAA = 0;
		int NumSeeds = 0;
		int ExtendedSeeds = 0;
		//transitions at the end of unextended seeds
		int TransitionCount = 0;
		//number of spectra around an unextended seed's end that could be extended by at least min overlapping amount
		int ExtendableCount = 0;
		//transitions at the end of extended seeds
		int ExtendedTransitionCount = 0; 
		//extendable spectra at the end of extended seeds
		int ExtendedExtendableCount = 0;
		ArrayList ExtendableRecruitments = new ArrayList();
		ArrayList NotExtendableRecruitments = new ArrayList();
		
		int Index = 0;
		
		try {
			
			Buf = new BufferedReader(new FileReader(ResultsFile));
			String Line = Buf.readLine();
			while (Line != null) {
				Line = Line.trim();
				//blank line
				if (Line.length() == 0) {
					Line = Buf.readLine();
					continue;
				}
				
				//comment line
				if (Line.charAt(0) == '#') {
					Line = Buf.readLine();
					continue;
				}
				
				String[] Bits = Line.split("\t");
				NumSeeds++;
				// Each row needs at least the FinalPRMs column (index 6); later columns are not
				// read.
				String Seed = Bits[ExtensionColumnsSimple.SeedSeq];
				
				String ExtendedSeq = Bits[ExtensionColumnsSimple.ExtendedSeq];
				String OracleSeq = Bits[ExtensionColumnsSimple.OracleSeq];
				
				int ExtensionLen = Integer.parseInt(Bits[ExtensionColumnsSimple.NumExtended]);
				
				// FinalPRMs must hold space-separated integers; this runs before the unextended
				// check, so an empty or non-numeric field on any row throws and aborts the run.
				String[] ExtensionPRMsStr = Bits[ExtensionColumnsSimple.FinalPRMs].split(" ");
				int[] ExtensionPRMs = new int[ExtensionPRMsStr.length];
				for (int p = 0; p < ExtensionPRMs.length; p++) {
					ExtensionPRMs[p] = Integer.parseInt(ExtensionPRMsStr[p]);
				}

				int Correct = Integer.parseInt(Bits[ExtensionColumnsSimple.NumCorrect]);
				
				// Pos is one past the seed's last residue in the oracle; the same placement rules
				// as in Evaluate apply.
				int Pos = "QVQLKESGPGLVAPSQSLSITCTVSGFSLTSYGVSWVRQPPGKGLEWLGVIWGDGSTNYHSALISRLSISKDNSKSQVFLKLNSLQTDDTATYYCAKGGYRFYYAMDYWGQGTSVTVSSAKTTPPSVYPLAPGSAAQTNSMVTLGCLVKGYFPEPVTVTWNSGSLSSGVHTFPAVLQSDLYTLSSSVTVPSSTWPSQTVTCNVAHPASSTKVDKKIVPRDCGCKPCICTVPEVSSVFIFPPKPKDVLTITLTPKVTCVVVDISKDDPEVQFSWFVDDVEVHTAQTQPREEQFNSTFRSVSELPIMHQDWLNGKEFKCRVNSAAFPAPIEKTISKTKGRPKAPQVYTIPPPKEQMAKDKVSLTCMITDFFPEDITVEWQWNGQPAENYKNTQPIMDTDGSYFVYSKLNVQKSNWEAGNTFTCSVLHEGLHNHHTEKSLSHSPGK".indexOf(Seed) + Seed.length();
				ExtensionLengths[Pos] = ExtensionLen;
				
				//unextended
				if (ExtensionLen == 0) {
					ExtensionAccuracies[Pos] = 0;
					TransitionCount+= (Transitions[Pos-1]);
					System.out.println(Seed + " " + Correct + "/" + ExtensionLen);
					if (InspectDir != null) {
						ExtendableCount += Extendable[Pos-1];
						System.out.println("  Inspect Overlap : " + Coverage[Pos-1] + " - " + Coverage[Pos] + " - " + Transitions[Pos-1]);
						NotExtendableRecruitments.add(new Integer(Extendable[Pos-1]));
						System.out.println("  Num spectra that could be recruited: " + Extendable[Pos-1]);
					}
					Index++;
					Line = Buf.readLine();
					continue;
				}
				
				
				ExtensionAccuracies[Pos] = (double) Correct/ExtensionLen;
				
				Index++;
				
				ExtendedTransitionCount += Transitions[Pos-1];
				ExtendedSeeds++;
				
				ExtendedAA += ExtensionLen;
				CorrectAA += Correct;
				
				
				String BitString = "";
				
				boolean Flag = false;
				
				// Builds the correctness string: all ones when every extended residue is correct,
				// 11 ones then zeros when none is, a lookup entry when the seed has one, and
				// otherwise a computed string. Example: ExtensionLen 3 with Correct 0 gives
				// "11111111111000".
				if (ExtensionLen == Correct) {
					for (int n = 0; n < (ExtensionLen+11); n++) {
						BitString += "1";
					}
				}
				else if (Correct == 0) {
					for (int n = 0; n < (11); n++) {
						BitString += "1";
					}
					
					for (int n = 0; n < ExtensionLen; n++) {
						BitString += "0";
					}
				}
				else if (LookupHash.containsKey(Seed)) {
					BitString = (String) LookupHash.get(Seed);
				}
				else {
					Flag = true;
					// Computed from the oracle column's scaled PRMs and the parsed FinalPRMs with
					// argument 0.5; Flag marks the row so processing pauses after it is printed.
					BitString = AntibodyUtils.GetNumCorrectString(AntibodyUtils.GetSeqPRMScaled(OracleSeq), ExtensionPRMs, 0.5);
				}
				
				
				
				// Capped at 20 so that at most 9 extension positions reach the 10-slot tally
				// arrays.
				int Len = Math.min(BitString.length(), 20);
				
				// A string of 11 characters or fewer contains no extension positions past the
				// skipped prefix, so the row is reported and processing pauses before continuing.
				if (Len <= 11)  {
					System.out.println("We got a short string for " + Seed + " -> " + ExtendedSeq);
					System.out.println(BitString);
					
					if (LookupHash.containsKey(Seed)) {
						BitString = (String) LookupHash.get(Seed);
						System.out.println(" replacing with " + BitString);
					}
					
					Utils.WaitForEnter();
				}
				// Example: "11111111111101" (Len 14) adds to TotalExtended[0..2], to
				// TotalCorrect[0] and [2], and to the end-based slots 2 and 0 for the two correct
				// residues.
				for (int i = 11; i < Len; i++) {
					TotalExtendedFromEnd[(Len-i)-1]++;
					TotalExtended[i-11]++;
					if (BitString.charAt(i) == '1') {
						TotalCorrect[i-11]++;
						TotalCorrectFromEnd[(Len-i)-1]++;
					}
				}
				
				System.out.println(Seed + " " + Correct + "/" + ExtensionLen);
				
				if (InspectDir != null) {
					ExtendedExtendableCount += Extendable[Pos-1];
					ExtendableRecruitments.add(new Integer(Extendable[Pos-1]));
					
					System.out.println("  Inspect Overlap : " + Coverage[Pos-1] + " - " + Coverage[Pos] + " - " + Transitions[Pos-1]);
					System.out.println("  Num spectra that could be recruited: " + Extendable[Pos-1]);
					System.out.println("  BitString: " + BitString);

				}
				// Pauses only for rows whose string came from the computed fallback.
				if (Flag) {
					Utils.WaitForEnter();
				}
				
				Line = Buf.readLine();
			}
			
			Buf.close();
				
		} catch (Exception E) {
			E.printStackTrace();
			System.err.println(E);
			return;
		}
		
		
		// The same double-division summaries as in Evaluate; counters that are zero give NaN or
		// Infinity.
		System.out.println("Total Seeds: " + NumSeeds + ", Extended: " + ExtendedSeeds);
		System.out.println("Accuracy: " + ((double)CorrectAA/(double)ExtendedAA) + " (" + CorrectAA + "/" + ExtendedAA + ")");
		System.out.println("Extension: " + ((double)ExtendedAA/(double)ExtendedSeeds) + " (" + ExtendedAA + "/" + ExtendedSeeds + ")");
		System.out.println("Extendable: " + ((double)ExtendedSeeds/(double)NumSeeds) + " (" + ExtendedSeeds + "/" + NumSeeds + ")");
		System.out.println("Coverage for no extenions: " + ((double)TransitionCount/(double)(NumSeeds-ExtendedSeeds)) + " (" + (TransitionCount) + "/" + (NumSeeds-ExtendedSeeds) + ")");
		System.out.println("Coverage for extensions: " + ((double)ExtendedTransitionCount/(double)(ExtendedSeeds)) + " (" + (ExtendedTransitionCount) + "/" + (ExtendedSeeds) + ")");
		System.out.println("Recruitable for no extensions: " + ((double)ExtendableCount/(double)(NumSeeds-ExtendedSeeds)));
		System.out.println("Recruitable for extensions: " + ((double)ExtendedExtendableCount/(double)(ExtendedSeeds)));
		
		
		
		// Positional accuracy tables: slot i holds correct/extended counts at extension residue
		// i+1, measured from the start and then from the end of each extension.
		System.out.println("POSITION FROM START OF EXTENSION:");
		for (int i = 0; i < 10; i++) {	
			System.out.println("[" + (i+1) + "] = " + TotalCorrect[i] + "/" + TotalExtended[i] + " = " + ((double)TotalCorrect[i]/(double)TotalExtended[i]));
		}
		
		System.out.println("POSITION FROM END OF EXTENSION:");
		for (int i = 0; i < 10; i++) {	
			System.out.println("[" + (i+1) + "] = " + TotalCorrectFromEnd[i] + "/" + TotalExtendedFromEnd[i] + " = " + ((double)TotalCorrectFromEnd[i]/(double)TotalExtendedFromEnd[i]));
		}
		
		double[] ExtendableNums = new double[ExtendableRecruitments.size()];
		double[] NonExtendableNums = new double[NotExtendableRecruitments.size()];
		for (int i = 0; i < ExtendableNums.length; i++) {
			ExtendableNums[i] = ((Integer) ExtendableRecruitments.get(i)).intValue();
		}
		for (int i = 0; i < NonExtendableNums.length; i++) {
			NonExtendableNums[i] = ((Integer)NotExtendableRecruitments.get(i)).intValue();
		}
		
		Utils.WaitForEnter();
		
		System.out.println("============Coverage=========");
		String Temp = "";
		for (int i = 0; i < Coverage.length; i++) {
			Temp += (Coverage[i] + " ");
		}
		System.out.println(Temp);
		
		System.out.println("============MAX_LENGTH=========");
		Temp = "";
		// Per oracle position, prints the longest reach past the junction backed by at least
		// MIN_PEAK_GROUP_SIZE peptides; for example, counts of 2 at reach 7 and 5 at reach 4, with
		// a threshold of 3, print 4.
		for (int i = 0; i < Extendability.length; i++) {
			int MaxExtension = 0;
			for (int j = Extendability[i].length-1; j > 0; j--) {
				if (Extendability[i][j] >= AntibodyUtils.MIN_PEAK_GROUP_SIZE) {
					Temp += (j + " ");
					MaxExtension = j;
					break;
				}
			}
			if (MaxExtension == 0) {
				Temp += ("0 ");
			}
		}
		
		System.out.println(Temp);
		
		Temp = "";
		System.out.println("=============Length============");
		// Extension lengths and accuracies are printed one value per oracle position, in the same
		// order as the coverage row.
		for (int i = 0; i < ExtensionLengths.length; i++) {
			Temp += (ExtensionLengths[i] + " ");
		}
		System.out.println(Temp);

		Temp = "";
		System.out.println("=============Accuracy===========");
		for (int i = 0; i < ExtensionLengths.length; i++) {
			Temp += (ExtensionAccuracies[i] + " ");
		}
		System.out.println(Temp);

	}
	
	/**
	 * Both -i and -r take a value; -r is required, and without it the usage text is printed and
	 * nothing runs.
	 */
	public static void main(String[] args) {
		String[] Commands = {"-i", "-r"};
		boolean[] Values = {true,   true};
		Hashtable Options = Utils.ParseCommandLine(args, Commands, Values);
		
		if (!Options.containsKey("-r")) {
			System.err.println("ERROR: Must specify an extension test results file\n");
			System.out.println(UsageInfo);
			return;
		}
		
		// With -i, Inspect results are loaded and mapped onto the oracle; without it,
		// Evaluate(String) runs the same code with no Inspect input.
		if (Options.containsKey("-i")) {
			EvaluateSimple((String) Options.get("-r"), (String) Options.get("-i"));
		}
		else {
			Evaluate((String) Options.get("-r"));
		}
	}

}
