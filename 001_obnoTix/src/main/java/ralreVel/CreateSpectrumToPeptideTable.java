/*
 * Builds its result entirely in main. It loads the spectrum file list from -m, the InsPecT results
 * from -r and the cluster map from -f. For each result it asks UnClusterDBResults for the
 * cluster's members. It writes one line per member, holding the spectrum file, the scan and the
 * result's annotation.
 */
package ralreVel;

import antibody.AntibodyUtils;
import antibody.UnClusterDBResults;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Matches the original spectra of clusters to the peptides of the clusters' results; -r, -m, -f
 * and -o are required.
 */
public class CreateSpectrumToPeptideTable {

    public static String usageInfo = 
            "ralreVel.CreateSpectrumToPeptideTable.java version 2012.01.20\n" +
	"This class is used to determined the matches of original spectra to peptides\n" +
	"when clusters are used.\n" +
	"Usage: java -jar CreateSpectrumToPeptideTable.jar\n" +
	"-r [FILE/DIR] File or directory containing InsPecT results\n" +
	"-m [FILE] File containing the original spectrum files, one per line, in the order the\n" +
	"   cluster file numbers them\n" +
	"-f [FILE] Cluster to spectrum conversion file (MSCluster .clust.txt)\n" +
	"-o [FILE] Output file: spectrum file, scan and peptide of each original spectrum\n" +
	"-d Run in debug mode\n";

    public static void main(String args[]) {
        String [] cmds = {"-r","-m","-f","-o","-d"};
        boolean [] vals = {true, true, true, true, false};
        Hashtable commandLineArgs = Utils.ParseCommandLine(args,cmds,vals);
        if (! commandLineArgs.containsKey("-r")) {
            System.out.println(usageInfo);
            ErrorThrower.ThrowError(2,"Must specify an input file or directory with InsPecT results");
        }
        if (! commandLineArgs.containsKey("-f")) {
            System.out.println(usageInfo);
            ErrorThrower.ThrowError(2,"Must specify a cluster to spectrum conversion file");            
        }
        if (! commandLineArgs.containsKey("-m")) {
            System.out.println(usageInfo);
            ErrorThrower.ThrowError(2,"Must specify a file listing the original spectrum files");
        }
        if (! commandLineArgs.containsKey("-o")) {
            System.out.println(usageInfo);
            ErrorThrower.ThrowError(2,"Must specify an output file");
        }
        String inputDir = (String) commandLineArgs.get("-r");
        String conversionFileName = (String) commandLineArgs.get("-f");
        String outputFileName = (String) commandLineArgs.get("-o");
        // Line order matters because member[0] indexes this array; a member {"2","1534"} names the
        // third line. A non-numeric index makes parseInt throw, and one past the end throws an
        // array index error.
        String[] spectrumFiles = AntibodyUtils.LoadEachFileLine((String) commandLineArgs.get("-m"));
        InspectAnnotation[] results = InspectAnnotation.LoadInpsectResultsDir(inputDir);
        Hashtable clusters = UnClusterDBResults.LoadClusterFile(conversionFileName);
        // A null cluster map is reported as error 5 with the file name.
        if (clusters == null)
            ErrorThrower.ThrowError(5, conversionFileName);
        FileWriter f = Utils.openFileWriter(outputFileName);
        for (int i=0; i<results.length; i++) {
            ArrayList members = UnClusterDBResults.GetClusterMembers(clusters, results[i]);
            // A result with no members (null) writes nothing.
            for (int j=0; members!=null && j<members.size(); j++) {
                String[] member = (String[]) members.get(j);
                // Each line is the spectrum file, then the scan (member[1]) and the peptide
                // annotation, separated by tabs.
                Utils.writeLine(f, outputFileName, spectrumFiles[Integer.parseInt(member[0])]+"\t"+member[1]+"\t"+results[i].Annotation+"\n");
            }
        }
        Utils.closeFileWriter(f, outputFileName);

    }

}
