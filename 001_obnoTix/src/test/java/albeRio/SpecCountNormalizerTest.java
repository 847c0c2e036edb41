package albeRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;
import zalmeFen.TrieDB;

public class SpecCountNormalizerTest {

	private static final String DIR = "001_obnoTix/src/test/resources/albeRio/specCountNormalizer/";
	/**
	 * Values are parsed back from text, so they are compared within this margin.
	 */
	private static final double TOL = 1e-6;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Rows of a tab file keyed by "peptide:charge" (or the first field when Key2 is -1). */
	private static Map<String, String[]> rows(File f, int key2) throws Exception {
		Map<String, String[]> ret = new HashMap<String, String[]>();
		List<String> lines = Files.readAllLines(f.toPath());
		for (String line : lines) {
			String[] bits = line.split("\t", -1);
			ret.put(key2 < 0 ? bits[0] : bits[0] + ":" + bits[key2], bits);
		}
		return ret;
	}

	private static void assertValues(String[] row, int from, double... expected) {
		for (int i = 0; i < expected.length; i++)
			assertEquals(String.join("\t", row), expected[i], Double.parseDouble(row[from + i]), TOL);
	}

	/**
	 * counts.txt: the header names three datasets (".SpecCount" is dropped); their raw totals are
	 * A1 100, A2 200 and B1 100, so each count is scaled by 10000, 5000 and 10000.
	 */
	@Test
	public void scalesEachDatasetToAMillion() throws Exception {
		File out = new File(tmp.getRoot(), "norm.txt");
		ProgramRun r = ProgramRun.run("albeRio.SpecCountNormalizer", "-r", DIR + "counts.txt", "-w", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("A1 1 100.0\nA2 1 200.0\nB1 1 100.0\n"));
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(9, lines.size());
		assertEquals("#peptide\tcharge\tspecTotal\tA1\tA2\tB1", lines.get(0));
		// PEPTIDEK/2 raw counts 10, 30, 5 become 100000, 150000, 50000. specTotal is their sum,
		// 300000.
		assertEquals("PEPTIDEK\t2\t300000.0\t100000.0\t150000.0\t50000.0", lines.get(1));
		// WWWWK/2 raw 40, 160, 50 give 400000, 800000, 500000.
		assertEquals("WWWWK\t2\t1700000.0\t400000.0\t800000.0\t500000.0", lines.get(6));
		// After scaling, every dataset sums to one million.
		assertTrue(r.Out, r.Out.contains("A1 1000000.0\nA2 1000000.0\nB1 1000000.0\n"));
	}

	/**
	 * reps.txt puts A1 and A2 into sample A (300 spectra, factor 10^6/300) and B1 into B, so
	 * PEPTIDEK/2 (10, 30, 5) becomes A 40/300*10^6 and B 50000.
	 */
	@Test
	public void sumsReplicatesBeforeScaling() throws Exception {
		File out = new File(tmp.getRoot(), "norm.txt");
		ProgramRun r = ProgramRun.run("albeRio.SpecCountNormalizer", "-r", DIR + "counts.txt", "-w", out.getPath(), "-g",
				DIR + "reps.txt");
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Reducing datasets to 2 distinct samples"));
		Map<String, String[]> rows = rows(out, 1);
		String[] header = rows.get("#peptide:charge");
		assertEquals(5, header.length);
		// The order of sample columns is not fixed. They sit at 3 and 4, so b is the other one of
		// the two.
		int a = header[3].equals("A") ? 3 : 4;
		int b = 7 - a;
		assertEquals("B", header[b]);
		String[] pep = rows.get("PEPTIDEK:2");
		// A = (10 + 30) / 300 * 10^6 ≈ 133333.33, and specTotal = A + B.
		assertEquals(40e6 / 300 + 50000, Double.parseDouble(pep[2]), TOL);
		assertEquals(40e6 / 300, Double.parseDouble(pep[a]), TOL);
		assertEquals(50000, Double.parseDouble(pep[b]), TOL);
		String[] w = rows.get("WWWWK:2");
		// A1 + A2 raw = 40 + 160 = 200.
		assertEquals(200e6 / 300, Double.parseDouble(w[a]), TOL);
		assertEquals(500000, Double.parseDouble(w[b]), TOL);
	}

	/** A dataset the replicate file does not list (B1) counts for no sample. */
	@Test
	public void leavesUnlistedDatasetsOut() throws Exception {
		File reps = new File(tmp.getRoot(), "reps.txt");
		Files.write(reps.toPath(), Arrays.asList("A\tA1\tA2"));
		File out = new File(tmp.getRoot(), "norm.txt");
		ProgramRun r = ProgramRun.run("albeRio.SpecCountNormalizer", "-r", DIR + "counts.txt", "-w", out.getPath(), "-g",
				reps.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		Map<String, String[]> rows = rows(out, 1);
		// With B1 gone, A is still scaled by its own 300 spectra.
		assertEquals("#peptide\tcharge\tspecTotal\tA", String.join("\t", rows.get("#peptide:charge")));
		assertValues(rows.get("PEPTIDEK:2"), 2, 40e6 / 300, 40e6 / 300);
	}

	/**
	 * With the trie (db.fasta: GA_1 "protein A one" MPEPTIDEKSHAREDRGGK, GA_2 MSHAREDRTTTK, GB_1
	 * MWWWWKYYYYR) peptides are looked up in upper case. SHAREDR lies in two proteins and only
	 * lists them; NOTFOUND is lost. A protein's value is the mean of its "peptide:charge" entries.
	 * Lower-case residues are sites: t in PEPtIDEK (GA_1 position 4) and y in YYyYR (GB_1 position
	 * 8) are phospho, m in mWWWWK is oxidised M; shared sHAREDR counts no site.
	 */
	@Test
	public void quantifiesProteinsFromUniquePeptides() throws Exception {
		File fasta = new File(tmp.getRoot(), "db.fasta");
		Files.copy(new File(DIR + "db.fasta").toPath(), fasta.toPath());
		String trie = TrieDB.prepDB(fasta.getPath(), null)[0];
		File out = new File(tmp.getRoot(), "norm.txt");
		ProgramRun r = ProgramRun.run("albeRio.SpecCountNormalizer", "-r", DIR + "counts.txt", "-w", out.getPath(), "-t",
				trie);
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Total peptides with unique locations: 4\nTotal proteins ID's: 2\nLost peptides: 1\n"));
		assertTrue(r.Out, r.Out.contains("Total phospho sites: 2\nTotal oxiM sites: 1\nTotal pyroQ sites: 0\n"));

		Map<String, String[]> rows = rows(out, 1);
		assertEquals("#peptide\tcharge\tproteins\tspecTotal\tA1\tA2\tB1", String.join("\t", rows.get("#peptide:charge")));
		// The raw 10 in A1 alone gives 100000. The proteins column holds the bare name, GA_1,
		// without its description.
		assertEquals("PEPtIDEK\t2\tGA_1\t100000.0\t100000.0\t0.0\t0.0", String.join("\t", rows.get("PEPtIDEK:2")));
		assertEquals("GA_1;GA_2", rows.get("SHAREDR:2")[2]);
		assertEquals("GA_1;GA_2", rows.get("sHAREDR:3")[2]);
		// A peptide that is not found keeps its row with an empty proteins column.
		assertEquals("", rows.get("NOTFOUND:2")[2]);

		Map<String, String[]> prot = rows(new File(tmp.getRoot(), "norm_prot.txt"), -1);
		// Header plus GA_1 and GB_1. GA_2 has only the shared peptide, so it gets no row.
		assertEquals(3, prot.size());
		assertEquals("#protein\tpeptides\tspecTotal\tA1\tA2\tB1", String.join("\t", prot.get("#protein")));
		String[] ga = prot.get("GA_1 protein A one");
		assertEquals("PEPTIDEK:2,PEPtIDEK:2", ga[1]);
		// Mean of PEPTIDEK:2 (100000, 150000, 50000) and PEPtIDEK:2 (100000, 0, 0) is A1 100000,
		// A2 75000, B1 25000. specTotal 200000 is their sum.
		assertValues(ga, 2, 200000, 100000, 75000, 25000);
		String[] gb = prot.get("GB_1");
		assertEquals("mWWWWK:2,WWWWK:2,YYyYR:2", gb[1]);
		// Means over GB_1's three entries, e.g. A1 = 500000 / 3.
		assertValues(gb, 3, 500000.0 / 3, 800000.0 / 3, 750000.0 / 3);
	}

	/** Without -r the usage is printed and nothing is written. */
	@Test
	public void printsUsageWithoutInput() throws Exception {
		File out = new File(tmp.getRoot(), "norm.txt");
		ProgramRun r = ProgramRun.run("albeRio.SpecCountNormalizer", "-w", out.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("ERROR: Must specify an input file and an output file!"));
		assertTrue(r.Err, r.Err.contains("Usage java -jar SpecCountNormalizer.jar"));
		assertFalse(out.exists());
	}
}
