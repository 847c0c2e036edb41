/*
 * Reads every scan of one spectrum file in order and reports the total scan count, the fewest and
 * most peaks in any scan, and the lowest and highest peak value. Each extreme is reported with the
 * header scan number where it was first seen. The constructor checks the input path, main supplies
 * it from the -r option, and analyze prints the results to standard output.
 */
package calnoTec;

import basicUtils.Utils;

import java.util.Hashtable;

import org.systemsbiology.jrap.stax.Scan;

/**
 *
 * This class looks up accessory spectrum information such as range of peak values or number of peaks
 */
public class SpectrumAnalyzer {

	public static String UsageInfo  =
		"calnoTec.SpectrumAnalyzer version 2010.10.05\n" +
		" -r [FILE] Spectrum file to analyze\n" +
		" -w [FILE] Output file\n";

	private String inputFile  = null;
	private String outputFile = null;

	/**
	 * Runs the processing
	 */
	public void analyze() {

		int TotalSpectra	= 0;

		int MaxPeaks	= 0, MaxPeaksScanNum	= 0;
		// Minimums start at the largest value so that the first scan always replaces them; if the
		// file has no scans at all, they print unchanged.
		int MinPeaks	= Integer.MAX_VALUE, MinPeaksScanNum	= 0;

		// Maximums start at zero, so if every scan has no peaks, the peak-count maximum stays 0
		// and its scan number stays 0.
		double MaxPeakVal	= 0, MinPeakVal	= Double.MAX_VALUE;
		int MaxPeakValScanNum	= 0, MinPeakValScanNum	= 0;

		//Init all our objects
		SpectrumLoader l = new SpectrumLoader(inputFile);

		//Read in the table
		l.openSequential();
		Scan s = l.getNextScan();
		while (s != null){

			TotalSpectra++;

			if ( (TotalSpectra % 1000) ==0) System.out.println(TotalSpectra);

			double peaks[][] = s.getMassIntensityList();
			// Row 0's length is the scan's peak count. The strict comparisons keep the earliest
			// scan when two scans tie.
			if (peaks[0].length > MaxPeaks){
				MaxPeaks	= peaks[0].length;
				MaxPeaksScanNum	= s.getHeader().getNum();
			}
			if (peaks[0].length < MinPeaks){
				MinPeaks	= peaks[0].length;
				MinPeaksScanNum	= s.getHeader().getNum();
			}

			for (int i=0; i < peaks[0].length; i++){

				// Row 1 holds the per-peak values compared here, checked across every peak of
				// every scan.
				if (peaks[1][i] > MaxPeakVal){
					MaxPeakVal	= peaks[1][i];
					MaxPeakValScanNum	= s.getHeader().getNum();
				}
				if (peaks[1][i] < MinPeakVal){
					MinPeakVal	= peaks[1][i];
					MinPeakValScanNum	= s.getHeader().getNum();
				}
			}

			s = l.getNextScan();
		}
		l.closeSequential();

		//Print out the values
		System.out.println( "Total Scans: "+TotalSpectra );
		System.out.println( "Max peak num of "+ MaxPeaks+" from scan "+ MaxPeaksScanNum);
		System.out.println( "Min peak num of "+ MinPeaks+" from scan "+ MinPeaksScanNum);
		System.out.println( "Max peak val of "+ MaxPeakVal+" from scan "+ MaxPeakValScanNum);
		System.out.println( "Min peak val of "+ MinPeakVal+" from scan "+ MinPeakValScanNum);
	}


	public SpectrumAnalyzer(String inFile, String outFile) {

		// Exits with status -1 unless the input is an existing file, so analyze can open it
		// without checking.
		if (!(Utils.IsFile(inFile))){
			System.err.println("ERROR: Invalide input file name '"+inFile+"'!");
			System.exit(-1);
		}
		inputFile	= inFile;
		outputFile	= outFile;
	}
  
	public static void main(String[] args) {

		//Parse the command line
		String[] options = {"-r","-w"};
		boolean[] values = {true,true};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);

		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w")){
			System.err.println("ERROR: Must specify an input file or directory and  output file");
			System.err.println(UsageInfo);
			System.exit(0);
		}

		String inputFile  = (String) CommandLineArgs.get("-r");
		String outputFile = (String) CommandLineArgs.get("-w");

		SpectrumAnalyzer a = new SpectrumAnalyzer(inputFile,outputFile);
		a.analyze();
	}

}
