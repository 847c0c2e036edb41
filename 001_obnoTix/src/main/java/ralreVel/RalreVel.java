/*
 * Converts among maize protein, transcript and gene names and uses the gene name to group
 * proteins. The name helpers take the text before the first space, strip a leading "XXX" decoy
 * marker plus one separator character, rewrite the name by its prefix, and add "XXX." back for
 * decoys in recognized branches. countGenes, countLocii, loadProteinFile2GeneHash and both
 * getUniquenessType overloads group by getMaizeGeneName, and main prepends that name to each line
 * of a tab-delimited event file, optionally appending columns from loadTranscriptInfoIntoHash.
 */
package ralreVel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import obnoTix.ObnoTix;

import zalmeFen.TrieDB;

public class RalreVel {
	/** Stores the size of the Zea Mays chromosomes
	 */
	public static int[] ZeaMaysChromosomeSizes = { 0, 300239041, 234752839, 230558137, 247095508, 216915529, 169254300, 
	170974187, 174515299, 152350485, 149686045, 7140151, 569630, 140384};
	
	/**Stores the chromosome names */
	public static String[] chrNames = { "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7", "chr8", "chr9", "chr10", "chrunknown", 
			"chrm", "chrc"};
	
	/**
	 * Builds a table keyed by column 2 whose value holds columns 10 to 13 in order; a repeated key
	 * keeps the later line, and any read error ends the process.
	 */
	public static Hashtable loadTranscriptInfoIntoHash(String filename){
		Hashtable ret = new Hashtable();
		BufferedReader buf = null;
		String line = null;
		try{
			 buf = new BufferedReader(new FileReader(filename));
			 line = buf.readLine();
		}catch(IOException E){
			 E.printStackTrace();
			 System.exit(-1);
		}
		
		// lineNum counts blank and comment lines too, so only the very first physical line is
		// dropped as a header.
		int lineNum = 0;
		while(line != null){
			line = line.trim();
			//Ignore white lines, comments and the header line
			if(line.length() == 0 || line.charAt(0) == '#' || lineNum == 0){
				try{
					line = buf.readLine();
				}catch(IOException E){
					E.printStackTrace();
					System.exit(-1);
				}
				lineNum++;
				continue;
			}
			// Data lines need at least 14 tab-separated fields, or reading bits[13] throws
			// ArrayIndexOutOfBoundsException.
			String[] bits = line.split("\t");
			String[] newInfo = new String[4];
	
			newInfo[0] = bits[10];
			newInfo[1] = bits[11];
			newInfo[2] = bits[12];
			newInfo[3] = bits[13];
			
			ret.put(bits[2], newInfo);
					
			try{
				line = buf.readLine();
			}catch(IOException E){
				E.printStackTrace();
				System.exit(-1);
			}
			lineNum++;
		}
		
		
		
		try{
			buf.close();
		}catch(IOException E){
			 E.printStackTrace();
			 System.exit(-1);
		}
		return(ret);
	}
	
	/** Returns the gene that a protein came from
	 * @param protName
	 * @return
	 */
	public static String getMaizeGeneName(String protName){	
		// A name under four characters after this throws StringIndexOutOfBoundsException in the
		// prefix checks below.
		protName = protName.split(" ")[0];
		boolean isDecoy = false;
		//Check to see if we have to deal with a decoy hit
		if(protName.substring(0,3).equals("XXX")){
			isDecoy = true;
			// Drops the three X's and the character after them, e.g. "XXX_ABC" becomes "ABC".
			protName = protName.substring(4);
		}
		
		if(isDecoy) System.out.println("Attempting to get gene name from XXX."+protName);
		
		if(protName.substring(0,4).equals("GRMZ") || protName.startsWith("XXX.GRMZ")){
			if(isDecoy){
				System.out.println("Matches XXX.GRMZ!!! returning "+protName.split("_")[0]);
				return("XXX."+protName.split("_")[0]);
			}
			// The gene is everything before the first underscore, e.g. "GRMZ7_P02" gives "GRMZ7".
			return(protName.split("_")[0]);
		}
		
		if(protName.substring(0,2).equals("AC") || protName.substring(0,2).equals("EF")){
			String[] bits = protName.split("_");
			if(isDecoy){
				return("XXX."+bits[0]+"_"+bits[1].substring(0,2)+bits[1].substring(3));
			}
			// Keeps the first two characters after the underscore and drops the third, e.g.
			// "AC5_FGP001" gives "AC5_FG001".
			return(bits[0]+"_"+bits[1].substring(0,2)+bits[1].substring(3));
		}else if(protName.substring(0,2).equals("AF")){
			String[] bits = protName.split("_");
			if(isDecoy){
				return("XXX."+bits[0]+"_"+bits[1].substring(0,2)+bits[1].substring(3));
			}
			return(bits[0]+"_"+bits[1].substring(0,2)+bits[1].substring(3));
		} else if(protName.substring(0,2).equals("AY")){
			String[] bits = protName.split("_");
			if(isDecoy){
				return("XXX."+bits[0]+"_"+bits[1].substring(0,2)+bits[1].substring(3));				
			}
			return(bits[0]+"_"+bits[1].substring(0,2)+bits[1].substring(3));
		}else{
			System.err.println("WARNING:getMaizeGeneName:Unrecognized protein name '"+protName+"'");
			// Unrecognized names come back without the decoy prefix even when one was stripped.
			return(protName);
		}
	}
	
	/**
	 * Tallies proteins per gene and prints genes with more than one protein plus mean, maximum and
	 * minimum; an empty list prints a NaN mean and a minimum of Integer.MAX_VALUE.
	 */
	private void countGenes(ArrayList FinalProteinList, TrieDB Proteome){
		Hashtable geneList = new Hashtable();
		for(int i=0; i<FinalProteinList.size(); i++){
			int protID = (Integer)FinalProteinList.get(i);
			String protName = Proteome.getProteinName(protID).split(" ")[0];
			String geneName = getMaizeGeneName(protName);
			
			int protCount=0;
			if(geneList.containsKey(geneName)) protCount = (Integer)geneList.get(geneName);
			protCount++;
			geneList.put(geneName, new Integer(protCount));
		}
		
		Enumeration e = geneList.keys();
		double sum = 0;
		int maxCount = 0;
		int minCount = Integer.MAX_VALUE;
		
		while(e.hasMoreElements()){
			String geneName = (String)e.nextElement();
			int count = (Integer)geneList.get(geneName);
			if(count > maxCount) maxCount = count;
			if(count < minCount) minCount = count;
			sum+=count;
			if(count >1) System.out.println(geneName+" "+count);
		}
		sum = sum / geneList.size();
		System.out.println("Total genes: "+geneList.size());
		System.out.println("Avg proteins/genes: "+sum);
		System.out.println("Max proteins/genes: "+maxCount);
		System.out.println("Min proteins/genes: "+minCount);
	}
	
	
	/** Reads a tab-delimited file whose first column is a protein name and
	 * returns a hash keyed by the gene names of those proteins, with a dummy value
	 */
	public static Hashtable loadProteinFile2GeneHash(String fileName){
		// An I/O failure returns null here rather than ending the process, and no header line is
		// skipped.
		BufferedReader buf = null;
		String line = null;
		try{
			 buf = new BufferedReader(new FileReader(fileName));
			 line = buf.readLine();
		}catch(IOException E){
			 E.printStackTrace();
			 return(null);
		}
		
		Hashtable ret = new Hashtable();
		
		while(line != null){
			line = line.trim();
			//Ignore white lines or comments
			if(line.length() == 0 || line.charAt(0) == '#'){
				try{
					line = buf.readLine();
				}catch(IOException E){
					E.printStackTrace();
					return(null);
				}
				continue;
			}
			String[] bits = line.split("\t");
				
			String proteinName = bits[0];

			String geneName = RalreVel.getMaizeGeneName(proteinName);
							
			// Only the keys matter, so proteins of one gene collapse into a single entry.
			ret.put(geneName, new Integer(1));
			try{
				line = buf.readLine();
			}catch(IOException E){
				E.printStackTrace();
				return(null);
			}
		}
		try{
			buf.close();
		}catch(IOException E){
			 E.printStackTrace();
			 return(null);
		}
		
		return(ret);
	}
	
	
	/**
	 * Needs the event file as args[0] and the output file as args[1]; args[2], if given, names the
	 * transcript info file.
	 */
	public static void main(String[] args){
		System.out.println("Loads a novel event file, and adds the locus name if there is one");
		System.out.println("Novel event file: " + args[0]);
		System.out.println("Updated file: " + args[1]);
		
				
		BufferedReader buf = null;
		FileWriter f = null;
		String line = null;
		Hashtable geneInfo = null;
		
		if(args.length >= 3) geneInfo = loadTranscriptInfoIntoHash(args[2]);
		
		
		try{
			buf = new BufferedReader(new FileReader(args[0]));
			f = new FileWriter(args[1]);
			line = buf.readLine();
		}catch(IOException E){
			E.printStackTrace();
			System.exit(-1);
		}
		
		while(line != null){
			line = line.trim();
			//Ignore white lines or comments
			if(line.length() == 0 || line.charAt(0) == '#'){
				try{
					// Blank and comment lines are copied after trimming, so the output keeps every
					// input line.
					f.write(line+"\n");
					line = buf.readLine();
				}catch(IOException E){
					E.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			String[] bits = line.split("\t");
			String newLine = null;
			//Don't add locusname to genomic events
			if(bits[0].indexOf("chr") == 0){
				newLine = line;
			}else{
				String locusName = RalreVel.getMaizeGeneName(bits[0]);
				// e.g. "AC5_FGP001\t12" becomes "AC5_FG001\tAC5_FGP001\t12".
				newLine = locusName+"\t"+line;
				if(geneInfo != null){
					// The lookup uses the full first column, not the gene name, so it matches only
					// a column-2 key of the info file and then appends the four stored fields.
					if(geneInfo.containsKey(bits[0])){
						String[] info = (String[])geneInfo.get(bits[0]);
						for(int i=0; i<info.length; i++){
							newLine = newLine+"\t"+info[i];
						}
					}
				}
			}
			
			try{
				f.write(newLine+"\n");
				line = buf.readLine();
			}catch(IOException E){
				E.printStackTrace();
				System.exit(-1);
			}
		}
		
		try{
			buf.close();
			f.close();
		}catch(IOException E){
			 E.printStackTrace();
			 System.exit(-1);
		}
	}
	
	
	/** Return the number of unique Protein to Loci relationships in a list of protein names
	 * This function will not filter for overlapping alignment regions
	 * @return
	 */
	public static int countLocii(ArrayList proteinNames){
		// A decoy and a target protein of one gene count as two loci, since the decoy keeps its
		// "XXX." prefix.
		if(proteinNames == null || proteinNames.size() == 0) return(0);
		
		HashSet locii = new HashSet();
		
		for(int i=0; i<proteinNames.size(); i++){
			String protName = (String)proteinNames.get(i);
			
			String locusName = RalreVel.getMaizeGeneName(protName);
			locii.add(locusName);
		}
		return(locii.size());
	}
	
	
	/**
	 * Uses case-insensitive prefix checks. GRMZ names replace the first character after the
	 * underscore with "P", e.g. "GRMZ7_T02" gives "GRMZ7_P02"; AC, EF, AF and AY names replace the
	 * third, e.g. "AC5_FGT001" gives "AC5_FGP001".
	 */
	public static String getMaizeProteinNameFromTranscript(String refinedFeature){
		boolean debug = false;
		refinedFeature = refinedFeature.split(" ")[0];
		boolean isDecoy = false;
		if(refinedFeature.toLowerCase().substring(0,3).equals("xxx")){
			isDecoy = true;
			refinedFeature = refinedFeature.substring(4);
		}
		
		if(refinedFeature.toLowerCase().substring(0,4).equals("grmz")){
			String[] bits = refinedFeature.split("_");	
			if(debug) System.out.println(refinedFeature+"->"+bits[0]+"_P"+bits[1].substring(1));
			if(isDecoy) return("XXX."+bits[0]+"_P"+bits[1].substring(1));
			return(bits[0]+"_P"+bits[1].substring(1));
		}else if(refinedFeature.toUpperCase().substring(0,2).equals("AC") || 
				refinedFeature.toUpperCase().substring(0,2).equals("EF") ||
				refinedFeature.toUpperCase().substring(0,2).equals("AF") ||
				refinedFeature.toUpperCase().substring(0,2).equals("AY")){
			String[] bits = refinedFeature.split("_");
			if(debug) System.out.println(refinedFeature+"->"+bits[0]+"_"+bits[1].substring(0,2)+"P"+bits[1].substring(3));
			if(isDecoy) return("XXX."+bits[0]+"_"+bits[1].substring(0,2)+"P"+bits[1].substring(3));
			return(bits[0]+"_"+bits[1].substring(0,2)+"P"+bits[1].substring(3));
		}else{
			System.err.println("ERROR:getMaizeProteinNameFromTranscript:Unrecognized protein name '"+refinedFeature+"'");
			// Unlike getMaizeGeneName, this branch restores the decoy prefix.
			if(isDecoy) return("XXX."+refinedFeature);
			return(refinedFeature);
		}	
	}

	/**
	 * Writes "T" where getMaizeProteinNameFromTranscript writes "P", e.g. "GRMZ7_P02" gives
	 * "GRMZ7_T02"; the decoy check is case-sensitive, the prefix checks are not.
	 */
	public static String getMaizeTranscriptNameFromProtein(String refinedFeature){
		boolean debug = false;
		refinedFeature = refinedFeature.split(" ")[0];
		boolean isDecoy = false;
		if(refinedFeature.substring(0,3).equals("XXX")){
			isDecoy = true;
			refinedFeature = refinedFeature.substring(4);
		}
		
		if(refinedFeature.substring(0,4).equalsIgnoreCase("GRMZ")){
			String[] bits = refinedFeature.split("_");	
			if(debug) System.out.println(refinedFeature+"->"+bits[0]+"_T"+bits[1].substring(1));
			if(isDecoy) return("XXX."+bits[0]+"_T"+bits[1].substring(1));
			return(bits[0]+"_T"+bits[1].substring(1));
		}else if(refinedFeature.substring(0,2).equalsIgnoreCase("AC") || 
				refinedFeature.substring(0,2).equalsIgnoreCase("EF") ||
				refinedFeature.substring(0,2).equalsIgnoreCase("AF") ||
				refinedFeature.substring(0,2).equalsIgnoreCase("AY")){
			String[] bits = refinedFeature.split("_");
			if(isDecoy) return("XXX."+bits[0]+"_"+bits[1].substring(0,2)+"T"+bits[1].substring(3));
			return(bits[0]+"_"+bits[1].substring(0,2)+"T"+bits[1].substring(3));
		}else{
			System.err.println("ERROR:getMaizeTranscriptNameFromProtein:Unrecognized protein name '"+refinedFeature+"'");
			if(isDecoy) return("XXX."+refinedFeature);
			return(refinedFeature);
		}	
	}
	
	public static HashSet getTranscriptNamesFromProteinNames(HashSet workingNames){
		HashSet ret = new HashSet();
		
		Iterator i = workingNames.iterator();
		while(i.hasNext()){
			String pName = (String)i.next();
			// Lowercasing means names differing only in case merge into one entry.
			String tName = getMaizeTranscriptNameFromProtein(pName).toLowerCase();
			ret.add(tName);
		}
		return(ret);
	}

	/** Given a set of protein names, determine how they align
	 * @param pNames
	 * @return
	 */
	public static ObnoTix.uniqueType getUniquenessType(HashSet pNames){
		// An empty set gives SHARED, since no gene is collected and the size-1 check fails.
		if(pNames.size() == 1) return(ObnoTix.uniqueType.PROT_UNIQUE);
		HashSet locii = new HashSet();
		
		Iterator i = pNames.iterator();
		while(i.hasNext()){
			String protName = (String)i.next();		
			String locusName = RalreVel.getMaizeGeneName(protName);
			locii.add(locusName);
		}
		if(locii.size() == 1) return(ObnoTix.uniqueType.LOC_UNIQUE);
		return(ObnoTix.uniqueType.SHARED);
	}
	
	/**
	 * Classifies location entries, reading the protein name from index 3; a longer list naming a
	 * single protein repeatedly gives LOC_UNIQUE, and an empty list gives SHARED.
	 */
	public static ObnoTix.uniqueType getUniquenessType(ArrayList currLocs){
		boolean debug = false;
		if(currLocs.size() == 1){
			if(debug) System.out.println("This peptide only has 1 locations, so it is prot_unique");
			return(ObnoTix.uniqueType.PROT_UNIQUE);
		}
		
		HashSet locii = new HashSet();
		
		for(int i=0; i<currLocs.size(); i++){
			Object[] currLoc = (Object[])currLocs.get(i);
			String protName = (String)currLoc[3];
			String locusName = RalreVel.getMaizeGeneName(protName);
			if(debug) System.out.println("["+i+"]: "+protName+ "-> "+locusName);
			locii.add(locusName);
		}
		
		if(locii.size() == 1){
			if(debug) System.out.println("THis peptide only has 1 locus, so it is loc_unique");
			return(ObnoTix.uniqueType.LOC_UNIQUE);
		}
		if(debug) System.out.println("This peptide is shared between several locii, so it is shared");
		return(ObnoTix.uniqueType.SHARED);
	}

}
