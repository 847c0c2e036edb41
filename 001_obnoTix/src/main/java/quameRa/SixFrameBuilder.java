/*
 * Translates every nucleotide sequence in a FASTA file into all six reading frames and writes each
 * stop-to-stop stretch of at least a minimum number of amino acids as its own FASTA entry. Each
 * entry's header is the sequence header with @start@end@strand appended. The input is read twice.
 * The forward pass slides a three-base window one base at a time, so consecutive bases feed frames
 * 0, 1 and 2 in turn. The reverse pass builds complemented codons and prepends residues. WriteORF
 * either writes an entry or, in count mode, bins its length; its returned size drives rollover to
 * numbered output files, optional database prep through external Python scripts, and the static
 * counters shared by all methods.
 */
package quameRa;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;

public class SixFrameBuilder {
/**
 * Set by -d. When true, each ORF and the per-base frame state are printed, and many steps wait for
 * Enter, so a run becomes interactive.
 */
public static boolean Debug = false;

/**
 * BuildSixFrameSmallSeq uses this directly as its cutoff; the private builder takes its own
 * ORFSize and only gets this value through the public overload or main's default.
 */
public static int MIN_ORF_LENGTH = 40; //minimum length of ORF to write

// Interval (in nucleotides) at which progress is printed
public static final int GLOBAL_INTERVALS = 10000000;//10^7
/**
 * Default per-file limit and the SmallSeq warning threshold. It is compared with the sum of
 * WriteORF results, which are header plus residue characters without newlines, not bytes on disk.
 */
public static final int MAX_DB_SIZE = 100000000;

/**
 * These totals are static and only ever incremented, so they add up across every build run in the
 * same JVM. Forward passes add to the Forward counters and reverse passes to the Reverse ones.
 */
private static int ForwardAAs = 0;
private static int ForwardEntries = 0;
private static int ReverseAAs = 0;
private static int ReverseEntries = 0;
/**
 * TotalBACs counts header lines and TotalNucs sequence characters, both only in the forward pass,
 * so each sequence and base is counted once though the file is read twice.
 */
private static int TotalBACs = 0;
private static int TotalNucs = 0;

// for bundling into DBs and prepping
private static boolean PrepAndZipFlag = false;
/**
 * Read once from the InspectPath system property. Script names are appended directly to it, so the
 * value must end with a path separator.
 */
private static String InspectPath = System.getProperty("InspectPath", "/home/researcher/Projects/MySVNProjects/Inspect/trunk/");

// ORF length histogram used in count mode
public static double[] Counter;
/**
 * When true, WriteORF only fills Counter and writes nothing, and the builders open no output
 * files. Whoever sets this must also allocate Counter, which WriteORF indexes without a null
 * check.
 */
public static boolean RunCounter = false;
/**
 * Index of the highest histogram bin that has received an ORF so far, capped at the last bin.
 */
public static int MaxSize = 0;
/**
 * Residues per histogram bin: an ORF of length n goes to bin n/BinWidth.
 */
public static int BinWidth = 10;


public static final String UsageInfo = "quameRa.SixFrameBuilder version 2012.01.12\n"+
			"Written by Sam Example at Example Lab\n"+
			"Produces a FASTA file of the 6-frame translation of the input FASTA sequence file.  Entries are of the\n"+
			"form SeqName@Start@End@Strand\n"+
			"REQUIRED:\n"+
			" -r [FILE] FASTA file containing nucleotide sequence(s) to translate\n"+
			" -w [FILE] FASTA file as 6-frame translation output\n"+
			"OPTIONAL:\n"+
			" -c [NUM] Specifies the genetic code table to use (default: 0)\n"+
			" -s [NUM] Max size of sequences per file (default: 100MB)\n"+
			" -t [NUM] Min ORF size (default: 40 AAs\n"+
			" -z Prep and shuffle each DB (default: do not prep and shuffle)\n";


	// NOTE: "@" is always the delimiter for fields which are added for IDing
	// Start = start of 6F ORF
	// End = end of 6F ORF
	public static String CreateSixFrameFASTAHeader(String OrigHeader, int Start, int End, int Strand) { //method to create sixFrame fasta header
		// Any '@' in the original header becomes '+', so splitting the result on '@' gives exactly
		// the four fields IsSixFrameFASTAHeader requires. Example: "seq@x" with 10, 130, 1 gives
		// "seq+x@10@130@1".
		String Header = OrigHeader;
		if (Header.indexOf("@") >= 0) {
			System.err.println("Warning: SixFrameBuilder:CreateSixFrameFASTAHeader "+OrigHeader+" contains forbidden char '"+"@"+"' replacing with '+'");
			Header = Header.replace('@','+');
		}

		Header+="@"+Start+"@"+End+"@"+Strand;
		return Header;
	}

	/**
	 * Accepts a header only if splitting on '@' gives exactly four fields, the last is "0", "1",
	 * "+" or "-", and the second and third parse as ints. Example: ">chr1@100@220@1" passes,
	 * ">chr1@100@220" fails on field count, and ">chr1@a@220@1" fails on the number check.
	 * String.split drops trailing empty fields, so "x@1@2@" has only three fields.
	 */
	public static boolean IsSixFrameFASTAHeader(String Header) {
		// Header = OrigHeader@start@end@strand

		boolean LocalDebug=false;
		if (LocalDebug) {
			System.out.println("Header: "+Header);
		}
		String[] Els = Header.split("@");
		if (Els.length != 4) {
			if (LocalDebug) {
				System.out.println("CHECK: Els.length should be 4, actually is "+Els.length);
				Utils.WaitForEnter();
			}
			return false;
		} else if (Els[3].compareTo("0")!=0 && Els[3].compareTo("1")!=0 && Els[3].compareTo("+")!=0 && Els[3].compareTo("-")!=0) {
			if (LocalDebug) {
				System.out.println("CHECK: Els[3] should be +, -, 1, or 0, actually is "+Els[2]);
				Utils.WaitForEnter();
			}
			return false;
		}

		String[] Coords = {Els[1],Els[2]};
		// The parsed values are discarded; only whether parsing throws matters. Integer.parseInt
		// accepts a leading sign, so "-5" counts as a valid coordinate.
		try {
			Integer.parseInt(Coords[0]);
			Integer.parseInt(Coords[1]);
		} catch (Exception E) {
			if (LocalDebug) {
				System.out.println("CHECK: Number format error on "+Coords[0]+" or "+Coords[1]);
				Utils.WaitForEnter();
			}
			return false;
		}
		if (LocalDebug) {
			System.out.println("THIS IS A HEADER!!!");
			Utils.WaitForEnter();
		}
		return true;
	}

	/**
	 * Splits a trimmed header on '@' without validating it. For a header from
	 * CreateSixFrameFASTAHeader the result is original header, start, end and strand. An unchecked
	 * header can give any number of fields.
	 */
	public static String[] ParseSixFrameHeader(String Header) { // parse SixFrame Header
		Header = Header.trim();
		return Header.split("@");
	}

	/**
	 * Returns the characters counted toward the current file's size: header length plus ORF
	 * length, excluding the two newlines. Count mode returns 0 and bins the ORF length instead. A
	 * write failure prints the message and also returns 0, so the run continues.
	 */
	public static int WriteORF(String ORF, FileWriter Writer, String Header, int Start, int End, int Strand) { //method called to write individual ORFs
		if (RunCounter) {
			// Lengths past the last bin are clamped into it. Example: with BinWidth 10 and 20
			// bins, a 57-residue ORF goes to bin 5, while a 250-residue one (bin 25) lands in bin
			// 19.
			if (ORF.length()/BinWidth>=Counter.length) {
				Counter[Counter.length-1]++;
				MaxSize = Counter.length-1;
			}
			else {
				Counter[ORF.length()/BinWidth]++;
				if (ORF.length()/BinWidth>MaxSize)
					MaxSize = ORF.length()/BinWidth;
			}
			return 0;
		}
		else {
			String NewHeader = CreateSixFrameFASTAHeader(Header, Start, End, Strand);
			int Data = NewHeader.length()+ORF.length();
			try {	
				Writer.write(NewHeader+"\n");
				Writer.write(ORF+"\n");
				if (Debug) {
					System.out.println(NewHeader);
					System.out.println(ORF);
				}
			} catch (Exception E) {
				System.err.println(E.getLocalizedMessage());
				Data = 0;;
			}
			return Data;
		}
	}

	/**
	 * Builds the .trie, .index and _RS.trie names from Utils.GetFileNameNoExtension of the FASTA
	 * file. It then runs PrepDB.py on the FASTA and ShuffleDB.py on the new trie, passing
	 * InspectPath to Utils.RunCommand. Exceptions are printed, not thrown, and if the first
	 * command throws, the shuffle is skipped.
	 */
	private static void PrepAndShuffleDBPlain(String FastaFile) { //prepare and shuffle fasta files
		String IndexFile = Utils.GetFileNameNoExtension(FastaFile)+".index";
		String TrieFile = Utils.GetFileNameNoExtension(FastaFile)+".trie";
		String ShuffledTrie = Utils.GetFileNameNoExtension(FastaFile)+"_RS.trie";
		String ShuffledIndex = Utils.GetFileNameNoExtension(FastaFile)+"_RS.index";

		String Command  = "python "+InspectPath+"PrepDB.py FASTA "+FastaFile+" "+TrieFile+" "+IndexFile;
		try {
			Utils.RunCommand(Command, null, InspectPath);
		} catch (Exception E) {
			System.out.println(E.getMessage());
			return;
		}

		Command = "python "+InspectPath+"ShuffleDB.py -r "+TrieFile+" -w "+ShuffledTrie;
		try {
			Utils.RunCommand(Command, null, InspectPath);
		} catch (Exception E) {
			System.out.println(E.getMessage());
			return;
		}
	}

	/**
	 * Convenience entry that applies MAX_DB_SIZE and MIN_ORF_LENGTH as limits.
	 */
	public static boolean BuildSixFrameChromosome(String FastaFileName, String OutputFastaFile, int codonTable) {
		return BuildSixFrameChromosome(FastaFileName, OutputFastaFile, MAX_DB_SIZE, MIN_ORF_LENGTH, codonTable);
	}

	// returns true if successful, false otherwise
	private static boolean BuildSixFrameChromosome(String FastaFileName, String OutputFastaFile, int dBSize, int ORFSize, int codonTable) {
		// Runs two full passes over the input, forward then reverse. Both share one writer,
		// DataWritten and FileIndex, so reverse-strand ORFs continue in whichever numbered file
		// the forward pass ended in. Returns false if either pass throws, after printing the
		// error; an unreadable base in the forward pass exits the process instead.
		System.out.println("**Building Six Frame Translation**");
		System.out.println(" - MIN ORF SIZE: "+ORFSize);
		System.out.println(" - MAX DB SIZE: "+dBSize);

		System.out.println("Reading DNA from "+FastaFileName);

		// Buffers[k] holds the residues of frame k's open stretch and Starts[k] its 0-based start.
		// Both are first set at a header line, so the input is expected to begin with '>'.
		String[] Buffers = new String[3];
		int[] Starts = new int[3];
		// Frame k is fed the codon that ends at a position k mod 3, so frame 2 starts at 0; the
		// placeholder stops at positions 0 and 1 set frames 0 and 1 to 1 and 2.
		Starts[0] = 0;
		Starts[1] = 1;
		Starts[2] = 0;

		// FileIndex is the number of the next file to open and is incremented right after each
		// open, even in count mode where nothing is opened.
		int FileIndex = 0;
		int DataWritten = 0;
		// Output files are named from Utils.GetFileNameNoExtension of the output path plus
		// "_N.fasta", with N starting at 0.
		String CurrOutputFileName = Utils.GetFileNameNoExtension(OutputFastaFile)+"_"+FileIndex+".fasta";
		FileWriter CurrOutputWriter=null;

		System.out.println("Writing 6Frame to "+CurrOutputFileName);

		int CurrFrame = 0;
		// Codon is the three-base window ending at the current base; SavedCodon keeps the previous
		// window so the next one can reuse two of its bases.
		char[] Codon = new char[3];
		char[] SavedCodon = new char[3];
		// GlobalSeqPos is the 0-based position of the current base within the current sequence,
		// counted across wrapped lines, and restarts at each header.
		int GlobalSeqPos = 0;
		char AA;
		try {
			// In count mode the writer stays null; WriteORF returns before touching it then.
			if (!RunCounter)
				CurrOutputWriter = new FileWriter(CurrOutputFileName,false);
			FileIndex++;
		} catch (Exception E) {
			System.err.println(E.getLocalizedMessage());
		}

		String Line;
		String Header = null;

		System.out.println("Translating forward frames...");
		System.out.println("File: "+FastaFileName);

		try {
			BufferedReader Reader = new BufferedReader(new FileReader(FastaFileName));

			System.out.println("Successfully opened file...");
			Line = Reader.readLine();

			while (Line !=null) {
				Line = Line.trim();
				if (Line.length() == 0) {
					Line = Reader.readLine();
					continue;
				}

				// Start a new output file once the size limit is reached
				if (DataWritten >= dBSize) {
					// The size check runs only before each nonblank line, so a file can exceed
					// dBSize by whatever ORFs one line completes. With dBSize 0 the check is
					// always true, and a new file starts on every line. Prep runs on the old file
					// name before it is replaced.
					try {
						if (!RunCounter)
						{
							if (PrepAndZipFlag)
								{ CurrOutputWriter.flush(); PrepAndShuffleDBPlain(CurrOutputFileName); } // the scripts read the file on disk

							CurrOutputFileName = Utils.GetFileNameNoExtension(OutputFastaFile)+"_"+FileIndex+".fasta";
							System.out.println("**Reached limit, starting new file "+CurrOutputFileName);
							CurrOutputWriter.close();
							CurrOutputWriter = new FileWriter(CurrOutputFileName,false);
						}
						FileIndex++;
					} catch (Exception E) {
						System.err.println(E.getLocalizedMessage());
					}
					// Reset amount of data written
					DataWritten = 0;
				}
				{
					/*
					 * Translate the frame
					 */

					if (Line.charAt(0) != '>') {
						// Each base completes one codon. CurrFrame names the frame that codon
						// belongs to, cycling 0, 1, 2, so a single scan covers all three forward
						// frames.
						int SeqPos = 0;
						TotalNucs+=Line.length();
						while (SeqPos < Line.length()) {
							Codon[0] = SavedCodon[1];
							Codon[1] = SavedCodon[2];
							// Example: after "ATG", the base 'C' makes Codon "TGC", the last two
							// saved bases followed by the new one.
							Codon[2] = Line.charAt(SeqPos);
							AA = Utils.translateCodon(Codon, codonTable);
							// A result of (char)0 from translateCodon is treated as an unreadable
							// base and ends the JVM with status -1, reporting the running
							// nucleotide total.
							if (AA == (char)0) {
								System.err.println("ERROR: Invalid nucleotide at position "+TotalNucs);
								System.exit(-1);
							}
							else if (AA == Utils.STOP_AA) {
								// A stop closes the frame's open stretch. The stretch is written
								// only if it is long enough, and is discarded either way.
								if (Buffers[CurrFrame].length() >= ORFSize) {
									// End is Start plus three bases per residue, and the stop
									// codon is excluded. Example: a 40-residue ORF starting at 6
									// gets End 126.
									DataWritten+=WriteORF(Buffers[CurrFrame],CurrOutputWriter,Header,Starts[CurrFrame],Starts[CurrFrame]+3*Buffers[CurrFrame].length(),1); 
									if (Debug) {
										System.out.println("Encountered stop for frame "+CurrFrame+", "+Buffers[CurrFrame]+" at "+Starts[CurrFrame]);
										Utils.WaitForEnter();
									}
									ForwardAAs += Buffers[CurrFrame].length();
									ForwardEntries++;
								}
								Buffers[CurrFrame] = "";
								// The next stretch in this frame starts just after the stop's last
								// base. Example: a stop ending at position 5 gives Start 6.
								Starts[CurrFrame] = GlobalSeqPos+1;
							}
							else
								Buffers[CurrFrame] += AA;

							SeqPos++;
							GlobalSeqPos++;
							// Progress prints every GLOBAL_INTERVALS bases of one sequence, since
							// GlobalSeqPos restarts per header.
							if (GlobalSeqPos % GLOBAL_INTERVALS == 0)
								System.out.println("Pos: "+GlobalSeqPos+", DataWritten: "+DataWritten);
							CurrFrame=(CurrFrame+1)%3;

							if (Debug) {
								System.out.println("SeqPos: "+SeqPos+", GlobalPos: "+GlobalSeqPos);
								System.out.println(new String(Codon)+"->"+AA);
								System.out.println("(0) - "+Starts[0]+":"+Buffers[0]);
								System.out.println("(1) - "+Starts[1]+":"+Buffers[1]);
								System.out.println("(2) - "+Starts[2]+":"+Buffers[2]);
								Utils.WaitForEnter();
							}

							// The window is saved only after translation, so the next base shifts
							// it by exactly one.
							SavedCodon[0] = Codon[0];
							SavedCodon[1] = Codon[1];
							SavedCodon[2] = Codon[2];
						}

					}
					else { // Header
						// A new header first flushes the previous sequence's three open stretches,
						// which ended without a stop, and then resets all frame state. Header is
						// still null at the first '>', so nothing is flushed then.
						if (Header != null) {
							System.out.println("("+TotalBACs+")"+Line);
							if (Buffers[0].length() >= ORFSize) {
								DataWritten+=WriteORF(Buffers[0],CurrOutputWriter,Header,Starts[0],Starts[0]+3*Buffers[0].length(),1); 
								ForwardAAs += Buffers[0].length();
								ForwardEntries++;
							}
							if (Buffers[1].length() >= ORFSize) {
								DataWritten+=WriteORF(Buffers[1],CurrOutputWriter,Header,Starts[1],Starts[1]+3*Buffers[1].length(),1); 
								ForwardAAs += Buffers[1].length();
								ForwardEntries++;
							}
							if (Buffers[2].length() >= ORFSize) {
								DataWritten+=WriteORF(Buffers[2],CurrOutputWriter,Header,Starts[2],Starts[2]+3*Buffers[2].length(),1); 
								ForwardAAs += Buffers[2].length();
								ForwardEntries++;
							}
						}
						// A header longer than 30 characters is cut to its first 31, counting the
						// leading '>'. The '>' stays in the output headers.
						if (Line.length() > 30)
							Line = Line.substring(0,31);
						Header = Line;
						Buffers[0] = "";
						Buffers[1] = "";
						Buffers[2] = "";
						Starts[0] = 0;
						Starts[1] = 1;
						Starts[2] = 0;
						// The placeholder bases restart the window, so no codon spans two
						// sequences.
						SavedCodon[0] = '*'; SavedCodon[1] = '*'; SavedCodon[2] = '*';
						TotalBACs++;
						GlobalSeqPos = 0;
						CurrFrame = 0;
					}
				}

				Line = Reader.readLine();
			}

			// Handle final sequences
			if (Buffers[0].length() >= ORFSize) {
				// After the last line, the final sequence's open stretches are flushed the same
				// way a header would flush them.
				DataWritten+=WriteORF(Buffers[0],CurrOutputWriter,Header,Starts[0],Starts[0]+3*Buffers[0].length(),1); 
				ForwardAAs += Buffers[0].length();
				ForwardEntries++;
			}
			if (Buffers[1].length() >= ORFSize) {

				DataWritten+=WriteORF(Buffers[1],CurrOutputWriter,Header,Starts[1],Starts[1]+3*Buffers[1].length(),1); 
				ForwardAAs += Buffers[1].length();
				ForwardEntries++;
			}
			if (Buffers[2].length() >= ORFSize) {
				DataWritten+=WriteORF(Buffers[2],CurrOutputWriter,Header,Starts[2],Starts[2]+3*Buffers[2].length(),1); 
				ForwardAAs += Buffers[2].length();
				ForwardEntries++;
			}

			if (Debug) {
				System.out.println("Final Seqs: GlobalPos: "+GlobalSeqPos);
				System.out.println("(0) - "+Starts[0]+":"+Buffers[0]);
				System.out.println("(1) - "+Starts[1]+":"+Buffers[1]);
				System.out.println("(2) - "+Starts[2]+":"+Buffers[2]);
			}
			Reader.close();
		} catch (Exception E) {
			System.err.println(E.getLocalizedMessage());
			E.printStackTrace();
			System.out.println("ERROR: "+E);
			return false;
		}

		// Clean up things from forward run....
		Starts[0] = 0;
		// The reverse pass reuses these same arrays, so frame state must be back at its
		// per-sequence start values before the file is read again.
		Starts[1] = 1;
		Starts[2] = 0;
		CurrFrame = 0;
		SavedCodon[0] = '*';
		SavedCodon[1] = '*';
		SavedCodon[2] = '*';
		Buffers[0] = "";
		Buffers[1] = "";
		Buffers[2] = "";
		GlobalSeqPos = 0;

		System.out.println("Translating reverse frames...");

		// Reverse Strand
		try {
			// The reverse pass reopens the input and reads it from the top again.
			BufferedReader Reader = new BufferedReader(new FileReader(FastaFileName));
			Line = Reader.readLine();
			while (Line != null) {
				Line = Line.trim();
				if (Line.length() == 0) {
					Line = Reader.readLine();
					continue;
				}

				// Start a new output file once the size limit is reached
				if (DataWritten >= dBSize) {
					// Same rollover as in the forward pass, except that here the old writer is
					// closed before the new name is built.
					try {
						if (!RunCounter)
						{
							if (PrepAndZipFlag)
								{ CurrOutputWriter.flush(); PrepAndShuffleDBPlain(CurrOutputFileName); } // the scripts read the file on disk

							CurrOutputWriter.close();
							CurrOutputFileName = Utils.GetFileNameNoExtension(OutputFastaFile)+"_"+FileIndex+".fasta";
							System.out.println("**Reached limit, starting new file "+CurrOutputFileName);
							CurrOutputWriter = new FileWriter(CurrOutputFileName,false);
						}
						FileIndex++;
					} catch (Exception E) {
						System.err.println(E.getLocalizedMessage());
					}
					// Reset amount of data written
					DataWritten = 0;
				}

				{
					/*
					 * Translate the frame
					 */

					if (Line.charAt(0) != '>') {
						// TotalNucs is not updated here, so bases are counted only once.
						int SeqPos = 0;
						while (SeqPos < Line.length()) {
							// Reverse strand: complemented bases, codon read back to front
							Codon[0] = Utils.Complement(Line.charAt(SeqPos));
							// With forward bases x, y, z ending at the current base, the codon
							// becomes comp(z), comp(y), comp(x), the reverse-strand codon in its
							// own reading order. Example: forward "ATG" gives "CAT".
							Codon[1] = SavedCodon[0];
							Codon[2] = SavedCodon[1];
							AA = Utils.translateCodon(Codon, codonTable);

							if (Debug)
								System.out.println("Codon: "+new String(Codon)+"->"+AA);

							if (AA == Utils.STOP_AA) {
								if (Buffers[CurrFrame].length() >= ORFSize) {
									// Strand 0 marks the reverse strand. Start and End are still
									// forward-strand coordinates, with Start the lower one.
									DataWritten+=WriteORF(Buffers[CurrFrame],CurrOutputWriter,Header,Starts[CurrFrame],Starts[CurrFrame]+3*Buffers[CurrFrame].length(),0);
									if (Debug)
										System.out.println("Encountered stop for frame "+CurrFrame+", "+Buffers[CurrFrame]+" at "+Starts[CurrFrame]);
									ReverseAAs += Buffers[CurrFrame].length();
									ReverseEntries++;
								}
								Buffers[CurrFrame] = "";
								Starts[CurrFrame] = GlobalSeqPos+1;
							}
							else
								Buffers[CurrFrame] = AA+Buffers[CurrFrame];

							SeqPos++;
							GlobalSeqPos++;
							if (GlobalSeqPos % GLOBAL_INTERVALS == 0)
								System.out.println("Pos: "+GlobalSeqPos+", DataWritten: "+DataWritten);
							CurrFrame=(CurrFrame+1)%3;

							if (Debug) {
								System.out.println("SeqPos: "+SeqPos+", GlobalPos: "+GlobalSeqPos);
								System.out.println("(0) - "+Starts[0]+":"+Buffers[0]);
								System.out.println("(1) - "+Starts[1]+":"+Buffers[1]);
								System.out.println("(2) - "+Starts[2]+":"+Buffers[2]);
								Utils.WaitForEnter();
							}

							SavedCodon[0] = Codon[0];
							SavedCodon[1] = Codon[1];
							SavedCodon[2] = Codon[2];
						}

					}
					else { // Header
						// Flushes the reverse stretches like the forward header branch does, with
						// strand 0. TotalBACs is not incremented, so each sequence is counted
						// once.
						if (Header != null) {
							if (Buffers[0].length() >= ORFSize) {
								DataWritten+=WriteORF(Buffers[0],CurrOutputWriter,Header,Starts[0],Starts[0]+3*Buffers[0].length(),0);
								ReverseAAs += Buffers[0].length();
								ReverseEntries++;
							}
							if (Buffers[1].length() >= ORFSize) {
								DataWritten+=WriteORF(Buffers[1],CurrOutputWriter,Header,Starts[1],Starts[1]+3*Buffers[1].length(),0);
								ReverseAAs += Buffers[1].length();
								ReverseEntries++;
							}
							if (Buffers[2].length() >= ORFSize) {
								DataWritten+=WriteORF(Buffers[2],CurrOutputWriter,Header,Starts[2],Starts[2]+3*Buffers[2].length(),0);
								ReverseAAs += Buffers[2].length();
								ReverseEntries++;
							}
						}
						if (Line.length() > 30)
							Line = Line.substring(0,31);
						Header = Line;
						Buffers[0] = "";
						Buffers[1] = "";
						Buffers[2] = "";
						Starts[0] = 0;
						Starts[1] = 1;
						Starts[2] = 0;
						SavedCodon[0] = '*'; SavedCodon[1] = '*'; SavedCodon[2] = '*';
						CurrFrame = 0;
						GlobalSeqPos = 0;
					}
				}

				Line = Reader.readLine();
			}

			// Handle final sequences
			if (Buffers[0].length() >= ORFSize) {
				// Flushes the last sequence's open reverse stretches after the final line.
				DataWritten+=WriteORF(Buffers[0],CurrOutputWriter,Header,Starts[0],Starts[0]+3*Buffers[0].length(),0); 
				ReverseAAs += Buffers[0].length();
				ReverseEntries++;
			}
			if (Buffers[1].length() >= ORFSize) {
				DataWritten+=WriteORF(Buffers[1],CurrOutputWriter,Header,Starts[1],Starts[1]+3*Buffers[1].length(),0); 
				ReverseAAs += Buffers[1].length();
				ReverseEntries++;
			}
			if (Buffers[2].length() >= ORFSize) {
				DataWritten+=WriteORF(Buffers[2],CurrOutputWriter,Header,Starts[2],Starts[2]+3*Buffers[2].length(),0); 
				ReverseAAs += Buffers[2].length();
				ReverseEntries++;
			}

			if (Debug) {
				System.out.println("Final Seqs: GlobalPos: "+GlobalSeqPos);
				System.out.println("(0) - "+Starts[0]+":"+Buffers[0]);
				System.out.println("(1) - "+Starts[1]+":"+Buffers[1]);
				System.out.println("(2) - "+Starts[2]+":"+Buffers[2]);
				Utils.WaitForEnter();
			}

			// Only here, after both passes, is the last file prepped and closed; earlier files
			// were handled at rollover.
			if (!RunCounter)
			{
				if (PrepAndZipFlag)
					{ CurrOutputWriter.flush(); PrepAndShuffleDBPlain(CurrOutputFileName); } // the scripts read the file on disk

				CurrOutputWriter.close();
			}

			Reader.close();
		} catch (Exception E) {
			System.err.println(E.getLocalizedMessage());
			System.err.println("ERROR: "+E);
			return false;
		}

		// These totals include any earlier runs in the same JVM, since the counters are static.
		System.out.println(" Forward: "+ForwardAAs+" AAs in "+ForwardEntries+" Entries");
		System.out.println(" Reverse: "+ReverseAAs+" AAs in "+ReverseEntries+" Entries");
		System.out.println("Loaded "+TotalBACs+" BACs with "+TotalNucs+" nucleotides");

		return true;
	}
	
// returns true if successful, false otherwise
	public static boolean BuildSixFrameSmallSeq(String FastaFileName, String OutputFastaFile, int codonTable) {
		// Performs the same two-pass translation as the splitting builder, but writes everything
		// to exactly OutputFastaFile with no rollover. It uses MIN_ORF_LENGTH as the cutoff and
		// only warns when the written size passes MAX_DB_SIZE. Returns false if either pass
		// throws.
		System.out.println("Reading DNA from "+FastaFileName);

		String[] Buffers = new String[3];
		int[] Starts = new int[3];
		Starts[0] = 0;
		Starts[1] = 1;
		Starts[2] = 0;

		int DataWritten = 0;
		String CurrOutputFileName = OutputFastaFile;
		FileWriter CurrOutputWriter=null;

		int CurrFrame = 0;
		char[] Codon = new char[3];
		char[] SavedCodon = new char[3];
		int GlobalSeqPos = 0;
		char AA;
		try {
			if (!RunCounter)
				CurrOutputWriter = new FileWriter(CurrOutputFileName,false);
		} catch (Exception E) {
			System.err.println(E.getLocalizedMessage());
		}

		String Line;
		String Header = null;

		// Set once the size warning has printed, so it appears at most once across both passes.
		boolean DataWrittenFlag = false;
		
		System.out.println("Translating forward frames...");
		System.out.println("File: "+FastaFileName);

		try {
			BufferedReader Reader = new BufferedReader(new FileReader(FastaFileName));

			System.out.println("Successfully opened file...");
			Line = Reader.readLine();

			while (Line !=null) {
				Line = Line.trim();
				if (Line.length() == 0) {
					Line = Reader.readLine();
					continue;
				}

				// Warn once when the output exceeds the recommended size
				if (DataWritten >= MAX_DB_SIZE && !DataWrittenFlag) {
					// This is only a warning; writing continues into the same file.
					System.out.println("WARNING: You have exceeded the recommended FASTA file size of "+MAX_DB_SIZE+"!!!  We'll assume you know best and keep writing...");
					DataWrittenFlag = true;
				}
				{
					/*
					 * Translate the frame
					 */

					if (Line.charAt(0) != '>') {
						int SeqPos = 0;
						TotalNucs+=Line.length();
						while (SeqPos < Line.length()) {
							Codon[0] = SavedCodon[1];
							Codon[1] = SavedCodon[2];
							Codon[2] = Line.charAt(SeqPos);
							AA = Utils.translateCodon(Codon, codonTable);
							if (AA == Utils.STOP_AA) {
								// The cutoff is the static MIN_ORF_LENGTH, so changing that field
								// changes this method's output.
								if (Buffers[CurrFrame].length() >= MIN_ORF_LENGTH) {
									DataWritten+=WriteORF(Buffers[CurrFrame],CurrOutputWriter,Header,Starts[CurrFrame],Starts[CurrFrame]+3*Buffers[CurrFrame].length(),1); 
									if (Debug) {
										System.out.println("Encountered stop for frame "+CurrFrame+", "+Buffers[CurrFrame]+" at "+Starts[CurrFrame]);
										Utils.WaitForEnter();
									}
									ForwardAAs += Buffers[CurrFrame].length();
									ForwardEntries++;
								}
								Buffers[CurrFrame] = "";
								Starts[CurrFrame] = GlobalSeqPos+1;
							}
							else
								Buffers[CurrFrame] += AA;

							SeqPos++;
							GlobalSeqPos++;
							if (GlobalSeqPos % GLOBAL_INTERVALS == 0)
								System.out.println("Pos: "+GlobalSeqPos);
							CurrFrame=(CurrFrame+1)%3;

							if (Debug) {
								System.out.println("SeqPos: "+SeqPos+", GlobalPos: "+GlobalSeqPos);
								System.out.println(new String(Codon)+"->"+AA);
								System.out.println("(0) - "+Starts[0]+":"+Buffers[0]);
								System.out.println("(1) - "+Starts[1]+":"+Buffers[1]);
								System.out.println("(2) - "+Starts[2]+":"+Buffers[2]);
								Utils.WaitForEnter();
							}

							SavedCodon[0] = Codon[0];
							SavedCodon[1] = Codon[1];
							SavedCodon[2] = Codon[2];
						}

					}
					else { // Header
						if (Header != null) {
							System.out.println("("+TotalBACs+")"+Line);
							if (Buffers[0].length() >= MIN_ORF_LENGTH) {
								DataWritten+=WriteORF(Buffers[0],CurrOutputWriter,Header,Starts[0],Starts[0]+3*Buffers[0].length(),1); 
								ForwardAAs += Buffers[0].length();
								ForwardEntries++;
							}
							if (Buffers[1].length() >= MIN_ORF_LENGTH) {
								DataWritten+=WriteORF(Buffers[1],CurrOutputWriter,Header,Starts[1],Starts[1]+3*Buffers[1].length(),1); 
								ForwardAAs += Buffers[1].length();
								ForwardEntries++;
							}
							if (Buffers[2].length() >= MIN_ORF_LENGTH) {
								DataWritten+=WriteORF(Buffers[2],CurrOutputWriter,Header,Starts[2],Starts[2]+3*Buffers[2].length(),1); 
								ForwardAAs += Buffers[2].length();
								ForwardEntries++;
							}
						}
						if (Line.length() > 30)
							Line = Line.substring(0,31);
						Header = Line;
						Buffers[0] = "";
						Buffers[1] = "";
						Buffers[2] = "";
						Starts[0] = 0;
						Starts[1] = 1;
						Starts[2] = 0;
						SavedCodon[0] = '*'; SavedCodon[1] = '*'; SavedCodon[2] = '*';
						TotalBACs++;
						GlobalSeqPos = 0;
						CurrFrame = 0;
					}
				}

				Line = Reader.readLine();
			}

			// Handle final sequences
			if (Buffers[0].length() >= MIN_ORF_LENGTH) {
				DataWritten+=WriteORF(Buffers[0],CurrOutputWriter,Header,Starts[0],Starts[0]+3*Buffers[0].length(),1); 
				ForwardAAs += Buffers[0].length();
				ForwardEntries++;
			}
			if (Buffers[1].length() >= MIN_ORF_LENGTH) {

				DataWritten+=WriteORF(Buffers[1],CurrOutputWriter,Header,Starts[1],Starts[1]+3*Buffers[1].length(),1); 
				ForwardAAs += Buffers[1].length();
				ForwardEntries++;
			}
			if (Buffers[2].length() >= MIN_ORF_LENGTH) {
				DataWritten+=WriteORF(Buffers[2],CurrOutputWriter,Header,Starts[2],Starts[2]+3*Buffers[2].length(),1); 
				ForwardAAs += Buffers[2].length();
				ForwardEntries++;
			}

			if (Debug) {
				System.out.println("Final Seqs: GlobalPos: "+GlobalSeqPos);
				System.out.println("(0) - "+Starts[0]+":"+Buffers[0]);
				System.out.println("(1) - "+Starts[1]+":"+Buffers[1]);
				System.out.println("(2) - "+Starts[2]+":"+Buffers[2]);
			}

		} catch (Exception E) {
			System.err.println(E.getLocalizedMessage());
			E.printStackTrace();
			System.out.println("ERROR: "+E);
			return false;
		}

		// Clean up things from forward run....
		Starts[0] = 0;
		Starts[1] = 1;
		Starts[2] = 0;
		CurrFrame = 0;
		SavedCodon[0] = '*';
		SavedCodon[1] = '*';
		SavedCodon[2] = '*';
		Buffers[0] = "";
		Buffers[1] = "";
		Buffers[2] = "";
		GlobalSeqPos = 0;

		System.out.println("Translating reverse frames...");

		// Reverse Strand
		try {
			BufferedReader Reader = new BufferedReader(new FileReader(FastaFileName));
			Line = Reader.readLine();
			while (Line != null) {
				Line = Line.trim();
				if (Line.length() == 0) {
					Line = Reader.readLine();
					continue;
				}

				// Warn once when the output exceeds the recommended size
				if (DataWritten >= MAX_DB_SIZE && !DataWrittenFlag) {
					System.out.println("WARNING: You have exceeded the recommended FASTA file size of "+MAX_DB_SIZE+"!!!  We'll assume you know best and keep writing...");
					DataWrittenFlag = true;
				}

				{
					/*
					 * Translate the frame
					 */

					if (Line.charAt(0) != '>') {
						int SeqPos = 0;
						while (SeqPos < Line.length()) {
							// Reverse strand: complemented bases, codon read back to front
							Codon[0] = Utils.Complement(Line.charAt(SeqPos));
							Codon[1] = SavedCodon[0];
							Codon[2] = SavedCodon[1];
							AA = Utils.translateCodon(Codon, codonTable);

							if (Debug)
								System.out.println("Codon: "+new String(Codon)+"->"+AA);

							if (AA == Utils.STOP_AA) {
								if (Buffers[CurrFrame].length() >= MIN_ORF_LENGTH) {
									// Reverse-strand entry with strand 0 and forward coordinates,
									// as in the splitting builder.
									DataWritten+=WriteORF(Buffers[CurrFrame],CurrOutputWriter,Header,Starts[CurrFrame],Starts[CurrFrame]+3*Buffers[CurrFrame].length(),0);
									if (Debug)
										System.out.println("Encountered stop for frame "+CurrFrame+", "+Buffers[CurrFrame]+" at "+Starts[CurrFrame]);
									ReverseAAs += Buffers[CurrFrame].length();
									ReverseEntries++;
								}
								Buffers[CurrFrame] = "";
								Starts[CurrFrame] = GlobalSeqPos+1;
							}
							else
								Buffers[CurrFrame] = AA+Buffers[CurrFrame];

							SeqPos++;
							GlobalSeqPos++;
							if (GlobalSeqPos % GLOBAL_INTERVALS == 0)
								System.out.println("Pos: "+GlobalSeqPos);
							CurrFrame=(CurrFrame+1)%3;

							if (Debug) {
								System.out.println("SeqPos: "+SeqPos+", GlobalPos: "+GlobalSeqPos);
								System.out.println("(0) - "+Starts[0]+":"+Buffers[0]);
								System.out.println("(1) - "+Starts[1]+":"+Buffers[1]);
								System.out.println("(2) - "+Starts[2]+":"+Buffers[2]);
								Utils.WaitForEnter();
							}

							SavedCodon[0] = Codon[0];
							SavedCodon[1] = Codon[1];
							SavedCodon[2] = Codon[2];
						}

					}
					else { // Header
						if (Header != null) {
							if (Buffers[0].length() >= MIN_ORF_LENGTH) {
								DataWritten+=WriteORF(Buffers[0],CurrOutputWriter,Header,Starts[0],Starts[0]+3*Buffers[0].length(),0);
								ReverseAAs += Buffers[0].length();
								ReverseEntries++;
							}
							if (Buffers[1].length() >= MIN_ORF_LENGTH) {
								DataWritten+=WriteORF(Buffers[1],CurrOutputWriter,Header,Starts[1],Starts[1]+3*Buffers[1].length(),0);
								ReverseAAs += Buffers[1].length();
								ReverseEntries++;
							}
							if (Buffers[2].length() >= MIN_ORF_LENGTH) {
								DataWritten+=WriteORF(Buffers[2],CurrOutputWriter,Header,Starts[2],Starts[2]+3*Buffers[2].length(),0);
								ReverseAAs += Buffers[2].length();
								ReverseEntries++;
							}
						}
						if (Line.length() > 30)
							Line = Line.substring(0,31);
						Header = Line;
						Buffers[0] = "";
						Buffers[1] = "";
						Buffers[2] = "";
						Starts[0] = 0;
						Starts[1] = 1;
						Starts[2] = 0;
						SavedCodon[0] = '*'; SavedCodon[1] = '*'; SavedCodon[2] = '*';
						CurrFrame = 0;
						GlobalSeqPos = 0;
					}
				}

				Line = Reader.readLine();
			}

			// Handle final sequences
			if (Buffers[0].length() >= MIN_ORF_LENGTH) {
				DataWritten+=WriteORF(Buffers[0],CurrOutputWriter,Header,Starts[0],Starts[0]+3*Buffers[0].length(),0); 
				ReverseAAs += Buffers[0].length();
				ReverseEntries++;
			}
			if (Buffers[1].length() >= MIN_ORF_LENGTH) {
				DataWritten+=WriteORF(Buffers[1],CurrOutputWriter,Header,Starts[1],Starts[1]+3*Buffers[1].length(),0); 
				ReverseAAs += Buffers[1].length();
				ReverseEntries++;
			}
			if (Buffers[2].length() >= MIN_ORF_LENGTH) {
				DataWritten+=WriteORF(Buffers[2],CurrOutputWriter,Header,Starts[2],Starts[2]+3*Buffers[2].length(),0); 
				ReverseAAs += Buffers[2].length();
				ReverseEntries++;
			}

			if (Debug) {
				System.out.println("Final Seqs: GlobalPos: "+GlobalSeqPos);
				System.out.println("(0) - "+Starts[0]+":"+Buffers[0]);
				System.out.println("(1) - "+Starts[1]+":"+Buffers[1]);
				System.out.println("(2) - "+Starts[2]+":"+Buffers[2]);
				Utils.WaitForEnter();
			}

			if (!RunCounter)
			{
				// The single output file is prepped and closed only after both passes finish.
				if (PrepAndZipFlag)
					{ CurrOutputWriter.flush(); PrepAndShuffleDBPlain(CurrOutputFileName); } // the scripts read the file on disk

				CurrOutputWriter.close();
			}
		} catch (Exception E) {
			System.err.println(E.getLocalizedMessage());
			System.err.println("ERROR: "+E);
			return false;
		}

		System.out.println(" Forward: "+ForwardAAs+" AAs in "+ForwardEntries+" Entries");
		System.out.println(" Reverse: "+ReverseAAs+" AAs in "+ReverseEntries+" Entries");
		System.out.println("Loaded "+TotalBACs+" BACs with "+TotalNucs+" nucleotides");

		return true;
	}

	/**
	 * Requires -r and -w. The options -s, -t and -c take numbers, and -d and -z are flags. A
	 * negative size or ORF length exits with status -1, but zero is allowed; an ORF size of 0
	 * writes even the empty stretches between adjacent stops. The codon table must be a valid
	 * index into Utils.dnaCodeNames.
	 */
	public static void main(String[] args) {
		String[] options = {"-r","-w","-d","-z","-s","-t","-c"}; //command line options supported
		boolean[] values = {true,true,false,false,true,true,true}; //true if option takes a value
		// The values array lines up index for index with options, marking which flags consume the
		// next argument.
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args,options,values);

		if (!CommandLineArgs.containsKey("-r")) {
			System.err.println("ERROR: You must specify an input file");
			System.out.println(UsageInfo);
			Utils.printGeneticCodeOptions();
			return;
		}
		String InputFile = (String)CommandLineArgs.get("-r");

		if (!CommandLineArgs.containsKey("-w")) {
			System.err.println("ERROR: You must specify an output file");
			System.out.println(UsageInfo);
			Utils.printGeneticCodeOptions();
			return;
		}
		String OutputFile = (String)CommandLineArgs.get("-w");

		if (CommandLineArgs.containsKey("-d"))
			Debug = true;
		// The else pairs with the inner if, so -z sets PrepAndZipFlag unless count mode is on.
		if (CommandLineArgs.containsKey("-z"))
			if (RunCounter)
				System.err.println("WARNING: Cannot run in 'count' mode and prepare and shuffle dbs\n");
			else
				PrepAndZipFlag = true;

		int DBSize = MAX_DB_SIZE;
		if (CommandLineArgs.containsKey("-s"))
		{
			DBSize = Integer.parseInt((String)CommandLineArgs.get("-s"));
			if (DBSize < 0)
			{
				System.err.println("ERROR: Invalid file size '"+DBSize+"'!!");
				System.exit(-1);
			}
		}

		int ORFSize = MIN_ORF_LENGTH;
		if (CommandLineArgs.containsKey("-t"))
		{
			ORFSize = Integer.parseInt((String)CommandLineArgs.get("-t"));
			if (ORFSize < 0)
			{
				System.err.println("ERROR: Invalid ORF size '"+ORFSize+"'!!");
				System.exit(-1);
			}
		}
		
		int codonTable = 0;
		if (CommandLineArgs.containsKey("-c")) {
			codonTable=Integer.parseInt((String)CommandLineArgs.get("-c"));
			if (codonTable < 0 || codonTable>=Utils.dnaCodeNames.length) {
				System.err.println("ERROR: Invalid codon table selected");
				System.out.println(UsageInfo);
				Utils.printGeneticCodeOptions();
				return;
			}
		}

		
		// main always runs the splitting builder with the parsed size, ORF length and codon table.
		boolean Success = BuildSixFrameChromosome(InputFile,OutputFile, DBSize, ORFSize, codonTable);
		if (Success) {
			System.out.println("Success!!");
			System.out.println(" Forward: "+ForwardAAs+" AAs in "+ForwardEntries+" Entries");
			System.out.println(" Reverse: "+ReverseAAs+" AAs in "+ReverseEntries+" Entries");
			System.out.println("Loaded "+TotalBACs+" BACs with "+TotalNucs+" nucleotides");
		}
	}
}
