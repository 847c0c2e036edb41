/*
 * Builds bipartite graphs that link groups of genomic loci to the peptides they share, and reports
 * how those loci overlap repeat annotations. loadComponentsFromClusters takes clusters of peptide
 * locators and drops peptides that occur in one cluster only or are forbidden. It then splits the
 * remaining clusters into connected components by breadth-first search, writes each component with
 * more than one cluster and at least two peptides to a file, and returns their graphs;
 * loadGraphsFromFile reads that file format back into graphs. AnalyzeTransposonOverlap needs
 * loadTransposons to have run first; it labels each graph with a repeatType code and prints
 * tallies, and writeCircosLinkFile selects graphs by that code. main runs the path that loads the
 * file and checks overlap.
 */
package obnoTix;

import basicUtils.GFFFile;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The repeat annotations in transposons are the only instance state the analysis reads; the two
 * graph loaders use only their arguments and the static limits.
 */
public class BipartiteGraphAnalyzer {


    /**
     * Printed by main, which then exits with status 2, when -r or -t is missing.
     */
    private static String usageInfo = "ralreVel.BipartiteGraphAnalyzer versions 2011.11.16\n" +
    "This class is used to analyze the bipartite graph structer created by clusters formed\n" +
    "solely of shared peptides (produced by GenomeClusterer). There are 2 modes that the analyzer can be\n" +
    "run in:\n" +
    " [1] Look for overlap with repeats\n" +
    " [2] Identify events of cluster groups\n" +
    "Usage:\n" +
    " -r [FILE] File containing the cluster group\n" +
    " -c [NUM] Mode (1 or 2)\n" +
    "(-t [FILE] The GFF file containing transposons/repeats.  Required for mode 1)\n" +
    "(-k [FILE] The GFF file containing known genes.  Required for mode 2)\n";

    
    
    //any peptides with more than this degree are banished
    //from consideration
    private static final int MAX_PEPTIDE_DEGREE = Integer.MAX_VALUE;

    /**
     * Derived from beta and the density passed to the one-argument constructor; the no-argument
     * constructor keeps 1.0.
     */
    double alpha = 1.0;
    double beta = -1.0;

    /**
     * A component becomes a graph only when its graph has at least this many peptide columns and
     * it spans more than one cluster.
     */
    private static final int MIN_PEPTIDES_PER_COMPONENT = 2;
    /**
     * writeCircosLinkFile skips, and counts as skipped, any graph with more loci than this.
     */
    private static final int MAX_LOCI_TO_DRAW = Integer.MAX_VALUE;

    /**
     * Maps a sequence name to its list of repeat entries; it stays null until loadTransposons
     * runs, and AnalyzeTransposonOverlap refuses to run while it is null.
     */
    private Hashtable transposons;

    /**
     * Rows are loci, each a list of locator rows, and columns are the distinct peptides in order
     * of first appearance; edgeMap[r][c] is true when locus r holds a locator for peptide c. As a
     * non-static inner class, each instance needs an enclosing BipartiteGraphAnalyzer.
     */
    public class PeptideBipartiteGraph {
        /**
         * Column labels: peptides[c] is the trimmed peptide for column c of edgeMap.
         */
        private String[] peptides;
        /**
         * One row per locus, holding {lowercased sequence name, Integer strand, Integer lowest
         * start, Integer highest end}, read by the overlap scan and the link writer.
         */
        Object[][] clusterLoci;
        /**
         * Only the constructor that takes a forbidden set fills this; the other constructors leave
         * it null.
         */
        public ArrayList clusters;
        /**
         * -1 until AnalyzeTransposonOverlap sets it to 0 (no locus in a repeat), 1 (all in
         * repeats), 2 (all in one repeat type), 3 (all in one repeat name) or 4 (mixed).
         */
        private int repeatType = -1;
        
        private boolean[][] edgeMap;

        /**
         * edgeMap stays null here, so getNumRows, getNumCols and DebugPrint need a graph built by
         * one of the other constructors.
         */
        public PeptideBipartiteGraph(){
            edgeMap = null;
        }
        public int getNumRows(){
            return edgeMap.length;
        }
        /**
         * Reads the length of row 0, so the graph needs at least one locus row; the result is the
         * peptide count.
         */
        public int getNumCols(){
            return edgeMap[0].length;
        }
        /**
         * Makes two passes. The first collects distinct peptides, and each ArrayList.indexOf
         * lookup is linear in the peptides seen so far. The second sets edges and each locus's
         * bounds.
         */
        public PeptideBipartiteGraph(ArrayList sharedClusters){
            ArrayList peptides = new ArrayList();
            for (int clusterIndex = 0; clusterIndex < sharedClusters.size(); clusterIndex++){
                ArrayList currCluster = (ArrayList) sharedClusters.get(clusterIndex);
                for (int locIndex = 0; locIndex < currCluster.size(); locIndex++){
                    Object[] currLoc = (Object[]) currCluster.get(locIndex);
                    String currPep = (String)currLoc[GenomicLocator.GenomicColumns.Peptide];
                    // Peptides written with flanking residues lose two characters at each end, so
                    // "K.ABCDEF.R" (length 10) becomes substring(2,8) = "ABCDEF"; a plain sequence
                    // without a dot is kept whole.
                    if (currPep.indexOf(".") >= 0){
                        currPep = currPep.substring(2,currPep.length()-2);
                    }
                    // Adding only unseen peptides keeps each peptide in one column, so a peptide
                    // repeated across loci still maps to a single index.
                    int index = peptides.indexOf(currPep);
                    if (index < 0){
                        peptides.add(currPep);
                    }
                }
            }
            this.peptides = Utils.ConvertArraylistToStringArray(peptides);


            // Four slots per locus: sequence name, strand, start and end, in that order.
            clusterLoci = new Object[sharedClusters.size()][4];
            edgeMap = new boolean[sharedClusters.size()][peptides.size()];
            edgeMap = Utils.initializeBooleanMatrix(edgeMap,false);
            for (int clusterIndex = 0; clusterIndex < sharedClusters.size(); clusterIndex++){
                // Sentinels: a locus with no locators keeps strand -1, start Integer.MAX_VALUE,
                // end Integer.MIN_VALUE and a null sequence name.
                int strand = -1;
                int start = Integer.MAX_VALUE;
                int end = Integer.MIN_VALUE;
                String chromosome = null;
                ArrayList currCluster = (ArrayList) sharedClusters.get(clusterIndex);
                for (int locIndex = 0; locIndex < currCluster.size(); locIndex++){
                    Object[] currLoc = (Object[]) currCluster.get(locIndex);
                    String currPep = (String)currLoc[GenomicLocator.GenomicColumns.Peptide];
                    if (currPep.indexOf(".") >= 0){
                        currPep = currPep.substring(2,currPep.length()-2);
                    }
                    // The lookup always succeeds because the first pass added every trimmed
                    // peptide, so index is never -1 here.
                    int index = peptides.indexOf(currPep);
                    edgeMap[clusterIndex][index] = true;
                    int currStart = ((Integer) currLoc[GenomicLocator.GenomicColumns.Start]).intValue();
                    int currEnd = ((Integer)currLoc[GenomicLocator.GenomicColumns.End]).intValue();
                    // Bounds widen to cover every locator: locators at 500-560 and 480-530 give a
                    // locus span of 480-560.
                    if (currStart < start){
                        start = currStart;
                    }
                    if (currEnd > end){
                        end = currEnd;
                    }
                    // Strand and sequence name are overwritten by each locator, so the stored
                    // values come from the last locator of the locus.
                    strand = ((Integer)currLoc[GenomicLocator.GenomicColumns.Strand]).intValue();
                    chromosome = ((String) currLoc[GenomicLocator.GenomicColumns.SequenceName]).toLowerCase();
                }
                clusterLoci[clusterIndex][0] = chromosome;
                clusterLoci[clusterIndex][1] = new Integer(strand);
                clusterLoci[clusterIndex][2] = new Integer(start);
                clusterLoci[clusterIndex][3] = new Integer(end);
            }
        }
        /**
         * Works like the one-argument constructor, but forbidden peptides get no column and no
         * edge, and they do not affect a locus's bounds, strand or sequence name. It also keeps
         * the cluster list in clusters.
         */
        public PeptideBipartiteGraph(ArrayList sharedClusters, HashSet forbiddenPeptides){
            ArrayList peptides = new ArrayList();
            for (int clusterIndex = 0; clusterIndex < sharedClusters.size(); clusterIndex++){
                ArrayList currCluster = (ArrayList) sharedClusters.get(clusterIndex);
                for (int locIndex = 0; locIndex < currCluster.size(); locIndex++){
                    Object[] currLoc = (Object[]) currCluster.get(locIndex);
                    String currPep = (String)currLoc[GenomicLocator.GenomicColumns.Peptide];
                    if (currPep.indexOf(".") >= 0){
                        currPep = currPep.substring(2,currPep.length()-2);
                    }
                    if (!forbiddenPeptides.contains(currPep)){
                        int index = peptides.indexOf(currPep);
                        if (index < 0){
                            peptides.add(currPep);
                        }
                    }
                }
            }
            this.clusters = sharedClusters;
            this.peptides = Utils.ConvertArraylistToStringArray(peptides);


            clusterLoci = new Object[sharedClusters.size()][4];
            edgeMap = new boolean[sharedClusters.size()][peptides.size()];
            edgeMap = Utils.initializeBooleanMatrix(edgeMap,false);
            for (int clusterIndex = 0; clusterIndex < sharedClusters.size(); clusterIndex++){
                int strand = -1;
                int start = Integer.MAX_VALUE;
                int end = Integer.MIN_VALUE;
                String chromosome = null;
                ArrayList currCluster = (ArrayList) sharedClusters.get(clusterIndex);
                for (int locIndex = 0; locIndex < currCluster.size(); locIndex++){
                    Object[] currLoc = (Object[]) currCluster.get(locIndex);
                    String currPep = (String)currLoc[GenomicLocator.GenomicColumns.Peptide];
                    if (currPep.indexOf(".") >= 0){
                        currPep = currPep.substring(2,currPep.length()-2);
                    }
                    // The same test as in the first pass keeps indexOf from returning -1, since
                    // only peptides that were not forbidden were given columns.
                    if (!forbiddenPeptides.contains(currPep)){
                        int index = peptides.indexOf(currPep);
                        edgeMap[clusterIndex][index] = true;
                        int currStart = ((Integer) currLoc[GenomicLocator.GenomicColumns.Start]).intValue();
                        int currEnd = ((Integer)currLoc[GenomicLocator.GenomicColumns.End]).intValue();
                        if (currStart < start){
                            start = currStart;
                        }
                        if (currEnd > end){
                            end = currEnd;
                        }
                        strand = ((Integer)currLoc[GenomicLocator.GenomicColumns.Strand]).intValue();
                        chromosome = ((String) currLoc[GenomicLocator.GenomicColumns.SequenceName]).toLowerCase();
                    }
                }
                // A locus whose peptides are all forbidden keeps the sentinel values set above.
                clusterLoci[clusterIndex][0] = chromosome;
                clusterLoci[clusterIndex][1] = new Integer(strand);
                clusterLoci[clusterIndex][2] = new Integer(start);
                clusterLoci[clusterIndex][3] = new Integer(end);
            }
        }
        /**
         * Prints the 0/1 edge matrix row by row, then the column index of each peptide and each
         * locus's span. It then blocks until Enter is pressed, and it needs at least one row.
         */
        public void DebugPrint(){
            System.out.println("Graph: |U| = " + edgeMap.length + " |V| = " + edgeMap[0].length);
            for (int i = 0; i < edgeMap.length; i++){
                String s = "";
                for (int j = 0; j < edgeMap[i].length; j++){
                    if (edgeMap[i][j]){
                        s += "1 ";
                    } else {
                        s += "0 ";
                    }
                }
                System.out.println(s);
            }
            for (int i = 0; i < peptides.length; i++){
                System.out.println("[" + i + "]:" + peptides[i]);
            }
            for (int i = 0; i < clusterLoci.length; i++){
                System.out.println("Locus " + i + " is on chromosome " + clusterLoci[i][0] + " strand " + clusterLoci[i][1] + " at " + clusterLoci[i][2] + "-" + clusterLoci[i][3]);
            }
            Utils.WaitForEnter();
        }
    }

    /**
     * Leaves alpha at 1.0 and transposons null; loadTransposons must run before the overlap
     * analysis.
     */
    public BipartiteGraphAnalyzer(){
    }
    /**
     * beta is already -1.0 when this runs, so minDensity 0.5 gives (1-2)*-1 = 1.0 and minDensity
     * 0.25 gives (1-4)*-1 = 3.0. A minDensity of 0.0 makes 1/minDensity infinite in double
     * arithmetic, so alpha becomes positive infinity.
     */
    public BipartiteGraphAnalyzer(double minDensity){
        alpha = (1-(1/minDensity)) * beta;
        transposons = null;
    }

    /**
     * Replaces any earlier annotations. AnalyzeTransposonOverlap reads each entry as {Integer
     * strand, Integer start, Integer end, attribute column string} and treats each sequence's list
     * as ordered by strand, then start, then end.
     */
    public void loadTransposons(String fileName){
        transposons = GFFFile.loadIntoSequenceNameHashSorted(fileName,"repeat");
    }
    /**
     * Lines that start with '#' separate clusters. Data lines have the form "locusNum<TAB>locator
     * columns...". A new locus begins whenever locusNum is greater than the number of loci already
     * closed in the current cluster, so locus numbers must rise from 0 within each cluster. The
     * species parameter is not read.
     */
    public PeptideBipartiteGraph[] loadGraphsFromFile(String inputClusterFileName,String species){
        boolean localDebug = false;
        BufferedReader buf = null;
        String line = null;
        ArrayList graphs = new ArrayList();
        ArrayList currCluster;
        ArrayList currLocus;
        try {
            // The first line is read here so that the loop below can always test the current line
            // before it reads the next one.
            buf = new BufferedReader(new FileReader(inputClusterFileName));
            line = buf.readLine();
            currCluster = null;
            currLocus = null;
        } catch (IOException E){E.printStackTrace();return null;}
        // Blank lines are skipped. Each header closes the previous cluster into a graph, and data
        // lines build loci inside the current cluster.
        while (line != null){
            line = line.trim();
            if (line.length() == 0){
                try {line = buf.readLine();} catch (IOException E){E.printStackTrace();return null;}
                continue;
            }
            if (localDebug) System.out.println(line);
            // The first non-blank line must be a '#' header, because only a header creates
            // currCluster and currLocus, which data lines use.
            if (line.charAt(0) != '#'){
                if (localDebug) System.out.println("this is a data line!!");
                //This is a data line!
                String[] bits = line.split("\t");
                // Drops the leading locus number and joins the remaining fields with tabs again,
                // which is the locator text that LoadFromString parses; a data line needs at least
                // two tab-separated fields.
                String newString = bits[1];
                for (int i = 2; i < bits.length;i++){
                    newString += "\t" + bits[i];
                }
                int locusNum = Integer.parseInt(bits[0]);
                if (localDebug) System.out.println("This is locus " + locusNum + " of " + currCluster.size() + " that we've seen");
                // Example: after a header the cluster holds 0 closed loci. Locus 0 gives 0 <= 0
                // and is added to the open locus; locus 1 gives 1 > 0, which closes locus 0 (size
                // becomes 1) and opens a new one; another locus 1 gives 1 <= 1 and stays in it.
                if (locusNum <= currCluster.size()){
                    //It is the current Locus!
                    if (localDebug) System.out.println("This is the current locus, so we simply add to it");
                    currLocus.add(GenomicLocator.GenomicColumns.LoadFromString(newString));
                } else {
                    if (localDebug) System.out.println("This is a new locus!");
                    //It's a new locus!
                    if (currLocus.size() > 0){
                        currCluster.add(currLocus);
                        if (localDebug) System.out.println("Added the previous locus of size " + currLocus.size());
                    }
                    currLocus = new ArrayList();
                    currLocus.add(GenomicLocator.GenomicColumns.LoadFromString(newString));

                }
            } else {
                if (localDebug) System.out.println("This is a header line!!!");
                //it's a data separation line
                if (currCluster != null){
                    if (currLocus.size() > 0){
                        currCluster.add(currLocus);
                    }
                    if (localDebug) System.out.println("Added the most recent locus of size " + currLocus.size());
                    // Built without a forbidden set, so every peptide read from the file becomes a
                    // column.
                    PeptideBipartiteGraph g = new PeptideBipartiteGraph(currCluster);
                    graphs.add(g);
                } else {
                    if (localDebug){
                        System.out.println("We are refreshing this cluster and curr locus");
                        Utils.WaitForEnter();
                    }
                }
                // Fresh lists for the next cluster; the header text itself is not stored.
                currCluster = new ArrayList();
                currLocus = new ArrayList();
            }
            try {
                line = buf.readLine();
                if (localDebug) Utils.WaitForEnter();
            } catch (IOException E){E.printStackTrace();return null;}
        }
        // No header follows the last cluster, so it is closed here. A file with no lines at all
        // leaves currCluster null and returns an empty array, while a read error returns null.
        if (currCluster != null){
            if (currLocus.size() > 0){
                currCluster.add(currLocus);
            }
            if (localDebug){
                System.out.println("Added the final locus of size " + currLocus.size());
                Utils.WaitForEnter();
            }
            PeptideBipartiteGraph g = new PeptideBipartiteGraph(currCluster);
            graphs.add(g);
        }
        PeptideBipartiteGraph[] ret = new PeptideBipartiteGraph[graphs.size()];
        for (int i = 0; i < ret.length; i++){
            ret[i] = (PeptideBipartiteGraph) graphs.get(i);
        }
        return ret;
    }
    /**
     * Each element of sharedClusters is a list of locator rows. Peptides that are forbidden or
     * occur in a single cluster are filtered out and the filter results are printed. The clusters
     * are grouped into components that share peptides, and each component with more than one
     * cluster and at least MIN_PEPTIDES_PER_COMPONENT peptides is written to outFileName and
     * returned as a graph. forbiddenPeptides is changed in place. A write error returns null.
     */
    public PeptideBipartiteGraph[] loadComponentsFromClusters(ArrayList sharedClusters,String outFileName,HashSet forbiddenPeptides){


        boolean debug = false;

        // Maps each trimmed peptide to the distinct indices of the clusters that contain it, in
        // ascending order because clusters are visited in order.
        Hashtable peptideMap = new Hashtable();
        for (int clusterIndex = 0; clusterIndex < sharedClusters.size(); clusterIndex++){
            ArrayList currCluster = (ArrayList) sharedClusters.get(clusterIndex);
            for (int locIndex = 0; locIndex < currCluster.size(); locIndex++){
                Object[] currLoc = (Object[]) currCluster.get(locIndex);
                String currPep = (String)currLoc[GenomicLocator.GenomicColumns.Peptide];
                if (currPep.indexOf(".") >= 0){
                    currPep = currPep.substring(2,currPep.length()-2);
                }
                ArrayList peptideLocs = null;
                if (peptideMap.containsKey(currPep)){
                    peptideLocs = (ArrayList) peptideMap.get(currPep);
                } else {
                    peptideLocs = new ArrayList();
                }
                // A peptide seen twice in one cluster still counts that cluster once, so the list
                // size is the peptide's degree in clusters.
                if (!peptideLocs.contains(new Integer(clusterIndex))){
                    peptideLocs.add(new Integer(clusterIndex));
                }
                peptideMap.put(currPep,peptideLocs);
            }
        }

        int removedCountDegree = 0;
        int removedCountSelected = 0;
        int removedCount = 0;
        // Each peptide leaves the map for one of three reasons, checked in this order: its degree
        // is above MAX_PEPTIDE_DEGREE, it is already forbidden, or it occurs in only one cluster.
        // Every removed peptide ends up in forbiddenPeptides, so the later graph constructor drops
        // exactly the removed peptides.
        Enumeration e = peptideMap.keys();
        int peptideCounts[] = new int[50];
        while (e.hasMoreElements()){
            String currPep = (String) e.nextElement();
            ArrayList peptideLocs = (ArrayList) peptideMap.get(currPep);
            if (peptideLocs.size() > MAX_PEPTIDE_DEGREE){
                peptideMap.remove(currPep);
                forbiddenPeptides.add(currPep);
                removedCountDegree++;
            } else if ( forbiddenPeptides.contains(currPep)){
                peptideMap.remove(currPep);
                removedCountSelected++;
            } else if (peptideLocs.size() == 1){
                peptideMap.remove(currPep);
                forbiddenPeptides.add(currPep);
                removedCount++;
            } else {
                // Histogram of peptide degree with the last bin as a catch-all: degree 3 goes to
                // bin 3 and degree 75 to bin 49. Bins 0 and 1 stay empty because those peptides
                // were removed above.
                int bin = Math.min(peptideLocs.size(),peptideCounts.length-1);
                peptideCounts[bin]++;
            }
        }
        // Counts clusters that keep no peptide after filtering, for the printed report only. The
        // marks set here are cleared before the traversal, which skips such clusters through its
        // own empty check.
        boolean[] considered = new boolean[sharedClusters.size()];
        int removedLociCount = 0;
        ArrayList temp = new ArrayList();
        for (int i = 0; i < sharedClusters.size(); i++){
            ArrayList currCluster = (ArrayList) sharedClusters.get(i);
            HashSet peptides = new HashSet();
            for (int locIndex = 0; locIndex < currCluster.size(); locIndex++){
                Object[] currLoc = (Object[]) currCluster.get(locIndex);
                String currPep = (String)currLoc[GenomicLocator.GenomicColumns.Peptide];
                if (currPep.indexOf(".") >= 0){
                    currPep = currPep.substring(2,currPep.length()-2);
                }
                if (peptideMap.containsKey(currPep)){
                    peptides.add(currPep);
                }
            }
            if (peptides.size() == 0){
                considered[i] = true;
                removedLociCount++;
            }
        }
        System.out.println("We have removed " + removedLociCount + " loci");
        for (int i =0; i < peptideCounts.length;i++){
            System.out.println("Peptides with " + i+ " locations:" + peptideCounts[i]);
        }

        System.out.println("Removed " + removedCountDegree + " peptides for being too numerous");
        System.out.println("Removed " + removedCountSelected + " peptides from loci that were already selected");
        System.out.println("Removed " + removedCount + " peptides with only 1 location remaining");
        System.out.println("Remaining peptides: " + peptideMap.size());
        
        // The file is opened only after the report is printed; if opening fails, the method
        // returns null.
        FileWriter f = null;
        try {
            f = new FileWriter(outFileName);
        } catch (IOException E){E.printStackTrace();return null;}

        

        //Now we have filtered the peptides to the set we desire, so draw some graphs!
        considered = Utils.initializeBooleanArray(considered, false);


        
        // Collects the clusters of the component being grown and is reset after each component.
        ArrayList currComponent = new ArrayList();

        int totalComponents = 0;
        int totalLargeComponents = 0;
        

        
        // Each unvisited cluster with at least one remaining peptide seeds a new component, so
        // every cluster joins at most one component.
        for (int clusterIndex = 0; clusterIndex < sharedClusters.size(); clusterIndex++){
            if (considered[clusterIndex]){
                continue;
            }
            // The seed is marked before its peptides are expanded, so the traversal does not add
            // it a second time.
            considered[clusterIndex] = true;
            ArrayList currCluster = (ArrayList) sharedClusters.get(clusterIndex);
            ArrayList peptides = new ArrayList();
            for (int locIndex = 0; locIndex < currCluster.size(); locIndex++){
                Object[] currLoc = (Object[]) currCluster.get(locIndex);
                String currPep = (String)currLoc[GenomicLocator.GenomicColumns.Peptide];
                if (currPep.indexOf(".") >= 0){
                    currPep = currPep.substring(2,currPep.length()-2);
                }
                if (peptideMap.containsKey(currPep) && !(peptides.contains(currPep))){
                    peptides.add(currPep);
                }
            }
            // A cluster without remaining peptides reaches no other cluster and is skipped; it is
            // already marked.
            if (peptides.size() == 0){
                continue;
            }
            currComponent.add(currCluster);

            if (debug) System.out.println("Starting from locus " + clusterIndex + ", with " + peptides.size() + " peptides");
            
            // Breadth-first search over peptides: each dequeued peptide adds every unmarked
            // cluster that holds it, and those clusters queue their remaining peptides. A peptide
            // that was already processed can be queued again by a cluster added later, but it then
            // adds nothing because all its clusters are marked, so the loop ends.
            while (peptides.size() > 0){
                String currPep = (String) peptides.remove(0);
                ArrayList otherLocs = (ArrayList) peptideMap.get(currPep);
                if (debug) System.out.println("Starting with peptide " + currPep + " with " + otherLocs.size() + " other locs");
                for (int i = 0; i < otherLocs.size(); i++){
                    int otherIndex = ((Integer) otherLocs.get(i)).intValue();
                    if (debug) System.out.println(" - trying to add cluster " + otherIndex);
                    // Marking a cluster when it is added means each cluster enters the component
                    // once, however many peptides it shares.
                    if (!considered[otherIndex]){
                        considered[otherIndex] = true;
                        ArrayList otherCluster = (ArrayList) sharedClusters.get(otherIndex);
                        currComponent.add(otherCluster);
                        for (int locIndex = 0; locIndex < otherCluster.size(); locIndex++){
                            Object[] currLoc = (Object[]) otherCluster.get(locIndex);
                            String otherPep = (String)currLoc[GenomicLocator.GenomicColumns.Peptide];
                            if (otherPep.indexOf(".") >= 0){
                                otherPep = otherPep.substring(2,otherPep.length()-2);
                            }
                            // Only peptides that survived filtering extend the search, so
                            // forbidden or single-cluster peptides never join components.
                            if (peptideMap.containsKey(otherPep)){
                                if (!peptides.contains(otherPep)){
                                    peptides.add(otherPep);
                                }
                            }
                        }
                        if (debug) System.out.println(" added the locus, now have " + peptides.size() + " peptides");
                    }
                }

            }

            if (debug) System.out.println("Found a component with " + currComponent.size() + " locii");
            if (debug && currComponent.size() == 1) Utils.WaitForEnter();

            totalComponents++;
            // Every peptide removed from the map is in forbiddenPeptides, so the graph's columns
            // are the component's remaining peptides.
            PeptideBipartiteGraph g = new PeptideBipartiteGraph(currComponent,forbiddenPeptides);
            // Example: two clusters sharing only one peptide give one column and are counted in
            // totalComponents but neither written nor returned; the same pair sharing two peptides
            // is kept.
            if (currComponent.size() > 1 && g.getNumCols() >= MIN_PEPTIDES_PER_COMPONENT){
                temp.add(g);
                totalLargeComponents++;
                HashSet seqs = new HashSet();
                try {
                    // The component number matches this graph's index in the returned array. Each
                    // data line starts with the index of its cluster within the component, plus
                    // the tab, which fits the "locusNum" column that loadGraphsFromFile reads.
                    f.write("#Component " + (temp.size()-1) + "\n");
                    // Every locator of each cluster is written, including those whose peptide was
                    // filtered out. A graph rebuilt by loadGraphsFromFile therefore has a column
                    // for every written peptide, not only the peptides that survived filtering.
                    for (int i = 0; i < currComponent.size(); i++) {
                        ArrayList c = (ArrayList) currComponent.get(i);
                        for (int j = 0; j < c.size(); j++) {
                            Object[] l = (Object[]) c.get(j);
                            String seq = ((String)l[GenomicLocator.GenomicColumns.SequenceName]).toLowerCase();
                            seqs.add(seq);
                            String line = GenomicLocator.GenomicColumns.toString(l,"\t");
                            line = i + "\t" + line;
                            f.write(line + "\n");
                        }
                    }
                } catch (IOException E){E.printStackTrace();return null;}
                
            }
            // A fresh list starts the next component; the graph built above keeps a reference to
            // the old list in its clusters field.
            currComponent = new ArrayList();
        }
        try {
            f.close();
        } catch (IOException E){E.printStackTrace();return null;}



        System.out.println(" - Found " + totalComponents + " components!");
        System.out.println(" - Found " + totalLargeComponents + " components with at least " + MIN_PEPTIDES_PER_COMPONENT + " peptides!");

        // The returned graphs are in component order, matching the "#Component" numbers in the
        // file.
        PeptideBipartiteGraph[] ret = new PeptideBipartiteGraph[temp.size()];
        for (int i = 0; i < ret.length; i++){
            ret[i] = (PeptideBipartiteGraph) temp.get(i);
        }
        return ret;
    }
    /**
     * For every locus of every graph, finds the first repeat on the same sequence and strand that
     * overlaps the locus span and records its type and name attributes. From those it sets
     * repeatType and prints counts per graph class and per shared type or name.
     */
    private void AnalyzeTransposonOverlap(PeptideBipartiteGraph[] graphs){

        // Without loaded annotations nothing is analyzed, and no repeatType is changed.
        if (transposons == null){
            System.err.println("ERROR: No transposons have been loaded!!!");
            return;
        }
        boolean localDebug = false;
        int allInRepeatCount = 0;
        int allNotInRepeatCount = 0;
        Hashtable allInType = new Hashtable();
        int allInTypeCount = 0;
        Hashtable allInName = new Hashtable();
        int allInNameCount = 0;
        for (int i = 0; i < graphs.length; i++){
            if (localDebug) graphs[i].DebugPrint();
            // Per-locus results; a slot stays null when no overlapping repeat, or no such
            // attribute, was found.
            String[] types = new String[graphs[i].clusterLoci.length];
            String[] names = new String[graphs[i].clusterLoci.length];
            for (int j = 0; j < graphs[i].clusterLoci.length; j++){
                // The first three characters of the stored sequence name are dropped before
                // lookup. For example "xyz5" becomes "5", and "xyzc" becomes "chloroplast" through
                // the special cases below.
                String seqName = (String)graphs[i].clusterLoci[j][0];
                //drop the 3-character prefix of the sequence name
                seqName = seqName.substring(3);
                if (seqName.compareTo("c") == 0){
                    seqName = "chloroplast";
                }
                if (seqName.compareTo("m") == 0){
                    seqName = "mitochondrion";
                }
                // Sequences absent from the annotation table leave the locus with null type and
                // name, so the locus counts as outside repeats.
                if (transposons.containsKey(seqName)){
                    ArrayList gffLines = (ArrayList) transposons.get(seqName);
                    if (localDebug) System.out.println("There are " + gffLines.size() + " gff lines for this sequence!!");
                    //scan through them
                    //scan forward in sorted order so that long covering repeats are not skipped
                    int lowIndex = 0;
                    // Only lowIndex moves forward and currIndex is always lowIndex, so the search
                    // is a linear scan that ends on an overlap or on the first repeat that sorts
                    // after the locus.
                    int highIndex = gffLines.size();
                    int locusStrand = ((Integer)graphs[i].clusterLoci[j][1]).intValue();
                    int locusStart = ((Integer) graphs[i].clusterLoci[j][2]).intValue();
                    int locusEnd = ((Integer) graphs[i].clusterLoci[j][3]).intValue();
                    if (localDebug) System.out.println("Curr locus: " + locusStrand + " " + locusStart + " " + locusEnd);
                    while (lowIndex < highIndex){
                        int currIndex = lowIndex;
                        Object[] transposon = (Object[]) gffLines.get(currIndex);
                        int strand = ((Integer)transposon[0]).intValue();
                        int[] tRange = new int[2];
                        tRange[0] = ((Integer)transposon[1]).intValue();
                        tRange[1] = ((Integer)transposon[2]).intValue();
                        if (localDebug) System.out.println("Transposon: " + strand + " " + tRange[0] + "-" + tRange[1] + "," + transposon[3]);
                        
                        // The repeat start is passed one lower than stored. Example: with locus
                        // strand 1 and span 100-200, scanning (1,10,50) moves past it and
                        // (1,80,120) matches.
                        if (strand == locusStrand && Utils.HasOverlap(tRange[0]-1,tRange[1],locusStart,locusEnd)){
                            //found an OVERLAP!
                            if (localDebug) System.out.println("Found an overlap of GFFLine and graph");
                            Hashtable atts = GFFFile.getAttributesFromCol((String) transposon[3]);
                            // Only repeats carrying a "type" attribute mark a locus as in a
                            // repeat; an overlap without one leaves types[j] null.
                            if (atts != null && atts.containsKey("type")){
                                String value = (String) atts.get("type");
                                types[j] = value;
                            }
                            if (atts != null && atts.containsKey("name")){
                                String value = (String) atts.get("name");
                                names[j] = value;
                            }
                            if (localDebug){
                                System.out.println("types: " + types[j]);
                                System.out.println("names: " + names[j]);
                                Utils.WaitForEnter();
                            }
                            // The first overlap in scan order decides the locus's type and name,
                            // even if later repeats also overlap it.
                            break;
                        }
                        // The locus sorts after this repeat by strand, start, then end, so later
                        // entries may still overlap and the scan moves on.
                        if (locusStrand > strand || (locusStrand == strand && locusStart > tRange[0]) || (locusStrand == strand && locusStart == tRange[0] && locusEnd > tRange[1])){
                            //overlap = false
                            if (localDebug) System.out.println("The locus is later!!");
                            lowIndex = currIndex+1;
                            if (localDebug)Utils.WaitForEnter();
                            
                        } else if (locusStrand < strand || (locusStrand == strand && locusStart < tRange[0]) || (locusStrand == strand && locusStart == tRange[0] && locusEnd < tRange[1])){
                            if (localDebug){
                                System.out.println("The locus is earlier!!");
                                Utils.WaitForEnter();
                            }
                            // The locus sorts before this repeat, which was already tested for
                            // overlap, and later repeats start no earlier, so the scan stops.
                            highIndex = currIndex;
                        }
                    }
                } else {
                    if (localDebug){
                        System.out.println("There are no transposons on sequence: " + seqName);
                    }
                }
            }
            //characterize the loci defined by this graph
            HashSet typeSet = new HashSet();
            // A set keeps the distinct values; a locus with a type but no name adds null to
            // nameSet.
            HashSet nameSet = new HashSet();
            // Set false by any locus without a type; notInRepeatLocalCount counts those loci.
            boolean allInRepeat = true;
            int notInRepeatLocalCount = 0;
            // 4 is the mixed case, where some loci are in repeats and some are not; the tests
            // below override it.
            graphs[i].repeatType = 4;
            for (int j = 0; j < graphs[i].clusterLoci.length;j++){
                if (types[j] == null){
                    notInRepeatLocalCount++;
                    allInRepeat = false;
                } else {
                    typeSet.add(types[j]);
                    nameSet.add(names[j]);
                }
            }
            // A graph with no locus rows also lands here, since 0 equals 0.
            if (notInRepeatLocalCount == graphs[i].clusterLoci.length){
                graphs[i].repeatType = 0;
                allNotInRepeatCount++;
            } else if (allInRepeat){
                // Codes narrow in steps: 1 for all in repeats, 2 if all share one type, and 3 if
                // all share one name, which overrides 2 even when the types differ.
                allInRepeatCount++;
                graphs[i].repeatType = 1;
                if (typeSet.size() == 1){
                    graphs[i].repeatType = 2;
                    allInTypeCount++;
                    Iterator eC = typeSet.iterator();
                    String c = (String) eC.next();
                    int temp[] = null;
                    if (allInType.containsKey(c)){
                        temp = (int[]) allInType.get(c);
                    } else {
                        temp = new int[2];
                        temp[0] = 0;
                        temp[1] = 0;
                    }
                    // Per type: slot 0 counts graphs and slot 1 sums their loci, so two graphs of
                    // 3 and 5 loci give {2, 8}.
                    temp[0]++;
                    temp[1] += graphs[i].clusterLoci.length;
                    allInType.put(c,temp);
                }
                // Same tally as for types, keyed by the shared repeat name.
                if (nameSet.size() == 1){
                    graphs[i].repeatType = 3;
                    allInNameCount++;
                    Iterator eN = nameSet.iterator();
                    String n = (String) eN.next();
                    int temp[] = null;
                    if (allInName.containsKey(n)){
                        temp = (int[]) allInName.get(n);
                    } else {
                        temp = new int[2];
                        temp[0] = 0;
                        temp[1] = 0;
                    }
                    temp[0]++;
                    temp[1] += graphs[i].clusterLoci.length;
                    allInName.put(n,temp);
                }
            }
        }
        // The counts overlap: a graph counted under one type or one name is also counted among
        // graphs with all loci in repeats.
        System.out.println("Analyzed graphs and transposons");
        System.out.println("Total graphs: " + graphs.length);
        System.out.println("Total graphs with no loci in repeats: " + allNotInRepeatCount);
        System.out.println("Total graphs all loci in repeats: " + allInRepeatCount);
        System.out.println("Total graphs in same repeat type: " + allInTypeCount);
        System.out.println("Total graphs in same repeat name: " + allInNameCount);
        // Prints each type's and each name's {graph count, loci count} pair in Hashtable order,
        // which is unspecified.
        Enumeration eC = allInType.keys();
        while (eC.hasMoreElements()){
            String repeatClass = (String) eC.nextElement();
            int temp[] = (int[]) allInType.get(repeatClass);
            if (temp != null)
                System.out.println("Class " + repeatClass + " " + temp[0] + " " + temp[1]);
            else
                System.out.println("Class " + repeatClass + " temp is null =(");
        }
        Enumeration eN = allInName.keys();
        while (eN.hasMoreElements()){
            String repeatName = (String) eN.nextElement();
            int temp[] = (int[]) allInName.get(repeatName);
            if (temp != null)
                System.out.println("Name " + repeatName+ " " + temp[0] + " " + temp[1]);
            else
                System.out.println("Name " + repeatName+ " temp is null =(");
        }
    }

    public static void main(String[] args){
        // Runs mode 1: the transposons (-t) are overlapped with the cluster groups (-r).
        String[] options = {"-r","-w","-t","-d","-s"};
        // One flag per entry of options, in the same order: -d is the only one left false.
        boolean[] zs = new boolean[5];
        zs[0] = true;
        zs[1] = true;
        zs[2] = true;
        zs[4] = true;
        boolean[] values = zs;
        // Each option found is read below as an ArrayList whose first element is the file name.
        Hashtable commandLineArgs = Utils.ParseCommandLineMulti(args,options, values);
        // The cluster file and the annotation file are both required.
        if (!commandLineArgs.containsKey("-r") || !commandLineArgs.containsKey("-t")){
            System.out.println(usageInfo);
            System.exit(2);
        }
        BipartiteGraphAnalyzer analyzer = new BipartiteGraphAnalyzer();
        analyzer.loadTransposons((String)((ArrayList)commandLineArgs.get("-t")).get(0));
        // The species argument is passed as null, which loadGraphsFromFile does not read; the
        // annotations must be loaded before the analysis, as done on the line above.
        analyzer.AnalyzeTransposonOverlap(analyzer.loadGraphsFromFile((String)((ArrayList)commandLineArgs.get("-r")).get(0), null));
    }

    /**
     * Writes every pair of loci from each graph whose repeatType equals graphType, as two lines
     * that share an id. It relies on AnalyzeTransposonOverlap having run, since before that every
     * repeatType is -1. If the file cannot be opened or written, the method prints the error and
     * returns without printing counts.
     */
    private void writeCircosLinkFile(PeptideBipartiteGraph[] graphs,String outputFileName,int graphType){
        FileWriter f = null;
        try {
            f = new FileWriter(outputFileName);
        } catch (IOException E){E.printStackTrace();return;}
        int graphedCount = 0;
        int skippedCount = 0;
        for (int groupIndex = 0; groupIndex < graphs.length; groupIndex++){
            // graphType uses the repeatType codes, 0 to 4.
            if (graphs[groupIndex].repeatType != graphType)
                continue;
            // Graphs over MAX_LOCI_TO_DRAW loci are counted as skipped and write nothing.
            if (graphs[groupIndex].clusterLoci.length > MAX_LOCI_TO_DRAW){
                skippedCount++;
                continue;
            }
            graphedCount++;
            // Each unordered pair is written once: a graph with 3 loci gives pairs (0,1), (0,2)
            // and (1,2), which makes 6 lines.
            for (int locusIndex = 0; locusIndex < graphs[groupIndex].clusterLoci.length; locusIndex++){

                String locusSeq1 = (String)graphs[groupIndex].clusterLoci[locusIndex][0];
                // The first three characters of the sequence name are replaced by "zm".
                locusSeq1 = locusSeq1.substring(3);
                locusSeq1 = "zm" + locusSeq1;
                for (int locusIndex2 = locusIndex+1; locusIndex2 < graphs[groupIndex].clusterLoci.length; locusIndex2++){

                    String locusSeq2 = (String)graphs[groupIndex].clusterLoci[locusIndex2][0];
                    locusSeq2 = locusSeq2.substring(3);
                    locusSeq2 = "zm" + locusSeq2;
                    // The id "group.locus.locus2" joins the two lines of a link; each line gives
                    // one end's sequence name, start and end, separated by spaces.
                    String line = groupIndex + "." + locusIndex + "." + locusIndex2 + " " + locusSeq1 + " " + ((Integer)graphs[groupIndex].clusterLoci[locusIndex][2]).intValue() +
                            " " + ((Integer)graphs[groupIndex].clusterLoci[locusIndex][3]).intValue();
                    String line2 = groupIndex + "." + locusIndex + "." + locusIndex2 + " " + locusSeq2 + " " + ((Integer)graphs[groupIndex].clusterLoci[locusIndex2][2]).intValue() +
                            " " + ((Integer)graphs[groupIndex].clusterLoci[locusIndex2][3]).intValue();
                    try {
                        f.write(line + "\n");
                        f.write(line2 + "\n");
                    } catch (IOException E){E.printStackTrace();return;}
                }
            }
        }
        try {
            f.close();
        } catch (IOException E){E.printStackTrace();return;}
        // graphedCount counts graphs of the requested type that were written, even when a graph
        // has one locus and so produces no lines.
        System.out.println("Graphed count of type '" + graphType + "': " + graphedCount);
        System.out.println("Skipped " + skippedCount + " for being too large");
    }
}
