package obnoTix;

import basicUtils.GFFFile;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

/*
 * Sorts through peptides mapped to the genome to identify specific events that occur.
 * The hierarchy of event types and definitions are:
 * Consistent : Peptide is consistent with the current annotation
 * FrameShift : Peptide overlaps an exon in a different frame, or overlaps a peptide which is in a frameshift with an exon
 * TranslatedUTR : Peptide overlaps the UTR, or overlaps a peptide which is in a TranslatedUTR
 * ExonBoundary : Peptide overlaps an exon (in the correct frame), or overlap a peptide which is a ExonBoundary
 * NovelSplice : Peptide supports a novel splice site (not a new exon boundary)
 * NovelExon:  Peptide supports a novel exon (intronic exon)
 * GeneBoundary: Peptide is beyond UTR but within cluster size of gene
 * ReverseStrand: Peptide is on opposite strand
 * NovelGene: Peptide is far from any known gene
 * 
 */
public class EventFinder {
	public static final String UsageInfo = "obnoTix.EventFinder\nInterprets a cluster file as specific events.  The hierarchy of events and definitions is the following:\n  Consistent : Peptide is consistent with the current annotation\n  FrameShift : Peptide overlaps an exon in a different frame, or overlaps a peptide which is in a frameshift with an exon\n  TranslatedUTR : Peptide overlaps the UTR, or overlaps a peptide which is in a TranslatedUTR\n  ExonBoundary : Peptide overlaps an exon (in the correct frame), or overlap a peptide which is a ExonBoundary\n  NovelSplice : Peptide supports a novel splice site (not a new exon boundary)\n  NovelExon:  Peptide supports a novel exon (intronic exon)\n  GeneBoundary: Peptide is beyond UTR but within cluster size of gene\n  ReverseStrand: Peptide is on opposite strand\n  NovelGene: Peptide is far from any known gene\n[REQUIRED]\n -r [FILE/DIR] containing cluster files.  If directory, then all files are intepreted separately\n -w [FILE] Output file to write events to\n -k [FILE] Working set gff file\n[OPTIONAL]\n -f [FILE] Filtered set .trie file\n -x [NUM] Minimum event probability\n -d Run in debug mode\n";

	public enum EventType {Consistent, FrameShift, TranslatedUTR, ExonBoundary, NovelSplice, NovelExon, GeneBoundary, ReverseStrand, NovelGene};

	private String[] InputFiles = null;
	private String OutputFile = null;
	private String ProteinGFFFile = null;
	private String FilteredProteinSeqFile = null;
	private double MinEventProb = 0.0;
	private Hashtable KnownGeneModels; //lists of SimpleExons, hashed on gene name
	private Hashtable GeneCoordsHash; //hashes gene coordinates on gene name
	
	
	public static boolean Debug = false;
	
	static public boolean N_TERM = false;
	static public boolean C_TERM = !N_TERM;
	
	private Hashtable CodingRegions = null;
	
	/**
	 * The numbers follow the order of the event hierarchy. An unknown type returns -1.
	 */
	public static int GetEventNum(EventType Type) {
		if (Type == EventType.Consistent) return 0;
		if (Type == EventType.FrameShift) return 1;
		if (Type == EventType.TranslatedUTR) return 2;
		if (Type == EventType.ExonBoundary) return 3;
		if (Type == EventType.NovelSplice) return 4;
		if (Type == EventType.NovelExon) return 5;
		if (Type == EventType.GeneBoundary) return 6;
		if (Type == EventType.ReverseStrand) return 7;
		if (Type == EventType.NovelGene) return 8;
		return -1;
	}
	
	/**
	 * This is the inverse of GetEventNum. A value outside 0-8 prints an error and returns null.
	 */
	public static EventType GetEventName(int Num) {
		if (Num < 0 || Num > 8) {
			System.err.println("ERROR: Cannot get event name for event with index " + Num);
			return null;
		}
		if (Num == 0) return EventType.Consistent;
		if (Num == 1) return EventType.FrameShift;
		if (Num == 2) return EventType.TranslatedUTR;
		if (Num == 3) return EventType.ExonBoundary;
		if (Num == 4) return EventType.NovelSplice;
		if (Num == 5) return EventType.NovelExon;
		if (Num == 6) return EventType.GeneBoundary;
		if (Num == 7) return EventType.ReverseStrand;
		if (Num == 8) return EventType.NovelGene;
		return null;
	}
	
	/*
	 * Returns the event type for a string specifying the type of event, not case sensitive
	 */
	public static EventType GetEventNameFromString(String name) {
		if (name.equalsIgnoreCase("FrameShift")) {
			return EventType.FrameShift;
		}
		if (name.equalsIgnoreCase("Consistent")) {
			return EventType.Consistent;
		}
		if (name.equalsIgnoreCase("TranslatedUTR")) {
			return EventType.TranslatedUTR;
		}
		if (name.equalsIgnoreCase("ExonBoundary")) {
			return EventType.ExonBoundary;
		}
		if (name.equalsIgnoreCase("NovelSplice")) {
			return EventType.NovelSplice;
		}
		if (name.equalsIgnoreCase("NovelExon")) {
			return EventType.NovelExon;
		}
		if (name.equalsIgnoreCase("GeneBoundary")) {
			return EventType.GeneBoundary;
		}
		if (name.equalsIgnoreCase("ReverseStrand")) {
			return EventType.ReverseStrand;
		}
		if (name.equalsIgnoreCase("NovelGene")) {
			return EventType.NovelGene;
		}

		// An unrecognized name does not fail. A warning is issued and Consistent is returned.
		ErrorThrower.ThrowWarningCustom(101, "Invalid event type '" + name + "'!");
		
		return EventType.Consistent;

	}
	
	public static class SimpleExon {
		public int Start;
		public int End;
		public int ReadingFrame;
		public int Strand;
		
		public SimpleExon(int Start, int End, int ReadingFrame, int Strand) {
			this.Start = Start;
			this.End = End;
			this.ReadingFrame = ReadingFrame;
			this.Strand = Strand;
		}
	}
	
	public EventFinder(String[] GFFFileNames, String SeqName, String geneFeatureName) {
		System.out.println("Loading known genes/exons for " + SeqName);
		if (geneFeatureName == null)
			LoadKnownModelsIntoHash(GFFFileNames, SeqName, "mrna");
		else
			LoadKnownModelsIntoHash(GFFFileNames, SeqName, geneFeatureName);
		System.out.println("Loaded " + KnownGeneModels.size() + " genes");
		if (KnownGeneModels.size() == 0)
			System.err.println("WARNING: Unable to load any genes!!");
	}
	
	/*
	 * Loads the CDS exons of each gene (hashed on parent name) and the coordinates of each gene boundary feature (hashed on ID)
	 */
	private void LoadKnownModelsIntoHash(String[] GFFFileNames, String DesiredSeqName, String geneBoundaryFeatureName) {
		KnownGeneModels = new Hashtable();
		GeneCoordsHash = new Hashtable();
		for (int i = 0; i < GFFFileNames.length; i++) {
			BufferedReader buf = null;
			String Line = null;
			try {
				buf = new BufferedReader(new FileReader(GFFFileNames[i]));
				Line = buf.readLine();
			}
			catch (IOException E) {
				ErrorThrower.ThrowError(5, GFFFileNames[i]);
			}
			
			while (Line != null) {
				Line = Line.trim();
				if (Line.length() != 0 && !(Line.charAt(0) == '#')) {
					String GeneName = null;
					String[] Bits = Line.split("\t");
					
					//normalize the sequence name to the chr form
					String SeqName = Bits[GFFFile.GFFColumns.SequenceName];
					// Bare numeric names and the unknown, C and M names get a "chr" prefix. Pt and
					// MT are mapped to chrC and chrM, so GFF files with either naming style
					// compare the same way.
					if (Utils.IsInteger(SeqName) || SeqName.toLowerCase().compareTo("unknown") == 0 || SeqName.toLowerCase().compareTo("c") == 0 || SeqName.toLowerCase().compareTo("m") == 0)
						SeqName = "chr" + SeqName;
					if (SeqName.toLowerCase().compareTo("pt") == 0)
						SeqName = "chrC";
					else if (SeqName.toLowerCase().compareTo("mt") == 0)
						SeqName = "chrM";
					
					// If DesiredSeqName is null, every sequence is loaded. Otherwise only lines
					// whose normalized name matches, ignoring case, are kept.
					if (DesiredSeqName != null && DesiredSeqName.toLowerCase().compareTo(SeqName.toLowerCase()) != 0) {
						try {
							Line = buf.readLine();
						}
						catch (IOException E) {
							ErrorThrower.ThrowError(6, GFFFileNames[i]);
						}
						continue;
					}
					
					//only CDS lines and gene boundary lines are of interest
					if (Bits[GFFFile.GFFColumns.FeatureType].toLowerCase().compareTo("cds") != 0 && Bits[GFFFile.GFFColumns.FeatureType].toLowerCase().compareTo(geneBoundaryFeatureName) != 0) {
						try {
							Line = buf.readLine();
						}
						catch (IOException E) {
							ErrorThrower.ThrowError(6, GFFFileNames[i]);
						}
						continue;
					}
					
					//gene name is taken from the parent, then the name, then the id attribute
					String Notes = Bits[GFFFile.GFFColumns.Attributes];
					String[] NoteElements = Notes.split(";");
					for (int j = 0; j < NoteElements.length; j++) {
						String[] Bits2 = NoteElements[j].split("=");
						// The keys are matched by substring. For example, "id" also matches
						// "Parent" or "gene_id", so the order of these fallbacks matters.
						if (Bits2[0].toLowerCase().indexOf("parent") >= 0) {
							GeneName = Bits2[1].replaceAll("\"", "");
							break;
						}
					}
					if (GeneName == null) {
						for (int j = 0; j < NoteElements.length; j++) {
							String[] Bits2 = NoteElements[j].split("=");
							if (Bits2[0].toLowerCase().indexOf("name") >= 0) {
								GeneName = Bits2[1].replaceAll("\"", "");
								break;
							}
						}
					}
					if (GeneName == null) {
						for (int j = 0; j < NoteElements.length; j++) {
							String[] Bits2 = NoteElements[j].split("=");
							if (Bits2[0].toLowerCase().indexOf("id") >= 0) {
								GeneName = Bits2[1].replaceAll("\"", "");
								break;
							}
						}
					}
					if (GeneName == null) {
						System.out.println("NO GENE NAME!!");
						System.out.println(Line);
						System.out.println(Notes);
						Utils.WaitForEnter();
						try {
							Line = buf.readLine();
						}
						catch (IOException E) {
							ErrorThrower.ThrowError(6, GFFFileNames[i]);
						}
						continue;
					}
					
					// GFF coordinates are 1-based and inclusive. They are stored 0-based and
					// half-open, so GFF 101..200 becomes Start 100, End 200.
					int Start = Integer.parseInt(Bits[GFFFile.GFFColumns.Start]) - 1;
					int End = Integer.parseInt(Bits[GFFFile.GFFColumns.End]);
					
					//gene boundary features only give the gene coordinates
					if (Bits[GFFFile.GFFColumns.FeatureType].toLowerCase().compareTo(geneBoundaryFeatureName) == 0) {
						GeneName = null;
						for (int j = 0; j < NoteElements.length; j++) {
							String[] Bits2 = NoteElements[j].split("=");
							if (Bits2[0].toLowerCase().indexOf("id") >= 0) {
								GeneName = Bits2[1].replaceAll("\"", "");
								break;
							}
						}
						if (GeneName == null) {
							System.out.println("NO GENE NAME for mrna!!!");
							System.out.println(Line);
							System.out.println(Notes);
							Utils.WaitForEnter();
							try {
								Line = buf.readLine();
							}
							catch (IOException E) {
								ErrorThrower.ThrowError(6, GFFFileNames[i]);
							}
							continue;
						}
						int[] coords = new int[2];
						coords[0] = Start;
						coords[1] = End;
						GeneCoordsHash.put(GeneName, coords);
						try {
							Line = buf.readLine();
						}
						catch (IOException E) {
							ErrorThrower.ThrowError(6, GFFFileNames[i]);
						}
						continue;
					}
					
					int ReadingFrame = -1;
					try {
						ReadingFrame = Integer.parseInt(Bits[GFFFile.GFFColumns.Frame]);
					}
					catch (Exception E) {
						ReadingFrame = 0;
					}
					String DatabaseName = Bits[GFFFile.GFFColumns.Source];
					int Strand = GFFFile.ParseStrand(Bits[GFFFile.GFFColumns.Strand]);
					
					//ensembl frames are converted before computing the genomic frame
					if (DatabaseName.compareTo("ensembl") == 0) {
						if (Strand == 1) {
							// When the source is ensembl, the phase column is first converted into
							// an offset, which differs by strand. For example, phase 1 on the +
							// strand gives (3-1)%3 = 2.
							ReadingFrame = (3 - ReadingFrame) % 3;
						}
						else {
							int MySuffix = (3 - ReadingFrame) % 3;
							ReadingFrame = (End - Start - MySuffix) % 3;
						}
					}
					// The exon frame is turned into an absolute genomic frame. For example, Start
					// 100 with offset 2 gives (100+2)%3 = 0. On the - strand the frame is measured
					// from End-1.
					if (Strand == 1)
						ReadingFrame = (Start + ReadingFrame) % 3;
					else
						ReadingFrame = (End - 1 - ReadingFrame) % 3;
					
					SimpleExon e = new SimpleExon(Start, End, ReadingFrame, Strand);
					// Exons are appended in the order they appear in the file. ExonIndex values
					// and the consecutive-exon check in CreateEvents depend on this order.
					if (KnownGeneModels.containsKey(GeneName)) {
						ArrayList Exons = (ArrayList) KnownGeneModels.get(GeneName);
						Exons.add(e);
						KnownGeneModels.put(GeneName, Exons);
					}
					else {
						ArrayList Exons = new ArrayList();
						Exons.add(e);
						KnownGeneModels.put(GeneName, Exons);
					}
					try {
						Line = buf.readLine();
					}
					catch (IOException E) {
						ErrorThrower.ThrowError(6, GFFFileNames[i]);
					}
				}
				else { //skip blank and comment lines
					try {
						Line = buf.readLine();
					}
					catch (IOException E) {
						ErrorThrower.ThrowError(6, GFFFileNames[i]);
					}
				}
			}
			
			try {
				buf.close();
			}
			catch (IOException E) {
				ErrorThrower.ThrowError(8, GFFFileNames[i]);
			}
		}
	}
	
	/*
	 * Holds info about an event, as well as the peptides that support it
	 */
	public static class Event {
		public EventType Type;
		public String RefinedFeature;
		public int ExonIndex; //value to determine where in list of exons event is located, -1 means not applicable
		public int ExonFrame; //the frame of the exon in question
		public int SuggestedFrame; //the mapping frame of the supporting peptides
		public int ExonStart; 
		public int ExonEnd;
		public boolean term; //value to determine where at beginning or end of gene UTR is at
		
		//The following 5 elements pertain to the second exon involved in splicing (NovelSplice events)
		public int ExonIndex2; 
		public int ExonFrame2;
		public int SuggestedFrame2;
		public int ExonStart2;
		public int ExonEnd2;
		
		
		public int FeatureStrand; //strand of gene on which event occurs
		public int Start; //Start of event span on the genomic seq
		public int End; //End of event span on the genomic seq
		public double Prob; //the probability of the event
		private ArrayList SupportingLocations = null; //locations (Object[]) of supporting peptides
		public int SpliceStart; //Start coordinate of the novel splice (end of the previous splice segment)
		public int SpliceEnd; //End coordinate of the novel splice (start of the current splice segment)
		public boolean hasOverlap;
		
		public Event(EventType Type) {
			RefinedFeature = null;
			ExonFrame = ExonIndex2 = ExonFrame2 = SuggestedFrame = SuggestedFrame2 = SpliceStart = SpliceEnd = -1;
			ExonIndex = -1;
			term = N_TERM;
			ExonStart = ExonEnd = ExonStart2 = ExonEnd2 = -1;
			FeatureStrand = Start = End = -1;
			Prob = 0.0;
			this.Type = Type;
			setSupportingLocations(new ArrayList());
		}
		
		/*
		 * Sorts the Events by start position and end position if need be.
		 */
		public static ArrayList SortEvents(ArrayList a) {
			// This is a selection sort by Start and then End, done in place with remove/add pairs.
			// The same list is returned.
			for (int i = 0; i < a.size(); i++) {
				int MinIndex = i;
				Event MinEvent = (Event) a.get(i);
				for (int j = i+1; j < a.size(); j++) {
					Event NextEvent = (Event) a.get(j);
					if (NextEvent.Start < MinEvent.Start || (NextEvent.Start == MinEvent.Start && NextEvent.End < MinEvent.End)) {
						MinEvent = NextEvent;
						MinIndex = j;
					}
				}
				if (MinIndex != i) {
					// The element at i is removed first, and MinIndex is greater than i, so after
					// the removal and re-insertion at i, MinIndex again refers to the same minimum
					// element.
					Event Temp = (Event) a.remove(i);
					a.add(i, MinEvent);
					a.remove(MinIndex);
					a.add(MinIndex, Temp);
				}
			}
			return a;
		}
		
		/*
		 * Creates a one-line summary of the event and its supporting peptides
		 */
		public String CreateOneLineString() {
			String Ret = RefinedFeature + "\t" + Type + "\t";
			for (int i = 0; i < getSupportingLocations().size(); i++) {
				Object[] CurrLoc = (Object[]) getSupportingLocations().get(i);  //locations (Object[]) of supporting peptides
				if (i > 0) Ret += ",";
				Ret += CurrLoc[GenomicLocator.GenomicColumns.Peptide] + ":" + ((Integer)(CurrLoc[GenomicLocator.GenomicColumns.Start])).intValue() + "-" + ((Integer)(CurrLoc[GenomicLocator.GenomicColumns.End])).intValue() + ":" + ((Integer)(CurrLoc[GenomicLocator.GenomicColumns.Strand])).intValue() + ":" + ((Boolean)(CurrLoc[GenomicLocator.GenomicColumns.IsUnique])).booleanValue();
			}
			Ret += "\t" + Prob + "\n";
			return Ret;
		}
		
		/*
		 * Creates a single String with all of the event info in the file format read by LoadEventsFromFile
		 */
		public String CreateFileString() {
			String Ret = "";
			// The field order must match the case order in LoadEventsFromFile. SpliceStart,
			// SpliceEnd, term and hasOverlap are not written.
			Ret += Start + "-" + End + "\n";
			Ret += Type + "\n";
			Ret += RefinedFeature + "\n";
			Ret += FeatureStrand + "\n";
			Ret += ExonIndex + "\n";
			Ret += ExonStart + "\n";
			Ret += ExonEnd + "\n";
			Ret += ExonFrame + "\n";
			Ret += SuggestedFrame + "\n";
			Ret += ExonIndex2 + "\n";
			Ret += ExonStart2 + "\n";
			Ret += ExonEnd2 + "\n";
			Ret += ExonFrame2 + "\n";
			Ret += SuggestedFrame2 + "\n";
			
			Ret += Prob + "\n";
			Ret += getSupportingLocations().size() + "\n";
			for (int i = 0; i < getSupportingLocations().size(); i++) {
				Object[] CurrLoc = (Object[]) getSupportingLocations().get(i);  //locations (Object[]) of supporting peptides
				Ret += GenomicLocator.GenomicColumns.toString(CurrLoc, "\t") + "\n";
			}

			return Ret;
		}	
		
		/*
		 * Creates a String that can be written as a .gff file (so that you can run mapping code on it)
		 */
		public String CreateGFFFileString() {
			String Ret = "";
			
			// The GFF header uses 1-based coordinates. For example, the span 99-150 is written as
			// (100-150). loadEventGFF splits this header on '.'.
			String Header = "Event." + Type + ".(" + (Start+1) + "-" + (End) + ")" ;
			if (RefinedFeature != null) Header += "." + RefinedFeature;
			
			for (int i = 0; i < getSupportingLocations().size(); i++) {
				Object[] Loc = (Object[]) getSupportingLocations().get(i);  //locations (Object[]) of supporting peptides
				// This overwrites BestLocalFDR in the shared location arrays, so every event that
				// holds the same location sees this value.
				Loc[GenomicLocator.GenomicColumns.BestLocalFDR] = new Double(1.0 - Prob); //we need the FDR value for all
				Ret += GenomicLocator.GenomicColumns.toGFFFileLine(Loc, Header);
			}
			
			return Ret;
		}
		
				
		/**
		 * Unlike GetEventNameFromString, this match is case-sensitive and returns null when no
		 * name matches.
		 */
		public static EventType GetEventTypeFromString(String Line) {			
			if (Line.compareTo("Consistent") == 0) return EventType.Consistent;
			if (Line.compareTo("FrameShift") == 0) return EventType.FrameShift;
			if (Line.compareTo("TranslatedUTR") == 0) return EventType.TranslatedUTR;
			if (Line.compareTo("ExonBoundary") == 0) return EventType.ExonBoundary;
			if (Line.compareTo("NovelSplice") == 0) return EventType.NovelSplice;
			if (Line.compareTo("NovelExon") == 0) return EventType.NovelExon;
			if (Line.compareTo("GeneBoundary") == 0) return EventType.GeneBoundary;
			if (Line.compareTo("ReverseStrand") == 0) return EventType.ReverseStrand;
			if (Line.compareTo("NovelGene") == 0) return EventType.NovelGene;
			
			return null;	
		}
		
		public static Event[] LoadEventsFromFile(String FileName) {
			ArrayList Temp = new ArrayList();

			BufferedReader Buf = null;
			String Line = null;
			try {
				Buf = new BufferedReader(new FileReader(FileName));
				Line = Buf.readLine();
			}
			catch (IOException E) {
				ErrorThrower.ThrowError(5, FileName);
			}
			
			// LineNumber is the field position inside the current event record. The fixed fields
			// use positions 0-15, then one line follows for each supporting location, and after
			// the last location the counter wraps back to 0.
			int LineNumber = 0; //goes through the elements of the file and interprets them accordingly
			
			//the following are used for each event
			int Start = -1;
			int End = -1;
			int TotalLocations = 0;
			Event CurrEvent = null;
			
			while (Line != null) {
				Line = Line.trim();
				if (Line.length() != 0 && !(Line.charAt(0) == '#')) {
					switch(LineNumber) {
						case 0: //span
							// A new span line closes the previous event. The final event is added
							// after the loop.
							if (CurrEvent != null) Temp.add(CurrEvent); 
							String[] Bits = Line.split("-");
							Start = Integer.parseInt(Bits[0]);
							End = Integer.parseInt(Bits[1]);
							break;
						case 1: //event type
							EventType t = GetEventTypeFromString(Line);
							CurrEvent = new Event(t);
							CurrEvent.Start = Start;
							CurrEvent.End = End;
							break;
						case 2: //refined feature
							CurrEvent.RefinedFeature = Line;
							break;
						case 3: //feature strand
							CurrEvent.FeatureStrand = Integer.parseInt(Line);
							break;
						case 4: //exon index
							CurrEvent.ExonIndex = Integer.parseInt(Line);
							break;
						case 5: //exon start
							CurrEvent.ExonStart = Integer.parseInt(Line);
							break;
						case 6: //exon end
							CurrEvent.ExonEnd = Integer.parseInt(Line);
							break;
						case 7: //exon frame
							CurrEvent.ExonFrame = Integer.parseInt(Line);
							break;
						case 8: //suggested frame
							CurrEvent.SuggestedFrame = Integer.parseInt(Line);
							break;
						case 9: //exon index 2
							CurrEvent.ExonIndex2 = Integer.parseInt(Line);
							break;
						case 10: //exon start 2
							CurrEvent.ExonStart2 = Integer.parseInt(Line);
							break;
						case 11: //exon end 2
							CurrEvent.ExonEnd2 = Integer.parseInt(Line);
							break;
						case 12: //exon frame 2
							CurrEvent.ExonFrame2 = Integer.parseInt(Line);
							break;
						case 13: //suggested frame 2
							CurrEvent.SuggestedFrame2 = Integer.parseInt(Line);
							break;
							
						case 14: //probability
							CurrEvent.Prob = Double.parseDouble(Line);
							break;		
						case 15: //total supporting peptides
							TotalLocations = Integer.parseInt(Line);
							break;
						default:
							// If TotalLocations is 0, the counter never wraps back to 0. Later
							// lines are then ignored, or they reach the null CurrEvent.
							if (LineNumber < 16+TotalLocations) {
								Object[] NewLoc = GenomicLocator.GenomicColumns.LoadFromString(Line);
								CurrEvent.getSupportingLocations().add(NewLoc);
							}
							// LineNumber is set to -1 because the increment below brings it to 0
							// for the next record.
							if (LineNumber == (16+TotalLocations-1)) {
								LineNumber = -1;
							}
							break;
					}
					try {
						Line = Buf.readLine();
						LineNumber++;
					}
					catch (IOException E) {
						ErrorThrower.ThrowError(6, FileName);
					}
				}
				else { //skip blank and comment lines
					try {
						Line = Buf.readLine();
					}
					catch (IOException E) {
						ErrorThrower.ThrowError(6, FileName);
					}
				}
			}
			
			if (CurrEvent != null) Temp.add(CurrEvent);
			
			try {
				Buf.close();
			}
			catch (IOException E) {
				ErrorThrower.ThrowError(8, FileName);
			}
			
			Event[] Ret = new Event[Temp.size()];
			for (int i = 0; i < Ret.length; i++) {
				Ret[i] = (Event) Temp.get(i);
			}
			return Ret;
		}
		
		public void AddMoreSupport(Object[] Location, int RegionStart, int RegionEnd) {
			getSupportingLocations().add(Location);
			UpdateSpan(RegionStart, RegionEnd);
		}
		
		public void AddMoreSupportNoDoubles(Object[] Location, int RegionStart, int RegionEnd) {
			if (Debug) System.out.println("Adding support of : " + GenomicLocator.GenomicColumns.toString(Location, " "));
			for (int i = 0; i < getSupportingLocations().size(); i++ ) {
				Object[] CurrLocation = (Object[]) getSupportingLocations().get(i);
				// The duplicate test uses IsSameLocation. When a location is dropped here, it does
				// not widen the span either.
				if (GenomicLocator.GenomicColumns.IsSameLocation(CurrLocation, Location)) {
					if (Debug) System.out.println("NOT ADDED DUPLICATION!!");
					return;
				}
			}
			getSupportingLocations().add(Location);
			UpdateSpan(RegionStart, RegionEnd);
		}
		
		/*
		 * Updates the spanning region given a new region that it may be contained in
		 */
		private void UpdateSpan(int RegionStart, int RegionEnd) {
			// Start is -1 in a new Event, so the min gives -1 and is replaced by RegionStart. The
			// first update therefore sets the span to exactly the region.
			Start = Math.min(Start, RegionStart);
			if (Start == -1) Start = RegionStart;
			End = Math.max(End, RegionEnd);
		}
		
		/*
		 * Prints out all the event info
		 */
		public void DebugPrint() {
			System.out.println("EVENT: " + Start + "-" + End);
			if (Type == EventType.Consistent) System.out.println("TYPE: Consistent");
			else if (Type == EventType.ExonBoundary) System.out.println("TYPE: ExonBoundary");
			else if (Type == EventType.FrameShift) System.out.println("TYPE: FrameShift");
			else if (Type == EventType.GeneBoundary) System.out.println("TYPE: GeneBoundary");
			else if (Type == EventType.NovelExon) System.out.println("TYPE: NovelExon");
			else if (Type == EventType.NovelGene) System.out.println("TYPE: NovelGene");
			else if (Type == EventType.NovelSplice) System.out.println("TYPE: NovelSplice");
			else if (Type == EventType.ReverseStrand) System.out.println("TYPE: ReverseStrand");
			else if (Type == EventType.TranslatedUTR) System.out.println("TYPE: TranslatedUTR");
			System.out.println("FEATURE NAME: " + RefinedFeature);
			System.out.println("FEATURE STRAND: " + FeatureStrand);
			System.out.println("AFFECTED EXON: " + ExonIndex + " (" + ExonStart + "-" + ExonEnd + "), Frame: " + ExonFrame);
			
			if (Type == EventType.FrameShift || Type == EventType.NovelExon || Type == EventType.ExonBoundary) System.out.println("SUGGESTED NEW FRAME: " + SuggestedFrame);			
			if (Type == EventType.NovelSplice) {
				System.out.println("AFFECTED EXON2: " + ExonIndex2 + " (" + ExonStart2 + "-" + ExonEnd2 + "), Frame: " + ExonFrame2);
				System.out.println("SPLICE: " + SpliceStart + "-" + SpliceEnd);
			}
			
			System.out.println("Prob: " + Prob);
			
			for (int i = 0; i < getSupportingLocations().size(); i++) {
				System.out.println("[" + i + "]:" + GenomicLocator.GenomicColumns.toString(((Object[]) getSupportingLocations().get(i)), " "));
			}
		}

		public static ArrayList AddEventToList(Event event, ArrayList finalEvents) {
			if (Debug) {
				System.out.println("Adding a new event to the list:");
				event.DebugPrint();
			}
			
			if (finalEvents == null) finalEvents = new ArrayList();
			if (finalEvents.size() == 0) {
				if (Debug) {
					System.out.println("First event to be added!");
					Utils.WaitForEnter();
				}
				finalEvents.add(event);
				return finalEvents;
			}
			
			//if we get here, then we have to go through the list and see if this event needs to be merged in with ones that are on the list
			int i = 0;
			Event Result = event;
			boolean Merged = false;
			while (i < finalEvents.size()) {
				// Each entry is removed before the merge is tried. MergeEvents may return either
				// argument, and the returned event is the only copy kept.
				Event OldEvent = (Event) finalEvents.remove(i);
				Event NewResult = MergeEvents(Result, OldEvent);
				// After a merge the scan restarts from index 0, because the enlarged event may now
				// merge with entries it did not match before. The old entry has already been
				// removed, so the list only shrinks.
				if (NewResult != null) { //then restart through the list with this new guy in, can't assume since we merged it to something that it doesn't merge with one of the guys on the list that we already tried
					i = 0;
					Merged = true;
					if (Debug) {
						System.out.println("MERGED TWO EVENTS:");
						NewResult.DebugPrint();
						Utils.WaitForEnter();
					}

					Result = NewResult;
				}
				else { //otherwise just add the old event back into the list and continue searching
					finalEvents.add(i, OldEvent);
					i++;
				}
			}
			//at this point the result doesn't merge with anything left on the list, so add it
			if (!Merged) finalEvents.add(event);
			else finalEvents.add(Result);
			
			if (Debug) {
				System.out.println("Finished adding event:");
				for (int j = 0; j < finalEvents.size(); j++) {
					Event E = (Event) finalEvents.get(j);
					System.out.print("[" + j +"]:");
					E.DebugPrint();
				}
				Utils.WaitForEnter();
			}

			return finalEvents;
		}

		/*
		 * Takes two events, and attempts to merge them together.  Returns null if they aren't compatible and thus cannot be merged.
		 */
		private static Event MergeEvents(Event event, Event oldEvent) {
			if (Debug) {
				System.out.println("Attempting to merge:");
				System.out.println("-event-");
				event.DebugPrint();
				System.out.println("-oldEvent-");
				oldEvent.DebugPrint();
			}
			
			//novel gene events are always merged with each other
			if (event.Type == EventType.NovelGene && oldEvent.Type == EventType.NovelGene) {
				for (int i = 0; i < oldEvent.getSupportingLocations().size(); i++) {
					event.AddMoreSupportNoDoubles((Object[])(oldEvent.getSupportingLocations().get(i)), oldEvent.Start, oldEvent.End);
				}
				return event;
			}
			
			// RefinedFeature must be non-null here. Only NovelGene events leave it null, and that
			// case returns above.
			if (event.RefinedFeature.compareTo(oldEvent.RefinedFeature) != 0) {
				if (Debug) {
					System.out.println("WARNING: Events are not on the same feature, cannot be merged");
					event.DebugPrint();
					oldEvent.DebugPrint();
				}
 				// Events on different features never merge, whatever their types are.
 				return null; //they need to be on the same feature to be merged
			}
			
			boolean HasOverlap = Utils.HasOverlap(event.Start, event.End, oldEvent.Start, oldEvent.End); //true if the two event spans overlap
			
			if (event.Type == EventType.ReverseStrand) {
				if (oldEvent.Type == EventType.ReverseStrand) { //opposite stranded events are only compatible with each other
					for (int i = 0; i < oldEvent.getSupportingLocations().size(); i++) {
						event.AddMoreSupportNoDoubles((Object[])(oldEvent.getSupportingLocations().get(i)), oldEvent.Start, oldEvent.End);
					}
					return event;
				}
				else return null; //cannot merge with anything else
			}
						
			if (event.Type == EventType.NovelSplice) { //we already guaranteed that it is on the same feature
				// NovelSplice events merge only when both exon indices and both splice coordinates
				// are equal.
				if (oldEvent.Type == EventType.NovelSplice && event.ExonIndex == oldEvent.ExonIndex && event.ExonIndex2 == oldEvent.ExonIndex2 && event.SpliceStart == oldEvent.SpliceStart && event.SpliceEnd == oldEvent.SpliceEnd) { //these events are identical
					for (int i = 0; i < oldEvent.getSupportingLocations().size(); i++) {
						event.AddMoreSupportNoDoubles((Object[])(oldEvent.getSupportingLocations().get(i)), oldEvent.Start, oldEvent.End);
					}
					return event;
				}
				else return null;
			}
			
				
			if (event.Type == EventType.FrameShift) { //same feature & in frame to be merged
				if (HasOverlap) {
					// Overlapping events merge only when they share the suggested frame. The event
					// that is returned keeps its own Type, so which argument absorbs the other
					// decides the type of the result.
					if ((oldEvent.Type == EventType.FrameShift || oldEvent.Type == EventType.ExonBoundary || oldEvent.Type == EventType.NovelExon || oldEvent.Type == EventType.TranslatedUTR || oldEvent.Type == EventType.GeneBoundary) && (event.SuggestedFrame == oldEvent.SuggestedFrame)) {
						for (int i = 0; i < oldEvent.getSupportingLocations().size(); i++) {
							event.AddMoreSupportNoDoubles((Object[])(oldEvent.getSupportingLocations().get(i)), oldEvent.Start, oldEvent.End);
						}
						return event;
					}
					else return null;
				}
				else { //not overlapping, so can only merge with frameshifts in the same ExonIndex
					if (oldEvent.Type == EventType.FrameShift && event.ExonIndex == oldEvent.ExonIndex && (event.SuggestedFrame == oldEvent.SuggestedFrame)) {
						for (int i = 0; i < oldEvent.getSupportingLocations().size(); i++) {
							event.AddMoreSupportNoDoubles((Object[])(oldEvent.getSupportingLocations().get(i)), oldEvent.Start, oldEvent.End);
						}
						return event;
					}
					else return null;
				}
			}
			
			if (event.Type == EventType.ExonBoundary && HasOverlap) { //same frame, same feature, and overlapping.  Can merge with different events
				if (oldEvent.Type == EventType.FrameShift) {
					if (event.SuggestedFrame ==  oldEvent.SuggestedFrame) {
						// FrameShift takes precedence over ExonBoundary, so the FrameShift event
						// absorbs this one and its type is kept.
						for (int i = 0; i < event.getSupportingLocations().size(); i++) { //oldEvent becomes the combination of oldEvent and event
							oldEvent.AddMoreSupportNoDoubles((Object[])(event.getSupportingLocations().get(i)), event.Start, event.End);
						}
						return oldEvent;
					}
					else return null;
				}
				else if (oldEvent.Type == EventType.ExonBoundary || oldEvent.Type == EventType.NovelExon || oldEvent.Type == EventType.GeneBoundary || oldEvent.Type == EventType.TranslatedUTR) {
					if (event.SuggestedFrame == oldEvent.SuggestedFrame) {
						for (int i = 0; i < oldEvent.getSupportingLocations().size(); i++) { //event becomes the combination of oldEvent and event
							event.AddMoreSupportNoDoubles((Object[])(oldEvent.getSupportingLocations().get(i)), oldEvent.Start, oldEvent.End);
						}
						return event;
					}
					else return null;
				}
				else return null;
			}
			
			if (event.Type == EventType.NovelExon && HasOverlap) { //same frame, same feature, and overlapping.  Can merge with a frameshift, exonboundary or novel exon
				if (oldEvent.Type == EventType.FrameShift || oldEvent.Type == EventType.ExonBoundary) {
					if (event.SuggestedFrame ==  oldEvent.SuggestedFrame) {
						//oldEvent becomes the super-set event
						for (int i = 0; i < event.getSupportingLocations().size(); i++) {
							oldEvent.AddMoreSupportNoDoubles((Object[])(event.getSupportingLocations().get(i)), event.Start, event.End);
						}
						return oldEvent;
					}
					else return null;
				}
				else if (oldEvent.Type == EventType.NovelExon) {
					if (event.SuggestedFrame == oldEvent.SuggestedFrame) {
						for (int i = 0; i < oldEvent.getSupportingLocations().size(); i++) { //event becomes the combination of oldEvent and event
							event.AddMoreSupportNoDoubles((Object[])(oldEvent.getSupportingLocations().get(i)), oldEvent.Start, oldEvent.End);
						}
						return event;
					}
					else return null;
				}
				else return null;
			}
			
			// TranslatedUTR events that do not overlap still merge with other TranslatedUTR events
			// at the same terminus. Any other combination falls through to the null at the end.
			if (event.Type == EventType.TranslatedUTR) {
				if (HasOverlap) {
					if ((oldEvent.Type == EventType.FrameShift || oldEvent.Type == EventType.ExonBoundary) && event.SuggestedFrame == oldEvent.SuggestedFrame) {
						//old event becomes superset
						for (int i = 0; i < event.getSupportingLocations().size(); i++) {
							oldEvent.AddMoreSupportNoDoubles((Object[])(event.getSupportingLocations().get(i)), event.Start, event.End);
						}
						return oldEvent;
					}
					else if ((oldEvent.Type == EventType.TranslatedUTR || oldEvent.Type == EventType.GeneBoundary) && event.term == oldEvent.term && event.SuggestedFrame == oldEvent.SuggestedFrame) {
						//event becomes super-set
						for (int i = 0; i < oldEvent.getSupportingLocations().size(); i++) {
							event.AddMoreSupportNoDoubles((Object[])(oldEvent.getSupportingLocations().get(i)), oldEvent.Start, oldEvent.End);
						}
						return event;
					}
				}
				else if (oldEvent.Type == EventType.TranslatedUTR && oldEvent.term == event.term) {
					//old event becomes superset
					for (int i = 0; i < event.getSupportingLocations().size(); i++) {
						oldEvent.AddMoreSupportNoDoubles((Object[])(event.getSupportingLocations().get(i)), event.Start, event.End);
					}
					return oldEvent;
				}
			}
			
			if (event.Type == EventType.GeneBoundary) {
				if (HasOverlap) {
					if ((oldEvent.Type == EventType.FrameShift || oldEvent.Type == EventType.ExonBoundary || oldEvent.Type == EventType.TranslatedUTR) && event.SuggestedFrame == oldEvent.SuggestedFrame) {
						//old event becomes superset
						for (int i = 0; i < event.getSupportingLocations().size(); i++) {
							oldEvent.AddMoreSupportNoDoubles((Object[])(event.getSupportingLocations().get(i)), event.Start, event.End);
						}
						return oldEvent;
					}
					else if ((oldEvent.Type == EventType.TranslatedUTR || oldEvent.Type == EventType.GeneBoundary) && event.term == oldEvent.term && event.SuggestedFrame == oldEvent.SuggestedFrame) {
						//old event becomes superset
						for (int i = 0; i < event.getSupportingLocations().size(); i++) {
							oldEvent.AddMoreSupportNoDoubles((Object[])(event.getSupportingLocations().get(i)), event.Start, event.End);
						}
						return oldEvent;
					}

				}
				else if (oldEvent.Type == EventType.GeneBoundary && oldEvent.term == event.term) {
					//oldEvent is superset
					for (int i = 0; i < event.getSupportingLocations().size(); i++) {
						oldEvent.AddMoreSupportNoDoubles((Object[])(event.getSupportingLocations().get(i)), event.Start, event.End);
					}
					return oldEvent;
				}
			}								
			
			return null;
		}
			
		/*
		 * Creates a one-line summary of a NovelGene event and its supporting peptides,
		 * starting with the sequence name and the event span
		 */
		public String CreateOneLineStringNovelGene() {
			String Sequence = (String) ((Object[]) getSupportingLocations().get(0))[GenomicLocator.GenomicColumns.SequenceName];
			String Ret = Sequence + "\t" + Start + "\t" + End + "\t"; 
			for (int i = 0; i < getSupportingLocations().size(); i++) {
				Object[] CurrLoc = (Object[]) getSupportingLocations().get(i);  //locations (Object[]) of supporting peptides
				if (i > 0) Ret += ",";
				Ret += CurrLoc[GenomicLocator.GenomicColumns.Peptide] + ":" + ((Integer)(CurrLoc[GenomicLocator.GenomicColumns.Start])).intValue() + "-" + ((Integer)(CurrLoc[GenomicLocator.GenomicColumns.End])).intValue() + ":" + ((Integer)(CurrLoc[GenomicLocator.GenomicColumns.Strand])).intValue() + ":" + ((Boolean)(CurrLoc[GenomicLocator.GenomicColumns.IsUnique])).booleanValue();
			}
			Ret += "\t" + Prob + "\n";
			return Ret;
		}		

		public String CreateOneLineString(String[] knownPeptideInfo) {
			String Ret = RefinedFeature + "\t" + Type + "\t";
			for (int i = 0; i < getSupportingLocations().size(); i++) {
				Object[] CurrLoc = (Object[]) getSupportingLocations().get(i);  //locations (Object[]) of supporting peptides
				if (i > 0) Ret += ",";
				Ret += CurrLoc[GenomicLocator.GenomicColumns.Peptide] + ":" + ((Integer)(CurrLoc[GenomicLocator.GenomicColumns.Start])).intValue() + "-" + ((Integer)(CurrLoc[GenomicLocator.GenomicColumns.End])).intValue() + ":" + ((Integer)(CurrLoc[GenomicLocator.GenomicColumns.Strand])).intValue() + ":" + ((Boolean)(CurrLoc[GenomicLocator.GenomicColumns.IsUnique])).booleanValue();
			}
			Ret += "\t" + Prob + "\t" + getSupportingLocations().size() + "\t" + hasOverlap;
			
			if (knownPeptideInfo == null)
				return Ret + "\t \t \t \n";
				
			Ret += "\t" + knownPeptideInfo[0];
			Ret += "\t" + knownPeptideInfo[1];
			Ret += "\t" + knownPeptideInfo[2];
			
			return Ret + "\n";
		}
		
		public void setSupportingLocations(ArrayList supportingLocations) {
			SupportingLocations = supportingLocations;
		}

		public ArrayList getSupportingLocations() {
			return SupportingLocations;
		}
		
		public int getNumUniquePeptides() {
			int ret = 0;
			for (int i = 0; i < getSupportingLocations().size(); i++) {
				Object[] CurrLoc = (Object[]) getSupportingLocations().get(i);  //locations (Object[]) of supporting peptides
				if (((Boolean)(CurrLoc[GenomicLocator.GenomicColumns.IsUnique])).booleanValue()) ret++;
			}

			return ret;
		}
		
}
	
	public Event[] CreateEvents(Object[] Location, String ClusterHeader) {
		//first get all the proximal genes for this cluster
		String[] ProximalGenes = GenomeClusterer.GetClusterProteins(ClusterHeader);
		
		if (Debug) System.out.println("Considering new location:\n" + GenomicLocator.GenomicColumns.toString(Location, " "));
		
		//If none, then this is a novel gene
		if (ProximalGenes == null) {
			// GetClusterProteins returning null means no gene lies near the cluster, so the whole
			// peptide location becomes a single NovelGene event.
			Event[] Ret = new Event[1];
			Ret[0] = new Event(EventType.NovelGene);
			Ret[0].AddMoreSupportNoDoubles(Location, ((Integer) (Location[GenomicLocator.GenomicColumns.Start])).intValue(), ((Integer) (Location[GenomicLocator.GenomicColumns.End])).intValue());
			if (Debug) {
				System.out.println("No proximal gene, this must be a novel gene!");
				Ret[0].DebugPrint();
				Utils.WaitForEnter();
			}
			return Ret;
		}
		
		//Parse this guy into its different splice pieces
		int[][] SpliceBits = Utils.GetSpliceInfo((String) (Location[GenomicLocator.GenomicColumns.Splices]), ((Integer)(Location[GenomicLocator.GenomicColumns.Strand])).intValue(), ((Integer) (Location[GenomicLocator.GenomicColumns.Start])).intValue(), ((Integer) (Location[GenomicLocator.GenomicColumns.End])).intValue());
		
		if (Debug) {
			for (int i = 0; i < SpliceBits.length; i++) {
				System.out.println("Splice Segment[" + i + "]: (" + SpliceBits[i][0] + "-" + SpliceBits[i][1] + "), frame: " + SpliceBits[i][2]);
			}
		}
		
		
		//else create an event for each gene
		Event[][] Ret = new Event[SpliceBits.length][ProximalGenes.length];
		for (int j = 0; j < ProximalGenes.length; j++) {
			if (Debug) System.out.println("Comparing to proximal gene " + ProximalGenes[j]);
			
			//compare the exons to the splices
			ArrayList Exons = (ArrayList) KnownGeneModels.get(ProximalGenes[j]); //holds SimpleExons for current gene
			if (Exons == null || Exons.size() == 0) {
				System.out.println("WARNGING: THis gene has no exons: " + ProximalGenes[j]);
				System.out.println("Considering new location:\n" + GenomicLocator.GenomicColumns.toString(Location, " "));
				for (int k = 0; k < ProximalGenes.length; k++) {
					System.out.println("Proximal Gene [" + k + " ]: " + ProximalGenes[k]);
				}
				Utils.WaitForEnter();
				continue;
			}
			int[] geneCoords = (int[])GeneCoordsHash.get(ProximalGenes[j]); //holds the start and end coordinates of this gene as read from the database
			if (geneCoords == null) {
				System.out.println("ERROR: Unable to load gene coords for " + ProximalGenes[j]);
				Utils.WaitForEnter();
			}
			// If geneCoords is null, the warning above is printed and then this line throws a
			// NullPointerException. Every gene model therefore needs a matching boundary feature.
			int GeneStart = geneCoords[0];
			int GeneEnd = geneCoords[1];
			int GeneStrand = ((SimpleExon) Exons.get(0)).Strand;
			
			for (int i = 0; i < SpliceBits.length; i++) {  //check each splice segment
				if (Debug) System.out.println("Comparing splice segment (" + SpliceBits[i][0] + "-" + SpliceBits[i][1] + ")"); 
				// The strand of the gene is taken from its first exon. A peptide on the other
				// strand is reported as ReverseStrand for every splice segment, without any exon
				// comparison.
				if (((Integer)(Location[GenomicLocator.GenomicColumns.Strand])).intValue() != GeneStrand) { //then this guy is on the opposite strand
					if (Ret[i][j] != null) {
						System.out.println("This splice and gene already have an event!");
						Ret[i][j].DebugPrint();
						Utils.WaitForEnter();
					}
					Ret[i][j] = new Event(EventType.ReverseStrand);
					Ret[i][j].AddMoreSupportNoDoubles(Location, ((Integer) (Location[GenomicLocator.GenomicColumns.Start])).intValue(), ((Integer) (Location[GenomicLocator.GenomicColumns.End])).intValue());
					Ret[i][j].RefinedFeature = ProximalGenes[j];
					Ret[i][j].FeatureStrand = GeneStrand;
					if (Debug) {
						System.out.println("On opposite strand from proximal gene, this must be a wrong strand");
						Ret[i][j].DebugPrint();
						Utils.WaitForEnter();
					}

				}
				else if (Utils.HasOverlap(SpliceBits[i][0], SpliceBits[i][1], GeneStart, GeneEnd)) { //they overlap, so see if any exons overlap
					int CodingStart = Integer.MAX_VALUE;
					int CodingEnd = -1;
					boolean OverlapsAnExon = false;
					
					for (int k = 0; k < Exons.size(); k++) {
						SimpleExon CurrExon = (SimpleExon) Exons.get(k);
						if (Debug) {
							System.out.println("Considering Exon " + k);
							System.out.println("Start: " + CurrExon.Start);
							System.out.println("End: " + CurrExon.End);
							System.out.println("Frame: " + CurrExon.ReadingFrame);
						}
					
						if (CurrExon.Start < CodingStart) CodingStart = CurrExon.Start;
						if (CurrExon.End > CodingEnd) CodingEnd = CurrExon.End;

						if (Utils.HasOverlap(SpliceBits[i][0], SpliceBits[i][1], CurrExon.Start, CurrExon.End)) {
							OverlapsAnExon = true;
							// A segment that overlaps an exon in a different frame is a
							// FrameShift. Only the first event found for each segment and gene is
							// kept, so the exon order in the gene model decides which exon is
							// reported.
							if (CurrExon.ReadingFrame != SpliceBits[i][2]) { //then this must be a frameshift
								if (Ret[i][j] != null) {
									if (Debug) {
										System.out.println("This splice and gene already have an event!");
										Ret[i][j].DebugPrint();
										Utils.WaitForEnter();
									}

									continue;
								}
								Ret[i][j] = new Event(EventType.FrameShift);
								Ret[i][j].AddMoreSupport(Location, SpliceBits[i][0], SpliceBits[i][1]);										
								
								Ret[i][j].RefinedFeature = ProximalGenes[j]; //the proximal gene is the feature
								Ret[i][j].FeatureStrand = GeneStrand; //strand of gene													
								Ret[i][j].ExonIndex = k; //the number of the exon that is affected
								Ret[i][j].ExonFrame = CurrExon.ReadingFrame; //the frame of this exon in question
								Ret[i][j].ExonStart = CurrExon.Start;
								Ret[i][j].ExonEnd = CurrExon.End;
											
								Ret[i][j].SuggestedFrame = SpliceBits[i][2]; //the reading frame as mapped when it was originally determined by peptide location/sequence		
								if (Debug) {
									System.out.println("In different frame from proximal gene, this must be a frameshift");
									Ret[i][j].DebugPrint();
									Utils.WaitForEnter();
								}

							}
							else if (CurrExon.Start <= SpliceBits[i][0] && CurrExon.End >= SpliceBits[i][1]) { //then this is a consistent event
								if (Ret[i][j] != null) {
									if (Debug) {
										System.out.println("This splice and gene already have an event!");
										Ret[i][j].DebugPrint();
										Utils.WaitForEnter();
									}

									continue;
								}
								Ret[i][j] = new Event(EventType.Consistent);
								Ret[i][j].AddMoreSupport(Location, SpliceBits[i][0], SpliceBits[i][1]);

								Ret[i][j].RefinedFeature = ProximalGenes[j]; //the proximal gene is the feature
								Ret[i][j].FeatureStrand = GeneStrand; //strand of gene													
								Ret[i][j].ExonIndex = k; //the number of the exon that is affected
								Ret[i][j].ExonFrame = CurrExon.ReadingFrame; //the frame of this exon in question
								Ret[i][j].ExonStart = CurrExon.Start;
								Ret[i][j].ExonEnd = CurrExon.End;
											
								Ret[i][j].SuggestedFrame = SpliceBits[i][2]; //the reading frame as mapped when it was originally determined by peptide location/sequence		
								if (Debug) {
									System.out.println("Consistent!!!");
									Ret[i][j].DebugPrint();
									Utils.WaitForEnter();
								}
	
							}
							else { //this must be an exon lengthening event
								if (Ret[i][j] != null) {
									if (Debug) {
										System.out.println("This splice and gene already have an event!");
										Ret[i][j].DebugPrint();
										Utils.WaitForEnter();
									}

									continue;
								}
								Ret[i][j] = new Event(EventType.ExonBoundary);
								Ret[i][j].AddMoreSupport(Location, SpliceBits[i][0], SpliceBits[i][1]);

								Ret[i][j].RefinedFeature = ProximalGenes[j]; //the proximal gene is the feature
								Ret[i][j].FeatureStrand = GeneStrand; //strand of gene													
								Ret[i][j].ExonIndex = k; //the number of the exon that is affected
								Ret[i][j].ExonFrame = CurrExon.ReadingFrame; //the frame of this exon in question
								Ret[i][j].ExonStart = CurrExon.Start;
								Ret[i][j].ExonEnd = CurrExon.End;
											
								Ret[i][j].SuggestedFrame = SpliceBits[i][2]; //the reading frame as mapped when it was originally determined by peptide location/sequence		
								if (Debug) {
									System.out.println("Exon extension");
									Ret[i][j].DebugPrint();
									Utils.WaitForEnter();
								}

							}
						}
					}					
					
					//once we have considered the exons, we check for a novel splice
					if (Ret[i][j] != null && Ret[i][j].Type == EventType.Consistent && i > 0) {
						if (Debug) System.out.println("THIS COULD BE A NOVEL SPLICE!!");
						// Ret[i-1][j] can be null here, for example after it was folded into an
						// earlier NovelSplice and set to null, and then reading .Type throws a
						// NullPointerException.
						if (Ret[i-1][j].Type == EventType.Consistent) {
							//see if they are truly consecutive
							SimpleExon PrevExon = (SimpleExon) (Exons.get(Ret[i-1][j].ExonIndex));
							SimpleExon CurrExon = (SimpleExon) (Exons.get(Ret[i][j].ExonIndex));
							
							int CurrExonIndex = Ret[i][j].ExonIndex;
							int PrevExonIndex = Ret[i-1][j].ExonIndex;
							boolean IntronFound = false;
							// On the forward strand the previous segment must end exactly at the
							// previous exon's end, and the current segment must start exactly at
							// the next exon's start. On the reverse strand the exon order runs
							// backwards, so the indices decrease and the opposite ends are
							// compared.
							if (GeneStrand == 1) {
								if (PrevExonIndex == CurrExonIndex - 1 && SpliceBits[i-1][1] == PrevExon.End && SpliceBits[i][0] == CurrExon.Start) {
									IntronFound = true;
								}
							}
							else {
								if (PrevExonIndex == CurrExonIndex+1 && SpliceBits[i-1][0] == PrevExon.Start && SpliceBits[i][1] == CurrExon.End) {
									IntronFound = true;
								}
							}
							if (IntronFound == false) {
								if (Debug) System.out.println("NO INTRON FOUND BETWEEN THESE TWO SEGMENTS!");
								
								if (Ret[i][j] == null || Ret[i][j].Type == EventType.Consistent) {
									//then the two consistent segments are replaced by one novel splice event
									int CurrSpliceFrame = Ret[i][j].ExonFrame;									
									
									int SpliceEnd = SpliceBits[i][0];
									
									//the current exon is the second exon and the previous exon the first one
									Ret[i][j] = new Event(EventType.NovelSplice);
									Ret[i][j].AddMoreSupport(Location, SpliceBits[i][0], SpliceBits[i][1]);
	
									Ret[i][j].RefinedFeature = ProximalGenes[j]; //the proximal gene is the feature
									Ret[i][j].FeatureStrand = GeneStrand; //strand of gene													
									
									Ret[i][j].ExonIndex2 = CurrExonIndex; //the number of the exon that is affected
									Ret[i][j].ExonStart2 = CurrExon.Start;
									Ret[i][j].ExonEnd2 = CurrExon.End;
									Ret[i][j].ExonFrame2 = CurrSpliceFrame;									
	
									Ret[i][j].ExonIndex = PrevExonIndex; //the number of the exon that is affected
									Ret[i][j].ExonStart = PrevExon.Start;
									Ret[i][j].ExonEnd = PrevExon.End;							
									Ret[i][j].ExonFrame = Ret[i-1][j].ExonFrame; //the frame of this exon in question																		
									
									// The splice runs from the end of the previous segment to the
									// start of the current one. For example, segments (100-130)
									// and (200-230) give SpliceStart 130 and SpliceEnd 200.
									Ret[i][j].SpliceStart = SpliceBits[i-1][1];
									Ret[i][j].SpliceEnd = SpliceEnd;
									
									// The previous segment is folded into this NovelSplice event.
									// Setting it to null keeps the grouping pass from emitting it
									// again.
									Ret[i-1][j] = null; //this guy is already part of the novel splice event
									if (Debug) {
										System.out.println("NovelSplice");
										Ret[i][j].DebugPrint();
										Utils.WaitForEnter();
									}

									// The continue skips the NovelExon/TranslatedUTR
									// classification below, because this segment is already
									// classified.
									continue;
								}
							}
						}			
						else {
							if (Debug) System.out.println("BUT PREVIOUS GUY IS OF TYPE: " + Ret[i-1][j].Type);
						}
					}				
					
					//wasn't a new splice, check for overlapping the protein but not the contained exon
					if (Ret[i][j] == null) {
						// The coding region spans from the smallest exon start to the largest exon
						// end of the gene. A segment that overlaps this span but no exon lies in
						// an intron, which makes it a NovelExon. A segment outside the span is a
						// TranslatedUTR.
						if (SpliceBits[i][0] < CodingEnd && SpliceBits[i][1] > CodingStart) { //see if it overlaps the coding region
							if (!OverlapsAnExon) { //add an novel exon event
								if (Ret[i][j] != null) {
									if (Debug) {
										System.out.println("This splice and gene already have an event!");
										Ret[i][j].DebugPrint();
										Utils.WaitForEnter();
									}

									continue;
								}
								Ret[i][j] = new Event(EventType.NovelExon);
								Ret[i][j].AddMoreSupport(Location, SpliceBits[i][0], SpliceBits[i][1]);
	
								Ret[i][j].RefinedFeature = ProximalGenes[j]; //the proximal gene is the feature
								Ret[i][j].FeatureStrand = GeneStrand; //strand of gene													
											
								Ret[i][j].SuggestedFrame = SpliceBits[i][2]; //the reading frame as mapped when it was originally determined by peptide location/sequence		
								if (Debug) {
									System.out.println("Exon extension");
									Ret[i][j].DebugPrint();
									Utils.WaitForEnter();
								}

							}
						}
						else { //else add translated UTR event
							if (Ret[i][j] != null) {
								if (Debug) {
									System.out.println("This splice and gene already have an event!");
									Ret[i][j].DebugPrint();
									Utils.WaitForEnter();
								}

								continue;
							}
							Ret[i][j] = new Event(EventType.TranslatedUTR);
							//figure out which end of the coding region this guy is past
							if (SpliceBits[i][0] >= CodingEnd) {
								Ret[i][j].ExonIndex = Exons.size()-1;
								Ret[i][j].term = C_TERM;
							}
							if (SpliceBits[i][1] <= CodingStart) {
								Ret[i][j].ExonIndex = 0;
								Ret[i][j].term = N_TERM;								
							}
								
							Ret[i][j].AddMoreSupport(Location, SpliceBits[i][0], SpliceBits[i][1]);
							Ret[i][j].RefinedFeature = ProximalGenes[j]; //the proximal gene is the feature
							Ret[i][j].FeatureStrand = GeneStrand; //strand of gene													
							
							Ret[i][j].SuggestedFrame = SpliceBits[i][2]; //the reading frame as mapped when it was originally determined by peptide location/sequence		
							if (Debug) {
								System.out.println("Translated UTR!");
								Ret[i][j].DebugPrint();
								Utils.WaitForEnter();
							}

						}
					}					
					
				}
				else { //add new event						
					//we'll let splice events get grouped together later
					if (Ret[i][j] != null) {
						System.out.println("This splice and gene already have an event!");
						Ret[i][j].DebugPrint();
						Utils.WaitForEnter();
					}
					Ret[i][j] = new Event(EventType.GeneBoundary);
					
					// This branch is reached only when the segment does not overlap [GeneStart,
					// GeneEnd), so exactly one of these two conditions holds.
					if (SpliceBits[i][0] >= GeneEnd) {
						Ret[i][j].ExonIndex = Exons.size()-1;
						Ret[i][j].term = C_TERM;
					}
					if (SpliceBits[i][1] <= GeneStart) {
						Ret[i][j].ExonIndex = 0;
						Ret[i][j].term = N_TERM;								
					}
						
					Ret[i][j].AddMoreSupport(Location, SpliceBits[i][0], SpliceBits[i][1]);
					Ret[i][j].RefinedFeature = ProximalGenes[j]; //the proximal gene is the feature
					Ret[i][j].FeatureStrand = GeneStrand; //strand of gene													
					Ret[i][j].SuggestedFrame = SpliceBits[i][2]; //the reading frame as mapped when it was originally determined by peptide location/sequence		
					if (Debug) {
						System.out.println("Not overlapping proximal gene, this must be a gene extension");
						Ret[i][j].DebugPrint();
						Utils.WaitForEnter();
					}

				}
			}
		}
		//go through the different splice events and group similar guys together
		
		//the following keeps an eye on current events that can be combined with other ones
		ArrayList FinalEvents = new ArrayList();
		for (int j = 0; j < ProximalGenes.length; j++) {
			Event e = null;
			for (int i = 0; i < SpliceBits.length; i++) {
				if (Ret[i][j] == null || Ret[i][j].Type == EventType.Consistent) continue;
				if (e == null) e = Ret[i][j]; //initialize event
				else if (e.Type == Ret[i][j].Type) { //must be the same event for it to matter
					Event Merged = null;
					if (e.Type == EventType.FrameShift && e.ExonIndex == Ret[i][j].ExonIndex) { //FrameShift events also in same exon
						// MergeEvents can return null. The current event is then kept and this
						// segment starts a fresh event.
						Merged = Event.MergeEvents(e, Ret[i][j]);
					}
					else if ((e.Type == EventType.TranslatedUTR || e.Type == EventType.GeneBoundary) && e.term == Ret[i][j].term) { //TranslatedUTR and GeneBoundary same term
						Merged = Event.MergeEvents(e, Ret[i][j]);
					}
					else if (e.Type == EventType.ReverseStrand || e.Type == EventType.NovelGene) {
						Merged = Event.MergeEvents(e, Ret[i][j]);
					}
					if (Merged != null) e = Merged;
					else {
						FinalEvents.add(e);
						e = Ret[i][j];
					}
				}
				else { //found a new event type, can assume that the current one is as grandiose as it gets
					if (Ret[i][j].Type != EventType.Consistent) {
						FinalEvents.add(e);
						e = Ret[i][j];
					}
				}
			}
			if (e != null) FinalEvents.add(e);
		}
				
		Event[] RetList = new Event[FinalEvents.size()];
		for (int i = 0; i < RetList.length; i++) {
			RetList[i] = (Event) FinalEvents.get(i);
		}
		
		return RetList;
	}

	/*
	 * When given all the locations in a cluster, this routine creates the events for each of them and merges them into one list.
	 */
	public Event[] CreateAllEvents(ArrayList ClusterLocations, String ClusterHeader) {
		ArrayList AllEvents = new ArrayList();	
		
		
		if (Debug) {
			System.out.println("Creating all events for " + ClusterHeader);
			for (int i = 0; i < ClusterLocations.size(); i++) {
				Object[] CurrLocation = (Object[]) ClusterLocations.get(i);
				System.out.println("[" + i + "]: " + GenomicLocator.GenomicColumns.toString(CurrLocation, " "));
			}
			Utils.WaitForEnter();
		}
		
		for (int i = 0; i < ClusterLocations.size(); i++) {
			Object[] CurrLocation = (Object[]) ClusterLocations.get(i);
			Event[] CurrEvents = CreateEvents(CurrLocation, ClusterHeader);
			if (Debug) System.out.println("FINISHED CREATING EVENTS FROM LOCATION[" + i + "]");
			for (int j = 0; j < CurrEvents.length; j++) {
				AllEvents = Event.AddEventToList(CurrEvents[j], AllEvents);
			}
		}
		
		Event[] Ret = new Event[AllEvents.size()];
		for (int i = 0; i < Ret.length; i++) {
			Ret[i] = (Event) AllEvents.get(i);
			
			//determine if this event overlaps a known protein coding sequence
			if (Ret[i].Type != EventType.NovelGene) {
				int[] coords = (int[])GeneCoordsHash.get(Ret[i].RefinedFeature);
				if (Utils.HasOverlap(coords[0], coords[1], Ret[i].Start, Ret[i].End))
					Ret[i].hasOverlap = true;
			}
		}
		return Ret;
	}
	
		
	/*************************  Debugging Subroutines ***************************/
	
	/*
	 * Prints out the parameters
	 */
	public void DebugPrintParams() {
		System.out.println("INPUT FILES: ");
		for (int i = 0; i < InputFiles.length; i++) {
			System.out.println(" " + InputFiles[i]);
		}
		System.out.println("OUTPUT FILE: " + OutputFile);
		System.out.println("KNOWN GFF FILE: " + ProteinGFFFile);
		if (FilteredProteinSeqFile != null) System.out.println("FILTERED PROTEIN FILE: " + FilteredProteinSeqFile);
		System.out.println("MIN EVENT PROB: " + MinEventProb);
	}
	
	public static Hashtable loadEventGFF(String eventGFF, Hashtable gFFToGeneMap, boolean verbose, String[] types) {
		Hashtable ret = new Hashtable();
		
		BufferedReader buf = null;
		String line = null;
		try {
			buf = new BufferedReader(new FileReader(eventGFF));
			line = buf.readLine();
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(5, eventGFF);
		}
		
		ArrayList eventLines = new ArrayList();
		String currEventParent = null;
		while (line != null) {
			line = line.trim();
			if (line.length() != 0 && !(line.charAt(0) == '#')) {
				
				Hashtable atts = GFFFile.getAttributes(line);
				if (!atts.containsKey("parent")) ErrorThrower.ThrowError(12, "Line does not contain 'Parent' attribute: " + line);
				
				String eventParent = (String)atts.get("parent");
				
				// The parent has the form Event.type.(start-end).feature. Splitting on a literal
				// '.' means a feature name that contains dots is cut at its first dot.
				String[] parentBits = eventParent.split("[.]"); //this is of the format Event.type.(start-end).feature
				if (types == null || Utils.FindStringInArrayCaseInsensitive(types, parentBits[1]) >= 0) { //if this is a desired type
					
					//we now pull out the key
					String gffGene; 
					if (parentBits.length < 4) { //no feature name, which is only allowed for 'novelgene', so key on sequence, strand and span
						if (!parentBits[1].equalsIgnoreCase("NovelGene"))
							ErrorThrower.ThrowError(12, "Ill-formed parent attribute does not contain gene name:" + line);
						
						String[] bits = line.split("\t");
						// A NovelGene event has no feature, so its key is built as
						// sequence.strand.(start-end).
						gffGene = bits[GFFFile.GFFColumns.SequenceName] + "." + bits[GFFFile.GFFColumns.Strand] + "." + parentBits[2]; 
					}
					else {						
						gffGene = parentBits[3];
					}
					
					String gene = gffGene; //gene is by default the same as the gffGene (this will be translated through the hash, if we have the hash)
					
					// With no mapping, or no entry for the key, the GFF key itself is used as the
					// gene name.
					if (gFFToGeneMap != null && !gFFToGeneMap.containsKey(gffGene)) {
						if (verbose) ErrorThrower.ThrowWarning(13, "No entry for '" + gffGene + "'.  Using key as value");
					}
					else if (gFFToGeneMap != null && gFFToGeneMap.containsKey(gffGene)) {
						gene = (String)gFFToGeneMap.get(gffGene);
					}
					
					//add the line onto the list
					if (ret.containsKey(gene))
						eventLines = (ArrayList)ret.get(gene);
					else
						eventLines = new ArrayList();
					
					eventLines.add(line);
					ret.put(gene, eventLines);
				}
				
				//we keep progressing through the file
				try {
					line = buf.readLine();
				}
				catch (IOException E) {
					ErrorThrower.ThrowError(6, eventGFF);
				}
			}
			else { //skip blank and comment lines
				try {
					line = buf.readLine();
				}
				catch (IOException E) {
					ErrorThrower.ThrowError(6, eventGFF);
				}
			}
		}
		
		try {
			buf.close();
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(8, eventGFF);
		}
		
		return ret;
	}
	
	
	public static Hashtable loadEventsByFeatureName(String tableFile, boolean uniqueOnly, boolean arePLGs) {
		BufferedReader buf = Utils.openBufferedReader(tableFile);
		String line = Utils.readNextLine(buf, tableFile);
		
		Hashtable ret = new Hashtable();
		
		while (line != null) {
			line = line.trim();
			if (line.length() != 0 && !(line.charAt(0) == '#')) {
				String[] bits = line.split("\t");
				
				// The PLG rows carry two extra leading columns, which are dropped here.
				if (arePLGs) { //shift the string array over 2, since the first two guys will be 'gene' and 'mappingprob'
					String[] temp = new String[bits.length-2];
					for (int k = 2; k < bits.length; k++)  
						temp[k-2] = bits[k];
					bits = temp;
				}				
		
				String eventType = "";
				// NovelGene rows begin with sequence, start and end instead of feature and type,
				// so a numeric second column identifies them.
				if (Utils.StringIsNum(bits[1])) { //then this is novel gene, start/coords is at position 1
					String strand = "-1";
					eventType = "NovelGene";					

					//figure out how many peptides support it
					String[] peptideBits = bits[3].split(",");
					HashSet peptides = new HashSet();
					for (int i = 0; i < peptideBits.length; i++) {
						String[] pepInfo = peptideBits[i].split(":");
						// The fourth ':' field of each peptide entry holds its uniqueness flag, as
						// written by CreateOneLineString.
						if (pepInfo[3].equals("true") || !uniqueOnly) { //then pepInfo[3] tells whether this guy is unique
							peptides.add(Utils.RemoveFlankingAAs(pepInfo[0])); //add the peptide
						}
						// The strand of the last peptide listed is used for the whole locus.
						strand = pepInfo[2];
					}
					
					// The start is shifted to 1-based so that the key matches loadEventGFF keys,
					// for example (100-150). Keys are lower-cased.
					String locusName = (bits[0] + "." + strand + ".(" + (Integer.parseInt(bits[1])+1) + "-" + bits[2] + ")").toLowerCase();
					
					//now add into HashList
					ArrayList locusDeets = null;
					if (ret.containsKey(locusName)) 
						locusDeets = (ArrayList)ret.get(locusName);
					else
						locusDeets = new ArrayList();
					
					Object[] deets = new Object[2];
					deets[0] = eventType;
					deets[1] = Utils.ConvertHashSetToStringArray(peptides);
					locusDeets.add(deets);
					ret.put(locusName, locusDeets);
				}
				else { //otherwise the first column is the feature name and the second the event type
					eventType = bits[1];
					
					//figure out how many peptides support it
					String[] peptideBits = bits[2].split(",");
					HashSet peptides = new HashSet();
					for (int i = 0; i < peptideBits.length; i++) {
						String[] pepInfo = peptideBits[i].split(":");
						if (pepInfo[3].equals("true") || !uniqueOnly) { //then pepInfo[3] tells whether this guy is unique
							peptides.add(Utils.RemoveFlankingAAs(pepInfo[0])); //add the peptide
						}
					}
					
					String locusName = bits[0].toLowerCase();
					
					//now add into HashList
					ArrayList locusDeets = null;
					if (ret.containsKey(locusName)) 
						locusDeets = (ArrayList)ret.get(locusName);
					else
						locusDeets = new ArrayList();
					
					Object[] deets = new Object[2];
					deets[0] = eventType;
					deets[1] = Utils.ConvertHashSetToStringArray(peptides);
					locusDeets.add(deets);
					ret.put(locusName, locusDeets);
				}
				
				line = Utils.readNextLine(buf, tableFile);
			}
			else
				line = Utils.readNextLine(buf, tableFile);
		}
		Utils.closeBufferedReader(buf, tableFile);
		
		return ret;
	}
	
	
	public static Hashtable loadEventPeptidesFromTableFile(String tableFile, boolean uniqueOnly, boolean arePLGs) {
		BufferedReader buf = Utils.openBufferedReader(tableFile);
		String line = Utils.readNextLine(buf, tableFile);
		
		Hashtable ret = new Hashtable();
		
		while (line != null) {
			line = line.trim();
			if (line.length() != 0 && !(line.charAt(0) == '#')) {
				String[] bits = line.split("\t");
				
				if (arePLGs) { //shift the string array over 2, since the first two guys will be 'gene' and 'mappingprob'
					String[] temp = new String[bits.length-2];
					for (int k = 2; k < bits.length; k++)  
						temp[k-2] = bits[k];
					bits = temp;
				}				
				
				if (Utils.StringIsNum(bits[1])) { //then this is novel gene, start/coords is at position 1
					String strand = "-1";

					//figure out how many peptides support it
					String[] peptideBits = bits[3].split(",");
					HashSet peptides = new HashSet();
					for (int i = 0; i < peptideBits.length; i++) {
						String[] pepInfo = peptideBits[i].split(":");
						if (pepInfo[3].equals("true") || !uniqueOnly) { //then pepInfo[3] tells whether this guy is unique
							peptides.add(Utils.RemoveFlankingAAs(pepInfo[0])); //add the peptide
						}
						strand = pepInfo[2];
					}
										
					String locusName = (bits[0] + "." + strand + ".(" + (Integer.parseInt(bits[1])+1) + "-" + bits[2] + ")").toLowerCase();
					
					//now add into HashList
					if (ret.containsKey(locusName)) {
						String[] oldPeps = (String[])ret.get(locusName);
						for (int p = 0; p < oldPeps.length; p++)
							peptides.add(oldPeps[p]);
					}
					ret.put(locusName, Utils.ConvertHashSetToStringArray(peptides));
				}
				else { //otherwise the first column is the feature name
					//figure out how many peptides support it
					String[] peptideBits = bits[2].split(",");
					HashSet peptides = new HashSet();
					for (int i = 0; i < peptideBits.length; i++) {
						String[] pepInfo = peptideBits[i].split(":");
						if (pepInfo[3].equals("true") || !uniqueOnly) { //then pepInfo[3] tells whether this guy is unique
							peptides.add(Utils.RemoveFlankingAAs(pepInfo[0])); //add the peptide
						}
					}
					
					String locusName = bits[0].toLowerCase();	
					
					//now add into HashList
					if (ret.containsKey(locusName)) {
						String[] oldPeps = (String[])ret.get(locusName);
						for (int p = 0; p < oldPeps.length; p++)
							peptides.add(oldPeps[p]);
					}
					ret.put(locusName, Utils.ConvertHashSetToStringArray(peptides));
				}
				
				line = Utils.readNextLine(buf, tableFile);
			}
			else
				line = Utils.readNextLine(buf, tableFile);
		}
		Utils.closeBufferedReader(buf, tableFile);
		
		return ret;
	}
}
