package basicUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InspectAnnotationTest {

	private static final String DIR = "001_obnoTix/src/test/resources/basicUtils/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * small.mzid holds six spectra; only two give a record: scan 101 (rank 1 passes; its rank 2
	 * item is ignored) and scan 5 (no scan number, so "index: 6" from the title, minus one; flanks
	 * from the first non-decoy location). Scan 102 is over the FDR cut-off, scan 103 has only
	 * decoy locations, the second scan 101 repeats a scan and scan 104 does not pass threshold.
	 */
	@Test
	public void loadMzIdentMLKeepsPassingTargetsUnderTheCutoff() {
		// 0.01 is the FDR cut-off. Scan 102 is dropped for being over it.
		InspectAnnotation[] anns = InspectAnnotation.LoadMzIdentMLFile(DIR + "small.mzid", 0.01);

		assertEquals(2, anns.length);

		assertArrayEquals(new int[] { 101 }, anns[0].ScanNumber);
		assertEquals("PEPTIDEK", anns[0].Annotation);
		assertEquals("K.PEPTIDEK.A", anns[0].AnnotationWithFlanking);
		assertEquals(8, anns[0].Length);
		assertEquals(2, anns[0].Charge);
		// A zero delta means the FDR must be exactly 0.0.
		assertEquals(0.0, anns[0].FDR, 0);
		assertEquals(465.7326, anns[0].ParentMZ, 1e-9);
		assertEquals(0.0025, anns[0].MZError, 1e-9);
		assertEquals(DIR + "small.mzid", anns[0].SpectrumFile);

		assertArrayEquals(new int[] { 5 }, anns[1].ScanNumber);
		// The "-" on the left is read from the first non-decoy location, as written.
		assertEquals("-.SAMPLERM.G", anns[1].AnnotationWithFlanking);
		assertEquals(3, anns[1].Charge);
		assertEquals(0.002, anns[1].FDR, 0);
	}

	/**
	 * Columns are found by the "#" header: a "/" scan list gives several scans, the flanks are cut
	 * from Annotation, "DeltaScore" fills DeltaScoreAny, and a line too short for the format is
	 * dropped with a warning.
	 */
	@Test
	public void loadInspectResultsFileReadsByHeaderAndDropsShortLines() {
		String file = DIR + "inspect_results.txt";
		InspectAnnotation[] anns = InspectAnnotation.LoadInspectResultsFile(file);

		assertEquals(2, anns.length);

		InspectAnnotation a = anns[0];
		assertEquals("run1.mzXML", a.SpectrumFile);
		// The "100/101" entry gives both scans in one record.
		assertArrayEquals(new int[] { 100, 101 }, a.ScanNumber);
		assertEquals("K.PEPTIDEK.A", a.AnnotationWithFlanking);
		assertEquals("PEPTIDEK", a.Annotation);
		assertEquals("Chr3+100", a.ProteinName);
		assertEquals(0.001, a.FDR, 0);
		assertEquals(1.2, a.DeltaScoreAny, 0);
		assertEquals(0.8, a.DeltaScore, 0);
		// DeltaKnown stays positive infinity for this row.
		assertEquals(Double.POSITIVE_INFINITY, a.DeltaKnown, 0);
		assertTrue(a.IsNovel);
		assertEquals(1.0E-10, a.SpecProb, 0);
		// OriginalFileName is the path as passed, not just the file name.
		assertEquals(file, a.OriginalFileName);

		assertArrayEquals(new int[] { 205 }, anns[1].ScanNumber);
		assertFalse(anns[1].IsNovel);
	}

	/** Header and first row of inspect_results.txt, split at tabs. */
	private static String[][] headerAndRow() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(DIR + "inspect_results.txt"));
		// substring(1) drops the leading "#" so header names line up with the row's columns.
		return new String[][] { lines.get(0).substring(1).split("\t"), lines.get(1).split("\t") };
	}

	/**
	 * Without the optional columns TotalPRMScore to Instensity (7 to 11) a row is still read, and
	 * a SpecIndex column is written back as its "/" list.
	 */
	@Test
	public void readsRowsWithoutOptionalColumnsAndWritesSpecIndex() throws Exception {
		String[][] hr = headerAndRow();
		List<String> header = new ArrayList<String>(Arrays.asList(hr[0]));
		List<String> row = new ArrayList<String>(Arrays.asList(hr[1]));
		// subList(7, 12) removes indexes 7 to 11, five columns. Header and row must lose the same
		// ones to stay aligned.
		header.subList(7, 12).clear();
		row.subList(7, 12).clear();
		header.add("SpecIndex");
		row.add("7/8");
		InspectAnnotation a = new InspectAnnotation(String.join("\t", row), header.toArray(new String[0]));
		assertEquals("PEPTIDEK", a.Annotation);
		assertEquals(2, a.NTT);
		// toString writes the SpecIndex value back in its "/" form, last.
		assertTrue(a.toString(), a.toString().endsWith("\t7/8"));
	}

	/** A folder entry that is no file is skipped; a "/" scan list gives each of its scans. */
	@Test
	public void loadsAFolderAndEachScanOfAList() throws Exception {
		File dir = tmp.newFolder("results");
		Files.copy(Paths.get(DIR + "inspect_results.txt"), new File(dir, "r.txt").toPath());
		// The subfolder must be skipped, or the count would not be 2.
		new File(dir, "sub").mkdir();
		assertEquals(2, InspectAnnotation.LoadInpsectResultsDir(dir.getPath()).length);
		// Scans come back ascending and include 300, a scan with no record from
		// LoadInspectResultsFile.
		assertArrayEquals(new int[] { 100, 101, 205, 300 }, (int[]) InspectAnnotation.GetAllAnnotatedScanNums(DIR + "inspect_results.txt").get("run1.mzXML"));
	}
}
