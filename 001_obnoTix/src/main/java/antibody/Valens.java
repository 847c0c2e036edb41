package antibody;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import edu.ucsd.msjava.ui.MSGFPlus;

import errorUtils.ErrorThrower;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/**
 * Sequence selector for antibody and other mixtures
 */
public class Valens
{
	public static boolean Debug = true;

	private static final String VALENS_VERSION = "0.3.3, Release 2012.09.20";

	private String ConfigFileName;
	private String OutputFileName;
	private String DetailsOutputFileName;

	private String ExecDir;

	private String arch = "linux";
	private boolean is32Bit = false;

	private boolean AddMatchStatesAtEndFlag = false;

	private String PepNovoModelDir = null;
	private String PepNovoExec = null;
	private String DBDir = null;

	private String[] SpectraFileNames;
	private String[] DBSearchResultFiles;
	private String[] PRMFileNames;
	private String ContaminantDBName = null;

	private TrieDB TrieDatabase = null;

	private InspectAnnotation[] AllAnnotations;
	private SpectrumNode[] AllSpectra;

	/**
	 * Keys are "<base name without extension>_<scan number>".
	 */
	private Hashtable SpectrumNodeIndex; // Maintain a hashtable of Filename_ScanNum type keys for spectrumnodes.

	// For a quick access to the fixed modifications.
	private double[] FixedMods = null;

	private String TemplateConstraintFile;
	private Template[] SelectedTemplates; // Templates organized by paths
	private Template[] AllTemplates; // All templates, in no particular order

	/**
	 * Passed to template path selection as the minimum peptide count per path.
	 */
	private int MinPeptidesPerPath = 2;
	private double PMTolerance = 2.00;
	private double FragTolerance = 0.5;
	/**
	 * PRMTolerance is not set from the config file; tolerance_peak only changes FragTolerance.
	 */
	private double PRMTolerance = 0.5;
	private String Digest = "None";

	private String FASTADatabase;

	/**
	 * Configure necessary files to build profiles and run
	 * reconstruction
	 * @return
	 */
	private boolean ParseConfigFile()
	{
		// Options and NumValues are parallel. Each entry gives the number of values expected for
		// the option at the same index; fixedmod takes a residue and a mass.
		String[] Options = new String[]{"spectra", "db", "prms", "contaminants", "fixedmod",
										"tolerance_pm", "tolerance_peak", "digest"};
		int[] NumValues = new int[]{2, 1, 1, 1, 2, 1, 1, 1};

		Hashtable Parameters = null;

		// Param error check
		Parameters = Utils.ParseInputFile(this.ConfigFileName, Options, NumValues);

		boolean RunPRMGenerator = false;

		//
		// Parse Parameters!
		//

		// The FixedMods list is in the format <aa> <fixedmod value> ...
		if (Parameters.containsKey("fixedmod"))
		{
			ArrayList Values = (ArrayList)Parameters.get("fixedmod");

			char AA = '0';
			for (int i=0; i<Values.size(); i++)
			{
				try
				{
					// Only the first character of the residue field is used, and it is uppercased,
					// so "c" and "Cys" both mean C.
					AA = ((String[])Values.get(i))[0].toUpperCase().charAt(0);
				}
				catch(Exception E)
				{
					System.err.println("ERROR: FixedMod is ill formed: "+((String[])Values.get(i))[0]);
				}

				double Mass = 0.0;
				try
				{
					Mass = Double.parseDouble(((String[])Values.get(i))[1]);
				}
				catch(Exception E)
				{
					System.err.println("ERROR: FixedMod is ill formed: "+((String[])Values.get(i))[1]);
				}

				// '[' is the character right after 'Z', so the accepted range is 'A' through 'Z'.
				// AA-'A' then indexes 0..25.
				if (AA < 'A' || AA >= '[')
				{
					System.err.println("ERROR: FixedMod on AA "+AA+" is invalid");
				}

				// Only the first fixed mod given for a residue is applied. A later line for the
				// same residue is skipped, unless the earlier mass was 0.0. The mass goes into
				// AAMasses as is and into AAMassesScaled truncated at ×1000: 57.021 adds 57021.
				if (FixedMods == null || FixedMods[AA-'A'] == 0.0)
				{
					System.out.println("FIXEDMOD: "+AA+" + "+Mass);
					AntibodyUtils.AAMasses[AA-'A'] += Mass;
					AntibodyUtils.AAMassesScaled[AA-'A'] += (int)(Mass*1000.0);
					if (FixedMods == null)
					{
						// The array is allocated on the first fixed mod, with the same length and
						// A-based indexing as AAMasses. It stays null when no fixedmod line is
						// present.
						FixedMods = new double[AntibodyUtils.AAMasses.length];
					}
					FixedMods[AA-'A'] = Mass;
				}
			}
		}

		// DB,SPECTRA,PRMs
		if (!Parameters.containsKey("db"))
		{
			System.err.println("ERROR: Must specify a db");
			return false;
		}
		else
		{
			// Get the db directory and PRM files
			ArrayList Values = (ArrayList)Parameters.get("db");
			String FileName = ((String[])Values.get(0))[0];
			getDBNamesFromBuiltIn(FileName);

			// The list of PRM files are just a list
			if (Parameters.containsKey("prms"))
			{
				Values = (ArrayList)Parameters.get("prms");
				PRMFileNames = new String[Values.size()];
				for (int i=0; i<Values.size(); i++)
				{
					PRMFileNames[i] = makePathAbsolute(((String[])Values.get(i))[0],ExecDir);
				}
			}
			else
			{
				RunPRMGenerator = true;
			}

			// The list of spectrum files is just a list
			Values = (ArrayList)Parameters.get("spectra");
			SpectraFileNames = new String[Values.size()];
			for (int i=0; i<Values.size(); i++)
			{
				String[] v = ((String[])Values.get(i));
				SpectraFileNames[i] = makePathAbsolute(v[0], ExecDir);
			}

			// Simple numerical settings
			if (Parameters.containsKey("tolerance_pm"))
			{
				Values = (ArrayList)Parameters.get("tolerance_pm");
				PMTolerance = Double.parseDouble(((String[])Values.get(0))[0]);
			}

			if (Parameters.containsKey("tolerance_peak"))
			{
				Values = (ArrayList)Parameters.get("tolerance_peak");
				FragTolerance = Double.parseDouble(((String[])Values.get(0))[0]);
			}

			if (Parameters.containsKey("digest"))
			{
				Values = (ArrayList)Parameters.get("digest");
				Digest = ((String[])Values.get(0))[0];
			}

			// Generate the PRM files if necessary
			if (RunPRMGenerator == true)
			{
				System.out.println("\n[Valens Preprocessing]: Running PepNovo+ to generate PRM Spectra");

				String CysteineMass = null;
				PRMFileNames = new String[SpectraFileNames.length];

				if (FixedMods != null)
				{
					if (FixedMods['C'-'A'] != 0.0)
					{
						// The cysteine mod is truncated to whole daltons for PepNovo: 57.021
						// becomes "57".
						int Mass = (int)FixedMods['C'-'A'];
						CysteineMass = Integer.toString(Mass);
					}
				}

				for (int i=0; i<SpectraFileNames.length; i++)
				{
					// Generated PRM and error files sit beside each spectrum file, sharing its
					// name without the extension.
					String OutputFile = Utils.GetFileNameNoExtension(SpectraFileNames[i])+".prm";
					String errFile = Utils.GetFileNameNoExtension(SpectraFileNames[i])+".err";
					PRMFileNames[i] = OutputFile;

					GenerateAllPRMs.RunPepNovo(SpectraFileNames[i], OutputFile, errFile,
											   PepNovoExec, this.PMTolerance, this.FragTolerance,
											   this.PepNovoModelDir, CysteineMass, Digest,
											   Utils.activationType.CID, 1, false);
				}
				return true;
			}
		}
		return true;
	}

	/**
	 * The db name is matched case-insensitively against three built-in sets. A trie file is built
	 * from the FASTA when it does not exist yet, and any other name exits with -1. DBDir must
	 * already be set by createFullPaths.
	 */
	private void getDBNamesFromBuiltIn(String fileName)
	{
		String f = fileName.toLowerCase();
		if (f.equals("heavychain"))
		{
			this.FASTADatabase = makePathAbsolute("HC.fasta", DBDir);
			this.TemplateConstraintFile = makePathAbsolute("HC.constraints", DBDir);
			String fName = makePathAbsolute("HC.trie", DBDir);
			if (! Utils.IsFile(fName)) { TrieDB.prepDB(this.FASTADatabase, fName); }
			this.TrieDatabase = new TrieDB (fName);
		}
		else if (f.equals("lightchain"))
		{
			this.FASTADatabase = makePathAbsolute("LC.fasta", DBDir);
			this.TemplateConstraintFile = makePathAbsolute("LC.constraints", DBDir);
			String fName = makePathAbsolute("LC.trie", DBDir);
			if (! Utils.IsFile(fName)) { TrieDB.prepDB(this.FASTADatabase, fName); }
			this.TrieDatabase = new TrieDB(fName);
		}
		else if (f.equals("bothchains"))
		{
			this.TemplateConstraintFile = makePathAbsolute("HC_LC.constraints", DBDir);
			this.FASTADatabase = makePathAbsolute("HC_LC.fasta", DBDir);
			String fName = makePathAbsolute("HC_LC.trie", DBDir);
			if (! Utils.IsFile(fName)) { TrieDB.prepDB(this.FASTADatabase, fName); }
			this.TrieDatabase = new TrieDB(fName);
		}
		else
		{
			System.err.println("ERROR: Invalid db name '"+fileName+"'");
			System.exit(-1);
		}
	}

	/**
	 * Requires ExecDir. The PepNovo executable name is built from arch, bit width and extension,
	 * for example "PepNovo.linux64" or "PepNovo.win32.exe". 32-bit mac exits.
	 */
	private void createFullPaths()
	{
		this.DBDir = makePathAbsolute("DBs",ExecDir);

		String pepNovoDir = makePathAbsolute("PepNovo", ExecDir);

		PepNovoModelDir = pepNovoDir + File.separator + "Models";

		String bits;
		if (this.is32Bit)
		{
			bits = "32";
		}
		else
		{
			bits = "64";
		}

		String ext;
		if (this.arch.equals("win"))
		{
			ext = ".exe";
		}
		else
		{
			ext = "";
		}

		this.PepNovoExec = makePathAbsolute("PepNovo."+this.arch+bits+ext,pepNovoDir);

		if (this.arch.equals("mac") && this.is32Bit)
		{
			System.err.println("ERROR: Unsupported system and architecture: "+this.arch+" "+bits+" bit");
			System.exit(-1);
		}

		this.ContaminantDBName = makePathAbsolute("Contaminants.RS.trie",DBDir);
	}

	/**
	 * Absolute names are returned unchanged. Relative ones are resolved against dir and
	 * canonicalized, and a canonicalization failure exits the program.
	 */
	private String makePathAbsolute(String fileName, String dir)
	{
		File Test = new File(fileName);
		if (!Test.isAbsolute())
		{
			Test = new File(dir+File.separator+fileName);
			try
			{
				return Test.getCanonicalPath();
			}
			catch(Exception E)
			{
				E.printStackTrace();
				System.exit(-1);
				return fileName;
			}
		}
		return fileName;
	}

	public void DeterminePValue(String RawOutputFile, String FinalOutputFile, double PValueCutoff,
								int ScoreMode)
	{
		PValue.PerformPValueCutoffWithDecoys(RawOutputFile, FinalOutputFile, PValueCutoff, ScoreMode);
	}

	/**
	 * This creates a series of SpectrumNodes from the input PRMSpectra. If two PRMSpectra
	 * fall under the same hashcode the load fails.
	 */
	private boolean LoadPRMs()
	{
		System.out.println("\n[Valens Part 1]: Load PRM Spectra");
		PRMSpectrum[] AllPRMs;
		ArrayList TempList = new ArrayList();
		int TotalPRMs = 0;
		double TotalPRMScore = 0.0;
		int SkipCount = 0;

		// Read in all PRM files given. In this step we basically create
		// a vector of length n (where n is the number of PRMSpectrum objects
		// we have found). No index is created.

		for (int i=0; i<PRMFileNames.length; i++)
		{
			try
			{
				AllPRMs = PRMSpectrum.LoadAllPRMSpectrum(PRMFileNames[i]);
				for (int j=0; j<AllPRMs.length; j++)
				{
					TempList.add(AllPRMs[j]);
				}
			}
			catch(Exception E)
			{
				E.printStackTrace();
				return false;
			}
		}

		AllPRMs = new PRMSpectrum[TempList.size()];
		for (int i=0; i<TempList.size(); i++)
		{
			AllPRMs[i] = (PRMSpectrum)TempList.get(i);
			TotalPRMs += AllPRMs[i].PRMs.length;
			TotalPRMScore += AllPRMs[i].PRMs.length*AllPRMs[i].MeanScore;
		}

		// Now convert these PRMSpectrum objects into a SpectrumNode object with indexing
		SpectrumNodeIndex = new Hashtable();
		AllSpectra = new SpectrumNode[AllPRMs.length];

		for (int i=0; i<AllSpectra.length; i++)
		{
			AllSpectra[i] = new SpectrumNode(AllPRMs[i]);

			String FileName = Utils.GetBaseNameNoExtension(AllPRMs[i].FileName);
			String HashKey = FileName+"_"+AllPRMs[i].ScanNumber;
			// Keys are base file name plus scan number, so two PRM files with the same base name
			// and scan collide. The whole load then fails.
			if (SpectrumNodeIndex.containsKey(HashKey))
			{
				System.err.println("ERROR: LoadPRMs found two PRMs for "+HashKey);
				return false;
			}

			SpectrumNodeIndex.put(HashKey, AllSpectra[i]);
		}

		System.out.println("Loaded "+AllSpectra.length+" PRMSpectra");

		if (Debug)
		{
			// A length-weighted mean over all PRMs. Two spectra with 10 PRMs at mean 2.0 and 30
			// PRMs at mean 4.0 give (20+120)/40 = 3.5. With no PRMs loaded it is NaN.
			System.out.println("Mean PRMScore: "+(TotalPRMScore/TotalPRMs));
		}

		if (AntibodyUtils.APPLY_MATCH_PENALTY)
		{
			// The missing-peak penalty is taken from the data only when -p was given on the
			// command line.
			AntibodyUtils.MISSING_PEAK_PENALTY = TotalPRMScore/TotalPRMs;
		}

		return true;
	}


	private boolean AddDBSearchResultsToSpectrumNodes()
	{
		// Bind the SpecAlignResults together with the SpectrumNode objects. This is
		// done by generating a hashkey of Filename_ScanNumber and hope you don't get
		// any collisions....
		int TotalInspectResults = 0;

		for (int i=0; i<AllAnnotations.length; i++)
		{
			// The key must match the Filename_ScanNum form built in LoadPRMs. Annotations for
			// spectra with no PRMs are skipped without a message.
			String FileName = Utils.GetFileNameNoExtension(Utils.GetBaseName(AllAnnotations[i].SpectrumFile));
			String HashKey = FileName+"_"+AllAnnotations[i].ScanNumber[0];

			if (SpectrumNodeIndex.containsKey(HashKey))
			{
				TotalInspectResults++;
				SpectrumNode CurrNode = (SpectrumNode)SpectrumNodeIndex.get(HashKey);
				CurrNode.setDBAnnotation(AllAnnotations[i]);
			}
		}

		System.out.println("Loaded Inspect Results for "+TotalInspectResults+" SpectrumNodes");
		return true;
	}

	/**
	 * Maps all spectra to their proteins. Then, creates anchors for
	 * top proteins.
	 * @return
	 */
	private boolean CreateSequenceSeeds()
	{
		System.out.println("\n[Valens Part 4]:Create sequence seeds");

		boolean LocalDebug = false;

		// Map the DB search results onto proteins and peptides
		Object[] deets = AntibodyUtils.createSeedsFromDBSearchResults(this.AllSpectra, this.TrieDatabase, false, LocalDebug);
		Hashtable ProteinIDs = (Hashtable) deets[0];
		Hashtable Peptides = (Hashtable) deets[1];
		Hashtable Peptide2ProteinIDs = (Hashtable) deets[2];

		// Print info about how many spectra contribute to each identity

		System.out.println("Loaded "+ProteinIDs.size()+" templates and "+Peptides.size()+" peptides");

		// Templates must be loaded before this point, and exits with status 0 when they are
		// missing.
		if (AllTemplates == null)
		{
			System.out.println("CreateSeeds: No templates loaded!!!!");
			System.exit(0);
		}

		// Build protein profiles for the highest scoring hits

		Hashtable RedundantPeptides = new Hashtable();
		for (int i=0; i<AllTemplates.length; i++)
		{
			if (ProteinIDs.containsKey(new Integer(AllTemplates[i].ProteinID)))
			{
				if (LocalDebug) System.out.println("Considering template "+i+":"+
					AllTemplates[i].TemplateName+":"+AllTemplates[i].ProteinID);

				// Collect the spectra for this template
				RedundantPeptides.clear();
				ArrayList Spectra = new ArrayList();

				// For all peptides for the current protein group
				ArrayList PeptideList = (ArrayList)ProteinIDs.get(new Integer(AllTemplates[i].ProteinID));
				if (LocalDebug) System.out.println("  contains "+PeptideList+" peptides");

				for (int p=0; p<PeptideList.size(); p++)
				{
					String Peptide = (String)PeptideList.get(p);

					// Find all spectra for this peptide
					ArrayList SpectraIndexes = (ArrayList)Peptides.get(Peptide);
					if (LocalDebug) System.out.println("  '"+Peptide+"' has "+SpectraIndexes.size()+" spectra");

					for (int j=0; j<SpectraIndexes.size(); j++)
					{
						int Index = ((Integer)SpectraIndexes.get(j)).intValue();
						Spectra.add(AllSpectra[Index]);
					}

					// look at the other proteins for this peptide
					ArrayList OtherProteins = (ArrayList)Peptide2ProteinIDs.get(Peptide);
					if (LocalDebug) System.out.println("  '"+Peptide+"' has "+OtherProteins.size()+" proteins");
					for (int j=0; j<OtherProteins.size(); j++)
					{
						Object[] rID = (Object[])OtherProteins.get(j);
						// Element 1 of each peptide-to-protein entry is the protein ID that is
						// compared against template IDs.
						int rIDTrue = ((Integer)rID[1]).intValue();
						if (rIDTrue != AllTemplates[i].ProteinID)
						{
							if (!RedundantPeptides.containsKey(new Integer(rIDTrue)))
							{
								RedundantPeptides.put(new Integer(rIDTrue),new Integer(0));
							}
							int Count = ((Integer)RedundantPeptides.get(new Integer(rIDTrue))).intValue();
							RedundantPeptides.put(new Integer(rIDTrue),new Integer(Count+1));
						}
					}
				}

				// For the current protein, create anchors from its spectra
				CreateAnchorsOnTemplate(AllTemplates[i].ProteinID, Spectra);

				// If any other proteins overlap significantly with this protein
				// then it is likely that we want to add a feature that will suppress
				// it in the reconstruction. This of course only works if that protein
				// "comes up" in the reconstruction later on.

				// If we find a protein with >=50% redundant peptides or at least 3 redundant peptides with the protein,
				// then it is said to be mutually exclusive.

				Enumeration CompetingTemplates = RedundantPeptides.keys();
				while (CompetingTemplates.hasMoreElements())
				{
					int OffendingID = ((Integer)CompetingTemplates.nextElement()).intValue();
					int Count = ((Integer)RedundantPeptides.get(new Integer(OffendingID))).intValue();

					// Another protein is marked mutually exclusive when it shares at least 3 of
					// this template's peptides, or at least half of them. With 4 peptides and 2
					// shared, 2/4 = 0.5 qualifies. With 10 peptides and 3 shared, the count rule
					// applies instead.
					if (Count > 2 || (double)Count/(double)PeptideList.size() >= 0.5)
					{
						for (int k=0; k<AllTemplates.length; k++)
						{
							if (AllTemplates[k].ProteinID == OffendingID)
							{
								// Template is not set when using a TrieDB for lookups.
								if (AllTemplates[k].TemplateName == null)
								{
									AllTemplates[k].TemplateName = TrieDatabase.getProteinName(AllTemplates[k].ProteinID);
								}
								// Only the first template carrying the offending protein ID
								// receives the forbidden edge, because of the break below. A
								// missing name is looked up from the trie first.
								AllTemplates[i].AddForbiddenEdge(AllTemplates[k]);
								break;
							}
						}
					}
				}
			}
		}

		// Select the best path choices
		System.out.println("\n[Valens Part 5]: Select best templates");
		// A null result means no template set was chosen. The Q cutoff is learned only when a set
		// exists.
		SelectedTemplates = Template.ChooseBestTemplateSetMultiPath(AllTemplates, MinPeptidesPerPath);

		if (SelectedTemplates != null)
		{
			LearnQFromDBSearch();
		}

		if (SelectedTemplates != null) return true;
		else return false;
	}

	/**
	 * Debug
	 */
	public void DebugPrintSelectedTemplates()
	{
		System.out.println("Selected "+SelectedTemplates.length+" paths from the graphs");
		for (int i=0; i<SelectedTemplates.length; i++)
		{
			System.out.println("Template list ["+i+"]");
			Template Ptr = SelectedTemplates[i];
			while (Ptr != null)
			{
				if (Ptr.Sequence != null)
				{
					Ptr.DebugPrint();
				}
				Ptr = Ptr.NextInList;
			}
		}
	}

	/**
	 * Creates anchors for the colllection of spectra at a particular protein
	 *
	 * @param ProteinID ID of the current protein of interest
	 * @param Spectra SpectrumNodes whose DB search peptides fall on ProteinID
	 */
	public void CreateAnchorsOnTemplate(int ProteinID, ArrayList Spectra)
	{
		Template CurrTemplate = null;

		// Search for the corresponding template object
		for (int i=0; i<AllTemplates.length; i++)
		{
			if (ProteinID == AllTemplates[i].ProteinID)
			{
				CurrTemplate = AllTemplates[i];
				break;
			}
		}

		if (CurrTemplate == null)
		{
			System.err.println("ERROR: Unable to find template with Protein ID "+ProteinID);
			System.exit(0);
		}

		CurrTemplate.CreateAnchors(Spectra, this.TrieDatabase, false);
	}

	/**
	 * Learns the spectrum alignment score cutoff from the spectra supporting the anchors
	 */
	private void LearnQFromDBSearch()
	{
		boolean LocalDebug = false;
		if (this.SelectedTemplates == null) {return;}

		System.out.println("\n[Valens Part 6]: Learn spectrum alignment parameters");

		double TrueSpectraScores = 0;
		int TrueSpectraCount = 0;
		double FalseSpectraScores = 0;
		int FalseSpectraCount = 0;

		double MaxTrueScore = 0;
		double MinTrueScore = Double.MAX_VALUE;
		double MaxFalseScore = 0;
		double MinFalseScore = Double.MAX_VALUE;

		double CurrScore;
		double Score;
		ArrayList TrueCounts = new ArrayList();
		ArrayList FalseCounts = new ArrayList();
		int[] FalseDistro = new int[200];
		int[] TrueDistro = new int[200];

		for (int i=0; i<SelectedTemplates.length; i++)
		{

			// For the entire path of templates
			Template Ptr = SelectedTemplates[i];
			while (Ptr != null)
			{
				Seed CurrAnchor;

				if (Ptr.Anchors == null) {Ptr = Ptr.NextInList; continue;}

				// For all anchors in an unbuilt template object
				for (CurrAnchor = Ptr.Anchors; CurrAnchor != null; CurrAnchor = CurrAnchor.NextSeed)
				{
					if (LocalDebug) System.out.println("Considering Anchor: "+CurrAnchor.AnchoredSeedSequence);

					ArrayList SpectraList = CurrAnchor.SupportingSpectra;
					int[][] Starts = new int[SpectraList.size()][2];
					SpectrumNode[] CurrSpectra = new SpectrumNode[Starts.length];

					// Find the start location of each of the spectra supporting this anchor
					for (int j=0; j<Starts.length;j++)
					{
						InspectAnnotation CurrAnn = ((SpectrumNode)SpectraList.get(j)).GetInspectAnnotation();
						String CurrUnModdedAnn;
						if (CurrAnn instanceof MSAlignmentAnnotation)
						{
							CurrUnModdedAnn = ((MSAlignmentAnnotation)CurrAnn).UnModdedAnn;
						}
						else
						{
							CurrUnModdedAnn = CurrAnn.Annotation;
						}

						String Key = Utils.GetBaseNameNoExtension(CurrAnn.SpectrumFile)+"_"+CurrAnn.ScanNumber[0];
						SpectrumNode Spectrum = null;

						if (SpectrumNodeIndex.containsKey(Key))
						{
							Spectrum = (SpectrumNode)SpectrumNodeIndex.get(Key);
							CurrSpectra[j] = Spectrum;
							// indexOf is an exact, case-sensitive substring match of the
							// unmodified peptide, so a peptide that differs from the anchor at any
							// residue also yields -1.
							Starts[j][0] = CurrAnchor.AnchoredSeedSequence.indexOf(CurrUnModdedAnn);
							Starts[j][1] = Starts[j][0] + CurrUnModdedAnn.length();
						}
						else
						{
							// A spectrum with no loaded PRM spectrum gets start -1, which excludes
							// it from both the true and the false scoring below.
							Starts[j][0] = -1;
							CurrSpectra[j] = null;
						}
					}

					// At each peak that is already in the current anchor, determine if we supports
					// and if that support is in the current bin
					for (int j=AntibodyUtils.MIN_OVERLAPPING_PEAKS; j<CurrAnchor.AnchoredSeedSequence.length(); j++)
					{
						if (LocalDebug) System.out.println("Considering anchor ending at "+j);

						for (int k=0; k<Starts.length; k++)
						{
							// Score together the amino acids from this spectra to the current AA in the spectra
							if (Starts[k][0] >= 0)
							{
								// A spectrum counts as true support at j only when its peptide
								// covers the whole window: it starts at or before
								// j-MIN_OVERLAPPING_PEAKS+1 and ends at or after j. Its start and
								// end come from Starts, which holds the [begin, end) span of the
								// unmodified annotation inside the anchored sequence.
								if (Starts[k][0] <= (j-AntibodyUtils.MIN_OVERLAPPING_PEAKS+1) && Starts[k][1] >= j)
								{
									if (LocalDebug)
									{
										System.out.println("Found a spectrum with overlaps this, starts at "+Starts[k][0]+
											" and ends at "+Starts[k][1]);
										CurrSpectra[j].DebugPrint();
									}
									// The scored window is the residues before position j, at most
									// 10 of them. For j=4 it is residues 0..3; for j=25 it is
									// residues 15..24.
									String TestSeq = CurrAnchor.AnchoredSeedSequence.substring(Math.max(0, j-10), j);
									CurrScore = AntibodyUtils.AlignmentScoreSpecAlign(TestSeq,
																					  CurrSpectra[k].GetPRMSpectrum(), PRMTolerance);
									if (LocalDebug)
									{
										System.out.println("Score: "+CurrScore);
										Utils.WaitForEnter();
									}

									// A negative alignment score means no usable alignment, and
									// such a spectrum is left out of every tally.
									if (CurrScore < 0) {continue;}

									// Sanitize the score before accessing the array
									if((int)CurrScore >= TrueDistro.length)
									{
										CurrScore = TrueDistro.length-1;
									}

									TrueSpectraCount++;
									TrueCounts.add(new Double(CurrScore));
									TrueDistro[(int)CurrScore]++;
									if (CurrScore > MaxTrueScore) MaxTrueScore = CurrScore;
									if (CurrScore < MinTrueScore) MinTrueScore = CurrScore;

									TrueSpectraScores += CurrScore;
								}
								else
								{
									// The score of DBSearch spectra going to an empty region is always zero, so include them
									// Ensure that the end of the spectra is at least four positions after this point
									// because otherwise the spectra is *not* going to the empty region.
									if (j >= Starts[k][0] && j <= Starts[k][1]+4)
									{
										// Do nothing
									}
									else
									{
										String TestSeq = CurrAnchor.AnchoredSeedSequence.substring(Math.max(0, j-10), j);
										Score = AntibodyUtils.AlignmentScoreSpecAlign(TestSeq,
																					  CurrSpectra[k].GetPRMSpectrum(), PRMTolerance);
										if (LocalDebug) System.out.println("Found a spectrum with does NOT overlaps this, starts at "+Starts[k][0]+
											" and ends at "+Starts[k][1]);
										if (LocalDebug) CurrSpectra[k].DebugPrint();
										if (LocalDebug) System.out.println("False Score: "+Score);
										if (LocalDebug) Utils.WaitForEnter();
										if (Score < 0) {continue;}

										if ((int)Score >= FalseDistro.length)
										{
											Score = FalseDistro.length-1;
										}

										FalseSpectraCount++;
										FalseCounts.add(new Double(Score));
										if (Score > MaxFalseScore) MaxFalseScore = Score;
										if (Score < MinFalseScore) MinFalseScore = Score;
										FalseSpectraScores += Score;
										FalseDistro[(int)Score]++;
									}
								}
							}
						}
					}
				}
				Ptr = Ptr.NextInList;
			}
		}

		double AverageTrue = TrueSpectraScores/TrueSpectraCount;
		double AverageFalse = 0;
		if (FalseSpectraCount != 0)
		{
			AverageFalse = FalseSpectraScores/FalseSpectraCount;
		}
		else
		{
			MinFalseScore = 0;
		}

		System.out.println("TotalTrueSpectra: "+TrueSpectraCount);
		System.out.println("AverageTrueScore: "+AverageTrue);
		System.out.println("MinTrue: "+MinTrueScore);
		System.out.println("MaxTrue: "+MaxTrueScore);

		System.out.println("TotalFalseSpectra: "+FalseSpectraCount);
		System.out.println("AverageFalseScore: "+AverageFalse);
		System.out.println("MinFalse: "+MinFalseScore);
		System.out.println("MaxFalse: "+MaxFalseScore);

		// Only allow up to 5% False spectra
		double CurrCount = 0;
		double CurrFalse = 0;
		double TrueCount = 0;

		if (FalseSpectraCount > 0)
		{
			double ValueOfFalse = (double)TrueSpectraCount/(double)FalseSpectraCount;

			if (LocalDebug || !LocalDebug) System.out.println("ValueofFalse: "+ValueOfFalse);

			// Scans the cutoff histogram from the highest bin down. Each false count is multiplied
			// by ValueOfFalse so the true and false sets weigh the same, and any bin whose false
			// fraction so far is at most 5% overwrites the cutoff. The last bin to pass is
			// therefore the lowest one. Example: with 1000 true and 100 false scores, ValueOfFalse
			// is 10. At a bin where the running count is 200 and one false score has been seen,
			// 10/200 = 0.05, so that bin passes. With no false scores at all, MSALIGN_SCORE_CUTOFF
			// keeps its prior value.
			for (int i=FalseDistro.length-1; i>=0; i--)
			{
				CurrCount += (FalseDistro[i]+TrueDistro[i]);
				if (CurrCount != 0)
				{
					CurrFalse += FalseDistro[i]*ValueOfFalse;
					TrueCount += TrueDistro[i];

					if ((CurrFalse/CurrCount) <= 0.05)
					{
						AntibodyUtils.MSALIGN_SCORE_CUTOFF = i;
					}
				}
			}
		}
	}

	/**
	 * Gathers the spectra that align to the right side of the seed.
	 *
	 * @param Sequence
	 *            the sequence
	 * @param Spectra
	 *            the spectra
	 * @return the MS alignment type[], or null if none pass the cutoff
	 */
	private MSAlignmentType[] GatherSpectraRight(Seed Sequence, SpectrumNode[] Spectra)
	{
		// Get the list of spectra aligned to the seed sequence (use the residue on the *right* side)
		SpecAlign Gatherer = new SpecAlign(Sequence, Spectra, false, TrieDatabase);
		MSAlignmentType[] Alignments = null;

		Alignments = Gatherer.RunAlignmentRight(SelectedTemplates, PRMTolerance);
		// Keeps alignments at or above MSALIGN_SCORE_CUTOFF, at most MAX_ALIGNED_SPECTRA of them.
		// Returns an empty array when none remain.
		MSAlignmentType[] Ret = MSAlignmentType.GetBestScoreCutOff(AntibodyUtils.MSALIGN_SCORE_CUTOFF,
															   Alignments,AntibodyUtils.MAX_ALIGNED_SPECTRA);

		if (Debug)
		{
			System.out.println("Aligned "+Alignments.length+" spectra to "+Sequence.GetSeedSequence());
			System.out.println("Reduced to best "+Ret.length);
		}

		if (Ret.length == 0)
		{
			return null;
		}

		return Ret;
	}

	/**
	 * Gathers the spectra that align to the left side of the seed.
	 *
	 * @param Sequence
	 *            the sequence
	 * @param Spectra
	 *            the spectra
	 * @return the MS alignment type[]
	 */
	private MSAlignmentType[] GatherSpectraLeft(Seed Sequence, SpectrumNode[] Spectra)
	{
		// Get the list of spectra aligned to the seed sequence (use the residue on the *left* side)
		SpecAlign Gatherer = new SpecAlign(Sequence, Spectra, false, TrieDatabase);
		MSAlignmentType[] Alignments = Gatherer.RunAlignmentLeft(null,SelectedTemplates, PRMTolerance);

		MSAlignmentType[] Ret = MSAlignmentType.GetBestScoreCutOff(AntibodyUtils.MSALIGN_SCORE_CUTOFF,
															   Alignments, AntibodyUtils.MAX_ALIGNED_SPECTRA);

		boolean LocalDebug = false;
		if (Debug)
		{
			System.out.println("Aligned "+Alignments.length+" spectra to "+Sequence.GetSeedSequence());
			System.out.println("Reduced to best "+Ret.length);
		}

		return Ret;
	}

	private ConsensusPRMSpectrum PerformAlignmentWithScoresRight(MSAlignmentType[] Spectra,
																 Seed SeedSequence)
	{
		FileWriter Writer = null;
		GatherConsensus ModelRunner = new GatherConsensus();
		ConsensusPRMSpectrum Consensus;

		// Align using the right side of the seed
		Consensus = ModelRunner.RunGatherAlignWithScoresRight(Spectra, "Temp.txt",
															  SeedSequence, null,
															  false,AddMatchStatesAtEndFlag, PRMTolerance);

		try
		{
			// Every details write reopens the file in append mode, so the entries stay in the
			// order they were made.
			Writer = new FileWriter(DetailsOutputFileName, true);
			Writer.write(ModelRunner.GetModelMatchString());
			Writer.close();
		}
		catch(Exception E)
		{
			System.err.println(E.getLocalizedMessage());
		}

		// A null consensus is logged and returned as null.
		if (Consensus == null)
		{
			try
			{
				Writer = new FileWriter(DetailsOutputFileName, true);
				Writer.write("ConsensusPRM:"+"**No consensus Produced!!");
				Writer.close();
			}
			catch(Exception E)
			{
				System.err.println(E.getLocalizedMessage());
			}
			return Consensus;
		}

		String PRMs = "";
		String Scores = "";
		for (int i=0; i<Consensus.ScaledPeaks.length; i++)
		{
			PRMs += Consensus.ScaledPeaks[i]+" ";
			Scores += Consensus.PeakScores[i]+" ";
		}

		try
		{
			Writer = new FileWriter(DetailsOutputFileName, true);
			Writer.write("ConsensusPRM: "+PRMs);
			Writer.close();
		}
		catch(Exception E)
		{
			System.err.println(E.getLocalizedMessage());
		}
		return Consensus;
	}

	private ConsensusPRMSpectrum PerformAlignmentWithScoresLeft(MSAlignmentType[] Spectra,
																 Seed SeedSequence)
	{
		FileWriter Writer = null;
		GatherConsensus ModelRunner = new GatherConsensus();
		ConsensusPRMSpectrum Consensus;

		// Align using the left side of the seed
		Consensus = ModelRunner.RunGatherAlignWithScoresLeft(Spectra, "Temp.txt",
															  SeedSequence, null,
															  false,AddMatchStatesAtEndFlag, PRMTolerance);

		try
		{
			Writer = new FileWriter(DetailsOutputFileName, true);
			Writer.write(ModelRunner.GetModelMatchString());
			Writer.close();
		}
		catch(Exception E)
		{
			System.err.println(E.getLocalizedMessage());
		}

		if (Consensus == null)
		{
			try
			{
				Writer = new FileWriter(DetailsOutputFileName, true);
				Writer.write("ConsensusPRM:"+"**No consensus Produced!!");
				Writer.close();
			}
			catch(Exception E)
			{
				System.err.println(E.getLocalizedMessage());
			}
			return Consensus;
		}

		String PRMs = "";
		String Scores = "";
		for (int i=0; i<Consensus.ScaledPeaks.length; i++)
		{
			PRMs += Consensus.ScaledPeaks[i]+" ";
			Scores += Consensus.PeakScores[i]+" ";
		}

		try
		{
			Writer = new FileWriter(DetailsOutputFileName, true);
			Writer.write("ConsensusPRM: "+PRMs);
			Writer.close();
		}
		catch(Exception E)
		{
			System.err.println(E.getLocalizedMessage());
		}
		return Consensus;
	}
	/**
	 * Sets the config file name.
	 *
	 * @param FileName
	 *            the new config file name
	 */
	public void SetConfigFileName(String FileName)
	{
		ConfigFileName = FileName;
	}

	/**
	 * Gets the config file name.
	 *
	 * @return the config file name
	 */
	public String GetConfigFileName()
	{

		return ConfigFileName;
	}

	/**
	 * Sets the output file name.
	 *
	 * @param FileName
	 *            the new output file name
	 */
	public void SetOutputFileName(String FileName)
	{

		OutputFileName = FileName;
	}

	/**
	 * Gets the output file name.
	 *
	 * @return the output file name
	 */
	public String GetOutputFileName()
	{
		return OutputFileName;
	}

	/**
	 * Sets the resource dir.
	 *
	 * @param FileName
	 *            the new resource dir
	 */
	public void SetResourceDir(String FileName)
	{

		ExecDir = FileName;
	}

	/**
	 * Gets the resource dir.
	 *
	 * @return the resource dir
	 */
	public String GetResourceDir()
	{
		return ExecDir;
	}

	/**
	 * Evaluate overall performance of Inspect and the PRMs using the correct PRMs. These are only useful for evaluating performance of these methods on native datasets.
	 */
	private void EvaluateDBSearchAndPRMsNoOracle()
	{
		if (AllSpectra == null || AllAnnotations == null)
		{
			return;
		}

		int TotalSpectra = 0;
		double TotalScore = 0.0;
		int TotalLength = 0;
		double MaxScore = Double.MIN_VALUE;
		double MinScore = Double.MAX_VALUE;
		int MaxLength = 0;
		int MinLength = Integer.MAX_VALUE;
		int TotalPRMs = 0;

		for (int i=0; i<AllAnnotations.length; i++)
		{
			String Key = Utils.GetBaseNameNoExtension(AllAnnotations[i].SpectrumFile)+"_"+
									 AllAnnotations[i].ScanNumber[0];

			if (SpectrumNodeIndex.containsKey(Key))
			{
				SpectrumNode Spectrum = (SpectrumNode)SpectrumNodeIndex.get(Key);
				PRMSpectrum CurrSpectrum = Spectrum.GetPRMSpectrum();
				InspectAnnotation Ann = AllAnnotations[i];
				// Also binds each annotation to its spectrum node, which the augmentation step
				// relies on.
				Spectrum.setDBAnnotation(Ann);

				String Peptide;
				if (Ann instanceof MSAlignmentAnnotation)
				{
					Peptide = ((MSAlignmentAnnotation)Ann).UnModdedAnn;
				}
				else
				{
					Peptide = Ann.Annotation;
				}

				int[] PRMs = AntibodyUtils.GetSeqPRMScaled(Peptide);
				TotalPRMs += PRMs.length;
				double Score = 0.0;

				// Retrieve the actual spectra PRMs
				int Length = 0;
				for (int j=0; j<PRMs.length; j++)
				{
					for (int k=0; k<CurrSpectrum.PRMs.length; k++)
					{
						// One theoretical PRM may match several observed peaks within tolerance,
						// and each match adds its score and counts toward Length.
						if (AntibodyUtils.EquivalentScaled(PRMs[j], CurrSpectrum.PRMs[k], PRMTolerance))
						{
							Score += CurrSpectrum.PRMScores[k];
							Length++;
						}
					}
				}

				TotalSpectra++;
				TotalScore += Score;
				TotalLength += Length;
				if (Score > MaxScore) MaxScore = Score;
				if (Score > 0 && Score < MinScore) MinScore = Score;
				if (Length > MaxLength) MaxLength = Length;
				if (Length < MinLength) MinLength = Length;
			}
			else
			{
				System.out.println("No PRM for "+Key);
			}
		}

		System.out.println("Total Spectra: "+TotalSpectra);
		System.out.println("Avg Score: "+TotalScore/TotalSpectra);
		System.out.println("Avg PRMScore: "+TotalScore/TotalLength);
		System.out.println("Max Score: "+MaxScore);
		System.out.println("Min Score: "+MinScore);

		// The lower of the smallest positive per-spectrum score and the mean score per matched
		// peak. Example: 300 over 150 matched peaks gives 2.0; with a smallest spectrum score of
		// 5, the value is 2.0. AugmentPRMSpectraForInspectResults uses it later, so this must run
		// first.
		AntibodyUtils.MIN_PEAK_GROUP_SCORE = Math.min(MinScore, TotalScore/TotalLength);
		System.out.println("MIN PEAK GROUP SCORE: "+AntibodyUtils.MIN_PEAK_GROUP_SCORE);

		System.out.println("Avg Length: "+TotalLength/TotalSpectra);
		System.out.println("Max Length: "+MaxLength);
		System.out.println("Min Length: "+MinLength);
	}


	/**
	 * The main program for the Valens class
	 *
	 */

	private void RunDriver() throws IOException
	{

		///////
		// Parse config file
		//////

		if (!ParseConfigFile())
		{
			// A failed config parse exits with status 1, while later failures only return.
			System.exit(1);
		}

		///////
		// Load PRMs.
		///////

		if (!LoadPRMs())
		{
			return;
		}

		// Run PSM tool if PRM - loaded. We do not want to run PSM tool if the PRMs are generated
		// as that means this program was started in an odd state.

		if (!RunDBSearchTool(false))
		{
			return;
		}

		// Must run before AugmentPRMSpectraForInspectResults, which needs both
		// MIN_PEAK_GROUP_SCORE and the annotations bound here.
		EvaluateDBSearchAndPRMsNoOracle();

		// Now bind the PRMs to the DBSearch Spectra
		AugmentPRMSpectraForInspectResults();

		System.out.println("\n[Valens Part 3]: Load templates and constraints");

		// Load the templates
		if (AllTemplates == null)
		{
			AllTemplates = Template.LoadAllTemplateConstraintsBinary(TemplateConstraintFile);
		}

		if (!CreateSequenceSeeds())
		{
			return;
		}

		// This truncates the details file, so it must come before seed extension, which only
		// appends to it.
		WriteOutputHeaderInfo(DetailsOutputFileName);

		BuildAndExtendSeeds(DetailsOutputFileName,50);

		// Print out information on locations where we inferred protein sequences,
		// i.e. partially or fully recovered ORFs
		System.out.println("\n[Valens Part 7]: Reconstruct full protein sequences");
		String coverageFileName = Utils.GetFileNameNoExtension(OutputFileName) + ".coverage.txt";
		createProteinFromTemplates(OutputFileName, coverageFileName);

		return;
	}



	private String[] createProteinFromTemplates(String proteinFileName, String coverageFileName) {
		boolean LocalDebug = false;

		String proteinSequences[] = new String[SelectedTemplates.length];
		String proteinCoverage[] = new String[SelectedTemplates.length];
		String[] proteinHeaders = new String[SelectedTemplates.length];

		for (int i=0; i<SelectedTemplates.length; i++)
		{
			if (SelectedTemplates[i] == null) {
				continue;
			}

			proteinSequences[i] = "";
			// Each path gets a FASTA-style header, and a coverage line that starts with "..." and
			// gets "SEED..." appended per seed.
			proteinHeaders[i] = ">";
			proteinCoverage[i] = "...";

			Template currTemplate = SelectedTemplates[i];

			String updatedTemplateSeq = null;

			while (currTemplate != null)
			{

				// We do not consider if a template has an edge, that is, if a peptide spans
				// multiple templates, since even if we do not correctly recover the intermediate
				// sequence based on the seed it should not make that much difference anyway.
				//
				// To output the protein sequence we will take either the template sequence, or
				// at this point, the sequence template + the build alignment of the seed which
				// is arguably better than the actual template.
				//
				// Templates with no sequence (and no anchors) only occurs when an edge (i.e. a peptide
				// spans a gap in the protein). Add the partially recovered seq and wait for next
				// template.

				// This should no longer happen but is kept for legacy
				if (currTemplate.Sequence == null)
				{				if (LocalDebug) System.out.println("Next template ("+currTemplate.TemplateName+" has no sequence (and no anchors)");
					currTemplate = currTemplate.NextInList;
					continue;
				}

				Seed prevSeed = null;
				Seed currSeed = currTemplate.Anchors;

				if (LocalDebug)
				{
					System.out.println("Considering template: "+currTemplate.TemplateName);
				}

				if (currSeed == null)
				{


					// build template sequence
					proteinSequences[i] += (updatedTemplateSeq == null) ? currTemplate.Sequence : updatedTemplateSeq;
					updatedTemplateSeq = null;
					proteinHeaders[i] += currTemplate.TemplateName.split("[|]")[0] + "+";
					currTemplate = currTemplate.NextInList;

					if (LocalDebug)
					{
						System.out.println("This template has no anchors, so we just add the sequence as is");
						Utils.WaitForEnter();
					}

					continue;
				}

				// If the current template sequence hasn't been processed, do that first
				if (updatedTemplateSeq == null){
					updatedTemplateSeq = currTemplate.Sequence;
				}


				while (currSeed != null)
				{

					proteinCoverage[i] += currSeed.SeedSequence + "...";

					if (LocalDebug)
					{
						System.out.println("Aligning "+currSeed.SeedSequence);
					}

					// the modded seed sequences display as A[50], but we need to convert
					// these to scaled masses to align them
					String[] seq = AntibodyUtils.SplitStringtoAA(currSeed.SeedSequence);
					for (int j=0; j<seq.length; j++){
						if (seq[j].charAt(0) == '[') {

							// convert from string -> double -> scaled integer
							int mass = (int) (Double.parseDouble(seq[j].substring(1, seq[j].length() - 1)) * 1000);
							// gets the string scaled seq
							String ds = AntibodyUtils.FindClosestDoubleAAScaledSeqs(mass, PRMTolerance);
							seq[j] = ds;
						}
					}

					String fixedSequence = Utils.JoinStringArray(seq, "");

					// A seed already present verbatim in the current template text is skipped and
					// leaves the sequence untouched.
					if (updatedTemplateSeq.indexOf(fixedSequence) >= 0)
					{
						if (LocalDebug) { System.out.println("Seed is unchanged from template, so continue");}
						currSeed = currSeed.NextSeed;
						continue;
					}

					Object[] seedTemplateAlignment = AntibodyUtils.GetLongestAlignmentDetailedSeqs(fixedSequence, updatedTemplateSeq, PRMTolerance, 2, 2);
					int[][] alignmentScores = (int[][]) seedTemplateAlignment[1];
					int[][] prevCell = (int[][]) seedTemplateAlignment[0];

					if (LocalDebug) System.out.println("Finished alignment");

					// find current best seedSequence position
					int bestScore = 0;
					int endIndices[] = new int[2];
					int startIndices[] = new int[2];

					for (int j=0; j<alignmentScores.length; j++){
						for (int k=0; k<alignmentScores[0].length; k++){
							// The strict > keeps the first maximum in row-major order. If every
							// score is 0, both end indices stay at (0,0).
							if (alignmentScores[j][k] > bestScore){
								bestScore = alignmentScores[j][k];
								endIndices[0] = j;
								endIndices[1] = k;
							}
						}
					}

					if (LocalDebug) {
						System.out.println("Alignment Score: " + bestScore);
						System.out.println("prevCell array: " + prevCell.length + "x" + prevCell[0].length);
					}

					// follow prevCells to start index
					int currRow = endIndices[0];
					int currCol = endIndices[1];
					while (prevCell[currRow][currCol] >= 0){
						int currCell = prevCell[currRow][currCol];
						// Each prevCell entry encodes the predecessor as row*columns+column, and a
						// negative value marks the start of the local alignment. Example: with 30
						// columns, the value 95 means row 3, column 5.
						currRow = (int) (currCell / prevCell[0].length);
						currCol = (int) (currCell % prevCell[0].length);
					}

					startIndices[0] = currRow;
					startIndices[1] = currCol;

					// now merge the old and the new sequences
					// note, if end index is front of seed, then start index must be 0
					// likewise, if end index is at back of seed, then start index must be 0
					int startOfExcision = Math.max(0, startIndices[1] - startIndices[0]);
					// Extends the end by the seed residues left after the end cell, clamped to the
					// template length. Example: end cell (6,16) in a 9-row table gives 16+(8-6) =
					// 18.
					int endOfExcision = Math.min(updatedTemplateSeq.length(), endIndices[1] + (alignmentScores.length-1 - endIndices[0]));

					String newSeq = updatedTemplateSeq.substring(0, startOfExcision) +
									fixedSequence +
									updatedTemplateSeq.substring(endOfExcision);

					if (LocalDebug)
					{
						System.out.println("oldSeq: " + updatedTemplateSeq);
						System.out.println("newSeq: " + newSeq);
						Utils.WaitForEnter();
					}

					updatedTemplateSeq = newSeq;
					prevSeed = currSeed;
					currSeed = currSeed.NextSeed;

				}

				// add built template to protein seq
				proteinSequences[i] += updatedTemplateSeq;
				// Headers join each template name up to its first '|' with '+', after a leading
				// '>'.
				proteinHeaders[i] += currTemplate.TemplateName.split("[|]")[0] + "+";
				currTemplate = currTemplate.NextInList;
				updatedTemplateSeq = null;

				// If this sequence was extended across the template, that is we predict no
				// seed for the next template, then we add in the sequence from the prior
				// template (if any portion was not accounted for), and skip the part of the
				// sequence, if any, under the next template sequence

				// Kind of a hack to prevent merged alignments into overlap regions
				// This assumes the overlap region is at least 4 residues away from the next template


				if (prevSeed != null && prevSeed.hasMergedAcrossTemplates){
					if (LocalDebug) System.out.println("This seed has overlap with next template!!");
					// Templates without a sequence are skipped when looking for the next template
					// to trim.
					while (currTemplate != null && currTemplate.Sequence == null){
						currTemplate = currTemplate.NextInList;
					}
					// skip next template if overlap is complete, otherwise first remove potential edge
					if (currTemplate != null)
					{
						updatedTemplateSeq = currTemplate.Sequence;
						if (LocalDebug)
						{
							System.out.println(prevSeed.SeedSequence);
							System.out.println(updatedTemplateSeq);
						}

						// GET FIXED SEQUENCE
						String[] seq = AntibodyUtils.SplitStringtoAA(prevSeed.SeedSequence);
						for (int j=0; j<seq.length; j++){
							if (seq[j].charAt(0) == '[') {

								// convert from string -> double -> scaled integer
								int mass = (int) (Double.parseDouble(seq[j].substring(1, seq[j].length() - 1)) * 1000);
								// gets the string scaled seq
								String ds = AntibodyUtils.FindClosestDoubleAAScaledSeqs(mass, PRMTolerance);
								seq[j] = ds;
							}
						}

						String fixedSequence = Utils.JoinStringArray(seq, "");

						// try to align seed to the updated, next template sequence
						Object[] seedTemplateAlignment = AntibodyUtils.GetLongestAlignmentDetailedSeqs(fixedSequence, updatedTemplateSeq, PRMTolerance, 2, 2);
						int[][] alignmentScores = (int[][]) seedTemplateAlignment[1];
						int[][] prevCell = (int[][]) seedTemplateAlignment[0];
						if (LocalDebug){
							System.out.println("Finished alignment");
						}

						// find current best seedSequence position
						int bestScore = 0;
						int endIndices[] = new int[2];
						int startIndices[] = new int[2];

						for (int j=0; j<alignmentScores.length; j++){
							for (int k=0; k<alignmentScores[0].length; k++){
								if (alignmentScores[j][k] > bestScore){
									bestScore = alignmentScores[j][k];
									endIndices[0] = j;
									endIndices[1] = k;
								}
							}
						}

						if (LocalDebug) {
							System.out.println("Alignment Score: " + bestScore);
							System.out.println("prevCell array: " + prevCell.length + "x" + prevCell[0].length);
						}

						// if alignment is good enough (at least 5 proper hits), remove that part
						// of the updatedTemplateSeq
						if (bestScore < 5) {continue;}
						// follow prevCells to start index
						int currRow = endIndices[0];
						int currCol = endIndices[1];
						while (prevCell[currRow][currCol] >= 0){
							int currCell = prevCell[currRow][currCol];
							currRow = (int) (currCell / prevCell[0].length);
							currCol = (int) (currCell % prevCell[0].length);
						}

						startIndices[0] = currRow;
						startIndices[1] = currCol;

						// now merge the old and the new sequences
						// note, if end index is front of seed, then start index must be 0
						// likewise, if end index is at back of seed, then start index must be 0
						int startOfExcision = Math.max(0, startIndices[1] - startIndices[0]);

						// the excision regien should touch the front of the seed, or else this ruins
						// the merged sequence. Hence we use a 3 residue cutoff (naively)
						if (startOfExcision > 3) { continue; }

						int endOfExcision = Math.min(updatedTemplateSeq.length(), endIndices[1] + (alignmentScores.length-1 - endIndices[0]));

						// Only the template text after the aligned region is kept. The residues
						// before it come from the extended seed.
						String newSeq = updatedTemplateSeq.substring(endOfExcision);

						if (LocalDebug)
						{
							System.out.println("oldSeq: " + updatedTemplateSeq);
							System.out.println("newSeq: " + newSeq);
							Utils.WaitForEnter();
						}

						updatedTemplateSeq = newSeq;
					}

				}
			}
		}

		FileWriter f = Utils.openFileWriter(proteinFileName);
		FileWriter covF = Utils.openFileWriter(coverageFileName);

		// Only paths that produced a non-empty sequence are written to the protein and coverage
		// files.
		for (int i=0; i<proteinSequences.length; i++){

			if (proteinSequences[i].length() != 0){
				Utils.writeLine(f, proteinFileName,proteinHeaders[i] + " Valens Predicted Sequence\n");
				Utils.writeLine(f, proteinFileName,proteinSequences[i] + "\n");

				Utils.writeLine(covF, coverageFileName, proteinHeaders[i] + " Valens Predicted Sequence\n");
				Utils.writeLine(covF, coverageFileName, proteinCoverage[i] + "\n");

				if (LocalDebug)
				{
					System.out.println("[" + i + "]:" + proteinHeaders[i]);
					System.out.println(proteinSequences[i]);
				}
			}
		}

		Utils.closeFileWriter(f, proteinFileName);
		Utils.closeFileWriter(covF, coverageFileName);

		return proteinSequences;

	}

	/**
	 * Call function to MSGFDB.
	 */
	private boolean RunDBSearchTool(boolean runInspectFlag)
	{
		return RunMSGFDB(runInspectFlag);
	}

	private boolean RunMSGFDB(boolean RunInspectFlag)
	{
		System.out.println("\n[Valens Part 2]: Run MSGFDB in normal mode");

		DBSearchResultFiles = new String[SpectraFileNames.length];
		for (int i=0; i<SpectraFileNames.length; i++)
		{
			// One .mzid file per spectrum file, beside it. An existing one is reused when
			// runInspectFlag is false, and deleted and regenerated when it is true.
			DBSearchResultFiles[i] = Utils.GetFileNameNoExtension(SpectraFileNames[i])+".mzid";

			// If we not running MSGFDB and the mzid already exists, then we don't need to regenerate the results
			File Test = new File(DBSearchResultFiles[i]);
			if (RunInspectFlag && Test.exists())
			{
				Utils.DeleteFile(DBSearchResultFiles[i]);
			}

			if (!RunInspectFlag && Test.exists())
			{
				continue;
			}

			// begin timing psm stuff
			long startTime = System.currentTimeMillis();

			ArrayList tempList = new ArrayList();

			tempList.add("-s");
			tempList.add(SpectraFileNames[i]);
			tempList.add("-d");
			tempList.add(FASTADatabase);
			tempList.add("-t");
			tempList.add(PMTolerance+"Da");
			tempList.add("-thread");
			tempList.add("1");
			tempList.add("-o");
			tempList.add(DBSearchResultFiles[i]);
			tempList.add("-e");
			// The digest name is compared case-insensitively: trypsin maps to -e 1, chymotrypsin
			// to 2, and anything else to 0.
			if(Digest.toLowerCase().compareTo("trypsin")==0)
			{
				tempList.add("1");
			}
			else if(Digest.toLowerCase().compareTo("chymotrypsin")==0)
			{
				tempList.add("2");
			}
			else
			{
				tempList.add("0");
			}

			if(FixedMods==null)
			{
				tempList.add("-mod");
				tempList.add(makePathAbsolute("AASetStandard.txt", ExecDir));
			}
			else
			{
				// The cysteine delta is truncated to an integer before choosing the residue set. A
				// delta of 99 selects AASetC99, 57 passes no -mod file, and any other value,
				// including 0, uses AASetStandard.
				int CDelta = (int)FixedMods['C'-'A'];
				if(CDelta == 99)
				{
					tempList.add("-mod");
					tempList.add(makePathAbsolute("AASetC99.txt", ExecDir));
				}
				else if(CDelta==57)
				{

				}
				else
				{
					tempList.add("-mod");
					tempList.add(makePathAbsolute("AASetStandard.txt", ExecDir));
				}
			}

			// Requests a target-decoy search from MS-GF+.
			tempList.add("-tda");
			tempList.add("1");

			String[] argv = Utils.ConvertArraylistToStringArray(tempList);


			MSGFPlus.main(argv);
		}

		// The result files of all spectrum files are loaded, one after another, into AllAnnotations.
		ArrayList Loaded = new ArrayList();
		for (int i=0; i<DBSearchResultFiles.length; i++)
		{
			if (!ParseMSGFDBResults(DBSearchResultFiles[i]))
			{
				ErrorThrower.ThrowError(10, DBSearchResultFiles[i]);
			}
			Loaded.addAll(Arrays.asList(AllAnnotations));
		}
		AllAnnotations = (InspectAnnotation[])Loaded.toArray(new InspectAnnotation[0]);

		System.out.println("Loaded "+AllAnnotations.length+" annotations");

		return true;
	}

	private boolean ParseMSGFDBResults(String FileName)
	{
		// A null or empty load counts as failure and is reported through ErrorThrower with code
		// 10.
		AllAnnotations = InspectAnnotation.LoadMzIdentMLFile(FileName, 0.01);

		if (AllAnnotations == null || AllAnnotations.length == 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * We report the original PRMs and any Inspect guided additions to the reconstruction
	 */
	private void AugmentPRMSpectraForInspectResults()
	{
		for (int i=0; i<AllSpectra.length; i++)
		{
			if (AllSpectra[i].getDBAnnotation() != null)
			{
				PRMSpectrum CurrSpectrum = AllSpectra[i].GetPRMSpectrum();

				// Get the peptide
				String Peptide =  Utils.ConvertMutations(AllSpectra[i].getDBAnnotation());
				int[] pepPRMs = AntibodyUtils.GetSeqPRMScaled(Peptide);

				// Replace the components of this spectrum with the peptide's PRMs, giving them
				// the minimum peak group score
				CurrSpectrum.setPRMs(pepPRMs, AntibodyUtils.MIN_PEAK_GROUP_SCORE, PRMTolerance);

				// Set the precursor mass to the peptide mass
				CurrSpectrum.PrecursorMass = AntibodyUtils.GetSeqMassScaled(Peptide);
				AllSpectra[i].SetPRMSpectrum(CurrSpectrum);
			}
		}
	}

	/**
	 * Reconstructs the sequence, sitewise support and sitewise overlap strings for a path of templates,
	 * merging seeds that overlap with the next one.
	 */
	private String[] ReconstructPath(int TemplateSet)
	{
		int Count=0;
		String[] Ret = new String[3];

		Template Ptr = SelectedTemplates[TemplateSet];
		while (Ptr != null)
		{
			Seed Head = Ptr.Anchors;
			while (Head != null)
			{
				Count++;
				Head = Head.NextSeed;
			}
			Ptr = Ptr.NextInList;
		}

		String FinalPath = "";
		String Overlap = "";
		String Support = "";

		Seed Head = SelectedTemplates[TemplateSet].Anchors;
		while (Head != null)
		{
			// After a successful merge, Head is not advanced, so the merged seed is tested again
			// against its new next seed.
			if (Head.HasSequenceOverlapWithNext(SelectedTemplates, PRMTolerance))
			{
				if (!Head.MergeSequenceWithNext(SelectedTemplates, PRMTolerance))
				{
					System.err.println("ERROR: Error merging seed with next");
				}
			}
			else
			{
				if (Head == null) System.out.println("WTF!!");
				FinalPath += " ... "+Head.SeedSequence;
				Overlap += " ... "+Utils.IntArrayToString(Head.GetSiteOverlap(PRMTolerance));
				Support += " ... "+Utils.IntArrayToString(Head.GetSiteSupport(PRMTolerance));
				Head = Head.GetNextSeed(SelectedTemplates);
			}
		}

		// Each list starts with " ... ", which is 5 characters, so the leading separator is cut
		// off. The rows hold sequence, support and overlap.
		Ret[0] = FinalPath.substring(5);
		Ret[1] = Support.substring(5);
		Ret[2] = Overlap.substring(5);
		return Ret;
	}

	private void WriteOutputHeaderInfo(String OutputFile)
	{
		FileWriter Writer = null;

		String FinalOutputFile = OutputFile;
		// A null name falls back to the details file.
		if (OutputFile == null)
		{
			FinalOutputFile = DetailsOutputFileName;
		}

		try
		{
			// Opened without append, so any earlier details output is discarded.
			Writer = new FileWriter(FinalOutputFile, false);
			Writer.write("#***Valens Trial Version "+VALENS_VERSION+" ***\n");
			Writer.write("#Config File: "+ConfigFileName+"\n");
			Writer.write("#Spectrum Files:\n");
			for (int i=0; i<SpectraFileNames.length; i++)
			{
				Writer.write("#"+SpectraFileNames[i]+"\n");
			}

			Writer.write("#PRMFileNames ("+AllSpectra.length+"):\n");
			for (int i=0; i<PRMFileNames.length; i++)
			{
				Writer.write("#"+PRMFileNames[i]+"\n");
			}

			Writer.write("#Parameters:\n");
			// Print out the FIXED MODS used
			for (int i=0; FixedMods!=null && i<FixedMods.length; i++)
			{
				if (FixedMods[i] != 0.0)
				{
					Writer.write("# Fixed Mod on "+(char)(i+'A')+":"+FixedMods[i]+"\n");
				}
			}

			Writer.close();
		}
		catch(Exception E)
		{
			E.printStackTrace();
			System.err.println(E.getMessage());
		}
	}

	private Seed ExtendSeedLeft(String OutputFile, Seed Head, int NumRounds)
	{
		// NOW, extend the seed up to NumRounds times
		String FinalOutputFile = OutputFile;
		if (OutputFile == null)
		{
			FinalOutputFile = DetailsOutputFileName;
		}

		MSAlignmentType[] Candidates = null;
		FileWriter Writer = null;

		if (Debug) System.out.println("\n--- Extending Seed "+Head.GetSeedSequence()+" left ---");
		int Round=0;
		ConsensusPRMSpectrum Consensus;
		do
		{

			if (Debug) System.out.println("[Round: "+Round+"]");

			// See if the current reconstructed peptide is overlapping with another existing seed
			if(Head.HasSequenceOverlapWithPrev(SelectedTemplates, PRMTolerance))
			{
				return Head;
			}

			try
			{
				Writer = new FileWriter(FinalOutputFile, true);
				Writer.write("\n[LEFT EXTENSION] Round: "+Round+" for seed "+
						Head.GetSeedSequence()+"\n");
				Writer.close();
			}
			catch(Exception E)
			{
				System.err.println(E.getLocalizedMessage());
			}
			// Do trial alignments to the left side of the seed sequence
			Round++;
			Candidates = GatherSpectraLeft(Head, AllSpectra);

			int[] ScaledConsensusPeaks = null;
			double[] PeakScores = null;
			Consensus = null;

			// Aligns to the seed!
			if (Candidates != null)
			{

				try
				{
					Writer = new FileWriter(FinalOutputFile, true);
					for (int c=0; c<Candidates.length; c++)
					{
						Writer.write("["+c+"]:"+Candidates[c].toStringDebug()+"\n");
					}
					Writer.close();
				}
				catch(Exception E)
				{
					E.printStackTrace();
					System.err.println(E);
				}

				MSAlignmentType[] ReducedCandidates = Candidates;
				Consensus = PerformAlignmentWithScoresLeft(ReducedCandidates, Head);
				ScaledConsensusPeaks = Consensus.ScaledPeaks;
				PeakScores = Consensus.PeakScores;

				try
				{
					// This writer is left open and reused by the De Novo lines below, which close
					// it.
					Writer = new FileWriter(FinalOutputFile, true);
					Writer.write("Consensus:");
					for (int k=0; k<ScaledConsensusPeaks.length; k++)
					{
						Writer.write(" "+ScaledConsensusPeaks[k]);
					}

					Writer.write("\n");
				}
				catch(Exception E)
				{
					E.printStackTrace();
					System.err.println(E.getLocalizedMessage());
				}

				// Run the consensus De Novo. The returned string from this will no longer be the
				// PRMs, but the Reconstruction + Q* (this is the most probable amino acid)
				String Peptide = DeNovo.Reconstruct(ScaledConsensusPeaks, PeakScores,PRMTolerance);

				// MERGE step! Here we merge the current consensus with the current seed (if possible).
				// If this succeeds we will set the PRM-Spectra of the Seed to the merged PRM spectra reconstruction
				// and continue with a new recursive round!
				ConsensusPRMSpectrum MergedPRMs = ConsensusPRMSpectrum.MergePRMs(ScaledConsensusPeaks, PeakScores,
																				 Consensus.OverlappingSpectra, Consensus.SupportingSpectra,
																				 Head.GetSeedPRMs(), Head.GetSeedPRMScores(),
																				 Head.PeakOverlapping, Head.PeakSupporting, PRMTolerance);
				String Merged = "";

				System.out.println("* Step 4: Merge the consensus with the current seed sequence");

				if (MergedPRMs != null)
				{
					Merged = DeNovo.Reconstruct(MergedPRMs.ScaledPeaks, MergedPRMs.PeakScores, PRMTolerance);
					System.out.println("Extended Seed Sequence: "+Merged);
				}

				// Return the seed if the sequence is not mergable
				if (Merged.length() == 0)
				{
					if (Debug) System.out.println("Extension is not valid, not merging with larger seed!");
					try
					{
						Writer.write("De Novo: "+Peptide+", NOT MERGEABLE!!"+"\n\n");
						Writer.close();
						return Head;
					}
					catch(Exception E)
					{
						E.printStackTrace();
						System.err.println(E.getLocalizedMessage());
						return Head;
					}
				}

				String MergedPRMStr = "";
				String MergedScoreStr = "";
				for (int r=0; r<MergedPRMs.ScaledPeaks.length; r++)
				{
					MergedPRMStr += MergedPRMs.ScaledPeaks[r]+" ";
					MergedScoreStr += MergedPRMs.PeakScores[r]+" ";
				}

				try
				{
					Writer.write("De Novo: "+Peptide+", Merged: "+Merged+"\n");
					Writer.write(MergedPRMStr+"\n");
					Writer.write(MergedScoreStr+"\n");
					Writer.close();
				}
				catch(Exception E)
				{
					E.printStackTrace();
					System.err.println(E.getLocalizedMessage());
				}

				// If the new merged sequence is the same, we are done
				if (AntibodyUtils.CompareToPRMs(Merged, Head.GetSeedSequence(), PRMTolerance)==0)
				{
					if (Debug) System.out.println("Merged sequence is same as seed sequence, finishing seeds");
					return Head;
				}

				// ELSE, continue with iteration!
				double[][] UsedPRMs = DeNovo.ReconstructPRMsAndScores(MergedPRMs.ScaledPeaks, MergedPRMs.PeakScores
																 ,PRMTolerance);
				double[] Scores = new double[UsedPRMs.length];
				int[] PRMs = new int[UsedPRMs.length];

				for (int p=0; p<Scores.length; p++)
				{
					Scores[p] = UsedPRMs[p][1];
					PRMs[p] = (int)UsedPRMs[p][0];
				}

				if (Scores.length != PRMs.length)
				{
					System.out.println("ERROR: Length of Score array != PRM array!! "+Scores.length+" != "+PRMs.length);
					Utils.WaitForEnter();
				}

				// Reapply the overlapping and supporting spectra to the new PRMs of the seed

				Object[] Overlapping = MergedPRMs.GetOverlappingSpectra(PRMs);
				Object[] Supporting = MergedPRMs.GetSupportingSpectra(PRMs);
				// The seed takes the merged PRMs, and spectra support is carried over for the next
				// round.
				Head.SetSeedPRMs(PRMs, Scores, Overlapping, Supporting, PRMTolerance);
			}
		}
		while (Candidates != null && Round < NumRounds);
		return Head;
	}

	/**
	 * Extend seed. This does some iterations with alignments. To make these go faster we do not reextract the PRMs each go around. Instead we
	 * just modify the set of spectra supporting each AA to reflect the additional AA. For each aligned spectrum the AA and it overlap and support
	 * is added to the end. When the next set of alignments is done, a new consensus is created and the previous AA is averaged with its corresponding
	 * Consensus AA and the support is tweaked. That is it!
	 */

	private Seed ExtendSeedRight(String OutputFile, Seed Head, int NumRounds)
	{
		// NOW, extend the seed up to NumRounds times
		String FinalOutputFile = OutputFile;
		if (OutputFile == null)
		{
			FinalOutputFile = DetailsOutputFileName;
		}

		MSAlignmentType[] Candidates = null;
		FileWriter Writer = null;

		if (Debug) System.out.println("\n--- Extending Seed "+Head.GetSeedSequence()+" right ---");
		int Round=0;
		ConsensusPRMSpectrum Consensus;
		do
		{

			if (Debug) System.out.println("[Round: "+Round+"]");

			try
			{
				Writer = new FileWriter(FinalOutputFile, true);
				Writer.write("\n[RIGHT EXTENSION] Round: "+Round+" for seed "+
						Head.GetSeedSequence()+"\n");
				Writer.close();
			}
			catch(Exception E)
			{
				System.err.println(E.getLocalizedMessage());
			}
			// Do trial alignments to the seed sequence. The residue closest to the seed
			// sequence is the residue on the right side of the seed.
			Round++;
			Candidates = GatherSpectraRight(Head, AllSpectra);

			int[] ScaledConsensusPeaks = null;
			double[] PeakScores = null;
			Consensus = null;

			// Aligns to the seed!
			if (Candidates != null)
			{

				try
				{
					Writer = new FileWriter(FinalOutputFile, true);
					for (int c=0; c<Candidates.length; c++)
					{
						Writer.write("["+c+"]:"+Candidates[c].toStringDebug()+"\n");
					}
					Writer.close();
				}
				catch(Exception E)
				{
					System.err.println(E);
				}

				MSAlignmentType[] ReducedCandidates = Candidates;
				Consensus = PerformAlignmentWithScoresRight(ReducedCandidates, Head);
				ScaledConsensusPeaks = Consensus.ScaledPeaks;
				PeakScores = Consensus.PeakScores;

				try
				{
					Writer = new FileWriter(FinalOutputFile, true);
					Writer.write("Consensus:");
					for (int k=0; k<ScaledConsensusPeaks.length; k++)
					{
						Writer.write(" "+ScaledConsensusPeaks[k]);
					}

					Writer.write("\n");
				}
				catch(Exception E)
				{
					System.err.println(E.getLocalizedMessage());
				}

				// Run the consensus De Novo. The returned string from this will no longer be the
				// PRMs, but the Reconstruction + Q* (this is the most probable amino acid)
				String Peptide = DeNovo.Reconstruct(ScaledConsensusPeaks, PeakScores,PRMTolerance);

				// MERGE step! Here we merge the current consensus with the current seed (if possible).
				// If this succeeds we will set the PRM-Spectra of the Seed to the merged PRM spectra reconstruction
				// and continue with a new recursive round!

				ConsensusPRMSpectrum MergedPRMs = ConsensusPRMSpectrum.MergePRMs(Head.GetSeedPRMs(), Head.GetSeedPRMScores(),
																				 Head.PeakOverlapping, Head.PeakSupporting,
																				 ScaledConsensusPeaks, PeakScores,
																				 Consensus.OverlappingSpectra, Consensus.SupportingSpectra,
																				 PRMTolerance);
				String Merged = "";

				System.out.println("* Step 4: Merge the consensus with the current seed sequence");

				if (MergedPRMs != null)
				{
					Merged = DeNovo.Reconstruct(MergedPRMs.ScaledPeaks, MergedPRMs.PeakScores, PRMTolerance);
					System.out.println("Extended Seed Sequence: "+Merged);
				}

				// Return the seed if the sequence is not mergable
				if (Merged.length() == 0)
				{
					if (Debug) System.out.println("Extension is not valid, not merging with larger seed!");
					try
					{
						Writer.write("De Novo: "+Peptide+", NOT MERGEABLE!!"+"\n\n");
						Writer.close();
						return Head;
					}
					catch(Exception E)
					{
						System.err.println(E.getLocalizedMessage());
						return Head;
					}
				}

				String MergedPRMStr = "";
				String MergedScoreStr = "";
				for (int r=0; r<MergedPRMs.ScaledPeaks.length; r++)
				{
					MergedPRMStr += MergedPRMs.ScaledPeaks[r]+" ";
					MergedScoreStr += MergedPRMs.PeakScores[r]+" ";
				}

				try
				{
					Writer.write("De Novo: "+Peptide+", Merged: "+Merged+"\n");
					Writer.write(MergedPRMStr+"\n");
					Writer.write(MergedScoreStr+"\n");
					Writer.close();
				}
				catch(Exception E)
				{
					System.err.println(E.getLocalizedMessage());
				}

				// If the new merged sequence is the same, we are done
				if (AntibodyUtils.CompareToPRMs(Merged, Head.GetSeedSequence(), PRMTolerance)==0)
				{
					if (Debug) System.out.println("Merged sequence is same as seed sequence, finishing seeds");
					return Head;
				}

				// ELSE, continue with iteration!
				double[][] UsedPRMs = DeNovo.ReconstructPRMsAndScores(MergedPRMs.ScaledPeaks, MergedPRMs.PeakScores
																 ,PRMTolerance);
				double[] Scores = new double[UsedPRMs.length];
				int[] PRMs = new int[UsedPRMs.length];

				for (int p=0; p<Scores.length; p++)
				{
					Scores[p] = UsedPRMs[p][1];
					PRMs[p] = (int)UsedPRMs[p][0];
				}

				if (Scores.length != PRMs.length)
				{
					System.out.println("ERROR: Length of Score array != PRM array!! "+Scores.length+" != "+PRMs.length);
					Utils.WaitForEnter();
				}

				// Reapply the overlapping and supporting spectra to the new PRMs of the seed

				Object[] Overlapping = MergedPRMs.GetOverlappingSpectra(PRMs);
				Object[] Supporting = MergedPRMs.GetSupportingSpectra(PRMs);
				Head.SetSeedPRMs(PRMs, Scores, Overlapping, Supporting, PRMTolerance);

				// Exit if the seed meets other existing templates
				if(Head.HasSequenceOverlapWithNext(SelectedTemplates, PRMTolerance))
				{
					return Head;
				}
			}
		}
		while (Candidates != null && Round < NumRounds);
		return Head;
	}

	private void BuildAndExtendSeeds(String OutputFile, int NumRounds) throws IOException
	{
		// Run the iterative alignments
		AddDBSearchResultsToSpectrumNodes();

		MSAlignmentType[] Candidates = null;
		System.out.println("\n[Valens Part 7]: Attempt seed extension");

		// For the entire path of templates
		for (int i=0; i<SelectedTemplates.length; i++)
		{
			Template Ptr = SelectedTemplates[i];
			while (Ptr != null)
			{
				if (Ptr.Anchors == null) { Ptr = Ptr.NextInList; continue; }

				// For all anchors in each template derived from a selected path
				for (Seed Head = Ptr.Anchors; Head != null; Head = Head.NextSeed)
				{
					// Do the left extension
					ExtendSeedLeft(OutputFile, Head, NumRounds);

					// Then the right extension
					ExtendSeedRight(OutputFile, Head, NumRounds);

					if (Debug)
					{
						Head.DebugPrint();
					}
				}
				Ptr = Ptr.NextInList;
			}
		}

	}

	// This print out information about each protein, seed and the number of
	// spectra associated with each seed.
	private void WriteSeedInfoToFile(String FileName) throws IOException
	{
		FileWriter Writer = null;

		String[] Final;
		String CurrUnModdedAnn;

		try
		{
			Writer = new FileWriter(FileName, true);
			Writer.write("# ---- FINAL RECONSTRUCTION INFO ----\n");

			for (int i=0; i<SelectedTemplates.length; i++)
			{
				int TemplateCount = 0;
				Template Ptr = SelectedTemplates[i];

				Writer.write("\n# ---- DATA FOR SEQUENCE "+i+"/"+SelectedTemplates.length+"----\n");
				while (Ptr != null)
				{
					Seed CurrSeed = Ptr.Anchors;
					int SeedCount=0;

					if(CurrSeed != null)
					{
						Writer.write("# Template "+TemplateCount+":"+Ptr.TemplateName+" seeds: \n");
						Writer.write("# Template: "+Ptr.Sequence+"\n");
					}

					while (CurrSeed != null)
					{
						Writer.write("# Seed["+TemplateCount+"]["+SeedCount+"]: "+CurrSeed.AnchoredSeedSequence+
									 " -> "+CurrSeed.SeedSequence+"\n");
						// Summarize the number of supporting spectra peptides
						Hashtable Peps = new Hashtable();
						for (int k=0; k<CurrSeed.SupportingSpectra.size(); k++)
						{
							SpectrumNode CurrAnn = CurrSeed.SupportingSpectra.get(k);
							Writer.write("  ["+k+"]: "+CurrAnn.getDBAnnotation()+"\n");
							CurrUnModdedAnn = CurrAnn.getDBAnnotation();
							Peps.put(CurrUnModdedAnn, new Integer(1));
						}

						Writer.write("  Peptides: "+AntibodyUtils.GetHashtableStringKeys(Peps,",")+"\n");
						Writer.write("  Total Peptides: "+Peps.size()+"\n");
						CurrSeed = CurrSeed.NextSeed;
						SeedCount++;
					}

					Ptr = Ptr.NextInList;
					TemplateCount++;
				}

				// Find the unique peptides
				Hashtable Peptides = new Hashtable();
				for (int j=0; j<AllAnnotations.length; j++)
				{
					if (AllAnnotations[j] instanceof MSAlignmentAnnotation)
					{
						CurrUnModdedAnn = ((MSAlignmentAnnotation)AllAnnotations[j]).UnModdedAnn;
					}
					else
					{
						CurrUnModdedAnn = AllAnnotations[j].Annotation;
					}
					Peptides.put(CurrUnModdedAnn,new Integer(1));
				}

				Writer.write("# Unique Peptides: "+Peptides.size()+"\n");

				Final = ReconstructPath(i);

				Writer.write("# ----FINAL SEQUENCE INFO----\n");
				Writer.write("# Final Seq: "+Final[0]+"\n");
				Writer.write("# Sitewise Support: "+Final[1]+"\n");
				Writer.write("# Sitewise Overlap: "+Final[2]+"\n");
				// Dashes are removed before counting residues, so gaps do not count toward
				// FinalLen.
				Final[0] = Final[0].replace("-","");
				String[] AAs = AntibodyUtils.SplitStringtoAA(Final[0]);
				Writer.write("# FinalLen: "+AAs.length+"\n");
			}

			Writer.close();
		}
		catch(Exception E)
		{
			E.printStackTrace();
			System.exit(0);
		}
	}

	
	public void redirectSystemOut(String logFileName)
	{
		PrintStream out;
		try {
			// If the log file cannot be opened, System.out stays as it was.
			out = new PrintStream(new FileOutputStream(logFileName));
			System.setOut(out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	public final static String UsageInfo =
		"---- Valens Trial Version "+VALENS_VERSION+" ----\n" +
		"Usage: java -jar Valens.jar\n" +
		"[REQUIRED]:\n" +
        "-i [FILE] The input configuration file\n" +
        "-o [FILE] The output file\n" +
        "-r [DIR] Valens directory";

    /**
     * The main program for the Valens class
     *
     * @param args the arguments
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static void main(String[] args) throws IOException
    {
    	Date Start = new Date();
    	long StartTime = Start.getTime();

        String[] Commands = new String[]{"-i", "-o", "-r", "-x", "-p",
        								 "-s", "-a", "-w", "-f", "-q", "-l", "-k", "-e"};
        // hasValue is matched to Commands by index. -i, -o, -r, -w, -l, -k and -e take a value,
        // and the rest are plain flags.
        boolean[] hasValue = new boolean[14];
        hasValue[0] = true;
        hasValue[1] = true;
        hasValue[2] = true;
        hasValue[7] = true;
        hasValue[10] = true;
        hasValue[11] = true;
        hasValue[12] = true;
        hasValue[13] = true;
        boolean[] Values = hasValue;

        Hashtable Options = Utils.ParseCommandLine(args, Commands, Values);

        // All three of -i, -o and -r are required, and a missing one exits with status 0.
        if (!(Options.containsKey("-i")) ||
             !(Options.containsKey("-o")) ||
             !(Options.containsKey("-r"))
           )
        {
        	System.err.println("ERROR: Must specify both an input and an output file");
        	System.err.println(UsageInfo);
        	System.exit(0);
        }

        // -p switches on the data-derived missing-peak penalty in LoadPRMs.
        if (Options.containsKey("-p"))
        {
        	AntibodyUtils.APPLY_MATCH_PENALTY = true;
        }

        Valens Driver = new Valens();

        Driver.arch = Utils.getOperatingSystem();
        Driver.is32Bit = Utils.IsRunning32Bit();

        Driver.SetConfigFileName((String)Options.get("-i"));
        Driver.SetOutputFileName((String)Options.get("-o"));

        // The details file is named from the output file name without its extension, plus
        // ".Details.txt".
        Driver.DetailsOutputFileName = Utils.GetFileNameNoExtension(Driver.OutputFileName)+".Details.txt";

        // createFullPaths must run before RunDriver, because config parsing depends on DBDir and
        // the PepNovo paths.
        if (Options.containsKey("-r"))
        {
        	Driver.ExecDir = (String)Options.get("-r");
        	File Temp = new File(Driver.ExecDir);
        	Driver.ExecDir = Temp.getAbsolutePath();
        	System.out.println((String)Options.get("-r"));
        	System.out.println(File.separator);
        	Driver.createFullPaths();
        }

        System.out.println("---- Valens Trial Version "+VALENS_VERSION+" ----\n");
        System.out.println("PARAMETERS:");
        System.out.println("Config File Name: "+(Driver.GetConfigFileName()));
        System.out.println("Output FileName: "+Driver.GetOutputFileName());
        System.out.println("Resource Dir: "+Driver.GetResourceDir());
        System.out.println("System: "+ Driver.arch);
        System.out.println("32 bit: "+ Driver.is32Bit);

        Driver.RunDriver();

    	Date End = new Date();
    	long EndTime = End.getTime();
    	System.out.println("Elapsed Time: "+(EndTime-StartTime)+" ms, aka "+((EndTime-StartTime)/1000)+" s");
    }
}
