package basicUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InspectAnnotationTest {

	private static final String DIR = "001_obnoTix/src/test/resources/basicUtils/";

	/**
	 * small.mzid holds six spectra; only two give a record: scan 101 (rank 1 passes; its rank 2
	 * item is ignored) and scan 5 (no scan number, so "index: 6" from the title, minus one; flanks
	 * from the first non-decoy location). Scan 102 is over the FDR cut-off, scan 103 has only
	 * decoy locations, the second scan 101 repeats a scan and scan 104 does not pass threshold.
	 */
	@Test
	public void loadMzIdentMLKeepsPassingTargetsUnderTheCutoff() {
		InspectAnnotation[] anns = InspectAnnotation.LoadMzIdentMLFile(DIR + "small.mzid", 0.01);

		assertEquals(2, anns.length);

		assertArrayEquals(new int[] { 101 }, anns[0].ScanNumber);
		assertEquals("PEPTIDEK", anns[0].Annotation);
		assertEquals("K.PEPTIDEK.A", anns[0].AnnotationWithFlanking);
		assertEquals(8, anns[0].Length);
		assertEquals(2, anns[0].Charge);
		assertEquals(0.0, anns[0].FDR, 0);
		assertEquals(465.7326, anns[0].ParentMZ, 1e-9);
		assertEquals(0.0025, anns[0].MZError, 1e-9);
		assertEquals(DIR + "small.mzid", anns[0].SpectrumFile);

		assertArrayEquals(new int[] { 5 }, anns[1].ScanNumber);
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
		assertArrayEquals(new int[] { 100, 101 }, a.ScanNumber);
		assertEquals("K.PEPTIDEK.A", a.AnnotationWithFlanking);
		assertEquals("PEPTIDEK", a.Annotation);
		assertEquals("Chr3+100", a.ProteinName);
		assertEquals(0.001, a.FDR, 0);
		assertEquals(1.2, a.DeltaScoreAny, 0);
		assertEquals(0.8, a.DeltaScore, 0);
		assertEquals(Double.POSITIVE_INFINITY, a.DeltaKnown, 0);
		assertTrue(a.IsNovel);
		assertEquals(1.0E-10, a.SpecProb, 0);
		assertEquals(file, a.OriginalFileName);

		assertArrayEquals(new int[] { 205 }, anns[1].ScanNumber);
		assertFalse(anns[1].IsNovel);
	}
}
