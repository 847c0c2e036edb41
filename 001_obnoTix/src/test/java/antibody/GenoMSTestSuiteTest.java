/*
 * Runs GenoMSTestSuite as a child process against the built jars and a fresh copy of its test
 * data, passing an empty file and empty folders for the four required tool options. The first test
 * expects all three tests to pass and reads files the suite writes into the data copy. The second
 * deletes one database so that exactly one test fails, then checks that a partial option set
 * prints the usage text.
 */
package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class GenoMSTestSuiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The system property suiteJarDir overrides the jar folder; the default target/jars is
	 * resolved against the working directory.
	 */
	private static final File JARS = new File(System.getProperty("suiteJarDir", "target/jars")).getAbsoluteFile();

	/**
	 * TemporaryFolder refuses to create a name that already exists, so this may be called only
	 * once per test.
	 */
	private String[] requiredArgs() throws IOException {
		File pepNovo = tmp.newFile("PepNovo.linux64");
		return new String[] { "-p", pepNovo.getPath(), "-m", tmp.newFolder("Models").getPath(), "-i",
				tmp.newFolder("inspect").getPath(), "-g", tmp.newFolder("msgf").getPath() };
	}

	/**
	 * Files.walk lists a directory before its contents, so each folder is created before files are
	 * copied into it; the root maps onto the already created target folder.
	 */
	private File copyTestData() throws IOException {
		Path from = new File("001_obnoTix/src/test/resources/antibody/TestData").toPath();
		Path to = tmp.newFolder("TestData").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// The relative path is turned into a string before resolving, so it does not
				// depend on the source path's file system.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to.toFile();
	}

	private String[] withOptions(String[] required, String... more) {
		String[] all = new String[required.length + more.length];
		System.arraycopy(required, 0, all, 0, required.length);
		System.arraycopy(more, 0, all, required.length, more.length);
		return all;
	}

	@Test
	public void runsTheThreeTestsAgainstTheBuiltJars() throws IOException {
		File data = copyTestData();
		ProgramRun r = ProgramRun.run("antibody.GenoMSTestSuite",
				withOptions(requiredArgs(), "-j", JARS.getPath(), "-r", data.getPath()));
		assertEquals(r.toString(), 0, r.ExitCode);
		assertTrue(r.toString(), r.Out.contains("Passed 3 / 3"));
		assertTrue(r.Out.contains("**SUCCESS!!**"));
		// The suite writes its config and output files into the data folder given with -r, which
		// is why the data is copied first.
		String config = new String(Files.readAllBytes(new File(data, "Test2Config.in").toPath()));
		assertTrue(config, config.contains("fixedmod,C,57"));
		assertTrue(config, config.contains("prms,"));
		String output = new String(Files.readAllBytes(new File(data, "Test1Output.txt").toPath()));
		assertTrue(output, output.contains("spectrum1.mgf\tspectra\t2"));
	}

	@Test
	public void aTestFailsWhenItsDataIsMissingAndAMissingArgumentPrintsUsage() throws IOException {
		File data = copyTestData();
		// Removing this one database makes exactly one of the three tests fail, so the success
		// banner must be absent.
		new File(data, "DBs/HC_Genomic.fasta").delete();
		ProgramRun r = ProgramRun.run("antibody.GenoMSTestSuite",
				withOptions(requiredArgs(), "-j", JARS.getPath(), "-r", data.getPath()));
		assertTrue(r.toString(), r.Out.contains("Passed 2 / 3"));
		assertTrue(!r.Out.contains("SUCCESS"));

		// Only -p is given, so the missing-argument error goes to stderr and the usage goes to
		// stdout.
		r = ProgramRun.run("antibody.GenoMSTestSuite", "-p", "x");
		assertTrue(r.Err.contains("Missing arguments"));
		assertTrue(r.Out.contains("[REQUIRED]:"));
	}
}
