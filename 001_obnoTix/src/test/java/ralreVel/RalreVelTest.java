package ralreVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class RalreVelTest {

	private static final String DIR = "001_obnoTix/src/test/resources/ralreVel/ralreVel";

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/**
	 * Each event line gets its locus in front: GRMZ names keep the part before '_', AC/EF names
	 * drop the third character of the second field (FGP002 -> FG002), decoys keep "XXX.", "chr"
	 * events are copied as they are, and Q9XYZ1 is unrecognised and kept. Only a first field equal
	 * to column 2 of transcripts.txt gets columns 10-13 appended, from the last such row (abc1, not
	 * OLD); AC123456.1_FGP002 gets none although its locus is in the file. Blank and comment lines
	 * are copied trimmed.
	 */
	@Test
	public void addsLocusNamesAndTranscriptInfo() throws Exception {
		File Out = new File(Temp.getRoot(), "events.loci.txt");
		// The arguments are positional: input, output, then the optional transcript file.
		ProgramRun R = ProgramRun.run("ralreVel.RalreVel", DIR + "/events.txt", Out.getPath(), DIR + "/transcripts.txt");
		assertEquals(R.toString(), 0, R.ExitCode);
		// Comment lines come out trimmed and blank lines stay. The "chr" event gets no locus
		// column and is copied unchanged.
		assertEquals("# novel events\n"
				+ "GRMZM2G000001\tGRMZM2G000001_P01\tFrameShift\tK.PEPTIDEK.R\t0.95\tabc1\tchr1\t1000\t2000\n"
				+ "chr1\t100\t200\tNovelGene\tK.DECOYK.R\n"
				+ "\n"
				+ "AC123456.1_FG002\tAC123456.1_FGP002\tNovelExon\tK.LLAMAR.S\t0.8\n"
				+ "XXX.GRMZM2G000002\tXXX.GRMZM2G000002_P03\tNovelExon\tK.REVERSEK.A\t0.3\n"
				+ "XXX.AC123456.1_FG004\tXXX.AC123456.1_FGP004\tNovelSplice\tK.TIGERK.G\t0.4\n"
				+ "EF000001.1_FG001\tEF000001.1_FGP001 a protein\tGeneBoundary\tK.HORSER.T\t0.7\n"
				+ "Q9XYZ1\tQ9XYZ1\tNovelExon\tK.MAGICK.A\t0.6\n"
				+ "# indented comment\n",
				new String(Files.readAllBytes(Out.toPath()), StandardCharsets.UTF_8));
		// An unrecognised name only warns on stderr. Its line is still written with the name as
		// its locus, and the run exits 0.
		assertTrue(R.toString(), R.Err.contains("Unrecognized protein name 'Q9XYZ1'"));
	}

	@Test
	public void withoutTranscriptFileOnlyLociAreAdded() throws Exception {
		File Out = new File(Temp.getRoot(), "events.loci.txt");
		ProgramRun R = ProgramRun.run("ralreVel.RalreVel", DIR + "/events.txt", Out.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		String Text = new String(Files.readAllBytes(Out.toPath()), StandardCharsets.UTF_8);
		// The trailing newline right after 0.95 shows no transcript columns were appended.
		assertTrue(Text, Text.contains("\nGRMZM2G000001\tGRMZM2G000001_P01\tFrameShift\tK.PEPTIDEK.R\t0.95\n"));
	}
}
