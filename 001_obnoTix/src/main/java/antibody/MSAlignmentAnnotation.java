/*
 * Turns tab-separated search-result lines into annotation objects and loads a whole result file of
 * them. The constructor takes one line and reads fixed column positions from InspectColumns,
 * filling the inherited fields: spectrum location, peptide, protein, charge, scores, length and
 * NTT. Several checks return early and leave the object only partly filled. LoadInspectResultsFile
 * calls the constructor for each non-blank, non-'#' line, keeps only results whose Length ended
 * above zero, and returns null if the file cannot be opened or read.
 */
package antibody;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class MSAlignmentAnnotation extends InspectAnnotation {
	public String UnModdedAnn;
	
	/**
	 * Zero-based column indexes into a tab-split result line; MinElements is the fewest fields the
	 * constructor accepts.
	 */
	public static class InspectColumns {
		static public int MinElements = 45;
		static public int DBPos = 1;
		static public int ModificationMass = 2;
		static public int ModifiedAA = 3;
		static public int ProteinName = 4;
		static public int ModifiedResidueNumber = 5;
		static public int Peptide = 6;
		static public int Charge = 7;
		static public int TrueProteinFlag = 8;
		static public int SisterAnnotationFlag = 9;
		static public int BestSpectrumPath = 10;
		static public int BestModlessSpectrumPath = 11;
		static public int BestModlessMQScore = 12;
		static public int BigDBAnnotation = 13;
		static public int BigDBMQScore = 14;
		static public int SpectrumCount = 15;
		static public int ModlessSpectrumCount = 16;
		static public int BestMQScore = 17;
		static public int BestDeltaScore = 18;
		static public int PeptideCount = 19;
		static public int ConsensusMQScore = 20;
		static public int Length = 21;
		static public int NTT = 27;
		static public int ModdedFraction = 28;
		static public int SpectraWithThisModType = 30;
		static public int SitesWithThisModType = 31;
		
		static public int LogSpectrumCount = 37;
		static public int LogSpectraThisModType = 39;
		static public int LogSitesThisModType = 40;
		static public int ConsensusDeltaBigDB = 41;
		
		static public int FirstFeature = 15; // Spectrum Count
		static public int LastFeature = 41;
		/**
		 * Counts the feature columns from SpectrumCount through ConsensusDeltaBigDB inclusive: 41
		 * - 15 + 1 = 27.
		 */
		static public int FeatureCount = LastFeature - FirstFeature + 1;
		
		static public int ModelScore = 42;
		static public int ModelPValue = 43;
		static public int SitePValue = 44;
		
		static public int KnownModType = 45;
		static public int KnownModAnnotation = 46;
		static public int KnownModScore = 47;
		static public int KnownModSitePValue = 48;
	}
	
	public MSAlignmentAnnotation(String FileLine) {
		boolean LocalDebug = false;
		
		if ((FileLine.length() == 0) || (FileLine.charAt(0) == '#')) { System.out.println("AA"); return; }
		// The -1 limit keeps trailing empty fields, so a row whose last columns are blank still
		// has its full field count.
		String [] Elements = FileLine.split("\t", -1);
		if (Elements.length < InspectColumns.MinElements) { System.out.println("BBB"); return; }
		
		String BestSpectrum = Elements[InspectColumns.BestSpectrumPath];
		// The path is expected as file:scan:offset, so "run1.mzXML:123:4567" gives file
		// "run1.mzXML", scan 123 and byte offset 4567.
		String [] Bits = BestSpectrum.split(":");
		if (Bits.length < 3) {
			System.err.println("ERROR: Unacceptable spectrum info: "+BestSpectrum);
			// A negative Length makes LoadInspectResultsFile discard this line.
			this.Length = -1;
			return;
		}
		
		this.SpectrumFile = Bits[0];
		this.SpecFileOffset = Integer.parseInt(Bits[2]);
		ScanNumber = new int[1];
		ScanNumber[0] = Integer.parseInt(Bits[1]);
		
		Annotation = Elements[InspectColumns.Peptide];
		// This compares against KnownModType's index, then reads the annotation from the next
		// column.
		if (Elements.length > InspectColumns.KnownModType) {
			//Use the known-modification annotation when it is present
			Annotation = Elements[InspectColumns.KnownModAnnotation];
			if (LocalDebug) {
				System.out.println("KnownChemistry of "+Elements[InspectColumns.Peptide]+"->"+Elements[InspectColumns.KnownModAnnotation]); 
				Utils.WaitForEnter();
			}
		} 
		// Removes the flanking residue and dot at each end, so "K.PEPTIDE.R" (length 11) becomes
		// substring(2, 9) = "PEPTIDE".
		Annotation = Annotation.substring(2, Annotation.length()-2);
		UnModdedAnn = Utils.GetUnModded(Annotation);
		ProteinName = Elements[InspectColumns.ProteinName];
		if (ProteinName == null) { System.out.println("PROTEIN NAME IS NULL!!"); System.out.println(FileLine); Utils.WaitForEnter(); }
		Charge = Integer.parseInt(Elements[InspectColumns.Charge]);
		MQScore = Double.parseDouble(Elements[InspectColumns.BestMQScore]);
		//Try to parse as int, or as double, which rounds down.
		try {
			// A value such as "12.7" fails the integer parse, and the cast then truncates it to
			// 12.
			Length = Integer.parseInt(Elements[InspectColumns.Length]);
		} catch (NumberFormatException e) {
			try {
				Length = (int)Double.parseDouble(Elements[InspectColumns.Length]);
			} catch (Exception E) {
				System.err.println("ERROR: Unable to parse length from "+Elements[InspectColumns.Length]);
				// Returning here leaves NTT, the scores and OriginalLine unset on this object.
				return;
			}
		}
		
		try {
			NTT = Integer.parseInt(Elements[InspectColumns.NTT]);
		} catch (NumberFormatException e) {
			try {
				NTT = (int)Double.parseDouble(Elements[InspectColumns.NTT]);
			} catch (Exception E) {
				System.err.println("ERROR: Unable to parse NTT from "+Elements[InspectColumns.NTT]);
				return;
			}
		}
		
		FDR = Double.parseDouble(Elements[InspectColumns.ModelPValue]);
		FScore = Double.parseDouble(Elements[InspectColumns.ModelScore]);
		
		// The known-modification score replaces ModelScore only when the row reaches that column.
		if (Elements.length > InspectColumns.KnownModScore) {
			//Prefer the known-modification score when available
			FScore = Double.parseDouble(Elements[InspectColumns.KnownModScore]);
		}

		
		DeltaScore = Double.parseDouble(Elements[InspectColumns.BestDeltaScore]);
		
		String ModlessSpectrum = Elements[InspectColumns.BestModlessSpectrumPath];
		Bits = ModlessSpectrum.split(":");
		
		this.OriginalLine = FileLine;
	}
	
	static public InspectAnnotation [] LoadInspectResultsFile(String File) {
		BufferedReader Reader;
		try {
			Reader = new BufferedReader(new FileReader(File));
		} catch (Exception E) {
			System.err.println(E.getMessage());
			return null;
		}
		
		String Line;
		try {
			Line = Reader.readLine();
		} catch (Exception E) {
			System.err.println(E.getMessage());
			return null;			
		}
		
		ArrayList Annotations = new ArrayList();
		while (Line != null) {
			if ((Line.length() > 0) && (Line.charAt(0) != '#')) {
				MSAlignmentAnnotation NewAnnotation = new MSAlignmentAnnotation(Line);
				// Only lines whose Length parsed above zero are kept, which drops rows rejected
				// for a bad spectrum path.
				if (NewAnnotation.Length > 0)
					Annotations.add(NewAnnotation);
			}
			
			try {
				Line = Reader.readLine();
			} catch (Exception E) {
				System.err.println(E.getMessage());
				return null;			
			}
		}
		
		// Copies the raw list into a typed array, so a file with no usable lines gives an empty
		// array rather than null.
		InspectAnnotation [] Ret = new InspectAnnotation [Annotations.size()];
		for (int i=0; i < Annotations.size(); i++) {
			Ret[i] = (InspectAnnotation)Annotations.get(i);
		}
		return Ret;
	}

}
