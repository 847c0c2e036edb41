package ralreVel;

import basicUtils.GFFFile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import obnoTix.GenomicLocator.GenomicColumns;

/**
 * Parses a text file of novel peptide clusters into groups; a line starting with # opens a new
 * group and every other non-blank line adds one peptide location to a cluster of the current
 * group.
 */
public class NovelClusterGroupAnalyzer {
    
    //a group of related clusters
    public class NovelClusterGroup {
        //locations of individual peptides
        //each cluster is an array list, one element per peptide
        //index is determined by the cluster id at the start of each line in the file
        ArrayList clusters; //ArrayLists
        
        ArrayList peptideSeqs; //cluster Peptides
        int[][] nearestGenes; //nearest 2 genes
        /**
         * Each row is {min start, max end} over the cluster's peptides; an empty cluster keeps
         * MAX_VALUE and MIN_VALUE, so start exceeds end.
         */
        int[][] clusterSpans; //spans of the clusters
        
        public NovelClusterGroup() {
            clusters = new ArrayList();
            peptideSeqs = new ArrayList();
        }
        
        //populates the cluster spans and peptide sequences, initializes the nearest genes
        public void PopulateValuesFromClusters() {
            // Arrays are sized here, so clusters added after this call get no span or nearest-gene
            // entries.
            nearestGenes = new int[clusters.size()][2];
            clusterSpans = new int[clusters.size()][2];
            //go through each cluster
            for(int i=0;i<clusters.size();i++) {
                //get the locations for each peptide
                ArrayList currCluster = (ArrayList) clusters.get(i);
                //initialize nearest genes
                nearestGenes[i][0] = -1;
                // Both nearest-gene slots start at sentinels (-1 and MAX_VALUE) and nothing in
                // this class fills them in.
                nearestGenes[i][1] = Integer.MAX_VALUE;
                //initalize cluster span
                clusterSpans[i][0] = Integer.MAX_VALUE;
                clusterSpans[i][1] = Integer.MIN_VALUE;
                for(int j=0;j<currCluster.size();j++) {
                    //for each peptide in the cluster
                    Object[] currLoc = (Object[]) currCluster.get(j);
                    String peptide = (String) currLoc[GenomicColumns.Peptide];
                    int start = (Integer) currLoc[GenomicColumns.Start];
                    int end = (Integer) currLoc[GenomicColumns.End];
                    if(start<clusterSpans[i][0]) {
                        clusterSpans[i][0] = start;
                    }
                    if(end>clusterSpans[i][1]) {
                        clusterSpans[i][1] = end;
                    }
                    // Keeps one copy of each sequence across all clusters of the group; the list
                    // lookup makes this quadratic in the number of peptides.
                    if(!peptideSeqs.contains(peptide)) {
                        peptideSeqs.add(peptide);
                    }
                }
            }
        }        
    }
    
    /**
     * Returns null on any read or close error, even if some groups were already parsed; the reader
     * is not closed on those paths.
     */
    public NovelClusterGroup[] loadNovelClusterGroupsFromFile(String fileName) {
        //create the buffered reader
        BufferedReader reader = null;
        String line = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));
            //read the first line
            line = reader.readLine();
        } catch(IOException E) {
            //error reading file
            E.printStackTrace();
            return null;
        }
        //go through each line
        ArrayList tempClusterGroups = new ArrayList();
        NovelClusterGroup currGroup = null;
        while(line!=null) {
            line = line.trim();
            if(line.length()==0) {
                //blank line
                try {
                    line = reader.readLine();
                } catch(IOException E) {
                    E.printStackTrace();
                    return null;
                }
                continue;
            }
            //if line starts with #, it's a group identifier
            //otherwise it's cluster info
            if(line.charAt(0)=='#') {
                //a new node
                //first save the old node, if it exists
                if(currGroup!=null) {
                    // Spans and sequences are derived only once a group is complete, so this must
                    // run before the group is stored.
                    currGroup.PopulateValuesFromClusters();
                    tempClusterGroups.add(currGroup);
                }
                //create the new group
                currGroup = new NovelClusterGroup();
            } else {
                //something like 4.16 TESQAIQNR	1	ZmB73_5b_FGS.fgs	chr4	188675745	188676144	+	1	ZmGB1_AGPv3.17	chr4	SOLiD	399	188675745	400	3.1	-17.2	0	0	0	PRTS
                //factor off the peptide id
                //parse up the line
                String[] els = line.split("\t");
                // The first tab-separated field must be an integer cluster id; a non-numeric value
                // throws NumberFormatException out of this method.
                int clusterID = Integer.parseInt(els[0]);
                //save the cluster into the currGroup
                ArrayList currCluster = null;
                // A cluster line before any # header leaves currGroup null and throws
                // NullPointerException here.
                if(clusterID>=currGroup.clusters.size()) {
                    //new clusterID, create new cluster
                    currCluster = new ArrayList();
                } else {
                    //existing clusterID, get the cluster
                    currCluster = (ArrayList) currGroup.clusters.get(clusterID);
                }
                //make sure we skip the prefix
                String subString = line.substring(els[0].length() + 1);
                Object[] loc = GenomicColumns.LoadFromString(subString);
                //add the loc to the cluster
                currCluster.add(loc);
                //put a new cluster into the currGroup (existing ones are already there)
                if(clusterID>=currGroup.clusters.size()) {
                    // Inserting at clusterID only works when ids arrive as 0,1,2... in order; a
                    // gap such as 0 then 2 throws IndexOutOfBoundsException, because add(index)
                    // needs index <= size.
                    currGroup.clusters.add(clusterID, currCluster);
                }
            }
            //go to the next line
            try {
                line = reader.readLine();
            } catch(IOException E) {
                E.printStackTrace();
                return null;
            }
        }
        //save the last group, if it exists
        if(currGroup!=null) {
            // The last group has no following # line to close it, so it is finished here.
            currGroup.PopulateValuesFromClusters();
            tempClusterGroups.add(currGroup);
        }
        try {
            reader.close();
        } catch(IOException E) {
            E.printStackTrace();
            return null;
        }
        //convert to arrays
        NovelClusterGroup[] ret = new NovelClusterGroup[tempClusterGroups.size()];
        for(int i=0;i<ret.length;i++) {
            ret[i] = (NovelClusterGroup) tempClusterGroups.get(i);
        }
        return ret;
    }
    
    public NovelClusterGroup[] populateNearestFeature(NovelClusterGroup[] groups, String featureGFFFile, String featureType) {
        // The loaded feature lines are discarded and the groups are returned unchanged.
        GFFFile.loadFeatureLines(featureGFFFile, featureType);
        
        return groups;
    }
}
