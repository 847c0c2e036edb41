package antibody;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;

public class UnClusterDBResults {
    public static final String UsageInfo =
	"java antibody.UnClusterDBResults\n" +
	"-r [FILE] Inspect results file\n" +
	"-c [FILE] MSCluster .cluster.txt file\n" +
	"-d [FILE] Spectrum list\n" +
	"-o [FILE] Output file\n";

    /**
     * Loads the Inspect results, then the spectrum list, then the cluster file, and reports
     * success without checking any of them.
     */
    private static boolean UnClusterResults(String InspectResults, String ClusterFile, String SpectrumList, String OutputFile){
	InspectAnnotation.LoadInspectResultsFile(InspectResults);
	AntibodyUtils.LoadEachFileLine(SpectrumList);
	
	LoadClusterFile(ClusterFile);
	return true;
    }

    /**
     * Blank lines are skipped. A line with no tab is taken as a cluster header, whose first
     * space-separated token is split further. A read failure prints a trace and returns null.
     */
    private static Hashtable LoadClusterFile(String FileName){
	BufferedReader Buf = null;
	String Line = null;
	try{
	    Buf = new BufferedReader(new FileReader(FileName));
	    Line = Buf.readLine();
	}catch(Exception E){ E.printStackTrace(); return null; }
	
	while(Line != null){
	    Line = Line.trim();
	    if(Line.length() > 0){
		String Bits[] = Line.split("\t");
		if(Bits.length == 1){
		    String Header[] = Bits[0].split(" ");
		    String HeaderBits[] = Header[0].split(".");
		}
	    }
	    try{ Line = Buf.readLine(); }catch(Exception E){ E.printStackTrace(); return null; }
	}
	return null;
    }

    public static void main(String args[]){
	String options[] = { "-r", "-c", "-d", "-o" };
	boolean values[] = { true, true, true, true };
	Hashtable Args = Utils.ParseCommandLine(args, options, values);
	// All four options are required. If any is missing, usage is printed and the program returns
	// without running.
	if(!Args.containsKey("-r") || !Args.containsKey("-c") ||
	   !Args.containsKey("-d") || !Args.containsKey("-o")){
	    System.err.println("ERROR: Missing arguments!");
	    System.out.println(UsageInfo);
	    return;
	}
	String InspectResults, ClusterFile, SpectrumList, OutputFile;
	
	InspectResults = (String)Args.get("-r");
	ClusterFile = (String)Args.get("-c");
	SpectrumList = (String)Args.get("-d");
	OutputFile = (String)Args.get("-o");

	if(!UnClusterResults(InspectResults, ClusterFile, SpectrumList, OutputFile)){
	    System.err.println("FAIL!!");
	}
	
    }
}
