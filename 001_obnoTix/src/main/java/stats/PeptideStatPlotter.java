/*
 * Counts, for each distinct peptide across one or more tab-separated Inspect result files, how
 * many K or R residues occur before its last residue, and prints a histogram of those counts. main
 * requires -r and -m, expands a directory into absolute file paths and accepts only mode 0. Run
 * then dispatches on the mode to the counter, which reads each file line by line.
 */
package stats;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class PeptideStatPlotter {

	public static class StatMode {
		/**
		 * Mode value compared in Run and the only mode main accepts.
		 */
		public static int MISSED_CLEAVAGE_COUNTER = 0;
	}
	
	public static final String UsageInfo = "java stats.PeptideStatPlotter\n" +
                                           "[Required]:\n" +
                                           "-r [DIR/FILE] File or directory containing Inspect results\n" +
                                           "-m [NUM] Mode to run stats\n" + 
				                           "[Modes]:\n" +
                                           "0 - Plot missed cleavages per peptide\n";
		
	private String[] InputFiles = null;
	private int Mode = 0;
	
	public PeptideStatPlotter(String[] InputFiles, int Mode) {
		this.InputFiles = InputFiles;
		this.Mode = Mode;
	}
	
	public void Run() {
		if (Mode == StatMode.MISSED_CLEAVAGE_COUNTER) {
			RunMissedCleavageCounter();
		}
	}

	/**
	 * Reads every line of every input file, skips blank lines and tallies each newly seen peptide
	 * into Counter. Counter is not reset between files, so the histogram printed after each file
	 * is cumulative. Any read error prints a stack trace and exits.
	 */
	public void RunMissedCleavageCounter() {
		BufferedReader Buf = null;
		// Histogram indexed by the number of K/R residues found, covering 0 to 19.
		int[] Counter = new int[20];
		// Shared by all input files, so a peptide seen in an earlier file is not counted again in
		// a later one.
		Hashtable PeptidesSeen = new Hashtable();
		String Line = null;
		
		for (int i = 0; i < InputFiles.length; i++) {
			System.out.println("Loading from " + InputFiles[i]);
			try {
			  Buf = new BufferedReader(new FileReader(InputFiles[i]));
			  Line = Buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				System.exit(0);
			}
		
			while (Line != null) {
				Line = Line.trim();
			
				if (Line != null && Line.length() > 0) {
					String[] Bits = Line.split("\t");
				
                    // The peptide text is read from the fifth tab-separated column and passed
                    // through Utils.GetUnModded before counting.
                    String Peptide = Utils.GetUnModded(Bits[4]);
				
					// Count each peptide only once.
					if (!PeptidesSeen.containsKey(Peptide)) {
						PeptidesSeen.put(Peptide, new Integer(0));
						int Cleavages = 0;
					
					    // The last residue is excluded, so a trailing K or R is not counted; for
					    // AKRK, positions 1 and 2 match and Cleavages is 2.
					    for (int j = 0; j < Peptide.length() - 1; j++) 
						  if (Peptide.charAt(j) == 'K' || Peptide.charAt(j) == 'R')
						    Cleavages ++;

					    Counter[Cleavages] ++;
					    
					    // Peptides with nine or more counted sites are printed, and the run pauses
					    // until Enter is pressed.
					    if (Cleavages >= 9) {
					    	System.out.println(Peptide + ":" + Cleavages);
					    	Utils.WaitForEnter();
					    }
					}
				}
				
        		try {
        			Line = Buf.readLine();
        		} catch (IOException E) {
        			E.printStackTrace();
        			System.exit(0);
        		}	
			}
		
			// Display a histogram of counters.
			for (int j = 0; j < Counter.length; j++)
                 System.out.print(Counter[j] + " ");

            System.out.println(" ");
		
			try {
				Buf.close();
			} catch (IOException E) {
				E.printStackTrace();
				System.exit(0);
			}
			
		}
	}

	public static void main(String[] args) {
	    // Command line arguments.
	    String[] Commands = {"-r", // Required, input directory or file.
						     "-m"}; // Required, mode to run.
	    boolean[] Values = {true,
	    		            true};
		
	    // Parse the command line.
	    Hashtable CommandLineArgs = Utils.ParseCommandLine(args, Commands, Values);
 
	    // Validate the command line.
	    if (!CommandLineArgs.containsKey("-r")) {
	    	System.err.println("ERROR: Must specify an input directory or file\n");
	    	System.out.println( UsageInfo );
	    	return;
	    }
	
	    if (!CommandLineArgs.containsKey("-m")) {
	    	System.err.println("ERROR: Must specify a mode\n");
	    	System.out.println( UsageInfo );
	    	return;
	    }
	    
	    String Input = (String)CommandLineArgs.get("-r");
	    File T = new File(Input);
	    
	    if (!T.exists()) {
	    	System.err.println("ERROR: Invalide input directory or file '" + Input + "'\n");
	    	System.out.println( UsageInfo );
	    	return;
	    }
	    
	    String[] InputFiles;
	    if (T.isDirectory()) {
	      // File.list returns bare names, so each is prefixed with the directory's absolute path;
	      // subdirectories are included as entries too.
	      InputFiles = T.list();
		
	      for (int i = 0; i < InputFiles.length; i++)
	    	InputFiles[i] = T.getAbsolutePath() + File.separator + InputFiles[i];
	    } else {
	      InputFiles = new String[1];
	      InputFiles[0] = Input;
	    }
	    
	    // A non-numeric -m value makes Integer.parseInt throw NumberFormatException.
	    int Mode = Integer.parseInt( (String)CommandLineArgs.get("-m"));

	    if (Mode != 0) {
	    	System.out.println("WARNING: Unsupported mode '" + Mode + "'");
	    	return;
	    }
	    
	    PeptideStatPlotter Driver = new PeptideStatPlotter(InputFiles, Mode);
	    Driver.Run();
	}
}
