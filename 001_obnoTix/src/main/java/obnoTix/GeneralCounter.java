/*
 * Counts distinct peptide sequences and distinct modification forms in one file or in every file
 * of a directory, per file and over all files, and can then check a second results file against
 * those totals. main validates -r, -t and the optional -b, the constructor resolves the input into
 * a list of paths, and Run picks the parser: type 0 loads each file as Inspect results, while type
 * 1 hands off to RunWithLocations, which reads genomic location lines. Both paths use Hashtables
 * as sets, keyed by annotation with a dummy Integer value. Both end with the same comparison step,
 * which always loads the comparison file as Inspect results.
 */
package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/** GeneralCounter aggregates PSMs into peptide sequences and modification forms.  
 *  Can run over genomic location files or InspectAnnotation files
 * 
 */
public class GeneralCounter {
	public static final String UsageInfo = 	"java stats.GeneralCounter\n"+
											"[Required]:\n"+
											"-r [DIR/FILE] File or directory containing Inspect or location results\n"+
											"-t [NUM] Type of file: Inspect (0), or genomic location (1)\n";
	/**
	 * Holds one path when the input is a file, otherwise every entry listed from the directory;
	 * both run paths iterate it in this order.
	 */
	private String[] FileNames = null;
	/**
	 * Null unless -b was given; when set, each of its PSMs is looked up in the totals gathered
	 * from FileNames.
	 */
	private String CompareFile = null;
	/**
	 * 0 for Inspect results, 1 for genomic locations; main rejects any other value.
	 */
	private int FileType = -1;
	
	public GeneralCounter(String InputDir, int FileType, String CompareFile)
	{
		// Anything that is not a file is treated as a directory; main has already checked that the
		// path is one or the other.
		if(Utils.IsFile(InputDir))
		{
			FileNames = new String[1];
			FileNames[0] = InputDir;
		}else{
			FileNames = Utils.ListDir(InputDir);
		}
		this.FileType = FileType;
		this.CompareFile = CompareFile;
		System.out.println("CompareFile: "+this.CompareFile);
	}
	
	public void Run()
	{
		if(FileType==1)
		{
			RunWithLocations();
			return;
		}
		// Only keys matter: size() gives the distinct count, so a peptide seen in ten PSMs counts
		// once. The per-file tables are remade for each file, while these span all files.
		Hashtable ModdedPeptides = new Hashtable();
		Hashtable Peptides = new Hashtable();
		for(int i=0; i<FileNames.length; i++)
		{
			System.out.println("Considering file "+FileNames[i]);
			InspectAnnotation[] Anns = InspectAnnotation.LoadInspectResultsFile(FileNames[i]);
			System.out.println("   "+Anns.length+" PSMs");
			Hashtable LocalPeps = new Hashtable();
			Hashtable LocalModded = new Hashtable();
			for(int j=0; j<Anns.length; j++)
			{
				// GetUnModded strips modifications, so two modified forms of one sequence add one
				// entry to the sequence tables but two to the modified tables.
				LocalPeps.put(Utils.GetUnModded(Anns[j].Annotation), new Integer(1));
				Peptides.put(Utils.GetUnModded(Anns[j].Annotation), new Integer(1));
				LocalModded.put(Anns[j].Annotation, new Integer(1));
				ModdedPeptides.put(Anns[j].Annotation, new Integer(1));
			}
			System.out.println("   "+LocalPeps.size()+" peptide sequences");
			System.out.println("   "+LocalModded.size()+" modification forms");
		}	
		System.out.println("Total : "+Peptides.size()+" peptide sequences");
		System.out.println("Total : "+ModdedPeptides.size()+" modification forms");
		
		// Every PSM of the comparison file that is missing from either total table is printed and
		// pauses for Enter, so a run with many misses needs many key presses.
		if(CompareFile!=null)
		{
			System.out.println("Comparing with "+CompareFile);
			InspectAnnotation[] OtherAnns = InspectAnnotation.LoadInspectResultsFile(CompareFile);
			System.out.println("   "+OtherAnns.length+" PSMs in other file");
			for(int i=0; i<OtherAnns.length; i++)
			{
				if(!Peptides.containsKey(Utils.GetUnModded(OtherAnns[i].Annotation)))
				{
					System.out.println("File A does not contain unmodded peptide form of "+OtherAnns[i].Annotation);
					System.out.println(OtherAnns[i].toString());
					Utils.WaitForEnter();
				}
				if(!ModdedPeptides.containsKey(OtherAnns[i].Annotation))
				{
					System.out.println("File A does not contain modded peptide form of "+OtherAnns[i].Annotation);
					System.out.println(OtherAnns[i].toString());
					Utils.WaitForEnter();
				}
			}
		}	
	}
	
	public void RunWithLocations()
	{
		Hashtable ModdedPeptides = new Hashtable();
		Hashtable Peptides = new Hashtable();
		BufferedReader reader = null;
		String Line = null;
		for(int i=0; i<FileNames.length; i++)
		{
			System.out.println("Considering file "+FileNames[i]);
			try{
				reader = new BufferedReader(new FileReader(FileNames[i]));
				Line = reader.readLine();
			}catch(IOException ex)
			{
				ex.printStackTrace();
				System.exit(-1);
			}
			Hashtable LocalPeps = new Hashtable();
			Hashtable LocalModded = new Hashtable();
			// Counts every non-blank, non-comment line, so each repeat of a peptide adds one here,
			// unlike the table sizes.
			int PSMCount = 0;
			while(Line!=null)
			{
				Line = Line.trim();
				if(Line.length()==0 || Line.charAt(0)=='#')
				{
					try{
						Line = reader.readLine();
					}catch(IOException ex)
					{
						ex.printStackTrace();
						System.exit(-1);
					}
					continue;
				}
				Object[] Location = GenomicLocator.GenomicColumns.LoadFromString(Line);
				PSMCount++;
				String Annotation = (String)Location[GenomicLocator.GenomicColumns.Peptide];
				// Annotations with flanking residues, such as 'K.PEPTIDE.R' (length 11), lose two
				// characters at each end: substring(2, 9) gives 'PEPTIDE'. Any dot triggers this,
				// and the strip assumes exactly one residue and one dot on each side.
				if(Annotation.indexOf('.')>=0)
				{
					Annotation = Annotation.substring(2, Annotation.length()-2);
				}
				String UnModdedAnn = Utils.GetUnModded(Annotation);
				// Prints the stripped form and its unmodified form for every location line.
				System.out.println(Annotation+" -> "+UnModdedAnn);
				LocalPeps.put(UnModdedAnn, new Integer(1));
				Peptides.put(UnModdedAnn, new Integer(1));
				LocalModded.put(Annotation, new Integer(1));
				ModdedPeptides.put(Annotation, new Integer(1));	
				try{
					Line = reader.readLine();
				}catch(IOException ex)
				{
					ex.printStackTrace();
					System.exit(-1);
				}
			}
			try{
				reader.close();
			}catch(IOException ex)
			{
				ex.printStackTrace();
				System.exit(-1);
			}
			System.out.println("   "+PSMCount+" Locations");
			System.out.println("   "+LocalPeps.size()+" peptide sequences");
			System.out.println("   "+LocalModded.size()+" modification forms");
		}	
		System.out.println("Total : "+Peptides.size()+" peptide sequences");
		System.out.println("Total : "+ModdedPeptides.size()+" modification forms");
		
		// The totals here come from location files, but the comparison file is still parsed as
		// Inspect results, so the two sides are matched only by their annotation strings.
		if(CompareFile!=null)
		{
			System.out.println("Comparing with "+CompareFile);
			InspectAnnotation[] OtherAnns = InspectAnnotation.LoadInspectResultsFile(CompareFile);
			System.out.println("   "+OtherAnns.length+" PSMs in other file");
			for(int i=0; i<OtherAnns.length; i++)
			{
				if(!Peptides.containsKey(Utils.GetUnModded(OtherAnns[i].Annotation)))
				{
					System.out.println("File A does not contain unmodded peptide form of "+OtherAnns[i].Annotation);
					System.out.println(OtherAnns[i].toString());
					Utils.WaitForEnter();
				}
				if(!ModdedPeptides.containsKey(OtherAnns[i].Annotation))
				{
					System.out.println("File A does not contain modded peptide form of "+OtherAnns[i].Annotation);
					System.out.println(OtherAnns[i].toString());
					Utils.WaitForEnter();
				}
			}
		}	
	}
	
	public static void main(String[] args)
	{
		String[] options = {"-r","-t","-b"};
		// All three options take a value; -b names the optional comparison file.
		boolean[] values = {true,true,true};	
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		if(!CommandLineArgs.containsKey("-r"))
		{
			System.err.println("ERROR: Must specify an input directory or file\n");
			System.out.println(UsageInfo);
			return;
		}
		if(!CommandLineArgs.containsKey("-t"))
		{
			System.err.println("ERROR: Must specify a file type\n");
			System.out.println(UsageInfo);
			return;
		}
		String InputDir = (String)CommandLineArgs.get("-r");
		if(!Utils.IsFile(InputDir) && !Utils.IsDir(InputDir))
		{
			System.err.println("ERROR: Input file/dir '"+InputDir+"' is an invalid file/dir name\n");
			System.out.println(UsageInfo);
			return;
		}
		// A non-numeric -t throws NumberFormatException here before the range check is reached.
		int FileType = Integer.parseInt((String)CommandLineArgs.get("-t"));
		if(FileType!=0 && FileType!=1)
		{
			System.err.println("ERROR: Invalid filetype input '"+FileType+"'!\n");
			System.out.println(UsageInfo);
			return;
		}
		String CompareFile = null;
		if(CommandLineArgs.containsKey("-b"))
		{
			CompareFile = (String)CommandLineArgs.get("-b");
			if(!Utils.IsFile(CompareFile))
			{
				System.err.println("ERROR: Comparison file '"+CompareFile+"' is an invalid file\n");
				System.out.println(UsageInfo);
				return;
			}
		}
		GeneralCounter g = new GeneralCounter(InputDir, FileType, CompareFile);
		g.Run();
	}
}
