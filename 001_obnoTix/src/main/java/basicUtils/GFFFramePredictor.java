/*
 * Reads GFF lines in order and keeps only features of the chosen type (default cds). Consecutive
 * features that share the same linking attribute value are grouped, and each group is written
 * three times, once per starting offset 0, 1 and 2, with the parent renamed to value.frameN and a
 * frame column worked out feature by feature. runPrediction holds the open group in currLines
 * along with its parent, strand and last coordinates. A group is flushed when a feature with a
 * different parent arrives, and once more after the input ends. Lines of other types, comments and
 * blank lines are not copied to the output.
 */
package basicUtils;

import basicUtils.GFFFile.GFFColumns;
import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This script will add a frame to the "cds" features of a GFF file.
 *
 * @version 2012.03.20
 */
public class GFFFramePredictor {
	
	/**
	 * Used only in lower case for the lookup and the replacement, so any -n value is folded to
	 * lower case before use.
	 */
	private static final String DEFAULT_ATT_TAG = "parent";
	/**
	 * Compared with equalsIgnoreCase against the feature type column, so any capitalisation of -t
	 * matches.
	 */
	private static final String DEFAULT_FEATURE_NAME = "cds";
	
	public static String usageInfo = "basicUtils.GFFFramePredictor version 2012.03.20\n" +
		"This script adds a frame to GFF files that currently contain none.  This is generally\n" +
		"the case with mapped ESTs.  There are two modes for adding frames: 1) Use all in the file and 2) Use the one\n" +
		"with the longest open reading frame (unimplemented).\n" +
		"Assumptions:\n" +
		" 1.  Coordinates for the features to be linked are always in increasing coordinate order.\n" +
		"Usage:\n" +
		" -r [FILE] Input GFF file\n" +
		" -w [FILE] Output GFF file with newly predicted frames\n" +
		"(-n [NAME] Name in attribute column to link exons of the same match, case-insensitive (default: Parent)\n" +
		"(-t [NAME] Type of feature to consider, case insensitive (default: " + DEFAULT_FEATURE_NAME.toUpperCase() + ")" +
		"\n";
	
	private String gffFileName;
	private String outputFileName;
	private String attTag;
	private String featureName;
	private boolean debug;
	
	/**
	 * Checks only that the input exists; the output is opened later in runPrediction, and debug
	 * starts off so main can switch it on after construction.
	 */
	public GFFFramePredictor(String gffFileName, String outputFileName, String attTag, String featureName) {
		debug = false;
		if (!Utils.IsFile(gffFileName)) {
			ErrorThrower.ThrowError(4, gffFileName);
		}
		this.gffFileName = gffFileName;
		this.outputFileName = outputFileName;
		this.attTag = attTag;
		this.featureName = featureName;
	}

	public static void main(String[] args) {
		// -d is the only option without a value; its presence alone turns on debug tracing.
		String[] options = {"-r", "-w", "-n", "-t", "-d"};
		boolean[] values ={true,true,true,true,false};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w")) {
			System.err.println("ERROR: Must specify an input file/directory, a proteome file, and a choosing scheme!");
			System.err.println(usageInfo);
			System.exit(0);
		}
		
		String gffFileName = (String) CommandLineArgs.get("-r");
		String outputFileName = (String)CommandLineArgs.get("-w");
		
		// -n and -t are optional and fall back to these defaults when absent.
		String attTag = DEFAULT_ATT_TAG;
		String featureName = DEFAULT_FEATURE_NAME;
		if (CommandLineArgs.containsKey("-n")) {attTag = (String)CommandLineArgs.get("-n");}
		if (CommandLineArgs.containsKey("-t")) {featureName = (String)CommandLineArgs.get("-t");}
		GFFFramePredictor predictor = new GFFFramePredictor(gffFileName,outputFileName, attTag, featureName);
		if (CommandLineArgs.containsKey("-d")) {predictor.debug = true;}
		predictor.runPrediction();
	}
	
	/**
	 * Single pass that buffers one group at a time; a start or end that is not an integer makes
	 * parseInt throw NumberFormatException.
	 */
	public void runPrediction() {
		String currParent = null;
		ArrayList currLines = new ArrayList();
		// MAX_VALUE marks that no group exists yet; it is replaced by the first grouped feature's
		// strand before any flush reads it.
		int currStrand = Integer.MAX_VALUE;
		int prevStart = -1;
		int prevEnd = -1;
		BufferedReader buf = Utils.openBufferedReader(gffFileName);
		String line = Utils.readNextLine(buf, gffFileName);
		FileWriter f = Utils.openFileWriter(outputFileName);
		
		while (line != null) {
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == '#') {
				line = Utils.readNextLine(buf, gffFileName);
				continue;
			}
			// Columns are split on tabs, so a line with fewer columns than the GFFColumns indices
			// used throws ArrayIndexOutOfBoundsException.
			String[] bits = line.split("\t");
			if (debug) {
				System.out.println(line);
				System.out.println("feature type: " + bits[GFFColumns.FeatureType]);
			}
			if (bits[GFFColumns.FeatureType].equalsIgnoreCase(featureName)) {
				Hashtable atts = GFFFile.getAttributesFromCol(bits[GFFColumns.Attributes]);
				if (atts.containsKey(attTag.toLowerCase())) {
					String parent = (String)atts.get(attTag.toLowerCase());
					int newStart = Integer.parseInt(bits[GFFColumns.Start]);
					int newEnd = Integer.parseInt(bits[GFFColumns.End]);
					
					// A strand of 1 takes the forward branch during a flush; any other value takes
					// the reverse branch.
					int strand = GFFFile.getStrand(line);
					if (debug) {System.out.println(parent + " - " + strand);}
					// Grouping is by adjacency only: a parent seen again after a different one
					// starts a fresh group and is written as a separate set.
					if (currParent != null && parent.equals(currParent)) {
						// Starts are lowered by one so both ranges are compared half-open; an
						// overlapping feature only raises warning 101 and is left out of the
						// group, and prevStart/prevEnd keep the earlier feature.
						if (Utils.HasOverlap(prevStart-1, prevEnd, newStart-1, newEnd)) {
							ErrorThrower.ThrowWarningCustom(101, "Current feature overlaps previous feature in this group: " + line);
						}
						else {
							currLines.add(bits);
							if (debug) {System.out.println("Continuing previous feature!");}
							prevStart = newStart;
							prevEnd = newEnd;
						}
					}
					else if (currParent != null) {
						//HERE, GO TO THREE FRAMES!!!! [0, 1, 2]
						if (debug) {System.out.println("Starting a new feature!!!");}
						int prefix = 0;
						int suffix = 0;
						// Writes the whole buffered group once per frame offset, so every grouped
						// feature appears three times in the output, under three parent names.
						for (int frame = 0; frame < 3; frame++) {
							prefix = frame;
							suffix = frame;
							if (debug) {System.out.println("Frame: " + frame);}
							for (int i = 0; i < currLines.size(); i++) {
								String[] currBits = (String[])currLines.get(i);
								// Copies the columns so the edits made for one frame do not touch
								// the buffered array that the next frame reuses.
								String[] newBits = new String[currBits.length];
								for (int j = 0; j < currBits.length; j++) {newBits[j] = currBits[j];}
								int start = Integer.parseInt(currBits[GFFColumns.Start]);
								int end = Integer.parseInt(currBits[GFFColumns.End]);
								
								String newParent = currParent + ".frame" + frame;
								Hashtable currAtts = GFFFile.getAttributesFromCol(newBits[GFFColumns.Attributes]);
								currAtts.put(attTag.toLowerCase(), newParent);
								newBits[GFFColumns.Attributes] = GFFFile.setAttributesCol(currAtts);
								
								// Only the first feature is shifted by the frame offset, and the
								// carried phase restarts at zero there.
								if (i == 0) {
									start += frame;
									prefix = 0;
									suffix = 0;
								}
								// Forward: the written frame is the carry from the previous
								// feature, suffix is the number of bases left over after whole
								// codons, and the next prefix completes that codon. Example at
								// frame 1 with features 100-200 and 300-350: the first becomes
								// 101-200 with frame 0, suffix (200-101+1)%3=1, prefix 2; the
								// second gets frame 2 and suffix (350-300+1-2)%3=1.
								if (currStrand == 1) {
									newBits[GFFColumns.Start] = "" + start;
									newBits[GFFColumns.Frame] = "" + prefix;
									suffix = (end - start + 1 - prefix) % 3;
									if (debug) {System.out.println("Forward strand (" + i + "): ");}
									if (debug) {System.out.println("(" + prefix + ") " + start + "-" + end + "(" + suffix + ")");}
									prefix = (3 - suffix) % 3;
								}
								else {
									newBits[GFFColumns.Start] = "" + start;
									prefix = (end - start + 1 - suffix) % 3;
									newBits[GFFColumns.Frame] = "" + prefix;
									if (debug) {System.out.println("Reverse strand (" + i + "): ");}
									if (debug) {System.out.println("(" + suffix + ") " + start + "-" + end + "(" + prefix + ")");}
									suffix = (3 - prefix) % 3;
								}
								// The last feature is trimmed to end on a codon boundary: the
								// forward example ends at 350-1=349, and the reverse example ends
								// at 350-2=348 with its frame reset to 0.
								if (i == currLines.size()-1) {
									if (currStrand == 1) {end -= suffix;}
									else {
										end -= prefix;
										newBits[GFFColumns.Frame] = "0";
									}
									newBits[GFFColumns.End] = "" + end;
								}
								Utils.writeLine(f, outputFileName, Utils.JoinStringArray(newBits,"\t") + "\n");
							}
							if (debug) {Utils.WaitForEnter();}
						}
						//reinit things	
						currLines.clear();
						// The feature that closed the previous group opens the new one, so it is
						// still written.
						currLines.add(bits);
						prevStart = newStart;
						prevEnd = newEnd;
						currStrand = strand;
						currParent = parent;
					}
					else {
						if (debug) {System.out.println("First guy!");}
						currLines.add(bits);
						prevStart = newStart;
						prevEnd = newEnd;
						currStrand = strand;
						currParent = parent;
					}
				}
				else {
					// Every feature of the chosen type must carry the linking tag; otherwise error
					// 100 is reported.
					ErrorThrower.ThrowErrorCustum(100, "GFF attributes do not contain tag '" + attTag + "': " + bits[GFFColumns.Attributes]);
				}
			}
			else {
				if (debug) {System.out.println("Skipping because wrong feature type");
			}
			}
			line = Utils.readNextLine(buf, gffFileName);
		}
		// Flushes the group still open at end of input with the same per-frame steps as above;
		// without this the final group would never be written.
		if (currLines.size() > 0) {
			if (debug) {System.out.println("Last guy");}
			int prefix = 0;
			int suffix = 0;
			for (int frame = 0; frame < 3; frame++) {
				prefix = frame;
				suffix = frame;
				if (debug) {System.out.println("Frame: " + frame);}
				for (int i = 0; i < currLines.size(); i++) {
					String[] currBits = (String[])currLines.get(i);
					String[] newBits = new String[currBits.length];
					for (int j = 0; j < currBits.length; j++) {newBits[j] = currBits[j];}
					int start = Integer.parseInt(currBits[GFFColumns.Start]);
					int end = Integer.parseInt(currBits[GFFColumns.End]);
					
					String newParent = currParent + ".frame" + frame;
					Hashtable atts = GFFFile.getAttributesFromCol(newBits[GFFColumns.Attributes]);
					atts.put(attTag.toLowerCase(), newParent);
					newBits[GFFColumns.Attributes] = GFFFile.setAttributesCol(atts);
					
					if (i == 0) {
						start += frame;
						prefix = 0;
						suffix = 0;
					}
					if (currStrand == 1) {
						newBits[GFFColumns.Start] = "" + start;
						newBits[GFFColumns.Frame] = "" + prefix;
						suffix = (end - start + 1 - prefix) % 3;
						if (debug) {System.out.println("Forward strand (" + i + "): ");}
						if (debug) {System.out.println("(" + prefix + ") " + start + "-" + end + "(" + suffix + ")");}
						prefix = (3 - suffix) % 3;
					}
					else {
						newBits[GFFColumns.Start] = "" + start;
						prefix = (end - start + 1 - suffix) % 3;
						newBits[GFFColumns.Frame] = "" + prefix;
						if (debug) {System.out.println("Reverse strand (" + i + "): ");}
						if (debug) {System.out.println("(" + suffix + ") " + start + "-" + end + "(" + prefix + ")");}
						suffix = (3 - prefix) % 3;
					}
					if (i == currLines.size()-1) {
						if (currStrand == 1) {end -= suffix;}
						else {
							end -= prefix;
							newBits[GFFColumns.Frame] = "0";
						}
						newBits[GFFColumns.End] = "" + end;
					}
					Utils.writeLine(f, outputFileName, Utils.JoinStringArray(newBits,"\t") + "\n");
				}
			}
		}
		
		// Both files are closed only after the last group has been flushed.
		Utils.closeBufferedReader(buf, gffFileName);
		Utils.closeFileWriter(f, outputFileName);
	}

}
