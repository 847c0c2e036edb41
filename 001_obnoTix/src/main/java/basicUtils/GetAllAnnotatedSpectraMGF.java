/*
 * Gathers, from one or more Inspect result files, the scan numbers annotated for each spectrum
 * file. When a protein file is given, the scans are limited to the peptides it lists. The matching
 * scans are then copied out of each spectrum file into its own MGF file. The constructor resolves
 * each input as a directory listing or a single file and creates the output directory. getSpectra
 * loads the peptide list, builds annotatedSpectra keyed by spectrum name, and reads each spectrum
 * file sequentially.
 */
package basicUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.systemsbiology.jrap.stax.Scan;

import calnoTec.SpectrumLoader;
import calnoTec.SpectrumWriter;

public class GetAllAnnotatedSpectraMGF {
	public static String usageInfo = "basicUtils.GetAllAnnotatedSpectraMGF.java\n" +
		"Reads the Inspect result file and converts the annotated spectra to MGF\n" +
		"Usage: java -jar GetAllAnnotatedSpectraMGF.jar\n" +
		" -r [FILE/DIR] Directory or file containing inspect results\n" +
		" -s [FILE/DIR] Directory or file containing spectra\n" +
		" -o [DIR] Directory to write results to.  One file is created per spectrum file\n" +
		"(-p [FILE] Protein list)\n" +
		"";
	/**
	 * Maps a spectrum file name to an int[] of annotated scan numbers; it is filled by
	 * loadSpectrumHash and read by getSpectra.
	 */
	private Hashtable annotatedSpectra;
	private String[] inputFiles;
	private String[] spectrumFiles;
	private String outputDir;
	private String proteinFileName;

	/**
	 * Stays null unless a protein file is loaded, and loadSpectrumHash uses that null to choose
	 * the unfiltered annotation lookup.
	 */
	private ArrayList peptideList;
	
	
	/**
	 * Any path that is neither a directory nor a file ends the process with status -1, whereas a
	 * null protein file name is accepted and means no filtering.
	 */
	public GetAllAnnotatedSpectraMGF(String inputDir, String spectraDir, String outputDir, String proteinFileName) {
		if (Utils.IsDir(inputDir)) {inputFiles = Utils.ListDir(inputDir);}
		else if (Utils.IsFile(inputDir)) {
			inputFiles = new String[1];
			inputFiles[0] = inputDir;
		}
		else {
			System.err.println("ERROR: Invalid input file/directory '" + inputDir + "'!!");
			System.exit(-1);
		}
		if (Utils.IsDir(spectraDir)) {spectrumFiles = Utils.ListDir(spectraDir);}
		else if (Utils.IsFile(spectraDir)) {
			spectrumFiles = new String[1];
			spectrumFiles[0] = spectraDir;
		}
		else {
			System.err.println("ERROR: Invalid spectrum file/directory '" + spectraDir + "'!!");
			System.exit(-1);
		}
		
		if (!Utils.IsDir(outputDir)) {Utils.MakeDir(outputDir);}
		this.outputDir = outputDir;
		
		if (proteinFileName != null && !Utils.IsFile(proteinFileName)) {
			System.err.println("ERROR: Invalid protein file name '" + proteinFileName + "'!!");
			System.exit(-1);
		}
		this.proteinFileName  = proteinFileName;
	}

	public static void main(String[] args) {
		String[] options = {"-r", "-s", "-o", "-p"};
		boolean[] values ={true,true,true,true};
		Hashtable commandLineArgs = Utils.ParseCommandLine(args, options, values);
		// -r, -s and -o are required; -p is optional and leaves proteinFile null when absent.
		if (!commandLineArgs.containsKey("-r") || !commandLineArgs.containsKey("-s") || !commandLineArgs.containsKey("-o")) {
			System.err.println("ERROR: Must specify an input file/directory, a spectrum file/dir, and an ourput file/dir!");
			System.err.println(usageInfo);
			System.exit(0);
		}
		
		String inputDir = (String) commandLineArgs.get("-r");
		String spectraDir = (String)commandLineArgs.get("-s");
		String outputDir = (String)commandLineArgs.get("-o");
		String proteinFile = null;
		if (commandLineArgs.containsKey("-p")) {
			proteinFile = (String)commandLineArgs.get("-p");
		}
		
		GetAllAnnotatedSpectraMGF spectraGetter = new GetAllAnnotatedSpectraMGF(inputDir, spectraDir, outputDir, proteinFile);
		spectraGetter.getSpectra();
	}
	private void getSpectra() {
		// The protein file must be loaded first, because the peptide list filters the annotations.
		// When no protein file is given, the list stays null and every annotated scan is kept.
		if (proteinFileName!=null) {loadProteinFile();}
		loadSpectrumHash();
		System.out.println("Extracting spectra...");
		for (int i = 0; i < spectrumFiles.length; i++) {
			int keptSpectra = 0;
			String specFileName = Utils.GetBaseName(spectrumFiles[i]);
			// Spectrum files are matched by base name against the keys of annotatedSpectra; a file
			// with no annotated scans is skipped and gets no output file.
			if (annotatedSpectra.containsKey(specFileName)) {
				SpectrumLoader sLoader = new SpectrumLoader(spectrumFiles[i]);
				sLoader.openSequential();
				Scan s = sLoader.getNextScan();
				// The output takes the spectrum base name, replaces its extension with .mgf, and
				// places it in outputDir.
				String outputFilename = outputDir + File.separator + Utils.GetFileNameNoExtension(specFileName) + ".mgf";
				FileWriter f= null;
				try {
					f = new FileWriter(outputFilename);
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				int[] annotatedScans = (int[])annotatedSpectra.get(specFileName);
				// The reader only moves forward: for each annotated number it advances until the
				// current scan number is at least that number, so the array must be ascending.
				// Example: with annotated scans 5 and 9 in a file of scans 1 to 10, it advances to
				// 5, writes it, then advances to 9.
				for (int j = 0; j < annotatedScans.length; j++) {
					while (s.getHeader().getNum() < annotatedScans[j]) {
						s = sLoader.getNextScan();
					}
					String MGFScan = SpectrumWriter.WriteScanAsMGF(s);
					keptSpectra++;
					try {
						f.write(MGFScan);
					} catch (IOException e) {
						e.printStackTrace();
						System.exit(-1);
					}
				}
				System.out.println(" - Kept " + keptSpectra + " spectra from " + specFileName);
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				sLoader.closeSequential();
			}
			
		}
	}
	private void loadProteinFile() {
		BufferedReader buf = null;
		String line = null;
		// Peptides are collected with duplicates removed, using a linear contains check. Column 3
		// holds unique peptides and column 4 holds shared peptides, both comma-separated. Every
		// non-comment line must have at least four tab-separated columns; a line whose empty
		// SharedPeptides column was trimmed away has no shared peptides.
		peptideList = new ArrayList();
		try {
			buf = new BufferedReader(new FileReader(proteinFileName));
			line = buf.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		while (line != null) {
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == '#') {
				try {
					line = buf.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			String[] bits = line.split("\t");
			String[] uniquePeps = bits[3].split(",");
			for (int i = 0; i < uniquePeps.length; i++) {
				if (!peptideList.contains(uniquePeps[i])) {peptideList.add(uniquePeps[i]);}
			}
			String[] sharedPeps = bits.length > 4 ? bits[4].split(",") : new String[0];
			for (int i = 0; i < sharedPeps.length; i++) {
				if (!peptideList.contains(sharedPeps[i])) {peptideList.add(sharedPeps[i]);}
			}
			
			try {
				line = buf.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}
		try {
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		System.out.println("From the protein list, loaded " + peptideList.size() + " acceptable peptides");
	}
	private void loadSpectrumHash() {
		System.out.println("Loading annotated spectra from input directory...");
		annotatedSpectra = new Hashtable();
		for (int i = 0; i < inputFiles.length; i++) {
			System.out.println(" - " + inputFiles[i]);
			// The peptide-filtering lookup is used only when loadProteinFile has filled
			// peptideList.
			Hashtable MappedScans = peptideList == null ? InspectAnnotation.GetAllAnnotatedScanNums(inputFiles[i]) : InspectAnnotation.GetAllAnnotatedScanNumsWithPeptides(inputFiles[i], peptideList);
			Enumeration keys = MappedScans.keys();
			while (keys.hasMoreElements()) {
				String specName = (String)keys.nextElement();
				int[] scans = (int[])MappedScans.get(specName);
				// A spectrum name found in several result files gets its scan arrays merged into
				// one ascending array, which matches the forward-only reading in getSpectra.
				if (annotatedSpectra.containsKey(specName)) {
					int[] oldScans = (int[])annotatedSpectra.get(specName);
					int[] mergedScans = Utils.MergeIntArraysInAscendingOrder(scans, oldScans);
					annotatedSpectra.put(specName, mergedScans);
				}
				else {
					annotatedSpectra.put(specName, scans);
				}
			}
		}		
	}

}
