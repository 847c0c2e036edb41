/*
 * Counts how often each n-mer of a chosen length recurs across the proteins of a trie database, as
 * a gauge of compression. main reads -r and -n, the constructor checks them and opens the trie,
 * and runCounter slides a window over each protein, buffering n-mers with their absolute trie
 * positions. Each full or final buffer goes to hashNMerLocations, which looks up every location of
 * the batch in one call and updates the counters shared as fields.
 */
package ralreVel;

import basicUtils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;

import zalmeFen.TrieDB;


public class NMerCounter {
	private static final String UsageInfo = "ralreVel.NMerCounter\nCounts the number of appearances of N-mers for the purpose of estimating compression\nRequired:\n -r [FILE] Trie file of proteins for counting\n -n [NUM] size of n-mers\n";
	
	private int nMerSize;
	private TrieDB trieFile;
	
	/**
	 * Counts n-mers met at their first listed location that also have further locations.
	 */
	private int numReusedNMers = 0;
	/**
	 * Counts n-mers met at their first listed location that have no other location.
	 */
	private int numNMersWithUnique = 0;
	private int numReusedNMerPos;
	
	private boolean debug = false;
	
	/**
	 * An invalid file name or a size of zero or less ends the process with exit code -1 before the
	 * trie is loaded.
	 */
	public NMerCounter(String inFileName, int size){
		if(!Utils.IsFile(inFileName)){
			System.err.println("ERROR: Invalid input file name "+inFileName);
			System.exit(-1);
		}
		if(size <=0){
			System.err.println("ERROR: Invalid n-mer size '"+size+"'!!");
			System.exit(-1);			
		}
		nMerSize = size;
		trieFile = new TrieDB(inFileName);
		System.out.println("Trie size: "+trieFile.GetNumAA());
		System.out.println("MAX SIZE : "+Integer.MAX_VALUE);
		if(trieFile.GetNumAA() > Integer.MAX_VALUE){
			System.err.println("ERROR: Implementation failure.  Can only store addresses up to "+Integer.MAX_VALUE+", but DB contains "+trieFile.GetNumAA());
		}
	}
	
	private void runCounter(){
		// filePos[k] holds the absolute trie position of currNMers[k], and nMerPos is how many of
		// the 5000 slots are filled.
		String[] currNMers = new String[5000];
		int[] filePos = new int[5000];
		int nMerPos = 0;
		
		int numProteins = trieFile.getNumProteins();
		if(debug) System.out.println("DEBUG: Total proteins to consider: "+numProteins);
		for(int i=0; i<numProteins; i++){
			if(i != 0 && i%1000 == 0){
				System.out.println("["+i+"/"+numProteins+"]");
				System.out.println("NMers that are unique: "+numNMersWithUnique);
				System.out.println("NMers that are reused: "+numReusedNMers);
				System.out.println("Positions with resued NMers: "+numReusedNMerPos);
			}
			String proteinSeq = trieFile.getProteinSequence(i);
			if(proteinSeq.length() >= nMerSize){
				int proteinPos = trieFile.GetTriePos(i);
				// A protein of length L gives L-n+1 windows, e.g. with n=3 "MKVL" gives "MKV" at
				// proteinPos and "KVL" at proteinPos+1.
				for(int j=0; j<proteinSeq.length()-nMerSize+1; j++){
					String nMer = proteinSeq.substring(j,j+nMerSize);
					currNMers[nMerPos] = nMer;
					filePos[nMerPos] = proteinPos+j;
					nMerPos++;	
					if(debug) System.out.println("DEBUG: Added new nMer: "+nMer);
					// Flushing when the buffer fills and resetting nMerPos to 0 keeps the arrays
					// at a fixed size.
					if(nMerPos == currNMers.length){
						System.out.println("DEBUG: Reached "+nMerPos+" strings!");
						hashNMerLocations(currNMers, filePos, nMerPos);
						nMerPos = 0;
					}
				}
			}else{
				System.err.println("WARNING: Found a protein of length "+proteinSeq.length()+" < "+nMerSize);
			}
		}
		// Sends the partial last batch, which would otherwise go uncounted.
		if(nMerPos  > 0){
			if(debug) System.out.println("DEBUG: Reached "+nMerPos+" strings!");
			hashNMerLocations(currNMers, filePos, nMerPos);
		}
		System.out.println("NMers that are unique: "+numNMersWithUnique);
		System.out.println("NMers that are reused: "+numReusedNMers);
		System.out.println("Positions with resued NMers: "+numReusedNMerPos);
	}
	
	private void hashNMerLocations(String[] nMers, int[] filePos, int numNMers){
		// Each location in the returned lists is an Object[] whose index 1 is a protein ID and
		// index 2 an offset within that protein.
		Hashtable locs = trieFile.GetAllLocations(nMers);
		for(int i=0; i<numNMers; i++){
			if(debug) System.out.println("DEBUG: Determining locations of "+nMers[i]);
			ArrayList currLocs = (ArrayList)locs.get(nMers[i]);
			Object[] currLoc = (Object[])currLocs.get(0);
			int proteinID = (Integer)currLoc[1];
			// Built the same way as filePos in runCounter, so the two positions are comparable.
			int pos = trieFile.GetTriePos(proteinID)+(Integer)currLoc[2];
			if(debug) System.out.println("DEBUG: Found at "+currLocs.size()+" positions, first one is at "+pos+", this one is at "+filePos[i]);
			//The first position we have seems to already be covered.
			if(pos < filePos[i]){
				numReusedNMerPos++;
				if(debug) System.out.println("DEBUG: The first position already happened!");
			}else if(currLocs.size() > 1){
				numReusedNMers++;
				if(debug) System.out.println("DEBUG: This is the first appearance of this nMer, but it's reused!!");
				for(int j=1; j<currLocs.size(); j++){
					currLoc = (Object[])currLocs.get(j);
					proteinID = (Integer)currLoc[1];
					pos = trieFile.GetTriePos(proteinID)+(Integer)currLoc[2];
					if(debug) System.out.println("DEBUG: Marking ahead to position "+pos+"!!");
				}
			}else{
				numNMersWithUnique++;
				if(debug) System.out.println("DEBUG: This is the first appearance of this nMer, but it's unique!!");
			}
			if(debug) Utils.WaitForEnter();
			nMers[i] = null;
		}
	}
	
	/**
	 * A non-numeric -n makes Integer.parseInt throw NumberFormatException.
	 */
	public static void main(String[] args) {
		String[] Commands = {"-r", "-n"};
		boolean[] Values = {true, true};
		Hashtable Options = Utils.ParseCommandLine(args, Commands, Values);
		
		if(!Options.containsKey("-r") || !Options.containsKey("-n")){
			System.err.println("ERROR: Must specify an input trie file and a word size!!");
			System.out.println(UsageInfo);
			return;
		}
		
		
		//read the starting options
		String inFileName = (String)Options.get("-r");
		int nSize = Integer.parseInt((String)Options.get("-n"));
		
		NMerCounter c = new NMerCounter(inFileName, nSize);
		c.runCounter();
	}
}
