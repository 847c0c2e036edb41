package basicUtils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import uk.ac.ebi.jmzidml.MzIdentMLElement;
import uk.ac.ebi.jmzidml.model.mzidml.AnalysisData;
import uk.ac.ebi.jmzidml.model.mzidml.CvParam;
import uk.ac.ebi.jmzidml.model.mzidml.DataCollection;
import uk.ac.ebi.jmzidml.model.mzidml.PeptideEvidence;
import uk.ac.ebi.jmzidml.model.mzidml.PeptideEvidenceRef;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationItem;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationList;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationResult;
import uk.ac.ebi.jmzidml.xml.io.MzIdentMLUnmarshaller;

/**
 * One parsed identification. Fields that the parsed line did not supply keep sentinel defaults
 * such as -1, 0, NaN, Double.MAX_VALUE or EMPTY_STRING. The writers print those sentinels back out
 * as they stand, except where toStringMinimalOld and toStringOld test for them.
 */
public class InspectAnnotation {

    /**
     * Hash keys built below join a file name and a scan cell around this character, for example
     * "run1" and "12" give "run1@12". A file name that already holds it is reported through
     * ErrorThrower.ThrowErrorCustum before such a key is made.
     */
    public static final String RESERVED_CHAR = "@";  // For hashing, we cannot have files or options that contain this character
    
    
    /**
     * Default for the genomic and file-name string fields. It is also what blank or unreadable
     * optional string cells are reset to while parsing.
     */
    public static String EMPTY_STRING = "";

    /**
     * The spectrum file cell exactly as read. The hash-key builders pass it through
     * Utils.GetBaseName or Utils.GetBaseNameNoExtension first, and LoadMzIdentMLFile stores the
     * mzIdentML path here instead.
     */
    public String SpectrumFile;
    /**
     * One entry per slash-separated piece of the Scan# cell, so "12/13" becomes {12, 13}. Writers
     * join it back with "/" through Utils.JoinIntArray.
     */
    public int[] ScanNumber;
    /**
     * AnnotationWithFlanking keeps the cell as read, for example "K.PEPTIDE.R". Annotation is that
     * cell with two characters cut from each end, giving "PEPTIDE", except in the header-name-only
     * layout, where Utils.getPeptideWithoutFlanking does the cutting.
     */
    public String AnnotationWithFlanking;
    public String Annotation;
    public String ProteinName;
    
    /**
     * Zero-based cell positions of the long positional layout, used whenever the constructor has
     * no header list. A line needs at least MinElements (20) cells. Positions 20 and above are
     * read only when the line is long enough, so shorter lines leave those fields at their
     * defaults.
     */
    public static class InspectColumns {
	public static int MinElements = 20;
	public static int SpectrumFile = 0;
	public static int ScanNumber = 1;
	public static int Annotation = 2;
	public static int ProteinName = 3;
	public static int Charge = 4;
	public static int MQScore = 5;
	public static int Length = 6;	
	public static int TotalPRMScore = 7;
	public static int MedianPRMScore = 8;
	public static int FractionY = 9;
	public static int FractionB = 10;
	public static int Intensity = 11;
	public static int NumTrypTermini = 12;
	public static int FDR = 13;
	public static int FScore = 14;
	public static int DeltaScoreAny = 15;
	public static int DeltaScore = 16;
	public static int ProteinID = 17;
	public static int TrieDBPos = 18;
	public static int SpecFileOffset = 19;
	public static int ParentMZ = 20;
	public static int MZError = 21;
	public static int Chromosome = 22;
	public static int Strand = 23;
	public static int GenomicPos = 24;
	public static int SplicedSequence = 25;
	public static int Splices = 26;
	public static int SearchDB = 27;
	public static int OriginalFileName = 28;
	public static int LocalFDR = 29;
	public static int DeltaKnown = 30;
	public static int DeltaKnownAnn = 31;
	public static int IsNovel = 32;
	public static int SpecProb = 33;
    }

    /**
     * Cell positions of the header-name-only layout. The constructor reads only MinElements from
     * this class and finds every other column by its header name.
     */
    public static class MSGFDBFormatColumns {
        public static int MinElements = 13;
        public static int SpectrumFile = 0;
        public static int SpecIndex = 1;
        public static int ScanNumber = 2;
        public static int FragmentationMethod = 3;
        public static int PrecursorMZ = 4;
        public static int PrecursorPPM = 5;
        public static int Charge = 6;
        public static int Annotation = 7;
        public static int Protein = 8;
        public static int DeNovoScore = 9;
        public static int MSGFScore = 10;
        public static int SpecProb = 11;
        public static int pvalue = 12;
        public static int FDR = 13;        
    }
    
    /**
     * Cell positions of the short layout. The constructor takes this path for a line of exactly
     * MinElements or MinElements+1 cells, and toJackFormatString reads the Score position back out
     * of OriginalLine.
     */
    public static class JackFormatColumns {
	public static int MinElements = 10;
	public static int SpectrumFile = 0;
	public static int ScanNumber = 1;
	public static int LastScanNumber = 2;
	public static int Score = 3;
	public static int Annotation = 4;
	public static int Charge = 5;
	public static int SourceProgram = 6;
	public static int SpecProb = 7;
	public static int PeptideType = 8;
	public static int ProteinName = 9;
    }

    /**
     * Sentinel defaults: -1 for counts, positions and probabilities never read, 0 for scores, and
     * Double.MAX_VALUE for MZError. The header-name-only layout overwrites FScore, DeltaScoreAny
     * and DeltaScore with NaN.
     */
    public int     Charge = -1;
	public double  MQScore = 0;
	public int     Length = 0;
	public int 	   NTT = -1;
	public double  FDR = -1;
	public double  FScore = 0;

	public double  DeltaScoreAny = 0;
	public double  DeltaScore = 0;

	/**
	 * With a header list, ProteinID is read from the "RecordNumber" column, TrieDBPos from
	 * "DBFilePos" and SpecFileOffset from "SpecFilePos". toString writes each back under the same
	 * name.
	 */
	public int       ProteinID = -1;
	public int       TrieDBPos = -1;
	public int       SpecFileOffset = -1;
	public double  ParentMZ = 0;
	public double  MZError = Double.MAX_VALUE;
	public double  TotalPRMScore = -1;
	public double  MedianPRMScore = -1;
	public double  FractionY = -1;
	public double  FractionB = -1;
    public double  Intensity = -1;
    /**
     * Stays null unless a header list names a "SpecIndex" column. If that cell cannot be parsed it
     * becomes {-1}, and toString prints "null" for a null array.
     */
    public int[] SpecIndex = null;
    /**
     * Names of the columns this record came from, in order. toString walks this array to decide
     * which field goes into each cell, and the loaders append "OriginalFileName" so the source
     * path is written out too.
     */
    public String[] columnHeaders = null;
	
	public int Chromosome = -1;
	public int Strand = -1;
	public String GenomicPos = EMPTY_STRING;
	public String SplicedSequence = EMPTY_STRING;
	public String Splices = EMPTY_STRING;
	public String SearchDB = EMPTY_STRING;
    
    public double SpecProb = -1;
    public double LocalFDR = -1;
    /**
     * NaN marks a DeltaKnown value that was never read and null an absent DeltaKnownAnn. Both are
     * reset to these values when their cells fail to parse.
     */
    public double DeltaKnown = Double.NaN;
    public String DeltaKnownAnn = null;
    public boolean IsNovel;
    
    /**
     * The raw input line. toStringOld counts its cells to pick an output layout, and
     * toJackFormatString re-reads the Score cell from it.
     */
    public String OriginalLine;
    public String OriginalFileName = EMPTY_STRING;
    /**
     * Only the short layout overwrites this, from its SourceProgram cell or the "Source" header
     * column.
     */
    public String SourceProgram = "Inspect";
    public boolean IsUnique = false;
    
    /**
     * Used as columnHeaders when a line arrives with no header list. substring(1) drops the '#'
     * before splitting, leaving 23 names. The first 22 follow InspectColumns positions 0 to 21,
     * and the last, "UnModdedAnnotation", is not recognized by toString and so is written as an
     * empty cell.
     */
    public static String HeaderLineDefault = "#SpectrumFile\tScan#\tAnnotation\tProtein\tCharge\tMQScore\tLength\tTotalPRMScore\tMedianPRMScore\tFractionY\tFractionB\tInstensity\tNTT\tInspectFDR\tF-Score\tDeltaScore\tDeltaScoreOther\tRecordNumber\tDBFilePos\tSpecFilePos\tFileMZ\tMZError\tUnModdedAnnotation\n";
    /**
     * Its 34 names follow InspectColumns positions 0 to 33 in order, which is also the cell order
     * toStringOld writes when SpecProb is set.
     */
    public static String SplicedHeaderLineDefault = "#SpectrumFile\tScan#\tAnnotation\tProtein\tCharge\tMQScore\tLength\tTotalPRMScore\tMedianPRMScore\tFractionY\tFractionB\tInstensity\tNTT\tInspectFDR\tF-Score\tDeltaScore\tDeltaScoreOther\tRecordNumber\tDBFilePos\tSpecFilePos\tFileMZ\tMZError\tChromosome\tStrand\tGenomicPos\tSplicedSequence\tSplices\tSearchDB\tOriginalFile\tLocalFDR\tDeltaKnown\tDeltaKnownAnn\tIsNovel\tSpecProb\n";
    /**
     * The same 33 names without SpecProb, matching what toStringOld writes when SpecProb is still
     * -1.
     */
    public static String SplicedHeaderLineNoSpecProbDefault = "#SpectrumFile\tScan#\tAnnotation\tProtein\tCharge\tMQScore\tLength\tTotalPRMScore\tMedianPRMScore\tFractionY\tFractionB\tInstensity\tNTT\tInspectFDR\tF-Score\tDeltaScore\tDeltaScoreOther\tRecordNumber\tDBFilePos\tSpecFilePos\tFileMZ\tMZError\tChromosome\tStrand\tGenomicPos\tSplicedSequence\tSplices\tSearchDB\tOriginalFile\tLocalFDR\tDeltaKnown\tDeltaKnownAnn\tIsNovel\n";
    /**
     * Default header list for the header-name-only layout when the caller has no '#' line. The
     * constructor splits it the same way, dropping the leading '#'.
     */
    private static final String MSGFDBHeaderLineDefault ="#SpecFile\tSpecIndex\tScan#\tFragMethod\tPrecursor\tPMError(Da)\tCharge\tPeptide\tProtein\tDeNovoScore\tMSGFScore\tSpecProb\tP-value\tFDR\tPepFDR\n";

    /**
     * Leaves every field at its default, with columnHeaders null. LoadMzIdentMLFile and
     * createFakeAnnotation fill in fields afterwards.
     */
    public InspectAnnotation()
    {
    	
    }
    
    /**
     * Parses a line in the short or long positional layout, never the header-name-only one.
     */
    public InspectAnnotation(String FileLine, String[] columnHeaders)
    {
    	this(FileLine, false, columnHeaders);
    }
    
    /**
     * Parses one result line into this record. isMSGFDBLine selects the header-name-only branch,
     * and otherwise the cell count chooses between the short and long layouts. A null
     * columnHeaders argument means fixed positions in the first branch and the MSGFDB default
     * header in the second. Header, blank and too-short lines return early with Length still 0,
     * which is how the loaders recognize lines to drop.
     */
    public InspectAnnotation(String line, boolean isMSGFDBLine, String[] columnHeaders)
    {
    	
    	// The field always ends up with a header list. In the first branch, though, the parameter
    	// stays null, and that null is what selects the fixed-position reads below.
    	this.columnHeaders = columnHeaders;
    	if (columnHeaders == null)
    		this.columnHeaders = HeaderLineDefault.substring(1).split("\t");
    	
    	if(isMSGFDBLine == false){
    		String FileLine = line;
    		
	        // A blank line or '#' line returns before OriginalLine is set, leaving Length at 0 so
	        // every record-building loader discards it.
	        if (FileLine.length() == 0 || FileLine.charAt(0) == '#')return;

	        // The -1 limit keeps trailing empty cells, so a line ending in tabs still shows its
	        // full cell count to the layout tests below.
	        String[] Elements = FileLine.split("\t", -1);
	        String val = "";
	        // Check if we're in the new Jack's format
	        if (Elements.length == JackFormatColumns.MinElements || Elements.length == JackFormatColumns.MinElements+1) 
	        {
	        	// A line of 10 or 11 cells takes this branch whatever its header says. With a
	        	// header list each field is found by name, for example "Source" for SourceProgram
	        	// and "SpecProb" for SpecProb.
	        	if (columnHeaders == null)
				this.SpectrumFile = Elements[JackFormatColumns.SpectrumFile];
				else
					this.SpectrumFile = Elements[Utils.FindStringInArray(columnHeaders, "SpectrumFile")];
				
			    try
			    {
			    	if (columnHeaders == null)
			    		val = Elements[JackFormatColumns.ScanNumber];
			    	else
			    		val = Elements[Utils.FindStringInArray(columnHeaders, "Scan#")];
			    	// A cell such as "12/13" yields {12, 13}. A non-numeric piece is reported
			    	// through ErrorThrower with the whole cell text.
			    	String[] temp = val.split("/");
			    	this.ScanNumber = new int[temp.length];
			    	for (int i=0; i<temp.length; i++)
			    		this.ScanNumber[i] = Integer.parseInt(temp[i]);
			    }
			    catch( NumberFormatException E) {ErrorThrower.ThrowError(4, "Unable to parse scan number from "+val);}
	
			    if (columnHeaders == null)
			    {
			    	this.Annotation = Elements[JackFormatColumns.Annotation];
			    	this.AnnotationWithFlanking = Elements[JackFormatColumns.Annotation];
			    	// Cuts two characters from each end, so "K.PEPTIDE.R" becomes "PEPTIDE". The
			    	// cell must hold at least four characters.
			    	this.Annotation = this.Annotation.substring(2,this.Annotation.length()-2);
			    	this.Charge = Integer.parseInt(Elements[JackFormatColumns.Charge]);
			    	this.SourceProgram = Elements[JackFormatColumns.SourceProgram];
			    	this.ProteinName = Elements[JackFormatColumns.ProteinName];
			    }
			    else
			    {
			    	this.Annotation = Elements[Utils.FindStringInArray(columnHeaders, "Annotation")];
			    	this.AnnotationWithFlanking = this.Annotation;
			    	this.Annotation = this.Annotation.substring(2,this.Annotation.length()-2);
			    	this.Charge = Integer.parseInt(Elements[Utils.FindStringInArray(columnHeaders, "Charge")]);
			    	this.SourceProgram = Elements[Utils.FindStringInArray(columnHeaders, "Source")];
			    	this.ProteinName = Elements[Utils.FindStringInArray(columnHeaders, "Protein")];
			    }
			    
			    try
			    {
			    	if (columnHeaders == null)
			    		val = Elements[JackFormatColumns.SpecProb];
			    	else
			    		val = Elements[Utils.FindStringInArray(columnHeaders, "SpecProb")];
			    	// A SpecProb cell that does not parse as a double is reported through
			    	// ErrorThrower with the cell text.
			    	this.SpecProb = Double.parseDouble(val);
			    }
			    catch (Exception E2) {ErrorThrower.ThrowError(4, "Unable to parse SpecProb from "+val);}
			    
			    // Length is the length of the string Utils.GetUnModded returns for Annotation. A
			    // positive value is what the loaders test to keep the record.
			    String pep = Utils.GetUnModded(this.Annotation);
			    this.Length = pep.length();
			    
			    // The short layout stores the raw line and returns here, so none of the
			    // long-layout fields below are touched.
			    this.OriginalLine = FileLine;
			    return;
	        }
	        
	        
	        
	        // After the warning, the early return leaves Length at 0 and OriginalLine null, so the
	        // loaders drop a line of fewer than 20 cells.
	        if (Elements.length < InspectColumns.MinElements)
	        {
	            ErrorThrower.ThrowWarning(12, "Short Inspect file line "+line);
	            return;
	        }
	
	        if (columnHeaders == null)
	        	this.SpectrumFile = Elements[InspectColumns.SpectrumFile];
	        else
	        	this.SpectrumFile = Elements[Utils.FindStringInArray(columnHeaders, "SpectrumFile")];
	        
	        // Same slash-separated scan parsing as in the short layout: "7/8/9" gives {7, 8, 9}.
	        try
	        {
	        	if (columnHeaders == null)
	        		val = Elements[InspectColumns.ScanNumber];
	        	else
	        		val = Elements[Utils.FindStringInArray(columnHeaders, "Scan#")];
	        	String[] temp = val.split("/");
	        	this.ScanNumber = new int[temp.length];
	        	for (int i=0; i<temp.length; i++)
	        		this.ScanNumber[i] = Integer.parseInt(temp[i]);
	        }
	        catch( NumberFormatException E) {ErrorThrower.ThrowError(4, "Unable to parse scan number from "+val);}
	
	        // Without a header list, cells 2 to 11 are read at fixed positions. A non-numeric
	        // Charge, MQScore or score cell throws NumberFormatException out of the constructor.
	        if (columnHeaders == null)
	        {
		        this.Annotation = Elements[InspectColumns.Annotation];
		        this.AnnotationWithFlanking = Elements[InspectColumns.Annotation];
		        this.Annotation = this.Annotation.substring(2,this.Annotation.length()-2);
		          
		        this.ProteinName = Elements[InspectColumns.ProteinName];
		        
		        this.Charge = Integer.parseInt(Elements[InspectColumns.Charge]);
		        this.MQScore = Double.parseDouble(Elements[InspectColumns.MQScore]);
		        
		        this.TotalPRMScore = Double.parseDouble(Elements[InspectColumns.TotalPRMScore]);
		        this.MedianPRMScore = Double.parseDouble(Elements[InspectColumns.MedianPRMScore]);
		        this.Intensity = Double.parseDouble(Elements[InspectColumns.Intensity]);
		        this.FractionY = Double.parseDouble(Elements[InspectColumns.FractionY]);
		        this.FractionB = Double.parseDouble(Elements[InspectColumns.FractionB]);
	        }
	        else
	        {
	        	// A missing required column is reported through ErrorThrower before indexing.
	        	// Columns that only get a warning (TotalPRMScore and the following ones) are skipped
	        	// when absent and keep their defaults.
	        	if (Utils.FindStringInArray(columnHeaders, "Annotation") < 0)
	        		ErrorThrower.ThrowError(16, "Annotation");
	        	this.Annotation = Elements[Utils.FindStringInArray(columnHeaders, "Annotation")];
		        this.AnnotationWithFlanking = this.Annotation;
		        this.Annotation = this.Annotation.substring(2,this.Annotation.length()-2);
		        
	        	if (Utils.FindStringInArray(columnHeaders, "Protein") < 0)
	        		ErrorThrower.ThrowError(16, "Protein");
		        this.ProteinName = Elements[Utils.FindStringInArray(columnHeaders, "Protein")];

	        	if (Utils.FindStringInArray(columnHeaders, "Charge") < 0)
	        		ErrorThrower.ThrowError(16, "Charge");
		        this.Charge = Integer.parseInt(Elements[Utils.FindStringInArray(columnHeaders, "Charge")]);

	        	if (Utils.FindStringInArray(columnHeaders, "MQScore") < 0)
	        		ErrorThrower.ThrowError(16, "MQScore");
		        this.MQScore = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "MQScore")]);
		        
	        	if (Utils.FindStringInArray(columnHeaders, "TotalPRMScore") < 0)
	        		ErrorThrower.ThrowWarning(16, "TotalPRMScore");
		        else this.TotalPRMScore = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "TotalPRMScore")]);
	        	if (Utils.FindStringInArray(columnHeaders, "MedianPRMScore") < 0)
	        		ErrorThrower.ThrowWarning(16, "MedianPRMScore");
		        else this.MedianPRMScore = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "MedianPRMScore")]);
		        // Both spellings are tried, "Intensity" first, since HeaderLineDefault spells the
		        // column "Instensity". A missing column only warns and leaves Intensity at -1.
		        int col = Utils.FindStringInArray(columnHeaders, "Intensity");
		        if (col < 0) {col = Utils.FindStringInArray(columnHeaders, "Instensity");}
	        	if (col < 0) {ErrorThrower.ThrowWarning(16, "Intensity");}
		        else this.Intensity = Double.parseDouble(Elements[col]);
	        	if (Utils.FindStringInArray(columnHeaders, "FractionY") < 0)
	        		ErrorThrower.ThrowWarning(16, "FractionY");
		        else this.FractionY = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "FractionY")]);
	        	if (Utils.FindStringInArray(columnHeaders, "FractionB") < 0)
	        		ErrorThrower.ThrowWarning(16, "FractionB");
		        else this.FractionB = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "FractionB")]);
	        }
	        
	        if (this.ProteinName == null) ErrorThrower.ThrowError(12, "Protein name is null in "+line);
	        
	        // Newer Inspect files may put a floating point value in this column
	        try
	        {
	        	if (columnHeaders == null)
	        		val = Elements[InspectColumns.Length];
	        	else
	        	{
		        	// Under a header list, Length is a required column and is reported through
		        	// ErrorThrower when absent.
		        	if (Utils.FindStringInArray(columnHeaders, "Length") < 0)
		        		ErrorThrower.ThrowError(16, "Length");
	        		val = Elements[Utils.FindStringInArray(columnHeaders, "Length")];
	        	}
	        	this.Length = Integer.parseInt(val);
	        }
	        catch( NumberFormatException E) 
	        {
	        	try{
		            // A float cell such as "7.0" or "7.9" is truncated toward zero by the int
		            // cast, giving 7 in both cases.
		            this.Length = (int)Double.parseDouble(val);
	        	}catch( Exception E2) 
	        	{
	        		ErrorThrower.ThrowError(4, "Unable to parse length from "+val);
	        	}
	        }
	        try
	        {
	        	if (columnHeaders == null)
	        		val = Elements[InspectColumns.NumTrypTermini];
	        	else
	        	{
		        	// NTT is also required under a header list. The fallback below truncates a
		        	// float cell in the same way, so "2.0" gives 2.
		        	if (Utils.FindStringInArray(columnHeaders, "NTT") < 0)
		        		ErrorThrower.ThrowError(16, "NTT");
	        		val = Elements[Utils.FindStringInArray(columnHeaders, "NTT")];
	        	}
		        this.NTT = Integer.parseInt(val);
	        }
	        // new Inspect field is wrong, but lets deal with it anyway
	        catch( NumberFormatException E) 
	        {
	        	try
	        	{
	        		this.NTT = (int)Double.parseDouble(val);
	        	}catch( Exception E2) 
	        	{
	        		ErrorThrower.ThrowError(4, "Unable to parse NTT from "+val);
	        	}
	        }
	        try
	        {
            // Any failure here, including a missing positional cell or a bad number, sets FDR to
            // 1.0. With a header list, "p-value" wins over "InspectFDR" when both are present, and
            // if neither is present FDR stays -1 after the warning.
            if (columnHeaders == null)
			this.FDR = Double.parseDouble(Elements[InspectColumns.FDR]);
            else
            {
            	if (Utils.FindStringInArray(columnHeaders, "p-value") >= 0)
        			this.FDR = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "p-value")]);
            	else if (Utils.FindStringInArray(columnHeaders, "InspectFDR") >= 0)
        			this.FDR = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "InspectFDR")]);
        		else ErrorThrower.ThrowWarning(16, "InspectFDR or p-value");
            }
	        }
	        catch( Exception E) {this.FDR=1.0;}
	        
	        // Cells 14 to 19 hold the F-Score, the two delta scores and three file positions, all
	        // parsed at fixed positions.
	        if (columnHeaders == null)
	        {
		        this.FScore = Double.parseDouble(Elements[InspectColumns.FScore]);
		        this.DeltaScoreAny = Double.parseDouble(Elements[InspectColumns.DeltaScoreAny]);
		        this.DeltaScore = Double.parseDouble(Elements[InspectColumns.DeltaScore]);
		        this.ProteinID = Integer.parseInt(Elements[InspectColumns.ProteinID]);
		        this.TrieDBPos = Integer.parseInt(Elements[InspectColumns.TrieDBPos]);
		        this.SpecFileOffset = Integer.parseInt(Elements[InspectColumns.SpecFileOffset]);
	        }
	        else
	        {
	        	// With a header list, DeltaScoreAny comes from "DeltaScore" and DeltaScore from
	        	// "DeltaScoreOther". toString writes each back under the same name, so a
	        	// read-and-write pass keeps every value in its own column.
	        	if (Utils.FindStringInArray(columnHeaders, "F-Score") < 0)
	        		ErrorThrower.ThrowError(16, "F-Score");
	        	this.FScore = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "F-Score")]);

	        	if (Utils.FindStringInArray(columnHeaders, "DeltaScore") < 0)
	        		ErrorThrower.ThrowError(16, "DeltaScore");
	        	this.DeltaScoreAny = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "DeltaScore")]);

	        	if (Utils.FindStringInArray(columnHeaders, "DeltaScoreOther") < 0)
	        		ErrorThrower.ThrowError(16, "DeltaScoreOther");
	        	this.DeltaScore = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "DeltaScoreOther")]);

	        	if (Utils.FindStringInArray(columnHeaders, "RecordNumber") < 0)
	        		ErrorThrower.ThrowError(16, "RecordNumber");
	        	this.ProteinID = Integer.parseInt(Elements[Utils.FindStringInArray(columnHeaders, "RecordNumber")]);

	        	if (Utils.FindStringInArray(columnHeaders, "DBFilePos") < 0)
	        		ErrorThrower.ThrowError(16, "DBFilePos");
	        	this.TrieDBPos = Integer.parseInt(Elements[Utils.FindStringInArray(columnHeaders, "DBFilePos")]);

	        	if (Utils.FindStringInArray(columnHeaders, "SpecFilePos") < 0)
	        		ErrorThrower.ThrowError(16, "SpecFilePos");
	        	this.SpecFileOffset = Integer.parseInt(Elements[Utils.FindStringInArray(columnHeaders, "SpecFilePos")]);
	        }
	        
	        // The tail beyond cell 19 is optional. Each cell is wrapped in its own try, so one bad
	        // value resets only that field and the rest still load.
	        if (columnHeaders == null)
	        {
		        // The length tests guard against short lines, and a cell that is present but
		        // unparsable sets ParentMZ or MZError to 0.
		        try {if (Elements.length > InspectColumns.ParentMZ) this.ParentMZ = Double.parseDouble(Elements[InspectColumns.ParentMZ]);} catch(Exception E){this.ParentMZ = 0;}
		        try {if (Elements.length > InspectColumns.MZError) this.MZError = Double.parseDouble(Elements[InspectColumns.MZError]);} catch(Exception E){this.MZError = 0;}
		        
		        // A line longer than 28 cells, which reaches OriginalFileName, is taken to carry
		        // the genomic block in cells 22 to 27.
		        if (Elements.length > InspectColumns.OriginalFileName)
		        {
			        try {this.Chromosome = Integer.parseInt(Elements[InspectColumns.Chromosome]);} catch(Exception E){this.Chromosome=-1;}
			        try {this.Strand = Integer.parseInt(Elements[InspectColumns.Strand]);} catch(Exception E){this.Strand=-1;}
			        try 
			        {
			        	this.GenomicPos = Elements[InspectColumns.GenomicPos];
			        	if (this.GenomicPos.length() == 0) this.GenomicPos = EMPTY_STRING;
			        } 
			        catch(Exception E){this.GenomicPos=EMPTY_STRING;}
			        
			        try 
			        {
			        	this.SplicedSequence = Elements[InspectColumns.SplicedSequence];
			        	if (this.SplicedSequence.length() == 0) this.SplicedSequence = EMPTY_STRING;
			        } 
			        catch(Exception E){this.SplicedSequence=EMPTY_STRING;}
			        
			        try 
			        {
			        	this.Splices = Elements[InspectColumns.Splices];
			        	// An empty or literal "null" Splices cell becomes a single space rather
			        	// than EMPTY_STRING.
			        	if (this.Splices.length() == 0 || this.Splices.compareTo("null") == 0) this.Splices = " ";
			        } 
			        catch(Exception E){this.Splices=EMPTY_STRING;}
			        
			        try 
			        {
			        	this.SearchDB = Elements[InspectColumns.SearchDB];
			        	if (this.SearchDB.length() == 0) this.SearchDB = EMPTY_STRING;
			        } 
			        catch(Exception E){this.SearchDB=EMPTY_STRING;}
			        
		        }
		        else if (Elements.length > InspectColumns.MZError+1)
		        {
		        	// Reached only for lines of 23 to 28 cells. These are read as a short form
		        	// whose SpecProb sits right after MZError, at index 22, and an unparsable
		        	// value falls back to -1.
		        	try {this.SpecProb = Double.parseDouble(Elements[InspectColumns.MZError+1]);}
			        catch(Exception E){this.SpecProb = -1;}
		        }
		        
		        if (Elements.length > InspectColumns.OriginalFileName)
		        {
		            try
		            {
		            	this.OriginalFileName = Elements[InspectColumns.OriginalFileName];
		            	if (this.OriginalFileName.length() == 0) this.OriginalFileName = EMPTY_STRING;
		            }
		            catch( Exception E) {this.OriginalFileName=EMPTY_STRING;}
		        }
		        
		        // Each remaining tail cell is read only when the line reaches it. A 31-cell line,
		        // for example, sets LocalFDR and DeltaKnown but leaves DeltaKnownAnn null, IsNovel
		        // false and SpecProb -1.
		        if (Elements.length > InspectColumns.LocalFDR)
		        {
		        	try {this.LocalFDR = Double.parseDouble(Elements[InspectColumns.LocalFDR]);}
			        catch(Exception E){this.LocalFDR = -1;}
		        }
		        
		        if (Elements.length > InspectColumns.DeltaKnown)
		        {
		        	try {this.DeltaKnown = Double.parseDouble(Elements[InspectColumns.DeltaKnown]);}
			        catch(Exception E){this.DeltaKnown = Double.NaN;}
		        }
		        
		        if (Elements.length > InspectColumns.DeltaKnownAnn)
		        {
		        	try {this.DeltaKnownAnn = Elements[InspectColumns.DeltaKnownAnn];}
			        catch(Exception E){this.DeltaKnownAnn = null;}
		        }
		        
		        if (Elements.length > InspectColumns.IsNovel)
		        {
		        	// Boolean.parseBoolean does not throw. It returns true only for "true" in any
		        	// letter case and false for any other text.
		        	try {this.IsNovel = Boolean.parseBoolean(Elements[InspectColumns.IsNovel]);}
			        catch(Exception E){this.IsNovel = false;}
		        }
		        
		        if (Elements.length > InspectColumns.SpecProb)
		        {
		        	try {this.SpecProb = Double.parseDouble(Elements[InspectColumns.SpecProb]);}
			        catch(Exception E){this.SpecProb = -1;}
		        }
		        
	        }
	        else
	        {
	        	// "PrecursorMZ" is preferred over "FileMZ" and "PrecursorMZError" over "MZError".
	        	// When neither name of a pair is present, the field keeps its default: 0 for
	        	// ParentMZ and Double.MAX_VALUE for MZError.
	        	if (Utils.FindStringInArray(columnHeaders, "PrecursorMZ") >= 0)
	        		try {this.ParentMZ = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "PrecursorMZ")]);} catch(Exception E){this.ParentMZ = 0;}
	        	else if (Utils.FindStringInArray(columnHeaders, "FileMZ") >= 0)
	        		try {this.ParentMZ = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "FileMZ")]);} catch(Exception E){this.ParentMZ = 0;}
	        	
	        	if (Utils.FindStringInArray(columnHeaders, "PrecursorMZError") >= 0)
	        		try {this.MZError = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "PrecursorMZError")]);} catch(Exception E){this.MZError = 0;}
	        	else if (Utils.FindStringInArray(columnHeaders, "MZError") >= 0)
	        		try {this.MZError = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "MZError")]);} catch(Exception E){this.MZError = 0;}
	        	
	        	// Every later optional column is read only if the header list names it, and a
	        	// parse failure resets the field to its sentinel rather than stopping the
	        	// constructor.
	        	if (Utils.FindStringInArray(columnHeaders, "Chromosome") >= 0)
	        		try {this.Chromosome = Integer.parseInt(Elements[Utils.FindStringInArray(columnHeaders, "Chromosome")]);} catch(Exception E){this.Chromosome=-1;}

	        	if (Utils.FindStringInArray(columnHeaders, "Strand") >= 0)
	        		try {this.Strand = Integer.parseInt(Elements[Utils.FindStringInArray(columnHeaders, "Strand")]);} catch(Exception E){this.Strand=-1;}
	        	
	        	if (Utils.FindStringInArray(columnHeaders, "GenomicPos") >= 0)
	        	{
				 	try 
			        {
			        	this.GenomicPos = Elements[Utils.FindStringInArray(columnHeaders, "GenomicPos")];
			        	if (this.GenomicPos.length() == 0) this.GenomicPos = EMPTY_STRING;
				    } 
				    catch(Exception E){this.GenomicPos=EMPTY_STRING;}
	        	}
	        	if (Utils.FindStringInArray(columnHeaders, "SplicedSequence") >= 0)
	        	{
				 	try 
			        {
			        	this.SplicedSequence = Elements[Utils.FindStringInArray(columnHeaders, "SplicedSequence")];
			        	if (this.SplicedSequence.length() == 0) this.SplicedSequence = EMPTY_STRING;
				    } 
				    catch(Exception E){this.SplicedSequence=EMPTY_STRING;}
	        	}
	        	if (Utils.FindStringInArray(columnHeaders, "Splices") >= 0)
	        	{
				 	try 
			        {
			        	this.Splices = Elements[Utils.FindStringInArray(columnHeaders, "Splices")];
			        	if (this.Splices.length() == 0 || this.Splices.compareTo("null") == 0) this.Splices = " ";
				    } 
				    catch(Exception E){this.Splices=EMPTY_STRING;}
	        	}		        
	        	if (Utils.FindStringInArray(columnHeaders, "SearchDB") >= 0)
	        	{
				 	try 
			        {
			        	this.SearchDB = Elements[Utils.FindStringInArray(columnHeaders, "SearchDB")];
			        	if (this.SearchDB.length() == 0) this.SearchDB = EMPTY_STRING;
				    } 
				    catch(Exception E){this.SearchDB=EMPTY_STRING;}
	        	}
			    
	        	if (Utils.FindStringInArray(columnHeaders, "OriginalFile") >= 0)
	        	{
				    try
				    {
			            	this.OriginalFileName = Elements[Utils.FindStringInArray(columnHeaders, "OriginalFile")];
			            	if (this.OriginalFileName.length() == 0) this.OriginalFileName = EMPTY_STRING;
				    }
				    catch( Exception E) {this.OriginalFileName=EMPTY_STRING;}
	        	}		        
	        	if (Utils.FindStringInArray(columnHeaders, "LocalFDR") >= 0)
	        	{
				    try {this.LocalFDR = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "LocalFDR")]);}
				        catch(Exception E){this.LocalFDR = -1;}
	        	}
	        	if (Utils.FindStringInArray(columnHeaders, "DeltaKnown") >= 0)
	        	{
				    try {this.DeltaKnown = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "DeltaKnown")]);}
				        catch(Exception E){this.DeltaKnown = Double.NaN;}
	        	}
	        	if (Utils.FindStringInArray(columnHeaders, "DeltaKnownAnn") >= 0)
	        	{
				    try {this.DeltaKnownAnn = Elements[Utils.FindStringInArray(columnHeaders, "DeltaKnownAnn")];}
				        catch(Exception E){this.DeltaKnownAnn = null;}
	        	}
	        	if (Utils.FindStringInArray(columnHeaders, "IsNovel") >= 0)
	        	{
				    try {this.IsNovel = Boolean.parseBoolean(Elements[Utils.FindStringInArray(columnHeaders, "IsNovel")]);}
				        catch(Exception E){this.IsNovel = false;}
	        	}
	        	if (Utils.FindStringInArray(columnHeaders, "SpecProb") >= 0)
	        	{
				    try {this.SpecProb = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "SpecProb")]);}
				        catch(Exception E){this.SpecProb = -1;}
	        	}
	        	// A SpecIndex cell such as "12/13" gives {12, 13}. Any failure, including a
	        	// missing cell on a short line, stores {-1}.
	        	if (Utils.FindStringInArray(columnHeaders, "SpecIndex") >= 0)
	        	{
	        		try
	        		{
	        			int columnIndex = Utils.FindStringInArray(columnHeaders, "SpecIndex");
	 			    	String[] temp = Elements[columnIndex].split("/");
	 			    	this.SpecIndex = new int[temp.length];
	 			    	for (int i=0; i<temp.length; i++)
	 			    		this.SpecIndex[i] = Integer.parseInt(temp[i]);        			
				    }
	        		catch(Exception E)
	        		{
	        			this.SpecIndex = new int[1];
	        			this.SpecIndex[0] = -1;
	        		}
	        	}
	        }
    	}else{

    		// Here both the field and the parameter are set to the default list, because every
    		// read in this branch goes by header name.
    		if(columnHeaders == null){
    			this.columnHeaders = MSGFDBHeaderLineDefault.substring(1).split("\t");	 
    			columnHeaders = MSGFDBHeaderLineDefault.substring(1).split("\t");	 
    		}
     		String[] Elements = line.split("\t", -1);
     		// The 13-cell minimum is checked before any column lookup, and a short line is
     		// reported through ErrorThrower with the line text.
     		if (Elements.length < MSGFDBFormatColumns.MinElements){
     			ErrorThrower.ThrowError(12, "Short MSGFDB file line "+line);
     		}
    		// This layout uses its own header names, such as "SpecFile" and "Peptide", looked up
    		// afresh on every read.
    		SpectrumFile = Elements[Utils.FindStringInArray(columnHeaders, "SpecFile")];
            try
            {
            	int columnIndex = Utils.FindStringInArray(columnHeaders, "Scan#");
            	String[] temp = Elements[columnIndex].split("/");
			    this.ScanNumber = new int[temp.length];
			    for (int i=0; i<temp.length; i++)
			    	this.ScanNumber[i] = Integer.parseInt(temp[i]);
            }
            catch( NumberFormatException E) {ErrorThrower.ThrowError(4, "Unable to parse scan number from "+ Elements[Utils.FindStringInArray(columnHeaders, "Scan#")]);}
            // If the first scan number is 0 or less, the scans are rebuilt from SpecIndex minus
            // one, so a SpecIndex cell of "5" gives ScanNumber {4}.
            if(this.ScanNumber[0] <= 0 ){
            	try{
     			int columnIndex = Utils.FindStringInArray(columnHeaders, "SpecIndex");
     			String[]	 temp = Elements[columnIndex].split("/");
     			this.ScanNumber = new int[temp.length];
     			for (int i=0; i<temp.length; i++)
     				this.ScanNumber[i] = Integer.parseInt(temp[i])-1;

                }catch( NumberFormatException E){ErrorThrower.ThrowError(4, "Unable to parse scan number from "+ Elements[Utils.FindStringInArray(columnHeaders, "SpecIndex")]);}

            }

            this.Annotation = Elements[Utils.FindStringInArray(columnHeaders, "Peptide")];
            this.AnnotationWithFlanking = this.Annotation;
            // The flanked cell is kept as read, and Annotation is whatever
            // Utils.getPeptideWithoutFlanking returns for it.
            this.Annotation = Utils.getPeptideWithoutFlanking(this.AnnotationWithFlanking);
	        this.ProteinName = Elements[Utils.FindStringInArray(columnHeaders, "Protein")];
            if (this.ProteinName == null) ErrorThrower.ThrowError(12, "Protein name is null in "+line);
            // A protein name starting with "Splice" is copied into Splices. Either way
            // SplicedSequence is set to EMPTY_STRING.
            if(this.ProteinName.startsWith("Splice")){
            	this.SplicedSequence = EMPTY_STRING;
            	this.Splices = this.ProteinName;
            }else{
            	this.SplicedSequence = EMPTY_STRING;
            	this.Splices = EMPTY_STRING;
            }
	        this.Charge = Integer.parseInt(Elements[Utils.FindStringInArray(columnHeaders, "Charge")]);
	        // This layout has no MQScore column, so it is set to -1. Length is the plain length of
	        // the stripped Annotation string, not the result of Utils.GetUnModded.
	        this.MQScore = -1.0;
	        this.Length = this.Annotation.length();

	        try
	        {
	        	// "FDR" is preferred over "QValue", and the value is stored in both FDR and
	        	// LocalFDR. A parse failure sets both to 1.
	        	if (Utils.FindStringInArray(columnHeaders, "FDR") >= 0){
	        		this.FDR = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "FDR")]);
	        		this.LocalFDR= Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "FDR")]);
	        	}
	        	else if (Utils.FindStringInArray(columnHeaders, "QValue") >= 0){
	        		this.FDR = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "QValue")]);
	        		this.LocalFDR = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "QValue")]);
	        	} else
	        		ErrorThrower.ThrowError(12, "Unable to identify column 'FDR' or 'QValue'");
	        	
	        }
	        catch( Exception E) {this.FDR=1;this.LocalFDR=1;}
	        // Score and file-position fields absent from this layout are set to NaN or -1, so
	        // later code can tell they were not read.
	        this.FScore = Double.NaN;
	        this.DeltaScoreAny = Double.NaN;
	        this.DeltaScore = Double.NaN;
	        this.ProteinID = -1;
	        this.TrieDBPos = -1;
	        this.SpecFileOffset = -1;
	        this.ParentMZ = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "Precursor")]);
	        // The ppm column wins over the Da column when both exist, so MZError holds whichever
	        // unit the file supplied.
	        if(Utils.FindStringInArray(columnHeaders, "PMError(ppm)") >= 0)
	        	this.MZError = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "PMError(ppm)")]);
	        else if(Utils.FindStringInArray(columnHeaders, "PMError(Da)") >= 0)
	        	this.MZError = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "PMError(Da)")]);
	        else
	        	ErrorThrower.ThrowError(12, "Missing column header 'PMError(ppm)' or 'PMError(Da)'");
	        // SpecProb is a required column here. A non-numeric value throws NumberFormatException
	        // out of the constructor.
	        this.SpecProb = Double.parseDouble(Elements[Utils.FindStringInArray(columnHeaders, "SpecProb")]);
    	}
    	 // Reached by the long-layout and header-name-only paths. The early returns for blank,
    	 // header and too-short lines leave OriginalLine null.
    	 this.OriginalLine = line;
    }

    
    /**
     * True only when Integer.parseInt accepts the text, so a decimal such as "3.0" or a value
     * beyond the int range returns false.
     */
    public static boolean isInteger( String input ) {
    	try {
    		Integer.parseInt(input);
    		return true;
    	}
    	catch( NumberFormatException e ) {
    		return false;
    	}
    }
    
    /**
     * A plain file is loaded directly. For a directory, each entry is loaded in the order
     * File.list returns and the results are concatenated.
     */
    public static InspectAnnotation[] LoadInpsectResultsDir(String Dir)
    {
    	File DirFile = new File(Dir);
    	if (DirFile.isFile())
    		return LoadInspectResultsFile(Dir);
    	
    	System.out.println("We are loading from a directory: "+Dir);
    	
    	ArrayList Annotations = new ArrayList();
    	    	
    	// File.list gives bare entry names. Each is joined to the absolute directory path for
    	// reading and kept bare as OriginalFileName.
    	String[] Files = DirFile.list();
    	
    	for (int i=0; i<Files.length; i++)
    	{
    		System.out.println("Loading from "+Files[i]);
    		InspectAnnotation[] Temp = LoadInspectResultsFile(DirFile.getAbsolutePath()+File.separator+Files[i]);
    		// A null result means the entry could not be opened or read. It is skipped so the
    		// other files still load.
    		if (Temp == null) continue;
    				
    		for (int j=0; j<Temp.length; j++)
    		{
    			// This overwrites the full path that LoadInspectResultsFile stored with the bare
    			// entry name.
    			Temp[j].OriginalFileName = Files[i];
    			
            	// Appending the name lets toString write the source file as a last column. The
            	// check stops the name being appended a second time.
            	if (Temp[j].columnHeaders == null || Utils.FindStringInArray(Temp[j].columnHeaders, "OriginalFileName") < 0)
            		Temp[j].columnHeaders = Utils.appendToArray(Temp[j].columnHeaders, "OriginalFileName");
    			Annotations.add(Temp[j]);
    		}
    	}
    	    	    		
    	System.out.println("Loaded "+Annotations.size()+" annotations from directory "+Dir);
    	
    	InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];
    	
    	for (int i=0; i<Ret.length; i++)
    		Ret[i] = (InspectAnnotation) Annotations.get(i);
    	
    	return Ret;
    }
    
    /**
     * A plain file is read on its own. For a directory, Utils.ListDir supplies the file list for
     * LoadPeptides.
     */
    public static String[] LoadPeptidesDir(String Dir)
    {
    	File DirFile = new File(Dir);
    	if (DirFile.isFile())
    		return LoadPeptidesFile(Dir);
    	
    	System.out.println("We are loading from a directory: "+Dir);
    	String[] Files = Utils.ListDir(Dir);
    	return LoadPeptides(Files);
    }
    
    
    /**
     * Builds one list of distinct unmodified peptides across all files, in first-seen order.
     * ArrayList.contains scans the whole list on each check, so the cost grows with the square of
     * the number of distinct peptides.
     */
    public static String[] LoadPeptides(String[] Files)
    {
    	ArrayList Annotations = new ArrayList();
    	    	    	    	    		
    	for (int i=0; i<Files.length; i++)
    	{
    		System.out.println("Loading from "+Files[i]);
    		String[] Temp = LoadPeptidesFile(Files[i]);
    				
    		// A null result from an unreadable file is skipped, so one bad file does not stop the
    		// rest.
    		if (Temp != null)
    		{
	    		for (int j=0; j<Temp.length; j++)
	    		{
	    			String UnModded = Utils.GetUnModded(Temp[j]);
	    			if (Annotations.contains(UnModded) == false)
		    			Annotations.add(UnModded);
	    		}
    		}
    	}
    	return Utils.ConvertArraylistToStringArray(Annotations);
    }
    
    
    /**
     * Returns the distinct Utils.GetUnModded forms of each data line's annotation cell in
     * first-seen order, or null if the file cannot be opened or a read fails. A '#' line replaces
     * the header list for the lines after it.
     */
    public static String[] LoadPeptidesFile(String File)
    {
		String Line;
		BufferedReader Reader;
		
		try
		{
			Reader = new BufferedReader(new FileReader(File));
	        Line = Reader.readLine();	        
		}
		catch(Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}
		        
        ArrayList Annotations = new ArrayList();
        String[] columnHeaders = null;
        while (Line != null)
        {
            if (Line.length() > 0 && Line.charAt(0) == '#')
            	columnHeaders = Line.substring(1).split("\t");
            
            if (Line.length() > 0 && Line.charAt(0) != '#')
            {
            	String[] Bits = Line.split("\t");
            	// A line is skipped when it has no positional Annotation cell, or when the current
            	// header list has no "Annotation" column. split without a limit drops trailing
            	// empty cells, so the cell count is that of the non-empty prefix.
            	if ((columnHeaders == null && Bits.length <= InspectColumns.Annotation) ||
            		(columnHeaders != null && Utils.FindStringInArray(columnHeaders, "Annotation") < 0))
            	{
            		// Skip this line, but still advance to the next one
            		try
            		{
            			// The skip path must read the next line itself before continue, or the
            			// loop would test the same line again forever.
            			Line = Reader.readLine();
            		}
            		catch(Exception E)
            		{
            			System.err.println(E.getMessage());
            			return null;
            		}
            		continue;
            	}

            	// The annotation cell is passed with its flanking characters, and
            	// Utils.GetUnModded gets the raw cell text.
            	String UnModded = null;
            	if (columnHeaders == null)
            		UnModded = Utils.GetUnModded(Bits[InspectColumns.Annotation]);
            	else
            		UnModded = Utils.GetUnModded(Bits[Utils.FindStringInArray(columnHeaders, "Annotation")]);
            	
    			if (Annotations.contains(UnModded) == false)
    				Annotations.add(UnModded);
            }
            try
            {
                Line = Reader.readLine();
            }
            catch(Exception E)
            {
                System.err.println(E.getMessage());
                return null;
            }
        }
        
        return Utils.ConvertArraylistToStringArray(Annotations);
    }

    
    /**
     * Returns every record with Length above zero, in file order, with OriginalFileName set to the
     * path as given. It returns null if the file cannot be opened or a later read fails.
     */
    public static InspectAnnotation[] LoadInspectResultsFile(String File)
    {
        boolean LocalDebug = false;

        String Line;
        BufferedReader Reader;
    
        try
        {
            Reader = new BufferedReader(new FileReader(File));
            Line = Reader.readLine();
        }
        catch(Exception E)
        {
            System.err.println(E.getMessage());
            return null;
        }
    
        if (LocalDebug)         System.out.println("Loading InsPecT results from "+File);
        
        ArrayList Annotations = new ArrayList();
        String[] columnHeaders = null;
        
        while (Line != null)
        {
            // Each '#' line replaces the header list, so a file with several header sections
            // parses each section by its own header.
            if (Line.length() > 0 && Line.charAt(0) == '#')
            	columnHeaders = Line.substring(1).split("\t");
            else if (Line.length() > 0 && Line.charAt(0) != '#')
            {
                if (LocalDebug)
                {
                    System.out.println("Adding annotation:");
                    System.out.println(Line);
                }

                // Until a header line is seen, columnHeaders is null and the constructor uses
                // fixed positions.
                InspectAnnotation NewAnnotation = new InspectAnnotation(Line, columnHeaders);
                
                if (NewAnnotation.Length > 0)
                {
                    NewAnnotation.OriginalFileName = File;
                	if (NewAnnotation.columnHeaders == null || Utils.FindStringInArray(NewAnnotation.columnHeaders, "OriginalFileName") < 0)
                		NewAnnotation.columnHeaders = Utils.appendToArray(NewAnnotation.columnHeaders, "OriginalFileName");
                	
                    Annotations.add(NewAnnotation);
                    if (LocalDebug)
                        System.out.println("Added the new annotation!!");
                }
                else
                    if (LocalDebug)
                        System.out.println("Did not add the new annotation!!");
                
                if (LocalDebug)
                    Utils.WaitForEnter();
            }
            try
            {
                Line = Reader.readLine();
            }
            catch(Exception E)
            {
                System.err.println(E.getMessage());
                return null;
            }
        }
        
        InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];

        for (int i=0; i<Annotations.size(); i++)
            Ret[i] = (InspectAnnotation) Annotations.get(i);
 
        return Ret;
    }
    
    /**
     * Loads records and keeps them sorted ascending by the score named at index Column of each
     * record's header list. Without a '#' line that list is HeaderLineDefault, where index 14 is
     * "F-Score". Only "SpecProb" and "F-Score" are accepted by InsertIncreasingOrder.
     */
    public static InspectAnnotation[] LoadInspectResultsFileIncreasingOrder(String File, int Column)
    {
        String Line;
        BufferedReader Reader;
    
        try
        {
            Reader = new BufferedReader(new FileReader(File));
            Line = Reader.readLine();
        }
        catch(Exception E)
        {
            System.err.println(E.getMessage());
            return null;
        }
    
        ArrayList Annotations = new ArrayList();
        String[] columnHeaders = null;
        
        while (Line != null)
        {
            if (Line.length() > 0 && Line.charAt(0) == '#')
            	columnHeaders = Line.substring(1).split("\t");
            else if (Line.length() > 0 && Line.charAt(0) != '#')
            {
            	InspectAnnotation NewAnnotation = new InspectAnnotation(Line, columnHeaders);
                
                if (NewAnnotation.Length > 0)
                {                	
                    NewAnnotation.OriginalFileName = File;
                	if (NewAnnotation.columnHeaders == null || Utils.FindStringInArray(NewAnnotation.columnHeaders, "OriginalFileName") < 0)
                		NewAnnotation.columnHeaders = Utils.appendToArray(NewAnnotation.columnHeaders, "OriginalFileName");
                	
                    // Each insert finds its slot by binary search. Records with equal scores end
                    // up in reverse file order, because a tie is placed in front of the equal
                    // entry.
                    Annotations = InsertIncreasingOrder(Annotations, NewAnnotation, 0, Annotations.size(), Column);
                }
            }
            try
            {
                Line = Reader.readLine();
            }
            catch(Exception E)
            {
                System.err.println(E.getMessage());
                return null;
            }
        }
                
        InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];

        for (int i=0; i<Annotations.size(); i++)
            Ret[i] = (InspectAnnotation) Annotations.get(i);
 
        return Ret;
    }
    
    /**
     * Loads records sorted ascending by the column at index Column, then keeps only the first
     * target and the first decoy record per spectrum file and scan. For a low-is-better score such
     * as SpecProb, those are each scan's best target and best decoy.
     */
    public static InspectAnnotation[] LoadInspectResultsFileIncreasingOrderTwoVotes(String File, int Column)
    {
    	// Only allow sorting on SpecProb or FScore
    	if (Column != InspectColumns.SpecProb && Column != InspectColumns.FScore)
    	{
    		System.out.println("WARNING: Cannot sort by anything but SpecProb or FScore!!");
    		return LoadInspectResultsFile(File);
    	}
    	
        String Line;
        BufferedReader Reader;
    
        try
        {
            Reader = new BufferedReader(new FileReader(File));
            Line = Reader.readLine();
        }
        catch(Exception E)
        {
            System.err.println(E.getMessage());
            return null;
        }
    
        ArrayList Annotations = new ArrayList();
        String[] columnHeaders = null;
        
        while (Line != null)
        {
            if (Line.length() > 0 && Line.charAt(0) == '#')
            	columnHeaders = Line.substring(1).split("\t");
            
            if (Line.length() > 0 && Line.charAt(0) != '#')
            {
            	InspectAnnotation NewAnnotation = new InspectAnnotation(Line, columnHeaders);
                
                if (NewAnnotation.Length > 0)
                {
                    NewAnnotation.OriginalFileName = File;
                	if (NewAnnotation.columnHeaders == null || Utils.FindStringInArray(NewAnnotation.columnHeaders, "OriginalFileName") < 0)
                		NewAnnotation.columnHeaders = Utils.appendToArray(NewAnnotation.columnHeaders, "OriginalFileName");
                	
                    Annotations = InsertIncreasingOrder(Annotations, NewAnnotation, 0, Annotations.size(), Column);
                }
                else
               		System.err.println("WARNING: Skipping invalid file line: "+Line);
            }
            
            try
            {
                Line = Reader.readLine();
            }
            catch(Exception E)
            {
                System.err.println(E.getMessage());
                return null;
            }
        }
        
        // The pruning pass walks the sorted list once. Because better scores come first, the first
        // target and the first decoy record met for a scan are the ones kept. For example, a scan
        // whose records read target 1e-9, decoy 1e-7 and target 1e-5 keeps the first two and drops
        // the third.
        int Index = 0;
        Hashtable ScanHash = new Hashtable();
        boolean LocalDebug = false;
        
        System.out.println("Loaded "+Annotations.size()+" anns");
        
        while (Index < Annotations.size())
        {
        	InspectAnnotation CurrAnn = (InspectAnnotation) Annotations.get(Index);
        	// This key joins the full SpectrumFile text and the slash-joined scans with "_" rather
        	// than RESERVED_CHAR, so "a.mzXML" with scans {12} gives "a.mzXML_12".
        	String HashKey = CurrAnn.SpectrumFile+"_"+Utils.JoinIntArray(CurrAnn.ScanNumber, "/");
        	
            if (LocalDebug)
            {
            	System.out.println("CurrAnn: "+HashKey+" - "+CurrAnn.SpecProb+" - "+CurrAnn.ProteinName);
            }
        	
        	// This constains two boolens, one for true the other for false
        	boolean[] FoundInfo = null;
        	
        	if (ScanHash.containsKey(HashKey))
        	{
        		// Slot 0 records that a target has been kept for this key and slot 1 that a decoy
        		// has been kept. The stored array is the same object, so later updates change the
        		// table entry directly.
        		FoundInfo = (boolean[])ScanHash.get(HashKey);
        		
                if (LocalDebug)
                {
                	System.out.println("We've seen this guy before!!");
                	System.out.println("Seen true: "+FoundInfo[0]);
                	System.out.println("Seen false: "+FoundInfo[1]);
                }
        	}
        	else
        	{
        		FoundInfo = new boolean[2];
        		FoundInfo[0] = false;
        		FoundInfo[1] = false;
        		
                if (LocalDebug)
                	System.out.println("We've NEVER seen this guy before!!");
        	}
        	
        	if (CurrAnn.ProteinName == null)
        	{
        		System.out.println(CurrAnn.OriginalLine);
        	}
        	
        	// Already seen this true/false, therefore remove the element
        	if ((Utils.IsDecoyProtein(CurrAnn.ProteinName) == true && FoundInfo[1] == true) ||
    			(Utils.IsDecoyProtein(CurrAnn.ProteinName) == false && FoundInfo[0] == true))
        	{
        		// remove shifts the next record into position Index, so Index is deliberately not
        		// advanced on this path.
        		Annotations.remove(Index);
                if (LocalDebug)
                {
                	System.out.println("We've seen the same version of this guy before, removing it from list!!");
                	Utils.WaitForEnter();
                }
        	}
        	else
        	{
	        	// Haven't seen this true or false, add him
	        	if (Utils.IsDecoyProtein(CurrAnn.ProteinName))
	        		FoundInfo[1] = true;
	        	else
	        		FoundInfo[0] = true;
	        	
	        	// That takes care of the couting, now for the book keeping
	        	ScanHash.put(HashKey, FoundInfo);
	        	// Index advances only when a record is kept, which is what lets the loop end after
	        	// every record has been either kept or removed.
	        	Index++;
	                            
	            if (LocalDebug)
	            {
	            	System.out.println("We're adding new info about this guy!!");
	            	System.out.println("Seen true: "+FoundInfo[0]);
	            	System.out.println("Seen false: "+FoundInfo[1]);
	            	Utils.WaitForEnter();
	            }
        	}
        }
        
        System.out.println("Reduced to "+Annotations.size()+" anns of extreme values only");
        
        InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];

        for (int i=0; i<Annotations.size(); i++)
            Ret[i] = (InspectAnnotation) Annotations.get(i);
 
        return Ret;
    }

    /**
     * Mirror of the increasing version. It uses InsertDecreasingOrder, so the first record met for
     * a scan has the largest score, for example an F-Score of 3.2 before one of 1.1, and that
     * record is the one kept.
     */
    public static InspectAnnotation[] LoadInspectResultsFileDecreasingOrderTwoVotes(String File, int Column)
    {
    	// Only allow sorting on SpecProb or FScore
    	if (Column != InspectColumns.SpecProb && Column != InspectColumns.FScore)
    	{
    		System.out.println("WARNING: Cannot sort by anything but SpecProb or FScore!!");
    		return LoadInspectResultsFile(File);
    	}
    	
        String Line;
        BufferedReader Reader;
    
        try
        {
            Reader = new BufferedReader(new FileReader(File));
            Line = Reader.readLine();
        }
        catch(Exception E)
        {
            System.err.println(E.getMessage());
            return null;
        }
    
        ArrayList Annotations = new ArrayList();
        String[] columnHeaders = null;
        
        while (Line != null)
        {
            if (Line.length() > 0 && Line.charAt(0) == '#')
            	columnHeaders = Line.substring(1).split("\t");
            
            if (Line.length() > 0 && Line.charAt(0) != '#')
            {
            	InspectAnnotation NewAnnotation = new InspectAnnotation(Line, columnHeaders);
                
                if (NewAnnotation.Length > 0)
                {
                    NewAnnotation.OriginalFileName = File;
                	if (NewAnnotation.columnHeaders == null || Utils.FindStringInArray(NewAnnotation.columnHeaders, "OriginalFileName") < 0)
                		NewAnnotation.columnHeaders = Utils.appendToArray(NewAnnotation.columnHeaders, "OriginalFileName");
                	
                    Annotations = InsertDecreasingOrder(Annotations, NewAnnotation, 0, Annotations.size(), Column);
                }
            }
            try
            {
                Line = Reader.readLine();
            }
            catch(Exception E)
            {
                System.err.println(E.getMessage());
                return null;
            }
        }
        
        // The same once-through pruning as in the increasing version: the first target and first
        // decoy per key survive and later ones are removed without advancing Index.
        int Index = 0;
        Hashtable ScanHash = new Hashtable();
        boolean LocalDebug = false;
        
        System.out.println("Loaded "+Annotations.size()+" anns");
        
        while (Index < Annotations.size())
        {
        	InspectAnnotation CurrAnn = (InspectAnnotation) Annotations.get(Index);
        	String HashKey = CurrAnn.SpectrumFile+"_"+Utils.JoinIntArray(CurrAnn.ScanNumber, "/");
            if (LocalDebug)
            {
            	System.out.println("CurrAnn: "+HashKey+" - "+CurrAnn.SpecProb+" - "+CurrAnn.ProteinName);
            }
        	
        	// This constains two boolens, one for true the other for false
        	boolean[] FoundInfo = null;
        	
        	if (ScanHash.containsKey(HashKey))
        	{
        		FoundInfo = (boolean[])ScanHash.get(HashKey);
        		
                if (LocalDebug)
                {
                	System.out.println("We've seen this guy before!!");
                	System.out.println("Seen true: "+FoundInfo[0]);
                	System.out.println("Seen false: "+FoundInfo[1]);
                }
        	}
        	else
        	{
        		FoundInfo = new boolean[2];
        		FoundInfo[0] = false;
        		FoundInfo[1] = false;
        		
                if (LocalDebug)
                	System.out.println("We've NEVER seen this guy before!!");
        	}
        	
        	// Already seen this true/false, therefore remove the element
        	if ((Utils.IsDecoyProtein(CurrAnn.ProteinName) == true && FoundInfo[1] == true) ||
    			(Utils.IsDecoyProtein(CurrAnn.ProteinName) == false && FoundInfo[0] == true))
        	{
        		Annotations.remove(Index);
                if (LocalDebug)
                {
                	System.out.println("We've seen the same version of this guy before, removing it from list!!");
                	Utils.WaitForEnter();
                }
        	}
        	else
        	{
	        	// Haven't seen this true or false, add him
	        	if (Utils.IsDecoyProtein(CurrAnn.ProteinName))
	        		FoundInfo[1] = true;
	        	else
	        		FoundInfo[0] = true;
	        	
	        	// That takes care of the couting, now for the book keeping
	        	ScanHash.put(HashKey, FoundInfo);
	        	Index++;
	                            
	            if (LocalDebug)
	            {
	            	System.out.println("We're adding new info about this guy!!");
	            	System.out.println("Seen true: "+FoundInfo[0]);
	            	System.out.println("Seen false: "+FoundInfo[1]);
	            	Utils.WaitForEnter();
	            }
        	}
        }
        
        System.out.println("Reduced to "+Annotations.size()+" anns of extreme values only");
        
        InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];

        for (int i=0; i<Annotations.size(); i++)
            Ret[i] = (InspectAnnotation) Annotations.get(i);
 
        return Ret;
    }
        
    
    
 // scans a file, and returns a hashtable of two-length doubles, with a [0] mapping to the min/max value found for true, and [1] mapping to min/max for false
    public static Hashtable LoadInspectScoresTwoVotes(String File, int Column)
    {
    	// With no header line, LowIsBetter stays true and Column indexes raw cells with no check
    	// of the column's name.
    	boolean LowIsBetter = true;
    	
        String Line;
        BufferedReader Reader;
    
        try
        {
            Reader = new BufferedReader(new FileReader(File));
            Line = Reader.readLine();
        }
        catch(Exception E)
        {
            System.err.println(E.getMessage());
            return null;
        }
        
        Hashtable ScanHash = new Hashtable();
        String[] columnHeaders = null;
        
        while (Line != null)
        {
            if (Line.length() > 0 && Line.charAt(0) == '#')
            {
            	columnHeaders = Line.substring(1).split("\t");
            	// The header name at Column sets the direction. SpecProb, p-value, LocalFDR and
            	// InspectFDR count as low-is-better, MQScore, F-Score and the delta scores as
            	// high-is-better, and any other name is treated as high-is-better after a warning.
            	if (columnHeaders[Column].equals("SpecProb") || columnHeaders[Column].equals("p-value") || columnHeaders[Column].equals("LocalFDR") || columnHeaders[Column].equals("InspectFDR"))
            		LowIsBetter = true;
            	else if (columnHeaders[Column].equals("MQScore") || columnHeaders[Column].equals("F-Score") || columnHeaders[Column].equals("DeltaScore") || columnHeaders[Column].equals("DeltaScoreOther"))
            		LowIsBetter = false;
            	else
            	{
            		System.out.println("WARNING: You are trying to rank Inspect results by a non-canonical column.  We assume that a higher value is better\n");
            		LowIsBetter = false;
            	}
            }
            
            if (Line.length() > 0 && Line.charAt(0) != '#')
            {
            	// split without a limit drops trailing empty cells, so a Column past the last
            	// non-empty cell throws ArrayIndexOutOfBoundsException.
            	String[] Bits = Line.split("\t");
            	
            	// Hash the spectrum/scan number
            	String sFile = null;
            	if (columnHeaders == null)
            		sFile = Bits[InspectColumns.SpectrumFile];
            	else
            		sFile = Bits[Utils.FindStringInArray(columnHeaders, "SpectrumFile")];
            	
            	if (sFile.indexOf(RESERVED_CHAR) >= 0) ErrorThrower.ThrowErrorCustum(100, "Cannot hash file name '"+sFile+"' containing reserved char '"+RESERVED_CHAR+"'!");
            	
            	String sNumber;
            	if (columnHeaders == null)
            		sNumber = Bits[InspectColumns.ScanNumber];
            	else
            		sNumber = Bits[Utils.FindStringInArray(columnHeaders, "Scan#")];

            	// The key uses the raw spectrum file and Scan# cells, for example
            	// "run1.mzXML@12/13". It is not the basename key used by the Spec hash loaders,
            	// and it is not the "_" key of the TwoVotes loaders.
            	String HashKey = sFile+RESERVED_CHAR+sNumber;
            	
            	// This constains two entries, one for true the other for false
            	double[] FoundInfo = null;
            	
            	if (ScanHash.containsKey(HashKey))
            	{
            		FoundInfo = (double[])ScanHash.get(HashKey);
            	}
            	else
            	{
            		// Starting from positive or negative infinity makes the first value always
            		// replace the start. A scan with no decoy keeps the infinity in slot 1, and a
            		// scan with no target keeps it in slot 0.
            		FoundInfo = new double[2];
            		if (LowIsBetter) {FoundInfo[0] = Double.POSITIVE_INFINITY;FoundInfo[1] = Double.POSITIVE_INFINITY;}
            		else {FoundInfo[0] = Double.NEGATIVE_INFINITY; FoundInfo[1] = Double.NEGATIVE_INFINITY;}            		
            	}
            	
            	// A non-numeric score cell is not caught here, so the NumberFormatException
            	// propagates to the caller.
            	double CurrVal = Double.parseDouble(Bits[Column]);
            	int Index = 0;
            	
            	// Check if it's true/false
            	String pName;
            	if (columnHeaders == null)
            		pName = Bits[InspectColumns.ProteinName];
            	else
            		pName = Bits[Utils.FindStringInArray(columnHeaders, "Protein")];

            	if (Utils.IsDecoyProtein(pName))
            		Index = 1;
            	
            	// Check if the new value is "better" than the one currently in the hash
            	// Reminder, could be < or > depending on score...
            	if (LowIsBetter && CurrVal < FoundInfo[Index])
            	{
            		FoundInfo[Index] = CurrVal;
            	}
            	else if (!LowIsBetter && CurrVal > FoundInfo[Index])
            	{
            		FoundInfo[Index] = CurrVal;
            	}
            	
            	ScanHash.put(HashKey, FoundInfo);
            }
            
            try
            {
                Line = Reader.readLine();
            }
            catch(Exception E)
            {
                System.err.println(E.getMessage());
                return null;
            }
        }
        
        return ScanHash;
    }
    
    /**
     * Inserts NewAnn into the range [Start, End) of a list that is already sorted ascending by the
     * same score, by halving the range recursively. It returns the same list object, or null when
     * the header at ScoreColumn is neither "SpecProb" nor "F-Score". Trace: inserting 0.4 into
     * SpecProb [0.1, 0.3, 0.5] first tests index 1 (0.3) and moves to [2,3), then tests index 2
     * (0.5) and moves to [2,2), so the new record lands at index 2.
     */
    private static ArrayList InsertIncreasingOrder(ArrayList CurrList, InspectAnnotation NewAnn, 
                                                   int Start, int End, int ScoreColumn)
    {    	
    	boolean LocalDebug = false;
    	
    	if (LocalDebug)
    		System.out.println("["+Start+"-"+End+"]");
    	
        // An empty range means the slot is found, and add shifts every later record one place
        // right.
        if (Start == End)        
        {
            if (LocalDebug)
            {
            	System.out.println("Start = End ("+Start+"): adding NewAnn with value "+NewAnn.SpecProb+" here");
            	Utils.WaitForEnter();
            }
            
            CurrList.add(Start, NewAnn);
            return CurrList;
        }
    	
        
        int MidIndex = Start + ((End - Start) / 2);        
        InspectAnnotation CurrAnn = (InspectAnnotation) CurrList.get(MidIndex);
        double NewScore, CurrScore;
        
        // The column name comes from NewAnn's own header list, so every record in the list must
        // share the same header order for the comparison to read the same field.
        if (NewAnn.columnHeaders[ScoreColumn].equals("SpecProb"))
        {
        	NewScore = NewAnn.SpecProb;
        	CurrScore = CurrAnn.SpecProb;
        }
        else if (NewAnn.columnHeaders[ScoreColumn].equals("F-Score"))
        {
        	NewScore = NewAnn.FScore;
        	CurrScore = CurrAnn.FScore;
        }
        else
        {
        	System.err.println("ERROR: Unsupported score type for p-Value computation!!");
        	return null;
        }
        
        if (NewScore < CurrScore)
        {
            if (LocalDebug)
            {
            	System.out.println("New Ann < CurrAnn["+MidIndex+"], "+NewAnn.SpecProb+" < "+CurrAnn.SpecProb);
            	Utils.WaitForEnter();
            }
            
            return InsertIncreasingOrder(CurrList, NewAnn, Start, MidIndex, ScoreColumn);
        }
        else if (NewScore > CurrScore)
        {
            if (LocalDebug)
            {
            	System.out.println("New Ann > CurrAnn["+MidIndex+"], "+NewAnn.SpecProb+" > "+CurrAnn.SpecProb);
            	Utils.WaitForEnter();
            }
            
            return InsertIncreasingOrder(CurrList, NewAnn, MidIndex+1, End, ScoreColumn);
        }
        else
        {
            if (LocalDebug)
            {
            	System.out.println("New Ann = CurrAnn["+MidIndex+"], "+NewAnn.SpecProb+" = "+CurrAnn.SpecProb);
            	Utils.WaitForEnter();
            }
            
            // On a tie, the new record goes at MidIndex, in front of the equal one. Inserting 0.3
            // into [0.1, 0.3, 0.5] gives [0.1, new 0.3, 0.3, 0.5].
            CurrList.add(MidIndex, NewAnn);
            return CurrList;
        }        
    }
    
    /**
     * Mirror of InsertIncreasingOrder for a list sorted descending, in which larger scores move
     * left. Trace: inserting 4 into F-Score [5, 3, 1] first tests index 1 (3), and since 4 > 3 the
     * range becomes [0,1). It then tests index 0 (5), and since 4 < 5 the range becomes [1,1), so
     * the new record lands at index 1, giving [5, 4, 3, 1].
     */
    private static ArrayList InsertDecreasingOrder(ArrayList CurrList, InspectAnnotation NewAnn, 
                                                   int Start, int End, int ScoreColumn)
    {    	
    	boolean LocalDebug = false;
    	
    	if (LocalDebug)
    		System.out.println("["+Start+"-"+End+"]");
    	
        if (Start == End)        
        {
            if (LocalDebug)
            {
            	System.out.println("Start = End ("+Start+"): adding NewAnn with value "+NewAnn.SpecProb+" here");
            	Utils.WaitForEnter();
            }
            
            CurrList.add(Start, NewAnn);
            return CurrList;
        }
    	
        
        int MidIndex = Start + ((End - Start) / 2);        
        InspectAnnotation CurrAnn = (InspectAnnotation) CurrList.get(MidIndex);
        
        double NewScore, CurrScore;
        
        if (NewAnn.columnHeaders[ScoreColumn].equals("SpecProb"))
        {
        	NewScore = NewAnn.SpecProb;
        	CurrScore = CurrAnn.SpecProb;
        }
        else if (NewAnn.columnHeaders[ScoreColumn].equals("F-Score"))
        {
        	NewScore = NewAnn.FScore;
        	CurrScore = CurrAnn.FScore;
        }
        else
        {
        	System.err.println("ERROR: Unsupported score type for p-Value computation!!");
        	return null;
        }

        if (NewScore > CurrScore)
        {
            if (LocalDebug)
            {
            	System.out.println("New Ann < CurrAnn["+MidIndex+"], "+NewAnn.SpecProb+" < "+CurrAnn.SpecProb);
            	Utils.WaitForEnter();
            }
            
            return InsertDecreasingOrder(CurrList, NewAnn, Start, MidIndex, ScoreColumn);
        }
        else if (NewScore < CurrScore)
        {
            if (LocalDebug)
            {
            	System.out.println("New Ann > CurrAnn["+MidIndex+"], "+NewAnn.SpecProb+" > "+CurrAnn.SpecProb);
            	Utils.WaitForEnter();
            }
            
            return InsertDecreasingOrder(CurrList, NewAnn, MidIndex+1, End, ScoreColumn);
        }
        else
        {
            if (LocalDebug)
            {
            	System.out.println("New Ann = CurrAnn["+MidIndex+"], "+NewAnn.SpecProb+" = "+CurrAnn.SpecProb);
            	Utils.WaitForEnter();
            }
            
            CurrList.add(MidIndex, NewAnn);
            return CurrList;
        }        
    }
    
    /**
     * Maps spectrum file and scan to the record with the highest MQScore. It returns null if the
     * file cannot be opened or a later read fails.
     */
    public static Hashtable LoadInspectResultsFileToHash(String File)
    {
        String Line;
        BufferedReader Reader;
    
        try
        {
            Reader = new BufferedReader(new FileReader(File));
            Line = Reader.readLine();
        }
        catch(Exception E)
        {
            System.err.println(E.getMessage());
            return null;
        }
    
        Hashtable Annotations = new Hashtable();
        String[] columnHeaders = null;
        
        while (Line != null)
        {
            if (Line.length() > 0 && Line.charAt(0) == '#')
            	columnHeaders = Line.substring(1).split("\t");

            if (Line.length() > 0 && Line.charAt(0) != '#')
            {
                InspectAnnotation NewAnnotation = new InspectAnnotation(Line, columnHeaders);
                NewAnnotation.OriginalFileName = File;
            	if (NewAnnotation.columnHeaders == null || Utils.FindStringInArray(NewAnnotation.columnHeaders, "OriginalFileName") < 0)
            		NewAnnotation.columnHeaders = Utils.appendToArray(NewAnnotation.columnHeaders, "OriginalFileName");
            	
                if (NewAnnotation.Length > 0)
                {
				    // Hash the spectrum/scan number                	
                	String fileName = Utils.GetBaseNameNoExtension(NewAnnotation.SpectrumFile); 
                	// The key is the Utils.GetBaseNameNoExtension value, then RESERVED_CHAR, then
                	// the slash-joined scans, so a name "run1" with scans {12, 13} gives
                	// "run1@12/13".
                	if (fileName.indexOf(RESERVED_CHAR) >= 0) ErrorThrower.ThrowErrorCustum(100, "Cannot hash file name '"+fileName+"' containing reserved char '"+RESERVED_CHAR+"'!");
    				String HashKey = fileName+RESERVED_CHAR+Utils.JoinIntArray(NewAnnotation.ScanNumber, "/");

                    if (Annotations.containsKey(HashKey))
                    {
                        // Already have this guy; replace if score is better
                        InspectAnnotation OldAnnotation = (InspectAnnotation) Annotations.get(HashKey);
                        
                        // The strict comparison means a later record with an equal MQScore does
                        // not replace the earlier one.
                        if (OldAnnotation.MQScore < NewAnnotation.MQScore)
                            Annotations.put(HashKey, NewAnnotation);
                    }
                    else
                        Annotations.put(HashKey, NewAnnotation); // don't have this guy yet; add
                }
            }
            
            try
            {
                Line = Reader.readLine();
            }
            catch(Exception E)
            {
                System.err.println(E.getMessage());
                return null;
            }
        }
       
        return Annotations;
    }
    
    /**
     * Maps each stripped peptide to the record with the lowest SpecProb. A record whose SpecProb
     * stayed at the -1 default beats any real value under this rule.
     */
    public static Hashtable LoadInspectResultsFileToPeptideHash(String File)
    {
        String Line;
        BufferedReader Reader;
    
        try
        {
            Reader = new BufferedReader(new FileReader(File));
            Line = Reader.readLine();
        }
        catch(Exception E)
        {
            System.err.println(E.getMessage());
            return null;
        }
    
        Hashtable Annotations = new Hashtable();
        String[] columnHeaders = null;
        
        while (Line != null)
        {
            if (Line.length() > 0 && Line.charAt(0) == '#')
            	columnHeaders = Line.substring(1).split("\t");
            
            if (Line.length() > 0 && Line.charAt(0) != '#')
            {
                InspectAnnotation NewAnnotation = new InspectAnnotation(Line, columnHeaders);
                NewAnnotation.OriginalFileName = File;
            	if (NewAnnotation.columnHeaders == null || Utils.FindStringInArray(NewAnnotation.columnHeaders, "OriginalFileName") < 0)
            		NewAnnotation.columnHeaders = Utils.appendToArray(NewAnnotation.columnHeaders, "OriginalFileName");
            	
                if (NewAnnotation.Length > 0)
                {
				    // Hash the peptide
				    String HashKey = NewAnnotation.Annotation;
                    if (Annotations.containsKey(HashKey))
                    {
                        // Already have this guy; replace if score is better
                        InspectAnnotation OldAnnotation = (InspectAnnotation) Annotations.get(HashKey);
                        
                        if (OldAnnotation.SpecProb > NewAnnotation.SpecProb)
                            Annotations.put(HashKey, NewAnnotation);
                    }
                    else
                        Annotations.put(HashKey, NewAnnotation); // don't have this guy yet; add
                }
            }
            
            try
            {
                Line = Reader.readLine();
            }
            catch(Exception E)
            {
                System.err.println(E.getMessage());
                return null;
            }
        }
       
        return Annotations;
    }    
    
    public static Hashtable LoadIntoProteinHashtable(String FileName)
    {
        BufferedReader buf = null;
		String Line = null;
		
		// Values are 2 elements; first being an ArrayList of the peptides and
		// the second being an integer of the number of spectra for this guy
		Hashtable Result = new Hashtable();
		
		try
		{
			buf = new BufferedReader(new FileReader(FileName));
			Line = buf.readLine();
		}
		catch(IOException E)
		{
			ErrorThrower.ThrowError(5, FileName);
		}
		
        String[] columnHeaders = null;
        
		// Lines are trimmed before the '#' test, and trimming also removes leading and trailing
		// tabs, so an edge cell that is empty disappears and the other cells shift position.
		while (Line != null) 
		{
			Line = Line.trim();
    		if (Line.length() == 0 || Line.charAt(0) == '#')
    		{
                if (Line.length() > 0 && Line.charAt(0) == '#')
                	columnHeaders = Line.substring(1).split("\t");

    			try
    			{
        			Line = buf.readLine();
    			}
    			catch(IOException E)
    			{
    				ErrorThrower.ThrowError(7, FileName);
    			}
        		continue;
    		}
    		
			String[] Bits = Line.split("\t");
			String ProteinName, Peptide;
			if (columnHeaders == null)
			{
				ProteinName = Bits[InspectColumns.ProteinName];
				Peptide = Bits[InspectColumns.Annotation];
			}
			else
			{
				ProteinName = Bits[Utils.FindStringInArray(columnHeaders, "Protein")];
				Peptide = Bits[Utils.FindStringInArray(columnHeaders, "Annotation")];
			}
			
			// Trace: protein P on three lines with annotation cells "K.AB.C", "K.AB.C" and
			// "R.DE.F" ends as {[K.AB.C, R.DE.F], 3}. The peptide list holds the raw flanked cells
			// without duplicates, while the count includes every line.
			if (Result.containsKey(ProteinName))
			{
				// Add anns but only if we haven't seen this peptide before
				Object[] Value = (Object[]) Result.get(ProteinName);
				if (((ArrayList)Value[0]).contains(Peptide) == false)
					((ArrayList)Value[0]).add(Peptide);
				// Increment spec count
				int NewSpecCount = ((Integer)Value[1]).intValue()+1;
				// The same Object[] is updated in place, so the put below re-stores the entry the
				// table already holds.
				Value[1] = new Integer(NewSpecCount);
				Result.put(ProteinName, Value);
			}
			else
			{
				// Put in new record with one spectrum
				Object[] Value = new Object[2];
				Value[0] = new ArrayList();
				((ArrayList)Value[0]).add(Peptide);
				Value[1] = new Integer(1);
				Result.put(ProteinName, Value);
			}

			try
			{
    			Line = buf.readLine();
			}
			catch(IOException E)
			{
				ErrorThrower.ThrowError(7, FileName);
			}
		}
		
		try
		{
			buf.close();
		}
		catch(IOException E)
		{
			ErrorThrower.ThrowError(8, FileName);
		}
		
		return Result;
    }
    
    /**
     * Copies in list order. Every element must be an InspectAnnotation or the cast throws
     * ClassCastException.
     */
    public static InspectAnnotation[] ArrayListToList(ArrayList Old)
    {
        InspectAnnotation[] Ret = new InspectAnnotation[Old.size()];
        for (int i=0; i<Old.size(); i++)
        	Ret[i] = (InspectAnnotation) Old.get(i);
    
        return Ret;
    }
    
    // Use whenever comparing an InspectAnnotation from a File (missing
    // spectrum file) to one created from memory (no spectrum file)
    public boolean compareToNoSpecFile(InspectAnnotation Ann)
    {
    	// Arrays.equals treats two null arrays as equal and otherwise compares length and every
    	// element. SpectrumFile is left out of the comparison on purpose.
    	if (!java.util.Arrays.equals(this.ScanNumber, Ann.ScanNumber))
    		return false;
    	
    	if (this.AnnotationWithFlanking.compareTo(Ann.AnnotationWithFlanking) != 0)
    		return false;

    	if (this.Charge != Ann.Charge)
    		return false;

    	// The doubles are compared with exact ==, so a NaN in MQScore, FDR or SpecProb never
    	// matches, not even against another NaN.
    	if (this.MQScore != Ann.MQScore)
    		return false;

    	if (this.FDR != Ann.FDR)
    		return false;

    	if (this.SpecProb != Ann.SpecProb)
    		return false;
    	
    	return true;
    }
    
    // Use whenever comparing an InspectAnnotation from a File (missing
    // spectrum file) to one created from memory (no spectrum file)
    public static int indexOfNoSpecFile(InspectAnnotation[] CurrList, InspectAnnotation CurrAnn)
    {
    	// A linear scan that returns the first matching index, skips null slots, and returns -1
    	// when nothing matches.
    	for (int i=0; i<CurrList.length; i++)
    	{
    		if (CurrList[i] != null && CurrList[i].compareToNoSpecFile(CurrAnn))
    			return i;
    	}
    	
    	return -1;
    }
    
    /**
     * Emits one cell per entry of columnHeaders, in that order, choosing the field by column name.
     * An unrecognized name, such as "UnModdedAnnotation" in HeaderLineDefault, produces an empty
     * cell, so the cell count always equals the header count. Some fields answer to two names, for
     * example "Intensity" and "Instensity", or "SearchDB" and "SearchedDB".
     */
    @Override
    public String toString()
    {
        String Ret = "";
        for(int i =0; i< columnHeaders.length; i++){
        	if(columnHeaders[i].equals("SpectrumFile")) Ret += SpectrumFile + "\t";
            else if (columnHeaders[i].equals("Scan#")) Ret += Utils.JoinIntArray(ScanNumber, "/") + "\t";
            else if(columnHeaders[i].equals("Annotation")) Ret += AnnotationWithFlanking + "\t";
            else if(columnHeaders[i].equals("Protein")) Ret += ProteinName + "\t";
            else if(columnHeaders[i].equals("Charge")) Ret += Charge + "\t";
            else if(columnHeaders[i].equals("MQScore")) Ret += MQScore + "\t";
            else if(columnHeaders[i].equals("Length")) Ret += Length + "\t";
            else if(columnHeaders[i].equals("TotalPRMScore")) Ret += TotalPRMScore + "\t";
            else if(columnHeaders[i].equals("MedianPRMScore")) Ret += MedianPRMScore + "\t";
            else if(columnHeaders[i].equals("FractionY")) Ret += FractionY + "\t";
            else if(columnHeaders[i].equals("FractionB")) Ret += FractionB + "\t";
            else if(columnHeaders[i].equals("Intensity") || columnHeaders[i].equals("Instensity")) Ret += Intensity + "\t";
            else if(columnHeaders[i].equals("NTT")) Ret += NTT + "\t";
            else if(columnHeaders[i].equals("p-value") || columnHeaders[i].equals("InspectFDR")) Ret += FDR + "\t";
            else if(columnHeaders[i].equals("F-Score"))  Ret += FScore + "\t";
            else if(columnHeaders[i].equals("DeltaScore"))  Ret += DeltaScoreAny + "\t";
            else if(columnHeaders[i].equals("DeltaScoreOther"))  Ret += DeltaScore + "\t";
            else if(columnHeaders[i].equals("RecordNumber")) Ret += ProteinID + "\t";
            else if(columnHeaders[i].equals("DBFilePos")) Ret += TrieDBPos + "\t";
            else if(columnHeaders[i].equals("SpecFilePos")) Ret += SpecFileOffset + "\t";
            else if(columnHeaders[i].equals("FileMZ") || columnHeaders[i].equals("PrecursorMZ")) Ret += ParentMZ + "\t";
            else if(columnHeaders[i].equals("MZError") || columnHeaders[i].equals("PrecursorMZError")) Ret += MZError + "\t";
            else if(columnHeaders[i].equals("Chromosome")) Ret += Chromosome + "\t";
            else if(columnHeaders[i].equals("Strand")) Ret += Strand + "\t";
            else if(columnHeaders[i].equals("GenomicPos")) Ret += GenomicPos + "\t";
            else if(columnHeaders[i].equals("SplicedSequence")) Ret += SplicedSequence + "\t";
            else if(columnHeaders[i].equals("Splices")) Ret += Splices + "\t";
            else if(columnHeaders[i].equals("SearchDB") || columnHeaders[i].equals("SearchedDB")) Ret += SearchDB + "\t";
            else if (columnHeaders[i].equals("OriginalFile") || columnHeaders[i].equals("OriginalFileName")) Ret += OriginalFileName + "\t";
            else if (columnHeaders[i].equals("LocalFDR")) Ret += LocalFDR + "\t";
            else if(columnHeaders[i].equals("DeltaKnown")) Ret += DeltaKnown + "\t";
            else if(columnHeaders[i].equals("DeltaKnownAnn")) Ret += DeltaKnownAnn + "\t";
            else if (columnHeaders[i].equals("IsNovel")) Ret += IsNovel + "\t";
            else if (columnHeaders[i].equals("SpecProb")) Ret += SpecProb + "\t";
            else if (columnHeaders[i].equals("SpecIndex")) Ret += (SpecIndex == null ? null : Utils.JoinIntArray(SpecIndex, "/")) + "\t";
            else Ret += "\t";            
        }
        // Drops the tab after the last cell, which needs columnHeaders to hold at least one name.
        return Ret.substring(0, Ret.length()-1);
    }
    /**
     * Writes the record under header-name-only column names, with fixed placeholders "NA", "0" and
     * "1" for the fragmentation method, the two score columns, P-value and PepFDR. Both
     * "SpecIndex" and "Scan#" print ScanNumber. A name missing from this list adds no cell at all,
     * so the output can hold fewer cells than the header list.
     */
    public String toStringMSGFDBFormat()
    {
        String Ret = "";
        for(int i =0; i< columnHeaders.length; i++){
        	if(columnHeaders[i].equals("SpecFile")) Ret += SpectrumFile + "\t";
        	else if (columnHeaders[i].equals("SpecIndex")) Ret += Utils.JoinIntArray(ScanNumber, "/") + "\t";
        	else if (columnHeaders[i].equals("Scan#")) Ret += Utils.JoinIntArray(ScanNumber, "/") + "\t";
        	else if (columnHeaders[i].equals("FragMethod")) Ret += "NA" + "\t";
            else if(columnHeaders[i].equals("FileMZ") || columnHeaders[i].equals("Precursor")) Ret += ParentMZ + "\t";
            else if(columnHeaders[i].equals("PMError(ppm)") || columnHeaders[i].equals("PMError(Da)")) Ret += MZError + "\t";
            else if(columnHeaders[i].equals("Charge")) Ret += Charge + "\t";
        	else if(columnHeaders[i].equals("Peptide")) Ret += AnnotationWithFlanking + "\t";
            else if(columnHeaders[i].equals("Protein")) Ret += ProteinName + "\t";
            else if(columnHeaders[i].equals("DeNovoScore")) Ret += "0" + "\t";
            else if(columnHeaders[i].equals("MSGFScore")) Ret += "0" + "\t";
            else if (columnHeaders[i].equals("SpecProb")) Ret += SpecProb + "\t";
            else if (columnHeaders[i].equals("P-value") || columnHeaders[i].equals("p-value")) Ret += "0" + "\t";
            else if (columnHeaders[i].equals("FDR"))Ret += FDR  + "\t";
            else if(columnHeaders[i].equals("PepFDR")) Ret += "1" + "\t";
            else if(columnHeaders[i].equals("SplicedSequence")) Ret += SplicedSequence + "\t";
            else if(columnHeaders[i].equals("Splices")) Ret += Splices + "\t";
            else if(columnHeaders[i].equals("IsNovel")) Ret += IsNovel + "\t";
        }
        return Ret.substring(0, Ret.length()-1);
    }

    /**
     * Writes the first 20 positional fields unconditionally. Each later group is added only if the
     * header list names one of its columns, for example "PrecursorMZ" or "FileMZ" for the two m/z
     * cells.
     */
    public String toStringMinimalOld()
    {
        String Ret = "";
        
        Ret += this.SpectrumFile + "\t" + Utils.JoinIntArray(this.ScanNumber, "/") + "\t" +
               this.AnnotationWithFlanking + "\t" + this.ProteinName + "\t";
        Ret += this.Charge + "\t" + this.MQScore + "\t" + this.Length + "\t" +
               this.TotalPRMScore + "\t" + this.MedianPRMScore + "\t";
        Ret += this.FractionY + "\t" + this.FractionB + "\t" +
               this.Intensity + "\t" + this.NTT + "\t";
        Ret += this.FDR + "\t" + this.FScore + "\t" + this.DeltaScoreAny + "\t" +
               this.DeltaScore + "\t" + this.ProteinID + "\t" + this.TrieDBPos + "\t";
        Ret += SpecFileOffset;
        
        if (Utils.FindStringInArray(columnHeaders, "PrecursorMZ") >= 0 || Utils.FindStringInArray(columnHeaders, "FileMZ") >= 0)
        {
	        // If we have parentmz, output it; otherwise, output space-tab-space
	        if (this.ParentMZ != 0)
	            Ret += "\t" + this.ParentMZ + "\t" + this.MZError;
	        else
	            Ret += "\t \t ";
        }
        
        if (Utils.FindStringInArray(columnHeaders, "Chromosome") >= 0)
        {
	        Ret += "\t" + this.Chromosome;
	        Ret += "\t" + Strand;
	        Ret += "\t" + this.GenomicPos;
	        Ret += "\t" + this.SplicedSequence;
	        Ret += "\t" + this.Splices;
	        Ret += "\t" + this.SearchDB;
        }       
        
        if (Utils.FindStringInArray(columnHeaders, "OriginalFile") >= 0)
		{
			Ret += "\t" + OriginalFileName;
		}
			
		if (Utils.FindStringInArray(columnHeaders, "LocalFDR") >= 0)
		{
			// A LocalFDR still at -1 becomes an empty cell, which keeps the column in place.
			if (this.LocalFDR != -1)
				Ret += "\t" + this.LocalFDR;
			else
				Ret += "\t";
		}

		if (Utils.FindStringInArray(columnHeaders, "DeltaKnown") >= 0)
		{
	        if (this.DeltaKnown != Double.NaN)
	            Ret += "\t" + this.DeltaKnown;
	        else
	            Ret += "\t";
	        
	        if (this.DeltaKnownAnn != null)
	            Ret += "\t" + this.DeltaKnownAnn;
	        else
	            Ret += "\t";
		}

		if (Utils.FindStringInArray(columnHeaders, "IsNovel") >= 0)
			Ret += "\t" + IsNovel;

		// A SpecProb of -1 adds no cell at all, so the row is one cell shorter than its header
		// list.
		if (Utils.FindStringInArray(columnHeaders, "SpecProb") >= 0 && this.SpecProb != -1)
	        Ret += "\t" + this.SpecProb;
        
        if (Utils.FindStringInArray(columnHeaders, "SpecIndex") >= 0)
	        Ret += "\t" + (SpecIndex == null ? null : Utils.JoinIntArray(SpecIndex, "/"));
        
        return Ret;
    }
    
    /**
     * Rebuilds an 11-cell short-layout row. The Score cell is copied from OriginalLine, ScanNumber
     * fills both scan cells, and FDR is appended as the last cell.
     */
    public String toJackFormatString()
    {
    	String ret = "";
		String[] Bits = OriginalLine.split("\t");
    	
    	ret += this.SpectrumFile+"\t"+Utils.JoinIntArray(this.ScanNumber, "/")+"\t"+Utils.JoinIntArray(this.ScanNumber, "/")+"\t"+Bits[JackFormatColumns.Score]+"\t";
    	ret += this.AnnotationWithFlanking+"\t"+this.Charge+"\t"+SourceProgram+"\t"+this.SpecProb+"\t"+
    		this.ProteinName+"\t";
    	ret += this.FDR;
    	
    	return ret;
    }

    /**
     * An original line of exactly 10 cells is written back in the short layout. Any other line
     * gets the full 34-cell positional row, or 33 cells when SpecProb is -1, in the same order as
     * SplicedHeaderLineDefault or SplicedHeaderLineNoSpecProbDefault. Because split drops trailing
     * empty cells, an 11-cell short line falls through to the full row.
     */
    public String toStringOld()
    {
    	// Check if we need to output in jack's format
    	String[] Bits = OriginalLine.split("\t");
    	if (Bits.length == JackFormatColumns.MinElements)
    		return toJackFormatString();
    	
        String Ret = "";
        
        Ret += this.SpectrumFile + "\t" + Utils.JoinIntArray(this.ScanNumber, "/") + "\t" +
               this.AnnotationWithFlanking + "\t" + this.ProteinName + "\t";
        Ret += this.Charge + "\t" + this.MQScore + "\t" + this.Length + "\t" +
               this.TotalPRMScore + "\t" + this.MedianPRMScore + "\t";
        Ret += this.FractionY + "\t" + this.FractionB + "\t" +
               this.Intensity + "\t" + this.NTT + "\t";
        Ret += this.FDR + "\t" + this.FScore + "\t" + this.DeltaScoreAny + "\t" +
               this.DeltaScore + "\t" + this.ProteinID + "\t" + this.TrieDBPos + "\t";
        Ret += SpecFileOffset;
        
        // If we have parentmz, output it; otherwise, output space-tab-space
        if (this.ParentMZ != 0)
            Ret += "\t" + this.ParentMZ + "\t" + this.MZError;
        else
            Ret += "\t \t ";
        
        Ret += "\t" + this.Chromosome;
        Ret += "\t" + Strand;
        Ret += "\t" + this.GenomicPos;
        Ret += "\t" + this.SplicedSequence;
        Ret += "\t" + this.Splices;
        Ret += "\t" + this.SearchDB;
        Ret += "\t" + OriginalFileName;
        if (this.LocalFDR != -1)
        	Ret += "\t" + this.LocalFDR;
        else
        	Ret += "\t";

        if (this.DeltaKnown != Double.NaN)
            Ret += "\t" + this.DeltaKnown;
        else
            Ret += "\t";
        if (this.DeltaKnownAnn != null)
            Ret += "\t" + this.DeltaKnownAnn;
        else
            Ret += "\t";

    	Ret += "\t" + IsNovel;    	
		if (this.SpecProb != -1)
			Ret += "\t" + this.SpecProb;
        
        return Ret;
    }
    
    // Loads all the Inspect annotations in a set of files and puts hash key (SpecFileName@ScanNumber)
    // mapping to true
    public static Hashtable LoadInspectAnnotationsIntoSpecHash(String[] files)
    {
        Hashtable ret = new Hashtable();
        
        BufferedReader buf = null;
        String Line = null;
        
        for (int i=0; i<files.length; i++)
        {        
        	try
        	{
        		buf = new BufferedReader(new FileReader(files[i]));
                Line = buf.readLine();
            }
        	catch(IOException E)
        	{
                ErrorThrower.ThrowError(5, files[i]);
            }
              
            String[] columnHeaders = null;
        	while (Line != null) 
        	{
        		Line = Line.trim();
        		if (Line.length() == 0 || Line.charAt(0) == '#')
        		{
	                if (Line.length() > 0 && Line.charAt(0) == '#')
	                	columnHeaders = Line.substring(1).split("\t");
        			try
        			{
	        			Line = buf.readLine();
        			}
        			catch(IOException E)
        			{
        				ErrorThrower.ThrowError(7, files[i]);
        			}
	        		continue;
        		}
        		
        		String[] Bits = Line.split("\t");
            	
            	// Hash the spectrum/scan number
            	String sFile = null;
            	if (columnHeaders == null)
            		sFile = Bits[InspectColumns.SpectrumFile];
            	else
            		sFile = Bits[Utils.FindStringInArray(columnHeaders, "SpectrumFile")];
            	
            	// The key joins the Utils.GetBaseName value with the raw Scan# cell, so a
            	// multi-scan cell stays one key, such as the base name, "@" and "12/13". The
            	// Boolean values carry no meaning, since only the key set is used.
            	String fileName = Utils.GetBaseName(sFile);
            	if (fileName.indexOf(RESERVED_CHAR) >= 0) ErrorThrower.ThrowErrorCustum(100, "Cannot hash file with reserved char '@'!");

            	String scanNumber;
            	if (columnHeaders == null)
            		scanNumber = Bits[InspectColumns.ScanNumber];
            	else
            		scanNumber = Bits[Utils.FindStringInArray(columnHeaders, "Scan#")];
            	
            	String hashKey = fileName+RESERVED_CHAR+scanNumber;
            			
            	ret.put(hashKey, new Boolean(true));
            	    					                	
            	try
            	{
        			Line = buf.readLine();
            	}
            	catch(IOException E)
            	{
            			ErrorThrower.ThrowError(7, files[i]);
            	}
            }
    
            try
            {
                buf.close();
            }
            catch(IOException E)
            {
                ErrorThrower.ThrowError(8, files[i]);
            }
        }
    	                    
        return ret;
    }
       
    // Loads all the Inspect annotations in either a file or a directory 
    // and maps Spectrum File and scan number to the annotation
    public static Hashtable LoadInspectAnnotationsIntoSpec2PeptideHash(String Dir)
    {
        Hashtable ret = new Hashtable();
        
        BufferedReader buf = null;
        String Line = null;
        
        String[] files;
        if (Utils.IsDir(Dir))
        	files = Utils.ListDir(Dir);
        else
        {
        	files = new String[1];
        	files[0] = Dir;
        }
        
        return LoadInspectAnnotationsIntoSpec2PeptideHash(files);
    }
    
    // Loads all the Inspect annotations in a set of files and maps Spectrum File and scan number to the annotation
    public static Hashtable LoadInspectAnnotationsIntoSpec2PeptideHash(String[] files)
    {
        Hashtable ret = new Hashtable();
        
        BufferedReader buf = null;
        String Line = null;
        
        for (int i=0; i<files.length; i++)
        {        
        	try
        	{
        		buf = new BufferedReader(new FileReader(files[i]));
                Line = buf.readLine();
            }
        	catch(IOException E)
        	{
                ErrorThrower.ThrowError(5, files[i]);
            }
              
            String[] columnHeaders = null;
        	while (Line != null) 
        	{
        		Line = Line.trim();
        		if (Line.length() == 0 || Line.charAt(0) == '#')
        		{
	                if (Line.length() > 0 && Line.charAt(0) == '#')
	                	columnHeaders = Line.substring(1).split("\t");
        			try
        			{
	        			Line = buf.readLine();
        			}
        			catch(IOException E)
        			{
        				ErrorThrower.ThrowError(7, files[i]);
        			}
	        		continue;
        		}
        		
        		String[] Bits = Line.split("\t");
            	
            	// Hash the spectrum/scan number
            	String sFile = null;
            	if (columnHeaders == null)
            		sFile = Bits[InspectColumns.SpectrumFile];
            	else
            		sFile = Bits[Utils.FindStringInArray(columnHeaders, "SpectrumFile")];
            	
            	String fileName = Utils.GetBaseName(sFile);
            	if (fileName.indexOf(RESERVED_CHAR) >= 0) ErrorThrower.ThrowErrorCustum(100, "Cannot hash file with reserved char '@'!");
            	
            	String scanNumber;
            	if (columnHeaders == null)
            		scanNumber = Bits[InspectColumns.ScanNumber];
            	else
            		scanNumber = Bits[Utils.FindStringInArray(columnHeaders, "Scan#")];
            	
            	String hashKey = fileName+RESERVED_CHAR+scanNumber;

            	String Ann;
            	if (columnHeaders == null)
            		Ann = Bits[InspectColumns.Annotation];
            	else
            		Ann = Bits[Utils.FindStringInArray(columnHeaders, "Annotation")];
            	
            	if (ret.containsKey(hashKey) == false)
            		ret.put(hashKey, Ann);
            	
            	try
            	{
        			Line = buf.readLine();
            	}
            	catch(IOException E)
            	{	
            		ErrorThrower.ThrowError(7, files[i]);
            	}
            }
    
            try
            {
                buf.close();
            }
            catch(IOException E)
            {
                ErrorThrower.ThrowError(8, files[i]);
            }
        }
    	                    
        return ret;
    }
  
    /**
     * Writes a few fields and the toString row to standard output, and relies on columnHeaders
     * being set.
     */
    public void DebugPrint()
    {
    	System.out.println("FileName: "+SpectrumFile+" Scan: "+ScanNumber);
    	System.out.println("Peptide: "+Annotation);
    	System.out.println(toString());
    	System.out.println("SpecProb: "+SpecProb);
    }
    
    // Loads all the Inspect annotations in a set of files and stores a hashtable that maps
    // Spectrum File :: Scan Number to (String[]) an array that contains peptide AND score
    public static Hashtable LoadInspectAnnotationsIntoSpec2PeptideAndScoreHash(String[] files)
    {
        Hashtable ret = new Hashtable();
        
        BufferedReader buf = null;
        String Line = null;
        
        for (int i=0; i<files.length; i++)
        {        
        	try
        	{
        		buf = new BufferedReader(new FileReader(files[i]));
                Line = buf.readLine();
            }
        	catch(IOException E)
        	{
                ErrorThrower.ThrowError(5, files[i]);
            }
              
            String[] columnHeaders = null;
        	while (Line != null) 
        	{
        		Line = Line.trim();
        		if (Line.length() == 0 || Line.charAt(0) == '#')
        		{
	                if (Line.length() > 0 && Line.charAt(0) == '#')
	                	columnHeaders = Line.substring(1).split("\t");
        			try
        			{
	        			Line = buf.readLine();
        			}
        			catch(IOException E)
        			{
        				ErrorThrower.ThrowError(7, files[i]);
        			}
	        		continue;
        		}
        		
        		String[] Bits = Line.split("\t");
            	
            	// Hash the spectrum/scan number
            	String sFile = null;
            	if (columnHeaders == null)
            		sFile = Bits[InspectColumns.SpectrumFile];
            	else
            		sFile = Bits[Utils.FindStringInArray(columnHeaders, "SpectrumFile")];
            	
            	String fileName = Utils.GetBaseName(sFile);
            	
            	String scanNumber;
            	if (columnHeaders == null)
            		scanNumber = Bits[InspectColumns.ScanNumber];
            	else
            		scanNumber = Bits[Utils.FindStringInArray(columnHeaders, "Scan#")];

            	if (fileName.indexOf(RESERVED_CHAR) >= 0) ErrorThrower.ThrowErrorCustum(100, "Cannot hash file with reserved char '@'!");
            	
            	String hashKey = fileName+RESERVED_CHAR+scanNumber;

            	String[] val = new String[2];
            	String Ann;
            	if (columnHeaders == null)
            		Ann = Bits[InspectColumns.Annotation];
            	else
            		Ann = Bits[Utils.FindStringInArray(columnHeaders, "Annotation")];
            	
            	String score;
            	if (columnHeaders == null)
            		score = Bits[InspectColumns.MQScore];
            	else
            		score = Bits[Utils.FindStringInArray(columnHeaders, "MQScore")];
            	
            	val[0] = Ann;
            	val[1] = score;
            	
            	if (ret.containsKey(hashKey) == false)
            		ret.put(hashKey, val);
            	
            	try
            	{
        			Line = buf.readLine();
            	}
            	catch(IOException E)
            	{	
            		ErrorThrower.ThrowError(7, files[i]);
            	}
            }
    
            try
            {
                buf.close();
            }
            catch(IOException E)
            {
                ErrorThrower.ThrowError(8, files[i]);
            }
        }
    	                    
        return ret;
    }
  
        
    // Loads all the Inspect annotations in a file and stores a hashtable that maps
    // each spectrum file name to the sorted scan numbers annotated in it
    public static Hashtable GetAllAnnotatedScanNums(String fileName)
    {
        String Line;
    
        Hashtable map = new Hashtable();
        
        BufferedReader buf = null;
        Line = null;
        	
    	try
    	{
    		buf = new BufferedReader(new FileReader(fileName));
            Line = buf.readLine();
        }
    	catch(IOException E)
    	{
            ErrorThrower.ThrowError(5, fileName);
        }
          
        String[] columnHeaders = null;
        
    	while (Line != null) 
    	{
    		Line = Line.trim();
    		if (Line.length() == 0 || Line.charAt(0) == '#')
    		{
                if (Line.length() > 0 && Line.charAt(0) == '#')
                	columnHeaders = Line.substring(1).split("\t");
    			try
    			{
        			Line = buf.readLine();
    			}
    			catch(IOException E)
    			{
    				ErrorThrower.ThrowError(7, fileName);
    			}
        		continue;
    		}
    		
    		String[] Bits = Line.split("\t");
        	
        	// Hash the spectrum
        	String sFile = null;
        	if (columnHeaders == null)
        		sFile = Bits[InspectColumns.SpectrumFile];
        	else
        		sFile = Bits[Utils.FindStringInArray(columnHeaders, "SpectrumFile")];
        	
        	String specFile = Utils.GetBaseName(sFile);
        	
        	// Hash the scan number            	
        	String scanNumber;
        	if (columnHeaders == null)
        		scanNumber = Bits[InspectColumns.ScanNumber];
        	else
        		scanNumber = Bits[Utils.FindStringInArray(columnHeaders, "Scan#")];

        	// Scan lists are kept as ArrayLists while reading and converted to int[] afterwards,
        	// since lines for one file can arrive in any order.
        	ArrayList scanNums = null;
        	
        	if (map.containsKey(specFile))
        		scanNums = (ArrayList) map.get(specFile);
        	else
        		scanNums = new ArrayList();
        	
        	// Each piece of a slash-separated cell is inserted on its own, so lines with scans "7"
        	// and then "3/4" build [3, 4, 7] through Utils.InsertInAscendingOrder.
        	for (String s : scanNumber.split("/"))
        		Utils.InsertInAscendingOrder(scanNums, Integer.parseInt(s));
        	map.put(specFile, scanNums); 
        	                    
        	try
        	{
    			Line = buf.readLine();
        	}
        	catch(IOException E)
        	{		
        		ErrorThrower.ThrowError(7, fileName);
        	}
        }
    
        try
        {
            buf.close();
        }
        catch(IOException E)
        {
            ErrorThrower.ThrowError(8, fileName);
        }
        
        // Replaces each list with an int[] in place. Putting to existing keys does not add keys,
        // so the enumeration still covers every file once.
        Enumeration E = map.keys();
    	
        while (E.hasMoreElements())
        {
        	String f = (String) E.nextElement();
        	ArrayList scans = (ArrayList) map.get(f);
        	int[] scanList = Utils.ConvertArraylistToIntArray(scans);
        	map.put(f, scanList);
        }
        
        return map;
    }
    
    
    // Loads all the Inspect annotations in a file and stores a hashtable that maps
    // each spectrum file name to the sorted scan numbers annotated in it,
    // but only if the unmodified peptide is in the given list
    public static Hashtable GetAllAnnotatedScanNumsWithPeptides(String fileName, ArrayList peptideList)
    {
        String Line;
    
        Hashtable map = new Hashtable();
        
        BufferedReader buf = null;
        Line = null;
        	
    	try
    	{
    		buf = new BufferedReader(new FileReader(fileName));
            Line = buf.readLine();
        }
    	catch(IOException E)
    	{
            ErrorThrower.ThrowError(5, fileName);
        }
          
        String[] columnHeaders = null;
        
    	while (Line != null) 
    	{
    		Line = Line.trim();
    		if (Line.length() == 0 || Line.charAt(0) == '#')
    		{
                if (Line.length() > 0 && Line.charAt(0) == '#')
                	columnHeaders = Line.substring(1).split("\t");
    			try
    			{
        			Line = buf.readLine();
    			}
    			catch(IOException E)
    			{
    				ErrorThrower.ThrowError(7, fileName);
    			}
        		continue;
    		}
    		
    		String[] Bits = Line.split("\t");
        	
        	// Hash the spectrum
        	String sFile = null;
        	if (columnHeaders == null)
        		sFile = Bits[InspectColumns.SpectrumFile];
        	else
        		sFile = Bits[Utils.FindStringInArray(columnHeaders, "SpectrumFile")];
        	
        	String specFile = Utils.GetBaseName(sFile);
        	
        	// Hash the scan number            	
        	String scanNumber;
        	if (columnHeaders == null)
        		scanNumber = Bits[InspectColumns.ScanNumber];
        	else
        		scanNumber = Bits[Utils.FindStringInArray(columnHeaders, "Scan#")];
        	
        	String ann;
        	if (columnHeaders == null)
        		ann = Bits[InspectColumns.Annotation];
        	else
        		ann = Bits[Utils.FindStringInArray(columnHeaders, "Annotation")];
        	
        	String peptide = Utils.GetUnModded(ann);
        	
        	// A line whose peptide is not listed must read the next line itself before continue,
        	// or the loop would repeat it.
        	if (peptideList.contains(peptide) == false)
        	{
        		try
            	{
        			Line = buf.readLine();
            	}
            	catch(IOException E)
            	{		
            		ErrorThrower.ThrowError(7, fileName);
            	}
        		continue;
        	}
        		
        	ArrayList scanNums = null;
        	
        	if (map.containsKey(specFile))
        		scanNums = (ArrayList) map.get(specFile);
        	else
        		scanNums = new ArrayList();
        	
        	for (String s : scanNumber.split("/"))
        		Utils.InsertInAscendingOrder(scanNums, Integer.parseInt(s));
        	map.put(specFile, scanNums); 
        	                    
        	try
        	{
    			Line = buf.readLine();
        	}
        	catch(IOException E)
        	{		
        		ErrorThrower.ThrowError(7, fileName);
        	}
        }
    
        try
        {
            buf.close();
        }
        catch(IOException E)
        {
            ErrorThrower.ThrowError(8, fileName);
        }
        
        Enumeration E = map.keys();
    	
        while (E.hasMoreElements())
        {
        	String f = (String) E.nextElement();
        	ArrayList scans = (ArrayList) map.get(f);
        	int[] scanList = Utils.ConvertArraylistToIntArray(scans);
        	map.put(f, scanList);
        }
        
        return map;
    }
    
    
    /**
     * Maps each peptide, with flanking characters cut, to the distinct base names of the spectrum
     * files it was found in, across all files in order.
     */
    public static Hashtable LoadInspectResultsPep2FileNameHash(String[] files)
    {
        Hashtable ret = new Hashtable();
        
        BufferedReader buf = null;
        String Line = null;
        
        for (int i=0; i<files.length; i++)
        {        
        	try
        	{
        		buf = new BufferedReader(new FileReader(files[i]));
                Line = buf.readLine();
            }
        	catch(IOException E)
        	{
                ErrorThrower.ThrowError(5, files[i]);
            }
              
            String[] columnHeaders = null;
        	while (Line != null) 
        	{
        		Line = Line.trim();
        		if (Line.length() == 0 || Line.charAt(0) == '#')
        		{
	                if (Line.length() > 0 && Line.charAt(0) == '#')
	                	columnHeaders = Line.substring(1).split("\t");
        			try
        			{
	        			Line = buf.readLine();
        			}
        			catch(IOException E)
        			{
        				ErrorThrower.ThrowError(7, files[i]);
        			}
	        		continue;
        		}
        		
        		String[] Bits = Line.split("\t");
            	
            	// map peptide => spectrum file names
            	String sFile = null;
            	if (columnHeaders == null)
            		sFile = Bits[InspectColumns.SpectrumFile];
            	else
            		sFile = Bits[Utils.FindStringInArray(columnHeaders, "SpectrumFile")];
            	
            	String fileName = Utils.GetBaseName(sFile);

            	String ann;
            	if (columnHeaders == null)
            		ann = Bits[InspectColumns.Annotation];
            	else
            		ann = Bits[Utils.FindStringInArray(columnHeaders, "Annotation")];
            	
            	// Only a cell that contains a dot is cut by two characters at each end, so
            	// "K.PEPTIDE.R" becomes "PEPTIDE", while a bare "PEPTIDE" is kept as is.
            	if (ann.indexOf('.') >= 0)
            		ann = ann.substring(2, ann.length()-2);
            	
            	String hashKey = ann;
            	
    			String val = fileName;
    			ArrayList fileNames = null;
    			// The same list object is reused for a known peptide. Its contains check keeps
    			// file names distinct, in first-seen order.
    			if (ret.containsKey(hashKey) == false)
    				fileNames = new ArrayList();
    			else
    				fileNames = (ArrayList) ret.get(hashKey);
    				
    			if (fileNames.contains(val) == false)
    				fileNames.add(val);
    			
            	ret.put(hashKey, fileNames);
            	
            	try
            	{
        			Line = buf.readLine();
            	}
            	catch(IOException E)
            	{
            			ErrorThrower.ThrowError(7, files[i]);
            	}
            }
    
            try
            {
                buf.close();
            }
            catch(IOException E)
            {
                ErrorThrower.ThrowError(8, files[i]);
            }
        }
    	                    
        return ret;
    }
    
    /**
     * Loads a file through the header-name-only layout, keeping records with Length above zero and
     * FDR at or below FDRcutoff. It returns null if the file cannot be opened or a later read
     * fails.
     */
    public static InspectAnnotation[] LoadMSGFDBResultsFile(String fileName, double FDRcutoff)
    {
        BufferedReader Reader = null;
        boolean LocalDebug = false;
        String Line;
        try
        {
            Reader = new BufferedReader(new FileReader(fileName));
            Line = Reader.readLine();
        }
        catch(Exception E)
        {
            System.err.println(E.getMessage());
            return null;
        }

        if (LocalDebug)         System.out.println("Loading MSGFDB results from "+fileName);

        ArrayList Annotations = new ArrayList();
        String[] columnHeaders = null;
        
        while (Line != null)
        {
            if (Line.length() > 0 && Line.charAt(0) == '#')
            	columnHeaders = Line.substring(1).split("\t");
            
            if (Line.length() > 0 && Line.charAt(0) != '#')
            {
                if (LocalDebug)
                {
                    System.out.println("Adding annotation:");
                    System.out.println(Line);
                }
                
                InspectAnnotation NewAnnotation = new InspectAnnotation(Line, true, columnHeaders);
                
                // The constructor sets FDR to 1 when it cannot parse the value, so any cutoff
                // below 1 also drops those lines.
                if (NewAnnotation.Length > 0 && NewAnnotation.FDR <= FDRcutoff)
                {
                    NewAnnotation.OriginalFileName = fileName;
                	if (NewAnnotation.columnHeaders == null || Utils.FindStringInArray(NewAnnotation.columnHeaders, "OriginalFileName") < 0)
                		NewAnnotation.columnHeaders = Utils.appendToArray(NewAnnotation.columnHeaders, "OriginalFileName");
                	
                    Annotations.add(NewAnnotation);
                    if (LocalDebug)
                        System.out.println("Added the new annotation!!");
                }
                else
                    if (LocalDebug)
                        System.out.println("Did not add the new annotation!! Length="+NewAnnotation.Length+", FDR="+NewAnnotation.FDR);
                
                if (LocalDebug)
                    Utils.WaitForEnter();
            }
            try
            {
                Line = Reader.readLine();
            }
            catch(Exception E)
            {
                System.err.println(E.getMessage());
                return null;
            }
        }
        
        InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];

        for (int i=0; i<Annotations.size(); i++)
            Ret[i] = (InspectAnnotation) Annotations.get(i);
 
        return Ret;
    }
 
    /**
     * Same as the integer-column version, but the sort column is given by name. Each '#' line
     * resets Column to that name's index in the new header list, and the pruning after sorting
     * keeps the first target and first decoy record per spectrum file and scan.
     */
    public static InspectAnnotation[] LoadInspectResultsFileIncreasingOrderTwoVotes(String inputFile, String colName)
    {
    	// Only allow sorting on SpecProb or F-Score
    	if (!colName.equals("SpecProb") && !colName.equals("F-Score"))
    	{
    		System.out.println("WARNING: Cannot sort by anything but SpecProb or FScore!!");
    		return LoadInspectResultsFile(inputFile);
    	}
    	
        String Line;
        BufferedReader Reader;
    
        try
        {
            Reader = new BufferedReader(new FileReader(inputFile));
            Line = Reader.readLine();
        }
        catch(Exception E)
        {
            System.err.println(E.getMessage());
            return null;
        }
    
        ArrayList Annotations = new ArrayList();
        String[] columnHeaders = null;
        int Column = -1;
        
        while (Line != null)
        {
            if (Line.length() > 0 && Line.charAt(0) == '#')
            {
            	columnHeaders = Line.substring(1).split("\t");
            	// The index is taken from the latest header line. The records built after it carry
            	// that header list, so InsertIncreasingOrder reads the same column name from them.
            	Column = Utils.FindStringInArray(columnHeaders, colName);
            }
            
            if (Line.length() > 0 && Line.charAt(0) != '#')
            {
            	InspectAnnotation NewAnnotation = new InspectAnnotation(Line, columnHeaders);
                
                if (NewAnnotation.Length > 0)
                {
                    NewAnnotation.OriginalFileName = inputFile;
                	if (NewAnnotation.columnHeaders == null || Utils.FindStringInArray(NewAnnotation.columnHeaders, "OriginalFileName") < 0)
                		NewAnnotation.columnHeaders = Utils.appendToArray(NewAnnotation.columnHeaders, "OriginalFileName");
                	
               		Annotations = InsertIncreasingOrder(Annotations, NewAnnotation, 0, Annotations.size(), Column);
                }
                else
                {
               		System.err.println("WARNING: Skipping invalid file line: "+Line);
                }
            }
            
            try
            {
                Line = Reader.readLine();
            }
            catch(Exception E)
            {
                System.err.println(E.getMessage());
                return null;
            }
        }
        
        // The same once-through pruning as the other TwoVotes loaders. A removed record lets the
        // next one slide into Index, which is advanced only when a record is kept.
        int Index = 0;
        Hashtable ScanHash = new Hashtable();
        boolean LocalDebug = false;
        
        System.out.println("Loaded "+Annotations.size()+" anns");
        
        while (Index < Annotations.size())
        {
        	InspectAnnotation CurrAnn = (InspectAnnotation) Annotations.get(Index);
        	String HashKey = CurrAnn.SpectrumFile+"_"+Utils.JoinIntArray(CurrAnn.ScanNumber, "/");
            if (LocalDebug)
            {
            	System.out.println("CurrAnn: "+HashKey+" - "+CurrAnn.SpecProb+" - "+CurrAnn.ProteinName);
            }
        	
        	// This constains two boolens, one for true the other for false
        	boolean[] FoundInfo = null;
        	
        	if (ScanHash.containsKey(HashKey))
        	{
        		FoundInfo = (boolean[])ScanHash.get(HashKey);
        		
                if (LocalDebug)
                {
                	System.out.println("We've seen this guy before!!");
                	System.out.println("Seen true: "+FoundInfo[0]);
                	System.out.println("Seen false: "+FoundInfo[1]);
                }
        	}
        	else
        	{
        		FoundInfo = new boolean[2];
        		FoundInfo[0] = false;
        		FoundInfo[1] = false;
        		
                if (LocalDebug)
                	System.out.println("We've NEVER seen this guy before!!");
        	}
        	
        	if (CurrAnn.ProteinName == null)
        	{
        		System.out.println(CurrAnn.OriginalLine);
        	}
        	
        	// Already seen this true/false, therefore remove the element
        	if ((Utils.IsDecoyProtein(CurrAnn.ProteinName) == true && FoundInfo[1] == true) ||
    			(Utils.IsDecoyProtein(CurrAnn.ProteinName) == false && FoundInfo[0] == true))
        	{
        		Annotations.remove(Index);
                if (LocalDebug)
                {
                	System.out.println("We've seen the same version of this guy before, removing it from list!!");
                	Utils.WaitForEnter();
                }
        	}
        	else
        	{
	        	// Haven't seen this true or false, add him
	        	if (Utils.IsDecoyProtein(CurrAnn.ProteinName))
	        		FoundInfo[1] = true;
	        	else
	        		FoundInfo[0] = true;
	        	
	        	// That takes care of the couting, now for the book keeping
	        	ScanHash.put(HashKey, FoundInfo);
	        	Index++;
	                            
	            if (LocalDebug)
	            {
	            	System.out.println("We're adding new info about this guy!!");
	            	System.out.println("Seen true: "+FoundInfo[0]);
	            	System.out.println("Seen false: "+FoundInfo[1]);
	            	Utils.WaitForEnter();
	            }
        	}
        }
        
        System.out.println("Reduced to "+Annotations.size()+" anns of extreme values only");
        
        InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];
        
        for (int i = 0; i < Annotations.size(); i++)
        	Ret[i] = (InspectAnnotation) Annotations.get(i);
        
        return Ret;
    }
    
    /**
     * Descending counterpart of the name-based loader above, for high-is-better scores such as
     * F-Score, followed by the same per-scan target and decoy pruning.
     */
    public static InspectAnnotation[] LoadInspectResultsFileDecreasingOrderTwoVotes(String inputFile, String colName)
    {
    	// Only allow sorting on SpecProb or F-Score
    	if (!colName.equals("SpecProb") && !colName.equals("F-Score"))
    	{
    		System.out.println("WARNING: Cannot sort by anything but SpecProb or FScore!!");
    		return LoadInspectResultsFile(inputFile);
    	}
    	
        String Line;
        BufferedReader Reader;
    
        try
        {
            Reader = new BufferedReader(new FileReader(inputFile));
            Line = Reader.readLine();
        }
        catch(Exception E)
        {
            System.err.println(E.getMessage());
            return null;
        }
    
        ArrayList Annotations = new ArrayList();
        String[] columnHeaders = null;
        int Column = -1;
        
        while (Line != null)
        {
            if (Line.length() > 0 && Line.charAt(0) == '#')
            {
            	columnHeaders = Line.substring(1).split("\t");
            	Column = Utils.FindStringInArray(columnHeaders, colName);
            }
            
            if (Line.length() > 0 && Line.charAt(0) != '#')
            {
            	InspectAnnotation NewAnnotation = new InspectAnnotation(Line, columnHeaders);
                
                if (NewAnnotation.Length > 0)
                {
                    NewAnnotation.OriginalFileName = inputFile;
                	if (NewAnnotation.columnHeaders == null || Utils.FindStringInArray(NewAnnotation.columnHeaders, "OriginalFileName") < 0)
                		NewAnnotation.columnHeaders = Utils.appendToArray(NewAnnotation.columnHeaders, "OriginalFileName");
                	
               		Annotations = InsertDecreasingOrder(Annotations, NewAnnotation, 0, Annotations.size(), Column);
                }
            }
            
            try
            {
                Line = Reader.readLine();
            }
            catch(Exception E)
            {
                System.err.println(E.getMessage());
                return null;
            }
        }
        
        // Identical pruning. Here only the loaded count is printed behind the debug flag, and the
        // reduced count is always printed.
        int Index = 0;
        Hashtable ScanHash = new Hashtable();
        boolean LocalDebug = false;
        
        if (LocalDebug)
        	System.out.println("Loaded "+Annotations.size()+" anns");
        
        while (Index < Annotations.size())
        {
        	InspectAnnotation CurrAnn = (InspectAnnotation) Annotations.get(Index);
        	String HashKey = CurrAnn.SpectrumFile+"_"+Utils.JoinIntArray(CurrAnn.ScanNumber, "/");
            if (LocalDebug)
            {
            	System.out.println("CurrAnn: "+HashKey+" - "+CurrAnn.SpecProb+" - "+CurrAnn.ProteinName);
            }
        	
        	// This constains two boolens, one for true the other for false
        	boolean[] FoundInfo = null;
        	
        	if (ScanHash.containsKey(HashKey))
        	{
        		FoundInfo = (boolean[])ScanHash.get(HashKey);
        		
                if (LocalDebug)
                {
                	System.out.println("We've seen this guy before!!");
                	System.out.println("Seen true: "+FoundInfo[0]);
                	System.out.println("Seen false: "+FoundInfo[1]);
                }
        	}
        	else
        	{
        		FoundInfo = new boolean[2];
        		FoundInfo[0] = false;
        		FoundInfo[1] = false;
        		
                if (LocalDebug)
                	System.out.println("We've NEVER seen this guy before!!");
        	}
        	
        	// Already seen this true/false, therefore remove the element
        	if ((Utils.IsDecoyProtein(CurrAnn.ProteinName) == true && FoundInfo[1] == true) ||
    			(Utils.IsDecoyProtein(CurrAnn.ProteinName) == false && FoundInfo[0] == true))
        	{
        		Annotations.remove(Index);
                if (LocalDebug)
                {
                	System.out.println("We've seen the same version of this guy before, removing it from list!!");
                	Utils.WaitForEnter();
                }
        	}
        	else
        	{
	        	// Haven't seen this true or false, add him
	        	if (Utils.IsDecoyProtein(CurrAnn.ProteinName))
	        		FoundInfo[1] = true;
	        	else
	        		FoundInfo[0] = true;
	        	
	        	// That takes care of the couting, now for the book keeping
	        	ScanHash.put(HashKey, FoundInfo);
	        	Index++;
	                            
	            if (LocalDebug)
	            {
	            	System.out.println("We're adding new info about this guy!!");
	            	System.out.println("Seen true: "+FoundInfo[0]);
	            	System.out.println("Seen false: "+FoundInfo[1]);
	            	Utils.WaitForEnter();
	            }
        	}
        }
        
        System.out.println("Reduced to "+Annotations.size()+" anns of extreme values only");
        
        InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];
        
        for (int i = 0; i < Annotations.size(); i++)
        	Ret[i] = (InspectAnnotation) Annotations.get(i);
        
        return Ret;
    }
 
    
   // Read in an MS-GF+ results file
    public static InspectAnnotation[] LoadMzIdentMLFile(String fileName, double fdr)
    {
    	// Builds one record per spectrum of an mzIdentML document, read through the jmzidml
    	// unmarshaller, for the first rank-1 passing item whose QValue is within fdr and which has
    	// a non-decoy peptide location. SpectrumFile and OriginalFileName both hold the mzIdentML
    	// path, and every ProteinName is "Unknown".
    	boolean debug = false;
        ArrayList tempList = new ArrayList();
        HashSet scans = new HashSet();
        
        File xmlFileURL = new File(fileName);
                
        if (xmlFileURL != null)
        {
        	boolean aUseSpectrumCache = true;
        	
		    MzIdentMLUnmarshaller unmarshaller = new MzIdentMLUnmarshaller(xmlFileURL);
	
		    // Unmarshal the DataCollection of the mzIdentML file
		    DataCollection dc = null;
	       	dc = (DataCollection) unmarshaller.unmarshal(DataCollection.class);
	
	    	AnalysisData ad = dc.getAnalysisData();
	    	
	    	List<SpectrumIdentificationList> sil = ad.getSpectrumIdentificationList();
	    	if (debug) System.out.println("Loading "+sil.size()+" identifications");
	    	int count = 0;
	    	for (SpectrumIdentificationList sIdentList : sil)
	    	{
	    		int numSpecs = sIdentList.getSpectrumIdentificationResult().size();
	    		
	        	// Iterate through SpectrumIdentificationResult records
	        	for (SpectrumIdentificationResult spectrumIdentResult : sIdentList.getSpectrumIdentificationResult())
	        	{
	        		InspectAnnotation currAnn = new InspectAnnotation();
	        		
	        		currAnn.SpectrumFile = fileName;
	        		
	        		spectrumIdentResult.getSpectrumID();
	        		// The "scan number(s)" parameter is tried first. If several parameters carry
	        		// that name, the last one wins.
	        		List<CvParam> cvParams = spectrumIdentResult.getCvParam();
	        		boolean foundScan = false;
	                for (CvParam currParam : cvParams)
	                {
	                      if (currParam.getName().equalsIgnoreCase("scan number(s)"))
	                       {
	                    	  currAnn.ScanNumber = new int[1];
	                          currAnn.ScanNumber[0] = Integer.parseInt(currParam.getValue());
	                          foundScan = true;
	                       }
	                }
	                
	                if (!foundScan)
	                {
	                	for (CvParam currParam : cvParams)
	                	{
	                		if (currParam.getName().equalsIgnoreCase("spectrum title"))
	                		{
	                			currAnn.ScanNumber = new int[1];
	                			// The fallback takes the text after the first colon of "spectrum
	                			// title", trims it and subtracts one, so a title of "x: 12" gives
	                			// scan 11. A title without a colon throws
	                			// ArrayIndexOutOfBoundsException.
	                			currAnn.ScanNumber[0] = Integer.parseInt(currParam.getValue().split(":")[1].trim())-1;
	                			foundScan = true;
	                		}
	                	}
	                }
	                
	                if (!foundScan)
	                	ErrorThrower.ThrowError(21, fileName);
	       		 	                
		       		 /*
		       		  *  Note that there may be more than one SpectrumIdentificationItem.
		       		  *  Only the first top-ranked item that passes the threshold and the FDR cutoff is used.
		       		  */

	                if (debug)
	                	System.out.println("Considering spectrum "+currAnn.ScanNumber+"("+(count)+"/"+(numSpecs)+")");
	                count++;
	                // Spectra are deduplicated by their first scan number across every
	                // identification list. The scan is marked as seen before its items are
	                // checked, so a spectrum whose items all fail still blocks later results for
	                // that scan.
	                if (scans.contains(currAnn.ScanNumber[0]))
	                {
	                	if (debug)
	                		System.out.println(" - this is not the first time we've seen this scan");
	                	continue;
	                }
	                
	                if (debug)
	                	System.out.println(" - this is the first time we've seen this scan");
	                
	                scans.add(currAnn.ScanNumber[0]);
	                
	                for (SpectrumIdentificationItem spectrumIdentItem : spectrumIdentResult.getSpectrumIdentificationItem())
	        		{
	                	int rank = spectrumIdentItem.getRank();
	                	// Only rank-1 items that pass the document's threshold are considered, and
	                	// lower ranks are skipped even when they pass.
	                	if (rank == 1 && spectrumIdentItem.isPassThreshold())
	                	{
	                		if (debug)
	                			System.out.println("Found the top ranking item for this scan");
	                		
	                		spectrumIdentItem.getId();
	                		Double calculatedMassToCharge = spectrumIdentItem.getCalculatedMassToCharge();
	                		Double experimentalMassToCharge = spectrumIdentItem.getExperimentalMassToCharge();
		        		
	                		currAnn.ParentMZ = calculatedMassToCharge.doubleValue();
	                		// MZError is the absolute difference between the calculated and
	                		// experimental m/z, and ParentMZ holds the calculated value.
	                		currAnn.MZError = Math.abs(calculatedMassToCharge.doubleValue() - experimentalMassToCharge.doubleValue());
	                		currAnn.Charge = spectrumIdentItem.getChargeState();
	                		
	                		currAnn.ProteinID = -1;
	                		currAnn.ProteinName = "Unknown";          		
	                		currAnn.OriginalFileName = fileName;
	                		
	                		if (debug)
	                		{
	                			System.out.println("ParentMZ: "+currAnn.ParentMZ);
	                			System.out.println("MZError: "+currAnn.MZError);
	                			System.out.println("Charge: "+currAnn.Charge);
	                		}
		                		
	                		List<CvParam> cvIDParams = spectrumIdentItem.getCvParam();
	                		// FDR is taken from the "MS-GF:QValue" parameter. If that parameter is
	                		// absent, FDR stays at the -1 default and passes any cutoff of -1 or
	                		// more.
	                		for (CvParam currParam : cvIDParams)
	                		{
	                			if (currParam.getName().equalsIgnoreCase("MS-GF:QValue"))
	                			{
	                				currAnn.FDR = Double.parseDouble(currParam.getValue());
	                			}
	                			
	                		}
	                		
	                		if (debug)
	                			System.out.println("FDR "+currAnn.FDR);
	            			if (currAnn.FDR > fdr)
	            			{
	            				if (debug)
	            					System.out.println(" - Skipping for bad FDR");
	            				// continue moves to the next item of the same spectrum, not the
	            				// next spectrum, so a later rank-1 passing item can still be
	            				// tried.
	            				continue;
	            			}
	                		
		                		                		
	                		uk.ac.ebi.jmzidml.model.mzidml.Peptide peptide = spectrumIdentItem.getPeptide();
		                	if (peptide == null)
		                	{
			                	String peptideRef = spectrumIdentItem.getPeptideRef();
				        		// An item that only references its peptide is matched by ID
				        		// against a fresh iterator over every Peptide element, so each
				        		// such lookup walks the peptide list from the start.
				        		Iterator<uk.ac.ebi.jmzidml.model.mzidml.Peptide> pepIter = unmarshaller.unmarshalCollectionFromXpath(MzIdentMLElement.Peptide);
				        		
				        		// Search for correct element by ID
				        		boolean found = false;
				        		while(!found && pepIter.hasNext()) 
	                	        {
				        			uk.ac.ebi.jmzidml.model.mzidml.Peptide element = pepIter.next();
		                	        if (peptideRef.equalsIgnoreCase(element.getId()))
		                	        {
		                	        	found = true;
		                	        	peptide = element;
		                	        }
	                	        }
				        		
				        		if (peptide == null)
				        			ErrorThrower.ThrowErrorCustum(100, "Unable to find Peptide to match "+peptideRef);
		                	}
		                	
	                		String basePeptideSequence = peptide.getPeptideSequence();
	                		String fullPeptideSequence = null;
	                		
	                		currAnn.Annotation = basePeptideSequence;    
	                		if (debug) System.out.println("Peptide: "+currAnn.Annotation);
	                		if (basePeptideSequence == null)
	                		{
	                			System.out.println(peptide.getId());
	                			Utils.WaitForEnter();
	                		}
	                		
	                		List<PeptideEvidenceRef> peptideEvidence = spectrumIdentItem.getPeptideEvidenceRef();
	                		
	                		// Walks the evidence references in order, resolving each by ID the
	                		// same way when it is not inlined, and stops at the first location not
	                		// marked decoy.
	                		for (int i=0; i<peptideEvidence.size(); i++)
	                		{
	                			PeptideEvidenceRef currRef = peptideEvidence.get(i);
	                			String pepEvdID = currRef.getPeptideEvidenceRef();
	                			PeptideEvidence e = currRef.getPeptideEvidence();
	                			
			                	if (e == null)
			                	{
			                		Iterator<PeptideEvidence> pepEvdIter = unmarshaller.unmarshalCollectionFromXpath(MzIdentMLElement.PeptideEvidence);
					        		
					        		// Search for correct element by ID
					        		boolean found = false;
					        		while(!found && pepEvdIter.hasNext()) 
		                	        {
					        			PeptideEvidence element = pepEvdIter.next();
			                	        if (pepEvdID.equalsIgnoreCase(element.getId()))
			                	        {
			                	        	found = true;
			                	        	e = element;
			                	        }
		                	        }
					        		
					        		if (e == null)
					        			ErrorThrower.ThrowErrorCustum(100, "Unable to find PeptideEvidence to match "+pepEvdID);
			                	}
			                	
			                	// The pre and post residues flank the sequence with dots, so "K",
			                	// "PEPTIDE" and "R" give "K.PEPTIDE.R".
			                	fullPeptideSequence = e.getPre()+"."+basePeptideSequence+"."+e.getPost();
			                	
		                		if (debug) System.out.println("WithFlanking: "+fullPeptideSequence);		                			
			                	if (debug) System.out.println("IsDecoy: "+e.isIsDecoy());
			                	// Use the first non-decoy location
		                		if (!e.isIsDecoy()) break;
		                		// A decoy location clears the flanked sequence, so if every
		                		// location is a decoy it ends as null.
		                		fullPeptideSequence = null;
		                		if (debug)
		                			System.out.println("Skipping this location because it's to decoy ("+currAnn.ScanNumber+"-"+i+")");
	                		}
	                		
	                		currAnn.AnnotationWithFlanking = fullPeptideSequence;
	                		currAnn.Length = currAnn.Annotation.length();
			                		
	                		// A record whose locations are all decoys is not added. The break
	                		// after this block still ends the search for this spectrum.
	                		if (currAnn.AnnotationWithFlanking != null)
	                		{
	                			if (debug) System.out.println(currAnn.ScanNumber+" "+currAnn.Annotation+" "+currAnn.AnnotationWithFlanking+" "+currAnn.Length);
		                		tempList.add(currAnn);
			                	if (debug) Utils.WaitForEnter();
	                		}
		                	
	                		// Only the first accepted top-ranked item is used for this spectrum
	                		break;
	                	}
	                	else
	                	{
	                		if (debug)
	                			System.out.println(" - Skipping rank "+rank+" passes threshold: "+spectrumIdentItem.isPassThreshold());
	                	}
	        		}
	        	}
	    	}
        }
        else
        	ErrorThrower.ThrowError(5, fileName);
        
        if (debug)
        {
        	System.out.println("Returning "+tempList.size());
        }
        
    	return InspectAnnotation.ArrayListToList(tempList);
    }

	/**
	 * Builds a bare record for one scan and peptide, with "X" as both flanking characters, charge
	 * 1, FDR 0, ProteinID 0 and the placeholder file "FakeFile.mgf". Unset fields keep their
	 * defaults, for example SpecProb -1 and MQScore 0, and compareToNoSpecFile can match it
	 * against a loaded record because it ignores SpectrumFile.
	 */
	public static InspectAnnotation createFakeAnnotation(int scanNum, String peptide)
	{
		InspectAnnotation newAnn = new InspectAnnotation();
		
		newAnn.Annotation = peptide;
		newAnn.AnnotationWithFlanking = "X."+peptide+".X";
		newAnn.Charge = 1;
		newAnn.Length = peptide.length();
		newAnn.FDR = 0;
		newAnn.ProteinID = 0;
		
		newAnn.ScanNumber = new int[1];
		newAnn.ScanNumber[0] = scanNum;
		
		newAnn.SpectrumFile = "FakeFile.mgf";
		
		return newAnn;
	}
}
