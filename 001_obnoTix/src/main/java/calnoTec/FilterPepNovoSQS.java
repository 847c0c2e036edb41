/*
 * Filters a directory of MGF spectra by PepNovo spectrum quality scores (SQS) and packs the
 * spectra that pass into numbered output files of bounded size. The score files are processed in
 * sorted order. Each one is paired with the MGF file of the same base name, and the two are read
 * in step: each score block names a spectrum position, the loader advances to it, and a spectrum
 * whose score reaches minSQS is appended to the current output file. A .map file beside each
 * output records the new position, source file and old position of every spectrum written. The
 * output writers, the in-file position and the counters persist across score files, so one output
 * file can hold spectra from several inputs until maxSpectraPerFile forces a new file.
 */
package calnoTec;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

import org.systemsbiology.jrap.stax.Scan;

public class FilterPepNovoSQS {

	/**
	 * Printed to standard error when a required option is absent.
	 */
	public static String usageInfo = 	"calnoTec.FilterPepNovoSQS version 10.11.2010\n" +
										"Uses the PepNovo SQS to filter a directory of MGF files\n" +
										"The spectra a reshuffled to a fewer number of files\n" +
										"[REQUIRED]:\n" +
										" -r [DIR] Directory containing PepNovo SQS results\n" +
										" -s [DIR] Spectrum directory\n" +
										" -w [DIR] Directory to write filtered spectra to\n" +
										" -q [NUM] Minimum spectrum quality score (0 - 1.0)\n" +
										"[OPTIONAL]:\n" +
										" -m [NUM] Max spectra written to a file (default 40,000)\n";											
	/**
	 * Spectra written per output file before a new file is started; main overrides it from -m
	 * after construction.
	 */
	private int maxSpectraPerFile = 40000;
	private double minSQS;
	private String scoreDir;
	private String spectrumDir;
	private String outputDir;
	private boolean debug; 
	
	/**
	 * The score and spectrum directories must exist or the process exits with -1; the output
	 * directory is created if absent. The SQS threshold must lie in [0, 1], with both ends
	 * allowed.
	 */
	public FilterPepNovoSQS(String inputDir, String specDir, String outputDirPath, double sqs) { 
		this.debug = false;
		
		if (!Utils.IsDir(inputDir)) {
			System.err.println("ERROR: Invalid directory '" + inputDir + "'!");
			System.exit(-1);
		}
		if (!Utils.IsDir(specDir)) {
			System.err.println("ERROR: Invalid directory '" + specDir + "'!");
			System.exit(-1);
		}
		if (!Utils.IsDir(outputDirPath)) { 
			Utils.MakeDir(outputDirPath);
		}
		if (sqs < 0 || sqs > 1) {
			System.err.println("ERROR: Invalid spectrum quality score '" + sqs + "'! Must be between 0 and 1");
			System.exit(-1);
		}
		
		this.scoreDir = inputDir;
		this.spectrumDir = specDir;
		this.outputDir = outputDirPath;
		this.minSQS = sqs;
	}
	
	
	public static void main(String[] args) {
		
		String[] options = {"-r",
							"-s",
							"-w",
							"-q",
							"-m"
		};

		boolean[] values = {true, true, true, true, true};
		Hashtable commandLineArgs = Utils.ParseCommandLine(args, options, values);

		if (!commandLineArgs.containsKey("-r") || !commandLineArgs.containsKey("-w") || !commandLineArgs.containsKey("-s") || !commandLineArgs.containsKey("-q")) {
			System.err.println("ERROR: Missing arguments!");
			System.err.println(usageInfo);
			// Exits with status 0 here, whereas the constructor's checks exit with -1.
			System.exit(0);
		}

		String inputDir = (String) commandLineArgs.get("-r");
		String specDir = (String) commandLineArgs.get("-s");
		String outputDir = (String) commandLineArgs.get("-w");
		// Double.parseDouble throws NumberFormatException if the -q value is not numeric.
		double SQS = Double.parseDouble((String) commandLineArgs.get("-q"));
		FilterPepNovoSQS f = new FilterPepNovoSQS(inputDir, specDir, outputDir, SQS);
		

		if (commandLineArgs.containsKey("-m")) {
			int maxSpectra = Integer.parseInt((String) commandLineArgs.get("-m"));
			f.maxSpectraPerFile = maxSpectra;
		}
		
		f.Filter();
	}

	/**
	 * Gets the spectrum file name from a score file name.
	 * The score file name has to contain .sqs.txt
	 */
	private String getSpecFileFromScoreFile(String scoreFileName) { 
		// Keeps the base name up to ".sqs.txt" and looks for a .mgf file of that name in the
		// spectrum directory; e.g. "run1.sqs.txt" maps to spectrumDir/run1.mgf. If the marker is
		// absent, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
		String baseName = Utils.GetBaseName(scoreFileName);
		int index = baseName.indexOf(".sqs.txt");
		baseName = baseName.substring(0, index);
		String currSpecFileName = spectrumDir + File.separator + baseName + ".mgf";
		return currSpecFileName;
	}
	
	
	private void Filter() { 
		FileWriter currOutputFile = null;
		FileWriter currMapFile = null;
		String currOutputFileName = null;
		int writtenSpectra = 0;
		int newSpecFileScanNum = 0; // position in the current output file, across score files
		int currOutputFileCount = 0;
		int totalSpectrumCount = 0;
		int totalWrittenCount = 0;
		// Sorting fixes the order in which inputs fill the output files, and therefore the output
		// numbering.
		String[] scoreFiles = Utils.ListDir(scoreDir);
		scoreFiles = (String[]) Utils.SortIncreasingOrder(scoreFiles);
		
		//**************DEBUG *********************
		boolean Write = true;
		
		for (int i = 0; i < scoreFiles.length; i++) {
			String ext = Utils.GetFileExtension(scoreFiles[i]);
			// Only files whose extension is ".txt" are processed; every other entry is skipped.
			if (ext.compareTo(".txt") == 0) {
				//Load the spectrum and score files.
				String currSpecFileName = getSpecFileFromScoreFile(scoreFiles[i]);
				System.out.println("Spectrum File: " + currSpecFileName);
				System.out.println("Score File: " + scoreFiles[i]);
				BufferedReader scoreReader = null;
				String scoreLine = null;
				try {
					scoreReader = new BufferedReader(new FileReader(scoreFiles[i]));
					scoreLine = scoreReader.readLine();
				}
				catch (IOException E) {
					E.printStackTrace();
					System.exit(-1);
				}
				
				
				// The first output file is opened at the first score file. Its name is the first
				// dot-separated part of the spectrum base name plus the running file count, e.g.
				// outputDir/sample.0.fil.mgf.
				if (currOutputFileName == null) {
					String baseName = Utils.GetBaseName(currSpecFileName);
					String[] fileBits = baseName.split("[.]");
					currOutputFileName = outputDir + File.separator + fileBits[0] + "." + currOutputFileCount + ".fil.mgf";
					String currMapFileName = Utils.GetFileNameNoExtension(currOutputFileName) + ".map";
					System.out.println("Starting new output file: " + currOutputFileName + ", " + currMapFileName);
					currOutputFileCount++;
					
					//*******************DEBUG**************************//
					if (currOutputFileName.compareTo("/Users/researcher/Documents/Lab/Maize/FilteredSpectra/SQS02Clusters/Maize-GermKernel_Clustered_Clustered.22.fil.mgf") == 0) { 
						Write = true;
					}
					if (!Write) { 
						System.out.println("But not writing!");
					}				
					writtenSpectra = 0;

					try {
						// Both writers are opened only when Write is set, and every later write
						// and close checks the same flag, so the two writers stay paired.
						if (Write) { 
							currOutputFile = new FileWriter(currOutputFileName);
							currMapFile = new FileWriter(currMapFileName);
							currMapFile.write("#CurrScanNum\tOldScanFile\tOldScanNum\n");
						}
					}
					catch (IOException E) {
						E.printStackTrace();
						System.exit(-1);
					}

				}

				// A fresh loader is opened for each spectrum file. The first scan is already
				// loaded with oldSpecFileScanNum at 0, so spectrum numbers in the score file are
				// zero-based positions in the MGF file.
				SpectrumLoader specLoader = new SpectrumLoader(currSpecFileName);
				specLoader.openSequential();
				int oldSpecFileScanNum = 0;
				Scan currScan = specLoader.getNextScan();
				
				while (scoreLine != null) {
					scoreLine = scoreLine.trim();
					// Blank lines and PepNovo banner lines are skipped; any other line is treated
					// as the header of a spectrum block.
					if (scoreLine.length() == 0 || isPepNovoSQSHeaderLine(scoreLine)) { //First Pep Novo Score Header Line
						if (debug) { 
							System.out.println("Skipping line '" + scoreLine + "'");
						}
						try { 
							scoreLine = scoreReader.readLine();
						}
						catch (IOException E) {
							E.printStackTrace();
							System.exit(-1);
						}
						continue;
					}
					else { //First score header line
						//Get the spectrum number
						String[] headerBits = scoreLine.split(" ");
						// The third space-separated field of the header is the spectrum number;
						// e.g. a value of 17 makes the loop below advance the loader until
						// oldSpecFileScanNum is 17.
						int sqsSpecNum = Integer.parseInt(headerBits[2]);
						if (debug) {
							System.out.println("headerLine: " + scoreLine);
							System.out.println("SpecNum: " + sqsSpecNum);
						}
						//Get the spectrum
						while (oldSpecFileScanNum < sqsSpecNum) {
							if (debug) { 
								System.out.println("MGFSpecNum is only " + oldSpecFileScanNum + ". progressing...");
							}
							currScan = specLoader.getNextScan();
							oldSpecFileScanNum++;
							if (currScan == null || currScan.header == null) { 
								System.err.println("ERROR: currScan is null for scanNum: " + oldSpecFileScanNum);
								System.err.println("ERROR: trying to reach " + sqsSpecNum);
							}
						}
						
						//Get the SQS of Top Candidate...
						try { 
							scoreLine = scoreReader.readLine();
						}
						catch (IOException E) {
							E.printStackTrace();
							System.exit(-1);
						}
						// The score is the second space-separated token of the first tab-separated
						// field of the line after the header.
						String[] scoreBits = scoreLine.split("\t");
						String[] sqsBits = scoreBits[0].split(" ");
						double currScore = Double.parseDouble(sqsBits[1]);
						if (debug) {
							System.out.println("sqsLine: " + scoreLine);
							System.out.println("sqs: " + currScore);
						}
						//Skip the rest in the file with this spectrum...
						try { 
							// Exactly one line after the score line is discarded; the next header
							// is read at the end of the block.
							scoreLine = scoreReader.readLine();
						}
						catch (IOException E) {
							E.printStackTrace();
							System.exit(-1);
						}
						//Write it out if good...else don't.
						if (currScore >= minSQS) {
							//write it out...
							try {
								if (Write) {  
									currOutputFile.write(SpectrumWriter.WriteScanAsMGF(currScan));
									// Map row: position in the current output file, source
									// spectrum path, and position in the source file.
									currMapFile.write(newSpecFileScanNum + "\t" + currSpecFileName + "\t" + oldSpecFileScanNum + "\n");
								}
								// Counts up across score files and is reset only when a new output
								// file starts.
								newSpecFileScanNum++;
							}
							catch (IOException E) {
								E.printStackTrace();
								System.exit(-1);
							}
							writtenSpectra++;
							totalWrittenCount++;
							if (debug)
								System.out.println("Line is good");
						}
						else { 
							if (debug)
								System.out.println("This line is no good: " + scoreLine);
						}
						// Counts every spectrum block processed, whether or not it was kept.
						totalSpectrumCount++;
						
						if (debug) {
							System.out.println("Spectra in this file: " + writtenSpectra);
							System.out.println("Total spectra written: " + totalWrittenCount + "/" + totalSpectrumCount);
							Utils.WaitForEnter();
						}
						
						//Set up next file		
						//generate the next output file...
						if (currOutputFileName == null || writtenSpectra == maxSpectraPerFile) {
							try {
								if (Write) { 
									currOutputFile.close();
									currMapFile.close();
								}
							}
							catch (IOException E) { 
								E.printStackTrace();
								System.exit(-1);
							}

							String baseName = Utils.GetBaseName(currSpecFileName);
							String[] fileBits = baseName.split("[.]");
							currOutputFileName = outputDir + File.separator + fileBits[0] + "." + currOutputFileCount + ".fil.mgf";
							
							String currMapFileName = Utils.GetFileNameNoExtension(currOutputFileName) + ".map";
							System.out.println("Starting new output file: " + currOutputFileName + ", " + currMapFileName);
							currOutputFileCount++;
							
							writtenSpectra = 0;
							newSpecFileScanNum = 0;
							
							//**************DEBUG **********************************//
							if (currOutputFileName.compareTo("/Users/researcher/Documents/Lab/Maize/FilteredSpectra/SQS02Clusters/Maize-GermKernel_Clustered_Clustered.22.fil.mgf") == 0) { 
								Write = true;
							}
							if (!Write) { 
								System.out.println("But not writing!");
							}							
							try {
								if (Write) { 
									currOutputFile = new FileWriter(currOutputFileName);
									currMapFile = new FileWriter(currMapFileName);
									currMapFile.write("#CurrScanNum\tOldScanFile\tOldScanNum\n");
								}
							}
							catch (IOException E) {
								E.printStackTrace();
								System.exit(-1);
							}
						}
						//Get next header line...
						try {
							scoreLine = scoreReader.readLine();
						}
						catch (IOException E) {
							E.printStackTrace();
							System.exit(-1);
						}
					}
				}
				//close the sqs file.
				try {
					scoreReader.close();
				}
				catch (IOException E) { 
					E.printStackTrace();
					System.exit(-1);	
				}
				
				// Only the spectrum loader is closed here; the output and map files stay open for
				// the next score file.
				specLoader.closeSequential();
			}
		}
		
		// Closes the last output pair. If a rollover happened just before the end, this file holds
		// only the map header.
		try {
			if (Write) { 
				currOutputFile.close();
				currMapFile.close();
			}
		}
		catch (IOException E) { 
			E.printStackTrace();
			System.exit(-1);
		}
		System.out.println("Wrote " + totalWrittenCount + " of " + totalSpectrumCount + " spectra");
		
	}

	/**
	 * Matches by substring against fixed banner phrases, accepting the tolerance line in either
	 * spelling; null and empty lines return false.
	 */
	private boolean isPepNovoSQSHeaderLine(String scoreLine) {
		if (scoreLine == null || scoreLine.length() == 0) 
			return false;
		if (scoreLine.indexOf("PepNovo+") >= 0) { 
			return true;
		}
		if (scoreLine.indexOf("Copyright") >= 0) { 
			return true;
		}
		if (scoreLine.indexOf("Created by") >= 0) { 
			return true;
		}
		if (scoreLine.indexOf("Initializing models") >= 0) { 
			return true;
		}
		if (scoreLine.indexOf("Fragment tolerance") >= 0) { 
			return true;
		}
		if (scoreLine.indexOf("PM tolernace") >= 0 || scoreLine.indexOf("PM Tolerance") >= 0) { 
			return true;
		}
		if (scoreLine.indexOf("PTMs considered") >= 0) { 
			return true;
		}			
		return false;
	}
	
}
