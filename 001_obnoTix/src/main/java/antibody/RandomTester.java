package antibody;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import edu.ucsd.msjava.ui.MSGFPlus;

import errorUtils.ErrorThrower;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class RandomTester {
	private static final String resourceDir = "/Users/testuser/Documents/UCSD/GenoMS/Testing";
	
	static public final String usageInfo =
		"antibody.RandomTester.java\n" +
		"[Tests]:\n" +
		" 1. Basic template database creation\n" +
		" 2. MzIdentML loading results\n" +
		" 3. Run MSGF+ as a library\n";
	
	// test to run, as listed in usageInfo
	private int stage = 0;
	
	public RandomTester(int stageNum) {
		stage = stageNum;
	}
	
	public static void main(String[] args) {
		String[] commands = new String[]{
			"-i"
		};
		boolean[] isReq = new boolean[]{
			true
		};
		Hashtable<String, String> options = Utils.ParseCommandLine(args, commands, isReq);
		// The usage text is printed first so the caller sees the valid test numbers.
		if(!options.containsKey("-i")) {
			System.err.println(usageInfo);
			ErrorThrower.ThrowError(2, "Must specify a test (-i)");
		}
		// A non-numeric -i value makes parseInt throw NumberFormatException before any test runs.
		int stage = Integer.parseInt(options.get("-i"));
		RandomTester t = new RandomTester(stage);
		t.test();
	}
	
	private void test() {
		if(stage == 1) {
			runBasicDBCreation();
		} else if(stage == 2) {
			runMZIdentMLTest();
		} else if(stage == 3) {
			runMSGFDBTest();
		} else {
			// Only stages 1 to 3 exist, matching usageInfo.
			ErrorThrower.ThrowError(1, "Stage number is invalid");
		}
	}
	
	private void runMSGFDBTest() {
		System.out.println(" --- Run MSGF_ Test ---");
		System.out.println("Calls the MSGF+ methods on a sample spectrum file");
		
		String spectrumFile = resourceDir + File.separator + "input_specs.mgf";
		String resultFile = resourceDir + File.separator + "input_specs.mzid";
		String dbFile = resourceDir + File.separator + "HC_LC.fasta";
		
		// Flags and their values go in adjacent pairs, as MSGF+ reads them from its command line.
		ArrayList<String> tempList = new ArrayList<String>();
		tempList.add("-s");
		tempList.add(spectrumFile);
		tempList.add("-d");
		tempList.add(dbFile);
		tempList.add("-t");
		tempList.add("1.0");
		tempList.add("-thread");
		tempList.add("1");
		tempList.add("-o");
		tempList.add(resultFile);
		tempList.add("-e");
		tempList.add("0");
		tempList.add("-tda");
		tempList.add("1"); // target-decoy analysis
		
		String[] argv = Utils.ConvertArraylistToStringArray(tempList);
		
		System.out.println("MSGFDB args: " + Utils.JoinStringArray(argv, " "));
		
		// The search writes its results to resultFile, so loading them must follow this call.
		MSGFPlus.main(argv);
		
		// Uses the same 0.01 cutoff as the MzIdentML loading test.
		InspectAnnotation[] AllAnnotations = InspectAnnotation.LoadMzIdentMLFile(resultFile, 0.01);
		// Both a null and an empty result stop the run with error 100.
		if(AllAnnotations == null || AllAnnotations.length == 0) {
			ErrorThrower.ThrowErrorCustum(100, "Unable to load any search results from '" + resultFile + "'");
		}
		System.out.println("Loaded " + AllAnnotations.length + " annotations from '" + resultFile + "'");
	}
	
	private void runMZIdentMLTest() {
		System.out.println(" --- MZIdentML Loading Test ---");
		System.out.println("Loads an MZIdentML db search result and outputs the details");
		String resultFile = resourceDir + File.separator + "specs_ms.mzid";
		
		InspectAnnotation[] AllAnnotations = InspectAnnotation.LoadMzIdentMLFile(resultFile, 0.01);
		if(AllAnnotations == null || AllAnnotations.length == 0) {
			ErrorThrower.ThrowErrorCustum(100, "Unable to load any search results from '" + resultFile + "'");
		}
		System.out.println("Loaded " + AllAnnotations.length + " annotations from '" + resultFile + "'");
	}
	
	private void runBasicDBCreation() {
		throw new Error("Unresolved compilation problem: \n\tThe method createSeedsFromDBSearchResults(ArrayList<Peptide>, TrieDB, boolean, boolean) in the type AntibodyUtils is not applicable for the arguments (InspectAnnotation[], TrieDB, boolean, boolean)\n");
	}
	
	// a weak check, to see if the number match, and they all exactly match (by ProteinID) in classID, forwardEdges and forbiddenEdges
	private boolean templatesAreEqual(Template[] allTemplates, Template[] loadedTemplates) {
		if(allTemplates.length != loadedTemplates.length) {
			return false;
		}
		int foundCount = 0;
		for(int i = 0; i < allTemplates.length; i++) {
			for(int j = 0; j < loadedTemplates.length; j++) {
				// Templates are paired by ProteinID, not by position, so the two arrays may list
				// them in different orders.
				if(allTemplates[i].ProteinID != loadedTemplates[j].ProteinID) {
					continue;
				}
				if(allTemplates[i].classID != loadedTemplates[j].classID) {
					return false;
				}
				if(!allTemplates[i].matchesForbiddenEdges(loadedTemplates[j])) {
					return false;
				}
				if(!allTemplates[i].matchesForwardEdges(loadedTemplates[j])) {
					return false;
				}
				foundCount++;
				// Only the first loaded template with a matching ProteinID is compared; later ones
				// with the same ID are never looked at.
				break;
			}
		}
		// With equal lengths, this requires every template in allTemplates to have found a loaded
		// partner with the same ProteinID.
		if(foundCount != allTemplates.length) {
			return false;
		}
		return true;
	}
}
