/*
 * Checks which predicted proteins occur in a trie-backed proteome and, optionally, which unmatched
 * gene models overlap transposable elements. RunTest calls the steps in a fixed order.
 * PopulateMissedModels reads the predicted proteins, looks them up in batches, and fills
 * UnaccountedForModels with the genes none of whose proteins were found. Then, only when a TE file
 * was given, LoadTEs fills TECoords and DetermineOverlapWithTE scans the GFF for those genes'
 * coordinates. The overlap step reads both UnaccountedForModels and TECoords, so it depends on the
 * two earlier steps having run; the gene names found to overlap are kept in OverlapWithTE.
 */
package obnoTix;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import zalmeFen.TrieDB;

public class TestInclusionOfProtein {

	public static String UsageInfo = "proteogenomicsUtils.TestInclusionofProtein version 08.31.2010\n" +
	"Loads a file of newly predicted proteins, and test if they are present in the trie database\n" +
	"If protein is not in database, then determines if peptides supporting the protein are in the database\n" +
	"[REQUIRED]:\n" +
	" -r [FILE] FIle containing newly predicted proteins\n" +
	" -t [FILE] Trie file of proteome of interest\n" +
	" -g [FILE] GFF file of new genes\n" +
	"[OPTIONAL]:\n" +
	" -e [FILE] File of Transposable elements\n" +
	" -d Run in Debug mode\n";
	
	private boolean Debug = false;
	
	private String InputFile;
	private TrieDB Proteome;
	private String GFFFile;
	private String TEFile = null;
	/**
	 * Each entry is an int[3] of {start, end, chromosome}. The list stays null until LoadTEs runs.
	 */
	private ArrayList TECoords = null;
	/**
	 * Gene names from the input file for which no protein had any location in the proteome.
	 * PopulateMissedModels fills this list and DetermineOverlapWithTE reads it.
	 */
	private ArrayList UnaccountedForModels;
	private ArrayList OverlapWithTE;
	
	public TestInclusionOfProtein(String inputFile, String proteomeFile, String GFFFile)
	{
		InputFile = inputFile;
		// The proteome is opened when the object is built, before any test step runs.
		Proteome = new TrieDB(proteomeFile);
		this.GFFFile = GFFFile;
		UnaccountedForModels = new ArrayList();
	}
	
	public TestInclusionOfProtein(String inputFile, String proteomeFile, String GFFFile, String TEFile)
	{
		this(inputFile, proteomeFile, GFFFile);
		this.TEFile = TEFile;
	}
	
	private void RunTest()
	{
		PopulateMissedModels();
		Utils.WaitForEnter();
		if(TEFile != null)
		{
			LoadTEs();
			DetermineOverlapWithTE();
		}
	}
	
	private void LoadTEs()
	{
		TECoords = new ArrayList();
		BufferedReader buf = null;
		String Line = null;
		try {
			buf = new BufferedReader( new FileReader(TEFile) );
			Line = buf.readLine();
		} catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		while(Line != null)
		{
			Line = Line.trim();
			if(Line.length() == 0 || Line.charAt(0) == '#')
			{
				try {
					Line = buf.readLine();
				}catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			
			// Lines are tab-separated: column 0 is the TE name and columns 2 and 3 are the start
			// and end. Column 1 is not read.
			String[] Bits = Line.split("\t");
			// Only one character of the name is parsed. This limits chromosomes to 0 to 9, and a
			// non-digit in that position throws NumberFormatException.
			String Name = Bits[0];
			// The chromosome number is the third character of the TE name
			int Chr = Integer.parseInt(""+Name.charAt(2));
			int Start = Integer.parseInt(Bits[2]);
			int End = Integer.parseInt(Bits[3]);
			
			int[] Coords = new int[3];
			Coords[0] = Start;
			Coords[1] = End;
			Coords[2] = Chr;
			TECoords.add(Coords);
			
			try {
				Line = buf.readLine();
			}catch (IOException E) {
				E.printStackTrace();
				System.exit(-1);
			}
		}
		
		try {
			buf.close();
		}catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		System.out.println("Loaded " + TECoords.size() + " TEs");
	}
	
	private void DetermineOverlapWithTE()
	{
		boolean LocalDebug = true;
		OverlapWithTE = new ArrayList();
		int GeneCount = 0;
		int CMGeneCount = 0;
		BufferedReader buf = null;
		String Line = null;
		try {
			buf = new BufferedReader( new FileReader(GFFFile) );
			Line = buf.readLine();
		} catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		while(Line != null)
		{
			Line = Line.trim();
			if(Line.length() == 0 || Line.charAt(0) == '#')
			{
				try {
					Line = buf.readLine();
				}catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			
			String[] Bits = Line.split("\t");
			// Only rows whose feature-type column is exactly "gene" are checked. All other rows
			// just move the reader on at the bottom of the loop.
			if(Bits[2].compareTo("gene") == 0)
			{
				GeneCount++;
				// Chloroplast and mitochondrial genes are counted but not checked
				if(Bits[0].charAt(3) == 'C' || Bits[0].charAt(3) == 'M')
				{
					CMGeneCount++;
					
					try {
						Line = buf.readLine();
					}catch (IOException E) {
						E.printStackTrace();
						System.exit(-1);
					}
					continue;
				}				
				// The chromosome is the fourth character of the sequence column, read as one
				// digit. C and M rows were skipped above, so they never reach this parse.
				int Chr = Integer.parseInt(""+Bits[0].charAt(3));
				// The whole ninth column is used as the name, and ArrayList.contains compares with
				// equals. A gene therefore matches only if this column exactly equals a gene name
				// from the input file, and each check is a linear scan.
				String Name = Bits[8];
				if(UnaccountedForModels.contains(Name))
				{
					if(LocalDebug)
						System.out.println("Found coords for unaccounted for gene: " + Name);
					
					// Start and end come from GFF columns 4 and 5, which are array indexes 3 and
					// 4.
					int Start = Integer.parseInt(Bits[3]);
					int End = Integer.parseInt(Bits[4]);
					
					if(LocalDebug)
						System.out.println(" "+Start + "-" + End + " on chr " + Chr);
					
					if(GeneHasOverlapWithTE(Start, End, Chr))
					{
						if(LocalDebug)
							System.out.println("He's got overlap with a TE!!");
						OverlapWithTE.add(Name);
					}
				}
			}
			
			try {
				Line = buf.readLine();
			}catch (IOException E) {
				E.printStackTrace();
				System.exit(-1);
			}
		}
		
		try {
			buf.close();
		}catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		
		System.out.println("Total overlapping TE: " + OverlapWithTE.size());
		System.out.println("Total genes in GFF: " + GeneCount);
		System.out.println("C and M genes: " + CMGeneCount);
	}
	
	/**
	 * Scans all TEs and returns true at the first one that is on the same chromosome and whose
	 * span overlaps according to Utils.HasOverlap. It returns false when none match, including
	 * when TECoords is empty.
	 */
	private boolean GeneHasOverlapWithTE(int start, int end, int chr)
	{
		for(int i=0; i<TECoords.size(); i++)
		{
			int[] CurrTE = (int[])TECoords.get(i);
			if(chr == CurrTE[2])
			{
				if(Utils.HasOverlap(start, end, CurrTE[0],CurrTE[1]))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the tab-separated predicted-protein file, taking each protein string from column 3 and
	 * its gene name from column 2. Proteins are looked up in batches of up to 500. A gene counts
	 * as found if any one of its proteins has a location; for example, a gene with two proteins of
	 * which one is found is not unaccounted for.
	 */
	private void PopulateMissedModels()
	{
		BufferedReader buf = null;
		String Line = null;
		try {
			buf = new BufferedReader( new FileReader(InputFile) );
			Line = buf.readLine();
		} catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		int FoundCount = 0;
		
		// ToSearch and GeneNames are parallel lists. Index i of each describes the same input
		// line, and the result loops rely on this.
		ArrayList ToSearch = new ArrayList();
		ArrayList GeneNames = new ArrayList();
		// These Hashtables serve as sets of gene names. Their Integer values are never read.
		Hashtable FoundGeneNames = new Hashtable();
		Hashtable AllGeneNames = new Hashtable();
		ArrayList NotFoundProteins = new ArrayList();
		while(Line != null)
		{
			Line = Line.trim();
			if(Line.length() == 0 || Line.charAt(0) == '#')
			{
				try {
					Line = buf.readLine();
				}catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			
			String[] Bits = Line.split("\t");
			
			ToSearch.add(Bits[3]);
			GeneNames.add(Bits[2]);
			
			// Search the proteome in batches
			if(ToSearch.size() >= 500)
			{
				System.out.println("Reached " + ToSearch.size() + " proteins..");
				// The returned table is keyed by protein string, so identical proteins in one
				// batch share one entry.
				Hashtable AllLocations = Proteome.GetAllLocations(Utils.ConvertArraylistToStringArray(ToSearch));
				for(int i=0; i<ToSearch.size(); i++)
				{
					String CurrProtein = (String)ToSearch.get(i);
					ArrayList Locations = (ArrayList)AllLocations.get(CurrProtein);
					AllGeneNames.put((String)GeneNames.get(i),new Integer(1));
					// A missing location list and an empty one both count as not found.
					if(Locations == null || Locations.size() == 0)
					{
						NotFoundProteins.add((String)GeneNames.get(i));
						if(Debug)
						{
							System.out.println("Not found!!");
						}
					}else{
						FoundCount++;
						FoundGeneNames.put((String)GeneNames.get(i),new Integer(1));
						if(Debug)
						{
							System.out.println("Found!!");
							
							for(int j=0; j<Locations.size(); j++)
							{
								Object[] Loc = (Object[])Locations.get(j);
								System.out.println(" - " + (String)Loc[3]);
								
							}
						}
					}
				}
				// Clearing both lists together keeps them aligned for the next batch.
				ToSearch.clear();
				GeneNames.clear();
			}
			
			try {
				Line = buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				System.exit(-1);
			}
			if(Debug)
				Utils.WaitForEnter();
			
		}
		
		// The final batch of fewer than 500 proteins goes through the same logic as the loop body.
		if(ToSearch.size() > 0)
		{
			System.out.println("Remaining " + ToSearch.size() + " proteins..");
			Hashtable AllLocations = Proteome.GetAllLocations(Utils.ConvertArraylistToStringArray(ToSearch));
			for(int i=0; i<ToSearch.size(); i++)
			{
				String CurrProtein = (String)ToSearch.get(i);
				ArrayList Locations = (ArrayList)AllLocations.get(CurrProtein);
				AllGeneNames.put((String)GeneNames.get(i),new Integer(1));
				if(Locations == null || Locations.size() == 0)
				{
					NotFoundProteins.add((String)GeneNames.get(i));
					if(Debug)
					{
						System.out.println("Not found!!");
					}
				}else{
					FoundCount++;
					FoundGeneNames.put((String)GeneNames.get(i),new Integer(1));
					if(Debug)
					{
						System.out.println("Found!!");
						for(int j=0; j<Locations.size(); j++)
						{
							Object[] Loc = (Object[])Locations.get(j);
							System.out.println(" - " + (String)Loc[3]);
						}
					}
				}
			}
		}
		
		
		// Found plus not-found equals the number of protein lines processed, because each line is
		// counted in exactly one of the two.
		System.out.println("Found " + FoundCount + "/" + (FoundCount+NotFoundProteins.size()) + " proteins in TAIR8!");
		System.out.println("Total of " + FoundGeneNames.size() + "/" + AllGeneNames.size() + " gene models found at least in part");
		try {
			buf.close();
		}catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}

		
		// Unaccounted models are all gene names minus those with at least one found protein.
		Enumeration E = AllGeneNames.keys();
		while(E.hasMoreElements())
		{
			String Gene = (String)E.nextElement();
			if(!FoundGeneNames.containsKey(Gene))
			{
				UnaccountedForModels.add(Gene);
			}
		}
		
		System.out.println("Total unaccounted for models: " + UnaccountedForModels.size());
	}
	
	public static void main(String[] args)
	{
		// The true entries mark flags that take a value. Only -d stands alone.
		String[] options = new String[]{"-r", "-t","-g","-d","-e"};
		boolean[] values = new boolean[]{true,true,true,false,true};
		
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		
		if(!CommandLineArgs.containsKey("-r") ||
		   !CommandLineArgs.containsKey("-t") ||
		   !CommandLineArgs.containsKey("-g"))
		{
			System.err.println("ERROR: Must specify an predicted protein file, a proteome file, and a gff file!");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		
		String InputFile = (String)CommandLineArgs.get("-r");
		if(!Utils.IsFile(InputFile))
		{
			System.err.println("ERROR: Must specify a valid file for the input: " + InputFile);
			System.err.println(UsageInfo);
			System.exit(0);
		}
		
		String ProteomeFile = (String)CommandLineArgs.get("-t");
		if(!Utils.IsFile(ProteomeFile))
		{
			System.err.println("ERROR: Must specify a valid proteome file: " + ProteomeFile);
			System.err.println(UsageInfo);
			System.exit(0);
		}
		
		String GFFFile = (String)CommandLineArgs.get("-g");
		if(!Utils.IsFile(GFFFile))
		{
			System.err.println("ERROR: Must specify a valid gff file: " + GFFFile);
			System.err.println(UsageInfo);
			System.exit(0);
		}
		
		TestInclusionOfProtein Tester = null;
		// The TE path is checked only when -e is given. Its presence selects the four-argument
		// constructor, which turns on the TE steps in RunTest.
		if(CommandLineArgs.containsKey("-e"))
		{
			String TEFile = (String)CommandLineArgs.get("-e");
			if(!Utils.IsFile(TEFile))
			{
				System.err.println("ERROR: Must specify a valid gff file: " + TEFile);
				System.err.println(UsageInfo);
				System.exit(0);
			}
			Tester = new TestInclusionOfProtein(InputFile,ProteomeFile,GFFFile,TEFile);
		}else{
			Tester = new TestInclusionOfProtein(InputFile, ProteomeFile, GFFFile);
		}
		
		if(CommandLineArgs.containsKey("-d"))
		{
			Tester.Debug = true;
		}
		
		Tester.RunTest();
	}
}
