/*
 * Reads peptide identifications from Inspect result files, finds the proteome proteins containing
 * each distinct unmodified peptide, and selects a protein list by one of four schemes.
 * ChooseWisely drives a run: it may load a protein-to-gene map, has PopulateHashes fill the
 * peptide/protein hashtables that every chooser reads, dispatches to the chooser for Scheme, then
 * writes the tabular report, discovery-curve PNG, FASTA file and sister-group file as requested.
 * Each chooser rebuilds the Final* tables from scratch, and the writers read those. The Parsimony
 * chooser removes entries from Protein2Peptide and the group finder removes entries from both
 * peptide/protein maps, so anything needing the full mappings must run before them.
 */
package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.ApplicationFrame;

import zalmeFen.TrieDB;

/**
 * Holds all state for one run; an instance is configured once and then run either by ChooseWisely
 * or by the static Parsimony entry point.
 */
public class KnownProteinChooser {

	/**
	 * Printed after any command-line error in main; the -c numbers listed here are mapped to
	 * ChooseScheme constants by explicit if-tests in main, not by enum ordinal.
	 */
	public static String UsageInfo = "basicUtils.KnownProteinChooser version "
			+ "1.31.2011" + "\n"
			+ "Counts peptides and reports protein counts in one of several ways:\n"
			+ " 0. Parsimony : Greedily chooses proteins based on peptide count, each peptide only counts towards one protein\n"
			+ " 1. Maximony : Chooses all proteins with more than 2 peptides, each peptide counts towards all proteins\n"
			+ " 2. Score : Computes a probability of the protein being selected using lFDR\n"
			+ " 3. Unique : Only reports proteins/locii which have at least one unique peptide\n"
			+ "[REQUIRED]:\n"
			+ " -r [FILE/DIR] File or directory containing files of Inspect results\n"
			+ " -t [NUM] this specifies the proteome trie file\n"
			+ " -c [NUM] 0: Parsimony, 1: Maximony, 2: Score, 3: Unique\n"
			+ " -m [NUM] if Maximony is used, this specifies the min number of peptides per protein\n"
			+ " -s [NUM] if Score is used, this specificies the min probability of the protein\n"
			+ "[OPTIONAL]:\n" + " -w [FILE] File to write tabulated results to\n"
			+ " -f [FILE] Write selected proteins to FASTA file \n"
			+ " -p [FILE] Draw the discovery curve of peptides and proteins\n"
			+ " -d Run in debug mode\n"
			+ " -g [FILE] Report number of genes also\n"
			+ " -q [FILE] Write cluster groups\n"
			+ " -y [NUM] Remove all peptides with more than NUM locations\n"
			+ " -u [NUM] Fraction of peptides shared for clusters to be sisters\n"
			+ " -a [FILE] File with conversions between GFF transcript name to FASTA protein name\n"
			+ " -j [NUM] Column containing the FASTA protein name in the conversion file (default:3)\n"
			+ " -n [NUM] Column containing the gene name in the conversion file (default: 1)\n";

    /**
     * Chosen by the -c number; ChooseWisely and PopulateHashes branch on it, and PopulateHashes
     * replaces Parsimony with Maximony when a plot is requested.
     */
    public static enum ChooseScheme {Parsimony,Maximony,Score,Unique}
	// The Principle of Parsimony says that all else being equal, the simplest
	// explanation for an event is always the best.

	// One of Parsimony, Maximony, Score or Unique
	private ChooseScheme Scheme = ChooseScheme.Unique;
	// The input files, of Inspect results format
	private String InputFiles[];
	// The proteome Trie file
	public TrieDB Proteome;
	
	// The output file name, or null if not set
	private String OutputFile;
	/**
	 * Gene-level report path; a non-null value turns on reportGenes in the constructor, and the
	 * report is written only when the Unique chooser has built the locus tables.
	 */
	private String OutputGeneFile;
	
	// The min peptide count
	private int MinPep = -1;
	
	// The min probability for the protein
	private double MinProb = -1;
	
	// debug code
	private boolean Debug;
	
	// The protein discovery curve plot file
	private String PlotFile;

	// Protein 2 Peptide hashtable
	private Hashtable Protein2Peptide,Protein2Name,Peptide2Protein,Peptide2Type;
	
	// All proteins selected as relevant
	public ArrayList FinalProteinList;
	// Peptides covered  by the selected proteins
	public Hashtable FinalPeptide2Protein;
	// Sequence coverage of the selected proteins
	public Hashtable FinalCoverage;
	// The best lFDRs for each peptide
	private Hashtable Peptide2BestLFDR;
	
	// Protein to list-of-peptides binding
	public Hashtable FinalProtein2Peptides;
	
	/**
	 * Per-input-file arrays indexed in sorted file order and filled by PopulateHashes only when a
	 * plot file is set: cumulative distinct located peptides, assumed spectra for that file, and
	 * accepted proteins after that file.
	 */
	private int[] DiscoveryCurveCounts,specCounts,ProteinCounts;

	private boolean reportGenes = false;
	/**
	 * Output path for FASTA records of the accepted proteins; null skips writeFASTAFile.
	 */
	private String fastaFileName = null;
	
  /**
   * Locus names accepted by the Unique chooser, in the order their first protein was met; it stays
   * null under the other schemes, and WriteOutput checks for that before the gene report.
   */
  private ArrayList FinalLocusList;
  // Peptides covered  by the selected loci
  private Hashtable FinalPeptide2Locus;
  // Locus to list-of-peptides binding
  private Hashtable FinalLocus2Peptides;
  /**
   * Accepted locus count after each input file, filled only in plot mode under the Unique scheme.
   */
  private int[] LocusCounts;
  
  //Write sister protein groups (which have non-degenerate peptides) to a file
  private String proteinGroupFile = null;
  /**
   * The primary protein counts as a member, so a size of 2 means a group needs at least one
   * sister.
   */
  private static int MinClusterGroupSize = 2;
  private static int MinPeptidesPerGroup = 1;
  /**
   * Peptides found at more than this many protein locations are dropped before grouping; the
   * default keeps every peptide.
   */
  private int MaxPeptideLocs = Integer.MAX_VALUE;
  /**
   * Least fraction of peptides two equal-length lists must share to be sisters in the group
   * finder; 1 means every peptide of the first list must appear in the second.
   */
  private double SisterFrac = 1;
  
  /**
   * Optional file mapping protein names to gene names, read by ObnoTix.loadTranslationFile with
   * the two column numbers below.
   */
  private String conversionFileName = null;
  private int protColNum = 3;
  private int geneColNum = 1;
  /**
   * Maps a lower-cased cleaned protein name to its gene name; when null, or when a name is absent,
   * the protein name itself is used as its locus.
   */
  private Hashtable Protein2GeneMap = null;
  
	/**
	 * Simple one line initializer for external use
	 */
	public KnownProteinChooser(String[] InputFiles, TrieDB Proteome){
		// Leaves Scheme at its Unique default and every output path null, so only PopulateHashes
		// and a chooser called directly do any work; Peptide2BestLFDR is still built because of
		// the Unique default.
		this.InputFiles = InputFiles;
		this.Proteome = Proteome;
	}
	/**
	 * Initializes a ProteinChooser
	 * @param InputDir
	 * @param Scheme
	 */
	public KnownProteinChooser(String InputDir,String OutputFile,ChooseScheme Scheme,String PlotFile,String Proteome,int MinPep,double MinProb,
	                           String reportGenesFile,String fastaFile,String proteinGroupFile){

		// A directory is expanded to its listed files; anything else is taken as a single result
		// file without a check here, since main already tested the path.
		if(Utils.IsDir(InputDir)){
			// If we are given an input dir, read it and set the files
			this.InputFiles = Utils.ListDir(InputDir);
			this.OutputFile = OutputFile;
		}else{
			this.InputFiles = new String[1];
			this.InputFiles[0] = InputDir;
			this.OutputFile = OutputFile;
		}
		this.Scheme = Scheme;
		// The trie index is built from the proteome path at construction time.
		this.Proteome = new TrieDB(Proteome);
		this.PlotFile = PlotFile;
		
		this.OutputGeneFile = reportGenesFile;
		if(OutputGeneFile!=null){
			reportGenes = true;
		}
		
		// The scheme specific parameters
		if(this.Scheme==ChooseScheme.Maximony){
			this.MinPep = MinPep;
		}else if(this.Scheme==ChooseScheme.Score){
			this.MinProb = MinProb;
		}
		fastaFileName = fastaFile;
		
		this.proteinGroupFile = proteinGroupFile;
		//proteinGroupFile only allowed in unique mode
		if(this.proteinGroupFile!=null && this.Scheme != ChooseScheme.Unique){
		  System.err.println("WARNING: Unable to report protein groups except in unique mode!!");
		  this.proteinGroupFile = null;
		}
	  	
	}
	
	/**
	 * Echoes the run settings to standard output; ChooseWisely calls it first, after main has set
	 * the conversion fields, so those show up too.
	 */
	public void PrintParameters(){
		System.out.println("**Maize Choose Protein's Wisely**");
		System.out.println(" total input files: "+InputFiles.length);
		System.out.println(" output file: "+OutputFile);
		System.out.println(" proteome file: "+Proteome.GetDBFileName());
		
		if(Scheme == ChooseScheme.Parsimony)
			System.out.println(" choose scheme: Parsimony");
		else if(Scheme == ChooseScheme.Maximony){
			System.out.println(" choose scheme: Maximony");
			System.out.println("   - min peptides: "+MinPep);
		}else if(Scheme == ChooseScheme.Score){
			System.out.println(" choose scheme: Score");
			System.out.println("   - eProb cutOff: "+MinProb);
		}else{
			System.out.println(" choose scheme: Unique");
		}
		if(PlotFile!=null){
			System.out.println(" discovery curve plot: "+PlotFile);
		}
		if(proteinGroupFile!=null){
		  System.out.println(" protein group file: "+proteinGroupFile);
		  System.out.println("   - min protein group size: "+MinClusterGroupSize);
      System.out.println("   - min peptides per group: "+MinPeptidesPerGroup);
		}
    if(fastaFileName!=null){
      System.out.println(" protein fasta file: "+fastaFileName);
    }
    if(conversionFileName!=null){
      System.out.println(" gene conversion file: "+conversionFileName);
      System.out.println("   - protein column: "+protColNum);
      System.out.println("   - gene column: "+geneColNum);
    }
	}// End PrintParameters()
	
	/**
	 * Runs one full selection; the steps are ordered because each later step reads tables the
	 * earlier ones fill.
	 */
	public void ChooseWisely(){
		
		PrintParameters();
		// The gene map is loaded before PopulateHashes, which passes it to
		// ObnoTix.getUniquenessType when classifying each located peptide.
		if(conversionFileName!=null){
		  Protein2GeneMap = ObnoTix.loadTranslationFile(conversionFileName, protColNum, geneColNum);
		  System.out.println("Loaded protein to gene map for "+Protein2GeneMap.size()+" proteins");
		}
		
		// Fills Peptide2Protein, Protein2Peptide, Protein2Name and Peptide2Type; in plot mode it
		// also runs the chooser once per input file.
		PopulateHashes();
		
		System.out.println("Total Peptides loaded: "+Peptide2Protein.size());
		System.out.println("Total Proteins to consider: "+Protein2Name.size());
		
		// Run the chooser for the selected scheme
		if(Scheme==ChooseScheme.Parsimony){
			ChooseProteinsParsimony();
		}else if(Scheme==ChooseScheme.Maximony){
			ChooseProteinsMaximony();
		}else if(Scheme==ChooseScheme.Score){
			ChooseProteinsScore();
		}else if(Scheme==ChooseScheme.Unique){
		  ChooseProteinsUniquely();
		}else{
			System.err.println("ERROR: Invalid choosing scheme");
			System.exit(-1);
		}
		System.out.println("Total proteins accepted: "+FinalProteinList.size());
		
		if(OutputFile!=null){
			System.out.println("Writing final protein list to "+OutputFile);
			WriteOutput();
		}
		
		if(PlotFile!=null){
			PlotDiscoveryCurve();
		}
		
		// Tallies located peptides by uniqueness class; peptides that had no proteome location
		// never received a type and appear in none of these totals.
		Enumeration peps = Peptide2Type.keys();
		int sharedPeptides=0;
		int uniquePeptides = 0;
		int locusUniquePeptides=0;
		while(peps.hasMoreElements()){
		    String currPep = (String)peps.nextElement();
		    ObnoTix.uniqueType t = (ObnoTix.uniqueType) Peptide2Type.get(currPep);
		    if(t == ObnoTix.uniqueType.SHARED){
		        sharedPeptides++;
		    }else if(t == ObnoTix.uniqueType.LOC_UNIQUE){
		          locusUniquePeptides++;
		    } else if(t == ObnoTix.uniqueType.PROT_UNIQUE){
		        uniquePeptides++;
		    }
		}
		System.out.println("Shared peptides: "+sharedPeptides);
		System.out.println("Locus-unique peptides: "+locusUniquePeptides);
		System.out.println("Unique peptides: "+uniquePeptides);
		System.out.println("Total peptides: "+(sharedPeptides+locusUniquePeptides+uniquePeptides));
		
		// Written after the chooser because it reads FinalProteinList.
		if(fastaFileName != null){
		  writeFASTAFile();
		}
		
		// Runs last because findClusterGroups removes peptides from Protein2Peptide and
		// Peptide2Protein, which every earlier step reads.
		if(proteinGroupFile != null){
		  findClusterGroups(MaxPeptideLocs);
		}
	}
	
	/**
	 * Sisters here means equal list lengths and the same set of distinct peptides. For example
	 * [A,B] and [B,A] are sisters; [A,B] and [A,C] fail as soon as C is not in the first set;
	 * [A,B] and [A,A] fail the final test because the distinct counts are 2 and 1.
	 */
	public static boolean proteinsAreSisters(ArrayList cluster1, ArrayList cluster2){
    if(cluster1.size() != cluster2.size()){
      return false;
    }
    
    HashSet peps = new HashSet();
    for(int i=0; i<cluster1.size(); i++){
      String pepSeq = (String)cluster1.get(i);
      peps.add(pepSeq);
    }
    
    HashSet peps2 = new HashSet();
    for(int i=0; i<cluster2.size(); i++){
      String pepSeq = (String)cluster2.get(i);
      if(!peps.contains(pepSeq)){
        return false;
      }
      peps2.add(pepSeq);
    }
    if(peps.size()==peps2.size()){
      return true;
    }
    return false;
	}
	/**
	 * For each entry of cluster1 it checks whether cluster2 contains it; because the lengths must
	 * match, both ratios reduce to shared divided by that length. For example [A,B,C,D] and
	 * [A,B,C,E] with frac 0.75 give shared 3, oneOnly 1, twoOnly 1, and 3/4 passes. Two empty
	 * lists give 0/0, which is NaN and fails the comparison, so they are not sisters.
	 */
	public static boolean proteinsAreSisters(ArrayList cluster1, ArrayList cluster2, double frac){
	  if(cluster1.size() != cluster2.size()){
      return false;
    }
	  
	  HashSet peps = new HashSet();
	  double oneOnly=0, twoOnly=0, shared=0;
    for(int i=0; i<cluster1.size(); i++){
      String pepSeq = (String)cluster1.get(i);
      if(cluster2.contains(pepSeq)){
        shared++;
      }else{
        oneOnly++;
      }
    }
    twoOnly = cluster2.size() - shared;
    
    if((shared/(oneOnly+shared))>=frac && (shared/(twoOnly+shared))>=frac){
      return true;
    }
    
    
	  
	  return false;
	}
	
	/**
	 * Drops each peptide whose protein-location list is longer than maxLocs from Peptide2Protein
	 * and strips it from each of those proteins' lists in Protein2Peptide, keeping both directions
	 * consistent. With maxLocs 3, a peptide in four locations is removed and one in three is kept.
	 */
	private void removeHighlyDegeneratePeptides(int maxLocs){
	  int removedCount = 0;
	  Enumeration peps = Peptide2Protein.keys();
	  while(peps.hasMoreElements()){
	    String currPep = (String)peps.nextElement();
	    if(Peptide2Protein.containsKey(currPep)){
        ArrayList locs = (ArrayList)Peptide2Protein.get(currPep);
        if(locs.size() > maxLocs){
          Peptide2Protein.remove(currPep);
          
          for(int j=0; j<locs.size(); j++){
            Integer currProtein = (Integer)locs.get(j);
            ArrayList proteinPeptides = (ArrayList)Protein2Peptide.get(currProtein);
            proteinPeptides.remove(currPep);
            Protein2Peptide.put(currProtein, proteinPeptides);
          }
          removedCount++;
        }
      }
	  }
	  System.out.println("Removed "+removedCount+" peptides with location counts greater than "+maxLocs);
	}
	/**
	 * Removes every peptide of each accepted protein from both mappings, so the group finder only
	 * sees peptides that no accepted protein explains.
	 */
	private void removePeptidesFromFinalProteinList(){ 
	  int removedCount = 0;
    for(int i=0; i<FinalProteinList.size(); i++){
      Integer currProtID = (Integer)FinalProteinList.get(i);
      // A copy is iterated because the inner loop also removes currPep from this protein's own
      // list in Protein2Peptide.
      ArrayList peps = new ArrayList((ArrayList)Protein2Peptide.get(currProtID));
      for(int j=0; j<peps.size(); j++){
        String currPep = (String)peps.get(j);
        // A peptide already removed while handling an earlier accepted protein is skipped and not
        // counted again.
        if(Peptide2Protein.containsKey(currPep)){
          ArrayList locs = (ArrayList)Peptide2Protein.get(currPep);
          for(int k=0; k<locs.size(); k++){
            Integer currProtein = (Integer)locs.get(k);
            ArrayList proteinPeptides = (ArrayList)Protein2Peptide.get(currProtein);
            proteinPeptides.remove(currPep);
            Protein2Peptide.put(currProtein, proteinPeptides);
          }
          Peptide2Protein.remove(currPep);
          removedCount++;
        }
      }
     
    }
    System.out.println("Removed "+ removedCount +" peptides that matched a selected protein");
	}
	
	/**
	 * Writes groups of non-accepted proteins with near-identical remaining peptide lists to
	 * proteinGroupFile. It first prunes highly degenerate peptides and those of accepted proteins,
	 * then gathers candidate proteins, then tries each candidate in list order as a primary and
	 * collects its later sisters.
	 */
	private void findClusterGroups(int maxLocs){
	  removeHighlyDegeneratePeptides(maxLocs);
	  removePeptidesFromFinalProteinList();
	  
	  
	  boolean localDebug = false;
	  Enumeration keys = Protein2Peptide.keys();
	  ArrayList sharedProteinIDs = new ArrayList();
	  int totalSisterClusterGroups = 0;
	  int totalClusterGroupProteins = 0;
	  FileWriter writer = null;
		
		try{
      // The file is opened in overwrite mode; if it cannot be opened no grouping is done.
      writer = new FileWriter(proteinGroupFile,false);
		}catch(IOException e){
		  e.printStackTrace();
		  return;
		}
	  
	  while(keys.hasMoreElements()){
	    int currProteinID = ((Integer)keys.nextElement()).intValue();
	    // Accepted proteins are skipped; the previous step has already emptied their peptide
	    // lists.
	    if(FinalProteinList.contains(new Integer(currProteinID))){
        continue;
      }
	    String proteinName = ObnoTix.CleanUpProteinName(Proteome.getProteinName(currProteinID));
	    String locusName = proteinName;
	    // A protein without a gene-map entry is its own locus, the same rule the Unique chooser
	    // used when it filled FinalLocusList.
	    if(Protein2GeneMap == null || !Protein2GeneMap.containsKey(proteinName.toLowerCase())){
	      System.err.println("WARNING: Unable to find locus for "+proteinName.toLowerCase());
	    }else{
	      locusName = (String)Protein2GeneMap.get(proteinName.toLowerCase());
	    }
	    
	    // Proteins from a locus the Unique chooser already accepted are left out of grouping.
	    if(FinalLocusList.contains(locusName)){
	      continue;
	    }
      Utils.InsertInAscendingOrder(sharedProteinIDs, new Integer(currProteinID));
	  }
	  
	  System.out.println("Total proteins shared: "+sharedProteinIDs.size());
	  
	  ArrayList currClusterGroup = new ArrayList();
	  for(int i=0; i<sharedProteinIDs.size(); i++){
	    Integer currID = (Integer)sharedProteinIDs.get(i);
	    String proteinName = ObnoTix.CleanUpProteinName(Proteome.getProteinName(currID.intValue()));

	    ArrayList currPeps = (ArrayList)Protein2Peptide.get(currID);
	    currClusterGroup.clear();
	    // Only later entries are compared, so each pair is tested once and every sister of the
	    // primary sits at an index above i.
	    for(int j=i+1; j<sharedProteinIDs.size(); j++){
	      Integer nextID = (Integer)sharedProteinIDs.get(j);
	      ArrayList nextPeps = (ArrayList)Protein2Peptide.get(nextID);
	      
	      if(proteinsAreSisters(currPeps, nextPeps, SisterFrac)){
          currClusterGroup.add(nextID);
        }
	    }
	    
	    // The +1 counts the primary itself.
	    if((currClusterGroup.size()+1) < MinClusterGroupSize){
	      continue;
	    }
	    
	    if(localDebug){
  	    System.out.println("DEBUG: Found a cluster group of size: "+(currClusterGroup.size()+1));
  	  }
	    
	    //Check to see if there is at least one peptide with an entry count
      //shared by only the identified cluster group proteins (indicating 
      //the cluster group is unique and not collapsable).
	    for(int k=0; k<currPeps.size(); k++){
        ArrayList prots = (ArrayList)Peptide2Protein.get((String)currPeps.get(k));
        if(prots.size()==(currClusterGroup.size()+1)){
          
          if(localDebug){
            System.out.println("DEBUG: Found a peptide unique to the group: "+(String)currPeps.get(k));
          }
          
          //It was, so report the cluster group
          totalClusterGroupProteins+=currClusterGroup.size();
          //write to file
          try{
            if(localDebug){
              System.out.println("SisterGroup:"+totalSisterClusterGroups+",size: "+(currClusterGroup.size()+1)+",peptides:"+currPeps.size());
            }
            // Record format: a header with the running group number, member count and primary's
            // peptide count, then one tab-separated line per member peptide with member index (0
            // for the primary), protein name, peptide and its location count, then a blank line.
            writer.write("SisterGroup:"+totalSisterClusterGroups+",size: "+(currClusterGroup.size()+1)+",peptides:"+currPeps.size()+"\n");
  
            //write the first protein, in all its peptide glory
            int groupIndex = 0;
            for(int j=0; j<currPeps.size(); j++){
              prots = (ArrayList)Peptide2Protein.get((String)currPeps.get(j));
              if(localDebug){
                System.out.println(groupIndex+"\t"+currID+"\t"+proteinName+"\t"+(String)currPeps.get(j)+"\t"+prots.size());
              }
              writer.write(groupIndex+"\t"+proteinName+"\t"+(String)currPeps.get(j)+"\t"+prots.size()+"\n");
            }
            
            //write all the others in their partial glory
            for(groupIndex=0; groupIndex<currClusterGroup.size(); groupIndex++){
              Integer idx = (Integer)currClusterGroup.get(groupIndex);
              proteinName = Proteome.getProteinName(idx.intValue());
              
              ArrayList nextPeps = (ArrayList)Protein2Peptide.get(idx);
              for(int j=0; j<nextPeps.size(); j++){
                prots = (ArrayList)Peptide2Protein.get((String)nextPeps.get(j));
                if(localDebug){
                  System.out.println((groupIndex+1)+"\t"+idx.intValue()+"\t"+proteinName+"\t"+(String)nextPeps.get(j)+"\t"+prots.size());
                }
                writer.write((groupIndex+1)+"\t"+proteinName+"\t"+(String)nextPeps.get(j)+"\t"+prots.size()+"\n");
              }
            }
            
            
            writer.write("\n");
          }catch(IOException e){
            e.printStackTrace();
            System.exit(-1);
          }
          totalSisterClusterGroups++;
          
          //remove all proteins from the group and keep iterating with a new primary protein
          for(int g=currClusterGroup.size()-1; g>=0; g--){
            Integer idx = (Integer)currClusterGroup.get(g);
            if(localDebug){
              System.out.println("DEBUG: Removing protein ID: "+idx.intValue());
            }
            sharedProteinIDs.remove(idx);
          }
          if(localDebug){
            Utils.WaitForEnter();
          }
          break;
        }
	    }
	    
	    
	    
	    
	    
	  }
	  System.out.println("Total cluster groups: "+totalSisterClusterGroups);
	  System.out.println("Total proteins in clusterGroups: "+totalClusterGroupProteins);
	  System.out.println("Min similarity to center cluster: "+SisterFrac);
	  try{
	    writer.close();
	  }catch(IOException e){
      e.printStackTrace();
      
    }
	}
	
	/**
	 * Writes each accepted protein as a two-line FASTA record: a header of '>' and the cleaned
	 * protein name, then the whole sequence on one line. It returns at the first write failure.
	 */
	private void writeFASTAFile(){
	  System.out.println("Writing protein sequences to "+fastaFileName);
	  FileWriter writer = null;
	  
	  try{
	    writer = new FileWriter(fastaFileName);
	  }catch(IOException e){
      e.printStackTrace();
      return;
	  }
	  
	  for(int i=0; i<FinalProteinList.size(); i++){
	    int currProt = ((Integer)FinalProteinList.get(i)).intValue();
	    String protName = ObnoTix.CleanUpProteinName(Proteome.getProteinName(currProt));
	    String protSeq = Proteome.getProteinSequence(currProt);
	    
	    try{
        writer.write(">"+protName+"\n"+protSeq+"\n");
      }catch(IOException e){
        e.printStackTrace();
        return;
      }
	  }
	  try{
      writer.close();
    }catch(IOException e){
      e.printStackTrace();
      return;
    }
	  
	}
	
	/**
	 * Returns protID followed by every protein in Protein2Peptide whose peptide list passes the
	 * exact two-argument sister test against protID's list.
	 */
	private ArrayList getGroupProteins(int protID){
		ArrayList group = new ArrayList();
		group.add(new Integer(protID));

		ArrayList Peptides = (ArrayList)Protein2Peptide.get(protID);
		Enumeration keys = Protein2Peptide.keys();
		while(keys.hasMoreElements()){
			Integer otherProtID = ((Integer)keys.nextElement()).intValue();
			ArrayList otherPeptides = (ArrayList)Protein2Peptide.get(otherProtID);
			if(KnownProteinChooser.proteinsAreSisters(Peptides, otherPeptides)){
				group.add(otherProtID);
			}
		}
		return group;
	}

	/**
	 * Counts peptides of protID that map to exactly one protein; a peptide missing from
	 * Peptide2Protein, or with a null or empty list, is reported, Utils.WaitForEnter is called,
	 * and the peptide is not counted.
	 */
	private int countUnique(int protID){
		int uniqueCount = 0;
		ArrayList Peptides = (ArrayList)Protein2Peptide.get(protID);
		for(int i = 0; i < Peptides.size(); i++){
			String currPep = (String)Peptides.get(i);
			if(!Peptide2Protein.containsKey(currPep)){
				System.out.println("EEK! We have no record of proteins from "+currPep+", but we know it matches to "+protID);
				Utils.WaitForEnter();
			} else {
				ArrayList protList = (ArrayList)Peptide2Protein.get(currPep);
				if(protList == null || protList.size()==0){
					System.out.println("EEK! Protein list is empty/null from "+currPep+", but we know it matches to "+protID);
					Utils.WaitForEnter();
				} else {
					if(protList.size() == 1){
						uniqueCount++;
					}
				}
			}
		}
		return uniqueCount;
	}
	
	/**
	 * True when some other protein's distinct peptide set strictly contains this protein's set;
	 * equal sets do not count. For example {A} against {A,B} is true, while {A,B} against {B,A} is
	 * false.
	 */
	private boolean isSubSetProtein(int protID){
		ArrayList Peptides = (ArrayList)Protein2Peptide.get(protID);
		Enumeration keys = Protein2Peptide.keys();
		HashSet currPeps = new HashSet(Peptides);
		while(keys.hasMoreElements()){
			int otherProteinID = (Integer)keys.nextElement();
			if(otherProteinID==protID){
				continue;
			}
			ArrayList otherPeps = (ArrayList)Protein2Peptide.get(otherProteinID);
			HashSet otherPepSet = new HashSet(otherPeps);
			if(otherPepSet.containsAll(currPeps) && currPeps.size() < otherPepSet.size()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Accepts a protein when at least one of its peptides maps to exactly one protein, and a locus
	 * when one of its proteins has a unique or a LOC_UNIQUE peptide. Only the unique peptides are
	 * credited to an accepted protein, and its coverage is computed from them alone.
	 */
	private void ChooseProteinsUniquely(){
		FinalProteinList = new ArrayList();
		FinalPeptide2Protein = new Hashtable();
		FinalProtein2Peptides = new Hashtable();
		FinalCoverage = new Hashtable();
		
		FinalLocusList = new ArrayList();
		FinalPeptide2Locus = new Hashtable();
		FinalLocus2Peptides = new Hashtable();

		Enumeration keys = Protein2Peptide.keys();

		int MaxPeptides = 0;
		int ProteinID = -1;
		while(keys.hasMoreElements()){
			int CurrProteinID = (Integer)keys.nextElement();
			
			int uniqueCount = 0;
			int locUniqueCount = 0;
			ArrayList locUniquePeptides = new ArrayList();
      ArrayList uniquePeptides = new ArrayList();
			ArrayList Peptides = (ArrayList)Protein2Peptide.get(CurrProteinID);
			
			for(int pep = 0; pep < Peptides.size(); pep++){
				String currPep = (String)Peptides.get(pep);
				if(!Peptide2Protein.containsKey(currPep)){
					System.out.println("EEK! We have no record of proteins from "+currPep+", but we know it matches to "+CurrProteinID);
					Utils.WaitForEnter();
				} else {
					ArrayList protList = (ArrayList)Peptide2Protein.get(currPep);
					if(protList == null || protList.size()==0){
						System.out.println("EEK! Protein list is empty/null from "+currPep+", but we know it matches to "+CurrProteinID);
						Utils.WaitForEnter();
					} else {
					  ObnoTix.uniqueType t = (ObnoTix.uniqueType) Peptide2Type.get(currPep);
						// A peptide in exactly one protein counts as unique whatever its stored
						// type; LOC_UNIQUE is consulted only for peptides found in several
						// proteins.
						if(protList.size() == 1){
							uniqueCount++;
							uniquePeptides.add(currPep);
						}else  if(t == ObnoTix.uniqueType.LOC_UNIQUE){
							locUniqueCount++;
				            locUniquePeptides.add(currPep);
						}
					}
				}
			}

			if(uniqueCount>0){
				FinalProteinList.add(new Integer(CurrProteinID));
				FinalProtein2Peptides.put(new Integer(CurrProteinID), uniquePeptides);
				FinalCoverage.put(new Integer(CurrProteinID), ComputeProteinCoverage(CurrProteinID,uniquePeptides));
				
				for(int i = 0; i < uniquePeptides.size(); i++){
					// Each unique peptide gets its own one-element list holding this protein's ID.
					ArrayList ProtList = new ArrayList();
					ProtList.add(new Integer(CurrProteinID));
					FinalPeptide2Protein.put((String)uniquePeptides.get(i), ProtList);
				}
			}
			
			// A protein with only LOC_UNIQUE peptides can add a locus without being added to
			// FinalProteinList.
			if(uniqueCount > 0 || locUniqueCount > 0){
		         // need to handle locII 
	            String ProteinName = ObnoTix.CleanUpProteinName(Proteome.getProteinName(CurrProteinID));
	            String locusName = ProteinName;
	            if(Protein2GeneMap==null || !Protein2GeneMap.containsKey(ProteinName.toLowerCase())){
	              System.err.println("WARNING: Unable to find locus for "+ProteinName.toLowerCase());
	            }else{
	              locusName = (String)Protein2GeneMap.get(ProteinName.toLowerCase());
	            }
	            // The first protein of a locus met in Hashtable enumeration order supplies all of
	            // that locus's peptides; later proteins of the same locus add nothing, so the
	            // locus peptide list depends on that order.
	            if(!FinalLocusList.contains(locusName)){
	              FinalLocusList.add(locusName);
	              locUniquePeptides.addAll(uniquePeptides);
	              FinalLocus2Peptides.put(locusName, locUniquePeptides);
	              for(int i = 0; i < locUniquePeptides.size(); i++){
	                ArrayList ProtList = new ArrayList();
	                ProtList.add(new Integer(CurrProteinID));
	                // Each value is a one-element list holding the protein ID, so WriteOutput
	                // finds a single entry for every locus peptide.
	                FinalPeptide2Locus.put((String)locUniquePeptides.get(i), ProtList);  
	              }
	            }
	            
			}
		}
		System.out.println("Peptides: "+FinalPeptide2Locus.size());
		// Counts loci among the accepted proteins only, which can be fewer than FinalLocusList
		// since that also holds loci reached through LOC_UNIQUE peptides.
		HashSet lociiWithUniquePeptides = new HashSet();
      for(int i=0; i<FinalProteinList.size(); i++){
        int protID = ((Integer)FinalProteinList.get(i)).intValue();
        String ProteinName = ObnoTix.CleanUpProteinName(Proteome.getProteinName(protID));
        String locusName = ProteinName;
        if(Protein2GeneMap==null || !Protein2GeneMap.containsKey(ProteinName.toLowerCase())){
          System.err.println("WARNING: Unable to find locus for "+ProteinName.toLowerCase());
        }else{
          locusName = (String)Protein2GeneMap.get(ProteinName.toLowerCase());
        }
        lociiWithUniquePeptides.add(locusName);
      }
      System.out.println("Proteins: "+FinalProteinList.size()+" in "+lociiWithUniquePeptides.size()+" loci");
		System.out.println("Total Locii: "+FinalLocusList.size());
	}
	
  /**
   * Plots cumulative located peptides, accepted proteins and, under Unique, accepted loci against
   * cumulative assumed spectra, one point per input file, and saves the chart as a 1000 by 1000
   * PNG at PlotFile.
   */
  private void PlotDiscoveryCurve(){
    String title = "Peptide and ProteinDiscoveryCurve ("+Utils.GetVersion()+")";
    ApplicationFrame AF = new ApplicationFrame(title);
    
    XYSeries series1 = new XYSeries("Peptides");
    XYSeries series2 = new XYSeries("Proteins");
    XYSeries series3 = new XYSeries("Locii");
    
    int cumCount = 0;
    // The x value grows by each file's assumed spectrum count; counts of 20000 and then 40000 put
    // the first two points at 20000 and 60000.
    for(int i=0; i<DiscoveryCurveCounts.length; i++){
      cumCount+=specCounts[i];
      series1.add(cumCount, DiscoveryCurveCounts[i]);
      series2.add(cumCount, ProteinCounts[i]);
      if(Scheme==ChooseScheme.Unique){
        series3.add(cumCount, LocusCounts[i]);
      }
    }
    
    XYSeriesCollection dataset = new XYSeriesCollection();
    dataset.addSeries(series1);
    dataset.addSeries(series2);
    if(Scheme==ChooseScheme.Unique){
        dataset.addSeries(series3);
    }
    JFreeChart chart = ChartFactory.createXYLineChart(
        title,
        "Spectra", "Counts", dataset,
        PlotOrientation.VERTICAL,
        true, true, false
    );

    chart.setBackgroundPaint(Color.white);

    XYPlot plot = (XYPlot) chart.getXYPlot();
    plot.setBackgroundPaint(Color.lightGray);
    plot.setDomainGridlinePaint(Color.white);
    plot.setRangeGridlinePaint(Color.white);
    XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
    // Series 0 (peptides) is drawn as points only and series 1 (proteins) as a line only; series
    // 2, when present, keeps both.
    renderer.setSeriesLinesVisible(0, false);
    renderer.setSeriesShapesVisible(1, false);
    plot.setRenderer(renderer);

    NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
    rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

    BufferedImage Image = chart.createBufferedImage(1000,1000);

    String ScoreFileName = PlotFile;
    System.out.println("Created discovery curve..."+ScoreFileName);
    try{
      ImageIO.write(Image, "png", new File(ScoreFileName));
    }catch(Exception e){
      System.err.println(e.getMessage());
    }
    
  }
	
	/**
	 * Writes one tab-separated line per accepted protein and, under Unique with a gene file, one
	 * per locus. A peptide goes in the shared column when FinalPeptide2Protein lists more than one
	 * protein for it, which happens only under Maximony and Score, where those lists collect every
	 * accepted protein.
	 */
	private void WriteOutput(){
		FileWriter outWriter = null;
		FileWriter geneWriter = null;
		try{
			outWriter = new FileWriter(OutputFile);
			outWriter.write("#ProteinName\tCoverage\tNumPeptides\tUniquePeptides\tSharedPeptides\n");
		}catch(IOException e){
			e.printStackTrace();
			System.exit(-1);
		}
		
		
		ArrayList Uniques = new ArrayList();
		ArrayList Nots = new ArrayList();
		for(int i=0; i<FinalProteinList.size(); i++){
			Integer ProteinID = (Integer)FinalProteinList.get(i);
			String ProteinName = ObnoTix.CleanUpProteinName(Proteome.getProteinName(ProteinID.intValue()));

			// The two lists are reused for every protein, so they are cleared first.
			Uniques.clear();
			Nots.clear();
			ArrayList Peps = (ArrayList)FinalProtein2Peptides.get(ProteinID);
			for(int k=0; k<Peps.size(); k++){
				String CurrPep = (String)Peps.get(k);
				if(((ArrayList)FinalPeptide2Protein.get(CurrPep)).size()>1){
					Nots.add(CurrPep);
				}else{
					Uniques.add(CurrPep);
				}
			}

			try{
				// NumPeptides is the length of the peptide list the chooser kept for the protein,
				// so under Unique it counts unique peptides only.
				outWriter.write(ProteinName+"\t"+(Double)FinalCoverage.get(ProteinID)+"\t"+((ArrayList)FinalProtein2Peptides.get(ProteinID)).size()+"\t"+Utils.JoinStringArray(Utils.ConvertArraylistToStringArray(Uniques),",")+"\t"+Utils.JoinStringArray(Utils.ConvertArraylistToStringArray(Nots),",")+"\n");
			}catch(IOException e){
				e.printStackTrace();
				System.exit(-1);
			}
		}
		try{
			outWriter.close();
		}catch(IOException e){
			e.printStackTrace();
			System.exit(-1);
		}
		
		// FinalLocusList is non-null only after the Unique chooser, so other schemes write no gene
		// report even with a gene file set.
		if(reportGenes && FinalLocusList!=null){
		  try{
        geneWriter = new FileWriter(OutputGeneFile);
        geneWriter.write("#GeneName\tNumPeptides\tGeneUniquePeptides\tSharedPeptides\n");
      }catch(IOException e){
        ErrorThrower.ThrowError(5, OutputGeneFile);
      }
      for(int i=0; i<FinalLocusList.size(); i++){
        String geneName = (String)FinalLocusList.get(i);
        
        Uniques.clear();
        Nots.clear();
        ArrayList Peps = (ArrayList)FinalLocus2Peptides.get(geneName);
        for(int k=0; k<Peps.size(); k++){
          String CurrPep = (String)Peps.get(k);
          if(((ArrayList)FinalPeptide2Locus.get(CurrPep)).size()>1){
            Nots.add(CurrPep);
          }else{
            Uniques.add(CurrPep);
          }
        }
        try{
          geneWriter.write(geneName+"\t"+((ArrayList)FinalLocus2Peptides.get(geneName)).size()+"\t"+Utils.JoinStringArray(Utils.ConvertArraylistToStringArray(Uniques),",")+"\t"+Utils.JoinStringArray(Utils.ConvertArraylistToStringArray(Nots),",")+"\n");
        }catch(IOException e){
          e.printStackTrace();
          System.exit(-1);
        }
      }
      try{
        geneWriter.close();
      }catch(IOException e){
        e.printStackTrace();
        System.exit(-1);
      }
		}
	}
	
	/**
	 * Greedily takes the protein with the most remaining peptides, credits it with all of them,
	 * and deletes those peptides from every protein not yet chosen, repeating until none is left
	 * with peptides. E.g. P1{a,b,c}, P2{c,d}, P3{d}: P1 is taken and P2 drops to {d}; whichever of
	 * P2 and P3 the enumeration meets first is taken and the other drops to {}; the next pass
	 * finds a maximum of 0 and returns. Protein2Peptide is consumed as it goes.
	 */
	private void ChooseProteinsParsimony(){
		FinalProteinList = new ArrayList();
		FinalPeptide2Protein = new Hashtable();
		FinalProtein2Peptides = new Hashtable();
		FinalCoverage = new Hashtable();
		
		// Continue until there are no more peptides!
		while(Protein2Peptide.size()>0){
			// Chose a protein with the max peptides
			Enumeration keys = Protein2Peptide.keys();
			int MaxPeptides = 0;
			int ProteinID = -1;
			while(keys.hasMoreElements()){
				int CurrProteinID = (Integer)keys.nextElement();
				ArrayList Peptides = (ArrayList)Protein2Peptide.get(CurrProteinID);
				// Strict greater-than keeps the first protein met with the top count, so ties
				// follow Hashtable enumeration order.
				if(Peptides.size()>MaxPeptides){
					MaxPeptides = Peptides.size();
					ProteinID = CurrProteinID;
				}
			}
			
			// Proteins left with empty lists stay in Protein2Peptide, so the loop ends on a zero
			// maximum rather than on an empty table.
			if(MaxPeptides==0){
				return;
			}
			
			if(Debug){
				System.out.println("Chose protein "+ProteinID+" with "+MaxPeptides+" peptides");
				System.out.println((String)Protein2Name.get(new Integer(ProteinID)));
			}
			
			// The proteins in this group are a bunch of sister proteins
			ArrayList protGroup = getGroupProteins(ProteinID);
			protGroup.size();
			// Chose all peptides from this protein
			ArrayList ChosenPeps = (ArrayList)Protein2Peptide.remove(new Integer(ProteinID));
			FinalProtein2Peptides.put(new Integer(ProteinID), ChosenPeps);
			FinalProteinList.add(new Integer(ProteinID));
			FinalCoverage.put(new Integer(ProteinID), ComputeProteinCoverage(ProteinID,ChosenPeps));
			
			// One list instance is shared by all peptides of this protein in FinalPeptide2Protein.
			ArrayList ProtList = new ArrayList();
			ProtList.add(new Integer(ProteinID));
			
			// Remove these peptides from OTHER proteins too
			for(int i=0; i<ChosenPeps.size(); i++){
				FinalPeptide2Protein.put((String)ChosenPeps.get(i), ProtList);
				ArrayList OtherProteins = (ArrayList)Peptide2Protein.get((String)ChosenPeps.get(i));
				for(int j=0; j<OtherProteins.size(); j++){
					Integer OtherProteinID = (Integer)OtherProteins.get(j);
					// Chosen proteins are no longer keys of Protein2Peptide, so they are skipped
					// rather than looked up.
					if(!FinalProteinList.contains(OtherProteinID)){
						ArrayList OtherProteinPeps = (ArrayList)Protein2Peptide.get(OtherProteinID);
						OtherProteinPeps.remove((String)ChosenPeps.get(i));
						Protein2Peptide.put(OtherProteinID, OtherProteinPeps);
					}
				}
			}
		}
	}
	
	/**
	 * Accepts each protein whose ComputeProb over all of its peptides is at least MinProb; a
	 * peptide may be credited to several accepted proteins, and its FinalPeptide2Protein list
	 * grows by one ID per such protein.
	 */
	private void ChooseProteinsScore(){
		boolean LocalDebug = false;
		FinalProteinList = new ArrayList();
		FinalPeptide2Protein = new Hashtable();
		FinalProtein2Peptides = new Hashtable();
		FinalCoverage = new Hashtable();

		// Accept every protein whose probability reaches the cutoff
		Enumeration keys = Protein2Peptide.keys();
		int MaxPeptides = 0;
		while(keys.hasMoreElements()){
			int CurrProteinID = (Integer)keys.nextElement();
			ArrayList Peptides = (ArrayList)Protein2Peptide.get(CurrProteinID);
			double Prob = ComputeProb(Peptides);
			
			if(LocalDebug){
				String Name = (String)Protein2Name.get(new Integer(CurrProteinID));
				System.out.println("Considering protein "+Name+" : "+Prob);
			}

			if(Prob>=MinProb){
				FinalProteinList.add(new Integer(CurrProteinID));
				FinalProtein2Peptides.put(new Integer(CurrProteinID), Peptides);
				FinalCoverage.put(new Integer(CurrProteinID),ComputeProteinCoverage(CurrProteinID, Peptides));
				for(int i=0; i<Peptides.size(); i++){
					ArrayList ProtList;
					// An existing list is extended so a peptide keeps every accepted protein that
					// contains it.
					if(FinalPeptide2Protein.containsKey((String)Peptides.get(i))){
						ProtList = (ArrayList)FinalPeptide2Protein.get((String)Peptides.get(i));
					}				else{
						ProtList = new ArrayList();
					}
					ProtList.add(new Integer(CurrProteinID));
					FinalPeptide2Protein.put((String)Peptides.get(i), ProtList);
				}
			}
		}
	}
	
	/**
	 * Each peptide supports this protein with chance (1 - best lFDR) divided by its location
	 * count; the result is 1 minus the product of the chances that no peptide supports it. E.g.
	 * lFDR 0.1 at 1 location gives factor 0.1, lFDR 0.2 at 2 locations gives 0.6, product 0.06,
	 * result 0.94. An empty list gives 0. It needs Peptide2BestLFDR, which PopulateHashes builds
	 * only under Unique and Score.
	 */
	private double ComputeProb(ArrayList Peptides){
		double Ret = 1;
		for(int i=0; i<Peptides.size(); i++){
			double LocationCount = ((ArrayList)Peptide2Protein.get((String)Peptides.get(i))).size();
			double LocalFDR = ((Double)Peptide2BestLFDR.get((String)Peptides.get(i))).doubleValue();
			Ret *= ((1-(1-LocalFDR)/LocationCount));
		}
		return 1-Ret;
	}
	
	/**
	 * Accepts every protein with at least MinPep peptide entries, counting repeated entries;
	 * peptides are not exclusive, and each peptide's FinalPeptide2Protein list collects every
	 * accepted protein containing it.
	 */
	public void ChooseProteinsMaximony(){
		FinalProteinList = new ArrayList();
		FinalPeptide2Protein = new Hashtable();
		FinalProtein2Peptides = new Hashtable();
		FinalCoverage = new Hashtable();
		
		// Loop through all proteins and choose the ones with
		// a good pep count
		Enumeration keys = Protein2Peptide.keys();
		while(keys.hasMoreElements()){
			int CurrProteinID = (Integer)keys.nextElement();
			ArrayList Peptides = (ArrayList)Protein2Peptide.get(CurrProteinID);
			
			if(Peptides.size()>=MinPep){
				if(Debug){
					System.out.println("Chose protein "+CurrProteinID+" with "+Peptides.size()+" peptides");
					System.out.println((String)Protein2Name.get(new Integer(CurrProteinID)));
				}
				FinalProtein2Peptides.put(new Integer(CurrProteinID), Peptides);
				FinalProteinList.add(new Integer(CurrProteinID));
				FinalProtein2Peptides.put(new Integer(CurrProteinID), Peptides);
				FinalCoverage.put(new Integer(CurrProteinID), new Double(ComputeProteinCoverage(CurrProteinID,Peptides)));
				for(int i=0; i<Peptides.size(); i++){
					ArrayList ProtList;
					if(FinalPeptide2Protein.containsKey((String)Peptides.get(i))){
						ProtList = (ArrayList)FinalPeptide2Protein.get((String)Peptides.get(i));
					}				else{
						ProtList = new ArrayList();
					}
					ProtList.add(new Integer(CurrProteinID));
					FinalPeptide2Protein.put((String)Peptides.get(i), ProtList);
				}
			}
		}
	}
	
	/**
	 * Returns the fraction of residues covered by the first occurrence of each peptide in the
	 * protein sequence, each residue counted once. E.g. a sequence of length 10 with peptides
	 * found at positions 0-2 and 1-3 marks positions 0 to 3, giving 4/10 = 0.4.
	 */
	private double ComputeProteinCoverage(int ProteinID, ArrayList Peptides){
		String CurrProtein = Proteome.getProteinSequence(ProteinID);
		boolean[] Covered = new boolean[CurrProtein.length()];
		
		double CoveredCount = 0;
		for(int i=0; i<Peptides.size(); i++){
			String CurrPeptide = (String)Peptides.get(i);
			int Index = CurrProtein.indexOf(CurrPeptide);
			for(int j=Index; j<Index+CurrPeptide.length(); j++){
				// Tested before marking so overlapping peptides do not count a residue twice.
				if(Covered[j]==false){
					CoveredCount++;
				}
				Covered[j]=true;
			}
		}
		return CoveredCount/Covered.length;
	}
	
	//Reads data from the files specified via the constructor
	//And populates several hashtables:
	//	Peptide2Protein
	//	Peptide2Type
	//	Protein2Peptide
	//	Protein2Name
	public void PopulateHashes(){
		Protein2Name = new Hashtable();
		Protein2Peptide = new Hashtable();
		Peptide2Protein = new Hashtable();
	    Peptide2Type = new Hashtable();
		// Plot mode runs a chooser after every file, and Parsimony is not offered there, so it is
		// replaced by Maximony.
		if(this.PlotFile!=null){
			if(Scheme==ChooseScheme.Parsimony){
				System.out.println("WARNING: Unable to draw protein discovery curve in Parsimony mode, drawing in Maximony mode instead");
				Scheme = ChooseScheme.Maximony;
			}
			DiscoveryCurveCounts = new int[InputFiles.length];
			specCounts = new int[InputFiles.length];
			ProteinCounts = new int[InputFiles.length];
			this.LocusCounts = new int[InputFiles.length];
		}
		
		ArrayList CurrPeptides = new ArrayList();
		// ComputeProb, used by the Score chooser, reads these best lFDRs; the Unique scheme builds
		// the table as well.
		if(Scheme==ChooseScheme.Unique || Scheme==ChooseScheme.Score){
			Peptide2BestLFDR = new Hashtable();
		}
		
		//Process the input files in sorted order
		InputFiles = (String[])Utils.SortIncreasingOrder(InputFiles);
    	
		for(int i=0; i<InputFiles.length; i++){
			
			if(this.PlotFile!=null){
				//The spectrum count of each run is guessed from its file name
				if(InputFiles[i].indexOf("Maize-Endosperm-10DAP_Clustered.20.fil")>=0){
					specCounts[i]=20826;
				}else if(InputFiles[i].indexOf("Maize-Endosperm-10DAP")<0 && InputFiles[i].indexOf("Maize-Endosperm-12DAP")<0){
					specCounts[i]=20000;
				}else{
					specCounts[i]=40000;
				}
			  System.out.println("Loading peptides from "+InputFiles[i]+", "+specCounts[i]+" spectra");
			}else{
			  System.out.println("Loading peptides from "+InputFiles[i]);
			}

			// Assume that our input files are in Inspect results file format
			InspectAnnotation[] Anns = InspectAnnotation.LoadInspectResultsFile(InputFiles[i]);
			for(int j=0; j<Anns.length; j++){
				String CurrPeptide = Utils.GetUnModded(Anns[j].Annotation);
				
				//Using the local FDRs
				if(this.Peptide2BestLFDR!=null){
					if(Peptide2BestLFDR.containsKey(CurrPeptide)==false){
						Peptide2BestLFDR.put(CurrPeptide, new Double(Anns[j].LocalFDR));
					}else{
						double OldVal = ((Double)Peptide2BestLFDR.get(CurrPeptide)).doubleValue();
						if(Anns[j].LocalFDR<OldVal){
							Peptide2BestLFDR.put(CurrPeptide, new Double(Anns[j].LocalFDR));
						}
					}
				}

				// Only peptides not yet located and not already queued join the batch; a peptide
				// that had no location is not recorded, so it is queued again when seen again.
				if(!Peptide2Protein.containsKey(CurrPeptide)){
				   if(!CurrPeptides.contains(CurrPeptide)){
					   CurrPeptides.add(CurrPeptide);
					   // Search the peptides in batches
					   if(CurrPeptides.size()>=5000){
						   if(Debug){
							   System.out.println("Loaded "+CurrPeptides.size()+" peptides 2 search");
						   }
						   Hashtable AllLocations = Proteome.GetAllLocations(Utils.ConvertArraylistToStringArray(CurrPeptides));
						   for(int p=0; p<CurrPeptides.size(); p++){
							   CurrPeptide = (String)CurrPeptides.get(p);
							   ArrayList P = new ArrayList();
							   ArrayList Locations = (ArrayList)AllLocations.get(CurrPeptide);
							   // Peptides without locations get no entry in Peptide2Type or
							   // Peptide2Protein.
							   if(Locations == null || Locations.size()==0){
								   System.out.println("WARNING: Peptide '"+CurrPeptide+"' does not have any locations!");
							   }  
							   else {
							     // Each location is an Object[] whose element 1 is the protein ID
							     // and element 3 the protein name; the uniqueness type is computed
							     // once over the whole location list.
							     ObnoTix.uniqueType t = ObnoTix.getUniquenessType(Locations, Protein2GeneMap);
							     for(int k=0; k<Locations.size(); k++){
									   Object[] Loc = (Object[])Locations.get(k);
									   Integer ProteinID = (Integer)Loc[1];
									   String pName = ObnoTix.CleanUpProteinName((String) Loc[3]);
									   if(!Protein2Name.containsKey(ProteinID)){
										   Protein2Name.put(ProteinID, pName);
									   }
									   ArrayList L = null;
									   if(Protein2Peptide.containsKey(ProteinID)){
										   L = (ArrayList)Protein2Peptide.get(ProteinID);
									   }else{
										   L = new ArrayList();
									   }
									   L.add(CurrPeptide);
									   Protein2Peptide.put(ProteinID, L);
									   P.add(ProteinID);
							      }
							      // P gets one protein ID per location entry, so a protein
							      // appearing in several entries appears that many times.
							      Peptide2Protein.put(CurrPeptide, P);
							      Peptide2Type.put(CurrPeptide, t);
							   } 
						   }
						   
						   CurrPeptides.clear();
					   }
				   }
				}
			}

		// In plot mode the pending batch is flushed after every file, so the counts below reflect
		// all peptides seen up to and including this file.
		if(this.PlotFile!=null){
			if(CurrPeptides.size()>0){
				if(Debug){
					System.out.println("Loaded "+CurrPeptides.size()+" peptides 2 search");
				}
				Hashtable AllLocations = Proteome.GetAllLocations(Utils.ConvertArraylistToStringArray(CurrPeptides));
				for(int p=0; p<CurrPeptides.size(); p++){
					String CurrPeptide = (String)CurrPeptides.get(p);
					ArrayList P = new ArrayList();
					ArrayList Locations = (ArrayList)AllLocations.get(CurrPeptide);
					if(Locations == null || Locations.size()==0){
						System.out.println("WARNING: Peptide '"+CurrPeptide+"' does not have any locations!");
						continue;
					}
					ObnoTix.uniqueType t = ObnoTix.getUniquenessType(Locations,Protein2GeneMap);
					for(int k=0; k<Locations.size(); k++){
						Object[] Loc = (Object[])Locations.get(k);
						Integer ProteinID = (Integer)Loc[1];
						if(!Protein2Name.containsKey(ProteinID)){
							Protein2Name.put(ProteinID, (String)Loc[3]);
						}
						ArrayList L = null;
						if(Protein2Peptide.containsKey(ProteinID)){
							L = (ArrayList)Protein2Peptide.get(ProteinID);
						}else{
							L = new ArrayList();
						}
						L.add(CurrPeptide);
						Protein2Peptide.put(ProteinID, L);
						P.add(ProteinID);
					}
					Peptide2Protein.put(CurrPeptide, P);
	                Peptide2Type.put(CurrPeptide, t);
				}
				
				CurrPeptides.clear();
				
				System.out.println("Choosing proteins from "+Peptide2Protein.size()+" peptides");
				DiscoveryCurveCounts[i]=Peptide2Protein.size();
				
				// The chooser reruns over the cumulative tables to give the protein count after
				// this file.
				if(Scheme==ChooseScheme.Unique){
				  ChooseProteinsUniquely();
        } else  if(Scheme==ChooseScheme.Maximony){
				  ChooseProteinsMaximony();
				}else if(Scheme==ChooseScheme.Score){
				  ChooseProteinsScore();
				}else{
				  System.err.println("ERROR: Unable to plot discovery curve in Parsimony  mode!!");
				  System.exit(-1);
				}				
				ProteinCounts[i]=FinalProteinList.size();
				if(Scheme==ChooseScheme.Unique){
				    LocusCounts[i]=FinalLocusList.size();
				}
				System.out.println(DiscoveryCurveCounts[i]+" "+ProteinCounts[i]);
			}
			else{
				
				System.out.println("Choosing proteins from "+Peptide2Protein.size()+" peptides");
				DiscoveryCurveCounts[i]=Peptide2Protein.size();
				ProteinCounts[i]=FinalProteinList.size();
				if(Scheme==ChooseScheme.Unique){
					  LocusCounts[i]=FinalLocusList.size();
					  System.out.println(DiscoveryCurveCounts[i]+" "+ProteinCounts[i]+" "+LocusCounts[i]);
				}else{
					System.out.println(DiscoveryCurveCounts[i]+" "+ProteinCounts[i]);
				}
			}
		}
	}

		// Without a plot file this flushes the last partial batch; in plot mode the per-file flush
		// has already emptied it.
		if(CurrPeptides.size()>0){
			if(Debug){
				System.out.println("Have "+CurrPeptides.size()+" left over peptides to search!!");
			}
			Hashtable AllLocations = Proteome.GetAllLocations(Utils.ConvertArraylistToStringArray(CurrPeptides));
			for(int p=0; p<CurrPeptides.size(); p++){
				String CurrPeptide = (String)CurrPeptides.get(p);
				ArrayList P = new ArrayList();
				ArrayList Locations = (ArrayList)AllLocations.get(CurrPeptide);
				if(Locations == null || Locations.size()==0){
					System.out.println("WARNING: Peptide '"+CurrPeptide+"' does not have any locations!");
				}  else {
				    ObnoTix.uniqueType t = ObnoTix.getUniquenessType(Locations, Protein2GeneMap);
				    for(int k=0; k<Locations.size(); k++){
                      Object[] Loc = (Object[])Locations.get(k);
                      Integer ProteinID = (Integer)Loc[1];
                      if(!Protein2Name.containsKey(ProteinID)){
                          Protein2Name.put(ProteinID, (String)Loc[3]);
                      }
                      ArrayList L = null;
                      if(Protein2Peptide.containsKey(ProteinID)){
                          L = (ArrayList)Protein2Peptide.get(ProteinID);
                      }else{
                          L = new ArrayList();
                      }
                      L.add(CurrPeptide);
                      Protein2Peptide.put(ProteinID, L);
                      P.add(ProteinID);
                    }
                    Peptide2Protein.put(CurrPeptide, P);
                    Peptide2Type.put(CurrPeptide, t);
				}
			}
			
			CurrPeptides.clear();
		}
		Enumeration e = Peptide2Protein.keys();
		// Histogram of location counts: bucket n holds peptides with exactly n locations for n
		// below 99, and the last bucket holds 99 or more; peptides with 100 or more are also
		// printed.
		int[] counts = new int[100];
		counts = Utils.initializeIntArray(counts, 0);
		while(e.hasMoreElements()){
		    String peptide = (String)e.nextElement();
		    ArrayList locs = (ArrayList)Peptide2Protein.get(peptide);
		    if(locs.size() >= counts.length){
		        counts[counts.length-1]++;
		        System.out.println("Found peptide "+peptide+" with "+locs.size()+" locations!!");
		    }else{
		        counts[locs.size()]++;
	        }
		}
		for(int i=0; i<counts.length-1; i++){
		    System.out.println("Peptides with "+i+" locations: "+counts[i]);
		}
		System.out.println("Peptides with "+(counts.length-1)+"+ locations: "+counts[counts.length-1]);
	}
	
    /**
     * @param inputFiles
     * @param proteome
     * @return two-member array of hashtables mapping peptide to protein ID and
     * protein ID to list of peptides
     */
    public static Hashtable[] ChooseProteinsParsimonyExternal(String[] inputFiles, TrieDB proteome) {
    	KnownProteinChooser chooser = new KnownProteinChooser(inputFiles, proteome);
    	chooser.PopulateHashes();
    	chooser.ChooseProteinsParsimony();
    	Hashtable[] ret = new Hashtable[2];
    	ret[0] = chooser.FinalPeptide2Protein;
    	ret[1] = chooser.FinalProtein2Peptides;
        return ret;
    }
	
	
	/**
	 * Parses options, checks the required ones, builds a chooser for the -c number, sets the
	 * fields that have no constructor parameter, and runs it.
	 */
	public static void main(String[] args) {
		String[] options = {"-r","-w","-c","-m","-s","-d","-t","-p","-g","-f","-q","-y","-u","-i","-a","-j","-n"};
		// Every option except -d (index 5) takes a value; the same array is passed as the values
		// argument.
		boolean[] flags = new boolean[17];
		flags[0]=flags[1]=flags[2]=flags[3]=flags[4]=flags[6]=flags[7]=flags[8]=flags[9]=flags[10]=flags[11]=flags[12]=flags[13]=flags[14]=flags[15]=flags[16]=true;
		boolean[] values = flags;
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args,options,values);

		// Make sure we have an input file
		if(!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-c") || !CommandLineArgs.containsKey("-t")){
			System.err.println("ERROR: Must specify an input file/directory, a proteome file, and a choosing scheme!");
			System.err.println(UsageInfo);
			// Missing required options exit with status 0; the other errors exit with -1.
			System.exit(0);
		}

		String InputDir = (String)CommandLineArgs.get("-r");

		if(!Utils.IsFile(InputDir) && !Utils.IsDir(InputDir)){
			System.err.println("ERROR: Invalid file/directory path '"+InputDir+"'!");
			System.err.println(UsageInfo);
			System.exit(-1);
		}

		String OutputDir=null;
		if(CommandLineArgs.containsKey("-w")){
			OutputDir = (String)CommandLineArgs.get("-w");
		}

		String PlotFile=null;
		if(CommandLineArgs.containsKey("-p")){
			PlotFile = (String)CommandLineArgs.get("-p");
		}
		
		String Proteome = (String)CommandLineArgs.get("-t");
		if(!Utils.IsFile(Proteome)){
			System.err.println("ERROR: Invalid proteome file '"+Proteome+"'\n");
			System.err.println(UsageInfo);
			System.exit(-1);
		}
		
		String reportGenesFile = null;
		if(CommandLineArgs.containsKey("-g")){
			reportGenesFile = (String)CommandLineArgs.get("-g");
		}
		
		int Scheme = Integer.parseInt((String)CommandLineArgs.get("-c"));
		
		String fastaFile = null;
		if(CommandLineArgs.containsKey("-f")){
		  fastaFile = (String)CommandLineArgs.get("-f");
		}
		
		String proteinGroupFile = null;
		if(CommandLineArgs.containsKey("-q")){
		  proteinGroupFile = (String)CommandLineArgs.get("-q");
		}
		
		KnownProteinChooser chooser = null;
		if(Scheme==0){
			chooser = new KnownProteinChooser(InputDir,OutputDir,ChooseScheme.Parsimony,PlotFile,Proteome,0,0,reportGenesFile,fastaFile,proteinGroupFile);
		} else if(Scheme==1){
			if(!CommandLineArgs.containsKey("-m") || !CommandLineArgs.containsKey("-t")){
				System.err.println("ERROR: Must specify peptide/protein with -m option and proteome file with -t option"+
						" to use Maximony scheme\n");
				System.err.println(UsageInfo);
				System.exit(-1);
			}
			int PepCount = Integer.parseInt((String)CommandLineArgs.get("-m"));
			// Maximony needs a positive peptide count.
			if(PepCount<=0){
				System.err.println("ERROR: Must specify peptide/protein > 0 with -m option"+
				" to use Maximony scheme\n");
				System.err.println(UsageInfo);
				System.exit(-1);
			}
			chooser  = new KnownProteinChooser(InputDir,OutputDir,ChooseScheme.Maximony,PlotFile,Proteome,PepCount,0,reportGenesFile,fastaFile,proteinGroupFile);
		} else if(Scheme==2){
			if(!CommandLineArgs.containsKey("-s")){
				System.err.println("ERROR: Must specify protein probability with -s option"+
						" to use Score-based scheme\n");
				System.err.println(UsageInfo);
				System.exit(-1);
			}

			double MinProb = Double.parseDouble((String)CommandLineArgs.get("-s"));
			// Probabilities outside [0, 1] are rejected.
			if(MinProb<0 || MinProb>1){
				System.err.println("ERROR: Must specify valid protein probability "+
						" with -s option to use MScore-based scheme\n");
				System.err.println(UsageInfo);
				System.exit(-1);
			}
			chooser  = new KnownProteinChooser(InputDir,OutputDir,ChooseScheme.Score,PlotFile,Proteome,0,MinProb,reportGenesFile,fastaFile,proteinGroupFile);
		}else if(Scheme==3){
			chooser = new KnownProteinChooser(InputDir,OutputDir,ChooseScheme.Unique,PlotFile,Proteome,0,0,reportGenesFile,fastaFile,proteinGroupFile);
		}else{
			System.err.println("ERROR: Invalid choosing scheme '"+Scheme+"'");
			System.err.println(UsageInfo);
			System.exit(-1);
		}

		// These fields are set after construction and before ChooseWisely, which is where they are
		// first read.
		if(CommandLineArgs.containsKey("-d")){
		  chooser.Debug = true;
		}
		
		if(CommandLineArgs.containsKey("-y")){
		  int maxLocs = Integer.parseInt((String)CommandLineArgs.get("-y"));
		  // Any positive count is accepted.
		  if(maxLocs<=0){
		    System.err.println("ERROR: Invalid max number of peptide locations '"+maxLocs+"'.  Please choose a number larger than 1");
		    System.exit(-1);
		  }
		  chooser.MaxPeptideLocs = maxLocs;
		}
		
		if(CommandLineArgs.containsKey("-u")){
		  double frac = Double.parseDouble((String)CommandLineArgs.get("-u"));
		  // Accepts fractions in (0, 1].
		  if(frac<=0 || frac>1){
		    System.err.println("ERROR: Invalid fraction '"+frac+"'.  Please choose a number between 0 and 1");
		    System.exit(-1);
		  }
		  chooser.SisterFrac = frac;
		}
		
		
		if(CommandLineArgs.containsKey("-a")){
		  chooser.conversionFileName = (String)CommandLineArgs.get("-a");
		}
		if(CommandLineArgs.containsKey("-j")){
		  // Column numbers are passed as given to ObnoTix.loadTranslationFile.
		  chooser.protColNum = Integer.parseInt((String)CommandLineArgs.get("-j"));
		}

		if(CommandLineArgs.containsKey("-n")){
		  chooser.geneColNum = Integer.parseInt((String)CommandLineArgs.get("-n"));
		}
		
		chooser.ChooseWisely();
	}
}
