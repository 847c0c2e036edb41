/*
 * Stand-in for CreateConfigFile.jar, the config-file maker that ships beside the GenoMS program
 * (neither can be had here). It takes the arguments antibody.GenoMSTestSuite passes and writes a
 * GenoMS config file of "name,value" lines, the format basicUtils.Utils.ParseInputFile reads:
 * one spectra (and prms/inspectinput) line per file of the given folders, the database, the
 * constraints and the fixed modification. A folder or file that does not exist ends it with 1.
 */
package genoms;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class CreateConfigFile {

	public static void main(String[] args) throws IOException {
		Map<String, String> Options = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2)
			Options.put(args[i], args[i + 1]);
		if (!Options.containsKey("-s") || !Options.containsKey("-o")) {
			System.err.println("usage: CreateConfigFile -s SPECTRA_DIR -o CONFIG [-n|-c|-g FASTA] [-t CONSTRAINTS] "
					+ "[-m AA+MASS] [-p PRM_DIR] [-i INSPECT_INPUT_DIR] [-x INSPECT_DIR] [-f MODEL_DIR] [-r PEPNOVO] [-q MSGF_DIR]");
			System.exit(1);
		}
		StringBuilder Config = new StringBuilder("#GenoMS config\n");
		listFiles(Config, "spectra", Options.get("-s"));
		if (Options.containsKey("-p"))
			listFiles(Config, "prms", Options.get("-p"));
		if (Options.containsKey("-i"))
			listFiles(Config, "inspectinput", Options.get("-i"));
		String[][] Singles = { { "-n", "db" }, { "-c", "db" }, { "-g", "genomicdb" }, { "-t", "constraints" },
				{ "-x", "inspectdir" }, { "-f", "pepnovomodels" }, { "-r", "pepnovo" }, { "-q", "msgfdir" } };
		for (String[] Single : Singles) {
			String Value = Options.get(Single[0]);
			if (Value == null)
				continue;
			if (!new File(Value).exists())
				fail("no such file or folder '" + Value + "'");
			Config.append(Single[1]).append(',').append(Value).append('\n');
		}
		if (Options.containsKey("-m")) {
			String[] Mod = Options.get("-m").split("\\+");
			if (Mod.length != 2)
				fail("bad modification '" + Options.get("-m") + "', expected AA+MASS");
			Config.append("fixedmod,").append(Mod[0]).append(',').append(Mod[1]).append('\n');
		}
		FileWriter Writer = new FileWriter(Options.get("-o"));
		Writer.write(Config.toString());
		Writer.close();
		System.out.println("Wrote " + Options.get("-o"));
	}

	private static void listFiles(StringBuilder Config, String Name, String Dir) {
		File[] Files = new File(Dir).listFiles();
		if (Files == null)
			fail("no such folder '" + Dir + "'");
		Arrays.sort(Files);
		for (File F : Files)
			if (F.isFile())
				Config.append(Name).append(',').append(F.getPath()).append('\n');
	}

	private static void fail(String Message) {
		System.err.println("ERROR: " + Message);
		System.exit(1);
	}
}
