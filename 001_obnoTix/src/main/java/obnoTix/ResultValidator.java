/*
 * Compares two result files produced from the same spectrum file and reports the first difference
 * it finds. Validate picks ValidateInspect or ValidateLocations from the type given to the
 * constructor. Each of these loads the first file into memory, then streams the second file,
 * matching every data line against the loaded entries and consuming each match so that leftovers
 * can be reported afterwards. Both return false at the first mismatch or read error, after
 * printing which file lacks the entry, and return true only when every entry pairs up. main checks
 * the -a, -b and -t options and sets the public Debug flag before calling Validate.
 */
package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import obnoTix.GenomicLocator.GenomicColumns;

/**
 * This class is designed to compare two workflow runs on the same spectrum file.
 * The files may be Inspect results or locations
 *
 */
public class ResultValidator {

    public static final String UsageInfo = "obnoTix.ResultValidator\n" + 
    	"This class is designed to compare two workflow runs on the same spectrum file.\n" + 
    	"The files may be Inspect results or locations\n." + 
    	"[Required]\n" + 
    	" -a [FILE] One file to compare\n" + 
    	" -b [FILE] Other file to compare\n" + 
    	" -t [TYPE] 0: Inspect results, 1: Locations\n" + 
    	"[Optional]\n" +
    	" -d Run in debug mode\n";
    	
    /**
     * These are the values accepted for -t and for the constructor's Type; any other value makes
     * Validate return false.
     */
    public static final int INSPECT_TYPE = 0;
    public static final int LOC_TYPE = 1;
    
    private String FileName1 = null;
    private String FileName2 = null;
    private int FileTypes = -1;
    
    /**
     * When set, prints load counts and, in ValidateLocations, both sides of a mismatching pair.
     */
    public boolean Debug = false;
    
    public ResultValidator(String File1, String File2, int Type){
    	FileName1 = File1;
    	FileName2 = File2;
    	FileTypes = Type;
    }
    
    public boolean Validate(){
    	if(FileTypes == INSPECT_TYPE){
    		return ValidateInspect();
    	}
    	if(FileTypes == LOC_TYPE){
    		return ValidateLocations();
    	}
    	
    	return false;
    }
    
    /**
     * Matching of each line of the second file against the loaded first file is done by
     * InspectAnnotation.indexOfNoSpecFile.
     */
    public boolean ValidateInspect(){
		InspectAnnotation Results[] = InspectAnnotation.LoadInspectResultsFile(FileName1);
		if(Debug)System.out.println("Loaded "+Results.length+" Results from "+FileName1);
		BufferedReader buf = null;
		String Line=null;
		
		try{
			buf = new BufferedReader(new FileReader(FileName2));
			Line = buf.readLine();
		}catch(IOException E){E.printStackTrace();return false;}

		// Stays null until a '#' line is seen, and each later header line replaces it, so data
		// lines are parsed with the most recent header.
		String[] columnHeaders = null;
		
		while(Line!=null)
		{
			Line = Line.trim();
			if((Line.length()!=0)&&(Line.charAt(0)!='#'))
			{
				InspectAnnotation newAnn = new InspectAnnotation(Line,columnHeaders);
				int index = InspectAnnotation.indexOfNoSpecFile(Results,newAnn);
				if(index < 0){
					System.out.println("Missing Location: "+newAnn.toString());
					System.out.println("Present in "+FileName2+" but missing in "+FileName1);
					return false;
				}
				
				// Nulling the match marks it consumed, so the final scan reports only those
				// entries of the first file that no line of the second file matched.
				Results[index] = null;
			}
			if((Line.length()>0)&&(Line.charAt(0)=='#'))
			{
				// substring(1) drops the leading '#' before the header is split on tabs.
				columnHeaders = Line.substring(1).split("\t");
			}
			
			try{Line = buf.readLine();}catch(IOException E){E.printStackTrace();return false;}
		}
		try{buf.close();}catch(IOException E){E.printStackTrace();return false;}

		// Only the first leftover entry is printed before returning false.
		for(int i=0; i<Results.length; i++){
			if(Results[i]!=null){
				System.out.println("Missing Location: "+Results[i].toString());
				System.out.println("Present in "+FileName1+" but missing in "+FileName2);
				return false;
			}
		}
		
    	return true;
    }
    
    public boolean ValidateLocations(){
    	// Entries are removed as they are matched, so the list ends up holding only locations
    	// absent from the second file.
    	ArrayList Results = GenomicColumns.LoadFromFile(FileName1);
    	if(Debug)System.out.println("Loaded "+Results.size()+" Results from "+FileName1);
		BufferedReader buf = null;
		String Line=null;
		try{
			buf = new BufferedReader(new FileReader(FileName2));
			Line = buf.readLine();
		}catch(IOException E){E.printStackTrace();return false;}
		
		while(Line!=null)
		{
			Line = Line.trim();
			if((Line.length()!=0)&&(Line.charAt(0)!='#'))
			{
				Object[] Loc = GenomicColumns.LoadFromString(Line);
				int index = GenomicColumns.indexOf(Results,Loc);
				if(index<0){
					System.out.println("Missing Location: "+GenomicColumns.toString(Loc," "));
					System.out.println("Present in "+FileName2+" but missing in "+FileName1);
					return false;					
				}
				
				// Removing the match rather than just reading it means each location of the first
				// file can pair with at most one line of the second. The checks below then compare
				// fields beyond whatever indexOf matched on, in this order: scan number, protein,
				// spectrum count, unique flag, novel flag and best probability.
				Object[] OtherLoc = (Object[])Results.remove(index);
				if(((Integer)Loc[GenomicColumns.BestSpectrumScanNum]).intValue() != ((Integer)OtherLoc[GenomicColumns.BestSpectrumScanNum]).intValue()){
					// In debug output, A is always the first file's entry and B the second file's
					// line.
					if(Debug){
						System.out.println("A: "+GenomicColumns.toString(OtherLoc," "));
						System.out.println("B: "+GenomicColumns.toString(Loc," "));
						System.out.println("ScanNumbers don't match!");
					}
					return false;
				}
				if(((String)Loc[GenomicColumns.ProteinName]).compareTo((String)OtherLoc[GenomicColumns.ProteinName]) != 0){
					if(Debug){
						System.out.println("A: "+GenomicColumns.toString(OtherLoc," "));
						System.out.println("B: "+GenomicColumns.toString(Loc," "));
						System.out.println("Proteins don't match!");
					}
					return false;
				}
				if(((Integer)Loc[GenomicColumns.SpectrumCount]).intValue() != ((Integer)OtherLoc[GenomicColumns.SpectrumCount]).intValue()){
					if(Debug){
						System.out.println("A: "+GenomicColumns.toString(OtherLoc," "));
						System.out.println("B: "+GenomicColumns.toString(Loc," "));
						System.out.println("SpectrumCounts don't match!");
					}
					return false;
				}
				if(((Boolean)Loc[GenomicColumns.IsUnique]).booleanValue()!=((Boolean)OtherLoc[GenomicColumns.IsUnique]).booleanValue()){
					if(Debug){
						System.out.println("A: "+GenomicColumns.toString(OtherLoc," "));
						System.out.println("B: "+GenomicColumns.toString(Loc," "));
						System.out.println("IsUnique don't match!");
					}
					return false;					
				}

				if(((Boolean)Loc[GenomicColumns.IsNovel]).booleanValue()!=((Boolean)OtherLoc[GenomicColumns.IsNovel]).booleanValue()){
					if(Debug){
						System.out.println("A: "+GenomicColumns.toString(OtherLoc," "));
						System.out.println("B: "+GenomicColumns.toString(Loc," "));
						System.out.println("isNovel don't match!");
					}
					return false;					
				}
				
				//Skip this check if we don't have specprob to check
				if(Loc[GenomicColumns.BestSpecProb]!=null && OtherLoc[GenomicColumns.BestSpecProb]!=null){
					// This is exact double equality, so both files must parse to the same double
					// value for the check to pass.
					if(((Double)Loc[GenomicColumns.BestSpecProb]).doubleValue()!=((Double)OtherLoc[GenomicColumns.BestSpecProb]).doubleValue()){
						if(Debug){
							System.out.println("A: "+GenomicColumns.toString(OtherLoc," "));
							System.out.println("B: "+GenomicColumns.toString(Loc," "));
							System.out.println("SpecProb don't match!");
						}
						return false;					
					}
				}
				
			}
			try{Line = buf.readLine();}catch(IOException E){E.printStackTrace();return false;}

		}
		try{buf.close();}catch(IOException E){E.printStackTrace();return false;}
		if(Results.size()>0){
			// The loop returns on its first pass, so one leftover location is reported however
			// many remain.
			for(int i=0; i< Results.size();i++){
				Object[] Loc = (Object[])Results.get(i);
				System.out.println("Missing Location: "+GenomicColumns.toString(Loc," "));
				System.out.println("Present in "+FileName1+" but missing in "+FileName2);
				return false;
			}
		}
    	return true;
    }
    
    public static void main(String[] args) {
        String[] options = {"-a", "-b", "-t", "-d"};
        boolean[] values = {true, true, true, false};
        
        Hashtable Options = Utils.ParseCommandLine(args, options, values);
        
        if(!Options.containsKey("-a")){
        	System.err.println("ERROR: Must specify a file to compare (-a)");
        	System.out.println(ResultValidator.UsageInfo);
        	return;
        }
        if(!Options.containsKey("-b")){
        	System.err.println("ERROR: Must specify a file to compare (-b)");
        	System.out.println(ResultValidator.UsageInfo);
        	return;
        }
        if(!Options.containsKey("-t")){
        	System.err.println("ERROR: Must specify a file type (0 or 1)");
        	System.out.println(ResultValidator.UsageInfo);
        	return;
        }
        
        String File1 = (String)Options.get("-a");
        String File2 = (String)Options.get("-b");
        // A non-numeric -t value makes parseInt throw NumberFormatException before the range check
        // below runs.
        int Type = Integer.parseInt((String)Options.get("-t"));
        
        if(Type != INSPECT_TYPE && Type != LOC_TYPE){
        	System.err.println("ERROR: Invalid file type '"+Type+"'");
        	System.out.println(ResultValidator.UsageInfo);
        	return;
        }
        
        ResultValidator V = new ResultValidator(File1, File2, Type);
        
        if(Options.containsKey("-d")){
        	V.Debug = true;
        }
        
        // The boolean result is discarded; the outcome is visible only through the printed
        // messages.
        V.Validate();

    }
}
