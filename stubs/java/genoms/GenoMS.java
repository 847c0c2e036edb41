/*
 * Stand-in for GenoMS.jar, a template-based sequencing program that can't be had here. It takes
 * the arguments antibody.GenoMSTestSuite passes (-i CONFIG -o OUTPUT, flags -x and -p), reads the
 * config file that CreateConfigFile writes, checks that every file it names exists, and writes
 * the output file: per spectrum file the number of spectra (MGF BEGIN IONS blocks or mzXML scans),
 * per database the number of sequences. It does no sequencing.
 */
package genoms;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class GenoMS {

	public static void main(String[] args) throws IOException {
		String ConfigFile = null, OutputFile = null;
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("-i"))
				ConfigFile = args[i + 1];
			else if (args[i].equals("-o"))
				OutputFile = args[i + 1];
		}
		if (ConfigFile == null || OutputFile == null) {
			System.err.println("usage: GenoMS -i CONFIG -o OUTPUT [-x] [-p]");
			System.exit(1);
		}
		StringBuilder Out = new StringBuilder("#Input\tKind\tCount\n");
		for (String Line : Files.readAllLines(new File(ConfigFile).toPath())) {
			String[] Bits = Line.split(",");
			if (Line.startsWith("#") || Bits.length < 2 || Bits[0].equals("fixedmod"))
				continue;
			File F = new File(Bits[1]);
			if (!F.exists()) {
				System.err.println("ERROR: config names a missing file '" + Bits[1] + "'");
				System.exit(1);
			}
			if (F.isDirectory())
				continue;
			if (Bits[0].equals("spectra"))
				Out.append(Bits[1]).append("\tspectra\t").append(count(F, "BEGIN IONS", "<scan ")).append('\n');
			else if (Bits[0].equals("db") || Bits[0].equals("genomicdb"))
				Out.append(Bits[1]).append("\tsequences\t").append(count(F, ">", null)).append('\n');
		}
		FileWriter Writer = new FileWriter(OutputFile);
		Writer.write(Out.toString());
		Writer.close();
		System.out.println("Wrote " + OutputFile);
	}

	private static int count(File F, String LineStart, String Contains) throws IOException {
		List<String> Lines = Files.readAllLines(F.toPath());
		int Count = 0;
		for (String Line : Lines)
			if (Line.trim().startsWith(LineStart) || (Contains != null && Line.contains(Contains)))
				Count++;
		return Count;
	}
}
