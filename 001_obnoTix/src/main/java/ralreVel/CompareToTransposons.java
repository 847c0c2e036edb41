/*
 * Counts overlaps between novel-gene events and transposon records in a GFF file, split by whether
 * their strands agree. Compare groups the NovelGene events by the lowercased sequence name of
 * their first supporting location. It then streams the GFF once. Each time the sequence column
 * changes, it sorts that sequence's events and resets a cursor. For each repeat the cursor moves
 * past events lying wholly before it, and only the event at the cursor is tested. The sweep relies
 * on each sequence's GFF rows being contiguous and ascending by position. One repeat adds at most
 * one pair, while one event can pair with several repeats.
 */
package ralreVel;

import basicUtils.GFFFile;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import obnoTix.EventFinder;
import obnoTix.GenomicLocator;

public class CompareToTransposons {
    public static String UsageInfo = 
    "obnoTix.CompareToTransposons version 10.18.2010\n"+
	"Compares a list of novel gene events to the gff file of transposons\n"+
	"REQUIRED:\n"+
	" -r [FILE] Event file\n"+
	" -g [FILE] GFF of transposons\n";
    private String eventFile;
    private String transposonGFF;
    /**
     * Maps lowercased sequence name to an ArrayList of NovelGene events, built at the start of
     * Compare.
     */
    private Hashtable NovelGenesBySeq;
    /**
     * When true, each step is printed and the run pauses for Enter.
     */
    private boolean Debug=false;
    public CompareToTransposons(String eventFile, String transposonFile) {
	if (!Utils.IsFile(eventFile)) ErrorThrower.ThrowError(1,eventFile);
	if (!Utils.IsFile(transposonFile)) ErrorThrower.ThrowError(1,transposonFile);
	this.eventFile=eventFile;
	this.transposonGFF=transposonFile;

    }

    public static void main(String[] args) {
	// parse command line
	String[] options = {"-r","-g"};
	boolean[] values = {true,true};
	Hashtable CommandLineArgs = Utils.ParseCommandLine(args,options,values);
	// if missing required content, print usage info and exit
	if(!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-g")) {
	    System.err.println(UsageInfo);
	    ErrorThrower.ThrowError(2);
	}
	
	String EventFile=(String)CommandLineArgs.get("-r");
	String TransposonFile = (String) CommandLineArgs.get("-g");
	
	CompareToTransposons c = new CompareToTransposons(EventFile,TransposonFile);
	c.Compare();
    }

    
    private void Compare() {
	EventFinder.Event[] eList = EventFinder.Event.LoadEventsFromFile(eventFile);
	System.out.println("Loaded "+eList.length+" events!!");
	NovelGenesBySeq=new Hashtable();
	for (int i=0; i<eList.length; i++) {
	    if (eList[i].Type==EventFinder.EventType.NovelGene) {
		// -- get sequence name, lowercased
		String SeqName=(String) ( ((Object[]) eList[i].getSupportingLocations().get(0)))[GenomicLocator.GenomicColumns.SequenceName];
		// Lowercased to match the lowercased GFF names below.
		SeqName=SeqName.toLowerCase();
		ArrayList currGenes=null;
		if (NovelGenesBySeq.containsKey(SeqName)) {
		    currGenes =(ArrayList) NovelGenesBySeq.get(SeqName);
		}
		else {
		    currGenes=new ArrayList();
		}
		currGenes.add(eList[i]);
		NovelGenesBySeq.put(SeqName,currGenes);
	    }
	}
	System.out.println("Loaded novel genes for "+NovelGenesBySeq.size()+" sequences");
	// Now go through transposon file

	BufferedReader buf = null;
	String Line=null;
	try{
	    buf = new BufferedReader(new FileReader(transposonGFF));
	    Line=buf.readLine();
	}
	catch(IOException E){
	    ErrorThrower.ThrowError(5,transposonGFF);
	}
	String CurrSeq=null;
	ArrayList CurrEvents=null;
	int CurrEventIndex=0;

	int OverlapCount=0;
	int OverlapDiffStrandCount=0;
	while (Line!=null) {
	    Line=Line.trim();
	    if (Line.length()==0 || Line.charAt(0)=='#') {
	    }
	    else {
		String [] Bits = Line.split("\t");
		String RepeatSeqName=Bits[GFFFile.GFFColumns.SequenceName].toLowerCase();
		// Names lacking "chr" are prefixed, so "1" becomes "chr1" while "Chr1" is already "chr1".
		if (RepeatSeqName.indexOf("chr")<0) {
		    RepeatSeqName="chr"+RepeatSeqName;
		}		
		if (CurrSeq==null || RepeatSeqName.compareTo(CurrSeq)!=0) {
		    
		    // What to do about events in the last sequence which didn't
		    // have repeats?
		    
		    CurrSeq=RepeatSeqName;
		    // A sequence with no novel genes gets an empty list, so its repeats are read but count
		    // nothing.
		    if (NovelGenesBySeq.containsKey(RepeatSeqName)) {
			CurrEvents=(ArrayList) NovelGenesBySeq.get(RepeatSeqName);
			CurrEvents=EventFinder.Event.SortEvents(CurrEvents);
		    }
		    else {
			CurrEvents=new ArrayList();
		    }
		    CurrEventIndex=0;
		    if (Debug) {
			System.out.println("Starting a new sequence: "+RepeatSeqName);
			System.out.println(" - have "+CurrEvents.size()+" events");
			Utils.WaitForEnter();
		    }
		}
		
		
		// The GFF start is moved back by one and the end kept, so a row 101-200 is compared as
		// 100-200.
		int RepeatStart=Integer.parseInt(Bits[GFFFile.GFFColumns.Start])-1;
		int RepeatEnd=Integer.parseInt(Bits[GFFFile.GFFColumns.End]);
		if (Debug) {
		    System.out.println(Line);
		    System.out.println("New repeat: "+RepeatStart+" - "+RepeatEnd);
		}

		// SKIP EVENTS THAT LIE ENTIRELY BEFORE THIS REPEAT
		
		if (CurrEventIndex<CurrEvents.size()) {
		    EventFinder.Event CurrEvent=(EventFinder.Event) CurrEvents.get(CurrEventIndex);
		    if (Debug) {
			System.out.println("Comparing to new event:");
			CurrEvent.DebugPrint();
			Utils.WaitForEnter();
		    }
		    
		    // Skips an event that does not overlap and sorts before the repeat. For a repeat
		    // 100-200, event 50-90 is skipped, while event 250-300 stops the loop and waits for
		    // later repeats.
		    while(CurrEventIndex<CurrEvents.size() && 
			  !Utils.HasOverlap(CurrEvent.Start,CurrEvent.End,RepeatStart,RepeatEnd) &&
			  (CurrEvent.Start<RepeatStart || (CurrEvent.Start==RepeatStart && CurrEvent.End<RepeatEnd))) {
			if (Debug) {
			    System.out.println("Too low!");
			}
			CurrEventIndex++;
			// On running out, CurrEvent stays the last event, which failed the overlap test, so
			// the check below counts nothing.
			if (CurrEventIndex>=CurrEvents.size()) {
			    break;
			}
			CurrEvent=(EventFinder.Event) CurrEvents.get(CurrEventIndex);
			if (Debug) {
			    System.out.println("Comparing to new event:");
			    CurrEvent.DebugPrint();
			    Utils.WaitForEnter();
			}
		    }
		    
		    // The cursor is not advanced here, so the same event is tested against the next repeat
		    // too.
		    if (Utils.HasOverlap(CurrEvent.Start,CurrEvent.End,RepeatStart,RepeatEnd)) {
			if (Debug) {
			    System.out.println("OVERLAP!!");
			}
			// The event's strand comes from its first supporting location, the same one that gave
			// its sequence name; it is stored as Integer 1 or 0, which ParseStrand reads as text.
			int EventStrand=GFFFile.ParseStrand(String.valueOf(((Object[])CurrEvent.getSupportingLocations().get(0))[GenomicLocator.GenomicColumns.Strand]));
			// Both strands go through ParseStrand, so the two values compare directly.
			int RepeatStrand=GFFFile.ParseStrand(Bits[GFFFile.GFFColumns.Strand]);
			if (EventStrand==RepeatStrand) {
			    OverlapCount++;
			    if (Debug) {
				System.out.println("Same strand!!");
			    }			
			}
			else {
			    OverlapDiffStrandCount++;
			    if (Debug) {
				System.out.println("DIFF strand!!");
			    }
			}
		    }
		    else {
			if (Debug) {
			    System.out.println("Exceeded repeat!");
			}
		    }

		    if (Debug) {
			Utils.WaitForEnter();
		    }
		}
	    }
	    try{
		Line=buf.readLine();
	    }
	    catch(IOException E){
		ErrorThrower.ThrowError(6,transposonGFF);
	    }

	}
	
	try{
	    buf.close();
	}
	catch(IOException E){
	    ErrorThrower.ThrowError(8,transposonGFF);
	}
	// These are event-repeat pairs, not distinct events.
	System.out.println("Novel gene - transposon pairs: "+OverlapCount);
	System.out.println("Novel gene - transposon pairs (diff strand): "+OverlapDiffStrandCount);
	
    }
}
