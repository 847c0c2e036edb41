/*
 * Writes one comma-separated search-parameter file for each spectrum file in a directory. main
 * reads the flags into a Hashtable, fills in defaults and passes the values to createFiles.
 * createFiles checks the protease name and then calls the mass-based createFile for every entry
 * that Utils.ListDir returns. Each createFile writes lines to a ".in" file in outputDir in a fixed
 * order: spectra, protease, PMTolerance, IonTolerance, then one "mod" line per fixed modification.
 * A null protease tells createFile to derive the digest separately for each spectrum file.
 */
package antibody;

import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

/**
 * <p>CreateInspectInputFiles</p>
 */
public class CreateInspectInputFiles {
	
	/**
	 * Default mass for cysteine protecting group
	 */
	final public static double defaultCysMass = 57.0;
	
	/**
	 * Default usage statemnt
	 */
	final public static String UsageInfo = "antibody.CreateInspectInputFiles.java version 2013.02.21 v1\nUsage: java -jar CreateInspectInputFiles.jar\n"
			+ "[REQUIRED]:\n"
			+ " -r [DIR] Directory containing spectra to search\n"
			+ " -w [DIR] Directory to write input files to\n"
			+ "\n"
			+ "[OPTIONAL]:\n"
			+ " -m [NUM] Parent mass tolerance in Daltons (default: 2.0 Da)\n"
			+ " -f [NUM] Fragment mass tolerance in Daltons (default: 0.5 Da)\n"
			+ " -c [NUM] Specifies mass of protecting group on Cysteines (default is 57.0 Da)\n"
			+ " -p [PROTEASE] Specify the protease, (Trypsin,Chymotrypsin,or None).  Default is to guess from the file names (contain 'chymo' or 'try')\n"
			+ " -v Run in verbose mode\n";
	
	/**
	 * Main method
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Commands and Values are parallel arrays, and Values[k] says whether Commands[k] takes an
		// argument. "-v" is the only flag without a value, so its presence alone turns on verbose
		// output.
		String[] Commands = {"-r",
				"-w",
				"-c",
				"-v",
				"-m",
				"-f",
				"-p"};
		boolean[] Values = {true,
				true,
				true,
				false,
				true,
				true,
				true};

		Hashtable Options = Utils.ParseCommandLine(args,Commands,Values);
		// If either required directory is missing, the error and usage text are printed and
		// nothing is written.
		if (!Options.containsKey("-r")||
				!Options.containsKey("-w")) // Necessary Options
		{
			System.err.println("ERROR: Must specify an input file or directory and an output file or directory");
			System.out.println(UsageInfo);
		}
		else
		{
			String inputDir = (String)Options.get("-r");
			String outputDir = (String)Options.get("-w");
			double cysMass = defaultCysMass;
			if (Options.containsKey("-c"))
			{
				try {
					// A non-numeric value such as "57x" makes parseDouble throw, which prints the
					// usage text and reports error code 4 with the offending text.
					cysMass = Double.parseDouble((String)Options.get("-c"));
				} catch (Exception E) {
					System.out.println(UsageInfo);
					ErrorThrower.ThrowError(4, "Ill-formated cysteine protecting group mass '"+((String)Options.get("-c"))+"'");
				}
			}
			boolean debugFlag = false;
			if (Options.containsKey("-v"))
			{
				debugFlag = true;
			}
			// These defaults match the usage text: 2.0 Da parent tolerance and 0.5 Da fragment
			// tolerance.
			double pmTol = 2.0;
			double fragTol = 0.5;
			if (Options.containsKey("-m"))
			{
				try {
					pmTol = Double.parseDouble((String)Options.get("-m"));
				} catch (Exception E) {
					System.out.println(UsageInfo);
					ErrorThrower.ThrowError(4, "Ill-formated parent mass tolerance '"+((String)Options.get("-m"))+"'");
				}
			}
			if (Options.containsKey("-f"))
			{
				try {
					fragTol = Double.parseDouble((String)Options.get("-f"));
				} catch (Exception E) {
					System.out.println(UsageInfo);
					ErrorThrower.ThrowError(4, "Ill-formated fragment mass tolerance '"+((String)Options.get("-f"))+"'");
				}
			}
			// Leaving this null when -p is absent makes createFile guess the protease from each
			// spectrum file name.
			String protease = null;
			if (Options.containsKey("-p"))
			{
				protease = (String)Options.get("-p");
			}
			
			createFiles(inputDir,outputDir,cysMass,pmTol,fragTol, protease,debugFlag);
		}
	}
	
	/**
	 * This function creates files for all files listed in a directory
	 * @param inputDir
	 * @param outputDir
	 * @param cysMass
	 * @param pmTol
	 * @param fragTol
	 * @param protease
	 * @param debugFlag
	 */
	public static void createFiles(String inputDir, String outputDir, double cysMass, double pmTol, double fragTol, String protease, boolean debugFlag)
	{
		// A negative mass only produces a warning and is still written into every file.
		if (cysMass<0.0) {
			System.err.println("WARNING: Cysteine mass modification is negative: '"+cysMass+"'");
		}
		// The comparison ignores case, so "TRYPSIN" is accepted and passed through with its
		// original casing. Any other name, such as "pepsin", is replaced with "None".
		if (protease!=null &&
				(protease.toLowerCase().compareTo("trypsin")!=0 &&
						protease.toLowerCase().compareTo("chymotrypsin")!=0 &&
						protease.toLowerCase().compareTo("none")!=0))
		{
			System.err.println("WARNING: Invalid protease specified: '"+protease+"'.  Changing to 'None'");
			protease = "None";
		}
		// Every listed entry gets a file because nothing is filtered by extension, and the
		// returned paths are discarded.
		String[] spectrumFiles = Utils.ListDir(inputDir);
		for (int i=0; i<spectrumFiles.length; i++) {
			createFile(spectrumFiles[i],outputDir,cysMass,pmTol,fragTol,protease,debugFlag);
		}
	}

	/**
	 * This function creates an input file to search a CID/HCD spectrum with InsPecT
	 * @param spectrumFile
	 * @param outputDir
	 * @param cysMass
	 * @param pmTol
	 * @param fragTol
	 * @param protease
	 * @param debugFlag
	 */
	public static String createFile(String spectrumFile, String outputDir, double cysMass, double pmTol, double fragTol, String protease, boolean debugFlag)
	{
		if (debugFlag)
		{
			System.out.println("Creating file for "+spectrumFile);
		}
		// The output path depends only on outputDir and the spectrum's base name, so calling this
		// again for the same spectrum replaces the earlier file.
		String outputFile = outputDir+File.separator+Utils.GetBaseNameNoExtension(spectrumFile)+".in";
		if (debugFlag)
		{
			System.out.println("Output file: "+outputFile);
		}
		FileWriter writer = null;
		try
		{
			writer = new FileWriter(outputFile);
			
			writer.write("spectra,"+spectrumFile+"\n");
			if (debugFlag)
				System.out.println("spectra,"+spectrumFile);
			
			if (protease==null)
			{
				// The protease is derived from the spectrum path. The debug branch calls the same
				// method a second time just to print the line.
				writer.write("protease,"+AntibodyUtils.DetermineDigestTypeInspect(spectrumFile)+"\n");
				if (debugFlag)
					System.out.println("protease,"+AntibodyUtils.DetermineDigestTypeInspect(spectrumFile));
			}
			else
			{
				writer.write("protease,"+protease+"\n");
				if (debugFlag)
					System.out.println("protease,"+protease);
			}
			
			// Doubles are written with Java's default formatting, so the default tolerance appears
			// as "2.0".
			writer.write("PMTolerance,"+pmTol+"\n");
			if (debugFlag)
				System.out.println("PMTolerance,"+pmTol);
			
			writer.write("IonTolerance,"+fragTol+"\n");
			if (debugFlag)
				System.out.println("IonTolerance,"+fragTol);

			
			// Cysteine mod
			writer.write("mod,"+cysMass+",C,fix\n");
			if (debugFlag)
				System.out.println("mod,"+cysMass+",C,fix");
			
			// The writer is closed only when every write succeeds.
			writer.close();
		}
		catch (IOException E)
		{
			E.printStackTrace();
			// Returning null tells callers that the file could not be written. On the success path
			// the full output path is returned instead.
			outputFile = null;
		}
		return outputFile;
	}

	/**
	 * This function creates an input file to search a CID/HCD spectrum with InsPecT
	 * @param spectrumFile
	 * @param outputDir
	 * @param FixedMods fixed modifications, each as residue letter followed by mass
	 * @param pmTol
	 * @param fragTol
	 * @param protease
	 * @param debugFlag
	 */
	public static String createFile(String spectrumFile, String outputDir, String[] FixedMods, double pmTol, double fragTol, String protease, boolean debugFlag)
	{
		if (debugFlag)
		{
			System.out.println("Creating file for "+spectrumFile);
		}
		String outputFile = outputDir+File.separator+Utils.GetBaseNameNoExtension(spectrumFile)+".in";
		if (debugFlag)
		{
			System.out.println("Output file: "+outputFile);
		}
		FileWriter writer = null;
		try
		{
			writer = new FileWriter(outputFile);
			
			writer.write("spectra,"+spectrumFile+"\n");
			if (debugFlag)
				System.out.println("spectra,"+spectrumFile);
			
			if (protease==null)
			{
				writer.write("protease,"+AntibodyUtils.DetermineDigestTypeInspect(spectrumFile)+"\n");
				if (debugFlag)
					System.out.println("protease,"+AntibodyUtils.DetermineDigestTypeInspect(spectrumFile));
			}
			else
			{
				writer.write("protease,"+protease+"\n");
				if (debugFlag)
					System.out.println("protease,"+protease);
			}
			
			writer.write("PMTolerance,"+pmTol+"\n");
			if (debugFlag)
				System.out.println("PMTolerance,"+pmTol);
			
			writer.write("IonTolerance,"+fragTol+"\n");
			if (debugFlag)
				System.out.println("IonTolerance,"+fragTol);

			// Each FixedMods entry is a residue letter followed by its mass; for example,
			// "C57.021" becomes the line "mod,57.021,C,fix". A null array writes no mod lines. An
			// empty string throws StringIndexOutOfBoundsException, which is not caught by the
			// IOException handler.
			int i=0;
			while(FixedMods!=null && i<FixedMods.length) {
				String residue = FixedMods[i].substring(0, 1);
				String mass = FixedMods[i].substring(1);
				writer.write("mod,"+mass+","+residue+",fix\n");
				if (debugFlag)
					System.out.println("mod,"+mass+","+residue+",fix");
				i++;
			}
			
			writer.close();
		}
		catch (IOException E)
		{
			E.printStackTrace();
			outputFile = null;
		}
		return outputFile;
	}


}
