package basicUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class GFFFileTest {

	private static final String GENES = "001_obnoTix/src/test/resources/basicUtils/gffFile/genes.gff";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * genes.gff: a + run (gene G1, CDS 11-20 on sequence "1", CDS 31-45), a - CDS 200-250 and a CDS
	 * with strand ".". Each strand run is written as its forward lines then their decoys; names get
	 * "chr" and "XXX." prefixes, the decoy strand is flipped to 0/1, only ID/Parent/Name survive.
	 * Frames of the flipped + CDS carry over the run: 10 bases leave 1 over, frame (3-1)%3 = 2; the
	 * next exon needs 2 to finish that codon, 15-2 = 13 leaves 1 over, frame 2. The "." line keeps
	 * all its columns in the decoy.
	 */
	@Test
	public void writesForwardAndFlippedDecoyRuns() throws Exception {
		File out = new File(tmp.getRoot(), "shuffled.gff");
		ProgramRun run = ProgramRun.run("basicUtils.GFFFile", "-r", GENES, "-w", out.getPath());
		assertEquals(run.toString(), 0, run.ExitCode);
		// Forward lines only gain the "chr" prefix. Decoy attribute values are quoted and
		// prefixed, and note= is dropped. Strand + becomes 0 and - becomes 1. The "." line is
		// copied unchanged except for the sequence name.
		assertEquals(Arrays.asList(
				"chr1\tsrc\tgene\t11\t45\t.\t+\t.\tID=G1;Name=Alpha",
				"chr1\tsrc\tCDS\t11\t20\t.\t+\t0\tParent=G1;note=x",
				"chr1\tsrc\tCDS\t31\t45\t.\t+\t2\tParent=G1",
				"XXX.chr1\tsrc\tgene\t11\t45\t.\t0\t.\tID=\"XXX.G1\";Name=\"XXX.Alpha\"",
				"XXX.chr1\tsrc\tCDS\t11\t20\t.\t0\t2\tParent=\"XXX.G1\"",
				"XXX.chr1\tsrc\tCDS\t31\t45\t.\t0\t2\tParent=\"XXX.G1\"",
				"chr2\tsrc\tCDS\t200\t250\t.\t-\t0\tParent=G2",
				"XXX.chr2\tsrc\tCDS\t200\t250\t.\t1\t0\tParent=\"XXX.G2\"",
				"chr2\tsrc\tCDS\t300\t310\t.\t.\t0\tParent=G3",
				"XXX.chr2\tsrc\tCDS\t300\t310\t.\t.\t0\tParent=G3"),
				Files.readAllLines(out.toPath()));
	}

	@Test
	public void missingOutputOrInputIsRefused() throws Exception {
		// Without -w the usage is printed and the exit code is still 0.
		ProgramRun run = ProgramRun.run("basicUtils.GFFFile", "-r", GENES);
		assertEquals(0, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("[REQUIRED]:"));

		File out = new File(tmp.getRoot(), "never.gff");
		// A missing input exits 255 before anything is written, so no output file appears.
		run = ProgramRun.run("basicUtils.GFFFile", "-r", tmp.getRoot().getPath() + "/none.gff", "-w", out.getPath());
		assertEquals(255, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("is not a valid file"));
		assertFalse(out.exists());
	}
}
