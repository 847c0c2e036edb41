/*
 * Reads, filters and rewrites tab-separated GFF feature lines, addressing their nine columns
 * through the GFFColumns indices. The loader methods stream a file one line at a time and group
 * lines by lowercased sequence name or by the parent or ID attribute.
 * loadIntoSequenceNameHashSorted keeps each group ordered by strand, start and end through a
 * binary-search insert. WriteShuffledGFF, which main calls, writes each run of same-strand lines
 * followed by strand-flipped decoy copies prefixed with "XXX.". getPeptideCoords builds
 * per-transcript exon tables that getGenomicCoords uses to turn protein residue ranges into
 * genomic ranges.
 */
package basicUtils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/** Contains methods for manipulating GFF3 format files.
 * 
 */
public class GFFFile {

	/**
	 * Usage text that main prints to stderr when -r or -w is missing.
	 */
	public static String UsageInfo ="basicUtils.GFFFile version 9.16.2010\n"+
	"Creates a shuffled proteome GFF file, as if the chromosome was reversed.\n"+
	"[REQUIRED]:\n"+
	" -r [FILE] File or directory containing files of Inspect results\n"+
	" -w [FILE] the output file containing both forward and shuffled gene coordinates\n"+
    "[OPTIONAL]:\n"+
    " -d run in debug mode\n";
	
	//GFF columns
    public static class GFFColumns {
    	/**
    	 * NumColumns is the minimum number of tab-split fields the sequence-name loaders accept;
    	 * the other fields are zero-based indices into a line split on tabs.
    	 */
    	public static int NumColumns = 9;
    	public static int SequenceName = 0;
    	public static int Source = 1;
        public static int FeatureType = 2;
    	public static int Start = 3;
    	public static int End = 4;
    	public static int Score = 5;
    	public static int Strand = 6;
    	public static int Frame = 7;
		public static int Attributes = 8;    	
    }
	
	/**
	 * Maps "+" or "1" to 1 and "-" or "0" to 0, the same encoding WriteShuffledGFF writes back for
	 * decoys; any other value, such as ".", prints a warning and returns the sentinel -10.
	 */
	public static int ParseStrand(String StrandEl) {
		int ret = -10;
		if(StrandEl.compareTo("+")==0 || StrandEl.compareTo("1")==0) {
			ret = 1;
		} else if(StrandEl.compareTo("-")==0 || StrandEl.compareTo("0")==0) {
			ret = 0;
		} else {
			System.err.println("WARNING: UNABLE TO DETERMINE STRAND FROM : "+StrandEl);
		}
		return ret;
	}
	
	/**
	 * Joins the nine columns in column order with delim between them and no trailing delimiter;
	 * Bits needs at least nine entries or the indexing throws ArrayIndexOutOfBoundsException.
	 */
	public static String toString(String[] Bits, String delim) {
		String ret = "";
		ret += Bits[GFFColumns.SequenceName]+delim;
		ret += Bits[GFFColumns.Source]+delim;
		ret += Bits[GFFColumns.FeatureType]+delim;
		ret += Bits[GFFColumns.Start]+delim;
		ret += Bits[GFFColumns.End]+delim;
		ret += Bits[GFFColumns.Score]+delim;
		ret += Bits[GFFColumns.Strand]+delim;
		ret += Bits[GFFColumns.Frame]+delim;
		ret += Bits[GFFColumns.Attributes];
		
		return ret;
	}
	
	/**
	 * Returns {start, end} exactly as written in columns four and five, which GFF defines as
	 * 1-based and inclusive; a non-integer field throws NumberFormatException.
	 */
	public static int[] getRange(String GFFLine) {
		String[] bits = GFFLine.split("\t");
		int[] ret = new int[2];
		ret[0] = Integer.parseInt(bits[GFFColumns.Start]);
		ret[1] = Integer.parseInt(bits[GFFColumns.End]);
		return ret;
	}
	
	/**
	 * Maps each lowercased sequence name to an ArrayList of Object[4] {strand, start, end,
	 * attributes}, kept sorted by InsertGFFLineInOrder. A null featureName accepts every feature
	 * type; otherwise the match is case-insensitive. Returns null on any read error.
	 */
	public static Hashtable loadIntoSequenceNameHashSorted(String inputFile, String featureName) {
		BufferedReader buf = null;
		String Line = null;
		try {
			buf = new BufferedReader(new FileReader(inputFile));
		    Line = buf.readLine();
		}
		catch (IOException E){
			E.printStackTrace();
			return null;
		}
		Hashtable ret = new Hashtable();
		while(Line != null) {
			Line = Line.trim();
			if (Line.length() > 0 ) {
				String[] els = Line.split("\t");
				// This branch reads the next line itself before continue, because continue skips
				// the read at the bottom of the loop and would otherwise spin forever on the same
				// short line.
				if(els.length<GFFColumns.NumColumns) {
					System.out.println("Short GFFLine: "+Line);
					try {
						Line = buf.readLine();	
					} catch (IOException E) {
						E.printStackTrace();
						return null;	 
					}
					continue;
				}
				if(featureName==null || els[GFFColumns.FeatureType].toLowerCase().equals(featureName.toLowerCase())) {
					String seqName = els[GFFColumns.SequenceName].toLowerCase();
					ArrayList currVals = null;
					if(ret.containsKey(seqName)) {
						currVals = (ArrayList) ret.get(seqName);	
					} else {
						currVals = new ArrayList();
					}
					Object[] entry = new Object[4];
					//strand, start, end, attributes
					entry[0] = (Integer) ParseStrand(els[GFFColumns.Strand]);
					entry[1] = new Integer(els[GFFColumns.Start]);
					entry[2] = new Integer(els[GFFColumns.End]);
					entry[3] = els[GFFColumns.Attributes];
					
					// The insert may hand back a different list than it was given, so the result
					// is stored again under the same key on every call.
					currVals = InsertGFFLineInOrder(currVals, entry);
					ret.put(seqName, currVals);
					
				}
			}
			try {
				Line = buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				return null;	 
			}	
		}	
		try {
			buf.close();
		}
		catch (IOException E) {
			E.printStackTrace();	
			return null;
		}	
		return ret;
	}
	
	/**
	 * Binary search over the half-open range [s, e) for the insertion point, comparing strand,
	 * then start, then end. Example with stored (strand,start) pairs (0,10),(1,5),(1,20) and a new
	 * (1,8): mid=1 gives 8>5 so s=2, mid=2 gives 8<20 so e=2, and the entry goes in at index 2.
	 * Attributes take no part in the comparison.
	 */
	private static ArrayList InsertGFFLineInOrder(ArrayList currVals, Object[] entry) {
		if(currVals==null) {
			currVals = new ArrayList();
			currVals.add(entry);
			return currVals;
		}
		int s = 0;
		int e = currVals.size();
		// An empty list needs no search; the entry becomes its only element.
		if(s==e) {
			currVals.add(s,entry);
			return currVals;
		}
		int currStrand = (Integer) entry[0];
		int currStart = (Integer) entry[1];
		int currEnd = (Integer) entry[2];
		while(s<e) {
			int mid = (s+e)/2;
			Object[] listEntry = (Object[]) currVals.get(mid);
			int listStrand = (Integer) listEntry[0];
			int listStart = (Integer) listEntry[1];
			int listEnd = (Integer) listEntry[2];
			// Lexical comparison on (strand, start, end): the new entry belongs before mid, so the
			// upper bound shrinks to mid.
			if(currStrand < listStrand || currStrand==listStrand && currStart<listStart 
					|| currStrand==listStrand && currStart == listStart && currEnd < listEnd) {
				//currValue comes before 
				e = mid;	
			} else 	if(currStrand > listStrand || currStrand==listStrand && currStart>listStart
					|| currStrand==listStrand && currStart == listStart && currEnd > listEnd) {
				s = mid+1;
			} else	if(currStrand == listStrand && currStart == listStart && currEnd == listEnd) {
				// An entry with the same strand, start and end as one already stored is not added,
				// even if its attributes differ.
				return currVals;
			}
		}
		//we got here without placing yet
		currVals.add(s,entry);	
		// When the loop ends, s equals e and marks the first element that sorts after the new
		// entry, so the list stays ordered.
		return currVals;
	}
	
	/**
	 * Same filtering and grouping as loadIntoSequenceNameHashSorted, but each group holds the raw
	 * trimmed lines in file order, with duplicates kept.
	 */
	public static Hashtable loadIntoSequenceNameHash(String inputFile, String featureName) {
		BufferedReader buf = null;
		String Line = null;
		try {
			buf = new BufferedReader(new FileReader(inputFile));
		    Line = buf.readLine();
		}
		catch (IOException E){
			E.printStackTrace();
			return null;
		}
		Hashtable ret = new Hashtable();
		while(Line != null) {
			Line = Line.trim();
			if (Line.length() > 0 ) {
				String[] els = Line.split("\t");
				if(els.length<GFFColumns.NumColumns) {
					System.out.println("Short GFFLine: "+Line);
					try {
						Line = buf.readLine();	
					} catch (IOException E) {
						E.printStackTrace();
						return null;	 
					}
					continue;
				}
				if(featureName==null || els[GFFColumns.FeatureType].toLowerCase().equals(featureName.toLowerCase())) {
					String seqName = els[GFFColumns.SequenceName].toLowerCase();
					ArrayList currVals = null;
					if(ret.containsKey(seqName)) {
						currVals = (ArrayList) ret.get(seqName);	
					} else {
						currVals = new ArrayList();
					}
					currVals.add(Line);
					ret.put(seqName, currVals);
				}
			}
			try {
				Line = buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				return null;	 
			}	
		}	
		try {
			buf.close();
		}
		catch (IOException E) {
			E.printStackTrace();	
			return null;
		}	
		return ret;
	}
	
	/**
	 * Splits the whole line and parses only the seventh field, so the result follows ParseStrand:
	 * 1, 0 or -10.
	 */
	public static int getStrand(String GFFLine) {
		String[] bits = GFFLine.split("\t");
		return ParseStrand(bits[GFFColumns.Strand]);
	}
	
	public static String getSeqName(String GFFLine) {
		String[] bits = GFFLine.split("\t");
		return bits[GFFColumns.SequenceName];
	}
	
	/**
	 * Splits the ninth column on ';' and each pair on '=', lowercasing both key and value; for
	 * example "ID=Gene1;Name=ABC" gives {id=gene1, name=abc}. A token with no '=' makes the whole
	 * call return null. A later duplicate key overwrites an earlier one.
	 */
	public static Hashtable getAttributes(String GFFLine) {
		String[] bits = GFFLine.split("\t");
		Hashtable ret = new Hashtable();
		String[] atts = bits[GFFColumns.Attributes].split(";");
		for(int i=0; i<atts.length; i++) {
			String[] vals = atts[i].split("=");
			if(vals.length<2) {
				System.err.println("ERROR:unable to identify attributes in '"+GFFLine+"'");
				return null;
			}
			ret.put(vals[0].toLowerCase(),vals[1].toLowerCase());
		}
		return ret;
	}
	
	/**
	 * Takes the attribute column directly and, unlike getAttributes, never fails: a token with no
	 * '=' is stored as-is under the key "type". Because values are lowercased, the callers that
	 * look up "parent" or "id" get lowercase names.
	 */
	public static Hashtable getAttributesFromCol(String AttsCol) {
		String[] atts = AttsCol.split(";");
		Hashtable ret = new Hashtable();
		for(int i=0; i<atts.length; i++) {
			String[] vals = atts[i].split("=");
			if(vals.length<2) {
				ret.put("type",vals[0]);
			} else {
				ret.put(vals[0].toLowerCase(),vals[1].toLowerCase());
			}
		}
		return ret;
	}
	
    /**
     * Reads the input in order and buffers each run of consecutive lines that share a strand. When
     * the strand changes, the run's original lines are written first and then their decoys, so
     * each block of decoys directly follows its own run. PrevSuffix carries the codon remainder
     * from one CDS line to the next within a run.
     */
    public static void WriteShuffledGFF(String inputFile, String outputFile, boolean debug) {
		if(!Utils.IsFile(inputFile)) {System.err.println("ERROR: input file '"+inputFile+"' is not a valid file!!"); System.exit(-1);}
		BufferedReader buf = null;
		FileWriter f = null;
		String Line = null;
		try {
			buf = new BufferedReader(new FileReader(inputFile));
			f = new FileWriter(outputFile);
		    Line = buf.readLine();
		}
		catch (IOException E){
			E.printStackTrace();
			System.exit(-1);
		}	
		// PrevStrand is -1 while no run is open, so the first usable line never triggers a flush.
		int PrevStrand = -1;
		int PrevSuffix = 0;
		ArrayList BufferedLines = new ArrayList();
		ArrayList DecoyLines = new ArrayList();
			while(Line != null) {
				Line = Line.trim();
				// Blank and '#' lines are dropped from the output entirely, not copied.
				if (Line.length() == 0 || Line.charAt(0)=='#') { //comment or empty line; skip
					try {
						Line = buf.readLine();	
					} catch (IOException E) {
						E.printStackTrace();
						System.exit(-1);	 
					}
					continue;
				}
				String[] Bits = Line.split("\t");
				int Strand = -1;
				// Lines with fewer than seven fields throw while indexing, and the catch turns
				// that into the -1 skip case below.
				try {
					Strand = ParseStrand(Bits[GFFColumns.Strand]);
				} catch (Exception E) {
					Strand = -1;
				}
				if(Strand==-1) {
					System.out.println("Skipping this line with no strand: "+Line);
					try {
						Line = buf.readLine();	
					} catch (IOException Er) {
						Er.printStackTrace();
						System.exit(-1);	 
					}
					// Setting PrevStrand back to -1 means the next usable line joins the current
					// buffer without a flush, whatever its strand.
					PrevStrand = -1;
					continue;
				}
				// Both buffers are written and cleared only on a real change of strand, so the
				// frame state in PrevSuffix restarts for each run.
				if(PrevStrand!=-1 && Strand!=-1) { //new strand
					if (Strand != PrevStrand && BufferedLines.size()>0) {
						//flush out the buffered lines and decoy lines
						for(int i=0; i<BufferedLines.size(); i++) { 
							try {
								f.write((String) BufferedLines.get(i)+"\n");
								if(debug) System.out.println((String) BufferedLines.get(i));
							} catch (IOException E) {
								E.printStackTrace();
								System.exit(-1);	
							}			
						}
						for(int i=0; i<DecoyLines.size(); i++) { 
							try {
								f.write((String) DecoyLines.get(i)+"\n");
								if(debug) System.out.println((String) DecoyLines.get(i));
							} catch (IOException E) {
								E.printStackTrace();
								System.exit(-1);	
							}			
						}
						BufferedLines.clear();
						DecoyLines.clear();
						PrevSuffix = 0;	
						if(debug) Utils.WaitForEnter();
					}
				}
				if (Strand!=-1) PrevStrand = Strand;
				// A line that does not start with "chr" in any case gets the prefix, so
				// "2\tsrc\tCDS..." is stored as "chr2\tsrc\tCDS...". The line is at least seven
				// characters here because it has seven or more tab fields, so substring(0,3)
				// cannot fail.
				if(Line.substring(0,3).toLowerCase().compareTo("chr")!=0) { //no "chr" on line; add it
					BufferedLines.add("chr"+Line);
				} else {
					BufferedLines.add(Line);
				}
				// A strand of -10 from ParseStrand skips the flip and the attribute rewrite, so
				// that line's decoy keeps its fields unchanged apart from the XXX prefix.
				if(Strand >= 0) { //given a strand
					// 1-Strand swaps 1 and 0, and the decoy is written in the numeric form that
					// ParseStrand accepts.
					Bits[GFFColumns.Strand] = ""+(1-Strand); //flip the strand for the decoy version
					String NewAttributes = "";
					
					String Notes = Bits[GFFColumns.Attributes];
					String [] NoteElements = Notes.split(";");
					
					String GeneName = null;
					if(debug) System.out.println(Notes);
					// Any key containing "id" becomes ID, otherwise any key containing "parent"
					// becomes Parent, otherwise any key containing "name" becomes Name, each with
					// its quotes stripped and rewritten as "XXX.value"; every other key is
					// dropped. For example, ID=g1;Parent=t1;Note=x becomes
					// ID="XXX.g1";Parent="XXX.t1";.
					for(int i=0; i<NoteElements.length; i++) {
						String[] Bits2 = NoteElements[i].split("=");
						if(debug) System.out.println("Attr: "+Bits2[0]);
						if(Bits2[0].toLowerCase().indexOf("id")>=0) {
							GeneName  = Bits2[1].replace("\"", "");
							NewAttributes += "ID=\"XXX."+GeneName+"\";";
						} else if(Bits2[0].toLowerCase().indexOf("parent")>=0) {
							GeneName  = Bits2[1].replace("\"", "");
							NewAttributes += "Parent=\"XXX."+GeneName+"\";";
						} else if(Bits2[0].toLowerCase().indexOf("name")>=0) {
							GeneName  = Bits2[1].replace("\"", "");
							NewAttributes += "Name=\"XXX."+GeneName+"\";";
						}
						if(debug) System.out.println("New Attr: "+NewAttributes);
					}
					// With no recognised key, the program pauses for Enter and moves to the next
					// line; the original is already buffered, but no decoy is added for it.
					if(NewAttributes.length() == 0) {
						System.out.println("ERROR: Unable to parse gene name from line");
						System.out.println(Line);
						Utils.WaitForEnter();
						try {
							Line = buf.readLine();	
						} catch (IOException E) {
							E.printStackTrace();
							System.exit(-1);	 
						}
						continue;
					}
					
					// Removes the trailing ';' that the loop above appends after each kept
					// attribute.
					Bits[GFFColumns.Attributes] = NewAttributes.substring(0,NewAttributes.length()-1); 
					
					// Example on the + strand: CDS 100..204 with PrevSuffix 0 gives Prefix 0,
					// length 105, OldSuffix 0 and frame 0. A next CDS 300..400 has length 101, so
					// OldSuffix is 2 and frame is 1. A third CDS of length 50 then has Prefix 1
					// and OldSuffix (50-1)%3=1, which gives frame 2.
					if(Bits[GFFColumns.FeatureType].toLowerCase().compareTo("cds")==0) {
						//calculate exon frame
						int Start = Integer.parseInt(Bits[GFFColumns.Start])-1; //GFF start -1 gives a 0-based start
						int End = Integer.parseInt(Bits[GFFColumns.End]);
						
						// Prefix is the number of bases at the start of this exon needed to finish
						// the codon left open by the previous exon: a PrevSuffix of 0 gives 0, 1
						// gives 2, and 2 gives 1.
						int Prefix = (3-PrevSuffix)%3;
						int OldSuffix = (End-Start-Prefix)%3; //suffix is remainder of peptide coding length/3
						if(Strand==1) {
							int NewReadingFrame = (3-OldSuffix)%3;
							Bits[GFFColumns.Frame] = ""+NewReadingFrame;
							PrevSuffix = OldSuffix;
						} else { //frame is left unchanged here
							PrevSuffix = OldSuffix;
						}
					}
				}
				
				// The decoy is rebuilt from the edited Bits, so it carries the flipped strand, the
				// rewritten attributes and any new frame.
				String NewLine = Utils.JoinStringArray(Bits,"\t");
				// The "XXX." tag goes before "chr", so a decoy on sequence 2 reads "XXX.chr2".
				if(NewLine.substring(0,3).toLowerCase().compareTo("chr")!=0) { //no "chr" on line; add it
					DecoyLines.add("XXX.chr"+NewLine);
				} else {
					DecoyLines.add("XXX."+NewLine);
				}
					
				try {
					Line = buf.readLine();
				} catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
			}
			//flush whatever is still buffered
			if(BufferedLines.size()>0) {
				//flush out the buffered lines and decoy lines
				for(int i=0; i<BufferedLines.size(); i++) { 
					try {
						f.write((String) BufferedLines.get(i)+"\n");
						if(debug) System.out.println((String) BufferedLines.get(i));
					} catch (IOException E) {
						E.printStackTrace();
						System.exit(-1);	
					}			
				}
				for(int i=0; i<DecoyLines.size(); i++) { 
					try {
						f.write((String) DecoyLines.get(i)+"\n");
						if(debug) System.out.println((String) DecoyLines.get(i));
					} catch (IOException E) {
						E.printStackTrace();
						System.exit(-1);	
					}			
				}
			}
			// The final run is written after end of input because no strand change will ever flush
			// it.
			BufferedLines.clear();
			DecoyLines.clear();
			PrevSuffix = 0;	
			if(debug) Utils.WaitForEnter();
			
			// The writer must be closed for the buffered output to reach the file.
			try {
				buf.close();
				f.close();
			} catch (IOException E){
			   	E.printStackTrace();
			   	System.exit(-1);
			}
			 
    }

    /**
     * Returns the trimmed, non-comment lines whose third field matches featureName
     * case-insensitively, in file order; lines with fewer than three fields are skipped.
     * featureName must not be null. Returns null when no line matches or on a read error.
     */
    public static String[] loadFeatureLines(String inputFile, String featureName) {
		BufferedReader buf = null;
		String Line = null;
		try {
			buf = new BufferedReader(new FileReader(inputFile));
		    Line = buf.readLine();
		}
		catch (IOException E){
			E.printStackTrace();
			return null;
		}
		ArrayList tempRet = new ArrayList();
		while(Line != null) {
			Line = Line.trim();
			if (Line.length() > 0 ) {
				String[] els = Line.split("\t");
				if(Line.charAt(0)!='#' && els.length>GFFColumns.FeatureType && els[GFFColumns.FeatureType].toLowerCase().equals(featureName.toLowerCase())) {
					tempRet.add(Line);
				}
			}
			try {
				Line = buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				return null;	 
			}	
		}	
		try {
			buf.close();
		}
		catch (IOException E) {
			E.printStackTrace();	
			return null;
		}
		if(tempRet.size()==0) {
			System.out.println("WARNING: Could not find any features of type '"+featureName+"' in "+inputFile);
			return null;
		}
		String[] ret = new String[tempRet.size()];
		for(int i=0; i<ret.length; i++) {
			ret[i] = (String) tempRet.get(i);
		}
		
		return ret;	
	}
    
	/**
	 * Sums inclusive lengths (End-Start+1, so CDS 100..199 adds 100) of CDS and "intron" lines
	 * whose parent is in tNames, or of all such lines when tNames is null, and returns {mean exon
	 * length, mean intron length}. With no matching lines of a type, that mean is 0.0/0, which is
	 * NaN.
	 */
	public static double[] getMeanExonAndIntronLength(String gffFileName, HashSet tNames) {
		BufferedReader buf = null;
		boolean debug = false;
		double exonLength = 0.0;
		double intronLength = 0.0;
		int exonCount = 0;
		int intronCount = 0;
		String Line = null;
		try {
			buf = new BufferedReader(new FileReader(gffFileName));
		    Line = buf.readLine();
		}
		catch (IOException E){
			E.printStackTrace();
			return null;
		}
		while(Line != null) {
			Line = Line.trim();
			// Lines need at least nine fields here, so the attribute column exists.
			if (Line.length() > 0 && Line.charAt(0)!='#' && Line.split("\t").length>GFFColumns.Attributes) {
				String[] els = Line.split("\t");
				Hashtable atts = getAttributesFromCol(els[GFFColumns.Attributes]);
				if(atts.containsKey("parent")) {
					String geneName = (String) atts.get("parent");
					// Parent values come back lowercased from getAttributesFromCol, so tNames must
					// hold lowercase names to match.
					if(tNames!=null && !tNames.contains(geneName)) {
						if (debug) System.out.println("Skipping line for being other gene: "+geneName);
					} else if(els[GFFColumns.FeatureType].toLowerCase().equals("cds")) {
						exonCount++;
						exonLength+=Double.parseDouble(els[GFFColumns.End])-Double.parseDouble(els[GFFColumns.Start])+1;
					} else if(els[GFFColumns.FeatureType].toLowerCase().equals("intron")) {
						intronCount++;
						intronLength+=Double.parseDouble(els[GFFColumns.End])-Double.parseDouble(els[GFFColumns.Start])+1;
					} else {
						if(debug) System.out.println("Skipping line for being wrong feature: "+Line);
						if(debug) Utils.WaitForEnter();
					}	
				} else {
					if(debug) System.out.println("Skipping line for having no parent attribute: "+Line);
					if(debug) Utils.WaitForEnter();
				}
			}
			try {
				Line = buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				return null;	 
			}	
		}	
		try {
			buf.close();
		}
		catch (IOException E) {
			E.printStackTrace();	
			return null;
		}	
		double[] ret = new double[2];
		ret[0] = exonLength/(double) exonCount;
		ret[1] = intronLength/(double) intronCount;
		return ret;
	}
    
	/**
	 * Runs repeated full passes over every input file: each pass claims the first sequence name
	 * not yet in ret and copies all of that name's lines, in file order and across all inputs, to
	 * outputDir/name.gff. With N distinct names the inputs are read N+1 times. Returns a map from
	 * each sequence name, case kept, to its output path.
	 */
	public static Hashtable splitBySeqName(String[] gffFiles, String outputDir, boolean skipReWrite) {
		Hashtable ret = new Hashtable();
		BufferedReader buf;
		String line;
		
		System.out.println("SkipReWrite: "+skipReWrite);
		
		String currSeqName = null;
		String currOutputFileName = null;
		
		while(true) {
			currSeqName = null;
			currOutputFileName = null;
			FileWriter f = null;
			int lineCount = 0;
			for(int i=0; i<gffFiles.length; i++) { //iterate over each representation of the gff file
				buf = Utils.openBufferedReader(gffFiles[i]);
				line = Utils.readNextLine(buf,gffFiles[i]);
				while(line!=null){
					line = line.trim();
					if(line.length()==0 || line.charAt(0)=='#') {
						//blank or comment line, skip it
						line = Utils.readNextLine(buf,gffFiles[i]);
						continue;	
					}
					String seqName = GFFFile.getSeqName(line);
					// The first line of an unclaimed sequence starts this pass's output file and
					// is written as its first line.
					if(currSeqName==null && (!ret.containsKey(seqName))) {
						currSeqName = seqName;
						currOutputFileName = outputDir+File.separator+seqName+".gff";
						ret.put(seqName,currOutputFileName);
						// With skipReWrite set and the file already present, the path is still
						// recorded but f stays null, so nothing is written for that sequence.
						if(skipReWrite && Utils.IsFile(currOutputFileName)) {
							f = null;
						} else {
							f = Utils.openFileWriter(currOutputFileName);
							Utils.writeLine(f, currOutputFileName, line+"\n");							
						}
						System.out.println("Splitting gff lines for sequence "+currSeqName);
						lineCount++;
					} else if (seqName.equals(currSeqName)) {
						if(f!=null) Utils.writeLine(f, currOutputFileName, line+"\n");
						lineCount++;	
					}
					line = Utils.readNextLine(buf,gffFiles[i]);	
				}
				Utils.closeBufferedReader(buf, gffFiles[i]);
			}		
			// A pass that claims no new name means every sequence has been written, which ends the
			// loop.
			if(currSeqName==null) {
				break;	
			}
			if(f!=null) {Utils.closeFileWriter(f, currOutputFileName);
				System.out.println(" - Wrote "+lineCount+" lines of evidence");
			}
		}
	
		return ret;
	}
    
	/**
	 * Parses -r and -w as valued options and -d as a flag; if either file option is missing, it
	 * prints usage and exits with status 0.
	 */
	public static void main(String[] args) {
		String[] options = { "-r", "-w", "-d" };
		boolean[] takesValue = { true, true, false};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args,options,takesValue);
		if(!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w")) {
			System.err.println("ERROR: Must specify an input file and output file!");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		boolean Debug = CommandLineArgs.containsKey("-d");
		WriteShuffledGFF((String) CommandLineArgs.get("-r"), (String) CommandLineArgs.get("-w"), Debug);
	}


	/**
	 * Returns the split fields of each mRNA line whose lowercased ID attribute is in tNames, or of
	 * every mRNA line when tNames is null, in file order. mRNA lines without an ID are skipped.
	 */
	public static ArrayList getGeneLocationsFromTranscriptNames(
			String gffFileName, HashSet tNames) {
		BufferedReader buf = null;
		boolean debug = false;
		ArrayList ret = new ArrayList();
		String Line = null;
		try {
			buf = new BufferedReader(new FileReader(gffFileName));
		    Line = buf.readLine();
		}
		catch (IOException E){
			E.printStackTrace();
			return null;
		}
		while(Line != null) {
			Line = Line.trim();
			if (Line.length() > 0 && Line.charAt(0)!='#') {
				String[] els = Line.split("\t");
				if(els[GFFColumns.FeatureType].toLowerCase().equals("mrna")) {
					Hashtable atts = getAttributesFromCol(els[GFFColumns.Attributes]);
					if(atts.containsKey("id")) {
						String geneName = (String) atts.get("id");
						if(tNames==null || tNames.contains(geneName)) {
							ret.add(els);
						}
						
					} else {
						if(debug) System.out.println("Skipping line for having no parent attribute: "+Line);
						if(debug) Utils.WaitForEnter();
					}
				}
			}
			try {
				Line = buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				return null;	 
			}	
		}	
		try {
			buf.close();
		}
		catch (IOException E) {
			E.printStackTrace();	
			return null;
		}	
		return ret;
	}

	/**
	 * prot2Pep maps a lowercased transcript ID to a String[] whose elements 1 and 3 hold
	 * comma-separated "start-end" residue ranges; each is used only when element 0 or element 2,
	 * respectively, is non-empty. The first pass collects CDS coordinates per parent in file
	 * order, and the second pass converts each range through getGenomicCoords. Proteins with no
	 * CDS lines get a warning and are left out of the result.
	 */
	public static Hashtable getPeptideCoords(Hashtable prot2Pep,String gffFileName) {
		BufferedReader buf = null;
		boolean debug = false;
		Hashtable ret = new Hashtable();
		Hashtable protCoords = new Hashtable();
		String Line = null;
		try {
			buf = new BufferedReader(new FileReader(gffFileName));
		    Line = buf.readLine();
		}
		catch (IOException E){
			E.printStackTrace();
			return null;
		}
		while(Line != null) {
			Line = Line.trim();
			if (Line.length() > 0 ) {
				String[] els = Line.split("\t");
				
				// Only CDS lines whose parent is a key of prot2Pep are kept.
				if(Line.charAt(0)!='#' && els[GFFColumns.FeatureType].toLowerCase().equals("cds")) { //must give coding exons for transcript
					Hashtable atts = getAttributesFromCol(els[GFFColumns.Attributes]);
					if(atts.containsKey("parent")) {
						String geneName = (String) atts.get("parent");
						if(prot2Pep.containsKey(geneName)) {
							ArrayList exons = null;
							if(protCoords.containsKey(geneName)) {
								exons = (ArrayList) protCoords.get(geneName);
							} else {
								exons = new ArrayList();
							}
							int[] coords = new int[3];
							coords[0] = Integer.parseInt(els[GFFColumns.Start]);
							coords[1] = Integer.parseInt(els[GFFColumns.End]);
							coords[2] = ParseStrand(els[GFFColumns.Strand]);
							exons.add(coords);
							protCoords.put(geneName, exons);
						}
					} else {
						if(debug) System.out.println("Skipping line for having no parent attribute: "+Line);
						if(debug) Utils.WaitForEnter();
					}
				}
			}
			try {
				Line = buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				return null;	 
			}	
		}	
		try {
			buf.close();
		}
		catch (IOException E) {
			E.printStackTrace();	
			return null;
		}	
		//use coords to build new entries:
		Enumeration e = prot2Pep.keys();
		while(e.hasMoreElements()) {
			String currProt = (String) e.nextElement();
			if(debug) System.out.println("Curr Protein: "+currProt);
			String[] pepInfo = (String[]) prot2Pep.get(currProt);
			String[] newPepInfo = new String[5];
			newPepInfo[0] = pepInfo[0];
			newPepInfo[2] = pepInfo[2];
			//Convert protein peptide coords to genomic coords:
			if(protCoords.containsKey(currProt)) {
				ArrayList exons = (ArrayList) protCoords.get(currProt);
				// Element 4 of the result records the strand of the first collected exon for the
				// whole protein.
				newPepInfo[4] = ""+((int[]) exons.get(0))[2];
				// Each exon row holds: genomic start, genomic end, first residue index, end
				// residue index (exclusive), prefixLen, suffixLen and strand.
				int[][] exonDeets = new int[exons.size()][7];
				int len=0;
				int prefixLen =0;
				int suffixLen =0;
				int aalen=-1;
				int currPIndex = 0;
				for(int i=0; i<exons.size(); i++) {
					int[] currExon = (int[]) exons.get(i);
					exonDeets[i][0] = currExon[0];
					exonDeets[i][1] = currExon[1];
					// Worked example: exon 1 of length 10 with prefixLen 0 gives suffixLen 1 and
					// aalen 3, covering residues [0,3). The split residue 3 moves currPIndex to 4,
					// and prefixLen becomes 2. Exon 2 of length 8 then gives suffixLen (8-2)%3=0
					// and aalen 2, covering residues [4,6).
					len = currExon[1]-currExon[0]+1;
					//peptides should be continuous across exon junctions, so
					//just knowing the start of the peptide is insufficient
					//we need also to know the phase information for every exon
					//add extra 0s to hold info
					suffixLen = (len-prefixLen)%3; //leftover bits after chopping off last residue
					aalen = (len-prefixLen-suffixLen)/3; //number of residues
					exonDeets[i][2] = currPIndex;
					exonDeets[i][3] = exonDeets[i][2] + aalen; 
					exonDeets[i][4] = prefixLen; 
					exonDeets[i][5] = suffixLen;
					exonDeets[i][6] = currExon[2];
					if (debug) {
						System.out.println("--Exon "+i+"--");
						System.out.println(exonDeets[i][0]+"-"+exonDeets[i][1]);
						System.out.println(exonDeets[i][2]+"-"+exonDeets[i][3]);
						System.out.println("prefixLen: "+exonDeets[i][4]);
						System.out.println("suffixLen: "+exonDeets[i][5]);
						System.out.println("strand: "+exonDeets[i][6]);
					}
					currPIndex+=aalen;
					// A leftover suffix means one residue's codon spans the junction; that residue
					// belongs to neither exon's range but still takes an index.
					if(suffixLen != 0) currPIndex++;
					prefixLen = (3-suffixLen)%3; //remove prefixLen from next exon (leftover peptide material)
				}
				String[] pCoords = null;
				String pepString = "";
				// An empty element 0 leaves the first genomic string as "".
				if(pepInfo[0].length()>0) {
					pCoords = pepInfo[1].split(",");
					pepString = "";
					for(int i=0; i<pCoords.length; i++) {
						pCoords[i].split("-");
						int pStart = -1;
						int pEnd = -1;
						try {
							pStart = Integer.parseInt(pCoords[i].split("-")[0]);
							pEnd = Integer.parseInt(pCoords[i].split("-")[1]);
						} catch (Exception E) {
							System.out.println(pCoords[i]);
							// A range that is not two integers separated by '-' is reported
							// through ErrorThrower with code 100.
							ErrorThrower.ThrowErrorCustum(100,"Invalid values");
						}
						String gCoords = getGenomicCoords(pStart, pEnd, exonDeets);
						if(debug) System.out.println(gCoords);
						if(debug) Utils.WaitForEnter();
						// Every converted range is followed by a comma, trailing one included, for
						// example "106-115,".
						pepString+=gCoords+",";
					}
				} 
				newPepInfo[1] = pepString;
				newPepInfo[2] = pepInfo[2];
				newPepInfo[3] = pepInfo[3];
				if(pepInfo[2].length()>0) {
					pCoords = pepInfo[3].split(",");
					pepString = "";
					for(int i=0; i<pCoords.length; i++) {
						int pStart = Integer.parseInt(pCoords[i].split("-")[0]);
						int pEnd = Integer.parseInt(pCoords[i].split("-")[1]);
						String gCoords = getGenomicCoords(pStart, pEnd, exonDeets);
						if(debug) System.out.println(gCoords);
						if(debug) Utils.WaitForEnter();
						pepString+=gCoords+",";
					}
					newPepInfo[3] = pepString;
				} 
				ret.put(currProt, newPepInfo);
			} else {
				System.err.println("WARNING: Unable to find exon coords for protein "+currProt);
			}
		}
		
		return ret;
	}

	/**
	 * Converts the residue range [pStart, pEnd) into genomic text, with ';' between the segments
	 * on different exons. On the + strand, start = (exonStart-1)+prefixLen+(pStart-firstResidue)*3
	 * and end uses the same formula with pEnd. Example: exon 101..130 with prefixLen 0 and
	 * residues starting at 0, and residues 2..5, gives 100+6=106 and 100+15=115, that is
	 * "106-115".
	 */
	private static String getGenomicCoords(int pStart, int pEnd,
			int[][] exonDeets) {
		boolean debug = false;
		if(debug) System.out.println("Considering peptide with protCoords: "+pStart+" -"+pEnd);
		//exonDeets elements are start,end,pstart,pend,prefixLen,suffixLen,strand
		//peptides should start at multiples of 3 or immediate post-suffix of previous peptide
		int eStartIndex = -1;
		String gCoords = "";	
		for(int j=0; j<exonDeets.length; j++) {
			if(debug) System.out.println("Exon["+j+"]="+exonDeets[j][2]+"-"+exonDeets[j][3]);
			// The start residue falls inside this exon's residue range. The minus-strand branch
			// counts down from the exon end and writes no '-', because the end value is later
			// placed in front.
			if(pStart < exonDeets[j][3] && pStart >= exonDeets[j][2]) {
				if (exonDeets[j][6]==1) { //plus strand
					gCoords+=(((exonDeets[j][0]-1)+exonDeets[j][4])+(pStart-exonDeets[j][2])*3)+"-";
					if(debug) System.out.println("This peptide starts at "+(((exonDeets[j][0]-1)+exonDeets[j][4])+(pStart-exonDeets[j][2])*3));
				} else {
					gCoords+=((exonDeets[j][1])-exonDeets[j][4])-(pStart-exonDeets[j][2])*3;
				}
				eStartIndex = j;
			} 
			// A start residue one below this exon's first index is the residue split across the
			// previous junction. Its codon begins at the previous exon's last suffixLen bases and
			// continues at this exon's start. Any larger gap ends the process.
			if(pStart < exonDeets[j][2] && eStartIndex<0) {
				//special splice junction peptide;  extend gCoords accordingly
				//but check to make sure we're only going one away
				if(pStart==exonDeets[j][2]-1) {
					
					if (exonDeets[j][6]==1) { //plus strand
						gCoords+=(exonDeets[j-1][1]-exonDeets[j-1][5])+"-"+ exonDeets[j-1][1]+";"+(exonDeets[j][0]-1)+"-";
						if(debug) System.out.println("This peptide starts at "+(exonDeets[j-1][1]-exonDeets[j-1][5]));
					} else {
						gCoords+=((exonDeets[j][1]))+";"+(exonDeets[j-1][0]-1)+"-"+(exonDeets[j-1][0]+exonDeets[j-1][5]-1);
					}
					eStartIndex = j;
				} else {
					System.err.println("GFFFile.getPeptideCoords: Cannot find start of peptide ("+pStart+"-"+pEnd+") in exon ("+exonDeets[j][2]+"-"+exonDeets[j][3]+")");
					System.exit(-1);
				}
			}
			
			// pEnd is exclusive, so pEnd-1 is the last residue. The loop stops at the first exon
			// that contains it; a last residue split across a junction ends in the next exon.
			if(pEnd-1 < exonDeets[j][3] && pEnd >= exonDeets[j][2]) {
				//should only capture end once
				if (eStartIndex != j) {
					//different exon, compile all intermediates
					
					for(int k=eStartIndex; k<j; k++) {
						// Each exon the peptide crosses adds its end and the next exon's start-1.
						// On the minus strand these pieces are prepended so the text still reads
						// in ascending genomic order.
						if (exonDeets[j][6]==1) { //plus strand
							gCoords+=exonDeets[k][1]+";"+(exonDeets[k+1][0]-1)+"-";
						} else {
							gCoords = exonDeets[k+1][1]+";"+(exonDeets[k][0]-1)+"-"+gCoords;
						}
					}				
				}
				if (exonDeets[j][6]==1) { //plus strand
					
					// For pEnd this gives the 0-based exclusive end, which equals the 1-based
					// inclusive coordinate of the peptide's last base.
					gCoords+=((exonDeets[j][0]-1)+exonDeets[j][4])+(pEnd-exonDeets[j][2])*3;
					if(debug) System.out.println("This peptide ends at "+(((exonDeets[j][0])+exonDeets[j][4])+(pStart-exonDeets[j][2])*3));
				} else {
					gCoords= (exonDeets[j][1]-exonDeets[j][4])-(pEnd-exonDeets[j][2])*3+"-"+gCoords;
				}
				
				// Stopping at the first exon that holds the last residue keeps later exons from
				// appending a second end.
				break;
			}
		
		}
		return gCoords;
	}

	/**
	 * Maps each lowercased mRNA ID in tNames, or every mRNA ID when tNames is null, to {start,
	 * end, strand, sequence name} as raw strings; a repeated ID keeps the last line. I/O failures
	 * go to ErrorThrower with codes 5, 6 and 8 instead of returning null.
	 */
	public static Hashtable getProteinCoords(Set tNames, String gffFileName, boolean debug) {
		BufferedReader buf = null;
		Hashtable ret = new Hashtable();
		String Line = null;
		try {
			buf = new BufferedReader(new FileReader(gffFileName));
		    Line = buf.readLine();
		}
		catch (IOException E){
			ErrorThrower.ThrowError(5,gffFileName);
		}
		while(Line != null) {
			Line = Line.trim();
			if (Line.length() > 0 ) {
				String[] els = Line.split("\t");
				
				if(Line.charAt(0)!='#' && els[GFFColumns.FeatureType].toLowerCase().equals("mrna")) {
					Hashtable atts = getAttributesFromCol(els[GFFColumns.Attributes]);
					if(atts.containsKey("id")) {
						String geneName = (String) atts.get("id");
						if(debug) System.out.println("geneName: "+geneName);
						if(tNames == null || tNames.contains(geneName)) {
							String[] deets = {els[GFFColumns.Start], els[GFFColumns.End], 
									els[GFFColumns.Strand], els[GFFColumns.SequenceName]};
							ret.put(geneName, deets);
							if(debug) System.out.println("ret.size() = "+ret.size());
						}
					} else {
						if(debug) System.out.println("Skipping line for having no id attribute: "+Line);
						if(debug) Utils.WaitForEnter();
					}
				}
			}
			try {
				Line = buf.readLine();
			} catch (IOException E) {
				ErrorThrower.ThrowError(6,gffFileName);
			}	
		}	
		try {
			buf.close();
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(8,gffFileName);
		}	
		return ret;
	}

	/**
	 * Groups every non-comment line that has a parent attribute under a gene name, keeping file
	 * order within each group. The gene name is gffToGeneMap's value for the lowercased parent, or
	 * the parent itself when the map is null or lacks the key; in that second case a warning is
	 * shown only if verboseFlag is set.
	 */
	public static Hashtable getGeneLines(String gffFileName,
			Hashtable gffToGeneMap, boolean verboseFlag) {
		Hashtable ret = new Hashtable();
		BufferedReader buf = null;
		String Line = null;
		try {
			buf = new BufferedReader(new FileReader(gffFileName));
		    Line = buf.readLine();
		}
		catch (IOException E){
			E.printStackTrace();
			return null;
		}
		while(Line != null) {
			Line = Line.trim();
			if (Line.length() != 0 && Line.charAt(0)!='#') {
				String[] els = Line.split("\t");
				Hashtable atts = getAttributesFromCol(els[GFFColumns.Attributes]);
				if(atts.containsKey("parent")) {
					String tName = (String) atts.get("parent");
					String geneName = tName;
					if(gffToGeneMap!=null && !gffToGeneMap.containsKey(tName)) {
						if(verboseFlag) ErrorThrower.ThrowWarning(13,"GFFFile.getGeneLines:Unable to find value for '"+tName+"'.  Using key as value");
					} else if (gffToGeneMap!=null) {
						geneName = (String)gffToGeneMap.get(tName);
					}
					ArrayList lines = null;
					if(ret.containsKey(geneName)) {
						lines = (ArrayList) ret.get(geneName);
					} else {
						lines = new ArrayList();
					}
					lines.add(Line);
					ret.put(geneName, lines);
				}
			}
			try {
				Line = buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				return null;	 
			}	
		}	
		try {
			buf.close();
		}
		catch (IOException E) {
			E.printStackTrace();	
			return null;
		}
		return ret;
	}

	/**
	 * Counts CDS and "intron" lines for parents in tNames, or for all parents when tNames is null,
	 * then divides each count by the number of distinct parents seen on any feature type. Example:
	 * 2 transcripts with 6 CDS and 4 intron lines give {3.0, 2.0}.
	 */
	public static double[] getNumExonsAndIntrons(String gffFileName,
			HashSet tNames) {
		BufferedReader buf = null;
		boolean debug = false;
		HashSet seenNames = new HashSet();
		double exonCount = 0;
		double intronCount = 0;
		String Line = null;
		try {
			buf = new BufferedReader(new FileReader(gffFileName));
		    Line = buf.readLine();
		}
		catch (IOException E){
			E.printStackTrace();
			return null;
		}
		while(Line != null) {
			Line = Line.trim();
			if (Line.length() > 0 && Line.charAt(0)!='#') {
				String[] els = Line.split("\t");
				Hashtable atts = getAttributesFromCol(els[GFFColumns.Attributes]);
				if(atts.containsKey("parent")) {
					String geneName = (String) atts.get("parent");
					if(tNames!=null && !tNames.contains(geneName)) {
						if (debug) System.out.println("Skipping line for being other gene: "+geneName);
					} else {
						seenNames.add(geneName);
						if(els[GFFColumns.FeatureType].toLowerCase().equals("cds")) {
							exonCount++;
						} else if(els[GFFColumns.FeatureType].toLowerCase().equals("intron")) {
							intronCount++;
						} else {
							if(debug) System.out.println("Skipping line for being wrong feature: "+Line);
							if(debug) Utils.WaitForEnter();
						}	
					}
				} else {
					if(debug) System.out.println("Skipping line for having no parent attribute: "+Line);
					if(debug) Utils.WaitForEnter();
				}
			}
			try {
				Line = buf.readLine();
			} catch (IOException E) {
				E.printStackTrace();
				return null;	 
			}	
		}	
		try {
			buf.close();
		}
		catch (IOException E) {
			E.printStackTrace();	
			return null;
		}	
		double[] ret = new double[2];
		ret[0] = exonCount/(double) seenNames.size();
		ret[1] = intronCount/(double) seenNames.size();
		return ret;
	}

	/**
	 * Builds "key=value" pairs joined by ';' with no trailing separator, in the key order
	 * Utils.GetHashtableKeysString returns; an empty table gives "".
	 */
	public static String setAttributesCol(Hashtable atts) {
		String ret = "";
		String[] keys = Utils.GetHashtableKeysString(atts);
		for(int i=0; i<keys.length; i++) {
			String val = (String) atts.get(keys[i]);
			if(i!=0) ret+=";";
			ret+=keys[i]+"="+val;
		}
		return ret;
	}

	/**
	 * Takes the smallest start and largest end over the given lines. span[0] starts at
	 * Integer.MAX_VALUE and span[1] at 0, so a null or empty list returns {MAX_VALUE, 0}.
	 */
	public static int[] getLineSpan(ArrayList supportingLines) {
		int[] span = new int[2];
		span[0] = Integer.MAX_VALUE;
		int[] ret = span;
		for(int i=0; (supportingLines!=null && i<supportingLines.size());i++) {
			String line = (String) supportingLines.get(i);
			String[] bits = line.split("\t");
			int start = Integer.parseInt(bits[GFFColumns.Start]);
			int end = Integer.parseInt(bits[GFFColumns.End]);
			ret[0] = Math.min(ret[0], start);
			ret[1] = Math.max(ret[1], end);
		}
		return ret;
	}

	/**
	 * Adds shift to columns four and five of every feature line and writes the tab-joined result;
	 * blank and '#' lines are copied unchanged, while lines with fewer than five fields are left
	 * out of the output.
	 */
	public static void shiftGFFCoords(String inputFile, String outputFile,
			int shift) {
		BufferedReader buf = Utils.openBufferedReader(inputFile);
		FileWriter f = Utils.openFileWriter(outputFile);
		String line = Utils.readNextLine(buf, inputFile);
		while(line!=null){
			line = line.trim();
			if(line.length()==0 || line.charAt(0)=='#') {
				//blank or comment line, copy it through unchanged
				Utils.writeLine(f, outputFile, line+"\n");
				line = Utils.readNextLine(buf,inputFile);
				continue;	
			}
			String[] bits = line.split("\t");
			// Lines too short to have a start or end column are skipped without being written.
			if(bits.length<=GFFColumns.Start) {
				line = Utils.readNextLine(buf,inputFile);
				continue;
			}
			int start = Integer.parseInt(bits[GFFColumns.Start]);
			if(bits.length<=GFFColumns.End) {
				line = Utils.readNextLine(buf,inputFile);
				continue;
			}
			int end = Integer.parseInt(bits[GFFColumns.End]);
			// shift may be negative, which moves features toward the sequence start; the other
			// columns are written back unchanged.
			start+=shift;
			end+=shift;
			
			bits[GFFColumns.Start] = ""+start;
			bits[GFFColumns.End]   = ""+end;
			String newLine = Utils.JoinStringArray(bits, "\t");
			Utils.writeLine(f, outputFile, newLine+"\n");
			line = Utils.readNextLine(buf,inputFile);
		}
		Utils.closeBufferedReader(buf, inputFile);
		Utils.closeFileWriter(f, outputFile);
	}

}
