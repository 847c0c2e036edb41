/*
 * Counts how often each length-n window of every protein in a trie database occurs, using an
 * array-based prefix tree; with -w it instead writes every window as a FASTA-style query. The
 * constructor loads the TrieDB and allocates trieNodes only when no output file is given, so count
 * must route to writeQueries in that case. count walks each window character by character,
 * creating nodes as needed and doubling the array when it fills. It then bumps the end node's
 * counter and finally summarises the counters.
 */
package zalmeFen;

import basicUtils.Utils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

public class EfficientNMerCounter {

	public static String UsageInfo = "zalmeFen.EfficientNMerCounter\n" +
                                          "Counts the number of appearances of N-mers for the purpose of estimating compression\n" +
                                          "Required:\n" +
                                          " -r [FILE] Trie file of proteins for counting\n" +
                                          " -n [NUM] size of n-mers\n" +
                                          "Optional:\n" + 
                                          " -w [FILE] Write fasta file of nMer queries\n";

	private TrieDB trieFile;
	private int nMerSize;
	private String outFileName;

	/**
	 * Each trieNodes row has ALPHABET_SIZE + 1 columns: column 0 is the occurrence count, and
	 * columns 1 to 20 hold child node indices from getTrans, with 0 meaning no child.
	 */
	public static int ALPHABET_SIZE = 20;
	
	// HUGE node array.
	private int[][] trieNodes;
	
	public EfficientNMerCounter(String inFileName, int size, String outFileName) {
	  if(!Utils.IsFile(inFileName)){
	    System.err.println("ERROR: Invalid input file name " + inFileName);
	    System.exit(-1);
	  }

	  if (size <= 0) {
		  System.err.println("ERROR: Invalid n-mer size '" + size + "'!!");
		  System.exit(-1);
	  }
	    nMerSize = size;
		trieFile = new TrieDB(inFileName);
		System.out.println("Trie size: " + trieFile.GetNumAA());
		System.out.println("MAX SIZE : " + Integer.MAX_VALUE);
		// Only reports the overflow; construction continues regardless.
		if (trieFile.GetNumAA() > Integer.MAX_VALUE) {
		  System.err.println("ERROR: Implementation failure.  Can only store addresses up to " + Integer.MAX_VALUE + ", but DB contains " + trieFile.GetNumAA());
		}

		if (outFileName == null) {
		  // The starting capacity is half the residue count; for example, 1,000,000 residues give
		  // 500,000 rows of 21 ints, and resizeTrieNodes grows it when needed.
		  trieNodes = new int[(int)trieFile.GetNumAA() / 2][ALPHABET_SIZE + 1];
		} else {
		  this.outFileName = outFileName;
		}
		
		System.out.println("Constructor complete");
	}

    /**
     * Increase the size of trieNodes by a factor of 2.
     */
	private void resizeTrieNodes() {
		
		// Doubles capacity and copies every existing row, so node indices stored in child slots
		// stay valid.
		int[][] newArray = new int[trieNodes.length * 2][ALPHABET_SIZE+1];
		
		for (int i = 0; i < trieNodes.length; i++)
			for (int j = 0; j < trieNodes[i].length; j++)
				newArray[i][j] = trieNodes[i][j];
		trieNodes = newArray;
	}
	
	public static void main(String[] args) {
	    // Command line arguments.
	    String[] Commands = {"-r", // Required, input trie file.
						             "-n", // Required, n-mer size.
	                             "-w"}; // Optional, output query file.
	    boolean[] Values = {true,
	    		                true,
	    		                true};
		
	    // Parse the command line.
	    Hashtable Options = Utils.ParseCommandLine(args, Commands, Values);

	    if (!Options.containsKey("-r") || !Options.containsKey("-n")) {
	    	System.err.println("ERROR: Must specify an input trie file and a word size!!");
	    	System.out.println(UsageInfo);
	    	return;
	    }
	    
	    String inFileName = (String)Options.get("-r");
	    int nSize = Integer.parseInt( (String)Options.get("-n"));
	    String outFile = null;
	    if (Options.containsKey("-w"))
	      outFile = (String)Options.get("-w");
	    
	    EfficientNMerCounter c = new EfficientNMerCounter(inFileName, nSize, outFile);
	    c.count();
	}

	private void count() {
		
	  // With an output file, trieNodes was never allocated, so the query writer is the only path.
	  if (outFileName != null) {
		  writeQueries();
		  return;
	  }

	  // Variables.
	  boolean debug = false;
	  int numProteins = trieFile.getNumProteins();
	  // Node 0 is the root; indices start at 1 because 0 in a child slot marks a missing
	  // transition.
	  int nextNodeIndex = 1;
	  
	  for (int i = 0; i < numProteins; i++) {
		if (i != 0 && i % 1000 == 0)
			System.out.println("[" + i + "/" + numProteins + "]");
		// The protein sequence.
		String proteinSeq = trieFile.getProteinSequence(i);

		if (proteinSeq.length() >= nMerSize) {
		  // Number of windows: a protein of length 10 with n = 3 has 8 windows, starting at 0
		  // through 7.
		  int len = proteinSeq.length() - nMerSize + 1;
			

		  nMerLoop:
		  for (int j = 0; j < len; j++) {
			int currNode = 0;
			String nMer = proteinSeq.substring(j, j + nMerSize);
			if (debug)
			  System.out.println("DEBUG: Adding nmer " + nMer);
			
			// Each step follows or creates one child, so after the loop currNode is the depth-n
			// node whose column 0 counts this window.
			for (int k = 0; k < nMerSize; k++) {
			  char currChar = nMer.charAt(k);
			  // Any character outside the 20 listed letters returns -1, and the n-mer
			  // containing it is skipped.
			  int trans = getTrans(currChar);
			  // Skipping leaves any nodes already created for this window's prefix in place, with
			  // a zero count.
			  if (trans < 0)
				continue nMerLoop;
			  if (debug)
				System.out.println("DEBUG: At node " + currNode + " transition with " + currChar + " (" + trans + ")");
			  
			  if (trieNodes[currNode][trans] != 0) {
				if (debug)
				  System.out.println("DEBUG: Already seen this transition!");
				currNode = trieNodes[currNode][trans];
			  } else {
				if (debug)
				  System.out.println("DEBUG: New prefix, adding transition to new node " + nextNodeIndex);
				// Capacity is checked before the new index is stored, so the write below never
				// goes past the array.
				if (nextNodeIndex >= trieNodes.length) {
				  System.out.println("DEBUG: Need to resize memory, old size " + trieNodes.length + "!!");
				  Runtime r = Runtime.getRuntime();
				  resizeTrieNodes();
				  r.gc();
				  System.out.println("DEBUG: Free memory: " + r.freeMemory() + " new size " + trieNodes.length);
				}
				trieNodes[currNode][trans] = nextNodeIndex;
				nextNodeIndex++;
				
				currNode = trieNodes[currNode][trans];
			  }
			}
			// Increment the counter.
			trieNodes[currNode][0] ++;
			
			if (debug) {
				System.out.println("DEBUG: Finished adding nMer, ended at " + currNode + " with new count " + trieNodes[currNode][0]);
				Utils.WaitForEnter();
			}
		  }
		} else {
		  System.err.println("WARNING: Found a protein of length " + proteinSeq.length() + " < " + nMerSize);
		}
	  }
	 
	  // Counts.
	  int totalNMers = 0;
	  int uniqueNMers = 0;
	  int occurrencesOfRepeatedNMers = 0;

	  
	  // Each row with a nonzero count is one distinct n-mer. For AAAA with n = 2, AA occurs three
	  // times, giving totalNMers 1, uniqueNMers 0 and occurrencesOfRepeatedNMers 3.
	  for (int i = 0; i < trieNodes.length; i++) {
		if (trieNodes[i][0] != 0) {
		  if (trieNodes[i][0] == 1 ) { 
			totalNMers ++;
		    uniqueNMers ++;
		  } else {
			totalNMers ++;
			occurrencesOfRepeatedNMers += trieNodes[i][0];
		  }
		}
	  }
	  
	  System.out.println("Total nMers: " + totalNMers);
	  System.out.println("Unique nMers (only 1 location): " + uniqueNMers);
	  System.out.println("Occurences of repeated nMers: " + occurrencesOfRepeatedNMers);
	}
	
	/**
	 * Writes every window, including those getTrans would reject, as a header of '>', the protein
	 * index, '.' and the window start, followed by the window text; I/O errors print a trace and
	 * exit.
	 */
	private void writeQueries() {

		int numProteins = trieFile.getNumProteins();
		FileWriter f = null;
		try {
		   f = new FileWriter(outFileName);
		} catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		
		for (int i = 0; i < numProteins; i++) {
			if (i != 0 && i % 1000 == 0)
				System.out.println("[" + i + "/" + numProteins + "]");
			// The protein sequence.
			String proteinSeq = trieFile.getProteinSequence(i);

			if (proteinSeq.length() >= nMerSize) {
				int len = proteinSeq.length() - nMerSize + 1;
					

				for (int j = 0; j < len; j++) {
					int currNode = 0;
					String nMer = proteinSeq.substring(j, j + nMerSize);
					try {
					  // For protein 4, window 7, the header line is >4.7.
					  f.write(">" + i + "." + j + "\n");
					  f.write(nMer + "\n");
					} catch (IOException E) {
					  E.printStackTrace();
					  System.exit(-1);
					}
				}
			} else {
			  System.err.println("WARNING: Found a protein of length " + proteinSeq.length() + " < " + nMerSize);
			}
		  }	 
		
		try {
		  f.close();
		} catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
	
	}
	
	/**
	 * Maps the 20 listed letters, in either case, to 1 to 20 in alphabetical order of the letters;
	 * any other character, such as B, X or *, gives -1.
	 */
	private int getTrans(char currChar) {
		switch (currChar) {
		  case 'A':
		  case 'a':
			return(1);
		  case 'C':
		  case 'c':
		    return(2);
		  case 'D':
		  case 'd':
		    return(3);
		  case 'E':
		  case 'e':
		    return(4);
		  case 'F':
		  case 'f':
		    return(5);
		  case 'G':
		  case 'g':
		    return(6);
		  case 'H':
		  case 'h':
		    return(7);
		  case 'I':
		  case 'i':
		    return(8);
		  case 'K':
		  case 'k':
		    return(9);
		  case 'L':
		  case 'l':
		    return(10);
		  case 'M':  
		  case 'm':
		    return(11);
		  case 'N':
		  case 'n':
		    return(12);
		  case 'P':
		  case 'p':
		    return(13);
		  case 'Q':
		  case 'q':
		    return(14);
		  case 'R':
		  case 'r':
		    return(15);
		  case 'S':
		  case 's':
		    return(16);
		  case 'T':
		  case 't':
		    return(17);
		  case 'V':
		  case 'v':
		    return(18);
		  case 'W':
		  case 'w':
		    return(19);
		  case 'Y':
		  case 'y':
		    return(20);
		  default:
		    return(-1);
		}
  }
	
}
