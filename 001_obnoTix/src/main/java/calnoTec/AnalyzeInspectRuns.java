/*
 * Compares two Inspect searches of the same data, one run on raw spectra and one on deconvoluted
 * spectra, and reports how many spectra each search identified and how many the searches share.
 * Both result files are loaded into tables that map spectrum keys to peptide strings.
 * fixDeconvAnns reads the deconvoluted MGF file in order and rekeys the deconvoluted table onto
 * the original spectrum names, using the TITLE and OLDZ lines of each scan. It also fills
 * oldChargeHash, so it must run before the comparison in analyze. analyze counts shared spectra
 * and peptide disagreements, then builds a histogram of original charges for spectra identified
 * only after deconvolution.
 */
package calnoTec;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Designed to compare Inspect performance on raw spectra versus Inspect
 * performance on deconvoluted spectra (MSDeconv).  Computes the number of spectra
 * identified in each case, and retrieves the original spectrum charge for the deconvoluted spectra
 * that were not identified by the raw spectrum experiment
 */
public class AnalyzeInspectRuns {
	
	/**
	 * Printed to standard output when any of the four required options is absent.
	 */
	public static String usageInfo = 	"calnoTec.AnalyzeInspectRuns \n" +
										"Designed to compare Inspect performance on raw spectra versus Inspect\n" +
										"performance on deconvoluted spectra (MSDeconv).  Computes the number of spectra\n" +
										"identified in each case, and retrieves the original spectrum charge for the deconvoluted spectra\n" +
										"that were not identified by the raw spectrum experiment\n" +
										"[REQUIRED]:\n" +
										"-r [FILE] File containing Inspect run with raw spectra\n" +
										"-d [FILE] File containing Inspect results with deconvoluted spectra\n" +
										"-s [FILE] File containing deconvoluted spectra\n" +
										"-q [FILE] File containing original spectra\n";
	
	private String rawFileName;
	private String deconvFileName;
	private String specFileName;
	private String origSpecFileName;
	/**
	 * Maps rekeyed spectrum names (original file base name, "@", original scan number) to the
	 * charge parsed from the OLDZ line; written by fixDeconvAnns and read by analyze.
	 */
	private Hashtable oldChargeHash;
	private boolean debug = false;
	
	/**
	 * Each path must name an existing file according to Utils.IsFile; the first one that fails
	 * ends the process with status -1.
	 */
	public AnalyzeInspectRuns(String rawInputFile, String deconvInputFile, String spectrumFile, String origSpecFileName) {

		if (!Utils.IsFile(rawInputFile)) {
			System.err.println("ERROR: Invalid file raw inspect file name '" + rawInputFile + "'!");
			System.exit(-1);
		}
		if (!Utils.IsFile(deconvInputFile)) {
			System.err.println("ERROR: Invalid file deconv inspect file name '" + deconvInputFile + "'!");
			System.exit(-1);
		}		
		if (!Utils.IsFile(spectrumFile)) {
			System.err.println("ERROR: Invalid file spectrum file name '" + spectrumFile + "'!");
			System.exit(-1);
		}
		if (!Utils.IsFile(origSpecFileName)) {
			System.err.println("ERROR: Invalid file spectrum file name '" + origSpecFileName + "'!");
			System.exit(-1);
		}
		

		this.rawFileName = rawInputFile;
		this.deconvFileName = deconvInputFile;
		this.specFileName = spectrumFile;
		this.origSpecFileName = origSpecFileName;
		
		this.oldChargeHash = new Hashtable();
		
	}
	

	
	
	/**
	 * Main method for AnalyzeInspectRuns
	 * @param args
	 */
	public static void main(String[] args) {
		
		String[] options = { 
				"-r",
				"-d",
				"-s",
				"-q"
		};

		// Marks each of the four options as taking a value.
		boolean[] values = {true, true, true, true};
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		
		if (!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-d") || !CommandLineArgs.containsKey("-s") || !CommandLineArgs.containsKey("-q")) {
			System.err.println("ERROR: Missing arguments!");
			System.out.println(usageInfo);
			System.exit(-1);
		}

		String rawInputFile = (String) CommandLineArgs.get("-r");
		String deconvInputFile = (String) CommandLineArgs.get("-d");
		String spectrumFile = (String) CommandLineArgs.get("-s");
		String origSpecFile = (String) CommandLineArgs.get("-q");
		
		AnalyzeInspectRuns r = new AnalyzeInspectRuns(rawInputFile, deconvInputFile, spectrumFile, origSpecFile);
		r.analyze();
		
	}
	
	private void analyze() { 
		Hashtable rawAnns = InspectAnnotation.LoadInspectAnnotationsIntoSpec2PeptideHash(this.rawFileName);
		Hashtable deconvAnns = InspectAnnotation.LoadInspectAnnotationsIntoSpec2PeptideHash(this.deconvFileName);
		
		//(Fix Spec names)
		deconvAnns = fixDeconvAnns(deconvAnns);
		
		ArrayList rawAnnOnly = new ArrayList();
		ArrayList deconvOnly = new ArrayList();
		int disagree = 0;
		int total = 0;
		
		// Ten bins where bin i holds charge i + ChargeShift, with clamping into the first and last
		// bins; e.g. OLDZ 3 becomes 3 - 1 = 2 and is printed as z=3, while OLDZ 15 becomes 14, is
		// clamped to 9 and is printed under "z=10+".
		int[] chargeHisto = new int[10];
		
		Enumeration rawKeys = rawAnns.keys();
		while (rawKeys.hasMoreElements()) {
			String key = (String) rawKeys.nextElement();
			if (deconvAnns.containsKey(key)) {
				String rawPep = (String) rawAnns.get(key);
				String deconvPep = (String) deconvAnns.get(key);
				// Peptides must match exactly, character for character, to count as agreeing.
				if (rawPep.compareTo(deconvPep) != 0) {
					System.out.println("For " + key + " rawPep: " + rawPep + ", deconvPep = " + deconvPep);
					disagree++;
				}
				total++;
			}
			else { 
				rawAnnOnly.add(key);
			}
		}
		
		Enumeration deconvKeys = deconvAnns.keys();
		int ChargeShift = 1;
		while (deconvKeys.hasMoreElements()) { 
			String key = (String) deconvKeys.nextElement();
			if (!rawAnns.containsKey(key)) { 
				deconvOnly.add(key);
				// fixDeconvAnns puts the same key into fixedAnns and oldChargeHash, so every key
				// of deconvAnns has a stored charge.
				int oldCharge = ((Integer) oldChargeHash.get(key)).intValue();
				oldCharge = oldCharge-  ChargeShift;
				if (oldCharge < 0) { 
					oldCharge = 0;
				}
				if (oldCharge >= chargeHisto.length) { 
					oldCharge = chargeHisto.length - 1;
				}
				chargeHisto[oldCharge]++;
			}
		}

		// total becomes shared + raw-only + deconv-only, so the "Shared" line recovers the shared
		// count; e.g. 50 shared, 10 raw-only and 5 deconv-only give a total of 65 and a printed
		// shared count of 65 - 10 - 5 = 50.
		total+= rawAnnOnly.size();
		total += deconvOnly.size();
		
		System.out.println("Total spectra: " + total);
		System.out.println("Shared: " + (total - rawAnnOnly.size() - deconvOnly.size()) + ", disagree: " + disagree);
		System.out.println("RawAnnOnly: " + rawAnnOnly.size());
		System.out.println("DeconvOnly: " + deconvOnly.size());
		//Print out charge histo.
		System.out.println(" z=1.." + ChargeShift + ": " + chargeHisto[0]);
		// Prints the middle bins 1 through 8 as z=2 through z=9.
		for (int i = 1; i < chargeHisto.length-1; i++) { 
			System.out.println(" z=" + (i + ChargeShift) + ": " + chargeHisto[i]);
		}
		System.out.println(" z=" + (chargeHisto.length-1+ChargeShift) + "+: " + chargeHisto[chargeHisto.length-1]);
	}

	/**
	 * Collects the deconvoluted scan numbers from the part after "@" in each key and sorts them
	 * ascending. It then walks the MGF file with a counter starting at 0, so a scan number is a
	 * zero-based position in the file. The sort lets one forward pass match every wanted scan. The
	 * lookup key is rebuilt from Utils.GetBaseName of the spectrum file, so deconvoluted result
	 * keys must use that same prefix.
	 */
	private Hashtable fixDeconvAnns(Hashtable oldAnns) { 
		Hashtable fixedAnns = new Hashtable();
		ArrayList deconvScanNums = new ArrayList();
		Enumeration keys = oldAnns.keys();
		while (keys.hasMoreElements()) { 
			String key = (String) keys.nextElement();
			String[] bits = key.split("@");
			Utils.InsertInAscendingOrder(deconvScanNums, Integer.parseInt(bits[1]));
		}
		
		int[] scanNums = Utils.ConvertArraylistToIntArray(deconvScanNums);
		
		int sIndex = 0;
		MGFExtractor e = new MGFExtractor();
		e.openMGFExtractorSequential(this.specFileName);
		int currScanNum = 0;
		String currScan = e.getNextScanString();
		// Stops at the end of the file or once every wanted scan has been matched; a wanted scan
		// number at or beyond the file's scan count never gets a rekeyed entry.
		while (currScan != null && sIndex < scanNums.length) { 
			if (currScanNum == scanNums[sIndex]) { 
				//Write to fixedAnns.
				int[] oldScanInfo = getOldScanInfo(currScan);
				String oldKey = Utils.GetBaseName(this.specFileName) + "@" + scanNums[sIndex];
				if (debug) { 
					System.out.print(oldKey + "->");
				}
				String pep = (String) oldAnns.get(oldKey);
				String newKey = Utils.GetBaseName(this.origSpecFileName) + "@" + oldScanInfo[0];
				if (debug) {
					System.out.println(newKey + ":" + pep + ", oldZ: " + oldScanInfo[1]);
				}
				oldChargeHash.put(newKey, new Integer(oldScanInfo[1]));
				fixedAnns.put(newKey, pep);
				sIndex++;
			}
			currScanNum++;
			currScan = e.getNextScanString();
		}
		e.closeMGFExtractorSequential();
		return fixedAnns;
	}
	
	
	/**
	 * Returns {original scan number, old charge}. It takes the text after "=" on a TITLE line,
	 * splits it on "_", and parses the second field; e.g. "TITLE=abc_42_x" gives 42. From an OLDZ
	 * line it drops "+" and parses the rest, so "OLDZ=3+" gives 3. It returns as soon as both
	 * values are non-negative, and returns null if either is never found.
	 */
	private int[] getOldScanInfo(String currScan) {
		int[] ret = new int[2];
		ret[0] = -1;
		ret[1] = -1;
		int retIndex = currScan.indexOf('\n');
		int currStart = 0;
		String currLine;
		String[] bits;
		while (retIndex >= 0) { 
			currLine = currScan.substring(currStart, retIndex);
			if (currLine.indexOf("TITLE") >= 0) { 
				bits = currLine.split("=");
				ret[0] = Integer.parseInt(bits[1].split("_")[1]);
			}
			else if (currLine.indexOf("OLDZ") >= 0) { 
				bits = currLine.split("=");
				ret[1] = Integer.parseInt(bits[1].replace("+", ""));
			}
			if (ret[0] >= 0 && ret[1] >= 0) { 
				return ret;
			}
			currStart = retIndex+1;
			// Once no newline remains, indexOf returns -1 and the loop ends; a last line without a
			// trailing newline is never examined.
			retIndex = currScan.indexOf('\n', currStart);
		}
		return null;
	}
}
