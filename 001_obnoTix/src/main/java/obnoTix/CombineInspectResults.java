package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import quameRa.SixFrameBuilder;

public class CombineInspectResults {
	private static final int DEFAULT_ANNS_PER_SPECTRUM = 10;
	public static String UsageInfo="Usage: java quameRa.CombineInspectResults, version 2011.11.17\n"+
	"Required Arguments:\n"+
	"-r [File] File containing inspect results(this argument can be given multiple times to indicate files that should be combined\n"+
	"-w [File] File to write combined files to\n"+
	"-n [NUM] Report the top NUM hits for each spectrum (Optional)\n";
	private static String HashKeySeparator=":";
	public String[] InputFiles;
	public String OutputFile;
	public Hashtable Entries;
	public Hashtable OldScans;	
	private boolean FinishedAllFiles=false;
	private static int MAX_SCANS_IN_HASH=25000;
	private int ActualNumHitsPerSpectrum=DEFAULT_ANNS_PER_SPECTRUM;
	private boolean Debug=false;	
	private String[] colHeaders;
	
	public CombineInspectResults(String[] inputFiles, String outputFile, int NumHits) {
		InputFiles=inputFiles;
		OutputFile=outputFile;
		Entries=new Hashtable();
		OldScans=new Hashtable();
		ActualNumHitsPerSpectrum=NumHits;
	}
	
	public void Combine() {
		File NewFile=new File(OutputFile);
		// WriteResults opens the file in append mode once per pass, so any old output has to be
		// removed first.
		if (NewFile.exists()) NewFile.delete();
		// Each pass holds at most MAX_SCANS_IN_HASH+1 scans (the check is '>', so 25001). Passes
		// repeat until a pass ends with FinishedAllFiles true, or until a pass loads nothing.
		do {
			// Assume every file is read to its end unless the scan cap interrupts one of them.
			FinishedAllFiles=true;
			System.out.println("Skipping "+OldScans.size()+" scans from previous loops");
			for (int i=0; i<InputFiles.length; i++) {
				File CurrFile=new File(InputFiles[i]);
				if (!CurrFile.exists()) System.out.println("**File Does Not Exist: "+CurrFile.getAbsolutePath());
				else {
					LoadResults(CurrFile);
				}
			}
			System.out.println("Total Scans: "+Entries.size());
			if (Entries.size()>0) WriteResults(OutputFile);
			else break;
		} while (!FinishedAllFiles);
	}
	
	private void LoadResults(File CurrFile) {	
		boolean LocalDebug=false;
		System.out.println("Loading annotations from "+CurrFile.getAbsolutePath());
		BufferedReader buf=null;
		String Line=null;
		try {
			buf=new BufferedReader(new FileReader(CurrFile.getAbsoluteFile()));
			Line=buf.readLine();
		} catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		colHeaders=null;
		String[] columnHeaders=null;
		while (Line!=null) {
			Line=Line.trim();
			// A '#' line sets the columns for the rows that follow. colHeaders keeps the first
			// header of the current file for output.
			if (Line.length()==0 || Line.charAt(0)=='#') {
				if (Line.length()>0 && Line.charAt(0)=='#') {
					columnHeaders = Line.substring(1).split("\t");
					if(colHeaders==null) colHeaders=Line.substring(1).split("\t");
				}
				try {
					Line=buf.readLine();
				} catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			InspectAnnotation CurrAnn=new InspectAnnotation(Line, columnHeaders);
			// Rows that InspectAnnotation could not parse into a peptide are skipped.
			if (CurrAnn.Length<=0) {
				try {
					Line=buf.readLine();
				} catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			String FileName=Utils.GetBaseName(CurrAnn.SpectrumFile);
			int ScanNumber=CurrAnn.ScanNumber[0];
			// One key per spectrum, such as "run1:1234" for scan 1234 of any path whose base name
			// is run1. Only the first scan number is used.
			String HashKey=FileName+HashKeySeparator+ScanNumber;
			if (Debug) System.out.println("HashKey: "+HashKey);
			if (OldScans.containsKey(HashKey)) {
				try {
					Line=buf.readLine();
				} catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			ArrayList Temp=null;
			if (Entries.containsKey(HashKey)) {
				Temp=(ArrayList)Entries.get(HashKey);
				Entries.put(HashKey, InsertNewAnn(Temp, CurrAnn));
			} else {
				if (Entries.size()>MAX_SCANS_IN_HASH) {
					if (LocalDebug) {
						System.out.println("Reached "+Entries.size()+" scans, skipping the rest!!");
						LocalDebug=false;
					}
					// The cap is hit on a new scan, which is not stored. The rest of this file is
					// still read for scans already held, and a later pass rereads it from the
					// start and skips scans already written.
					FinishedAllFiles=false;	
					try {
						Line=buf.readLine();
					} catch (IOException E) {
						E.printStackTrace();
						System.exit(-1);
					}
					continue;
				}				
				Temp=new ArrayList();			
				Entries.put(HashKey, InsertNewAnn(Temp, CurrAnn));
			}

			try {
				Line=buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				System.exit(-1);
			}
		}
		
		try {
			buf.close();
		} catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
	}
	
	private void WriteResults(String FileName) {		
		boolean LocalDebug=Debug;
		
		//add the additional sixFrame columns to the output headers
		if ((colHeaders==null) || (Utils.FindStringInArray(colHeaders, "Chromosome")<0))
			colHeaders = Utils.appendToArray(colHeaders,"Chromosome");		
		if ((colHeaders==null) || (Utils.FindStringInArray(colHeaders, "Strand")<0))
			colHeaders = Utils.appendToArray(colHeaders,"Strand");
		if ((colHeaders==null) || (Utils.FindStringInArray(colHeaders, "GenomicPos")<0))
			colHeaders = Utils.appendToArray(colHeaders,"GenomicPos");		
		if ((colHeaders==null) || (Utils.FindStringInArray(colHeaders, "SplicedSequence")<0))
			colHeaders = Utils.appendToArray(colHeaders,"SplicedSequence");
		if ((colHeaders==null) || (Utils.FindStringInArray(colHeaders, "Splices")<0))
			colHeaders = Utils.appendToArray(colHeaders,"Splices");
				
		FileWriter Writer=null;
		File NewFile=new File(FileName);
		boolean wroteHeader=false;
		try {
			Writer=new FileWriter(NewFile.getAbsoluteFile(), true);
			System.out.println("  Creating output file: "+FileName);
		} catch (IOException E) {
			System.err.println(E);
			Utils.WaitForEnter();
			return;			
		}
		Enumeration e=Entries.keys();
		String Line=null;
		String[] Peptides=null;
		double[] MQScores=null;
		int WrittenLines=0;
		if (LocalDebug) System.out.println("Writing "+Entries.size()+" scans");
		while (e.hasMoreElements()) {
			String HashKey=(String)e.nextElement();
			// Writing a key into OldScans is what lets later passes skip this scan. Every scan
			// written in one pass is excluded from all later passes.
			OldScans.put(HashKey, new Integer(0));
			String[] Els=HashKey.split(HashKeySeparator);
			if (LocalDebug) System.out.println("File: "+Els[0]+" == "+FileName);
			ArrayList List=(ArrayList)Entries.get(HashKey);
			// A single hit has no other hit to compare with, so its DeltaScore and DeltaScoreAny
			// fields are written as they were read.
			if (List.size()==1) {
				InspectAnnotation Ann=(InspectAnnotation)List.get(0);
				Ann.columnHeaders = colHeaders;	
				Ann.SpectrumFile = Utils.GetBaseName(Ann.SpectrumFile);						
				Line=Ann.toString()+"\n";
				WrittenLines++;
				try {
					if (!wroteHeader) {
						// The header is written once per pass. A run with several passes puts one
						// header line before each batch.
						Writer.write("#"+Utils.JoinStringArray(colHeaders,"\t")+"\n");
						wroteHeader=true;
					}
					Writer.write(Line);
					if (LocalDebug) System.out.println(Line);
				} catch (IOException E) {
					System.err.println(E);					
				}
				continue;
			}
			Peptides=new String[List.size()];
			MQScores=new double[List.size()];
			if (LocalDebug) System.out.println(" Entries: "+List.size());
			for (int i=0; i<Peptides.length; i++) {
				InspectAnnotation Ann=(InspectAnnotation)List.get(i);
				Peptides[i]=Ann.Annotation;				
				MQScores[i]=Ann.MQScore;
				// Lists are sorted by descending MQScore, so every entry after the first gets a
				// value of zero or less. For scores 30, 25, 20 this gives -5 and -10.
				if (i>0) Ann.DeltaScoreAny=MQScores[i]-MQScores[0];
			}
			for (int i=0; i<Peptides.length; i++) {
				InspectAnnotation Ann=(InspectAnnotation)List.get(i);
				Ann.columnHeaders = colHeaders;
				// The top hit gets its margin over the runner-up: 30-25=5. Lists here have at
				// least two entries, so index 1 exists.
				if (i==0) Ann.DeltaScoreAny=MQScores[0]-MQScores[1];
				//find the first entry with a different peptide
				int k=0;
				for (; k<Peptides.length; k++) {
					if (Peptides[k].compareTo(Peptides[i])!=0) {
						break;
					}
				}
				// InsertNewAnn keeps one entry per peptide. For the top hit k is therefore 1, and
				// for every other hit k is 0. With scores 30 and 25, DeltaScore is 5 and -5.
				if (k==Peptides.length) {
					Ann.DeltaScore=MQScores[i];
				} else {
					Ann.DeltaScore=MQScores[i]-MQScores[k];
				}
				if (LocalDebug) System.out.println(Peptides[i]+":"+MQScores[i]+" delta: "+Ann.DeltaScore+" any: "+Ann.DeltaScoreAny);

				Ann.SpectrumFile = Utils.GetBaseName(Ann.SpectrumFile);					
				Line=Ann.toString()+"\n";
				WrittenLines++;
				try {
					if (!wroteHeader) {
						Writer.write("#"+Utils.JoinStringArray(colHeaders,"\t")+"\n");
						wroteHeader=true;
					}				
					Writer.write(Line);
					if (LocalDebug) System.out.println(Line);
				} catch (IOException E) {
					System.err.println(E);					
				}
			}
			if (LocalDebug) Utils.WaitForEnter();
		}
		Entries.clear();
		System.out.println("  Wrote "+WrittenLines+" lines");
		try {
			Writer.close();
		} catch (IOException E) {
			System.err.println(E);
		}		
	}
	
	/**
	 * Two hits count as the same peptide only by Annotation, whatever their protein or location.
	 */
	public static boolean IsSamePeptide(InspectAnnotation Ann1, InspectAnnotation Ann2) {
		
		//right now just check peptides
		if (Ann1.Annotation.compareTo(Ann2.Annotation)==0) return true;		
		else return false;
		
	}
	
	//TODO: update to reflect checking nucleotide coordinates AND Spliced protein sequences
	public static boolean IsSamePeptide_LocationDependent(InspectAnnotation Ann1, InspectAnnotation Ann2) {
		
		// A hit counts as MS2DB if it has a non-empty GenomicPos.
		boolean IsSixFrameHeader1=SixFrameBuilder.IsSixFrameFASTAHeader(Ann1.ProteinName);
		boolean IsMS2DBHeader1=(Ann1.GenomicPos.compareTo(InspectAnnotation.EMPTY_STRING)!=0);
		boolean IsSixFrameHeader2=SixFrameBuilder.IsSixFrameFASTAHeader(Ann2.ProteinName);
		boolean IsMS2DBHeader2=(Ann2.GenomicPos.compareTo(InspectAnnotation.EMPTY_STRING)!=0);
		//the default check
		// neither is a six frame, and NOT from GTF annotations, then check annotations to see if they match!
		if (((IsSixFrameHeader1==false) && (!IsMS2DBHeader1)) && ((IsSixFrameHeader2==false) && (!IsMS2DBHeader2) ) ) { //not a 6 frame
			if (Ann1.Annotation.compareTo(Ann2.Annotation)==0) {
				System.out.println("Case 1");
				System.out.println("IsSixFrame: "+IsSixFrameHeader1+", IsMS2DB: "+IsMS2DBHeader1);
				System.out.println("IsSixFrame: "+IsSixFrameHeader2+", IsMS2DB: "+IsMS2DBHeader2);
				return true;
			}
			else return false;
		}
		else {
			//the deal is, that if the peptides match, then see if the parsed coordinates that they come from match too... if so, then
			// they are the same peptide and are from the same spliced sequence.			
			if ((IsSixFrameHeader1==false) && (!IsMS2DBHeader1)) return false; //if not a six frame or comes from a splice db, itss not the same, cause only one is of that type
			if ((IsSixFrameHeader2==false) && (!IsMS2DBHeader2)) return false;	
			if (Ann1.Annotation.compareTo(Ann2.Annotation)!=0) return false; // if it's not the same peptide, then we are done.
			if (Ann1.SplicedSequence.compareTo(Ann2.SplicedSequence)!=0) return false; // if they are from different spliced proteins, then no
			if (((Ann1.Splices != null) && (Ann2.Splices != null)) && (Ann1.Splices.compareTo(Ann2.Splices) != 0)) return false; //if they are from different splice events like exon skipping, etc. but have the same peptide (eg K/Q subs)

			String Sequence1="",Start1=null,Start2=null,End1=null,End2=null, Splices1=null;
			String Strand1="",Sequence2="", Strand2="", Splices2=null;
			
			if (IsSixFrameHeader1) {
				String[] H=SixFrameBuilder.ParseSixFrameHeader(Ann1.ProteinName);
				Sequence1=H[0];
				Start1=H[1];
				End1=H[2];
				Strand1=H[3];
				// Six-frame strands are mapped to "1" or "0" so they compare equal to
				// Integer.toString of the MS2DB Strand field.
				if (Strand1.compareTo("+")==0) Strand1="1";
				if (Strand1.compareTo("-")==0) Strand1="0";
			}
			else if (IsMS2DBHeader1) {
				// this will be an inconsistent comparer for Ann2s that do not have the same type 
				// this means we do notchecking on strand, splice events.  Might be OK, since SplicedSequence Matches
				
				String[] H=Ann1.ProteinName.split("@");
				Sequence1=H[0];	
				// GenomicPos is expected as "start-end". Without a '-', index 1 throws.
				Start1=Ann1.GenomicPos.split("-")[0];
				End1=Ann1.GenomicPos.split("-")[1];
				Strand1=Integer.toString(Ann1.Strand);
				if ((Ann1.Splices != null)&&(Ann1.Splices.compareTo(" ")==0)) Splices1=null;
			}
			if (IsSixFrameHeader2) {
				String[] H=SixFrameBuilder.ParseSixFrameHeader(Ann2.ProteinName);
				Sequence2=H[0];
				Start2=H[1];
				End2=H[2];
				Strand2=H[3];
				if (Strand2.compareTo("+")==0) Strand2="1";
				if (Strand2.compareTo("-")==0) Strand2="0";
			}
			else if (IsMS2DBHeader2) {
				String[] H=Ann2.ProteinName.split("@");
				Sequence2=H[0];	
				Start2=Ann2.GenomicPos.split("-")[0];
				End2=Ann2.GenomicPos.split("-")[1];
				Strand2=Integer.toString(Ann2.Strand);
				if ((Ann2.Splices != null)&&(Ann2.Splices.compareTo(" ")==0)) Splices2=null;
			}
			if ((Splices1==null && Splices2!=null) || (Splices1==null && Splices2!=null)) { // only one of the splices events/null -- not the same
				return false;
			}
			if (((Sequence1.compareTo(Sequence2)!=0)||(Strand1.compareTo(Strand2)!=0)) )
			{
				return false;
			}
			if ((Start1!=null&& Start2!=null) && Start1.compareTo(Start2)!=0) {
				return false; 
			}
			if ((End1!=null&& End2!=null) && End1.compareTo(End2)!=0) {
				return false;
			}
			System.out.println("Case 2");
			return true;
		}		
	}
	
	/**
	 * Keeps List sorted by descending MQScore, with ties in ascending Annotation order. It holds
	 * at most one entry per peptide and at most ActualNumHitsPerSpectrum entries, and returns the
	 * same list.
	 */
	public ArrayList InsertNewAnn(ArrayList List, InspectAnnotation Ann) {
		boolean LocalDebug=Debug;
		//if the list is empty just insert it
		if (List.size()==0) {
			List.add(Ann);
			return List;
		}
		//else scan the list to see if the peptide is already there
		boolean FoundBetter=false;
		for (int i=0; i<List.size(); i++) {
			InspectAnnotation CurrAnn=(InspectAnnotation)List.get(i);
			if (IsSamePeptide(CurrAnn, Ann)) {
				if (LocalDebug) System.out.println("Found "+Ann.Annotation+" already in the list!!");
				// A higher score always replaces the stored hit. The new hit is then placed again
				// by the insertion loop below.
				if (Ann.MQScore>CurrAnn.MQScore) {
					if (LocalDebug) System.out.println("MQScore "+Ann.MQScore+" > "+CurrAnn.MQScore+", replacing in list");
					List.remove(i);
				} else if ((Ann.MQScore==CurrAnn.MQScore)&&(Utils.IsDecoyProtein(CurrAnn.ProteinName))&&(!Utils.IsDecoyProtein(Ann.ProteinName))) {
					if (LocalDebug) {
						System.out.println("Replacing the bad guy:");
						System.out.println(CurrAnn.toString());
						System.out.println("with:");
						System.out.println(Ann.toString());
						Utils.WaitForEnter();
					}
					List.remove(i);
				} else {
					// On a tie with the same decoy status, the lexicographically smaller
					// AnnotationWithFlanking wins. Any other tie keeps the stored hit.
					if ((Ann.MQScore==CurrAnn.MQScore)&&((Utils.IsDecoyProtein(Ann.ProteinName)&&Utils.IsDecoyProtein(CurrAnn.ProteinName))||((!Utils.IsDecoyProtein(Ann.ProteinName))&&(!Utils.IsDecoyProtein(CurrAnn.ProteinName))))) {
						//Keep the one with the lesser flanking annotation
						if (Ann.AnnotationWithFlanking.compareTo(CurrAnn.AnnotationWithFlanking)<0) {
							List.remove(i);
						} else {
							FoundBetter=true;
							if (LocalDebug) System.out.println("MQScore "+Ann.MQScore+"<="+CurrAnn.MQScore+", not replacing");						
							break;							
						}						
					} else {
						FoundBetter=true;
						if (LocalDebug) System.out.println("MQScore "+Ann.MQScore+"<="+CurrAnn.MQScore+", not replacing");						
						break;
					}					
				}
				if (LocalDebug) Utils.WaitForEnter();				
			}
		}
		//Now that we have made sure that peptide is not already in the list, we need to find where to insert it
		for (int i=0; !FoundBetter && (i<List.size()); i++) {
			InspectAnnotation CurrAnn=(InspectAnnotation)List.get(i);
			if (CurrAnn.MQScore<Ann.MQScore) {
				List.add(i, Ann);
				FoundBetter=true;
				break;
			} else if (CurrAnn.MQScore==Ann.MQScore) {
				if (CurrAnn.Annotation.compareTo(Ann.Annotation)>0) {
					List.add(i, Ann);
					FoundBetter=true;
					break;
				}	
			}			
		}
		// The new score is the lowest so far, or it ties the last entry and sorts after it by
		// Annotation.
		if (!FoundBetter) List.add(Ann); // if it's the minimum MQ score so far, we still added!
		// Only one hit is added per call, so removing the last one is enough to keep the limit.
		if (List.size()>ActualNumHitsPerSpectrum) List.remove(List.size()-1); // keep only the top hits
		return List;
	}
	
	public void DebugPrintAnns(ArrayList List) {
		for (int i=0; i<List.size(); i++) {
			InspectAnnotation CurrAnn=(InspectAnnotation)List.get(i);
			System.out.println("["+i+"] "+CurrAnn.SpectrumFile+":"+CurrAnn.ScanNumber+":"+CurrAnn.Annotation+" - "+CurrAnn.MQScore);
		}
	}
	
	public static void main(String[] args) {

		String[] options={"-r", "-w", "-d", "-n"};
		boolean[] valueFlags={true, true, false, true};	     
		
	    Hashtable CommandLineArgs=Utils.ParseCommandLineMulti(args,options, valueFlags);
	    if (!CommandLineArgs.containsKey("-r")) {
	    	System.err.println("ERROR: You must specify at least one input file");
	    	System.out.println(UsageInfo);
	    	return;
	    }
	    ArrayList Temp=(ArrayList)CommandLineArgs.get("-r");
	    String[] InputFiles=new String[Temp.size()];
	    for (int i=0; i<InputFiles.length; i++) InputFiles[i]=(String)Temp.get(i);
		// Input files are processed in sorted order whatever order they are given in, so ties are
		// settled the same way each run.
		Arrays.sort(InputFiles);
	    if (!CommandLineArgs.containsKey("-w")) {
	    	System.err.println("ERROR: You must specify at an output file");
	    	System.out.println(UsageInfo);
	    	return;
	    }
	    Temp=(ArrayList)CommandLineArgs.get("-w");
		String OutputFile=(String)Temp.get(0);
		int NumHits=DEFAULT_ANNS_PER_SPECTRUM;
		
		if (CommandLineArgs.containsKey("-n")) {
			Temp=(ArrayList)CommandLineArgs.get("-n");
			// A non-numeric value throws NumberFormatException. A value of 0 acts as 1, because
			// InsertNewAnn adds the first hit of a scan without checking the limit.
			NumHits=Integer.parseInt((String)Temp.get(0));
		}
		CombineInspectResults Combiner=new CombineInspectResults(InputFiles, OutputFile, NumHits);
		// -d takes no value. It turns on per-entry printing, and the output pauses for Enter after
		// each spectrum.
		if (CommandLineArgs.containsKey("-d")) Combiner.Debug=true;
		Combiner.Combine();
	}

}
