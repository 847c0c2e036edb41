/*
 * Filters tab-delimited peptide files, keeping only lines whose peptide has at most a given number
 * of missed tryptic cleavages. The constructor resolves a file or directory into an input list,
 * creates the output directory if needed and validates column and limit. removePeptides then reads
 * each input, strips flanking residues from the peptide column, counts K and R before the last
 * residue, writes passing lines to a same-named file in the output directory, and tallies a
 * distribution printed at the end.
 */
package basicUtils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

public class RemoveMissedCleavagePeptides {

	public static String usageInfo = "basicUtils.RemoveMissedCleavagePeptides version 2012.04.17\n"
			+ "Takes one or more tab-delimited files containing peptides and removes\n"
			+ "peptides with too  many missed cleavages\n"
			+ " -r [FILE/DIR] File or directory containing peptides\n"
			+ " -w [DIR] Directory to write filtered results\n"
			+ " -c [NUM] Column number (0-based) containing the peptide\n"
			+ " -m [NUM] Max missed tryptic cleavages\n";
	
	private String[] inputFiles = null;
	private String outputDir = null;
	private int pepColumn = -1;
	private int maxCleavages = -1;
	private boolean debug = false;
	
	// ------------------------------------------------------------------------------------
	
	public RemoveMissedCleavagePeptides(String inputDir, String outputDir, int column, int maxCleavages, boolean debug) {
		
		if (Utils.IsFile(inputDir)) {
			this.inputFiles = new String[1];
			this.inputFiles[0] = inputDir;
		}
		else if (Utils.IsDir(inputDir)) {
			this.inputFiles = Utils.ListDir(inputDir);
		}
		else {
			// An input that is neither file nor directory is reported through ErrorThrower with
			// code 1.
			ErrorThrower.ThrowError(1, inputDir);
		}
		
		if (!Utils.IsDir(outputDir)) {
			Utils.MakeDir(outputDir);
		}
		this.outputDir = outputDir;
		
		// Column 0 is accepted; only negative columns are rejected.
		if (column < 0) {
			 ErrorThrower.ThrowError(4, "Column must be a positive integer");
		}
		if (maxCleavages < 0) {
			ErrorThrower.ThrowError(4, "Max cleavages must be a non-negative integer");
		}
		this.pepColumn = column;
		this.maxCleavages = maxCleavages;
		
		this.debug = debug;
		
	}
	
	// ------------------------------------------------------------------------------------
	
	public static void main(String[] args) {
		String[] options = {"-r", "-w", "-c", "-m", "-d"};
		// Options -r, -w, -c and -m take values; -d is a bare flag turning on per-peptide debug
		// output.
		boolean[] values = {true, true, true, true, false};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w") ||
			!CommandLineArgs.containsKey("-c") || !CommandLineArgs.containsKey("-m")) {
			System.err.println(usageInfo);
			ErrorThrower.ThrowError(2);
		}
		String inputDir = (String)CommandLineArgs.get("-r");
		String outputDir = (String)CommandLineArgs.get("-w");
		int column = -1;
		int maxCleavages = -1;
		
		try {
			column = Integer.parseInt((String)CommandLineArgs.get("-c"));
		}
		catch (Exception E) {
			ErrorThrower.ThrowError(4, "Column (-c) must be an integer");
		}
		
		try {
			maxCleavages = Integer.parseInt((String)CommandLineArgs.get("-m"));
		}
		catch (Exception E) {
			ErrorThrower.ThrowError(4, "Missed cleavages (-m) must be an integer");
		}
		
		boolean debug = false;
		// With debug on, removePeptides prints each peptide's count and waits for Enter before
		// going on.
		if (CommandLineArgs.containsKey("-d")) {
			debug = true;
		}
		
		RemoveMissedCleavagePeptides c = new RemoveMissedCleavagePeptides(inputDir, outputDir, column, maxCleavages, debug);
		c.removePeptides();
		
	}
	
	// ------------------------------------------------------------------------------------
	
	private int countMissedCleavages(String peptide) {
		// Counts every K or R except at the last position, since a cleavage after the final
		// residue is not a missed one; "AKRPEK" gives 2 (K at 1, R at 2) and its final K is not
		// counted.
		peptide = peptide.toUpperCase();
		int missedCount = 0;
		for (int i=0; i<peptide.length()-1; i++) {
			if (peptide.charAt(i) == 'K' || peptide.charAt(i) == 'R') {
				missedCount++;
			}
		}
		return missedCount;
	}
	
	private void removePeptides() {

		// Bins hold counts of 0, 1, 2, 3 and 4-or-more missed cleavages.
		int[] missedDistro = new int[5];  // 0, 1, 2, (3), and (4+) cleavages
		missedDistro = Utils.initializeIntArray(missedDistro, 0);
		
		int removedCount = 0;
		for (int i=0; i<inputFiles.length; i++) {
			
			System.out.println("Filtering " + inputFiles[i] + " ...");
			// Each output keeps the input's base name, so inputs sharing a base name write to the
			// same output path.
			String outputFileName = outputDir + File.separator + Utils.GetBaseName(inputFiles[i]);
			BufferedReader buf = Utils.openBufferedReader(inputFiles[i]);
			FileWriter f = Utils.openFileWriter(outputFileName);
			
			String line = Utils.readNextLine(buf, inputFiles[i]);
			while (line != null) {
				
				line = line.trim();
				// Blank and comment lines are skipped and are not copied to the output.
				if (line.length() == 0 || line.charAt(0) == '#') {
					line = Utils.readNextLine(buf, inputFiles[i]);
					continue;
				}
				
				String[] bits = line.split("\t");
				
				// Lines too short to contain the peptide column raise warning 12 and are dropped
				// from the output.
				if (bits.length <= pepColumn) {
					ErrorThrower.ThrowWarning(12, line);
					line = Utils.readNextLine(buf, inputFiles[i]);
					continue;
				}
				
				// Remove flanking amino acids
				String pep = bits[pepColumn];
				if (pep.indexOf('.') >= 0) {
					// A peptide with a dot is assumed to have one flanking residue and a dot on
					// each side, so "K.PEPTIDER.A" becomes "PEPTIDER".
					pep = pep.substring(2, pep.length()-2);
				}
				
				// Count the missed cleavages and bin appropriately
				int missedCleavs = countMissedCleavages(pep);
				if (debug) {
					System.out.println(bits[pepColumn] + " -> " + pep + " has " + missedCleavs);
					Utils.WaitForEnter();
				}
				if (missedCleavs <= maxCleavages) {
					Utils.writeLine(f, outputFileName, line + "\n");
				}
				else {
					removedCount++;
				}
				
				// Every parsed peptide is binned, kept or removed; counts above 3 go into the last
				// bin, e.g. 6 missed cleavages lands in bin 4.
				int missedCleavsBin = Math.min(missedCleavs, missedDistro.length - 1);
				missedDistro[missedCleavsBin]++;
				
				line = Utils.readNextLine(buf, inputFiles[i]);
			}
			
			Utils.closeBufferedReader(buf, inputFiles[i]);
			Utils.closeFileWriter(f, outputFileName);
		}
		
		System.out.println("Removed " + removedCount + " PSMs");
		for (int i=0; i<missedDistro.length; i++) {
			System.out.println(i + " missed cleavages: " + missedDistro[i]);
		}
		
	}
	
}
