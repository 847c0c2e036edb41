package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class ValensTest {

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/** V1 with the sample's E40D, the residues read left of C1 (TTVTVSS), then C1 */
	private static final String CHAIN = ValensTestData.SAMPLE.substring(0, 46) + "TTVTVSS" + ValensTestData.C1 + "\n";

	/** Copies the sample's resource folder into Dir and returns Dir. */
	private static File copySample(File Dir) throws Exception {
		Path From = new File(ValensTestData.DIR).toPath();
		try (Stream<Path> All = Files.walk(From)) {
			for (Path P : (Iterable<Path>)All::iterator)
				if (!P.equals(From))
					Files.copy(P, Dir.toPath().resolve(From.relativize(P).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		return Dir;
	}

	/** Writes the template constraints file: per template its group, name, sequence and constraint. */
	private static void writeTemplates(File Dir, String[][] Templates) throws Exception {
		try (DataOutputStream Out = new DataOutputStream(new FileOutputStream(new File(Dir, "DBs/HC.constraints")))) {
			Out.writeInt(Templates.length);
			for (int i = 0; i < Templates.length; i++) {
				Out.writeInt(i);
				Out.writeInt(Integer.parseInt(Templates[i][0]));
				Out.writeUTF(Templates[i][1]);
				Out.writeUTF(Templates[i][2]);
				Out.writeInt(Templates[i][3].isEmpty() ? 0 : 1);
				if (!Templates[i][3].isEmpty())
					Out.writeInt(Integer.parseInt(Templates[i][3]));
				Out.writeInt(0);
			}
		}
	}

	/**
	 * valens.cfg names the PRM file, and spectra.mzid (the DB search result) is present, so
	 * Valens runs neither PepNovo nor MS-GF+.
	 */
	@Test
	public void reconstructsTheSampleFromTemplatesAndExtendedSeeds() throws Exception {
		File Dir = copySample(Temp.getRoot());

		ProgramRun R = ProgramRun.runIn(Dir, "antibody.Valens", "-i", "valens.cfg", "-o", "valens.fasta", "-r", Dir.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);

		String Fasta = new String(Files.readAllBytes(new File(Dir, "valens.fasta").toPath()));
		assertEquals(">V1+C1+ Valens Predicted Sequence\n" + CHAIN, Fasta);
		String Coverage = new String(Files.readAllBytes(new File(Dir, "valens.coverage.txt").toPath()));
		assertTrue(Coverage, Coverage.contains("..." + ValensTestData.SAMPLE.substring(0, 43) + "..."));
		assertTrue(new File(Dir, "valens.Details.txt").isFile());

		// V1 cut after its anchor, the rest a template J1 with no seed: the extended V1 seed
		// reaches 8 residues into J1, which are taken once, so the chain stays the same
		String[][] Templates = {{"0", "V1", ValensTestData.V1.substring(0, 35), "3"}, {"0", "", "", "2"},
								{"1", "C1", ValensTestData.C1, ""}, {"2", "J1", ValensTestData.V1.substring(35), "2"}};
		writeTemplates(Dir, Templates);
		R = ProgramRun.runIn(Dir, "antibody.Valens", "-i", "valens.cfg", "-o", "valens.fasta", "-r", Dir.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		Fasta = new String(Files.readAllBytes(new File(Dir, "valens.fasta").toPath()));
		assertEquals(">V1+J1+C1+ Valens Predicted Sequence\n" + CHAIN, Fasta);
	}

	/**
	 * The constant region's spectra (scans 4, 5, 9-11) moved to a second spectrum file with its
	 * own search result: its peptides are loaded too, and the chain is the same as from one file.
	 */
	@Test
	public void loadsTheSearchResultsOfEverySpectrumFile() throws Exception {
		File Dir = copySample(Temp.getRoot());
		StringBuilder First = new StringBuilder(), Second = new StringBuilder();
		for (String Spectrum : ProgramRun.read(new File(Dir, "spectra.prm")).split("(?m)^(?=>)")) {
			if (Spectrum.startsWith(">") && Arrays.asList("4", "5", "9", "10", "11").contains(Spectrum.split("\t")[1]))
				Second.append(Spectrum.replace(">spectra.mgf", ">spectra2.mgf"));
			else
				First.append(Spectrum);
		}
		Files.write(new File(Dir, "spectra.prm").toPath(), First.toString().getBytes());
		Files.write(new File(Dir, "spectra2.prm").toPath(), Second.toString().getBytes());
		Files.copy(new File(Dir, "spectra.mzid").toPath(), new File(Dir, "spectra2.mzid").toPath());
		Files.write(new File(Dir, "valens.cfg").toPath(), ("spectra,spectra.mgf,CID\nspectra,spectra2.mgf,CID\ndb,heavychain\n"
				+ "prms,spectra.prm\nprms,spectra2.prm\ntolerance_pm,2.0\ntolerance_peak,0.5\n").getBytes());

		ProgramRun R = ProgramRun.runIn(Dir, "antibody.Valens", "-i", "valens.cfg", "-o", "valens.fasta", "-r", Dir.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.Out, R.Out.contains("Loaded 10 annotations"));
		assertEquals(">V1+C1+ Valens Predicted Sequence\n" + CHAIN, ProgramRun.read(new File(Dir, "valens.fasta")));
	}

	/** A template with no search peptide makes no path, and the run ends without a sequence. */
	@Test
	public void endsWithoutSequenceWhenNoTemplateIsChosen() throws Exception {
		File Dir = copySample(Temp.getRoot());
		writeTemplates(Dir, new String[][] {{"0", "W1", "WWWWWWWWWW", ""}});
		ProgramRun R = ProgramRun.runIn(Dir, "antibody.Valens", "-i", "valens.cfg", "-o", "valens.fasta", "-r", Dir.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.Out, R.Out.contains("[Valens Part 5]"));
		assertTrue(!new File(Dir, "valens.fasta").exists());
	}
}
