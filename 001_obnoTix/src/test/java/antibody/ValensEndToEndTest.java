package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/**
 * Valens on the resource folder it ships with (src/main/resources/valens): the PRM generator
 * (PepNovo/PepNovo.linux64) and the DB search (MS-GF+) run, the template tries are built, and
 * the seeds are extended. Valens writes beside its inputs, so it runs on a copy.
 */
public class ValensEndToEndTest {

	/**
	 * This path is relative to the directory the tests are run from.
	 */
	private static final String FOLDER = "001_obnoTix/src/main/resources/valens";

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/**
	 * A copy of the resource folder; the PRM generator, a link into stubs/, is copied as the
	 * executable file it names.
	 */
	private File CopyFolder() throws Exception {
		File Dir = Temp.newFolder("valens");
		Path From = new File(FOLDER).toPath();
		try (Stream<Path> All = Files.walk(From)) {
			// The root is skipped because Dir already exists. COPY_ATTRIBUTES keeps the
			// generator's execute bit, and Files.copy on a directory creates it empty before its
			// contents arrive.
			for (Path P : (Iterable<Path>)All::iterator)
				if (!P.equals(From))
					Files.copy(P, Dir.toPath().resolve(From.relativize(P).toString()), StandardCopyOption.COPY_ATTRIBUTES);
		}
		return Dir;
	}

	@Test
	public void reconstructsBothChainsOfTheSampleFromItsSpectra() throws Exception {
		File Dir = CopyFolder();
		String Out = new File(Temp.getRoot(), "sample.txt").getPath();

		// -r names the resource folder that holds the generator, the databases and the spectra.
		ProgramRun R = ProgramRun.run("antibody.Valens", "-i", new File(Dir, "example.cfg").getPath(), "-o", Out, "-r", Dir.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);

		// the PRMs, the search results and the trie were made beside the inputs
		assertTrue(new File(Dir, "sample.prm").isFile());
		assertTrue(new File(Dir, "sample.mzid").isFile());
		assertTrue(new File(Dir, "DBs/HC_LC.trie").isFile());
		// 54 spectra get PRMs, and 28 of them are annotated by the search.
		assertTrue(R.Out, R.Out.contains("Loaded 54 PRMSpectra"));
		assertTrue(R.Out, R.Out.contains("Loaded 28 annotations"));

		// one path of templates per chain; the heavy chain's CDR3 (DLGYSSGWYP; I and L weigh the
		// same), which no template has, comes from extending the seed that ends the V template
		String[] Lines = new String(Files.readAllBytes(new File(Out).toPath())).split("\n");
		// Two FASTA records, each a header line and a one-line sequence: heavy chain first, then
		// kappa.
		assertEquals(4, Lines.length);
		assertEquals(">HV1+HJ1+HC1+ Valens Predicted Sequence", Lines[0]);
		assertTrue(Lines[1], Lines[1].startsWith("EVQLVESGGGLVKPGGSLRLSCAVSGFTFSDHYMTWIR"));
		assertTrue(Lines[1], Lines[1].matches(".*YYCARD[IL]GYSSGWYP.*"));
		assertTrue(Lines[1], Lines[1].endsWith("YFDYWGQGTLVTVSSASTKGPSVFPLAPSSK" + "STSGGTAALGCLVKDYFPEPVTVSWNSGALTSGVHTFPAVLQSSGLYSLSSVVTVPSSSLGTQTYICNVNHKPSNTK"));
		assertEquals(">KV1+KJ1+KC1+ Valens Predicted Sequence", Lines[2]);
		assertTrue(Lines[3], Lines[3].startsWith("DIQMTQSPSSLSASVGDRVTITCRASQGISNYLAWYQQKPGK"));

		// The details file is named after the output file and written beside it.
		String Details = new String(Files.readAllBytes(new File(Temp.getRoot(), "sample.Details.txt").toPath()));
		assertTrue(Details, Details.startsWith("#***Valens Trial Version"));
		assertTrue(Details, Details.contains("[RIGHT EXTENSION] Round: 0 for seed EVQLVESGGGLVK"));
		assertTrue(Details, Details.matches("(?s).*De Novo: [A-Z]+, Merged: [A-Z]*YYCARD[IL]GY.*"));
	}

	@Test
	public void withoutTheResourceFolderTheUsageIsShown() throws Exception {
		File Dir = CopyFolder();
		String Out = new File(Temp.getRoot(), "sample.txt").getPath();

		ProgramRun R = ProgramRun.run("antibody.Valens", "-i", new File(Dir, "example.cfg").getPath(), "-o", Out);
		// Without -r the usage is printed but the exit status is still 0, so the test checks
		// instead that nothing was written.
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.Err, R.Err.contains("-r [DIR] Valens directory"));
		assertFalse(new File(Out).exists());
		assertFalse(new File(Dir, "sample.prm").exists());
	}

	/**
	 * RandomTester's stages on a folder of the sample: 3 searches input_specs.mgf with MS-GF+, 2
	 * loads that search's results, and 1 anchors them on the templates of HC_LC.
	 */
	@Test
	public void randomTesterRunsItsThreeStagesOnTheSample() throws Exception {
		File Dir = CopyFolder();
		File Tests = Temp.newFolder("tests");
		// RandomTester reads fixed file names from its -r folder, so the sample is copied in under
		// them.
		Files.copy(new File(Dir, "sample.mgf").toPath(), new File(Tests, "input_specs.mgf").toPath());
		Files.copy(new File(Dir, "DBs/HC_LC.fasta").toPath(), new File(Tests, "HC_LC.fasta").toPath());
		Files.copy(new File(Dir, "DBs/HC_LC.constraints").toPath(), new File(Tests, "HC_LC.constraints").toPath());

		ProgramRun R = ProgramRun.run("antibody.RandomTester", "-i", "3", "-r", Tests.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.Out, R.Out.contains("MS-GF+ stand-in: 54 spectra"));
		assertTrue(R.Out, R.Out.contains("Loaded 31 annotations from"));

		// Stage 2 reads specs_ms.mzid, so stage 3's search result is copied to that name.
		Files.copy(new File(Tests, "input_specs.mzid").toPath(), new File(Tests, "specs_ms.mzid").toPath());
		R = ProgramRun.run("antibody.RandomTester", "-i", "2", "-r", Tests.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(R.Out, R.Out.contains("Loaded 31 annotations from"));

		// Stage 1 builds HC_LC.trie beside the FASTA before anchoring.
		R = ProgramRun.run("antibody.RandomTester", "-i", "1", "-r", Tests.getPath());
		assertEquals(R.toString(), 0, R.ExitCode);
		assertTrue(new File(Tests, "HC_LC.trie").isFile());
		// Counts are per template: HV1 takes 14 of the 31 annotations, and all 31 land on 11
		// templates.
		assertTrue(R.Out, R.Out.contains("Template 0 class 1 HV1 (14 peptides)\n"));
		assertTrue(R.Out, R.Out.contains("  Seed: GPSVFPLAPSSKSTSGGTAALGCLVK -> GPSVFPLAPSSKSTSGGTAALGCLVK\n"));
		assertTrue(R.Out, R.Out.contains("Anchored 31 annotations on 11 templates"));
	}
}
