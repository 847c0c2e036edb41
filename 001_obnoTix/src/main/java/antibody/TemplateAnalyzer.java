/*
 * Compares each template sequence in a FASTA file, position by position, with one oracle sequence
 * and writes an HTML page where matching residues are green and each template line carries its
 * percent identity. main passes the options to the constructor, which opens the output writer.
 * RunAnalyzer then loads the oracle and templates, writes the page header, compares each template
 * and closes the page. The oracle header and sequence fields are set during loading and read by
 * the header writer and the comparison, so loading has to come first.
 */
package antibody;

import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class TemplateAnalyzer {
    public static final String UsageInfo =
	"antibody.TemplateAnalyzer - Performs simple pairwise comparison of a list of sequences\n" +
	"to an oracle sequence.  Portions of templates that match the oracle are shown in green text\n" +
	"Required:\n" +
	"-i [FILE] FASTA file containing oracle sequence\n" +
	"-t [FILE] FASTA file containing one or more template sequences\n" +
	"-w [FILE] Output HTML file created with alignment info\n" +
	"Optional:\n" +
	"-c [NUM] Similarity cutoff\n";

    private String TemplateFile = null;
    private String OracleFile = null;
    private String OracleHeader = null;
    private String OracleSeq = null;
    private double SimilarityCutoff = 0.0;
    private FileWriter OutputHTML = null;

    public TemplateAnalyzer(String OracleFile, String TemplateFile, 
			    String OutputHTML, double CutOff){
	this.TemplateFile = TemplateFile;
	this.OracleFile = OracleFile;
	this.SimilarityCutoff = CutOff;
	try{
	    this.OutputHTML = new FileWriter(OutputHTML);
	}catch(IOException E){ ErrorThrower.ThrowError(5, OutputHTML); }
    }

    private void InitializeHTML(){
	try{
	    OutputHTML.write("<html>\n");
	    OutputHTML.write("<head>\n");
	    OutputHTML.write("<title>Comparison to " + OracleHeader + "</title>\n");
	    OutputHTML.write("</head>\n<body>\n");
	    // The "-[----]-" label is eight characters, the same width as every "-[NN%]-" label, so
	    // the oracle lines up with the templates.
	    OutputHTML.write("<font face=\"courier\">-[----]-" + OracleSeq + "</font>\n");
	}catch(IOException E){ ErrorThrower.ThrowError(7, OutputHTML.toString()); }
    }

    private void EndHTML(){
	try{	    
	    OutputHTML.write("</body>\n");
	    OutputHTML.write("</html>\n");
	    OutputHTML.close();
	}catch(IOException E){ ErrorThrower.ThrowError(7, OutputHTML.toString()); }
    }
    
    /**
     * Lines starting with '>' begin a record and the text after '>' is its key; trimmed sequence
     * lines are joined until the next header, and blank lines are skipped. A repeated header
     * overwrites the earlier one, and text before the first header is dropped. A read failure
     * prints a trace and returns null.
     */
    private Hashtable GetFASTASequences(String FASTAFile){
	BufferedReader Buf = null;
	String Line = null;
	try{
	    Buf = new BufferedReader(new FileReader(FASTAFile));
	    Line = Buf.readLine();
	}catch(IOException E){ E.printStackTrace(); return null; }
	
	Hashtable Ret = new Hashtable();
	String CurrHeader = null;
	String CurrSeq = "";
	
	while(Line != null){
	    Line = Line.trim();
	    if(Line.length() == 0){
		try{ Line = Buf.readLine(); }catch(IOException E){ E.printStackTrace(); return null; }
		continue;
	    }

	    if(Line.charAt(0) == '>'){
		// The previous record is stored only when the next header arrives, so the last record
		// needs the put after the loop.
		if(CurrHeader != null) Ret.put(CurrHeader, CurrSeq);
		CurrHeader = Line.substring(1);
		CurrSeq = "";
	    }else{
		CurrSeq += Line;
	    }
	    try{ Line = Buf.readLine(); }catch(IOException E){ E.printStackTrace(); return null; }
	}
	if(CurrHeader != null) Ret.put(CurrHeader, CurrSeq);
	try{ Buf.close(); }catch(IOException E){ E.printStackTrace(); return null; }
	return Ret;
    }

    private Hashtable LoadSequences(){
	Hashtable Seqs = GetFASTASequences(OracleFile);	
	if(Seqs == null){
	    System.err.println("ERROR: Unable to load file " + OracleFile);
	    return null;
	}
	if(Seqs.size() > 1) System.err.println("WARNING: Oracle file " + OracleFile + " contains more than 1 file.  One is being selected randomly");
	
	// Hashtable key order is unspecified, so when there are several oracle records any one of them
	// may be taken.
	Enumeration Keys = Seqs.keys();
	OracleHeader = (String)Keys.nextElement();
	OracleSeq = (String)Seqs.get(OracleHeader);

	System.out.println("Oracle: " + OracleHeader);
	System.out.println(OracleSeq);

	Seqs = GetFASTASequences(TemplateFile);
	if(Seqs == null){ 
	    System.err.println("ERROR: Unable to load templates from file " + TemplateFile); 
	    return null; 
	}
	System.out.println("Loaded " + Seqs.size() + " templates");
	// The header is written only after both files load; on failure RunAnalyzer just closes an
	// empty file.
	InitializeHTML();
	return Seqs;
    }

    /**
     * There is no alignment, only index-by-index matching. Identity is matches divided by the
     * template length, truncated. For example, a template of length 8 against an oracle of length
     * 5 with 4 matches gives 50, and its last 3 residues are appended uncoloured.
     */
    private void CompareSeqToOracle(String Seq){
	String ToWrite = "";
	int Count = 0;
	for(int i=0; i<Math.min(Seq.length(), OracleSeq.length()); i++){
	    if(Seq.charAt(i) != OracleSeq.charAt(i)){
		ToWrite += Seq.charAt(i);
	    }else{
		Count++;
		ToWrite += "<font color=\"green\">" + Seq.charAt(i) + "</font>";
	    }
	}
	if(OracleSeq.length() < Seq.length()) 
	    ToWrite += Seq.substring(OracleSeq.length());
	ToWrite += "</font>";
	int Sim = (int)(((double)Count/(double)Seq.length())*100.0);
	// The cutoff is checked against the truncated integer, so a cutoff of 49.5 drops 49 but keeps
	// 50.
	if(Sim < SimilarityCutoff) return;
	// Pad the percentage so the sequences line up in the output
	if(Sim < 10){ ToWrite = "<font face=\"courier\">-[--" + Sim + "%]-" + ToWrite; }
	else if(Sim < 100){ ToWrite = "<font face=\"courier\">-[-" + Sim + "%]-" + ToWrite; }
	else { ToWrite = "<font face=\"courier\">-[" + Sim + "%]-" + ToWrite; }
	try{ OutputHTML.write(ToWrite + "\n"); } catch(IOException E){ E.printStackTrace(); return; }
    }
    
    private void RunAnalyzer(){
	Hashtable Templates = LoadSequences();
	if(Templates == null){
	    try{ OutputHTML.close(); }catch(IOException E){ E.printStackTrace(); }
	    return;
	}
	// Output order follows Hashtable enumeration, not file order, and template headers are not
	// written.
	Enumeration Keys = Templates.keys();
	while(Keys.hasMoreElements()){
	    String Header = (String)Keys.nextElement();
	    String Seq = (String)Templates.get(Header);
	    CompareSeqToOracle(Seq);
	}
	EndHTML();
    }

    public static void main(String args[]){
	String Commands[] = { "-i", "-t", "-w", "-c" };
	boolean Values[] = { true, true, true, true };
	Hashtable Options = Utils.ParseCommandLine(args, Commands, Values);
	if( !Options.containsKey("-i") || !Options.containsKey("-t") || 
	    !Options.containsKey("-w")){
	    System.err.println(UsageInfo);
	    ErrorThrower.ThrowError(2, "Must specify an Oracle File, Template File, and OutputFile");
	}
	String OracleFile = (String)Options.get("-i");
	String TemplateFile = (String)Options.get("-t");
	String OutputFile = (String)Options.get("-w");
	double CutOff = 0;
	if(Options.containsKey("-c")){
	    CutOff = Double.parseDouble((String)Options.get("-c"));
	}
	TemplateAnalyzer analyzer = new TemplateAnalyzer(OracleFile, TemplateFile, OutputFile, CutOff);
	analyzer.RunAnalyzer();
    }
}
