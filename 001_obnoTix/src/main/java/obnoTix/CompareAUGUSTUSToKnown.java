/*
 * Flags AUGUSTUS-predicted proteins whose sequence equals, contains or lies inside a protein of a
 * known proteome, by checking every proteome entry for each table row. main parses the options and
 * builds the object; the constructor checks both input files and loads the proteome as a TrieDB.
 * compare then streams the table, echoes blank and comment lines, and writes each data row with
 * six match columns appended. The debug flag must be set before compare runs.
 */
package obnoTix;

import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.util.Hashtable;

import zalmeFen.TrieDB;

public class CompareAUGUSTUSToKnown {
	public static String usageInfo = "obnoTix.CompareAUGUSTUSToKnow version 2012.03.26\n"+
	"CompareAUGUSTUSToKnown is designed to compare the AUGUSTUS predictions to the known proteome, to identify cases where AUGUSTUS\n"+
	"predicts an annotated gene.  This is useful for identifying oredicted genes that are fusions or extensions of known genes\n"+
	"Usage:\n"+
	" -r [FILE] The augustus output table from AUGUSTUSRunner (the protein sequence is assumed to be in column 7)\n"+
	" -t [FILE] The FASTA or trie file containing the Known Proteome\n"+
	" -w [FILE] An output file containing the proteins that have a known protein supported\n"+
	"(-d Run in debug mode)\n"+
	"";
	private String tableFile;
	private TrieDB proteomeDB;
	private String outputFileName;
	private boolean debug = false;
	/**
	 * Zero-based index of the ProteinSequence column of the AUGUSTUSRunner table (column 7 when
	 * counting from 0, as the usage text does).
	 */
	private int seqCol = 7;

	public CompareAUGUSTUSToKnown(String tableFile, String ProteomeFile, String OutputFile) {
		if (! Utils.IsFile(tableFile)) ErrorThrower.ThrowError(1, tableFile);
		this.tableFile = tableFile;
		if (! Utils.IsFile(ProteomeFile)) ErrorThrower.ThrowError(1, ProteomeFile);
		// The extension test ignores case, so a .TRIE file also loads directly; any other file
		// goes through TrieDB.prepDB, and only the first file name it returns is opened.
		if (Utils.GetFileExtension(ProteomeFile).equalsIgnoreCase(".trie")) {
			proteomeDB = new TrieDB(ProteomeFile);
		}else {
			String[] fileNames = TrieDB.prepDB(ProteomeFile, null);
			proteomeDB = new TrieDB(fileNames[0]);
		}
		outputFileName = OutputFile;
	}

	public static void main(String[] args) {
		String[] options = {"-r", "-t", "-w", "-d"};
		boolean[] values = {true,true,true,false};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-t") || !CommandLineArgs.containsKey("-w")) {
			System.err.println("ERROR: Must specify an augustus table file, a proteome file, and an output file");
			System.err.println(usageInfo);
			// Exits with status 0 even when a required option is missing.
			System.exit(0);
		}
		String tableFile = (String)CommandLineArgs.get("-r");
		String proteomeFile = (String)CommandLineArgs.get("-t");
		String outputFile = (String)CommandLineArgs.get("-w");
		CompareAUGUSTUSToKnown c = new CompareAUGUSTUSToKnown(tableFile, proteomeFile, outputFile);
		if (CommandLineArgs.containsKey("-d")) c.debug = true;
		c.compare();

	}
	

	
	private void compare() {
		int count = 0;
		BufferedReader buf = Utils.openBufferedReader(tableFile);
		FileWriter outF = Utils.openFileWriter(outputFileName);
		String line = Utils.readNextLine(buf, tableFile);
		while(line != null) {
			// The counter is tested before it is incremented, so the message appears before the
			// 1st, 101st, 201st input line and so on, and blank and comment lines count too.
			if (count % 100 == 0) System.out.println("Processing line "+count+"...");
			count++;
			line = line.trim();
			// The line is trimmed first, so the echoed copy loses surrounding whitespace and an
			// indented '#' still counts as a comment.
			if (line.length() == 0 || line.charAt(0)=='#') {
				Utils.writeLine(outF, outputFileName, line+"\n");
				line = Utils.readNextLine(buf, tableFile);
				continue;
			}
			String[] bits = line.split("\t");
			// Every data row needs at least eight tab-separated fields. A shorter row throws
			// ArrayIndexOutOfBoundsException.
			String predictedSeq = bits[seqCol];
			String exactMatchNames = "";
			String substringMatchNames = "";
			String superStringMatchNames = "";
			int exactMatchCount = 0;
			int substringMatchCount = 0;
			int superStringMatchCount = 0;
			// The else-if chain makes the three categories exclusive, so a known sequence equal to
			// the prediction is counted only as exact. Only the exact test ignores case; both
			// containment tests are case-sensitive.
			for(int i=0; i<proteomeDB.getNumProteins(); i++) {
				String knownSeq = proteomeDB.getProteinSequence(i);
				String knownName = proteomeDB.getProteinName(i);
				if (predictedSeq.equalsIgnoreCase(knownSeq)) {
					if (exactMatchNames.length() == 0) exactMatchNames = knownName;
					else exactMatchNames += ","+knownName;
					exactMatchCount++;
				}else if (predictedSeq.indexOf(knownSeq) >= 0) {
					if (substringMatchNames.length() == 0) substringMatchNames = knownName;
					else substringMatchNames += ","+knownName;
					substringMatchCount++;
				}else if (knownSeq.indexOf(predictedSeq) >= 0) {
					if (superStringMatchNames.length() == 0) superStringMatchNames = knownName;
					else superStringMatchNames += ","+knownName;
					superStringMatchCount++;
				}
			}
			if (debug) {
				System.out.println(bits[0]+"."+bits[2]+"."+bits[3]);
				System.out.println("predicted: "+predictedSeq);
				System.out.println("exactMatches: "+exactMatchCount);
				System.out.println("  "+exactMatchNames);
				System.out.println("substringMatches: "+substringMatchCount);
				System.out.println("  "+substringMatchNames);
				System.out.println("superstringMatches: "+superStringMatchCount);
				System.out.println("  "+superStringMatchNames);
				// Blocks until Enter is pressed, so debug mode needs an interactive console.
				Utils.WaitForEnter();
			}
			// Appends the count and comma-joined names for exact, substring and superstring
			// matches, in that order; a category with no hits gets 0 and an empty name field.
			Utils.writeLine(outF, outputFileName, line+"\t"+exactMatchCount+"\t"+exactMatchNames+"\t"+substringMatchCount+"\t"+substringMatchNames+"\t"+
					superStringMatchCount+"\t"+superStringMatchNames+"\n");
			line = Utils.readNextLine(buf, tableFile);
		}
		Utils.closeBufferedReader(buf, tableFile);
		Utils.closeFileWriter(outF, outputFileName);
	}

}
