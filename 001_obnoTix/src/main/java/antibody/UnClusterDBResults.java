package antibody;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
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
     * success after writing each result on a cluster once per member of that cluster, with the
     * member's spectrum file and scan in place of the cluster's.
     */
    private static boolean UnClusterResults(String InspectResults, String ClusterFile, String SpectrumList, String OutputFile){
	InspectAnnotation[] Results = InspectAnnotation.LoadInspectResultsFile(InspectResults);
	String[] SpectrumFiles = AntibodyUtils.LoadEachFileLine(SpectrumList);
	
	Hashtable Clusters = LoadClusterFile(ClusterFile);
	if(Clusters == null)
	    return false;
	FileWriter Out = Utils.openFileWriter(OutputFile);
	for(int i = 0; i < Results.length; i++){
	    ArrayList Members = GetClusterMembers(Clusters, Results[i]);
	    String Bits[] = Results[i].OriginalLine.split("\t", -1);
	    for(int j = 0; Members != null && j < Members.size(); j++){
		String Member[] = (String[])Members.get(j);
		Bits[InspectAnnotation.InspectColumns.SpectrumFile] = SpectrumFiles[Integer.parseInt(Member[0])];
		Bits[InspectAnnotation.InspectColumns.ScanNumber] = Member[1];
		Utils.writeLine(Out, OutputFile, Utils.JoinStringArray(Bits, "\t") + "\n");
	    }
	}
	Utils.closeFileWriter(Out, OutputFile);
	return true;
    }

    /**
     * The members of the cluster that Result was found on (the cluster is named by Result's
     * spectrum file base name and scan), or null when it is on no cluster of Clusters.
     */
    public static ArrayList GetClusterMembers(Hashtable Clusters, InspectAnnotation Result){
	return (ArrayList)Clusters.get(Utils.GetBaseNameNoExtension(Result.SpectrumFile) + "." + Result.ScanNumber[0]);
    }

    /**
     * Blank lines are skipped. A line with no tab is taken as a cluster header, whose first
     * space-separated token (FILE.INDEX) names the cluster; each tabbed line after it is a member
     * (spectrum-list index, scan, m/z). Returns each cluster's name mapped to the list of its
     * members' fields. A read failure prints a trace and returns null.
     */
    public static Hashtable LoadClusterFile(String FileName){
	BufferedReader Buf = null;
	String Line = null;
	Hashtable Clusters = new Hashtable();
	ArrayList Members = null;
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
		    Members = new ArrayList();
		    Clusters.put(Header[0], Members);
		}
		else Members.add(Bits);
	    }
	    try{ Line = Buf.readLine(); }catch(Exception E){ E.printStackTrace(); return null; }
	}
	return Clusters;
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
