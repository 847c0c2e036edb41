/*
 * Reads Inspect PSM results to note, for each unmodified peptide, whether it matched target
 * proteins, decoy proteins or both. It then reads a location file and counts each location into
 * four categories that pair the peptide's PSM kind with the location's protein kind. Run must load
 * the peptide table before analyzing locations, because each location's peptide is looked up in
 * that table. The constructor checks the files, and main sets Debug afterwards but before Run.
 */
package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class AnalyzeTargetDecoyLocations
{
	public static String UsageInfo = "obnoTix.AnalyzeTargetDecoyLocations version 9.21.2010\n" +
	"This program is used to determine the counts of the following categories of peptide locations\n" +
	" (1) Novel peptides identified against a target DB, having a target location\n" +
	" (2) Novel peptides identified against a target DB, having a decoy location\n" +
	" (3) Novel peptides identified against a decoy DB, but appearing in a target location\n" +
	" (4) Novel peptides identified against a decoy DB, having a decoy location\n" +
	"[REQUIRED]:\n" +
	" -r [FILE] File containing Inspect original search results (Novel peptides only)\n" +
	" -k [FILE] File containing locations found from the Inspect novel peptides file\n" +
	"[OPTIONAL]:\n" +
	" -d run in debug mode\n";

	private boolean Debug;	
	private String InspectResultFile;	// Inspect results file containing PSMs for target and decoy
	private String LocationFile;	// comprehensive list of locations found for novel peptides
	/**
	 * Keys are unmodified peptide strings and values are boolean[2]. Index 0 is set once any PSM
	 * hits a non-decoy protein, and index 1 once any PSM hits a decoy protein.
	 */
	private Hashtable PeptideHasTargetAndDecoyMatches;	// contains peptides and whether it has a match in a decoy or target protein, or both
	
	// Checks that both input files exist and stores them
	public AnalyzeTargetDecoyLocations(String InspectFile, String LocationFile)
	{
		// Each failed check prints an error and ends the JVM with status -1, so the object is
		// never built around a missing file.
		if (!Utils.IsFile(InspectFile))
		{
			System.err.println("ERROR: Input file \'" + InspectFile + "\' is not a valid input file!");
			System.exit(-1);
		}

		if (!Utils.IsFile(LocationFile))
		{
			System.err.println("ERROR: Input file \'" + LocationFile + "\' is not a valid input file!");
			System.exit(-1);
		}

		this.InspectResultFile = InspectFile;
		this.LocationFile = LocationFile;
		PeptideHasTargetAndDecoyMatches = new Hashtable();
	}

	public void PrintParams()
	{
		System.out.println("AnalyzeTargetDecoyLocations parameters:");
		System.out.println("Inspect Result File: " + InspectResultFile);
		System.out.println("Location File: " + LocationFile);
	}
	
	// Loads up PeptideHasTargetAndDecoyMatches with information corresponding to
	// the inspect results file
	private void LoadPeptideHash()
	{
		InspectAnnotation[] Anns = InspectAnnotation.LoadInspectResultsFile(InspectResultFile);
		for (int i = 0; i < Anns.length; i++)
		{
			// Keying on the GetUnModded form lets PSMs whose annotations reduce to the same string
			// share one entry.
			String Peptide = Utils.GetUnModded(Anns[i].Annotation);
			boolean[] Test = null;	// 0 is target, 1 is decoy
			if (PeptideHasTargetAndDecoyMatches.containsKey(Peptide))
			{
				Test = (boolean[])PeptideHasTargetAndDecoyMatches.get(Peptide);
			}
			else
			{
				Test = new boolean[2];
			}
			if (Utils.IsDecoyProtein(Anns[i].ProteinName))
			{
				Test[1] = true;
			}
			else
			{
				Test[0] = true;
			}
			// Flags only ever go from false to true. For example, a peptide with one target PSM
			// and one decoy PSM ends as {true, true} whatever the PSM order.
			PeptideHasTargetAndDecoyMatches.put(Peptide, Test);
		}


		if (Debug)
		{
			String[] Peptides = Utils.GetHashtableKeysString(PeptideHasTargetAndDecoyMatches);
			// Slot 0 counts target-only peptides, slot 1 decoy-only and slot 2 both. Every stored
			// entry has at least one flag set, so each peptide lands in exactly one slot.
			int[] Counts = new int[3];
			for (int i = 0; i < Peptides.length; i++)
			{
				boolean[] Test = (boolean[])PeptideHasTargetAndDecoyMatches.get(Peptides[i]);
				if (Test[0] && Test[1])
				{
					Counts[2]++;
				}
				else if (Test[0])
				{
					Counts[0]++;
				}
				else if (Test[1])
				{
					Counts[1]++;
				}
			}
			System.out.println("Total peptides: " + (Counts[0] + Counts[1] + Counts[2]));
			System.out.println("Peptides only ID'd in target: " + Counts[0]);
			System.out.println("Peptides only ID'd in decoy: " + Counts[1]);
			System.out.println("Peptides ID'd in both: " + Counts[2] + ".  In our real experiment these would count as targets");
		}
	}

	private void AnalyzeLocations()
	{
		// Slots 0 to 3 map in order to the four lines printed at the end.
		int[] Counts = new int[4];
		BufferedReader buf = null;
		String Line = null;
		try
		{
			buf = new BufferedReader(new FileReader(this.LocationFile));
			Line = buf.readLine();
		}
		catch (IOException E)
		{
			E.printStackTrace();
			System.exit(-1);
		}
		while (Line != null)
		{
			Line = Line.trim();
			// Blank lines and lines starting with '#' are skipped. The else branch still reads the
			// next line, so the loop keeps advancing.
			if (Line.length() != 0 && Line.charAt(0) != '#')
			{
				Object[] Loc = GenomicLocator.GenomicColumns.LoadFromString(Line);
				String Peptide = Utils.GetUnModded((String)Loc[GenomicLocator.GenomicColumns.Peptide]);
				boolean[] Test = (boolean[])PeptideHasTargetAndDecoyMatches.get(Peptide);

				// A peptide matched in both target and decoy PSMs is counted in both categories
				if (Utils.IsDecoyProtein((String)Loc[GenomicLocator.GenomicColumns.ProteinName]))
				{
					// For example, a peptide flagged {true, true} at a decoy location adds one to
					// both slot 3 and slot 1. The four printed totals can therefore add up to more
					// than the number of location lines.
					if (Test[1])
					{
						 Counts[3]++;
					}
					if (Test[0])
					{
						 Counts[1]++;
					}
				}
				else
				{
					if (Test[0])
					{
						 Counts[0]++;
					}
					if (Test[1])
					{
						 Counts[2]++;
					}
				}

				try
				{
					Line = buf.readLine();
				}
				catch (IOException E)
				{
					E.printStackTrace();
					System.exit(-1);
				}
			}
			else
			{
				try
				{
					Line = buf.readLine();
				}
				catch (IOException E)
				{
					E.printStackTrace();
					System.exit(-1);
				}
			}
		}
		try
		{
			buf.close();
		}
		catch (IOException E)
		{
			E.printStackTrace();
			System.exit(-1);
		}

		// Finally print the data
		System.out.println("Target PSM - Target Loc: " + Counts[0]);
		System.out.println("Target PSM - Decoy Loc: " + Counts[1]);
		System.out.println("Decoy PSM - Target Loc: " + Counts[2]);
		System.out.println("Decoy PSM - Decoy Loc: " + Counts[3]);
	}

	public void Run()
	{
		if (Debug)
		{
			PrintParams();
		}
		LoadPeptideHash();
		AnalyzeLocations();
	}

	public static void main(String[] args)
	{

		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, new String[] {"-r", "-k", "-d"}, new boolean[] {true, true, false});
		// Without both required flags, usage is printed and the program exits with status 0.
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-k"))
		{
			System.err.println("ERROR: Must specify an input file and locations file!");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		boolean Debug = CommandLineArgs.containsKey("-d");

		AnalyzeTargetDecoyLocations analyzer = new AnalyzeTargetDecoyLocations((String)CommandLineArgs.get("-r"),(String)CommandLineArgs.get("-k"));
		// Debug is assigned after the constructor has run, so it affects only what Run prints: the
		// parameters and the peptide summary from LoadPeptideHash.
		analyzer.Debug = Debug;
		analyzer.Run();
		
	}

	

}
