/*
 * Counts how distinct peptides from one peptides file, or every file in a directory, are shared
 * across a trie proteome and a protein-to-gene map. Each peptide has its flanking residues removed
 * and is queued once. Queued peptides are looked up in the trie in batches. Each peptide the
 * lookup returns is classed by ObnoTix.getUniquenessType as PROT_UNIQUE, LOC_UNIQUE or SHARED, and
 * a counter is kept for each class. The totals are printed at the end.
 */
package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;

import zalmeFen.TrieDB;

@SuppressWarnings("all")
public class PeptideAnalyzer {
	/**
	 * @param args
	 *            - input: (file/dir),(trie proteome file),(protein-to-gene map file)
	 */
	public static void main(String[] args) {
		if (args.length < 3) {
			System.err.println("ERROR: Missing args");
			for (int i = 0; i < args.length; i++)
				System.out.println("args[" + i + "] = " + args[i]);
			System.err
					.println("Usage: java -jar PeptideAnalyzer.jar (Input File/Dir) (Trie Proteome File) (Translation file)");
			System.exit(0);
		}
		// parse in the proteinToGeneMap
		Hashtable ProteinToGeneMap = ObnoTix.loadTranslationFile(args[2],3,1);
		String [] inputFiles = null;
		if (Utils.IsFile(args[0])) {
			inputFiles = new String [1];
			inputFiles[0] = args[0];
		} else if (Utils.IsDir(args[0])) {
			inputFiles = Utils.ListDir(args[0]);
		}
		
		TrieDB t = new TrieDB(args[1]);
		Hashtable peptideHash = new Hashtable();
		int uniqueCount = 0;
		int locusUniqueCount = 0;
		int sharedCount = 0;

		ArrayList currPeptides = new ArrayList();
		for (int i=0;i<inputFiles.length;i++) {
			System.out.println("Loading "+inputFiles[i]);
			String [] peps = InspectAnnotation.LoadPeptidesFile(inputFiles[i]);
			for (int j=0;j<peps.length;j++) {
				String p = Utils.RemoveFlankingAAs(peps[j]);
				// A peptide is queued only once: peptideHash holds peptides already classified,
				// and currPeptides holds those waiting in the current batch.
				if (!peptideHash.containsKey(p)) {
					if (!currPeptides.contains(p)) {
						currPeptides.add(p);
						// Lookups run in batches of 5000 so that one GetAllLocations call covers
						// many peptides; clearing the list afterwards starts the next batch empty.
						if (currPeptides.size() >= 5000) {
							System.out.println("Reached "+currPeptides.size()+" peptides...");
							Hashtable locs = t.GetAllLocations(Utils.ConvertArraylistToStringArray(currPeptides));
							String [] keys = Utils.GetHashtableKeysString(locs);
							// Only the keys returned by the lookup are classified and stored, so
							// peptideHash.size() counts those keys rather than every peptide read.
							for (int k=0;k<keys.length;k++) {
								String foundPep = keys[k];
								ArrayList pepLocs = (ArrayList) locs.get(foundPep);
								ObnoTix.uniqueType u = ObnoTix.getUniquenessType(pepLocs,ProteinToGeneMap);
								peptideHash.put(foundPep, u);
								if (u == ObnoTix.uniqueType.PROT_UNIQUE)
									uniqueCount++;
								else if (u == ObnoTix.uniqueType.LOC_UNIQUE) {
									locusUniqueCount++;
								} else if (u == ObnoTix.uniqueType.SHARED){
									sharedCount++;
								}
							}
							currPeptides.clear();
						}
					}
				}
			}
		}
		// Flushes the last partial batch with the same classification as the loop. For example,
		// 12,300 distinct peptides give two full batches of 5000 and a final 2300 here.
		if (currPeptides.size() > 0) {
			System.out.println("Reached "+currPeptides.size()+" peptides...");
			Hashtable locs = t.GetAllLocations(Utils.ConvertArraylistToStringArray(currPeptides));
			String [] keys = Utils.GetHashtableKeysString(locs);
			for (int k=0;k<keys.length;k++) {
				String foundPep = keys[k];
				ArrayList pepLocs = (ArrayList) locs.get(foundPep);
				ObnoTix.uniqueType u = ObnoTix.getUniquenessType(pepLocs,ProteinToGeneMap);
				peptideHash.put(foundPep, u);
				if (u == ObnoTix.uniqueType.PROT_UNIQUE)
					uniqueCount++;
				else if (u == ObnoTix.uniqueType.LOC_UNIQUE) {
					locusUniqueCount++;
				} else if (u == ObnoTix.uniqueType.SHARED){
					sharedCount++;
				}
			}
		}

		System.out.println("Total peptides: " + peptideHash.size());
		System.out.println(" - unique: " + uniqueCount);
		System.out.println(" - locUnique: " + locusUniqueCount);
		System.out.println(" - sharedCount: " + sharedCount);
		System.out.println(" sum: " + (uniqueCount + locusUniqueCount + sharedCount));
	}

}
