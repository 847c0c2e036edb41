/*
 * Command-line tool that checks which peptides support each predicted gene row of a tab-separated
 * summary table. main parses options into a PredictionSupportAssessor, whose constructor validates
 * the input files and column numbers, and then assess streams the table. For each row it finds the
 * row's transcripts, either through a gene-to-transcripts translation file or directly from the
 * row's name, and looks up their peptides in the event table. It counts the peptides that occur in
 * the row's sequence. Each row is written back with that count and the comma-joined matching
 * peptides appended.
 */
package obnoTix;

import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Hashtable;

public class PredictionSupportAssessor
{
    /**
     * Printed along with the error when a required option is missing.
     */
    public static String usageInfo = "obnoTix.PredictionSupportAssessor version 2012.03.22\n" + 
            "Takes the summary table from AUGUSTUSRunner.jar and the event table to determine if the peptides support\n" + 
            "the predictions\n" + 
            "Usage:\n" + 
            "-r [FILE] AUGUSTUS summary table file\n" + 
            "-e [FILE] Event table used to create augustus instances\n" + 
            "-w [FILE] Updated summary table containing peptides supported\n" + 
            "(-t [FILE] Translation file to map event file names (transcripts) to gene names\n" + 
            "(-c [NUM] Column in translation file of transcript name (default:2))\n" + 
            "(-n [NUM] Column in translation file of gene name (default: 1))\n" + 
            "(-y The events are from PLGs)\n";
    
    private boolean debug = false;
    private String augustusFileName;
    
    private String eventFileName;
    private String outputFileName;
    /**
     * Zero-based field positions in the translation file; -c and -n override these defaults.
     */
    private int tranColNum = 2;
    private int geneColNum = 1;
    private String translationFileName = null;
    /**
     * Set by -y; it decides which of the two opposite flags passed to the event loader is true.
     */
    private boolean arePLGs = false;

    /**
     * Checks that the summary, event and optional translation files exist and that both column
     * numbers are non-negative; the output path is not checked.
     */
    public PredictionSupportAssessor(String augustusFileName, String eventFileName, String outputFileName, String translationFileName, int tranColNum, int geneColNum)
    {
        if (!Utils.IsFile(augustusFileName))
        {
            ErrorThrower.ThrowError(1, augustusFileName);
        }
        this.augustusFileName = augustusFileName;
        
        if (!Utils.IsFile(eventFileName))
        {
            ErrorThrower.ThrowError(1, eventFileName);
        }
        
        if (translationFileName != null && !Utils.IsFile(translationFileName))
        {
            ErrorThrower.ThrowError(1, translationFileName);
        }
        this.translationFileName = translationFileName;
        
        if (tranColNum < 0)
        {
            ErrorThrower.ThrowError(4, "Transcript column number must be non-negative");
        }
        
        if (geneColNum < 0)
        {
            ErrorThrower.ThrowError(4, "Gene name column number must be non-negative");
        }
        
        this.tranColNum = tranColNum;
        this.geneColNum = geneColNum;
        
        this.eventFileName = eventFileName;
        this.outputFileName = outputFileName;
        
    }
    
    public static void main(String[] args)
    {
        // values marks which options take an argument; -d and -y are bare flags.
        String[] options = {"-r", "-w", "-e", "-d", "-t", "-c", "-n", "-y"};
        boolean[] values = {true, true, true, false, true, true, true, false};
        
        Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
        
        if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w") || !CommandLineArgs.containsKey("-e"))
        {
            System.err.println("ERROR: Must specify an AUGUSTUS summary file (-r), an event table file (-e), and an output file (-w)!");
            System.err.println(usageInfo);
            // Exits with status 0 even on this error.
            System.exit(0);
        }
        
        String augustusFileName = (String)CommandLineArgs.get("-r");
        String eventFileName = (String)CommandLineArgs.get("-e");
        String outputFileName = (String)CommandLineArgs.get("-w");
        
        
        int tranColNum = 2;
        int geneColNum = 1;
        String translationFileName = null;
        
        if (CommandLineArgs.containsKey("-t"))
        {
            translationFileName = (String)CommandLineArgs.get("-t");
        }
        
        if (CommandLineArgs.containsKey("-c"))
        {
            // Non-numeric text makes parseInt throw NumberFormatException.
            tranColNum = Integer.parseInt((String)CommandLineArgs.get("-c"));
        }
        
        if (CommandLineArgs.containsKey("-n"))
        {
            geneColNum = Integer.parseInt((String)CommandLineArgs.get("-n"));
        }
        
        PredictionSupportAssessor assessor = new PredictionSupportAssessor(augustusFileName, eventFileName, outputFileName, translationFileName, tranColNum, geneColNum);
        
        // These flags are set after construction, which works because nothing reads them until
        // assess runs.
        if (CommandLineArgs.containsKey("-d"))
        {
            assessor.debug = true;
        }
        
        if (CommandLineArgs.containsKey("-y"))
        {
            assessor.arePLGs = true;
        }
        
        assessor.assess();
        

    }
    
    /**
     * Loads the translation and event tables once. For each data row it then picks one of three
     * lookups: an exact gene-name key in the translation table, a gene-name prefix match, or a
     * direct transcript-name lookup with a strand-marker retry. Each peptide found in the row's
     * sequence adds to supportCount and supporters.
     */
    private void assess()
    {
        Hashtable translator = null;
        boolean localDebug = false;
        
        if (translationFileName != null)
        {
            // The gene column is the key and the transcript column the value, so each lower-cased
            // gene maps to a list of its transcripts.
            translator = ObnoTix.loadTranslationFileMany(translationFileName, geneColNum, tranColNum);
        }
        String[] geneNames = null;
        if (translator != null)
        {
            // The key array is kept for the prefix scan below.
            geneNames = Utils.GetHashtableKeysString(translator);
        }
        
        // Looked up below by lower-cased transcript name, with each value read as a String[] of
        // peptides. The two flags are always opposites, chosen by -y.
        Hashtable events = EventFinder.loadEventPeptidesFromTableFile(eventFileName, !arePLGs, arePLGs);
        Utils.GetHashtableKeysString(events);
        
        
        BufferedReader buf = Utils.openBufferedReader(augustusFileName);
        FileWriter f = Utils.openFileWriter(outputFileName);
        
        
        String line = Utils.readNextLine(buf, augustusFileName);
        while (line != null)
        {
            // Ignore comments and blank lines
            line = line.trim();
            if (line.length() == 0 || line.charAt(0) == '#')
            {
                line = Utils.readNextLine(buf, augustusFileName);
                continue;
            }
            
            // Field 0 is the locus name and field 7 the predicted sequence, so each data row needs
            // at least eight tab fields.
            String[] bits = line.split("\t");
            String locusName = bits[0];
            
            int supportCount = 0;
            String supporters = "";
            
            String seq = bits[7];
            // One specific locus name switches on localDebug for its row only; every other row
            // resets it.
            if (locusName.equals("grmzm2g140339"))
            {
                localDebug = true;
                System.out.println(locusName + " - " + seq);
            }
            else
            {
                localDebug = false;
            }
            
            // Translation keys are lower case, so this exact lookup matches only a locus name
            // already in lower case.
            if (translator != null && translator.containsKey(locusName))
            {
                // Translate gene-> transcript name(s)
                ArrayList tNames = (ArrayList)translator.get(locusName);
                for (int j = 0; j < tNames.size(); j++)
                {
                    String currTName = ((String)tNames.get(j)).toLowerCase();
                    
                    if (localDebug)
                    {
                        System.out.println("tName: " + currTName);
                    }
                    
                    if (events.containsKey(currTName))
                    {
                        String[] peptides = (String[])events.get(currTName);
                        
                        // Check if each peptide is in the sequence
                        for (int k = 0; k < peptides.length; k++)
                        {
                            if (localDebug)
                            {
                                System.out.println("Considering peptide " + peptides[k]);
                            }
                            // Case-sensitive substring test. For example, peptides AB, CD and EF
                            // against "xxABxxEF" give supportCount 2 and supporters "AB,EF". A
                            // peptide listed under two transcripts is counted once per transcript.
                            if (seq.indexOf(peptides[k]) >= 0)
                            {
                                supportCount++;
                                if (supportCount > 1)
                                {
                                    supporters += ",";
                                }
                                supporters += peptides[k];
                                
                                if (localDebug)
                                {
                                    System.out.println("found!");
                                }
                            }
                            else if (localDebug)
                            {
                                System.out.println("Peptide not found!");
                            }
                        }
                        
                    }
                }
                
            }
            else if (translator != null && locusName.indexOf("chr") < 0)
            {
                // The locus name may be a prefix of one or more gene names; collect their peptides.
                
                // Step 1: find matching gene names
                int foundCount = 0;
                // Prefix matching also catches longer names, e.g. locus "abc" matches both "abc.1"
                // and "abcd". foundCount always equals fullNames.size(), and geneNames is set
                // because translator is non-null here.
                ArrayList fullNames = new ArrayList();
                for (int i = 0; i < geneNames.length; i++)
                {
                    if (geneNames[i].indexOf(locusName) == 0)
                    {
                        foundCount++;
                        fullNames.add(geneNames[i]);
                    }
                }
                
                if (foundCount > 0)
                {
                    for (int g = 0; g < fullNames.size(); g++)
                    {
                        String fullName = (String)fullNames.get(g);
                        ArrayList tNames = (ArrayList)translator.get(fullName);
                        
                        // Translate gene-> transcript name(s)
                        for (int j = 0; j < tNames.size(); j++)
                        {
                            String currTName = ((String)tNames.get(j)).toLowerCase();
                            
                            if (events.containsKey(currTName))
                            {
                                String[] peptides = (String[])events.get(currTName);
                                
                                // Check if each peptide is in the sequence
                                for (int k = 0; k < peptides.length; k++)
                                {
                                    if (seq.indexOf(peptides[k]) >= 0)
                                    {
                                        supportCount++;
                                        if (supportCount > 1)
                                        {
                                            supporters += ",";
                                        }
                                        supporters += peptides[k];
                                    }
                                }
                                
                            }
                        }
                        
                    }
                }
                else
                {
                    // No gene starts with the locus name; the row is still written, with count 0.
                    ErrorThrower.ThrowWarning(13, locusName);
                }
            }
            else
            {
                // Reached when there is no translation table or the locus name contains "chr"; the
                // name itself is tried as a transcript key.
                String currTName = locusName.toLowerCase();
                if (events.containsKey(currTName))
                {
                    String[] peptides = (String[])events.get(currTName);
                    for (int k = 0; k < peptides.length; k++)
                    {
                        if (seq.indexOf(peptides[k]) >= 0)
                        {
                            supportCount++;
                            if (supportCount > 1)
                            {
                                supporters += ",";
                            }
                            supporters += peptides[k];
                        }
                    }
                }
                else
                {
                    // Retry with the strand marker in the second name field flipped
                    String[] lBits = locusName.split("[.]");
                    // The mapping is not symmetric: "+"→"1", "1"→"+", "-"→"0", and any other
                    // value, including "0", becomes "-". A name without a second field is kept.
                    if (lBits.length < 2)
                    {
                        // No second name field to flip
                    }
                    else if (lBits[1].equals("+"))
                    {
                        lBits[1] = "1";
                    }
                    else if (lBits[1].equals("1"))
                    {
                        lBits[1] = "+";
                    }
                    else if (lBits[1].equals("-"))
                    {
                        lBits[1] = "0";
                    }
                    else
                    {
                        lBits[1] = "-";
                    }
                    // For example, "chr1.+.100" becomes "chr1.1.100" before the retry.
                    locusName = Utils.JoinStringArray(lBits, ".");
                    currTName = locusName.toLowerCase();
                    
                    if (events.containsKey(currTName))
                    {
                        String[] peptides = (String[])events.get(currTName);
                        for (int k = 0; k < peptides.length; k++)
                        {
                            if (seq.indexOf(peptides[k]) >= 0)
                            {
                                supportCount++;
                                if (supportCount > 1)
                                {
                                    supporters += ",";
                                }
                                supporters += peptides[k];
                            }
                        }
                    }
                    else
                    {
                        // Peptides are still not found; the row is written with count 0 and an
                        // empty list.
                        System.out.println("SHIT! Couldn't lookup peptides for : " + locusName);
                    }
                }
            }
                
            // Appends two tab-separated fields to the trimmed row, and supporters is empty when
            // nothing matched. Skipped comment and blank lines are not copied to the output.
            String outLine = line + "\t" + supportCount + "\t" + supporters + "\n";
            Utils.writeLine(f, outputFileName, outLine);
            
            
            line = Utils.readNextLine(buf, augustusFileName);
        }
        
        Utils.closeBufferedReader(buf, augustusFileName);
        Utils.closeFileWriter(f, outputFileName);
        
        
    }

}
