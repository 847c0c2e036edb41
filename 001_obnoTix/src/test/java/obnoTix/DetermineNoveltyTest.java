package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class DetermineNoveltyTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/determineNovelty/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * known.trie: K0 MKPEPTIDERAAK (trie pos 0), K1 GGSHAREDKLL (14). filtered.trie: F0 MMMM, F1
	 * WWFILTEREDKYY (5), F2 QSHAREDKQ (19). PEPTIDER (twice, once with +16) is in K0 at 2;
	 * FILTEREDK only in F1 at 2 (pos 7); SHAREDK in both, and the filtered hit F2 at 1 (pos 20)
	 * wins; NOVELPEPK is in neither. Known rows take flanks, protein, position and database from
	 * the hit; every row gets an IsNovel column.
	 */
	@Test
	public void sortsRowsIntoKnownAndNovel() throws Exception {
		File known = new File(tmp.getRoot(), "known.txt");
		File novel = new File(tmp.getRoot(), "novel.txt");

		ProgramRun r = ProgramRun.run("obnoTix.DetermineNovelty", "-r", DIR + "results.txt", "-t", DIR + "known.trie",
				"-x", DIR + "filtered.trie", "-w", known.getPath(), "-n", novel.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Novel Peptides: 1\nKnown Peptides: 3\n"));
		// Both output files carry the input header with an IsNovel column added.
		String header = Files.readAllLines(new File(DIR + "results.txt").toPath()).get(0) + "\tIsNovel";

		List<String> k = Files.readAllLines(known.toPath());
		// The header plus scans 100 to 103. The three known peptides are PEPTIDER (twice),
		// FILTEREDK and SHAREDK.
		assertEquals(5, k.size());
		assertEquals(header, k.get(0));
		Map<String, String> byScan = new HashMap<String, String>();
		for (String line : k.subList(1, k.size())) {
			String[] b = line.split("\t");
			// Annotation, Protein, DBFilePos, SearchDB (base name), IsNovel
			byScan.put(b[1], b[2] + "|" + b[3] + "|" + b[18] + "|" + new File(b[27]).getName() + "|" + b[33]);
		}
		assertEquals("K.PEPTIDER.A|K0 known zero|2|known.trie|false", byScan.get("100"));
		assertEquals("K.PEPTIDER.A|K0 known zero|2|known.trie|false", byScan.get("101"));
		// Position 7 is F1's trie start 5 plus offset 2. For scan 100, K0 starts at 0, so
		// PEPTIDER's position is just its offset 2.
		assertEquals("W.FILTEREDK.Y|F1 filtered one|7|filtered.trie|false", byScan.get("102"));
		// 20 is F2's start 19 plus offset 1. The filtered hit is chosen even though SHAREDK is
		// also in K1.
		assertEquals("Q.SHAREDK.Q|F2 filtered two|20|filtered.trie|false", byScan.get("103"));

		List<String> n = Files.readAllLines(novel.toPath());
		assertEquals(2, n.size());
		assertEquals(header, n.get(0));
		assertTrue(n.get(1), n.get(1).startsWith("run2.mzXML\t7\tK.NOVELPEPK.S\tChr4+1\t"));
		// Novel rows keep all their own columns. Only IsNovel is added.
		assertTrue(n.get(1), n.get(1).endsWith("\tgenome.trie\trun.txt\t0.002\tNaN\t-\t5.0E-10\ttrue"));
	}

	/**
	 * MSGFDB format (-m) with 5002 distinct peptides, so the first 5000 are searched in the loop
	 * and the last two as leftovers. FILTEREDK (only in the filtered set) is in the first batch
	 * and comes again after it, taking the cached verdict with its own flanks and protein.
	 */
	@Test
	public void msgfdbFormatUsesTheFilteredSetInEveryBatch() throws Exception {
		File in = new File(tmp.getRoot(), "msgf.txt");
		List<String> rows = new ArrayList<String>();
		rows.add("#SpecFile\tSpecIndex\tScan#\tFragMethod\tPrecursor\tPMError(Da)\tCharge\tPeptide\tProtein\tDeNovoScore\tMSGFScore\tSpecProb\tP-value\tFDR\tPepFDR");
		rows.add(msgfRow(1, "R.FILTEREDK.Y", "Chr2+9"));
		String letters = "ACDEFGHILMNPQRST";
		// 4999 fillers plus FILTEREDK fill the 5000-peptide batch. PEPTIDER and NOVELPEPK are left
		// for the final search.
		for (int i = 0; i < 4999; i++) {
			String code = "";
			for (int j = 0; j < 4; j++)
				code += letters.charAt((i >> (4 * j)) & 15);
			rows.add(msgfRow(i + 2, "K.YYYY" + code + ".A", "Filler"));
		}
		rows.add(msgfRow(6000, "R.FILTEREDK.Y", "Chr2+9"));
		rows.add(msgfRow(6001, "K.PEPTIDER.A", "Chr1+5"));
		rows.add(msgfRow(6002, "K.NOVELPEPK.S", "Chr4+1"));
		Files.write(in.toPath(), rows);
		File known = new File(tmp.getRoot(), "known.txt");
		File novel = new File(tmp.getRoot(), "novel.txt");

		ProgramRun r = ProgramRun.run("obnoTix.DetermineNovelty", "-r", in.getPath(), "-t", DIR + "known.trie",
				"-x", DIR + "filtered.trie", "-w", known.getPath(), "-n", novel.getPath(), "-m");

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("We've reached 5000 peptides"));
		// Novel is 4999 fillers plus NOVELPEPK, making 5000. Known is FILTEREDK and PEPTIDER.
		assertTrue(r.Out, r.Out.contains("Novel Peptides: 5000\nKnown Peptides: 2\n"));
		List<String> k = Files.readAllLines(known.toPath());
		assertEquals(4, k.size());
		assertEquals(rows.get(0) + "\tIsNovel", k.get(0));
		// A known MSGFDB row is rebuilt from its hit. FragMethod reads NA, DeNovoScore, MSGFScore
		// and P-value read 0, and PepFDR reads 1.
		assertEquals("run1.mzXML\t1\t1\tNA\t500.5\t0.01\t2\tW.FILTEREDK.Y\tF1 filtered one\t0\t0\t1.0E-10\t0\t0.001\t1\tfalse", k.get(1));
		// The repeat after the batch keeps its own R.Y flanks and Chr2+9 rather than the hit's W.Y
		// and F1.
		assertTrue(k.get(2), k.get(2).startsWith("run1.mzXML\t6000\t6000\tNA\t500.5\t0.01\t2\tR.FILTEREDK.Y\tChr2+9\t"));
		assertTrue(k.get(3), k.get(3).startsWith("run1.mzXML\t6001\t6001\tNA\t500.5\t0.01\t2\tK.PEPTIDER.A\tK0 known zero\t"));
		List<String> n = Files.readAllLines(novel.toPath());
		// Header, 4999 fillers and NOVELPEPK make 5001 lines. Index 5000 is the last.
		assertEquals(5001, n.size());
		assertTrue(n.get(5000), n.get(5000).startsWith("run1.mzXML\t6002\t6002\tNA\t500.5\t0.01\t2\tK.NOVELPEPK.S\tChr4+1\t"));
		assertTrue(n.get(5000), n.get(5000).endsWith("\ttrue"));
	}

	private static String msgfRow(int scan, String peptide, String protein) {
		return "run1.mzXML\t" + scan + "\t" + scan + "\tCID\t500.5\t0.01\t2\t" + peptide + "\t" + protein
				+ "\t50\t100\t1.0E-10\t1.0E-9\t0.001\t0.001";
	}

	@Test
	public void printsUsageWithoutKnownDatabase() {
		File known = new File(tmp.getRoot(), "known.txt");
		ProgramRun r = ProgramRun.run("obnoTix.DetermineNovelty", "-r", DIR + "results.txt", "-w", known.getPath(), "-n",
				new File(tmp.getRoot(), "novel.txt").getPath());

		// Leaving out -t prints usage and exits 0, and no output file is created.
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("You must specify a database of known proteins"));
		assertTrue(r.Out, r.Out.contains("[REQUIRED]"));
		assertTrue(!known.exists());
	}
}
