package obnoTix;

import basicUtils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;

import ms2dbUtils.MS2DB;

import quameRa.SixFrameBuilder;

/**
 * Sorts novel locations on six-frame ORFs into ORF-length bins of 10 residues. With -d, it also
 * counts the unique peptides of each bin that are found in any of the given splice graphs.
 */
public class ORFUseAnalyzer {
	
	public static String usageInfo = 
		"obnoTix.ORFUseAnalyzer\n" +
		"Analyzes novel peptide locations for ORF use.  Determines\n" +
		"histogram of ORF lengths containing locations, and histogram of unique peptides\n" +
		"as a function of ORF length.  Can determine if peptide is found in splice graph.\n" +
		"[REQUIRED]:\n" +
		" -r [FILE/DIR] File or directory containing novel locations\n" +
		"[OPTIONAL]:\n" +
		" -d [DIR] Directory containing splice graphs.";
	
	private String [] locationFileNames;
	private String [] dbFileNames;
	
	public ORFUseAnalyzer(String inputFile, String dbDir) {
		if (Utils.IsDir(inputFile)) {
			locationFileNames = Utils.ListDir(inputFile);		// multiple files
		} else if (Utils.IsFile(inputFile)) {
			locationFileNames = new String[1];					// single file
			locationFileNames[0] = inputFile;
		} else {
			System.err.println("ERROR: Invalid input file/directory '"+inputFile+"'");
			System.exit(-1);
		}
		if (dbDir != null && !Utils.IsDir(dbDir)) {
			System.err.println("ERROR: Invalid database directory '"+dbDir+"'!");
			System.exit(-1);
		} else if (dbDir != null) {
			dbFileNames = Utils.ListDir(dbDir);
		}
	}
	
	public static void main(String[] args) {
		String [] options = { "-r","-d" };
		boolean [] values = { true, true };
		
		Hashtable <String,String> CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		
		if (!CommandLineArgs.containsKey("-r")) {
			System.err.println("ERROR: Must specify an input file or directory!");
			System.err.println(usageInfo);
			System.exit(0);
		}
		
		String inputFile = CommandLineArgs.get("-r");
		String dbDir = null;
		if (CommandLineArgs.containsKey("-d")) {
			dbDir = CommandLineArgs.get("-d");
		}
		ORFUseAnalyzer a = new ORFUseAnalyzer(inputFile, dbDir);
		a.analyze();
	}
	
	/**
	 * Reads in the novel peptide locations, runs analysis and prints the histogram
	 */
	private void analyze() {
		// determine range of ORFs containing novel peptides
		// bin size = 10 residues (i.e. [40-49], [50-59], ...
		int [] locations = new int[10];		// 10 bins, the last one collects all longer ORFs
		int [] peptides = new int[10];
		ArrayList[] pepSeqs = new ArrayList[10];
		MS2DB [] spliceGraphs = null;	// splice graph databases
		if (dbFileNames != null) { // load splice graphs if we have them
			spliceGraphs = new MS2DB[dbFileNames.length];
			// Every file in the -d directory is opened as a splice graph.
			for (int i=0;i<spliceGraphs.length;i++) spliceGraphs[i] = new MS2DB(dbFileNames[i]);
		}
		boolean debug = false;
		for (int i=0;i<locationFileNames.length;i++) {
			System.out.println("Looking at locations in "+locationFileNames[i]);
			
			// load locations
			ArrayList locs = GenomicLocator.GenomicColumns.LoadFromFile(locationFileNames[i]);
			System.out.println(" - loaded "+locs.size()+" locations");
			
			// look at each of the locations
			for (int j=0;j<locs.size();j++) {
				Object [] loc = (Object []) locs.get(j);	// current location
				String protName = (String) loc[GenomicLocator.GenomicColumns.ProteinName]; // six frame name
				// Locations whose protein name is not a six-frame header are ignored.
				if (SixFrameBuilder.IsSixFrameFASTAHeader(protName)) {
					String [] headerBits = SixFrameBuilder.ParseSixFrameHeader(protName);
					int Start = Integer.parseInt(headerBits[1]);
					int End = Integer.parseInt(headerBits[2]);
					int length = (int) (End - Start) / 3;	// generate protein length (approx.)
					// Bin k covers lengths [(k+4)*10, (k+5)*10-1]. For example, Start 1000 and End
					// 1150 give length 50 and bin 1. Start 1000 and End 1600 give length 200,
					// which would be bin 16 and is clamped into bin 9.
					int bin = (length / 10) - 4;
					if (bin >= locations.length) bin = locations.length-1;
					locations[bin]++;	// increment the bin counter
					
					// see if the peptide was a unique peptide
					boolean isUnique = ((Boolean)loc[GenomicLocator.GenomicColumns.IsUnique]).booleanValue();
					if (isUnique) {
						String pep = (String) loc[GenomicLocator.GenomicColumns.Peptide];	// get the peptide
						// Turns "K.PEPTIDE.R" into "PEPTIDE", which assumes exactly one flanking
						// residue on each side.
						if (pep.indexOf('.') >= 0) pep = pep.substring(2,pep.length()-2);	// remove flanking residues if applicable
						
						// add to our list of peptides for testing later
						if (pepSeqs[bin] == null) pepSeqs[bin] = new ArrayList();
						// Repeated unique peptides are stored again here, so peptides[bin] counts
						// rows, not distinct sequences.
						pepSeqs[bin].add(pep);
						
						peptides[bin]++;	// increment bin count
					}
				}
			}
		}
		for (int k=0;k<locations.length;k++) {
			int recoveredPeps = 0;
			// Checks that the bin counter matches the number of stored sequences.
			if (pepSeqs[k] != null && peptides[k] != pepSeqs[k].size()) System.err.println("Counting "+peptides[k]+" but only have "+pepSeqs[k].size()+" sequences!!");
			if (pepSeqs[k] != null && spliceGraphs != null) {	// we have sequences to test
				String [] peps = Utils.ConvertArraylistToStringArray(pepSeqs[k]);	// get the peptides for this bin
				boolean [] found = new boolean[peps.length];			// did we find at least one db hit?
				for (int m=0;m<spliceGraphs.length;m++) {
					Hashtable spliceLocs = spliceGraphs[m].GetAllLocations(peps);		// get all locations in this db
					for (int n=0;n<peps.length;n++) {						// go through each peptide
						if (spliceLocs.containsKey(peps[n])) {			// we got a hit!
							ArrayList temp = (ArrayList) spliceLocs.get(peps[n]);
							if (temp != null && temp.size() > 0) {
								// found[] makes a peptide count once even when several splice
								// graphs contain it. Without -d, recoveredPeps stays 0.
								if (!found[n]) recoveredPeps++;		// increment number of peptides found
								found[n] = true;					// mark as found
							}
						}
					}
				}
			}
			// The label for the last bin, [130-139], also covers every longer ORF.
			System.out.println("["+((k+4)*10)+"-"+(((k+5)*10)-1)+"]: "+locations[k]+" locations with "+peptides[k]+" peptides with "+recoveredPeps+" recovered!");
		}
	}
}
