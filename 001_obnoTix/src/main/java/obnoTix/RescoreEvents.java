/*
 * Reads a tab-separated event table line by line, counts how many of each event's peptides are
 * marked unique versus shared, and writes every data line back out with three added columns. main
 * parses the -r, -w and -d options, the constructor checks that the input file exists, and rescore
 * does all reading and writing in one pass. Blank and '#' lines are dropped from the output rather
 * than copied.
 */
package obnoTix;

import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.util.Hashtable;

/**
 * This class rescores events based on several criteria
 *   [1] Only using uniquely located peptides
 *   [2] Only using the best shared peptide
 *   [3] scaling by the ratio of unique/shared peptides
 *
 *
 */
public class RescoreEvents {
	
	public static String usageInfo = 
		"obnoTix.RescoreEvents\nRescoreEvents.java rescores events based on several criteria\n"+
		"[1] Only using uniquely located peptides\n"+
		"[2] Only using the best shared peptide\n"+
		"[3] scaling by the ratio of unique/shared peptides\n"+
		"Usage:\n"+
		"-r [FILE] Event file (table form)\n"+
		"-w [FILE] Updated event file with additional columns\n" ;
	
	/**
	 * Path of the event table to read; it is checked with Utils.IsFile before being stored.
	 */
	private String inputFile;
	private String outFile;
	private boolean debugFlag;
	
	public RescoreEvents(String inputFile,String outputFile,boolean debugFlag){
		if (!Utils.IsFile(inputFile)) ErrorThrower.ThrowError(1,inputFile);
		this.inputFile = inputFile;
		this.outFile = outputFile;
		this.debugFlag = debugFlag;
	}

	public static void main(String[] args) {
        String[] options = { "-r", "-w", "-d" };
        // -r and -w each take a value, while -d is a bare flag.
        boolean[] values = { true, true, false };
        Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options,
                values);
        if (!CommandLineArgs.containsKey("-r")
                || !CommandLineArgs.containsKey("-w")) {
            System.err.println(usageInfo);
            ErrorThrower
                    .ThrowError(2, "Must specify an input file and output file!");
        }
        String inputFile = (String) CommandLineArgs.get("-r");
        String outputFile = (String) CommandLineArgs.get("-w");
        boolean debugFlag = false;
        if (CommandLineArgs.containsKey("-d")) debugFlag = true;
        
        RescoreEvents e = new RescoreEvents(inputFile, outputFile, debugFlag);
        e.rescore();
        
    }
	
	private void rescore(){
		BufferedReader r = Utils.openBufferedReader(inputFile);
		FileWriter f = Utils.openFileWriter(outFile);
		String line = Utils.readNextLine(r,inputFile);
		while (line!=null){
			line = line.trim();
			// Skip blank or comment lines
			if ((line.length()==0) || (line.charAt(0)=='#')){
				line = Utils.readNextLine(r,inputFile);
				continue;
			}
			// check each line
			String eventBits[] = line.split("\t");
			String[] pepList = null;
			// Lines with five fields carry the peptide list in the fourth column, and all other
			// lines carry it in the third.
			if (eventBits.length==5){
				pepList = eventBits[3].split(",");
			}else{
				pepList = eventBits[2].split(",");
			}
			int uniqueCount = 0;
			int sharedCount = 0;
			for(int i=0;i<pepList.length;i++){
				// Each comma-separated entry is split on ':'; the fourth field tells whether the
				// peptide is unique, as written by EventFinder.CreateOneLineString.
				String[] pepInfo = pepList[i].split(":");
				String seq = Utils.GetUnModded(pepInfo[0]);
				if (pepInfo[3].equals("true")) uniqueCount++;
				else sharedCount++;
			}
			// The event's probability is the last field
			double prob = Double.parseDouble(eventBits[eventBits.length-1]);
			// Appends the unique count, then the unique count plus one if any shared peptide
			// exists, then the probability scaled by the unique fraction. For 2 unique, 3 shared
			// and probability 0.9 this gives 2, 3 and 0.9*2/5 = 0.36. The divisor is never zero
			// because split always yields at least one peptide entry, and each entry adds to one
			// of the two counts.
			Utils.writeLine(f, outFile, line + "\t" + uniqueCount + "\t" + (sharedCount>0 ? uniqueCount+1 : uniqueCount)
					+ "\t" + prob*uniqueCount/(uniqueCount+sharedCount) + "\n");
			line = Utils.readNextLine(r,inputFile);
		}
		Utils.closeFileWriter(f, outFile);
	}

}
