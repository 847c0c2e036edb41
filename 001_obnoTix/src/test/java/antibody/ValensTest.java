package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class ValensTest {

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/**
	 * valens.cfg names the PRM file, and spectra.mzid (the DB search result) is present, so
	 * Valens runs neither PepNovo nor MS-GF+.
	 */
	@Test
	public void reconstructsTheSampleFromTemplatesAndExtendedSeeds() throws Exception {
		File Dir = Temp.getRoot();
		Path From = new File(ValensTestData.DIR).toPath();
		try (Stream<Path> All = Files.walk(From)) {
			for (Path P : (Iterable<Path>)All::iterator)
				if (!P.equals(From))
					Files.copy(P, Dir.toPath().resolve(From.relativize(P).toString()), StandardCopyOption.REPLACE_EXISTING);
		}

		ProgramRun R = ProgramRun.runIn(Dir, "antibody.Valens", "-i", "valens.cfg", "-o", "valens.fasta", "-r", Dir.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);

		// V1 with the sample's E40D, the residues read left of C1 (TTVTVSS), then C1
		String Fasta = new String(Files.readAllBytes(new File(Dir, "valens.fasta").toPath()));
		assertEquals(">V1+C1+ Valens Predicted Sequence\n" + ValensTestData.SAMPLE.substring(0, 46) + "TTVTVSS" + ValensTestData.C1 + "\n", Fasta);
		String Coverage = new String(Files.readAllBytes(new File(Dir, "valens.coverage.txt").toPath()));
		assertTrue(Coverage, Coverage.contains("..." + ValensTestData.SAMPLE.substring(0, 43) + "..."));
		assertTrue(new File(Dir, "valens.Details.txt").isFile());
	}
}
