/*
 * Runs CreateInspectInputFiles as a program over a folder of three spectrum files and checks it
 * writes one .in file per spectrum, holding the spectrum path, a protease taken from the file
 * name, fixed tolerances and the mod passed with -c.
 */
package antibody;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class CreateInspectInputFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String SPECTRA = "001_obnoTix/src/test/resources/antibody/spectra";

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void writesOneInputFilePerSpectrumWithTheProteaseGuessedFromItsName() throws Exception {
		File out = tmp.newFolder("in");
		// 57.021 on C, the value passed with -c, comes back as a fixed mod.
		ProgramRun r = ProgramRun.run("antibody.CreateInspectInputFiles", "-r", SPECTRA, "-w", out.getPath(), "-c", "57.021");
		assertEquals(r.toString(), 0, r.ExitCode);
		// Each .mgf spectrum gives a file of the same name ending in .in.
		assertEquals(3, out.list().length);
		// "chymo" wins over the "try" inside it; no hint at all gives None
		assertEquals("spectra," + SPECTRA + File.separator + "Ab_Chymo_01.mgf\nprotease,Chymotrypsin\nPMTolerance,2.0\nIonTolerance,0.5\nmod,57.021,C,fix\n",
				read(new File(out, "Ab_Chymo_01.in")));
		assertEquals(true, read(new File(out, "Ab_Tryp_02.in")).contains("\nprotease,Trypsin\n"));
		assertEquals(true, read(new File(out, "Ab_AspN_03.in")).contains("\nprotease,None\n"));
	}
}
