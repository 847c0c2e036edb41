/*
 * Checks ranked, unfiltered mutation-mode search results against oracle annotations, spectrum by
 * spectrum. main reads the options, and the constructor turns each path into a list of files and
 * loads the optional TrieDB. validate then loads the oracle and streams each result file.
 * Consecutive lines with the same file and scan form one candidate group, held in currPeptides and
 * areModified. When the file or scan changes, the group is scored, first by ILQK equivalence and
 * then by PRM equivalence; if both fail, it is added to the missed set and written to the report.
 * After the last file, the final group is scored and per-rank summaries are printed.
 */
package fenveRel;

import basicUtils.InspectAnnotation;
import basicUtils.InspectAnnotation.InspectColumns;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/**
 * Looks at a set of un-filtered mutation mode results and compares them 
 * to the oracle results 
 *
 */
public class ValidateMutationResults {
	/**
	 * main prints this when -r or -p is absent.
	 */
	public static final String
	usageInfo = 
	"basicUtils.ValidateMutationResults version 01.25.2011\n" +
	"Looks at a set of un-filtered mutation mode results and compares\n" +
	"them to the oracle results\n" +
	"REQUIRED:\n" +
	" -r [DIR/FILE] of unfiltered mutation mode results\n" +
	" -p [DIR/FILE] of oracle results\n" +
	"OPTIONAL:\n" +
	" -w [FILE] File to write missed peptides to\n" +
	" -t [File] Trie file used for search\n" +
	" -d [DIR] Directory containing tags\n";
	
	/**
	 * Filled by the constructor from a directory listing or a single file. If the path is neither,
	 * ErrorThrower.ThrowError is called and this constructor leaves the array unset.
	 */
	private String[] oracleFiles;
	private String[] mutFiles;
	/**
	 * Keyed by spectrum file base name plus InspectAnnotation.RESERVED_CHAR ("@") plus scan
	 * number, the same key built in validate. Each value is a String array whose element 0 is the
	 * annotated peptide and element 1 its score.
	 */
	private Hashtable oraclePeptides;
	/**
	 * Null means no missed-peptide report is written. validate also sets it to null when the
	 * report file cannot be opened.
	 */
	private String missedPeptideFile;
	/**
	 * Stays null unless -t is given. Every DB-derived column and summary checks this field first.
	 */
	private TrieDB searchDB = null;

	/**
	 * Each path may be a directory, whose listing is used as is, or a single file. Neither call
	 * reads any file content; all parsing happens in validate.
	 */
	public ValidateMutationResults(String inputFile,String oracleFile,String missedPeptideFile,String trieDB){
		if (Utils.IsDir(inputFile)){
			mutFiles = Utils.ListDir(inputFile);
		} else if (Utils.IsFile(inputFile)) {
			mutFiles = new String[1];
			mutFiles[0] = inputFile;
		} else {
			ErrorThrower.ThrowError(1,inputFile);
		}
		if (Utils.IsDir(oracleFile)){
			oracleFiles =  Utils.ListDir(oracleFile);
		} else if (Utils.IsFile(oracleFile)) {
			oracleFiles = new String[1];
			oracleFiles[0] = oracleFile;
		} else {
			ErrorThrower.ThrowError(1,oracleFile);
		}
		this.missedPeptideFile = missedPeptideFile;
		if (trieDB != null)
			searchDB = new TrieDB(trieDB);
	}

	public static void main(String[] args){
		// Each of these four options is paired, by index, with true in the values array passed to
		// ParseCommandLine.
		String[] options = {"-r","-p","-w","-t"};
		boolean[] values = {true,true,true,true};
		Hashtable commandLineArgs = Utils.ParseCommandLine(args, options, values);
		if (!commandLineArgs.containsKey("-r") || !commandLineArgs.containsKey("-p")){
			System.err.println("ERROR: Must specify an input file/dir and an oracle file/dir!");
			System.err.println(usageInfo);
			// Exits with status 0 on this error path.
			System.exit(0);
		}
		String inputFile = (String)commandLineArgs.get("-r");
		String oracleFile = (String)commandLineArgs.get("-p");
		String outputFile = null;
		if (commandLineArgs.containsKey("-w"))
			outputFile = (String)commandLineArgs.get("-w");
		String trieFile = null;
		if (commandLineArgs.containsKey("-t"))
			trieFile = (String)commandLineArgs.get("-t");
		ValidateMutationResults validator = new ValidateMutationResults(inputFile,oracleFile,outputFile,trieFile);
		validator.validate();
	}

	/**
	 * Works in one pass per result file, keeping the current spectrum's candidates until a line
	 * with a new file or scan arrives. Rank j is the candidate's position within its group, with 0
	 * being the first line seen for that spectrum.
	 */
	private void validate(){
		oraclePeptides = InspectAnnotation.LoadInspectAnnotationsIntoSpec2PeptideAndScoreHash(oracleFiles);
        System.out.println("Loaded "+oraclePeptides.size()+" annotated spectra from oracle");

        //Trim out the leading/trailing amino acids in the oraclePeptides
        Enumeration e = oraclePeptides.keys();
        // Used as a set, since every value is 1, of oracle peptides with flanking residues
        // removed. For example, "K.PEPTIDER.A" split on "." gives [K, PEPTIDER, A], and element 1
        // is kept.
        Hashtable correctPeptides = new Hashtable();
        while(e.hasMoreElements()){
        	String key = (String) e.nextElement();
        	String[] info = (String[]) oraclePeptides.get(key);
        	String correctPeptide = info[0];
            //Look for the leading and trailing chars, and remove them
            if(correctPeptide.indexOf('.') >=0){
                correctPeptide = correctPeptide.split("[.]")[1];
            }
            correctPeptides.put(correctPeptide, new Integer(1));
        }
        System.out.println("Oracle peptides: "+correctPeptides.size());
        
        Hashtable peptide2DB = null;
        // Maps each oracle peptide to an ArrayList of protein ids, as the cast and
        // getProteinSequence calls below show. It stays null without a DB, and every later use is
        // guarded by searchDB != null.
        if(searchDB != null) peptide2DB = searchDB.getAllMatchedNames(correctPeptides);
        
        boolean localDebug = false;
        // rankCounts[j] counts spectra whose first ILQK-equivalent candidate was at rank j.
        // noMutationCounts[j] counts the subset of those where that candidate was not mutated.
        int[] rankCounts = new int[10];
        int[] noMutationCounts = new int[10];
        int[] PRMrankCounts = new int[10];
        // Counts spectra with an oracle entry but no ILQK-equivalent candidate, including those
        // later matched by PRM equivalence.
        int incorrectCalls = 0;
        BufferedReader buf = null;
        String line = null;
        String currFileName = null;
        // A null currFileName together with -1 marks that no group has been started yet.
        int currScanNum = -1;
        int shortPeptides = 0;
        int numSpectraWithNoOracle = 0;
        // Parallel lists: entry j of areModified is true when GetPeptideFromMutated changed
        // candidate j's raw annotation.
        ArrayList currPeptides = new ArrayList();
        ArrayList areModified = new ArrayList();
        
        // A set of distinct oracle peptides that failed both tests, so its size counts peptides,
        // not spectra.
        Hashtable missedPeptides = new Hashtable();
        // rankPeptides[j] holds the distinct peptides matched at rank j.
        Hashtable[] rankPeptides = new Hashtable[10];
        Hashtable locs;
        Hashtable mutatedLocs;

        
        for(int i=0;i<rankPeptides.length;i++) rankPeptides[i] = new Hashtable();
        		
        FileWriter missedWriter = null;
        if(missedPeptideFile != null) {
        	try{
        		missedWriter = new FileWriter(missedPeptideFile);
        		missedWriter.write("#FileOrder\tPredictedPeptide\tScore\tMatchedPeptideUnMutated\tMatchedProtein\t%CorrectPRMs\t%MissedPRMs\tHammingDistanceVersusLength\tAlignmentLength\n");
			} catch (IOException E){
				E.printStackTrace();
				// Clearing the name makes the final close skip. missedWriter stays null, so every
				// report write is skipped too.
				missedPeptideFile = null;
			}
        }
        
        
        // currFileName, currScanNum and the candidate lists are not reset between files. A new
        // file's first line, whose base name differs, therefore flushes the previous file's last
        // group.
        for(int i=0;i<mutFiles.length;i++){
        	String ext = Utils.GetFileExtension(mutFiles[i]);
        	// Any path whose extension contains "zip" is skipped.
        	if (ext.indexOf("zip")>=0) continue;
        	System.out.println("Considering predictions in "+mutFiles[i]);

        	try{
        		buf = new BufferedReader(new FileReader(mutFiles[i]));
        		line = buf.readLine();
        	} catch (IOException E){
        		E.printStackTrace();
        		System.exit(-1);
        	}

        	while (line != null){

        		line = line.trim();
        		//If its an empty or comment line, continue
        		if (line.length() == 0 || line.charAt(0) == '#'){
        			try{
        				line = buf.readLine();
        			} catch (IOException E){
        				E.printStackTrace();
        				System.exit(-1);
        			}
        			continue;
        		}
        		//Otherwise, we can start parsing out data!
        		String[] bits = line.split("\t");

        		// The base name is used so the key built later matches the oracle's keys.
        		String fileName = Utils.GetBaseName(bits[InspectColumns.SpectrumFile]);
        		int scanNum = 0;
        		try{
        			// A scan field that is not a number is reported, and the line is dropped
        			// without touching the current group.
        			scanNum = Integer.parseInt(bits[InspectColumns.ScanNumber]);
        		} catch (NumberFormatException E2){
        			System.err.println("Unable to parse scan number from "+line);
        			E2.printStackTrace();
        			try{
        				line = buf.readLine();
        			} catch (IOException E){
        				E.printStackTrace();
        				System.exit(-1);
        			}
        			continue;
        		}

        		//Check to see this line's peptide meets our criteria
        		//First, make sure the peptide is sufficiently long
        		if(bits[InspectColumns.Annotation].length() < 9){
        			shortPeptides++;
        			try{
        				line = buf.readLine();
        			} catch (IOException E){
        				E.printStackTrace();
        				System.exit(-1);
        			}
        			continue;
        		}

        		//Check to see if this is our first observation, or if the file/scanNumbers have changed
        		if(currFileName == null){
        			currFileName = fileName;
        			currScanNum = scanNum;
        			if(localDebug) System.out.println("First observation for "+fileName+":"+scanNum);

        			// A candidate is flagged as modified when the peptide returned differs from
        			// the raw annotation.
        			String pep = Utils.GetPeptideFromMutated(bits[InspectColumns.Annotation]);
        			String score = bits[InspectColumns.FScore];
        			// Layout: [0] peptide, [1] FScore text, [2] protein name, and [3] protein id
        			// text, which is parsed as an int for DB lookups.
        			String[] newPep = new String[4];
        			newPep[0] = pep; newPep[1] = score;
        			newPep[2] = bits[InspectColumns.ProteinName];
        			newPep[3] = bits[InspectColumns.ProteinID];
        			currPeptides.add(newPep);
        			if(pep.compareTo(bits[InspectColumns.Annotation]) == 0) areModified.add(new Boolean(false));
        			else areModified.add(new Boolean(true));
        		} else if(currFileName.compareTo(fileName) != 0 || currScanNum != scanNum){
        			//If we don't have a oraclePeptide for this spectrum, skip it
        			if(!oraclePeptides.containsKey(currFileName+InspectAnnotation.RESERVED_CHAR+currScanNum)){
        				if(localDebug) System.out.println("This scan has no oracle val: "+currFileName+":"+currScanNum);
        				numSpectraWithNoOracle++;
        			}  else {
        				String[] info = (String[]) oraclePeptides.get(currFileName+InspectAnnotation.RESERVED_CHAR+currScanNum);
        				String correctPeptide = info[0];
        				// The oracle score, copied as text into the report's summary row.
        				String MQScore = info[1];
        				//Look for the leading and trailing chars, and remove them
        				if(correctPeptide.indexOf('.') >=0){
        					correctPeptide = correctPeptide.split("[.]")[1];
        				}
        				if(localDebug){
        					System.out.println("Finished observations for "+currFileName+":"+currScanNum);
        					System.out.println("oraclePeptide: "+correctPeptide);
        				}
        				//Now, loop over the currPeptides and look for a match
        				boolean found = false;
        				// Stops at the first ILQK-equivalent rank, so each spectrum adds to at
        				// most one rank. For a match at j=2, rankCounts[2] is incremented,
        				// rankPeptides[2] gets the peptide, and noMutationCounts[2] is incremented
        				// only if candidate 2 was unmodified.
        				for(int j=0;j<currPeptides.size();j++){
        					String[] pepInfo = (String[])currPeptides.get(j);
        					String p = pepInfo[0];
        					boolean isModified = ((Boolean) areModified.get(j)).booleanValue();
        					//If it has a character after it, that needs to be removed
        					if(p.indexOf('.') >=0)
        						p = p.split("[.]")[1];
        					if(localDebug) System.out.println("Comparing to peptide: "+p);
        					if(Utils.PeptidesAreILQKEquivalent(correctPeptide, p)){
        						rankCounts[j]++;
        						rankPeptides[j].put(correctPeptide, new Integer(1));
        						if(!isModified) noMutationCounts[j]++;
        						found=true;
        						if(localDebug) System.out.println("Match!!");
        						break;
        					}
        				}
        				//If we didn't find a match, count it up as missed
        				if(!found){
        					incorrectCalls++;
        					// This second pass runs only after the ILQK pass failed. A PRM match
        					// counts toward PRMrankCounts but does not undo the incorrectCalls
        					// increment.
        					for(int j=0;j<currPeptides.size();j++){
        						String[] pepInfo = (String[])currPeptides.get(j);
        						String p = pepInfo[0];
        						//If it has a character after it, that needs to be removed
        						if(p.indexOf('.') >=0)
        							p = p.split("[.]")[1];
        						if(localDebug) System.out.println("Comparing to peptide: "+p);
        						if(Utils.PeptidesArePRMEquivalent(correctPeptide, p)){
        							PRMrankCounts[j]++;
        							found=true;
        							if(localDebug) System.out.println("Match!!");
        							break;
        						}
        					}
        					//If that failed, then write out the peptides to the table.
        					if(!found){
        						if(missedWriter != null) try{
        							String intendedMutant = "";
        							String mutation = "";
        							String deltas = "";
        							if(searchDB != null && peptide2DB.containsKey(correctPeptide)){
        								int[] protIDs = Utils.ConvertArraylistToIntArray((ArrayList)peptide2DB.get(correctPeptide));
        								for(int protID =0;protID<protIDs.length;protID++){
        									String mut = searchDB.getProteinSequence(protIDs[protID]);
        									intendedMutant += mut+",";
        									for(int index=0; index < mut.length(); index++){
        										if(mut.charAt(index) != correctPeptide.charAt(index)){
        											mutation += correctPeptide.charAt(index)+"->"+mut.charAt(index)+",";
        											deltas += Utils.AAMasses[correctPeptide.charAt(index) - 'A'] - Utils.AAMasses[mut.charAt(index)-'A'] + ",";
        											break;
        										}
        									}
        								}
        							}
        							// The group's summary row holds file, scan, oracle peptide,
        							// oracle score, proteins, mutations, mass deltas and number of
        							// candidates. One row per candidate, prefixed "[j]", follows
        							// it.
        							missedWriter.write(currFileName+"\t"+currScanNum+"\t"+correctPeptide+"\t"+MQScore+"\t"+intendedMutant+"\t"+mutation+"\t"+deltas+"\t"+currPeptides.size()+"\n");
        							for(int j=0;j<currPeptides.size();j++){
        								String[] p = (String[]) currPeptides.get(j);
        								//Get the matched putative protein sequence, if we have one
        								String dbSeq = "";
        								if(searchDB!=null) {
        									dbSeq = searchDB.getProteinSequence(Integer.parseInt(p[3]));
        									// When the DB has no sequence for the candidate's
        									// protein id, a message is printed and the code waits
        									// for Enter. continue then drops that candidate's row.
        									if(dbSeq == null) {
        										System.out.println("WTF! We didn't get a DB seq for protein "+p[0]+"/"+correctPeptide +" with id "+p[3]);
        										Utils.WaitForEnter();
        										continue;
        									}
        								}
        								//Compute the PRMs correct/missed for correctPeptide/p[0]
        								double percentageCorrect = Utils.GetPercentCorrectPRMs(correctPeptide, p[0],Utils.LTQFragTol);
        								double percentageMissed = Utils.GetPercentMissedPRMs(correctPeptide, p[0],Utils.LTQFragTol);
        								//Compute the Hamming distance
        								int[] HammingData = Utils.getHammingDistanceOfSubstrings(correctPeptide, p[0]);
        								// HammingData[0] is read as a distance and HammingData[1]
        								// as a length, matching the last two report columns. For
        								// example, 2 and 10 give 0.2.
        								double Frac = (double)HammingData[0] / (double)HammingData[1];
        								missedWriter.write("["+j+"]\t"+p[0]+"\t"+p[1]+"\t"+p[2]+"\t"+dbSeq+"\t"+percentageCorrect+"\t"+percentageMissed+"\t"+Frac+"\t"+HammingData[1]+"\n");
        							}
        						}catch(IOException E){
        							E.printStackTrace();
        						}
        						// Recorded even when no report is being written, so the summary
        						// count does not depend on -w.
        						missedPeptides.put(correctPeptide, new Integer(1));
        					}

        					if(localDebug) {
        						System.out.println("Could not find match in top 10 for "+currFileName+":"+currScanNum);
        						System.out.println("Correct Peptide: "+correctPeptide);
        						for(int j=0;j<currPeptides.size();j++){
        							String p = ((String[])currPeptides.get(j))[0];
        							System.out.println("["+j+"] : "+p);
        						}
        						Utils.WaitForEnter();
        					}


        					if(localDebug) System.out.println("No match found!");
        				}
        			}
        			if(localDebug) Utils.WaitForEnter();


        			//Now clear out our peptide storing structs and track the current peptide
        			currPeptides.clear();
        			areModified.clear();
        			currFileName = fileName;
        			currScanNum = scanNum;

        			if(localDebug) System.out.println("First observation for "+fileName+":"+scanNum);

        			String pep = Utils.GetPeptideFromMutated(bits[InspectColumns.Annotation]);
        			String score = bits[InspectColumns.FScore];
        			String[] newPep = new String[4];
        			newPep[0] = pep; newPep[1] = score;
        			newPep[2] = bits[InspectColumns.ProteinName];
        			newPep[3] = bits[InspectColumns.ProteinID];
        			currPeptides.add(newPep);
        			if(pep.compareTo(bits[InspectColumns.Annotation]) == 0) areModified.add(new Boolean(false));
        			else areModified.add(new Boolean(true));
        		} else {
        			//This observation still corresponds to the same spectrum
        			String pep = Utils.GetPeptideFromMutated(bits[InspectColumns.Annotation]);
        			String score = bits[InspectColumns.FScore];
        			String[] newPep = new String[4];
        			newPep[0] = pep; newPep[1] = score;
        			newPep[2] = bits[InspectColumns.ProteinName];
        			newPep[3] = bits[InspectColumns.ProteinID];
        			currPeptides.add(newPep);
        			if(pep.compareTo(bits[InspectColumns.Annotation]) == 0) areModified.add(new Boolean(false));
        			else areModified.add(new Boolean(true));
        		}

        		//Advance to the next line
        		try{
        			line = buf.readLine();
        		} catch (IOException E){
        			E.printStackTrace();
        			System.exit(-1);
        		}

        	}			
        	try{
        		// Only this file's reader is closed. The group state carries over into the next
        		// file.
        		buf.close();
        	} catch (IOException E){
        		E.printStackTrace();
        		System.exit(-1);
        	}
        }
        //Handle anything left in the last parsed spectrum
        if(currPeptides.size() > 0 && oraclePeptides.containsKey(currFileName+InspectAnnotation.RESERVED_CHAR+currScanNum)){
        	String[] info = (String[]) oraclePeptides.get(currFileName+InspectAnnotation.RESERVED_CHAR+currScanNum);
        	String correctPeptide = info[0];
        	String MQScore = info[1];
        	//Look for the leading and trailing chars, and remove them
            if(correctPeptide.indexOf('.') >=0){
                correctPeptide = correctPeptide.split("[.]")[1];
            }
			if(localDebug){
				System.out.println("Finished observations for "+currFileName+":"+currScanNum);
				System.out.println("oraclePeptide: "+correctPeptide);
			}
			//Now, loop over the currPeptides and look for a match
			boolean found = false;
			for(int j=0;j<currPeptides.size();j++){
				String[] pepInfo = (String[])currPeptides.get(j);
				String p = pepInfo[0];
				boolean isModified = ((Boolean) areModified.get(j)).booleanValue();
				//If it has a character after it, that needs to be removed
				if(p.indexOf('.') >=0)
					p = p.split("[.]")[1];
				if(localDebug) System.out.println("Comparing to peptide: "+p);
				if(Utils.PeptidesAreILQKEquivalent(correctPeptide, p)){
					rankCounts[j]++;
					rankPeptides[j].put(correctPeptide, new Integer(1));
					if(!isModified) noMutationCounts[j]++;
					found=true;
					if(localDebug) System.out.println("Match!!");
					break;
				}
			}
			//If we didn't find a match, count it up as missed
			if(!found){
				incorrectCalls++;
				for(int j=0;j<currPeptides.size();j++){
					String[] pepInfo = (String[])currPeptides.get(j);
					String p = pepInfo[0];
					//If it has a character after it, that needs to be removed
					if(p.indexOf('.') >=0)
						p = p.split("[.]")[1];
					if(localDebug) System.out.println("Comparing to peptide: "+p);
					if(Utils.PeptidesArePRMEquivalent(correctPeptide, p)){
						found=true;
						PRMrankCounts[j]++;
						if(localDebug) System.out.println("Match!!");
						break;
					}
				}
				//If that failed, then write out the peptides to the table.
				if(!found){
					if(missedWriter != null) try{
						String intendedMutant = "";
						String mutation = "";
						String deltas = "";
						// Builds the same mutation, delta and protein columns as the in-loop
						// flush.
						if(searchDB != null && peptide2DB.containsKey(correctPeptide)){
							int[] protIDs = Utils.ConvertArraylistToIntArray((ArrayList)peptide2DB.get(correctPeptide));
							for(int protID =0;protID<protIDs.length;protID++){
								String mut = searchDB.getProteinSequence(protIDs[protID]);
								intendedMutant += mut+",";
								for(int index=0; index < mut.length(); index++){
									if(mut.charAt(index) != correctPeptide.charAt(index)){
										mutation += correctPeptide.charAt(index)+"->"+mut.charAt(index)+",";
										deltas += Utils.AAMasses[correctPeptide.charAt(index) - 'A'] - Utils.AAMasses[mut.charAt(index)-'A'] + ",";
										break;
									}
								}
							}
						}
						missedWriter.write(currFileName+"\t"+currScanNum+"\t"+correctPeptide+"\t"+MQScore+"\t"+intendedMutant+"\t"+mutation+"\t"+deltas+"\t"+currPeptides.size()+"\n");
						for(int j=0;j<currPeptides.size();j++){
							String[] p = (String[]) currPeptides.get(j);
							//Get the matched putative protein sequence, if we have one
							String dbSeq = "";
							if(searchDB!=null) {
								dbSeq = searchDB.getProteinSequence(Integer.parseInt(p[3]));
								// Here there is no continue, so after Enter the row is written
								// with dbSeq as null.
								if(dbSeq == null) {
									System.out.println("WTF! We didn't get a DB seq for protein "+p[0]+"/"+correctPeptide +" with id "+p[3]);
									Utils.WaitForEnter();
								}
							}
							//Compute the PRMs correct/missed for correctPeptide/p[0]
							double percentageCorrect = Utils.GetPercentCorrectPRMs(correctPeptide, p[0],Utils.LTQFragTol);
							double percentageMissed = Utils.GetPercentMissedPRMs(correctPeptide, p[0],Utils.LTQFragTol);
							//Compute the Hamming distance
							int[] HammingData = Utils.getHammingDistanceOfSubstrings(correctPeptide, p[0]);
							double Frac = (double)HammingData[0] / (double)HammingData[1];
							missedWriter.write("["+j+"]\t"+p[0]+"\t"+p[1]+"\t"+p[2]+"\t"+dbSeq+"\t"+percentageCorrect+"\t"+percentageMissed+"\t"+Frac+"\t"+HammingData[1]+"\n");
						}
					}catch(IOException E){
						E.printStackTrace();
					}
					missedPeptides.put(correctPeptide, new Integer(1));
				}

				if(localDebug){
					System.out.println("Could not find match in top 10 for "+currFileName+":"+currScanNum);
					System.out.println("Correct Peptide: "+correctPeptide);
					for(int j=0;j<currPeptides.size();j++){
						String p = ((String[])currPeptides.get(j))[0];
						System.out.println("["+j+"] : "+p);
					}

					Utils.WaitForEnter();
				}

				if(localDebug) System.out.println("No match found!");
			}	
			if(localDebug) Utils.WaitForEnter();
		}

        
        // Tested on missedPeptideFile, which is nulled when opening fails, so close is only
        // reached after a successful open.
        if(missedPeptideFile != null) try{ missedWriter.close(); } catch (IOException E){E.printStackTrace();}
        
    	// One line per rank slot, 0 to 9, showing matched spectra, unmutated matches and distinct
    	// peptides.
    	for(int i=0;i<rankCounts.length;i++) System.out.println("rankCount["+i+"]: "+rankCounts[i]+", with "+noMutationCounts[i]+" with unmutated db matches, and "+rankPeptides[i].size()+" peptides");
    	System.out.println("Total spectra with no correct annotation in the top 10: "+incorrectCalls);
    	System.out.println("Total peptides with no correct annotation: "+missedPeptides.size());
        
        if(searchDB != null){
        	String[] peps = Utils.GetHashtableKeysString(missedPeptides);
        	// Exact matches are checked before one-mismatch matches through else-if, so each
        	// missed peptide adds to at most one of the two counts.
        	locs = searchDB.GetAllLocations(peps);
        	mutatedLocs = searchDB.GetAllLocations1MisMatch(peps);
        	int missedButInDB = 0; int missedButInDBMutated = 0;
        	for(int i=0;i<peps.length;i++){
        		if(locs.containsKey(peps[i])) missedButInDB++;
        		else if(mutatedLocs.containsKey(peps[i])) missedButInDBMutated++;
        	}
        	System.out.println("Missed peptides with a entry in the DB: "+missedButInDB);
        	System.out.println("Missed peptides with a mutated entry in the DB: "+missedButInDBMutated);
        }
    	// PRM-equivalent matches found only after the ILQK pass failed, by rank.
    	for(int i=0;i<PRMrankCounts.length;i++) System.out.println("PRMRankCount["+i+"]: "+PRMrankCounts[i]);
    	// Counts result lines dropped by the 9-character annotation test, not spectra.
    	System.out.println("Skipped "+shortPeptides+" short peptides !");
	}
}
