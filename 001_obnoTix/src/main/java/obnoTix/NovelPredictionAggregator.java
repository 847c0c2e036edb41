/*
 * Runs a five-step command-line pipeline that merges Augustus gene predictions into a
 * non-redundant table of predicted transcripts, then annotates it with known genes and supporting
 * peptides. main parses the options and passes them to the constructor, which validates paths and
 * loads the translation maps. aggregate then calls the step methods in order. Each step reads what
 * the step before it wrote in the output directory: shifted GFFs in augustus/, then
 * allTranscripts.nr.txt and .fasta, then .withKnown.txt, then .withPeptides.txt, and finally
 * allTranscripts.nr.sorted.txt. Because the steps communicate only through these files, a run
 * resumed with -s depends on the earlier steps' files still being present.
 */
package obnoTix;

import basicUtils.GFFFile;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/**
 * One instance holds one run's configuration; main builds it and aggregate drives it.
 */
public class NovelPredictionAggregator {
	
	/**
	 * Step numbers as printed and as compared against startStep; aggregate runs them in numeric
	 * order 1 to 5, so MAP_NOVEL_STEP (4) runs after FIND_KNOWN_STEP (3) even though it is
	 * declared before it.
	 */
	private static final int AUGUSTUS_SHIFT_STEP = 1;
	private static final int REDUCE_STEP = 2;
	private static final int MAP_NOVEL_STEP = 4;
	private static final int FIND_KNOWN_STEP = 3;
	private static final int SORT_STEP = 5;
	
	/**
	 * Largest gap between a prediction and a non-overlapping known transcript for that transcript
	 * to be listed as proximal; the comparison is strict, so a gap of exactly 3000 is not
	 * proximal.
	 */
	private static final int MAX_PEPTIDE_DISTANCE = 3000;
	
	/**
	 * Upper bound the constructor accepts for -s.
	 */
	private static int NUM_STEPS = 6;
	
	/**
	 * Printed to standard error when -a, -o or -e is missing.
	 */
	public static String usageInfo =
		"obnoTix.NovelPredictionAggregator version 2012.08.10\n" +
		"The goal of the script is to create a non-redundant list of predicted transcripts.  The process proceeds\n" +
		"in several steps: \n" +
		"[STEP 1]: Shift instance-specific gene coordinates to global coordinates\n" +
		"Given a directory of input files, in this step the script finds all augustus prediction results (SEQNAME_START-END.augustus.gff) and \n" +
		"shifts the START.  The shifted GFF files are written to the output directory\n" +
		"[STEP 2]: Compile non-redundant list of transcripts\n" +
		"A unique locus identifier is created for each 'gene' feature in the augustus predictions (SEQNAME_START_END).  Transcripts are defined as\n" +
		"CDS coordinate list at a gene locus.  This step also removes proteins with stop codons\n" +
		"[STEP 3]: Alignment to known proteins\n" +
		"Matching to known genes is done to determine if each predicted transcript is a completely \n" +
		"novel transcript, a superstring of a known transcript, a gene fusion, or a gene fusion.  The union of transcripts is performed\n" +
		"to arrive at a complete gene model with both novel and known isoforms\n" +
		"[STEP 4]: Find supporting peptides.\n" +
		"Given a directory of novel peptide location files, find peptides that support the predicted results\n" +
		"Only sequence matching is done, not coordinate matching\n" +
		"[STEP 5]: Write table by Known Gene\n" +
		"\n" +
		"Arguments:\n" +
		" -a [DIR] Directory containing augustus prediction results\n" +
		" -o [DIR] An output directory to write all intermediate results to\n" +
		" -e [File] Event table file\n" +
		"(-k [DIR] Directory of known peptide sequences (InsPecT format))\n" +
		"(-p [FILE] FASTA or trie file of known protein sequences)\n" +
		"(-g [FILE] GFF file of known protein coordinates)\n" +
		"(-t [FILE] Translation file for mapping GFF transcript names to FASTA protein names)\n" +
		"(-y [NUM] Column in the translation file containing the GFF transcript name (default: 2))\n" +
		"(-u [NUM] Column in the translation file containing the FASTA protein name (default: 3))\n" +
		"(-v [NUM] Column in the translation file containing the Gene name (default: 1))\n" +
		"(-s [NUM] Resume from a particular step)\n";
	
	/**
	 * Configuration set once in the constructor and read by the step methods.
	 */
	private String inputDir = null;
	private String outputDir = null;
	private String eventFile = null;
	private String knownDir = null;
	/**
	 * Protein database loaded from -p; it stays null without -p, and aggregate then skips step 3.
	 */
	private TrieDB knownDB = null;
	private String knownGFF = null;
	
	/**
	 * Maps a transcript name, looked up in lower case, to its protein name; it stays null without
	 * -t, and step 3 then uses the GFF ID itself as the protein name.
	 */
	private Hashtable tranToProtMap = null;
	/**
	 * Starts empty rather than null so the containsKey and get calls in step 5 work when no
	 * translation file is given.
	 */
	private Hashtable tranToGeneMap = new Hashtable();
	
	private int startStep = AUGUSTUS_SHIFT_STEP;
	
	/**
	 * Checks each path before storing it and creates the output directory when it is missing; bad
	 * input is reported through ErrorThrower, and optional paths are checked only when given.
	 */
	public NovelPredictionAggregator(String inputDir, String outputDir, String eventFile, String knownDir, String knownDB, String knownGFF, String tranFile, int tranCol, int protCol, int geneCol, int startStep){
	    System.out.println("[STEP 0]: Initialization");

		//make sure the input directory exists
		if(!Utils.IsDir(inputDir)){
			ErrorThrower.ThrowError(1, inputDir);
		}
		
		this.inputDir = inputDir;
		
		//make sure the output directory exists.  create it if it doesn't
		if(!Utils.IsDir(outputDir)){
			System.out.println(" Creating directory " + outputDir);
			Utils.MakeDir(outputDir);
		}
		
		this.outputDir = outputDir;		
		
		//make sure the event file exists
		if(!Utils.IsFile(eventFile)){
			ErrorThrower.ThrowError(1, eventFile);
		}
		
		this.eventFile = eventFile;
		
		if(knownDir != null && !Utils.IsDir(knownDir)){
			ErrorThrower.ThrowError(1, knownDir);
		}
		
		this.knownDir = knownDir;
		
		if(knownDB != null && (!Utils.IsFile(knownDB))){
			ErrorThrower.ThrowError(1, knownDB);
		}
		
		// The -p file is loaded here once, so step 3 can look up sequences without reopening it; a
		// null database object is reported as an error on that file.
		if(knownDB != null){
			this.knownDB = TrieDB.createDatabaseObject(knownDB);
			if(this.knownDB == null){
				ErrorThrower.ThrowError(1, knownDB);
			}
		}
		
		if(knownGFF != null && (!Utils.IsFile(knownGFF))){
			ErrorThrower.ThrowError(1, knownGFF);
		}
		
		this.knownGFF = knownGFF;

		// Both the transcript column and the protein column must be non-negative.
		if(tranCol < 0){
			ErrorThrower.ThrowError(4, "GFF transcript column must be non-negative");
		}
		
		if(protCol < 0){
			ErrorThrower.ThrowError(4, "FASTA protein column must be non-negative");
		}
		
		if(tranFile != null && !Utils.IsFile(tranFile)){
			ErrorThrower.ThrowError(1, tranFile);
		}
		
		if(tranFile != null){
			System.out.println(" Loading translation file " + tranFile);
			// The translation file is read twice, once for protein names and once for gene names,
			// both keyed by transcript name. Without -t the gene map stays empty, and step 5 files
			// each supporting transcript under its own name.
			tranToProtMap = ObnoTix.loadTranslationFile(tranFile, tranCol, protCol);
			System.out.println(" - loaded " + tranToProtMap.size() + " entries");
			tranToGeneMap = ObnoTix.loadTranslationFile(tranFile, tranCol, geneCol);
		}
		
		// startStep must lie in 1..NUM_STEPS; for example -s 3 passes, and aggregate then skips
		// steps 1 and 2 and leaves the output directory untouched.
		if(startStep < 1 || startStep > NUM_STEPS){
			ErrorThrower.ThrowError(4, "Start step must be between 1 and " + NUM_STEPS);
		}
		
		this.startStep = startStep;

	}
	
	/**
	 * Every option takes a value, so values is all true; -a, -o and -e are required, and the rest
	 * fall back to the defaults set below.
	 */
	public static void main(String[] args){
		String[] options = {"-a", "-o", "-e","-k", "-p", "-g", "-t", "-y", "-u", "-s", "-v"};
		boolean[] values = {true, true, true, true, true, true, true, true, true, true, true};
		
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		if(!CommandLineArgs.containsKey("-a") || !CommandLineArgs.containsKey("-o")
				|| !CommandLineArgs.containsKey("-e")){
			System.err.println(usageInfo);
			ErrorThrower.ThrowError(2, "Must specify an augustus prediction directory (-a), an output directory (-o), and an event table file (-n)");
		}
		
		String inputDir = (String) CommandLineArgs.get("-a");
		String outputDir = (String) CommandLineArgs.get("-o");
		String eventFile = (String) CommandLineArgs.get("-e");
		
		String knownDir = null;
		String knownDB = null;
		String knownGFF = null;
		String tranFile = null;
		// Default translation-file columns: transcript 2, protein 3, gene 1, as given in the usage
		// text.
		int tranCol = 2;
		int protCol = 3;
		int geneCol = 1;
		int startStep = 1;
		
		if(CommandLineArgs.containsKey("-k")){
			knownDir = (String) CommandLineArgs.get("-k");
		}
		
		if(CommandLineArgs.containsKey("-p")){
			knownDB = (String) CommandLineArgs.get("-p");
		}
		
		if(CommandLineArgs.containsKey("-g")){
			knownGFF = (String) CommandLineArgs.get("-g");
		}
		
		if(CommandLineArgs.containsKey("-t")){
			tranFile = (String) CommandLineArgs.get("-t");
		}
		
		// Each numeric option is parsed separately so that a non-integer value is reported with
		// the option that supplied it.
		if(CommandLineArgs.containsKey("-y")){
			String temp = (String) CommandLineArgs.get("-y");
			try{
				tranCol = Integer.parseInt(temp);
			}
			catch(Exception E){
				ErrorThrower.ThrowError(4, "GFF transcript column (-y) must be an integer");
			}
		}
		
		if(CommandLineArgs.containsKey("-u")){
			String temp = (String) CommandLineArgs.get("-u");
			try{
				protCol = Integer.parseInt(temp);
			}
			catch(Exception E){
				ErrorThrower.ThrowError(4, "FASTA protein column (-u) must be an integer");
			}
		}
		
		if(CommandLineArgs.containsKey("-v")){
			String temp = (String) CommandLineArgs.get("-v");
			try{
				geneCol = Integer.parseInt(temp);
			}
			catch(Exception E){
				ErrorThrower.ThrowError(4, "Gene name column (-v) must be an integer");
			}
		}
		
		if(CommandLineArgs.containsKey("-s")){
			String temp = (String) CommandLineArgs.get("-s");
			try{
				startStep = Integer.parseInt(temp);
			}
			catch(Exception E){
				ErrorThrower.ThrowError(4, "Start step (-s) must be an integer");
			}
		}
		
		NovelPredictionAggregator aggregator = new NovelPredictionAggregator(inputDir, outputDir, eventFile, knownDir, knownDB, knownGFF, tranFile, tranCol, protCol, geneCol, startStep);
		aggregator.aggregate();
	}
	
	/**
	 * Runs every step whose number is at least startStep; for example startStep 4 prints skip
	 * messages for steps 1 to 3 and then runs 4 and 5. The output directory is cleared only on a
	 * full run from step 1, so a resumed run keeps the intermediate files later steps read. Step 3
	 * additionally needs both -p and -g.
	 */
	private void aggregate(){
		if(startStep == 1){
			prepareOutputDirectory();
		}
		
		if(startStep <= AUGUSTUS_SHIFT_STEP){
			shiftAugustusCoords(1);
		}
		else{
			System.out.println("Skipping STEP " + AUGUSTUS_SHIFT_STEP);
		}
		
		if(startStep <= REDUCE_STEP){
			createNonRedundantList(REDUCE_STEP);
		}
		else{
			System.out.println("Skipping STEP " + REDUCE_STEP);
		}
		
		if((startStep <= FIND_KNOWN_STEP) && knownDB != null && knownGFF != null){
			findOverlappingKnownGenes(FIND_KNOWN_STEP);
		}
		else{
			System.out.println("Skipping STEP " + FIND_KNOWN_STEP);
		}
		
		if(startStep <= MAP_NOVEL_STEP){
			mapNovelPeptides(MAP_NOVEL_STEP);
		}
		else{
			System.out.println("Skipping STEP " + MAP_NOVEL_STEP);
		}
		
		if(startStep <= SORT_STEP){
			sortGenes(SORT_STEP);
		}
		
	}
	
	/**
	 * Step 5 reads allTranscripts.nr.withPeptides.txt, decides which gene each predicted
	 * transcript belongs to, and writes allTranscripts.nr.sorted.txt grouped by that gene. Records
	 * are collected in ModdedGeneNames and written only after the whole input is read, so
	 * transcript numbers can be assigned within each gene.
	 */
	private void sortGenes(int currStep){
		System.out.println("[STEP " + currStep + "]: Sorting table by modified gene");
		boolean localDebug = false;
		String tableFile = outputDir + File.separator + "allTranscripts.nr.withPeptides.txt";
		String outFile = outputDir + File.separator + "allTranscripts.nr.sorted.txt";
		
		// Maps a gene name to a list of 7-field records: gene, sequence, ExactMatchKnown, joined
		// event types, NovelUnique peptides, prediction name and prediction transcript number, in
		// the order of the output header.
		Hashtable ModdedGeneNames = new Hashtable();
		
		//read through the input table one line at a time
		BufferedReader buf = Utils.openBufferedReader(tableFile);
		String line = Utils.readNextLine(buf, tableFile);
		
		String[] headerBits = null;
		
		FileWriter outF = Utils.openFileWriter(outFile);
		
		int totalLines = 0;
		int handledLines = 0;
		
		while(line != null){
			line = line.trim();
			if(line.length() == 0){
				line = Utils.readNextLine(buf, tableFile);
				continue;
			}
			// The header is kept so annotation columns can be found by name; it must come before
			// the data rows, because getRelatedGenes looks columns up in headerBits.
			if(line.charAt(0) == '#'){
				String headerLine = line;
				headerBits = headerLine.split("\t");
				line = Utils.readNextLine(buf, tableFile);
				continue;
			}
			String[] bits = line.split("\t");
			HashSet relatedGenes = new HashSet();
			
			// Columns 11 and 12 are the EventInfo and EventTypes lists written by step 4, and they
			// are parallel, so tNames[i] carries the event events[i]; a row without peptide
			// support has '*' in both and adds nothing here.
			String[] tNames = bits[11].split(",");
			HashSet eventTypes = new HashSet();
			String[] events = bits[12].split(",");
			
			Hashtable geneInfo = new Hashtable();
			
			// Each supporting transcript is mapped to a gene through tranToGeneMap, or to its own
			// name when the map has no entry, and the gene collects its upper-cased events; e.g.
			// with tr1 mapped to g1, EventInfo 'tr1,tr1' and EventTypes 'a,b' give geneInfo {g1:
			// {A, B}}.
			for(int i = 0; i < tNames.length; i++){
				String tName = tNames[i].toLowerCase();
				if(tName.equals("*")){
					continue;
				}
				
				String geneName = null;
				
				if(!tranToGeneMap.containsKey(tName)){
					geneName = tName;
				}
				else{
					geneName = (String) tranToGeneMap.get(tName);
				}
				
				relatedGenes.add(geneName);
				
				if(!geneInfo.containsKey(geneName)){
					geneInfo.put(geneName, new HashSet());
				}
				
				HashSet temp = (HashSet) geneInfo.get(geneName);
				temp.add(events[i].toUpperCase());
				geneInfo.put(geneName, temp);
			}
			
			// Known transcripts whose protein lies inside this prediction also count as related
			// genes and are tagged 'SubString', in mixed case unlike the upper-cased event tags;
			// names missing from the gene map raise a warning and are skipped.
			String[] subStringKnown = getRelatedGenes(bits, headerBits, "SubStringKnown");
			for(int i = 0; subStringKnown != null && i < subStringKnown.length; i++){
				String tName = subStringKnown[i].toLowerCase();
				String geneName = (String) tranToGeneMap.get(tName);
				
				if(tName.equals("*")){
					continue;
				}
				
				if(!tranToGeneMap.containsKey(tName)){
					ErrorThrower.ThrowWarning(13, tName);
					continue;
				}
				
				relatedGenes.add(geneName);
				
				if(!geneInfo.containsKey(geneName)){
					geneInfo.put(geneName, new HashSet());
				}
				
				HashSet temp = (HashSet) geneInfo.get(geneName);
				temp.add("SubString");
				geneInfo.put(geneName, temp);
			}
			
			// eventTypes is the set of distinct upper-cased event types for the whole row,
			// ignoring '*'.
			for(int i = 0; i < events.length; i++){
				if(events[i].equals("*")){
					continue;
				}
				
				String eventT = events[i].toUpperCase();
				
				eventTypes.add(eventT);
			}
			
			// Example: g1 with {REVERSESTRAND} and g2 with {A} give row types {REVERSESTRAND, A};
			// g1 is dropped and the types become {A}. A gene whose set holds REVERSESTRAND
			// together with another event is dropped as well.
			if(eventTypes.contains("REVERSESTRAND") && eventTypes.size() > 1){
				//other events remain, so drop the reverse strand event and every gene that carries it
				String[] geneNames = Utils.GetHashtableKeysString(geneInfo);
				for(int i = 0; i < geneNames.length; i++){
					HashSet temp = (HashSet) geneInfo.get(geneNames[i]);
					if(temp.contains("REVERSESTRAND")){
						eventTypes.remove("REVERSESTRAND");
						relatedGenes.remove(geneNames[i]);
					}
				}
			}
			
			if(eventTypes.contains("REVERSESTRAND") && eventTypes.size() == 1 && relatedGenes.size() > 1){
				//we have a set experiencing reverse strand and substring events.  in these cases
				//we should discard since the substring is likely.  need to do this before we get
				//to discounting things that are substring events
				String[] geneNames = Utils.GetHashtableKeysString(geneInfo);
				boolean delete = false;
				for(int i = 0; i < geneNames.length; i++){
					HashSet temp = (HashSet) geneInfo.get(geneNames[i]);
					if(temp.contains("SubString")){
						delete = true;
						break;
					}
				}
				
				// A discarded row still counts toward totalLines but not toward handledLines, so
				// it lowers the handled ratio printed at the end.
				if(delete){
					totalLines++;
					line = Utils.readNextLine(buf, tableFile);
					continue;
				}
								
			}
			
			// '*' marks a row with no related gene left; with exactly one related gene, element 0
			// is that gene.
			String moddedGeneName = "*";
			
			if(relatedGenes.size() > 0){
				moddedGeneName = Utils.ConvertHashSetToStringArray(relatedGenes)[0];
			}
			
			// A row tied to a single gene is filed under it and counted as handled.
			if(relatedGenes.size() == 1 && !moddedGeneName.equals("*")){
				//we like, assuming we have an identifer
				if(!ModdedGeneNames.containsKey(moddedGeneName)){
					ModdedGeneNames.put(moddedGeneName, new ArrayList());
				}
				
				String[] deets = new String[7];
				deets[0] = moddedGeneName;
				deets[1] = bits[3];
				deets[2] = bits[4];
				deets[3] = Utils.JoinHashSet(eventTypes, ",");
				deets[4] = bits[10];
				deets[5] = bits[0];
				deets[6] = bits[1];
				
				ArrayList temp = (ArrayList) ModdedGeneNames.get(moddedGeneName);
				
				temp.add(deets);
				
				ModdedGeneNames.put(moddedGeneName, temp);
				handledLines++;
			}
			else if(relatedGenes.size() > 1 && !moddedGeneName.equals("*")){
				//we have a gene fusion
				String[] tempNames = Utils.ConvertHashSetToStringArray(relatedGenes);
				for(int i = 0; i < tempNames.length; i++){
					moddedGeneName = tempNames[i];
					
					if(!ModdedGeneNames.containsKey(moddedGeneName)){
						ModdedGeneNames.put(moddedGeneName, new ArrayList());
					}
					
					String[] deets = new String[7];
					deets[0] = moddedGeneName;
					deets[1] = bits[3];
					deets[2] = bits[4];
					deets[3] = Utils.JoinHashSet(eventTypes, ",") + ",GeneFusion(" + Utils.JoinStringArray(tempNames, ":") + ")";
					deets[4] = bits[10];
					deets[5] = bits[0];
					deets[6] = bits[1];
					
					ArrayList temp = (ArrayList) ModdedGeneNames.get(moddedGeneName);
					
					temp.add(deets);
					
					ModdedGeneNames.put(moddedGeneName, temp);
				}
			}
			else if(moddedGeneName.equals("*")){
				String[] relatedKnownGenes = getRelatedGenes(bits, headerBits, "OverlapKnown");
				
				relatedKnownGenes = getRelatedGenes(bits, headerBits, "ProximalKnown");
				
				relatedKnownGenes = getRelatedGenes(bits, headerBits, "AntisenseOverlapKnown");
				
				relatedKnownGenes = getRelatedGenes(bits, headerBits, "AntisenseProximalKnown");
				
				// Each lookup above replaces relatedKnownGenes, so only the ExactMatchKnown names
				// are acted on. They are mapped to gene names, and the row is filed only when all
				// of them map to one gene, e.g. tr1 and tr2 both mapping to g1.
				relatedKnownGenes = getRelatedGenes(bits, headerBits, "ExactMatchKnown");
				if(relatedKnownGenes != null){
					HashSet tempNames = new HashSet();
					for(int i = 0; i < relatedKnownGenes.length; i++){						
						if(tranToGeneMap.containsKey(relatedKnownGenes[i].toLowerCase())){
							tempNames.add((String) tranToGeneMap.get(relatedKnownGenes[i].toLowerCase()));
						}
						else{
							ErrorThrower.ThrowWarning(13, relatedKnownGenes[i].toLowerCase());
						}
					}
					
					if(tempNames.size() == 1){
						moddedGeneName = Utils.ConvertHashSetToStringArray(tempNames)[0];
						
						if(!ModdedGeneNames.containsKey(moddedGeneName)){
							ModdedGeneNames.put(moddedGeneName, new ArrayList());
						}
						
						String[] deets = new String[7];
						deets[0] = moddedGeneName;
						deets[1] = bits[3];
						deets[2] = bits[4];
						deets[3] = Utils.JoinHashSet(eventTypes, ",");
						deets[4] = bits[10];
						deets[5] = bits[0];
						deets[6] = bits[1];
						
						ArrayList temp = (ArrayList) ModdedGeneNames.get(moddedGeneName);
						
						temp.add(deets);
						
						ModdedGeneNames.put(moddedGeneName, temp);
						handledLines++;
					}
					else if(localDebug){
						System.out.println(line);
						Utils.WaitForEnter();
					}
				}
			}
			else{
				System.out.println(line);
				Utils.WaitForEnter();
			}
			
			totalLines++;
			
			line = Utils.readNextLine(buf, tableFile);
		}
		
		Utils.closeBufferedReader(buf, tableFile);
		
		System.out.println("Handled " + handledLines + "/" + totalLines + " lines");
		
		// The header names the seven record fields, with the per-gene transcript number inserted
		// as the second column.
		Utils.writeLine(outF, outFile, "#ZmGeneName\tNewTranscriptNumber\tSequence\tExactMatchKnown\tEventTypes\tUniqueNovelPeptides\tPredictionName\tPredictionTranscript\n");
		
		String genes[] = Utils.GetHashtableKeysString(ModdedGeneNames);
		for(int i = 0; i < genes.length; i++){
			ArrayList temp = (ArrayList) ModdedGeneNames.get(genes[i]);
			

			//we sort by length
			temp = sortByGeneLength(temp);
			for(int j = 0; j < temp.size(); j++){
				String[] deets = (String[]) temp.get(j);
				String outLine = deets[0] + "\t" + (j + 1);
				for(int k = 1; k < deets.length; k++){
					outLine += "\t" + deets[k];
				}
				outLine += "\n";
				Utils.writeLine(outF, outFile, outLine);
			}
		}
		
		Utils.closeFileWriter(outF, outFile);
	}
	
	/**
	 * Selection sort on the length of field 1, the protein sequence, longest first; it empties the
	 * given list and returns a new one. Ties keep their input order because only a strictly longer
	 * entry replaces the current pick, e.g. lengths 5, 9, 9 come out as the first 9, the second 9,
	 * then 5.
	 */
	private ArrayList sortByGeneLength(ArrayList temp) {
		ArrayList ret = new ArrayList();
		
		while(temp.size() > 0){
			int maxLen = 0;
			int index = -1;
			for(int i = 0; i < temp.size(); i++){
				String[] deets = (String[]) temp.get(i);
				if(deets[1].length() > maxLen){
					maxLen = deets[1].length();
					index = i;
				}
			}
			
			ret.add(temp.remove(index));
		}
		
		return ret;
	}

	
	/**
	 * Step 3 compares each row of allTranscripts.nr.txt with the known mRNA coordinates from -g on
	 * both strands. It appends six comma-separated name lists, each '*' when empty, in the order
	 * ExactMatchKnown, SubStringKnown, OverlapKnown, ProximalKnown, AntisenseOverlapKnown,
	 * AntisenseProximalKnown.
	 */
	private void findOverlappingKnownGenes(int currStep){
		boolean debug = false;
		
		System.out.println("[STEP " + currStep + "]: Finding relationships with known genes");
		
		System.out.println("Loading gene coordinates from " + knownGFF);
		
		// Known transcripts are grouped by sequence name and strand, so each row scans only the
		// lists for its own sequence.
		Hashtable GeneCoordHash = loadGeneCoords("mrna");
		
		String tableFileName = outputDir + File.separator + "allTranscripts.nr.txt";
		String outFile = outputDir + File.separator + "allTranscripts.nr.withKnown.txt";
		
		BufferedReader buf = Utils.openBufferedReader(tableFileName);
		String Line = Utils.readNextLine(buf, tableFileName);
		
		FileWriter outF = Utils.openFileWriter(outFile);
		
		int lineCount = 0;
		while(Line != null){
			if(lineCount % 100 == 0){
				System.out.println("lineCount: " + lineCount);
			}
			lineCount++;
			Line = Line.trim();
			if(Line.length() == 0){
				// Blank lines are copied through, so the output keeps the input's line layout.
				Utils.writeLine(outF, outFile, Line + "\n");
				Line = Utils.readNextLine(buf, tableFileName);
				continue;
			}
			if(Line.charAt(0) == '#'){
				Utils.writeLine(outF, outFile, Line + "\tExactMatchKnown\tSubStringKnown\tOverlapKnown\tProximalKnown\tAntisenseOverlapKnown\tAntisenseProximalKnown\n");
				Line = Utils.readNextLine(buf, tableFileName);
				continue;
			}
			
			String[] bits = Line.split("\t");
			String sequence = bits[3];
			
			// The locus name written by step 2 has the form SEQ_START_END_STRAND, so splitting it
			// on '_' recovers the parts; e.g. chr1_5000_6200_1 gives chr1, 5000, 6200 and strand
			// 1.
			String[] nameBits = bits[0].split("_");
			String seqName = nameBits[0];
			int start = Integer.parseInt(nameBits[1]);
			int end = Integer.parseInt(nameBits[2]);
			String strand = nameBits[3];
			
			String overlapSameStrand = "";
			String proximalSameStrand = "";
			String subString = "";
			String exactString = "";
			String overlapOppStrand = "";
			String proximalOppStrand = "";
			
			String key = seqName + "_" + strand;
			if(GeneCoordHash.containsKey(key)){
				ArrayList genes = (ArrayList) GeneCoordHash.get(key);
				for(int i = 0; i < genes.size(); i++){
					String[] geneInfo = (String[]) genes.get(i);
					int geneStart = Integer.parseInt(geneInfo[1]);
					int geneEnd = Integer.parseInt(geneInfo[2]);
					
					// An overlapping same-strand transcript is classified by its protein: an equal
					// sequence is exact, a known sequence found inside the prediction is a
					// substring, and anything else is a plain overlap.
					if(Utils.HasOverlap(geneStart, geneEnd, start, end)){
						//we overlap this
						String pName = geneInfo[0];
						
						// With -t, the GFF ID is turned into a protein name through the
						// translation map; a missing entry raises a warning and the ID is used
						// unchanged.
						if(tranToProtMap != null){
							if(!tranToProtMap.containsKey(geneInfo[0].toLowerCase())){
								ErrorThrower.ThrowWarning(13, "Unable to find protein name for '" + geneInfo[0] + "'!");
							}
							else{
								pName = (String) tranToProtMap.get(geneInfo[0].toLowerCase());
							}
						}
						
						// A negative ID is treated as not found and reported as an error before
						// the sequence is read.
						int protID = knownDB.getProteinIDFromPartial(pName);
						if(protID < 0){
							ErrorThrower.ThrowError(15, "Cannot find protein sequence for '" + pName + "'!");
						}
						String geneSeq = knownDB.getProteinSequence(protID);
						
						if(geneSeq.equals(sequence)){
							//we have an exact string
							
							if(exactString.length() == 0){
								exactString += geneInfo[0];
							}
							else{
								exactString += "," + geneInfo[0];
							}
							
							
						}
						else if(sequence.indexOf(geneSeq) >= 0){
							//we have a substring
							if(subString.length() == 0){
								subString += geneInfo[0];
							}
							else{
								subString += "," + geneInfo[0];
							}
						}
						else{
							if(overlapSameStrand.length() == 0){
								overlapSameStrand += geneInfo[0];
							}
							else{
								overlapSameStrand += "," + geneInfo[0];
							}
						}
					}
					else{
						// A non-overlapping transcript is proximal when either end gap is under
						// MAX_PEPTIDE_DISTANCE; e.g. a prediction at 10000-12000 and a known
						// transcript at 14500-16000 give |14500-12000| = 2500, which is proximal,
						// while one at 15000-16000 gives 3000, which is not.
						if(Math.abs(geneStart - end) < MAX_PEPTIDE_DISTANCE || Math.abs(start - geneEnd) < MAX_PEPTIDE_DISTANCE){
							//we are close to this gene
							if(proximalSameStrand.length() == 0){
								proximalSameStrand += geneInfo[0];
							}
							else{
								proximalSameStrand += "," + geneInfo[0];
							}
						}
					}
				}
			}
			else{
				// A sequence and strand with no known transcripts only raises a warning; the
				// same-strand lists stay empty and become '*'.
				ErrorThrower.ThrowWarning(13, key);
			}
			
			//do the same with the anti-sense strand
			String oppStrand = "";
			// Strands are coded '1' and '0', as produced by GFFFile.ParseStrand for both the locus
			// names and the known coordinates, so the opposite strand is the other code.
			if(strand.equals("1")){
				oppStrand = "0";
			}
			else if(strand.equals("0")){
				oppStrand = "1";
			}
			else{
				ErrorThrower.ThrowError(4, "Strand must be '1', or '0'");
			}
			
			String oppKey = seqName + "_" + oppStrand;
			if(GeneCoordHash.containsKey(oppKey)){
				ArrayList genes = (ArrayList) GeneCoordHash.get(oppKey);
				for(int i = 0; i < genes.size(); i++){
					String[] geneInfo = (String[]) genes.get(i);
					int geneStart = Integer.parseInt(geneInfo[1]);
					int geneEnd = Integer.parseInt(geneInfo[2]);
					
					// Opposite-strand transcripts are not compared by sequence; they are only
					// sorted into antisense overlap or antisense proximal, using the same distance
					// test.
					if(Utils.HasOverlap(geneStart, geneEnd, start, end)){
						//we overlap this
						if(overlapOppStrand.length() == 0){
							overlapOppStrand += geneInfo[0];
						}
						else{
							overlapOppStrand += "," + geneInfo[0];
						}
					}
					else{
						if(Math.abs(geneStart - end) < MAX_PEPTIDE_DISTANCE || Math.abs(start - geneEnd) < MAX_PEPTIDE_DISTANCE){
							//we are close to this gene
							if(proximalOppStrand.length() == 0){
								proximalOppStrand += geneInfo[0];
							}
							else{
								proximalOppStrand += "," + geneInfo[0];
							}
						}
					}
				}
			}
			else{
				ErrorThrower.ThrowWarning(13, oppKey);
			}
			
			// Empty lists become '*' so every column holds a value, and the later steps read '*'
			// as none.
			if(exactString.length() == 0){
				exactString = "*";
			}
			if(subString.length() == 0){
				subString = "*";
			}
			if(overlapSameStrand.length() == 0){
				overlapSameStrand = "*";
			}
			if(overlapOppStrand.length() == 0){
				overlapOppStrand = "*";
			}
			if(proximalSameStrand.length() == 0){
				proximalSameStrand = "*";
			}
			if(proximalOppStrand.length() == 0){
				proximalOppStrand = "*";
			}
			
			// The six columns are appended in header order; later steps find them by these header
			// names, not by position.
			String newLine = Line + "\t" + exactString + "\t" + subString + "\t" + overlapSameStrand + "\t" + proximalSameStrand + "\t" + overlapOppStrand + "\t" + proximalOppStrand + "\n";
			
			if(debug){
				System.out.println(bits[0]);
				System.out.println("exact: " + exactString);
				System.out.println("sub: " + subString);
				System.out.println("overlap: " + overlapSameStrand);
				System.out.println("proximal: " + proximalSameStrand);
				System.out.println("antisense: " + overlapOppStrand);
				System.out.println("antisense proximal: " + proximalOppStrand);
				Utils.WaitForEnter();
			}
			
			Utils.writeLine(outF, outFile, newLine);
			
			
			Line = Utils.readNextLine(buf, tableFileName);
		}
		
		Utils.closeFileWriter(outF, outFile);
		
		Utils.closeBufferedReader(buf, tableFileName);

	}
	
/**
 * Reads the -g GFF and returns a table from 'SEQNAME_STRAND' to {ID, start, end} triples, in file
 * order, for rows whose feature type matches featureType ignoring case. The name is the value of
 * the first attribute whose key contains 'id' in any case, with double quotes removed; e.g.
 * ID="tr1";Parent=g1 gives tr1.
 */
private Hashtable loadGeneCoords(String featureType){
		
		Hashtable ret = new Hashtable();
		
		BufferedReader buf = Utils.openBufferedReader(knownGFF);
		String Line = Utils.readNextLine(buf, knownGFF);
		
		int count = 0;
		while(Line != null){
			Line = Line.trim();
			if(Line.length() == 0 || Line.charAt(0) == '#'){
				Line = Utils.readNextLine(buf, knownGFF);
				continue;
			}
			
			String GeneName = null;
			
			String[] Bits = Line.split("\t");
			String SeqName = Bits[GFFFile.GFFColumns.SequenceName];
			
			String Notes = Bits[GFFFile.GFFColumns.Attributes];
			String[] NoteElements = Notes.split(";");
			
			if(Bits[GFFFile.GFFColumns.FeatureType].equalsIgnoreCase(featureType)){
				GeneName = null;
				for(int j = 0; j < NoteElements.length ; j++){
					String[] Bits2 = NoteElements[j].split("=");
				
					if(Bits2[0].toLowerCase().indexOf("id") >= 0){
						GeneName = Bits2[1].replaceAll("\"", ""); 
						break;
					}
				}
				
				// A matching row with no id attribute is reported as an error, because the name is
				// what later steps look up.
				if(GeneName == null){
					ErrorThrower.ThrowError(17, "Require 'ID' to identify transcript name");
				}
				
				int Start = Integer.parseInt(Bits[GFFFile.GFFColumns.Start]);
				int End = Integer.parseInt(Bits[GFFFile.GFFColumns.End]);
				
				String[] info = new String[3];
				info[0] = GeneName;
				info[1] = "" + Start;
				info[2] = "" + End;
				
				// The strand is parsed the same way as in the step-2 locus names, so the keys
				// built in step 3 match.
				String key = SeqName + "_" + GFFFile.ParseStrand(Bits[GFFFile.GFFColumns.Strand]);
				
				ArrayList list = null;
				if(ret.containsKey(key)){
					list = (ArrayList) ret.get(key);
				}
				else{
					list = new ArrayList();
				}
				
				list.add(info);
				ret.put(key, list);
				
				count++;
				
			}
			
			Line = Utils.readNextLine(buf, knownGFF);
		}
		
		Utils.closeBufferedReader(buf, knownGFF);
		
		System.out.println(" Loaded " + count + " transcript locations");
		
		return ret;
	}
	
	/**
	 * Step 4 collects candidate peptides for each row of allTranscripts.nr.withKnown.txt from the
	 * events of every related known transcript and from all novel-locus events. It keeps those
	 * that occur inside the predicted protein and appends NovelUnique, EventInfo and EventTypes
	 * columns to allTranscripts.nr.withPeptides.txt.
	 */
	private void mapNovelPeptides(int currStep){
		System.out.println("[STEP " + currStep + "]: Mapping novel peptides");
		
		boolean localDebug = false;
		
		String fastaFileName = outputDir + File.separator + "allTranscripts.nr.fasta";
		String tableFileName = outputDir + File.separator + "allTranscripts.nr.withKnown.txt";
		String outFile = outputDir + File.separator + "allTranscripts.nr.withPeptides.txt";
		
		TrieDB.createDatabaseObject(fastaFileName);
		// Events are keyed by feature name; each value is a list of {event type, peptide array}
		// pairs, as the casts below read them.
		Hashtable allEvents = EventFinder.loadEventsByFeatureName(eventFile, true, false);
		Hashtable novelPeptideInfo = loadNovelPeptideInfo(allEvents);
		
		System.out.println(" - Loaded events for " + allEvents.size() + " transcripts");
		System.out.println(" - Loaded " + novelPeptideInfo.size() + " peptides in novel genes");
		
		FileWriter outF = Utils.openFileWriter(outFile);
		
		BufferedReader buf = Utils.openBufferedReader(tableFileName);
		String line = Utils.readNextLine(buf, tableFileName);
		
		String headerLine = "";
		String[] headerBits = null;
		
		while(line != null){
			line = line.trim();
			if(line.length() == 0){
				line = Utils.readNextLine(buf, tableFileName);
				continue;
			}
			
			if(line.charAt(0) == '#'){
				// The header gains the three new column names, and headerBits is taken from it, so
				// lookups by column name work on this row layout.
				headerLine = line + "\tNovelUnique\tEventInfo\tEventTypes\n";
				if(localDebug){
					System.out.println(" - Header: " + headerLine);
				}
				headerBits = headerLine.split("\t");
				Utils.writeLine(outF, outFile, headerLine);
				line = Utils.readNextLine(buf, tableFileName);
				continue;
			}
			
			String[] bits = line.split("\t");
			String predictedSeq = bits[3];
			
			// All six known-gene columns are merged, so exact, substring, overlapping, proximal
			// and antisense transcripts all contribute peptides.
			String[] relatedKnownGenes = getRelatedGenes(bits, headerBits);
			if(localDebug){
				System.out.println(" - " + line);
			}
			if(localDebug && relatedKnownGenes != null){
				System.out.println(" - Considering gene " + bits[0] + " with " + relatedKnownGenes.length + " related genes");
			}
			// Maps each peptide to the {event type, transcript} pairs that report it; it is
			// rebuilt for each row from that row's related transcripts only.
			Hashtable peptideInfo = new Hashtable();
			
			for(int i = 0; (relatedKnownGenes != null) && i < relatedKnownGenes.length; i++){
				if(localDebug){
					System.out.println("   - Related Known Gene: " + relatedKnownGenes[i]);
				}
				String tName = relatedKnownGenes[i].toLowerCase();
				if(allEvents.containsKey(tName)){
					if(localDebug){
						System.out.println("     - We found events for transcript");
					}
					ArrayList eventDeets = (ArrayList) allEvents.get(tName);
					for(int d = 0; d < eventDeets.size(); d++){
						Object[] deets = (Object[]) eventDeets.get(d);
						String[] peps = (String[]) deets[1];
						String[] pepDeets = new String[2];
						pepDeets[0] = (String) deets[0];
						pepDeets[1] = tName;
						
						for(int k = 0; k < peps.length; k++){
							ArrayList allDeets = null;
							if(peptideInfo.containsKey(peps[k])){
								allDeets = (ArrayList) peptideInfo.get(peps[k]);
							}
							else{
								allDeets = new ArrayList();
							}
							
							allDeets.add(pepDeets);
							peptideInfo.put(peps[k], allDeets);
							
							if(localDebug){
								System.out.println("       - " + peps[k]);
							}
						}
					}
				}
				else if(localDebug){
					System.out.println("     - There is no event for this gene");
				}
			}
			
			String[] peptides = Utils.GetHashtableKeysString(peptideInfo);
			if(localDebug){
				System.out.println(" - Loaded " + peptides.length + " peptides from events at related genes");
			}
			
			// A peptide supports the prediction when it occurs anywhere in the predicted protein;
			// the set keeps a peptide found in both tables only once.
			HashSet usedPeptides = new HashSet();
			for(int i = 0; i < peptides.length; i++){
				if(predictedSeq.indexOf(peptides[i]) >= 0){
					usedPeptides.add(peptides[i]);
				}
			}
			
			// Peptides from novel loci are tested against every row, not only against rows that
			// have related known genes.
			peptides = Utils.GetHashtableKeysString(novelPeptideInfo);
			
			for(int i = 0; i < peptides.length; i++){
				if(predictedSeq.indexOf(peptides[i]) >= 0){
					usedPeptides.add(peptides[i]);
				}
			}
			
			
			
			if(usedPeptides.size() != 0){				
				line += "\t" + Utils.JoinHashSet(usedPeptides, ",");
				
				//now we want to add more information about the peptides
				String trans = "";
				String events = "";
				
				// Details for a peptide come from this row's table first and from the novel table
				// only when absent there. Each detail adds one transcript to EventInfo and one
				// event type to EventTypes, keeping the two columns parallel for step 5; e.g. a
				// peptide reported by tr1 as A and by tr2 as B adds 'tr1,tr2' and 'A,B'.
				String[] uPeps = Utils.ConvertHashSetToStringArray(usedPeptides);
				for(int j = 0; j < uPeps.length; j++){
					ArrayList allDeets = null;
					
					if(peptideInfo.containsKey(uPeps[j])){
						allDeets = (ArrayList) peptideInfo.get(uPeps[j]);
					}
					else{
						allDeets = (ArrayList) novelPeptideInfo.get(uPeps[j]);
					}
					
					for(int k = 0; k < allDeets.size(); k++){
						String[] deets = (String[]) allDeets.get(k);
						
						if(trans.length() == 0){
							trans += deets[1];
						}
						else{
							trans += "," + deets[1];
						}

						if(events.length() == 0){
							events += deets[0];
						}
						else{
							events += "," + deets[0];
						}
					}
				}

				line += "\t" + trans + "\t" + events;
				Utils.writeLine(outF, outFile, line + "\n");
				
				if(localDebug){
					System.out.println(" - " + line);
					Utils.WaitForEnter();
				}
			}
			else{
				// A row with no supporting peptide gets '*' in all three new columns, and step 5
				// skips it.
				line += "\t*\t*\t*\n";
				Utils.writeLine(outF, outFile, line);
				
				if(localDebug){
					System.out.println(" - No support found!");
					Utils.WaitForEnter();
				}
			}
			line = Utils.readNextLine(buf, tableFileName);
		}
		
		Utils.closeBufferedReader(buf, tableFileName);
		Utils.closeFileWriter(outF, outFile);
	}
	
	/**
	 * Builds a peptide to {event type, feature name} table from events whose feature name starts
	 * with 'chr', in the same shape as the per-row table in mapNovelPeptides, so the same code
	 * reads both. A peptide reported by several such events collects one pair per event.
	 */
	private Hashtable loadNovelPeptideInfo(Hashtable allEvents) {
		Hashtable ret = new Hashtable();
		
		String[] eventNames = Utils.GetHashtableKeysString(allEvents);
		
		for(int i = 0; i < eventNames.length; i++){
			if(eventNames[i].indexOf("chr") == 0){
				ArrayList eventDeets = (ArrayList) allEvents.get(eventNames[i]);
				for(int d = 0; d < eventDeets.size(); d++){
					Object[] deets = (Object[]) eventDeets.get(d);
					String[] peps = (String[]) deets[1];
					String[] pepDeets = new String[2];
					pepDeets[0] = (String) deets[0];
					pepDeets[1] = eventNames[i];
					
					for(int k = 0; k < peps.length; k++){
						ArrayList allDeets = null;
						if(ret.containsKey(peps[k])){
							allDeets = (ArrayList) ret.get(peps[k]);
						}
						else{
							allDeets = new ArrayList();
						}
						
						allDeets.add(pepDeets);
						ret.put(peps[k], allDeets);
						
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * Merges a row's six known-gene columns, found by header name, into one array and skips '*';
	 * e.g. SubStringKnown 'a,b' and OverlapKnown 'c' with the rest '*' give {a, b, c}. A name
	 * listed in two columns appears twice, and null is returned when all six are '*'.
	 */
	private String[] getRelatedGenes(String[] lineBits, String[] headerBits){
		String allKnownTranscripts = "";
		
		String[] headers = {"ExactMatchKnown", "SubStringKnown", "OverlapKnown", "ProximalKnown", "AntisenseOverlapKnown",
				"AntisenseProximalKnown"};
		
		for(int i = 0; i < headers.length; i++){
			int index = Utils.FindStringInArray(headerBits, headers[i]);
			
			if(!lineBits[index].equals("*")){
				allKnownTranscripts += lineBits[index] + ",";
			}
		}
		
		if(allKnownTranscripts.length() == 0){
			return null;
		}
		
		allKnownTranscripts = allKnownTranscripts.substring(0, allKnownTranscripts.length() - 1);
		
		return allKnownTranscripts.split(",");
	}
	
	/**
	 * Returns the comma-split names in the named column, or null when that column holds '*'.
	 */
	private String[] getRelatedGenes(String[] lineBits, String[] headerBits, String header){
				
		int index = Utils.FindStringInArray(headerBits, header);
		
		if(!lineBits[index].equals("*")){
			return lineBits[index].split(",");
		}
		
		return null;
	}
	
	/**
	 * Create a non-redundant database of transcripts
	 */
	private void createNonRedundantList(int currStep) {
		// Step 2 parses every shifted Augustus file and builds geneToTranscript, mapping a locus
		// name SEQ_START_END_STRAND to its distinct transcripts as {number, CDS coordinates,
		// protein}. All of them are written at the end to allTranscripts.nr.txt and
		// allTranscripts.nr.fasta.
		System.out.println("[STEP " + currStep + "]: Compiling non-redundant database");
		
		boolean debug = false;
		
		// Step 1 creates this directory, so a run resumed at step 2 needs it from an earlier run.
		String augustusDir = outputDir + File.separator + "augustus";
		if(!Utils.IsDir(augustusDir)){
			ErrorThrower.ThrowErrorCustum(100, "Expected directory '" + augustusDir + "' does not exist!");
		}
		
		String tableFileName = outputDir + File.separator + "allTranscripts.nr.txt";
		FileWriter outF = Utils.openFileWriter(tableFileName);
		
		Utils.writeLine(outF, tableFileName, "#GeneName\tTranscriptNum\tCDSCoords\tSequence\n");
		
		String fastaFileName = outputDir + File.separator + "allTranscripts.nr.fasta";
		FileWriter outFasta = Utils.openFileWriter(fastaFileName);
		
		String[] augustusFiles = Utils.ListDir(augustusDir);
		
		// The table is shared across files, so a locus predicted in two files is merged and its
		// transcripts are deduplicated across both.
		Hashtable geneToTranscript = new Hashtable();
		
		//open all the augustus files, parsing along the way
		for(int i = 0; i < augustusFiles.length; i++){
			if(debug){
				System.out.println("[DEBUG] Reading file " + augustusFiles[i]);
			}
			BufferedReader buf = Utils.openBufferedReader(augustusFiles[i]);
			String line = Utils.readNextLine(buf, augustusFiles[i]);
			
			//initialize the current transcript
			int transNum = 1;
			// Per-transcript parse state; it is reset at each gene start and end and after each
			// completed protein.
			String currGeneName = "";
			String currCDSCoords = "";
			String currProteinSequence = "";
			boolean readingProtein = false;
			
			while(line != null){
				// The branches below are tested in a fixed order: gene start, protein start,
				// protein continuation and gene end come before the '#' test because the Augustus
				// lines that carry them can begin with '#'. While a protein is being read, every
				// other non-empty line is treated as a continuation.
				line = line.trim();
				
				//we have different reading modes depending on what is needed
				if(line.length() == 0){
					//nothing to do if there's nothing here!
					line = Utils.readNextLine(buf, augustusFiles[i]);
					continue;
				}
				else if(line.indexOf("start gene") >= 0){
					//we are reading a single transcript expected
					if(debug){
						System.out.println("[DEBUG] Found the start of a gene");
						System.out.println("[DEBUG] " + line);
					}
					transNum = 1;
					currProteinSequence = "";
					currCDSCoords = "";
					currGeneName = "";
					readingProtein = false;
				}
				else if(line.indexOf("protein sequence") >= 0){
					if(debug){
						System.out.println("[DEBUG] Found the start of a protein sequence");
						System.out.println("[DEBUG] " + line);
					}
					// Keeps the text after '[', which is the start of the protein.
					currProteinSequence = line.substring(line.indexOf("[") + 1);
					readingProtein = true;
				}
				else if(readingProtein){
					if(debug){
						System.out.println("[DEBUG] Continuing a protein sequence");
						System.out.println("[DEBUG] " + line);
					}
					// A continuation line contributes its second space-separated token, e.g. '#
					// MKLV' adds MKLV; the sequence ends at the first ']'.
					currProteinSequence += line.split(" ")[1];
					if(currProteinSequence.indexOf(']') >= 0){
						currProteinSequence = currProteinSequence.substring(0, currProteinSequence.indexOf(']'));
						
						//we have finished reading the sequence for this protein
						ArrayList transcripts = null;
						// The finished transcript joins its locus's list unless it contains 'X' or
						// repeats the CDS coordinates of a transcript already kept.
						if(geneToTranscript.containsKey(currGeneName)){
							transcripts = (ArrayList) geneToTranscript.get(currGeneName);
						}
						else{
							transcripts = new ArrayList();
						}
						
						String[] newTranscript = new String[3];
						newTranscript[0] = transNum + "";
						newTranscript[1] = currCDSCoords;
						newTranscript[2] = currProteinSequence;
						
						if(debug){
							System.out.println("[DEBUG] Considering a new transcript: " + currGeneName + " " + newTranscript[0] + " " + newTranscript[1] + " " + newTranscript[2]);
						}
						
						//do not add the transcript if it contains a stop.  we are only considering full length proteins
						//also do not add the transcript if it is identical to another transcript
						if(currProteinSequence.indexOf('X') < 0 && !transcriptInList(newTranscript, transcripts)){
							//if we got here, we don't contains a stop and this transcripts is not a duplicate
							if(debug){
								System.out.println("[DEBUG] This is a new transcript being added to the other " + transcripts.size() + " transcripts");
								Utils.WaitForEnter();
							}
							transcripts.add(newTranscript);
							geneToTranscript.put(currGeneName, transcripts);
						}
						else if(debug){
							System.out.println("[DEBUG] This transcripts is a duplicate!");
							Utils.WaitForEnter();
						}
						
						currProteinSequence = "";
						currCDSCoords = "";
						// transNum advances even for a rejected transcript, so the kept numbers
						// can have gaps; e.g. if transcript 2 repeats transcript 1's CDS, the
						// locus is written with 1 and 3.
						transNum++;
						readingProtein = false;
					}
				}
				else if(line.indexOf("end gene") >= 0){
					if(debug){
						System.out.println("[DEBUG] Found the end of a gene");
						System.out.println("[DEBUG] " + line);
					}
					
					//we can also do the logic of adding the gene here
					if(currProteinSequence.length() > 0){
						ArrayList transcripts = null;
						if(geneToTranscript.containsKey(currGeneName)){
							transcripts = (ArrayList) geneToTranscript.get(currGeneName);
						}
						else{
							transcripts = new ArrayList();
						}
						
						String[] newTranscript = new String[3];
						newTranscript[0] = transNum + "";
						newTranscript[1] = currCDSCoords;
						newTranscript[2] = currProteinSequence;
						
						if(debug){
							System.out.println("[DEBUG] Considering a new transcript: " + currGeneName + " " + newTranscript[0] + " " + newTranscript[1] + " " + newTranscript[2]);
						}
						
						//do not add the transcript if it contains a stop.  we are only considering full length proteins
						//also do not add the transcript if it is identical to another transcript
						if(currProteinSequence.indexOf('X') < 0 && !transcriptInList(newTranscript, transcripts)){
							//if we got here, we don't contains a stop and this transcripts is not a duplicate
							if(debug){
								System.out.println("[DEBUG] This is a new transcript being added to the other " + transcripts.size() + " transcripts");
								Utils.WaitForEnter();
							}
							transcripts.add(newTranscript);
							geneToTranscript.put(currGeneName, transcripts);
						}
						else if(debug){
							System.out.println("[DEBUG] This transcripts is a duplicate!");
							Utils.WaitForEnter();
						}
					}
					
					//clear transcript variables
					currGeneName = "";
					currProteinSequence = "";
					currCDSCoords = "";
					transNum = 1;
					readingProtein = false;
				}
				else if(line.charAt(0) == '#'){
					//do nothing
				}
				else{
					// Other lines are GFF rows. A gene row names the locus, e.g. chr1_5000_6200_1,
					// and each CDS row appends START-END to the coordinate list, e.g.
					// 5000-5300,5600-6200.
					String[] bits = line.split("\t");
					
					if(bits[GFFFile.GFFColumns.FeatureType].equalsIgnoreCase("gene")){
						currGeneName = bits[GFFFile.GFFColumns.SequenceName] + "_" + bits[GFFFile.GFFColumns.Start] + "_" + bits[GFFFile.GFFColumns.End] + "_" + GFFFile.ParseStrand(bits[GFFFile.GFFColumns.Strand]); 
					}
					else if(bits[GFFFile.GFFColumns.FeatureType].equalsIgnoreCase("cds")){
						if(currCDSCoords.length() == 0){
							currCDSCoords += bits[GFFFile.GFFColumns.Start] + "-" + bits[GFFFile.GFFColumns.End];
						}
						else{
							currCDSCoords += "," + bits[GFFFile.GFFColumns.Start] + "-" + bits[GFFFile.GFFColumns.End];
						}
						if(debug){
							System.out.println("[DEBUG] Found a CDS coord");
							System.out.println("[DEBUG] " + line);
						}
					}
				}
				
				line = Utils.readNextLine(buf, augustusFiles[i]);
			}
			
			//note that we may need to finish off the reading that we've been doing.  if this completes,
			//we still will be reading the protein
		
			Utils.closeBufferedReader(buf, augustusFiles[i]);
		}
		
		int count = 0;
		System.out.println(" Loaded " + geneToTranscript.size() + " genes");
		
		//write all of the final transcripts
		String genes[] = Utils.GetHashtableKeysString(geneToTranscript);
		for(int i = 0; i < genes.length; i++){
			ArrayList transcripts = (ArrayList) geneToTranscript.get(genes[i]);
			for(int j = 0; j < transcripts.size(); j++){
				String[] currTran = (String[]) transcripts.get(j);
				
				// Each transcript becomes one table row and one FASTA entry headed LOCUS.NUMBER,
				// e.g. >chr1_5000_6200_1.1.
				String outLine = genes[i] + "\t" + currTran[0] + "\t" + currTran[1] + "\t" + currTran[2] + "\n";
				Utils.writeLine(outF, tableFileName, outLine);
				Utils.writeLine(outFasta, fastaFileName, ">" + genes[i] + "." + currTran[0] + "\n");
				Utils.writeLine(outFasta, fastaFileName, currTran[2] + "\n");
				count++;
			}
		}
		
		Utils.closeFileWriter(outF, tableFileName);
		Utils.closeFileWriter(outFasta, fastaFileName);
		
		System.out.println(" Loaded " + count + " transcripts");
	}

	/**
	 * Two transcripts count as the same when their CDS coordinate strings match ignoring case;
	 * protein sequences are not compared, and a null or empty list contains nothing.
	 */
	private boolean transcriptInList(String[] newTranscript, ArrayList transcripts) {
		if(transcripts == null || transcripts.size() == 0){
			return false;
		}
		
		for(int i = 0; i < transcripts.size(); i++){
			String[] currTranscript = (String[]) transcripts.get(i);
			if(currTranscript[1].equalsIgnoreCase(newTranscript[1])){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * For each augustus run, find the start coordinate and shift
	 */
	private void shiftAugustusCoords(int currStep) {
		System.out.println("[STEP " + currStep + "]: Shifting augustus coordintates");
		
		String newOutputDir = outputDir + File.separator + "augustus";
		System.out.println(" Making directory " + newOutputDir);
		Utils.MakeDir(newOutputDir);
		
		boolean debug = false;
		
		// Only files named SEQ_START-END.augustus.gff are shifted; e.g.
		// chr1_5000-9000.augustus.gff splits into chr1_5000-9000, augustus and gff, then into chr1
		// and 5000-9000, giving start 5000. A sequence name containing '_' or '.' fails the part
		// counts, and that file is skipped.
		String[] fileList = Utils.ListDir(inputDir);
		
		int count = 0;
		for(int i = 0; i < fileList.length; i++){
			String baseName = Utils.GetBaseName(fileList[i]);
			if(debug){
				System.out.println("[DEBUG] Considering file " + baseName);
			}
			//we need to split the file name into it's separate parts on '.'
			String[] fileBits = baseName.split("[.]");
			
			if(fileBits.length != 3){
				if(debug){
					System.out.println("[DEBUG] fileBits has length=" + fileBits.length);
					Utils.WaitForEnter();
				}
				continue;
			}
			
			if(!fileBits[1].equalsIgnoreCase("augustus") || !fileBits[2].equalsIgnoreCase("gff")){
				if(debug){
					System.out.println("[DEBUG] file does not contain correct names at " + fileBits[1] + " and " + fileBits[2]);
					Utils.WaitForEnter();
				}
				continue;
			}
			
			String[] nameBits = fileBits[0].split("_");
			
			if(nameBits.length != 2){
				if(debug){
					System.out.println("[DEBUG] nameBits has length=" + nameBits.length);
					Utils.WaitForEnter();
				}
				continue;
			}
			
			String[] coords = nameBits[1].split("-");
			
			//we know that coords[0] is the start coordinate
			// A non-numeric start throws NumberFormatException here.
			int start = Integer.parseInt(coords[0]);
					
			String newFileName = newOutputDir + File.separator + baseName;
			
			// The shifted copy keeps its base name and goes into the augustus subdirectory, where
			// step 2 reads it.
			GFFFile.shiftGFFCoords(fileList[i], newFileName, start);
			count++;
		}
		
		System.out.println(" Wrote " + count + " shifted files");
		
	}

	/**
	 * Called only on a full run from step 1; an existing output directory is emptied so files from
	 * an earlier run do not mix with the new ones.
	 */
	private void prepareOutputDirectory() {
		if(!Utils.IsDir(outputDir)){
			System.out.println(" Creating output directory " + outputDir);
			Utils.MakeDir(outputDir);
		}
		else{
			System.out.println(" Clearing output directory " + outputDir);
			Utils.ClearDir(outputDir);
		}
	}

}
