/*
 * Filters peptide-spectrum matches (PSMs) using target-decoy false discovery rates and writes the
 * surviving rows to a tab-separated file. main checks the arguments and calls
 * PerformPValueCutoffWithDecoys. That method loads the rows and, when asked, adds per-block local
 * FDRs with ComputeLocalFDR. It then applies one of three cutoffs: per-charge q-values,
 * peptide-level FDR, or local peptide FDR. Every step assumes the array is ordered best score
 * first, which means ascending SpecProb or descending FScore. The steps share state by writing the
 * FDR, LocalFDR and columnHeaders fields of the same annotation objects in place, so
 * ComputeLocalFDR must run before ComputeDerivedPeptideLFDR reads LocalFDR.
 */
package basicUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds only static members; the mode constants select which annotation field GetScore reads, and
 * the block constants control the local FDR windows.
 */
public class InspectFDRComputer {
	
	/**
	 * These values match the 0/1 accepted by the -s option, so main passes the parsed number
	 * through unchanged.
	 */
	public static final int 	MSGF 		= 0;
	public static final int		FScore		= 1;
	
	/**
	 * Used only by ApplyPeptideCutOff, which never keeps a PSM whose Length is below 7.
	 */
	public static final int MinLength = 7;
	/**
	 * A block is closed only once it holds at least 500 PSMs, so each local FDR is averaged over
	 * at least that many rows; the final block of a pass may hold fewer.
	 */
	public static final int MinSpectraPerLocalBlock = 500;
	/**
	 * In MSGF mode a new block can start only when the SpecProb has risen at least this far above
	 * the score of the block's first row.
	 */
	public static final double MinBlockWidthMSGF = 1e-20;
	/**
	 * In FScore mode a new block can start only when the FScore has fallen at least 0.2 below the
	 * block's first score; for example, with a first score of 3.0, a row needs 2.8 or less.
	 */
	public static final double MinBlockWidthFScore = .2;
	
	/**
	 * Printed to stderr whenever main rejects the arguments.
	 */
	public static final String UsageInfo =
		"basicUtils.InspectFDRComputer, version 2012.04.24\n" +
		"Evaluates and applies an e-value or FDR cutoff using spectrum probabilities.  Expects MSGF to\n" +
		"have already been run on the file.  If FDR cutoff is used, then decoy hits must be present\n" +
		"[Required]\n" +
		"-r [FILE] Input file that has been run through MSGF\n" +
		"-w [FILE] Output file to write filtered results\n" +
		"-a [0/1] Perform an EValue (0) or FDR (1) cutoff\n" +
		"-p [NUM] EValue or InspectFDRComputer cutoff\n" +
		"[Optional]\n" +
		"-t [FILE] The searched trie file, if using EValue cutoff (default 10Mb)\n" +
		"-s [0/1] Score mode (0: use MSGF, 1: usage FScore (default))\n" +
		"-l Compute local FDR for each PSM\n" +
		"-q Compute peptideFDR instead of psmFDR\n" +
		"-m [NUM] Max missed cleavages permitted in a reported peptide\n" +
		"-H report the decoy matches as well.  The FDR of a decoy match is the same as teh FDR for a target match with the same score\n";
	
	
	
	
	
	/**
	 * Runs the whole pipeline for one input file; cutoff semantics depend on the flags: -l alone
	 * only adds LocalFDR values and still filters by q-value, while -q with or without -l switches
	 * to peptide-level filtering.
	 */
	public static void PerformPValueCutoffWithDecoys(	String InputFile,
													String OutputFile,
													double PValueCutOff,
													int ScoreMode,
													boolean ComputeLocalFDR,
													boolean ComputePeptideFDR,
													boolean ReportFalse,
													int MaxCleavages
													)
	{
		
		System.out.println("Loading results from : " + InputFile);
		InspectAnnotation[] RawAnns=null;
		// The score mode picks both the loader and the column it sorts on; any other mode exits,
		// so RawAnns is never null after this block.
		if(ScoreMode==MSGF)
			RawAnns = InspectAnnotation.LoadInspectResultsFileIncreasingOrderTwoVotes(InputFile,"SpecProb");
		else if(ScoreMode==FScore)
			RawAnns = InspectAnnotation.LoadInspectResultsFileDecreasingOrderTwoVotes(InputFile,"F-Score");
		else {
			System.err.println("ERROR: Sorry score modes besides MSGF and FScore are not currently supported!");
			System.exit(-1);
		}
		
		System.out.println("Loaded " + RawAnns.length + " Inspect results");
		
		// Also runs for -q alone, because ComputeDerivedPeptideLFDR later reads the LocalFDR
		// values that this pass fills in.
		if(ComputeLocalFDR | ComputePeptideFDR)
			RawAnns=ComputeLocalFDR(RawAnns,ScoreMode);
		
		// Only a warning; processing continues with however many rows were loaded.
		if(RawAnns.length<100)
			System.err.println("WARNING: Fewer than 100 PSMs to compute FDR, calculations may be erroneous!");
		
		
		
		InspectAnnotation[] FilteredAnns=null;
		// Exactly one cutoff method runs, and each returns a new array holding only the rows it
		// accepted.
		if(ComputePeptideFDR && ComputeLocalFDR)
			FilteredAnns = ApplyLocalPeptideCutOff(RawAnns,PValueCutOff,ScoreMode,ReportFalse);
		else if(ComputePeptideFDR)
			FilteredAnns = ApplyPeptideCutOff(RawAnns,PValueCutOff,ScoreMode,ReportFalse);
		else
			FilteredAnns = ApplyQValueCutOff(RawAnns,PValueCutOff,ScoreMode,ReportFalse);
		
		// After filtering, every kept PSM of a peptide receives the lowest LocalFDR among that
		// peptide's kept PSMs.
		if(ComputePeptideFDR)
			FilteredAnns = ComputeDerivedPeptideLFDR(FilteredAnns);
		
		FileWriter Writer=null;
		boolean wroteHeader=false;
		// If the output file cannot be opened, the stack trace is printed and nothing is written.
		try {
			Writer = new FileWriter(OutputFile);
		} catch(IOException E) {
			E.printStackTrace();
			return;
		}
		for(int i=0;i<FilteredAnns.length;i++)
			try {
				// The header comes from the first accepted row's columnHeaders and is written
				// once, even if that row then fails the missed-cleavage test; an empty result
				// produces an empty file.
				if(!wroteHeader){
					Writer.write("#"+Utils.JoinStringArray(FilteredAnns[i].columnHeaders,"\t")+"\n");
					wroteHeader=true;
				}
				// main defaults MaxCleavages to Integer.MAX_VALUE, so without -m no row is dropped
				// here.
				if(Utils.CountMissedCleavages(FilteredAnns[i].Annotation)<=MaxCleavages)
					Writer.write(FilteredAnns[i].toString()+"\n");
			} catch(IOException E) {
				// A failed write loses only that row; the loop continues with the next one.
				E.printStackTrace();
			}
		
		try {
			Writer.close();
		} catch (IOException E) {
			E.printStackTrace();
		}
	}



	/**
	 * Computes q-values separately for charges 1 to 3 and accepts PSMs whose q-value is strictly
	 * below the cutoff; rows of any other charge are never accepted. Trace of T,T,D,T: the forward
	 * ratios are 0, 0, 0.5 and 0.333. The reverse pass assigns 0.333 to the last row, skips the
	 * decoy, and floors the two zeros to .0001.
	 */
	private static InspectAnnotation[] ApplyQValueCutOff(
			InspectAnnotation[] SortedAnns, double fdrCutOff, int scoreMode, boolean reportFalse) {
		
		// Keyed by score, so PSMs with tied scores share the ratio of the last tied row in the
		// forward pass. The map is not cleared between charges, but each charge's forward pass
		// overwrites every score that its reverse pass reads.
		Hashtable<Double,Double> fdr = new Hashtable<Double,Double>();
		ArrayList<InspectAnnotation> finalList = new ArrayList<InspectAnnotation>();
		double minFDR,currFDR;
		
		for(int Charge=1;Charge<4;Charge++) {
			System.out.println("Considering charge state: " + Charge);
			int cumTrue=0,cumFalse=0;
			// first loop to compute all the FDR values
			int Count=0;
			for(int i=0;i<SortedAnns.length;i++) {
				if(SortedAnns[i].Charge==Charge) {
					double Score = GetScore(SortedAnns[i], scoreMode);
					
					if(Utils.IsDecoyProtein(SortedAnns[i].ProteinName))
						cumFalse++;
					else
						cumTrue++;
					
					// While only decoys have been seen, cumTrue is 0 and the quotient is positive
					// infinity, which can never lower minFDR.
					currFDR = (double)cumFalse/cumTrue;
					fdr.put(new Double(Score), new Double(currFDR));
					Count++;
				}
			}
			System.out.println("At charge state " + Charge + " we found " + Count + " PSMs");
			// Starting the running minimum at 1 caps every assigned FDR at 1 for this charge.
			minFDR = 1;
			boolean found = false;
			// go in reverse order: the best score should have the lowest FDR
			// and accept all the PSMs with such an FDR
			for(int i=SortedAnns.length-1;i>=0;i--) {
				if(SortedAnns[i].Charge==Charge) {
					double Score = GetScore(SortedAnns[i], scoreMode);
					// Every row of this charge stored its score in the forward pass, so the lookup
					// finds a value.
					currFDR = (Double)fdr.get(new Double(Score));
					// skip decoys unless reporting decoys has been requested
					if(!Utils.IsDecoyProtein(SortedAnns[i].ProteinName) || reportFalse) {
						if(currFDR < minFDR) {
							minFDR = currFDR;
						}
						// An FDR of exactly zero is reported as .0001 instead.
						if(minFDR == 0)
							minFDR = .0001;
						SortedAnns[i].FDR = minFDR;
						// The test is strict, so a cutoff of 1 still rejects rows whose FDR is
						// exactly 1.
						if(minFDR < fdrCutOff) {
							if(!found) {
								System.out.println("Score cutoff: " + Score + " with FDR " + minFDR);
								found = true;
							}
							// Inserting at the front undoes the reverse walk, so rows of one
							// charge keep their input order. Later charges end up ahead of earlier
							// ones: charge 3 rows come first, then charge 2, then charge 1.
							finalList.add(0,SortedAnns[i]);
						}
					}
				}
			}
		}
		System.out.println("Accepted " + finalList.size() + " PSMs with FDR ");
		return InspectAnnotation.ArrayListToList( finalList );
	}
	

		

	/**
	 * Uses only the first occurrence of each peptide, with all charges pooled, and splits these
	 * rows into score blocks. A block's FDR is decoys over targets, capped at 1, and a zero ratio
	 * becomes 1/targets. Only non-decoy rows with FDR at or below the cutoff are returned.
	 * Repeated peptides are left out of the result entirely.
	 */
	private static InspectAnnotation[] ApplyLocalPeptideCutOff(
												InspectAnnotation[] rawAnns,
												double valueCutOff,
												int scoreMode,
												boolean reportFalse
												)
	{
		String CurrPeptide=null;
		System.out.println("Computing local peptide FDR!!");
		
		Hashtable SeenPeptides=new Hashtable();

		//Let's predefine an easy gather variable
		int BlockSize=0;
		int TrueLocalCount=0,FalseLocalCount=0;
		double BlockEndScore=-1;
		int BlockEndIndex=-1;

		double LFDR;

		ArrayList Ret=new ArrayList();

		int TotalTrueCount=0;
		
		boolean isFalseID=false;
		double Score;
		int i,j;
		boolean LocalDebug=false;

		for(i=0;i<rawAnns.length;i++) {
			CurrPeptide=rawAnns[i].Annotation;

			//Strip the flanking residues
			if(CurrPeptide.indexOf(".")>=0)
				CurrPeptide=CurrPeptide.substring(2,CurrPeptide.length()-2);

			if(!SeenPeptides.containsKey(CurrPeptide)) {

				SeenPeptides.put(CurrPeptide,new Integer(1));

				Score=GetScore(rawAnns[i], scoreMode);
				isFalseID=false;
				if(Utils.IsDecoyProtein(rawAnns[i].ProteinName))
					isFalseID=true;

				if(LocalDebug) {
					System.out.println("Considering New Ann: " + rawAnns[i].toString());
					System.out.println("Score: " + Score + ", IsFalseID: " + isFalseID);
				}

				// A value of -1 means no block is open yet. BlockEndScore holds the score of the
				// open block's first row, and BlockEndIndex is that row's position in Ret.
				if(BlockEndScore==-1) {
					Ret.add(rawAnns[i]);
					BlockEndScore=Score;
					BlockEndIndex=Ret.size()-1;
					BlockSize++;
					if(isFalseID)
						FalseLocalCount++;
					else
						TrueLocalCount++;
					if(LocalDebug) {
						System.out.println("First of the first block!");
						System.out.println("BlockEndScore: " + BlockEndScore + ", BlockEndIndex: " + BlockEndIndex);
						System.out.println("Total in Block: " + BlockSize + ", True: " + TrueLocalCount + ", False: " + FalseLocalCount);
						Utils.WaitForEnter();
					}
				} else {
					//Check our stopping conditions!
					// The last row joins the current block, which is closed after the loop.
					if(i==rawAnns.length-1) {
						Ret.add(rawAnns[i]);
						if(isFalseID)
							FalseLocalCount++;
						else
							TrueLocalCount++;
						// The last row joins the open block without a boundary check.
						break;
					}

					// A block boundary needs both a score gap and a full block. The row that
					// crosses the boundary is not counted in the old block; it becomes the first
					// row of the new one.
					if(scoreMode==MSGF) {
						//Check our termination conditions
						if(Score>=BlockEndScore+MinBlockWidthMSGF && BlockSize>=MinSpectraPerLocalBlock) {
							//Compute the FDR!
							LFDR=Math.min(1,(double)FalseLocalCount/(double)TrueLocalCount);
							// With no decoys in the block, the FDR becomes 1/targets; for example,
							// 500 targets give 0.002. If the block holds only decoys, the quotient
							// is infinite and Math.min clamps it to 1.
							if(LFDR==0) LFDR=1.0/(double)TrueLocalCount;

							//Return the values in the gather window
							for(j=Ret.size()-1;j>=BlockEndIndex;j--) {
								// Removing and re-adding at the same index leaves Ret's order
								// unchanged. The loop only stamps the block FDR on each row and
								// counts the targets that pass, which later sizes the output
								// array.
								InspectAnnotation newAnn = (InspectAnnotation)Ret.remove(j);
								newAnn.FDR=LFDR;
								if((newAnn.FDR<=valueCutOff) && (!Utils.IsDecoyProtein(newAnn.ProteinName)))
									TotalTrueCount++;
								Ret.add(j,newAnn);
							}

							if(LocalDebug) {
								System.out.println("Last of the old block!");
								System.out.println("BlockEndScore: " + BlockEndScore + ", BlockEndIndex: " + BlockEndIndex);
								System.out.println("Total in Block: " + BlockSize + ", True: " + TrueLocalCount + ", False: " + FalseLocalCount);
								System.out.println("LFDR: " + LFDR);
								Utils.WaitForEnter();
							}

							//Start up the Block again
							Ret.add(rawAnns[i]);
							// The new block's reference score is the score of the row that
							// triggered the split.
							BlockEndScore=Score;
							BlockEndIndex=Ret.size()-1;
							BlockSize=1;
							FalseLocalCount=0;
							TrueLocalCount=0;

							if(isFalseID)
								FalseLocalCount++;
							else
								TrueLocalCount++;

							if(LocalDebug) {
								System.out.println("First of the next block!");
								System.out.println("BlockEndScore: " + BlockEndScore + ", BlockEndIndex: " + BlockEndIndex);
								System.out.println("Total in Block: " + BlockSize + ", True: " + TrueLocalCount + ", False: " + FalseLocalCount);
								Utils.WaitForEnter();
							}
						} else {
							Ret.add(rawAnns[i]);

							if(isFalseID)
								FalseLocalCount++;
							else
								TrueLocalCount++;

							BlockSize++;

							if(LocalDebug) {
								System.out.println("Continuing the block!");
								System.out.println("BlockEndScore: " + BlockEndScore + ", BlockEndIndex: " + BlockEndIndex);
								System.out.println("Total in Block: " + BlockSize + ", True: " + TrueLocalCount + ", False: " + FalseLocalCount);
							}
						}
					} else if(scoreMode==FScore) {
						//Check our termination conditions
						if(Score<=BlockEndScore-MinBlockWidthFScore && BlockSize>=MinSpectraPerLocalBlock) {
							//Compute the FDR!
							LFDR=Math.min(1,(double)FalseLocalCount/(double)TrueLocalCount);
							// Same as the MSGF branch, except that scores fall toward worse
							// matches, so the boundary test looks for a drop of
							// MinBlockWidthFScore.
							if(LFDR==0) LFDR=1.0/(double)TrueLocalCount;

							//Return the values in the gather window
							for(j=Ret.size()-1;j>=BlockEndIndex;j--) {
								InspectAnnotation newAnn = (InspectAnnotation)Ret.remove(j);
								newAnn.FDR=LFDR;
								if((newAnn.FDR<=valueCutOff) && (!Utils.IsDecoyProtein(newAnn.ProteinName)))
									TotalTrueCount++;
								Ret.add(j,newAnn);
							}

							//Start up the Block again
							Ret.add(rawAnns[i]);
							BlockEndScore=Score;
							BlockEndIndex=Ret.size()-1;
							BlockSize=1;
							FalseLocalCount=0;
							TrueLocalCount=0;

							if(isFalseID)
								FalseLocalCount++;
							else
								TrueLocalCount++;
						} else {
							Ret.add(rawAnns[i]);

							if(isFalseID)
								FalseLocalCount++;
							else
								TrueLocalCount++;

							BlockSize++;
						}
					}
				}
			}
		}
		// The last block is closed here, whether the last row was a new peptide or a repeated one.
		if(BlockEndIndex>=0) {
			// Closes the final block, which may be smaller than MinSpectraPerLocalBlock.
			// BlockEndIndex stays -1 only when there were no rows at all.
			LFDR=Math.min(1,(double)FalseLocalCount/(double)TrueLocalCount);
			if(LFDR==0) LFDR=1.0/(double)TrueLocalCount;
			for(j=Ret.size()-1;j>=BlockEndIndex;j--) {
				InspectAnnotation newAnn = (InspectAnnotation)Ret.remove(j);
				newAnn.FDR=LFDR;
				if((newAnn.FDR<=valueCutOff) && (!Utils.IsDecoyProtein(newAnn.ProteinName)))
					TotalTrueCount++;
				Ret.add(j,newAnn);
			}

			if(LocalDebug) {
				System.out.println("Last of the last block!");
				System.out.println("BlockEndScore: " + BlockEndScore + ", BlockEndIndex: " + BlockEndIndex);
				System.out.println("Total in Block: " + BlockSize + ", True: " + TrueLocalCount + ", False: " + FalseLocalCount);
				System.out.println("LFDR: " + LFDR);
				Utils.WaitForEnter();
			}
		}
		System.out.println("Total true count: " + TotalTrueCount);
		// TotalTrueCount counts exactly the condition tested below, so every slot of the array is
		// filled.
		InspectAnnotation[] FilteredAnns = new InspectAnnotation[TotalTrueCount];
		int Index=0;
		for(i=0;i<Ret.size();i++) {
			InspectAnnotation currAnn = (InspectAnnotation)Ret.get(i);
			if((currAnn.FDR<=valueCutOff) && (!Utils.IsDecoyProtein(currAnn.ProteinName))) {
				FilteredAnns[Index]=currAnn;
				Index++;
			}
		}
		System.out.println("Final index val: " + Index);
		return FilteredAnns;
	}

	/**
	 * Two passes. The first records, for each Annotation string with flanks included, the smallest
	 * LocalFDR among the rows given. The second writes that minimum back to every row. For
	 * example, two PSMs of one peptide with 0.02 and 0.05 both end with 0.02. Only LocalFDR
	 * changes; the FDR used for filtering is untouched.
	 */
	private static InspectAnnotation[] ComputeDerivedPeptideLFDR(
			InspectAnnotation[] filteredAnns) {
		Hashtable PeptideScores=new Hashtable();
		double OldScore;
		for(int i=0;i<filteredAnns.length;i++) {
			if(!PeptideScores.containsKey(filteredAnns[i].Annotation))
				PeptideScores.put(filteredAnns[i].Annotation,new Double(filteredAnns[i].LocalFDR));
			else {
				OldScore = ((Double)PeptideScores.get(filteredAnns[i].Annotation)).doubleValue();
				if(filteredAnns[i].LocalFDR < OldScore)
					PeptideScores.put(filteredAnns[i].Annotation,new Double(filteredAnns[i].LocalFDR));
			}
		}

		for(int i=0;i<filteredAnns.length;i++) {
			OldScore = ((Double)PeptideScores.get(filteredAnns[i].Annotation)).doubleValue();
			filteredAnns[i].LocalFDR = OldScore;
		}

		return filteredAnns;
	}

	/**
	 * Adds a LocalFDR to every row of charge 1, 2 or 3 by splitting each charge's rows, in array
	 * order, into blocks and giving all rows of a block max(1, decoys)/targets, capped at 1. The
	 * array is changed in place and returned; rows of other charges are left as they were.
	 */
	private static InspectAnnotation[] ComputeLocalFDR(	InspectAnnotation[] SortedAnns,
														int ScoreMode
														)
	{
		int Charge=1;

		boolean LocalDebug=false;

		while(Charge<4) {
			System.out.println("LocalFDR, Considering charge state: " + Charge);

			//Let's predefine an easy gather variable
			int BlockSize=0;
			int TrueLocalCount=0,FalseLocalCount=0;
			double BlockEndScore=-1;
			int BlockEndIndex=-1;

			double LFDR;

			double Score;
			boolean isFalseID;
			int Count=0;

			if(LocalDebug)
				System.out.println("Anns: " + SortedAnns.length);

			for(int i=0;i<SortedAnns.length;i++) {
				if(SortedAnns[i].Charge==Charge) {

					// The column name is appended only when missing, so repeated calls do not
					// duplicate the header.
					if((SortedAnns[i].columnHeaders==null)||
							(Utils.FindStringInArray(SortedAnns[i].columnHeaders, "LocalFDR")<0))
						SortedAnns[i].columnHeaders = Utils.appendToArray(SortedAnns[i].columnHeaders, "LocalFDR");

					Score=GetScore(SortedAnns[i], ScoreMode);
					isFalseID=false;
					if(Utils.IsDecoyProtein(SortedAnns[i].ProteinName)) {
						isFalseID=true;
					}

			

						if(LocalDebug) {
							System.out.println("Considering New Ann: " + SortedAnns[i].toString());
							System.out.println("Score: " + Score + ", IsFalseID: " + isFalseID);
						}


						// The first row of this charge opens the first block; BlockEndIndex here
						// is an index into SortedAnns itself.
						if(BlockEndScore==-1) {
							BlockEndScore=Score;
							BlockEndIndex=i;
							BlockSize++;
							if(isFalseID)
								FalseLocalCount++;
							else
								TrueLocalCount++;

							if(LocalDebug) {
								System.out.println("First of the first block!");
								System.out.println("BlockEndScore: " + BlockEndScore + ", BlockEndIndex: " + BlockEndIndex);
								System.out.println("Total in Block: " + BlockSize + ", True: " + TrueLocalCount + ", False: " + FalseLocalCount);
								System.out.println("Min BlockStart = " + (BlockEndScore+MinBlockWidthMSGF));
								System.out.println("Block Width=" + MinBlockWidthMSGF);
								Utils.WaitForEnter();
							}
						} else {
							if(ScoreMode==MSGF) {
								//Check our termination conditions
								if(Score>=BlockEndScore+MinBlockWidthMSGF && BlockSize>=MinSpectraPerLocalBlock) {
									//We're starting a new block!  Let's go back and set the FDR for this old block!

									//Setting FDR to a minimum of 1/TrueLocalCount to avoid having FDR=0
									if(FalseLocalCount<1)
										FalseLocalCount=1;
									// Raising the decoy count to 1 sets a floor of 1/targets; for
									// example, a block with no decoys and 600 targets gets about
									// 0.00167, while 3 decoys and 600 targets give 0.005.
									LFDR=Math.min(1,(double)FalseLocalCount/(double)TrueLocalCount);

									// For charge 2 only, prints the boundary score, the decoy and
									// target counts, and the block FDR.
									if(Charge ==2) {
										System.out.println(Score + " " + FalseLocalCount + " " + TrueLocalCount + " " + LFDR);
									}
									// Walks back from the row before the boundary to the block
									// start, skipping rows of other charges that sit between them
									// in the array.
									for(int j=i-1;j>=BlockEndIndex;j--) {

										if(SortedAnns[j].Charge==Charge) {
											SortedAnns[j].LocalFDR = LFDR;
											if(LFDR < 0) {
												System.out.println("ERROR: LocalFDR is " + LFDR);
												SortedAnns[j].toString();
												Utils.WaitForEnter();
											}
										}
									}

									if(LocalDebug) {
										System.out.println("Last of the old block!");
										System.out.println("BlockEndScore: " + BlockEndScore + ", BlockEndIndex: " + BlockEndIndex);
										System.out.println("Total in Block: " + BlockSize + ", True: " + TrueLocalCount + ", False: " + FalseLocalCount);
										System.out.println("LFDR: " + LFDR);
									}

									// The current row starts the next block, and its own decoy or
									// target status seeds the fresh counters.
									BlockEndScore=Score;
									BlockEndIndex=i;
									BlockSize=1;
									FalseLocalCount=0;
									TrueLocalCount=0;

									if(isFalseID)
										FalseLocalCount++;
									else
										TrueLocalCount++;

									if(LocalDebug) {
										System.out.println("First of the next block!");
										System.out.println("BlockEndScore: " + BlockEndScore + ", BlockEndIndex: " + i);
										System.out.println("Total in Block: " + BlockSize + ", True: " + TrueLocalCount + ", False: " + FalseLocalCount);
										Utils.WaitForEnter();
									}
								} else {
									if(isFalseID)
										FalseLocalCount++;
									else
										TrueLocalCount++;

									BlockSize++;

									if(LocalDebug) {
										System.out.println("Continuing the block!");
										System.out.println("BlockEndScore: " + BlockEndScore + ", BlockEndIndex: " + BlockEndIndex);
										System.out.println("Total in Block: " + BlockSize + ", True: " + TrueLocalCount + ", False: " + FalseLocalCount);
										Utils.WaitForEnter();
									}
								}
							} else if(ScoreMode==FScore) {
								//Check our stopping conditions!!!!!!
								//Use a broad range of scores
								if(Score<=BlockEndScore-MinBlockWidthFScore && BlockSize>=MinSpectraPerLocalBlock) {
									//We're starting a new block!  Let's go back and set the FDR for this old block!

									//Setting FDR to a minimum of 1/TrueLocalCount to avoid having FDR=0
									if(FalseLocalCount<1)
										FalseLocalCount=1;
									LFDR=Math.min(1,(double)FalseLocalCount/(double)TrueLocalCount);

									for(int j=i-1;j>=BlockEndIndex;j--) {

										if(SortedAnns[j].Charge==Charge) {
											SortedAnns[j].LocalFDR = LFDR;
											if(LFDR < 0) {
												System.out.println("ERROR: LocalFDR is " + LFDR);
												SortedAnns[j].toString();
												Utils.WaitForEnter();
											}
										}
									}
									//Start up the block again
									BlockEndScore=Score;
									BlockEndIndex=i;
									BlockSize=1;
									FalseLocalCount=0;
									TrueLocalCount=0;

									if(isFalseID)
										FalseLocalCount++;
									else
										TrueLocalCount++;
								} else {
									if(isFalseID)
										FalseLocalCount++;
									else
										TrueLocalCount++;

									BlockSize++;
								}
							}
						}
					}
				}

			//Setting FDR to a minimum of 1/TrueLocalCount to avoid having FDR=0
			if(FalseLocalCount<1)
				FalseLocalCount=1;
			// Closes the last block of this charge. If the charge had no rows, BlockEndIndex is
			// -1, so the walk covers the whole array but no row matches the charge and nothing is
			// written.
			LFDR=Math.min(1,(double)FalseLocalCount/(double)TrueLocalCount);
			//Return the values in the gather window
			for(int j=SortedAnns.length-1;j>=Math.max(0,BlockEndIndex);j--) {

					if(SortedAnns[j].Charge==Charge) {
						if(LFDR < 0) {
							System.out.println("ERROR: LocalFDR is " + LFDR);
							SortedAnns[j].toString();
							Utils.WaitForEnter();
						}
						SortedAnns[j].LocalFDR = LFDR;
					}
				}

				if(LocalDebug) {
					System.out.println("Last of the last block!");
					System.out.println("BlockEndScore: " + BlockEndScore + ", BlockEndIndex: " + (SortedAnns.length-1));
					System.out.println("Total in Block: " + BlockSize + ", True: " + TrueLocalCount + ", False: " + FalseLocalCount);
					System.out.println("LFDR: " + LFDR);
					Utils.WaitForEnter();
				}

			// The block counters are declared inside the loop, so each charge starts with fresh
			// counts.
			Charge++;
		}
		return SortedAnns;
	}

	/**
	 * First pass: for each distinct score, counts targets and decoys among the first occurrences
	 * of each Annotation. Second pass: each newly seen peptide adds the full counts for its score
	 * to running totals and gets FDR = decoys/targets, while repeats reuse their peptide's first
	 * FDR. Rows are then kept if their scan is not already taken, their length is at least
	 * MinLength, and their FDR is at or below the cutoff.
	 */
	private static InspectAnnotation[] ApplyPeptideCutOff(InspectAnnotation[] SortedAnns,
													double PValueCutOff,
													int ScoreMode,
													boolean ReportFalse
													)
	{
		ArrayList FilteredResults = new ArrayList();
		Hashtable ScoreCounts=new Hashtable();

		double Score;
		int[] Counts;
		boolean LocalDebug=false;

		//Create a lookup table of the counts for each score, counting each unique peptide once
		Hashtable PeptidesSeen=new Hashtable();
		int Count=0;

		for(int i=0;i<SortedAnns.length;i++) {
			if(!PeptidesSeen.containsKey(SortedAnns[i].Annotation)) {

				Score=GetScore(SortedAnns[i], ScoreMode);
				if(LocalDebug) {
					System.out.println("Considering New Ann: " + SortedAnns[i].toString());
					System.out.println("Score: " + Score);
				}
				Counts=null;
				if(ScoreCounts.containsKey(new Double(Score))) {
					if(LocalDebug) System.out.println("We've seen this score before!!");
					Counts=(int[])ScoreCounts.get(new Double(Score));
				} else {
					if(LocalDebug) System.out.println("This is the first time we've seen this score!");
					Counts = new int[2];
					Counts[0]=0;
					Counts[1]=0;
				}

				if(Utils.IsDecoyProtein(SortedAnns[i].ProteinName)) {
					if(LocalDebug) System.out.println("FALSE PROTEIN!!");
					Counts[1]++;
				} else {
					if(LocalDebug) System.out.println("TRUE PROTEIN!");
					Counts[0]++;
				}
				ScoreCounts.put(new Double(Score),Counts);

				if(LocalDebug)
					System.out.println("Score : " + Counts[0] + " true, " + Counts[1] + " false");
				PeptidesSeen.put(SortedAnns[i].Annotation, new Integer(1));
			}
		}

		Hashtable ScansSeen=new Hashtable();
		Hashtable DecoyScansSeen=new Hashtable();
		// Tracks the largest SpecProb among kept rows and prints it as the SpecProb cutoff, even
		// in FScore mode.
		double WorstFPR=Double.MIN_VALUE;
		int Kept=0;

		int CumTrue=0,CumFalse=0;
		if(LocalDebug) {
			System.out.println("Computed values for " + PeptidesSeen.size() + " peptides");
			Utils.WaitForEnter();
		}

		// The map is reused; from here on it maps each Annotation to the FDR of its first
		// occurrence.
		PeptidesSeen.clear();
		for(int i=0;i<SortedAnns.length;i++) {
			// Identifies a spectrum by the base name of its file plus its scan numbers joined with
			// "/"; the scan filter below uses this key.
			String CurrScan=Utils.GetBaseName(SortedAnns[i].SpectrumFile)+"_"+Utils.JoinIntArray(SortedAnns[i].ScanNumber,"/");

			if(LocalDebug) {
				System.out.println("Considering New Ann: " + SortedAnns[i].toString());
				System.out.println("Score: " + GetScore(SortedAnns[i], ScoreMode));
			}

			if(PeptidesSeen.containsKey(SortedAnns[i].Annotation)) {
				SortedAnns[i].FDR = ((Double)PeptidesSeen.get(SortedAnns[i].Annotation)).doubleValue();
				if(LocalDebug)
					System.out.println("Repeat peptide " + SortedAnns[i] + " in " + SortedAnns[i].ProteinName + ", accepting FDR: " + SortedAnns[i].FDR);
			} else {
				//if this peptide has not been seen, then we need to set up the FDR filter for it so that the best scoring peptide is
				//at the front off the list
				Score=GetScore(SortedAnns[i], ScoreMode);
				// Both passes visit first occurrences in the same order with the same scores, so
				// each score looked up here was counted in the first pass.
				Counts=(int[])ScoreCounts.get(new Double(Score));

				if(Counts==null) {
					System.out.println("FAIL ON " + SortedAnns[i].toString());
					System.out.println(SortedAnns[i].Annotation);
				}

				//Is it Decoy or True?
				CumTrue+=Counts[0];
				CumFalse+=Counts[1];

				//Compute FDR as [FP/TP]
				//Require that the FDR not be 0
				SortedAnns[i].FDR = Math.max(.0001,(double)CumFalse/(double)CumTrue);
				if(CumTrue<=CumFalse)
					SortedAnns[i].FDR=1.0;

				PeptidesSeen.put(SortedAnns[i].Annotation, new Double(SortedAnns[i].FDR));

				if(LocalDebug) {
					System.out.println("For SpecProb of : " + Score);
					System.out.println("TrueCounts = " + Counts[0]);
					System.out.println("FalseCounts = " + Counts[1]);
					System.out.println("CumTrue = " + CumTrue);
					System.out.println("CumFalse = " + CumFalse);
					System.out.println("FDR: " + SortedAnns[i].FDR);
					Utils.WaitForEnter();
				}
			}

			boolean IsDecoy=Utils.IsDecoyProtein(SortedAnns[i].ProteinName);
			// Without ReportFalse, only the first row seen for each scan goes on, whether it is a
			// target or a decoy. A decoy that takes a scan therefore blocks later targets on that
			// scan. With ReportFalse, every row passes this test.
			if(ReportFalse || (!(DecoyScansSeen.containsKey(CurrScan)|ScansSeen.containsKey(CurrScan)))) {
				if(IsDecoy)
					DecoyScansSeen.put(CurrScan, new Integer(1));
				else
					ScansSeen.put(CurrScan, new Integer(1));

				// Decoys can be kept only when ReportFalse is set.
				if((ReportFalse || !IsDecoy) && SortedAnns[i].Length >= MinLength) {
					//This should filter on FDR corresponding to the peptidelevel
					if(SortedAnns[i].FDR <= PValueCutOff) {
						if(LocalDebug) {
							System.out.println("For Score: " + SortedAnns[i].SpecProb + ", FDR: " + SortedAnns[i].FDR);
							SortedAnns[i].DebugPrint();
							System.out.println("KEEPING IT!");
							Utils.WaitForEnter();
						}
						Kept++;
						if(SortedAnns[i].SpecProb>WorstFPR)
							WorstFPR=SortedAnns[i].SpecProb;
						FilteredResults.add(SortedAnns[i]);
					}
				}
			}
		}

		System.out.println("Kept: " + Kept);
		System.out.println("SpecProb Cutoff: " + WorstFPR);
		
		if(LocalDebug) {
			Utils.WaitForEnter();
		}
		return InspectAnnotation.ArrayListToList(FilteredResults);
	}

	/**
	 * Reads SpecProb in MSGF mode and FScore in FScore mode. Any other mode prints an error and
	 * returns 0, but main and PerformPValueCutoffWithDecoys reject other modes before they get
	 * here.
	 */
	public static double GetScore(
			InspectAnnotation Ann,
			int ScoreMode
			) {
		if(ScoreMode == MSGF)
			return Ann.SpecProb;
		else if(ScoreMode == FScore)
			return Ann.FScore;
		else {
			System.err.println("ERROR: No other form of scoring is available than MSGF or FScore:0");
			return 0;
		}
	}

	/**
	 * Parses the options, checks them, and runs only the FDR path (-a 1). -a 0 prints a message
	 * and exits without writing.
	 */
	public static void main(String[] args) {
		String[] options=new String[]{	"-r","-w","-a","-p","-t","-l","-q","-H","-m","-s"	};
		boolean[] Required =new boolean[]{	true,true,true,true,true,false,false,false,true,true	};
		
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args,options,Required);
		
		// Only -r, -w, -a and -p are checked here; a missing one prints the usage and exits with
		// status 0.
		if(!CommandLineArgs.containsKey("-r") ||
				!CommandLineArgs.containsKey("-w") ||
				!CommandLineArgs.containsKey("-a") ||
				!CommandLineArgs.containsKey("-p")) {
			System.err.println("ERROR: Missing required arguments!");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		
		String InputFile=(String)CommandLineArgs.get("-r");
		File Test = new File(InputFile);
		if(!Test.exists()) {
			System.err.println("ERROR: Invalid input file: " + InputFile);
			System.err.println(UsageInfo);
			System.exit(0);
		}
		
		String OutputFile=(String)CommandLineArgs.get("-w");
		String SearchDB=null;
		if(CommandLineArgs.containsKey("-t"))
			SearchDB=(String)CommandLineArgs.get("-t");
			
		// Double.parseDouble throws NumberFormatException if -p is not a number.
		double CutOff=Double.parseDouble((String)CommandLineArgs.get("-p"));
		
		boolean ComputeLocalFDR=false;
		if(CommandLineArgs.containsKey("-l"))
			ComputeLocalFDR=true;
		boolean ComputePeptideFDR=false;
		if(CommandLineArgs.containsKey("-q"))
			ComputePeptideFDR=true;
		boolean ReportFalse=false;
		if(CommandLineArgs.containsKey("-H"))
			ReportFalse=true;
		
		int MaxCleavages = Integer.MAX_VALUE;
		if(CommandLineArgs.containsKey("-m"))
			MaxCleavages = Integer.parseInt((String)CommandLineArgs.get("-m"));
		
		// Without -s, the FScore mode (1) is used.
		int scoreMode = 1;
		if(CommandLineArgs.containsKey("-s")) {
			int s = Integer.parseInt((String)CommandLineArgs.get("-s"));
			if(s == 1 || s == 0)
				scoreMode = s;
			else {
				System.err.println("ERROR: Invalid score mode '" + s + "' specified!");
				System.err.println(UsageInfo);
				System.exit(-1);
			}
		}
		
		int Mode=Integer.parseInt((String)CommandLineArgs.get("-a"));
		if(Mode==0) {
			// not yet supported
			System.err.println("ERROR: Sorry the evalue cutoff is not supported at this time");
			return;
		} else if(Mode==1) {
			// The FDR cutoff must lie in (0, 1]; for example, 0.01 keeps rows with an estimated
			// FDR of about 1% or lower.
			if(CutOff>1||CutOff<=0) {
				System.err.println("ERROR: Invalid FDR cutoff: " + CutOff + ", must be <= 1 and >0");
				System.err.println(UsageInfo);
				System.exit(0);
			}
			PerformPValueCutoffWithDecoys(InputFile,OutputFile,CutOff,scoreMode,ComputeLocalFDR,ComputePeptideFDR,ReportFalse,MaxCleavages);
		}
	}
	
}
