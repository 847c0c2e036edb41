package basicUtils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the obnoTix tools: command-line and config-file parsing, file and
 * path handling, array and table conversions, peptide strings and the genetic code.
 */
public class Utils {

	/**
	 * Fragment mass tolerance (Da) of an LTQ ion trap, used to compare residue masses and PRMs.
	 */
	public static final double LTQFragTol = 0.5;

	/**
	 * Callers clear their cache of already searched peptides once it holds more than this many.
	 */
	public static final int MAX_STORED_PEPTIDES = 100000;

	/**
	 * Returned by translateCodon for a stop codon, and for a codon that holds a '*' placeholder
	 * base (SixFrameBuilder primes each record with "***" so its first two windows end the open
	 * frames instead of adding a residue).
	 */
	public static final char STOP_AA = '*';

	/**
	 * Fragmentation methods, as handed to the PRM generator.
	 */
	public static enum activationType {CID};

	/**
	 * Monoisotopic residue masses (Da), indexed by the letter's offset from 'A' ('A' is 0, 'C' is
	 * 2). Cysteine is unmodified. B, X and Z are ambiguous and weigh 0; J is I/L, O is pyrrolysine
	 * and U is selenocysteine.
	 */
	public static double[] AAMasses = new double[] {
		71.03711,	// A
		0.0,		// B
		103.00919,	// C
		115.02694,	// D
		129.04259,	// E
		147.06841,	// F
		57.02146,	// G
		137.05891,	// H
		113.08406,	// I
		113.08406,	// J
		128.09496,	// K
		113.08406,	// L
		131.04049,	// M
		114.04293,	// N
		237.14773,	// O
		97.05276,	// P
		128.05858,	// Q
		156.10111,	// R
		87.03203,	// S
		101.04768,	// T
		150.95364,	// U
		99.06841,	// V
		186.07931,	// W
		0.0,		// X
		163.06333,	// Y
		0.0			// Z
	};

	/**
	 * Names of the genetic codes translateCodon knows; the index is the codonTable argument.
	 */
	public static final String[] dnaCodeNames = new String[] {
		"Standard",
		"Vertebrate Mitochondrial",
		"Yeast Mitochondrial",
		"Mold, Protozoan, and Coelenterate Mitochondrial and Mycoplasma/Spiroplasma",
		"Invertebrate Mitochondrial",
		"Ciliate, Dasycladacean and Hexamita Nuclear",
		"Echinoderm and Flatworm Mitochondrial",
		"Euplotid Nuclear",
		"Bacterial, Archaeal and Plant Plastid",
		"Alternative Yeast Nuclear",
		"Ascidian Mitochondrial",
		"Alternative Flatworm Mitochondrial"
	};

	/**
	 * One string of 64 amino acids per entry of dnaCodeNames. Codons are ordered with the bases
	 * T, C, A, G, first base slowest: TTT, TTC, TTA, TTG, TCT, ... GGG.
	 */
	private static final String[] dnaCodes = new String[] {
		"FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
		"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIMMTTTTNNKKSS**VVVVAAAADDEEGGGG",
		"FFLLSSSSYY**CCWWTTTTPPPPHHQQRRRRIIMMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
		"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
		"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIMMTTTTNNKKSSSSVVVVAAAADDEEGGGG",
		"FFLLSSSSYYQQCC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
		"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIIMTTTTNNNKSSSSVVVVAAAADDEEGGGG",
		"FFLLSSSSYY**CCCWLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
		"FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
		"FFLLSSSSYY**CC*WLLLSPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
		"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIMMTTTTNNKKSSGGVVVVAAAADDEEGGGG",
		"FFLLSSSSYYY*CCWWLLLLPPPPHHQQRRRRIIIMTTTTNNNKSSSSVVVVAAAADDEEGGGG"
	};

	private static final String VERSION = "1.0";

	// ------------------------------------------------------------------------------------
	// Command line and config files
	// ------------------------------------------------------------------------------------

	/**
	 * Reads args into a table keyed by option. Options and TakesValue are parallel: an option
	 * that takes a value maps to the argument after it, a bare flag maps to "true". A repeated
	 * option keeps its last value. An option whose value is missing is left out, so the caller's
	 * check for it fails and prints the usage. A word starting with '-' that is not listed is kept
	 * as a bare flag. Never returns null.
	 */
	public static Hashtable ParseCommandLine(String[] args, String[] Options, boolean[] TakesValue) {
		Hashtable Ret = new Hashtable();
		for (int i = 0; i < args.length; i++) {
			int Index = FindStringInArray(Options, args[i]);
			if (Index < 0) {
				// The length test keeps a lone "-" from being taken as a flag; it is ignored like
				// any other stray word.
				if (args[i].startsWith("-") && args[i].length() > 1) {
					System.err.println("WARNING: Unknown option '" + args[i] + "', taken as a flag");
					Ret.put(args[i], "true");
				}
				else
					System.err.println("WARNING: Ignoring argument '" + args[i] + "'");
				continue;
			}
			if (!TakesValue[Index]) {
				Ret.put(args[i], "true");
				continue;
			}
			if (i + 1 >= args.length) {
				System.err.println("ERROR: Option '" + args[i] + "' needs a value");
				continue;
			}
			// The next argument is taken as the value even when it starts with '-', so negative
			// numbers work. The i++ keeps it from being read as an option.
			Ret.put(args[i], args[i + 1]);
			i++;
		}
		return Ret;
	}

	/**
	 * Like ParseCommandLine, but every option maps to an ArrayList of all its values in the order
	 * given (empty for a bare flag), so an option may be repeated.
	 */
	public static Hashtable ParseCommandLineMulti(String[] args, String[] Options, boolean[] TakesValue) {
		Hashtable Ret = new Hashtable();
		for (int i = 0; i < args.length; i++) {
			int Index = FindStringInArray(Options, args[i]);
			boolean Value = Index >= 0 && TakesValue[Index];
			if (Index < 0) {
				// An unknown word starting with '-' falls through and gets an empty list, as a
				// bare flag does.
				if (args[i].startsWith("-") && args[i].length() > 1)
					System.err.println("WARNING: Unknown option '" + args[i] + "', taken as a flag");
				else {
					System.err.println("WARNING: Ignoring argument '" + args[i] + "'");
					continue;
				}
			}
			if (Value && i + 1 >= args.length) {
				System.err.println("ERROR: Option '" + args[i] + "' needs a value");
				continue;
			}
			// The list is made on first sight, so a bare flag given twice still maps to one empty
			// list.
			ArrayList Values = (ArrayList)Ret.get(args[i]);
			if (Values == null) {
				Values = new ArrayList();
				Ret.put(args[i], Values);
			}
			if (Value) {
				Values.add(args[i + 1]);
				i++;
			}
		}
		return Ret;
	}

	/**
	 * Reads a config file of "name,value1,value2" lines; blank lines and lines starting with '#'
	 * are skipped. Options and NumValues are parallel; each line of a known name adds a String[]
	 * of at most NumValues values (extra fields are dropped) to the ArrayList stored under the
	 * name, so a name may appear on many lines. Unknown names are warned about and skipped.
	 */
	public static Hashtable ParseInputFile(String FileName, String[] Options, int[] NumValues) {
		Hashtable Ret = new Hashtable();
		BufferedReader Reader = openBufferedReader(FileName);
		String Line = readNextLine(Reader, FileName);
		while (Line != null) {
			// Trimming first means an indented '#' line is a comment too.
			Line = Line.trim();
			if (Line.length() == 0 || Line.charAt(0) == '#') {
				Line = readNextLine(Reader, FileName);
				continue;
			}
			// The -1 limit keeps trailing empty fields, so "name,a," gives {"a", ""} when
			// NumValues allows two values.
			String[] Bits = Line.split(",", -1);
			String Name = Bits[0].trim();
			int Index = FindStringInArray(Options, Name);
			if (Index < 0) {
				System.err.println("WARNING: Unknown parameter '" + Name + "' in " + FileName);
			}
			else {
				// A short line gives fewer values than NumValues, so callers must check each
				// array's length.
				int Count = Math.min(NumValues[Index], Bits.length - 1);
				String[] Values = new String[Count];
				for (int i = 0; i < Count; i++)
					Values[i] = Bits[i + 1].trim();
				ArrayList List = (ArrayList)Ret.get(Name);
				if (List == null) {
					List = new ArrayList();
					Ret.put(Name, List);
				}
				List.add(Values);
			}
			Line = readNextLine(Reader, FileName);
		}
		closeBufferedReader(Reader, FileName);
		return Ret;
	}

	// ------------------------------------------------------------------------------------
	// Files and paths
	// ------------------------------------------------------------------------------------

	public static boolean IsFile(String FileName) {
		if (FileName == null)
			return false;
		return new File(FileName).isFile();
	}

	public static boolean IsDir(String DirName) {
		if (DirName == null)
			return false;
		return new File(DirName).isDirectory();
	}

	/**
	 * Returns the paths (directory joined with the name) of the plain files in a directory,
	 * sorted by name; subdirectories are left out. Null if DirName is not a directory.
	 */
	public static String[] ListDir(String DirName) {
		File Dir = new File(DirName);
		String[] Names = Dir.list();
		// Dir.list gives null both for a non-directory and on an I/O error.
		if (Names == null)
			return null;
		// Names are sorted before filtering, so the result stays in name order.
		Arrays.sort(Names);
		ArrayList Ret = new ArrayList();
		for (int i = 0; i < Names.length; i++) {
			File F = new File(Dir, Names[i]);
			if (F.isFile())
				Ret.add(F.getPath());
		}
		return ConvertArraylistToStringArray(Ret);
	}

	/**
	 * Creates the directory and any missing parents; true if it exists afterwards.
	 */
	public static boolean MakeDir(String DirName) {
		File Dir = new File(DirName);
		Dir.mkdirs();
		return Dir.isDirectory();
	}

	/**
	 * Deletes everything inside a directory, subdirectories included, and keeps the directory.
	 */
	public static void ClearDir(String DirName) {
		File[] Files = new File(DirName).listFiles();
		if (Files == null)
			return;
		for (int i = 0; i < Files.length; i++) {
			// Subdirectories are emptied first because File.delete leaves a non-empty directory in
			// place. Failed deletes are not reported.
			if (Files[i].isDirectory())
				ClearDir(Files[i].getPath());
			Files[i].delete();
		}
	}

	public static boolean DeleteFile(String FileName) {
		return new File(FileName).delete();
	}

	/**
	 * Copies SourceFile over DestFile; failures end the program through ErrorThrower.
	 */
	public static void copyFile(String SourceFile, String DestFile) {
		InputStream In = null;
		OutputStream Out = null;
		try {
			In = new FileInputStream(SourceFile);
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(5, SourceFile);
		}
		try {
			Out = new FileOutputStream(DestFile);
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(5, DestFile);
		}
		byte[] Buffer = new byte[65536];
		try {
			int Read = In.read(Buffer);
			while (Read >= 0) {
				Out.write(Buffer, 0, Read);
				Read = In.read(Buffer);
			}
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(7, DestFile);
		}
		try {
			In.close();
			Out.close();
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(8, DestFile);
		}
	}

	/**
	 * The file name without its directory: "/a/b/c.txt" gives "c.txt".
	 */
	public static String GetBaseName(String FileName) {
		return new File(FileName).getName();
	}

	/**
	 * The file name without directory or extension: "/a/b/c.txt" gives "c".
	 */
	public static String GetBaseNameNoExtension(String FileName) {
		String Base = GetBaseName(FileName);
		int Dot = Base.lastIndexOf('.');
		// Dot <= 0 keeps a leading-dot name such as ".hidden" whole.
		if (Dot <= 0)
			return Base;
		return Base.substring(0, Dot);
	}

	/**
	 * The extension of the file name with its dot: "/a/b/c.txt" gives ".txt"; "" if there is
	 * none.
	 */
	public static String GetFileExtension(String FileName) {
		String Base = GetBaseName(FileName);
		int Dot = Base.lastIndexOf('.');
		// A leading-dot name such as ".hidden" has extension "", matching GetBaseNameNoExtension.
		if (Dot <= 0)
			return "";
		return Base.substring(Dot);
	}

	/**
	 * The path with the extension of its file name removed: "/a/b/c.txt" gives "/a/b/c".
	 */
	public static String GetFileNameNoExtension(String FileName) {
		return FileName.substring(0, FileName.length() - GetFileExtension(FileName).length());
	}

	/**
	 * The distinct values of column Column (split on Delim) over the non-blank, non-'#' lines of
	 * the files, in the order first seen. Lines too short for the column are skipped.
	 */
	public static String[] LoadColumnFromFiles(String[] FileNames, String Delim, int Column) {
		LinkedHashSet Values = new LinkedHashSet();
		for (int i = 0; i < FileNames.length; i++) {
			BufferedReader Reader = openBufferedReader(FileNames[i]);
			String Line = readNextLine(Reader, FileNames[i]);
			while (Line != null) {
				// Unlike ParseInputFile, the '#' test is made on the untrimmed line, so only a '#'
				// in the first column marks a comment.
				if (Line.trim().length() > 0 && Line.charAt(0) != '#') {
					// The delimiter is quoted so "|" or "." split literally. String.split drops
					// trailing empty fields, so an empty last column counts as missing.
					String[] Bits = Line.split(Pattern.quote(Delim));
					if (Column < Bits.length)
						Values.add(Bits[Column].trim());
				}
				Line = readNextLine(Reader, FileNames[i]);
			}
			closeBufferedReader(Reader, FileNames[i]);
		}
		return ConvertHashSetToStringArray(Values);
	}

	public static BufferedReader openBufferedReader(String FileName) {
		BufferedReader Ret = null;
		try {
			Ret = new BufferedReader(new FileReader(FileName));
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(5, FileName);
		}
		return Ret;
	}

	/**
	 * The next line, or null at the end of the file.
	 */
	public static String readNextLine(BufferedReader Reader, String FileName) {
		String Ret = null;
		try {
			Ret = Reader.readLine();
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(6, FileName);
		}
		return Ret;
	}

	public static void closeBufferedReader(BufferedReader Reader, String FileName) {
		try {
			Reader.close();
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(8, FileName);
		}
	}

	public static FileWriter openFileWriter(String FileName) {
		return openFileWriter(FileName, false);
	}

	public static FileWriter openFileWriter(String FileName, boolean Append) {
		FileWriter Ret = null;
		try {
			Ret = new FileWriter(FileName, Append);
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(5, FileName);
		}
		return Ret;
	}

	/**
	 * Writes Line as given; the caller supplies any newline.
	 */
	public static void writeLine(FileWriter Writer, String FileName, String Line) {
		try {
			Writer.write(Line);
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(7, FileName);
		}
	}

	public static void closeFileWriter(FileWriter Writer, String FileName) {
		try {
			Writer.close();
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(8, FileName);
		}
	}

	// ------------------------------------------------------------------------------------
	// Arrays and tables
	// ------------------------------------------------------------------------------------

	public static String[] ConvertArraylistToStringArray(ArrayList List) {
		String[] Ret = new String[List.size()];
		for (int i = 0; i < Ret.length; i++)
			Ret[i] = (String)List.get(i);
		return Ret;
	}

	public static int[] ConvertArraylistToIntArray(ArrayList List) {
		int[] Ret = new int[List.size()];
		for (int i = 0; i < Ret.length; i++)
			Ret[i] = ((Integer)List.get(i)).intValue();
		return Ret;
	}

	public static double[] ConvertArraylistToDoubleArray(ArrayList List) {
		double[] Ret = new double[List.size()];
		// Casting to Number lets the list hold Integers as well as Doubles.
		for (int i = 0; i < Ret.length; i++)
			Ret[i] = ((Number)List.get(i)).doubleValue();
		return Ret;
	}

	public static String[] ConvertHashSetToStringArray(Set Values) {
		String[] Ret = new String[Values.size()];
		Iterator It = Values.iterator();
		for (int i = 0; i < Ret.length; i++)
			Ret[i] = (String)It.next();
		return Ret;
	}

	/**
	 * The keys of the table as strings, in the table's enumeration order.
	 */
	public static String[] GetHashtableKeysString(Hashtable Table) {
		String[] Ret = new String[Table.size()];
		Enumeration Keys = Table.keys();
		for (int i = 0; i < Ret.length; i++)
			Ret[i] = Keys.nextElement().toString();
		return Ret;
	}

	/**
	 * Index of the first entry equal to Value, or -1 (also for a null array).
	 */
	public static int FindStringInArray(String[] Array, String Value) {
		if (Array == null)
			return -1;
		// Null entries are skipped, and a null Value never matches.
		for (int i = 0; i < Array.length; i++)
			if (Array[i] != null && Array[i].equals(Value))
				return i;
		return -1;
	}

	public static int FindStringInArrayCaseInsensitive(String[] Array, String Value) {
		if (Array == null)
			return -1;
		for (int i = 0; i < Array.length; i++)
			if (Array[i] != null && Array[i].equalsIgnoreCase(Value))
				return i;
		return -1;
	}

	/**
	 * Index of the first entry of Prefixes that Value starts with, or -1.
	 */
	public static int findMatchingPrefix(String Value, String[] Prefixes) {
		for (int i = 0; i < Prefixes.length; i++)
			if (Prefixes[i] != null && Value.startsWith(Prefixes[i]))
				return i;
		return -1;
	}

	/**
	 * A new array of Array's entries followed by Value; a null Array counts as empty.
	 */
	public static String[] appendToArray(String[] Array, String Value) {
		if (Array == null)
			return new String[] {Value};
		// Each call copies the whole array, so building a long array one value at a time costs
		// quadratic time.
		String[] Ret = new String[Array.length + 1];
		System.arraycopy(Array, 0, Ret, 0, Array.length);
		Ret[Array.length] = Value;
		return Ret;
	}

	/**
	 * The entries joined by Delim; a missing (null) array joins to "".
	 */
	public static String JoinStringArray(String[] Array, String Delim) {
		StringBuffer Ret = new StringBuffer();
		for (int i = 0; Array != null && i < Array.length; i++) {
			if (i > 0)
				Ret.append(Delim);
			Ret.append(Array[i]);
		}
		return Ret.toString();
	}

	/**
	 * The values separated by commas, as Valens writes site support and overlap.
	 */
	public static String IntArrayToString(int[] Array) {
		return JoinIntArray(Array, ",");
	}

	public static String JoinIntArray(int[] Array, String Delim) {
		StringBuffer Ret = new StringBuffer();
		for (int i = 0; i < Array.length; i++) {
			if (i > 0)
				Ret.append(Delim);
			Ret.append(Array[i]);
		}
		return Ret.toString();
	}

	/**
	 * Joins the set's members in its iteration order.
	 */
	public static String JoinHashSet(Set Values, String Delim) {
		StringBuffer Ret = new StringBuffer();
		Iterator It = Values.iterator();
		while (It.hasNext()) {
			if (Ret.length() > 0)
				Ret.append(Delim);
			Ret.append(It.next());
		}
		return Ret.toString();
	}

	/**
	 * "a,b,c" for {a, b, c}; "null" for a null array.
	 */
	public static String DoubleArrayToString(double[] Array) {
		if (Array == null)
			return "null";
		StringBuffer Ret = new StringBuffer();
		for (int i = 0; i < Array.length; i++) {
			if (i > 0)
				Ret.append(",");
			Ret.append(Array[i]);
		}
		return Ret.toString();
	}

	public static HashSet toLowerCase(HashSet Values) {
		HashSet Ret = new HashSet();
		Iterator It = Values.iterator();
		while (It.hasNext())
			Ret.add(((String)It.next()).toLowerCase());
		return Ret;
	}

	public static boolean IntArrayContains(int[] Array, int Value) {
		for (int i = 0; i < Array.length; i++)
			if (Array[i] == Value)
				return true;
		return false;
	}

	public static boolean IntegerArrayListContains(ArrayList List, int Value) {
		for (int i = 0; i < List.size(); i++)
			if (((Integer)List.get(i)).intValue() == Value)
				return true;
		return false;
	}

	/**
	 * Inserts Value into a list of Integers kept in ascending order, after any equal values, and
	 * returns the same list.
	 */
	public static ArrayList InsertInAscendingOrder(ArrayList List, int Value) {
		int i = List.size();
		// Scanning from the end past only larger values puts Value after any equal ones: inserting
		// 3 into [1,3,5] gives [1,3,3,5]. Values arriving in order cost one comparison each.
		while (i > 0 && ((Integer)List.get(i - 1)).intValue() > Value)
			i--;
		List.add(i, new Integer(Value));
		return List;
	}

	/**
	 * The ascending union of two int arrays; a value found in both appears once.
	 */
	public static int[] MergeIntArraysInAscendingOrder(int[] A, int[] B) {
		int[] All = new int[A.length + B.length];
		System.arraycopy(A, 0, All, 0, A.length);
		System.arraycopy(B, 0, All, A.length, B.length);
		Arrays.sort(All);
		int Count = 0;
		// Duplicates within a single array are dropped too: {3,1,3} and {2,3} give {1,2,3}.
		for (int i = 0; i < All.length; i++)
			if (Count == 0 || All[Count - 1] != All[i])
				All[Count++] = All[i];
		return Arrays.copyOf(All, Count);
	}

	public static int[] initializeIntArray(int[] Array, int Value) {
		Arrays.fill(Array, Value);
		return Array;
	}

	public static double[] initializeDoubleArray(double[] Array, int Value) {
		Arrays.fill(Array, Value);
		return Array;
	}

	public static boolean[] initializeBooleanArray(boolean[] Array, boolean Value) {
		Arrays.fill(Array, Value);
		return Array;
	}

	public static boolean[][] initializeBooleanMatrix(boolean[][] Matrix, boolean Value) {
		for (int i = 0; i < Matrix.length; i++)
			Arrays.fill(Matrix[i], Value);
		return Matrix;
	}

	/**
	 * A sorted copy; the argument is left as it was.
	 */
	public static double[] SortDoubleArrayIncreasing(double[] Array) {
		double[] Ret = Arrays.copyOf(Array, Array.length);
		Arrays.sort(Ret);
		return Ret;
	}

	/**
	 * A copy sorted in increasing (String.compareTo) order.
	 */
	public static String[] SortIncreasingOrder(String[] Array) {
		String[] Ret = Arrays.copyOf(Array, Array.length);
		Arrays.sort(Ret);
		return Ret;
	}

	/**
	 * Splits Line on Delim taken literally, treating a run of delimiters as one and dropping the
	 * empty fields at the ends: "#   M:  3" on " " gives {"#", "M:", "3"}.
	 */
	public static String[] SplitLineMergingDelims(String Line, String Delim) {
		String[] Bits = Line.split(Pattern.quote(Delim));
		ArrayList Ret = new ArrayList();
		// String.split already drops trailing empty fields; this filter removes the leading and
		// inner ones.
		for (int i = 0; i < Bits.length; i++)
			if (Bits[i].length() > 0)
				Ret.add(Bits[i]);
		return ConvertArraylistToStringArray(Ret);
	}

	public static boolean StringIsNum(String Value) {
		try {
			// Double.parseDouble also accepts "NaN", "Infinity", "1e5" and a trailing d or f. A
			// null Value throws inside the try and gives false.
			Double.parseDouble(Value.trim());
			return true;
		}
		catch (Exception E) {
			return false;
		}
	}

	public static boolean IsInteger(String Value) {
		try {
			// Values outside the int range give false.
			Integer.parseInt(Value.trim());
			return true;
		}
		catch (Exception E) {
			return false;
		}
	}

	/**
	 * True when the half-open intervals [Start1, End1) and [Start2, End2) share a position.
	 */
	public static boolean HasOverlap(int Start1, int End1, int Start2, int End2) {
		// Touching intervals such as [0,5) and [5,8) do not overlap.
		return Start1 < End2 && Start2 < End1;
	}

	// ------------------------------------------------------------------------------------
	// Peptides
	// ------------------------------------------------------------------------------------

	/**
	 * True when the annotation has one flanking character and a dot on each side, as in
	 * "K.PEPTIDE.R" or "-.PEPTIDE.K".
	 */
	private static boolean HasFlanking(String Peptide) {
		// "K..R" passes and gives an empty peptide.
		return Peptide.length() >= 4 && Peptide.charAt(1) == '.' && Peptide.charAt(Peptide.length() - 2) == '.';
	}

	/**
	 * The bare unmodified peptide: drops the flanks and the modifications (digits, signs, '*',
	 * '#' and other marks) and keeps the residue letters in their case, so "K.M+16PEPT+80IDE.R"
	 * gives "MPEPTIDE".
	 */
	public static String GetUnModded(String Peptide) {
		return StripMods(RemoveFlankingAAs(Peptide));
	}

	private static String StripMods(String Peptide) {
		StringBuffer Ret = new StringBuffer();
		for (int i = 0; i < Peptide.length(); i++) {
			char C = Peptide.charAt(i);
			if ((C >= 'A' && C <= 'Z') || (C >= 'a' && C <= 'z'))
				Ret.append(C);
		}
		return Ret.toString();
	}

	/**
	 * "A.XXXXX.B" gives "XXXXX"; text without flanks comes back unchanged.
	 */
	public static String RemoveFlankingAAs(String Peptide) {
		if (HasFlanking(Peptide))
			return Peptide.substring(2, Peptide.length() - 2);
		return Peptide;
	}

	/**
	 * Same as RemoveFlankingAAs; modifications are kept.
	 */
	public static String getPeptideWithoutFlanking(String Peptide) {
		return RemoveFlankingAAs(Peptide);
	}

	/**
	 * Decoy (shuffled or reversed) database entries carry names that start with "XXX".
	 */
	public static boolean IsDecoyProtein(String ProteinName) {
		return ProteinName != null && ProteinName.startsWith("XXX");
	}

	/**
	 * Counts the tryptic sites inside the peptide: a K or R that is not its last residue and is
	 * not followed by P. Flanks and modifications are ignored.
	 */
	public static int CountMissedCleavages(String Peptide) {
		String Seq = GetUnModded(Peptide).toUpperCase();
		int Ret = 0;
		// "K.AKPRDKE.R" gives 2: the K before P is not counted, while the R before D and the K
		// before E are. Upper-casing lets lower-case residues count.
		for (int i = 0; i < Seq.length() - 1; i++)
			if ((Seq.charAt(i) == 'K' || Seq.charAt(i) == 'R') && Seq.charAt(i + 1) != 'P')
				Ret++;
		return Ret;
	}

	/**
	 * Sum of the residue masses of the peptide (no water); flanks are ignored and numeric
	 * modifications such as "+16" or "-17.03" are added.
	 */
	public static double GetSeqMass(String Peptide) {
		// Flanks come off first so the flanking residues do not add to the mass.
		String Seq = RemoveFlankingAAs(Peptide);
		double Ret = 0.0;
		int i = 0;
		while (i < Seq.length()) {
			char C = Seq.charAt(i);
			// Only upper-case letters weigh; lower-case residues, '*', '#' and other marks add
			// nothing.
			if (C >= 'A' && C <= 'Z') {
				Ret += AAMasses[C - 'A'];
				i++;
			}
			else if (C == '+' || C == '-' || (C >= '0' && C <= '9')) {
				int End = i + 1;
				while (End < Seq.length() && ((Seq.charAt(End) >= '0' && Seq.charAt(End) <= '9') || Seq.charAt(End) == '.'))
					End++;
				try {
					Ret += Double.parseDouble(Seq.substring(i, End));
				}
				catch (NumberFormatException E) {
				}
				i = End;
			}
			else
				i++;
		}
		return Ret;
	}

	/**
	 * Prefix residue masses of the peptide after each residue but the last.
	 */
	private static double[] GetSeqPRMs(String Peptide) {
		String Seq = GetUnModded(Peptide);
		// There is one PRM per peptide bond, and the total mass is left out. "GAS" gives
		// {57.02146, 128.05857}. A peptide of 0 or 1 residues gives an empty array, and lower-case
		// residues add 0.
		double[] Ret = new double[Math.max(Seq.length() - 1, 0)];
		double Mass = 0.0;
		for (int i = 0; i < Ret.length; i++) {
			Mass += GetSeqMass(Seq.substring(i, i + 1));
			Ret[i] = Mass;
		}
		return Ret;
	}

	/**
	 * How many of the masses in A lie within Tolerance of some mass in B.
	 */
	private static int CountMatchedMasses(double[] A, double[] B, double Tolerance) {
		int Ret = 0;
		for (int i = 0; i < A.length; i++)
			for (int j = 0; j < B.length; j++)
				if (Math.abs(A[i] - B[j]) <= Tolerance) {
					Ret++;
					// Each mass of A counts once however many masses of B lie near it, and two
					// masses of A may both count against the same mass of B.
					break;
				}
		return Ret;
	}

	/**
	 * True when the peptides weigh the same within LTQFragTol and the PRMs of one are all found
	 * in the other, so one spectrum explains both (I/L, Q/K, and blocks such as GG/N or AG/Q).
	 */
	public static boolean PeptidesArePRMEquivalent(String Peptide1, String Peptide2) {
		// Modifications are dropped before weighing, so peptides that differ only in their
		// modifications pass this test.
		if (Math.abs(GetSeqMass(GetUnModded(Peptide1)) - GetSeqMass(GetUnModded(Peptide2))) > LTQFragTol)
			return false;
		double[] PRMs1 = GetSeqPRMs(Peptide1);
		double[] PRMs2 = GetSeqPRMs(Peptide2);
		// It is enough for either peptide's PRMs to all be found in the other's.
		return CountMatchedMasses(PRMs1, PRMs2, LTQFragTol) == PRMs1.length
			|| CountMatchedMasses(PRMs2, PRMs1, LTQFragTol) == PRMs2.length;
	}

	/**
	 * The fraction of Predicted's PRMs that lie within Tolerance of a PRM of Correct (0 when
	 * Predicted has no PRMs).
	 */
	public static double GetPercentCorrectPRMs(String Correct, String Predicted, double Tolerance) {
		double[] PredictedPRMs = GetSeqPRMs(Predicted);
		if (PredictedPRMs.length == 0)
			return 0.0;
		return (double)CountMatchedMasses(PredictedPRMs, GetSeqPRMs(Correct), Tolerance) / PredictedPRMs.length;
	}

	/**
	 * The fraction of Correct's PRMs that no PRM of Predicted comes within Tolerance of (0 when
	 * Correct has no PRMs).
	 */
	public static double GetPercentMissedPRMs(String Correct, String Predicted, double Tolerance) {
		double[] CorrectPRMs = GetSeqPRMs(Correct);
		if (CorrectPRMs.length == 0)
			return 0.0;
		return (double)(CorrectPRMs.length - CountMatchedMasses(CorrectPRMs, GetSeqPRMs(Predicted), Tolerance)) / CorrectPRMs.length;
	}

	/**
	 * True when the peptides have the same length and at each position the same residue, or I
	 * against L, or Q against K.
	 */
	public static boolean PeptidesAreILQKEquivalent(String Peptide1, String Peptide2) {
		if (Peptide1.length() != Peptide2.length())
			return false;
		for (int i = 0; i < Peptide1.length(); i++)
			if (ILQKForm(Peptide1.charAt(i)) != ILQKForm(Peptide2.charAt(i)))
				return false;
		return true;
	}

	private static char ILQKForm(char AA) {
		if (AA == 'I')
			return 'L';
		if (AA == 'Q')
			return 'K';
		return AA;
	}

	/**
	 * Index of the first place Tag occurs in Peptide when I equals L and Q equals K, or -1.
	 */
	public static int findTagPositionILQKAgnostic(String Peptide, String Tag) {
		// An empty Tag matches at 0.
		for (int i = 0; i + Tag.length() <= Peptide.length(); i++)
			if (PeptidesAreILQKEquivalent(Peptide.substring(i, i + Tag.length()), Tag))
				return i;
		return -1;
	}

	/**
	 * True when Tag occurs in the peptide (I/L and Q/K agnostic) at a place where the residues
	 * before it weigh Prefix and the residues after it weigh Suffix, each within LTQFragTol.
	 */
	public static boolean isGoodTag(String Peptide, double Prefix, String Tag, double Suffix) {
		String Seq = GetUnModded(Peptide);
		// Every occurrence is tried, since a repeated tag may fit the masses only at a later
		// place.
		for (int i = 0; i + Tag.length() <= Seq.length(); i++) {
			if (!PeptidesAreILQKEquivalent(Seq.substring(i, i + Tag.length()), Tag))
				continue;
			double Before = GetSeqMass(Seq.substring(0, i));
			double After = GetSeqMass(Seq.substring(i + Tag.length()));
			if (Math.abs(Before - Prefix) <= LTQFragTol && Math.abs(After - Suffix) <= LTQFragTol)
				return true;
		}
		return false;
	}

	/**
	 * Slides the shorter string along the longer one and keeps the offset with the fewest
	 * mismatches. Returns {mismatches, aligned length}, the length being the shorter one's.
	 */
	public static int[] getHammingDistanceOfSubstrings(String A, String B) {
		String Short = A;
		String Long = B;
		if (A.length() > B.length()) {
			Short = B;
			Long = A;
		}
		// Best starts at the worst case, every position mismatched. "ABC" against "XABD" gives {1,
		// 3}, found at offset 1.
		int Best = Short.length();
		for (int Offset = 0; Offset + Short.length() <= Long.length(); Offset++) {
			int Mismatches = 0;
			for (int i = 0; i < Short.length(); i++)
				if (Short.charAt(i) != Long.charAt(Offset + i))
					Mismatches++;
			if (Mismatches < Best)
				Best = Mismatches;
		}
		return new int[] {Best, Short.length()};
	}

	/**
	 * Rewrites each mutation "X->Y" in an annotation as the residue it stands for, Y:
	 * "K.PEPA->GTIDE.R" gives "K.PEPGTIDE.R". Other text is kept.
	 */
	public static String ConvertMutations(String Annotation) {
		StringBuffer Ret = new StringBuffer();
		int i = 0;
		while (i < Annotation.length()) {
			// The i + 3 bound requires a residue after "->", so a trailing "->" is copied as text.
			if (i + 3 < Annotation.length() && Annotation.charAt(i + 1) == '-' && Annotation.charAt(i + 2) == '>') {
				Ret.append(Annotation.charAt(i + 3));
				i += 4;
			}
			else {
				Ret.append(Annotation.charAt(i));
				i++;
			}
		}
		return Ret.toString();
	}

	/**
	 * The annotation with its mutations applied (see ConvertMutations); an annotation without
	 * mutations comes back unchanged.
	 */
	public static String GetPeptideFromMutated(String Annotation) {
		return ConvertMutations(Annotation);
	}

	/**
	 * Splits a location into its spliced segments. Splices lists the junctions separated by
	 * spaces or commas, each as "A-B" or "B-A" (either order, in any order along the sequence):
	 * the segment before the junction ends at the smaller (exclusive) and the next starts at the
	 * larger. Coordinates are half-open, [Start, End). Each
	 * row is {start, end, frame}, the frame being the genomic frame of the segment's first whole
	 * codon: (start + offset) % 3 on strand 1 and (end - 1 - offset) % 3 otherwise, where offset
	 * counts the bases that finish a codon begun in the segment before it (in reading order).
	 * No junctions (null, "" or "-") give the single segment [Start, End).
	 */
	public static int[][] GetSpliceInfo(String Splices, int Strand, int Start, int End) {
		ArrayList Junctions = new ArrayList();
		if (Splices != null) {
			String[] Bits = Splices.trim().split("[,\\s]+");
			for (int i = 0; i < Bits.length; i++) {
				// The search starts at 1 so a leading '-' is not taken as the separator. A bare
				// "-", or the "" left by an empty Splices, has no dash after it and adds no
				// junction.
				int Dash = Bits[i].indexOf('-', 1);
				if (Dash < 0)
					continue;
				int A = Integer.parseInt(Bits[i].substring(0, Dash));
				int B = Integer.parseInt(Bits[i].substring(Dash + 1));
				Junctions.add(new int[] {Math.min(A, B), Math.max(A, B)});
			}
		}
		// Junctions are sorted by their smaller end so the segments come out in sequence order,
		// whatever order they were listed in.
		Collections.sort(Junctions, new Comparator() {
			public int compare(Object X, Object Y) {
				return Integer.compare(((int[])X)[0], ((int[])Y)[0]);
			}
		});
		int[][] Ret = new int[Junctions.size() + 1][3];
		int SegStart = Start;
		for (int i = 0; i < Junctions.size(); i++) {
			int[] J = (int[])Junctions.get(i);
			Ret[i][0] = SegStart;
			Ret[i][1] = J[0];
			SegStart = J[1];
		}
		Ret[Ret.length - 1][0] = SegStart;
		Ret[Ret.length - 1][1] = End;

		// Offset carries the bases still owed to a codon begun in the segment before, in reading
		// order. Take strand 1, Start 0, End 20 and Splices "10-15". [0,10) has frame 0 and leaves
		// one base over, so Offset becomes 2. [15,20) then has frame (15 + 2) % 3 = 2, and its
		// first whole codon starts at 17.
		int Offset = 0;
		for (int k = 0; k < Ret.length; k++) {
			// On the other strand codons are read from End downward, so the last segment is walked
			// first. In the example above, [15,20) gets (20 - 1) % 3 = 1 and leaves Offset 1, so
			// [0,10) gets (10 - 1 - 1) % 3 = 2.
			int i = (Strand == 1) ? k : Ret.length - 1 - k;
			if (Strand == 1)
				Ret[i][2] = (Ret[i][0] + Offset) % 3;
			else
				Ret[i][2] = (Ret[i][1] - 1 - Offset) % 3;
			// A segment shorter than Offset makes this remainder zero or negative, and (3 -
			// Leftover) % 3 still gives the bases owed. A 1-base segment owing 2 gives -1 here,
			// and Offset becomes 1.
			int Leftover = (Ret[i][1] - Ret[i][0] - Offset) % 3;
			Offset = (3 - Leftover) % 3;
		}
		return Ret;
	}

	// ------------------------------------------------------------------------------------
	// Genetic code
	// ------------------------------------------------------------------------------------

	private static int BaseIndex(char Base) {
		switch (Character.toUpperCase(Base)) {
		case 'T':
		case 'U':
			return 0;
		case 'C':
			return 1;
		case 'A':
			return 2;
		case 'G':
			return 3;
		default:
			return -1;
		}
	}

	/**
	 * Translates three bases (either case, U as T) with the genetic code numbered CodonTable in
	 * dnaCodeNames. A codon holding a '*' placeholder gives STOP_AA, one holding N or another
	 * IUPAC ambiguity code gives 'X', and one holding any other character gives (char)0.
	 */
	public static char translateCodon(char[] Codon, int CodonTable) {
		int Index = 0;
		boolean Ambiguous = false;
		boolean Placeholder = false;
		for (int i = 0; i < 3; i++) {
			int Base = BaseIndex(Codon[i]);
			if (Base < 0) {
				if (Codon[i] == '*')
					Placeholder = true;
				else if ("NRYKMSWBDHV".indexOf(Character.toUpperCase(Codon[i])) >= 0)
					Ambiguous = true;
				else
					return (char)0;
			}
			// Bases count in base 4 with the first base most significant, T=0 C=1 A=2 G=3. ATG is
			// 2*16 + 0*4 + 3 = 35, which is 'M' in every table. Placeholder and ambiguous bases
			// count as 0 only to keep the index in range; their result is replaced below.
			Index = Index * 4 + Math.max(Base, 0);
		}
		// A placeholder wins over an ambiguity code, so a codon with both '*' and N still gives
		// STOP_AA. Any other character has already returned (char)0, even after a '*'.
		if (Placeholder)
			return STOP_AA;
		if (Ambiguous)
			return 'X';
		// CodonTable must be a valid index of dnaCodeNames, and each string in dnaCodes must keep
		// 64 characters in the T, C, A, G order.
		return dnaCodes[CodonTable].charAt(Index);
	}

	/**
	 * The complementary base, keeping case: A/T, C/G (U gives A), and the IUPAC codes R/Y, K/M,
	 * B/V, D/H; S, W, N and any other character come back as they are.
	 */
	public static char Complement(char Base) {
		// From and To are parallel, so they must keep the same length and order; a character in
		// neither comes back unchanged.
		String From = "ACGTURYKMBVDHacgturykmbvdh";
		String To = "TGCAAYRMKVBHDtgcaayrmkvbhd";
		int Index = From.indexOf(Base);
		if (Index < 0)
			return Base;
		return To.charAt(Index);
	}

	public static void printGeneticCodeOptions() {
		System.out.println("Genetic codes (-c):");
		// The printed number is the CodonTable argument of translateCodon.
		for (int i = 0; i < dnaCodeNames.length; i++)
			System.out.println(" " + i + ": " + dnaCodeNames[i]);
	}

	// ------------------------------------------------------------------------------------
	// System
	// ------------------------------------------------------------------------------------

	/**
	 * Runs a command line (split on white space, no shell) in directory Dir and waits for it.
	 * Env holds "NAME=value" entries, or is null to inherit this process's environment. The
	 * command's output is copied to this process's stdout and stderr. Throws when the command
	 * cannot be started or exits with a non-zero status.
	 */
	public static void RunCommand(String Command, String[] Env, String Dir) throws Exception {
		// Runtime.exec splits Command on white space, so a quoted argument holding spaces is not
		// kept together.
		Process P = Runtime.getRuntime().exec(Command, Env, new File(Dir));
		// Closing the child's stdin means a command that reads input sees end of input instead of
		// waiting forever.
		P.getOutputStream().close();
		// Both pipes are drained on their own threads while waitFor blocks. A child writing more
		// than the pipe buffer holds would otherwise stall and never exit.
		Thread OutCopier = StartCopier(P.getInputStream(), System.out);
		Thread ErrCopier = StartCopier(P.getErrorStream(), System.err);
		int Status = P.waitFor();
		// Joining after waitFor ensures all of the child's output has been copied before this
		// returns or throws.
		OutCopier.join();
		ErrCopier.join();
		if (Status != 0)
			throw new Exception("Command exited with status " + Status + ": " + Command);
	}

	private static Thread StartCopier(final InputStream In, final PrintStream Out) {
		Thread T = new Thread() {
			public void run() {
				byte[] Buffer = new byte[8192];
				// A read error ends the copy quietly; RunCommand still checks the exit status.
				try {
					int Read = In.read(Buffer);
					while (Read >= 0) {
						Out.write(Buffer, 0, Read);
						Read = In.read(Buffer);
					}
					Out.flush();
				}
				catch (IOException E) {
				}
			}
		};
		T.start();
		return T;
	}

	/**
	 * Pauses until a line is read from standard input; returns at once when input has ended.
	 */
	public static void WaitForEnter() {
		System.out.println("Press Enter to continue");
		System.out.flush();
		try {
			int C = System.in.read();
			// The -1 at end of input stops the loop, so a closed stdin does not block.
			while (C >= 0 && C != '\n')
				C = System.in.read();
		}
		catch (IOException E) {
		}
	}

	public static String GetVersion() {
		return VERSION;
	}

	/**
	 * "win", "mac" or "linux" (anything else counts as linux).
	 */
	public static String getOperatingSystem() {
		// "Windows 10" gives "win" and "Mac OS X" gives "mac".
		String OS = System.getProperty("os.name", "").toLowerCase();
		if (OS.startsWith("win"))
			return "win";
		if (OS.startsWith("mac"))
			return "mac";
		return "linux";
	}

	public static boolean IsRunning32Bit() {
		// Not every JVM sets sun.arch.data.model. Without it, an os.arch lacking "64", such as
		// "x86", counts as 32-bit.
		String Model = System.getProperty("sun.arch.data.model");
		if (Model != null)
			return Model.equals("32");
		return System.getProperty("os.arch", "").indexOf("64") < 0;
	}
}
