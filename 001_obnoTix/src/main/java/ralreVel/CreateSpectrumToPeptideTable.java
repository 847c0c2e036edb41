package ralreVel;

import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.util.Hashtable;

/**
 * Reads the command line for matching clustered spectra to peptides; -r and -f are required.
 */
public class CreateSpectrumToPeptideTable {

    public static String usageInfo = 
            "ralreVel.CreateSpectrumToPeptideTable.java version 2012.01.20\n" +
	"This class is used to determined the matches of original spectra to peptides\n" +
	"when clusters are used.\n" +
	"Usage: java -jar CreateSpectrumToPeptideTable.jar\n" +
	"-r [FILE/DIR] File or directory containing InsPecT results\n" +
	"-m [FILE] File contai";

    public static void main(String args[]) {
        String [] cmds = {"-r","-m","-f","-o","-d"};
        // -d is the only option given false here, unlike -r, -m, -f and -o.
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
        String inputDir = (String) commandLineArgs.get("-r");
        // The input and conversion file names are read, but nothing further is done with them
        // here.
        String conversionFileName = (String) commandLineArgs.get("-f");

    }

}
