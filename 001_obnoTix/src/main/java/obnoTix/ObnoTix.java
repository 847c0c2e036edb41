/*
 * Converts chromosome identifiers between numbers and "chr" names for three supported species. It
 * also loads tab-separated translation files into lower-cased lookup tables, and classifies a
 * peptide as unique to one protein, unique to one locus, or shared. The parallel static arrays are
 * indexed by a species' position in species, so every table must keep the same order and length;
 * -1 marks a chromosome kind the species lacks. Each public chromosome method uses a
 * caller-supplied name array when one is given and otherwise falls back to these species tables.
 */
package obnoTix;

import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class ObnoTix
{
    /**
     * Results of getUniquenessType: one protein, several proteins from one locus, or several loci.
     */
    public enum uniqueType { PROT_UNIQUE, LOC_UNIQUE, SHARED };
    
    /**
     * Entries are lower case, and lookups lower-case the species argument before searching, so the
     * argument may use any case as long as these entries stay lower case.
     */
    public static String[] species = {"maize", "arabidopsis", "human"};
    /**
     * Highest chromosome number per species; real numbers run from 1 to this count, and decoy
     * numbers are shifted up by it.
     */
    public static int[] chrCounts = {13, 7, 26};
    /**
     * Number given to the chloroplast in each species, or -1 where there is none; the arrays below
     * do the same for the mitochondrion, the unknown bin and the X and Y chromosomes.
     */
    public static int[] chloroNum = {11, 6, -1};
    public static int[] mitoNum = {12,7, 23};
    public static int[] unkNum = {13, -1, 24};
    public static int[] xNum = {-1, -1, 25};
    public static int[] yNum = {-1, -1, 26};
    
    /**
     * With a name array, the number is used directly as an array position, so 0 is valid here even
     * though the species tables start at 1.
     */
    public static String getChromosomeName(int chrNum, String species, String[] chrNames)
    {
        if (chrNames == null)
        {
            return getChromosomeName(chrNum, species);
        }
        else
        {
            return chrNames[chrNum];
        }
    }
    
    /**
     * With a name array the result is the matched position, with no "chr" prefix handling or decoy
     * offset; otherwise parsing goes through the species tables.
     */
    public static int getChromosomeNum(String chrStr, String species, String[] chrNames)
    {
        if (chrNames == null)
        {
            return getChromosomeNum(chrStr, species);
        }
        else
        {
            return Utils.FindStringInArray(chrNames, chrStr);
        }
    }
    
    /**
     * A supplied name array counts every entry, so its length defines the valid range of numbers.
     */
    public static int getNumChromosomes(String species, String[] chrNames)
    {
        if (chrNames == null)
        {
            return getNumChromosomes(species);
        }
        else
        {
            return chrNames.length;
        }
    }
    
    /**
     * Builds "chr" plus a suffix: special numbers from the species tables get a letter or Unknown,
     * and all others get their digits, e.g. maize 11 → chrC, 12 → chrM, 5 → chr5, human 25 → chrX.
     * Returns null for an unknown species or a number outside 1..count.
     */
    private static String getChromosomeName(int chrNum, String species)
    {
        String ret = "chr";
        
        int speciesIndex = Utils.FindStringInArray(ObnoTix.species, species.toLowerCase());
        if (speciesIndex < 0)
        {
            System.err.println("ERROR: ObnoTix.getChromosomeName: Cannot identify species '" + species + "'");
            return null;
        }
        
        if (chrNum < 1 || chrNum > chrCounts[speciesIndex])
        {
            System.err.println("ERROR: ProteogenomiccUtils.getChromosomeName: Invalid chromosome number '" + chrNum + "' for species '" + species + "'");
            return null;
        }
        
        // Because chrNum is at least 1 here, a -1 entry can never match, so kinds a species lacks
        // fall through to plain digits.
        if (chrNum == chloroNum[speciesIndex])
        {
            ret += "C";
        }
        else if (chrNum == mitoNum[speciesIndex])
        {
            ret += "M";
        }
        else if (chrNum == unkNum[speciesIndex])
        {
            ret += "Unknown";
        }
        else if (chrNum == xNum[speciesIndex])
        {
            ret += "X";
        }
        else if (chrNum == yNum[speciesIndex])
        {
            ret += "Y";
        }
        else
        {
            ret += chrNum;
        }
        
        return ret;
    }
    
    /**
     * Inverse of getChromosomeName: accepts an optional decoy prefix, then an optional
     * case-insensitive "chr" prefix, then either digits or a letter code. Digits are not
     * range-checked. Returns -1 for an unknown species or an unrecognised name.
     */
    private static int getChromosomeNum(String chrStr, String species)
    {
        int chrNum;
        
        boolean isDecoy = false;
        // The decoy prefix is dropped together with the one separator character after it, e.g.
        // "XXX_chr3" leaves "chr3".
        if (chrStr.length() >= 3 && chrStr.substring(0, 3).equals("XXX"))
        {
            chrStr = chrStr.substring(4);
            isDecoy = true;
        }
        
        int speciesIndex = Utils.FindStringInArray(ObnoTix.species, species.toLowerCase());
        if (speciesIndex < 0)
        {
            System.err.println("ERROR: ObnoTix.getChromosomeNum: Cannot identify species '" + species + "'");
            return -1;
        }
        
        if (chrStr.length() >= 3 && chrStr.substring(0, 3).equalsIgnoreCase("chr"))
        {
            chrStr = chrStr.substring(3);
        }
        
        chrNum = -1;
        try
        {
            chrNum = Integer.parseInt(chrStr);
        }
        catch (Exception E)
        {
            // Parsing failed, so the text is matched against the named kinds. The spellings
            // accepted here are m/mt, unknown/un, c/pt, x and y, whereas the String overload of
            // getChromosomeName takes unk instead of un.
            if (chrStr.equalsIgnoreCase("m") || chrStr.equalsIgnoreCase("mt"))
            {
                chrNum = mitoNum[speciesIndex];
            }
            else if (chrStr.equalsIgnoreCase("unknown") || chrStr.equalsIgnoreCase("un"))
            {
                chrNum = unkNum[speciesIndex];
            }
            else if (chrStr.equalsIgnoreCase("c") || chrStr.equalsIgnoreCase("pt"))
            {
                chrNum = chloroNum[speciesIndex];
            }
            else if (chrStr.equalsIgnoreCase("x"))
            {
                chrNum = xNum[speciesIndex];
            }
            else if (chrStr.equalsIgnoreCase("y"))
            {
                chrNum = yNum[speciesIndex];
            }
            else
            {
                System.err.println("ERROR: ObnoTix.getChromosomeNum: Cannot identify chromosome name '" + chrStr + "'");
                return -1;
            }
        }
        
        // Decoys occupy the range above the real chromosomes, e.g. maize "XXX_chr3" gives 3 + 13 =
        // 16.
        if (isDecoy)
        {
            chrNum += chrCounts[speciesIndex];
        }
        
        return chrNum;
    }
    
    /**
     * Returns -1, not a count, when the species is unknown, so callers must check before using the
     * result as a bound.
     */
    private static int getNumChromosomes(String species)
    {
        int speciesIndex = Utils.FindStringInArray(ObnoTix.species, species.toLowerCase());
        if (speciesIndex < 0)
        {
            System.err.println("ERROR: ObnoTix.getNumChromosomes: Cannot identify species '" + species + "'");
            return -1;
        }
        
        return chrCounts[speciesIndex];
    }
    
    /**
     * Reads a tab-separated file into a map from the keyCol field to the valCol field, both
     * lower-cased; when a key repeats, the later line wins. Each non-blank, non-# line needs more
     * fields than the larger column index, or the array lookup throws.
     */
    public static Hashtable loadTranslationFile(String translationFile, int keyCol, int valCol)
    {
        Hashtable ret = new Hashtable();
        
        BufferedReader buf = null;
        String line = null;
        try
        {
            buf = new BufferedReader(new FileReader(translationFile));
            line = buf.readLine();
        }
        catch (IOException E)
        {
            ErrorThrower.ThrowError(5, translationFile);
        }
        while (line != null)
        {
            // Ignore comments and blank lines
            line = line.trim();
            // Lines are trimmed before this test, so indented comments are skipped too.
            if (line.length() == 0 || line.charAt(0) == '#')
            {
                try
                {
                    line = buf.readLine();
                }
                catch (IOException E)
                {
                    ErrorThrower.ThrowError(6, translationFile);
                }
                continue;
            }
            
            String[] bits = line.split("\t");
            ret.put(bits[keyCol].toLowerCase(), bits[valCol].toLowerCase());
            try
            {
                line = buf.readLine();
            }
            catch (IOException E)
            {
                ErrorThrower.ThrowError(6, translationFile);
            }
        }
        try
        {
            buf.close();
        }
        catch (IOException E)
        {
            ErrorThrower.ThrowError(8, translationFile);
        }
        
        return ret;
    }
    
    /**
     * Like loadTranslationFile, but each lower-cased key collects every value seen for it in an
     * ArrayList in file order, duplicates included. For example, with keyCol 0 and valCol 1, the
     * lines "g1\tt1" and "g1\tt2" give g1 → [t1, t2].
     */
    public static Hashtable loadTranslationFileMany(String infoFile, int keyCol, int valCol)
    {
        Hashtable ret = new Hashtable();
        
        BufferedReader buf = Utils.openBufferedReader(infoFile);
        
        String line = Utils.readNextLine(buf, infoFile);
        while (line != null)
        {
            line = line.trim();
            if (line.length() == 0 || line.charAt(0) == '#')
            {
                line = Utils.readNextLine(buf, infoFile);
                continue;
            }
            String[] bits = line.split("\t");
            
            String key = bits[keyCol].toLowerCase();
            
            ArrayList vals = null;
            if (ret.containsKey(key))
            {
                vals = (ArrayList)ret.get(key);
            }
            else
            {
                vals = new ArrayList();
            }
            vals.add(bits[valCol].toLowerCase());
            // Re-putting an existing list is harmless and lets new and existing keys share one
            // path.
            ret.put(key, vals);
                
            line = Utils.readNextLine(buf, infoFile);
        }
        
        Utils.closeBufferedReader(buf, infoFile);
        return ret;
    }
    
    /**
     * A single name is PROT_UNIQUE without consulting the map. Otherwise each name is cut to its
     * first space-separated token, lower-cased and mapped to a locus, and the count of distinct
     * loci decides; e.g. "p1 desc" and "p2" both mapping to g1 give LOC_UNIQUE. An empty set
     * reaches the else branch with no loci and returns SHARED.
     */
    public static uniqueType getUniquenessType(HashSet pNames, Hashtable ProtToGeneMap)
    {
        if (pNames.size() == 1)
        {
            // only map to 1 protein-> prot-unique
            return uniqueType.PROT_UNIQUE;
        }
        else
        {
            // Find how many locii we're mapping to
            HashSet locii = new HashSet();
            Iterator i = pNames.iterator();
            while (i.hasNext())
            {
                String protName = (String)i.next();
                protName = CleanUpProteinName(protName).toLowerCase();
                // Names missing from the map stand for their own locus in lower case, and the
                // lookup itself also uses the lower-cased name.
                String locusName = protName.toLowerCase();
                if (ProtToGeneMap != null && ProtToGeneMap.containsKey(protName))
                {
                    locusName = (String)ProtToGeneMap.get(protName);
                }
                else
                {
                    System.err.println("WARNING: Cannot determine gene from protein '" + protName + "'.  Using it as gene name");
                }
                locii.add(locusName);
            }
            
            if (locii.size() == 1)
            {
                // only map to 1 locus-> loc unique
                return uniqueType.LOC_UNIQUE;
            }
            
            // must be shared
            return uniqueType.SHARED;
        }
    }
    
    /**
     * Same classification for a list of location records, each an Object[] whose element 3 holds
     * the protein name. The list size, not the number of distinct names, decides PROT_UNIQUE, so
     * two locations of the same protein give LOC_UNIQUE.
     */
    public static uniqueType getUniquenessType(ArrayList currLocs, Hashtable ProtToGeneMap)
    {
        boolean debug = false;
        
        if (currLocs.size() == 1)
        {
            // only map to 1 protein-> prot-unique
            if (debug)
                System.out.println("This peptide only has 1 locations, so it is prot_unique");
            return uniqueType.PROT_UNIQUE;
        }
        else
        {
            // Find how many locii we're mapping to
            HashSet locii = new HashSet();
            for (int i = 0; i < currLocs.size(); i++)
            {
                Object[] currLoc = (Object[])currLocs.get(i);
                // As in the HashSet version, the name is lower-cased before lookup, so map keys
                // must be lower case to match.
                String protName = CleanUpProteinName((String)currLoc[3]).toLowerCase();
                String locusName = protName;
                if (ProtToGeneMap != null && ProtToGeneMap.containsKey(protName))
                {
                    locusName = (String)ProtToGeneMap.get(protName);
                }
                else
                {
                    System.err.println("WARNING:  gene from protein '" + protName + "'.  Using it as gene name");
                }
                if (debug)
                    System.out.println("[" + i + "]: " + protName + "-> " + locusName);
                locii.add(locusName);
            }
            
            if (locii.size() == 1)
            {
                // only map to 1 locus-> loc unique
                if (debug)
                    System.out.println("THis peptide only has 1 locus, so it is loc_unique");
                return uniqueType.LOC_UNIQUE;
            }
            
            // must be shared
            if (debug)
                System.out.println("This peptide is shared between several locii, so it is shared");
            return uniqueType.SHARED;
        }
    }
    
    /**
     * Normalises any chromosome string to its canonical "chr" form for the species. The "chr"
     * prefix is stripped only when more text follows it. Digits map through the species tables
     * without a range check, e.g. maize "12" → chrM and "chr40" → chr40. Letter codes map only if
     * the species has that kind; otherwise a warning is raised and the input is returned
     * unchanged.
     */
    public static String getChromosomeName(String string, String species)
    {
        String origString = string;
        if (string.length() > 3 && string.substring(0, 3).equalsIgnoreCase("chr"))
        {
            string = string.substring(3);
        }
        
        int speciesIndex = Utils.FindStringInArray(ObnoTix.species, species.toLowerCase());
        if (speciesIndex < 0)
        {
            System.err.println("ERROR: ObnoTix.getChromosomeName: Cannot identify species '" + species + "'");
            return null;
        }
        
        try
        {
            int chrNum = Integer.parseInt(string);
            
            // Check for non-standard types (C, M, X, Y, Unknown)
            if (chrNum == chloroNum[speciesIndex])
            {
                return "chrC";
            }
            else if (chrNum == mitoNum[speciesIndex])
            {
                return "chrM";
            }
            else if (chrNum == unkNum[speciesIndex])
            {
                return "chrUnknown";
            }
            else if (chrNum == xNum[speciesIndex])
            {
                return "chrX";
            }
            else if (chrNum == yNum[speciesIndex])
            {
                return "chrY";
            }
            else
            {
                return "chr" + chrNum;
            }
        }
        catch(NumberFormatException E)
        {
            // Check for non-standard types (C, M, X, Y, Unknown)
            if ((string.equalsIgnoreCase("mt") || string.equalsIgnoreCase("m")) && mitoNum[speciesIndex] > 0)
            {
                // Mito
                return "chrM";
            }
            else if (string.equalsIgnoreCase("mt") || string.equalsIgnoreCase("m"))
            {
                ErrorThrower.ThrowWarning(4, "There is no mitochondrial chromosome in species '" + species + "'!");
                return origString;
            }
            else if ((string.equalsIgnoreCase("pt") || string.equalsIgnoreCase("c")) && chloroNum[speciesIndex] > 0)
            {
                // Chloroplast
                return "chrC";
            }
            else if (string.equalsIgnoreCase("pt") || string.equalsIgnoreCase("c"))
            {
                // For example, "pt" for human, whose chloroNum is -1, ends here and returns the
                // input with any "chr" prefix intact.
                ErrorThrower.ThrowWarning(4, "There is no chloroplast chromosome in species '" + species + "'!");
                return origString;
            }
            else if (string.equalsIgnoreCase("x") && xNum[speciesIndex] > 0)
            {
                return "chrX";
            }
            else if (string.equalsIgnoreCase("x"))
            {
                ErrorThrower.ThrowWarning(4, "There is no X chromosome in species '" + species + "'!");
                return origString;
            }
            else if (string.equalsIgnoreCase("y") && yNum[speciesIndex] > 0)
            {
                return "chrY";
            }
            else if (string.equalsIgnoreCase("y"))
            {
                ErrorThrower.ThrowWarning(4, "There is no Y chromosome in species '" + species + "'!");
                return origString;
            }
            else if ((string.equalsIgnoreCase("unknown") || string.equalsIgnoreCase("unk")) && unkNum[speciesIndex] > 0)
            {
                return "chrUnknown";
            }
            else if (string.equalsIgnoreCase("unknown") || string.equalsIgnoreCase("unk"))
            {
                ErrorThrower.ThrowWarning(4, "There is no unknown chromosome in species '" + species + "'!");
                return origString;
            }
            
        }
        
        // Reached only when the text is neither digits nor a recognised code, since every branch
        // of the try returns.
        ErrorThrower.ThrowWarning(4, "Unable to determine chromosome string from '" + origString + "'");
        return origString;
    }
    
    /**
     * Keeps the text before the first space, dropping any description, e.g. "p1 some protein" →
     * "p1".
     */
    public static String CleanUpProteinName(String proteinName)
    {
        return proteinName.split(" ")[0];
    }



}
