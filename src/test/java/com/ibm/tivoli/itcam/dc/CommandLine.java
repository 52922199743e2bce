package com.ibm.tivoli.itcam.dc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A command line of the collector's: java with target/classes, run in its own process. */
public class CommandLine {
	public final Process process;

	public CommandLine(File dir, String... args) throws Exception {
		List cmd = new ArrayList(Arrays.asList(args));
		// Inserted at 0, so java, the class path and the host name come before the caller's
		// arguments.
		cmd.addAll(0, Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				new File("target/classes").getAbsolutePath(), "-Djava.rmi.server.hostname=127.0.0.1"));
		process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
	}

	/** Runs it with the input typed in; returns its output, then its exit status after a tab. */
	public static String run(File dir, String input, String... args) throws Exception {
		CommandLine c = new CommandLine(dir, args);
		c.process.getOutputStream().write(input.getBytes());
		// Closing gives the command end of file after the typed text.
		c.process.getOutputStream().close();
		// Read to the end before waiting, so a full output pipe cannot block the process.
		String out = new String(c.process.getInputStream().readAllBytes());
		if (!c.process.waitFor(60, TimeUnit.SECONDS)) {
			c.process.destroy();
		}
		return out + "\t" + c.process.exitValue();
	}
}
