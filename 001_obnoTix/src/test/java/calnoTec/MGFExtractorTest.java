package calnoTec;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class MGFExtractorTest {

	private static final String RES = "001_obnoTix/src/test/resources/calnoTec/mgfExtractor/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Positions 3 and 1 (counted from 0 by BEGIN IONS) of four.mgf are kept whole, in file order;
	 * scan 2 and the others are dropped.
	 */
	@Test
	public void extractKeepsScansAtGivenPositions() throws Exception {
		File out = new File(tmp.getRoot(), "kept.mgf");

		// The arguments are positional: input, output, then positions. They are given out of order
		// here, yet the scans are written in file order.
		ProgramRun r = ProgramRun.run("calnoTec.MGFExtractor", RES + "four.mgf", out.getPath(), "3", "1");
		assertEquals(r.toString(), 0, r.ExitCode);

		assertEquals("BEGIN IONS\nTITLE=run.1\nPEPMASS=500.25\nCHARGE=2+\n110.0 11.0\nEND IONS\n" +
				"BEGIN IONS\nTITLE=run.3\nPEPMASS=700.5\nCHARGE=2+\n130.0 13.0\n230.0 23.0\nEND IONS\n",
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}
}
