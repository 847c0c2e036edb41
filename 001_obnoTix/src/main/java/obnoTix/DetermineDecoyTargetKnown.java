package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/**
 * Reads Inspect results and classifies each distinct peptide by where it occurs in the known trie
 * DB. The peptide key is the unmodified sequence, optionally with flanking residues. Every PSM is
 * written to either the known or the novel output file, and the count tables are printed at the
 * end.
 */
public class DetermineDecoyTargetKnown
{
	public static String UsageInfo = "obnoTix.DetermineDecoyTargetKnown version 9.16.2010\n" +
	"This program is used to determine the counts of the following categories of peptides.\n" +
	" (1) Peptides identified against a target DB, specifically in the target known proteome\n" +
	" (2) Peptides identified against a target DB, but appearing in the decoy known proteome\n" +
	" (3) Peptides identified against a Decoy DB, but appearing in the target known proteome\n" +
	" (4) Peptides identified against a decoy DB, specifically in the decoy known proteome\n" +
	"The policy for assigning peptides to groups is the following: If a peptide appears in both the target and decoy database\n" +
	"then it can be counted as both a target and decoy PSM.  If there is a spectrum for which the target peptide is hightest, then this \n" +
	"PSM is counted as a target PSM, while if the spectrum matches the decoy peptide with higher score, then this \n" +
	"PSM is counted as a decoy PSM\n" +
	"[REQUIRED]:\n" +
	" -r [FILE] File containing Inspect original search results\n" +
	" -k [FILE] Known proteome trie file (contains both known and decoy proteins)\n" +
	" -w [FILE] An output file name for the 'known' peptides\n" +
	" -n [FILE] An output file name for the 'novel' peptides\n" +
	"[OPTIONAL]:\n" +
	" -f Use flanking masses of peptides to differentiate\n" +
	" -d run in debug mode\n";
	
	private boolean Debug;
	private String inputFile;
	private TrieDB TrieFile; //database for proteins and decoy proteins
	
	//counting structures
	private int[][] SpecCounts = null;//2-d = [TargetPSM/DecoyPSM=0/1][Category: known=0, decoy=1, novel=2, both=3]
	/**
	 * Category index shared by SpecCounts, PepCounts and the values stored in SeenPeptides: 0 =
	 * target proteome only, 1 = decoy proteome only, 2 = found in neither, 3 = found in both.
	 */
	private int[] PepCounts = null;//1-d = [Category: known=0, decoy=1, novel=2, both=3]
	private String OutputFileKnown;
	private String OutputFileNovel;
	
	
	//separate PSM counts
	private int[][] ModSpecCounts = null;//2-d = [TargetPSM/DecoyPSM=0/1][Known pept = 0, Novel=1]
	
	//use the flanking residues of a peptide to differentiate it
	private boolean UseFlankingMasses = false;
	
	/**
	 * Exits with -1 when the input file is missing. The trie DB is loaded here, before main
	 * applies the -d and -f options.
	 */
	public DetermineDecoyTargetKnown(String inputFile, String DBFile, String KnownOutputFile, String NovelOutputFile)
	{
		this.inputFile = inputFile;
		
		//check to make sure the input file exists
		if (Utils.IsFile(this.inputFile) == false)
		{
			System.err.println("ERROR: Input file '" + this.inputFile + "' is not a valid file!");
			System.exit(-1);
		}
		this.TrieFile = new TrieDB(DBFile);
		
		//initialize our spec and peptide count structures
		this.SpecCounts = new int[2][4];
		this.ModSpecCounts = new int[2][2];
		this.PepCounts = new int[4];
		
		this.OutputFileKnown = KnownOutputFile;
		this.OutputFileNovel = NovelOutputFile;
	}
	
	/**
	 * Peptides are looked up in the trie in batches, not one at a time. Spectra of a key not yet
	 * classified wait in CurrPeptides as raw lines. Once the batch is searched, the key's category
	 * goes into SeenPeptides, and later spectra with that key are counted against it without
	 * another lookup.
	 */
	private void Run()
	{
		//open the input file for reading
		Hashtable CurrPeptides = new Hashtable();//structure for storing intermediate peptide -> Annotation Info
		Hashtable SeenPeptides = new Hashtable(); //structure for keeping track of all the peptides identified
		BufferedReader InFile = null;
		String Line = null;
		FileWriter OutFileKnown, OutFileNovel;
		String[] columnHeaders;
		int AnnCount = 0;
		
		try
		{
			InFile = new BufferedReader(new FileReader(this.inputFile));
			OutFileKnown = new FileWriter(this.OutputFileKnown);
			OutFileKnown.write(InspectAnnotation.SplicedHeaderLineDefault);
			OutFileNovel = new FileWriter(this.OutputFileNovel);
			OutFileNovel.write(InspectAnnotation.SplicedHeaderLineDefault);
			Line = InFile.readLine();
			columnHeaders = null;
		}
		catch (IOException E)
		{
			E.printStackTrace();
			return;
		}
		
		//while we have spliced annotations to process
		while (Line != null)
		{
			Line = Line.trim();
			
			// Blank lines are skipped. A line starting with '#' replaces columnHeaders, so a
			// header has to come before the rows it describes; rows read before any header are
			// parsed with columnHeaders still null.
			if (Line.length() == 0 || Line.charAt(0) == '#')
			{
				//if this is the header line, store the column headers for future reference
				if (Line.length() > 0 && Line.charAt(0) == '#')
					columnHeaders = Line.substring(1).split("\t");
				try
				{
					Line = InFile.readLine();
				}
				catch (IOException E)
				{
					E.printStackTrace();
					return;
				}
				continue;
			}
			InspectAnnotation NewAnn = new InspectAnnotation(Line, columnHeaders);
			AnnCount++;
			
			// The key drops modifications, so differently modified forms of one sequence share a
			// category and one PepCounts entry.
			String UnModded = Utils.GetUnModded(NewAnn.Annotation);
			
			// With -f the key becomes the first char, ".", the unmodified sequence, ".", and the
			// last char of the flanked annotation, e.g. "K.PEPTIDE.R". The same sequence with
			// other flanks is then a separate key, and this flanked key is what gets searched in
			// the trie. This only happens when the flanked annotation contains a '.'.
			if (UseFlankingMasses && NewAnn.AnnotationWithFlanking != null)
				if (NewAnn.AnnotationWithFlanking.indexOf(".") >= 0)
					UnModded = NewAnn.AnnotationWithFlanking.charAt(0) + "." + UnModded + "." + NewAnn.AnnotationWithFlanking.charAt(NewAnn.AnnotationWithFlanking.length()-1);
			
			// Only keys already searched are in SeenPeptides. Repeats of a key that is still
			// pending fall through to the batch below.
			if (SeenPeptides.containsKey(UnModded))
			{
				if (Debug) System.out.println("We've seen it before!");
				//see if we can grab a value for this peptide from this hashtable
				int Value = ((Integer)SeenPeptides.get(UnModded)).intValue();
				
				//determine which count is appropriate for this annotation
				
				if (Debug) System.out.println(NewAnn.ProteinName + "-IsDecoy: " + Utils.IsDecoyProtein(NewAnn.ProteinName) + " -> " + Value);
				
				//if this is a decoy PSM
				if (Utils.IsDecoyProtein(NewAnn.ProteinName))
				{
					// A decoy PSM goes to the known file when its peptide lies in the decoy
					// proteome (category 1 or 3), otherwise to the novel file.
					if (Value == 1 || Value == 3)
					{
						try { OutFileKnown.write(NewAnn.toString() + "\n"); }
						catch (IOException E) { E.printStackTrace(); return; }
						ModSpecCounts[1][0]++;//add to known decoy peptides
					}
					else
					{
						try { OutFileNovel.write(NewAnn.toString() + "\n"); }
						catch (IOException E) { E.printStackTrace(); return; }
						ModSpecCounts[1][1]++;//add to novel decoy peptides
					}
					
					//also add it to the other counts
					SpecCounts[1][Value]++;
				}
				else
				{
					// A target PSM goes to the known file when its peptide lies in the target
					// proteome (category 0 or 3), otherwise to the novel file.
					if (Value == 0 || Value == 3)
					{
						//add to known target peptides
						try { OutFileKnown.write(NewAnn.toString() + "\n"); }
						catch (IOException E) { E.printStackTrace(); return; }
						ModSpecCounts[0][0]++;
					}
					else
					{
						//add to novel target peptides
						try { OutFileNovel.write(NewAnn.toString() + "\n"); }
						catch (IOException E) { E.printStackTrace(); return; }
						ModSpecCounts[0][1]++;
					}
					SpecCounts[0][Value]++;
				}
			}
			else
			{
				
				//first time we've seen this peptide, so store it into an arraylist in the hashtable
				ArrayList Temp = null;
				// Every spectrum of a not-yet-searched key accumulates in this list, including
				// repeats that arrive before the flush.
				if (CurrPeptides.containsKey(UnModded))
					Temp = (ArrayList)CurrPeptides.get(UnModded);
				else
					Temp = new ArrayList();
				Temp.add(Line);
				CurrPeptides.put(UnModded, Temp);
				
				//don't allow the queue of peptides to get too large
				if (CurrPeptides.size() >= 5000)
				{
					System.out.println("We've reached " + CurrPeptides.size() + " peptides, so we search...");
					
					//now search this group of peptides for known/novel ones
					String[] PeptidesToSearch = Utils.GetHashtableKeysString(CurrPeptides);
					// A key with no hit is either absent from Locations or maps to an empty list;
					// both cases take the novel branch.
					Hashtable Locations = TrieFile.GetAllLocations(PeptidesToSearch);
					
					//now process all the peptides
					for (int i = 0; i < PeptidesToSearch.length; i++)
					{
						
						if (Debug) System.out.println(" Peptide: " + PeptidesToSearch[i]);
						boolean TargetFound = false;//set these two variables to indicate if we know this peptide is target
						boolean DecoyFound = false;//                                                                   or decoy
						
						//if this peptide was found in the known proteome
						if (Locations.containsKey(PeptidesToSearch[i]) && ((ArrayList)Locations.get(PeptidesToSearch[i])).size() > 0)
						{
							
							int ProteinID = -1;//get the stored location in this peptide
							String ProteinName = "";
							int TrieDBPos = -1;
							ArrayList Locs = (ArrayList)Locations.get(PeptidesToSearch[i]);
							
							//see if this peptide appears in the decoy collection of proteins
							for (int k = 0; k < Locs.size(); k++)
							{
								// As read here and below, Location[3] holds the protein name,
								// Location[1] the protein ID, and Location[2] the offset within
								// that protein.
								Object[] Location = (Object[])Locs.get(k);//the object array contains location info at specific positions
								ProteinName = (String)Location[3];
								if (Debug) System.out.println(ProteinName + "-IsDecoy: " + Utils.IsDecoyProtein(ProteinName));
								if (Utils.IsDecoyProtein(ProteinName))
								{
									DecoyFound = true;
								}
								else
									TargetFound = true;
									
							}
							
							//now process each of the spectra that got identified as this peptide
							ArrayList Lines = (ArrayList)CurrPeptides.get(PeptidesToSearch[i]);
							
							//determine how to classify this spectrum
							int CountIndex = -1;
							// Locs is non-empty in this branch, so at least one flag is set and
							// CountIndex is 0, 1 or 3. Category 2 only comes from the novel
							// branch.
							if (DecoyFound && TargetFound)
								CountIndex = 3;
							else if (DecoyFound)
								CountIndex = 1;
							else if (TargetFound)
								CountIndex = 0;
							else
								CountIndex = 2;
							
							if (Debug) System.out.println("Value -> " + CountIndex);
							//store the classification for the next spectrum that may be found
							SeenPeptides.put(PeptidesToSearch[i], new Integer(CountIndex));
							
							
							//NOTE: Bad form, and should pull this part out into a method
							
							Object[] Location = (Object[])Locs.get(0);
							ProteinID = ((Integer)Location[1]).intValue();
							ProteinName = (String)Location[3];
							TrieDBPos = TrieFile.GetTriePos(ProteinID) + ((Integer)Location[2]).intValue();
							
							boolean TargetPSM = false;
							boolean DecoyPSM = false;
							
							//now process each spectrum contained in this peptide hashtable entry to identify replicates
							for (int j = 0; j < Lines.size(); j++)
							{
								InspectAnnotation Ann = new InspectAnnotation((String)Lines.get(j), columnHeaders);
								
								if (Debug) System.out.println(Ann.ProteinName + "-IsDecoy: " + Utils.IsDecoyProtein(Ann.ProteinName) + ", Value = 2");
								
								if (Utils.IsDecoyProtein(Ann.ProteinName))
								{
									// When a decoy PSM's peptide also occurs in the target
									// proteome, a warning is printed, but the PSM is still counted
									// under CountIndex.
									if (CountIndex == 0 || CountIndex == 3)
									{
										System.out.println("Oops: this decoy PSM was ID'd against the target DB!!");
										System.out.println(Ann.toString());
									}
									DecoyPSM = true;
									
									if (DecoyFound)
									{
										try { OutFileKnown.write(Ann.toString() + "\n"); }
										catch (IOException E) { E.printStackTrace(); return; }
										ModSpecCounts[1][0]++;//add to known decoy peptides
									}
									else
									{
										try { OutFileNovel.write(Ann.toString() + "\n"); }
										catch (IOException E) { E.printStackTrace(); return; }
										ModSpecCounts[1][1]++;//add to novel decoy peptides
									}
									
									
									//also add it to the other counts
									SpecCounts[1][CountIndex]++;
								}
								else
								{
									if (CountIndex == 1 || CountIndex == 3)
									{
										System.out.println("Oops: this target PSM was ID'd against the decoy DB!!");
										System.out.println(Ann.toString());
									}
									TargetPSM = true;
									SpecCounts[0][CountIndex]++;
									if (TargetFound)
									{
										//add to known target peptides
										try { OutFileKnown.write(Ann.toString() + "\n"); }
										catch (IOException E) { E.printStackTrace(); return; }
										ModSpecCounts[0][0]++;
									}
									else
									{
										//add to novel target peptides
										try { OutFileNovel.write(Ann.toString() + "\n"); }
										catch (IOException E) { E.printStackTrace(); return; }
										ModSpecCounts[0][1]++;
									}
								}
							} //end iteration over spectra for single peptide

							// Utils.WaitForEnter pauses for console input here only with -d, so
							// an unattended run does not stop on such a peptide.
							if (TargetPSM && DecoyPSM)
							{
								//ERROR: If we get here, then there were some spectra for the same (and repeated) peptide
								//which were identified against the target and decoy databases
								//so our counting is off, but don't worry about this for now
								System.out.println("CRAP: THIS Peptide was id'd with both decoy and target PSMs!!");
								for (int j = 0; j < Lines.size(); j++)
								{
									InspectAnnotation Ann = new InspectAnnotation((String)Lines.get(j), columnHeaders);
									System.out.println(Ann.toString());
								}
								if (Debug) Utils.WaitForEnter();
							}

							//if we have iterated over and finished processing this peptide
							PepCounts[CountIndex]++;
							if (Debug) Utils.WaitForEnter();
						}
						else //NOVEL
						{
							// A novel key writes all its PSMs to the novel file and counts them
							// only in column 2, whichever DB each PSM came from.
							if (Debug) System.out.println(PeptidesToSearch[i] + " - NOVEL");
							boolean TargetPSM = false;
							boolean DecoyPSM = false;
							
							
							//this peptide is novel, so store this info
							SeenPeptides.put(PeptidesToSearch[i], new Integer(2));
							
							ArrayList Lines = (ArrayList)CurrPeptides.get(PeptidesToSearch[i]);
							for (int j = 0; j < Lines.size(); j++)
							{
								InspectAnnotation Ann = new InspectAnnotation((String)Lines.get(j), columnHeaders);
								
								if (Utils.IsDecoyProtein(Ann.ProteinName))
								{
									DecoyPSM = true;
									ModSpecCounts[1][1]++;//add to novel PSM count
									SpecCounts[1][2]++;   //add to novel PSM count
								}
								else
								{
									TargetPSM = true;
									ModSpecCounts[0][1]++;//add to novel PSM count
									SpecCounts[0][2]++;   //add to novel PSM count
								}
								try { OutFileNovel.write(Ann.toString() + "\n"); }
								catch (IOException E) { E.printStackTrace(); return; }
							}

							if (TargetPSM && DecoyPSM)
							{
								//ERROR: If we get here, then there were some spectra for the same (and repeated) peptide
								//which were identified against the target and decoy databases
								//so our counting is off, but don't worry about this for now
								System.out.println("CRAP: THIS Peptide was id'd with both decoy and target PSMs!!");
								for (int j = 0; j < Lines.size(); j++)
								{
									InspectAnnotation Ann = new InspectAnnotation((String)Lines.get(j), columnHeaders);
									System.out.println(Ann.toString());
								}
								if (Debug) Utils.WaitForEnter();
							}

							
							//we deal with novel differently
							PepCounts[2]++;
						}
					}
					
					//reset peptide storage for next set of peptides
					CurrPeptides.clear();
					if (Debug) Utils.WaitForEnter();
					
					//Don't allow the "seen peptides" to get too large or too long to check
					if (SeenPeptides.size() > Utils.MAX_STORED_PEPTIDES)
					{
						// After this clear, a peptide met again is searched anew and adds to
						// PepCounts a second time. The final "Total peptides searched" line then
						// covers only keys stored since the last clear.
						System.out.println("Reached the max stored peptides, clearing the list");
						SeenPeptides.clear();
					}
					
				}
			}
			try { Line = InFile.readLine(); }
			catch (IOException E) { E.printStackTrace(); return; }
		}

		//if there are any leftovers
		if (CurrPeptides.size() > 0)
		{
			// Keys still pending at end of input are classified the same way as a full batch. This
			// covers inputs with fewer than 5000 distinct keys, which never trigger the in-loop
			// flush.
			System.out.println("We have " + CurrPeptides.size() + " leftover peptides to search...");
			//search this group of peptides for known/novel ones
			String[] PeptidesToSearch = Utils.GetHashtableKeysString(CurrPeptides);
			Hashtable Locations = TrieFile.GetAllLocations(PeptidesToSearch);
			
			//now process all the peptides
			for (int i = 0; i < PeptidesToSearch.length; i++)
			{
				if (Debug) System.out.println(PeptidesToSearch[i]);
				boolean TargetFound = false;//set these two variables to indicate if we know this peptide is target
				boolean DecoyFound = false;//                                                                   or decoy
				
				//if this peptide was found in the known proteome
				if (Locations.containsKey(PeptidesToSearch[i]) && ((ArrayList)Locations.get(PeptidesToSearch[i])).size() > 0)
				{
					
					int ProteinID = -1;//get the stored location in this peptide
					String ProteinName = "";
					int TrieDBPos = -1;
					ArrayList Locs = (ArrayList)Locations.get(PeptidesToSearch[i]);
					
					for (int k = 0; k < Locs.size(); k++)
					{
						Object[] Location = (Object[])Locs.get(k);//the object array contains location info at specific positions
						ProteinName = (String)Location[3];
						if (Debug) System.out.println(ProteinName + "-IsDecoy: " + Utils.IsDecoyProtein(ProteinName));
						if (Utils.IsDecoyProtein(ProteinName))
						{
							DecoyFound = true;
						}
						else
							TargetFound = true;
							
					}
					
					//now process each of the spectra that got identified as this peptide
					ArrayList Lines = (ArrayList)CurrPeptides.get(PeptidesToSearch[i]);
					
					//determine how to classify this peptide
					int CountIndex = -1;
					// As in the in-loop batch, Locs is non-empty here, so CountIndex ends as 0, 1
					// or 3.
					if (DecoyFound && TargetFound)
						CountIndex = 3;
					else if (DecoyFound)
						CountIndex = 1;
					else if (TargetFound)
						CountIndex = 0;
					else
						CountIndex = 2;
					
					if (Debug) System.out.println("Value -> " + CountIndex);
					//store the classification for the next spectrum that may be found
					SeenPeptides.put(PeptidesToSearch[i], new Integer(CountIndex));
					
					
					
					boolean TargetPSM = false;
					boolean DecoyPSM = false;
					//now process each spectrum contained in this peptide hashtable entry to identify replicates
					//NOTE: We can check consensus replicates to make sure they are mapping the same way accross datasets
					for (int j = 0; j < Lines.size(); j++)
					{
						InspectAnnotation Ann = new InspectAnnotation((String)Lines.get(j), columnHeaders);
						
						if (Utils.IsDecoyProtein(Ann.ProteinName))
						{
							//ERROR: Here we have a decoy PSM ID'd against the target DB
							if (CountIndex == 0 || CountIndex == 3)
							{
								System.out.println("Oops: this decoy PSM was ID'd against the target DB!!");
								System.out.println(Ann.toString());
							}
							DecoyPSM = true;
							
							
							// Whether the PSM is known or novel depends on the peptide's location
							// in the decoy proteome, not on CountIndex, so a category-3 peptide
							// always goes to the known file.
							if (DecoyFound)
							{
								try { OutFileKnown.write(Ann.toString() + "\n"); }
								catch (IOException E) { E.printStackTrace(); return; }
								ModSpecCounts[1][0]++;//add to known decoy peptides
							}
							else
							{
								try { OutFileNovel.write(Ann.toString() + "\n"); }
								catch (IOException E) { E.printStackTrace(); return; }
								ModSpecCounts[1][1]++;//add to novel decoy peptides
							}
							
							//also add it to the other counts
							SpecCounts[1][CountIndex]++;
						}
						else
						{
							if (CountIndex == 1 || CountIndex == 3)
							{
								System.out.println("Oops: this target PSM was ID'd against the decoy DB!!");
								System.out.println(Ann.toString());
							}
							TargetPSM = true;
							SpecCounts[0][CountIndex]++;
							if (TargetFound)
							{
								//add to known target peptides
								try { OutFileKnown.write(Ann.toString() + "\n"); }
								catch (IOException E) { E.printStackTrace(); return; }
								ModSpecCounts[0][0]++;
							}
							else
							{
								//add to novel target peptides
								try { OutFileNovel.write(Ann.toString() + "\n"); }
								catch (IOException E) { E.printStackTrace(); return; }
								ModSpecCounts[0][1]++;
							}
						}
					}
					if (TargetPSM && DecoyPSM)
					{
						//ERROR: If we get here, then there were some spectra for the same (and repeated) peptide
						//which were identified against the target and decoy databases
						//so our counting is off, but don't worry about this for now
						System.out.println("CRAP: THIS Peptide was id'd with both decoy and target PSMs!!");
						for (int j = 0; j < Lines.size(); j++)
						{
							InspectAnnotation Ann = new InspectAnnotation((String)Lines.get(j), columnHeaders);
							System.out.println(Ann.toString());
						}
						if (Debug) Utils.WaitForEnter();
					}
					
					//if we have iterated over and finished processing this peptide
					PepCounts[CountIndex]++;
					if (Debug) Utils.WaitForEnter();
				}
				else //NOVEL
				{
					if (Debug) System.out.println(PeptidesToSearch[i] + " - NOVEL");
					boolean TargetPSM = false;
					boolean DecoyPSM = false;
					
					//this peptide is novel, so store this info
					SeenPeptides.put(PeptidesToSearch[i], new Integer(2));
					
					ArrayList Lines = (ArrayList)CurrPeptides.get(PeptidesToSearch[i]);
					for (int j = 0; j < Lines.size(); j++)
					{
						InspectAnnotation Ann = new InspectAnnotation((String)Lines.get(j), columnHeaders);
						if (Debug) System.out.println(Ann.ProteinName + "-IsDecoy: " + Utils.IsDecoyProtein(Ann.ProteinName) + ", Value = 2");
						if (Utils.IsDecoyProtein(Ann.ProteinName))
						{
							DecoyPSM = true;
							
							try { OutFileNovel.write(Ann.toString() + "\n"); }
							catch (IOException E) { E.printStackTrace(); return; }
							ModSpecCounts[1][1]++;//add to novel PSM count
							SpecCounts[1][2]++;   //add to novel PSM count
						}
						else
						{
							TargetPSM = true;
							
							try { OutFileNovel.write(Ann.toString() + "\n"); }
							catch (IOException E) { E.printStackTrace(); return; }
							ModSpecCounts[0][1]++;//add to novel PSM count
							SpecCounts[0][2]++;   //add to novel PSM count
						}
					}
					if (TargetPSM && DecoyPSM)
					{
						//ERROR: If we get here, then there were some spectra for the same (and repeated) peptide
						//which were identified against the target and decoy databases
						//so our counting is off, but don't worry about this for now
						System.out.println("CRAP: THIS Peptide was id'd with both decoy and target PSMs!!");
						for (int j = 0; j < Lines.size(); j++)
						{
							InspectAnnotation Ann = new InspectAnnotation((String)Lines.get(j), columnHeaders);
							System.out.println(Ann.toString());
						}
						if (Debug) Utils.WaitForEnter();
					}
					
					PepCounts[2]++;
				}
			}
			
			//reset peptide storage for next set of peptides
			CurrPeptides.clear();
			
			//Don't allow the "seen peptides" to get too large or long to check
			if (SeenPeptides.size() > Utils.MAX_STORED_PEPTIDES)
			{
				System.out.println("Reached the max stored peptides, clearing the list");
				SeenPeptides.clear();
			}
			
		}
		
		//cleanup
		try { InFile.close(); OutFileNovel.close(); OutFileKnown.close(); }
		catch (IOException E) { E.printStackTrace(); return; }
		
		
		//Now it's time to print out the counts
		System.out.println("Total PSMs: " + AnnCount);
		// This is the size of SeenPeptides at the end, so keys dropped by a clear are not
		// included.
		System.out.println("Total peptides searched: " + SeenPeptides.size());
		String p = "";
		// SpecCounts and PepCounts columns follow the category order 0..3. The Separate rows split
		// PSMs only into known and novel, matching the output file each PSM was written to.
		p += "\tKnownProteome\tDecoyProteome\tNovel\tBothProteomes\n";
		p += "TargetPSMs" + "\t" + SpecCounts[0][0] + "\t" + SpecCounts[0][1] + "\t" + SpecCounts[0][2] + "\t" + SpecCounts[0][3] + "\n";
		p += "DecoyPSMs" + "\t" + SpecCounts[1][0] + "\t" + SpecCounts[1][1] + "\t" + SpecCounts[1][2] + "\t" + SpecCounts[1][3] + "\n";
		p += "Peptides" + "\t" + PepCounts[0] + "\t" + PepCounts[1] + "\t" + PepCounts[2] + "\t" + PepCounts[3] + "\n";
		p += "\n";
		
		p += "SeparateTargetPSMs" + "\t" + ModSpecCounts[0][0] + "\t" + ModSpecCounts[0][1] + "\n";
		p += "SeparateDecoyPSMs" + "\t" + ModSpecCounts[1][0] + "\t" + ModSpecCounts[1][1] + "\n";
		
		System.out.println(p);
		
	}
	
	
	public static void main(String[] args)
	{
		// values is parallel to options and marks which options take an argument; -d and -f are
		// plain flags.
		String[] options = {"-r", "-k", "-d", "-w", "-n", "-f"};
		boolean[] values = {true, true, false, true, true, false};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-k") || !CommandLineArgs.containsKey("-w") || !CommandLineArgs.containsKey("-n"))
		{
			// All four file options are required; without them, usage is printed and the program
			// exits with 0.
			System.err.println("ERROR: Must specify an input file, a proteome file, and output files!");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		
		boolean Debug = CommandLineArgs.containsKey("-d");
		
		DetermineDecoyTargetKnown d = new DetermineDecoyTargetKnown((String)CommandLineArgs.get("-r"),
				                                                    (String)CommandLineArgs.get("-k"),
				                                                    (String)CommandLineArgs.get("-w"),
				                                                    (String)CommandLineArgs.get("-n"));
		// Debug and UseFlankingMasses are set after construction and have to be in place before
		// Run starts reading.
		d.Debug = Debug;
		if (CommandLineArgs.containsKey("-f"))
			d.UseFlankingMasses = true;
		d.Run();
	}
}
