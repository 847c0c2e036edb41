/*
 * Reads a cluster group file and plots three histograms of group sizes: by peptide count, by
 * protein count and by number of distinct loci. Lines containing SisterGroup start a new group and
 * carry comma-separated key:value pairs, from which the size and peptides values are recorded
 * directly. The tab-separated member lines that follow are mapped to loci with
 * RalreVel.getMaizeGeneName and counted as distinct loci per group. The three lists fill
 * independently, so a header lacking a key or a group with no member lines leaves that list
 * shorter than the others, and plotHistogram draws each list into its own PNG named from the
 * output prefix.
 */
package ralreVel;

import basicUtils.Utils;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.statistics.HistogramDataset;

public class KnownClusterGroupAnalyzer {
	public static final String UsageInfo = "ralreVel.KnownClusterGroupAnalyzer\n" +
			"Plots distribution of shared cluster group sizes, as defined in\n" +
			"ralreVel.MaizeProteinChooser\n[REQURIED]:\n -r [FILE] cluster group file\n" +
			" -w [FILE] Output file prefix\n";
	private String inputFileName;
	private String outputFilePrefix;
	
	/**
	 * A missing input file ends the process with status -1; the output prefix is not checked.
	 */
	public KnownClusterGroupAnalyzer(String inputFileName, String outputFileName) {
		if (!Utils.IsFile(inputFileName)) {
			System.err.println("ERROR: Invalid input file name '" + inputFileName + "'!!!");
			System.exit(-1);
		} 
		this.inputFileName = inputFileName;
		this.outputFilePrefix = outputFileName;
	}
	
	public static void main(String[] args) {
		String[] options = new String[]{"-r", "-w"};
		boolean[]  values = new boolean[]{true, true};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w")) {
			System.err.println("ERROR: Must specify an input file and an output name prefix!");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		String inputFileName = (String) CommandLineArgs.get("-r");
		String outputFileName = (String) CommandLineArgs.get("-w");
		KnownClusterGroupAnalyzer analyzer = new KnownClusterGroupAnalyzer(inputFileName, outputFileName);
		analyzer.analyzeGroups();
	}
	
	private void analyzeGroups() {
		BufferedReader buf = null;
		String line = null;
		try {
			buf = new BufferedReader(new FileReader(this.inputFileName));
			line = buf.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		// Holds the distinct loci of the group currently being read; it is flushed into
		// locusCounts when the next header or the end of the file is reached.
		HashSet currLocii = new HashSet<String>();
		ArrayList peptideCounts = new ArrayList<Double>();
		ArrayList locusCounts = new ArrayList<Double>();
		ArrayList proteinCounts = new ArrayList<Double>();
		// Setting this to true prints each count and calls Utils.WaitForEnter after every locus
		// count.
		boolean localDebug = false;
		while (line != null) {
			line = line.trim();
			if (line.length()== 0 || line.charAt(0) == '#') {
				try {
					line = buf.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			// Any line containing SisterGroup anywhere counts as a header, and it first closes the
			// previous group.
			if (line.indexOf("SisterGroup")>=0) {
				if (currLocii.size() > 0) {
					// process the locus information
					int bin = (int) currLocii.size();
					if (localDebug) System.out.println("DEBUG: This group has locus counts towards bin " + bin);
					locusCounts.add(new Double(bin));
					if (localDebug) Utils.WaitForEnter();
				}
				currLocii.clear();
				if (localDebug) System.out.println("DEBUG: Found header line '" + line + "'");
				// header line - reset
				String[] bits = line.split(",");
				// For a header such as 'SisterGroup 3, size: 4, peptides: 7' the pieces give
				// protein count 4 and peptide count 7; the first piece has no recognized key and
				// is ignored.
				for (int i=0; i<bits.length; i++) {
					String[] bits2 = bits[i].trim().split(":");
					if (bits2[0].trim().compareTo("size") == 0) {
						int bin = Integer.parseInt(bits2[1].trim());
						if (localDebug) System.out.println("DEBUG: This group has protein counts towards bin " + bin);
						proteinCounts.add(new Double(bin));						
					} else if (bits2[0].trim().compareTo("peptides") == 0) {
						int bin = Integer.parseInt(bits2[1].trim());
						if (localDebug) System.out.println("DEBUG: This group has peptide counts towards bin " + bin);
						peptideCounts.add(new Double(bin));
					}
				}
			} else {
				// process the line
				String[] bits = line.split("\t");
				// Only the second tab-separated column is used; members whose names map to the
				// same locus count once, since the set drops duplicates.
				String locusName = RalreVel.getMaizeGeneName(bits[1]);
				currLocii.add(locusName);
			}
			try {
				line = buf.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}
		// The last group has no following header, so its loci are counted here.
		if (currLocii.size() > 0)
			locusCounts.add(new Double(currLocii.size()));
		try {
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		// plot histograms
		// peptide counts first
		
		String peptideHistoName = this.outputFilePrefix + ".peptide.png";
		String title = "Histogram of cluster groups by # peptides";
		String xAxis = "Number of peptides in cluster group";
		String yAxis = "Number of cluster groups";
		this.plotHistogram(Utils.ConvertArraylistToDoubleArray(peptideCounts), "Peptide Counts", xAxis, yAxis, title, peptideHistoName);
		
		String proteinHistoName = this.outputFilePrefix + ".proteins.png";
		title = "Histogram of clusters groups by # proteins";
		xAxis = "Number of proteins in cluster group";
		yAxis = "Number of cluster groups";
		this.plotHistogram(Utils.ConvertArraylistToDoubleArray(proteinCounts), 
				"Protein Counts", xAxis, yAxis, title, proteinHistoName);
		
		String locusHistoName = this.outputFilePrefix + ".locii.png";
		title = "Histogram of clusters groups by # locii";
		xAxis = "Number of locii in cluster group";
		yAxis = "Number of cluster groups";
		this.plotHistogram(Utils.ConvertArraylistToDoubleArray(locusCounts), 
				"Locus Counts", xAxis, yAxis, title, locusHistoName);
	}
	
	private void plotHistogram(double[] dataPoints, String seriesName, String xAxis, String yAxis,
			String title, String outputFileName) {
		HistogramDataset ScoreHisto = new HistogramDataset();
		// Each series is divided into 200 equal-width bins spanning its range.
		ScoreHisto.addSeries(seriesName, dataPoints, 200);
		// The three booleans turn the legend on and turn tooltips and URLs off.
		JFreeChart Chart = ChartFactory.createHistogram(title, xAxis, yAxis, ScoreHisto,
				PlotOrientation.VERTICAL,true,false,false);
		// Each chart is rendered as a 1000 by 1000 pixel image.
		BufferedImage Image = Chart.createBufferedImage(1000, 1000);
		System.out.println("Created histo..." + outputFileName);
		try {
			ImageIO.write(Image, "png", new File(outputFileName));
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

}
