/*
 * Tags each peptide-bearing row of an input table with the sample labels whose Inspect search
 * results contain those peptides. Exactly one input kind is used: an event table, a protein table
 * or a generic table with a chosen peptide column. The matching load method fills
 * novelPeptideSourceHash with a zero count array per peptide. identifyPeptideSources then scans
 * every file in the result directory and adds one count per matching spectrum under the first
 * label found in the spectrum key. The matching write method rewrites the input and appends a
 * field listing every label with a non-zero count.
 */
package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class AnalyzeNovelEventSource {
	
	/**
	 * The -c value is a zero-based index into the tab-split fields, so -c 2 reads the third field
	 * of each row.
	 */
	public static String usageInfo="obnoTix.AnalyzeNovelEventSource version 2012.04.11\n"+
		"This class is used to identify the sources of events that are discovered.\n"+
		"[Required]:\n"+
		" -i [FILE] Event file in table format\n"+
		" OR\n"+
		" -p [FILE] Identified protein file\n"+
		" OR\n"+
		" -r [FILE] Generic table with proteins listed in one column (comma-delimited)\n"+
		" -n [DIR] Directory of Inspect results containing peptides that were grouped into events\n"+
		" -t [NAME] A case-insensitive label that is contained in the spectrum files (Can specify multiple times)\n"+
		" -o [FILE] Output file to write updated event information (an added column containing the sources)\n"+
		"( -c [NUM] Column number containing the peptides if a generic table is input, default=0)\n";
	
	/**
	 * Holds what Utils.ListDir returns for the -n directory; each entry is handed to the Inspect
	 * loader in identifyPeptideSources.
	 */
	private String[] peptideResultFiles;
	/**
	 * Lowercased -t labels followed by a final "other" slot; index j here matches index j of every
	 * count array in novelPeptideSourceHash.
	 */
	private String[] labels;
	
	private String outputFileName;
	
	/**
	 * Maps a peptide string to an int array of labels.length counts; created by a load method,
	 * incremented by identifyPeptideSources and read by a write method, so those calls must run in
	 * that order.
	 */
	private Hashtable novelPeptideSourceHash;
	
	private String proteinFileName=null;
	private String inputEventFileName=null;
	private String genericInputTable = null;
	private int colNum = 0;
	
	public AnalyzeNovelEventSource (String inputFileName, String proteinFileName, String genericInputTable, int colNum, String peptideDir,
			String[] labels, String outputFileName){
		
		// The event file wins over the other two inputs, and the protein file then wins over the
		// generic table, so at most one input name stays non-null.
		if (inputFileName!=null && (proteinFileName!=null || genericInputTable!=null)){
			ErrorThrower.ThrowWarning(101, "Should only specify" +
					" an event file OR a proteome file OR a generic table.  We will ignore the proteome file/generic table");
			proteinFileName = null;
			genericInputTable = null;
		}
		
		if (inputFileName!=null && !Utils.IsFile(inputFileName)){
			ErrorThrower.ThrowError(1, inputFileName);
		}
		this.inputEventFileName = inputFileName;
		
		if (proteinFileName!=null && genericInputTable!=null){
			ErrorThrower.ThrowWarning(101, "Should only specify" +
					" an event file OR a proteome file OR a generic table.  We will ignore the generic table");
			genericInputTable = null;
		}
		
		if (proteinFileName!=null && !Utils.IsFile(proteinFileName)){
			ErrorThrower.ThrowError(1, proteinFileName);
		}
		this.proteinFileName = proteinFileName;
		
		if (genericInputTable!=null && !Utils.IsFile(genericInputTable)){
			ErrorThrower.ThrowError(1, genericInputTable);
		}
		this.genericInputTable = genericInputTable;
		
		// Only the sign is checked; an index past a row's field count is not checked here.
		if (genericInputTable!=null && colNum < 0){
			ErrorThrower.ThrowError(4, "Column number must be non-negative: " + colNum);
		}
		this.colNum = colNum;
		
		if (!Utils.IsDir(peptideDir)){
			ErrorThrower.ThrowError(1, peptideDir);
		}
		peptideResultFiles = Utils.ListDir(peptideDir);
		// Example: -t Tumor -t Normal gives {"tumor", "normal", "other"}, so every count array has
		// three slots.
		this.labels = new String[labels.length+1];
		for (int i=0; i<labels.length; i++){
			this.labels[i] = labels[i].toLowerCase();
		}
		this.labels[labels.length] = "other";
		
		this.outputFileName = outputFileName;
		
	}
	
	public static void main(String[] args){
		// handle the command line parameters
		String[] params = {"-i", "-n", "-t", "-o", "-p", "-r", "-c"};
		boolean[] requiredParams = {true, true, true, true, true, true, true};
		Hashtable theCommandLineArgsHash = Utils.ParseCommandLineMulti(args, params, requiredParams);
		// Make sure we've got the necessary stuff
		if (!theCommandLineArgsHash.containsKey("-n") || !theCommandLineArgsHash.containsKey("-t") || !theCommandLineArgsHash.containsKey("-o")){
			System.out.println(usageInfo);
			ErrorThrower.ThrowError(2, "Must specify an output file (-o), an Inspect result directory (-n), and at least one sample label (-t)");
		}
		//Just check if anything is there.  If something else is there, we know it
		if (!theCommandLineArgsHash.containsKey("-i") && !theCommandLineArgsHash.containsKey("-p") && !theCommandLineArgsHash.containsKey("-r")){
			System.out.println(usageInfo);
			ErrorThrower.ThrowError(2, "Must specify an input event file (-i) or a selected protein file (-p) or" +
					" a generic table file (-r)");
		}
		//Just check for mutually exclusive arguments
		if ((theCommandLineArgsHash.containsKey("-i") && theCommandLineArgsHash.containsKey("-p")) ||
				(theCommandLineArgsHash.containsKey("-i") && theCommandLineArgsHash.containsKey("-r")) ||
				(theCommandLineArgsHash.containsKey("-r") && theCommandLineArgsHash.containsKey("-p"))){
			System.out.println(usageInfo);
			ErrorThrower.ThrowError(2, "Must specify exactly one input event file (-i)" +
					" or a selected protein file (-p) or a generic table file (-r)");
		}
		
		String inputFileName = null;
		if (theCommandLineArgsHash.containsKey("-i")){
			inputFileName = (String)((ArrayList)theCommandLineArgsHash.get("-i")).get(0);
		}
		
		String proteinFileName = null;
		if (theCommandLineArgsHash.containsKey("-p")){
			proteinFileName = (String)((ArrayList)theCommandLineArgsHash.get("-p")).get(0);
		}
		
		String genericFileName = null;
		if (theCommandLineArgsHash.containsKey("-r")){
			genericFileName = (String)((ArrayList)theCommandLineArgsHash.get("-r")).get(0);
		}
		
		int colNum = 0;
		if (theCommandLineArgsHash.containsKey("-c")){
			// Integer.parseInt throws NumberFormatException when the -c value is not an integer.
			colNum = Integer.parseInt((String)((ArrayList)theCommandLineArgsHash.get("-c")).get(0));
		}
		
		String peptideDir = (String)((ArrayList)theCommandLineArgsHash.get("-n")).get(0);
		String[] labels = Utils.ConvertArraylistToStringArray((ArrayList)theCommandLineArgsHash.get("-t"));
		
		String outputFileName = (String)((ArrayList)theCommandLineArgsHash.get("-o")).get(0);
		AnalyzeNovelEventSource e = new AnalyzeNovelEventSource(inputFileName, proteinFileName, genericFileName, colNum, peptideDir, labels, outputFileName);
		e.runAnalysis();
	}
	
	/**
	 * Load, count and write steps share novelPeptideSourceHash, and the same input choice picks
	 * both the load method and the write method, so each row is parsed the same way twice.
	 */
	private void runAnalysis(){
		if(inputEventFileName!=null){
			System.out.println("[1] - Load peptides of interest from events\n");
			loadEventPeptides();
			System.out.println(" - Total novel peptides in events: "+novelPeptideSourceHash.size());
		}else if(proteinFileName!=null){
			System.out.println("[1] - Load peptides of interest from selected proteins\n");
			loadProteinPeptides();
			System.out.println(" - Total peptides in selected proteins: "+novelPeptideSourceHash.size());
		}else{
			System.out.println("[1] - Load peptides of interest from generic table\n");
			loadGenericPeptides();
			System.out.println(" - Total peptides in generic table: "+novelPeptideSourceHash.size());
		}
		System.out.println("[2] - Identify sources of peptides\n");
		identifyPeptideSources();
		if(inputEventFileName!=null){
			System.out.println("[3] - Write out events with sources\n");
			writeEventsWithSources();
		}else if(proteinFileName!=null){
			System.out.println("[3] - Write out proteins with sources\n");
			writeProteinsWithSources();
		}else{
			System.out.println("[3] - Write out generic table with sources\n");
			writeGenericWithSources();
		}
	}
	
	/**
	 * Each peptide lookup relies on loadGenericPeptides having read the same column with the same
	 * splitting; a peptide missing from the hash would make get return null.
	 */
	private void writeGenericWithSources() {
		BufferedReader buf = Utils.openBufferedReader(genericInputTable);
		FileWriter f = Utils.openFileWriter(outputFileName);
		String line = Utils.readNextLine(buf, genericInputTable);
		while (line!=null){
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#'){
				line = Utils.readNextLine(buf, genericInputTable);
				continue;
			}
		
			String[] eventBits = line.split("\t");
			String[]pepList=null;
			// Comma-separated peptides in column colNum; each goes through Utils.GetUnModded so it
			// matches the hash key built at load time.
			pepList = eventBits[colNum].split(",");
			Set sources = new HashSet();
			for (int i=0; i<pepList.length; i++){
				String ann = Utils.GetUnModded(pepList[i]);
				int[] vals = (int[])novelPeptideSourceHash.get(ann);
				for (int j=0; j<vals.length; j++){
					// Any label with a positive count joins the set, so a label seen through
					// several peptides is listed once; HashSet order is unspecified, so label
					// order in the output may vary.
					if (vals[j]>0){
						sources.add(labels[j]);
					}
				}
			}
			// A row with no sources still gets written, only with a warning.
			if (sources.size()==0){
				ErrorThrower.ThrowWarningCustom(101, "No sources found for event: "+line);
			}
			String sEls = Utils.JoinHashSet(sources, ",");
			line = line+"\t"+sEls; // Add final field with all the sources
			Utils.writeLine(f, outputFileName, line+"\n");
			line = Utils.readNextLine(buf, genericInputTable);
		}
		Utils.closeBufferedReader(buf, genericInputTable);
		Utils.closeFileWriter(f, outputFileName);
	}
	
	/**
	 * Duplicate peptides across rows simply replace their entry with a fresh zero array, which is
	 * harmless because counting happens later.
	 */
	private void loadGenericPeptides() {
		this.novelPeptideSourceHash = new Hashtable();
		BufferedReader buf = Utils.openBufferedReader(genericInputTable);
		String line = Utils.readNextLine(buf, genericInputTable);
		while (line!=null){
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#'){
				line = Utils.readNextLine(buf, genericInputTable);
				continue;
			}
			String[] eventBits = line.split("\t");
			String[]pepList=null;
			pepList = eventBits[colNum].split(",");
			for (int i=0; i<pepList.length; i++){
				String ann = Utils.GetUnModded(pepList[i]);
				int[] vals = new int[this.labels.length];
				vals = Utils.initializeIntArray(vals,0);
				novelPeptideSourceHash.put(ann, vals);
			}
			line = Utils.readNextLine(buf, genericInputTable);
		}
		Utils.closeBufferedReader(buf, genericInputTable);
	}

	/**
	 * Protein rows carry peptides in the fourth field and, when present, more peptides in the
	 * fifth; both feed the same source set.
	 */
	private void writeProteinsWithSources() {
		BufferedReader buf = Utils.openBufferedReader(proteinFileName);
		FileWriter f = Utils.openFileWriter(outputFileName);
		String line = Utils.readNextLine(buf, proteinFileName);
		while (line!=null){
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#'){
				line = Utils.readNextLine(buf, proteinFileName);
				continue;
			}
		
			String[] eventBits = line.split("\t");
			String[]pepList=null;
			pepList = eventBits[3].split(",");
			Set sources = new HashSet();
			for (int i=0; i<pepList.length; i++){
				String ann = Utils.GetUnModded(pepList[i]);
				int[] vals = (int[])novelPeptideSourceHash.get(ann);
				for (int j=0; j<vals.length; j++){
					if (vals[j]>0){
						sources.add(labels[j]);
					}
				}
			}
			if (eventBits.length>4){
				pepList = eventBits[4].split(",");
				for (int i=0; i<pepList.length; i++){
					String ann = Utils.GetUnModded(pepList[i]);
					int[] vals = (int[])novelPeptideSourceHash.get(ann);
					for (int j=0; j<vals.length; j++){
						if (vals[j]>0){
							sources.add(labels[j]);
						}
					}
				}
			}
			if (sources.size()==0){
				ErrorThrower.ThrowWarningCustom(101, "No sources found for event: "+line);
			}
			String sEls = Utils.JoinHashSet(sources, ",");

			// Rows with only four fields get an extra tab, so the sources always land in the sixth
			// field; for example "a\tb\tc\tPEP" becomes "a\tb\tc\tPEP\t\tsources".
			if (eventBits.length<=4){
				line = line+"\t";
			}
			line = line+"\t"+sEls; // Add final field with all the sources
			Utils.writeLine(f, outputFileName, line+"\n");
			line = Utils.readNextLine(buf, proteinFileName);
		}
		Utils.closeBufferedReader(buf, proteinFileName);
		Utils.closeFileWriter(f, outputFileName);
	}

	/**
	 * Reads the same fourth and optional fifth fields that writeProteinsWithSources reads, so
	 * every later lookup finds its key.
	 */
	private void loadProteinPeptides() {
		this.novelPeptideSourceHash = new Hashtable();
		BufferedReader buf = Utils.openBufferedReader(proteinFileName);
		String line = Utils.readNextLine(buf, proteinFileName);
		while (line!=null){
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#'){
				line = Utils.readNextLine(buf, proteinFileName);
				continue;
			}
		
			String[] eventBits = line.split("\t");
			String[]pepList=null;
			pepList = eventBits[3].split(",");
			for (int i=0; i<pepList.length; i++){
				String ann = Utils.GetUnModded(pepList[i]);
				int[] vals = new int[this.labels.length];
				vals = Utils.initializeIntArray(vals,0);
				novelPeptideSourceHash.put(ann, vals);
			}
			if (eventBits.length>4){
				pepList = eventBits[4].split(",");
				for (int i=0; i<pepList.length; i++){
					String ann = Utils.GetUnModded(pepList[i]);
					int[] vals = new int[this.labels.length];
					vals = Utils.initializeIntArray(vals,0);
					novelPeptideSourceHash.put(ann, vals);
				}
			}
			line = Utils.readNextLine(buf, proteinFileName);
		}
		Utils.closeBufferedReader(buf, proteinFileName);
	}
	
	/**
	 * Reading and writing go straight through FileReader and FileWriter, with each IOException
	 * turned into an ErrorThrower error code (5 open, 6 read, 7 write, 8 close).
	 */
	private void writeEventsWithSources() {
		BufferedReader buf=null;
		FileWriter f = null;
		String line = null;
		try{	
			buf = new BufferedReader(new FileReader(inputEventFileName));
			line = buf.readLine();
		} catch(IOException E){
			ErrorThrower.ThrowError(5, inputEventFileName);
		}
		try{
			f = new FileWriter(outputFileName);
		} catch (IOException E){
			ErrorThrower.ThrowError(5, outputFileName);
		}
		while (line!=null){
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#'){
				try{
					line = buf.readLine();
				} catch(IOException E){
					ErrorThrower.ThrowError(6, inputEventFileName);
				}
				continue;
			}
			String[] eventBits = line.split("\t");
			String[]pepList=null;
			// A five-field row keeps its peptides in the fourth field, any other row in the third;
			// loadEventPeptides applies the same rule so keys line up.
			if (eventBits.length==5){
				pepList = eventBits[3].split(",");
			}else{
				pepList = eventBits[2].split(",");
			}
			Set sources = new HashSet();
			for (int i=0; i<pepList.length; i++){
				// Each list entry may hold extra text after a colon; only the part before the
				// first colon is used as the peptide.
				String[] pepInfo = pepList[i].split(":");
				String ann = Utils.GetUnModded(pepInfo[0]);
				int[] vals = (int[])novelPeptideSourceHash.get(ann);
				for (int j=0; j<vals.length; j++){
					if (vals[j]>0){
						sources.add(labels[j]);
					}
				}
			}
			if (sources.size()==0){
				ErrorThrower.ThrowWarningCustom(101, "No sources found for event: "+line);
			}
			String sEls = Utils.JoinHashSet(sources, ",");
			line = line+"\t"+sEls; // Add final field with all the sources
			try{
				f.write(line+"\n");
			} catch (IOException E){
				ErrorThrower.ThrowError(7, outputFileName);
			}
			try{
				line = buf.readLine();
			} catch(IOException E){
				ErrorThrower.ThrowError(6, inputEventFileName);
			}
		}
		try{
			buf.close();
		} catch(IOException E){
			ErrorThrower.ThrowError(8, inputEventFileName);
		}
		try{
			f.close();
		} catch(IOException E){
			ErrorThrower.ThrowError(8, outputFileName);
		}
	}
	
	/**
	 * Counts, for each peptide of interest, how many spectra in each result file identified it,
	 * keyed by label.
	 */
	private void identifyPeptideSources(){
		boolean debug=false;
		for (int i=0; i<peptideResultFiles.length; i++){
			System.out.println(" - Loading peptide sources from "+peptideResultFiles[i]);
			// The hash maps a spectrum key to its peptide; the key text is what the labels are
			// matched against.
			Hashtable specHash = InspectAnnotation.LoadInspectAnnotationsIntoSpec2PeptideHash(peptideResultFiles[i]);
			Enumeration e = specHash.keys();
			while (e.hasMoreElements()){
				String hashKey = (String)e.nextElement();
				String peptide = (String)specHash.get(hashKey);
				// A dotted peptide such as "K.PEPTIDE.R" becomes "PEPTIDE", the text between the
				// first and second dots; a peptide without dots is used whole.
				if (peptide.indexOf('.') >= 0){
					peptide = peptide.split("[.]")[1];
				}
				if (novelPeptideSourceHash.containsKey(peptide)){
					if (debug){
						System.out.println(hashKey+" -> "+peptide+" is in an event!");
					}
					int[] vals = (int[])novelPeptideSourceHash.get(peptide);
					boolean found = false;
					// The loop stops before the last slot, so "other" is never matched as a
					// substring; the first label contained in the lowercased key wins. Example:
					// labels {"tumor", "normal", "other"} and key "Tumor_01.mzXML:55" increment
					// slot 0 only.
					for (int j=0; j<labels.length-1 && !found; j++){
						if (hashKey.toLowerCase().indexOf(labels[j]) >= 0){
							found = true;
							if (debug){
								System.out.println(" source found: "+labels[j]);
							}
							vals[j] = vals[j]+1;
						}
					}
					// An unmatched spectrum is reported on standard error, Utils.WaitForEnter
					// pauses for console input, and the count goes to the "other" slot.
					if (!found){
						System.err.println("ERROR: No source match for "+hashKey);
						Utils.WaitForEnter();
						vals[labels.length-1] = vals[labels.length-1]+1;
					}
					if (debug){
						Utils.WaitForEnter();
					}
					// vals was changed in place, so this put stores the same array under the same
					// key.
					novelPeptideSourceHash.put(peptide, vals);
				}
			}
		}
	}

	/**
	 * Builds a zero count array for each peptide named in the event table, using the same field
	 * choice and colon split as writeEventsWithSources.
	 */
	private void loadEventPeptides(){
		novelPeptideSourceHash = new Hashtable();
		BufferedReader buf=null;
		String line = null;
		try{
			buf = new BufferedReader(new FileReader(inputEventFileName));
			line = buf.readLine();
		} catch(IOException E){
			ErrorThrower.ThrowError(5, inputEventFileName);
		}
		while (line!=null){
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#'){
				try{
					line = buf.readLine();
				} catch(IOException E){
					ErrorThrower.ThrowError(6, inputEventFileName);
				}
				continue;
			}
			String[] eventBits = line.split("\t");
			String[]pepList=null;
			if (eventBits.length==5){
				pepList = eventBits[3].split(",");
			}else{
				pepList = eventBits[2].split(",");
			}
			for (int i=0; i<pepList.length; i++){
				String[] pepInfo = pepList[i].split(":");
				String ann = Utils.GetUnModded(pepInfo[0]);
				// A fresh array per peptide keeps counts independent; a peptide repeated across
				// events is reset to zeros, which is harmless because counting starts only after
				// loading.
				int[] vals = new int[this.labels.length];
				vals = Utils.initializeIntArray(vals,0);
				novelPeptideSourceHash.put(ann, vals);
			}
			try{
				line = buf.readLine();
			} catch(IOException E){
				ErrorThrower.ThrowError(6, inputEventFileName);
			}
		}	
		try{
			buf.close();
		} catch(IOException E){
			ErrorThrower.ThrowError(8, inputEventFileName);
		}
	}
}
