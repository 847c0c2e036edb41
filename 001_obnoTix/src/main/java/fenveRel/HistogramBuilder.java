/*
 * Computes the mass difference for every ordered pair of 21 amino-acid letters, prints a tally of
 * those differences, and renders them as a PNG histogram. main reads the -w output path, fills a
 * 441-entry delta array and an offset count array, then passes the deltas as one named series to
 * DrawHistogram, which builds a JFreeChart histogram and writes the image.
 */
package fenveRel;

import basicUtils.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.statistics.HistogramDataset;

/**
 * Builds a histogram of the mass deltas between pairs of amino acids.
 */
public class HistogramBuilder {

	public static String usageInfo = "fenveRel.HistogramBuilder\nBuilds a histogram of the mutation mass deltas\nUsage: java -jar HistogramBuilder\n-w [FILE] Output file to write .png to\n";

	/**
	 * seriesData and seriesNames are parallel lists, so entry i must be a double[] named by entry
	 * i of seriesNames; each series is split into 200 bins. Returns false only when writing the
	 * PNG throws.
	 */
	public static boolean DrawHistogram(String outputFile,String title,String xAxisTitle,ArrayList seriesData,ArrayList seriesNames) {
		HistogramDataset ScoreHisto = new HistogramDataset();
		for(int i = 0; i < seriesData.size(); i++) {
			double[] currSeries = (double[])seriesData.get(i);
			String currName = (String)seriesNames.get(i);
			ScoreHisto.addSeries(currName, currSeries,200);
		}
		JFreeChart Chart = ChartFactory.createHistogram(title,xAxisTitle,"Counts",ScoreHisto,PlotOrientation.VERTICAL,true,false,false);
		BufferedImage Image = Chart.createBufferedImage(1000,1000);
		System.out.println("Created histo..." + outputFile);
		try {
			ImageIO.write(Image,"png",new File(outputFile));
			return true;
		}
		catch(Exception E) {
			System.err.println(E.getMessage());
			return false;
		}
	}

	public static void main(String[] args) {
		String[] options = {"-w"};
		boolean[] values = {true};
		Hashtable commandLineArgs = Utils.ParseCommandLine(args,options,values);
		if(!commandLineArgs.containsKey("-w")) {
			System.err.println("ERROR: Missing output file!!");
			System.out.println(usageInfo);
			System.exit(-1);	
		}
		String outputFileName = (String)commandLineArgs.get("-w");
		ArrayList seriesData = new ArrayList();
		ArrayList seriesNames = new ArrayList();
		seriesNames.add("Mutation Deltas");
		// 21 letters paired with each of 21 letters, including itself, gives 21*21 = 441 ordered
		// pairs.
		double[] massDeltas = new double[441];
		int[] counts = new int[400];
		String AAs = "ACDEFGHIKLMNOPQRSTVWY";
		for(int strIndex=0; strIndex<AAs.length(); strIndex++) {
			// The letter's offset from 'A' indexes the mass table; for example, 'C' gives 2.
			int arrayIndex = AAs.charAt(strIndex)-'A';
			// Masses are cut to whole daltons, so each delta is an integer that maps straight to a
			// count slot.
			double mass1 = (int)Utils.AAMasses[arrayIndex];
			for(int strIndex2=0; strIndex2<AAs.length(); strIndex2++) {
				int arrayIndex2 = AAs.charAt(strIndex2)-'A';
				double mass2 =(int) Utils.AAMasses[arrayIndex2];
				// The pair slot is row*21+column; for example, 'C' (position 1) against 'D'
				// (position 2) lands at 23.
				massDeltas[strIndex*21+strIndex2]=mass1-mass2;
				System.out.println(mass1-mass2);
				// counts are offset by 200 so negative deltas map to valid indices
				counts[(int)(mass1-mass2)+200]++;
			}
		}
		for(int i=0; i<counts.length; i++) {
			// Subtracting the 200 offset turns slot i back into its delta in daltons.
			System.out.println((i-200) + " Da : " + counts[i]);
		}
		seriesData.add(massDeltas);
		HistogramBuilder.DrawHistogram(outputFileName,"Mutation Delta Histogram","Mass Delta (Da)",seriesData,seriesNames);
	}
}
