/*
 * Groups the proteins chosen by a KnownProteinChooser into connected components, where two
 * proteins are linked when they share a peptide, and reports how many components there are and how
 * big the multi-protein ones are. The chooser must first populate its hashes and run its
 * maximum-parsimony choice. The search then reads only its FinalProteinList, FinalProtein2Peptides
 * and FinalPeptide2Protein collections. Before the search, each chosen protein's total and shared
 * peptide counts are stored in proteinInfo, and debug mode prints them for each protein of a
 * multi-protein component.
 */
package ralreVel;

import basicUtils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import obnoTix.KnownProteinChooser;

/** 
 * this class analyzes the connected components formed by peptides shared
 * between the proteins chosen by the known protein chooser
 */

public class SharedPeptideAnalyzer {
	

	public static final String usageInfo = "obnoTix.SharedPeptideAnalyzer version 10.08.2011\n" +
	"This class analyzes the structure of peptide - protein matches\n" +
	"[REQUIRED]:\n" +
	" -r [FILE/DIR] File or directory containing files of Inspect results\n" +
	" -t [FILE] this specifies the proteome trie file\n";
	
	/**
	 * Set up once in the constructor; its Final* collections are the protein–peptide graph the
	 * whole analysis walks.
	 */
	KnownProteinChooser chooser = null;
	boolean debug = false;
	
	/**
	 * Maps a protein id (Integer) to an int[2] of {number of its peptides, number of those
	 * peptides mapped to more than one protein}.
	 */
	private Hashtable proteinInfo = null;
	/**
	 * The constructor only builds the chooser with the Maximony scheme; no results are loaded
	 * until analyzeSharedPeptideStructure runs.
	 */
	public SharedPeptideAnalyzer(String inputDir, String proteome ) {
		chooser = new KnownProteinChooser(inputDir, proteome,
				KnownProteinChooser.ChooseScheme.Maximony, null,
                proteome,
				1,
				0.0,
				null,
				null,
				null);
		// creat our output data structure
		proteinInfo = new Hashtable();
	}
		
	public static void main(String[] args) {
		String[] options = { "-r", "-t", "-d" };
		// -d takes no value, so its mere presence turns on debug output.
		boolean[] values = { true, true, false };
		Hashtable CommandLineArgs = Utils.ParseCommandLine( args, options, values );
		// Exits with status 0 even though the arguments are incomplete.
		if( !CommandLineArgs.containsKey( "-r" ) || !CommandLineArgs.containsKey( "-t" ) ) {
			System.err.println( "ERROR: Must specify an input file/directory" +
					"and  a proteome file!" );
			System.err.println(usageInfo );
			System.exit(0);
		}
		// if we get here, the command line was correct!
		String InputDir = (String) CommandLineArgs.get( "-r" );
		if( !Utils.IsFile( InputDir ) && !Utils.IsDir(InputDir)) {
			System.err.println("ERROR: Invalid file/directory path '" + InputDir + "'!");
			System.err.println( KnownProteinChooser.UsageInfo );
			System.exit(-1);
		}		
		String Proteome = (String) CommandLineArgs.get( "-t" );
		if( !Utils.IsFile( Proteome ) ) {
			System.err.println("ERROR: Invalid proteome file '" + Proteome + "'\n" );
			System.err.println( KnownProteinChooser.UsageInfo );
			System.exit(-1);			
		}
		SharedPeptideAnalyzer analyzer = new SharedPeptideAnalyzer( InputDir, Proteome );
		if( CommandLineArgs.containsKey("-d") ) analyzer.debug = true;
		
		analyzer.analyzeSharedPeptideStructure();				
		
	}
	
	private void analyzeSharedPeptideStructure() {
		// first, populate the hashes in the known protein chooser		
		chooser.PopulateHashes();
		// The choice must follow PopulateHashes, and everything below reads the Final* collections
		// that this choice fills.
		chooser.ChooseProteinsMaximony();
		if( debug ) {
			System.out.println("Final Protein List size: " + chooser.FinalProteinList.size());
			System.out.println("Total peptides: " + chooser.FinalPeptide2Protein.size());
		}
		int totalComponents = 0;
		int totalLargeComponents = 0;
		int totalProteinsInLargeComponents = 0;
		int totalPeptidesInLargeComponents = 0;
		getProteinInfo();
		
		// Marks proteins already pulled into an earlier component so they do not seed a new one;
		// the seed itself is left unmarked, since the outer loop never returns to a lower index.
		boolean[] analyzed = new boolean[ chooser.FinalProteinList.size() ];
		for(int i=0; i<analyzed.length; i++) analyzed[i] = false;
		// Now run through the protein list
		for(int i=0; i<chooser.FinalProteinList.size(); i++) {
			if( analyzed[i] ) continue;
			ArrayList currComponent = new ArrayList();
			ArrayList currComponentPeptides = new ArrayList();
			HashSet peptides = new HashSet();
			Integer currId = (Integer) chooser.FinalProteinList.get(i);
			if( debug ) System.out.println("Considering protein[" + i + "]= " + currId );
			currComponent.add( currId );
			// get the peptides from this protein
			ArrayList peps = (ArrayList) chooser.FinalProtein2Peptides.get( currId );
			currComponentPeptides.addAll( (ArrayList) chooser.FinalProtein2Peptides.get(currId) );
			if( debug ) System.out.println("currComponentPeptides.size()=" + currComponentPeptides.size() );
			// Breadth-first search over the peptide queue: the peptides set stops a peptide being
			// expanded twice, and currComponent stops a protein being added twice. For example, if
			// A has p1,p2 and B has p2,p3, seeding A yields proteins {A,B} and peptides
			// {p1,p2,p3}.
			while( currComponentPeptides.size() > 0 ) {
				// look at the first peptide in this list
				String currPeptide = (String) currComponentPeptides.get(0);
				currComponentPeptides.remove(0);
				if( peptides.contains( currPeptide ) ) {
					// we already looked at this peptide!
					if( debug ) System.out.println("Peptide already exists in our set" );
					continue;
				}
				// if we get here, this is a new peptide
				if( debug ) System.out.println("New peptide: "+ currPeptide );
				peptides.add( currPeptide );
				// find the proteins linked to this peptide
				ArrayList linkedProteins = (ArrayList) chooser.FinalPeptide2Protein.get(currPeptide);
				// This list also holds the protein that queued the peptide, including the seed,
				// which the contains check skips.
				for(int j=0; j<linkedProteins.size(); j++) {
					Integer linkedID = (Integer) linkedProteins.get(j);
					if( currComponent.contains(linkedID) ) continue;					
					// if we get here, this protein was not already in our component, so add it
					currComponent.add(linkedID);
					currComponentPeptides.addAll((ArrayList) chooser.FinalProtein2Peptides.get(linkedID)); 
					// mark this protein as analyzed
					int index = chooser.FinalProteinList.indexOf(linkedID);
					if( analyzed[index] ) System.out.println("FUCK!!");
					analyzed[index] = true;
				}
			}
			totalComponents++;
			// A single-protein component adds to totalComponents only, so the averages cover only
			// components of two or more proteins.
			if( currComponent.size() > 1 ) {
				totalLargeComponents++;
				totalProteinsInLargeComponents += currComponent.size();
				totalPeptidesInLargeComponents += peptides.size();
			}
			if( debug ) {
				System.out.println("Completed a component containing " + currComponent.size() +
						" proteins and " + peptides.size() + " peptides" );
				if( currComponent.size() > 1 ) {
					// The peptide indices printed below are positions in this array, whose order
					// comes from the HashSet, so they are only meaningful within this component's
					// printout.
					Object[] pepList = peptides.toArray();
					for(int j=0; j<currComponent.size(); j++) {
						// get the peptide info for this protein
						Integer currID = (Integer) currComponent.get(j);
						int[] protInfo = (int[]) proteinInfo.get( currID );
						// Each line is: id, name, total peptide count, shared peptide count, then
						// the pepList index of each of the protein's peptides.
						String line = currID + " " + chooser.Proteome.getProteinName(currID.intValue()) +
							" " + protInfo[0] + " " + protInfo[1] + " "; 
						ArrayList proteinPeptides = (ArrayList) chooser.FinalProtein2Peptides.get( currID );
						for(int k=0; k<proteinPeptides.size(); k++) {
							String currPep = (String) proteinPeptides.get(k);
							ArrayList links = (ArrayList) chooser.FinalPeptide2Protein.get( currPep );
							for(int x=0; x<pepList.length; x++ ) {
								String pepListPep = (String) pepList[x];
								if( pepListPep.equals( currPep  )) {
									line = line + x + ",";
									break;
								}
							}
						}
						System.out.println( line ); 
					}
					// print the peptide info for this component
					for(int j=0; j<pepList.length; j++) {
						String currPep = (String) pepList[j];
						int count = ( (ArrayList) chooser.FinalPeptide2Protein.get( currPep ) ).size();
						System.out.println(currPep + " " + j + " " + count);
					}
					// Pauses for Enter after each multi-protein component so the output can be
					// read.
					Utils.WaitForEnter();
				}
				// In debug mode the running totals are printed after every component, not only at
				// the end.
				System.out.println("total components: " + totalComponents );
				System.out.println("total components with 2+ proteins: " + totalLargeComponents );
				System.out.println("average proteins/large component: " + 
						((double) totalProteinsInLargeComponents / (double) totalLargeComponents) );
				System.out.println("average peptides/large component: " +
						((double) totalPeptidesInLargeComponents / (double) totalLargeComponents) );
			}
		}
		// When no component has two or more proteins, the averages divide zero by zero and print
		// NaN.
		System.out.println("total components: " + totalComponents );
		System.out.println("total components with 2+ proteins: " + totalLargeComponents );
		System.out.println("average proteins/large component: " + 
				((double) totalProteinsInLargeComponents / (double) totalLargeComponents) );
		System.out.println("average peptides/large component: " +
				((double) totalPeptidesInLargeComponents / (double) totalLargeComponents) );
	}

	/**
	 * this method stores each protein's total peptide & shared peptide counts
	 */
	private void getProteinInfo() {
		// initialize our data
		for( int i=0; i<chooser.FinalProteinList.size(); i++ ) {
			
			Integer currProtein = (Integer) chooser.FinalProteinList.get(i);
			ArrayList peptides = (ArrayList) chooser.FinalProtein2Peptides.get(currProtein);
			int[] protInfo = new int[2];
			protInfo[0] = peptides.size();
			int sharedCount = 0;
			for(int j=0; j<peptides.size(); j++) {
				String currPeptide = (String) peptides.get(j);
				ArrayList otherProteins = (ArrayList) chooser.FinalPeptide2Protein.get( currPeptide );
				// A peptide is shared when FinalPeptide2Protein lists more than one protein for
				// it; a protein with 4 peptides, one of them shared, stores {4,1}.
				if( otherProteins.size() > 1 ) sharedCount++;
			}
			protInfo[1] = sharedCount;
			proteinInfo.put(currProtein, protInfo);
		}
	}
}
