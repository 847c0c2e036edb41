/*
 * Builds one AUGUSTUS gene-prediction job for each locus named in a novel-event GFF file, runs the
 * jobs, and can summarise the predicted transcripts. main turns command-line options into the
 * constructor, which checks the paths and loads the genome into a TrieDB; run then loads the
 * optional name conversions, known proteome and evidence, and groups the events by locus.
 * getLocusSpans must fill spans before writeFilesForEachSpan, which cuts a FASTA and a hint GFF
 * for each span and fills three index-aligned arrays: commands, locus names and output paths. run
 * executes each non-null command and, when a summary file is set, feeds every output through
 * parseAugustusOutput into a tab-separated summary and a protein FASTA.
 */
package obnoTix;

import basicUtils.GFFFile;
import basicUtils.GFFFile.GFFColumns;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/**
 * Runs augustus on a set of events in a GFF format
 */
public class AUGUSTUSRunner
{

	/**
	 * Padding added on each side of a locus span, and the default for -b. For example, a span of
	 * 1000-2000 becomes 700-2300, and a span starting at 100 is clipped to start at 0.
	 */
	private static final int DEFAULT_SEQ_BUFFER = 300; // The default number of
														// bps outside the
														// evidence locus to add
	private static final int DEFAULT_GENE_COL = 1;// The default gene name
	// column in the
	// conversions file
	private static final int DEFAULT_PROT_COL = 2;// The default GFF prot name
	// column in the
	// conversions file

	public static String usageInfo = "obnoTix.AUGUSTUSRunner version 2012.02.27\n"
			+ "This class creates individual gene prediction problems given an events file\n"
			+ "Usage: java -jar AUGUSTUSRunner.jar\n"
			+ " -g [FILE] FASTA or trie file containing the genome\n"
			+ " -o [DIR] Output directory for all intermediate and gene prediction output\n"
			+ " -i [FILE] Novel event gff file\n"
			+ " -a [FILE] AUGUSTUS executable\n"
			+ " -c [DIR] Path for augustus config\n"
			+ " -s [STR] Species\n"
			+ "(-p [FILE] Known Proteome gff file)\n"
			+ "(-e [FILE/DIR] Other GFF file of evidence (ESTs, homology, etc))\n"
			+ "(-v Run in verbose mode)\n"
			+ "(-b [NUM] Amount of sequence to add outside of evidence boundaries, default: "
			+ AUGUSTUSRunner.DEFAULT_SEQ_BUFFER
			+ " bp)\n"
			+ "(-t [FILE] A file containing conversions from GFF file protein/transcript names to gene names)\n"
			+ "(-q [NUM] The column of the " + " gene name in the conversions file, default is "
			+ AUGUSTUSRunner.DEFAULT_GENE_COL + ")\n"
			+ "(-d [NUM] The column of the GFF protein/transcript name in the conversions file, default is "
			+ AUGUSTUSRunner.DEFAULT_PROT_COL + ")\n"
			+ "(-w [FILE] Write protein summary to file\n"
			+ "(-x Force creation of input files, even if they already exist (default: create files only if they don't exist)\n";

	/**
	 * Path to the genome as given on the command line; it may be a .trie file or a FASTA file.
	 */
	private String sequenceFASTA;
	private String outputDir;
	private String eventGFF;
	private String augustusExec;
	/**
	 * When true, FASTA and hint files that already exist are reused, and AUGUSTUS is not rerun if
	 * its output file exists. The -x flag sets this to false, so everything is rewritten and
	 * rerun.
	 */
	private boolean SkipFileCreation = true; // Use this to skip the creation of
	// input files
	private String[] evidenceFiles = null;
	private String knownProteomeGFFFileName = null;
	/**
	 * Padding applied in writeFilesForEachSpan; the constructor rejects negative values.
	 */
	private int ntBuffer = AUGUSTUSRunner.DEFAULT_SEQ_BUFFER; // The number of
	// bps outside the
	// evidence to fetch
	private boolean verboseMode = false;
	/**
	 * The value is a String array whose element 0 is the start and element 1 is the end, both
	 * parsed as integers in getLocusSpans.
	 */
	private Hashtable knownProteinCoords;// Stores the coords of the known
	// proteins. Indexed by protein name, value is
	// the start and end
	private String[] types = null; // The types of events to look for (null is
	// all)
	private String geneNameConversionFile = null;// An optional file to convert
	// differing gene names
	private int geneNameCol = 1; // The gene name column in the conversions file
	/**
	 * Column index passed with geneNameCol to ObnoTix.loadTranslationFile.
	 */
	private int protNameCol = 2;// The protein name column in the conversions
	// file
	private Hashtable eventLocations = null;
	/**
	 * Maps GFF protein or transcript names to gene names. It stays null when no conversion file is
	 * given, and then names are used unchanged.
	 */
	private Hashtable GFFToGeneMap;
	/**
	 * Each value is an int array in which element 2 is a sequence number from
	 * ObnoTix.getChromosomeNum. That number is turned back into a name with getChromosomeName
	 * whenever files are named or sequences fetched.
	 */
	private Hashtable spans; // contains loci and respective spans. Loci are
	// indexed by gene/locus name, value is [start,
	// end, seqnum], 0 indexed
	private String species;// The species
	/**
	 * Each value is an ArrayList of GFF lines. getOverlappingKnownProteins expects mRNA lines to
	 * precede the CDS lines that belong to them.
	 */
	private Hashtable knownProteinLines;// Stores the lines of the known
	// proteins. Indexed by locus name, value is
	// the line or lines
	private String[] augustusCommands;// The augustus commands to execute (in
	// order they appear in the hashmap)
	private String augustusConfigPath;
	/**
	 * augustusCommands, augustus2Locus and augustusOutputFile share one index, so run can tie each
	 * AUGUSTUS output back to its locus.
	 */
	private String[] augustus2Locus;// Indexed like augustusCommands, the value
	// is the locus name
	private String outputSummaryFile;// The output summary of the protein
	// predictions
	private String[] augustusOutputFile;
	/**
	 * Maps a sequence name to the path of the per-sequence evidence file written by
	 * GFFFile.splitBySeqName; null when no evidence is given.
	 */
	private Hashtable evidenceHash;
	/**
	 * Set only when the species is not in ObnoTix.species. In that case the genome's own sequence
	 * names are used to convert between sequence names and numbers.
	 */
	private String[] contigNames = null;
	/**
	 * Serves the padded subsequences written as AUGUSTUS FASTA input.
	 */
	private TrieDB seqDB; // A trie that contains the genome

	/**
	 * Validates every argument before storing it, reporting a missing file through ErrorThrower
	 * code 1 and a bad numeric value through code 4. Once the object is built, it holds a loaded
	 * genome, an output directory that exists, and resolved evidence file paths.
	 */
	public AUGUSTUSRunner(String seqFile, String outputDir, String eventGFF, String augustusExec,
			String knownProteomeFileName, String evidenceDir, boolean verboseMode, int seqBuffer,
			String geneNameConversionFile, int geneNameCol, int protNameCol, String species,
			String augustusConfigPath, String summaryFileName)
	{
		if (!Utils.IsFile(seqFile))
		{
			ErrorThrower.ThrowError(1, seqFile);
		}
		sequenceFASTA = seqFile;

		// A .trie extension is opened directly. Any other file is first converted by
		// TrieDB.prepDB, and the first returned name is the trie to open.
		String ext = Utils.GetFileExtension(sequenceFASTA);
		seqDB = null;
		if (ext.compareTo(".trie") == 0)
		{// This is a TrieDB
			seqDB = new TrieDB(sequenceFASTA);
		} else
		{// This is a FASTA file- convert it into a Trie
			String[] trieFileName = TrieDB.prepDB(sequenceFASTA, null);
			seqDB = new TrieDB(trieFileName[0]);
		}

		// The output directory is created when it is missing rather than reported as an error,
		// because every intermediate file is written there.
		if (!Utils.IsDir(outputDir))
			Utils.MakeDir(outputDir);
		this.outputDir = outputDir;

		if (!Utils.IsFile(eventGFF))
		{
			ErrorThrower.ThrowError(1, eventGFF);
		}
		this.eventGFF = eventGFF;

		if (!Utils.IsFile(augustusExec))
		{
			ErrorThrower.ThrowError(1, augustusExec);
		}
		this.augustusExec = augustusExec;

		if (knownProteomeFileName != null)
		{
			if (!Utils.IsFile(knownProteomeFileName))
			{
				ErrorThrower.ThrowError(1, knownProteomeFileName);
			}
		}
		knownProteomeGFFFileName = knownProteomeFileName;

		// The evidence argument may be a single file or a directory; a directory contributes every
		// entry that Utils.ListDir returns.
		if (evidenceDir != null)
		{
			if (Utils.IsFile(evidenceDir))
			{
				evidenceFiles = new String[1];
				evidenceFiles[0] = evidenceDir;
			} else if (Utils.IsDir(evidenceDir))
			{
				evidenceFiles = Utils.ListDir(evidenceDir);
			} else
			{
				ErrorThrower.ThrowError(1, evidenceDir);
			}
		}

		this.verboseMode = verboseMode;

		if (seqBuffer < 0)
			ErrorThrower.ThrowError(4, "Sequence buffer must be non-negative");
		ntBuffer = seqBuffer;

		if (geneNameConversionFile != null)
		{
			if (!Utils.IsFile(geneNameConversionFile))
			{// Check this file
				ErrorThrower.ThrowError(1, geneNameConversionFile);
			}
		}
		this.geneNameConversionFile = geneNameConversionFile;

		// Integer.MAX_VALUE passes this check in the same way as any non-negative column number.
		if ((geneNameCol != Integer.MAX_VALUE) && (geneNameCol < 0))
		{
			ErrorThrower.ThrowError(4, "Gene name column must be non-negative");
		}
		this.geneNameCol = geneNameCol;

		if ((protNameCol != Integer.MAX_VALUE) && (protNameCol < 0))
		{
			ErrorThrower.ThrowError(4, "Protein name column must be non-negative");
		}
		this.protNameCol = protNameCol;

		// An unknown species only raises a warning. The genome's sequence names then become
		// contigNames, so chromosome numbering follows the genome's own sequence names.
		int speciesIndex = Utils.FindStringInArray(ObnoTix.species, species);
		if (speciesIndex < 0)
		{// Species didnt match anything
			ErrorThrower.ThrowWarningCustom(101, "Unsupported species '" + species + "'! Using the FASTA file to learn numbers");
			contigNames = Utils.ConvertHashSetToStringArray(this.seqDB.getAllProteinNames());
		}
		this.species = species;
		if (!Utils.IsDir(augustusConfigPath))
		{
			ErrorThrower.ThrowError(1, augustusConfigPath);
		}
		this.augustusConfigPath = augustusConfigPath;
		// A null summary name turns off output parsing in run entirely.
		outputSummaryFile = summaryFileName;

	}

	/**
	 * Command-line entry point: it maps flags to constructor arguments, applies the defaults, then
	 * runs the whole pipeline.
	 */
	public static void main(String[] args)
	{
		// options and takesValue are parallel arrays; -v and -x are bare flags and the rest take a
		// value.
		String[] options =
		{ "-g", "-o", "-i", "-a", "-p", "-e", "-v", "-b", "-t", "-q", "-d", "-s", "-c", "-w", "-x" };
		boolean[] takesValue =
		{ true, true, true, true, true, true, false, true, true, true, true, true, true, true, false };

		Hashtable commandLineArgs = Utils.ParseCommandLine(args, options, takesValue);

		// Six options are required; if any is missing, the usage text is printed before the error.
		if (!(commandLineArgs.containsKey("-g") && commandLineArgs.containsKey("-o") && commandLineArgs.containsKey("-i") && commandLineArgs.containsKey("-a")
				&& commandLineArgs.containsKey("-s") && commandLineArgs.containsKey("-c")))
		{
			System.out.println(AUGUSTUSRunner.usageInfo);
			ErrorThrower
					.ThrowError(
							2,
							"Must specify a sequence file (-g), an output directory (-o), a novel event GFF file (-i), an augustus executable (-a), a species (-s), and the augustus config path (-c)");
		}

		String seqFile = (String) commandLineArgs.get("-g");
		String outputDir = (String) commandLineArgs.get("-o");
		String eventGFF = (String) commandLineArgs.get("-i");
		String augustusExec = (String) commandLineArgs.get("-a");
		String species = (String) commandLineArgs.get("-s");
		String augustusConfigPath = (String) commandLineArgs.get("-c");

		String knownProteomeFileName = null;
		String evidenceDir = null;
		boolean verboseMode = false;
		int seqBuffer = AUGUSTUSRunner.DEFAULT_SEQ_BUFFER;
		String geneNameConversionFile = null;
		int geneNameCol = AUGUSTUSRunner.DEFAULT_GENE_COL;
		int protNameCol = AUGUSTUSRunner.DEFAULT_PROT_COL;
		String summaryFileName = null;

		if (commandLineArgs.containsKey("-p"))
		{
			knownProteomeFileName = (String) commandLineArgs.get("-p");
		}
		if (commandLineArgs.containsKey("-e"))
		{
			evidenceDir = (String) commandLineArgs.get("-e");
		}
		if (commandLineArgs.containsKey("-v"))
			verboseMode = true;
		if (commandLineArgs.containsKey("-b"))
			seqBuffer = Integer.parseInt((String) commandLineArgs.get("-b"));
		if (commandLineArgs.containsKey("-q"))
			geneNameCol = Integer.parseInt((String) commandLineArgs.get("-q"));
		if (commandLineArgs.containsKey("-d"))
			protNameCol = Integer.parseInt((String) commandLineArgs.get("-d"));
		if (commandLineArgs.containsKey("-t"))
			geneNameConversionFile = (String) commandLineArgs.get("-t");
		if (commandLineArgs.containsKey("-w"))
			summaryFileName = (String) commandLineArgs.get("-w");

		AUGUSTUSRunner r = new AUGUSTUSRunner(seqFile, outputDir, eventGFF, augustusExec, knownProteomeFileName,
				evidenceDir, verboseMode, seqBuffer, geneNameConversionFile, geneNameCol, protNameCol, species,
				augustusConfigPath, summaryFileName);
		// -x is applied after construction because SkipFileCreation is not a constructor
		// parameter.
		if (commandLineArgs.containsKey("-x"))
		{// Create the intermediate input files
			r.SkipFileCreation = false;
		}

		r.run();

	}

	/**
	 * Runs the stages in a fixed order. The conversion map must exist before the proteome and
	 * events are loaded, because both loaders take it to rename genes. Spans must exist before any
	 * files are written, and files must exist before AUGUSTUS runs.
	 */
	private void run()
	{
		// First, load the gene conversions file (if given)
		if (geneNameConversionFile != null)
		{
			if (verboseMode)
				System.out.println("Loading the conversion file '" + geneNameConversionFile + "'...");
			// The resulting map is passed to getGeneLines and loadEventGFF below, and
			// getLocusSpans uses it to translate names.
			GFFToGeneMap = ObnoTix.loadTranslationFile(geneNameConversionFile, protNameCol, geneNameCol);
			if (verboseMode)
				System.out.println(" - Loaded conversions for " + GFFToGeneMap.size() + " gene names");
		} else
		{
			if (verboseMode)
				System.out.println("Skipping conversion file load...");
		}

		if (knownProteomeGFFFileName != null)
		{
			if (verboseMode)
				System.out.println("Loading the known proteome from '" + knownProteomeGFFFileName + "'...");
			knownProteinCoords = GFFFile.getProteinCoords(null, knownProteomeGFFFileName, false);
			if (verboseMode)
				System.out.println(" - Loaded gff lines for " + knownProteinCoords.size() + " proteins");
			// Passing GFFToGeneMap here keys the known-protein lines by gene name, so they match
			// the keys in eventLocations.
			knownProteinLines = GFFFile.getGeneLines(knownProteomeGFFFileName, GFFToGeneMap, false);
			if (verboseMode)
				System.out.println(" - Loaded coords for " + knownProteinLines.size() + " genes");
		}

		// Here, load the other files and break them up into components. Keys
		// are the chromosome names, values are the file names
		if (evidenceFiles != null)
		{
			if (verboseMode)
				System.out.println("Splitting the evidence files by sequence name");
			// The evidence is written out as one file per sequence name. The overlap search can
			// then scan only the file for a locus's sequence.
			evidenceHash = GFFFile.splitBySeqName(evidenceFiles, outputDir, SkipFileCreation);
		}

		if (verboseMode)
			System.out.println("Loading event locations file '" + eventGFF + "'...");
		// types is null, so events of every type are loaded.
		eventLocations = EventFinder.loadEventGFF(eventGFF, GFFToGeneMap, false, types);
		if (verboseMode)
			System.out.println(" - Loaded events for " + eventLocations.size() + " loci");
		if (verboseMode)
			System.out.println("Updating locus spans...");
		getLocusSpans();
		if (verboseMode)
			System.out.println("Writing augustus input files...");
		writeFilesForEachSpan();
		if (verboseMode)
			System.out.println("Executing augustus...");

		FileWriter outFile = null;
		FileWriter outFASTAFile = null;
		String outputFASTAFile = null;
		if (outputSummaryFile != null)
		{
			// The protein FASTA sits next to the summary and has the same base name with a .fasta
			// extension.
			outputFASTAFile = Utils.GetFileNameNoExtension(outputSummaryFile) + ".fasta";
			try
			{
				outFile = new FileWriter(outputSummaryFile);
				outFASTAFile = new FileWriter(outputFASTAFile);
				outFile.write("#LocusName\tGeneName\tTranNum\tPeptidesObeyed\tPeptidesDenied\tOtherObeyed\tOtherDenied\tProteinSequence\n");
			} catch (IOException E)
			{// Problem opening the file for writing
				ErrorThrower.ThrowError(5, outputSummaryFile);
			}
		}

		// Entries are null for loci whose sequence was not found in the genome, so those loci get
		// no run and no summary lines.
		for (int i = 0; i < augustusCommands.length; i++)
			if (augustusCommands[i] != null)
			{
				if (verboseMode)
				{
					System.out.println(augustusCommands[i]);
				}
				// AUGUSTUS runs when files are being forced or when this span's output file does
				// not exist yet.
				if ((!SkipFileCreation) || (!Utils.IsFile(augustusOutputFile[i])))
				{
					try
					{
						Utils.RunCommand(augustusCommands[i], null, augustusConfigPath);
					} catch (Exception E)
					{
						ErrorThrower.ThrowError(14, augustusCommands[i]);
					}
				}

				if (outFile != null)
				{
					String locusName = augustus2Locus[i];
					String augustusOutput = augustusOutputFile[i];
					// Each returned line already holds gene, transcript number, four hint counts
					// and the protein. Prefixing the locus name gives the eight columns named in
					// the header.
					ArrayList lines = parseAugustusOutput(augustusOutput);
					for (int j = 0; j < lines.size(); j++)
					{
						String sumLine = (String) lines.get(j);
						sumLine = locusName + "\t" + sumLine + "\n";
						try
						{
							outFile.write(sumLine);
						} catch (IOException E)
						{
							ErrorThrower.ThrowError(7, outputSummaryFile);
						}
						String[] bits = sumLine.split("\t");
						try
						{
							// The split fields are locus, gene and transcript number, giving a
							// header such as >locus.g1.2. bits[7] is the protein and still carries
							// the newline added above, which ends the FASTA record.
							outFASTAFile.write(">" + bits[0] + "." + bits[1] + "." + bits[2] + "\n");
							outFASTAFile.write(bits[7]);
						} catch (IOException E)
						{
							ErrorThrower.ThrowError(7, outputFASTAFile);
						}

					}

				}

			}

		if (outFile != null)
		{
			try
			{
				outFile.close();
				outFASTAFile.close();
			} catch (IOException E)
			{
				ErrorThrower.ThrowError(8, outputSummaryFile);
			}
		}

	}

	/**
	 * Parses an output gff file looking for peptide/transcript hints
	 * 
	 * @param augustusOutput
	 * @return Returns tab-delinated lines of the different transcrtipts
	 */
	private ArrayList parseAugustusOutput(String augustusOutput)
	{
		// Reads one AUGUSTUS GFF output line by line as a small state machine: gene start, protein
		// sequence, obeyed hints and incompatible hints. It emits one summary line per transcript.
		// A transcript is closed either by the next "protein sequence" header in the same gene or
		// by "end gene".
		ArrayList lines = new ArrayList();
		boolean Debug = false;
		// First open the augustus output for reading and break it by gene
		BufferedReader buf = null;
		String line = null;
		try
		{
			buf = new BufferedReader(new FileReader(augustusOutput));
			line = buf.readLine();
		} catch (IOException E)
		{
			ErrorThrower.ThrowError(5, augustusOutput);
		}

		// The gene name, transcript number, protein buffer and four counters describe the
		// transcript currently open. The remaining counts track how many hints in the current hint
		// block are still to be read.
		String currGeneName = "";
		int transNum = 1;
		String currProteinSequence = "";
		boolean readingProtein = false;
		int remainingObeyed = 0;
		int remainingDenied = 0;
		int peptideObeyed = 0;
		int otherObeyed = 0;
		int peptideDenied = 0;
		int otherDenied = 0;
		while (line != null)
		{
			// Lines are trimmed before every test, so the token positions used below count from
			// the first non-blank character.
			line = line.trim();
			if (line.length() == 0)
			{
				try
				{
					line = buf.readLine();
					continue;
				} catch (IOException E)
				{
					ErrorThrower.ThrowError(6, augustusOutput);
					continue;
				}

			}
			if (Debug)
				System.out.println(line);
			if (line.indexOf("start gene") >= 0)
			{// Found a new gene
				// On a line such as "# start gene g1", space-splitting puts the gene name at index
				// 3.
				currGeneName = line.split(" ")[3];
				transNum = 1;
				currProteinSequence = "";
				peptideObeyed = 0;
				otherObeyed = 0;
				peptideDenied = 0;
				otherDenied = 0;
			} else if (line.indexOf("protein sequence") >= 0)
			{// Protein sequence next
				// A non-empty buffer at a new protein header means the gene has an alternative
				// transcript. The previous one is written out as transcript transNum before the
				// counters reset and the number goes up.
				if (currProteinSequence.length() > 0)
				{// Found another transcript of the same gene
					if ((remainingDenied != 0) || (remainingObeyed != 0))
					{
						ErrorThrower.ThrowWarningCustom(101, "There are remaining hints no considered!");
					}
					String summaryLine = currGeneName + "\t" + transNum + "\t" + peptideObeyed + "\t" + peptideDenied + "\t" + otherObeyed + "\t" + otherDenied + "\t"
							+ currProteinSequence;
					if (Debug)
					{
						System.out.println(summaryLine);
						Utils.WaitForEnter();
					}
					lines.add(summaryLine);
					currProteinSequence = "";
					peptideObeyed = 0;
					otherObeyed = 0;
					peptideDenied = 0;
					otherDenied = 0;
					transNum++;
				}
				// The sequence starts after "[" on the header line and continues on the following
				// lines until "]".
				currProteinSequence += line.substring(line.indexOf("[") + 1);
				readingProtein = true;
			} else if (readingProtein)
			{
				// While a protein is being read, each continuation line adds its second
				// space-separated token. At the closing "]", the buffer is cut there and reading
				// stops. The hint branches below are not tested on these lines.
				currProteinSequence += line.split(" ")[1];
				if (currProteinSequence.indexOf(']') >= 0)
				{
					currProteinSequence = currProteinSequence.substring(0, currProteinSequence.indexOf(']'));
					readingProtein = false;
				}

			} else if (line.indexOf("obeyed") >= 0)
			{
				// Space-split token 5 of the obeyed header holds the number of hints to read from
				// the lines that follow.
				remainingObeyed = Integer.parseInt(line.split(" ")[5]);
			} else if (remainingObeyed > 0)
			{// Have some obeyed hints
				// The hint type is token 1. The count is token 2 or, when token 2 is not an
				// integer, the digits after ":" in token 1.
				String[] bits = Utils.SplitLineMergingDelims(line, " ");
				String type = bits[1];
				int num = -1;
				try
				{
					num = Integer.parseInt(bits[2]);
				} catch (Exception E)
				{
					if (bits[1].indexOf(":") >= 0)
					{
						num = Integer.parseInt(bits[1].substring(bits[1].indexOf(':') + 1));
					}
				}
				// Types containing 'M' are counted as peptide hints; writeFilesForEachSpan tags
				// event lines with source=M. Every other type counts as other evidence.
				if (type.indexOf('M') >= 0)
					peptideObeyed += num;
				else
					otherObeyed += num;
				remainingObeyed -= num;
			} else if (line.indexOf("incompatible") >= 0)
			{
				// The incompatible header gives its hint count at space-split token 4; the lines
				// that follow are handled like obeyed hints.
				remainingDenied = Integer.parseInt(line.split(" ")[4]);
			} else if (remainingDenied > 0)
			{// Have some denied hints
				String[] bits = Utils.SplitLineMergingDelims(line, " ");
				String type = bits[1];
				int num = -1;
				try
				{
					num = Integer.parseInt(bits[2]);
				} catch (Exception E)
				{
					if (bits[1].indexOf(":") >= 0)
					{
						num = Integer.parseInt(bits[1].substring(bits[1].indexOf(':') + 1));
					}
				}
				if (type.indexOf('M') >= 0)
					peptideDenied += num;
				else
					otherDenied += num;
				remainingDenied -= num;
			}
			// This test sits outside the else-if chain, so the line that closes a gene also emits
			// the last transcript with its current counters.
			if (line.indexOf("end gene") >= 0)
			{// Reached the end of the gene
				if ((remainingDenied != 0) || (remainingObeyed != 0))
				{
					ErrorThrower.ThrowWarningCustom(101, "There are remaining hints no considered!");
				}
				String summaryLine = currGeneName + "\t" + (transNum) + "\t" + peptideObeyed + "\t" + peptideDenied + "\t" + otherObeyed + "\t" + otherDenied
						+ "\t" + currProteinSequence;
				if (Debug)
				{
					System.out.println(summaryLine);
					Utils.WaitForEnter();
				}
				lines.add(summaryLine);
			}

			try
			{
				line = buf.readLine();
			} catch (IOException E)
			{
				ErrorThrower.ThrowError(6, augustusOutput);
			}

		}

		try
		{
			buf.close();
		} catch (IOException E)
		{
			ErrorThrower.ThrowError(8, augustusOutput);
		}
		return lines;
	}

	/**
	 * This function writes an AUGUSTUS input FASTA and input GFF file for each locus.
	 * Populates the augustusCommands and augustus2Locus arrays
	 */
	private void writeFilesForEachSpan_Old()
	{
		// Builds the same per-locus inputs and commands as writeFilesForEachSpan. Here the span is
		// padded by ntBuffer only. Known-protein lines are taken by locus name, and evidence lines
		// come from the three-argument getOverlappingLines.
		augustusCommands = new String[spans.size()];
		int commandIndex = -1;
		augustus2Locus = new String[augustusCommands.length];
		augustusOutputFile = new String[augustusCommands.length];
		Enumeration loci = spans.keys();
		while (loci.hasMoreElements())
		{
			commandIndex++;
			augustusCommands[commandIndex] = null; // init
			String locusName = (String) loci.nextElement();
			augustus2Locus[commandIndex] = locusName;
			int[] coords = (int[]) spans.get(locusName);
			// The padded start is clipped at 0; the end is not clipped here.
			int actualStart = Math.max(0, coords[0] - ntBuffer);
			int actualEnd = coords[1] + ntBuffer;

			// Here: write input FASTA file of the sequence
			String seqName = ObnoTix.getChromosomeName(coords[2], species, contigNames);
			String FASTAfileName = outputDir + File.separator + seqName + "_" + actualStart + "-" + actualEnd + ".fasta";
			String HintfileName = outputDir + File.separator + seqName + "_" + actualStart + "-" + actualEnd + ".gff";
			String outputFileName = outputDir + File.separator + seqName + "_" + actualStart + "-" + actualEnd + ".augustus.gff";
			augustusOutputFile[commandIndex] = outputFileName;

			// Checked before anything is written, so with SkipFileCreation the FASTA and hint
			// files are rewritten together unless both already exist.
			boolean allFilesExist = Utils.IsFile(FASTAfileName) && Utils.IsFile(HintfileName);

			// Fetch the sequence
			int seqID = this.seqDB.getProteinIDFromPartial(seqName);
			if (seqID < 0)
			{
				ErrorThrower.ThrowWarning(4, "Unable to find sequence '" + seqName + "' in FASTA file\n");
				continue;
			}
			String fastaSeq = this.seqDB.GetProteinSubstring(seqID, actualStart, actualEnd);

			if (verboseMode)
				System.out.println("Creating FASTA file '" + FASTAfileName + "'");
			if ((!SkipFileCreation) || (!allFilesExist))
			{
				FileWriter fastaWriter = null;
				try
				{
					fastaWriter = new FileWriter(FASTAfileName);

				} catch (IOException E)
				{
					ErrorThrower.ThrowError(5, FASTAfileName);
				}
				try
				{
					fastaWriter.write(">" + seqName + "\n");
					fastaWriter.write(fastaSeq + "\n");

				} catch (IOException E)
				{
					ErrorThrower.ThrowError(7, FASTAfileName);
				}
				// Close the files
				try
				{
					fastaWriter.close();

				} catch (IOException E)
				{
					ErrorThrower.ThrowError(8, FASTAfileName);
				}
			}

			if (verboseMode)
				System.out.println("Creating GFF file '" + HintfileName + "'");
			if ((!SkipFileCreation) || (!allFilesExist))
			{
				FileWriter gffWriter = null;
				try
				{
					gffWriter = new FileWriter(HintfileName);

				} catch (IOException E)
				{
					ErrorThrower.ThrowError(5, HintfileName);
				}

				// Here: write input GFF file of the mutations and evidence

				// First: interpolate the actual variants file
				ArrayList lines = (ArrayList) eventLocations.get(locusName);
				for (int i = 0; i < lines.size(); i++)
				{
					String line = (String) lines.get(i);
					String[] bits = line.split("\t");

					int start = Integer.parseInt(bits[GFFColumns.Start]);
					int end = Integer.parseInt(bits[GFFColumns.End]);

					// Modify the coords
					start -= actualStart;
					end -= actualStart;

					bits[GFFColumns.Start] = "" + start;
					bits[GFFColumns.End] = "" + end;

					bits[GFFColumns.SequenceName] = ObnoTix.getChromosomeName(bits[GFFColumns.SequenceName], species);
					bits[GFFColumns.Attributes] += ";source=M";
					if (bits[GFFColumns.FeatureType].equalsIgnoreCase("mrna"))
						continue;// Doesnt make sense
					try
					{
						gffWriter.write(Utils.JoinStringArray(bits, "\t") + "\n");
					} catch (IOException E)
					{
						ErrorThrower.ThrowError(7, HintfileName);
					}
				}

				// Second: interpolate the known proteome file

				if (knownProteinLines != null)
				{
					lines = (ArrayList) knownProteinLines.get(locusName);
					for (int i = 0; (lines != null) && (i < lines.size()); i++)
					{
						String line = (String) lines.get(i);
						String[] bits = line.split("\t");

						int start = Integer.parseInt(bits[GFFColumns.Start]);
						int end = Integer.parseInt(bits[GFFColumns.End]);

						// Modify the coords
						start -= actualStart;
						end -= actualStart;

						bits[GFFColumns.Start] = "" + start;
						bits[GFFColumns.End] = "" + end;

						bits[GFFColumns.SequenceName] = ObnoTix.getChromosomeName(bits[GFFColumns.SequenceName], species);
						bits[GFFColumns.Attributes] += ";source=E";
						if (bits[GFFColumns.FeatureType].equalsIgnoreCase("mrna"))
							continue;// Doesnt make sense
						try
						{
							gffWriter.write(Utils.JoinStringArray(bits, "\t") + "\n");
						} catch (IOException E)
						{
							ErrorThrower.ThrowError(7, HintfileName);
						}
					}

				}

				// Third, interpolate the evidence file
				if (evidenceFiles != null)
				{
					// Only evidence lines that lie wholly inside the padded span are included.
					lines = getOverlappingLines(coords[2], actualStart, actualEnd);
					for (int i = 0; (lines != null) && (i < lines.size()); i++)
					{
						String line = (String) lines.get(i);
						String[] bits = line.split("\t");

						int start = Integer.parseInt(bits[GFFColumns.Start]);
						int end = Integer.parseInt(bits[GFFColumns.End]);

						// Modify the coords
						start -= actualStart;
						end -= actualStart;

						bits[GFFColumns.Start] = "" + start;
						bits[GFFColumns.End] = "" + end;

						bits[GFFColumns.SequenceName] = ObnoTix.getChromosomeName(bits[GFFColumns.SequenceName], species);
						bits[GFFColumns.Attributes] += ";source=E";
						if (bits[GFFColumns.FeatureType].equalsIgnoreCase("mrna"))
							continue;// Doesnt make sense
						try
						{
							gffWriter.write(Utils.JoinStringArray(bits, "\t") + "\n");
						} catch (IOException E)
						{
							ErrorThrower.ThrowError(7, HintfileName);
						}
					}

				}

				// Close the files
				try
				{
					gffWriter.close();

				} catch (IOException E)
				{
					ErrorThrower.ThrowError(8, HintfileName);
				}

			}

			// Here: write the augustus input commands
			augustusCommands[commandIndex] = augustusExec;
			augustusCommands[commandIndex] += " --strand=both";
			augustusCommands[commandIndex] += " --genemodel=complete";
			augustusCommands[commandIndex] += " --hintsfile=" + HintfileName;
			augustusCommands[commandIndex] += " --AUGUSTUS_CONFIG_PATH=" + augustusConfigPath;
			augustusCommands[commandIndex] += " --alternatives-from-evidence=true";
			augustusCommands[commandIndex] += " --outfile=" + outputFileName;
			augustusCommands[commandIndex] += " --singlestrand=true";
			augustusCommands[commandIndex] += " --species=" + species;
			augustusCommands[commandIndex] += " " + FASTAfileName;
		}
	}

	/**
	 * This function writes an AUGUSTUS input FASTA and input GFF file for each locus.
	 * Populates the augustusCommands and augustus2Locus arrays
	 */
	private void writeFilesForEachSpan()
	{
		// For each locus this pads the span and widens it to cover the supporting evidence. It
		// cuts that region from the genome, writes the hint GFF in region-relative coordinates,
		// and records the AUGUSTUS command. commandIndex starts at -1 and is incremented first, so
		// the first locus gets slot 0.
		augustusCommands = new String[spans.size()];
		int commandIndex = -1;
		augustus2Locus = new String[augustusCommands.length];
		augustusOutputFile = new String[augustusCommands.length];
		Enumeration loci = spans.keys();
		while (loci.hasMoreElements())
		{
			commandIndex++;
			augustusCommands[commandIndex] = null; // init
			String locusName = (String) loci.nextElement();
			augustus2Locus[commandIndex] = locusName;
			int[] coords = (int[]) spans.get(locusName);
			// Example: a span of 150-900 with a buffer of 300 gives a proposed span of 0-1200,
			// since the start is clipped at 0.
			int proposedStart = Math.max(0, coords[0] - ntBuffer);
			int proposedEnd = coords[1] + ntBuffer;

			// Get the supporting lines
			ArrayList supportingLines = getOverlappingLines(evidenceHash, knownProteinLines, proposedStart, proposedEnd, coords[2]);

			// The region grows to cover the supporting lines but never shrinks below the proposal.
			// For example, a known mRNA at 1100-1500 turns a proposed 0-1200 into 0-1500.
			int[] newSpan = GFFFile.getLineSpan(supportingLines);
			newSpan[0] = Math.min(newSpan[0], proposedStart);
			newSpan[1] = Math.max(newSpan[1], proposedEnd);

			int actualStart = newSpan[0];
			int actualEnd = newSpan[1];

			// Here: write input FASTA file of the sequence
			String seqName = ObnoTix.getChromosomeName(coords[2], species, contigNames);
			// Names encode the sequence and region, for example chr1_0-1500.fasta, so loci with
			// the same region share the same files.
			String FASTAfileName = outputDir + File.separator + seqName + "_" + actualStart + "-" + actualEnd + ".fasta";
			String HintfileName = outputDir + File.separator + seqName + "_" + actualStart + "-" + actualEnd + ".gff";
			String outputFileName = outputDir + File.separator + seqName + "_" + actualStart + "-" + actualEnd + ".augustus.gff";
			augustusOutputFile[commandIndex] = outputFileName;

			boolean allFilesExist = Utils.IsFile(FASTAfileName) && Utils.IsFile(HintfileName);

			// Fetch the sequence
			int seqID = this.seqDB.getProteinIDFromPartial(seqName);
			if (seqID < 0)
			{
				ErrorThrower.ThrowWarning(4, "Unable to find sequence '" + seqName + "' in FASTA file\n");
				continue;
			}
			String fastaSeq = this.seqDB.GetProteinSubstring(seqID, actualStart, actualEnd);

			if (verboseMode)
				System.out.println("Creating FASTA file '" + FASTAfileName + "'");
			if ((!SkipFileCreation) || (!allFilesExist))
			{
				FileWriter fastaWriter = null;
				try
				{
					fastaWriter = new FileWriter(FASTAfileName);

				} catch (IOException E)
				{
					ErrorThrower.ThrowError(5, FASTAfileName);
				}
				try
				{
					fastaWriter.write(">" + seqName + "\n");
					fastaWriter.write(fastaSeq + "\n");

				} catch (IOException E)
				{
					ErrorThrower.ThrowError(7, FASTAfileName);
				}
				// Close the files
				try
				{
					fastaWriter.close();

				} catch (IOException E)
				{
					ErrorThrower.ThrowError(8, FASTAfileName);
				}
			}

			if (verboseMode)
				System.out.println("Creating GFF file '" + HintfileName + "'");
			if ((!SkipFileCreation) || (!allFilesExist))
			{
				FileWriter gffWriter = null;
				try
				{
					gffWriter = new FileWriter(HintfileName);

				} catch (IOException E)
				{
					ErrorThrower.ThrowError(5, HintfileName);
				}

				// Here: write input GFF file of the mutations and evidence

				// First: interpolate the actual variants file
				ArrayList eventLines = (ArrayList) eventLocations.get(locusName);
				for (int i = 0; i < eventLines.size(); i++)
				{
					String line = (String) eventLines.get(i);
					String[] bits = line.split("\t");

					int start = Integer.parseInt(bits[GFFColumns.Start]);
					int end = Integer.parseInt(bits[GFFColumns.End]);

					// Modify the coords
					start -= actualStart;
					end -= actualStart;

					bits[GFFColumns.Start] = "" + start;
					bits[GFFColumns.End] = "" + end;

					bits[GFFColumns.SequenceName] = ObnoTix.getChromosomeName(bits[GFFColumns.SequenceName], species);
					// source=M marks event lines, and parseAugustusOutput counts hint types
					// containing M as peptide support.
					bits[GFFColumns.Attributes] += ";source=M";
					// mRNA lines are dropped here, after their fields have been rewritten and
					// before they are written.
					if (bits[GFFColumns.FeatureType].equalsIgnoreCase("mrna"))
						continue;// Doesnt make sense
					try
					{
						gffWriter.write(Utils.JoinStringArray(bits, "\t") + "\n");
					} catch (IOException E)
					{
						ErrorThrower.ThrowError(7, HintfileName);
					}
				}

				// Second, interpolate the evidence and known protein lines
				for (int i = 0; (supportingLines != null) && (i < supportingLines.size()); i++)
				{
					String line = (String) supportingLines.get(i);
					String[] bits = line.split("\t");

					int start = Integer.parseInt(bits[GFFColumns.Start]);
					int end = Integer.parseInt(bits[GFFColumns.End]);

					// Modify the coords
					start -= actualStart;
					end -= actualStart;

					bits[GFFColumns.Start] = "" + start;
					bits[GFFColumns.End] = "" + end;

					bits[GFFColumns.SequenceName] = ObnoTix.getChromosomeName(bits[GFFColumns.SequenceName], species);
					bits[GFFColumns.Attributes] += ";source=E";
					if (bits[GFFColumns.FeatureType].equalsIgnoreCase("mrna"))
						continue;// Doesnt make sense
					try
					{
						gffWriter.write(Utils.JoinStringArray(bits, "\t") + "\n");
					} catch (IOException E)
					{
						ErrorThrower.ThrowError(7, HintfileName);
					}
				}

				// Close the files
				try
				{
					gffWriter.close();

				} catch (IOException E)
				{
					ErrorThrower.ThrowError(8, HintfileName);
				}

			}

			// Here: write the augustus input commands
			augustusCommands[commandIndex] = augustusExec;
			augustusCommands[commandIndex] += " --strand=both";
			augustusCommands[commandIndex] += " --genemodel=complete";
			augustusCommands[commandIndex] += " --hintsfile=" + HintfileName;
			augustusCommands[commandIndex] += " --AUGUSTUS_CONFIG_PATH=" + augustusConfigPath;
			augustusCommands[commandIndex] += " --alternatives-from-evidence=true";
			augustusCommands[commandIndex] += " --outfile=" + outputFileName;
			augustusCommands[commandIndex] += " --singlestrand=true";
			augustusCommands[commandIndex] += " --species=" + species;
			augustusCommands[commandIndex] += " " + FASTAfileName;
		}
	}

	/**
	 * Returns all lines that overlap with the specified span
	 */
	private ArrayList getOverlappingLines(Hashtable evidenceTable, Hashtable knownLines, int start, int end, int seqNum)
	{
		// Joins the evidence lines inside the span, taken from the per-sequence file, with
		// overlapping known-protein lines. Either table may be null. A sequence that has no
		// evidence file adds nothing and raises no warning.
		String seqName = ObnoTix.getChromosomeName(seqNum, species, contigNames);
		ArrayList ret = new ArrayList();
		if ((evidenceTable != null) && (evidenceTable.containsKey(seqName)))
		{
			String fileName = (String) evidenceTable.get(seqName);
			ret.addAll(getOverlappingLines(seqNum, start, end, fileName));
		}
		if (knownLines != null)
		{
			ret.addAll(getOverlappingKnownProteins(knownLines, seqNum, start, end));
		}
		return ret;
	}

	/**
	 * Scans every locus in the table. An mRNA on the same sequence that overlaps the span turns
	 * inclusion on, and the CDS lines after it are added. The next mRNA turns inclusion on or off
	 * again. Lines of any other feature type are ignored.
	 */
	private ArrayList getOverlappingKnownProteins(Hashtable knownProteinLines, int seqNum, int start, int end)
	{
		ArrayList ret = new ArrayList();
		String[] knownLoci = Utils.GetHashtableKeysString(knownProteinLines);
		for (int i = 0; i < knownLoci.length; i++)
		{
			ArrayList lines = (ArrayList) knownProteinLines.get(knownLoci[i]);
			boolean addingThisLocus = false;
			for (int j = 0; (lines != null) && (j < lines.size()); j++)
			{
				String line = (String) lines.get(j);
				String[] bits = line.split("\t");
				if (bits[GFFColumns.FeatureType].equalsIgnoreCase("mrna"))
				{
					// Known-protein sequence names are numbered with the same contig list as the
					// loci.
					int locusSeq = ObnoTix.getChromosomeNum(bits[GFFColumns.SequenceName], species, contigNames);
					int locusStart = Integer.parseInt(bits[GFFColumns.Start]);
					int locusEnd = Integer.parseInt(bits[GFFColumns.End]);
					// Overlap here is looser than the containment test used for evidence files; an
					// mRNA at 900-1100 counts for a span of 1000-2000.
					if ((locusSeq == seqNum) && (Utils.HasOverlap(start, end, locusStart, locusEnd)))
					{// Matches boundaries
						addingThisLocus = true;
						ret.add(line);
					} else
					{
						addingThisLocus = false;
					}
				} else if ((bits[GFFColumns.FeatureType].equalsIgnoreCase("cds")) && (addingThisLocus))
				{
					ret.add(line);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns all the lines that overlap the specified span
	 */
	private ArrayList getOverlappingLines(int seqNum, int start, int end)
	{
		String seqName = ObnoTix.getChromosomeName(seqNum, species, contigNames);
		if (evidenceHash.containsKey(seqName))
		{
			String fileName = (String) evidenceHash.get(seqName);
			return getOverlappingLines(seqNum, start, end, fileName);
		} else
		{
			ErrorThrower.ThrowWarningCustom(101, "There is no external evidence for sequence '" + seqName + "'");
			return new ArrayList();
		}
	}

	/**
	 * Reads the file line by line, skipping blank and '#' lines. It keeps trimmed lines on the
	 * same sequence number whose start and end both lie within the span; for a span of 1000-2000,
	 * a line at 950-1100 is left out.
	 */
	private ArrayList getOverlappingLines(int spanSeqNum, int spanStart, int spanEnd, String fileName)
	{
		ArrayList ret = new ArrayList();
		BufferedReader buf = null;
		String line = null;
		try
		{
			buf = new BufferedReader(new FileReader(fileName));
			line = buf.readLine();
		} catch (IOException E)
		{
			ErrorThrower.ThrowError(5, fileName);
		}
		while (line != null)
		{
			line = line.trim();
			if ((line.length() == 0) || (line.charAt(0) == '#'))
			{
				try
				{
					line = buf.readLine();
				} catch (IOException E)
				{
					ErrorThrower.ThrowError(6, fileName);
				}
				continue;
			}
			String[] bits = line.split("\t");
			int chrNum = ObnoTix.getChromosomeNum(bits[GFFColumns.SequenceName], species, contigNames);
			if (chrNum == spanSeqNum)
			{
				int start = Integer.parseInt(bits[GFFColumns.Start]);
				int end = Integer.parseInt(bits[GFFColumns.End]);
				if ((start >= spanStart) && (end <= spanEnd))
				{
					ret.add(line);
				}
			}
			try
			{
				line = buf.readLine();
			} catch (IOException E)
			{
				ErrorThrower.ThrowError(6, fileName);
			}

		}
		try
		{
			buf.close();
		} catch (IOException E)
		{
			ErrorThrower.ThrowError(8, fileName);
		}
		return ret;
	}

	/**
	 * Sets each locus span to the smallest start and largest end among its event lines. The
	 * sequence number comes from the last line read. A locus with no lines would keep
	 * Integer.MAX_VALUE, Integer.MIN_VALUE and -1.
	 */
	private void getLocusSpans()
	{
		Enumeration genes = eventLocations.keys();
		spans = new Hashtable();
		while (genes.hasMoreElements())
		{
			String geneName = (String) genes.nextElement();
			ArrayList lines = (ArrayList) eventLocations.get(geneName);
			int start = Integer.MAX_VALUE;
			int end = Integer.MIN_VALUE;
			int seqNum = -1;
			for (int i = 0; i < lines.size(); i++)
			{
				String currLine = (String) lines.get(i);
				String[] bits = currLine.split("\t");
				int currStart = Integer.parseInt(bits[GFFColumns.Start]);
				if (currStart < start)
					start = currStart;
				int currEnd = Integer.parseInt(bits[GFFColumns.End]);
				if (currEnd > end)
					end = currEnd;
				seqNum = ObnoTix.getChromosomeNum(bits[GFFColumns.SequenceName], species, contigNames);
			}
			int[] coords = new int[3];
			coords[0] = start;
			coords[1] = end;
			coords[2] = seqNum;
			spans.put(geneName, coords);
		}
		// This count is printed whether or not verbose mode is on.
		System.out.println("Considering " + spans.size() + "  loci");
		// Known-protein coordinates then widen spans of loci that already exist. For example,
		// events at 5000-5200 and a matching protein at 4000-6000 give a span of 4000-6000.
		// Proteins that match no locus are ignored.
		if (knownProteomeGFFFileName != null)
		{
			genes = knownProteinCoords.keys();
			while (genes.hasMoreElements())
			{
				String tName = (String) genes.nextElement();
				String geneName = tName;
				// A transcript name missing from the conversion map is used unchanged, and it is
				// reported only in verbose mode.
				if ((GFFToGeneMap != null) && (!GFFToGeneMap.containsKey(tName)))
				{
					if (verboseMode)
						ErrorThrower.ThrowWarning(13, "No entry for '" + tName + "'! Using key as value");
				} else if (GFFToGeneMap != null)
				{
					geneName = (String) GFFToGeneMap.get(tName);
				}
				if (spans.containsKey(geneName))
				{
					// The coordinate array in spans is updated in place, so writing it back under
					// the same key changes nothing.
					int[] coords = (int[]) spans.get(geneName);
					String[] deets = (String[]) knownProteinCoords.get(tName);
					int currStart = Integer.parseInt(deets[0]);
					int currEnd = Integer.parseInt(deets[1]);
					if (currStart < coords[0])
						coords[0] = currStart;
					if (currEnd > coords[1])
						coords[1] = currEnd;
					spans.put(geneName, coords);
				}
			}

		}
	}

	/**
	 * This hashtable stores a list of lines for each locus
	 * 
	 * @param seqBlastFileName
	 */
	public static Hashtable loadSequenceSummaryTable(String seqBlastFileName)
	{
		// Groups the non-blank, non-comment lines of a tab-separated file by their first column.
		// Each locus gets an ArrayList of its trimmed lines, in file order.
		Hashtable ret = new Hashtable();
		BufferedReader buf = Utils.openBufferedReader(seqBlastFileName);
		String line = Utils.readNextLine(buf, seqBlastFileName);
		while (line != null)
		{
			line = line.trim();
			if ((line.length() == 0) || (line.charAt(0) == '#'))
			{
				line = Utils.readNextLine(buf, seqBlastFileName);
				continue;
			}
			String[] bits = line.split("\t");
			String locusName = bits[0];
			ArrayList trans = null;
			if (ret.containsKey(locusName))
			{
				trans = (ArrayList) ret.get(locusName);
			} else
			{
				trans = new ArrayList();
			}
			trans.add(line);
			ret.put(locusName, trans);
			line = Utils.readNextLine(buf, seqBlastFileName);
		}
		return ret;
	}

}
