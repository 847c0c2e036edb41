package obnoTix;

import basicUtils.ChooseProteins;
import basicUtils.GFFFile;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import zalmeFen.TrieDB;

public class CreatePeptideGFF {
	public static String usageInfo = "obnoTix.CreatePeptideGFF version 2012.01.12\n" +
	"Accepts any tab delimited file containing peptides, and creates a GFF file\n" +
	"using the locations of known genes\n" +
	"ASSUMPTIONS:\n" +
	" 1.  The peptides contain only modifications of the form +NUM, or -NUM.  Flanking amino acids\n" +
	"     are ignored (e.g. only XXXXX is used in A.XXXXX.B)\n" +
	" 2.  The protein name contains no spaces, and is the first contiguous set of characters in the \n" +
	"     header (e.g. in '>GRMZM2G005939_P01 This is my protein', only GRMZM2G005939_P01 is the protein name\n" +
	" 3.  In the GFF file, features of type CDS are considered.  The protein for each CDS is determined from the\n" +
	"     attributes column (e.g. Parent=GRMZM2G005939_P01).  If no parent is given, then it considers the Name, \n" +
	"     and finally the ID\n" + 
	"Usage:\n" +
	"-r [FILE/DIR] File or directory containing tab delimited files of peptides\n" +
	" or\n" +
	"-i [FILE] Selected protein file.  In this case we map only peptides from selected genes\n" +
	"-c [NUM] The number of the column containing the peptide (0 is the first column)\n" +
	"-p [FILE] FASTA or Trie file containing protein sequences\n" +
	"-g [FILE] The GFF file containing the coordinates of the proteins\n" +
	"-o [FILE] The output GFF file to create\n" +
	"(-t [FILE] A file containing conversions from FASTA file protein names to GFF file protein names)\n" +
	"(-q [NUM] The column of the FASTA gene name in the conversions file (default is 3)\n"+
	"(-d [NUM] The column of the GFF gene name in the conversions file (default is 2)\n"+
	"(-v Run in verbose mode)\n";

	private int FASTANameCol = 3; //The column of the gene name in the translation file.  See usage info for more details
	private int GFFNameCol = 2; //The column of the gff gene name in the translation file. See usage info for more details
	private String gffFileName; //The gff file
	private Hashtable FASTA2GFFProteinName = null; //Contains the mapping of fasta names to gff names

	private TrieDB trieFile;
	private String[] peptideFileNames;
	private int column;

	private String outputGFF; //The name of the gff file to create
	
	private String translationFile;
	private boolean debug = false;
	
	private String chosenProteinFileName;

	public CreatePeptideGFF(String inputDir, int column, String proteaseFile, String gffFile, String outputFile, String translationFile, String chosenProteinFile) {
		if (inputDir == null && chosenProteinFile == null)
			ErrorThrower.ThrowErrorCustum(100,"Must specify either an input file/dir of peptide ids or a chosen protein file");
		// A directory is listed and each entry is treated as a peptide file. When both -r and -i
		// are given, loadPeptides uses the peptide files and the chosen protein file is ignored.
		if (inputDir != null && Utils.IsDir(inputDir)) {
			peptideFileNames = Utils.ListDir(inputDir);
		}
		else if (inputDir != null && Utils.IsFile(inputDir)) {
			peptideFileNames = new String[1];
			peptideFileNames[0] = inputDir;
		}
		else if (inputDir != null)
			ErrorThrower.ThrowError(1,inputDir);

		// The chosen protein file is only checked to exist here; it is read later in loadPeptides.
		if (chosenProteinFile != null && !Utils.IsFile(chosenProteinFile)) {
			ErrorThrower.ThrowError(1,chosenProteinFile);
		}
		else if (chosenProteinFile != null) {
			chosenProteinFileName = chosenProteinFile;
		}

		
		
		if (column < 0)
			ErrorThrower.ThrowError(4, "Column must be non-negative");
		this.column = column;

		String ext = Utils.GetFileExtension(proteaseFile);
		// ".trie" is matched case-sensitively, while ".fasta" and ".fa" match in any case. A FASTA
		// input is converted to a trie file next to it before use.
		if (ext.compareTo(".trie") == 0)
			trieFile = new TrieDB(proteaseFile);
		else if (ext.toLowerCase().compareTo(".fasta") == 0 || ext.toLowerCase().compareTo(".fa") == 0) {
			String trieFileName = Utils.GetFileNameNoExtension(proteaseFile)+".trie";
			TrieDB.prepDB(proteaseFile, trieFileName);
			trieFile = new TrieDB(trieFileName);
		}
		else
			ErrorThrower.ThrowError(1, proteaseFile);

		if (Utils.IsFile(gffFile)) {
			gffFileName = gffFile;
		}
		else
			ErrorThrower.ThrowError(1,gffFile);

		outputGFF = outputFile;
		
		if (translationFile != null && !Utils.IsFile(translationFile))
			ErrorThrower.ThrowError(1,translationFile);
		this.translationFile = translationFile;
	}

	/**
	 * Maps each peptide to its positions on proteins in the trie, grouped by protein name. The
	 * name is translated to the GFF name when a translation table is loaded.
	 */
	public Hashtable getPepCoordsOnProtein(String[] peptides) {
		Hashtable protein2Peptides = new Hashtable(); //key is the protein, value is array of string.  Index 0 contains unique peptides, index 1 contains unique peptide coords on the protein, index 2 contains shared peptides, index 3 contains shared peptide coords on the protein
		Hashtable allLocations = trieFile.GetAllLocations(peptides);
		boolean localDebug = false;
		Enumeration peps = allLocations.keys();
		while (peps.hasMoreElements()) {
			String currPep = (String)peps.nextElement();
			ArrayList locs = (ArrayList)allLocations.get(currPep);
			for (int i = 0; i < locs.size(); i++) {
				Object[] currLoc = (Object[])locs.get(i);
				int position = (Integer)currLoc[2];
				// Only the first space-separated token of the header is used, lowercased.
				// Translation table keys therefore have to be lowercase to be found by
				// containsKey.
				String pName = ((String)currLoc[3]).split(" ")[0];
				pName = pName.toLowerCase();
				if (position < 0)
					ErrorThrower.ThrowErrorCustum(100, "Invalid start position '"+position+"' of peptide '"+currPep+"' in protein '"+pName);
				String tName = pName;
				if (FASTA2GFFProteinName != null && FASTA2GFFProteinName.containsKey(pName)) {
					tName = (String)FASTA2GFFProteinName.get(pName);
				}
				if (localDebug) System.out.println(pName+"->"+tName);
				String[] data = null;
				// The key is lowercased so names that differ only in case collect into one entry.
				// Later lookups by transcript name rely on this lowercase form.
				if (!protein2Peptides.containsKey(tName.toLowerCase())) {
					data = new String[4];
					for (int q = 0; q < data.length; q++)
						data[q] = "";
				}
				else 
					data = (String[])protein2Peptides.get(tName.toLowerCase());
				// The count is over every location in the whole database, so a peptide that occurs
				// twice, even within one protein, is treated as shared.
				if (locs.size() == 1) {
					String oldPeps = data[0];
					data[0] = oldPeps+currPep+",";
					String oldCoords = data[1];
					// Coordinates are protein residue offsets with an exclusive end. For example,
					// "PEPTIDE" at position 5 gives "5-12".
					data[1] = oldCoords+position+"-"+(position+currPep.length())+",";
				}
				else {
					String oldPeps = data[2];
					data[2] = oldPeps+currPep+",";
					String oldCoords = data[3];
					data[3] = oldCoords+position+"-"+(position+currPep.length())+",";	
				}
				protein2Peptides.put(tName.toLowerCase(), data);
			}
		}
		return protein2Peptides;
	}

	/**
	 * Returns a hashtable that is keyed by transcript.  The values are an array of string, where:
	 * 0:  A comma delimited string of unique peptides (tryptic)
	 * 1:  A comma delimited string of unique peptide sequences, based on the exon structure (i.e. splicing is taken into account,
	 *      so this may be different from the corresponding peptide in position 0.  Splice points are marked with ':', or with
	 *      ';X;' when the amino acid X is split across the splice
	 * 2: A comma delimited string of unique peptide coordinates, using the exon structure
	 * 3: A comma delimited string where each element is set to * for no introns, or a list of intron coords for intronic peptides. Space delimited
	 * 4: A comma delimited string of shared peptides(tryptic)
	 * 5: A comma delimited string of shared peptide sequences, based on the exon structure (i.e. splicing is taken into account,
	 *      so this may be different from the corresponding peptide in position 4.  Splice points are marked with ':', or with
	 *      ';X;' when the amino acid X is split across the splice
	 * 6: A comma delimited string of shared peptide coordinates, using the exon structure
	 * 7: A comma delimited array of intron coords for intronic peptides. Space delimited
	 * 8: The sequence name (chr 1)
	 * 9: The strand
	 */
	public Hashtable getPeptideGenomicCoords(String[] peptideSeqs) {
		//First, get the protein coordinates of the peptides
		Hashtable protein2Peptides = getPepCoordsOnProtein(peptideSeqs);
		if (debug) System.out.println("Loaded peptide coords on proteins ...");
		//Next, get the coordinates of the peptides on the DNA sequence.  These
		//peptides can span exons and introns
		Hashtable h = GFFFile.getPeptideCoords(protein2Peptides, gffFileName);
		if (debug) System.out.println("Loaded genomic coords...");
		//Next, get the sequence and strand information on the proteins
		Hashtable GFFProt2SeqAndStrand = GFFFile.getProteinCoords(protein2Peptides.keySet(), gffFileName, false);
		if (debug) System.out.println("Loaded strand and seq info for protiens ...");

		//tNames should be exactly the same as getProteinCoords
		Hashtable ret = new Hashtable();
		// Every transcript with genomic peptide coords must also be present in
		// GFFProt2SeqAndStrand, because protInfo is dereferenced below without a null check.
		String[] tNames = Utils.GetHashtableKeysString(h);
		boolean localDebug = false;
		for (int i = 0; i < tNames.length; i++) {
			//protInfo contains the sequence info and strand info
			String[] protInfo = (String[])GFFProt2SeqAndStrand.get(tNames[i]); 
			//pepInfo contains the unique peptides, their coords on the DNA strand, the shared peptides,
			//their coords on the DNA strand, and then the strand
			String[] pepInfo = (String[])h.get(tNames[i]); 
			// String.split drops trailing empty strings, so the trailing comma adds no element. An
			// empty field still yields one "" element, which is why empty peptides are skipped
			// below.
			String[] peptides = pepInfo[0].split(",");
			String[] pepCoords = pepInfo[1].split(",");
			if (localDebug) {
				System.out.println("looking at "+tNames[i]);
				for (int j = 0; j < pepInfo.length; j++)
					System.out.println("pepInfo["+j+"]="+pepInfo[j]);
			}
			
			//this contains the updated information about each peptide
			String[] newPepInfo = new String[10];
			//Set the peptide
			newPepInfo[0] = pepInfo[0]; //We never mess with the peptide
			//Set all the rest
			for (int j = 1; j < newPepInfo.length; j++)
				newPepInfo[j] = "";
			newPepInfo[8] = protInfo[3]; //name
			newPepInfo[9] = protInfo[2]; //strand

			//Compute the peptide info region.
			//We need to know when an intron begins or ends, as well as the exon number
			for (int j = 0; j < peptides.length; j++) {
				//skip empty peptides
				if (peptides[j].length() == 0) 
					continue;
				if (localDebug) {
					System.out.println("CurrPep: "+peptides[j]);
					System.out.println("Coords: "+pepCoords[j]);
				}
				//If the peptide coords are split, then prefix is the number of basepairs in
				//the first exon that are part of the peptide.  suffix is the amount of basepairs
				//at the end of the intronic region that are part of the peptide
				String spliceSeq = "";
				String splices = "";
				// Regions are separated by ';' and each has the form start-end. A single region
				// means the peptide lies within one exon.
				String[] regions = pepCoords[j].split(";");
				//Splicing occurs
				if (regions.length != 1) {
					if (localDebug) System.out.println("There are splices!!");
					int start = Integer.parseInt(regions[0].split("-")[0]);
					int prevEnd = Integer.parseInt(regions[0].split("-")[1]);
					int prefix = 0;
					int suffix = 0;
					//suffix is the amont of nucleotides that didn't make up an amino
					//acid.  For example, if the peptide started at nt 11 (base 1), then suffix
					//will be 2, because there will be 2 nucleotides at the beginning that are
					//not part of the peptide.  This is because each AA consists of 3 nts, and 10/3=3
					int pepIndex = (prevEnd - start) / 3;
					if (localDebug) System.out.println("This exon claims "+pepIndex+" aas");
					if (pepInfo[4].equals("1")) {
						//Important!!
						//pepIndex: is the number of AAs that can come from the FIRST exon and nowhere else
						//prefix is ALWAYS 0 for the first exon
						suffix = (prevEnd - start) % 3;
						spliceSeq += peptides[j].substring(0,pepIndex);
						if (suffix == 0)
							spliceSeq += ":";
						else {
							spliceSeq += ";"+peptides[j].charAt(pepIndex)+";";
							pepIndex++;
						}
					}
					else {
						// Reverse reading: the first region supplies the last (prevEnd-start)/3
						// residues, so pepIndex becomes the index where that tail starts. A
						// leftover (prefix) means the residue just before it is split across the
						// splice.
						prefix = (prevEnd - start) % 3; //prefix is the amount of the nucleotides at the start of the exon
						pepIndex = peptides[j].length() - pepIndex;
						if (localDebug) System.out.println("seq starts at index "+pepIndex);
						spliceSeq += peptides[j].substring(pepIndex);
						pepIndex--; //we want to modify the thing at pepIndex
						if (prefix == 0)
							spliceSeq = ":"+spliceSeq;
						else {
							spliceSeq = ";"+peptides[j].charAt(pepIndex)+";"+spliceSeq;
							pepIndex--;
						}
					}

					for (int k = 1; k < regions.length; k++) {
						start = Integer.parseInt(regions[k].split("-")[0]);
						if (pepInfo[4].equals("1")) {
							// Each splice is recorded as the gap between consecutive regions,
							// space separated. This is the intron list that writeGFFFile later
							// reads back to cut the peptide into fragments.
							splices += prevEnd+"-"+start+" ";
							// The split codon continues into this region. For example, suffix 1
							// left 1 nt behind, so 2 nt (prefix) start this region; suffix 0 gives
							// 0.
							prefix = (3-suffix) % 3;
						}
						else {
							splices = start+"-"+prevEnd+" "+splices; // high to low, as writeGFFFile walks it
							suffix = (3-prefix) % 3;
						}
						prevEnd = Integer.parseInt(regions[k].split("-")[1]);
						int ntLength = prevEnd-start;
						if (pepInfo[4].equals("1"))
							suffix = (ntLength-prefix) % 3;
						else
							prefix = (ntLength-suffix) % 3;
						// Counts only the whole codons inside this region, after removing the
						// partial codon nt at each end. For example, region "20-35" with prefix 2
						// gives ntLength 15, suffix (15-2)%3 = 1, and (15-1-2)/3 = 4 residues.
						for (int aaLength = (ntLength-suffix-prefix)/3; aaLength > 0; aaLength--) {
							if (pepInfo[4].equals("1")) {
								spliceSeq += peptides[j].charAt(pepIndex);
								pepIndex++; //get ready to look at the next AA
							}
							else {
								spliceSeq = peptides[j].charAt(pepIndex)+spliceSeq;
								pepIndex--; //get ready to look at the next AA
							}
						}
					}
				}
				else {
					spliceSeq = peptides[j];
					splices = "*";
					if (localDebug) System.out.println("No splicing!!");
				}
				if (localDebug) {
					System.out.println(spliceSeq);
					System.out.println(pepCoords[j]);
					System.out.println(splices.trim());
					Utils.WaitForEnter();
				}
				//Now, store this info in the string array
				String prevSeqs = newPepInfo[1];
				newPepInfo[1] = prevSeqs+spliceSeq+",";
				String prevCoords = newPepInfo[2];
				newPepInfo[2] = prevCoords+pepCoords[j]+",";
				String prevSplices = newPepInfo[3];
				newPepInfo[3] = prevSplices+splices.trim()+",";
			}

			//clean up the final string
			newPepInfo[1] = newPepInfo[1].substring(0,Math.max(0,newPepInfo[1].length()-1));
			newPepInfo[2] = newPepInfo[2].substring(0,Math.max(0,newPepInfo[2].length()-1));
			newPepInfo[3] = newPepInfo[3].substring(0,Math.max(0,newPepInfo[3].length()-1));

			// The shared fields 4 to 7 are filled only when shared peptides exist; otherwise they
			// stay "".
			if (pepInfo[2].length() > 0) {
				peptides = pepInfo[2].split(",");
				pepCoords = pepInfo[3].split(",");
				newPepInfo[4] = pepInfo[2];
				for (int j = 0; j < peptides.length; j++) {
					if (localDebug) {
						System.out.println("CurrPep: "+peptides[j]);
						System.out.println("Coords: "+pepCoords[j]);
					}
					String spliceSeq = "";
					String splices = "";
					String[] regions = pepCoords[j].split(";");
					//Splicing occurs
					if (regions.length != 1) {
						int start = Integer.parseInt(regions[0].split("-")[0]);
						int prevEnd = Integer.parseInt(regions[0].split("-")[1]);
						int prefix = 0;
						int suffix = 0;
						int pepIndex = (prevEnd - start) / 3;
						if (pepInfo[4].equals("1")) {
							suffix = (prevEnd - start) % 3;
							spliceSeq += peptides[j].substring(0,pepIndex);
							if (suffix == 0)
								spliceSeq += ":";
							else {
								spliceSeq += ";"+peptides[j].charAt(pepIndex)+";";
								pepIndex++;
							}
						}
						else {
							prefix = (prevEnd - start) % 3;
							pepIndex = peptides[j].length() - pepIndex;
							spliceSeq += peptides[j].substring(pepIndex);
							pepIndex--; //we want to modify the thing at pepIndex
							if (prefix == 0)
								spliceSeq = ":"+spliceSeq;
							else {
								spliceSeq = ";"+peptides[j].charAt(pepIndex)+";"+spliceSeq;
								pepIndex--;
							}
						}

						for (int k = 1; k < regions.length; k++) {
							start = Integer.parseInt(regions[k].split("-")[0]);
							if (pepInfo[4].equals("1")) {
								splices += prevEnd+"-"+start+" ";
								prefix = (3-suffix) % 3;
							}
							else {
								splices = start+"-"+prevEnd+" "+splices;
								suffix = (3-prefix) % 3;
							}
							prevEnd = Integer.parseInt(regions[k].split("-")[1]);
							int ntLength = prevEnd-start;
							if (pepInfo[4].equals("1"))
								suffix = (ntLength-prefix) % 3;
							else
								prefix = (ntLength-suffix) % 3;
							for (int aaLength = (ntLength-suffix-prefix)/3; aaLength > 0; aaLength--) {
								if (pepInfo[4].equals("1")) {
									spliceSeq += peptides[j].charAt(pepIndex);
									pepIndex++; //get ready to look at the next AA
								}
								else {
									spliceSeq = peptides[j].charAt(pepIndex)+spliceSeq;
									pepIndex--; //get ready to look at the next AA
								}
							}
						}
					}
					else {
						spliceSeq = peptides[j];
						splices = "*";
					}
					String prevSeqs = newPepInfo[5];
					newPepInfo[5] = prevSeqs+spliceSeq+",";
					String prevCoords = newPepInfo[6];
					newPepInfo[6] = prevCoords+pepCoords[j]+",";
					String prevSplices = newPepInfo[7];
					newPepInfo[7] = prevSplices+splices.trim()+",";
				}
				newPepInfo[5] = newPepInfo[5].substring(0,Math.max(0,newPepInfo[5].length()-1));
				newPepInfo[6] = newPepInfo[6].substring(0,Math.max(0,newPepInfo[6].length()-1));
				newPepInfo[7] = newPepInfo[7].substring(0,Math.max(0,newPepInfo[7].length()-1));
			}
			ret.put(tNames[i],newPepInfo);
		}
		return ret;
	}

	/**
	 * Writes one Peptide line per contiguous fragment. Transcripts come out in Hashtable
	 * enumeration order, not sorted.
	 */
	public void writeGFFFile(Hashtable peptideInfo, String outputGFF) {
		if (debug) System.out.println("Writing GFF file ...");
		//Just goes through every transcript, and prints the info
		Enumeration e = peptideInfo.keys();
		FileWriter writer = null;
		boolean localDebug = false;
		try {
			writer = new FileWriter(outputGFF);
		}
		catch (Exception E) {
			ErrorThrower.ThrowError(5,outputGFF);
		}
		while (e.hasMoreElements()) {
			String tName = (String)e.nextElement();
			String[] pepInfo = (String[])peptideInfo.get(tName);
			String[] uniquePeptides = pepInfo[0].split(",");
			String[] uniquePepCoords = pepInfo[2].split(",");
			String[] uniqueSplices = pepInfo[3].split(",");

			String seqName = pepInfo[8];
			String strand = pepInfo[9];

			//write out unique gff lines first
			String gffLines = "";
			for (int i = 0; i < uniquePeptides.length; i++) {
				if (uniquePeptides[i].length() == 0) //peptides can be empty to make the arrays all match
					continue; 
				String[] translatedRegion = uniquePepCoords[i].split(";");
				String[] firstRegion = translatedRegion[0].split("-");
				String[] lastRegion = (translatedRegion[translatedRegion.length-1]).split("-");
				//gff files start at position 1
				int start = Integer.parseInt(firstRegion[0])+1;
				String end = lastRegion[1];
				if (!uniqueSplices[i].equals("*")) {
					String[] splices = uniqueSplices[i].split(" ");
					int prevEnd = start;
					int prevStart = Integer.parseInt(end);
					int prefix = 0; //amount of bases at the beginning of this exon that are part of the peptide
					int suffix = 0; //amount of bases at the end of this exon that are part of the peptide (used with "-" strand)
					for (int j = 0; j < splices.length; j++) {
						String sStart = splices[j].split("-")[0];
						String sEnd = splices[j].split("-")[1];
						if (GFFFile.ParseStrand(strand) == 1) {
							// The phase column receives prefix, the number of nt at the fragment
							// start that finish a codon begun in the previous fragment. It is 0
							// for the first fragment.
							suffix = (Integer.parseInt(sStart)-prevEnd+1-prefix) % 3;
							gffLines += seqName+"\tCreatePeptideGFF\tPeptide\t"+prevEnd+"\t"+sStart+"\tN/A\t"+strand+"\t"+prefix+"\t"+
							"ID="+tName+".0."+i+";Parent="+tName+";Peptide="+uniquePeptides[i]+";Unique=true;FragIndex="+(j+1)+
							";TotalFrags="+(splices.length+1)+"\n";
							prefix = (3-suffix) % 3;
							// The next fragment begins just after the intron. The +1 converts its
							// 0-based end back to a 1-based start.
							prevEnd = Integer.parseInt(sEnd)+1;
						}
						else {
							// On the reverse strand fragments are emitted from the far end, so
							// prevStart starts at the peptide end and moves left across each
							// intron. The phase column receives suffix, the nt at the fragment's
							// high end that finish a codon begun in the previous fragment.
							prefix = (prevStart-Integer.parseInt(sStart)-suffix) % 3;
							gffLines += seqName+"\tCreatePeptideGFF\tPeptide\t"+(Integer.parseInt(sStart)+1)+"\t"+prevStart+"\tN/A\t"+strand+"\t"+suffix+"\t"+
							"ID="+tName+".0."+i+";Parent="+tName+";Peptide="+uniquePeptides[i]+";Unique=true;FragIndex="+(j+1)+
							";TotalFrags="+(splices.length+1)+"\n";
							suffix = (3-prefix) % 3;
							prevStart = Integer.parseInt(sEnd);
						}
					}
					if (GFFFile.ParseStrand(strand) == 1) {
						gffLines += seqName+"\tCreatePeptideGFF\tPeptide\t"+prevEnd+"\t"+end+"\tN/A\t"+strand+"\t"+prefix+"\t"+
						"ID="+tName+".0."+i+";Parent="+tName+";Peptide="+uniquePeptides[i]+";Unique=true;FragIndex="+(splices.length+1)+
						";TotalFrags="+(splices.length+1)+"\n";
					}
					else {
						gffLines += seqName+"\tCreatePeptideGFF\tPeptide\t"+start+"\t"+prevStart+"\tN/A\t"+strand+"\t"+suffix+"\t"+
						"ID="+tName+".0."+i+";Parent="+tName+";Peptide="+uniquePeptides[i]+";Unique=true;FragIndex="+(splices.length+1)+
						";TotalFrags="+(splices.length+1)+"\n";
					}

				}
				else {
					gffLines += seqName+"\tCreatePeptideGFF\tPeptide\t"+start+"\t"+end+"\tN/A\t"+strand+"\t0\t"+
					"ID="+tName+".0."+i+";Parent="+tName+";Peptide="+uniquePeptides[i]+";Unique=true;FragIndex=1;"+
					"TotalFrags=1\n";
				}
			}

			String[] sharedPeptides = pepInfo[4].split(",");
			String[] sharedPepCoords = pepInfo[6].split(",");
			String[] sharedSplices = pepInfo[7].split(",");
			for (int i = 0; i < sharedPeptides.length; i++) {
				if (sharedPeptides[i].length() == 0) //peptides can be empty to make the arrays all match
					continue;
				String[] translatedRegion = sharedPepCoords[i].split(";");
				String[] firstRegion = translatedRegion[0].split("-");
				String[] lastRegion = (translatedRegion[translatedRegion.length-1]).split("-");
				//gff files start at position 1
				int start = Integer.parseInt(firstRegion[0])+1;
				String end = lastRegion[1];
				if (!sharedSplices[i].equals("*")) {
					String[] splices = sharedSplices[i].split(" ");
					int prevEnd = start;
					int prevStart = Integer.parseInt(end);
					int prefix = 0; //amount of bases at the beginning of this exon that are part of the peptide
					int suffix = 0; //amount of bases at the end of this exon that are part of the peptide (used with "-" strand)
					for (int j = 0; j < splices.length; j++) {
						String sStart = splices[j].split("-")[0];
						String sEnd = splices[j].split("-")[1];
						if (GFFFile.ParseStrand(strand) == 1) {
							suffix = (Integer.parseInt(sStart)-prevEnd+1-prefix) % 3;
							gffLines += seqName+"\tCreatePeptideGFF\tPeptide\t"+prevEnd+"\t"+sStart+"\tN/A\t"+strand+"\t"+prefix+"\t"+
							"ID="+tName+".1."+i+";Parent="+tName+";Peptide="+sharedPeptides[i]+";Unique=false;FragIndex="+(j+1)+
							";TotalFrags="+(splices.length+1)+"\n";
							prefix = (3-suffix) % 3;
							prevEnd = Integer.parseInt(sEnd)+1;
						}
						else {
							prefix = (prevStart-Integer.parseInt(sStart)-suffix) % 3;
							gffLines += seqName+"\tCreatePeptideGFF\tPeptide\t"+(Integer.parseInt(sStart)+1)+"\t"+prevStart+"\tN/A\t"+strand+"\t"+suffix+"\t"+
							"ID="+tName+".1."+i+";Parent="+tName+";Peptide="+sharedPeptides[i]+";Unique=false;FragIndex="+(j+1)+
							";TotalFrags="+(splices.length+1)+"\n";
							suffix = (3-prefix) % 3;
							prevStart = Integer.parseInt(sEnd);
						}
					}
					if (GFFFile.ParseStrand(strand) == 1) {
						gffLines += seqName+"\tCreatePeptideGFF\tPeptide\t"+prevEnd+"\t"+end+"\tN/A\t"+strand+"\t"+prefix+"\t"+
						"ID="+tName+".1."+i+";Parent="+tName+";Peptide="+sharedPeptides[i]+";Unique=false;FragIndex="+(splices.length+1)+
						";TotalFrags="+(splices.length+1)+"\n";
					}
					else {
						gffLines += seqName+"\tCreatePeptideGFF\tPeptide\t"+start+"\t"+prevStart+"\tN/A\t"+strand+"\t"+suffix+"\t"+
						"ID="+tName+".1."+i+";Parent="+tName+";Peptide="+sharedPeptides[i]+";Unique=false;FragIndex="+(splices.length+1)+
						";TotalFrags="+(splices.length+1)+"\n";
					}
				}
				else {
					gffLines += seqName+"\tCreatePeptideGFF\tPeptide\t"+start+"\t"+end+"\tN/A\t"+strand+"\t0\t"+
					"ID="+tName+".1."+i+";Parent="+tName+";Peptide="+sharedPeptides[i]+";Unique=false;FragIndex=1;"+
					"TotalFrags=1\n";
				}
			}

			if (localDebug)
				System.out.println(gffLines);
			try {
				writer.write(gffLines);
			}
			catch (IOException E) {
				ErrorThrower.ThrowError(7, outputGFF);
			}
		}
		try {
			writer.close();
		}
		catch (IOException E) {
			ErrorThrower.ThrowError(8, outputGFF);
		}
	}

	public static void main(String[] args) {
		// values pairs with options by position: true means the option takes an argument. Only -v
		// is a bare flag.
		String[] options = {"-r", "-c", "-p", "-g", "-t", "-o", "-q", "-d", "-v", "-i"};
		boolean[] values = {true, true, true, true, true, true, true, true, false, true};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		if (!CommandLineArgs.containsKey("-r") && !CommandLineArgs.containsKey("-i")) {
			System.err.println("ERROR: Must specify an input file/directory or a chosen protein table");
			System.err.println(usageInfo);
			System.exit(0);
		}
		
		if (!CommandLineArgs.containsKey("-c") || !CommandLineArgs.containsKey("-p") || 
				!CommandLineArgs.containsKey("-g") || !CommandLineArgs.containsKey("-o")) {
			System.err.println("ERROR: Must specify the peptide column, a proteome file, a proteome GFF file, and an output file!");
			System.err.println(usageInfo);
			System.exit(0);
		}
		String inputDir = null;
		if (CommandLineArgs.containsKey("-r")) {
			inputDir = (String)CommandLineArgs.get("-r");
		}
		String chosenProteinFile = null;
		if (CommandLineArgs.containsKey("-i")) {
			chosenProteinFile = (String)CommandLineArgs.get("-i");
		}
		int column = Integer.parseInt((String)CommandLineArgs.get("-c"));
		String proteaseFile = (String)CommandLineArgs.get("-p");
		String gffFile = (String)CommandLineArgs.get("-g");
		String outputFile = (String)CommandLineArgs.get("-o");
		String translationFile = null;
		if (CommandLineArgs.containsKey("-t"))
			translationFile = (String)CommandLineArgs.get("-t");
		// -q and -d are applied after construction. This works only because the translation file
		// is read in create(), not in the constructor.
		CreatePeptideGFF c = new CreatePeptideGFF(inputDir, column, proteaseFile, gffFile, outputFile, translationFile, chosenProteinFile);
		if (CommandLineArgs.containsKey("-q")) {
			int col = Integer.parseInt((String)CommandLineArgs.get("-q"));
			if (col < 0)
				ErrorThrower.ThrowError(4,"Column (-q) must be non-negative");
			c.FASTANameCol = col;
		}
		if (CommandLineArgs.containsKey("-d")) {
			int col = Integer.parseInt((String)CommandLineArgs.get("-d"));
			if (col < 0)
				ErrorThrower.ThrowError(4,"Column (-d) must be non-negative");
			c.GFFNameCol = col;
		}
		if (CommandLineArgs.containsKey("-v")) {
			c.debug = true;
		}
		if (c.debug) System.out.println("Initialization complete");
		c.create();
	}

	private void create() {
		if (debug) System.out.println("Creating the gff...");
		if (translationFile != null) {
			// The table is loaded here so that any -q/-d overrides set after construction are
			// used.
			FASTA2GFFProteinName = ObnoTix.loadTranslationFile(translationFile, FASTANameCol, GFFNameCol);
			System.out.println("Loaded FASTA2GFF info for "+FASTA2GFFProteinName.size()+" proteins");
		}
		String[] peptides = loadPeptides();
		for (int i = 0; i < peptides.length; i++) {
			// Flanking residues are stripped before lookup, so "A.XXXXX.B" is searched as "XXXXX".
			peptides[i] = Utils.RemoveFlankingAAs(peptides[i]);
		}
		System.out.println("Loaded "+peptides.length+" distinct peptides");
		Hashtable peptideInfo = getPeptideGenomicCoords(peptides);
		writeGFFFile(peptideInfo, outputGFF);
	}
	
	private String[] loadPeptides() {
		// Peptide files take precedence. The chosen protein file is read only when no -r input was
		// given.
		if (peptideFileNames != null)
			return Utils.LoadColumnFromFiles(peptideFileNames, "\t", column);
		else
			return ChooseProteins.loadPeptidesFromChosenFile(chosenProteinFileName);
		
	}

}
