package basicUtils;

import static testUtils.ProgramRun.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class GetAllAnnotatedSpectraMGFTest {

	private static final String RES = "001_obnoTix/src/test/resources/basicUtils/getAllAnnotatedSpectraMGF/";

	/**
	 * These are the exact blocks expected, peaks included, as one line per field.
	 */
	private static final String RUN1 = "BEGIN IONS\nPEPMASS=500.25\nCHARGE=2\nSCAN=1\n110.0 11.0\nEND IONS\n";
	private static final String RUN3 = "BEGIN IONS\nPEPMASS=700.5\nCHARGE=2\nSCAN=3\n130.0 13.0\n230.0 23.0\nEND IONS\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * results1.txt annotates run.mgf scan 3 and two.mgf scan 1, results2.txt run.mgf scans 1 and 3
	 * (and a file not in the folder). Without a protein list every annotated scan is written, the
	 * scan lists of the two result files merged in ascending order without repeats.
	 */
	@Test
	public void mainWritesAllAnnotatedScansPerSpectrumFile() throws Exception {
		File out = new File(tmp.getRoot(), "out");

		ProgramRun r = ProgramRun.run("basicUtils.GetAllAnnotatedSpectraMGF", "-r", RES + "results", "-s", RES + "spectra",
				"-o", out.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		// The trailing newline keeps "2" from matching the start of a larger count.
		assertTrue(r.toString(), r.Out.contains(" - Kept 2 spectra from run.mgf\n"));
		// results1 lists scan 3 before results2 lists 1 and 3, yet the output is ascending and
		// scan 3 appears only once.
		assertEquals(RUN1 + RUN3, read(new File(out, "run.mgf")));
		// two.mgf's scan is written with its PRECURSOR_INTENSITY line kept.
		assertEquals("BEGIN IONS\nPRECURSOR_INTENSITY=900.5\nPEPMASS=701.4\nCHARGE=3\nSCAN=1\n147.11 88.0\n244.17 15.25\nEND IONS\n",
				read(new File(out, "two.mgf")));
	}

	/**
	 * proteins.txt, as ChooseProteins writes it, lists PEPTIDE (unique, with an empty shared
	 * column), MMMK and XXK; K.PEPT+80IDE.R and K.PEPTIDE.R count as PEPTIDE, so only run.mgf
	 * scan 3 is kept and two.mgf gets no file.
	 */
	@Test
	public void proteinListKeepsOnlyItsPeptides() throws Exception {
		File out = new File(tmp.getRoot(), "out");

		ProgramRun r = ProgramRun.run("basicUtils.GetAllAnnotatedSpectraMGF", "-r", RES + "results", "-s", RES + "spectra",
				"-o", out.getPath(), "-p", RES + "proteins.txt");

		assertEquals(r.toString(), 0, r.ExitCode);
		// Three peptides are loaded from the protein list.
		assertTrue(r.toString(), r.Out.contains("From the protein list, loaded 3 acceptable peptides\n"));
		assertEquals(RUN3, read(new File(out, "run.mgf")));
		// A spectrum file with no kept scan gets no output file, not an empty one.
		assertFalse(new File(out, "two.mgf").exists());
	}

	@Test
	public void usageOnMissingOutput() throws Exception {
		ProgramRun r = ProgramRun.run("basicUtils.GetAllAnnotatedSpectraMGF", "-r", RES + "results", "-s", RES + "spectra");

		assertEquals(r.toString(), 0, r.ExitCode);
		// A missing -o prints usageInfo on stderr and exits 0.
		assertTrue(r.toString(), r.Err.contains(GetAllAnnotatedSpectraMGF.usageInfo));
	}
}
