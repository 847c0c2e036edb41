/*
 * Reads events produced by EventFinder, scores each one in the chosen mode and labels it decoy or
 * target, then writes a PNG histogram of both score sets and a second PNG plotting cumulative
 * target counts against cumulative decoy counts. A label is decoy when the event's refined feature
 * is a decoy protein, or when none of its supporting peptides has a best Inspect annotation on a
 * non-decoy protein. main parses the options, sets the optional threshold and event-file names,
 * and calls GeneratePlot. GeneratePlot loads the peptide hash before populateData, because
 * DetermineIfFalse reads it, and plotROC runs last and replaces the shared score arrays with
 * sorted copies.
 */
package ralreVel;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.FastScatterPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.ui.ApplicationFrame;

import obnoTix.EventFinder;
import obnoTix.EventFinder.Event;
import obnoTix.GenomicLocator;

public class PlotDecoyEvents {
	enum EventScoreMode { NumPeptides, eFDR, BestPepFDR, NumPeptidesFiltered };
	public static String UsageInfo = "obnoTix.PlotDecoyEvents version 09272010\n" +
									 "Creates a png file of the derived peptideFDR versus the empirical peptide FDR.\n" + 
									 "[REQUIRED]\n" +
									 " -r [FILE] File containing Events from EventFinder\n" +
									 " -i [DIR] Directory containing pvalued results\n" +
									 " -m [NUM] Event scoring mode; 0: eFDR, 1: #peptides, 2: best peptide FDR, 3: eFDR with 2 or more peptides\n" + 
									 " -w [FILE] Output file to write image to\n" +
									 "[OPTIONAL]\n" +
									 " -p [NUM] Score cutoff to report events\n";
	/**
	 * Scores of events DetermineIfFalse labels decoy; filled by populateData, then sorted in place
	 * by plotROC.
	 */
	private double decoyDataPoints[];
	private double targetDataPoints[];
	/**
	 * Maps a peptide string, without flanking residues, to its best InspectAnnotation; it must be
	 * loaded before DetermineIfFalse runs.
	 */
	private Hashtable peptideHash;
	private String outputFile;
	private String resultsFile;
	private EventScoreMode m;
	/**
	 * Left at 0.0 unless main reads -p; it is used by the NumPeptidesFiltered filter and by the
	 * selection of events to write.
	 */
	private double scoreThreshold;
	/**
	 * Stays null unless -p is given, so the filtered decoy and target event files are only written
	 * in that case.
	 */
	private String decoyEventsFile=null;
	private String targetEventsFile=null;
	private String inputFile;
	private boolean Debug=false;
	
	/**
	 * The threshold and event-file fields are not set here; main assigns them directly after
	 * construction.
	 */
	public PlotDecoyEvents(String inputFile,
		 			   	   String outputFile,
		 			   	   String resultFile,
		 			   	   EventScoreMode m) {
		this.outputFile=outputFile;
		this.inputFile=inputFile;
		this.resultsFile=resultFile;
		this.m=m;
	}
	/**
	 * Both series go into 200 bins. The chart title reports how many scores were labelled true and
	 * how many false.
	 */
	private void GeneratePlot() {
		populatePeptideHash();
		populateData();

		HistogramDataset ScoreHisto = new HistogramDataset();
		
		ScoreHisto.addSeries("IncorrectLabels", decoyDataPoints, 200);
		ScoreHisto.addSeries("CorrectLabels", targetDataPoints, 200);
		
		JFreeChart Chart = ChartFactory.createHistogram("Score Histogram("+targetDataPoints.length+" True, "+decoyDataPoints.length+" False)", 
													    "Score",
													    "Counts",
													    ScoreHisto,
													    PlotOrientation.VERTICAL,
													    true,
													    false,
													    false);
		
		// if the score metric is #peptides, print the #true and #false counted in each score bin
		if (m==EventScoreMode.NumPeptides || m==EventScoreMode.NumPeptidesFiltered) {
			// Peptide-count table: a score is truncated to an int bin and capped at 24, so an
			// event with 30 peptides lands in the last row. Each printed row gives the bin, then
			// the true count, then the false count.
			int Counts[][]=new int[25][2];
			for (int i=0; i<targetDataPoints.length; i++) {
				int Bin=Math.min(Counts.length-1,(int)targetDataPoints[i]);
				Counts[Bin][0]++;
			}
			for (int i=0; i<decoyDataPoints.length; i++) {
				int Bin=Math.min(Counts.length-1,(int)decoyDataPoints[i]);
				Counts[Bin][1]++;
			}
			for (int i=0; i<Counts.length; i++) {
				System.out.println(i+" "+Counts[i][0]+" "+Counts[i][1]);
			}
		}
		
		BufferedImage Image=Chart.createBufferedImage(1000, 1000);
		String ScoreFileName=outputFile;
		System.out.println("Created histo..."+ScoreFileName);
		// If the histogram cannot be written, the message is printed and the curve plot is
		// skipped.
		try {ImageIO.write(Image, "png", new File(ScoreFileName));} catch (Exception E) { System.err.println(E.getMessage());return;}

		// plot the roc
		plotROC();		
	}
	/**
	 * Builds one point per distinct decoy score: X counts decoys reached, Y counts targets scoring
	 * at least as well. Both arrays are sorted ascending first, so each mode can sweep them with a
	 * single index into the targets.
	 */
	private void plotROC() {
		ArrayList tempDataX=new ArrayList();
		ArrayList tempDataY=new ArrayList();
		
		decoyDataPoints=Utils.SortDoubleArrayIncreasing(decoyDataPoints);
		targetDataPoints=Utils.SortDoubleArrayIncreasing(targetDataPoints);
		
		int TargetCount=0;
		int TargetIndex=0;
		boolean LocalDebug=false;
		// A lower best-peptide FDR is better, so the sweep walks upward. A run of tied decoys is
		// collapsed to its last element, so X=i counts the decoys before it, ties included. For
		// example, decoys [0.01, 0.02, 0.02] give points at X=0 and X=2, each with the targets at
		// or below that score.
		if (m==EventScoreMode.BestPepFDR) { 
			for (int i=0; i<decoyDataPoints.length; i++) {
				if (i<decoyDataPoints.length-1 && decoyDataPoints[i]==decoyDataPoints[i+1]) continue;
				// TargetIndex never moves back, so TargetCount is cumulative across decoy steps
				// and each target is counted once.
				while (TargetIndex<targetDataPoints.length && targetDataPoints[TargetIndex]<=decoyDataPoints[i]) { TargetCount++; TargetIndex++; }
				tempDataX.add(new Float(i));
				tempDataY.add(new Float(TargetCount));
				System.out.println(i+" "+TargetCount+" "+decoyDataPoints[i]+" "+(double)i/(double)TargetCount);
			}
		} else {
			// In the other modes a higher score is better, so both arrays are walked from the top.
			// With no targets TargetIndex starts at -1, and every point gets Y=0.
			TargetIndex=targetDataPoints.length-1;
			for (int i=decoyDataPoints.length-1; i>=0; i--) {
				if (LocalDebug) {System.out.println("DECOY["+i+"]: "+decoyDataPoints[i]);}
				if (LocalDebug) {System.out.println("TARGET["+TargetIndex+"]: "+targetDataPoints[TargetIndex]);}
				// Runs of equal decoy scores are collapsed to their first element, so ties yield
				// one point; X then counts the other decoys at or above this score (its ties
				// included), e.g. 10 decoys with i=7 give X=2.
				if (i>0 && decoyDataPoints[i]==decoyDataPoints[i-1]) continue;
				while (TargetIndex>=0 && targetDataPoints[TargetIndex]>=decoyDataPoints[i]) { 
					TargetCount++; 
					TargetIndex--; 
					if (LocalDebug) {System.out.println("added that target since it is larger than decoy!");}
					if (LocalDebug) {System.out.println("TARGET["+TargetIndex+"]: "+targetDataPoints[TargetIndex]);}
				}
				if (LocalDebug) {System.out.println("Adding new coord ("+i+","+TargetCount+")");Utils.WaitForEnter();}
				tempDataX.add(new Float(decoyDataPoints.length-i-1));
				tempDataY.add(new Float(TargetCount));
				// Each printed row gives X, Y, the decoy score and the ratio X/Y for that cutoff.
				System.out.println((decoyDataPoints.length-i-1)+" "+TargetCount+" "+decoyDataPoints[i]+" "+(double)(decoyDataPoints.length-i-1)/(double)TargetCount);
			}
		}
 
		float dataPoints[][]=new float[2][tempDataX.size()];
		for (int i=0; i<dataPoints[0].length; i++) { dataPoints[0][i]=((Float)tempDataX.get(i)).floatValue(); dataPoints[1][i]=((Float)tempDataY.get(i)).floatValue(); }
		
		new ApplicationFrame(dataPoints[0].length+" data points");

        NumberAxis domainAxis = new NumberAxis("False Events");
        domainAxis.setAutoRangeIncludesZero(false);  // override default
        NumberAxis rangeAxis = new NumberAxis("True Events");
        rangeAxis.setAutoRangeIncludesZero(false);  // override default

        FastScatterPlot plot = new FastScatterPlot(dataPoints, domainAxis, rangeAxis);

		JFreeChart chart = new JFreeChart(dataPoints[0].length+
											" data points in "+m+
											" mode",
											plot);
		BufferedImage Image=chart.createBufferedImage(1000, 1000);

		// The curve is written next to the histogram, under the name Utils.GetFileNameNoExtension
		// gives for outputFile followed by _ROC.png.
		String FileName=Utils.GetFileNameNoExtension(outputFile);
		String ScoreFileName=FileName+"_ROC.png";
		System.out.println("Created dot plot..."+ScoreFileName);
		try {ImageIO.write(Image, "png", new File(ScoreFileName));} catch (Exception E) { System.err.println(E.getMessage());return;}
	}
	private void populatePeptideHash() {
		peptideHash=InspectAnnotation.LoadInspectResultsFileToPeptideHash(resultsFile);
	}
	private void populateData() {
		ArrayList TrueScores=new ArrayList();
		ArrayList FalseScores=new ArrayList();
		ArrayList FilteredTrueEvents=new ArrayList();
		ArrayList FilteredDecoyEvents=new ArrayList();
		boolean isFalse;
		System.out.println("Loading events from "+inputFile);
		// Score is taken before the filter below. In NumPeptidesFiltered mode an event is then
		// dropped entirely when its Prob is below scoreThreshold, which is 0.0 without -p.
		Event events[]=(Event[])EventFinder.Event.LoadEventsFromFile(inputFile);
		System.out.println("Loaded "+events.length+" events to consider...");
		double Score;
		for (int j=0; j<events.length; j++) {
			Score=GetScore(events[j]);
			if (m==EventScoreMode.NumPeptidesFiltered && events[j].Prob<scoreThreshold) continue;
			isFalse=DetermineIfFalse(events[j]);
			// Selection for the output files: eFDR and NumPeptides keep scores at or above the
			// threshold, and BestPepFDR keeps scores at or below it because lower is better there.
			if (decoyEventsFile!=null && (m==EventScoreMode.eFDR&&Score>=scoreThreshold || 
										  m==EventScoreMode.BestPepFDR&&Score<=scoreThreshold ||
										  m==EventScoreMode.NumPeptides&&Score>=scoreThreshold)) { 
				if (isFalse) FilteredDecoyEvents.add(events[j]);
				else FilteredTrueEvents.add(events[j]);
			}
			if (Debug) {System.out.println("Score: "+Score);System.out.println("isFalse: "+isFalse);events[j].DebugPrint();Utils.WaitForEnter();}
			if (isFalse) FalseScores.add(new Double(Score));
			else TrueScores.add(new Double(Score));
		}
		// Every event that survives the filter lands in exactly one of the two arrays, whether or
		// not it was selected for writing.
		decoyDataPoints=Utils.ConvertArraylistToDoubleArray(FalseScores);
		targetDataPoints=Utils.ConvertArraylistToDoubleArray(TrueScores);
		// A file is only created when at least one event was selected for it. Each event is
		// written as one line of CreateFileString.
		if (decoyEventsFile!=null && FilteredDecoyEvents.size()>0) {
			System.out.println("Writing "+FilteredDecoyEvents.size()+" decoy events to "+decoyEventsFile+"!");
			Event currE;
			FileWriter f=null;
			try { f=new FileWriter(decoyEventsFile); } catch (IOException E) {E.printStackTrace();}
			for (int i=0; i<FilteredDecoyEvents.size(); i++) {
				currE=(Event)FilteredDecoyEvents.get(i);
				try { f.write(currE.CreateFileString()+"\n"); } catch (IOException E) {E.printStackTrace();}
			}
			try { f.close(); } catch (IOException E) {E.printStackTrace();}
		}
		if (targetEventsFile!=null && FilteredTrueEvents.size()>0) {
			System.out.println("Writing "+FilteredTrueEvents.size()+" target events to "+targetEventsFile+"!");
			Event currE;
			double TotalPeptides=0;
			FileWriter f=null;
			try { f=new FileWriter(targetEventsFile); } catch (IOException E) {E.printStackTrace();}
			for (int i=0; i<FilteredTrueEvents.size(); i++) {
				currE=(Event)FilteredTrueEvents.get(i);
				TotalPeptides+=currE.getSupportingLocations().size();
				try { f.write(currE.CreateFileString()+"\n"); } catch (IOException E) {E.printStackTrace();}
			}
			try { f.close(); } catch (IOException E) {E.printStackTrace();}
			
			// Mean supporting locations per written target event; events with 2, 3 and 7 locations
			// give 4.0.
			System.out.println("average peps/event = "+(TotalPeptides/(double)FilteredTrueEvents.size()));
		}
	}
	/**
	 * Returns true (decoy) at once when the refined feature is a decoy protein. Otherwise it
	 * returns false at the first supporting peptide whose best annotation is on a non-decoy
	 * protein. An event with no supporting locations, or none matching, is therefore labelled
	 * decoy.
	 */
	private boolean DetermineIfFalse(Event e) {
		if (Utils.IsDecoyProtein(e.RefinedFeature)) return true;
		
		if (Debug) {
			System.out.println("this event is on the forward strand, see if it has any target peptide matches!");
			e.DebugPrint();
		}
		
		Object currLoc[];
		String pep;
		InspectAnnotation bestAnn;
		
		for (int i=0; i<e.getSupportingLocations().size(); i++) {
			currLoc=(Object[])e.getSupportingLocations().get(i);
			pep=(String)currLoc[GenomicLocator.GenomicColumns.Peptide];
			// Drops two characters at each end when a dot is present, so "K.PEPTIDE.R" becomes
			// "PEPTIDE", the form used as the key of peptideHash.
			if (pep.indexOf('.')>=0) pep=pep.substring(2,pep.length()-2);	// strip the flanking residues
			  
			bestAnn=(InspectAnnotation)peptideHash.get(pep);
			
			if (Debug) { 
				System.out.println(pep);
				bestAnn.DebugPrint();
			} 
			
			if (!Utils.IsDecoyProtein(bestAnn.ProteinName)) {
				if (Debug) {System.out.println("This annotation is a ture peptide: "+pep);Utils.WaitForEnter();}
				return false;
			}
		}
		if (Debug) {System.out.println("this event has no true peptides!");Utils.WaitForEnter();}
		return true;
	}
	/**
	 * eFDR uses the event's Prob, and the two peptide modes use its number of supporting
	 * locations. BestPepFDR takes the minimum BestLocalFDR over the locations, which is
	 * Double.MAX_VALUE when there are none. NEGATIVE_INFINITY is the fallback for any other mode.
	 */
	private double GetScore(Event e) {
		if (m==EventScoreMode.eFDR) return e.Prob;
		if (m==EventScoreMode.NumPeptides || m==EventScoreMode.NumPeptidesFiltered) return e.getSupportingLocations().size();
		if (m==EventScoreMode.BestPepFDR) {
			double bestFDR=Double.MAX_VALUE;
			double currFDR;
			Object currLoc[];
			for (int i=0; i<e.getSupportingLocations().size(); i++) {
				currLoc=(Object[])e.getSupportingLocations().get(i);
				currFDR=((Double)currLoc[GenomicLocator.GenomicColumns.BestLocalFDR]).doubleValue();
				if (currFDR<bestFDR) bestFDR=currFDR;
			}
			return bestFDR;
		}
		return Double.NEGATIVE_INFINITY;
	}
	public static void main(String args[]) {
		// All five options take a value. -r, -w, -m and -i are required, and -p is optional.
		String options[]={"-r","-w","-m","-i","-p"};
		boolean values[]={true,true,true,true,true};
		Hashtable CommandLineArgs=Utils.ParseCommandLine(args,options,values);
		if (!CommandLineArgs.containsKey("-r")||!CommandLineArgs.containsKey("-w")||!CommandLineArgs.containsKey("-m")||!CommandLineArgs.containsKey("-i")) {
			System.err.println("ERROR: Must specify an input file, score mode, and output file!");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		String InputFile=(String)CommandLineArgs.get("-r");
		String OutputFile=(String)CommandLineArgs.get("-w");
		String ResultFile=(String)CommandLineArgs.get("-i");
		int ScoreMode=Integer.parseInt((String)CommandLineArgs.get("-m"));
		EventScoreMode m=null;
		// Maps -m as in UsageInfo: 0 is eFDR, 1 NumPeptides, 2 BestPepFDR and 3
		// NumPeptidesFiltered.
		if (ScoreMode==0) m=EventScoreMode.eFDR;
		else if (ScoreMode==1) m=EventScoreMode.NumPeptides;
		else if (ScoreMode==2) m=EventScoreMode.BestPepFDR;
		else if (ScoreMode==3) m=EventScoreMode.NumPeptidesFiltered;
		else {
			System.err.println("ERROR: Invalid score mode 'ScoreMode', must be 0, 1, 2, or 3");
			System.err.println(UsageInfo);
			System.exit(-1);
		}
		PlotDecoyEvents p = new PlotDecoyEvents(InputFile,OutputFile,ResultFile,m);
		// -p sets the threshold and also names the two event files, built from the output file's
		// base name with _decoyEvents.txt and _targetEvents.txt.
		if (CommandLineArgs.containsKey("-p")) { 
			p.scoreThreshold=Double.parseDouble((String)CommandLineArgs.get("-p"));
			String outputBase=Utils.GetFileNameNoExtension(OutputFile);
			p.decoyEventsFile=outputBase+"_decoyEvents.txt";
			p.targetEventsFile=outputBase+"_targetEvents.txt";
		}
		p.GeneratePlot();		
	}
}
