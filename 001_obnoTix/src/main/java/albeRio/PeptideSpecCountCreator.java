/*
 * Merges per-peptide spectrum counts from tab-delimited files into one table keyed by peptide
 * sequence and charge, with one count per named dataset. It then looks up the proteins containing
 * each peptide in a TrieDB, prints protein and gene statistics, optionally groups proteins linked
 * by shared peptides, and writes one row per peptide-protein pair. All steps share state through
 * instance Hashtables, and aggregate fixes their order. Dataset names come first because they size
 * every count array. Optional previous results then prefill both peptide tables, new counts add
 * onto them, and only still-unmapped peptides are searched in the trie.
 */
package albeRio;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import zalmeFen.TrieDB;

public class PeptideSpecCountCreator {
  /**
   * Printed to stderr together with the error when -r, -w or -t is missing from the command line.
   */
  public static String usageInfo = "albeRio.PeptideSpecCountCreator\n" +
      "This file aggregates a collection of individual peptide spec count files (like from CreateSpecCountFile.py)\n" +
      "The format of each input file must be tab-delimitted with the following files\n" +
      "PeptideSeq Charge CommaDelimittedSpecList\n" +
      "\n" +
      "Usage: java -jar PeptideSpecCountCreator.jar\n" +
      "-r [FILE/DIR] File or directory containing the peptide spec count files\n" +
      "-w [FILE] Output file to write with aggregated peptide counts\n" +
      "-t [FILE] Trie file used in the peptide search\n" +
      "(-m [FILE] File containing the datasets to be separated into.  For example, data sets might be Maize-Endosperm-10DAP and files might be Maize-Endosperm-10DAP-01.mzXML)\n" +
      "(-p [FILE] Previously computed results from this script)\n" +
      "(-s [FILE] Info file containing the transposable element info)\n" +
      "(-g [FILE] Report protein group info)\n";
  /**
   * Paths that loadPeptideHashNew reads one after another: the Utils.ListDir result for a -r
   * directory, or just the -r file itself.
   */
  private String[] inputFiles;
  private String outputFileName;
  private TrieDB proteinDB;
  private String datasetFileName;
  private Hashtable peptideHash; //key=sequence_charge, values = int[] with the spectrum count for each dataset
  private boolean debug = false;
  private String prevResultFileName;
  /**
   * Names read from the -m file; their order fixes the index of every count array in peptideHash
   * and the order of the count columns in the output header.
   */
  private String[] dataSets;
  /**
   * Key is the bare peptide sequence with no charge; the value is an ArrayList of protein names,
   * which may include text after a space. Names come from the trie lookup or from column 0 of
   * previous results.
   */
  private Hashtable peptide2ProteinHash;
  /**
   * Key is the protein name up to its first space; the value is an int[5] with the layout noted
   * where it is read.
   */
  private Hashtable protein2PeptideHash;
  /**
   * Key is the text of a protein name before its first underscore; the value is an int[3] built in
   * getProteinStats.
   */
  private Hashtable geneHash;
  private String infoFileName;
  private String groupOutputFileName;

  /**
   * Exits with status -1 when the input path is neither a directory nor a file. An optional file
   * name is stored only if it names an existing file (the group output name only if non-null).
   * Otherwise the field stays null, and aggregate and loadDataSetNames branch on that null later.
   */
  public PeptideSpecCountCreator(String inputInfo, String outputFileName,
      String trieFileName, String datasetFileName,
      String prevResultFileName, String infoFileName,
      String groupOutputFileName) {
    if (Utils.IsDir(inputInfo)) {
      inputFiles = Utils.ListDir(inputInfo);
    } else if (Utils.IsFile(inputInfo)) {
      inputFiles = new String[1];
      inputFiles[0] = inputInfo;
    } else {
      System.err.println("ERROR: Invalid input file/directory '" + inputInfo +
                         "'!!");
      System.exit(-1);
    }
    this.outputFileName = outputFileName;
    // A null or missing dataset file leaves datasetFileName null, and loadDataSetNames then stops
    // the program, so -m is needed in practice despite this note.
    if (datasetFileName != null && Utils.IsFile(datasetFileName)) {
      this.datasetFileName = datasetFileName;
    }
    else {
      System.out.println("NOTE: No dataset file was listed, so using each filename as distinct dataset\n");
    }
    if (prevResultFileName != null && Utils.IsFile(prevResultFileName)) {
      this.prevResultFileName = prevResultFileName;
    }
    proteinDB = new TrieDB(trieFileName);
    if (infoFileName != null && Utils.IsFile(infoFileName)) {
      this.infoFileName = infoFileName;
    }
    if (groupOutputFileName != null) {
      this.groupOutputFileName = groupOutputFileName;
    }
  }


  public static void main(String[] args) {
    String[] options = {"-r","-w","-t","-m","-p","-s","-g"};
    boolean[] values = {true,true,true,true,true,true,true};
    // All seven options are marked as taking a value, so each key maps to the argument that
    // follows it.
    Hashtable commandLineArgs = Utils.ParseCommandLine(args,options,values);
    if (commandLineArgs.containsKey("-r") == false ||
        commandLineArgs.containsKey("-w") == false ||
        commandLineArgs.containsKey("-t") == false) {
      System.err.println("ERROR: Must specify an input file/dir, an output file, and a trie file!");
      System.err.println(usageInfo);
      // Exits with status 0 after printing the usage text.
      System.exit(0);
    }
    String inputInfo = (String) commandLineArgs.get("-r");
    String outputFileName = (String) commandLineArgs.get("-w");
    String trieFileName = (String) commandLineArgs.get("-t");
    String datasetFileName = null;
    if(commandLineArgs.containsKey("-m")) {
      datasetFileName = (String) commandLineArgs.get("-m");
    }
    String prevResultFileName = null;
    if(commandLineArgs.containsKey("-p")) {
      prevResultFileName = (String) commandLineArgs.get("-p");
    }
    String infoFileName = null;
    if(commandLineArgs.containsKey("-s")) {
      infoFileName = (String) commandLineArgs.get("-s");
    }
    String groupFileName = null;
    if(commandLineArgs.containsKey("-g")) {
      groupFileName = (String) commandLineArgs.get("-g");
    }



    PeptideSpecCountCreator c = new PeptideSpecCountCreator(inputInfo,
      outputFileName,trieFileName,datasetFileName,prevResultFileName,infoFileName,groupFileName);
    c.aggregate();
  }

  /**
   * Order matters. dataSets must exist before any count array is created, and loadPrevResults must
   * come before loadPeptideHashNew so that new spectra add onto the loaded arrays. Both protein
   * lookups and stats need peptideHash complete, and findProteinGroups reads protein2PeptideHash,
   * which only getProteinStats fills.
   */
  public void aggregate() {
    loadDataSetNames();
    if(prevResultFileName != null) {
      // Replaces both peptide tables with the contents of the previous file; peptide2ProteinHash
      // entries loaded here are not searched again in the trie.
      loadPrevResults();
    }
    loadPeptideHashNew();
    populatePeptide2ProteinHash();
    getProteinStats();
    if(groupOutputFileName != null) {
      findProteinGroups();
    }
    writeResults();
  }

  /**
   * Builds protein-to-peptide lists, then walks proteins breadth-first across shared peptides.
   * Each group is a set of proteins connected through any chain of shared peptides. Every group is
   * written to groupOutputFileName as a header line followed by one line per member protein.
   */
  private void findProteinGroups() {
    boolean debug = false;
    System.out.println("** Finding protein groups...");
    Hashtable prot2Peptides = new Hashtable();
    Enumeration pepKeys = peptide2ProteinHash.keys();
    while(pepKeys.hasMoreElements()) {
      String hashKey = (String) pepKeys.nextElement();
      // Keys of peptide2ProteinHash are bare sequences, so this keeps the sequence itself.
      String peptide = hashKey.split("_")[0];
      ArrayList proteins = (ArrayList) peptide2ProteinHash.get(peptide);
      for(int i=0;i<proteins.size();i++) {
        // Proteins go by the name before the first space, the key getProteinStats gives them.
        String prot = ((String) proteins.get(i)).split(" ")[0];
        if(debug) System.out.println("Considering protein "+prot);
        ArrayList pepList = null;
        if(prot2Peptides.containsKey(prot)) {
          pepList = (ArrayList) prot2Peptides.get(prot);
        }
        else {
          pepList = new ArrayList();
        }
        // A protein matched at several entries for one peptide still lists that peptide once.
        if(pepList.contains(peptide) == false) {
          pepList.add(peptide);
          if(debug) System.out.println("Adding peptide "+peptide);
        }
        prot2Peptides.put(prot,pepList);
      }
    }
    if(debug) System.out.println("Peptide info for "+prot2Peptides.size()+" should equal "+protein2PeptideHash.size());
    Enumeration protKeys = protein2PeptideHash.keys();
    Hashtable groupedProteins = new Hashtable(); //key = protein, val = int
    ArrayList groups = new ArrayList();
    while(protKeys.hasMoreElements()) {
      String protName = (String) protKeys.nextElement();
      // Every member of a finished group is marked here, so each protein lands in exactly one
      // group.
      if(groupedProteins.containsKey(protName) == true) {
        continue;
      }
      int[] protCounts = (int[]) protein2PeptideHash.get(protName); //0=unique peptides, 1=shared peptides, 2=unique spectra, 3=shared spectra, 4=isTE
      ArrayList currGroup = new ArrayList();
      // Zero shared peptides means no other protein contains any of this protein's peptides, so it
      // forms a group of one.
      if(protCounts[1] == 0) {
        if(debug) {
          System.out.println("Case A: "+protName+" has only unique peptides!");
          System.out.println(protCounts[0]+" "+protCounts[1]+" "+protCounts[2]+" "+protCounts[3]+" "+protCounts[4]);
        }
        currGroup.add(protName);
        groups.add(currGroup);
        groupedProteins.put(protName,new Integer(1));
        continue;
      }
      else {
        ArrayList prots2Consider = new ArrayList();
        if(debug) {
          System.out.println("Case B: Creating a bigger group starting with "+protName);
          System.out.println(protCounts[0]+" "+protCounts[1]+" "+protCounts[2]+" "+protCounts[3]+" "+protCounts[4]);
        }
        prots2Consider.add(protName);
        // Queue-based walk: the first protein is taken off, added to the group, and every protein
        // sharing one of its peptides is queued unless it is already in the group or queue.
        // Example: A shares P1 with B, and B shares P2 with C, so the group becomes A, B, C even
        // though A and C share nothing.
        while(prots2Consider.size() > 0) {
          String currProt = (String) prots2Consider.remove(0);
          //First add it to the group, and mark it as grouped
          currGroup.add(currProt);
          if(debug) System.out.println("Adding protein "+currProt);
          groupedProteins.put(currProt,new Integer(1));
          //Then find all proteins linked to this one that have not been grouped
          ArrayList peptides = (ArrayList) prot2Peptides.get(currProt);
          for(int i=0;i<peptides.size();i++) {
            String currPeptide = (String) peptides.get(i);
            ArrayList proteins = (ArrayList) peptide2ProteinHash.get(currPeptide);
            for(int j=0;j<proteins.size();j++) {
              String prot = ((String) proteins.get(j)).split(" ")[0];
              if(currGroup.contains(prot) == false && prots2Consider.contains(prot) == false) {
                prots2Consider.add(prot);
                if(debug) System.out.println(" Protin "+prot+" shares "+currPeptide+" with "+currProt);
              }
            }
          }
        }
        //We have a group!!!
        if(debug) {
          System.out.println("New group of size "+currGroup.size());
          Utils.WaitForEnter();
        }
        groups.add(currGroup);
      }
    }
    System.out.println("Total protein groups: "+groups.size());
    FileWriter f = null;
    try{
      // If the group file cannot be opened, the groups are only counted on screen and nothing is
      // written.
      f = new FileWriter(groupOutputFileName);
    }
    catch(IOException E) {
      System.err.println("ERROR:findProteinGroup:"+E.getLocalizedMessage());
      return;
    }
    // Header line: "Group i", member count, and distinct gene count. Member lines: protein, gene
    // (text before the first underscore), unique peptides, unique spectra, shared peptides, shared
    // spectra, then the peptides each followed by a comma.
    for(int i=0;i<groups.size();i++) {
      ArrayList currGroup = (ArrayList) groups.get(i);
      String headerline = "Group "+i+"\t"+currGroup.size()+"\t";
      String geneList = "";
      int geneCount = 0;
      String line = "";
      for(int j=0;j<currGroup.size();j++) {
        String protName = (String) currGroup.get(j);
        int[] protCounts = (int[]) protein2PeptideHash.get(protName); //0=unique peptides, 1=shared peptides, 2=unique spectra, 3=shared spectra, 4=isTE
        String geneName = protName.split("_")[0];
        line += protName+"\t"+geneName+"\t"+protCounts[0]+"\t"+protCounts[2]+"\t"+protCounts[1]+"\t"+protCounts[3]+"\t";
        // Removing is harmless because each protein is written in only one group.
        ArrayList peptides = (ArrayList) prot2Peptides.remove(protName);
        for(int k=0;k<peptides.size();k++) {
          line += ((String) peptides.get(k))+",";
        }
        line += "\n";
        // A gene is counted when its name is not yet found inside the comma-joined list. For
        // example, members G1_a, G1_b and G2_a give a gene count of 2.
        if(geneList.indexOf(geneName) < 0) {
          geneList += geneName+",";
          geneCount++;
        }
      }
      headerline += geneCount+"\n";
      try{
        f.write(headerline);
        f.write(line);
      }
      catch(IOException E) {
        System.err.println("ERROR:findProteinGroup:"+E.getLocalizedMessage());
      }
    }
    try {
      f.close();
    }
    catch(IOException E) {
      System.err.println("ERROR:findProteinGroup:"+E.getLocalizedMessage());
      return;
    }
  }

  /**
   * Credits every peptide-charge entry to each protein containing it, so one sequence seen at
   * charges 2 and 3 counts as two peptides. Example: ABC_2 with counts [3,1] found in protein X
   * only adds 1 to X's unique peptides and 4 to its unique spectra. Then it rolls proteins up into
   * genes and prints totals.
   */
  private void getProteinStats() {
    protein2PeptideHash = new Hashtable();
    geneHash = new Hashtable();
    Enumeration pepKeys = peptideHash.keys();
    int peptideCount = 0;
    Hashtable proteinTypeInfo = null;
    if(this.infoFileName != null) {
      proteinTypeInfo = LoadProteinTEInfo();
    }
    while(pepKeys.hasMoreElements()) {
      String hashKey = (String) pepKeys.nextElement();
      String peptide = hashKey.split("_")[0];
      peptideCount++;
      String charge = hashKey.split("_")[1];
      int[] pepCounts = (int[]) peptideHash.get(hashKey);
      int totalSpectra=0;
      for(int i=0;i<pepCounts.length;i++) totalSpectra += pepCounts[i];
      //Add info for each associated protein
      ArrayList proteins = (ArrayList) peptide2ProteinHash.get(peptide);
      for(int i=0;i<proteins.size();i++) {
        String protName = (String) proteins.get(i);
        // Trims to the name before the first space; findProteinGroups uses the same trimmed keys.
        if(protName.indexOf(' ') >= 0) {
          protName = protName.split(" ")[0];
        }
        int[] protCounts = null; //0=unique peptides, 1=shared peptides, 2=unique spectra, 3=shared spectra, 4=isTE
        if(protein2PeptideHash.containsKey(protName)) {
          protCounts = (int[]) protein2PeptideHash.get(protName);
        }
        else {
          protCounts = new int[5];
        }
        // A peptide counts as unique only when its protein list holds exactly one entry; otherwise
        // every listed protein gets it as shared.
        if(proteins.size() == 1) {
          protCounts[0]++;
          protCounts[2] += totalSpectra;
        }
        else {
          protCounts[1]++;
          protCounts[3] += totalSpectra;
        }
        // The TE flag is set when the trimmed name appears in the info file's transposable element
        // set; with no info file, or a failed read returning null, no protein is flagged.
        if(proteinTypeInfo != null && proteinTypeInfo.containsKey(protName)) {
          protCounts[4] = 1;
        }
        protein2PeptideHash.put(protName,protCounts);
      }
    }
    System.out.println("Loaded "+peptideCount+" total peptides!");
    int proteinsWithUniquePeptides = 0;
    int transposableElementProteins = 0;
    int totalProteins = 0;
    Enumeration protKeys = protein2PeptideHash.keys();
    while(protKeys.hasMoreElements()) {
      String protName = (String) protKeys.nextElement();
      int[] protCounts = (int[]) protein2PeptideHash.get(protName); //0=unique peptides, 1=shared peptides, 2=unique spectra, 3=shared spectra, 4=isTE
      totalProteins++;
      String geneName = protName.split("_")[0];
      int[] geneCounts = null;
      if(geneHash.containsKey(geneName) == true) {
        geneCounts = (int[]) geneHash.get(geneName);
      }
      else {
        geneCounts = new int[3]; //0=proteins with unique peptides, 1=proteins without unique peptides, 2=TE proteins
      }
      // Every protein adds to exactly one of geneCounts[0] or geneCounts[1], depending on whether
      // it has any unique peptide.
      if(protCounts[0] > 0) {
        proteinsWithUniquePeptides++;
        geneCounts[0]++;
      }
      else {
        geneCounts[1]++;
      }
      if(protCounts[4] == 1) {
        transposableElementProteins++;
        geneCounts[2]++;
      }
      geneHash.put(geneName,geneCounts);
    }
    System.out.println("Total proteins: "+totalProteins);
    System.out.println("Proteins with 1+ unique peptide: "+proteinsWithUniquePeptides);
    System.out.println("Transposable element proteins: "+transposableElementProteins);
    int genesWithAllUniqueProteins = 0;
    int genesWithMultipleUniqueProteins = 0;
    int genesWithSomeUniqueProteins = 0;
    int genesWithNoUniqueProteins = 0;
    int transposableElementGenes = 0;
    int transposableElementGenesWithUnique = 0;
    Enumeration geneKeys = geneHash.keys();
    while(geneKeys.hasMoreElements()) {
      String geneName = (String) geneKeys.nextElement();
      int[] geneCounts = (int[]) geneHash.get(geneName); //0=proteins with unique peptides, 1=proteins without unique peptides, 2=TE proteins
      // Counted only when all of the gene's proteins have unique peptides, so this is a subset of
      // genesWithAllUniqueProteins. Example: [2,0,x] counts in both, [1,1,x] counts as some, and
      // [0,2,x] counts as none.
      if(geneCounts[0] > 1 && geneCounts[1] == 0) {
        genesWithMultipleUniqueProteins++;
      }
      if(geneCounts[0] > 0 && geneCounts[1] == 0) {
        genesWithAllUniqueProteins++;
      }
      else if (geneCounts[0] > 0) {
        genesWithSomeUniqueProteins++;
      }
      else if (geneCounts[1] > 0) {
        genesWithNoUniqueProteins++;
      }
      else {
        System.err.println("ERROR: Gene has no protein counts: "+geneName);
        Utils.WaitForEnter();
      }
      if(geneCounts[2] > 0) {
        transposableElementGenes++;
        if(geneCounts[0] > 0) {
          transposableElementGenesWithUnique++;
        }
      }
    }
    // The three exclusive classes together give the total, since every gene has at least one
    // protein.
    System.out.println("Total genes: "+(genesWithAllUniqueProteins+genesWithSomeUniqueProteins+genesWithNoUniqueProteins));
    System.out.println("Genes with all unique proteins: "+genesWithAllUniqueProteins);
    System.out.println("Genes with all unique proteins (2+): "+genesWithMultipleUniqueProteins);
    System.out.println("Genes with some unique proteins: "+genesWithSomeUniqueProteins);
    System.out.println("Genes with no unique proteins: "+genesWithNoUniqueProteins);
    System.out.println("Transposable element genes: "+transposableElementGenes);
    System.out.println("Transposable element genes with unique peptides: "+transposableElementGenesWithUnique);
  }

  /**
   * Loads the transposable element info. Returns Hash -> key = protName, value = 1
   */
  private Hashtable LoadProteinTEInfo() {
    // Each non-blank line not starting with '#' must have at least 13 tab-separated columns, or
    // split indexing throws ArrayIndexOutOfBoundsException.
    BufferedReader buf = null;
    String line = null;
    try {
      buf = new BufferedReader(new FileReader(infoFileName));
      line = buf.readLine();
    }
    catch(IOException E) {
      System.err.println("ERROR:LoadProteinETInfo:"+E.getLocalizedMessage());
      return null;
    }
    Hashtable ret = new Hashtable();
    while(line != null) {
      line = line.trim();
      if(line.length() == 0 || line.charAt(0) == '#') {
        try {
          line = buf.readLine();
        }
        catch(IOException E) {
          System.err.println("ERROR:LoadProteinETInfo:"+E.getLocalizedMessage());
          return null;
        }
        continue;
      }
      String[] bits = line.split("\t");
      // Column 12 holds the feature type and column 3 the protein name; the type is matched
      // case-insensitively against "transposable_element".
      String type = bits[12];
      String name = bits[3];
      if(type.toLowerCase().compareTo("transposable_element") == 0) {
        ret.put(name,new Integer(1));
      }
      try {
        line = buf.readLine();
      }
      catch(IOException E) {
        System.err.println("ERROR:LoadProteinETInfo:"+E.getLocalizedMessage());
        return null;
      }
    }
    return ret;
  }

  /**
   * Writes every peptide-charge entry once per entry in its protein list, with the untrimmed
   * protein name in front. Example: PEPTIDE_2 with counts [3,0,1] in two proteins gives two lines
   * of the form "prot, PEPTIDE, 2, 0, 4, 3, 0, 1". This is the column layout loadPrevResults reads
   * back.
   */
  private void writeResults() {
    Enumeration pepKeys = peptideHash.keys();
    int writtenLines = 0;
    FileWriter f = null;
    String header = "#Protein\tPeptide\tCharge\tIsUnique\tTotalSpectra\t";
    header += Utils.JoinStringArray(dataSets,"\t")+"\n";
    try {
      f = new FileWriter(outputFileName);
      f.write(header);
    }
    catch(IOException E) {
      E.printStackTrace();
      System.exit(-1);
    }
    while(pepKeys.hasMoreElements()) {
      String hashKey = (String) pepKeys.nextElement();
      int[] counts = (int[]) peptideHash.get(hashKey);
      String peptide = hashKey.split("_")[0];
      String charge = hashKey.split("_")[1];
      String line = peptide+"\t"+charge;
      int totalCount = 0;
      String countString = "";
      for(int i=0;i<counts.length;i++) {
        countString += "\t"+counts[i];
        totalCount += counts[i];
      }
      //Just need to check if it is unique or not
      ArrayList proteins = (ArrayList) peptide2ProteinHash.get(peptide);
      // A peptide with an empty protein list gets "0" here but produces no line at all, because
      // the write loop below runs once per protein.
      if(proteins.size() == 1) {
        line += "\t1";
      }
      else {
        line += "\t0";
      }
      line += "\t"+totalCount+countString;
      line += "\n";
      for(int i=0;i<proteins.size();i++) {
        try {
          f.write(((String) proteins.get(i))+"\t"+line);
          writtenLines++;
        }
        catch(IOException E) {
          E.printStackTrace();
          System.exit(-1);
        }
      }
    }
    try {
      f.close();
    }
    catch(IOException E) {
      E.printStackTrace();
      System.exit(-1);
    }
    System.out.println("Wrote "+writtenLines+" protein lines\n");
  }

  /**
   * Looks up proteins only for sequences not yet in peptide2ProteinHash, each sequence once across
   * its charges. Lookups go in batches of 5000 through proteinDB.GetAllLocations, and element 3 of
   * each location array is taken as the protein name.
   */
  private void populatePeptide2ProteinHash() {
    ArrayList peptide2Search = new ArrayList();
    if(peptide2ProteinHash == null) {
      peptide2ProteinHash = new Hashtable();
    }
    Enumeration pepKeys = peptideHash.keys();
    while(pepKeys.hasMoreElements()) {
      String hashKey = (String) pepKeys.nextElement();
      String peptide = hashKey.split("_")[0];
      // contains() is a linear scan of the pending batch, which is bounded by the 5000 limit.
      if(!peptide2ProteinHash.containsKey(peptide) && peptide2Search.contains(peptide) == false) {
        peptide2Search.add(peptide);
      }
      if(peptide2Search.size() >= 5000) {
        Hashtable locations = proteinDB.GetAllLocations(Utils.ConvertArraylistToStringArray(peptide2Search));
        //populate the peptide2Protein Hashtable
        for(int i=0;i<peptide2Search.size();i++) {
          ArrayList locs = (ArrayList) locations.get( (String) peptide2Search.get(i));
          //There should be at least one protein!
          if(locs != null && locs.size() != 0) {
            ArrayList protList = new ArrayList();
            for(int j=0;j<locs.size();j++) {
              Object[] currLoc = ( (Object[]) locs.get(j));
              String protName = (String) currLoc[3];
              protList.add(protName);
            }
            peptide2ProteinHash.put( (String) peptide2Search.get(i), protList);
          }
          else {
            peptide2ProteinHash.put( (String) peptide2Search.get(i), new ArrayList());
            System.err.println("ERROR: Could not find peptide '"+(String) peptide2Search.get(i)+"' in the DB!");
            Utils.WaitForEnter();
          }
        }
        // After each batch its peptides are in peptide2ProteinHash, so later charges of the same
        // sequence are skipped by the check above.
        peptide2Search.clear();
      }
    }
    // Remaining partial batch; a peptide not found here gets an empty list without a message.
    if(peptide2Search.size() > 0) {
      Hashtable locations = proteinDB.GetAllLocations(Utils.ConvertArraylistToStringArray(peptide2Search));
      //populate the peptide2Protein Hashtable
      for(int i=0;i<peptide2Search.size();i++) {
        ArrayList locs = (ArrayList) locations.get( (String) peptide2Search.get(i));
        ArrayList protList = new ArrayList();
        for(int j=0;locs != null && j<locs.size();j++) {
          Object[] currLoc = ( (Object[]) locs.get(j));
          String protName = (String) currLoc[3];
          protList.add(protName);
        }
        peptide2ProteinHash.put( (String) peptide2Search.get(i), protList);
      }
      peptide2Search.clear();
    }
  }

  /**
   * Reads a file in the writeResults layout: protein, peptide, charge, IsUnique, TotalSpectra,
   * then one count per dataset. Columns 3 and 4 are ignored because they are recomputed later. It
   * needs dataSets already loaded and assumes the previous file lists the same datasets in the
   * same order.
   */
  private void loadPrevResults() {
    peptide2ProteinHash = new Hashtable();
    peptideHash = new Hashtable();
    BufferedReader buf = null;
    String line = null;
    try {
      buf = new BufferedReader(new FileReader(prevResultFileName));
      line = buf.readLine();
    }
    catch(IOException E) {
      E.printStackTrace();
      System.exit(-1);
    }
    String[] bits = null;
    while(line != null) {
      line = line.trim();
      if(line.length() == 0 || line.charAt(0) == '#') {
        try {
          line = buf.readLine();
        }
        catch(IOException E) {
          E.printStackTrace();
          System.exit(-1);
        }
        continue;
      }
      bits = line.split("\t");
      // Same peptide_charge key format as loadPeptideHashNew, so counts added later land in these
      // arrays.
      String hashKey = bits[1]+"_"+bits[2];
      if(peptide2ProteinHash.containsKey(bits[1])) {
        ArrayList protList = (ArrayList) peptide2ProteinHash.get(bits[1]);
        // The lines of the peptide's other charge states name the same proteins again.
        if(!protList.contains(bits[0])) protList.add(bits[0]);
        peptide2ProteinHash.put(bits[1],protList);
      }
      else {
        ArrayList protList = new ArrayList();
        protList.add(bits[0]);
        peptide2ProteinHash.put(bits[1],protList);
      }
      // The previous file repeats each peptide and charge once per protein, so counts are read
      // only from its first line, while protein names are collected from every line (once each).
      if(!peptideHash.containsKey(hashKey)) {
        int[] countArray = new int[this.dataSets.length];
        for(int i=0;i<countArray.length;i++) {
          countArray[i] = Integer.parseInt(bits[5+i]);
        }
        peptideHash.put(hashKey,countArray);
      }

      try {
        line = buf.readLine();
      }
      catch(IOException E) {
        E.printStackTrace();
        System.exit(-1);
      }
    }
    try {
      buf.close();
    }
    catch(IOException E) {
      E.printStackTrace();
      System.exit(-1);
    }
  }

  /**
   * Each trimmed line that is neither blank nor starts with '#' becomes one dataset name, in file
   * order, and is echoed. Without a dataset file the program exits with status -1.
   */
  private void loadDataSetNames() {
    ArrayList temp = new ArrayList();
    dataSets = null;
    if(this.datasetFileName != null) {
      try{
        BufferedReader buf = new BufferedReader(new FileReader(this.datasetFileName));
        String Line = buf.readLine();
        while (Line != null) {
          //Get rid of any whitespace
          Line = Line.trim();
          //Skip any blank lines or comment lines (marked by '#')
          if (Line.length() == 0 || Line.charAt(0) == '#') {
            Line = buf.readLine();
            continue;
          }
          temp.add(Line);
          System.out.println(Line);
          Line = buf.readLine();
        }
        buf.close();
      }
      catch(IOException E) {
        E.printStackTrace();
        System.exit(-1);
      }
      dataSets = Utils.ConvertArraylistToStringArray(temp);
    }
    else {
      System.out.println("ERROR: Currently not supported without a dataset file list!");
      System.exit(-1);
    }
  }

  /**
   * Each data line is sequence, charge and a comma-separated spectrum list. Counts add into any
   * existing array for the same key, whether it came from an earlier input file or from previous
   * results. A line with fewer than three tab-separated columns throws
   * ArrayIndexOutOfBoundsException.
   */
  private void loadPeptideHashNew() {
    if (peptideHash == null) {
      peptideHash = new Hashtable();
    }
    BufferedReader buf = null;
    String Line = null;
    for (int i = 0; i < inputFiles.length; i++) {
      System.out.println("Loading spectral counts from " + this.inputFiles[i]);
      try {
        buf = new BufferedReader(new FileReader(this.inputFiles[i]));
        Line = buf.readLine();
      }
      catch (IOException E) {
        E.printStackTrace();
        System.exit( -1);
      }
      while (Line != null) {
        //Get rid of any whitespace
        Line = Line.trim();
        //Skip any blank lines or comment lines (marked by '#')
        if (Line.length() == 0 || Line.charAt(0) == '#') {
          try {
            Line = buf.readLine();
          }
          catch (IOException E) {
            E.printStackTrace();
            System.exit( -1);
          }
          continue;
        }
        String[] bits = Line.split("\t");
        String hashKey = bits[0] + "_" + bits[1];
        String[] spectraList = bits[2].split(",");
        int[] countArray = null;
        if (peptideHash.containsKey(hashKey)) {
          countArray = (int[]) peptideHash.get(hashKey);
        }
        else {
          // Sized to the dataset count; a key seen for the first time starts with all zeros.
          countArray = new int[this.dataSets.length];
        }
        //Each spectrum is counted for the first dataset whose name it contains
        for (int j = 0; j < spectraList.length; j++) {
          // Matching is a substring test in dataset order. With datasets Maize-Endosperm-10DAP and
          // Maize-Endosperm-12DAP, spectrum Maize-Endosperm-10DAP-01.mzXML adds to index 0. A
          // spectrum matching no name is not counted, and a name listed twice counts twice.
          for (int k = 0; k < dataSets.length; k++) {
            if (spectraList[j].indexOf(dataSets[k]) >= 0) {
              countArray[k]++;
              break;
            }
          }
        }
        peptideHash.put(hashKey, countArray);
        // Prints each line's counts and pauses for Enter; debug is false, so this does not run as
        // written.
        if (debug) {
          System.out.println("For peptide " + bits[0] + " z=" + bits[1] +
                             " and specList " + bits[2]);
          for (int j = 0; j < countArray.length; j++) {
            System.out.println(dataSets[j] + ":" + countArray[j]);
          }
          Utils.WaitForEnter();
        }
        try {
          Line = buf.readLine();
        }
        catch (IOException E) {
          E.printStackTrace();
          System.exit( -1);
        }
      }
      try {
        buf.close();
      }
      catch (IOException E) {
        E.printStackTrace();
        System.exit( -1);
      }
    }
  }

}
