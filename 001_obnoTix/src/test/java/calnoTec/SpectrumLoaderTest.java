package calnoTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class SpectrumLoaderTest {

	private static final String RES = "001_obnoTix/src/test/resources/calnoTec/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fixtures are copied into a fresh folder so it holds only known spectrum types; any other
	 * file would end the run.
	 */
	private File copy(File dir, String name) throws Exception {
		File f = new File(dir, name);
		Files.copy(Paths.get(RES + name), f.toPath());
		return f;
	}

	/**
	 * Lists scan number, precursor m/z and charge of the MS2 scans of every file in the folder;
	 * the mzXML file's MS1 scan is left out and MGF scans are numbered from 0.
	 */
	@Test
	public void mainListsPrecursorsOfEachFileInFolder() throws Exception {
		File dir = tmp.newFolder("spectra");
		copy(dir, "three.mzXML");
		copy(dir, "two.mgf");

		ProgramRun r = ProgramRun.run("calnoTec.SpectrumLoader", "-d", dir.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.toString(), r.Out.contains("Test File: three.mzXML"));
		// mzXML scans keep their own numbers (2 and 3), with MS1 scan 1 left out, while MGF scans
		// are counted from 0.
		assertTrue(r.toString(), r.Out.contains("2 445.12 2\n3 612.34 3\nTotal Scans: 2\n"));
		assertTrue(r.toString(), r.Out.contains("Test File: two.mgf"));
		assertTrue(r.toString(), r.Out.contains("0 523.77 2\n1 701.4 3\nTotal Scans: 2\n"));
	}

	/**
	 * A two-word MGF title is no peak and does not end the file; a concatenated DTA file gives
	 * each of its scans.
	 */
	@Test
	public void readsEveryScanOfMGFWithTitleAndOfConcatenatedDTA() throws Exception {
		File dir = tmp.newFolder("spectra");
		Files.write(new File(dir, "t.mgf").toPath(), ("BEGIN IONS\nTITLE=scan one\nPEPMASS=500.5\nCHARGE=2+\n100.0 5.0\nEND IONS\n"
				+ "BEGIN IONS\nTITLE=scan two\nPEPMASS=600.5\nCHARGE=3+\n200.0 7.0\nEND IONS\n").getBytes());
		// The _dta.txt name marks a concatenated DTA file. Each = line starts a scan, and the line
		// after it holds precursor mass and charge.
		Files.write(new File(dir, "x_dta.txt").toPath(), "=x.12.12.2\n1000.5 2\n100.0 5.0\n=x.13.13.3\n1500.5 3\n200.0 7.0\n".getBytes());

		ProgramRun r = ProgramRun.run("calnoTec.SpectrumLoader", "-d", dir.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.toString(), r.Out.contains("0 500.5 2\n1 600.5 3\nTotal Scans: 2\n"));
		// The number 13 comes from the DTA title. Split with limit -1 keeps the trailing piece, so
		// 3 pieces means exactly two "Total Scans: 2" lines, one per file.
		assertTrue(r.toString(), r.Out.contains("\n13 ") && r.Out.split("Total Scans: 2\n", -1).length == 3);
	}

	/** A file instead of a folder runs the sanity check, which passes on well-formed scans. */
	@Test
	public void sanityCheckPassesOnMzXML() throws Exception {
		// The count of 3 checked scans includes the MS1 scan, unlike the listing above.
		ProgramRun r = ProgramRun.run("calnoTec.SpectrumLoader", "-d", RES + "three.mzXML");

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.toString(), r.Out.contains("Checked 3 scans...\nSUCCESS!\n"));
	}

	/** Peak masses must increase within a scan. */
	@Test
	public void sanityCheckFailsOnDecreasingPeakMasses() throws Exception {
		File mgf = tmp.newFile("bad.mgf");
		Files.write(mgf.toPath(), "BEGIN IONS\nPEPMASS=500.5\nCHARGE=2+\n200.5 10.0\n150.25 20.0\nEND IONS\n".getBytes());

		ProgramRun r = ProgramRun.run("calnoTec.SpectrumLoader", "-d", mgf.getPath());

		// Only the messages are checked here; the exit code of a failed check is left open.
		assertTrue(r.toString(), r.Err.contains("ERROR: Peak masses for scan 0 are 200.5 and 150.25"));
		assertTrue(r.toString(), r.Out.contains("FAILED!"));
	}

	/** A file of unknown extension in the folder ends the run. */
	@Test
	public void unknownFileTypeEndsRun() throws Exception {
		File dir = tmp.newFolder("spectra");
		Files.write(new File(dir, "notes.csv").toPath(), "a,b\n".getBytes());

		ProgramRun r = ProgramRun.run("calnoTec.SpectrumLoader", "-d", dir.getPath());

		assertEquals(r.toString(), 255, r.ExitCode);
		assertTrue(r.toString(), r.Err.contains("ERROR: Unable to identify format of '"));
	}
}
