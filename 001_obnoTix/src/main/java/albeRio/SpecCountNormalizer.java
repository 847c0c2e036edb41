/*
 * Normalizes the spectral counts of each dataset column so that each sample sums to 1,000,000.
 * When a replicate file is given, it first sums replicate datasets into one sample, and when a
 * trie file is given it maps peptides to proteins. main validates the options and builds the
 * object, and normalize then runs two passes over the same input file. loadTotalCounts reads the
 * header and builds the dataset-to-sample map. It also sums the raw counts per sample and resolves
 * peptides to proteins in batches. processResults then re-reads the input, scales each row by the
 * per-sample factors and writes the peptide file and the protein file. countPhosphoSites runs last
 * and reads the peptide lists that processResults stored, so the three calls must keep this order.
 */
package albeRio;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import zalmeFen.TrieDB;

public class SpecCountNormalizer {

    // Constants
    private static final double NORMALIZED_COUNT=1000000;
    
    // Usage Information
    public static String usageInfo =
    "SpecCountNormalizer\n"+
    " Normalizes spectra counts to 1,000,000 within each dataset, and if a \n"+
    " grouping file is provided, a summed result can be computed for replicates\n"+
    "Usage java -jar SpecCountNormalizer.jar\n"+
    " -r [FILE] spectral count file with experiments listed in the header\n"+
    " -w [FILE] file to write normalized/summed spectral counts\n"+
    "(-g [FILE] dataset providing replicate information)\n"+
    "(-t [FILE] Trie file of proteins for protein quantification\n"+
    "(-d Run in debug mod)\n"; 
    
    private String inputFileName;
    private String outputFileName;
    private String replicateFileName;
    
    /**
     * Taken from the header as its column count minus three, because the first three columns of
     * every row are not counts.
     */
    private int numDatasets;  // The number of datasets (before summing, so if A, B, and C are replicates, numDatasets=3)
    private double[] totalCounts; // An array the size of the number of samples
    private String[] dataSetNames;
    /**
     * Stays null when no replicate file is given, and processResults uses that null to pick
     * dataset names over replicate names for its headers.
     */
    private Hashtable replicateMap; // A Hash for sample Name (String) => Array of Integers for Dataset indices
    /**
     * A value of -1 marks a dataset column that is skipped in both passes.
     */
    private int[] dataset2Sample; // The sample index of a particular dataSet;
    private String[] replicateNames; // The name of each replicate sample (only set when a replicate file is given)
    private double[] scaleFactor; // How much to scale each sample (the replicate sum, not the dataset spec's sum)
    private int numSamples;  // The number of samples processed (after summing; for example if A,B,C are replicates, then numSamples=1)
    
    /**
     * When set, processResults waits for Enter after building each output line.
     */
    private boolean debug=false;
    
    // Protein-level information
    private TrieDB trieDB;
    /**
     * Key is the upper-case peptide and value is the Integer protein id; it holds only peptides
     * whose lookup returned exactly one location.
     */
    private Hashtable peptide2ProteinHash;
    private Hashtable proteinCounts; // Key is protein Identifier (Integer), with value an array of counts the same size as the number of samples
    /**
     * Filled during processResults with the peptide text as read, so lower-case modified residues
     * are kept for countPhosphoSites.
     */
    private Hashtable protein2Peptide; // Key is the Protein Id, with value a character-delimited string of peptides (modified formats)
    /**
     * Peptides in this table never add to proteinCounts; processResults only lists their protein
     * names.
     */
    private Hashtable sharedPeptide2ProteinHash; // Key is shared peptide, value is an integer[] array of shared proteins
    
    /**
     * Each failed check prints an error and exits with status -1. The output file is not checked
     * here, and the trie is loaded eagerly whenever its file exists.
     */
    public SpecCountNormalizer(String inputFile, String outputFile, String replicateFile, String trieFileName) {
        // Perform file checks
        if (!Utils.IsFile(inputFile)) {
            System.err.println("ERROR: Invalid input file '"+inputFile+"'!!");
            System.exit(-1);
        }
        if (replicateFile != null && !Utils.IsFile(replicateFile)) { 
            System.err.println("ERROR: Invalid replicate file '"+replicateFile+"'!!");
            System.exit(-1);
        }
        if (trieFileName != null && !Utils.IsFile(trieFileName)) { 
            System.err.println("ERROR: Invalid triel file '"+trieFileName+"'!!");
            System.exit(-1);
        } else if (trieFileName != null) {
            // Load the protein database if a Trie file is provided
            trieDB = new TrieDB(trieFileName);
            System.out.println("Comparing to trie with "+trieDB.getNumProteins()+" proteins");
        }
        
        // Assign variable analogs now that it passed all the checks
        inputFileName=inputFile;
        outputFileName=outputFile;
        replicateFileName=replicateFile;
    }
    
    public static void main(String[] args)  {
        // Parse arguments
        String[] options = {"-r", "-w", "-g", "-d", "-t"};
        // Runs parallel to options: true means the option takes the next argument as its value, so
        // -d is a bare flag.
        boolean[] values = new boolean[]{true, true, true, false, true};
        Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
        // A missing input or output option prints the usage and exits with status 0.
        if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w")) {
            System.err.println("ERROR: Must specify an input file and an output file!");
            System.err.println(usageInfo);
            System.exit(0);
        }
        
        String inputFile=(String)CommandLineArgs.get("-r");
        String outputFile=(String)CommandLineArgs.get("-w");
        String replicateFile=null;
        if (CommandLineArgs.containsKey("-g"))
            replicateFile=(String)CommandLineArgs.get("-g");
        String trieFileName=null;
        if (CommandLineArgs.containsKey("-t"))
            trieFileName=(String)CommandLineArgs.get("-t");
        
        SpecCountNormalizer normalizer=new SpecCountNormalizer(inputFile, outputFile, replicateFile, trieFileName);
        // Debug is set after construction because the constructor takes no flag for it.
        if (CommandLineArgs.containsKey("-d"))
            normalizer.debug=true;
        
        
        // Normalize the counts of each sample
        normalizer.normalize();
        
    }
    
    /**
     * loadTotalCounts must run first, since it builds dataset2Sample, scaleFactor and the peptide
     * tables that processResults reads. countPhosphoSites needs protein2Peptide, which only
     * processResults fills.
     */
    private void normalize() {
        loadTotalCounts();
        processResults();
        
        if (trieDB!=null) {
            countPhosphoSites();
        }
    }
    
    /**
     * Counts modified residue positions per protein. In each stored peptide, a lower-case letter
     * marks a modified residue, and its position is the peptide's start in the protein sequence
     * plus its offset. Positions are de-duplicated per protein, so one site seen in several
     * peptides or charge states counts once. The per-protein counts are then summed over all
     * proteins and printed.
     */
    private void countPhosphoSites() {
        int totalSites=0;
        int totalMSites=0;
        int totalQSites=0;
        Enumeration protKeys=proteinCounts.keys();
        while (protKeys.hasMoreElements()) {
            ArrayList listOfSites=new ArrayList();
            ArrayList listOfMSites=new ArrayList();
            ArrayList listOfQSites=new ArrayList();
            String protLine="";
            int protID=(Integer)protKeys.nextElement();
            trieDB.getProteinName(protID);
            String protSequence=trieDB.getProteinSequence(protID);
            // Entries have the form peptide:charge, joined by commas, as written by
            // processResults, so the charge is dropped by the split below.
            String[] peps=((String)protein2Peptide.get(new Integer(protID))).split(",");
            for (int i=0; i<peps.length; i++) {
                String currPep=peps[i].split(":")[0];
                // A peptide with no lower-case letters equals its upper-case form and adds no
                // sites.
                if (!currPep.equals(currPep.toUpperCase())) {
                    String pepSeq=currPep.toUpperCase();
                    // indexOf returns the first match, so a peptide that occurs more than once in
                    // the protein has its sites placed at the first copy.
                    int index=protSequence.indexOf(pepSeq);
                    if (index<0) {
                        System.err.println("FUCK!! Couldn't find '"+currPep+"' in "+protSequence);
                        Utils.WaitForEnter();
                    }
                    for (int j=0; j<pepSeq.length(); j++) {
                        // Only characters that changed under toUpperCase, which are the lower-case
                        // ones, count as modified.
                        if (pepSeq.charAt(j)!=currPep.charAt(j)) {
                            // Zero-based position in the protein: for peptide "AsK" found at index
                            // 10, the s gives site 11.
                            Integer site=new Integer(index+j);
                            if (currPep.charAt(j) == 's' || currPep.charAt(j) == 't' || currPep.charAt(j) == 'y') {
                                if (!listOfSites.contains(site))
                                    listOfSites.add(site);
                            } else if (currPep.charAt(j) == 'm') {
                                if (!listOfMSites.contains(site))
                                    listOfMSites.add(site);
                            } else if (currPep.charAt(j) == 'q') {
                                if (!listOfQSites.contains(site))
                                    listOfQSites.add(site);
                            } else {
                                // Any other lower-case letter prints a warning and pauses until
                                // Enter is pressed.
                                System.err.println("WARNING: Unexpected modification in "+currPep);
                                Utils.WaitForEnter();
                            }
                        }
                    }
                }
            }
                
            totalSites+=listOfSites.size();
            totalMSites+=listOfMSites.size();
            totalQSites+=listOfQSites.size();
        }
        
        System.out.println("Total phospho sites: "+totalSites);
        System.out.println("Total oxiM sites: "+totalMSites);
        System.out.println("Total pyroQ sites: "+totalQSites);
    }
    
    /**
     * First pass over the input. It skips blank lines and reads the '#' line as the header, which
     * sets the dataset names, the sample mapping and the total arrays. A data row that comes
     * before the header is printed and ignored. Every other row adds its raw counts to the totals
     * of its samples. With a trie, distinct upper-case peptides are gathered and resolved to
     * proteins 5000 at a time, and a final call handles the rest.
     */
    private void loadTotalCounts() {
        // Initialize
        BufferedReader buf=null;
        String line=null;
        try {
            buf=new BufferedReader(new FileReader(inputFileName));
            line=buf.readLine();
        } catch (IOException E) {
            E.printStackTrace();
            System.exit(-1);
        }
        
        // Loop over the data
        int lostPeptides=0;
        ArrayList currPeptides=new ArrayList();
        while (line!=null) {
            line=line.trim();
            if (line.length()==0) {
                try { line=buf.readLine(); } catch (IOException E) { E.printStackTrace(); System.exit(-1); }
                continue;
            }

            // Check on what data this is
            if (line.charAt(0)=='#') {
                // This is the header data
                // 1) find the number of datasets
                String[] bits=line.split("\t");
                // For example, a header with 8 tab fields gives 5 datasets in columns 3 to 7.
                numDatasets=bits.length-3;
                
                // 2) Allocate memory to collect the samples
                dataSetNames=new String[numDatasets];
                for (int i=0; i<dataSetNames.length; i++) { 
                    dataSetNames[i]=bits[i+3];
                    // Strips ".SpecCount" and everything after it, so the names can match the
                    // dataset names in the replicate file.
                    if (dataSetNames[i].indexOf(".SpecCount")>=0)
                        dataSetNames[i]=dataSetNames[i].substring(0, dataSetNames[i].indexOf(".SpecCount"));
                    
                }
                System.out.println("Identified "+numDatasets+" datasets!");
                // Without replicates each dataset is its own sample, so the map is the identity.
                if (replicateFileName==null) {
                    numSamples=numDatasets;
                    dataset2Sample=new int[numSamples];
                    for (int i=0; i<numSamples; i++)
                        dataset2Sample[i]=i;
                } else {
                    // This call must come after dataSetNames is filled, because the replicate file
                    // is matched against those names. The sample count is then the number of
                    // distinct names in the replicate file.
                    loadReplicateInfo();
                    numSamples=replicateMap.size();
                }
                
                // Allocate enough memory to store the summed counts of each sample
                totalCounts=new double[numSamples];
                scaleFactor=new double[numSamples];
                
                // Otherwise we have some data
            
            } else {
                // totalCounts stays null until the header has been read, so this test detects data
                // rows that come first.
                if (totalCounts==null) {
                    System.err.println("ERROR: We've encountered a line with data, before the header!!!");
                    System.err.println(line);
                    try { line=buf.readLine(); } catch (IOException E) { E.printStackTrace(); System.exit(-1); }
                    continue;
                }
                String[] bits=line.split("\t");
                
                // Add the raw counts of each dataset to its sample
                for (int i=0; i<numDatasets; i++) {
                    int sampleIndex=dataset2Sample[i];
                    if (sampleIndex<0)
                        continue;
                    // The counts are parsed as integers here, so a non-integer count ends the run
                    // with a NumberFormatException.
                    totalCounts[sampleIndex]+=(double)(Integer.parseInt(bits[i+3]));
                }
                
                // Peptides are compared in upper case so that modified and unmodified forms share
                // one entry. The list check keeps each batch free of duplicates.
                if ((trieDB!=null) && (!currPeptides.contains(bits[0].toUpperCase()))) {
                    currPeptides.add(bits[0].toUpperCase());
                }
                
                // If we've accumulated enough peptides
                if (trieDB!=null && currPeptides.size()>=5000) {
                    // Each value read from the result is a list of Object[] locations, whose
                    // element 1 is taken as the Integer protein id.
                    Hashtable Locations=trieDB.GetAllLocations(Utils.ConvertArraylistToStringArray(currPeptides));
                    // The tables are created on the first batch, so with a trie but no data rows
                    // they stay null.
                    if (peptide2ProteinHash==null) {
                        peptide2ProteinHash=new Hashtable();
                    }
                    if (proteinCounts==null) {
                        proteinCounts=new Hashtable();
                    }
                    if (protein2Peptide==null) {
                        protein2Peptide=new Hashtable();
                    }
                    if (sharedPeptide2ProteinHash==null) {
                        sharedPeptide2ProteinHash=new Hashtable();
                    }
                    for (int i=0; i<currPeptides.size(); i++) {
                        String currPep=(String)currPeptides.get(i);
                        // A peptide can return in a later batch because the batch list is cleared,
                        // so peptides resolved earlier are skipped.
                        if (peptide2ProteinHash.containsKey(currPep) || sharedPeptide2ProteinHash.containsKey(currPep))
                            continue;
                        // Peptides with no entry or a null entry in the result are counted as lost
                        // and mapped to nothing.
                        if (!Locations.containsKey(currPep)) {
                            lostPeptides++;
                            continue;
                        }
                        ArrayList locs=(ArrayList)Locations.get(currPep);
                        if (locs==null) {
                            lostPeptides++;
                            continue;
                        }
                        // Any peptide with more than one location is treated as shared, even when
                        // all of its locations carry the same protein id.
                        if (locs.size()>1) {
                            // This peptide maps to multiple proteins and should
                            // be treated as such
                            int[] protIDs=new int[locs.size()];
                            for (int p=0; p<protIDs.length; p++) { 
                                Object[] loc=(Object[])locs.get(p);
                                protIDs[p]=((Integer)loc[1]).intValue();
                            }
                            sharedPeptide2ProteinHash.put(currPep, protIDs);
                            
                            continue;
                        }
                            
                        // A peptide with exactly one location is unique. The first unique peptide
                        // of a protein creates that protein's zeroed per-sample count array.
                        Object[] uniqueLoc=(Object[])locs.get(0);
                        Integer protID=(Integer)uniqueLoc[1];
                        peptide2ProteinHash.put(currPep, protID);
                        if (!proteinCounts.containsKey(protID)) {
                            // Keep track of all the counts of proteins
                            double[] countArray=new double[numSamples];
                            proteinCounts.put(protID, countArray);
                        }
                    }
                    currPeptides.clear();
                }
                
            }
            
            // Get the next line
            try { line=buf.readLine(); } catch (IOException E) { E.printStackTrace(); System.exit(-1); }
        } // end of loop though the data
        
        // Resolves the last batch of fewer than 5000 peptides that the loop left over.
        if (trieDB!=null && currPeptides.size() > 0) {
            Hashtable Locations=trieDB.GetAllLocations(Utils.ConvertArraylistToStringArray(currPeptides));
            if (peptide2ProteinHash==null) {
                peptide2ProteinHash=new Hashtable();
            }
            if (proteinCounts==null) {
                proteinCounts=new Hashtable();
            }
            if (protein2Peptide==null) {
                protein2Peptide=new Hashtable();
            }
            if (sharedPeptide2ProteinHash==null) {
                sharedPeptide2ProteinHash=new Hashtable();
            }
            for (int i=0; i<currPeptides.size(); i++) {
                String currPep=(String)currPeptides.get(i);
                if (peptide2ProteinHash.containsKey(currPep)) {
                    continue;
                }
                if (!Locations.containsKey(currPep)) {
                    lostPeptides++;
                    continue;
                }
                ArrayList locs=(ArrayList)Locations.get(currPep);
                if (locs==null) {
                    lostPeptides++;
                    continue;
                }
                if (locs.size()>1) {
                    // This peptide maps to multiple proteins and should
                    // be treated as such
                    int[] protIDs=new int[locs.size()];
                    for (int p=0; p<protIDs.length; p++) { 
                        Object[] loc=(Object[])locs.get(p);
                        protIDs[p]=((Integer)loc[1]).intValue();
                    }
                    sharedPeptide2ProteinHash.put(currPep, protIDs);
                        
                    continue;
                }
                
                Object[] uniqueLoc=(Object[])locs.get(0);
                Integer protID=(Integer)uniqueLoc[1];
                peptide2ProteinHash.put(currPep, protID);
                if (!proteinCounts.containsKey(protID)) {
                    // Keep track of all the counts of proteins
                    double[] countArray=new double[numSamples];
                    proteinCounts.put(protID, countArray);
                }
            }
            currPeptides.clear();
        }
        
        
        // Close the file
        try {
            buf.close();
        } catch (IOException E) {
            E.printStackTrace();
            System.exit(-1);
        }
        
        // print the spectral counts, and compute the scale factors
        for (int i=0; i<totalCounts.length; i++) {
            scaleFactor[i]=NORMALIZED_COUNT/totalCounts[i];
            if (replicateFileName!=null) {
                System.out.print(replicateNames[i]+" ");
                // Prints the number of datasets grouped under this replicate name.
                System.out.print(((int[])replicateMap.get(replicateNames[i])).length+" ");
            } else {
                // Without replicates each sample is a single dataset, which is why the fixed 1 is
                // printed.
                System.out.print(dataSetNames[i]+" 1 ");
            }
            System.out.println(totalCounts[i]);
        }
        if (trieDB!=null) {
            System.out.println("Total peptides with unique locations: "+peptide2ProteinHash.size());
            System.out.println("Total proteins ID's: "+proteinCounts.size());
            System.out.println("Lost peptides: "+lostPeptides);
        }
    }
    
    /**
     * Reads tab-separated lines, skipping blank and '#' lines. The first field is the sample name
     * and each later field is a dataset name, matched exactly against dataSetNames. Dataset names
     * that do not match are ignored, and a repeated sample name replaces its earlier line.
     */
    private void loadReplicateInfo() {
        BufferedReader buf=null;
        String line=null;
        try {
            buf=new BufferedReader(new FileReader(replicateFileName));
            line=buf.readLine();
        } catch (IOException E) {
            E.printStackTrace();
            System.exit(-1);
        }
        
        // Loop over the replicate file
        replicateMap=new Hashtable();
        // Each entry maps a dataset column to its sample index. Datasets not named in the
        // replicate file get index -1 and are left out of every sample.
        dataset2Sample=new int[numDatasets];
        Arrays.fill(dataset2Sample, -1);
        while (line!=null) {
            line=line.trim();
            if ((line.length()==0) || (line.charAt(0)=='#')) {
                try { line=buf.readLine(); } catch (IOException E) { E.printStackTrace(); System.exit(-1); }
                continue;
            }
            
            // Otherwise we have a valid line
            String[] bits=line.split("\t");
            String repName=bits[0];
            if (repName.equals("Maize-Endosperm-8DAP-2b")) {
                System.out.println("AHHH!!");
            }
            ArrayList dataSetIndices=new ArrayList();
            for (int i=1; i<bits.length; i++) {
                if (repName.equals("Maize-Endosperm-8DAP-2b"))
                    System.out.println("Found dataset "+bits[i]);
                // Find the corresponding sample index
                for (int j=0; j<dataSetNames.length; j++) {
                    if (bits[i].equals(dataSetNames[j])) {
                        // Add it to the key
                        dataSetIndices.add(new Integer(j));
                        break;
                    }
                }
            }
            replicateMap.put(repName, Utils.ConvertArraylistToIntArray(dataSetIndices));
            
            // Get the next line
            try { line=buf.readLine(); } catch (IOException E) { E.printStackTrace(); System.exit(-1); }
        }
        System.out.println("Reducing datasets to "+replicateMap.size()+" distinct samples");
        
        // Initialize all the dataset2Sample
        replicateNames=new String[replicateMap.size()];
        // Sample indices follow the Hashtable's enumeration order, not the file order, and
        // replicateNames records that order for the output columns.
        Enumeration e=replicateMap.keys();
        int index=0;
        while (e.hasMoreElements()) {
            String name=(String)e.nextElement();
            replicateNames[index]=name;
            int[] dataSets=(int[])replicateMap.get(name);
            for (int j=0; j<dataSets.length; j++) {
                // A dataset listed under two samples ends up assigned to whichever sample is
                // enumerated last.
                dataset2Sample[dataSets[j]]=index;
            }
            index++;
        }
        
        // Close the file
        try {
            buf.close();
        } catch (IOException E) {
            E.printStackTrace();
            System.exit(-1);
        }
    }
    
    /**
     * Second pass over the same input file. It writes a header and then one line per data row,
     * holding the peptide, charge, optional protein names, the normalized total and the per-sample
     * normalized counts. With a trie, counts of uniquely mapped peptides are added to their
     * protein, and the peptide:charge entries are recorded. A protein file named after the output
     * file with a "_prot.txt" ending is then written.
     */
    private void processResults() {
        // Initialize
        BufferedReader buf=null;
        String line=null;
        FileWriter f=null;
        FileWriter protF=null;
        try {
            buf=new BufferedReader(new FileReader(inputFileName));
            
            // Open the outputFile
            f=new FileWriter(outputFileName);
            if (trieDB!=null) {
                String protFileName=Utils.GetFileNameNoExtension(outputFileName)+"_prot.txt";
                protF=new FileWriter(protFileName);
            }
            
            // Read the first line
            line=buf.readLine();
        } catch (IOException E) {
            E.printStackTrace();
            System.exit(-1);
        }
        
        // Write the header file
        String header="#peptide\tcharge\tspecTotal";
        // With a trie, a proteins column is inserted before specTotal.
        if (trieDB!=null)
            header="#peptide\tcharge\tproteins\tspecTotal";
        String protHeader="#protein\tpeptides\tspecTotal";
        if (replicateMap!=null) {
            for (int i=0; i<replicateNames.length; i++) {
                header+="\t"+replicateNames[i];
                protHeader+="\t"+replicateNames[i];
            }
        } else {
            for (int i=0; i<dataSetNames.length; i++) { 
                header+="\t"+dataSetNames[i];
                protHeader+="\t"+dataSetNames[i];
            }
        }
        header+="\n";
        protHeader+="\n";
        try {
            f.write(header);
            if (protF!=null)
                protF.write(protHeader);
        } catch (IOException E) {
            E.printStackTrace();
            System.exit(-1);
        }
        
        // Loop over the file
        double[] newSampleCounts=new double[numSamples];
        while (line!=null) {
            line=line.trim();
            // Blank lines or header
            if (line.length()==0 || line.charAt(0)=='#') {
                try { line=buf.readLine(); } catch (IOException E) { E.printStackTrace(); System.exit(-1); }
                continue;
            }
    
            // Otherwise this is a valid line
            String[] bits=line.split("\t");
            double newTotalCount=0; // Track the new total counts
                
            // Replicate datasets are summed before scaling: datasets with 3 and 5 in one sample
            // give 8, which a factor of 2 turns into 16.
            double[] sampleCounts=new double[numSamples]; // Store the counts of samples instead of datasets
            for (int i=0; i<numDatasets; i++) {
                int sampleIndex=dataset2Sample[i];
                if (sampleIndex<0)
                    continue;
                // Counts are parsed as doubles here, unlike the integer parse of the first pass.
                sampleCounts[sampleIndex]+=Double.parseDouble(bits[i+3]);
            }
                
            // add it to the output file
            String newLine="";
            double[] protCounts=null;
            Integer protID=null;
            String pepList="";
            String protListStr="";
            // For a unique peptide, only the text before the first space of the protein name goes
            // in the proteins column.
            if (trieDB!=null && peptide2ProteinHash.containsKey(bits[0].toUpperCase())) {
                protID=(Integer)peptide2ProteinHash.get(bits[0].toUpperCase());
                protCounts=(double[])proteinCounts.get(protID);
                protListStr=trieDB.getProteinName(protID.intValue()).split(" ")[0];
                if (protein2Peptide.containsKey(protID)) {
                    // The stored entry keeps the peptide's original case, which countPhosphoSites
                    // relies on to find modified residues.
                    pepList=(String)protein2Peptide.get(protID)+",";
                }
                pepList+=bits[0]+":"+bits[1];
                protein2Peptide.put(protID, pepList);
                
            } else if (trieDB!=null && sharedPeptide2ProteinHash.containsKey(bits[0].toUpperCase())) {
                int [] protIDs=(int[])sharedPeptide2ProteinHash.get(bits[0].toUpperCase());
                for (int p=0; p<protIDs.length; p++) { 
                    protListStr+=trieDB.getProteinName(protIDs[p]).split(" ")[0];
                    if (p<protIDs.length-1)
                        protListStr+=";";
                }
            }
            for (int i=0; i<sampleCounts.length; i++) {
                // Each count is scaled in place. For a unique peptide the scaled value is also
                // added to its protein's array.
                sampleCounts[i]*=scaleFactor[i];
                if (protID!=null) {
                    protCounts[i]+=sampleCounts[i];
                }
                newTotalCount+=sampleCounts[i];
                newLine+="\t"+sampleCounts[i];
                newSampleCounts[i]+=sampleCounts[i];
            }
            if (protID!=null) {
                proteinCounts.put(protID, protCounts);
            }
            if (trieDB!=null) {
                // Row layout: peptide, charge, proteins, normalized total and then one column per
                // sample.
                newLine=bits[0]+"\t"+bits[1]+"\t"+protListStr+"\t"+newTotalCount+newLine+"\n";
            } else {
                newLine=bits[0]+"\t"+bits[1]+"\t"+newTotalCount+newLine+"\n";
            }
            if (debug) Utils.WaitForEnter();
            
          
            try {
                f.write(newLine);
                line=buf.readLine();
            } catch (IOException E) {
                E.printStackTrace();
                System.exit(-1);
            }
        } // end of loop through the file
        
        // Prints each sample's normalized sum, which can be checked against NORMALIZED_COUNT.
        for (int i=0; i<numSamples; i++) {
            if (replicateFileName!=null)
                System.out.print(replicateNames[i]+" ");
            else 
                System.out.print(dataSetNames[i]+" ");
            System.out.println(newSampleCounts[i]);
        }
        
        // Close the input/output files;
        try {
            buf.close();
            f.close();
        } catch (IOException E) {
            E.printStackTrace();
            System.exit(-1);
        }
        
        // dump out the protein counters
        if (trieDB!=null) {
            // For each protein, each sample's summed count is divided by the number of
            // peptide:charge entries, so 30 spread over 3 entries is written as 10. specTotal is
            // the sum of these averages.
            Enumeration protKeys=proteinCounts.keys();
            while (protKeys.hasMoreElements()) {
                String protLine="";
                int protID=(Integer)protKeys.nextElement();
                String protName=trieDB.getProteinName(protID);
                String pepList=(String)protein2Peptide.get(new Integer(protID));
                // Every recorded entry counts, so the same peptide at two charges, or in two rows,
                // counts twice.
                int pepCount=pepList.split(",").length;
                double specTotal=0;
                double[] specCounts=(double[])proteinCounts.get(new Integer(protID));
                for (int i=0; i<numSamples; i++) {
                    double averagedSpecCount=specCounts[i]/pepCount;
                    protLine+="\t"+averagedSpecCount;
                    specTotal+=averagedSpecCount;
                }
                protLine=protName+"\t"+pepList+"\t"+specTotal+protLine+"\n";
                try {
                    protF.write(protLine);
                } catch (IOException E) {
                    E.printStackTrace();
                    System.exit(-1);
                }
            }
            // Close the file
            try {
                protF.close();
            } catch (IOException E) {
                E.printStackTrace();
                System.exit(-1);
            }
        }
        return;
    }
        
}
