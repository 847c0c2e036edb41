package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class KnownProteomeAnalyzerTest {

	private static final String Dir = "001_obnoTix/src/test/resources/ralreVel/knownProteomeAnalyzer/";

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	private String copyProteome() throws Exception {
		File Fasta = new File(Temp.getRoot(), "proteome.fasta");
		// The program is given a copy in the temporary folder, never the fixture itself.
		Files.copy(Paths.get(Dir + "proteome.fasta"), Fasta.toPath());
		return Fasta.getPath();
	}

	/**
	 * Each expected text must appear followed by a newline, so "Working Set: 15.0" cannot match
	 * the start of a longer number. The order between texts is not checked. A text with embedded
	 * newlines must appear as one block.
	 */
	private static void assertLines(ProgramRun R, String... Lines) {
		for (int i = 0; i < Lines.length; i++)
			assertTrue(Lines[i] + "\n" + R, R.Out.contains(Lines[i] + "\n"));
	}

	/**
	 * proteome.fasta: GRMZM2G000001_P01 and _P02 (19 aa, start M), GRMZM2G000002_P01 (16 aa,
	 * start A), GRMZM2G000003_P01 (6 aa, start M); 60 residues in 3 genes. chosen.txt selects
	 * _P02 (coverage 0.5, 10 of 19 aa) and GRMZM2G000002_P01 (0.25, 4 of 16), plus two proteins
	 * not in the proteome, one without shared peptides; _P02 and the other share KPEPTIDE, so the
	 * components are of 2, 1 and 1.
	 * genes.gff: CDS of 30+27, 30+27, 28+20 and 18 nt, introns of 70, 170 and 80. info.txt gives
	 * 2, 1, 3 and 1 evidence sources; both selected proteins are protein_coding with status
	 * partial, so both are written to the -w file. Of loci.txt only the lower-case
	 * grmzm2g000001 matches a (lower-cased) working gene.
	 * _P02 (+ strand, CDS 101-130 and 301-327): PEPTIDER (residues 7-15) crosses the intron,
	 * 0-based 121-130 then 300-315, three residues before the junction; GGSK is 315-327.
	 * GRMZM2G000002_P01 (- strand, CDS 1101-1128 then 1001-1020): TTR is 1000-1009, SAMPLER
	 * 1101-1122; its shared ASSAM lies inside the first exon, so it has no spliced entry.
	 */
	@Test
	public void reportsSetStatisticsAndWeirdProteins() throws Exception {
		String Weird = new File(Temp.getRoot(), "weird.txt").getPath();
		ProgramRun R = ProgramRun.run("ralreVel.KnownProteomeAnalyzer", "-r", Dir + "chosen.txt", "-t", copyProteome(),
				"-g", Dir + "genes.gff", "-i", Dir + "info.txt", "-l", Dir + "loci.txt", "-c", new File(Temp.getRoot(), "circos.txt").getPath(), "-w", Weird);
		assertEquals(R.toString(), 0, R.ExitCode);
		// From the fixture: 2/4 proteins; 19+16 = 35 of 60 residues (0.5833); 10+4 = 14 covered
		// (0.2333); 60/4 = 15.0 and 35/2 = 17.5 per protein. The seven CDS pieces total 180, so
		// 180/7 = 25.71 and 7/4 = 1.75 exons. The introns are 320/3 = 106.67 and 3/4 = 0.75. The
		// selected proteins have 105/4 = 26.25 per exon and (170+80)/2 = 125 per intron.
		assertLines(R, "Loaded 4 proteins", "Working Proteome: 4 proteins in 3 genes",
				"Selected working proteome: 2/4 = 0.5", "Selected working genes: 2", "Loci in working set: 1",
				"Working Proteome AAs: 60", "Selected Working Proteome AAs: 35 = 0.5833333333333334",
				"Actual Selected Working Proteome AAs: 14 = 0.23333333333333334",
				"Working Set: 15.0", "Selected Working Set: 17.5",
				"Working Set Exon Length: 25.714285714285715", "Working Set Intron Length: 106.66666666666667",
				"Working Set Exon Count: 1.75", "Working Set Intron Count: 0.75",
				"Selected Working Set Exon Length: 26.25", "Selected Working Set Intron Length: 125.0",
				"Selected Working Set Exon Count: 2.0", "Selected Working Set Intron Count: 1.0",
				"A 1 1", "M 3 1", " 3.0 start with 'M' = 0.75", " 1.0 start with other = 0.5",
				"Found 3 total components", " - Components with 1 proteins:2", " - Components with 2 proteins:1",
				"Working Set:\n 0 sources: 0\n 1 sources: 2\n 2 sources: 1\n 3 sources: 1\n 4 sources: 0",
				"Working Selected Set:\n 0 sources: 0\n 1 sources: 1\n 2 sources: 0\n 3 sources: 1\n 4 sources: 0",
				"est 4 2 0 0", "cDNA 2 1 0 0", "array 1 1 0 0", "partial 2 2 0 0", "good 2 0 0 0",
				"protein_coding 3 2 0 0", "pseudogene 1 0 0 0");

		// Names appear lower-cased with _P turned into _t. The colon in PEP:TIDER marks the intron
		// crossing three residues in, and 130-300 is that junction. The minus-strand protein has
		// no spliced entry, so its column holds only a comma.
		assertEquals("#ProteinName\tChrNum\tRegionStart\tRegionEnd\tStrand\tPeptideSeqs\tSplicedSeqs\tRegions\n"
				+ "grmzm2g000001_t02\tchr1\t101\t327\t+\tPEP:TIDER,GGSK\t130-300,\t121-130;300-315,315-327\n"
				+ "grmzm2g000002_t01\tchr2\t1001\t1128\t-\tTTR,SAMPLER\t,\t1000-1009,1101-1122\n",
				new String(Files.readAllBytes(Paths.get(Weird))));
		// weird.fasta is expected in the same folder as the -w file. Here the names keep _P and
		// only the gene part is lower-cased.
		assertEquals(">grmzm2g000001_P02\nMKVLAAKPEPTIDERGGSK\n>grmzm2g000002_P01\nASSAMPLERWWHKTTR\n",
				new String(Files.readAllBytes(new File(Temp.getRoot(), "weird.fasta").toPath())));
	}

	/**
	 * With -q cDNA only GRMZM2G000001_P01 and GRMZM2G000002_P01 (35 residues) stay; of the
	 * selected proteins only the latter (4 of 16 residues covered) is left.
	 */
	@Test
	public void restrictsToEvidenceType() throws Exception {
		ProgramRun R = ProgramRun.run("ralreVel.KnownProteomeAnalyzer", "-r", Dir + "chosen.txt", "-t", copyProteome(),
				"-g", Dir + "genes.gff", "-i", Dir + "info.txt", "-q", "cDNA");
		assertEquals(R.toString(), 0, R.ExitCode);
		// 16/35 = 0.4571 and 4/35 = 0.1143. Only the introns of the two remaining proteins count,
		// (70+80)/2 = 75.0.
		assertLines(R, "Removed 2/4 proteins without evidence from 'cDNA'", "Working Proteome: 2 proteins in 2 genes",
				"Selected working proteome: 1/2 = 0.5", "Selected Working Proteome AAs: 16 = 0.45714285714285713",
				"Actual Selected Working Proteome AAs: 4 = 0.11428571428571428", "Working Set Intron Length: 75.0");
	}

	/**
	 * A GFF3 version line is skipped, and a sequence summary (-b) is compared with the working set
	 * alone when no filtered proteome is given.
	 */
	@Test
	public void readsGFFCommentsAndSummaryWithoutFilteredSet() throws Exception {
		File Gff = new File(Temp.getRoot(), "genes.gff");
		// The version line is put in front of the unchanged fixture, so every other figure must
		// match the plain GFF run.
		Files.write(Gff.toPath(), ("##gff-version 3\n" + ProgramRun.read(new File(Dir + "genes.gff"))).getBytes());
		File Summary = new File(Temp.getRoot(), "summary.txt");
		Files.write(Summary.toPath(), "grmzm2g000001\tt1\tx\t1\t.\t.\t.\tMAKLEVWIIPR\n".getBytes());
		ProgramRun R = ProgramRun.run("ralreVel.KnownProteomeAnalyzer", "-r", Dir + "chosen.txt", "-t", copyProteome(),
				"-g", Gff.getPath(), "-i", Dir + "info.txt", "-b", Summary.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		// The summary names only grmzm2g000001, so one working gene is found.
		assertLines(R, "Working Set Intron Length: 106.66666666666667", "Working Set Exon Count: 1.75", "Working set genes: 1");
	}

	@Test
	public void incompleteArgumentsStopBeforeAnalysis() {
		ProgramRun R = ProgramRun.run("ralreVel.KnownProteomeAnalyzer", "-r", Dir + "chosen.txt", "-t", "proteome.trie",
				"-g", Dir + "genes.gff");
		// Incomplete arguments print usage to stderr and exit 0 without reading any file.
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.toString(), R.Err.contains("-i [FILE] Info file for proteome"));

		// the filtered proteome needs its GFF and info file as well
		R = ProgramRun.run("ralreVel.KnownProteomeAnalyzer", "-r", Dir + "chosen.txt", "-t", "proteome.trie",
				"-g", Dir + "genes.gff", "-i", Dir + "info.txt", "-k", "filtered.trie");
		assertEquals(R.toString(), 0, R.ExitCode);
		// This message goes to stdout, not stderr, followed by a blank line.
		assertEquals(R.toString(), "ERROR: Must specify a filtered protein sequence file, info file, and filtered GFF file (or none)\n\n", R.Out);
	}
}
