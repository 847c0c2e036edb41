/*
 * Counts how many spectra and distinct peptides come from Inspect, from SpectrumMill, or from
 * both, across one annotation file or every file in a directory. Each annotation is reduced to a
 * bare peptide key, and per-peptide counts are kept as int[2], where index 0 is Inspect and index
 * 1 is SpectrumMill. Spectrum totals and peptide-level tallies are printed at the end.
 */
package ralreVel;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.util.Enumeration;
import java.util.Hashtable;

public class SpectrumMillVersusInspectCounter {
	public static String UsageInfo = "ralreVel.SpectrumMillVersusInspectCounter version 03.20.2011\n" +
	"Compares the results (Orin Format) of merged and filtered results from SpectrumMill and Inspect.  Counts\n" +
	"The number of spectra and peptides shared and distinct\n" +
	"[REQUIRED]:\n" +
	"-r [FILE/DIR] Directory of Orin formated files\n";
	private String[] spectrumFiles;

	public SpectrumMillVersusInspectCounter(String inputDir) {
		if( Utils.IsFile(inputDir)) {
			spectrumFiles = new String[1];
			spectrumFiles[0] = inputDir;
		}else if( Utils.IsDir( inputDir ) ) {
			// Every entry listed is loaded as a results file; nothing is filtered by extension.
			spectrumFiles = Utils.ListDir( inputDir );
		}else {
			System.err.println("ERROR: Invalid input file/directory '" + inputDir + "'!");
			System.exit(-1);
		}
	}

	/**
	 * main method CLA: -r [FILE] just be a file or a dir of files
	 */
	public static void main(String[] args) {
		String[] options = { "-r" };
		boolean[] values = { true };
		Hashtable CommandLineArgs = Utils.ParseCommandLine( args, options, values );
		if( !CommandLineArgs.containsKey( "-r" ) ) {
			System.err.println("ERROR: Missing required arguments!");
			System.err.println( UsageInfo );
			// Exits with status 0 even though the required argument is missing.
			System.exit(0);
		}
		// if we get here, we can parse the commandline correctly!
		String inputDir = (String) CommandLineArgs.get( "-r" );
		SpectrumMillVersusInspectCounter counter = new SpectrumMillVersusInspectCounter( inputDir );
		counter.count();
		

	}

	private void count() {
		Hashtable peptideHash = new Hashtable();
		int[] totalSpecCounts = new int[2];
		totalSpecCounts[0] = 0; totalSpecCounts[1] = 0;
		for( int i=0; i<spectrumFiles.length; i++ ) {
			System.out.println("Loading annotations from " + spectrumFiles[i] );
			InspectAnnotation[] anns = InspectAnnotation.LoadInspectResultsFile( spectrumFiles[i] );
			for(int j=0; j<anns.length; j++) {
				String currPeptide = Utils.GetUnModded( anns[j].Annotation );			
				// If flanking residues are present, two characters are dropped from each end, e.g.
				// "K.PEPTIDE.R" becomes substring(2, 9) = "PEPTIDE".
				if( currPeptide.indexOf( '.' ) >= 0 ) {
					currPeptide = currPeptide.substring(2, currPeptide.length()-2 );
				}
				int[] specCounts = null;
				if( peptideHash.containsKey( currPeptide ) ) {
					specCounts = (int[]) peptideHash.get( currPeptide );
				}else {
					specCounts = new int[2];
					specCounts[0] = 0; specCounts[1] = 0;					
				}
				if( anns[j].SourceProgram.equals( "Inspect" ) ) {
					specCounts[0]++; totalSpecCounts[0]++;
				}else if( anns[j].SourceProgram.equals( "SpectrumMill" ) ) {
					specCounts[1]++; totalSpecCounts[1]++;
				}else {
					// The continue skips the put, so an annotation from any other program adds no
					// new peptide key and changes no counts.
					System.err.println("ERROR: Unexpected source program '" + anns[j].SourceProgram );
					continue;
				}
				peptideHash.put( currPeptide, specCounts );				
			}
		}
		System.out.println("Spectrum Counts");
		System.out.println("  - total: " + ( totalSpecCounts[0] + totalSpecCounts[1] ) );
		System.out.println("  - Inspect: " + totalSpecCounts[0] );
		System.out.println("  - SpectrumMill: " + totalSpecCounts[1] );
		System.out.println("Peptide Counts");
		System.out.println("  - total: " + peptideHash.size() );
		// now, count the peptide totals
		int sharedPeptides = 0;
		int InspectPeptides = 0;
		int SpectrumMillPeptides = 0;
		Enumeration peps = peptideHash.keys();
		while( peps.hasMoreElements() ) {
			String currPep = (String) peps.nextElement();
			int[] counts = (int[]) peptideHash.get( currPep );
			// Each stored entry has at least one nonzero count, so a zero Inspect count means
			// SpectrumMill-only, a zero SpectrumMill count means Inspect-only, and otherwise both
			// programs found the peptide.
			if( counts[0] == 0 ) {
				SpectrumMillPeptides++;
			}else if( counts[1] == 0 ) {
				InspectPeptides++;
			}else {
				sharedPeptides++;
			}
		}
		System.out.println("  - Inspect: " + InspectPeptides );
		System.out.println("  - SpectrumMill: " + SpectrumMillPeptides );
		System.out.println("  - Shared: " + sharedPeptides );
	}


}
