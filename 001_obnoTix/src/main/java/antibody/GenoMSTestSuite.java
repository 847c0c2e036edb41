/*
 * Checks a release end to end by running its jar tools as child processes and testing whether they
 * leave output files behind. main parses the flags, the constructor checks the four required tool
 * paths, and the optional settings are applied before runTests builds the jar paths and runs three
 * scenarios in order. Each scenario deletes its old outputs, runs CreateConfigFile.jar to write a
 * config file, and then passes that file to GenoMS.jar. A scenario passes only if both files exist
 * afterward; their contents are never examined.
 */
package antibody;

import basicUtils.Utils;

import java.io.File;
import java.util.Hashtable;

public class GenoMSTestSuite {
	/**
	 * Printed to stdout whenever a required argument is missing or invalid, just before the
	 * process exits with -1.
	 */
	public static String usageInfo  = 
		  "antibody.GenoMSTestSuite.java version 2011.01.03\n"
		+ "Runs a suite of tests for newly created package releases\n"
		+ "[REQUIRED]:\n"
		+ " -p [FILE] PepNovo executable\n"
		+ " -m [DIR] PepNovo model directory\n"
		+ " -i [Dir] InsPecT directory (which contains the InsPect executable)\n"
		+ " -g [DIR] Directory containing MSGF.jar\n"
		+ "[OPTIONAL]:\n"
		+ " -j [DIR] Directory containing needed jar files (GenoMS.jar and CreateConfiFile.jar, CreateInspectInputFiles.jar).  (Default: .)\n"
		+ " -r [DIR] Directory containing the test data (Default: ./TestData)\n"
		+ " -o [FILE] File to write test output (Default: stdout)\n";
	
	/**
	 * Besides locating the jars, this is the working directory handed to every child command.
	 */
	private String jarDir = ".";
	/**
	 * Base directory for every test input and for the config and output files each scenario
	 * writes.
	 */
	private String resourceDir = "./TestData/";
	private String outputFileName = null;
	
	/**
	 * These three paths are assigned only in runTests and stay null until then, so the runTest
	 * methods must run after it.
	 */
	private String GenoMSJar;
	private String CreateConfigFileJar;
	private String CreateInspectInputFilesJar;
	
	private String pepNovoExec;
	private String pepNovoModelDir;
	private String inspectDir;
	private String MSGFDir;


	/**
	 * The paths are checked in argument order, and the first invalid one ends the whole process
	 * with status -1 instead of throwing.
	 */
	public GenoMSTestSuite(String pepNovoExec,String pepNovoModelDir,String inspectDir,String MSGFDir)
	{
		if (Utils.IsFile(pepNovoExec)) this.pepNovoExec = pepNovoExec;
		else
		{
			System.err.println("ERROR: Invalid PepNovo exectuble path '" + pepNovoExec + "'");
			System.out.println(usageInfo);
			System.exit(-1);
		}
		
		if (Utils.IsDir(pepNovoModelDir)) this.pepNovoModelDir = pepNovoModelDir;
		else
		{
			System.err.println("ERROR: Invalid PepNovo model directory '" + pepNovoModelDir + "'");
			System.out.println(usageInfo);
			System.exit(-1);
		}
		
		if (Utils.IsDir(inspectDir)) this.inspectDir = inspectDir;
		else
		{
			System.err.println("ERROR: Invalid inspect directory '" + inspectDir + "'");
			System.out.println(usageInfo);
			System.exit(-1);
		}
		
		if (Utils.IsDir(MSGFDir)) this.MSGFDir = MSGFDir;
		else
		{
			System.err.println("ERROR: Invalid MSGF directory '" + MSGFDir + "'");
			System.out.println(usageInfo);
			System.exit(-1);
		}
	}
	
	
	public static void main(String[] args)
	{
		// Every flag is marked as taking a value, so each option maps to the string that follows
		// it.
		String[] commands = {"-j","-r","-o","-p","-m","-i","-g"};
		boolean[] values = {true,true,true,true,true,true,true};
		
		Hashtable options = Utils.ParseCommandLine(args, commands, values);
		// Only -p, -m, -i and -g are required; -j, -r and -o fall back to the field defaults.
		if (!options.containsKey("-p") || !options.containsKey("-m") ||
				!options.containsKey("-i") || !options.containsKey("-g"))
		{
			System.err.println("ERROR: Missing arguments!!");
			System.out.println(usageInfo);
			System.exit(-1);
		}
		String pepNovoExec = (String)options.get("-p");
		String pepNovoModelDir = (String)options.get("-m");
		String inspectExec = (String)options.get("-i");
		String MSGFDir = (String)options.get("-g");
		
		
		// Construction can terminate the JVM, so the optional flags below are applied only after
		// the required paths have passed.
		GenoMSTestSuite tester = new GenoMSTestSuite(pepNovoExec,pepNovoModelDir,inspectExec,MSGFDir);
		
		// These assignments must happen before runTests, which reads jarDir and resourceDir.
		if (options.containsKey("-j")) tester.jarDir = (String)options.get("-j");
		if (options.containsKey("-r")) tester.resourceDir = (String)options.get("-r");
		if (options.containsKey("-o")) tester.outputFileName = (String)options.get("-o");
		
		
		tester.runTests();
	}
	
	private void runTests()
	{
		GenoMSJar = jarDir + File.separator + "GenoMS.jar";
		CreateConfigFileJar = jarDir + File.separator + "CreateConfigFile.jar";
		CreateInspectInputFilesJar = jarDir + File.separator + "CreateInspectInputFiles.jar";
		
		// If any one of the three jars is missing, the process exits before a single test runs.
		if (!Utils.IsFile(GenoMSJar) || !Utils.IsFile(CreateConfigFileJar) || !Utils.IsFile(CreateInspectInputFilesJar))
		{
			System.err.println("ERROR: Unable to locate GenoMS.jar, CreateConfigFile.jar, and CreateInspectInputFiles.jar in '" + jarDir + "'");
			System.exit(-1);
		}
		
		int FailedRunCount = 0;
		int TotalRunCount = 0;
		
		// Every test runs even after an earlier one fails; for example, if only test 2 fails, this
		// prints "Passed 2 / 3" and omits the success line.
		if (!runTest1()) FailedRunCount++;
		TotalRunCount++;
		if (!runTest2()) FailedRunCount++;
		TotalRunCount++;
		if (!runTest3()) FailedRunCount++;
		TotalRunCount++;
		
		System.out.println(" Passed " + (TotalRunCount - FailedRunCount) + " / " + TotalRunCount);
		if (FailedRunCount == 0) System.out.println("**SUCCESS!!**");
	}
	
	private boolean runTest1()
	{
		String configFileName = resourceDir + File.separator + "Test1Config.in";
		String genoMSFileName = resourceDir + File.separator + "Test1Output.txt";
		
		// Stale files from an earlier run are removed so that the existence checks below reflect
		// only this run.
		File test = new File(configFileName);
		if (test.exists()) test.delete();
		test = new File(genoMSFileName);
		if (test.exists()) test.delete();
		
		// Test 1 supplies a sequence database via -n together with the PepNovo model, PepNovo
		// executable and MSGF paths.
		String command = "java -jar " + CreateConfigFileJar;
		command += " -s " + resourceDir + File.separator + "SpectraSet1";
		command += " -x " + inspectDir;
		command += " -o " + configFileName;
		command += " -n " + resourceDir + File.separator + "DBs" + File.separator + "TestSequence";
		command += " -m C+57";
		command += " -f " + pepNovoModelDir;
		command += " -r " + pepNovoExec;
		command += " -q " + MSGFDir;
		
		
		System.out.println("[Test 1.a]");
		try
		{
			// Any exception from launching or running the command is printed and counts as a
			// failure of the whole test.
			Utils.RunCommand(command,null,jarDir);	
		}
		catch(Exception E)
		{
			E.printStackTrace();
			return false;
		}
		
		// This check catches a child that ran without error but wrote no config file.
		if (!Utils.IsFile(configFileName))
		{
			System.err.println("ERROR: Test 1 failed to create the config file!");
			return false;
		}
		
		// The second step uses the config file from step a as its only input; -x and -p are passed
		// as bare switches.
		command = "java -jar " + GenoMSJar;
		command += " -i " + configFileName;
		command += " -o " + genoMSFileName;
		command += " -x ";
		command += " -p ";
		
		
		System.out.println("[Test 1.b]");
		try
		{
			Utils.RunCommand(command,null,jarDir);	
		}
		catch(Exception E)
		{
			E.printStackTrace();
			return false;
		}
		
		if (!Utils.IsFile(genoMSFileName))
		{
			System.err.println("ERROR: Test 1 failed to create the genoMS output file!");
			return false;
		}
		
		return true;
	}
	
	private boolean runTest2()
	{
		String configFileName = resourceDir + File.separator + "Test2Config.in";
		String genoMSFileName = resourceDir + File.separator + "Test2Output.txt";
		
		File test = new File(configFileName);
		if (test.exists()) test.delete();
		test = new File(genoMSFileName);
		if (test.exists()) test.delete();
		
		// Test 2 passes no tool paths except InsPecT; it uses precomputed PRM and InsPecT input
		// sets instead.
		String command = "java -jar " + CreateConfigFileJar;
		command += " -s " + resourceDir + File.separator + "SpectraSet1";
		command += " -x " + inspectDir;
		command += " -o " + configFileName;
		// The -c FASTA is paired with the -t constraints file in the same DBs directory.
		command += " -c " + resourceDir + File.separator + "DBs" + File.separator + "LargeDB_HCLC.fasta";
		command += " -t " + resourceDir + File.separator + "DBs" + File.separator + "LargeDB_HCLC_Constraints.txt";
		command += " -m C+57";
		command += " -p " + resourceDir + File.separator + "PRMSet1";
		command += " -i " + resourceDir + File.separator + "InspectInputSet1";
	
		
		System.out.println("[Test 2.a]");
		try
		{
			Utils.RunCommand(command,null,jarDir);	
		}
		catch(Exception E)
		{
			E.printStackTrace();
			return false;
		}
		
		if (!Utils.IsFile(configFileName))
		{
			System.err.println("ERROR: Test 2 failed to create the config file!");
			return false;
		}
		
		command = "java -jar " + GenoMSJar;
		command += " -i " + configFileName;
		command += " -o " + genoMSFileName;
		command += " -x ";
		command += " -p ";
		
		
		System.out.println("[Test 2.b]");
		try
		{
			Utils.RunCommand(command,null,jarDir);	
		}
		catch(Exception E)
		{
			E.printStackTrace();
			return false;
		}
		
		
		
		
		// Only the existence of the output file decides whether the test passes.
		if (!Utils.IsFile(genoMSFileName))
		{
			System.err.println("ERROR: Test 2 failed to create the genoMS output file!");
			return false;
		}
	
		
		return true;
	}
	
	
	private boolean runTest3()
	{
		String configFileName = resourceDir + File.separator + "Test3Config.in";
		String genoMSFileName = resourceDir + File.separator + "Test3Output.txt";
		
		File test = new File(configFileName);
		if (test.exists()) test.delete();
		test = new File(genoMSFileName);
		if (test.exists()) test.delete();
		
		// Test 3 matches Test 2 except that it supplies a genomic FASTA via -g in place of the -c
		// database and its constraints.
		String command = "java -jar " + CreateConfigFileJar;
		command += " -s " + resourceDir + File.separator + "SpectraSet1";
		command += " -x " + inspectDir;
		command += " -o " + configFileName;
		command += " -g " + resourceDir + File.separator + "DBs" + File.separator + "HC_Genomic.fasta";
		command += " -m C+57";
		command += " -p " + resourceDir + File.separator + "PRMSet1";
		command += " -i " + resourceDir + File.separator + "InspectInputSet1";
	
		
		System.out.println("[Test 3.a]");
		try
		{
			Utils.RunCommand(command,null,jarDir);	
		}
		catch(Exception E)
		{
			E.printStackTrace();
			return false;
		}
		
		if (!Utils.IsFile(configFileName))
		{
			System.err.println("ERROR: Test 3 failed to create the config file!");
			return false;
		}
		
		command = "java -jar " + GenoMSJar;
		command += " -i " + configFileName;
		command += " -o " + genoMSFileName;
		command += " -x ";
		command += " -p ";
		 
		System.out.println("[Test 3.b]");
		try
		{
			Utils.RunCommand(command,null,jarDir);	
		}
		catch(Exception E)
		{
			E.printStackTrace();
			return false;
		}
		
		
		
		
		// As in the other tests, a missing output file is the only failure detected after GenoMS
		// exits normally.
		if (!Utils.IsFile(genoMSFileName))
		{
			System.err.println("ERROR: Test 3 failed to create the genoMS output file!");
			return false;
		}
	
		
		return true;
	}
	
	
}
