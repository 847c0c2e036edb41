package fenveRel;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AnalyzeMissedPeptides
{
	private static final double HAMMING_THRESHOLD = 0.1;
	private static final double CORRECT_PRM_THRESHOLD = 0.6;
	private static final double MISSED_PRM_THRESHOLD = 0.25;
	public static String usageInfo = "fenveRel.AnalyzeMissedPeptides\nUsage: java " +
			"-jar AnalyzeMissedPeptides.jar\n" +
			"-r [FILE] Missed peptide file produced by ValidateMutationResults\n" +
			"-t [FILE/DIR] Tag file for the spectra\n" +
			"(-f Only look at the best peptide per spectrum)\n" +
			"(-o [FILE] output file)\n";
	
		
	private String inputFileName;
	private String[] tagFileNames;
	private boolean lookAtBestPeptideOnly = false;
	private String outputFileName = null; 
	/**
	 * Exits the program if the input file is missing or the tag path is neither a file nor a
	 * directory; a directory contributes every file listed in it.
	 */
	public AnalyzeMissedPeptides(String inputFileName, String tagFileName, boolean firstPeptideOnly, String outputFileName)
	{
		if(!Utils.IsFile(inputFileName))
		{
			System.err.println("ERROR: Invalid input file name '"+inputFileName+"'");
			System.exit(-1);
		}		
		if(Utils.IsDir(tagFileName))
		{
			this.tagFileNames = Utils.ListDir(tagFileName);			
		}
		else if(Utils.IsFile(tagFileName))
		{
			this.tagFileNames = new String[1];
			this.tagFileNames[0] = tagFileName;			
		}
		else
		{
			System.err.println("ERROR: Invalid tag file name '"+tagFileName+"'");
			System.exit(-1);
		}
		this.inputFileName = inputFileName;
		this.lookAtBestPeptideOnly = firstPeptideOnly;
		this.outputFileName = outputFileName;
	}
	
	public static void main(String[] args)
	{
		String[] options = {"-r","-t","-f", "-o"};
		boolean[] values = {true,true,false, true};
		Hashtable commandLineArgs = Utils.ParseCommandLine(args, options, values);
		if(!(commandLineArgs.containsKey("-r") && commandLineArgs.containsKey("-t")))
		
		{
			System.err.println("ERROR: Must specify an input file and a tag file!");
			System.err.println(usageInfo);
			System.exit(0);
		}
		String inputFileName = (String)commandLineArgs.get("-r");
		String tagFileName = (String)commandLineArgs.get("-t");
		boolean firstPeptideOnly = false;
		if(commandLineArgs.containsKey("-f"))
			firstPeptideOnly = true;
		String outputFileName = null;
		if(commandLineArgs.containsKey("-o"))
			outputFileName = (String)commandLineArgs.get("-o");
		
		AnalyzeMissedPeptides p = new AnalyzeMissedPeptides(inputFileName, tagFileName, firstPeptideOnly, outputFileName);
		p.analyze();
	}
	
	private void analyze()
	{
		boolean debug = false;
		/* 
		 * For each spectrum, every PSM is put into one of these categories:
		 * 
		 * A. The PSM scores higher than the correct peptide.
		 * B. The PSM matches the correct DB location (and possibly the correct delta).
		 * C. The PSM has a close hamming distance to the correct peptide.
		 * D. The PSM has good PRM statistics (correct PRMs >= 0.6, missed PRMs <= 0.25).
		 * E. Somewhere else.
		 * 
		 * The results are saved in a hashtable with the key being the file name 
		 * and the scan number, and the 7 counts of our findings as values
		 */
		Hashtable currResults = new Hashtable();
		double[] totalInfo = new double[7];
		
		Hashtable wildPeptides = new Hashtable();
		
		BufferedReader buf = null;
		String line = null;
		try
		{
			buf = new BufferedReader(new FileReader(this.inputFileName));
			line = buf.readLine();						
		}
		catch(IOException E)
		{
			System.err.println("ERROR:analyze:"+E.getLocalizedMessage());
			System.exit(-1);
		}
		
		int psmsLeft = 0;
		int psmsTotal = 0; // number of PSMs listed for the current spectrum
		String currHashKey = null;
		String correctPeptide = null;
		double correctScore = -10;
		String[] DBpeptides = null;
		double[] DBpeptideDeltas = null;
		
		/*
		 * As we are proceeding, we have to consider each of the PSMs for the spectrum and
		 * figure out which of the categories they belong to
		 * 
		 * This we do at the end (or rather the beginning) of each spectrum, so we need to keep the 
		 * PSM information for each spectrum saved.
		 */
		ArrayList guys = new ArrayList();
		
		while(line != null)
		{
			line = line.trim();
			if (line.length() == 0) 
			{
				try{
				line = buf.readLine();
				}
				catch(IOException E)
				{
					System.err.println("ERROR:analyze:"+E.getLocalizedMessage());
					System.exit(-1);
				}
				continue; //skip empty lines
			}
			if (line.charAt(0) == '#') 
			{
				try{
					line = buf.readLine();
					}
					catch(IOException E)
					{
						System.err.println("ERROR:analyze:"+E.getLocalizedMessage());
						System.exit(-1);
					}
				continue; //skip comments
			}

			String[] bits = line.split("\t");
			// Lines with fewer than seven tab fields are skipped before they can be taken as a
			// header or PSM, and they do not decrement psmsLeft.
			if (bits.length < 7) 
			{
				try{
					line = buf.readLine();
					}
					catch(IOException E)
					{
						System.err.println("ERROR:analyze:"+E.getLocalizedMessage());
						System.exit(-1);
					}
				continue; 
			}	
			
			/*
			 * If all the PSMs have been looked at, it is time to start a new spectrum.
			 * 	Calculate the data from the list and put it in currResults
			 */
			if(psmsLeft == 0)
			{
				// A header followed by zero PSMs leaves guys empty, so that spectrum gets no entry
				// in currResults and adds nothing to the totals.
				if(guys.size() > 0)
				{
					double[] scanInfo = new double[7];
					if(debug)
						System.out.println("Considering PMS for "+currHashKey+":"+correctPeptide);
					for(int psm = 0; psm < guys.size(); psm++)
					{
						String[] psmInfo = (String[])guys.get(psm);
						String guessedPeptide = psmInfo[1];
						// A peptide written with flanking residues such as "K.PEPTIDE.R" has two
						// characters stripped from each end.
						if(guessedPeptide.charAt(1) == '.')
							guessedPeptide = guessedPeptide.substring(2, guessedPeptide.length()-2);
						double psmScore = Double.parseDouble(psmInfo[2]);
						// Order matters: a higher score wins over every other category, so a PSM
						// counted in A is never checked against the correct DB location, hamming
						// distance or PRM stats.
						if(psmScore > correctScore)
						{
							if(debug)
								System.out.println("psm["+psm+"]: score is better! "+
											psmScore+" > "+correctScore);
							scanInfo[0]++;
						}
						// if we correctly identified the peptide and its modification
						else if((psmInfo[3].compareTo(correctPeptide) == 0) && 
								(guessedPeptide.length() == correctPeptide.length()))
						{
							scanInfo[1]++;
							// check the delta
							double observedDelta = Utils.GetSeqMass(psmInfo[1]) - Utils.GetSeqMass(psmInfo[4]);
							int deltaIndex = 0;
							// Only the first expected delta is compared, within the fragment
							// tolerance; with no deltas the check fails and the PSM counts only
							// toward B's location count.
							if(deltaIndex < DBpeptideDeltas.length && 
									Math.abs(observedDelta - DBpeptideDeltas[deltaIndex]) < Utils.LTQFragTol)
							{
								scanInfo[2]++;
								int oracleIndex = findMutationIndex(correctPeptide, DBpeptides[deltaIndex]);
								int mutIndex = findMutationIndex(guessedPeptide, psmInfo[4]);
								// A negative index means the guessed peptide equals its DB
								// peptide, so the position is instead measured against the correct
								// peptide; if that also returns -1 the distance is taken from -1.
								if(mutIndex >= 0)
									scanInfo[3] += Math.abs(mutIndex - oracleIndex);
								else
								{						
									mutIndex = findMutationIndex(guessedPeptide, correctPeptide);
									scanInfo[3] += Math.abs(mutIndex - oracleIndex);
								}
							}
						}
						else
						{
							/* ok, what if we come up with a "BAD" kind of a peptide that has a really
							 * close hamming distance to the one that we were intending
							 */
							if(Double.parseDouble(psmInfo[7]) <= HAMMING_THRESHOLD)
							{
								if(debug)
									System.out.println("psm["+psm+"]: db peptide was not intended but has close hamming ("+
											psmInfo[7]+"), "+psmInfo[1]+"~"+correctPeptide);
								// A close-hamming PSM is counted both in A and in C, so the A
								// total can exceed the number of higher-scoring PSMs.
								scanInfo[0]++;
								scanInfo[4]++;
							}
							else if((Double.parseDouble(psmInfo[5]) >= CORRECT_PRM_THRESHOLD) && 
									(Double.parseDouble(psmInfo[6]) <= MISSED_PRM_THRESHOLD))
							{
								if(debug)
								System.out.println("psm["+psm+"]: db peptide was not intended but has good " +
										"stats ("+psmInfo[5]+" correct PRMs, "+psmInfo[6]+
										" missed PRMs), "+psmInfo[1]+"~"+correctPeptide);								
								scanInfo[5]++;
							}
							else
							{
								if(debug)
									System.out.println("psm["+psm+"]: db peptide seems to be wild! "+psmInfo[1]+"!="+correctPeptide);
								scanInfo[6]++;
								// save this spectrum's peptide info for later
								Object[] wildInfo = new Object[2];
								wildInfo[0] = correctPeptide;
								wildInfo[1] = DBpeptides;
								// Only the last wild PSM of a spectrum is kept, and since the
								// stored values are the same per spectrum the table holds one
								// entry per spectrum key.
								wildPeptides.put(currHashKey, wildInfo);
							}
						}
					}
					// scanInfo[1] should stay the same
					if(scanInfo[2] > 0)
						scanInfo[3] = scanInfo[3] / scanInfo[2];
					if(debug)
					{
						System.out.println("Final info for "+currHashKey);
						System.out.println("A:#peptides with higher score: "+scanInfo[0]);
						System.out.println("B:#peptides with correct db location: "+scanInfo[1]);
						System.out.println("B:#peptides with correct delta: "+scanInfo[2]);
						System.out.println("B:Avg distance from correct position: "+scanInfo[3]);
						System.out.println("C:#peptides with close hamming: "+scanInfo[4]);
						System.out.println("D:#peptides with close stats: "+scanInfo[5]);
						System.out.println("E:#wild cards: "+scanInfo[6]);
						Utils.WaitForEnter();
					}
					currResults.put(currHashKey, scanInfo);
					for(int i = 0; i < scanInfo.length; i++)
						totalInfo[i] += scanInfo[i];					
				}				
				if(debug)
					System.out.println(line);
				currHashKey = Utils.GetBaseName(bits[0])+"_"+bits[1];
				correctPeptide = bits[2];
				if(correctPeptide.indexOf(".") >= 0)
					correctPeptide = correctPeptide.substring(2, correctPeptide.length()-2);
				correctScore = Double.parseDouble(bits[3]);
				DBpeptides = bits[4].split(",");
				String[] temp = bits[6].split(",", -1);
				// The last comma-separated entry of the delta column is dropped (the split keeps the
				// empty one after the trailing comma ValidateMutationResults writes), so "1.0,2.0,"
				// or "1.0,2.0,x" both yield two deltas; a column with a single entry gives an empty
				// array and no PSM can count as having the correct delta.
				DBpeptideDeltas = new double[temp.length - 1];
				for(int delta = 0; delta < temp.length - 1; delta++)
					DBpeptideDeltas[delta] = Double.parseDouble(temp[delta]);
				// The count of PSM lines that follow this header; until it reaches zero every
				// further non-skipped line is taken as a PSM, so a wrong count shifts the
				// header/PSM alignment for the rest of the file.
				psmsLeft = Integer.parseInt(bits[7]);
				psmsTotal = psmsLeft;
				
				guys.clear();
			}
			/*
			 * Otherwise, keep saving the PSMs
			 */
			else if(psmsLeft > 0)
			{
				/*
				 * If we are concerned with only the best PRM / scoring peptide, only do PMS when
				 * psmsLeft == psmsTotal
				 * Otherwise do all PSMs
				 */
				if((lookAtBestPeptideOnly && psmsLeft == psmsTotal) || !lookAtBestPeptideOnly)
				{
					guys.add(bits);
					if(debug)
						System.out.println(line);
				}
				psmsLeft--;
			}
			try{
			line = buf.readLine();
			}
			catch(IOException E)
			{
				System.err.println("ERROR:analyze:"+E.getLocalizedMessage());
				System.exit(-1);
			}
		}
		
		try{
			buf.close();
			}
			catch(IOException E)
			{
				System.err.println("ERROR:analyze:"+E.getLocalizedMessage());
				System.exit(-1);
			}
		
		//  And the PMS for the last spectrum:
		if(guys.size() > 0)
		{
			double[] scanInfo = new double[7];
			if(debug)
				System.out.println("Considering PMS for "+currHashKey+":"+correctPeptide);
			for(int psm = 0; psm < guys.size(); psm++)
			{
				String[] psmInfo = (String[])guys.get(psm);
				String guessedPeptide = psmInfo[1];
				if(guessedPeptide.charAt(1) == '.')
					guessedPeptide = guessedPeptide.substring(2, guessedPeptide.length()-2);
				double psmScore = Double.parseDouble(psmInfo[2]);
				if(psmScore > correctScore)
				{
					if(debug)
						System.out.println("psm["+psm+"]: score is better! "+
								psmScore+" > "+correctScore);
					scanInfo[0]++;
				}
				// if we correctly identified the peptide and its modification
				else if((psmInfo[3].compareTo(correctPeptide) == 0) && 
						(guessedPeptide.length() == correctPeptide.length()))
				{
					scanInfo[1]++;
					// check the delta
					double observedDelta = Utils.GetSeqMass(psmInfo[1]) - Utils.GetSeqMass(psmInfo[4]);
					int deltaIndex = 0;
					if(deltaIndex < DBpeptideDeltas.length && 
							Math.abs(observedDelta - DBpeptideDeltas[deltaIndex]) < Utils.LTQFragTol)
					{
						scanInfo[2]++;
						// update scanInfo[3]
						int oracleIndex = findMutationIndex(correctPeptide, DBpeptides[deltaIndex]);
						int mutIndex = findMutationIndex(guessedPeptide, psmInfo[4]);
						if(mutIndex >= 0)
							scanInfo[3] += Math.abs(mutIndex - oracleIndex);
						else
						{						
							mutIndex = findMutationIndex(guessedPeptide, correctPeptide);
							scanInfo[3] += Math.abs(mutIndex - oracleIndex);
						}
					}
				}
				else
				{
					/* ok, what if we come up with a "BAD" kind of a peptide that has a really
					 * close hamming distance to the one that we were intending
					 */
					if(Double.parseDouble(psmInfo[7]) <= HAMMING_THRESHOLD)
					{
						if(debug)
							System.out.println("psm["+psm+"]: db peptide was not intended but has close hamming ("+
									psmInfo[7]+"), "+psmInfo[1]+"~"+correctPeptide);
						scanInfo[0]++;
						scanInfo[4]++;
					}
					else if((Double.parseDouble(psmInfo[5]) >= CORRECT_PRM_THRESHOLD) && 
							(Double.parseDouble(psmInfo[6]) <= MISSED_PRM_THRESHOLD))
					{
						if(debug)
						System.out.println("psm["+psm+"]: db peptide was not intended but has good " +
								"stats ("+psmInfo[5]+" correct PRMs, "+psmInfo[6]+
								" missed PRMs), "+psmInfo[1]+"~"+correctPeptide);								
						scanInfo[5]++;
					}
					else
					{
						if(debug)
							System.out.println("psm["+psm+"]: db peptide seems to be wild! "+psmInfo[1]+"!="+correctPeptide);
						scanInfo[6]++;
						// save this spectrum's peptide info for later
						Object[] wildInfo = new Object[2];
						wildInfo[0] = correctPeptide;
						wildInfo[1] = DBpeptides;
						wildPeptides.put(currHashKey, wildInfo);
					}
				}
			}
			//scanInfo[1] should stay the same
			if(scanInfo[2] > 0)
				scanInfo[3] = scanInfo[3] / scanInfo[2];
			if(debug)
			{
				System.out.println("Final info for "+currHashKey);
				System.out.println("A:#peptides with higher score: "+scanInfo[0]);
				System.out.println("B:#peptides with correct db location: "+scanInfo[1]);
				System.out.println("B:#peptides with correct delta: "+scanInfo[2]);
				System.out.println("B:Avg distance from correct position: "+scanInfo[3]);
				System.out.println("C:#peptides with close hamming: "+scanInfo[4]);
				System.out.println("D:#peptides with close stats: "+scanInfo[5]);
				System.out.println("E:#wild cards: "+scanInfo[6]);
				Utils.WaitForEnter();
			}
			currResults.put(currHashKey, scanInfo);
			for(int i = 0; i < scanInfo.length; i++)
				totalInfo[i] += scanInfo[i];					
		}		
		
		// finally, print out all the results
		System.out.println("Total info:");
		System.out.println("A:#peptides with higher score: "+totalInfo[0]);
		System.out.println("B:#peptides with correct db location: "+totalInfo[1]);
		System.out.println("B:#peptides with correct delta: "+totalInfo[2]);
		// This is a sum of per-spectrum averages, not an overall average.
		System.out.println("B:Avg distance from correct position: "+totalInfo[3]);
		System.out.println("C:#peptides with close hamming: "+totalInfo[4]);
		System.out.println("D:#peptides with close stats: "+totalInfo[5]);
		System.out.println("E:#wild cards: "+totalInfo[6]);
		
		checkWildPeptidesForTags(wildPeptides);
		
		if(this.outputFileName != null)
			writeResults(currResults);
	}
	
	private void checkWildPeptidesForTags(Hashtable wildPeptides)
	{
		BufferedReader tagReader = null;
		Hashtable findablePeptides = new Hashtable();
		String line = null;
		for(int i = 0; i < tagFileNames.length; i++)
		{
			System.out.println("Loading tags from "+tagFileNames[i]);		
			try
			{
				tagReader = new BufferedReader(new FileReader(tagFileNames[i]));
				line = tagReader.readLine();
			}
			catch(IOException E)
			{
				System.err.println("ERROR:checkWildPeptidesForTags:"+E.getLocalizedMessage());
				System.exit(-1);
			}		
			while(line != null)
			{
				line = line.trim();
				if (line.length() == 0) 
				{
					try{
					line = tagReader.readLine();
					}
					catch(IOException E)
					{
						System.err.println("ERROR:checkWildPeptidesForTags:"+E.getLocalizedMessage());
						System.exit(-1);
					}
					continue; //skip empty lines
				}
				if (line.charAt(0) == '#') 
				{
					try{
						line = tagReader.readLine();
						}
						catch(IOException E)
						{
							System.err.println("ERROR:checkWildPeptidesForTags:"+E.getLocalizedMessage());
							System.exit(-1);
						}
					continue; //skip comments
				}
				String[] bits = line.split("\t");
				String specFile = Utils.GetBaseName(bits[0]);
				String scanNum = bits[1];
				String hashKey = specFile+"_"+scanNum;
				if(wildPeptides.containsKey(hashKey))
				{
					Object[] peptideInfo = (Object[])wildPeptides.get(hashKey);
					String correctPeptide = (String)peptideInfo[0];
					String[] dbPeptides = (String[])peptideInfo[1];
					double tagPrefix = Double.parseDouble(bits[4]);
					String tagSeq = bits[5];
					double tagSuffix = Double.parseDouble(bits[6]);
					// Only tags consistent with the correct peptide are checked against the DB
					// peptides; a spectrum is counted once per matching tag line, but the printed
					// total counts spectra, not tags.
					if(Utils.isGoodTag(correctPeptide, tagPrefix, tagSeq, tagSuffix))
					{
						// is this tag findable in any of the DB peptides?
						for(int j = 0; j < dbPeptides.length; j++)
						{				
							if(Utils.findTagPositionILQKAgnostic(dbPeptides[j],tagSeq) >= 0)
							{
								int currCount = 0;
								if(findablePeptides.containsKey(hashKey))
									currCount = ((Integer)findablePeptides.get(hashKey)).intValue();
								currCount++;
								findablePeptides.put(hashKey, new Integer(currCount));
								break;
							}
						}
					}				
				}
				try{
				line = tagReader.readLine();
				}
				catch(IOException E)
				{
					System.err.println("ERROR:checkWildPeptidesForTags:"+E.getLocalizedMessage());
					System.exit(-1);
				}
			}
			try{
				tagReader.close();
				}
				catch(IOException E)
				{
					System.err.println("ERROR:checkWildPeptidesForTags:"+E.getLocalizedMessage());
					System.exit(-1);
				}
		}
		
		System.out.println("Total spectra with a good tag: "+findablePeptides.size());
	}
	
	private void writeResults(Hashtable currResults)
	{
		FileWriter f = null;
		try
		{
			f = new FileWriter(this.outputFileName);
			f.write("#FileName\tScanNum\tA:#PeptidesWithHigherScore");
			f.write("\tB:#PeptidesWithCorrectDBMatch\tB:#PeptidesWithCorrectDelta");
			f.write("\tB:AvgDistFromCorrectDeltaPositiong\tC:#PeptidesWithHD<0.1");
			f.write("\tD:#PeptidesWithCorrectPRM>0.6AndMissedPRM<0.25");
			f.write("\tE:Other\n");		
		}
		catch(IOException E)
		{
			System.err.println("ERROR:analyze:"+E.getLocalizedMessage());
			System.exit(-1);
		}
		
		Enumeration e = currResults.keys();
		while(e.hasMoreElements())
		{
			String hashKey = (String)e.nextElement();
			// The key is split on the last underscore, since the scan number follows it and the
			// base file name may itself contain underscores.
			String fileName = hashKey.substring(0, hashKey.lastIndexOf('_'));
			String scanNum = hashKey.substring(hashKey.lastIndexOf('_') + 1);
			double[] info = (double[])currResults.get(hashKey);
			try
			{
				f.write(fileName+"\t"+scanNum+"\t"+info[0]);
				f.write("\t"+info[1]+"\t"+info[2]+"\t"+info[3]);
				f.write("\t"+info[4]+"\t"+info[5]+"\t"+info[6]+"\n");
			}
			catch(IOException E)
			{
				System.err.println("ERROR:analyze:"+E.getLocalizedMessage());
				System.exit(-1);
			}
		}
		
		try{
			f.close();
			}
			catch(IOException E)
			{
				System.err.println("ERROR:analyze:"+E.getLocalizedMessage());
				System.exit(-1);
			}
	}
	
	/**
	 * Returns the first position where two equal-length strings differ, or -1 if they are
	 * identical; strings of different lengths end the program.
	 */
	private static int findMutationIndex(String peptide, String other)
	{
		if(peptide.length() != other.length())
		{
			System.err.println("ERROR:findMutationIndex: Cannot find index of first mutation in strings of " +
					"different length, '"+ peptide +"' and '"+other+"'!");
			System.exit(-1);
		}
		
		for(int i = 0; i < peptide.length(); i++)
			if(peptide.charAt(i) != other.charAt(i))
				return(i);
		return(-1);
	}
}
