/*
 * Gives each Inspect result a DeltaKnown score that compares its spectral probability with the
 * strongest competing known (non-novel) annotation for the same spectrum. A first pass over the
 * loaded results stores, per spectrum key, the lowest and second-lowest SpecProb among known
 * annotations in BestKnownHash. A second pass reads that table, sets DeltaKnown and DeltaKnownAnn
 * on every result and writes it out. Lower SpecProb counts as better throughout, and the first
 * pass must finish before any value is computed.
 */
package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

/*******************************************************************************
 * Computes DeltaKnown and DeltaKnownAnn for a file of Inspect results.
 * THIS NEEDS TO BE RUN *BEFORE* PValue.java.
 ******************************************************************************/

public class ComputeDeltaKnown {
	public static final String UsageInfo =
		"obnoTix.ComputeDeltaKnown, version 2013.01.07\n" + 
		"This program takes a file of Inspect results and computes the DeltaKnown and DeltaKnownAnn.  "+
		"Assumes MSGF has been run.\n" + 
		"[REQUIRED]\n" + 
		" -r [FILE] An Inspect results file (pre PValue.java)\n" + 
		" -w [FILE] An output file name for the peptides\n" + 
		"[OPTIONAL]\n" + 
		" -d Run in debug mode\n" + 
		"";

	
	private String InputFileName = null;
	private String OutputFileName = null;
	public boolean Debug = false;
	/**
	 * Maps a spectrum key to Object[4] holding best score, best annotation, second score and
	 * second annotation; the second pair stays null until another known row for that spectrum
	 * arrives.
	 */
	private Hashtable BestKnownHash = null;

	public ComputeDeltaKnown(String InputFile, String OutputFile) {
		InputFileName = InputFile;
		OutputFileName = OutputFile;
		BestKnownHash = new Hashtable();
	}
	
	public void Run() {
		PopulateKnownHashAndWriteResults();
	}
	
	private void PopulateKnownHashAndWriteResults() {
		System.out.println("Loading inspect results...");
		InspectAnnotation[] Anns = InspectAnnotation.LoadInspectResultsFile(InputFileName);
		
		System.out.println("Computing best known for each spectrum...");
		for (int i = 0; i < Anns.length; i++) {
			// Novel rows never enter the table, so a spectrum seen only with novel annotations
			// gets no key.
			if (Anns[i].IsNovel) continue;
			// The same key is rebuilt in the second pass, so both passes must derive it
			// identically.
			String HashKey = Utils.GetBaseName(Anns[i].SpectrumFile)+"_"+Utils.JoinIntArray(Anns[i].ScanNumber, "/");
			if (!BestKnownHash.containsKey(HashKey)) {
				// [best score, best annotation, second best score, second best annotation]
				Object[] Best = new Object[4];
				Best[0] = new Double(Anns[i].SpecProb);
				Best[1] = Anns[i].Annotation;
				
				BestKnownHash.put(HashKey, Best);
				if (Debug)
					System.out.println("First Best for "+HashKey+" : "+Anns[i].Annotation+" == "+Anns[i].SpecProb);
			} else {
				Object[] Best = (Object[])BestKnownHash.get(HashKey);
				double OldScore = ((Double)(Best[0])).doubleValue();
				// Only a strictly lower score replaces the best, and the old best is then demoted
				// while the old second is dropped. For example, best 1e-9 and new 1e-11 make 1e-11
				// best and 1e-9 second. A tie with the best falls through to the second-best
				// checks.
				if (OldScore > Anns[i].SpecProb) {
					Best[2] = Best[0];
					Best[3] = Best[1];
					Best[0] = new Double(Anns[i].SpecProb);
					Best[1] = Anns[i].Annotation;
					BestKnownHash.put(HashKey, Best);
					if (Debug) {
						System.out.println("New Best for "+HashKey+" : "+Anns[i].Annotation+" == "+Anns[i].SpecProb);
						System.out.println("Old Best (now second) "+((Double)Best[2]).doubleValue()+" == "+(String)Best[3]);
					}
				} else if (Best[2] == null) {
					Best[2] = new Double(Anns[i].SpecProb);
					Best[3] = Anns[i].Annotation;
					BestKnownHash.put(HashKey, Best);
					if (Debug) {
						System.out.println("New Second Best for "+HashKey+" : "+Anns[i].Annotation+" == "+Anns[i].SpecProb);
						System.out.println("Best "+((Double)Best[0]).doubleValue()+" == "+(String)Best[1]);
					}
				} else {
					double SecondBest = ((Double)(Best[2])).doubleValue();
					if (SecondBest > Anns[i].SpecProb) {
						Best[2] = new Double(Anns[i].SpecProb);
						Best[3] = Anns[i].Annotation;
						BestKnownHash.put(HashKey, Best);
						if (Debug) {
							System.out.println("New Second Best for "+HashKey+" : "+Anns[i].Annotation+" == "+Anns[i].SpecProb);
							System.out.println("Best "+((Double)Best[0]).doubleValue()+" == "+(String)Best[1]);
						}						
					}
				}
			}
		}
		
		System.out.println("Writing updated results...");
		FileWriter f = null;
		try {
			f = new FileWriter(OutputFileName);
		} catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		}
		int InfinityCountKnown = 0;
		int InfinityCountNovel = 0;
		for (int i = 0; i < Anns.length; i++) {
			String HashKey = Utils.GetBaseName(Anns[i].SpectrumFile)+"_"+Utils.JoinIntArray(Anns[i].ScanNumber, "/");
			// Only novel rows can lack a key, since every known row created one in the first pass;
			// they get infinite DeltaKnown and no reference annotation.
			if (!BestKnownHash.containsKey(HashKey)) {
				Anns[i].DeltaKnown = Double.POSITIVE_INFINITY;
				Anns[i].DeltaKnownAnn = null;				
				InfinityCountNovel++;
				if (Debug)
					System.out.println("No Known Best for "+HashKey+" : "+Anns[i].Annotation+" == "+Anns[i].SpecProb);
				try {
					f.write(Anns[i].toString()+"\n");
				} catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
			} else {
				Object[] Best = (Object[])BestKnownHash.get(HashKey);
				double BestScore = ((Double)(Best[0])).doubleValue();
				String BestAnn = (String)Best[1];

				// A row counts as the spectrum's best only if it is known and matches both the
				// stored best score and annotation; every other row, novel ones included, is
				// measured against the best. For example, best 1e-10 and this row 1e-8 give
				// log10(1e-10/1e-8) = -2, so a negative value means a known annotation scores
				// better.
				if (Anns[i].IsNovel || Anns[i].SpecProb != BestScore || Anns[i].Annotation.compareTo(BestAnn) != 0) {
					Anns[i].DeltaKnown = ComputeDeltaKnownValue(BestScore, Anns[i].SpecProb);
					Anns[i].DeltaKnownAnn = BestAnn;
					if (Debug) {
						System.out.println("Observing NOT best for "+HashKey+" : "+Anns[i].Annotation+" == "+Anns[i].SpecProb);
						System.out.println("Bestest "+BestAnn+" == "+BestScore);
						System.out.println("DeltaKnown: "+Anns[i].DeltaKnown);
					}
				} else if (Best[2] == null) {
					if (Debug) {
						System.out.println("Observing Best for "+HashKey+" : "+Anns[i].Annotation+" == "+Anns[i].SpecProb);
						System.out.println("No second best!");						
					}
					Anns[i].DeltaKnown = Double.POSITIVE_INFINITY;
					Anns[i].DeltaKnownAnn = null;
					if (Anns[i].IsNovel) InfinityCountNovel++;
					else InfinityCountKnown++;
					try {
						f.write(Anns[i].toString()+"\n");
					} catch (IOException E) {
						E.printStackTrace();
						System.exit(-1);
					}					
					
					// Skips the shared write below, which would otherwise output this row a second
					// time.
					continue;					
				} else {
					// The best row is measured against the runner-up: second 1e-8 and own 1e-10
					// give log10(1e-8/1e-10) = 2.
					double SecondBestScore = ((Double)(Best[2])).doubleValue();
					String SecondBestAnn = (String)Best[3];
					Anns[i].DeltaKnown = ComputeDeltaKnownValue(SecondBestScore, Anns[i].SpecProb);
					Anns[i].DeltaKnownAnn = SecondBestAnn;
					if (Debug) {
						System.out.println("Observing Best for "+HashKey+" : "+Anns[i].Annotation+" == "+Anns[i].SpecProb);
						System.out.println("Second best "+SecondBestAnn+" == "+SecondBestScore);
						System.out.println("DeltaKnown: "+Anns[i].DeltaKnown);						
					}					
				}
				try {
					f.write(Anns[i].toString()+"\n");
				} catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}					
			}
		}
		try {
			f.close();
		} catch (IOException E) {
			E.printStackTrace();
			System.exit(-1);
		} 
		// The novel count covers rows whose spectrum has no known entry; the known count covers
		// best rows that lack a second known annotation.
		System.out.println("Novel Infinity Counts: "+InfinityCountNovel);
		System.out.println("Known Infinity Counts: "+InfinityCountKnown);
	}
	
	/**
	 * Takes log10 of reference over current probability. Under Java double arithmetic a current
	 * value of 0 yields positive infinity, a reference of 0 yields negative infinity, and 0/0
	 * yields NaN.
	 */
	public double ComputeDeltaKnownValue(double BestKnownSpecProb, double CurrSpecProb) {
		return Math.log10(BestKnownSpecProb/CurrSpecProb);
	}
	
	public static void main(String[] args) {
		String[] options = {"-r", "-w", "-d", "-h"};
		boolean[] values = {true,true,false,true};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-w")) {
			System.err.println("ERROR: Missing arguments!");
			System.out.println(UsageInfo);
			System.exit(-1);
		}
		String InputFile = (String)CommandLineArgs.get("-r");
		String OutputFile = (String)CommandLineArgs.get("-w");
	
		if (!Utils.IsFile(InputFile)) {
			System.err.println("ERROR: Invalid input file name '"+InputFile+"'!");
			System.out.println(UsageInfo);
			System.exit(-1);
		}
		ComputeDeltaKnown c = new ComputeDeltaKnown(
			InputFile,
			OutputFile);
		// Debug is set after construction and before Run; it prints a trace for each table update
		// and each written row.
		if (CommandLineArgs.containsKey("-d")) c.Debug = true;
		c.Run();
	}

}
