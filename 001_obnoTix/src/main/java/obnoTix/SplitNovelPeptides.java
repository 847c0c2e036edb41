/*
 * Splits Inspect search results into two output files by the IsNovel flag of each annotation, and
 * writes the same header line to both files. main checks the flags, builds the splitter with the
 * input, known and novel paths, applies the optional debug and histogram settings, then calls Run.
 * Run opens both writers first, loads all annotations, writes each one to the matching file in
 * input order, and closes the writers. When a histogram path is set, Run also sorts each
 * DeltaKnown value into a bucket, prints per-group means and counts, and draws both groups' scores
 * as a PNG histogram.
 */
package obnoTix;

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
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.statistics.HistogramDataset;

public class SplitNovelPeptides
{
	public static final String UsageInfo = "obnoTix.SplitNovelPeptides, version 2013.01.07\n" +
		"This program splits novel and known peptides into to files.  Assumes " +
		"that DetermineNovelty has already been run so that the IsNovel field is\n" +
		"populated\n" +
		"[REQUIRED]\n" +
		" -r [FILE] An Inspect results file (post PValue.py)\n" +
		" -n [FILE] An output file name for the novel peptides\n" +
		" -k [FILE] An output file name for the known peptides\n" +
		"[OPTIONAL]\n" + 
		" -d Run in debug mode\n" +
		" -h [FILE] Create a histogram of known versus novel deltaknown score\n";

	
	private String InputFileName = null;
	private String KnownOutputFile = null;
	private String NovelOutputFile = null;
	private boolean Debug = false;
	/**
	 * Path for the histogram PNG. The default, null, turns off score collection, the printed
	 * statistics and the chart in Run.
	 */
	private String HistogramFile = null;
	
	/**
	 * Arguments go in the order input, known, novel. main passes the -k path second and the -n
	 * path third, so swapping them swaps the two outputs.
	 */
	public SplitNovelPeptides(String InputFile, String KnownFile, String NovelFile)
	{
		InputFileName = InputFile;
		KnownOutputFile = KnownFile;
		NovelOutputFile = NovelFile;
	}

	public void Run()
	{
		FileWriter KnownFile = null;
		FileWriter NovelFile = null;
		
		// Both writers are opened and given the header before any annotations are read. An output
		// path that can't be written therefore ends the program with status -1 before the input is
		// loaded.
		try {
			KnownFile = new FileWriter(KnownOutputFile);
			NovelFile = new FileWriter(NovelOutputFile);
			KnownFile.write(InspectAnnotation.SplicedHeaderLineDefault);
			NovelFile.write(InspectAnnotation.SplicedHeaderLineDefault);
		} catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		
		ArrayList NovelScores = null;
		ArrayList KnownScores = null;
		double NovelMean = 0.0;
		double KnownMean = 0.0;
		int NovelInfinityCount = 0;
		int KnownInfinityCount = 0;
		int NovelZeroCount = 0;
		int KnownZeroCount = 0;
		if(HistogramFile != null)
		{
			NovelScores = new ArrayList();
			KnownScores = new ArrayList();
		}
		
		InspectAnnotation[] Anns = InspectAnnotation.LoadInspectResultsFile(InputFileName);
		
		System.out.println("Loaded " + Anns.length + " annotations");

		for(int i=0; i<Anns.length; i++)
		{
			if (Anns[i].IsNovel)
			{
				if(HistogramFile != null)
				{
					// DeltaKnown is sorted three ways. A finite non-zero value is kept and summed.
					// Exactly 0.0 is only counted as a zero. Anything else, meaning positive
					// infinity or NaN (which fails both tests), is counted as having no value. For
					// example, 2.5 is kept, 0.0 raises the zero count, and infinity raises the
					// infinity count.
					if(Anns[i].DeltaKnown < Double.POSITIVE_INFINITY && Anns[i].DeltaKnown != 0.0)
					{
						NovelScores.add(new Double(Anns[i].DeltaKnown));
						NovelMean += Anns[i].DeltaKnown;
					}else if(Anns[i].DeltaKnown == 0.0)
					{
						NovelZeroCount++;
					}else{
						NovelInfinityCount++;
					}
				}
				
				try {
					NovelFile.write(Anns[i].toString()+"\n");
				} catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
			}else{
				if(HistogramFile != null)
				{
					if(Anns[i].DeltaKnown < Double.POSITIVE_INFINITY && Anns[i].DeltaKnown != 0.0)
					{
						KnownScores.add(new Double(Anns[i].DeltaKnown));
						KnownMean += Anns[i].DeltaKnown;
					}else if(Anns[i].DeltaKnown == 0.0)
					{
						KnownZeroCount++;
					}else{
						KnownInfinityCount++;
					}
				}				
				try {
					KnownFile.write(Anns[i].toString()+"\n");
				} catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
			}
		}
		
		try {
			KnownFile.close();
			NovelFile.close();
		} catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		
		// Score statistics are only collected when a histogram is requested
		if(HistogramFile != null)
		{
			// The means cover only the kept finite non-zero scores, so zero and infinite entries
			// don't affect them. For example, kept scores 1.0 and 3.0 give a mean of 2.0.
			NovelMean /= (double)NovelScores.size();
			KnownMean /= (double)KnownScores.size();
			System.out.println("NovelMean: " + NovelMean);
			System.out.println("KnownMean: " + KnownMean);
			System.out.println("Total Novel Entries: " + NovelScores.size());
			System.out.println("Total Known Entries: " + KnownScores.size());
			System.out.println("Novels with no DK: " + NovelInfinityCount);
			System.out.println("Knowns with no DK: " + KnownInfinityCount);
			System.out.println("Novels with 0 DK: " + NovelZeroCount);
			System.out.println("Knowns with 0 DK: " + KnownZeroCount);
		}
		
		if(HistogramFile != null)
		{
			HistogramDataset ScoreHisto = new HistogramDataset();
			// A series is added only for a group that has kept scores, and each series is split
			// into 1000 bins.
			if(KnownScores.size() > 0)
			{
				ScoreHisto.addSeries("KnownPeptides", Utils.ConvertArraylistToDoubleArray(KnownScores), 1000);
			}
			if(NovelScores.size() > 0) ScoreHisto.addSeries("NovelPeptides", Utils.ConvertArraylistToDoubleArray(NovelScores), 1000);
			JFreeChart Chart = ChartFactory.createHistogram("Score Histogram(" + KnownScores.size() + " Known, " + NovelScores.size() + " Novel)", "Score", "Counts", ScoreHisto,
															PlotOrientation.VERTICAL, true, false, false);
			// The chart is drawn to a 1000 by 1000 pixel image. A failure writing the PNG is
			// printed to stderr but, unlike the file writes above, does not end the program.
			BufferedImage Image = Chart.createBufferedImage(1000,1000);
			System.out.println("Created histo..." + HistogramFile);
			try {
				ImageIO.write(Image, "png",new File(HistogramFile));
			} catch (Exception E) {
				System.err.println(E.getMessage());
			}
		}
	}
	
	public static void main(String[] args)
	{
		// options and values are parallel arrays. The true entries line up with the flags that
		// take a [FILE] argument in UsageInfo, and -d is the only flag without one.
		String[] options = new String[]{"-r", "-n", "-k", "-d", "-h"};
		boolean[] values = new boolean[]{true, true, true, false, true};
		
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		
		if(!CommandLineArgs.containsKey("-r") ||
		   !CommandLineArgs.containsKey("-n") ||
		   !CommandLineArgs.containsKey("-k"))
		{
			System.err.println("ERROR: Missing arguments!");
			System.out.println(UsageInfo);
			System.exit(-1);
		}
		
		
		String InputFile = (String)CommandLineArgs.get("-r");
		String KnownFile = (String)CommandLineArgs.get("-k");
		String NovelFile = (String)CommandLineArgs.get("-n");
		
		// Only the input path is checked here. The output paths are first tested when Run tries to
		// open them.
		if(!Utils.IsFile(InputFile))
		{
			System.err.println("ERROR: Invalid input file name '" + InputFile + "'!");
			System.out.println(UsageInfo);
			System.exit(-1);
		}
		
		SplitNovelPeptides splitter = new SplitNovelPeptides(InputFile, KnownFile, NovelFile);
		
		if(CommandLineArgs.containsKey("-d"))
		{
			splitter.Debug = true;
		}
		
		if(CommandLineArgs.containsKey("-h"))
		{
			splitter.HistogramFile = (String)CommandLineArgs.get("-h");
		}
		
		splitter.Run();
	}
}
