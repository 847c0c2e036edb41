/*
 * Runs one of three numbered tests, chosen with -i, against input files in resourceDir, which -r
 * can replace before the tester is built. main parses the options, stores the stage and calls
 * test, which dispatches to one routine. Each routine builds its file paths from resourceDir when
 * it runs. The search test writes an mzid with MSGF+ and reloads it, and the loading test only
 * reloads an existing mzid. The database test builds or reuses a trie, groups search hits by
 * protein, anchors them on the templates of a constraints file and compares those templates with a
 * fresh load of the same file.
 */
package antibody;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import edu.ucsd.msjava.ui.MSGFPlus;

import errorUtils.ErrorThrower;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import zalmeFen.TrieDB;

public class RandomTester {
	// The folder of the test files; -r replaces it.
	private static String resourceDir = "/Users/testuser/Documents/UCSD/GenoMS/Testing";
	
	static public final String usageInfo =
		"antibody.RandomTester.java\n" +
		"[Tests]:\n" +
		" 1. Basic template database creation\n" +
		" 2. MzIdentML loading results\n" +
		" 3. Run MSGF+ as a library\n" +
		"-r [DIR] The folder of the test files: HC_LC.fasta, HC_LC.constraints, specs_ms.mzid and input_specs.mgf\n";
	
	// test to run, as listed in usageInfo
	private int stage = 0;
	
	public RandomTester(int stageNum) {
		stage = stageNum;
	}
	
	public static void main(String[] args) {
		String[] commands = new String[]{
			"-i", "-r"
		};
		boolean[] isReq = new boolean[]{
			true, true
		};
		Hashtable<String, String> options = Utils.ParseCommandLine(args, commands, isReq);
		if(!options.containsKey("-i")) {
			System.err.println(usageInfo);
			ErrorThrower.ThrowError(2, "Must specify a test (-i)");
		}
		// Integer.parseInt throws NumberFormatException on a non-numeric -i, so the stage must be
		// a plain integer such as 2.
		int stage = Integer.parseInt(options.get("-i"));
		// This must happen before test runs, because every test reads resourceDir when it builds
		// its paths.
		if(options.containsKey("-r")) {
			resourceDir = options.get("-r");
		}
		RandomTester t = new RandomTester(stage);
		t.test();
	}
	
	private void test() {
		// Any other stage, including the default 0, ends in error code 1.
		if(stage == 1) {
			runBasicDBCreation();
		} else if(stage == 2) {
			runMZIdentMLTest();
		} else if(stage == 3) {
			runMSGFDBTest();
		} else {
			ErrorThrower.ThrowError(1, "Stage number is invalid");
		}
	}
	
	private void runMSGFDBTest() {
		System.out.println(" --- Run MSGF_ Test ---");
		System.out.println("Calls the MSGF+ methods on a sample spectrum file");
		
		String spectrumFile = resourceDir + File.separator + "input_specs.mgf";
		String resultFile = resourceDir + File.separator + "input_specs.mzid";
		String dbFile = resourceDir + File.separator + "HC_LC.fasta";
		
		// The flag-value pairs become MSGF+'s argv, and -o points the output at the same
		// resultFile that is loaded below.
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
		
		// The search must finish and write resultFile before the load below can read it.
		MSGFPlus.main(argv);
		
		InspectAnnotation[] AllAnnotations = InspectAnnotation.LoadMzIdentMLFile(resultFile, 0.01);
		// A null result and an empty array both fail with code 100.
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
		System.out.println(" --- Basic Template DB Creation Test ---");
		System.out.println("Builds the template database, anchors MzIdentML results on its templates and reloads its constraints");
		String dbFile = resourceDir + File.separator + "HC_LC.fasta";
		String trieFile = resourceDir + File.separator + "HC_LC.trie";
		String constraintFile = resourceDir + File.separator + "HC_LC.constraints";
		String resultFile = resourceDir + File.separator + "specs_ms.mzid";
		
		// The trie is built from the FASTA only when it is absent, so an existing HC_LC.trie is
		// reused as it stands.
		if(!Utils.IsFile(trieFile)) {
			TrieDB.prepDB(dbFile, trieFile);
		}
		TrieDB db = new TrieDB(trieFile);
		
		InspectAnnotation[] AllAnnotations = InspectAnnotation.LoadMzIdentMLFile(resultFile, 0.01);
		// Index i in AllSpectra holds the node for annotation i, so the spectrum indexes stored in
		// the Peptides table can be used directly as positions in this array.
		SpectrumNode[] AllSpectra = new SpectrumNode[AllAnnotations.length];
		for(int i = 0; i < AllAnnotations.length; i++) {
			AllSpectra[i] = new SpectrumNode(null);
			AllSpectra[i].setDBAnnotation(AllAnnotations[i]);
		}
		// Element 0 maps a protein ID, held as an Integer, to its peptide list. Element 1 maps
		// each peptide to indexes into AllSpectra, which is how the loop below reads them.
		Object[] deets = AntibodyUtils.createSeedsFromDBSearchResults(AllSpectra, db, false, false);
		Hashtable ProteinIDs = (Hashtable) deets[0];
		Hashtable Peptides = (Hashtable) deets[1];
		
		Template[] allTemplates = Template.LoadAllTemplateConstraintsBinary(constraintFile);
		if(allTemplates == null) {
			ErrorThrower.ThrowErrorCustum(100, "Unable to load the templates of '" + constraintFile + "'");
		}
		for(int i = 0; i < allTemplates.length; i++) {
			ArrayList PeptideList = (ArrayList) ProteinIDs.get(new Integer(allTemplates[i].ProteinID));
			ArrayList Spectra = new ArrayList();
			// A template whose protein has no hits gets a null list, so its Spectra list is empty,
			// but it is still anchored and printed.
			for(int p = 0; PeptideList != null && p < PeptideList.size(); p++) {
				ArrayList SpectraIndexes = (ArrayList) Peptides.get(PeptideList.get(p));
				for(int j = 0; j < SpectraIndexes.size(); j++) {
					Spectra.add(AllSpectra[((Integer) SpectraIndexes.get(j)).intValue()]);
				}
			}
			allTemplates[i].CreateAnchors(Spectra, db, false);
			allTemplates[i].DebugPrint();
		}
		
		// Anchoring must leave the classes and edges as the constraints file gives them.
		Template[] loadedTemplates = Template.LoadAllTemplateConstraintsBinary(constraintFile);
		if(loadedTemplates == null || !templatesAreEqual(allTemplates, loadedTemplates)) {
			ErrorThrower.ThrowErrorCustum(100, "The templates differ from those of '" + constraintFile + "'");
		}
		System.out.println("Anchored " + AllAnnotations.length + " annotations on " + allTemplates.length + " templates of '" + dbFile + "'");
	}
	
	// a weak check, to see if the number match, and they all exactly match (by ProteinID) in classID, forwardEdges and forbiddenEdges
	private boolean templatesAreEqual(Template[] allTemplates, Template[] loadedTemplates) {
		// Different counts fail at once.
		if(allTemplates.length != loadedTemplates.length) {
			return false;
		}
		int foundCount = 0;
		// For each template, the first loaded template with the same ProteinID decides the
		// outcome, and a mismatch in class ID, forbidden edges or forward edges returns false
		// right away.
		for(int i = 0; i < allTemplates.length; i++) {
			for(int j = 0; j < loadedTemplates.length; j++) {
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
				break;
			}
		}
		// A template with no ProteinID partner leaves foundCount short: for example, 3 templates
		// with only 2 matches return false.
		if(foundCount != allTemplates.length) {
			return false;
		}
		return true;
	}
}
