package basicUtils;

import errorUtils.ErrorThrower;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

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

//************************************************************************************#
//**** Class to choose proteins given the peptide annotations and scheme specified by the user
//***********************************************************************************#
public class ChooseProteins
{
	//************************************************************************************#
	//**** Usage info
	//************************************************************************************#
	public static String UsageInfo =
		"basicUtils.ChooseProteins version 1.31.2011\n"+
		"Counts peptides and reports protein counts in one of several ways:\n"+
		" 0. Parsimony : Greedily chooses proteins based on peptide count, each peptide only counts towards one protein\n"+
		" 1. Maximony : Chooses all proteins with more than 2 peptides, each peptide counts towards all proteins\n"+
		" 2. Score : Computes a probability of the protein being selected using lFDR\n"+
		" 3. Unique : Only reports proteins which have at least one unique peptide\n"+
		"[REQUIRED]:\n"+
		" -r [FILE/DIR] File or directory containing files of Inspect results\n"+
		" -t [NUM] this specifies the proteome trie file\n"+
		" -c [NUM] 0: Parsimony, 1: Maximony, 2: Score, 3: Unique\n"+
		" -m [NUM] if Maximony is used, this specifies the min number of peptides per protein\n"+
		" -s [NUM] if Score is used, this specificies the min probability of the protein\n"+
		"[OPTIONAL]:\n"+
		" -w [FILE] File to write tabulated results to\n"+
		" -f [FILE] Write selected proteins to FASTA file \n"+
		" -p [FILE] Draw the discovery curve of peptides and proteins\n"+
		" -d Run in debug mode\n"+
		" -g Report number of genes also\n";

	//************************************************************************************#
	//**** Global variables
	//************************************************************************************#

	private int Scheme=-1;                //Protein choosing scheme (see above)
	private String[] InputFiles=null;     //Array of input files
	private TrieDB Proteome=null;   //Trie char data to read locations from
	private String OutputFile=null;       //Output file to write results to
	private int MinPep=-1;				  //Are we using the maximony scheme, if so what is the min number of peptides needed to retain a protein
	private double MinProb=-1;			  //Are we using the score scheme, if so what is the min protein probability to retain a protein
	private boolean Debug=false;		  //just debugging

	private String PlotFile=null;		  //Draw the discovery curve
	private Hashtable Protein2Peptide;  //Hashtable to map proteins to their peptides
	private Hashtable Protein2Name;	  //Another hashtable to map proteins to their names
	private Hashtable Peptide2Protein;

	private Hashtable Peptide2Type;	  //Another hashtable to map peptides to their unique/shared status

	private ArrayList FinalProteinList;          //The list of protein(s) we are moving forward with (this is set after running ChooseProteins)
	private Hashtable FinalPeptide2Protein;      //Mapping of peptides to the protein(s) they match to
	private Hashtable FinalCoverage;			 //The coverage of that protein
	private Hashtable Peptide2BestLFDR;          //Hashtable to map peptides to their best local FDR
	private Hashtable FinalProtein2Peptides;     //Mapping of proteins to the peptides they match to

	private int[] DiscoveryCurveCounts;
	private int[] specCounts;
	private int[] ProteinCounts;

	private boolean reportGenes=false;

	private String fastaFileName=null;

	//************************************************************************************#
	//**** Constructor Method
	//************************************************************************************#
	//Uses the given input files and an already loaded proteome
	public ChooseProteins(String[] InputFiles, TrieDB Proteome)
	{
		this.InputFiles=InputFiles;
		this.Proteome=Proteome;
	}

	public ChooseProteins(String InputDir, String OutputFile, int Scheme, String PlotFile, String Proteome,
			int MinPep, double MinProb, boolean reportGenes, String fastaFile)
	{
		if (Utils.IsDir(InputDir))
		{//A directory of input files
			this.InputFiles=Utils.ListDir(InputDir);
			this.OutputFile=OutputFile;
		}
		else
		{//A single input file
			this.InputFiles=new String[1];
			InputFiles[0]=InputDir;
			this.OutputFile=OutputFile;
		}

		this.Scheme=Scheme;
		this.Proteome=new TrieDB(Proteome);

		this.PlotFile=PlotFile;

		this.reportGenes=reportGenes;
		// MinPep and MinProb are stored only for the scheme that uses them, and stay at -1
		// otherwise.
		if ( this.Scheme == 1 )
		{
			this.MinPep=MinPep;
		}
		else if ( this.Scheme == 2 )
		{
			this.MinProb=MinProb;
		}

		fastaFileName=fastaFile;
	}

	//************************************************************************************#
	//**** Choose the proteins
	//************************************************************************************#

	public void ChooseWisely()
	{
		PopulateHashes();

		System.out.println("Total Peptides loaded: "+Peptide2Protein.size());
		System.out.println("Total Proteins to consider: "+Protein2Name.size());

		if ( Scheme == 0 )
		{//Paarsimony scheme
			ChooseProteinsParsimony();
		}
		else if ( Scheme == 1 )
		{//maximony scheme
			ChooseProteinsMaximony();
		}
		else if ( Scheme == 2 )
		{//score-based scheme
			ChooseProteinsScore();
		}
		else if ( Scheme == 3 )
		{//unique peptide based scheme
			ChooseProteinsUniquely();
		}

		System.out.println("Total proteins accepted: "+FinalProteinList.size());
		if ( OutputFile != null )
		{
			System.out.println("Writing final protein list to "+OutputFile);
			WriteOutput();
		}

		if ( PlotFile != null )
		{
			PlotDiscoveryCurve();
		}

		if ( fastaFileName != null )
		{
			writeFASTAFile();
		}
	}

	private void writeFASTAFile()
	{
		System.out.println("Writing protein sequences to "+fastaFileName);
		FileWriter f = null;
		try
		{
			f = new FileWriter(fastaFileName);
		}
		catch ( IOException E )
		{
			E.printStackTrace();
			return;
		}
		String currSeq, currName;
		int currProt;
		for ( int i = 0; i < FinalProteinList.size(); i++ )
		{
			currProt = ((Integer) FinalProteinList.get(i)).intValue();
			currName = (String) Proteome.getProteinName(currProt);
			currSeq = (String) Proteome.getProteinSequence(currProt);
			try
			{
				f.write(">"+currName+"\n"+currSeq+"\n");
			}
			catch ( IOException E )
			{
				E.printStackTrace();
				return;
			}
		}

		try
		{
			f.close();
		}
		catch( IOException E )
		{
			E.printStackTrace();
			return;
		}

	}

	private void ChooseProteinsUniquely()
	{
		FinalProteinList = new ArrayList();
		FinalPeptide2Protein = new Hashtable();
		FinalProtein2Peptides = new Hashtable();
		FinalCoverage = new Hashtable();

		//Populate the new hashes
		Enumeration E = Protein2Peptide.keys();
		int MaxPeptides = 0;
		int ProteinID = -1;
		while (E.hasMoreElements())
		{
			int CurrProteinID = ((Integer)E.nextElement()).intValue();
			// Now find the unique peptides
			int uniqueCount = 0;
			ArrayList uniquePeptides = new ArrayList();
			ArrayList Peptides = (ArrayList)Protein2Peptide.get(CurrProteinID);
			for ( int pep = 0; pep < Peptides.size(); pep++ )
			{
				String currPep = (String) Peptides.get(pep);
				if ( Peptide2Protein.containsKey(currPep) == false )
				{//This should NEVER happen
					System.out.println("EEK! We have no record of proteins from "+currPep+", but we know it matches to "+CurrProteinID);
					Utils.WaitForEnter();
				}
				else
				{
					ArrayList protList = (ArrayList) Peptide2Protein.get(currPep);
					if ( (protList == null) || (protList.size() == 0) )
					{//This should NEVER happen
						System.out.println("EEK! Protein list is empty/null from "+currPep+", but we know it matches to "+CurrProteinID);
						Utils.WaitForEnter();
					}
					else
					{//This is the path we need here
						if ( protList.size() == 1 )
						{//Only has one match, and its this protein!
							uniqueCount++;
							uniquePeptides.add(currPep);
						}
					}
				}
			}

			// A peptide counts as unique only if its Peptide2Protein list has exactly one protein.
			// Only those peptides are kept and reported for the protein; its shared peptides are
			// dropped.
			if ( uniqueCount > 0 )
			{
				// We found some unique peptides, so keep this protein
				FinalProteinList.add(new Integer(CurrProteinID));
				FinalProtein2Peptides.put(new Integer(CurrProteinID),uniquePeptides);
				FinalCoverage.put(new Integer(CurrProteinID),
						new Double ( ComputeProteinCoverage(CurrProteinID, uniquePeptides) ) );

				for (int i=0;i<uniquePeptides.size();i++)
				{
					ArrayList ProtList=new ArrayList();
					ProtList.add(new Integer(CurrProteinID));
					FinalPeptide2Protein.put((String)uniquePeptides.get(i),ProtList);
				}
			}
		}
	}

	private void PlotDiscoveryCurve()
	{
		String title = "Peptide and Protein" + "DiscoveryCurve ("+Utils.GetVersion()+")";
		new ApplicationFrame(title);

		XYSeries series1 = new XYSeries("Peptides");
		XYSeries series2 = new XYSeries("Proteins");

		int cumCount = 0;
		// Peptide and protein counts are plotted against the running total of spectra. For
		// example, spectrum counts of 20000 and 40000 give x values of 20000 and 60000.
		for ( int i = 0; i < DiscoveryCurveCounts.length; i++ )
		{
			cumCount += specCounts[i];
			series1.add( cumCount , DiscoveryCurveCounts[i] );
			series2.add( cumCount , ProteinCounts[i] );
		}
		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(series1);
		dataset.addSeries(series2);

		JFreeChart chart = ChartFactory.createXYLineChart(title,
				"Spectra",
				"Counts",
				dataset,
				PlotOrientation.VERTICAL, true,
				true,
				false);
		chart.setBackgroundPaint(Color.white);

		XYPlot plot = (XYPlot) chart.getXYPlot();
		plot.setBackgroundPaint(Color.lightGray);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);

		 XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	     // Series 0 (peptides) is drawn as points only, and series 1 (proteins) as a line only.
	     renderer.setSeriesLinesVisible(0, false);
	     renderer.setSeriesShapesVisible(1, false);
	     plot.setRenderer(renderer);

	    NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		int W = 1000;
		int H = 1000;

		BufferedImage Image = chart.createBufferedImage(W, H);

		// Write the image to a file:
		String ScoreFileName = PlotFile;
		System.out.println("Created discovery curve..."+ScoreFileName);
		try
			{
				ImageIO.write(Image, "png", new File(ScoreFileName));
			}
		catch ( Exception E )
			{
				System.err.println(E.getMessage());
			}
	}

	public static ArrayList loadAllProteins(String fileName)
	{
		BufferedReader buf = null;
		String line = null;
		try
		{
			buf = new BufferedReader(new FileReader(fileName));
			line = buf.readLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		ArrayList ret = new ArrayList();

		while ( line != null )
		{
			line = line.trim();
			if ( ( line.length() == 0 ) || ( line.charAt(0) == '#' ) )
			{
				try
				{
					line = buf.readLine();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return null;
				}
				continue;
			}

			// Each entry holds: name, coverage, number of peptides, unique peptides, and shared
			// peptides. The shared entry is null when the column is absent. Columns follow the
			// header written by WriteOutput, and a line with fewer than 4 columns fails on index.
			Object[] el = new Object[5];
			String[] bits = line.split("\t");
			el[0] = bits[0]; // name
			el[1] = new Double(bits[1]); // coverage
			el[2] = new Integer(bits[2]); //num peps

			el[3] = bits[3].split(","); // unique peptides

			if ( bits.length > 4 )
			{
				el[4] = bits[4].split(",");
			}
			else
			{// no shared peptides for this protein
				el[4] = null;
			}
			ret.add(el);

			try
			{
				line = buf.readLine();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}

		try
		{
			buf.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		return ret;
	}

	public static ArrayList loadAllLoci(String fileName)
	{
		BufferedReader buf = null;
		String line = null;
		try
		{
			buf = new BufferedReader(new FileReader(fileName));
			line = buf.readLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		ArrayList ret = new ArrayList();

		while ( line != null )
		{
			line = line.trim();
			if ( ( line.length() == 0 ) || ( line.charAt(0) == '#' ) )
			{
				try
				{
					line = buf.readLine();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return null;
				}
				continue;
			}

			// This is the loci layout, with no coverage column: name, number of peptides, unique
			// peptides, and shared peptides (null when absent).
			Object[] el = new Object[4];
			String[] bits = line.split("\t");
			el[0] = bits[0]; // name
			el[1] = new Integer(bits[1]); //num peps

			el[2] = bits[2].split(","); // unique peptides

			if ( bits.length > 3 )
			{
				el[3] = bits[3].split(",");
			}
			else
			{// no shared peptides for this protein
				el[3] = null;
			}
			ret.add(el);

			try
			{
				line = buf.readLine();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}

		try
		{
			buf.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		return ret;
	}

	public static String[] loadPeptidesFromChosenFile(String fileName)
	{//Returns a list of all peptides from the given chooser file
		Set peps=new HashSet();
		BufferedReader buf=null;
		String line=null;
		try
		{
			buf=new BufferedReader(new FileReader(fileName));
			line=buf.readLine();
		}
		catch(IOException E)
		{
			ErrorThrower.ThrowError(5, fileName);
		}
		while(line!=null)
		{//loop until end reached
			line=line.trim();
			if ((line.length()==0)||(line.charAt(0)=='#'))
			{//empty line or comment
				try
				{
					line=buf.readLine();
				}
				catch(IOException E)
				{
					ErrorThrower.ThrowError(6, fileName);
				}
				continue;
			}//empty line or comment

			String[] bits=line.split("\t");
			String[] uPeps=bits[3].split(",");
			String[] sPeps=null;
			if (bits.length>=5)
			{// there are shared peptides as well
				sPeps=bits[4].split(",");
			}

			for(int i=0;i<uPeps.length;i++)
			{
				String pep=uPeps[i];
				// A peptide with flanking residues written as X.PEPTIDE.Y is reduced to its middle
				// part. A Set removes duplicates across proteins and lines.
				if (pep.indexOf('.')>=0)
				{
					pep=pep.split("\\.")[1];
				}
				peps.add(pep);
			}

			for(int i=0;sPeps!=null && i<sPeps.length;i++)
			{
				String pep=sPeps[i];
				if (pep.indexOf('.')>=0)
				{
					pep=pep.split("\\.")[1];
				}
				peps.add(pep);
			}

			try
			{//continue on with the file
				line=buf.readLine();
			}
			catch(IOException E)
			{
				ErrorThrower.ThrowError(6, fileName);
			}
		}//loop until end reached

		try
		{
			buf.close();
		}
		catch(IOException E)
		{
			ErrorThrower.ThrowError(8, fileName);
		}

		return Utils.ConvertHashSetToStringArray(peps);
	}


	//Writes the final protein list to a file
	private void WriteOutput()
	{
		// Any write failure exits the process, which can leave a partly written file.
		FileWriter f=null;
		try
		{
			f=new FileWriter(OutputFile);
			f.write("#ProteinName\tCoverage\tNumPeptides\tUniquePeptides\tSharedPeptides\n");
		}
		catch(IOException E)
		{
			E.printStackTrace();
			System.exit(-1);
		}

		ArrayList Uniques = new ArrayList();
		ArrayList Nots = new ArrayList();
		for (int i=0;i<FinalProteinList.size();i++)
		{
			Integer ProteinID=(Integer)FinalProteinList.get(i);
			String ProteinName=Proteome.getProteinName(ProteinID.intValue());
			Uniques.clear();
			Nots.clear();

			// Find which peptides are unique and which are not
			ArrayList Peps = (ArrayList) FinalProtein2Peptides.get(ProteinID);
			for ( int k = 0; k < Peps.size(); k++ )
			{//looker each peptide
				String CurrPep = (String) Peps.get(k);
				// A peptide is shared when its final protein list has more than one entry. Under
				// Parsimony and Unique every list has exactly one entry, so the shared column is
				// empty.
				if ( ((ArrayList) FinalPeptide2Protein.get(CurrPep)).size() > 1 )
				{//matched to multiple proteins
					Nots.add(CurrPep);
				}
				else
				{//its unique!!
					Uniques.add(CurrPep);
				}
			}

			try
			{
				f.write(
						ProteinName+"\t"
						+ (Double)FinalCoverage.get(ProteinID) + "\t"
						+((ArrayList)FinalProtein2Peptides.get(ProteinID)).size()+"\t"
						+Utils.JoinStringArray(Utils.ConvertArraylistToStringArray(Uniques),",")+"\t"
						+Utils.JoinStringArray(Utils.ConvertArraylistToStringArray(Nots),",")+"\n");
			}
			catch(IOException E)
			{
				E.printStackTrace();
				System.exit(-1);
			}

		}

		//Close the file
		try
		{
			f.close();
		}
		catch(IOException E)
		{
			E.printStackTrace();
			System.exit(-1);
		}
	}

	//Greedy algorithm, select the protein with the most peptides. If there is a tie, the first one found is kept
	//Remove these peptides from all proteins where they occur and repeat until we can't do this anymore.
	//This leaves only the unique peptides in the final protein list
	private void ChooseProteinsParsimony()
	{
		FinalProteinList = new ArrayList();
		FinalPeptide2Protein = new Hashtable();
		FinalProtein2Peptides = new Hashtable();
		FinalCoverage = new Hashtable();

		while ( Protein2Peptide.size() > 0 )
		{
			//Initialization
			Enumeration E=Protein2Peptide.keys();
			int MaxPeptides=0;
			int ProteinID=-1;

			while(E.hasMoreElements())
			{
				int CurrProteinID=((Integer)E.nextElement()).intValue();
				ArrayList Peptides=(ArrayList)Protein2Peptide.get(CurrProteinID);
				// The strict > means ties keep the first protein met in Hashtable enumeration
				// order. That order is unspecified, so tie results are not stable across runs.
				if (Peptides.size()>MaxPeptides)
				{
					//If we have a winner, this is the current best protein (could be a few tied)
					MaxPeptides=Peptides.size();
					ProteinID=CurrProteinID;
				}
			}

			// The loop ends when every remaining protein has had all its peptides claimed, leaving
			// proteins with empty lists in Protein2Peptide.
			if (MaxPeptides==0)
			{
				return;
			}

			//Choose our protein (the first with the most peptides)
			if (Debug)
			{
				System.out.println("Chose protein "+ProteinID+" with "+MaxPeptides+" peptides");
				System.out.println(Protein2Name.get(new Integer(ProteinID)));
			}
			ArrayList ChosenPeps=(ArrayList)Protein2Peptide.remove(new Integer(ProteinID));
			FinalProtein2Peptides.put(new Integer(ProteinID),ChosenPeps);
			FinalProteinList.add(new Integer(ProteinID));
			FinalCoverage.put(new Integer(ProteinID),
					new Double ( ComputeProteinCoverage(ProteinID, ChosenPeps) ) );
			ArrayList ProtList=new ArrayList();
			ProtList.add(new Integer(ProteinID));

			//Put all the peptides for this protein into the final peptide->protein hashtable
			for (int i=0;i<ChosenPeps.size();i++)
			{
				// All peptides of one chosen protein share a single ProtList instance, so each
				// maps to exactly one protein, and WriteOutput will list them all as unique.
				FinalPeptide2Protein.put((String)ChosenPeps.get(i),ProtList);
				ArrayList OtherProteins=(ArrayList)Peptide2Protein.get((String)ChosenPeps.get(i));
				for (int j=0;j<OtherProteins.size();j++)
				{//Remove all the chosen peptides from the other proteins to which they match
					Integer OtherProteinID=(Integer)OtherProteins.get(j);
					// Chosen proteins are skipped because they were already removed from
					// Protein2Peptide, so a get would return null.
					if (FinalProteinList.contains(OtherProteinID)==false)
					{
						ArrayList OtherProteinPeps=(ArrayList)Protein2Peptide.get(OtherProteinID);
						// The cast to String picks remove(Object), which drops the first equal
						// entry, not an index.
						OtherProteinPeps.remove((String)ChosenPeps.get(i));
						Protein2Peptide.put(OtherProteinID,OtherProteinPeps);
					}
				}
			}
		}
	}

	private void ChooseProteinsScore()
	{
		boolean LocalDebug=false;
		FinalProteinList = new ArrayList();
		FinalPeptide2Protein = new Hashtable();
		FinalProtein2Peptides = new Hashtable();
		FinalCoverage = new Hashtable();

		Enumeration E=Protein2Peptide.keys();
		int MaxPeptides=0;
		while(E.hasMoreElements())
		{
			int CurrProteinID=((Integer)E.nextElement()).intValue();
			ArrayList Peptides=(ArrayList)Protein2Peptide.get(CurrProteinID);
			double Prob=ComputeProb(Peptides);

			if (LocalDebug)
			{
				String Name=(String)Protein2Name.get(new Integer(CurrProteinID));
				System.out.println("Considering protein "+Name+" : "+Prob);
			}

			// MinProb is compared inclusively. If it was never set (any scheme but 2), it stays at
			// -1 and every protein passes.
			if (Prob>=MinProb)
			{
				FinalProteinList.add(new Integer(CurrProteinID));
				FinalProtein2Peptides.put(new Integer(CurrProteinID),Peptides);
				FinalCoverage.put(new Integer(CurrProteinID),
						new Double ( ComputeProteinCoverage(CurrProteinID, Peptides) ) );
				// Peptides of every accepted protein add to one list per peptide, so a peptide
				// accepted under two proteins lists both and is written as shared.
				for (int i=0;i<Peptides.size();i++)
				{
					ArrayList ProtList;
					if (FinalPeptide2Protein.containsKey((String)Peptides.get(i)))
					{
						ProtList=(ArrayList)FinalPeptide2Protein.get((String)Peptides.get(i));
					}
					else
					{
						ProtList=new ArrayList();
					}
					ProtList.add(new Integer(CurrProteinID));
					FinalPeptide2Protein.put((String)Peptides.get(i),ProtList);
				}
			}
		}
	}

	/**
	 * The protein probability is 1 minus the product over its peptides of (1 - (1-lFDR)/n), where
	 * n is the number of proteins the peptide matches. For example, one peptide with lFDR 0.1
	 * shared by 3 proteins gives 1-(1-0.9/3)=0.3. Adding a second unique peptide with lFDR 0.2
	 * gives 1-0.7*0.2=0.86. An empty list gives 0.
	 */
	private double ComputeProb(ArrayList Peptides)
	{
		//Compute the probability of observing this list of peptides in this protein
		double Ret=1;
		for (int i=0;i<Peptides.size();i++)
		{
			double LocationCount=((ArrayList)Peptide2Protein.get((String)Peptides.get(i))).size();
			double LocalFDR=((Double)Peptide2BestLFDR.get((String)Peptides.get(i))).doubleValue();
			Ret=Ret*(1-(1-LocalFDR)/LocationCount);
		}
		return 1-Ret;
	}

	private void ChooseProteinsMaximony()
	{
		FinalProteinList = new ArrayList();
		FinalPeptide2Protein = new Hashtable();
		FinalProtein2Peptides = new Hashtable();
		FinalCoverage = new Hashtable();

		Enumeration E=Protein2Peptide.keys();
		while ( E.hasMoreElements() )
		{
			int CurrProteinID=((Integer)E.nextElement()).intValue();
			ArrayList Peptides=(ArrayList)Protein2Peptide.get(CurrProteinID);
			// A protein with fewer than MinPep peptides is skipped. When MinPep is unset (-1, for
			// example in plot mode under scheme 0), every protein passes.
			if (Peptides.size()<MinPep)
			{
				continue;
			}

			//Choose our protein (with at least N peptides)
			if (Debug)
			{
				System.out.println("Chose protein "+CurrProteinID+" with "+Peptides.size()+" peptides");
				System.out.println(Protein2Name.get(new Integer(CurrProteinID)));
			}
			FinalProtein2Peptides.put(new Integer(CurrProteinID),Peptides);
			FinalProteinList.add(new Integer(CurrProteinID));
			FinalProtein2Peptides.put(new Integer(CurrProteinID),Peptides);
			FinalCoverage.put(new Integer(CurrProteinID),
					new Double ( ComputeProteinCoverage(CurrProteinID, Peptides) ) );
			for (int i=0;i<Peptides.size();i++)
			{
				ArrayList ProtList;
				if (FinalPeptide2Protein.containsKey((String)Peptides.get(i)))
				{
					ProtList=(ArrayList)FinalPeptide2Protein.get((String)Peptides.get(i));
				}
				else
				{
					ProtList=new ArrayList();
				}
				ProtList.add(new Integer(CurrProteinID));
				FinalPeptide2Protein.put((String)Peptides.get(i),ProtList);
			}
		}
	}

	/**
	 * Coverage is the fraction of residues covered by at least one peptide. For example, peptides
	 * at positions 0-4 and 3-7 in a 20-residue protein cover 8 distinct residues, giving 0.4. Only
	 * the first occurrence of each peptide is marked. A peptide not found gives an index of -1,
	 * which fails on the array.
	 */
	private double ComputeProteinCoverage(int ProteinID, ArrayList Peptides)
	{
		String CurrProtein = Proteome.getProteinSequence(ProteinID);
		boolean [] Covered=new boolean[CurrProtein.length()];
		double CoveredCount=0;
		for (int i=0;i<Peptides.size();i++)
		{//Fore each peptide
			String CurrPeptide=(String)Peptides.get(i);
			int Index=CurrProtein.indexOf(CurrPeptide);
			for (int j=Index;j<Index+CurrPeptide.length();j++)
			{
				if (Covered[j]==false)
				{
					CoveredCount++;
				}
				Covered[j]=true;
			}
		}
		return CoveredCount/Covered.length;
	}

	//************************************************************************************#
	//**** Populate the peptides/etc for each protein
	//************************************************************************************#

	private void PopulateHashes()
	{
		//Initialization
		Protein2Name = new Hashtable();
		Protein2Peptide = new Hashtable();
		Peptide2Protein = new Hashtable();
		Peptide2Type = new Hashtable();

		if ( PlotFile != null )
		{
			if ( Scheme == 0 )
			{
				System.out.println("WARNING: Unable to draw protein discovery curve in Parsimony mode, drawing in Maximony mode instead");
			}
			DiscoveryCurveCounts = new int[InputFiles.length];
			specCounts = new int[InputFiles.length];
			ProteinCounts = new int[InputFiles.length];
		}

		ArrayList CurrPeptides=new ArrayList();            //Current peptides we are searching

		if ( Scheme == 2 )
		{
			Peptide2BestLFDR = new Hashtable();
		}

		// Files are sorted so the discovery curve adds spectra in a fixed order. Points follow
		// that order, not the order the files were listed.
		InputFiles = (String[]) Utils.SortIncreasingOrder(InputFiles);

		//For each input file
		for (int i=0;i<InputFiles.length;i++)
		{
			// The spectrum count per file is fixed by file-name patterns rather than counted.
			// Names matching none of the patterns get 20000.
			if ( PlotFile != null )
			{
				if ( InputFiles[i].indexOf("Maize-Endosperm-10DAP_Clustered.20.fil") >= 0 )
				{
					specCounts[i] = 20826;
				}
				else if ( ( InputFiles[i].indexOf("Maize-Endosperm-10DAP") >= 0 ) || ( InputFiles[i].indexOf("Maize-Endosperm-12DAP") >= 0 ) )
				{
					specCounts[i] = 40000;
				}
				else
				{
					specCounts[i] = 20000;
				}
				System.out.println("Loading peptides from "+InputFiles[i]+", "+specCounts[i]+" spectra");
			}
			//Populate the peptides for this file
			InspectAnnotation [] Anns=InspectAnnotation.LoadInspectResultsFile(InputFiles[i]);
			for (int j=0;j<Anns.length;j++)
			{
				String CurrPeptide=Utils.GetUnModded(Anns[j].Annotation);
				// Peptide2BestLFDR is non-null only for scheme 2. Each peptide keeps the lowest
				// local FDR among all its annotations, across every input file.
				if ( Peptide2BestLFDR != null )
				{
					if ( Peptide2BestLFDR.containsKey(CurrPeptide) == false )
					{//Have not seen the peptide before, easy
						Peptide2BestLFDR.put(CurrPeptide, new Double(Anns[j].LocalFDR));
					}
					else
					{//Have seen the peptide before, this association must have a better (lower) lFDR
						double OldVal = ((Double) Peptide2BestLFDR.get(CurrPeptide)).doubleValue();
						if ( Anns[j].LocalFDR < OldVal )
						{
							Peptide2BestLFDR.put(CurrPeptide, new Double(Anns[j].LocalFDR));
						}
					}
				}
				if (Peptide2Protein.containsKey(CurrPeptide)==false)
				{//We have a new peptide
					if (CurrPeptides.contains(CurrPeptide)==false)
					{
						CurrPeptides.add(CurrPeptide);
						// Peptides are searched against the trie in batches of 5000. The search is
						// batched so each trie pass handles many queries at once. A peptide counts
						// as new only when it is absent from both Peptide2Protein and the pending
						// buffer, so no peptide is searched twice.
						if (CurrPeptides.size()>=5000)
						{
							if (Debug)
							{
								System.out.println("Loaded "+CurrPeptides.size()+" peptides 2 search");
							}
							//Search these peptides in the proteome

							Hashtable AllLocations = Proteome.GetAllLocations(
									Utils.ConvertArraylistToStringArray(CurrPeptides));

							for (int p=0;p<CurrPeptides.size();p++)
							{
								CurrPeptide=(String)CurrPeptides.get(p);
								ArrayList P=new ArrayList();
								ArrayList Locations=(ArrayList) AllLocations.get(CurrPeptide);
								if (Locations == null || Locations.size() == 0)
								{
									System.out.println("WARNING: Peptide '"+CurrPeptide+"' does not have any locations!");
									// A peptide with no locations is left out of Peptide2Protein,
									// so it is treated as new again if it reappears and is
									// searched once more.
									continue; // this is just loading in
								}
								for (int k=0;k<Locations.size();k++)
								{
									Object[] Loc=(Object[])Locations.get(k);
									Integer ProteinID=(Integer)Loc[1];
									if (Protein2Name.containsKey(ProteinID)==false)
									{
										Protein2Name.put(ProteinID,(String)Loc[3]);
									}
									ArrayList L=null;
									if (Protein2Peptide.containsKey(ProteinID))
									{
										L=(ArrayList)Protein2Peptide.get(ProteinID);
									}
									else
									{
										L=new ArrayList();
									}
									L.add(CurrPeptide);
									Protein2Peptide.put(ProteinID, L);
									P.add(ProteinID);
								}
								Peptide2Protein.put(CurrPeptide,P);
							}
							CurrPeptides.clear();
						}
					}
				}
			}

			// With a plot file, the buffer is flushed after each file so the counts reflect all
			// peptides seen so far. As in the batched path, a peptide with no locations is
			// skipped here.
			if ( ( PlotFile != null ) && CurrPeptides.size() > 0 )
			{
				if (Debug)
				{
					System.out.println("Loaded "+CurrPeptides.size()+" peptides 2 search");
				}
				//Search these peptides in the proteome

				Hashtable AllLocations = Proteome.GetAllLocations(
						Utils.ConvertArraylistToStringArray(CurrPeptides));

				for (int p=0;p<CurrPeptides.size();p++)
				{
					String CurrPeptide=(String)CurrPeptides.get(p);
					ArrayList P=new ArrayList();
					ArrayList Locations=(ArrayList) AllLocations.get(CurrPeptide);
					if (Locations == null || Locations.size() == 0)
					{
						System.out.println("WARNING: Peptide '"+CurrPeptide+"' does not have any locations!");
						continue; // this is just loading in
					}
					for (int k=0;k<Locations.size();k++)
					{
						Object[] Loc=(Object[])Locations.get(k);
						Integer ProteinID=(Integer)Loc[1];
						if (Protein2Name.containsKey(ProteinID)==false)
						{
							Protein2Name.put(ProteinID,(String)Loc[3]);
						}
						ArrayList L=null;
						if (Protein2Peptide.containsKey(ProteinID))
						{
							L=(ArrayList)Protein2Peptide.get(ProteinID);
						}
						else
						{
							L=new ArrayList();
						}
						L.add(CurrPeptide);
						Protein2Peptide.put(ProteinID, L);
						P.add(ProteinID);
					}
					Peptide2Protein.put(CurrPeptide,P);
				}
				CurrPeptides.clear();

				System.out.println("Choosing proteins from "+Peptide2Protein.size()+" peptides");
				DiscoveryCurveCounts[i] = Peptide2Protein.size();
				// The per-file protein count for the curve uses Maximony for scheme 0 as well,
				// because Parsimony empties Protein2Peptide as it runs. Schemes 1, 2 and 3 rebuild
				// the Final* fields on every pass, and ChooseWisely then overwrites them with the
				// final choice.
				if ( Scheme == 0 || Scheme == 1 )
				{
					ChooseProteinsMaximony();
				}
				else if ( Scheme == 2 )
				{
					ChooseProteinsScore();
				}
				else if ( Scheme == 3 )
				{
					ChooseProteinsUniquely();
				}
				ProteinCounts[i] = FinalProteinList.size();
				System.out.println(DiscoveryCurveCounts[i]+" "+ProteinCounts[i]);
			}
			else if ( PlotFile != null )
			{
				System.out.println("Choosing proteins from "+Peptide2Protein.size()+" peptides");
				DiscoveryCurveCounts[i] = Peptide2Protein.size();
				// This is reached when a file added no unflushed peptides. FinalProteinList is
				// then left from an earlier pass, and the first file with nothing flushed would
				// find it unset.
				ProteinCounts[i] = FinalProteinList.size();
				System.out.println(DiscoveryCurveCounts[i]+" "+ProteinCounts[i]);
			}
		}

		// Peptides still buffered after the last file (fewer than 5000, or any at all when no plot
		// is drawn) are searched here, so every distinct peptide ends up in Peptide2Protein before
		// a scheme runs.
		if (CurrPeptides.size() >0 )
		{
			if (Debug)
			{
				System.out.println("Have "+CurrPeptides.size()+" left over peptides to search!!");
			}
			//Search these peptides in the proteome
			Hashtable AllLocations = Proteome.GetAllLocations(
					Utils.ConvertArraylistToStringArray(CurrPeptides));

			for (int p=0;p<CurrPeptides.size();p++)
			{
				String CurrPeptide=(String)CurrPeptides.get(p);
				ArrayList P=new ArrayList();
				ArrayList Locations=(ArrayList) AllLocations.get(CurrPeptide);

				if (Locations == null || Locations.size() == 0)
				{
					System.out.println("WARNING: Peptide '"+CurrPeptide+"' does not have any locations!");
					continue; // this is just loading in
				}

				for (int k=0;k<Locations.size();k++)
				{
					Object[] Loc=(Object[])Locations.get(k);
					Integer ProteinID=(Integer)Loc[1];
					if (Protein2Name.containsKey(ProteinID)==false)
					{
						Protein2Name.put(ProteinID,(String)Loc[3]);
					}
					ArrayList L=null;
					if (Protein2Peptide.containsKey(ProteinID))
					{
						L=(ArrayList)Protein2Peptide.get(ProteinID);
					}
					else
					{
						L=new ArrayList();
					}
					L.add(CurrPeptide);
					Protein2Peptide.put(ProteinID, L);
					P.add(ProteinID);
				}
				Peptide2Protein.put(CurrPeptide,P);
			}
			CurrPeptides.clear();

			return;
		}

	}

	//************************************************************************************#
	//**** External Methods
	//************************************************************************************#

	public static Hashtable[] ChooseProteinsParsimonyExternal(String[] inputFiles, TrieDB proteome)
	{
		// PopulateHashes is given no plot file and scheme -1, so no curve arrays or lFDR map are
		// made. The caller's proteome is used as given.
		ChooseProteins chooser = new ChooseProteins(inputFiles, proteome);
		chooser.PopulateHashes();
		chooser.ChooseProteinsParsimony();

		Hashtable [] ret = new Hashtable[2];
		ret[0] = chooser.FinalPeptide2Protein;
		ret[1] = chooser.FinalProtein2Peptides;
		return ret;
	}

	//this is designed to look at unique AND shared peptides
	// so we can reliably COUNT peptides in both contexts
	public static String[] getPeptides(Object[] currProtein)
	{
		// Entries from loadAllProteins hold unique peptides at index 3 and shared peptides at
		// index 4. The process exits when both are empty.
		String uniquePeptideString = Utils.JoinStringArray((String[]) currProtein[3], ",");
		String sharedPeptideString = Utils.JoinStringArray((String[]) currProtein[4], ",");
		String[] peptideSeqs = null;

		if ( ( uniquePeptideString.length() == 0 ) && ( sharedPeptideString.length() != 0 ) )
		{
			peptideSeqs = sharedPeptideString.split(",");
		}
		else if ( ( uniquePeptideString.length() != 0 ) && ( sharedPeptideString.length() == 0 ) )
		{
			peptideSeqs = uniquePeptideString.split(",");
		}
		else if ( ( uniquePeptideString.length() != 0 ) && ( sharedPeptideString.length() != 0 ) )
		{//join it all up
			uniquePeptideString = uniquePeptideString + "," + sharedPeptideString;
			peptideSeqs = uniquePeptideString.split(",");
		}
		else
		{//error
			System.err.println("ERROR: Protein '"+ currProtein[0] +"' has no peptides!!");
			System.exit(-1);
		}

		return peptideSeqs;
	}

	//************************************************************************************#
	//**** Main Method
	//************************************************************************************#

	public static void main(String[] args)
	{
		//*** Command line option
		String[] Options={
			"-r",   //The input file/dir of inspect results
			"-w",   //The output file to write the counts to
			"-c",   //The protein choosing scheme
			"-m",   //The min number of peptides if we are using the maximony scheme
			"-s",   //The protein L score if we are using the score scheme
			"-d",   //Debug mode
			"-t",   //Proteome trie file
			"-p",	//Draw the discovery curve
			"-g",   //Report the number of genes we have!
			"-f"    //Fasta file to write selected proteins to
			};

		// Each entry lines up by position with Options and marks whether that flag takes a value.
		// -d and -g are bare switches.
		boolean[] HasValue={
			true,true,true,true,true,false,true,true,false,true
			};

		Hashtable CommandLineArgs=Utils.ParseCommandLine(args,Options,HasValue);

		//*** Check for the input files
		if (CommandLineArgs.containsKey("-r")==false || CommandLineArgs.containsKey("-c")==false || CommandLineArgs.containsKey("-t")==false)
		{
			System.err.println("ERROR: Must specify an input file/directory, a proteome file, and a choosing scheme!");
			System.err.println(UsageInfo);
			System.exit(0);
		}

		//Populate the input files
		String InputDir=(String)CommandLineArgs.get("-r");
		if (Utils.IsFile(InputDir)==false&&Utils.IsDir(InputDir)==false)
		{
			System.err.println("ERROR: Invalid file/directory path '"+InputDir+"'!");
			System.err.println(UsageInfo);
			System.exit(-1);
		}

		//Output file to write the results to
		String OutputDir=null;
		if (CommandLineArgs.containsKey("-w"))
		{
			OutputDir=(String)CommandLineArgs.get("-w");
		}

		String PlotFile=null;
		if ( CommandLineArgs.containsKey("-p") )
		{
			PlotFile = (String) CommandLineArgs.get("-p");
		}

		//Get the proteome trie file
		String Proteome=(String)CommandLineArgs.get("-t");
		if (Utils.IsFile(Proteome)==false)
		{
			System.err.println("ERROR: Invalid proteome file '"+Proteome+"'\n");
			System.err.println(UsageInfo);
			System.exit(-1);
		}

		boolean reportGenes = false;
		if ( CommandLineArgs.containsKey("-g") )
		{
			reportGenes = true;
		}

		//Get the scheme we are using (0 = parsimony, 1 = maximony, 2 = score, 3 = unique)
		int Scheme=Integer.parseInt((String)CommandLineArgs.get("-c"));

		String fastaFile = null;
		if ( CommandLineArgs.containsKey("-f") )
		{
			fastaFile = (String) CommandLineArgs.get("-f");
		}

		ChooseProteins chooser = null;
		// Any other -c value leaves chooser null, and the run fails when it is used.
		if (Scheme==0)
		{//Paarsimony scheme
			chooser=new ChooseProteins(InputDir,OutputDir,Scheme, PlotFile, Proteome, 0, 0, reportGenes, fastaFile);
		}
		else if (Scheme==1)
		{//Maximony scheme - we need a min peptide count argument
			if (CommandLineArgs.containsKey("-m")==false || CommandLineArgs.containsKey("-t")==false)
			{
				System.err.println("ERROR: Must specify peptide/protein with -m option and proteome file with -t option to use Maximony scheme\n");
				System.err.println(UsageInfo);
				System.exit(-1);
			}
			//Get the min peptide count argument
			int PepCount=Integer.parseInt((String)CommandLineArgs.get("-m"));
			if (PepCount<=0)
			{
				System.err.println("ERROR: Must specify peptide/protein > 0 with -m option to use Maximony scheme\n");
				System.err.println(UsageInfo);
				System.exit(-1);
			}
			chooser=new ChooseProteins(InputDir,OutputDir,Scheme, PlotFile, Proteome, PepCount, 0, reportGenes, fastaFile);
		}
		else if (Scheme==2)
		{//Score-based scheme
			if (CommandLineArgs.containsKey("-s")==false)
			{
				System.err.println("ERROR: Must specify protein probability with -s option to use Score-based scheme\n");
				System.err.println(UsageInfo);
				System.exit(-1);
			}
			//Get the min probability
			double MinProb=Double.parseDouble( (String)CommandLineArgs.get("-s"));
			// The probability must be in [0,1], because ComputeProb returns values only in that
			// range.
			if (MinProb < 0 || MinProb > 1 )
			{
				System.err.println("ERROR: Must specify valid protein probability  with -s option to use MScore-based scheme\n");
				System.err.println(UsageInfo);
				System.exit(-1);
			}
			chooser=new ChooseProteins(InputDir,OutputDir,Scheme, PlotFile, Proteome, 0, MinProb, reportGenes, fastaFile);
		}
		else if ( Scheme == 3 )
		{//Only report uniquely matched proteins
			chooser=new ChooseProteins(InputDir,OutputDir,Scheme, PlotFile, Proteome, 0, 0, reportGenes, fastaFile);
		}

		//Turn on debug mode
		if (CommandLineArgs.containsKey("-d"))
		{
			chooser.Debug=true;
		}

		//Run the protein choosing
		chooser.ChooseWisely();
	}
}
