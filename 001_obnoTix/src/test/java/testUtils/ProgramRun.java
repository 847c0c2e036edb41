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

	public static ProgramRun run(String className, String... args) {
		return runIn(new File("."), className, args);
	}

	public static ProgramRun runIn(File dir, String className, String... args) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(className);
		for (String a : args)
			cmd.add(a);
		try {
			File out = File.createTempFile("run", ".out");
			File err = File.createTempFile("run", ".err");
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
