package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class AUGUSTUSRunnerTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/augustusRunner/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The FASTA is copied because the program writes its .trie/.index next to it. */
	private String copy(String name) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.copy(new File(DIR + name).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f.getAbsolutePath();
	}

	/**
	 * genome.fasta (chr1, 1456 bp) holds an ORF at 501-956. The two event hints (601-660,
	 * 751-810) give the span 601-810, padded by 300 to 301-1110; hints are shifted by 301 and
	 * augustus (species human) predicts the ORF, obeying both peptide hints.
	 */
	@Test
	public void predictsGeneFromEventHints() throws Exception {
		String genome = copy("genome.fasta");
		File out = new File(tmp.getRoot(), "out");
		File summary = new File(out, "summary.txt");
		// Needs augustus installed at /usr/bin/augustus with its config at
		// /usr/share/augustus/config.
		ProgramRun r = ProgramRun.run("obnoTix.AUGUSTUSRunner", "-g", genome, "-o", out.getAbsolutePath(), "-i",
				new File(DIR + "events.gff").getAbsolutePath(), "-a", "/usr/bin/augustus", "-s", "human", "-c",
				"/usr/share/augustus/config", "-w", summary.getAbsolutePath());
		assertEquals(r.toString(), 0, r.ExitCode);

		// The hint and sequence files are named after the padded span.
		List<String> hints = Files.readAllLines(new File(out, "chr1_301-1110.gff").toPath());
		assertEquals(2, hints.size());
		// Shifted by 301: 601 - 301 = 300, 660 - 301 = 359, and for the second hint 751 - 301 =
		// 450, 810 - 301 = 509.
		assertTrue(hints.get(0), hints.get(0).startsWith("chr1\tobnoTix\tCDSpart\t300\t359\t"));
		// Event hints carry source=M; known-protein hints carry source=E.
		assertTrue(hints.get(0), hints.get(0).endsWith(";source=M"));
		assertTrue(hints.get(1), hints.get(1).startsWith("chr1\tobnoTix\tCDSpart\t450\t509\t"));
		List<String> fasta = Files.readAllLines(new File(out, "chr1_301-1110.fasta").toPath());
		assertEquals(">chr1", fasta.get(0));
		// The cut region is 809 bases long, 1110 - 301.
		assertEquals(809, fasta.get(1).length());

		String protein = "MPFSRGNTSETPANFEIKTRRTITDRNSATFMGGAFNAARNMKDCRQRSETAHDSGSTAAGIPTDVTANAILGERYPLALLPHISSVYITAHDLCPVLQATTERRYPSLLRKGTYDASCSPPVPALASLTSTFHLVGTNVVHGAGSLQVRC";
		List<String> sum = Files.readAllLines(summary.toPath());
		assertEquals(2, sum.size());
		assertEquals("gene1\tg1\t1\t2\t0\t0\t0\t" + protein, sum.get(1));
		List<String> prot = Files.readAllLines(new File(out, "summary.fasta").toPath());
		// The FASTA header joins the first three summary columns with dots.
		assertEquals(">gene1.g1.1", prot.get(0));
		assertEquals(protein, prot.get(1));
	}

	/**
	 * The known protein tx1 (mRNA 201-1300, mapped to gene1 by conv.txt) widens the locus to
	 * 201-1300, padded to 0-1600; its CDS is written as a source E hint and the mRNA row is not.
	 * The executable is /bin/true, so only the input files are checked.
	 */
	@Test
	public void knownProteinWidensSpanAndAddsHints() throws Exception {
		String genome = copy("genome.fasta");
		File out = new File(tmp.getRoot(), "out");
		ProgramRun r = ProgramRun.run("obnoTix.AUGUSTUSRunner", "-g", genome, "-o", out.getAbsolutePath(), "-i",
				new File(DIR + "events.gff").getAbsolutePath(), "-a", "/bin/true", "-s", "human", "-c",
				"/usr/share/augustus/config", "-p", new File(DIR + "known.gff").getAbsolutePath(), "-t",
				new File(DIR + "conv.txt").getAbsolutePath());
		assertEquals(r.toString(), 0, r.ExitCode);
		// 201 - 300 is below 0 and is clipped to 0; 1300 + 300 = 1600 is kept in the name though
		// the chromosome ends at 1456.
		List<String> hints = Files.readAllLines(new File(out, "chr1_0-1600.gff").toPath());
		assertEquals(3, hints.size());
		// The span starts at 0, so hints keep their genome coordinates (601 here).
		assertTrue(hints.get(0), hints.get(0).startsWith("chr1\tobnoTix\tCDSpart\t601\t660\t"));
		assertEquals("chr1\tsrc\tCDS\t501\t956\t.\t+\t0\tParent=tx1;source=E", hints.get(2));
		List<String> fasta = Files.readAllLines(new File(out, "chr1_0-1600.fasta").toPath());
		// The whole 1456 bp chromosome is written, since the padded span covers it.
		assertEquals(1456, fasta.get(1).length());
	}

	@Test
	public void printsUsageWithoutConfigPath() throws Exception {
		ProgramRun r = ProgramRun.run("obnoTix.AUGUSTUSRunner", "-g", DIR + "genome.fasta", "-o", tmp.getRoot().getPath(),
				"-i", DIR + "events.gff", "-a", "/usr/bin/augustus", "-s", "human");
		assertEquals(r.toString(), 2, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Usage: java -jar AUGUSTUSRunner.jar"));
		// The usage exit comes before any .trie is built beside the FASTA. The other tests work on
		// a copy for this reason.
		assertFalse(new File(DIR + "genome.trie").exists());
	}
}
