package ralreVel;

import basicUtils.Utils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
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

import obnoTix.GenomicLocator.GenomicColumns;

/*=============================================================================
 * Purpose: Loads and plots a "discovery" curve (x=cumulative # spectra,
 *          y=# unique peptides, y=# locations (if requested))
 *          Input file is a "PATH/.../Clustered.20.fil file"
 *          
 *          Plots # peptides and # locations found across the spectra
 */

//BEGIN CLASS
public class NovelPeptideDiscoveryCurvePlotter {
    //global variables
    private static String UsageInfo = "ralreVel.NovelPeptideDiscoveryCurvePlotter v2011.07.18\n"+
    "Plots the discovery curve of novel peptides( and locations)\n"+ 
    "[REQUIRED]:\n"+
    " -r [FILE/DIR] Input file or directory with novel peptide locations\n"+
    " -w [FILE] Output file (png format)\n"+
    "[OPTIONAL]:\n"+ 
    " -l Also plot locations on same image\n";
    private String PlotFile;
    private String[] InputFiles;
    /**
     * Indexed like InputFiles after sorting: cumulative unique peptide count after reading file i.
     */
    private int[] DiscoveryCurveCounts;
    /**
     * Spectra contributed by file i; the plot's x value is the running sum, e.g. 20826, 60826,
     * 80826 for a first file, a two-file input, then a typical file.
     */
    private int[] specCounts;
    /**
     * Running total of LocationCount, added only the first time each unmodified peptide appears.
     */
    private int[] LocationCounts;
    private boolean plotLocations = false;
    
    public NovelPeptideDiscoveryCurvePlotter(String InputDir,String OutputFile,boolean plotLocs) {
        //Initialize
        if(Utils.IsDir(InputDir)) {
            //Load the list of files
            InputFiles = Utils.ListDir(InputDir);
            PlotFile = OutputFile;
        } else {
            //Singular file
            InputFiles = new String[1];
            InputFiles[0] = InputDir;
            PlotFile = OutputFile;
        } //end if
        plotLocations = plotLocs;
    } //end constructor
    
    /**
    *Purpose: Populate the count arrays to be used for plotting
    *@Param: NONE
    *@Return: NONE
    */
    private void PopulateHashes() {
        //initialize the arrays
        DiscoveryCurveCounts = new int[InputFiles.length];
        LocationCounts = new int[InputFiles.length];
        specCounts = new int[InputFiles.length];
        //sort the input files
        InputFiles = (String[]) Utils.SortIncreasingOrder(InputFiles);
        //keep track of found peptides
        HashSet CurrPeptides = new HashSet();
        int locCount = 0;
        //load each file one by one, keep track of unique peptides
        for(int i=0;i<InputFiles.length;i++) {
            //hard code spectra values. could be done dynamically...
            if(InputFiles[i].indexOf("Maize-Endosperm-10DAP_Clustered.20.fil")>=0) {
                //first file
                specCounts[i] = 20826;
            } else if((InputFiles[i].indexOf("Maize-Endosperm-10DAP")>=0)||(InputFiles[i].indexOf("Maize-Endosperm-12DAP")>=0)) {
                //file that spans 2 files
                specCounts[i] = 40000;
            } else {
                //typical file with 20k spectra
                specCounts[i] = 20000;
            }
            
            System.out.println("Loading peptides from "+InputFiles[i]+", "+specCounts[i]+" spectra");
            //load the genomic locations
            ArrayList Locations = GenomicColumns.LoadFromFile(InputFiles[i]);
            //save each peptide to the global list
            for(int j=0;j<Locations.size();j++) {
                Object[] currLoc = (Object[]) Locations.get(j);
                //get just the peptide sequence (no modifications)
                String CurrPeptide = Utils.GetUnModded((String)currLoc[GenomicColumns.Peptide]);
                //store the current peptide if it wasn't found before
                if(!CurrPeptides.contains(CurrPeptide)) {
                    CurrPeptides.add(CurrPeptide);
                    //current peptide is being added for the first time
                    locCount += (Integer)currLoc[GenomicColumns.LocationCount];
                } //end if
            } //end for j
            //save the current counts
            DiscoveryCurveCounts[i] = CurrPeptides.size();
            System.out.println(CurrPeptides.size()+" "+locCount);
            LocationCounts[i] = locCount;
        } //end for i
        
    } //end PopulateHashes()
    
    /**
    *Purpose: Plots discovery curve to file
    *@Param: NONE
    *@Return: NONE
    */
    private void PlotDiscoveryCurve() {
        //The series values
        String title = "Novel Peptide DiscoveryCurve ("+Utils.GetVersion()+")";
        // The frame is created but never shown or stored; the chart is only written to a file.
        new ApplicationFrame(title); //for display mode
        XYSeries series1 = new XYSeries("Peptides");
        XYSeries series2 = new XYSeries("Locations");
        int cumCount = 0;
        for(int i=0;i<DiscoveryCurveCounts.length;i++) {
            // The x coordinate is total spectra searched through file i, not the file index.
            cumCount += specCounts[i];
            series1.add(cumCount,DiscoveryCurveCounts[i]);
            if(plotLocations) {
                series2.add(cumCount,LocationCounts[i]);
            }
        }
        //The series collections to display in a chart
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series1);
        if(plotLocations) {
           dataset.addSeries(series2); 
        }
        //The JFreeChart object
        JFreeChart chart = ChartFactory.createXYLineChart(title,"Spectra","Counts",dataset,PlotOrientation.VERTICAL,true,true,false);
        //Set the background to look good
        chart.setBackgroundPaint(Color.white);
        XYPlot plot = (XYPlot)chart.getXYPlot();
        plot.setBackgroundPaint(Color.lightGray);
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        //Set color/style of each series
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        //Series 1: shapes only; series 2: lines only
        renderer.setSeriesLinesVisible(0, false);
        renderer.setSeriesShapesVisible(1, false);
        plot.setRenderer(renderer);
        //Define Y axis
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // Integer tick units are used because every y value is a count.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        //Save to file
        BufferedImage Image = chart.createBufferedImage(1000,1000);
        String ScoreFileName = PlotFile;
        System.out.println("Created discovery curve..."+ScoreFileName);
        try {
           // A write failure only prints a message; the program still exits normally.
           ImageIO.write(Image,"png",new File(ScoreFileName));
      } catch(Exception E) {
          System.err.println(E.getMessage());
      } //end catch
    } //end PlotDiscoveryCurve()

    //--------------------------------------------------
    // ____  _        _   _      __  __      _   _                 _     
    /// ___|| |_ __ _| |_(_) ___|  \/  | ___| |_| |__   ___   __| |___ 
    //\___ \| __/ _` | __| |/ __| |\/| |/ _ \ __| '_ \ / _ \ / _` / __|
    // ___) | || (_| | |_| | (__| |  | |  __/ |_| | | | (_) | (_| \__ \
    //|____/ \__\__,_|\__|_|\___|_|  |_|\___|\__|_| |_|\___/ \__,_|___/
    //---------------------------------------------------------------------------            
    /**
    *Purpose: Main static method
    *@Param: command line arguments
    *@Return: NONE
    */
    public static void main(String[] args) {
        //Build the input parsing option structures
        //Specify all required arguments first, then all optional arguments
        String[] options = {"-r","-w"}; //required
        // Both flags take a value; the optional -l flag is not listed, so only its presence is
        // tested below.
        boolean[] values = {true,true}; //required        
        
        //Parse the command line
        Hashtable CommandLineArgs = Utils.ParseCommandLine(args,options,values);
        //Process the required input
        if((!CommandLineArgs.containsKey("-r"))||(!CommandLineArgs.containsKey("-w"))) {
            //Input is missing some critical argument
            System.err.println("ERROR: Must specify an input file/directory and an output file!");
            System.err.println(UsageInfo);
            // Exits with status 0 even though this is an error.
            System.exit(0);
        } //end if
        //Validate the input path
        String InputDir = (String)CommandLineArgs.get("-r");
        if((!Utils.IsFile(InputDir))&&(!Utils.IsDir(InputDir))) {
            //problem loading file
            System.err.println("ERROR: Invalid file/directory path '"+InputDir+"'!");
            System.err.println(UsageInfo);
            System.exit(-1);
        } //end if
        String OutputDir = null;
        // Always true here, since a missing -w already ended the program above.
        if(CommandLineArgs.containsKey("-w")) {
            OutputDir = (String)CommandLineArgs.get("-w");
        } //end if
        boolean plotLocs = false;
        if(CommandLineArgs.containsKey("-l")) {
            plotLocs = true;
        }
        //Run the plotter
        NovelPeptideDiscoveryCurvePlotter p = new NovelPeptideDiscoveryCurvePlotter(InputDir,OutputDir,plotLocs);
        p.plot();
    } //end Main
    //----------------------------------------------------
    //----------------------------------------------------
    private void plot() {
        //initialize the count arrays
        PopulateHashes();
        //plot to file
        PlotDiscoveryCurve();
    } //end Plot()
    
}//END CLASS
