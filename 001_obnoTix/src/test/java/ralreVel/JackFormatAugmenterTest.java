package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

public class JackFormatAugmenterTest {

	private static final String Dir = "001_obnoTix/src/test/resources/ralreVel/jackFormatAugmenter/";

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/** The last column with its '!'-joined protein names sorted, so set order does not matter. */
	private static String sortNames(String Line) {
		int Tab = Line.lastIndexOf('\t');
		String[] Names = Line.substring(Tab + 1).split("!");
		Arrays.sort(Names);
		return Line.substring(0, Tab + 1) + String.join("!", Names);
	}

	/**
	 * maize.fasta: PEPTIDER lies in both proteins of gene GRMZM2G000001 (locus-unique, 1), GGSK
	 * only in GRMZM2G000001_P02 (0), SAMPLER in GRMZM2G000002_P01 and AC123_FGP001 (shared, 2),
	 * NOVELPEPK nowhere (XXX.tempProtein, 0). Annotations carry flanks and mods, which the lookup
	 * drops. The SpectrumMill row for scans 20-24 becomes rows for scan 20 and scan 24; the blank
	 * line is dropped.
	 */
	@Test
	public void addsPeptideTypeAndProteins() throws Exception {
		File Fasta = new File(Temp.getRoot(), "maize.fasta");
		Files.copy(Paths.get(Dir + "maize.fasta"), Fasta.toPath());
		// Element 0 of prepDB's result is the trie path passed to -t.
		String Trie = TrieDB.prepDB(Fasta.getPath(), null)[0];
		File Out = new File(Temp.getRoot(), "out");

		// -r names a folder; each input file gets a file of the same name under Out.
		ProgramRun R = ProgramRun.run("ralreVel.JackFormatAugmenter", "-r", Dir + "jack", "-w", Out.getPath(), "-t", Trie);
		assertEquals(R.toString(), 0, R.ExitCode);
		// PEPTIDER appears in three rows but is counted once; GGS+80K counts as GGSK, giving 4.
		assertTrue(R.toString(), R.Out.contains("Loaded 4 peptides, searching..."));
		List<String> Lines = Files.readAllLines(new File(Out, "run1.txt").toPath());
		// The header gains PeptideType and AllProteinNames. Type is 1 for one locus, 2 for
		// several, 0 for one protein or none.
		String[] Expected = {
				"#SpectrumFile\tScan#\tLastScan#\tScore\tAnnotation\tCharge\tSource\tSpecProb\tPeptideType\tAllProteinNames",
				"a.mzXML\t10\t10\t55.0\tK.PEPTIDER.W\t2\tInspect\t1.0E-10\t1\tGRMZM2G000001_P01!GRMZM2G000001_P02",
				"a.mzXML\t11\t11\t40.0\tR.GGS+80K.-\t2\tInspect\t1.0E-9\t0\tGRMZM2G000001_P02",
				"a.mzXML\t12\t12\t30.0\tS.SAMPLER.W\t2\tInspect\t1.0E-8\t2\tAC123_FGP001!GRMZM2G000002_P01",
				"a.mzXML\t20\t20\t25.0\tK.PEPTIDER.G\t3\tSpectrumMill\t1.0E-7\t1\tGRMZM2G000001_P01!GRMZM2G000001_P02",
				"a.mzXML\t24\t24\t25.0\tK.PEPTIDER.G\t3\tSpectrumMill\t1.0E-7\t1\tGRMZM2G000001_P01!GRMZM2G000001_P02",
				"a.mzXML\t30\t30\t10.0\tK.NOVELPEPK.R\t2\tInspect\t1.0E-6\t0\tXXX.tempProtein" };
		// 7 lines: the header, 5 source rows minus the blank one, plus one more row from splitting
		// the SpectrumMill row.
		assertEquals(Expected.length, Lines.size());
		for (int i = 0; i < Expected.length; i++)
			assertEquals(Expected[i], i == 0 ? Lines.get(i) : sortNames(Lines.get(i)));
	}

	@Test
	public void missingTriePrintsUsage() {
		// Missing -t exits 0 with the error and the -t usage on stderr.
		ProgramRun R = ProgramRun.run("ralreVel.JackFormatAugmenter", "-r", Dir + "jack", "-w", Temp.getRoot().getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("ERROR: Missing required arguments!"));
		assertTrue(R.toString(), R.Err.contains("-t [FILE] Trie file containing proteins"));
	}
}
