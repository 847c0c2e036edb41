/*
 * Annotates tab-separated peptide identification files with the proteins each peptide occurs in,
 * one file at a time. augment first reads a file to collect its distinct unmodified peptide
 * sequences, looks them up in the shared TrieDB in batches, and fills Peptide2Protein.
 * writeResults then rereads the same file and writes each row with a uniqueness code and the
 * '!'-joined protein names appended. The map is reset at the start of every augment call, so
 * lookups never carry over between input files. The TrieDB is loaded once in the constructor and
 * reused for all of them, and writeResults relies on the map that augment has just filled and is
 * only called from there.
 */
package ralreVel;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import obnoTix.ObnoTix;

import zalmeFen.TrieDB;

public class JackFormatAugmenter {
	/**
	 * Printed by main when any of -r, -w or -t is missing; all three options take a value.
	 */
	public static String UsageInfo = "ralreVel.JackFormatAugmenter version 10.13.2011\n" +
			"Adds the protein name of the first appearance of the peptide in the database, or\n" +
			"a stand in 'decoy' name with XXX.tempProtein\n" +
			"Also splits SpectrumMill results into 2 lines if the cluster contains\n" +
			"more than 1 spectrum.\n" +
			"[REQUIRED]:\n" +
			"-r [FILE/DIR] Directory of Jack formated files\n" +
			"-w [DIR] Directory to write augmented files\n" +
			"-t [FILE] Trie file containing proteins\n";							
	
	private String[] inputFileNames;
	private String outputDir;
	private TrieDB trieFile;
	/**
	 * Maps an unmodified, unflanked peptide sequence to a HashSet of protein names; it is null
	 * until the first augment call and is cleared at the start of every later one.
	 */
	private Hashtable Peptide2Protein;
	
	/**
	 * Accepts either a single file or a directory as input; a path that is neither ends the
	 * process with status -1, and the output directory is created if it is absent.
	 */
	public JackFormatAugmenter(String inputDir, String outputDir, String trieFileName) {
		if (Utils.IsFile(inputDir)) {
			this.inputFileNames = new String[1];
			inputFileNames[0] = inputDir;
		} else if (!Utils.IsDir(inputDir)) {
			System.err.println("ERROR: Invalid input directory '" + inputDir + "'!!");
			System.exit(-1);
		} else {
			// Every entry returned by Utils.ListDir is later passed to augment by main.
			this.inputFileNames = Utils.ListDir(inputDir);
		}
		if (!Utils.IsDir(outputDir))
			Utils.MakeDir(outputDir);
		this.outputDir = outputDir;
		// The trie is built once here and shared by every input file in the run.
		this.trieFile = new TrieDB(trieFileName);
	}
	
	public static void main(String[] args) {
		String[] options = new String[]{"-r", "-w", "-t"};
		boolean[] values = new boolean[]{true, true, true};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w") || !CommandLineArgs.containsKey("-t")) {
			System.err.println("ERROR: Missing required arguments!");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		String inputDir = (String) CommandLineArgs.get("-r");
		String outputDir = (String) CommandLineArgs.get("-w");
		String trieFileName = (String) CommandLineArgs.get("-t");
		JackFormatAugmenter augmenter = new JackFormatAugmenter(inputDir, outputDir, trieFileName);
		// Files are processed strictly one after another, since each augment call clears and
		// refills the shared peptide map before writing.
		for (int i=0; i<augmenter.inputFileNames.length; i++) {
			augmenter.augment(augmenter.inputFileNames[i]);
		}
	}
	
	private void writeResults(String fileName) {
		FileWriter writer = null;
		BufferedReader buf = null;
		String line = null;
		// The output keeps the input's base name inside the output directory, and the FileWriter
		// opened with append false replaces any existing file of that name.
		String outputFileName = this.outputDir + File.separator + Utils.GetBaseName(fileName);	
		System.out.println("Writing augmented data to " + outputFileName);
		try {
			writer = new FileWriter(outputFileName,false);
			buf = new BufferedReader(new FileReader(fileName));
			line = buf.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		while (line != null) {
			line = line.trim();
			if (line.length() == 0) {
				try {
					line = buf.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			// Comment lines are treated as column headers and get the two new column names
			// appended, matching the two values added to each data row.
			if (line.charAt(0) == '#') {
				try {
					writer.write(line + "\tPeptideType\tAllProteinNames\n");
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				try {
					line = buf.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			// The lookup key must be built the same way as in augment, flanks removed and then
			// modifications, or the map lookup below misses.
			String[] bits = line.split("\t");
			String CurrPeptide = Utils.GetUnModded(Utils.RemoveFlankingAAs(bits[InspectAnnotation.JackFormatColumns.Annotation]));
			// A row whose peptide has no entry is reported and left out of the output rather than
			// written without proteins.
			if (!this.Peptide2Protein.containsKey(CurrPeptide)) {
				System.err.println("ERROR: Could not find a protein for " + CurrPeptide);
				try {
					line = buf.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			HashSet proteinNames = (HashSet) this.Peptide2Protein.get(CurrPeptide);
			String sProteinNames = Utils.JoinHashSet(proteinNames, "!");
			// The uniqueness type comes from the set of protein names; it is written as 0 for
			// PROT_UNIQUE, 1 for LOC_UNIQUE and 2 for SHARED, and any other type adds no column.
			ObnoTix.uniqueType t = RalreVel.getUniquenessType(proteinNames);
			String line2 = null;
			// A SpectrumMill row whose scan range covers more than one scan is written as two
			// rows, the original narrowed to its first scan plus a second row for its last scan;
			// for example ScanNumber 100 and LastScanNumber 105 give one row with 100 and 100 and
			// one with 105 and 105, and the scans between them get no row.
			if (bits[InspectAnnotation.JackFormatColumns.SourceProgram].compareTo("SpectrumMill") == 0) {
				int scanStart = Integer.parseInt(bits[InspectAnnotation.JackFormatColumns.ScanNumber]);
				int scanEnd = Integer.parseInt(bits[InspectAnnotation.JackFormatColumns.LastScanNumber]);
				if (scanStart != scanEnd) {
					bits[InspectAnnotation.JackFormatColumns.ScanNumber] = scanStart + "";
					bits[InspectAnnotation.JackFormatColumns.LastScanNumber] = scanStart + "";
					line2 = bits[InspectAnnotation.JackFormatColumns.SpectrumFile] + "\t";
					line2 += scanEnd + "\t" + scanEnd + "\t";
					line2 += bits[InspectAnnotation.JackFormatColumns.Score] + "\t" + bits[InspectAnnotation.JackFormatColumns.Annotation] + "\t";
					line2 += bits[InspectAnnotation.JackFormatColumns.Charge] + "\t" + bits[InspectAnnotation.JackFormatColumns.SourceProgram] + "\t";
					line2 += bits[InspectAnnotation.JackFormatColumns.SpecProb];
					if (t == ObnoTix.uniqueType.PROT_UNIQUE)
						line2 += "\t0";
					else if (t == ObnoTix.uniqueType.LOC_UNIQUE)
						line2 += "\t1";
					if (t == ObnoTix.uniqueType.SHARED)
						line2 += "\t2";				
					line2 += "\t" + sProteinNames;				
					line2 += "\n";
				}
			}
			// bits already holds the narrowed scan numbers at this point, so the first row
			// reflects the split.
			String newLine = Utils.JoinStringArray(bits, "\t");
			if (t == ObnoTix.uniqueType.PROT_UNIQUE)
				newLine += "\t0";
			else if (t == ObnoTix.uniqueType.LOC_UNIQUE)
				newLine += "\t1";
			if (t == ObnoTix.uniqueType.SHARED)
				newLine += "\t2";
			newLine += "\t" + sProteinNames + "\n";
			try {
				writer.write(newLine);
				// The split-off row is written directly after the row it came from.
				if (line2 != null)
					writer.write(line2);
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}				
			try {
				line = buf.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}							
		try {
			buf.close();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	private void augment(String fileName) {
		// The map is reused across files but emptied, so each file is resolved only from its own
		// peptides.
		if (this.Peptide2Protein == null)
			this.Peptide2Protein = new Hashtable();
		else
			this.Peptide2Protein.clear();
		BufferedReader buf = null;
		String line = null;
		ArrayList CurrPeptides = new ArrayList();
		System.out.println("Loading peptides from " + fileName);
		String outputFileName = this.outputDir + Utils.GetBaseName(fileName);
		try {
			buf = new BufferedReader(new FileReader(fileName));
			line = buf.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		while (line != null) {
			line = line.trim();
			if (line.length()==0 || line.charAt(0) == '#') {
				try {
					line = buf.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			String[] bits = line.split("\t");
			String CurrPeptide = Utils.GetUnModded(Utils.RemoveFlankingAAs(bits[InspectAnnotation.JackFormatColumns.Annotation]));
			// Flanks are dropped with the mods, so the key is the bare sequence the trie is searched
			// for; the writing pass builds the same key.
			// A peptide already resolved in an earlier batch of this file needs no second lookup.
			if (this.Peptide2Protein.containsKey(CurrPeptide)) {
				try {
					line = buf.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			// CurrPeptides holds the distinct peptides of the batch being built; a repeat within
			// the batch is skipped so each sequence is searched only once.
			if (CurrPeptides.contains(CurrPeptide)) {
				try {
					line = buf.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			CurrPeptides.add(CurrPeptide);
			// Peptides are searched in batches of 5000 to bound the size of each GetAllLocations
			// call; whatever remains is searched after the file is read.
			if (CurrPeptides.size() >= 5000) {
				System.out.println("Loaded " + CurrPeptides.size() + " peptides, searching...");
				// GetAllLocations returns, for each peptide, a list of Object[] locations whose
				// element 3 holds the full protein string that getProteinNameFromFull turns into a
				// name.
				Hashtable AllLocations = this.trieFile.GetAllLocations(Utils.ConvertArraylistToStringArray(CurrPeptides));
				for (int p=0;p<CurrPeptides.size(); p++) {
					CurrPeptide = (String) CurrPeptides.get(p);
					ArrayList Locations = new ArrayList();
					Locations = (ArrayList) AllLocations.get(CurrPeptide);
					HashSet pNames = null;
					if (this.Peptide2Protein.containsKey(CurrPeptide))
						pNames = (HashSet) this.Peptide2Protein.get(CurrPeptide);
					else
						pNames = new HashSet();
					// A peptide with no location in the trie gets the single name XXX.tempProtein,
					// so it still has an entry and its rows are written.
					if (Locations == null || Locations.size() == 0) {
						pNames.add("XXX.tempProtein");
					}
					else {
						for (int l=0; l<Locations.size(); l++) {
							Object[] Loc = (Object[]) Locations.get(l);
							String ProteinName = TrieDB.getProteinNameFromFull((String) Loc[3]);
							pNames.add(ProteinName);
						}
					}
					this.Peptide2Protein.put(CurrPeptide, pNames);
				}
				// Clearing the batch lets the next 5000 distinct peptides accumulate; peptides
				// already resolved stay in the map and are skipped by the containsKey check above.
				CurrPeptides.clear();
			}						
			try {
				line = buf.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}	
		try {
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		// Searches the final partial batch, which holds fewer than 5000 peptides, in the same way
		// as the loop above.
		if (CurrPeptides.size() > 0) {
			System.out.println("Loaded " + CurrPeptides.size() + " peptides, searching...");
			Hashtable AllLocations = this.trieFile.GetAllLocations(Utils.ConvertArraylistToStringArray(CurrPeptides));
			for (int p=0;p<CurrPeptides.size(); p++) {
				String CurrPeptide = (String) CurrPeptides.get(p);
				ArrayList Locations = new ArrayList();
				Locations = (ArrayList) AllLocations.get(CurrPeptide);
				HashSet pNames = null;
				if (this.Peptide2Protein.containsKey(CurrPeptide))
					pNames = (HashSet) this.Peptide2Protein.get(CurrPeptide);
				else
					pNames = new HashSet();
				if (Locations == null || Locations.size() == 0) {
					pNames.add("XXX.tempProtein");
				}
				else {
					for (int l=0; l<Locations.size(); l++) {
						Object[] Loc = (Object[]) Locations.get(l);
						String ProteinName = TrieDB.getProteinNameFromFull((String) Loc[3]);
						pNames.add(ProteinName);
					}
				}
				this.Peptide2Protein.put(CurrPeptide, pNames);
			}
			CurrPeptides.clear();
		}
		try {
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		// The input is read a second time to write it out, now that every peptide in it has an
		// entry.
		this.writeResults(fileName);
	}
	
}
