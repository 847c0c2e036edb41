/*
 * Builds a PNG histogram comparing first-place and second-place Inspect scores per spectrum across
 * one file or a directory of result files. The constructor resolves the input into a file list and
 * picks the score column from a 0/1 switch, exiting on bad input. GenerateHistogram loads the two
 * best scores of each spectrum, routes first-place scores to the correct series and second-place
 * scores to the incorrect series, then charts both with 200 bins. main checks the three required
 * options and runs the two steps in order.
 */
package basicUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.statistics.HistogramDataset;

public class PlotTargetDecoyScoreCurve {
	
	public static String UsageInfo = "basicUtils.PlotTargetDecoyScoreCurve version 09032010\n" +
	"Creates a png file of the distributions of decoy and target PSMs.  Only the best 2 peptides per spectrum are plotted\n" +
	"[REQUIRED]n" +
	" -r [FILE/DIR] Directory containing Inspect results with decoy matches\n" +
	" -w [FILE] Output file to write image to\n" +
	" -s [0/1] 0: use FScore, 1: use Spectral Probability\n";
	
	private String[] InputFiles;
	private String OutputFile;
	private boolean Debug = false;
	/**
	 * Column index passed to the Inspect loader and also compared in GenerateHistogram to decide
	 * whether scores are log-transformed.
	 */
	private int InspectColumn = -1;

	public PlotTargetDecoyScoreCurve(String InputDir, String OutputFile, int ScoreVal) {
		
		// Check arguments
		if (Utils.IsFile(InputDir)) {
			this.InputFiles = new String[1];
			this.InputFiles[0] = InputDir;
		}
		else if (Utils.IsDir(InputDir)) {
			// A directory is taken as a list of result files, each loaded separately in
			// GenerateHistogram.
			this.InputFiles = Utils.ListDir(InputDir);
		}
		else {
			System.err.println("ERROR: Invalid input file or directory '" + InputDir + "'!");
			System.err.println(UsageInfo);
			System.exit(-1);
		}
		this.OutputFile = OutputFile;
		if (ScoreVal == 0) {
			this.InspectColumn = InspectAnnotation.InspectColumns.FScore;
		}
		else if (ScoreVal == 1) {
			this.InspectColumn = InspectAnnotation.InspectColumns.SpecProb;
		}
		else {
			System.err.println("ERROR: Invalid score type '" + ScoreVal + "'!");
			System.err.println(UsageInfo);
			System.exit(-1);
		}
		
	}
	
	public void GenerateHistogram() {
		
		// Combine the first and second place labels into 2 separate distributions
		ArrayList TrueScores = new ArrayList();
		ArrayList FalseScores = new ArrayList();
		for (int i=0; i<InputFiles.length; i++) {
			System.out.println("Loading results from " + InputFiles[i]);
			// Each value in the table is a double array whose index 0 is the best score and index
			// 1 the second-best score for one spectrum.
			Hashtable ScoreHash = InspectAnnotation.LoadInspectScoresTwoVotes(InputFiles[i], this.InspectColumn);
			Object[] Scores = ScoreHash.values().toArray();
			for (int j=0; j<Scores.length; j++) {
				double[] CurrScores = (double[])Scores[j];
				
				// Add the first-place score
				if (CurrScores[0] == Double.NEGATIVE_INFINITY || CurrScores[0] == Double.POSITIVE_INFINITY) { }
				else {
					if (this.InspectColumn == InspectAnnotation.InspectColumns.SpecProb) {
						// Spectral probabilities are plotted as negative natural logs so smaller
						// probabilities appear further right, e.g. 1e-10 becomes about 23.03.
						TrueScores.add(new Double(-1.0*Math.log(CurrScores[0])));
					}
					else {
						TrueScores.add(new Double(CurrScores[0]));
					}
				}
				
				// Add the second-place score
				if (CurrScores[1] == Double.NEGATIVE_INFINITY || CurrScores[1] == Double.POSITIVE_INFINITY) { }
				else {
					if (this.InspectColumn == InspectAnnotation.InspectColumns.SpecProb) {
						FalseScores.add(new Double(-1.0*Math.log(CurrScores[1])));
					}
					else {
						FalseScores.add(new Double(CurrScores[1]));
					}
				}
				
			}
		}
		
		// Create histogram object
		HistogramDataset ScoreHisto = new HistogramDataset();
		// Both series are binned into 200 bins; the series names label first-place scores as
		// correct and second-place scores as incorrect.
		ScoreHisto.addSeries("IncorrectLabels", Utils.ConvertArraylistToDoubleArray(FalseScores), 200);
		ScoreHisto.addSeries("CorrectLabels", Utils.ConvertArraylistToDoubleArray(TrueScores), 200);
		
		JFreeChart Chart = ChartFactory.createHistogram("Score Histogram(" + TrueScores.size() + " True, " + FalseScores.size() + " False)", 
			"Score", "Counts", ScoreHisto, PlotOrientation.VERTICAL, true, false, false);
		BufferedImage Image = Chart.createBufferedImage(1000,1000);
		
		// Write image to file
		String ScoreFileName = this.OutputFile;
		System.out.println("Created histo..." + ScoreFileName);
		try {
			// A write failure only prints its message, so the program still ends normally without
			// an image.
			ImageIO.write(Image, "png", new File(ScoreFileName));
		}
		catch (Exception E) {
			System.err.println(E.getMessage());
		}
	}

	public static void main(String[] args) {
		
		String[] options = {"-r", "-w", "-s"};
		boolean[] values = {true, true, true};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w") || !CommandLineArgs.containsKey("-s")) {
			System.err.println("ERROR: Must specify an input file or directory, output file, and score type!");
			System.err.println(UsageInfo);
			// Exits with status 0 even though arguments are missing.
			System.exit(0);
		}
		String InputDir = (String)CommandLineArgs.get("-r");
		String OutputFile = (String)CommandLineArgs.get("-w");
		int ScoreVal = Integer.parseInt((String)CommandLineArgs.get("-s"));
		
		PlotTargetDecoyScoreCurve p = new PlotTargetDecoyScoreCurve(InputDir, OutputFile, ScoreVal);
		p.GenerateHistogram();
		
	}
	
}
