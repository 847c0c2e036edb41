package antibody;

import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/**
 * This class is designed to expand a template database by adding in extra sequences.
 * New additions are aligned to sequences from the database and assigned to
 * whatever they are closest to.
 */
public class ExpandTemplateDatabase {

	
	/**
	 * Require at least this fraction of the aligned region to be matches.
	 */
	private static final double MIN_ALN_MATCHES = 0.75;

	/**
	 * Require the alignment have at least this % coverage, since some poorly matching sequences
	 * may cover a small region (e.g. one end of a FASTA), we also consider the
	 * overall coverage.
	 */
	private static final double MIN_ALN_COVERAGE = 0.65;
	
	/**
	 * Max length of sequences to add
	 */
	private static final int MAX_ANTIBODY_LENGTH = 500;
	
	/**
	 * Usage statement
	 */
	public static String usageInfo = "antibody.ExpandTemplateDatabase version 2012.08.28\n";
	static {usageInfo += "This class is designed to incorporate new sequences into the template database.\n";}
	static {usageInfo += "New sequences are aligned to current sequences, and each amino acid is assigned to a specific\n";}
	static {usageInfo += "segment (VDJC).\n";}
	static {usageInfo += "Required Options:\n";}
	static {usageInfo += " -r [STRING] The rootname of the template database to expand.  The template database should exist in multiple files (e.g. XXX.1, XXX.2, XXX.3)  This argument should be the basename\n";}
	static {usageInfo += " -w [STRING] The rootname of the template database to create.\n";}
	static {usageInfo += " -i [FILE/DIR] FASTA file or directory containing the sequences to be added\n";}

	/**
	 * Input database filenames
	 */
	private String[] inputDBFileNames;
	
	/**
	 * Output database basename
	 */
	private String outputDBName;
	
	/**
	 * Sequences to include in the expanded database
	 */
	private String[] includeFiles;
	
	/**
	 * Debug flag
	 */
	private boolean debugFlag;
	
	/**
	 * Number of times we encountered an exact match
	 */
	private int exactMatchCount;
	
	/**
	 * Number of times we had a very poor match
	 */
	private int poorSimilarityCount;
	
	/**
	 * Constructor
	 * @param inputDBName
	 * @param outputDBName
	 * @param addPath
	 * @param debug
	 */
	public ExpandTemplateDatabase(String inputDBName, String outputDBName, String addPath, boolean debug) {
		debugFlag = debug;
		exactMatchCount = 0;
		poorSimilarityCount = 0;
		// Get list of database files
		inputDBFileNames = getAllFileNames(inputDBName);
		// Null means not even [BASENAME].1 exists.
		if (inputDBFileNames==null) {
			ErrorThrower.ThrowError(1, inputDBName);
		}
		// Get name of database we are constructing
		this.outputDBName = outputDBName;
		// Get names of files to add
		if (Utils.IsFile(addPath)) {
			includeFiles = new String[1];
			includeFiles[0] = addPath;
		} else if (Utils.IsDir(addPath)) {
			includeFiles = Utils.ListDir(addPath);
		} else {
			// addPath must be an existing file or directory.
			ErrorThrower.ThrowError(1, addPath);
		}
	}
	
	/**
	 * Returns an array of all files matching a basename (e.g. [BASENAME].1,
	 * [BASENAME].2 etc)
	 * @param inputDBName
	 * @return the matching file names, or null if there are none
	 */
	@SuppressWarnings("unchecked")
	private String[] getAllFileNames(String inputDBName) {
		// Create container
		ArrayList tempNames = new ArrayList();
		if (debugFlag) {
			System.out.println("Looking for files with prefix "+inputDBName);
		}
		// Check each file one-by-one, add them to the list
		int ext = 1;
		// Numbering must be contiguous from 1. With XXX.1, XXX.2 and XXX.4, the scan stops at the
		// missing XXX.3 and XXX.4 is never read.
		while (true) {
			String newFileName = inputDBName+"."+ext;
			if (Utils.IsFile(newFileName)) {
				tempNames.add(newFileName);
			} else {
				break;
			}
			ext++;
		}
		if (debugFlag) { System.out.println("Found "+tempNames.size()+" db files"); }
		if (tempNames.size()==0) {
			return null;
		} else {
			return Utils.ConvertArraylistToStringArray(tempNames);
		}
	}

	/**
	 * Expands the database
	 */
	private void expand() {
		// Obtain a test, combined sequence file so we can used a trie structure and find proteins by name/accession
		String tempCombinedName = this.outputDBName+".temp";
		if (debugFlag) { System.out.println("Concatenating current files..."); }
		// All parts go into one file so that a single trie can look up every template by index.
		if (!AntibodyUtils.concatenateFiles(inputDBFileNames, tempCombinedName)) {
			ErrorThrower.ThrowErrorCustum(100, "Unable to concatenate the input database files");
		}
		String[] trieDBFiles = TrieDB.prepDB(tempCombinedName, null);
		TrieDB currSequenceDB = new TrieDB(trieDBFiles[0]);
		
		// Obtain new sequences to add
		// Tuple is: Object[outputFile,FileWriter]
		Hashtable outputFiles = new Hashtable();
		// Keeps track of counts
		Hashtable counts = new Hashtable();
		// First copy current database to output
		for (int i=0; i<inputDBFileNames.length; i++) {
			// The extension keeps its leading dot, e.g. "db.3" gives ext ".3", key "3" and output
			// file outputDBName+".3".
			String ext = Utils.GetFileExtension(inputDBFileNames[i]);
			String outputFile = this.outputDBName+ext;
			String idx = ext.substring(1);
			// Two input files with the same numeric suffix would share one output file, so this is
			// an error.
			if (outputFiles.containsKey(idx)) {
				ErrorThrower.ThrowError(18, outputFile);
			}
			Utils.copyFile(inputDBFileNames[i], outputFile);
			Object[] val = new Object[2];
			val[0] = outputFile;
			// The writer is opened only after the copy, so added sequences follow the copied
			// records.
			val[1] = Utils.openFileWriter(outputFile, true);
			outputFiles.put(idx,val);
			counts.put(idx, new Integer(0));
		}
		int tooLongCount = 0;
		
		// Go through all sequences we want to add
		for (int i=0; i<includeFiles.length; i++) {
			// Convert these to a trie
			String tempIncludeName = includeFiles[i]+".temp";
			TrieDB includeDB = new TrieDB(TrieDB.prepDB(includeFiles[i], tempIncludeName)[0]);
			if (debugFlag) {
				System.out.println("Augmenting with "+includeDB.getNumProteins()+" proteins from "+includeFiles[i]);
			}
			System.out.println("Adding "+includeDB.getNumProteins()+" sequences from "+includeFiles[i]);
			
			// Iterate through each sequence and find the closest match
			for (int j=0; j<includeDB.getNumProteins(); j++) {
				// Progress is printed every 1000 sequences, starting with the first one.
				if (j%1000==0) {
					System.out.println(j+"/"+includeDB.getNumProteins());
					System.out.println("Skipped Summary:");
					System.out.println(" - too long: "+tooLongCount);
					System.out.println(" - exact match: "+this.exactMatchCount);
					System.out.println(" - bad alignment: "+this.poorSimilarityCount);
				}
				String seq = includeDB.getProteinSequence(j);
				// Skip excessively long sequences as they may represent mistakes in the FASTA
				if (seq.length()>MAX_ANTIBODY_LENGTH) {
					tooLongCount++;
					continue;
				}
				
				// Find closest template
				int closestIndex = this.getClosestIndex(seq, currSequenceDB, MIN_ALN_COVERAGE, MIN_ALN_MATCHES);
				// -1 covers both an exact duplicate and an alignment that fails the coverage or
				// match thresholds; the sequence is dropped either way.
				if (closestIndex!=-1) {
					// Get sequence name and numeric index to write
					String closestName = currSequenceDB.getProteinName(closestIndex);
					// A template name starts with its database number before the first '.', e.g.
					// "2.XYZ" gives "2". This key must match a key built from a file extension
					// above.
					String DBIndex = closestName.split("[.]")[0];
					// Check if we intend to write to it
					if (!outputFiles.containsKey(DBIndex)) {
						// A template whose number has no output file only warns, and the new
						// sequence is lost.
						ErrorThrower.ThrowWarning(13, DBIndex);
					} else {
						// Write sequence
						Object[] fileDeets = ((Object[])outputFiles.get(DBIndex));
						// The new record takes the same number prefix as its closest template, so
						// the output files keep ">N.name" FASTA headers.
						Utils.writeLine(((FileWriter)fileDeets[1]), (String)fileDeets[0], ">"+DBIndex+'.'+includeDB.getProteinName(j)+"\n");
						Utils.writeLine(((FileWriter)fileDeets[1]), (String)fileDeets[0], seq+"\n");
						int count = ((Integer)counts.get(DBIndex)).intValue();
						counts.put(DBIndex, new Integer(count + 1));
					}
					
				}
			}
			// These counters are totals across all include files so far, not counts for this file
			// alone.
			System.out.println("Skipped Summary:");
			System.out.println(" - too long: "+tooLongCount);
			System.out.println(" - exact match: "+this.exactMatchCount);
			System.out.println(" - bad alignment: "+this.poorSimilarityCount);
		}
		
		// Close all file writers
		String[] fileKeysToClose = Utils.GetHashtableKeysString(outputFiles);
		for (int i=0; i<fileKeysToClose.length; i++) {
			Object[] fileDeets = (Object[])outputFiles.get(fileKeysToClose[i]);
			System.out.println("Closing "+(String)fileDeets[0]);
			Utils.closeFileWriter((FileWriter)fileDeets[1], (String)fileDeets[0]);
			int count = ((Integer)counts.get(fileKeysToClose[i])).intValue();
			System.out.println("Total sequences added: "+count);
		}
		
		System.out.println("Skipped Summary:");
		System.out.println(" - too long: "+tooLongCount);
		System.out.println(" - exact match: "+this.exactMatchCount);
		System.out.println(" - bad alignment: "+this.poorSimilarityCount);
		
	}
	
	/**
	 * Obtain the closest index in the TrieDB to this sequence.  Returns -1 if none can be obtained
	 * @param seq
	 * @param currSequenceDB
	 * @param minCoverage
	 * @param minMatches
	 * @return the index of the closest sequence, or -1
	 */
	private int getClosestIndex(String seq, TrieDB currSequenceDB, double minCoverage, double minMatches) {
		int maxIndex = -1;
		int[] maxDetails = null;
		if (debugFlag) {
			System.out.println("Finding best matches to "+seq);
		}
		for (int i=0; i<currSequenceDB.getNumProteins(); i++) {
			String dbSeq = currSequenceDB.getProteinSequence(i);
			// An identical sequence anywhere in the database ends the search at once, whatever
			// alignments were already scored.
			if (seq.equals(dbSeq)) {
				// This is a duplicate, do not include
				this.exactMatchCount++;
				return -1;
			}
			// As used below, entry 0 is the match count and entries 1 and 2 bound the aligned
			// region in seq. Entries 3 and 4 are printed only.
			int[] alnDetails = AntibodyUtils.getBestSeqAlignment(seq, dbSeq);
			if (debugFlag) {
				System.out.println("Comparison with "+i+" yields a score of "+alnDetails[0]+"("+alnDetails[1]+"-"+alnDetails[2]+") ("+alnDetails[3]+"-"+alnDetails[4]+")");
				System.out.println(seq);
				System.out.println(dbSeq);
			}
			// The comparison is strict, so on a tie the earliest template wins.
			if (maxDetails==null || alnDetails[0]>maxDetails[0]) {
				maxDetails = alnDetails;
				maxIndex = i;
				if (debugFlag) {
					System.out.println("This is the best so far!");
					System.out.println("Seq length: "+seq.length());
					System.out.println("Coverage: "+((double)(maxDetails[2]-maxDetails[1])/seq.length()));
					System.out.println("Matches: "+(((double)maxDetails[0])/(maxDetails[2]-maxDetails[1])));
					// In debug mode this blocks on every new best match until Enter is pressed.
					Utils.WaitForEnter();
				}
			}
		}
		// Figure out if we should return this
		double seqLen = seq.length();
		// Example: seq length 100 aligned over 10-80 gives alnLen 70 and coverage 0.70, which
		// passes 0.65. A match count of 50 gives 50/70 = 0.71, which fails 0.75.
		double alnLen = maxDetails[2]-maxDetails[1];
		// Check the coverage
		if ((alnLen/seqLen)<minCoverage) {
			this.poorSimilarityCount++;
			return -1;
		}
		// Check the matches
		if ((maxDetails[0]/(alnLen))<minMatches) {
			this.poorSimilarityCount++;
			return -1;
		}
		return maxIndex;
	}

	
	/**
	 * Main function
	 * @param args
	 */
	public static void main(String[] args)
	{
		String[] Commands = {"-r",
				"-w",
				"-i",
				"-d"};
		boolean[] Values = {true,
				true,
				true,
				false};

		Hashtable Options = Utils.ParseCommandLine(args,Commands,Values);
		// All three of -r, -w and -i are required. Debug mode here is -d, not -v.
		if (Options.containsKey("-r") && // Necessary Options
				Options.containsKey("-w") &&
				Options.containsKey("-i"))
		{
			// Obtain the input database
			String inputDBName = (String)Options.get("-r");
			// Obtain the ouput root name
			String outputDBName = (String)Options.get("-w");
			// Obtain the sequences to add
			String addPath = (String)Options.get("-i");
			// Determine whether we should run in debug mode
			boolean debug = false;
			if (Options.containsKey("-d"))
			{
				debug = true;
			}
			ExpandTemplateDatabase e = new ExpandTemplateDatabase(inputDBName, outputDBName, addPath, debug);
			e.expand();
		}
		else
		{
			System.err.println("ERROR: Must specify an database to modify, an output database name, and a file or directory of sequences to add."); 
			System.out.println(usageInfo);
		}
		
	}

}
