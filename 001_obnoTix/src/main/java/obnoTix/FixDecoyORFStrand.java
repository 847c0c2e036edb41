/*
 * Rewrites a tab-separated genomic locations file line by line. It flips the strand of each record
 * whose protein name is both a six-frame FASTA header and a decoy, and writes every other record
 * back as parsed. main reads -r, -w and -d, the constructor checks the input path, and RunFixer
 * streams from reader to writer in one pass, so output order matches input order. Every
 * non-comment record is parsed into an Object[] through GenomicLocator.GenomicColumns and written
 * out again with tabs, so unchanged records also pass through that column layout.
 */
package obnoTix;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

import quameRa.SixFrameBuilder;

public class FixDecoyORFStrand {
	public static String UsageInfo =	"obnoTix.FixDecoyORFStrand version 09.23.2010\n"
			+"The decoy genome switches the strand directionality, and flips each codon.  For example, if the target genome is:\n"
			+"5' ATG GGG GTA CGT TGC CGT 3' so the protein will read 'Met Gly Val Arg Cys Arg'\n"
			+"3' TAC CCC CAT GCA ACG GCA 5' so the protein will read 'Thr Ala Thr Tyr Pro His'\n\n"
			+"The decoy genome will look like\n"
			+"5' CAT CCC TAC ACG GCA ACG 3' so the protein will read 'His Pro Tyr Thr Ala Thr'\n"
			+"3' GTA GGG GTA TGC CGT TGC 5' so the protein will read 'Arg Cys Arg Val Gly Met'\n\n"
			+"In this way, the decoy of a protein is simply the reverse of the protein, but the coordinates are preserved.  \n"
			+"However, when we constructed the six frame translation, we merely reversed the protein without changing \n"
			+"the strand. (For the splice graph we changed both the coordinates and the strand).  This script simply changes \n"
			+"the strand of the matched ORF\n"
			+"[REQUIRED]:\n"
			+" -r [FILE] Locations file\n"
			+" -w [FILE] Output file with updated decoy ORF strands\n"
			+"[OPTIONAL]:\n"
			+" -d Run in debug mode\n";
	
	/**
	 * Set once by the constructor; RunFixer reads InputFile and creates or overwrites OutputFile.
	 */
	private String InputFile;
	private String OutputFile;
	/**
	 * Set by main when -d is given; RunFixer then prints each changed record before and after the
	 * change and pauses for Enter.
	 */
	private boolean Debug = false;
	
	public FixDecoyORFStrand(String inputFile, String outputFile)
	{
		// Only the input path is checked here; a bad output path shows up later as an IOException
		// in RunFixer, which exits with -1.
		if(!Utils.IsFile(inputFile))
		{
			System.err.println("ERROR: Input file is not valid: "+inputFile);
			System.exit(-1);
		}
		InputFile = inputFile;
		OutputFile = outputFile;
	}
	
	private void RunFixer()
	{
		BufferedReader buf = null;
		FileWriter fWriter = null;
		String Line = null;
		try{
			buf = new BufferedReader(new FileReader(InputFile));
			fWriter = new FileWriter(OutputFile);
			Line = buf.readLine();
		}catch(IOException ex)
		{
			ex.printStackTrace();
			System.exit(-1);
		}
		while(Line!=null)
		{
			// Blank and '#' lines are echoed after trimming, so their leading and trailing
			// whitespace is dropped in the output.
			Line = Line.trim();
			if(Line.length()==0 || Line.charAt(0)=='#')
			{
				try{
					fWriter.write(Line+"\n");
					Line = buf.readLine();
				}catch(IOException ex)
				{
					ex.printStackTrace();
					System.exit(-1);
				}
				continue;		
			}
			Object[] CurrLoc = GenomicLocator.GenomicColumns.LoadFromString(Line);
			// Both tests must pass for a change; a decoy whose name is not a six-frame header, or
			// a six-frame ORF that is not a decoy, is written back as parsed.
			if(!SixFrameBuilder.IsSixFrameFASTAHeader((String)CurrLoc[GenomicLocator.GenomicColumns.ProteinName]) ||
					!Utils.IsDecoyProtein((String)CurrLoc[GenomicLocator.GenomicColumns.ProteinName]))
			{//no changes necessary
			}else
			{
				if(Debug)
				{
					System.out.println("Found a decoy ORF!");
					System.out.println(Line);
				}
				int Strand = ((Integer)CurrLoc[GenomicLocator.GenomicColumns.Strand]).intValue();
				// 1-Strand swaps 0 and 1: a record on strand 1 becomes 0, and one on strand 0
				// becomes 1.
				Strand = 1-Strand;
				CurrLoc[GenomicLocator.GenomicColumns.Strand] = new Integer(Strand);
				// The protein name also carries the strand, so it is rebuilt from the first three
				// parsed header fields with the new strand, keeping name and Strand column in
				// agreement; fields 1 and 2 must parse as integers or parseInt throws.
				String[] HeaderBits = SixFrameBuilder.ParseSixFrameHeader((String)CurrLoc[GenomicLocator.GenomicColumns.ProteinName]);
				CurrLoc[GenomicLocator.GenomicColumns.ProteinName] = SixFrameBuilder.CreateSixFrameFASTAHeader(HeaderBits[0], 
						Integer.parseInt(HeaderBits[1]), Integer.parseInt(HeaderBits[2]), Strand); 
				if(Debug)
				{
					System.out.println(GenomicLocator.GenomicColumns.toString(CurrLoc, " "));
					Utils.WaitForEnter();
				}
			}	
			try{
				fWriter.write(GenomicLocator.GenomicColumns.toString(CurrLoc, "\t")+"\n");
				Line = buf.readLine();
			}catch(IOException ex)
			{
				ex.printStackTrace();
				System.exit(-1);
			}	
		}
		try{
			buf.close();
			fWriter.close();
		}catch(IOException ex)
		{
			ex.printStackTrace();
			System.exit(-1);
		}
	}
	
	public static void main(String[] args)
	{
		String[] options = {"-r","-w","-d"};
		boolean[] hasValue = {true,true,false};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, hasValue);
		if(!CommandLineArgs.containsKey("-r") ||
				!CommandLineArgs.containsKey("-w"))
		{
			System.err.println("ERROR: Missing required arguments!");
			System.err.println(UsageInfo);
			// Missing -r or -w prints the usage text and exits with status 0.
			System.exit(0);
		}
		String InputFile = (String)CommandLineArgs.get("-r");
		String OutputFile = (String)CommandLineArgs.get("-w");
		FixDecoyORFStrand f = new FixDecoyORFStrand(InputFile, OutputFile);
		if(CommandLineArgs.containsKey("-d"))
		{
			f.Debug = true;
		}
		f.RunFixer();
	}
}
