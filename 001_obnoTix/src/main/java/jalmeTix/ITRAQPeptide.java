package jalmeTix;

import basicUtils.Peptide;
import basicUtils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ITRAQPeptide extends Peptide
{
	public static final String UsageInfo =
	"jalmeTix.ITRAQPeptide\n"+
	"  -r [DIR] directory containing Inspect results, itraq intensities extracted\n";
	
	public static boolean Debug = true;
	
	//average reporter ion intensities over all supporting spectra
	private double[] AvgITRAQIntensities;
	
	public ITRAQPeptide( InspectAnnotationITRAQ Ann )
	{
		super(Ann);
		
		AvgITRAQIntensities = new double[Ann.ITRAQIntensities.length];
		for(int i = 0;i<AvgITRAQIntensities.length;i++)
			AvgITRAQIntensities[i] = Ann.ITRAQIntensities[i];
	}
	
	//folds the new annotation's intensities into the running average
	public void AddAnnotation( InspectAnnotationITRAQ Ann )
	{
		for(int i = 0;i<AvgITRAQIntensities.length;i++)
		{
			// The old mean is scaled by the count before super.AddAnnotation bumps it, so the
			// average must be updated first. Example: mean 4.0 over 2 spectra plus 7.0 gives
			// (8+7)/3 = 5.0.
			this.AvgITRAQIntensities[i] = ((this.AvgITRAQIntensities[i] * this.GetNumSupportingSpectra()) + Ann.ITRAQIntensities[i]) / (this.GetNumSupportingSpectra()+1);
		}
		
		super.AddAnnotation(Ann);
	}
	
	public double[] GetITRAQIntensities()
	{
		return AvgITRAQIntensities;
	}
	
	//Return true if Ion2/Ion1 is greater than 1
	public boolean IsUpRegulated( int Ion1, int Ion2 )
	{
		// If ion Ion1 averages 0, the division gives Infinity or NaN; NaN compares false and
		// yields false.
		if((AvgITRAQIntensities[Ion2] / AvgITRAQIntensities[Ion1]) > 1.0)
			return true;
		
		return false;
	}
	
	public double GetFoldChange( int Ion1, int Ion2 )
	{
		// Ion2 relative to Ion1, the reverse of the argument order. Zero in Ion1 gives Infinity or
		// NaN.
		return AvgITRAQIntensities[Ion2] / AvgITRAQIntensities[Ion1];
	}
	
	//directory name or filename
	public static ITRAQPeptide[] LoadPeptideList( String DirName )
	{
		File Dir = new File(DirName);
		String[] Files;
		
		// A path that is not a directory is read as a single results file.
		if(Dir.isDirectory())
			Files = Dir.list();
		else
		{
			Files = new String[1];
			Files[0] = DirName;
		}
		
		Hashtable Peptides = new Hashtable(); //map from peptide string to peptide object
		
		//for each file
		for(int i = 0;i<Files.length;i++)
		{
			int NonZeroCount = 0;
			String FileName = Files[i];
			if(Dir.isDirectory())
				FileName = Dir.getAbsolutePath()+File.separator+Files[i];
			
			InspectAnnotationITRAQ[] Anns = InspectAnnotationITRAQ.LoadInspectResultsFile(FileName);
			if(Debug) System.out.println("Loaded "+Anns.length+" annotations from "+FileName);
			
			//for each annotation
			for(int j = 0;j<Anns.length;j++)
			{
				//if at least one reporter ion has a non-zero intensity
				boolean Found = false;
				// Iterates over the header count, so each annotation needs at least that many
				// intensities.
				for(int k = 0;k<InspectAnnotationITRAQ.ITRAQColumnHeaders.length;k++)
				{
					if(Anns[j].ITRAQIntensities[k] != 0.0d)
					{
						Found = true;
						break;
					}
				}
	
				if(Found)
				{
					//normalize reporter ion intensities
					Anns[j].NormalizeIntensities();
					NonZeroCount++;
					
					//add to Peptides table
					if(Peptides.containsKey(Anns[j].Annotation))
					{
						ITRAQPeptide Temp = (ITRAQPeptide)Peptides.get(Anns[j].Annotation);
						Temp.AddAnnotation(Anns[j]);
						// The put stores the same object again; the update already happened
						// through Temp.
						Peptides.put(Anns[j].Annotation, Temp);
					}
					else
					{
						ITRAQPeptide Temp = new ITRAQPeptide(Anns[j]);
						Peptides.put(Anns[j].Annotation, Temp);
					}
				}
			}
			if(Debug) System.out.println("Annotations with a non-zero reporter ion: "+NonZeroCount);
		}
		
		if(Debug) System.out.println("Total peptides: "+Peptides.size());
		Enumeration Keys = Peptides.keys();
		ITRAQPeptide[] Ret = new ITRAQPeptide[Peptides.size()];
		int Count = 0;
		
		// Groups indexes into Ret by the unmodified string, so every modified form of one sequence
		// lands in the same list.
		Hashtable UnModdedTable = new Hashtable(); //map from unmodified peptide string to indexes into Ret
		while(Keys.hasMoreElements())
		{
			String PeptideSeq = (String)Keys.nextElement();
			Ret[Count] = (ITRAQPeptide)Peptides.get(PeptideSeq);
			String Pep = Ret[Count].GetUnModifiedPeptideString();
			
			ArrayList List;
			//Get the raw peptide string and add it to the unmodded table for later
			if(UnModdedTable.containsKey(Pep))
				List = (ArrayList)UnModdedTable.get(Pep);
			else
				List = new ArrayList();
			
			List.add(new Integer(Count));
			UnModdedTable.put(Pep, List);

			// Debug && !Debug is always false, so this output never runs whatever Debug is set to.
			if(Debug && !Debug) System.out.println("["+Count+"]:"+Ret[Count].toString());

			Count++;
		}
		
		//search for different modded versions of the same peptide
		//fill in the set of related peptides for each peptide object
		Keys = UnModdedTable.keys();
		int MultipleVersionCount = 0;
		while(Keys.hasMoreElements())
		{
			//get current unmodified peptide
			String Pep = (String)Keys.nextElement();
			if(Debug && !Debug) System.out.println("Peptide: "+Pep);
			
			ArrayList Indexes = (ArrayList)UnModdedTable.get(Pep);
			
			// Counts unmodified sequences seen in two or more modified forms.
			if(Indexes.size() >= 2)
				MultipleVersionCount++;

			//for each modded peptide version
			for(int i = 0; i < Indexes.size(); i++)
			{
				//for each other peptide version
				int IndexA = ((Integer)Indexes.get(i)).intValue();
				// Starting j at i+1 visits each pair once and never pairs a peptide with itself;
				// both directions are added explicitly.
				for(int j = i+1;j<Indexes.size();j++)
				{
					int IndexB = ((Integer)Indexes.get(j)).intValue();
					Ret[IndexA].AddRelatedPeptide(Ret[IndexB]);
					Ret[IndexB].AddRelatedPeptide(Ret[IndexA]);
				}
				if(Debug && !Debug) System.out.println("["+i+"]:"+Ret[IndexA].toString());
			}
			if(Debug && !Debug) Utils.WaitForEnter();
		}
		
		System.out.println("Peptides with multiple mod versions: "+MultipleVersionCount);
		
		return Ret;
	}
	
	public String toString()
	{
		String Ret = 
			"ITRAQPeptide: "+this.GetSequence()+", "+
			"Spectra: "+this.GetNumSupportingSpectra()+", "+
			"ITRAQ:";
		
		for(int i = 0;i<InspectAnnotationITRAQ.ITRAQColumnHeaders.length;i++)
		{
			Ret += " "+InspectAnnotationITRAQ.ITRAQColumnHeaders[i]+"-"+this.AvgITRAQIntensities[i];
		}

		Ret += ", RELATED:";
		
		if(this.RelatedPeptides != null)
		{
			for(int i = 0;i<this.RelatedPeptides.length;i++)
			{
				Ret += " "+this.RelatedPeptides[i].GetSequence();
			}
		}
		
		return Ret;
	}
	
	public static final int FoldChangeThreshold = 1;
	public static String[] ExpressionProfileNames = 
	{
		"Strict Increase",
		"Strict Decrease",
		"Strict No Change",
		
		"Early Increase, Late Decrease",
		"Early Decrease, Late Increase",
		"Early No Change, Late Increase",
		"Early No Change, Late Decrease",
		"Early Increase, Late No Change",
		"Early Decrease, Late No Change",
	};
	
	public static ArrayList[] GetPeptidesByClassification( ITRAQPeptide[] Peptides, String[] Conditions )
	{
		//sort the peptides into expression profile groups
		//for each peptide:
		// compute the early and late fold change relative to reporter ion 0
		// early: ln(ion1 / ion0)
		// late: ln(ion2 / ion0)
		//a change is counted when the log fold change reaches FoldChangeThreshold
		
		ArrayList[] PeptideClasses = new ArrayList[9]; //one class per entry in ExpressionProfileNames
		for(int i = 0;i<PeptideClasses.length;i++)
			PeptideClasses[i] = new ArrayList(); 
		
		int PeptidesSkipped = 0;
		for(int i = 0;i<Peptides.length;i++)
		{
			ITRAQPeptide CurrPeptide = Peptides[i];
			
			int PeptideClass = -1;
			double[] Temp = CurrPeptide.GetITRAQIntensities();
			// Ion 3 is not checked because the classification reads only ions 0 to 2.
			if((Temp[0] != 0.0) && (Temp[1] != 0.0) && (Temp[2] != 0.0))
			{
				// Fold change is ion/ion0, so Early is ln(ion1/ion0). Zeros are screened out
				// above, keeping the log finite and off NaN.
				double Early = Math.log(CurrPeptide.GetFoldChange(0, 1)); //log transform the fold change
				double Late = Math.log(CurrPeptide.GetFoldChange(0, 2));
	
				if(Debug && !Debug) System.out.println("Early Fold Change: "+Early);
				if(Debug && !Debug) System.out.println("Late Fold Change: "+Late);
	
				if(Early >= FoldChangeThreshold)
				{
					// Late is compared against Early, not against zero, so the class reflects the
					// change between the early and late points. Example: Early 1.2, Late 2.3 is
					// strict up; Late 1.5 stays in class 7.
					if(Late >= (Early + FoldChangeThreshold))
						PeptideClass = 0; //strict up
					else if (Late <= (Early - FoldChangeThreshold))
						PeptideClass = 3; //early up, late down
					else
						PeptideClass = 7; //no change late
				}
				else if (Early <= -FoldChangeThreshold)
				{
					if(Late >= (Early + FoldChangeThreshold))
						PeptideClass = 4; //early down, late up
					else if (Late <= (Early - FoldChangeThreshold))
						PeptideClass = 1; //strict down
					else
						PeptideClass = 8; //no change late
				}
				else
				{
					// Only in this branch is Late tested against the threshold itself, since Early
					// sits inside (-1, 1).
					if(Late >= FoldChangeThreshold)
						PeptideClass = 5; //early no change, late up
					else if (Late <= -FoldChangeThreshold)
						PeptideClass = 6; //early no change, late down
					else
						PeptideClass = 2; //no change
				}
	
				PeptideClasses[PeptideClass].add(CurrPeptide);
	
				if(Debug && !Debug)
				{
					System.out.println(CurrPeptide.toString());
					System.out.println("ExpressionProfile: "+PeptideClass);
					Utils.WaitForEnter();
				}
			}
			else
			{
				PeptidesSkipped++;
			}
		}
		
		System.out.println("Peptides skipped, with a zero reporter ion intensity: "+PeptidesSkipped);
		for(int i = 0;i<PeptideClasses.length;i++)
			System.out.println("Class["+ExpressionProfileNames[i]+"]:"+PeptideClasses[i].size());
		
		return PeptideClasses;
	}
	
	public static void WritePeptideClasses( ArrayList[] PeptideClasses, String OutputDir )
	{
		if(OutputDir == null)
			return;
		
		FileWriter Writer;
		
		try
		{
			// OutputDir is opened as a single file, not a directory. FileWriter overwrites an
			// existing file.
			Writer = new FileWriter(OutputDir);
		}
		catch (IOException E){E.printStackTrace();return;}
		
		for(int i = 0;i<PeptideClasses.length;i++)
		{
			ArrayList Class = PeptideClasses[i];
			// Empty classes get no header block in the output.
			if(Class.size() == 0) continue;
			
			try
			{
				Writer.write("#Expression Profile: "+i+":"+ExpressionProfileNames[i]+"\n");
				Writer.write("#Protein\tPeptide\tSpectralCount\t114\t115\t116\t117\tRelatedPeptides\n");
			}
			catch( IOException E ){E.printStackTrace();return;}
			
			for(int j = 0;j<Class.size();j++)
			{
				ITRAQPeptide CurrPeptide = (ITRAQPeptide)Class.get(j);
				ArrayList Support = CurrPeptide.SupportingSpectra;
				// Protein name is taken from the first supporting annotation only. This assumes
				// every peptide has at least one, which holds for objects built by
				// LoadPeptideList.
				InspectAnnotationITRAQ Ann = (InspectAnnotationITRAQ)Support.get(0);
				
				String Line = Ann.ProteinName+"\t"+CurrPeptide.Sequence+"\t"+Support.size()+"\t";
				double[] ITRAQIntensities = CurrPeptide.GetITRAQIntensities();
				// Writes exactly four intensities to match the four reporter columns in the header
				// line.
				Line += ITRAQIntensities[0]+"\t"+ITRAQIntensities[1]+"\t"+ITRAQIntensities[2]+"\t"+ITRAQIntensities[3]; 
				Line += "\t";
				
				Peptide[] Related = CurrPeptide.RelatedPeptides;
				// Related sequences end with a trailing comma; a peptide with none leaves the
				// column empty.
				for(int k = 0;Related != null && k<Related.length;k++)
				{
					Line += Related[k].GetSequence()+",";
				}

				
				try
				{
					Writer.write(Line+"\n");
				}
				catch( IOException E ){E.printStackTrace();return;}
			}
		}
	
		try {Writer.close();}catch( IOException E ){E.printStackTrace();return;}
	}
	
	public static void main( String[] args )
	{
		// Both options take a value. Without -o, OutputDir stays null and nothing is written.
		String[] options = new String[]{"-r", "-o"};
		boolean[] values = new boolean[]{true, true};
		Hashtable Arguments = Utils.ParseCommandLine(args, options, values);
		
		String InputDir = "";
		String OutputDir = null;
		
		Enumeration Keys = Arguments.keys();
		while(Keys.hasMoreElements())
		{
			String Opt = (String)Keys.nextElement();
			
			if(Opt.compareTo("-r") == 0)
			{
				InputDir = (String)Arguments.get(Opt);
			}
			else if(Opt.compareTo("-o") == 0)
			{
				OutputDir = (String)Arguments.get(Opt);
			}
			else
			{
				System.err.println("ERROR: Option "+Opt+" is not recognized");
			}
		}
		
		// -r is required; an empty value is treated the same as a missing one.
		if(InputDir.compareTo("") == 0)
		{
			System.err.println("ERROR: Missing Arguments");
			System.out.println(UsageInfo);
			return;
		}
		
		//condition labels; not used by the classification
		String[] Conditions = new String[]{"0hrs", "2hrs", "4hrs", "None"};
		
		ITRAQPeptide[] List = LoadPeptideList(InputDir);
		ArrayList[] PeptideClasses = GetPeptidesByClassification(List, Conditions);
		
		//write the classified peptides out to file
		WritePeptideClasses(PeptideClasses, OutputDir);
	}
	
}
