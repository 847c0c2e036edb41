/*
 * Regroups genomic location lines from every file in an input directory into one output file per
 * sequence name, each file holding that sequence's locations in the order
 * GenomicColumns.InsertInOrder builds. SplitBySequence creates the output directory and then
 * LoadAllLocationsBySequence makes repeated passes over all input files, gathering one previously
 * unseen sequence per pass. Each gathered sequence is optionally merged with an existing output
 * file through LoadPrevious and written with WriteLocations. The list of written paths is returned
 * and printed by main, which always merges rather than overwrites.
 */
package obnoTix;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import obnoTix.GenomicLocator.GenomicColumns;

/**
 * This class splits a directory of locations files into a set of genomic 
 * locations files by sequence.
 *
 */
public class SplitLocationsBySequence {
    public static final String UsageInfo = "obnoTix.SplitLocationsBySequence\n"
    		+ "Splits a directory of locations into distinct sequence specific files.\n"
    		+ "[REQUIRED]:\n"
    		+ "-r [DIR] Directory containing locations files\n"
    		+ "-w [DIR] Directory to write results of the form 'SEQNAME_Locations.txt'.  If a SEGNAME_Locations already\n"
    		+ "         exists in the output directory, then the results are combined\n";
    
    public static boolean Debug = false;

    public static String[] SplitBySequence(String InputDir, String OutputDir, boolean Overwrite){
    	PrepareOutputDir(OutputDir); //Create the OutputDir if necessary

    	String[] Ret = LoadAllLocationsBySequence(InputDir, OutputDir, Overwrite);
    	
    	return Ret;
    }
    
    /**
     * With N distinct sequence names, this reads every input file N+1 times, and the last pass
     * finds no new name and ends the loop. Returns null if any input file fails to read.
     */
    private static String[] LoadAllLocationsBySequence(String InputDir, String OutputDir, boolean Overwrite){
    	ArrayList FilesWritten = new ArrayList();
    	// Used as a set of sequence names already written; the stored Integer is never read.
    	Hashtable SequencesSeen = new Hashtable();
    	
    	// Null between passes; the first unseen name met in a pass claims it for that whole pass.
    	String CurrSequence = null;
    	
    	File F = new File(InputDir);
    	String[] FileNames = F.list();
    	
    	BufferedReader Reader = null;
    	
    	ArrayList Locations = new ArrayList();
    	String Line = null;
    	
    	//Each pass over all input files collects the locations of one new sequence
    	while(true){
	    	for(int i=0; i<FileNames.length; i++){
	    		String FullName = InputDir+File.separator+FileNames[i];
	    		try{
	    			Reader = new BufferedReader(new FileReader(FullName));
	    			Line = Reader.readLine();
	        		while(Line != null){
	        			Line = Line.trim();
	        			if(Line.length()>0 && Line.charAt(0)!='#'){
	        				Object[] Location = GenomicColumns.LoadFromString(Line);
	        				if(Location==null){
	        					Line = Reader.readLine();
	        					continue;
	        				}
	    					String SeqName = (String)Location[GenomicColumns.SequenceName];
	    					
	    					//Starting a new set of locations for a new sequnce
	    					if(SequencesSeen.containsKey(SeqName) == false && CurrSequence == null){
	    						CurrSequence = SeqName;
	    						System.out.println("Loading locations from "+CurrSequence);
	    						
	    						if(Debug){
	    							System.out.println("Considering next sequence: "+CurrSequence);
	    							Utils.WaitForEnter();
	    						}
	        					// The list is reused across passes, so clearing it drops the
	        					// sequence written on the previous pass.
	        					Locations.clear();
	        					Locations.add(Location);
	    					}
	    					else{ //We're working with the same sequence
	    						if(CurrSequence != null && CurrSequence.compareTo(SeqName)==0){
	    							Locations = GenomicColumns.InsertInOrder(Locations, Location);
	    						}
	    					}

	        			}
	        			Line = Reader.readLine();
	        		}    			
	    			Reader.close();
	    		}catch(IOException E){E.printStackTrace(); return null;} //close file after each use
	    	}
    		
    		if(CurrSequence == null){ //If we've exhausted the sequences, then stop
	    		return Utils.ConvertArraylistToStringArray(FilesWritten);
	    	}
    		
    		//If we made it this far, then we have a list to write!
    		SequencesSeen.put(CurrSequence, new Integer(1));
    		
    		// Unless Overwrite is set, any existing file of this name is combined before being replaced.
    		String OutputFileName = OutputDir+File.separatorChar+CurrSequence+"_Locations.txt";
    		// With Overwrite false, locations already in the output file are inserted into the new
    		// list, so the rewrite keeps them.
    		if(!Overwrite){
    			Locations = LoadPrevious(Locations, OutputFileName);
    		}
    		
    		if(Debug)System.out.println("Loaded "+Locations.size()+" locations from new files");
    		
    		System.out.println("Loaded  "+Locations.size()+" locations");
        	WriteLocations(OutputFileName, Locations); //Write all the loaded locations to the file
        	// Resetting lets the next pass claim a new name, and the current name cannot be chosen
        	// again because it is already in SequencesSeen.
        	CurrSequence = null;
        	
        	FilesWritten.add(OutputFileName);
    	}
    }
    

    /**
     * Replaces the file's contents with one tab-separated line per location. Any write error
     * prints a stack trace and ends the process with exit status 0.
     */
    public static void WriteLocations(String OutputFileName, ArrayList Locations){
    	FileWriter Writer = null;
    	try{
    		Writer = new FileWriter(OutputFileName);
    		
    	}catch(IOException E){E.printStackTrace(); System.exit(0);}
    	
    	for(int i=0; i<Locations.size(); i++){
    		Object[] CurrLocation = (Object[])Locations.get(i);
    		try{Writer.write(GenomicColumns.toString(CurrLocation, "\t")+"\n");}catch(IOException E){E.printStackTrace(); System.exit(0);}
    	}

    	try{
    		Writer.close();
    	}catch(IOException E){E.printStackTrace(); System.exit(0);}
    }

    /**
     * Returns CurrLocations unchanged when PrevFile does not exist. Otherwise, each non-blank line
     * of PrevFile is parsed and inserted into the same ordered list, and that list is returned.
     */
    public static ArrayList LoadPrevious(ArrayList CurrLocations, String PrevFile){
    	File T = new File(PrevFile);
    	if(T.exists()==false){ //Previous file doesn't exist, so just return the current set of locations
    		return CurrLocations;
    	}
    	
    	BufferedReader Reader = null;
    	String Line = null;
    	
    	try{
    		Reader = new BufferedReader(new FileReader(T));
    		Line = Reader.readLine();
    	}catch(IOException E){E.printStackTrace(); System.exit(0);}
    	
    	while(Line != null){
    		Line = Line.trim();
    		if(Line.length()>0){
    			Object[] Loc = GenomicColumns.LoadFromString(Line);
    			CurrLocations = GenomicColumns.InsertInOrder(CurrLocations, Loc);
    		}
    		try{Line=Reader.readLine();}catch(IOException E){E.printStackTrace(); System.exit(0);}
    	}
    	
    	try{
    		Reader.close();
    		
    	}catch(IOException E){E.printStackTrace(); System.exit(0);}
    	
    	return CurrLocations;
    }
    
    public static void PrepareOutputDir(String OutputDir){
    	File F = new File(OutputDir);
    	if(F.exists()==false){
    		// mkdirs also creates any missing parent directories.
    		F.mkdirs();
    	}
    }
    
    public static void main(String[] args) {
        String[] options = {"-r", "-w"};
        boolean[] values = {true, true};

        Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
        
        if (!CommandLineArgs.containsKey("-r")
                || !CommandLineArgs.containsKey("-w")) {
            System.err.println("ERROR: Must specify an input and output directory!");
        	System.err.println(SplitLocationsBySequence.UsageInfo);            
            System.exit(0);
        }
        
        // Overwrite is false here, so existing SEQNAME_Locations.txt files in the output directory
        // are merged with the new locations.
        String[] Files = SplitBySequence((String)CommandLineArgs.get("-r"), (String)CommandLineArgs.get("-w"), false);
        for(int i=0;i<Files.length;i++){
        	System.out.println(Files[i]);
        }
    }
}
