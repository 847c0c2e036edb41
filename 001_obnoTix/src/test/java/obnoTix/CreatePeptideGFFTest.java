package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class CreatePeptideGFFTest {

	private static final String DIR = "001_obnoTix/src/test/resources/obnoTix/createPeptideGFF/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String P3 = "chr3\tCreatePeptideGFF\tPeptide\t17\t37\tN/A\t+\t0\tID=p3.1.0;Parent=p3;Peptide=SHAREDK;Unique=false;FragIndex=1;TotalFrags=1";
	private static final String P2_UNIQUE = "chr2\tCreatePeptideGFF\tPeptide\t501\t515\tN/A\t-\t0\tID=p2.0.0;Parent=p2;Peptide=VVLLR;Unique=true;FragIndex=1;TotalFrags=1";
	private static final String P2_SHARED = "chr2\tCreatePeptideGFF\tPeptide\t516\t536\tN/A\t-\t0\tID=p2.1.0;Parent=p2;Peptide=SHAREDK;Unique=false;FragIndex=1;TotalFrags=1";
	private static final String P1_FRAG1 = "chr1\tCreatePeptideGFF\tPeptide\t1007\t1020\tN/A\t+\t0\tID=p1.0.0;Parent=p1;Peptide=PEPTIDER;Unique=true;FragIndex=1;TotalFrags=2";
	private static final String P1_FRAG2 = "chr1\tCreatePeptideGFF\tPeptide\t1101\t1110\tN/A\t+\t1\tID=p1.0.0;Parent=p1;Peptide=PEPTIDER;Unique=true;FragIndex=2;TotalFrags=2";
	private static final String[] IDERK_QEVQ = {
		"chr1\tCreatePeptideGFF\tPeptide\t1019\t1020\tN/A\t+\t0\tID=p1.1.0;Parent=p1;Peptide=IDERK;Unique=false;FragIndex=1;TotalFrags=2",
		"chr1\tCreatePeptideGFF\tPeptide\t1101\t1113\tN/A\t+\t1\tID=p1.1.0;Parent=p1;Peptide=IDERK;Unique=false;FragIndex=2;TotalFrags=2",
		"chr5\tCreatePeptideGFF\tPeptide\t4\t18\tN/A\t+\t0\tID=p5.1.0;Parent=p5;Peptide=IDERK;Unique=false;FragIndex=1;TotalFrags=1",
		"chr6\tCreatePeptideGFF\tPeptide\t4201\t4204\tN/A\t-\t0\tID=p6.0.0;Parent=p6;Peptide=QEVQ;Unique=true;FragIndex=1;TotalFrags=3",
		"chr6\tCreatePeptideGFF\tPeptide\t4101\t4104\tN/A\t-\t2\tID=p6.0.0;Parent=p6;Peptide=QEVQ;Unique=true;FragIndex=2;TotalFrags=3",
		"chr6\tCreatePeptideGFF\tPeptide\t4007\t4010\tN/A\t-\t1\tID=p6.0.0;Parent=p6;Peptide=QEVQ;Unique=true;FragIndex=3;TotalFrags=3"};
	private static final String[] ENDS_ON_SPLIT_CODON = {
		"chr1\tCreatePeptideGFF\tPeptide\t1004\t1020\tN/A\t+\t0\tID=p1.0.1;Parent=p1;Peptide=APEPTI;Unique=true;FragIndex=1;TotalFrags=2",
		"chr1\tCreatePeptideGFF\tPeptide\t1101\t1101\tN/A\t+\t1\tID=p1.0.1;Parent=p1;Peptide=APEPTI;Unique=true;FragIndex=2;TotalFrags=2",
		"chr6\tCreatePeptideGFF\tPeptide\t4201\t4213\tN/A\t-\t0\tID=p6.0.1;Parent=p6;Peptide=QQQQE;Unique=true;FragIndex=1;TotalFrags=2",
		"chr6\tCreatePeptideGFF\tPeptide\t4103\t4104\tN/A\t-\t2\tID=p6.0.1;Parent=p6;Peptide=QQQQE;Unique=true;FragIndex=2;TotalFrags=2"};

	/**
	 * prot.fasta: P1 MAPEPTIDERKQW on chr1 + with CDS 1001-1020 and 1101-1119 (residue 6, I, is
	 * split 2+1 nt); P2 MGGSHAREDKVVLLR on chr2 - with CDS 501-545; P3 WWSHAREDKWW on chr3 + with
	 * CDS 11-43. PEPTIDER (residues 2-9 of P1) covers 1007-1020 and, after the intron, 1101-1110
	 * with phase 1; VVLLR (10-14 of P2) is 501-515; SHAREDK is shared: 516-536 on P2 (residues
	 * 3-9 read from 545 down) and 17-37 on P3. IDERK, shared by P1 and P5, starts with the split I,
	 * so its last piece has phase 1. QEVQ on P6 (chr6 -, CDS 4201-4246, 4101-4104, 4001-4010) is
	 * read from the high end: 4201-4204, then 4101-4104 with phase 2 and 4007-4010 with phase 1,
	 * the nt that finish the codon begun before the intron. APEPTI and QQQQE end on a split codon,
	 * so their last piece is in the next exon: 1101 and 4103-4104. A second run takes its peptides
	 * from a chosen protein table (-i) and the .trie the first run wrote.
	 */
	@Test
	public void mapsPeptidesOntoTheCodingExons() throws Exception {
		File fasta = new File(tmp.getRoot(), "prot.fasta");
		Files.copy(new File(DIR + "prot.fasta").toPath(), fasta.toPath(), StandardCopyOption.REPLACE_EXISTING);
		File out = new File(tmp.getRoot(), "out.gff");

		ProgramRun r = ProgramRun.run("obnoTix.CreatePeptideGFF", "-r", DIR + "peps.txt", "-c", "0", "-p", fasta.getPath(),
				"-g", DIR + "genes.gff", "-o", out.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Out, r.Out.contains("Loaded 7 distinct peptides"));
		HashSet<String> expected = new HashSet<String>(Arrays.asList(P3, P2_UNIQUE, P2_SHARED, P1_FRAG1, P1_FRAG2));
		expected.addAll(Arrays.asList(IDERK_QEVQ));
		expected.addAll(Arrays.asList(ENDS_ON_SPLIT_CODON));
		assertEquals(expected, new HashSet<String>(Files.readAllLines(out.toPath())));
		assertEquals(15, Files.readAllLines(out.toPath()).size());

		File out2 = new File(tmp.getRoot(), "chosen.gff");
		r = ProgramRun.run("obnoTix.CreatePeptideGFF", "-i", DIR + "chosen.txt", "-c", "0", "-p",
				new File(tmp.getRoot(), "prot.trie").getPath(), "-g", DIR + "genes.gff", "-o", out2.getPath());
		assertEquals(r.toString(), 0, r.ExitCode);
		assertEquals(new HashSet<String>(Arrays.asList(P3, P2_SHARED, P1_FRAG1, P1_FRAG2)),
				new HashSet<String>(Files.readAllLines(out2.toPath())));
	}

	@Test
	public void printsUsageWithoutOutputFile() {
		ProgramRun r = ProgramRun.run("obnoTix.CreatePeptideGFF", "-r", DIR + "peps.txt", "-c", "0", "-p", DIR + "prot.fasta",
				"-g", DIR + "genes.gff");

		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.Err, r.Err.contains("Must specify the peptide column, a proteome file, a proteome GFF file, and an output file!"));
		assertTrue(r.Err, r.Err.contains("Usage:"));
		assertTrue(!new File(DIR + "prot.trie").exists());
	}
}
