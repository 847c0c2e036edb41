/*
 * Reads a GFF file and keeps its "gene" lines, gets a count for each unmodified peptide (from a
 * frequency file or by counting rows of the locations file), then scores each gene from the
 * peptide locations that overlap it on the same strand. Each location's probability is split
 * evenly across the peptide's count and folded into a running product per gene, and the peptides
 * behind it are listed. Run fixes the call order: the genes and the counts must be loaded before
 * the locations are read, because both are looked up there. When no frequency file was given, the
 * derived counts are also written out. The static GetEventProb methods score an EventFinder.Event
 * by combining the local FDRs of its supporting locations in the same product form.
 */
package obnoTix;

import basicUtils.GFFFile;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ClusterRescorer {

	/**
	 * Printed when -r, -w or -g is missing; -o and -t set LocationFormat and ScoreFormat, which
	 * choose the line parser and the scoring branch.
	 */
	public static final String UsageInfo =	"obnoTix.ClusterRescorer\n" +
											"Compute the probably of a coding region being correct based on peptide locations.\n" +
											"[REQUIRED]\n" +
											" -r [FILE] File containing locations (may be a cluster file) on the same sequence as the gff file\n" +
											" -g [FILE] GFF file containing genes (coding regions) to predict probability\n" +
											" -w [FILE] Output file\n" +
											"[OPTIONAL]\n" +											
											" -d Run in debug mode\n" + 
											" -f [FILE] File containing location frequencies\n" +
											" -o [FORMAT] 0:old At format, 1: new format (default)\n" + 
											" -t [FORMAT] 0:localFDR, 1:SpecProb (default)\n";	
	
	/**
	 * Attributes
	 **/
	private String							InputFile		= null;
	private String							GFFFileName		= null;
	private String							OutputFile		= null;
	public boolean							Debug			= false;
	private String							FrequencyFile	= null;
	
	/**
	 * Maps the unmodified peptide string to an Integer count; LoadPeptideLocations skips any
	 * location whose peptide has no entry here.
	 */
	private Hashtable						Frequencies		= null;
	/**
	 * Keyed by the text of the GFF attributes column, with the whole tab-split line as the value,
	 * so two genes with identical attribute text collapse into the first one.
	 */
	private Hashtable						CodingRegions	= null;
	/**
	 * Per gene running product as a Double; a gene gets an entry only once a location overlaps it.
	 */
	private Hashtable						Probs			= null;
	/**
	 * Per gene ArrayList of unmodified peptides in input order; a peptide seen twice is listed
	 * twice.
	 */
	private Hashtable						Peptides		= null;

	/**
	 * 0 selects LoadFromOldFmtString; any other value selects LoadFromString.
	 */
	private int LocationFormat = 1;
	/**
	 * 0 scores by local FDR; any other value scores by spec prob.
	 */
	private int ScoreFormat = 1;
		
	
	/**
	 * Constructor
	 **/
	public ClusterRescorer(String InputFile, String GFFFile, String OutputFile, String FreqFile) {
		this.InputFile = InputFile;
		this.GFFFileName  = GFFFile;
		this.OutputFile = OutputFile;
		// A null FreqFile means the counts are derived from the locations file and then saved by
		// Run.
		this.FrequencyFile = FreqFile;
	}

	
	/**
	 * Load the number of times each peptide was found
	 **/
	private void LoadPeptideFrequencies() {
		
		// The table is rebuilt on each call, so counts never carry over from an earlier load.
		Frequencies = new Hashtable();
		
		// With a frequency file the counts are taken as given; otherwise each data line of the
		// locations file adds one to its peptide, so a peptide placed at three locations gets a
		// count of 3.
		if (FrequencyFile != null) {

			// Read in the frequency file
			BufferedReader	buf		= null;
			String			line	= null;
			
			try {
				buf = new BufferedReader(new FileReader(FrequencyFile));
				line = buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				ErrorThrower.ThrowError(5, FrequencyFile);
			}
					
			while (line != null) {
				line = line.trim();
				// Blank lines and lines starting with '#' after trimming are skipped; the readLine
				// here is needed or the loop would never advance.
				if (line.length() == 0 || line.charAt(0) == '#') {
					try {	line = buf.readLine();	} catch (IOException E) {	E.printStackTrace(); ErrorThrower.ThrowError(6, FrequencyFile);	}
					continue;
				}

				// We found a non blank line
				String[] Bits = line.split("\t");
				// Only the first two tab columns are used and any extra ones are ignored.
				if (Bits.length < 2) {
					System.err.println("ERROR: Incorrectly formatted peptide frequency line '" + line + "'");
					Utils.WaitForEnter();
				} else if (Frequencies.containsKey(Bits[0])) {
					System.err.println("ERROR: We found two entries for peptide '" + Bits[0] + "'. Keeping only the first one.");
					Utils.WaitForEnter();
				} else {
					// A second column that is not an integer makes Integer.parseInt throw
					// NumberFormatException and ends the run.
					Frequencies.put(Bits[0], new Integer(Integer.parseInt(Bits[1])));
				}
					
				try { 	line = buf.readLine();	} catch (IOException E) { E.printStackTrace(); ErrorThrower.ThrowError(6, FrequencyFile);	}
			}
			
			try {	buf.close();	} catch (IOException E) {	E.printStackTrace(); ErrorThrower.ThrowError(8, FrequencyFile);	}
			
		} else {
		
			// Read in the locations file
			BufferedReader	buf		= null;
			String			line	= null;
			
			try {	buf = new BufferedReader(new FileReader(InputFile));	line = buf.readLine();	} catch (IOException E) {	ErrorThrower.ThrowError(5, InputFile);	}
			while (line != null) {
				line = line.trim();
				if (line.length() == 0 || line.charAt(0) == '#') {
					try {	line = buf.readLine();	} catch (IOException E) {	ErrorThrower.ThrowError(6, InputFile);	}
					continue;
				}
				
				// Pull the location dats from the line
				Object[] Loc = null;
				// Uses the same parser choice as LoadPeptideLocations, so both passes read the
				// same peptide from a given line.
				if (LocationFormat == 0) {
					Loc = GenomicLocator.GenomicColumns.LoadFromOldFmtString(line);
				} else {
					Loc = GenomicLocator.GenomicColumns.LoadFromString(line);
				}
				
				// increase the peptide count by one for this guy
				String Pep = Utils.GetUnModded((String)Loc[GenomicLocator.GenomicColumns.Peptide]);
				if (Frequencies.containsKey(Pep)) {
					int Count = ((Integer)Frequencies.get(Pep)).intValue();
					Frequencies.put(Pep, new Integer(Count + 1));
				} else {
					Frequencies.put(Pep, new Integer(1));
				}

				// Get the next line
				try {	line = buf.readLine();	} catch (IOException E) {	ErrorThrower.ThrowError(6, InputFile);	}
			}
			
			try {	buf.close();	} catch (IOException E) {	ErrorThrower.ThrowError(8, InputFile);	}
			
		}
	}
	
	
	/**
	 * Write the peptide frequencies to a file
	 **/
	private void WriteFrequencyFile() {
		// FrequencyFile is set here, which leaves it pointing at the file just written.
		FrequencyFile = Utils.GetFileNameNoExtension(OutputFile) + "_Freq.txt";
		System.out.println("Printing peptide frequencies to " + FrequencyFile);
		FileWriter W = null;
		try {	W = new FileWriter(FrequencyFile);	} catch (IOException E) { ErrorThrower.ThrowError(5, FrequencyFile);	}
		
		// Hashtable enumeration has no fixed order, so the output lines come in no set order.
		Enumeration Peptides = Frequencies.keys();
		while (Peptides.hasMoreElements()) {
			String Peptide = (String)Peptides.nextElement();
			int Count = ((Integer)Frequencies.get(Peptide)).intValue();
			try {	W.write(Peptide + "\t" + Count + "\n");	} catch (IOException E) { ErrorThrower.ThrowError(7, FrequencyFile);	}
		}
		
		try {	W.close();	} catch (IOException E) {	ErrorThrower.ThrowError(8, FrequencyFile);	}
	}
	
	
	/**
	 * Load the full coding regions
	 **/
	private void LoadCodingRegions() {
		CodingRegions = new Hashtable();
		
		BufferedReader	buf		= null;
		String			line	= null;
		
		try {	buf = new BufferedReader(new FileReader(GFFFileName));	line = buf.readLine();	} catch (IOException E) {	ErrorThrower.ThrowError(5, GFFFileName);	}
		while (line != null) {
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == '#') {
				try {	line = buf.readLine();	} catch (IOException E) {	ErrorThrower.ThrowError(6, GFFFileName);	}
				continue;
			}
				
			// We found a line to add
			String[] Bits = line.split("\t");
			
			// Skip anything that isn't a gene
			if (Bits[GFFFile.GFFColumns.FeatureType].compareTo("gene") != 0) {
				// Any feature type other than exactly "gene" (compareTo is case-sensitive) is
				// skipped.
				try {	line = buf.readLine();	} catch (IOException E) {	ErrorThrower.ThrowError(6, GFFFileName);	}
				continue;
			}
			
			// add it in
			if (CodingRegions.containsKey(Bits[GFFFile.GFFColumns.Attributes])) {
				System.err.println("ERROR: We found two entries for gene '" + Bits[GFFFile.GFFColumns.Attributes] + "'. Keeping only the first one.");
				Utils.WaitForEnter();
			} else {
				// The whole split line is stored so FindOverlappingGene can read the strand, start
				// and end later.
				CodingRegions.put(Bits[GFFFile.GFFColumns.Attributes], Bits);
			}
					
			try { 	line = buf.readLine();	} catch (IOException E) { ErrorThrower.ThrowError(6, GFFFileName);	}
		}
			
		try {	buf.close();	} catch (IOException E) {	ErrorThrower.ThrowError(8, GFFFileName);	}
	}
	
	
	/**
	 * Read the locations file and accumulate, per overlapping gene, the combined probability and the list of peptides
	 **/
	private void LoadPeptideLocations() {
		// Both maps start empty, so a gene with no overlapping location has no entry, and
		// WriteRegionProbabilities leaves its columns blank.
		Probs = new Hashtable();
		Peptides = new Hashtable();
		
		// Read in the locations file
		BufferedReader	buf		= null;
		String			line	= null;
		
		try {	buf = new BufferedReader(new FileReader(InputFile));	line = buf.readLine();	} catch (IOException E) {	ErrorThrower.ThrowError(5, InputFile);	}
		while (line != null) {
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == '#') {
				try {	line = buf.readLine();	} catch (IOException E) {	ErrorThrower.ThrowError(6, InputFile);	}
				continue;
			}
			
			// Pull the location dats from the line
			Object[] Loc = null;
			if (LocationFormat == 0) {
				Loc = GenomicLocator.GenomicColumns.LoadFromOldFmtString(line);
			} else {
				Loc = GenomicLocator.GenomicColumns.LoadFromString(line);
			}
			String Pep = Utils.GetUnModded((String)Loc[GenomicLocator.GenomicColumns.Peptide]);
			
			// In spec-prob mode a location with no BestSpecProb is dropped before any counting;
			// local FDR mode has no such check.
			if (Loc[GenomicLocator.GenomicColumns.BestSpecProb] == null && ScoreFormat == 1) {
				System.out.println("We are skipping this guy cuz his spec prob is bad!");
				try { 	line = buf.readLine();	} catch (IOException E) { ErrorThrower.ThrowError(6, InputFile);	}
				continue;
			}
			
			// find out how many times this peptide was found
			if (Frequencies.containsKey(Pep)) {
				int Count = ((Integer)Frequencies.get(Pep)).intValue();
				// LocationCount and IsUnique are written into the parsed row, which the debug
				// output prints.
				Loc[GenomicLocator.GenomicColumns.LocationCount] = new Integer(Count);
				if (Count == 1)
					Loc[GenomicLocator.GenomicColumns.IsUnique] = new Boolean(true);
				else
					Loc[GenomicLocator.GenomicColumns.IsUnique] = new Boolean(false);
				
				// Let's figure out the probability of this location -- it will be pPSM/Count
				double pPSM = 0;
				// A local FDR is turned into a chance of being correct, so an FDR of 0.1 gives a
				// pPSM of 0.9; a spec prob is used as it is.
				if (ScoreFormat == 0) {
					pPSM = 1 - ((Double)Loc[GenomicLocator.GenomicColumns.BestLocalFDR]).doubleValue();
				} else {
					pPSM = ((Double)Loc[GenomicLocator.GenomicColumns.BestSpecProb]).doubleValue();
				}
				// The evidence is split evenly among the peptide's locations: a pPSM of 0.9 with a
				// count of 3 gives a pLoc of 0.3.
				double pLoc = pPSM / Count;
				
				// Get the gene that corresponds to this peptide
				String Gene = FindOverlappingGene(Loc);
				// A location that overlaps no gene still counted in Frequencies but adds nothing
				// to any gene.
				if (Gene != null) {
					if (Debug) {
						System.out.println("Peptide overlaps gene!!");
						System.out.println(GenomicLocator.GenomicColumns.toString(Loc, "\t"));
						System.out.println(GFFFile.toString((String[])CodingRegions.get(Gene), "\t"));
						Utils.WaitForEnter();
					}
					
					// Add into the probabilities and peptide lists
					double CurrProb = 1;
					if (Probs.containsKey(Gene)) {	CurrProb = ((Double)Probs.get(Gene)).doubleValue();	}
					
					// In local FDR mode the product is of (1 - pLoc), so the written value 1 -
					// product is the chance that at least one location is right: pLocs of 0.9 and
					// 0.3 give 0.1*0.7 = 0.07, written as 0.93. In spec-prob mode pLoc itself is
					// multiplied in.
					if (ScoreFormat == 0) {
						CurrProb *= (1 - pLoc);
					} else {
						CurrProb *= pLoc;
					}
					Probs.put(Gene, CurrProb);

					// Update peptide lists
					ArrayList Peps = null;
					if (Peptides.containsKey(Gene)) {
						Peps = (ArrayList)Peptides.get(Gene);
					} else {
						Peps = new ArrayList();
					}
					Peps.add(Pep);
					Peptides.put(Gene, Peps);
				}
			} else {
				// Reached only when a supplied frequency file lacks this peptide; the location is
				// reported and skipped.
				System.err.println("ERROR: Unable to find count for peptide '" + (String)Loc[GenomicLocator.GenomicColumns.Peptide] + "'");
			}
				
			// Get the next line
			try {	line = buf.readLine();	} catch (IOException E) {	ErrorThrower.ThrowError(6, InputFile);	}
		}
		
		try {	buf.close();	} catch (IOException E) {	ErrorThrower.ThrowError(8, InputFile);	}
	}
	
	
	/**
	 * Get the gene name of the region this peptide overlaps
	 **/
	private String FindOverlappingGene(Object[] PepLocation) {
		
		// Get some info about the peptides
		int PepStrand = ((Integer)PepLocation[GenomicLocator.GenomicColumns.Strand]).intValue();
		// The parsed row must hold Integer values for Strand, Start and End.
		int PepStart  = ((Integer)PepLocation[GenomicLocator.GenomicColumns.Start]).intValue();
		int PepEnd    = ((Integer)PepLocation[GenomicLocator.GenomicColumns.End]).intValue();
		
		// loop over all the gene names
		Enumeration E = CodingRegions.keys();
		while (E.hasMoreElements()) {
			String GeneName = (String)E.nextElement();
			String[] GFFLine = (String[])CodingRegions.get(GeneName);
			
			// A gene is considered only when its strand, as encoded by GFFFile.ParseStrand, equals
			// the peptide's.
			int GeneStrand = GFFFile.ParseStrand(GFFLine[GFFFile.GFFColumns.Strand]);
			if (GeneStrand != PepStrand) { continue; }
			
			int GeneStart = Integer.parseInt(GFFLine[GFFFile.GFFColumns.Start]);
			int GeneEnd   = Integer.parseInt(GFFLine[GFFFile.GFFColumns.End]);
			
			// Every gene is scanned for each location, and the first overlap found is returned;
			// when several genes overlap, the Hashtable order decides which one gets the credit.
			if (Utils.HasOverlap(PepStart, PepEnd, GeneStart, GeneEnd)) {
				return GeneName;
			}
		}
		
		// Null tells the caller that no gene on this strand overlaps the location.
		return null;
	}
	
	
	/**
	 * Write out the probabilities for all regions in the Gff file. Write 1-prod(1-pi)
	 **/
	private void WriteRegionProbabilities() {
		FileWriter W = null;
		try {	W = new FileWriter(OutputFile);	} catch (IOException E) { ErrorThrower.ThrowError(5, OutputFile); }
		
		// Every gene from the GFF file gets a line, including those with no peptides.
		Enumeration E = CodingRegions.keys();
		while (E.hasMoreElements()) {
			String GeneName = (String)E.nextElement();
			String OutLine = GeneName;
			
			// The probability column appears only for genes that had at least one location.
			if (Probs.containsKey(GeneName)) {
				OutLine += "\t" + (1 - ((Double)Probs.get(GeneName)).doubleValue());
			}
			
			// Each peptide is followed by a comma, then the list size follows, repeats included,
			// for example "geneA\t0.93\tPEPA,PEPB,\t2".
			if (Peptides.containsKey(GeneName)) {
				OutLine += "\t";
				ArrayList Peps = (ArrayList)Peptides.get(GeneName);
				for (int i=0; i < Peps.size(); i++) {
					OutLine += (String)Peps.get(i) + ",";
				}
				OutLine += "\t" + Peps.size();
			}
			
			try {	W.write(OutLine + "\n");	} catch (IOException Err) {	ErrorThrower.ThrowError(7, OutputFile);	}
		}
		
		try {	W.close();	} catch (IOException Err) {	ErrorThrower.ThrowError(8, OutputFile);	}
	}
	
	
	/**
	 * Read in the GFF and the peptide locations, then write out the region probabilities
	 **/
	private void Run() {
		
		// load up the region list, peptide frequencies, and peptide locations
		LoadCodingRegions();
		System.out.println("Loaded " + CodingRegions.size() + " coding regions\n");
		
		// Must come after LoadCodingRegions and before LoadPeptideLocations, which reads both
		// CodingRegions and Frequencies.
		LoadPeptideFrequencies();
		LoadPeptideLocations();
		
		// Figure out and write out the probabilities
		WriteRegionProbabilities();
		// FrequencyFile is still null only when no -f was given, so only derived counts are saved.
		if (FrequencyFile == null)
			WriteFrequencyFile();
	}
	
	
	
	/**
	 * Main method - parses the command line and runs the rescorer
	 **/
	public static void main(String[] args) {
		
		// Make sure some arguments were passed to this guy
		String[] options = {	"-r",	"-w",	"-g",	"-d",	"-f",	"-o",	"-t"	};
		// Parallel to options: true means the option takes a value, and false marks -d as a bare
		// flag.
		boolean[] values = {	true,	true,	true,	false,	true,	true,	true	};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		// All three of -r, -w and -g are needed; otherwise the usage text is printed and
		// ThrowError is called.
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w") || !CommandLineArgs.containsKey("-g")) {
			System.err.println(UsageInfo);
			ErrorThrower.ThrowError(2,"Must specify an input directory, output file, and coordinates file!");
		}
		
		// Grab the variables from the command line
		String InputDir = (String)CommandLineArgs.get("-r");
		String OutputFile = (String)CommandLineArgs.get("-w");
		String CoordFile = (String)CommandLineArgs.get("-g");
		String FreqFile = null;
		if (CommandLineArgs.containsKey("-f")) {
			FreqFile = (String)CommandLineArgs.get("-f");
		}
		
		// run me baby, yeah! Also set the debug flag if need be
		ClusterRescorer Runner = new ClusterRescorer(InputDir, CoordFile, OutputFile, FreqFile);
		if (CommandLineArgs.containsKey("-d"))
			Runner.Debug = true;
		if (CommandLineArgs.containsKey("-o")) {
			// A value for -o or -t that is not an integer throws NumberFormatException.
			int Val = Integer.parseInt((String)CommandLineArgs.get("-o"));
			Runner.LocationFormat = Val;
		}
		if (CommandLineArgs.containsKey("-t")) {
			int Val = Integer.parseInt((String)CommandLineArgs.get("-t"));
			Runner.ScoreFormat = Val;
		}
		
		Runner.Run();
		
		return;
	}

	
	/*
	 * GetEventProb 
	 */
	public static double GetEventProb(EventFinder.Event E) {

		boolean LocalDebug = false;
					
		// Ret is the product over locations of (1 - (1 - FDR)/count), and the method returns 1 -
		// Ret, so an event with no locations scores 0.
		double Ret = 1.0;
		
		if (LocalDebug)
			System.out.println("attempting to score event with " + E.getSupportingLocations().size() + " locs");
		
		for(int j=0; j < E.getSupportingLocations().size(); j++) {
			Object[] Location = (Object[])E.getSupportingLocations().get(j);

			// Every supporting location must carry both LocationCount and BestLocalFDR.
			if (Location[GenomicLocator.GenomicColumns.LocationCount] == null || Location[GenomicLocator.GenomicColumns.BestLocalFDR] == null) {
				ErrorThrower.ThrowErrorCustum(100, "Cannot score an event with a location missing a location count and local FDR!!");
			}
			double LocationCount = ((Integer)Location[GenomicLocator.GenomicColumns.LocationCount]).doubleValue();
			double LocalFDR      = ((Double)Location[GenomicLocator.GenomicColumns.BestLocalFDR]).doubleValue();
			
			if (LocalDebug)
				System.out.println("Loc " + j + " has " + LocationCount + " locations and " + LocalFDR + " localFDR");
			
			// For example, FDR 0.1 with count 1 gives 0.1, and FDR 0.5 with count 2 gives 0.75;
			// Ret is 0.075 and the score is 0.925.
			Ret *= (1.0 - ((1.0 - LocalFDR)/LocationCount));
			if (LocalDebug)
				System.out.println("Updated Ret: " + Ret);
		}
		if (LocalDebug) {
			System.out.println("Final Ret: " + (1.0 - Ret));
			Utils.WaitForEnter();
		}
		return 1.0 - Ret;
	}


	/*
	 * GetEventProbUnique 
	 */
	public static double GetEventProbUnique(EventFinder.Event E) {

		boolean LocalDebug = false;
		
		double Ret = 1.0;
		
		if (LocalDebug)
			System.out.println("attempting to score event with " + E.getSupportingLocations().size() + " locs");
		
		for(int j=0; j < E.getSupportingLocations().size(); j++) {
			Object[] Location = (Object[])E.getSupportingLocations().get(j);
			

			if (Location[GenomicLocator.GenomicColumns.LocationCount] == null || Location[GenomicLocator.GenomicColumns.BestLocalFDR] == null) {
				ErrorThrower.ThrowErrorCustum(100,"Cannot score an event with a location missing a location count and local FDR!!");
			}
			
			double LocationCount = ((Integer)Location[GenomicLocator.GenomicColumns.LocationCount]).doubleValue();
			double LocalFDR      = ((Double)Location[GenomicLocator.GenomicColumns.BestLocalFDR]).doubleValue();
			if (LocalDebug)
				System.out.println("Loc " + j + " has " + LocationCount + " locations and " + LocalFDR + " localFDR");

			// Skip non-unique peptides! Move forward with eyes closed...
			if (LocationCount > 1)
				continue;
			
			Ret *= (1.0 - ((1.0 - LocalFDR)/LocationCount));
			if (LocalDebug)
				System.out.println("Updated Ret: " + Ret);
		}
		if (LocalDebug) {
			System.out.println("Final Ret: " + (1.0 - Ret));
			Utils.WaitForEnter();
		}
		return 1.0 - Ret;
	}

	/*
	 * GetEventProbShared 
	 */
	public static double GetEventProbShared(EventFinder.Event E) {

		boolean LocalDebug = false;
		
		// A value of -1 means no shared location has been seen yet; otherwise these hold the
		// shared location with the lowest FDR.
		double bestSharedLocationCount = -1;
		double bestSharedLocalFDR      = Double.MAX_VALUE;
		double Ret = 1.0;
		
		if (LocalDebug)
			System.out.println("attempting to score event with " + E.getSupportingLocations().size() + " locs");
		
		for(int j=0; j < E.getSupportingLocations().size(); j++) {
			Object[] Location = (Object[])E.getSupportingLocations().get(j);
			

			if (Location[GenomicLocator.GenomicColumns.LocationCount] == null || Location[GenomicLocator.GenomicColumns.BestLocalFDR] == null) {
				ErrorThrower.ThrowErrorCustum(100,"Cannot score an event with a location missing a location count and local FDR!!");
			}
			
			double LocationCount = ((Integer)Location[GenomicLocator.GenomicColumns.LocationCount]).doubleValue();
			double LocalFDR      = ((Double)Location[GenomicLocator.GenomicColumns.BestLocalFDR]).doubleValue();
			if (LocalDebug)
				System.out.println("Loc " + j + " has " + LocationCount + " locations and " + LocalFDR + " localFDR");
			
			// Non-unique peptides: keep only the one with the best local FDR
			if (LocationCount > 1) {
				// The comparison is strict, so on a tie the earlier location stays.
				if (LocalFDR < bestSharedLocalFDR) {
					bestSharedLocalFDR      = LocalFDR;
					bestSharedLocationCount = LocationCount;
				}
			} else {
				Ret *= (1.0 - ((1.0 - LocalFDR)/LocationCount));
				if (LocalDebug)
					System.out.println("Updated Ret: " + Ret);
			}
		}
		if (LocalDebug) {
			System.out.println("Final Ret: " + (1.0 - Ret));
			Utils.WaitForEnter();
		}
		// At most one shared factor is added: unique FDR 0.1 gives a Ret of 0.1; of shared FDRs
		// 0.2 (count 4) and 0.4 (count 2), the first is kept, giving 1 - 0.8/4 = 0.8, so Ret is
		// 0.08 and the score is 0.92.
		if (bestSharedLocationCount != -1)
			Ret *= (1.0 - ((1.0 - bestSharedLocalFDR)/bestSharedLocationCount));

		return 1.0 - Ret;
	}
}
