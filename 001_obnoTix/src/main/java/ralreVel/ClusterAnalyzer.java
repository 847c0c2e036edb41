/*
 * Counts the rows of a tab-separated event table by event type. For each type it also counts how
 * many rows name a gene found in an optional chosen-protein file. Rows whose first column begins
 * with "chr" are counted as novel genes instead. The counts live in instance fields:
 * analyzeClusters loads the protein map before analyzeClusterFile fills the counts, then prints
 * them.
 */
package ralreVel;

import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class ClusterAnalyzer {
    public static final String UsageInfo=
	"UsageInfo: obnoTix.ClusterAnalyzer\n"+
	"Reports useful information about clusters\n"+
	 "[Required]\n"+
	 "-r [FILE] File containing novel events (in table form).\n"+
	 "[Optional]\n"+
	 "-p [FILE] File containing chosen proteins\n";

    private String inputFileName=null;
    private String chosenProteinFileName=null;
    private Hashtable proteinHash;

    private String[] typeNames={"NovelExon","GeneBoundary","ExonBoundary","NovelSplice","TranslatedUTR",
				"ReverseStrand","FrameShift"};
    /**
     * Row i belongs to typeNames[i], so both arrays must keep the same length and order. Column 0
     * is all events of that type, and column 1 is those whose gene is in proteinHash.
     */
    private int[][] typeCountsWithKnown = {{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0}};
    private int totalNovelGenes = 0;
    /**
     * Counts every non-blank, non-# line, so it also includes novel genes and rows whose type
     * matches no name.
     */
    private int totalEvents = 0;
    public ClusterAnalyzer(String InputDir, String proteinFileName) {
	inputFileName=InputDir;
	if (!Utils.IsFile(InputDir)) {
	    ErrorThrower.ThrowError(4,
				    "Invalid input directory '"+InputDir+"'");
	}
	chosenProteinFileName=proteinFileName;
	if (chosenProteinFileName!=null && !Utils.IsFile(chosenProteinFileName)) {
	    ErrorThrower.ThrowError(4,
				    "Invalid protein file '"+chosenProteinFileName+"'");
	}
    }

    private void analyzeClusters() {
	// The proteins must be loaded first because analyzeClusterFile reads proteinHash. Without -p
	// the map stays null and every column-1 count stays 0.
	if (chosenProteinFileName!=null) {
	    loadChosenProteins();
	}

	System.out.println("Analyzing : "+inputFileName);
	analyzeClusterFile(inputFileName);

	System.out.println("EventType Total TotalWithConfirming");
	for (int i=0; i<typeNames.length; i++) {
	    System.out.println(typeNames[i]+" "+typeCountsWithKnown[i][0]+" "+typeCountsWithKnown[i][1]);
	}

	System.out.println("NovelGene "+totalNovelGenes);
	System.out.println("Total Events: "+totalEvents);

    }

    private void loadChosenProteins() {
	proteinHash=RalreVel.loadProteinFile2GeneHash(chosenProteinFileName);
    }

    private void analyzeClusterFile(String FileName) {
	BufferedReader buf=null;
	String Line=null;
	try {
	    buf=new BufferedReader(new FileReader(FileName));
	    Line=buf.readLine();
	}
	catch(IOException E) {
	    ErrorThrower.ThrowError(5,FileName);
	}
	while (Line!=null) {
	    Line=Line.trim();
	    // Blank lines and # lines fall through to the read at the bottom of the loop.
	    if (Line.length()==0 || Line.charAt(0)=='#') {

	    }
	    else {
		totalEvents++;
		String[] bits=Line.split("\t");
		// events named by a gene are counted by type; events at a bare chr location are novel genes
		if (bits[0].indexOf("chr")!=0) {
		    // The converted name is the key looked up in the protein map, so the protein file's
		    // genes must be in the same form.
		    String geneName=RalreVel.getMaizeGeneName(bits[0]);
		    boolean confirmingPeptides=false;
		    if (proteinHash!=null && proteinHash.containsKey(geneName)) {
			confirmingPeptides=true;
		    }
		    // Only the first matching type is counted; an unknown type adds to no row.
		    for (int i=0; i<typeNames.length; i++) {
			if (typeNames[i].equals(bits[1])) {
			    typeCountsWithKnown[i][0]++;
			    if(confirmingPeptides) {
				typeCountsWithKnown[i][1]++;
			    }
			    break;
			}
		    }
		}
		else {
		    totalNovelGenes++;
		}
		// The event branch reads its own next line and continues, so it never reaches the read
		// below, which would otherwise skip a line.
		try {
		    Line=buf.readLine();
		    continue;
		}
		catch(IOException E) {
		    E.printStackTrace();
		    ErrorThrower.ThrowError(6,FileName);
		    continue;
		}
	    }
	    // Reached only for blank or comment lines.
	    try {
		Line=buf.readLine();
	    }
	    catch(IOException E) {
		E.printStackTrace();
		ErrorThrower.ThrowError(6,FileName);
	    }
	}

	try {
	    buf.close();
	}
	catch(IOException E) {
	    E.printStackTrace();
	    ErrorThrower.ThrowError(8,FileName);
	}
    }

    public static void main(String[] args) {
	// parse command line
	String[] options = {"-r","-p"};
	boolean[] values = {true, true};
	Hashtable CommandLineArgs = Utils.ParseCommandLine(args,options,values);
	// if missing required content, print usage info and exit
	if(!CommandLineArgs.containsKey("-r")) {
	    System.err.println(UsageInfo);
	    ErrorThrower.ThrowError(2,"Must specify an input directory!");
	}
	String InputDir = (String)CommandLineArgs.get("-r");
	String knownProteins=null;
	if (CommandLineArgs.containsKey("-p")) {
	    knownProteins=(String)CommandLineArgs.get("-p");
	}


	ClusterAnalyzer runner = new ClusterAnalyzer(InputDir, knownProteins);
	runner.analyzeClusters();
    }
}
