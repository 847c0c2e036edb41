/*
 * Command-line tool that loads a list of selected proteins and a working proteome, plus an
 * optional filtered proteome with its own GFF and info files, and prints statistics that compare
 * selected proteins with the rest. main parses the options, and the constructor checks the files
 * and loads the sequence tries. analyze then fills the name and gene sets held in fields, and the
 * report methods it calls afterwards read those fields, so the sets must be built first. The
 * reports cover residue coverage, lengths, start residues, peptide-sharing components and evidence
 * sources. On request they also write proteins whose CDS status is not good, and a comparison with
 * predicted gene sequences.
 */
package ralreVel;

import basicUtils.ChooseProteins;
import basicUtils.GFFFile;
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

import obnoTix.AUGUSTUSRunner;
import obnoTix.ObnoTix;

import zalmeFen.TrieDB;

/**
 * Class for analysing proteins identified in a working proteome, and other
 * supersets
 */
public class KnownProteomeAnalyzer
{
	/**
	 * Printed by main, after an error line, when any of -r, -t, -g or -i is missing.
	 */
	private final static String UsageInfo = "basicUtils.KnownProteomeAnalyzer versions 2011.29.09\n" +
	"Gathers statistics on identified proteins, and optionally, unidentified\n" +
	"proteins.\n" +
	"[REQUIRED]:\n" +
	"-r [FILE] The selected protein file produced by ChooseProteins.jar\n" +
	"-t [FILE] The file containing the protein sequences of the proteome (.trie or .fasta)\n" +
	"-g [FILE] GFF file containing protein structures\n" +
	"-i [FILE] Info file for proteome\n" +
	"[OPTIONAL]:\n" +
	"-k [FILE] A filtered set of 'trusted' protein sequences (.trie or .fasta)\n" +
	"-j [FILE] GFF file containing 'trusted' protein structures\n" +
	"-f [FILE] Info file for 'trusted' proteome\n" +
	"-o Gather statistics on the unidentified proteins (NOT YET SUPPORTED)\n" +
	"-c [FILE] Write a circos plot file\n" +
	"-w [FILE] Write a file of weird working set proteins\n" +
	"-a [FILE] Trie file containing the genome\n" +
	"-q [TYPE] Only look at the proteins which have TYPE as a form of evidence\n" +
	"-l [FILE] File containing selected loci from KnownProteinChooser.jar\n" +
	"-b [FILE] AUGUSTUS prediction/blast summary table\n" +
	"-e [FILE] Write analysis with AUGUSTUS predictions to file\n";
	
	/** Selected proteins */
	private ArrayList selectedProteins;
	
	/** Protein sequences of the working proteome */
	private TrieDB wholeProteome;
	/** Protein sequences of a filtered proteome */
	private TrieDB filteredProteome = null;
	/** File of proteins selected from the working or filtered proteome */
	private String chosenProteinFileName = null;
	/** Output file for circos file */
	private String circosFileName = null;
	/** Output file for proteins that may be mis-annotated */
	private String weirdProtFileName = null;
	/** Type of evidence which we would like to restrict the proteins to */
	private String restrictedType = null;
	/** Counts of selected proteins: [0] in the working proteome,
	 * [2] in the filtered proteome */
	private int backgroundCount[];
	/** All proteins found in the working proteome */
	private HashSet workingNames;
	/** All proteins selected in the working proteome */
	private HashSet workingSelectedNames;
	/** All proteins in the filtered parent protein set */
	private HashSet filteredNames;
	/** All proteins selected in the filtered proteome */
	private HashSet filteredSelectedNames;
	/** The name of the working GFF3 file */
	private String workingGFFFileName;
	/** The name of the working info file */
	private String workingInfoFileName;
	/** The name of the filtered GFF3 file */
	private String filteredGFFFileName;
	/** The name of the filtered info file */
	private String filteredInfoFileName;
	/** Trie containing the genome */
	private TrieDB genomeFile;
	
	/** All genes found in the working proteome */
	private HashSet workingGeneNames;
	/** All genes selected in the working proteome */
	private HashSet workingsSelectedGeneNames;
	/** All genes in the filtered parent protein set */
	private HashSet filteredGeneNames;
	/** All genes selected in the filtered proteome */
	private HashSet filteredSelectedGeneNames;
	
	/** file for  selected loci */
	private String selectedLociFile = null;
	/** all the selected loci */
	private ArrayList selectedLoci = null;
	/** File for putative gene sequence analysis */
	private String seqBlastFileName = null;
	/** selected loci in working set */
	private HashSet selectedWorkingLociNames;
	/** selected loci in filtered set */
	private HashSet selectedFilteredLociNames;
	/** output file for sequence analysis */
	private String seqAnalysisOutFile;
	
	/**
	 * Convenience constructor without a predicted-sequence summary; it passes null for that file,
	 * and the next constructor then passes null for the analysis output file.
	 */
	public KnownProteomeAnalyzer(String protFileName, String proteomeFileName,
		String gffFileName, String infoFileName, String filteredFileName,
		String filteredGFFFileName, String filteredInfoFileName,
		String circosFileName, String genomeFile, String weirdProtFile, String restrictedType,
		String selectedLociFileName)
	{
		this(protFileName, proteomeFileName, gffFileName, infoFileName, filteredFileName, filteredGFFFileName,
				 filteredInfoFileName, circosFileName, genomeFile, weirdProtFile, restrictedType,
				 selectedLociFileName, null);
	}
	/**
	 * Passes null for the analysis output file, so a given summary table is still analysed but its
	 * rows are only counted on stdout.
	 */
	public KnownProteomeAnalyzer(String protFileName, String proteomeFileName,
			String gffFileName, String infoFileName, String filteredFileName,
			String filteredGFFFileName, String filteredInfoFileName,
			String circosFileName, String genomeFile, String weirdProtFile, String restrictedType,
			String selectedLociFileName, String seqBlastFileName)
	{
		this(protFileName, proteomeFileName, gffFileName, infoFileName, filteredFileName, filteredGFFFileName,
				 filteredInfoFileName, circosFileName, genomeFile, weirdProtFile, restrictedType,
				 selectedLociFileName, seqBlastFileName, null);
	}
	
	/**
	 * Loads and checks every input and stops the process with System.exit when a required file is
	 * bad. Optional inputs left null switch off their analysis steps. Nothing is analysed here;
	 * main calls analyze afterwards.
	 */
	public KnownProteomeAnalyzer(String protFileName, String proteomeFileName,
		String gffFileName, String infoFileName, String filteredFileName,
		String filteredGFFFileName, String filteredInfoFileName,
		String circosFileName, String genomeFile, String weirdProtFile, String restrictedType,
		String selectedLociFileName, String seqBlastFileName, String blastAnalysisOutFile)
	{
		// A null return means the selected protein file could not be read, and the process exits
		// with status -1 rather than going on with no proteins.
		selectedProteins = ChooseProteins.loadAllProteins(protFileName);
		if(selectedProteins == null)
		{
			System.err.println("ERROR: Could not load proteins from selected protein file '" + protFileName + "'!");
			System.exit(-1);
		}
		System.out.println("Loaded " + selectedProteins.size() + " proteins");
		
		chosenProteinFileName = protFileName;
		// The extension test ignores case, so 'x.FASTA' counts as fasta. A fasta file is first
		// converted with TrieDB.prepDB, and the first path it returns is opened as the trie.
		String ext = Utils.GetFileExtension(proteomeFileName);
		if(ext.toLowerCase().equals(".fasta"))
		{
			String[] trieFile = TrieDB.prepDB(proteomeFileName, null);
			wholeProteome = new TrieDB(trieFile[0]);
		}
		else if(ext.toLowerCase().equals(".trie"))
		{
			wholeProteome = new TrieDB(proteomeFileName);
		}
		else
		{
			System.err.println("ERROR: Invalid proteome file '" + proteomeFileName + "'.  Must be .fasta or .trie");
			System.exit(-1);
		}
		
		// Only existence is checked here; the GFF and info files are read later by analyze and its
		// helpers.
		if(!Utils.IsFile(gffFileName))
		{
			System.err.println("ERROR: Invalid GFF file '" + gffFileName + "'!!");
			System.exit(-1);
		}
		workingGFFFileName = gffFileName;
		
		if(!Utils.IsFile(infoFileName))
		{
			System.err.println("ERROR: Invalid info file '" + infoFileName + "'!!");
			System.exit(-1);
		}
		workingInfoFileName = infoFileName;
		
		// When non-null, analyze drops from each set every protein whose info-file evidence list
		// lacks this exact type.
		this.restrictedType = restrictedType;
		
		// An unsupported filtered extension is only a warning and leaves filteredProteome null,
		// which switches off every filtered-set statistic. The filtered GFF and info files must
		// still exist, or the process exits.
		if(filteredFileName != null)
		{
			ext = Utils.GetFileExtension(filteredFileName);
			if(ext.toLowerCase().equals(".fasta"))
			{
				String[] trieFile = TrieDB.prepDB(filteredFileName, null);
				filteredProteome = new TrieDB(trieFile[0]);
			}
			else if(ext.toLowerCase().equals(".trie"))
			{
				filteredProteome = new TrieDB(filteredFileName);
			}
			else
			{
				System.err.println("WARNING: Invalid filtered proteome file '" + filteredFileName + "'.  Must be .fasta or .trie");
				filteredProteome = null;
			}
			
			if(!Utils.IsFile(filteredGFFFileName))
			{
				System.err.println("ERROR: Invalid GFF file '" + filteredGFFFileName + "'!!");
				System.exit(-1);
			}
			this.filteredGFFFileName = filteredGFFFileName;
			
			if(!Utils.IsFile(filteredInfoFileName))
			{
				System.err.println("ERROR: Invalid info file '" + filteredInfoFileName + "'!!");
				System.exit(-1);
			}
			this.filteredInfoFileName = filteredInfoFileName;
		}
		
		// The slots are zeroed explicitly. analyze adds to slot 0 and slot 2, and
		// determineMeanCoverage divides by those same two slots.
		backgroundCount = new int[4];
		for(int i = 0; i < backgroundCount.length; i++)
			backgroundCount[i] = 0;
		if(circosFileName != null)
			this.circosFileName = circosFileName;
		weirdProtFileName = weirdProtFile;
		
		if(genomeFile != null)
			this.genomeFile = new TrieDB(genomeFile);
		
		// A missing loci file is reported through ErrorThrower. The loci are then loaded with
		// ChooseProteins.loadAllLoci, and analyze later matches the first element of each entry
		// against gene names.
		if(selectedLociFileName != null)
		{
			if(!Utils.IsFile(selectedLociFileName))
				ErrorThrower.ThrowError(4, selectedLociFileName);
		}
		if(selectedLociFileName != null)
		{
			selectedLociFile = selectedLociFileName;
			selectedLoci = ChooseProteins.loadAllLoci(selectedLociFile);
		}
		
		// The summary table is only checked for existence here; analyze loads it through
		// AUGUSTUSRunner when the field is non-null.
		if(seqBlastFileName != null)
		{
			if(!Utils.IsFile(seqBlastFileName))
				ErrorThrower.ThrowError(4, seqBlastFileName);
		}
		this.seqBlastFileName = seqBlastFileName;

		// Writing the predicted-sequence analysis needs the summary table, so an output file
		// without -b is rejected. The reverse is allowed and still prints counts to stdout.
		if((blastAnalysisOutFile != null) && (seqBlastFileName == null))
			ErrorThrower.ThrowErrorCustum(100,  "Must specify a sequence summary file if you want analysis of predicted sequences");
		
		this.seqAnalysisOutFile = blastAnalysisOutFile;
	}
	
	/**
	 * Reads the options, checks the required ones and the filtered triple, builds the analyzer
	 * with all fourteen values and runs analyze once.
	 */
	public static void main(String[] args)
	{
		// The two arrays pair by position: each boolean belongs to the option at the same index.
		// Only -o is false, and -o is also the only flag the usage text lists without a [FILE] or
		// [TYPE] argument.
		String options[] = new String[]{"-r","-t","-k","-o","-w","-g","-j","-i","-f","-a","-c","-q","-l","-b","-e"};
		boolean       values[]  = new boolean[]{true, true, true, false, true, true, true, true, true, true, true, true, true, true, true};
		Hashtable     CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		String        protFileName, proteomeFileName, filteredFileName,
					  gffFileName, infoFileName,filteredGFFFileName, filteredInfoFileName, genomeFile;
		
		// If any of the four required options is missing, the usage text is printed and the
		// process exits with status 0.
		if(!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-t") ||
			!CommandLineArgs.containsKey("-g") || !CommandLineArgs.containsKey("-i"))
		{
			System.err.println("ERROR: Must specify an input file, a proteome file, an info file, and a proteome GFF file!");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		
		protFileName = (String)CommandLineArgs.get("-r");
		proteomeFileName = (String)CommandLineArgs.get("-t");
		gffFileName = (String)CommandLineArgs.get("-g");
		infoFileName = (String)CommandLineArgs.get("-i");
		genomeFile = null;
		filteredFileName = null;
		filteredGFFFileName = null;
		filteredInfoFileName = null;
		String selectedLociFileName = null;
		String seqBlastFileName = null;
		String seqAnalysisOutFile = null;
		if(CommandLineArgs.containsKey("-k"))
			filteredFileName = (String)CommandLineArgs.get("-k");
		if(CommandLineArgs.containsKey("-j"))
			filteredGFFFileName = (String)CommandLineArgs.get("-j");
		if(CommandLineArgs.containsKey("-f"))
			filteredInfoFileName = (String)CommandLineArgs.get("-f");
		if(CommandLineArgs.containsKey("-l"))
			selectedLociFileName = (String)CommandLineArgs.get("-l");
		if(CommandLineArgs.containsKey("-b"))
			seqBlastFileName = (String)CommandLineArgs.get("-b");
		if(CommandLineArgs.containsKey("-e"))
			seqAnalysisOutFile = (String)CommandLineArgs.get("-e");
		String restrictedType = null;
		if(CommandLineArgs.containsKey("-q"))
			restrictedType = (String)CommandLineArgs.get("-q");
		
		// The three filtered inputs go together, so this test fires when at least one of them is
		// given but not all. For example, -k and -j without -f print an error and return before
		// anything is loaded.
		if((filteredFileName != null || filteredGFFFileName != null || filteredInfoFileName != null) &&
		   (filteredFileName == null || filteredGFFFileName == null || filteredInfoFileName == null))
		{
			System.out.println("ERROR: Must specify a filtered protein sequence file, info file, and filtered GFF file (or " +
							   "none)\n");
			return;
		}
		
		if(CommandLineArgs.containsKey("-a"))
			genomeFile = (String)CommandLineArgs.get("-a");
		KnownProteomeAnalyzer ca;
		// -o is accepted but only produces a warning; no statistics on unidentified proteins are
		// gathered.
		if(CommandLineArgs.containsKey("-o"))
			System.out.println("WARNING: Argument '-o' is not supported at this time");
		String circosFileName = null;
		if(CommandLineArgs.containsKey("-c"))
			circosFileName = (String)CommandLineArgs.get("-c");
		String weirdProtFile = null;
		if(CommandLineArgs.containsKey("-w"))
			weirdProtFile = (String)CommandLineArgs.get("-w");
		ca = new KnownProteomeAnalyzer(protFileName, proteomeFileName, gffFileName,
				 infoFileName, filteredFileName, filteredGFFFileName, filteredInfoFileName,
				 circosFileName, genomeFile, weirdProtFile, restrictedType,
				 selectedLociFileName, seqBlastFileName, seqAnalysisOutFile);
		// analyze must follow construction, because it builds the name sets that every report
		// method reads.
		ca.analyze();
		
		
	}
	
	/**
	 * Perform the analysis
	 */
	private void analyze()
	{
		/**
		 * Gather general background information
		 */
		int numFilteredProteins = 0;
		// workingNames starts as every protein in the working trie. The optional type restriction
		// and the removal of filtered proteins below shrink it in place, and every later statistic
		// reads the final set.
		workingNames = wholeProteome.getAllProteinNames();
		workingSelectedNames = new HashSet();
		if(restrictedType != null)
			workingNames = RestrictToType(workingNames, workingInfoFileName);
		// Gene names come from the info file; a protein that file does not list ends the process
		// inside getGeneNames.
		workingGeneNames = getGeneNames(workingNames, workingInfoFileName);
		System.out.println("Working proteome full: " + workingNames.size() + " proteins in " +
			workingGeneNames.size() + " genes");
		filteredNames = null;
		filteredSelectedNames = null;
		if(filteredProteome != null)
		{
			filteredNames = filteredProteome.getAllProteinNames();
			if(restrictedType != null)
				filteredNames = RestrictToType(filteredNames, filteredInfoFileName);
			filteredGeneNames = getGeneNames(filteredNames, filteredInfoFileName);
			numFilteredProteins = filteredNames.size();
			// Proteins that are also in the filtered proteome are taken out of the working set, so
			// the two sets are disjoint. The working gene set is then rebuilt, because the earlier
			// one still holds genes of the removed proteins. Example: 1000 working proteins, 300
			// of them in the filtered trie, leave 700.
			workingNames.removeAll(filteredNames);
			workingGeneNames = getGeneNames(workingNames, workingInfoFileName);
			filteredSelectedNames = new HashSet();
		}
		int numWorkingProteins = workingNames.size();
		System.out.println("Working Proteome: " + numWorkingProteins + " proteins in " +
			workingGeneNames.size() + " genes");
		if(filteredProteome != null)
			System.out.println("FilteredProteome: " + numFilteredProteins + " proteins in " +
				filteredGeneNames.size() + " genes");
		
		// The first element of each selected entry is a full header, which
		// TrieDB.getProteinNameFromFull reduces to the name used in the sets. An entry found in
		// neither set, such as one dropped by the type restriction, is not counted.
		for(int j = 0; j < selectedProteins.size(); j++)
		{
			Object[] info = (Object[])selectedProteins.get(j);
			String pName = TrieDB.getProteinNameFromFull((String)info[0]);
			if(workingNames.contains(pName))
			{
				backgroundCount[0]++;
				workingSelectedNames.add(pName);
			}
			else if(filteredProteome != null && filteredNames.contains(pName))
			{
				backgroundCount[2]++;
				filteredSelectedNames.add(pName);
			}
		}
		System.out.println("\n-----Selected Proteins-----");
		// The ratios use double division, so an empty working set prints NaN or Infinity instead
		// of throwing.
		System.out.println("Selected working proteome: " + backgroundCount[0] +
			"/" + numWorkingProteins + " = " + (double)backgroundCount[0]/(double)numWorkingProteins);
		if(filteredProteome != null)
			System.out.println("Selected filtered proteome: " + backgroundCount[2] + 
			"/" + numFilteredProteins + " = " + (double)backgroundCount[2]/(double)numFilteredProteins);

		workingsSelectedGeneNames = getGeneNames(workingSelectedNames, workingInfoFileName);
		System.out.println("Selected working genes: " + workingsSelectedGeneNames.size());
		if(filteredProteome != null)
		{
			filteredSelectedGeneNames = getGeneNames(filteredSelectedNames, filteredInfoFileName);
			System.out.println("Selected filtered genes: " + filteredSelectedGeneNames.size());
		}
		
		//now get loci info
		int geneCount[] = new int[2];
		selectedWorkingLociNames = new HashSet();
		selectedFilteredLociNames = new HashSet();
		// geneCount[0] counts loci found among working genes and geneCount[1] those found among
		// filtered genes. The loop body never runs without a loci file, because selectedLoci stays
		// null.
		Utils.initializeIntArray(geneCount, 0);
		for(int j = 0; selectedLoci != null && j < selectedLoci.size(); j++)
		{
			Object[] info = (Object[])selectedLoci.get(j);
			String pName = TrieDB.getProteinNameFromFull((String)info[0]);
			// Loci are matched against gene names, not protein names. A gene can sit in both gene
			// sets when only some of its proteins were filtered; such a locus counts only for the
			// working set.
			if(workingGeneNames.contains(pName))
			{
				geneCount[0]++;
				selectedWorkingLociNames.add(pName);
			}
			else if(filteredProteome != null && filteredGeneNames.contains(pName))
			{
				geneCount[1]++;
				selectedFilteredLociNames.add(pName);
			}
		}
		System.out.println("\n------Loci selected -----");
		System.out.println("Loci in working set: " + geneCount[0]);
		System.out.println("Loci in filtered set: " + geneCount[1]);
		System.out.println("Total locis: " + (geneCount[0]+ geneCount[1]));
		
		/**
		 * Find the coverage of the proteomes
		 */
		determineAAsInSets();
		// These reports read workingNames, workingSelectedNames and their filtered counterparts,
		// so they must come after the set building above.
		determineMeanProteinLength();
		determineStartAA();
		/**
		 * Write circos file if specified
		 */
		if(circosFileName != null)
		{
			// writeCircosFile groups the selected proteins that are linked by shared peptides and
			// prints how many groups there are of each size.
			writeCircosFile();
		}
		
		// determineSourceInfo returns the selected protein-coding proteins whose CDS status is not
		// good; with -w they are written to the weird protein file.
		HashSet weirdProteins = determineSourceInfo();
		// getProteinLocations writes both the weird protein file and a fasta file of the same
		// proteins next to it.
		if(weirdProtFileName != null)
			getProteinLocations(weirdProteins);
		
		/**
		 * Investigate predicted gene annotations
		 */
		if(seqBlastFileName != null)
		{
			// Maps each gene name to its list of tab-separated summary lines, in the layout
			// compareToBlastResults reads.
			Hashtable sequenceSummary = AUGUSTUSRunner.loadSequenceSummaryTable(seqBlastFileName);
			System.out.println("\n----- Predicted Sequences -----");
			System.out.println("Total genes: " + sequenceSummary.size());
			ArrayList lines = new ArrayList();
			FileWriter f = null;
			
			// The writer is opened only with -e, and every later write and the final close are
			// guarded by the same test.
			if(seqAnalysisOutFile != null)
				f = Utils.openFileWriter(seqAnalysisOutFile);
			// Lists of proteins per gene from the working info file, used to look up the annotated
			// proteins of each gene.
			Hashtable genes2Proteins = ObnoTix.loadTranslationFileMany(workingInfoFileName,  1, 3);
			System.out.println("DEBUG: total genes in translation table: " + genes2Proteins.size());
			// With a loci file, the selected rows come from the chosen loci; otherwise they come
			// from the genes of the selected working proteins.
			if(selectedLociFile != null)
				lines = compareToBlastResults(selectedWorkingLociNames, genes2Proteins, sequenceSummary);
			else
				lines = compareToBlastResults(workingsSelectedGeneNames, genes2Proteins, sequenceSummary);
			System.out.println("Selected working set genes: " + lines.size());
			if(seqAnalysisOutFile != null)
			{
				for(int i = 0; i < lines.size(); i++)
				{
					String line = (String)lines.get(i);
					// Each row is tagged with its group, one of selectedWS, WS, selectedFS or FS,
					// so all four groups can share one output file.
					line = "selectedWS\t" + line + "\n";
					Utils.writeLine(f, seqAnalysisOutFile, line);
				}
			}
			lines.clear();
			
			// The full working gene set, selected and unselected alike, forms the WS rows.
			lines = compareToBlastResults(workingGeneNames, genes2Proteins, sequenceSummary);
			System.out.println("Working set genes: " + lines.size());
			if(seqAnalysisOutFile != null)
			{
				for(int i = 0; i < lines.size(); i++)
				{
					String line = (String)lines.get(i);
					line = "WS\t" + line + "\n";
					Utils.writeLine(f, seqAnalysisOutFile, line);
				}
			}
				
			// This runs only when a filtered proteome was given, since it needs the filtered info
			// file name and name sets.
			if(filteredProteome != null)
			{
			// The translation table is reloaded from the filtered info file, because the filtered
			// gene names are found there.
			genes2Proteins = ObnoTix.loadTranslationFileMany(filteredInfoFileName,  1, 3);
			System.out.println("DEBUG: total genes in translation table: " + genes2Proteins.size());
			lines.clear();
			if(selectedLociFile != null)
				lines = compareToBlastResults(selectedFilteredLociNames, genes2Proteins, sequenceSummary);
			else
				lines = compareToBlastResults(filteredSelectedGeneNames, genes2Proteins, sequenceSummary);
			System.out.println("Selected filtered set genes: " + lines.size());
			if(seqAnalysisOutFile != null)
			{
				for(int i = 0; i < lines.size(); i++)
				{
					String line = (String)lines.get(i);
					line = "selectedFS\t" + line + "\n";
					Utils.writeLine(f, seqAnalysisOutFile, line);
				}
			}
			lines.clear();
			lines = compareToBlastResults(filteredGeneNames, genes2Proteins, sequenceSummary);
			System.out.println("Filtered set genes: " + lines.size());
			if(seqAnalysisOutFile != null)
			{
				for(int i = 0; i < lines.size(); i++)
				{
					String line = (String)lines.get(i);
					line = "FS\t" + line + "\n";
					Utils.writeLine(f, seqAnalysisOutFile, line);
				}
			
			}
			}
			// The writer is opened and closed on the same -e test, so no handle is left open when
			// -e is absent.
			if(seqAnalysisOutFile != null)
				Utils.closeFileWriter(f, seqAnalysisOutFile);
		}
		
	}
	
	/**
	 * For each gene that has rows in the summary table, counts its predicted transcripts, how many
	 * of them equal an annotated protein sequence, and how many have peptide support. It returns
	 * one tab-separated row per such gene; genes absent from the summary give no row.
	 */
	private ArrayList compareToBlastResults(HashSet geneNames, Hashtable genes2Proteins, Hashtable sequenceSummary)
	{
		ArrayList lines = new ArrayList();
		String geneNameArray[] = Utils.ConvertHashSetToStringArray(geneNames);
		
		for(int i = 0; i < geneNameArray.length; i++)
		{
			if(sequenceSummary.containsKey(geneNameArray[i]))
			{
				int transThatMatchAnn = 0;
				int transWithNovelPep = 0;
				
				ArrayList blastTrans = (ArrayList)sequenceSummary.get(geneNameArray[i]);
				String predSeqs[] = new String[blastTrans.size()];
				
				for(int k = 0; k < blastTrans.size(); k++)
				{
					String summaryLine = (String)blastTrans.get(k);
					// Column 7 of a summary line holds the predicted protein sequence and column 3
					// a peptide count; a count above zero marks the prediction as having peptide
					// support.
					String bits[] = summaryLine.split("\t");
					String seq = bits[7];
					predSeqs[k] = seq;
					int pepsObeyed = Integer.parseInt(bits[3]);
					if(pepsObeyed > 0)
						transWithNovelPep++;
				}				
				// Every gene that reaches this line must have an entry in genes2Proteins.
				// Annotated sequences are always read from the working trie, whatever set the gene
				// came from.
				ArrayList annotatedTrans = (ArrayList)genes2Proteins.get(geneNameArray[i]);
				for(int j = 0; j < annotatedTrans.size();j++)
				{
					String annotatedProteinName = (String)annotatedTrans.get(j);
					String annotatedProteinSeq = wholeProteome.getProteinSequence(wholeProteome.getProteinIDFromPartial(annotatedProteinName));
					
					for(int k = 0; k < predSeqs.length; k++)
					{
						// The comparison ignores case and counts pairs, so one prediction equal to
						// two identical annotated isoforms adds 2. Example: 2 annotated isoforms
						// and 3 predictions, one of which equals the first isoform, give
						// transThatMatchAnn 1.
						if(annotatedProteinSeq.equalsIgnoreCase(predSeqs[k]))
							transThatMatchAnn++;
					}
				}
				
				// The row holds the gene, the annotated count, the predicted count, the matching
				// pairs and the predictions with peptide support. The example above, with one
				// supported prediction, gives 'gene 2 3 1 1'.
				String infoLine = geneNameArray[i] + "\t" + annotatedTrans.size() + "\t" + predSeqs.length + "\t" + transThatMatchAnn + "\t" + transWithNovelPep;
				lines.add(infoLine);
			}
		}
		
		
		return lines;
	}
	
	/**
	 * Get gene names from protein names
	 * @param pNames
	 * @param translationFile
	 * @return
	 */
	private  HashSet getGeneNames(HashSet pNames, String translationFile)
	{
		// Turns protein names into the set of their genes, so isoforms of one gene collapse into
		// one entry; three proteins of the same gene give a set of size 1.
		String vals[] = Utils.ConvertHashSetToStringArray(pNames);
		// Lookups use the lowercase protein name, so the table built from info columns 3 and 1
		// must be keyed in lowercase for a match.
		Hashtable conversion = ObnoTix.loadTranslationFile(translationFile, 3, 1);
		HashSet ret = new HashSet();
		for(int i = 0; i < vals.length; i++)
		{
			if(conversion.containsKey(vals[i].toLowerCase()))
				ret.add((String)conversion.get(vals[i].toLowerCase()));
			else
			{
				// A protein with no gene in the table ends the whole process with status 0.
				System.err.println("ERROR: Cannot find gene for protein '" + vals[i].toLowerCase());
				System.exit(0);
			}
		}
		
		return ret;
	}
	
	/**
	 * Remove all proteins not having a specified type of evidence
	 * @param proteinNames
	 * @param infoFileName
	 */
	private HashSet RestrictToType(HashSet proteinNames, String infoFileName)
	{
		// Filters proteinNames in place while reading the info file line by line, and returns the
		// same set object, so any caller holding the set also sees the removals.
		int initCount = proteinNames.size();
		BufferedReader buf = null;
		String line = null;
		int removedCount = 0;
		
		try
		{
			buf = new BufferedReader(new FileReader(infoFileName));
			// An IOException on opening or reading the file is reported through ErrorThrower.
			line = buf.readLine();
		}
		catch(IOException e)
		{
			ErrorThrower.ThrowError(5, infoFileName);
		}

		while(line != null)
		{
			line = line.trim();
			
			// Blank lines and lines starting with '#' are skipped. The next line has to be read
			// before continue, or the loop would handle the same line forever.
			if(line.length() == 0 || line.charAt(0) == '#')
			{
				try
				{
					line = buf.readLine();
				}
				catch(IOException e)
				{
					ErrorThrower.ThrowError(6, infoFileName);
				}
				continue;
			}
			// Info lines are tab-separated: column 3 names the protein and column 10 lists its
			// evidence types separated by '|'. Example: with -q est, a protein whose column 10 is
			// 'est|cdna' stays and one with 'cdna' alone is removed.
			String[] bits = line.split("\t");
			String pName = bits[3];
			String[] typeInfo = bits[10].split("[|]");
			// A negative index means the type is absent. Proteins the info file never lists stay
			// in the set, and a line naming a protein not in the set changes nothing and is not
			// counted.
			int index = Utils.FindStringInArray(typeInfo, restrictedType);
			if(index < 0)
			{
				if(proteinNames.remove(pName))
				{
					removedCount ++;
				}
			}
	
			try
			{
				line = buf.readLine();
			}
			catch(IOException e)
			{
				ErrorThrower.ThrowError(6, infoFileName);
			}
		}
	
		try
		{
			buf.close();
		}
		catch(IOException e)
		{
			ErrorThrower.ThrowError(8, infoFileName);
		}
		
		System.out.println("Removed " + removedCount + "/" + initCount + " proteins without evidence from '" + restrictedType + "'");
		
		return proteinNames;
	}

	
	/**
	 * Create a hashtable indexed by transcript name.  Each element in the table 
	 * contains a String array of length 4.  The entries of this array are, in order: <br>
	 * position 0:  uniquely identified peptides, separated by ','
	 * <br>
	 * position 1:  protein coordinates of uniquely identified peptides, separated by ','
	 * <br>
	 * position 2:  shared peptides, separated by ','
	 * <br>
	 * position 3:  protein coordinates of shared peptides, separated by ','
	 * @param tNames
	 * @return
	 */
	private Hashtable getPeptideOnProteinLocations(HashSet tNames)
	{
		// Keys are the lowercase transcript names derived from each selected protein's name; only
		// transcripts in tNames get an entry.
		Hashtable protein2Peptides = new Hashtable();
		for(int i = 0; i < selectedProteins.size(); i++)
		{
			Object[] currProtein = (Object[])selectedProteins.get(i);
			// The protein name is the first space-separated word of the entry's header.
			String pName = ((String)currProtein[0]).split(" ")[0];
			String tName = RalreVel.getMaizeTranscriptNameFromProtein(pName).toLowerCase();
			if(tNames.contains(tName))
			{
				//we need to grab the peptides
				String peptides = "";
				String pepCoords = "";
				String sharedPeptides = "";
				String sharedPepCoords = "";
				int protID = wholeProteome.getProteinIDFromPartial(pName);
				String protSeq = wholeProteome.getProteinSequence(protID);
				// Element 3 of a selected entry holds the unique peptides and element 4 the shared
				// ones. Either may be null, and its two slots then stay empty strings.
				if(currProtein[3] != null)
				{
					String t[] = (String[])currProtein[3];
					
					for(int j = 0; j < t.length; j++)
					{
						// Coordinates are 0-based with an exclusive end and come from the first
						// occurrence: peptide 'TAY' in 'MKTAYIAK' starts at 2 and is written
						// '2-5'. A peptide not found in its protein ends the process with status
						// -1.
						int start = protSeq.indexOf(t[j]);
						if(start < 0)
						{
							System.err.println("ERROR: Unable to find peptide '" + t[j]+ "' in protein " + pName);
							System.exit(-1);
						}
						pepCoords += start + "-" + (start + t[j].length()) + ",";
						
					}
					
					
							
					peptides = Utils.JoinStringArray(t,",");
					// Drops the comma left after the last coordinate pair.
					pepCoords = pepCoords.substring(0, pepCoords.length() - 1);
				}
				
				if(currProtein[4] != null)
				{
					String t[] = (String[])currProtein[4];
					
					for(int j = 0; j < t.length; j++)
					{
						int start = protSeq.indexOf(t[j]);
						if(start < 0)
						{
							System.err.println("ERROR: Unable to find peptide '" + t[j]+ "' in protein " + pName);
							System.exit(-1);
						}
						sharedPepCoords += start + "-" + (start + t[j].length())  + ",";
					}
					sharedPeptides  = Utils.JoinStringArray(t,",");
					
					sharedPepCoords = sharedPepCoords.substring(0, sharedPepCoords.length() - 1);
				}
				
				String peps[] = new String[4];
				peps[0] = peptides;
				peps[1] = pepCoords;
				peps[2] = sharedPeptides;
				peps[3] = sharedPepCoords;
				// If two selected proteins map to the same transcript, the later one replaces the
				// earlier entry.
				protein2Peptides.put(tName, peps);

			}
		}
		
		return protein2Peptides;
	}
	
	/**
	 * Get the gene locations of the given proteins and write them, with the
	 * genomic peptide information, to the weird protein file.  The corresponding
	 * protein sequences are written to a fasta file.
	 * @param pNamesToInvestigate
	 */
	private void getProteinLocations(HashSet pNamesToInvestigate)
	{
		int ntPad = 0;
		// Names are lowercased before they are turned into transcript names, in line with the
		// lowercase transcript keys that getPeptideOnProteinLocations builds.
		System.out.println("pNames: " + pNamesToInvestigate.size());
		
		//returns an array list of locus coordinates
		HashSet tNames = RalreVel.getTranscriptNamesFromProteinNames(Utils.toLowerCase(pNamesToInvestigate));
		// Each element of the returned list is one GFF row, split into columns that are indexed
		// through GFFFile.GFFColumns.
		ArrayList pLocs = GFFFile.getGeneLocationsFromTranscriptNames(workingGFFFileName, tNames);

		System.out.println("tNames: " + tNames.size());
		
		//get the peptide positions on each protein
		Hashtable protein2Peptides = getPeptideOnProteinLocations(tNames);
		System.out.println("Loaded " + protein2Peptides.size() + " proteins with peptide info");
		
		//now convert these to genomic coords
		Hashtable protein2Peptides_gCoords = getPeptideGenomicCoords(protein2Peptides);
		
		FileWriter f = null;
		FileWriter fastaWriter = null;
		String baseName = Utils.GetFileNameNoExtension(weirdProtFileName) + ".fasta";
		
		// If the derived fasta name equals the weird file's own name, '.2.fasta' is used instead,
		// so the two writers never open the same file.
		if(baseName.equals(weirdProtFileName))
			baseName = Utils.GetFileNameNoExtension(weirdProtFileName) + ".2.fasta";
			
		try
		{
			f = new FileWriter(weirdProtFileName);
			f.write("#ProteinName\tChrNum\tRegionStart\tRegionEnd\tStrand\tPeptideSeqs\tSplicedSeqs\tRegions\n");
			
			fastaWriter = new FileWriter(baseName);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return;
		}
		
		for(int i = 0; i < pLocs.size(); i++)
		{
			String els[] = (String[])pLocs.get(i);
			// The GFF 'id' attribute names the transcript and is the key into the genomic peptide
			// table.
			Hashtable atts = GFFFile.getAttributesFromCol(els[GFFFile.GFFColumns.Attributes]);
			String geneName = (String)atts.get("id");
			//find the peptides being represented
			String protInfo[] = (String[])protein2Peptides_gCoords.get(geneName);
			//now we write to the weird protein file
			try
			{
				// The last three columns come from slots 1, 2 and 3 of that entry: the
				// splice-marked sequences, the junctions crossed and the genomic coordinates. The
				// table must hold an entry for every id, since protInfo is indexed without a null
				// check.
				f.write(geneName + "\t" + els[GFFFile.GFFColumns.SequenceName]
				             + "\t" + els[GFFFile.GFFColumns.Start] + "\t" + els[GFFFile.GFFColumns.End]
				             + "\t" + els[GFFFile.GFFColumns.Strand] + "\t" + 
				             protInfo[1] + "\t" + protInfo[2] + "\t" + protInfo[3] + "\n");
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return;
			}
			
			//find the protein sequence and write to fasta file
			String pName = RalreVel.getMaizeProteinNameFromTranscript(geneName);
			
			// The fasta record takes its sequence from the working trie, under the protein name
			// derived back from the transcript name.
			int id = wholeProteome.getProteinIDFromPartial(pName);
			String seq = wholeProteome.getProteinSequence(id);
			try
			{
				fastaWriter.write(">" + pName + "\n");
				fastaWriter.write(seq + "\n");
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return;
			}			
		}

		try
		{
			f.close();
			fastaWriter.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Given the input hashtable, creates an output hashtable indexed by
	 * transcript names.  The elements for each transcript entry are:
	 * <br>
	 * position 0:  uniquely identified peptides
	 * <br>
	 * position 1: uniquely identified peptides with splice site markers
	 * (':' between codons, ';' around a split codon)
	 * <br>
	 * position 2: splice junctions crossed by each uniquely identified peptide
	 * <br>
	 * position 3: genomic coordinates of uniquely identified peptides
	 * <br>
	 * position 4: shared peptides
	 * <br> 
	 * position 5: shared peptides crossing a splice site, with splice site markers
	 * <br>
	 * position 6: genomic coordinates of those shared peptides
	 * <br>
	 * position 7: splice junctions crossed by those shared peptides
	 * @param protein2Peptides
	 * @return
	 */
	private Hashtable getPeptideGenomicCoords(Hashtable protein2Peptides)
	{
		// GFFFile.getPeptideCoords returns, per transcript, an array whose slot 0 holds the unique
		// peptides, slot 1 their coordinates, slot 2 the shared peptides, slot 3 their coordinates
		// and slot 4 a flag compared with "1" to pick the direction of the walk.
		Hashtable h = GFFFile.getPeptideCoords(protein2Peptides, workingGFFFileName);
		Hashtable ret = new Hashtable();
		String tNames[] = Utils.GetHashtableKeysString(h);
		// Setting localDebug prints every step and waits for Enter after each peptide.
		boolean localDebug = false;
		for(int i = 0; i < tNames.length; i++)
		{
			if(localDebug)
				System.out.println("looking at " + tNames[i]);
			String pepInfo[] = (String[])h.get(tNames[i]);
			//now get uniq coords on spliced coords
			
			String peptides[] = pepInfo[0].split(",");
			String pepCoords[] = pepInfo[1].split(",");
			String newPepInfo[] = new String[8];
			newPepInfo[0] = pepInfo[0];
			// Slots 1 to 7 start as empty strings, so the appends below build comma-separated
			// lists.
			for(int j = 1; j < newPepInfo.length; j++)
				newPepInfo[j] = "";
			for(int j = 0; j < peptides.length; j++)
			{
				if(localDebug)
				{
					System.out.println("CurrPep: " + peptides[j]);
					System.out.println("Coords: " + pepCoords[j]);
				}
				String spliceSeq = "";
				String splices = "";
				// A coordinate string containing ';' spans several exon segments, one 'start-end'
				// pair per segment. A single pair means no splice, and the peptide is copied
				// unchanged.
				String s[] = pepCoords[j].split(";");
				if(s.length != 1)
				{
					if(localDebug)
						System.out.println("There are splices!!");
					
					int start = Integer.parseInt(s[0].split("-")[0]);
					int prevEnd = Integer.parseInt(s[0].split("-")[1]);
					int prefix = 0;
					int suffix  = 0;
					// The first segment covers (end - start)/3 whole residues, plus (end -
					// start)%3 leftover bases of a codon cut by the junction.
					int pepIndex = (prevEnd - start)/3;
					
					if(localDebug)
						System.out.println("This exon claims " + pepIndex + " aas");
					//handle this exon
					if(pepInfo[4].equals("1"))
					{
						suffix = (prevEnd - start) % 3;			

						spliceSeq += peptides[j].substring(0,pepIndex);
						if(suffix == 0)
							spliceSeq += ":";
						else
						{
							spliceSeq += ";" + peptides[j].charAt(pepIndex) + ";";
							pepIndex++;
						}
					}
					else
					{
						// Otherwise the walk starts at the peptide's last residue: the same
						// arithmetic takes residues from the end and prepends the markers.
						// Example: segment '500-507' (7 bases) on a 10-residue peptide sets
						// pepIndex to 8 and takes the last two residues, then wraps the cut
						// residue at index 7 in ';', leaving pepIndex at 6.
						prefix = (prevEnd - start) % 3;
						pepIndex = peptides[j].length() - pepIndex;
						if(localDebug)
							System.out.println("seq starts at index " + pepIndex);
						spliceSeq = peptides[j].substring(pepIndex);
						pepIndex--;
						if(prefix == 0)
							spliceSeq = ":" + spliceSeq;
						else
						{
							spliceSeq = ";" + peptides[j].charAt(pepIndex) + ";" + spliceSeq;
							pepIndex--;
						}
						
					}
				

					
					// Each later segment first records its junction, then takes (3 - leftover) % 3
					// bases to finish the cut codon, and copies only the whole residues that
					// remain. Continuing the forward example with '200-230': leftover 1 gives
					// prefix 2, ntLength 30 and suffix (30-2)%3 = 1, so (30-1-2)/3 = 9 residues, E
					// to M, are appended.
					for(int k = 1; k < s.length; k++)
					{
						start = Integer.parseInt(s[k].split("-")[0]);
						if(pepInfo[4].equals("1"))
						{
							// Forward junctions are written as 'previousEnd-nextStart' followed by
							// a space; the whole string is trimmed once the peptide is done.
							splices += prevEnd + "-" + start + " ";
							prefix = (3 - suffix) % 3;
						}
						else
						{
							splices += start + "-" + prevEnd;
							suffix = (3 - prefix) % 3;
							
						}
						
							
						
						prevEnd = Integer.parseInt(s[k].split("-")[1]);
						int ntLength = prevEnd - start;
						if(pepInfo[4].equals("1"))
							suffix = (ntLength - prefix) % 3;
						else
							prefix = (ntLength - suffix) % 3;
						
						int aaLength = (ntLength - suffix - prefix)/3;
						
						//add the aa length
						while(aaLength > 0)
						{
							if(pepInfo[4].equals("1"))
							{
								spliceSeq += peptides[j].charAt(pepIndex);
								pepIndex++;
							}
							else
							{
								spliceSeq = peptides[j].charAt(pepIndex) + spliceSeq;
								pepIndex--;
							}
							
							aaLength--;
						}
					}
				}
				else
				{
					spliceSeq = peptides[j];
					if(localDebug)
						System.out.println("No splicing!!");
				}
				if(localDebug)
				{					
					System.out.println(spliceSeq);
					System.out.println(pepCoords[j]);
					System.out.println(splices.trim());
					Utils.WaitForEnter();
				}
				// Each unique peptide adds one entry to slots 1, 2 and 3 even when it is
				// unspliced; slot 2 then gets an empty entry between commas.
				newPepInfo[1] +=spliceSeq + ",";
				newPepInfo[3] += pepCoords[j] + ",";
				newPepInfo[2] += splices.trim() + ",";
			}
			
			// Strips the final comma from each list. Slot 0 keeps the original unique peptide list
			// unchanged.
			newPepInfo[1] = newPepInfo[1].substring(0, newPepInfo[1].length() - 1);
			newPepInfo[2] = newPepInfo[2].substring(0, newPepInfo[2].length() - 1);
			newPepInfo[3] = newPepInfo[3].substring(0, newPepInfo[3].length() - 1);
			
			//do the same for shared peptides
			if(pepInfo[2].length() > 0)
			{
				peptides = pepInfo[2].split(",");
				pepCoords = pepInfo[3].split(",");
				newPepInfo[4] = pepInfo[2];
				
				for(int j = 0; j < peptides.length; j++)
				{
					String spliceSeq = "";
					String splices = "";
					String s[] = pepCoords[j].split(";");
					if(s.length != 1)						
					{
						//handle the first exon
						int start = Integer.parseInt(s[0].split("-")[0]);
						int prevEnd = Integer.parseInt(s[0].split("-")[1]);
						int prefix = 0;
						int suffix  = 0;
						
						int pepIndex = (prevEnd - start)/3;
						
						//handle this exon
						if(pepInfo[4].equals("1"))
						{
							suffix = (prevEnd - start) % 3;			

							spliceSeq += peptides[j].substring(0,pepIndex);
							if(suffix == 0)
								spliceSeq += ":";
							else
							{
								spliceSeq += ";" + peptides[j].charAt(pepIndex) + ";";
								pepIndex++;
							}
						}
						else
						{
							prefix = (prevEnd - start) % 3;
							pepIndex = peptides[j].length() - pepIndex;
							spliceSeq = peptides[j].substring(pepIndex);
							pepIndex--;
							if(prefix == 0)
								spliceSeq = ":" + spliceSeq;
							else
							{
								spliceSeq = ";" + peptides[j].charAt(pepIndex) + ";" + spliceSeq;
								pepIndex--;
							}
							
						}
	
						
						for(int k = 1; k < s.length; k++)
						{
							start = Integer.parseInt(s[k].split("-")[0]);							
							if(pepInfo[4].equals("1"))
							{
								splices += prevEnd + "-" + start + " ";
								prefix = (3 - suffix) % 3;
							}
							else
							{
								splices += start + "-" + prevEnd;
								suffix = (3 - prefix) % 3;
								
							}
							
								
							
							prevEnd = Integer.parseInt(s[k].split("-")[1]);
							int ntLength = prevEnd - start;
							if(pepInfo[4].equals("1"))
								suffix = (ntLength - prefix) % 3;
							else
								prefix = (ntLength - suffix) % 3;
							
							int aaLength = (ntLength - suffix - prefix)/3;
							
							//add the aa length
							while(aaLength > 0)
							{
								if(pepInfo[4].equals("1"))
								{
									spliceSeq += peptides[j].charAt(pepIndex);
									pepIndex++;
								}
								else
								{
									spliceSeq = peptides[j].charAt(pepIndex) + spliceSeq;
									pepIndex--;
								}
								
								aaLength--;
							}
						}
						
						
						newPepInfo[5] +=spliceSeq + ",";
						newPepInfo[6] += pepCoords[j] + ",";
						newPepInfo[7] += splices.trim() + ",";
					}
					else
						spliceSeq += peptides[j];
				}
				
				// Drops the trailing comma; if no shared peptide crosses a splice site, slots 5 to 7
				// stay empty.
				newPepInfo[5] = newPepInfo[5].substring(0, Math.max(0, newPepInfo[5].length() - 1));
				newPepInfo[6] = newPepInfo[6].substring(0, Math.max(0, newPepInfo[6].length() - 1));
				newPepInfo[7] = newPepInfo[7].substring(0, Math.max(0, newPepInfo[7].length() - 1));
			}
			
			// Every transcript from the coordinate table gets an entry, including one whose
			// shared-peptide slots stayed empty.
			ret.put(tNames[i], newPepInfo);
		}
		
		return ret;
	}
	
	/**
	 * Reads the working info file once and prints tallies of how many evidence sources each
	 * protein has, how often each source occurs, and counts per CDS status and per biotype, each
	 * split four ways. Returns the selected working proteins that are protein_coding with a status
	 * other than 'good', or null if reading fails.
	 */
	private HashSet determineSourceInfo()
	{
		// Slot n counts proteins with n sources, and the last of the nine slots collects 8 or
		// more. Example: 'a|b|c' adds to slot 3, and twelve sources add to slot 8.
		int workingSourcesCounts[] = new int[9];
		workingSourcesCounts = Utils.initializeIntArray(workingSourcesCounts, 0);
		int workingSelectedSourcesCounts[] = new int[9];
		workingSelectedSourcesCounts = Utils.initializeIntArray(workingSelectedSourcesCounts, 0);
		HashSet workingProteinsToInvestigate = new HashSet();
		int filteredSourcesCounts[] = null;
		int filteredSelectedSourcesCounts[] = null;
		if(filteredProteome != null)
		{
			filteredSourcesCounts = new int[9];
			filteredSourcesCounts = Utils.initializeIntArray(filteredSourcesCounts, 0);
			filteredSelectedSourcesCounts = new int[9];
			filteredSelectedSourcesCounts = Utils.initializeIntArray(filteredSelectedSourcesCounts, 0);
		}
		
		// Each map ties a source, status or biotype string to four counters: [0] working, [1]
		// working selected, [2] filtered, [3] filtered selected.
		Hashtable sourceNames = new Hashtable();
		Hashtable cdsStatus = new Hashtable();
		Hashtable biotypes = new Hashtable();
		
		BufferedReader buf = null;
		String line = null;
		try
		{
			buf = new BufferedReader(new FileReader(workingInfoFileName));
			line = buf.readLine();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
		
		while(line != null)
		{
			line = line.trim();
			if(line.length() == 0 || line.charAt(0) == '#')
			{
				try
				{
					line = buf.readLine();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					return null;
				}
				continue;
			}
			
			// Columns used: 3 is the protein name, 10 the '|'-separated sources, 11 the CDS status
			// and 12 the biotype.
			String bits[] = line.split("\t");
			String pName = bits[3];
			String sources[] = bits[10].split("[|]");
			String status = bits[11];
			String biotype = bits[12];
			boolean workingSelected = false;
			boolean filteredSelected = false;
			boolean working = false;
			boolean filtered = false;
			
			// A protein counts toward the working set or, failing that, the filtered one, never
			// both. A protein in neither set still creates map entries, which stay at zero.
			if(workingNames.contains(pName))
			{
				if(sources.length >= workingSourcesCounts.length)
					workingSourcesCounts[workingSourcesCounts.length - 1]++;
				else
					workingSourcesCounts[sources.length]++;
				working = true;
				if(workingSelectedNames.contains(pName))
				{
					if(sources.length >= workingSelectedSourcesCounts.length)
						workingSelectedSourcesCounts[workingSourcesCounts.length - 1]++;
					else
						workingSelectedSourcesCounts[sources.length]++;
					workingSelected = true;
				}
			}
			else if(filteredProteome != null && filteredNames.contains(pName))
			{
				if(sources.length >= filteredSourcesCounts.length)
					filteredSourcesCounts[filteredSourcesCounts.length - 1]++;
				else
					filteredSourcesCounts[sources.length]++;
				filtered = true;
				if(filteredSelectedNames.contains(pName))
				{
					if(sources.length >= filteredSelectedSourcesCounts.length)
						filteredSelectedSourcesCounts[filteredSourcesCounts.length - 1]++;
					else
						filteredSelectedSourcesCounts[sources.length]++;
					filteredSelected = true;
				}
			}
				
			for(int i = 0; i < sources.length; i++)
			{
				int c[] = null;
				// Source names are trimmed before they are used as keys, so 'est ' and 'est' share
				// a counter.
				String currSource = sources[i].trim();
				if(sourceNames.containsKey(currSource))
					c = (int[])sourceNames.get(currSource);
				else
				{
					c = new int[4];
					c = Utils.initializeIntArray(c,  0);
				}
				
				if(working)
					c[0]++;
				if(workingSelected)
					c[1]++;
				if(filtered)
					c[2]++;
				if(filteredSelected)
					c[3]++;
				// The put is repeated even for an existing key; it stores the same array, which
				// was already updated in place.
				sourceNames.put(currSource, c);
			}
			
			int stat[] = null;
			if(cdsStatus.containsKey(status))
				stat = (int[])cdsStatus.get(status);
			else
			{
				stat = new int[4];
				stat = Utils.initializeIntArray(stat, 0);
			}
			if(working)
				stat[0]++;
			if(workingSelected)
				stat[1]++;
			if(filtered)
				stat[2]++;
			if(filteredSelected)
				stat[3]++;
			cdsStatus.put(status, stat);
			
			int t[] = null;
			if(biotypes.containsKey(biotype))
				t = (int[])biotypes.get(biotype);
			else
			{
				t = new int[4];
				t = Utils.initializeIntArray(t, 0);
			}
			if(working)
				t[0]++;
			if(workingSelected)
				t[1]++;
			if(filtered)
				t[2]++;
			if(filteredSelected)
				t[3]++;
			biotypes.put(biotype, t);
			
			
			
			try
			{
				// The next line is read before the weird-protein test, but that test uses only the
				// values saved from the current line, so the order does not change the result.
				line = buf.readLine();
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return null;
			}

			//collect selected protein coding proteins whose CDS status is not good
			if(workingSelected && biotype.equals("protein_coding") && !status.equals("good"))
				workingProteinsToInvestigate.add(pName);
		}
		
		try
		{
			buf.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}

		System.out.println("\n-----Numbers of evidence sources-----");
		System.out.println("Working Set:");
		for(int i = 0; i < workingSourcesCounts.length; i++)
			System.out.println(" " + i + " sources: " + workingSourcesCounts[i]);
		System.out.println("Working Selected Set:");
		for(int i = 0; i < workingSelectedSourcesCounts.length; i++)
			System.out.println(" " + i + " sources: " + workingSelectedSourcesCounts[i]);
		
		if(filteredProteome != null)
		{
			System.out.println("Filtered Set:");
			for(int i = 0; i < filteredSourcesCounts.length; i++)
				System.out.println(" " + i + " sources: " + filteredSourcesCounts[i]);
			System.out.println("Filtered Selected Set:");
			for(int i = 0; i < filteredSelectedSourcesCounts.length; i++)
				System.out.println(" " + i + " sources: " + filteredSelectedSourcesCounts[i]);
		}
		
		System.out.println("\n----- Sources of Evidence-----");
		// Hashtable enumeration order is unspecified, so these listings can print their keys in
		// any order.
		Enumeration s = sourceNames.keys();
		while(s.hasMoreElements())
		{
			String src = (String)s.nextElement();
			
			int c[] = (int[])sourceNames.get(src);
			System.out.println(src + " " + c[0] + " " + c[1] + " " + c[2] + " " + c[3]);
		}
		
		System.out.println("\n----- CDS Status -----");
		s = cdsStatus.keys();
		while(s.hasMoreElements())
		{
			String src = (String)s.nextElement();
			
			int c[] = (int[])cdsStatus.get(src);
			System.out.println(src + " " + c[0] + " " + c[1] + " " + c[2] + " " + c[3]);
		}
		System.out.println("\n----- BioTypes -----");
		s = biotypes.keys();
		while(s.hasMoreElements())
		{
			String src = (String)s.nextElement();
			
			int c[] = (int[])biotypes.get(src);
			System.out.println(src + " " + c[0] + " " + c[1] + " " + c[2] + " " + c[3]);
		}

		return workingProteinsToInvestigate;
	}
	/**
	 * Groups the selected proteins into connected components, where two proteins are linked when
	 * they share a peptide sequence, and prints how many components there are of each size.
	 */
	private void writeCircosFile()
	{
		//find all connected proteins.  Each protein can have multiple peptides.
		//connected proteins have shared peptides.  Go through each selected protein, and
		//find connected groups
		ArrayList allGroups = new ArrayList();
		// Slot n counts components of n proteins, and slot 99 collects components of 99 or more.
		int allGroupSizes[] = new int[100];
		allGroupSizes = Utils.initializeIntArray(allGroupSizes, 0);
		Hashtable peptideToProtein = new Hashtable();
		
		//get a hashtable of peptide sequences and what proteins they map to
		for(int i = 0; i < selectedProteins.size(); i++)
		{
			Object[] currProtein = (Object[])selectedProteins.get(i);
			
			// Builds an index from each peptide sequence to the list positions of every selected
			// protein that contains it. A protein listing a peptide twice is added twice, which
			// only repeats work in the search.
			String peptideSeqs[] = ChooseProteins.getPeptides(currProtein);
			for(int j = 0; j < peptideSeqs.length; j++)
			{
				
				ArrayList proteinIndexes = null;
				if(peptideToProtein.containsKey(peptideSeqs[j]))
					proteinIndexes = (ArrayList)peptideToProtein.get(peptideSeqs[j]);
				else
					proteinIndexes = new ArrayList();
				proteinIndexes.add(new Integer(i));
				peptideToProtein.put(peptideSeqs[j], proteinIndexes);
			}
		}
		
		//now find subsets of connected proteins
		boolean considered[] = new boolean[selectedProteins.size()];
		Utils.initializeBooleanArray(considered, false);
		ArrayList currPeptides = new ArrayList();
		ArrayList currGroup = null;
		
		for(int i = 0; i < selectedProteins.size(); i++)
		{
			if(considered[i])
				continue;
			
			currGroup = new ArrayList();
			currGroup.add(new Integer(i));
			considered[i] = true;
			String pepSeqs[] = ChooseProteins.getPeptides((Object[])selectedProteins.get(i));
			for(int p = 0; p < pepSeqs.length; p++)
				currPeptides.add(pepSeqs[p]);
			
			// Breadth-first search over peptides: each peptide taken off the queue pulls in every
			// protein that contains it, and each newly added protein queues all of its peptides.
			// Example: proteins 0 and 1 share 'PEPK' and protein 2 shares nothing, giving
			// components {0, 1} and {2}, so slots 2 and 1 each get 1.
			while(currPeptides.size() > 0)
			{
				// This loop empties currPeptides before the next seed, so the one list is reused
				// across seeds.
				String currPep = (String)currPeptides.remove(0);
				ArrayList prots = (ArrayList)peptideToProtein.get(currPep);

				for(int j = 0; j < prots.size(); j++)
				{
					Integer otherP = (Integer)prots.get(j);
					// The membership test scans the group list, so large components cost time in
					// proportion to their size for each protein checked.
					if(!(currGroup.contains(otherP)))
					{
						currGroup.add(otherP);
						considered[otherP.intValue()] = true;
						String otherPeps[] = ChooseProteins.getPeptides((Object[])selectedProteins.get(otherP));
						for(int k = 0; k < otherPeps.length; k++)
							currPeptides.add(otherPeps[k]);
					}
				}
			}
			
			if(currGroup.size()  > 0)
			{
				allGroups.add(currGroup);
				
				if(currGroup.size() >= allGroupSizes.length)
					allGroupSizes[allGroupSizes.length - 1]++;
				else
					allGroupSizes[currGroup.size()]++;
			}
		}
		
		//report the component sizes
		System.out.println("Found " + allGroups.size() + " total components");
		// Prints slots 0 to 98 and then the 99+ slot. Slot 0 stays 0, because every component
		// holds at least its seed.
		for(int i = 0; i < allGroupSizes.length - 1; i++)
			System.out.println(" - Components with " + i + " proteins:" + allGroupSizes[i]);
		System.out.println(" - Components with " + (allGroupSizes.length - 1) + "+ proteins:" + allGroupSizes[allGroupSizes.length - 1]);
		
	}
	
	/**
	 * Determine AA coverage of each of the various proteomes, over all proteins and just in selected proteins
	 */
	private void determineAAsInSets()
	{
		// Counts the residues in each whole set and in its selected subset through
		// TrieDB.getAACount. The 'actual' figures below come from the per-protein coverage values
		// instead.
		int workingSetAACount = wholeProteome.getAACount(workingNames);
		int workingSelectedSetAACount = wholeProteome.getAACount(workingSelectedNames);
		// There is one coverage slot per distinct selected working protein. The slots are filled
		// in selected-list order alongside workingNamesOrdered, which keeps both aligned for
		// getAACoverage; this relies on each selected name occurring once in selectedProteins.
		double workingCoverages[] = new double[workingSelectedNames.size()];
		ArrayList workingNamesOrdered = new ArrayList();
		int filteredSetAACount = 0;
		int filteredSelectedSetAACount = 0;
		double[] filteredCoverages = null;
		ArrayList filteredNamesOrdered = null;
		if(filteredProteome != null)
		{
			filteredSetAACount = filteredProteome.getAACount(filteredNames);
			filteredSelectedSetAACount =  filteredProteome.getAACount(filteredSelectedNames);		
		
			filteredCoverages = new double[filteredSelectedNames.size()];
			filteredNamesOrdered = new ArrayList();
		}
		
		int workingIndex = 0, filteredIndex = 0;
		for(int j = 0; j < selectedProteins.size(); j++)
		{
			Object[] info = (Object[])selectedProteins.get(j);
			String pName = TrieDB.getProteinNameFromFull((String)info[0]);
			if(workingNames.contains(pName))
			{
				// Element 1 of a selected entry is a Double coverage value.
				workingCoverages[workingIndex] = ((Double)info[1]).doubleValue();
				workingNamesOrdered.add(pName);
				workingIndex++;
			}
			else if(filteredProteome != null && filteredNames.contains(pName))
			{
				filteredCoverages[filteredIndex] = ((Double)info[1]).doubleValue();
				filteredNamesOrdered.add(pName);
				filteredIndex++;
			}
		}
		// getAACoverage receives the coverage values and the names in the same order; its int
		// result is printed as the covered residues of the set.
		int workingSetCoverage = wholeProteome.getAACoverage(workingCoverages, workingNamesOrdered);
		
		int filteredSetCoverage = 0;
		if(filteredProteome != null)
			filteredSetCoverage = filteredProteome.getAACoverage(filteredCoverages, filteredNamesOrdered);
		
		System.out.println("Working Proteome AAs: " + workingSetAACount);
		System.out.println("Selected Working Proteome AAs: " + 
			workingSelectedSetAACount + " = " + ((double)workingSelectedSetAACount/(double)workingSetAACount));
		System.out.println("Actual Selected Working Proteome AAs: " + 
				workingSetCoverage + " = " + ((double)workingSetCoverage/(double)workingSetAACount));
		if(filteredProteome != null)
		{
			System.out.println("Filtered Proteome AAs: " + filteredSetAACount);
			System.out.println("Selected Filtered Proteome AAs: " + 
					filteredSelectedSetAACount + " = " + ((double)filteredSelectedSetAACount/(double)filteredSetAACount));
			System.out.println("Actual Selected Filtered Proteome AAs: " + 
					filteredSetCoverage + " = " + ((double)filteredSetCoverage/(double)filteredSetAACount));
		}

	}
	
	/**
	 * Determine which start amino acids are used in the proteomes
	 */
	private void determineStartAA()
	{
		// getStartAACounts returns counts indexed by letter offset from 'A', as the printed labels
		// show, so index 12 is 'M'.
		int workingStartSiteCounts[] = wholeProteome.getStartAACounts(workingNames);
		int filteredStartSiteCounts[] = null;
		if(filteredProteome != null)		
			filteredStartSiteCounts = filteredProteome.getStartAACounts(filteredNames);
		
		int workingSelectedStartSiteCounts[] = wholeProteome.getStartAACounts(workingSelectedNames);
		int filteredSelectedStartSiteCounts[] = null;
		if(filteredProteome != null)	
			filteredSelectedStartSiteCounts = filteredProteome.getStartAACounts(filteredSelectedNames);
		
		// counts holds one pair per set: [0]/[1] working 'M'/other, [2]/[3] working selected,
		// [4]/[5] filtered, [6]/[7] filtered selected.
		double counts[] = new double[8];
		System.out.println("\n-----All Start Sites-----");
		counts = Utils.initializeDoubleArray(counts, 0);
		for(int i = 0; i < workingStartSiteCounts.length; i++)
		{
			//index 12 is 'M'
			if(i == 12)
			{
				counts[0] += workingStartSiteCounts[i];
				counts[2] += workingSelectedStartSiteCounts[i];
				if(filteredProteome != null)
				{
					counts[4] += filteredStartSiteCounts[i];
					counts[6] += filteredSelectedStartSiteCounts[i];
				}
			}
			else
			{
				counts[1] += workingStartSiteCounts[i];
				counts[3] += workingSelectedStartSiteCounts[i];
				if(filteredProteome != null)
				{
					counts[5] += filteredStartSiteCounts[i];
					counts[7] += filteredSelectedStartSiteCounts[i];
				}
			}
			
			String filteredCounts = "";
			if(filteredProteome != null)
				filteredCounts = " " + filteredStartSiteCounts[i] + " " + filteredSelectedStartSiteCounts[i];
			// One row per letter, giving the working and working selected counts and, when a
			// filtered proteome exists, the filtered and filtered selected counts.
			System.out.println(((char)(i + 'A')) + " " + workingStartSiteCounts[i] + " " + 
				workingSelectedStartSiteCounts[i] + filteredCounts);
		}
		System.out.println("\n-----Start Sites-----");
		System.out.println("Working Set: ");
		// Each fraction divides by the set size. Example: 700 working proteins, 665 of them
		// starting with 'M', print 0.95.
		System.out.println(" " + counts[0] + " start with 'M' = " + (double)counts[0]/(double)workingNames.size());
		System.out.println(" " + counts[1] + " start with other = " + (double)((double)counts[1]/(double)workingNames.size()));
		System.out.println("Selected Working Set: ");
		System.out.println(" " + counts[2] + " start with 'M' = " + (double)counts[2]/(double)workingSelectedNames.size());
		System.out.println(" " + counts[3] + " start with other = " + (double)((double)counts[3]/(double)workingSelectedNames.size()));
		if(filteredProteome != null)
		{
			System.out.println("Filtered Set: ");
			System.out.println(" " + counts[4] + " start with 'M' = " + (double)counts[4]/(double)filteredNames.size());
			System.out.println(" " + counts[5] + " start with other = " + (double)((double)counts[5]/(double)filteredNames.size()));
			System.out.println("Selected Filtered Set: ");
			System.out.println(" " + counts[6] + " start with 'M' = " + (double)counts[6]/(double)filteredSelectedNames.size());
			System.out.println(" " + counts[7] + " start with other = " + (double)((double)counts[7]/(double)filteredSelectedNames.size()));
		}
	}
	
	/**
	 * Determine the mean coverage of proteins in sets
	 */
	private void determineMeanCoverage()
	{
		// Sums the coverage value (element 1 of each selected entry) per set and divides by
		// backgroundCount, which analyze filled using the same membership tests. The result is the
		// mean coverage of the selected proteins; a zero count gives NaN.
		double workingSetCoverage = 0;
		double filteredSetCoverage = 0;
			
		for(int j = 0; j < selectedProteins.size(); j++)
		{
			Object[] info = (Object[])selectedProteins.get(j);
			String pName = TrieDB.getProteinNameFromFull((String)info[0]);
			if(workingNames.contains(pName))
			{
				workingSetCoverage += ((Double)info[1]).doubleValue();
			}
			else if(filteredProteome != null && filteredNames.contains(pName))
			{
				filteredSetCoverage += ((Double)info[1]).doubleValue();
			}
		}
		workingSetCoverage /= (double)backgroundCount[0];
		
		if(filteredProteome != null)
			filteredSetCoverage /= (double)backgroundCount[2];
		System.out.println("\n-----Mean Protein Coverage-----");
		System.out.println("Working Set: " + workingSetCoverage);
		if(filteredProteome != null)
			System.out.println("FilteredSet: " + filteredSetCoverage);
	}
	
	/**
	 * Prints the mean protein length of each set and its selected subset, then the mean exon and
	 * intron length and count, read from the GFF file, for the transcripts of those proteins.
	 */
	private void determineMeanProteinLength()
	{
		double meanWorkingLength = 0, meanFilteredLength = 0, selectedWorkingLength= 0,selectedFilteredLength = 0;
		if(filteredProteome != null)
			meanFilteredLength = filteredProteome.getMeanLength(filteredNames);
		meanWorkingLength = wholeProteome.getMeanLength(workingNames);
		
		//now get exon/intron info
		HashSet workingTNames = RalreVel.getTranscriptNamesFromProteinNames(workingNames);
		HashSet selectedWorkingTNames = RalreVel.getTranscriptNamesFromProteinNames(workingSelectedNames);
	
		// Slot 0 of each returned pair is the exon figure and slot 1 the intron figure, as the
		// labels printed below read them.
		double workingExonIntronSizes[] = GFFFile.getMeanExonAndIntronLength(workingGFFFileName, workingTNames);
		double workingSelectedExonIntronSizes[] = GFFFile.getMeanExonAndIntronLength(workingGFFFileName, selectedWorkingTNames);

		double workingExonIntronNums[] = GFFFile.getNumExonsAndIntrons(workingGFFFileName, workingTNames);
		double workingSelectedExonIntronNums[] = GFFFile.getNumExonsAndIntrons(workingGFFFileName, selectedWorkingTNames);
		
		selectedWorkingLength = wholeProteome.getMeanLength(workingSelectedNames);
		
		
		System.out.println("\n-----Mean Protein Lengths-----");
		System.out.println("Working Set: " + meanWorkingLength);
		System.out.println("Selected Working Set: " + selectedWorkingLength + "\n");
		System.out.println("Working Set Exon Length: " + workingExonIntronSizes[0]);
		System.out.println("Working Set Intron Length: " + workingExonIntronSizes[1]);
		System.out.println("Working Set Exon Count: " + workingExonIntronNums[0]);
		System.out.println("Working Set Intron Count: " + workingExonIntronNums[1]);
		System.out.println("Selected Working Set Exon Length: " + workingSelectedExonIntronSizes[0]);
		System.out.println("Selected Working Set Intron Length: " + workingSelectedExonIntronSizes[1]);
		System.out.println("Selected Working Set Exon Count: " + workingSelectedExonIntronNums[0]);
		System.out.println("Selected Working Set Intron Count: " + workingSelectedExonIntronNums[1]);
		if(filteredProteome != null)
		{
			// The combined mean printed at the end weights each set's selected mean by its number
			// of selected proteins and divides by the length of selectedProteins. Example: 100
			// working proteins averaging 300 and 50 filtered ones averaging 400 give (30000 +
			// 20000)/150 = 333.3 when selectedProteins has 150 entries.
			selectedFilteredLength = filteredProteome.getMeanLength(filteredSelectedNames);
			System.out.println("\nFilteredSet: " + meanFilteredLength);
			System.out.println("Selected FilteredSet: " + selectedFilteredLength + "\n");
			//now get exon/intron info
			HashSet filteredTNames = RalreVel.getTranscriptNamesFromProteinNames(filteredNames);
			HashSet selectedFilteredTNames = RalreVel.getTranscriptNamesFromProteinNames(filteredSelectedNames);
		
			double filteredExonIntronSizes[] = GFFFile.getMeanExonAndIntronLength(filteredGFFFileName, filteredTNames);
			double filteredSelectedExonIntronSizes[] = GFFFile.getMeanExonAndIntronLength(filteredGFFFileName, selectedFilteredTNames);

			double filteredExonIntronNums[] = GFFFile.getNumExonsAndIntrons(filteredGFFFileName, filteredTNames);
			double filteredSelectedExonIntronNums[] = GFFFile.getNumExonsAndIntrons(filteredGFFFileName, selectedFilteredTNames);

			System.out.println("Filtered Set Exon Length: " + filteredExonIntronSizes[0]);
			System.out.println("Filtered Set Intron Length: " + filteredExonIntronSizes[1]);
			System.out.println("Filtered Set Exon Count: " + filteredExonIntronNums[0]);
			System.out.println("Filtered Set Intron Count: " + filteredExonIntronNums[1]);
			System.out.println("Selected Filtered Set Exon Length: " + filteredSelectedExonIntronSizes[0]);
			System.out.println("Selected Filtered Set Intron Length: " + filteredSelectedExonIntronSizes[1]);
			System.out.println("Selected Filtered Set Exon Count: " + filteredSelectedExonIntronNums[0]);
			System.out.println("Selected Filtered Set Intron Count: " + filteredSelectedExonIntronNums[1]);
			
			//now get general selected mean length
			System.out.println("\nTotal Selected Mean Length: " + ((selectedWorkingLength*workingSelectedNames.size()) + (selectedFilteredLength*filteredSelectedNames.size()))/selectedProteins.size());
		}
		
	}
	
}
