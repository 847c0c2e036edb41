/*
 * Reads an Inspect result file line by line, rewrites the flanked peptide annotation of each
 * result with Utils.ConvertMutations, and writes each result back out in re-serialized form. main
 * parses -r, -w and -d, checks that the input file exists, and then runs Adjust once. Blank lines
 * and lines starting with '#' are dropped rather than copied. Any I/O failure prints a stack trace
 * and ends the process.
 */
package talravo;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

//Rewrites Inspect results so that the X is replaced by the 
//Amino acid that it represents
public class AdjustMutations {

	public static String UsageInfo = "talravo.AdjustMutations version 08.31.2010\n" + 
	"Rewrites Inspect results from a freemod search so that the X->Y in peptides is replaced by Y" +
	"[REQUIRED]:\n" + 
	" -r [FILE] File containing Inspect results\n" +
	" -w [FILE] Output file\n" + 
	"[OPTIONAL]:\n" +
	" -d Run in Debug mode\n";
	
	private boolean Debug = false;
	private String InputFile;
	private String OutputFile;
	
	public AdjustMutations(String inputFile, String outputFile){
		this.InputFile = inputFile;
		this.OutputFile = outputFile;
	}
	
	private void Adjust(){
		FileWriter w=null;
		BufferedReader buf=null;
		String Line=null;
		try{
			w = new FileWriter(OutputFile);
			buf = new BufferedReader(new FileReader(InputFile));
			// The first line is read before the loop so the loop can test for end of file at its
			// top; an empty input gives an empty output file.
			Line = buf.readLine();
		}
		catch(IOException E){ E.printStackTrace(); System.exit(-1);}
		
		while (Line != null){
			Line=Line.trim();
			// Trimming first means whitespace-only lines are also skipped; skipped lines,
			// including '#' comments, are not copied to the output.
			if (Line.length() == 0 ||  Line.charAt(0) == '#'){ 
				try{ 
					Line = buf.readLine();
				}
				catch(IOException E){ E.printStackTrace(); System.exit(-1);}
				continue;
			}
			
			InspectAnnotation CurrAnn = new InspectAnnotation(Line,null);
			
			if (Debug){
				System.out.println("Before conversion: " + CurrAnn.AnnotationWithFlanking);
			}
			
			// Only the flanked annotation is changed; the rest of the result is written back
			// through toString.
			CurrAnn.AnnotationWithFlanking = Utils.ConvertMutations(CurrAnn.AnnotationWithFlanking);
			
			if (Debug){
				System.out.println("After conversion: " + CurrAnn.AnnotationWithFlanking);
				Utils.WaitForEnter();
			}
			
			try{
				w.write(CurrAnn.toString() + "\n");
				Line = buf.readLine();
			}
			catch(IOException E){ E.printStackTrace(); System.exit(-1);}
		}
		
		try{
			// Closing the writer flushes the rewritten results to disk.
			w.close();
			buf.close();
		}
		catch(IOException E){ E.printStackTrace(); System.exit(-1);}
		
	}
	
	public static void main(String[] args){
		String[] options = new String[] { "-r" , "-w" , "-d" };
		boolean[] values = new boolean[] {  true , true , false };
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args,options,values);
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w")){ 
			System.err.println("ERROR: Must specify an input and output file!");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		String InputFile = (String) CommandLineArgs.get("-r");
		if (!Utils.IsFile(InputFile)){ 
			System.err.println("ERROR: Must specify a valid file for the input: " + InputFile);
			System.err.println(UsageInfo);
			System.exit(0);
		}
		String OutputFile = (String) CommandLineArgs.get("-w");
		AdjustMutations Adjuster = new AdjustMutations(InputFile,OutputFile);
		
		if (CommandLineArgs.containsKey("-d")){ Adjuster.Debug = true; }
		Adjuster.Adjust();
	}
	
	
}
