package ralreVel;

import basicUtils.Utils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/**
 * Groups the ORFs of one or more TrieDB files by a cheap hash key, then writes each distinct
 * protein sequence once to FASTA files split by size.
 */
public class RepeatORFFinder {
	/**
	 * Prefix length of the hash key; sequences shorter than this use their whole sequence as the
	 * prefix.
	 */
	private static final int HASH_KEY_LEN = 5;
	public static String usageInfo = "ralreVel.RepeatORFFinder version 2011.06.17\n" +
		"Given a collection of TRIE databases of ORFs, this program\n" +
		"1. Identifies ORFs that are identical to one another\n" +
		"2. Creates new ORF databases with the redundant sequences removed\n" +
		"REQUIRED:\n" +
		"-r [FILE/DIR] TRIE file of ORF database, or directory containing TRIE files\n" +
		"-w [FILE] FASTA output file with redundant sequences removed\n" +
		"-d [DIR] Directory to write intermediate files\n";


	private TrieDB[] trieFiles;
	private String outputFileName;
	private String intermediateDir;
	private Hashtable ORFHash;

	public RepeatORFFinder( String inputDir, String outputFile, String intermediateDir ) {
		// two options: input is either a dir or a trie file
		if(Utils.IsDir( inputDir )) {
			// list the files in this DIR and just get the trie files
			String[] fileNames = Utils.ListDir( inputDir );
			// Two passes: the first counts the ".trie" files and nulls out the others so the array
			// can be sized exactly, and the second fills it in listing order. Each entry's
			// position in trieFiles is the file index stored in every ID, so this order must not
			// change between hashing and writing.
			int trieCount = 0;
			for(int i=0; i<fileNames.length; i++) {
				String ext = Utils.GetFileExtension(fileNames[i]);
				if(ext.compareTo(".trie") == 0) {
					trieCount++;
				}else {
					fileNames[i] = null;
				}
			}
			trieFiles = new TrieDB[trieCount];
			trieCount = 0;
			for(int i=0; i<fileNames.length; i++) {
				if(fileNames[i] != null) {
					trieFiles[trieCount++] = new TrieDB( fileNames[i] );
				}
			}
		}else if( Utils.IsFile(inputDir)) {
			//check if this is a trie file directly			
			trieFiles = new TrieDB[1];
			trieFiles[0] = new TrieDB( inputDir );
		}else {
			System.err.println("ERROR: Invalid input file/dir '" + inputDir + "'!!");
			System.exit(-1);
		}
		outputFileName = outputFile;
		if(!Utils.IsDir(intermediateDir)) {
			Utils.MakeDir(intermediateDir);
		}
		this.intermediateDir = intermediateDir;
		for(int i=0; i<trieFiles.length; i++) {
			System.out.println("Added " + trieFiles[i].GetDBFileName() );
		}
	}

	public static void main(String[] args) {
		String[] options = { "-r", "-w", "-d" };
		boolean[] values = { true, true, true};
		Hashtable CommandLineArgs = Utils.ParseCommandLine( args, options, values );
		if( CommandLineArgs.containsKey( "-r" ) && 
				CommandLineArgs.containsKey( "-w" ) &&
				CommandLineArgs.containsKey( "-d" ) ) {
			String inputDir = (String) CommandLineArgs.get( "-r" );
			String outputFile = (String) CommandLineArgs.get( "-w" );
			String intermediateDir = (String) CommandLineArgs.get( "-d" ); 
			RepeatORFFinder finder = new RepeatORFFinder( inputDir, outputFile, intermediateDir );
			finder.findRepeats();
		}else {
			System.err.println("ERROR: Missing Arguments" );
			System.out.println( usageInfo );
		}
	}

	private void findRepeats() {

		// first, hash the sequences
		hashORFs();
		// then remove redundant sequences and write the unique ORFs
		removeRedundancy();

	}

	/**
	 * this method iterates through the hash entries and removes
	 * redundant, then prints the results to the outputfile
	 */
	private void removeRedundancy() {
		// step 1: create our output writer		
		FileWriter f = null;
		// Output goes to <base>.0.fasta, <base>.1.fasta and so on, where <base> is the -w path
		// without its extension, with the index rising each time a file reaches its residue limit.
		int outFileIndex = 0;
		String outputFileBaseName = Utils.GetFileNameNoExtension(outputFileName);
		String currFileName = outputFileBaseName + "." + outFileIndex + ".fasta";
		System.out.println("Writing to " + currFileName);		
		int AAsWritten = 0;
		int totalAAsWritten = 0;
		try { f = new FileWriter( currFileName ); }
		catch(IOException E ) { E.printStackTrace(); System.exit(-1); }

		Enumeration e = ORFHash.keys();
		int singletonHashes = 0;
		int currHashKeyIndex = 0;
		while( e.hasMoreElements() ) {
			if( (currHashKeyIndex % 100000) == 0 ) {
				System.out.println( "Removing redundancy... " + currHashKeyIndex);
			}
			String hashKey = (String) e.nextElement();
			currHashKeyIndex++;
			ArrayList ids = (ArrayList) ORFHash.get( hashKey );
			ArrayList remainingIDs = null;
			// A list of one cannot hold a duplicate, so the pairwise compare is skipped.
			// singletonHashes counts keys, not sequences written.
			if( ids.size() > 1 ) {				
				// Remove the redundant members of this list
				remainingIDs = removeRedundancy( ids );
			}else {
				remainingIDs = ids;
				singletonHashes++;
			}

			// write the remaining protein sequences to the outputfile
			// first, unpack theprotein sequences out of the list
			for(int j=0; j<remainingIDs.size(); j++) {
				int[] currID = (int[]) remainingIDs.get(j);
				String proteinSeq = trieFiles[currID[0]].getProteinSequence( currID[1] );
				String proteinName = trieFiles[currID[0]].getProteinName( currID[1] );
				try {
					f.write( ">" + proteinName + "\n" );
					f.write( proteinSeq + "\n" );				
				}catch( IOException E ) {
					E.printStackTrace();
					System.exit(-1);
				}
				AAsWritten += proteinSeq.length();
				totalAAsWritten += proteinSeq.length();
				// check to see if we need to create a new file
				if( AAsWritten >= 100000000 ) {
					AAsWritten = 0;
					outFileIndex++;
					try { f.close(); }
					catch(IOException E ) { E.printStackTrace(); System.exit(-1); }
					currFileName = outputFileBaseName + "." + outFileIndex + ".fasta";
					System.out.println("Writing to " + currFileName);
					try { f = new FileWriter( currFileName ); }
					catch (IOException E ) { E.printStackTrace(); System.exit(-1); }
				}
			}

		}
		if( f != null ) { 
			try { f.close(); } 
			catch(IOException E) { E.printStackTrace(); System.exit(-1); }
		}

		System.out.println("totalAAsWritten: " + totalAAsWritten );
		System.out.println("singletonHashes: " + singletonHashes );
	}

	/** this method removes members of an ORF hash list that have duplicate sequences
	 */
	private ArrayList removeRedundancy(ArrayList ids) {
		boolean debug = false;
		String[] proteinSeqs = new String[ids.size()];
		if( debug ) System.out.println("Removing redundancy from list of size " + ids.size() );
		for(int i=0; i<proteinSeqs.length; i++) {
			int[] id = (int[]) ids.get(i);
			if( debug ) System.out.println("[" + id[0] + "," + id[1] + "]");
			proteinSeqs[i] = trieFiles[id[0]].getProteinSequence( id[1] );
		}

		for( int i=0; i<proteinSeqs.length; i++ ) {
			if( proteinSeqs[i] == null ) continue;
			for(int j=i+1; j<proteinSeqs.length; j++) {
				if( proteinSeqs[j] == null ) continue;
				if( proteinSeqs[i].compareTo( proteinSeqs[j] ) == 0 ) {
					if( debug ) {
						int[] id = (int[]) ids.get(i);
						System.out.println( "Protein A: " + trieFiles[id[0]].getProteinName(id[1] ) );
						System.out.println( proteinSeqs[i] );
						id = (int[]) ids.get(j);
						System.out.println( "Protein B: " + trieFiles[id[0]].getProteinName(id[1] ) );
						System.out.println( proteinSeqs[j] );
						Utils.WaitForEnter();
					}
					// A null entry marks a removed sequence; the checks above skip it so it is
					// never compared again.
					proteinSeqs[j] = null;
				}
			}
		}
		ArrayList ret = new ArrayList();
		for(int i=0; i<proteinSeqs.length; i++) {
			if( proteinSeqs[i] != null ) {
				// add this id to our list of returned ids
				ret.add( ids.get(i) );
			}
		}
		if( debug ) System.out.println("Returning " + ret.size() + " sequences" );
		return ret;
	}

	/**
	 * this method creates a hash of all ORFs in all the ORF database files
	 *
	 */
	private void hashORFs() {
		ORFHash = new Hashtable();
		String hashKey = "";
		String proteinSeq = "";
		ArrayList ids = null;
		for( int i=0; i<trieFiles.length; i++ ) {
			// iterate through this tire file's proteins
			System.out.println("Looking at " + trieFiles[i].getNumProteins() + " proteins in " + trieFiles[i].GetDBFileName() );
			for(int j=0; j<trieFiles[i].getNumProteins(); j++) {
				if( j % 100000 == 0 ) System.out.println("Completed " + j + " ...");
				proteinSeq = trieFiles[i].getProteinSequence(j);
				// Key is up to HASH_KEY_LEN leading residues, "@", then the length: "MKTAYIIA"
				// gives "MKTAY@8" and "MKV" gives "MKV@3". Identical sequences always share a key,
				// but one key can hold different sequences, so the full compare in
				// removeRedundancy is still needed.
				hashKey = proteinSeq.substring( 0, Math.min( HASH_KEY_LEN, proteinSeq.length() ) ) + "@" + proteinSeq.length();
				if( ORFHash.containsKey( hashKey ) ) {
					ids = (ArrayList) ORFHash.get( hashKey );					
				}else {
					ids = new ArrayList();
				}
				// ID is {index into trieFiles, protein index within that file}.
				int[] ID = new int[2];
				ID[0] = i;
				ID[1] = j;
				ids.add(ID);
				// Re-putting an existing list is harmless; the put only matters for a newly
				// created list.
				ORFHash.put( hashKey, ids );
			}
			System.out.println("Total HashKeys: " + ORFHash.size() );
		}

		// for testing, get the size distribution of the hash
		int[] log10counts = new int[5];
		Enumeration keys = ORFHash.keys();
		while( keys.hasMoreElements() ) {
			String key = (String) keys.nextElement();
			ids = (ArrayList) ORFHash.get( key );
			int i = (int) Math.log10( ids.size() );
		}
	}

}
