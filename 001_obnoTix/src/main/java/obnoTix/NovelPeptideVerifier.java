package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/**
 * Flags a peptide as not novel when one single-residue swap (I/L, Q/K, N/D, or W to AD/DA in loose
 * mode) turns it into a sequence found in the reference proteome trie. Novel entries are copied to
 * the output unchanged.
 */
public class NovelPeptideVerifier {
	
	public static String usageInfo =
		"obnoTix.NovelPeptideVerifier version 2011.11.14\nThis class is used to verify that peptides are novel.  In looks " +
		"for mutations or modifications\nwhich would cause the peptide to no longer be novel (e.g. I->L, N->D for deamidation, and Q->K)\n" +
		"Usage: java -jar NovelPeptideVerifier \n" +
		" -r [DIR/FILE] File or directory containing novel peptides or locations\n" +
		" -w [DIR/FILE] File or directory to write novel peptides to\n" +
		" -t [FILE] Trie file containing known proteome\n" +
		"(-p [0/1] The type of file containing novel peptides (0: inspect results (default), 1: locations))\n" +
		"(-q            Run in a loose mode (also include W->AD))\n" +
		"(-d            Run in debug mode\n";
	
	private boolean debugFlag = false;
	private boolean looseFlag = false;
	private boolean isLocationFormat = false;
	private String [] inputFiles;
	private String [] outputFiles;
	private TrieDB proteomeFile;
	private boolean overwriteOutput = false;
	
	/**
	 * Constructor taking an input file directory/location, output directory/location, and trie proteome file
	 * 
	 * @param inputDir the input file/directory (translate locs files or Inspect results files)
	 * @param outputDir the output file/directory
	 * @param proteomeFile the trie file containing the reference proteome
	 */
	public NovelPeptideVerifier(String inputDir, String outputDir, String proteomeFile) {
		// The input decides the mode. One input file gives one output path: the output file
		// itself, or the input's base name inside an existing or newly made output directory.
		if (Utils.IsFile(inputDir)) {		// running on one file
			inputFiles = new String[1];
			inputFiles[0] = inputDir;
			if (Utils.IsFile(outputDir)) {
				outputFiles = new String[1];
				outputFiles[0] = outputDir;
				overwriteOutput = true;
			} else if (Utils.IsDir(outputDir)) {
				outputFiles = new String[1];
				outputFiles[0] = outputDir + File.separator + Utils.GetBaseName(inputFiles[0]);
			} else {
				Utils.MakeDir(outputDir);
				outputFiles = new String[1];
				outputFiles[0] = outputDir + File.separator + Utils.GetBaseName(inputFiles[0]);
			}
		} else if (Utils.IsDir(inputDir)) {
			// A directory input needs a directory output, one output per input with the same base
			// name, because several inputs cannot share one output file.
			inputFiles = Utils.ListDir(inputDir);
			if (!Utils.IsFile(outputDir)) {		// if output Dir is a file, bad if more than one input file
				if (Utils.IsDir(outputDir)) {
					outputFiles = new String[inputFiles.length];
					for(int i=0;i<outputFiles.length;i++) outputFiles[i] = outputDir + File.separator + Utils.GetBaseName(inputFiles[i]);
				} else {
					Utils.MakeDir(outputDir);
					outputFiles = new String[inputFiles.length];
					for(int i=0;i<outputFiles.length;i++) outputFiles[i] = outputDir + File.separator + Utils.GetBaseName(inputFiles[i]);
				}
			} else {
				System.err.println("ERROR: Cannot write results from many files to one file.  Please specify an output directory");
				System.exit(-1);
			}
		} else {
			System.err.println("ERROR: Cannot find file or directory '"+inputDir+"'!");
			System.exit(-1);
		}
		
		// The proteome is checked only after the output directories may already have been created.
		if (!Utils.IsFile(proteomeFile)) {
			System.err.println("ERROR: Cannot find proteome file '"+proteomeFile+"'!");
			System.exit(-1);
		}
		this.proteomeFile = new TrieDB(proteomeFile);
	}

	public static void main(String[] args) {
		String [] options = {"-r","-w","-q","-d","-t","-p"};
		boolean [] values = new boolean[]{true,true,false,false,true,true};
		
		Hashtable <String, String> CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		
		if (!(CommandLineArgs.containsKey("-r") && CommandLineArgs.containsKey("-w") && CommandLineArgs.containsKey("-t"))) {
			System.err.println("ERROR: Must specify an input file/directory, a proteome file, and an output file/directory");
			System.err.println(usageInfo);
			System.exit(0);
		}

		String inputDir = CommandLineArgs.get("-r");
		String outputDir = CommandLineArgs.get("-w");
		String proteomeFile = CommandLineArgs.get("-t");
		
		NovelPeptideVerifier v = new NovelPeptideVerifier(inputDir, outputDir, proteomeFile);
		// The flags are set after construction but before verify(), so the constructor never sees
		// them.
		if (CommandLineArgs.containsKey("-d")) v.debugFlag = true;
		if (CommandLineArgs.containsKey("-q")) v.looseFlag = true;
		if (CommandLineArgs.containsKey("-p")) {
			int val = Integer.parseInt(CommandLineArgs.get("-p"));
			if (val == 0) v.isLocationFormat = false;
			else if (val == 1) v.isLocationFormat = true;
			else {
				System.err.println("ERROR: Invalid file format type '"+val+"'.  Must be 0 or 1\n");
				System.exit(-1);
			}
		}
		v.verify();

	}
	/**
	 * This creates peptide mods for the I/L, Q/K and N/D substitutions (and W->AD/DA in loose mode)
	 * @param origPeptide - original peptide string
	 * @return all possible modded peptide sequences
	 */
	private String [] generatePeptideMods(String origPeptide) {
		// Each candidate differs from the cleaned peptide at one position only. The peptide itself
		// is not a candidate. For example, "LQ" yields "IQ" and "LK". A peptide with none of the
		// listed residues yields an empty array.
		ArrayList<String> candidates = new ArrayList<String>(); // list of candidate peptides
		String cleanPep = Utils.GetUnModded(origPeptide); // unmodified peptide
		String newString;
		// Matching is done on the upper-cased GetUnModded form, so lower-case residues are swapped
		// too.
		cleanPep = cleanPep.toUpperCase();
		for (int i=0;i<cleanPep.length();i++) {
			if (cleanPep.charAt(i) == 'I') {	// replace with L
				newString = cleanPep.substring(0,i) + "L" + cleanPep.substring(i+1);
				if (debugFlag) System.out.println(newString);
				candidates.add(newString);
			} else if (cleanPep.charAt(i) == 'L') {	// replace with I
				newString = cleanPep.substring(0,i) + "I" + cleanPep.substring(i+1);
				if (debugFlag) System.out.println(newString);
				candidates.add(newString);
			} else if (cleanPep.charAt(i) == 'Q') { // replace with K
				newString = cleanPep.substring(0,i) + "K" + cleanPep.substring(i+1);
				if (debugFlag) System.out.println(newString);
				candidates.add(newString);
			} else if (cleanPep.charAt(i) == 'K') { // replace with Q
				newString = cleanPep.substring(0,i) + "Q" + cleanPep.substring(i+1);
				if (debugFlag) System.out.println(newString);
				candidates.add(newString);
			} else if (cleanPep.charAt(i) == 'N') { // replace with D
				newString = cleanPep.substring(0,i) + "D" + cleanPep.substring(i+1);
				if (debugFlag) System.out.println(newString);
				candidates.add(newString);
			} else if (cleanPep.charAt(i) == 'D') { // replace with N 
				newString = cleanPep.substring(0,i) + "N" + cleanPep.substring(i+1);
				if (debugFlag) System.out.println(newString);
				candidates.add(newString);
			} else if (cleanPep.charAt(i) == 'W' && this.looseFlag) { // we're in loose mode, W->AD and W->DA
				newString = cleanPep.substring(0,i) + "AD" + cleanPep.substring(i+1);
				if (debugFlag) System.out.println(newString);
				candidates.add(newString);
				
				newString = cleanPep.substring(0,i) + "DA" + cleanPep.substring(i+1);
				if (debugFlag) System.out.println(newString);
				candidates.add(newString);
			}
		}

		if (debugFlag) {
			System.out.println("Generated "+candidates.size()+" candidates from '"+origPeptide+"'");
		}
		return Utils.ConvertArraylistToStringArray(candidates);	
	}
	
	/**
	 * @param origPeptide - original peptide string
	 * @return if any of the modifications to that peptide, as specified in generatePeptideMods, are in a known protein
	 */
	private boolean hasKnownProteinCandidate(String origPeptide) {
		String [] pepCandidates = generatePeptideMods(origPeptide);	// candidates
		// All candidates go to the trie in one lookup. A candidate that is missing from the table,
		// or maps to an empty list, counts as not found.
		Hashtable locs = proteomeFile.GetAllLocations(pepCandidates); // get their locations
		for (int i=0;i<pepCandidates.length;i++) {
			if (locs.containsKey(pepCandidates[i])) {
				ArrayList currLocs = (ArrayList) locs.get(pepCandidates[i]);
				if (currLocs.size() > 0) {
					// the candidate is in the reference proteome!
					if (debugFlag) System.out.println("Found match from '"+origPeptide+"->"+pepCandidates[i]+" in a protein!");
					// Stops at the first hit, so the debug line names only one matching candidate.
					return true;
				}
			}
		}
		// Also reached when there are no candidates at all, so such a peptide counts as novel.
		return false;
	}
	
	/**
	 * Actual code for verifying that a peptide contains no similar peptide
	 * cycles through all the inputFiles, looking for novel peptides that have no modified variant in the known proteome
	 */
	private void verify() {
		int peptidesKnown = 0;
		int peptidesNovel = 0;
		int locsKnown = 0;
		int locsNovel = 0;
		FileWriter f = null;
		
		for (int i=0;i<inputFiles.length;i++) {
			// An output file that already exists is skipped with no message, so a rerun leaves
			// earlier results alone, unless it was named as the output file itself.
			if (overwriteOutput || !Utils.IsFile(outputFiles[i])) {
				System.out.println("Verifying file: "+inputFiles[i]);
				try {
					f = new FileWriter(outputFiles[i]);
				} catch (IOException E) {
					E.printStackTrace();
					// If the output cannot be opened, this input is skipped and the counters stay
					// as they were.
					continue;
				}
					
				// Maps a peptide to 1 (known) or 0 (novel) for this file only. Each distinct
				// peptide is looked up once per file, but a peptide repeated in another file is
				// looked up and counted again.
				Hashtable pepsSeen = new Hashtable();
				if (isLocationFormat) {
					ArrayList els = GenomicLocator.GenomicColumns.LoadFromFile(inputFiles[i]);	// read in the locations
					for (int j=0;j<els.size();j++) {
						Object [] currLoc = (Object []) els.get(j);
						String peptide = (String) currLoc[GenomicLocator.GenomicColumns.Peptide];
						if (!pepsSeen.containsKey(peptide)) {
							if (hasKnownProteinCandidate(peptide)) {
								pepsSeen.put(peptide, new Integer(1));
								peptidesKnown++;
							} else {
								pepsSeen.put(peptide, new Integer(0));
								peptidesNovel++;
							}
						}
						// Every row is checked against the cached status, so all locations of a
						// novel peptide are written, not just the first.
						int val = ((Integer) pepsSeen.get(peptide)).intValue();	// get peptide verification status
						if (val == 0) {	// novel
							// write the location
							locsNovel++;
							try {
								f.write(GenomicLocator.GenomicColumns.toString(currLoc, "\t")+"\n");
							} catch (IOException E) {
								// A failed write is only reported, and the remaining rows are
								// still written.
								E.printStackTrace();
							}
						} else {
							locsKnown++;
						}
					}
				} else {
					// Inspect rows are matched on the full Annotation string, so the same sequence
					// with different modifications is checked separately.
					InspectAnnotation [] els = InspectAnnotation.LoadInspectResultsFile(inputFiles[i]);
					for (int j=0;j<els.length;j++) {
						String peptide = els[j].Annotation;
						if (!pepsSeen.containsKey(peptide)) {
							if (hasKnownProteinCandidate(peptide)) {
								pepsSeen.put(peptide, new Integer(1));
								peptidesKnown++;
							} else {
								pepsSeen.put(peptide, new Integer(0));
								peptidesNovel++;
							}
						}
						int val = ((Integer) pepsSeen.get(peptide)).intValue();	// get peptide verification status
						if (val == 0) { // novel
							try {
								f.write(els[j].toString()+"\n");
							} catch (IOException E) {
								E.printStackTrace();
							}
						}
					}
				}
				try {
					f.close();
				} catch (IOException E) {
					E.printStackTrace();
					continue;
				}
				// These totals add up across all files so far; they are not counts for this file
				// alone.
				if (debugFlag) {
					System.out.println("Finished file '"+inputFiles[i]+"'");
					System.out.println("Total peptides novel: "+peptidesNovel);
					System.out.println("Total peptides known: "+peptidesKnown);
					if (isLocationFormat) System.out.println("Total locations novel: "+locsNovel);
					if (isLocationFormat) System.out.println("Total locations known: "+locsKnown);
				}
			}
		}
		
		System.out.println("Total peptides novel: "+peptidesNovel);
		System.out.println("Total peptides known: "+peptidesKnown);
		if (isLocationFormat) System.out.println("Total locations novel: "+locsNovel);
		if (isLocationFormat) System.out.println("Total locations known: "+locsKnown);
	}

	
	
}
