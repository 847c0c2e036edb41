/*
 * Builds a per-protein text report from three inputs: peptide search results against a related
 * organism's database, a table of Blast matches from those proteins to a target proteome, and the
 * .trie databases of both proteomes. main checks that every path exists, and the constructor loads
 * both TrieDBs and resolves the result files. Run must call LoadAllInspectResults and then
 * LoadOther2TargetProteins before walking the proteins, because both lookup tables are created
 * only there. Result files are merged so that each protein appears once, with its distinct
 * peptides and a summed spectrum count. For each protein the report prints those peptides and its
 * sequence, plus the best target match and that match's sequence when a Blast row exists.
 */
package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/** Given a MSAlignment search output, the output of Blast comparing the searched proteome to the
 * target proteome, as well as the protein files for the related organism, and the target organism,
 * this class analyzes these files and builds up a report.  Specifically, it collapses search hits from the
 * same protein, and for each protein lists its sequence along with the best-matching protein
 * in the target organism.
 *
 */
public class MutationSearchAnalyzer {
	public static String UsageInfo =	"obnoTix.MutationSearchAnalyzer version 08.10.2010\n"+
										"Aggregates information from MSAlignment searches against a related organism database, the Blast\n"+
										"results of the related organism to the target organism, and their sequences\n"+
										"REQUIRED:\n"+
										"-r [FILE/DIR] File or directory containing MSAlignment search results (after PValue.py)\n"+
										"-b [FILE] File containing blastp and tblastn results for each related protein searched\n"+
										"-d [FILE] Database file (.trie) file searched (without shuffled proteins)\n"+
										"-t [FILE] Database file (.trie) of target proteome\n"+
										"OPTIONAL:\n"+
										"-v Run in verbose mode\n";
	
	/**
	 * One path when the input is a file, otherwise every directory entry; LoadAllInspectResults
	 * reads them in this order.
	 */
	private String[] InputFiles = null;
	private String BlastFile = null;
	/**
	 * Looked up to fetch the sequence of each best-matching target protein named in the Blast
	 * file.
	 */
	private TrieDB TargetProteome = null;
	/**
	 * The searched database of the related organism; the sequences of proteins with hits are
	 * fetched from here.
	 */
	private TrieDB OtherProteome = null;
	/**
	 * Set by -v; makes the load methods print protein counts and makes Run pause for Enter after
	 * each protein.
	 */
	public boolean Debug = false;
	
	//Tables to keep track of counts
	private Hashtable OtherProteinResults = null;
	/**
	 * OtherProteinResults maps each protein name from the search results to an Object[] holding an
	 * ArrayList of peptide strings and an Integer spectrum count; OtherToTargetProtein maps each
	 * related protein name to five Blast fields kept as strings. Both stay null until Run loads
	 * them.
	 */
	private Hashtable OtherToTargetProtein = null;
	
	public MutationSearchAnalyzer(String InputInfo, String BlastFile,
			String TargetProteome, String OtherProteome)
	{
		// A path that is not a directory is taken as one results file; main has already checked
		// that it exists.
		if(Utils.IsDir(InputInfo))
		{
			this.InputFiles = Utils.ListDir(InputInfo);
		}else{
			this.InputFiles = new String[1];
			this.InputFiles[0] = InputInfo;
		}
		this.BlastFile = BlastFile;
		// Both .trie databases are opened here, before any results are read.
		this.TargetProteome = new TrieDB(TargetProteome);
		this.OtherProteome = new TrieDB(OtherProteome);
	}
	
	private void Run()
	{
		LoadAllInspectResults();
		LoadOther2TargetProteins();
		// Proteins are reported in Hashtable enumeration order, not in input order.
		Enumeration proteinNames = OtherProteinResults.keys();
		while(proteinNames.hasMoreElements())
		{
			String CurrProtein = (String)proteinNames.nextElement();
			Object[] InspectVals = (Object[])OtherProteinResults.get(CurrProtein); 
			// A protein with search hits may have no row in the Blast file. Then BlastVals is
			// null and no match is printed.
			Object[] BlastVals = (Object[])OtherToTargetProtein.get(CurrProtein);
			System.out.println("**Considering protein "+CurrProtein);
			// InspectVals[0] holds the distinct peptides and InspectVals[1] the summed spectrum
			// count, so Total Peptides can be lower than Total Spectra.
			System.out.println("Total Peptides: "+((ArrayList)InspectVals[0]).size()+", Total Spectra: "+
					((Integer)InspectVals[1]).intValue());
			for(int i=0; i<((ArrayList)InspectVals[0]).size(); i++)
			{
				System.out.println("["+i+"]: "+((ArrayList)InspectVals[0]).get(i));
			}
			// The protein name from the results is resolved to an ID in the related database with
			// getProteinIDFromPartial before its sequence is fetched.
			int CurrProteinID = OtherProteome.getProteinIDFromPartial(CurrProtein);
			System.out.println(OtherProteome.getProteinSequence(CurrProteinID));
			if(BlastVals == null)
			{
				System.out.println("*No Blast match found for protein "+CurrProtein);
			}else{
				// BlastVals[3] and [4] are the genome match %ID and coverage, and [0] to [2] the
				// target protein name, %ID and coverage, as stored by LoadOther2TargetProteins
				// from columns 2 to 6.
				System.out.println("*Best genome match %ID="+BlastVals[3]+", Coverage="+BlastVals[4]);
				System.out.println("*Best protein match: "+BlastVals[0]+", %ID="+BlastVals[1]+", Coverage="+BlastVals[2]);
				int TargetProteinID = TargetProteome.getProteinIDFromPartial((String)BlastVals[0]);
				System.out.println(TargetProteome.getProteinSequence(TargetProteinID));
			}
			if(Debug)
			{
				Utils.WaitForEnter();
			}
		}
	}
	
	private void LoadAllInspectResults()
	{
		OtherProteinResults = new Hashtable();
		for(int i=0; i<InputFiles.length; i++)
		{
			Hashtable CurrAnns = InspectAnnotation.LoadIntoProteinHashtable(InputFiles[i]);
			if(Debug)
				System.out.println("Loaded info for "+CurrAnns.size()+" proteins from "+InputFiles[i]);
			Enumeration e = CurrAnns.keys();
			while(e.hasMoreElements())
			{
				String CurrProtein = (String)e.nextElement();
				// The first file that reports a protein supplies the stored array; later files
				// extend that same array in place.
				if(!OtherProteinResults.containsKey(CurrProtein))
				{
					OtherProteinResults.put(CurrProtein, (Object[])CurrAnns.get(CurrProtein));
				}else 
				{
					Object[] OldResults = (Object[])OtherProteinResults.get(CurrProtein);
					Object[] NewResults = (Object[])CurrAnns.get(CurrProtein);
					for(int j=0; j<((ArrayList)NewResults[0]).size(); j++)
					{
						String CurrPeptide = (String)((ArrayList)NewResults[0]).get(j);
						// contains() keeps each peptide string once across files. Spectrum counts
						// are summed with no such check: 3 spectra in one file and 2 in another
						// give 5.
						if(!((ArrayList)OldResults[0]).contains(CurrPeptide))
						{
							((ArrayList)OldResults[0]).add(CurrPeptide);
						}
					}
					int NewSpecCount = ((Integer)OldResults[1]).intValue()+((Integer)NewResults[1]).intValue();
					OldResults[1] = new Integer(NewSpecCount);
					OtherProteinResults.put(CurrProtein, OldResults);				
				}
			}
		}
		if(Debug)
			System.out.println("Loaded info for "+OtherProteinResults.size()+" proteins total");
	}
	
	private void LoadOther2TargetProteins()
	{
		OtherToTargetProtein = new Hashtable();
		BufferedReader buf = null;
		String Line = null;
		try{
			buf = new BufferedReader(new FileReader(BlastFile));
			Line = buf.readLine();
		}catch(IOException ex)
		{
			ex.printStackTrace();
			System.exit(-1);
		}
		while(Line!=null)
		{
			Line = Line.trim();
			if(Line.length()==0 || Line.charAt(0)=='#')
			{
				try{
					Line = buf.readLine();
				}catch(IOException ex)
				{
					ex.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			String[] Bits = Line.split("\t");
			// Only the first row for each protein is kept; later rows with the same name are
			// reported and skipped.
			if(OtherToTargetProtein.containsKey(Bits[0]))
			{
				System.out.println("ERROR: We already saw an entry for this protein '"+Bits[0]+"'!!!");
				try{
					Line = buf.readLine();
				}catch(IOException ex)
				{
					ex.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			// A row needs at least seven tab-separated fields, or indexing Bits throws
			// ArrayIndexOutOfBoundsException.
			Object[] Value = new Object[5];
			Value[0] = Bits[2];
			Value[1] = Bits[3];
			Value[2] = Bits[4];
			Value[3] = Bits[5];
			Value[4] = Bits[6];
			OtherToTargetProtein.put(Bits[0], Value);
			try{
				Line = buf.readLine();
			}catch(IOException ex)
			{
				ex.printStackTrace();
				System.exit(-1);
			}
		}
		try{
			buf.close();
		}catch(IOException ex)
		{
			ex.printStackTrace();
			System.exit(-1);
		}
		
	}
	
	public static void main(String[] args)
	{
		String[] options = {"-r","-b","-d","-t", "-v"};
		// -v is the only option without a value.
		boolean[] hasValue = {true,true,true, true, false};		
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, hasValue);
		if(!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-b") ||
				!CommandLineArgs.containsKey("-d")  || !CommandLineArgs.containsKey("-t"))
		{
			System.err.println("ERROR: Missing arguments!");
			System.out.println(UsageInfo);
			System.exit(-1);
		}
		String InputInfo = (String)CommandLineArgs.get("-r");
		String BlastFile = (String)CommandLineArgs.get("-b");
		String OtherProteinFile = (String)CommandLineArgs.get("-d");
		String TargetProteinFile = (String)CommandLineArgs.get("-t");
		if(!Utils.IsFile(InputInfo) && !Utils.IsDir(InputInfo))
		{
			System.err.println("ERROR: Invalid input file or directory name '"+InputInfo+"'!");
			System.out.println(UsageInfo);
			System.exit(-1);
		}
		if(!Utils.IsFile(TargetProteinFile))
		{
			System.err.println("ERROR: Invalid target protein file name '"+TargetProteinFile+"'!");
			System.out.println(UsageInfo);
			System.exit(-1);
		}
		if(!Utils.IsFile(OtherProteinFile))
		{
			System.err.println("ERROR: Invalid related organism protein file name '"+OtherProteinFile+"'!");
			System.out.println(UsageInfo);
			System.exit(-1);
		}
		if(!Utils.IsFile(BlastFile))
		{
			System.err.println("ERROR: Invalid blast file name '"+BlastFile+"'!");
			System.out.println(UsageInfo);
			System.exit(-1);
		}
		// The arguments go Blast file, then target (-t) database, then related (-d) database,
		// matching the constructor's parameter order.
		MutationSearchAnalyzer analyzer = new MutationSearchAnalyzer(InputInfo,
				BlastFile, TargetProteinFile, OtherProteinFile);
		if(CommandLineArgs.containsKey("-v"))
			analyzer.Debug = true;
		analyzer.Run();
	}
}
