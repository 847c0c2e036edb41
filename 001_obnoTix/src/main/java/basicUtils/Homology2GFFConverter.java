/*
 * Turns a tab-delimited homology table of query-to-chromosome interval mappings into GFF CDS
 * lines, one per subject interval, which can feed splice-graph building. main reads the options,
 * builds a converter and sets the split flag before calling Convert, which opens the input, then
 * streams it line by line. Each data line fills a reused GFF column array and writes a row to
 * either the single writer or a per-chromosome writer. A per-query counter persists across the run
 * so repeated matches of one query get distinct parent names, and every writer is closed after the
 * input ends.
 */
package basicUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class Homology2GFFConverter {
	
	/**
	 * Printed by main when a required option is missing.
	 */
	public static String UsageInfo = "basicUtils.Homology2GFFConverger version 2010.08.04\n" +
	"Converts the output of Morgan's tool to a GFF file which can be used\n" +
	"to build a splice graph.  Expects a file in the following tab-delimited format:\n" +
	"QueryName ChrName BlastP%ID BlastPCoverage TBlastn%ID TBlastnCoverage QueryIndices SubjectIndices SubjectStrand\n" +
	"- QueryIndices and SubjectIndices are of the form S-E;S-E;S-E;\n" +
	"- For QueryIndices the start is always less than or equal to the end, however if the mapping is to the reverse strand\n" +
	"then the intervals are in reverse order (e.g. 100-200;50-90)\n" +
	"- For SubjectIndices the start is <= end only on the reverse strand, otherwise the start >= end.  If the mapping is \n" +
	"to the reverse strand then the intervals are in reverse order\n" +
	"- The indices are 1-numbered, end inclusive.\n" +
	"REQUIRED:\n" +
	" -r [FILE] Homology file\n" +
	" -w [FILE] Output file\n" +
	"OPTIONAL:\n" +
	" -c Split output file into separate chromosomes\n";
	
	
	private String InputFile = null;
	private String OutputFile = null;
	/**
	 * Read by Convert when it opens the output, so it must be set before Convert runs; when true
	 * no single writer is opened and each chromosome gets its own file.
	 */
	private boolean SplitByChr = false;
	/**
	 * Maps a query name (first column) to the number of matches already written for it, so the
	 * next match of that query gets the next suffix.
	 */
	private Hashtable OrthologCount = null;
	
	/**
	 * Constructor - sets local variables but does nothing else (skips sanity checks, too)
	 * @param InputFile
	 * @param OutputFile
	 */
	public Homology2GFFConverter(String InputFile, String OutputFile) {
		this.InputFile = InputFile;
		this.OutputFile = OutputFile;
		this.OrthologCount = new Hashtable();
	}
	
	public void Convert() {
		BufferedReader buf = null;
		FileWriter w = null;
		String Line = null;
		FileWriter currWriter = null;
		int ReadLineCount = 0;
		int WroteLineCount = 0;
		// Writers are created lazily the first time a chromosome appears and reused for later
		// lines of that chromosome, so all of them stay open until the closing loop after the
		// input is read.
		Hashtable AllFileWriters = new Hashtable();  // map from chromosome name to HomologGFF file
		
		// Open all files for reading/writing
		try {
			buf = new BufferedReader(new FileReader(InputFile));
			if (!SplitByChr) {
				w = new FileWriter(OutputFile);
			}
			Line = buf.readLine();
		}
		catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		
		// Process each line of the Homology file
		String[] GFFLine = new String[GFFFile.GFFColumns.NumColumns];
		// Line holds the next raw input line; each branch of the loop must read the following line
		// before continuing, or the loop would repeat the same line forever.
		while (Line != null) {
			
			Line = Line.trim();
			if (Line.length() == 0 || Line.charAt(0) == '#') {
				try {
					Line = buf.readLine();
				}
				catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			
			// Counts only non-blank, non-comment lines, including ones later rejected for
			// mismatched interval counts.
			ReadLineCount++;
			// Columns used below are 0 query, 1 chromosome, 4 and 5 for the reported identity and
			// coverage, 6 and 7 for query and subject intervals, 8 for strand.
			String[] Bits = Line.split("\t");
			String[] QIndices = Bits[6].split(";");
			String[] SIndices = Bits[7].split(";");
			// Subject intervals are paired with query intervals by position, so unequal counts
			// cannot be matched and the line is reported and dropped.
			if (QIndices.length != SIndices.length) {
				System.err.println("ERROR: Homology file line '" + Line + "' does not have the same number of subject and query intervals");
				try {
					Line = buf.readLine();
				}
				catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			// Strand 1 means forward (+); any other integer is reverse (-) and takes the else
			// branch below, and a non-integer value throws and ends the run.
			int Strand = Integer.parseInt(Bits[8]);
			
			// Common parts to all exons
			GFFLine[GFFFile.GFFColumns.SequenceName] = Bits[1];
			
			// If splitting by chromosome, determine which file to write this chromosome to
			if (SplitByChr) {
				if (AllFileWriters.containsKey(Bits[1])) {
					currWriter = (FileWriter)AllFileWriters.get(Bits[1]);
				}
				else {
					// The chromosome name is placed between the base name and the extension that
					// Utils returns for the output path.
					String NewOutputFile = Utils.GetFileNameNoExtension(OutputFile) + "." + Bits[1] + Utils.GetFileExtension(OutputFile);
					System.out.println("Creating new file " + NewOutputFile);
					try {
						currWriter = new FileWriter(NewOutputFile);
					}
					catch (IOException E) {
						E.printStackTrace();
						System.exit(-1);
					}
					AllFileWriters.put(Bits[1], currWriter);
				}
			}
			
			GFFLine[GFFFile.GFFColumns.Source] = "HomologyScript";
			GFFLine[GFFFile.GFFColumns.FeatureType] = "CDS";
			GFFLine[GFFFile.GFFColumns.Frame] = "0";
			GFFLine[GFFFile.GFFColumns.Score] = "1.0";
			// The GFF array is shared across input lines; every column that varies per line is set
			// here before any interval row is written.
			GFFLine[GFFFile.GFFColumns.Strand] = (Strand == 1) ? "+" : "-";
			
			// Number each match of the same query so every parent name is unique
			int Count = 0;
			if (OrthologCount.containsKey(Bits[0])) {
				Count = ((Integer)OrthologCount.get(Bits[0])).intValue();
			}
			// With a query seen twice, the first match gets parent Q.0 and the second Q.1, because
			// the stored count is read before it is incremented.
			GFFLine[GFFFile.GFFColumns.Attributes] = "parent=" + Bits[0] + "." + Count + ";%ID=" + Bits[4] + ";" + "Coverage=" + Bits[5];
			Count++;
			OrthologCount.put(Bits[0], new Integer(Count));
			
			// Split up the intervals
			int[] Starts = new int[QIndices.length];
			int[] Ends = new int[QIndices.length];
			for (int i=0; i<QIndices.length; i++) {
				if (QIndices[i].length() == 0) {
					// An empty piece (from ";;"; split drops trailing ones) is skipped, and its
					// Starts/Ends slots stay 0.
					continue;
				}
				String[] sCoords = SIndices[i].split("-");
				// On the forward strand the first number of a subject pair is taken as the start;
				// otherwise the pair is read in the other order so that start is the second
				// number.
				if (Strand == 1) {
					// Perform checks on start
					int CurrStart = Integer.parseInt(sCoords[0]);
					// Keeps exons of one match from overlapping: with a previous end of 210 and a
					// new start of 205, max gives 210, which equals the previous end and becomes
					// 211; a start of 220 stays 220.
					if (i > 0) {
						int PrevEnd = Ends[i-1];
						CurrStart = Math.max(CurrStart, PrevEnd);
						if (CurrStart == PrevEnd) {
							CurrStart++;
						}
					}
					Starts[i] = CurrStart;
					Ends[i] = Integer.parseInt(sCoords[1]);
				}
				else {
					int CurrStart = Integer.parseInt(sCoords[1]);
					if (i > 0) {
						int PrevEnd = Ends[i-1];
						CurrStart = Math.max(CurrStart, PrevEnd);
						if (CurrStart == PrevEnd) {
							CurrStart++;
						}
					}
					Starts[i] = CurrStart;
					Ends[i] = Integer.parseInt(sCoords[0]);
				}
				
				// Make sure length is divisible by 3 - append to the end if necessary
				if ((Ends[i] - Starts[i] + 1) % 3 != 0) {
					Ends[i] += 3 - ((Ends[i] - Starts[i] + 1) % 3);
				}
				
				
				// Fill in start, end
				GFFLine[GFFFile.GFFColumns.Start] = Starts[i] + "";
				GFFLine[GFFFile.GFFColumns.End] = Ends[i] + "";
				try {
					// Counted before the write, so it reflects attempted rows; a failed write ends
					// the program anyway.
					WroteLineCount++;
					if (!SplitByChr) {
						w.write(GFFFile.toString(GFFLine, "\t") + "\n");
					}
					else {
						currWriter.write(GFFFile.toString(GFFLine, "\t") + "\n");
					}
				}
				catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
			}
			
			try {
				Line = buf.readLine();
			}
			catch (IOException E) {
				E.printStackTrace();
				System.exit(-1);
			}
		}
		
		// Close files
		try {
			buf.close();
			if (SplitByChr) {
				Enumeration chrs = AllFileWriters.keys();
				while (chrs.hasMoreElements()) {
					currWriter = (FileWriter)AllFileWriters.get(chrs.nextElement());
					currWriter.close();
				}
			}
			else {
				w.close();
			}
		}
		catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		
		System.out.println("Read " + ReadLineCount + " lines from " + InputFile);
		System.out.println("Wrote " + WroteLineCount + " exons");
		
	}
	
	/**
	 * Parses -r and -w as options taking a value and -c as a bare flag.
	 */
	public static void main(String[] args) {
		
		// Parse and check command-line arguments
		String[] options = {"-r", "-w", "-c"};
		boolean[] values = {true, true, false};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w")) {
			System.err.println("ERROR: Missing required arguments!");
			System.err.println(UsageInfo);
			System.exit(-1);
		}
		String InputFile = (String)CommandLineArgs.get("-r");
		if (!Utils.IsFile(InputFile)) {
			System.err.println("ERROR: Input file '" + InputFile + "' is not a valid file");
			System.exit(-1);
		}
		String OutputFile = (String)CommandLineArgs.get("-w");
		
		// Run main algorithm
		Homology2GFFConverter C = new Homology2GFFConverter(InputFile, OutputFile);
		if (CommandLineArgs.containsKey("-c")) {
			// Set after construction because the constructor does not take the split flag.
			C.SplitByChr = true;
		}
		C.Convert();
			
	}

}
