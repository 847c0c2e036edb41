/*
 * Reads a protein database in trie or FASTA form and writes each distinct sequence once to a
 * FASTA-style output, dropping those containing X or * or outside the length bounds, then reports
 * a length histogram. main parses the options into the constructor, which validates them, and then
 * calls cleanUp. cleanUp sets up the histogram, loads a TrieDB (converting FASTA through
 * TrieDB.prepDB first), runs removeRedundant and prints the counts. removeRedundant hands each
 * first occurrence to writeSequenceToOutput, which opens the output lazily and closes it on the
 * last protein.
 */
package zalmeFen;

import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.FileWriter;
import java.util.HashSet;
import java.util.Hashtable;

public class CleanUpDB {
	
  public static final String usageInfo = "zalmeFen.CleanUpDB\n" +
                                  "CleanUpDB.java is a class that performs the following tasks on a FASTA or trie database\n" +
                                  " (1) Removes redundant sequences\n" +
                                  " (2) Computes a length distribution\n" +
                                  " (3) Optionally clips sequences with the wrong lengths\n" +
				  "[Options]\n"+
				  " -r [FILE] Trie or FASTA file\n" +
				  " -t [NUM] Type of file specified with '-r'.  0: trie format, 1: fasta format\n" +
				  " -w [FILE] Output file name\n" +
				  "(-a [NUM] Min sequence length\n" +
				  "(-b [NUM] Max sequence length\n" +
                  "(-d Run in debug mode)\n";

  private enum fileFormats {TRIE_FORMAT, FASTA_FORMAT};
  /**
   * The histogram covers lengths 0 to 1000 in 200 bins of width 5; longer sequences land in the
   * last bin.
   */
  private static final double BIN_START = 0,
                              BIN_WIDTH = 5,
                              BIN_END = 1000;
  
  private boolean debugFlag = false;
  private String inputFileName;
  private fileFormats format;
  private String outputFileName;
  private TrieDB trieDB;
  private FileWriter outputWriter;
  /**
   * Counts sequences actually written after the character and length filters, not just distinct
   * ones.
   */
  private int uniqueSeqCount = 0;
  private int[] sizeHisto;
  private int maxLength = Integer.MAX_VALUE;
  private int minLength = 0;

  public CleanUpDB(String inFile, int fileFormat, String outFile, int minLength, int maxLength) {

    if (!(Utils.IsFile(inFile)))
      ErrorThrower.ThrowError(1,inFile);
    inputFileName = inFile;

    if (fileFormat == 0)
      format = fileFormats.TRIE_FORMAT;
    else if (fileFormat == 1)
      format = fileFormats.FASTA_FORMAT;
    else
      ErrorThrower.ThrowError(4,"File format (-t) must be 0 or 1");

    outputFileName = outFile;

    // This is checked before maxLength itself is checked, so a negative maxLength with minLength 0
    // is reported as a min/max error.
    if (minLength < 0 || minLength > maxLength)
      ErrorThrower.ThrowError(4,"Minimum sequence length (-a) must be non-negative and not greater than maximum sequence length");

    if (maxLength < 0)
      ErrorThrower.ThrowError(4,"Maximum sequence length (-b) must be non-negative");

    this.minLength = minLength;
    this.maxLength = maxLength;
    
  }

  public static void main(String[] args){
    String[] commands = {"-r","-t","-w","-d","-a","-b"};
    boolean[] values = {true,true,true,false,true,true};
    Hashtable options = Utils.ParseCommandLine(args,commands,values);
    if (!options.containsKey("-r") ||
        !options.containsKey("-t") ||
	!options.containsKey("-w")) {
      System.err.println(usageInfo);
      ErrorThrower.ThrowError(2,
                              "Must specify an input file (-r), file format (-t), and an output file (-w)");
    }
    
    String inFile = (String)options.get("-r");
    int fileFormat = Integer.parseInt((String)options.get("-t"));
    String outFile = (String)options.get("-w");
    // Without -a or -b the bounds default to 0 and Integer.MAX_VALUE, so no length is filtered.
    int minLength = 0,
        maxLength = Integer.MAX_VALUE;
    if (options.containsKey("-a"))
      minLength = Integer.parseInt((String)options.get("-a"));
    if (options.containsKey("-b"))
      maxLength = Integer.parseInt((String)options.get("-b"));

    CleanUpDB c = new CleanUpDB(inFile,fileFormat,outFile,minLength,maxLength);

    // -d takes no value and only turns on per-sequence console output.
    if (options.containsKey("-d"))
      c.debugFlag = true;
    
    c.cleanUp();
  }

  private void cleanUp(){

    printParams();

    // (1000 - 0) / 5 gives 200 bins.
    sizeHisto = new int[(int)Math.ceil((BIN_END-BIN_START)/BIN_WIDTH)];
    Utils.initializeIntArray(sizeHisto,0);
    
    if (format == fileFormats.TRIE_FORMAT)
      trieDB = new TrieDB(inputFileName);
    else if (format == fileFormats.FASTA_FORMAT){
      String[] temp = null;
      if (debugFlag)
        System.out.println("Preparing the intermediate trie...");
      temp = TrieDB.prepDB(inputFileName,null);
      // The first element returned by prepDB names the trie file that TrieDB then loads.
      trieDB = new TrieDB(temp[0]);
    }
    

    removeRedundant();

    System.out.println("UniqueProteinSequences: "+uniqueSeqCount);
    for (int i = 0; i < sizeHisto.length; i++)
      System.out.println("sizes "+(BIN_START+i*BIN_WIDTH)+"-"+(BIN_START+(i+1)*BIN_WIDTH)+" = "+sizeHisto[i]);
  }

  /**
   * Walks proteins in index order. The writer is closed when the last index is reached: by
   * writeSequenceToOutput if that protein is new, otherwise directly here, and only if a writer
   * was ever opened.
   */
  private void removeRedundant(){
    System.out.println("  -- Removing redundant sequences");
    System.out.println("Sequences: "+trieDB.getNumProteins());
    
    HashSet<String> seenSeqs = new HashSet<String>();
    for (int i = 0; i < trieDB.getNumProteins(); i++){
      
      String currSeq = trieDB.getProteinSequence(i);
      // HashSet.add returns false for a sequence already present, so the first protein carrying a
      // sequence is kept and later copies are dropped.
      boolean found = !seenSeqs.add(currSeq);

      if (debugFlag){
        System.out.println("\nConsidering ["+i+"]: "+trieDB.getProteinName(i));
	System.out.println(currSeq);
      }

      // write sequence to file
      if (!found)
        writeSequenceToOutput(i,currSeq, (i == trieDB.getNumProteins()-1));
      else if (i == trieDB.getNumProteins()-1 && outputWriter != null)
        Utils.closeFileWriter(outputWriter,outputFileName);
    }
  }

  private void writeSequenceToOutput(int i,String currSeq, 
                                  boolean isLast){
    
    // The writer is opened on the first distinct sequence even if that sequence is then filtered
    // out, so the output file exists whenever any sequence reaches here.
    if (outputWriter == null)
      outputWriter = Utils.openFileWriter(outputFileName);
    
    // Sequences with X, *, or a length outside minLength..maxLength are not written and not
    // counted in the histogram.
    if (currSeq.indexOf("X") >= 0 ||
        currSeq.indexOf("*") >= 0 ||
        currSeq.length() < minLength ||
        currSeq.length() > maxLength) {
      if (debugFlag)
	System.out.println("**Skipping due to incorrect length or characters");
    } else {
      String line = ">"+trieDB.getProteinName(i);
      Utils.writeLine(outputWriter,outputFileName,line+"\n");
      Utils.writeLine(outputWriter,outputFileName,currSeq+"\n");
      if (debugFlag)
        System.out.println("Writing: "+line);
      uniqueSeqCount++;
      // The bin is length / 5, capped at the last index: length 12 goes to bin 2 (10-15) and
      // length 1200 to bin 199.
      int sizeBin = Math.min(sizeHisto.length-1,(int)(Math.max(0,currSeq.length()-BIN_START)/BIN_WIDTH));
      sizeHisto[sizeBin]++;
      if (debugFlag)
        System.out.println("Size: "+currSeq.length()+", Bin: "+sizeBin);
      
    }

    // Closing on the last protein happens whether or not that protein passed the filters.
    if (isLast)
      Utils.closeFileWriter(outputWriter,outputFileName);
  }

  private void printParams(){
    System.out.println(" -- Cleaning up DB --");
    System.out.println("DB File: "+inputFileName);
    if (format == fileFormats.TRIE_FORMAT)
      System.out.println("DB File Format: trie");
    else
      System.out.println("DB File Format: fasta");
    System.out.println("Clean DB File: "+ outputFileName);
    System.out.println("Min sequence length: "+minLength);
    System.out.println("Max sequence length: "+maxLength);
  }
  
}
