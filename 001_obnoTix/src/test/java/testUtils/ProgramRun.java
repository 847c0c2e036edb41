package testUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a program's main in a fresh JVM, as `java -cp target/obnoTix.jar CLASS ARGS` would, so that
 * System.exit and standard input behave as they do from the command line.
 */
public class ProgramRun {

	public final int ExitCode;
	public final String Out;
	public final String Err;

	private ProgramRun(int exitCode, String out, String err) {
		this.ExitCode = exitCode;
		this.Out = out;
		this.Err = err;
	}

	/** The whole file as UTF-8 text. */
	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	public static ProgramRun run(String className, String... args) {
		return runIn(new File("."), className, args);
	}

	/**
	 * Like run, with JVM options such as "-DName=value" given before the class name (java takes
	 * them after -cp too, so they ride in runIn's class name slot).
	 */
	public static ProgramRun runWithJvmOptions(String[] jvmOptions, String className, String... args) {
		if (jvmOptions.length == 0)
			return run(className, args);
		// The first option takes the class name slot and the rest go before the class, so
		// {"-Da=1", "-Db=2"}, "C", "x" runs java -cp CP -Da=1 -Db=2 C x.
		List<String> rest = new ArrayList<String>(java.util.Arrays.asList(jvmOptions).subList(1, jvmOptions.length));
		rest.add(className);
		rest.addAll(java.util.Arrays.asList(args));
		return runIn(new File("."), jvmOptions[0], rest.toArray(new String[0]));
	}

	public static ProgramRun runIn(File dir, String className, String... args) {
		List<String> cmd = new ArrayList<String>();
		// This is the java of the test JVM, run with its class path, so the child sees the test
		// classes.
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(className);
		for (String a : args)
			cmd.add(a);
		try {
			File out = File.createTempFile("run", ".out");
			File err = File.createTempFile("run", ".err");
			// Output goes to files rather than pipes, so a chatty child cannot block on a full
			// pipe before waitFor returns; standard input reads end of file at once.
			Process p = new ProcessBuilder(cmd).directory(dir).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
					.redirectOutput(out).redirectError(err).start();
			int code = p.waitFor();
			ProgramRun r = new ProgramRun(code, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8),
					new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8));
			out.delete();
			err.delete();
			return r;
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public String toString() {
		return "exit " + ExitCode + "\n--- stdout\n" + Out + "\n--- stderr\n" + Err;
	}
}
