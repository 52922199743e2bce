package com.ibm.tivoli.itcam.dc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.welnomex.probe.ProbeSystem;

/**
 * Runs the collector in a JVM of its own, as the README's start does (AppServerHost, the native probe as its
 * agent), against the kernel stand-in that CollectorRun.startKernel started in the test JVM.
 */
public class CollectorProcess {
	public static final String CONTROLLER = "PPECONTROLLER:" + ProbeSystem.getPlatformType();

	/** Starts the collector with the given JVM options; returns once its controller has joined the kernel. */
	public static Process start(String... jvmOptions) throws Exception {
		List command = new ArrayList();
		command.add(System.getProperty("java.home") + "/bin/java");
		// The native probe records its calls in probe-record.txt in the shared home.
		command.add("-agentpath:" + new File("target/libdcprobe.so").getAbsolutePath() + "=record="
				+ new File(CollectorRun.home, "probe-record.txt"));
		command.addAll(Arrays.asList(jvmOptions));
		command.addAll(Arrays.asList(new String[] { "-cp", "target/classes" + File.pathSeparator + "target/lib/*",
				"-Dappserver.platform=linux", "-Dcom.ibm.tivoli.itcam.toolkit.ai.runtimedir=src/main/runtime",
				"-Dam.home=" + CollectorRun.home, "com.ibm.tivoli.itcam.toolkit.ai.management.AppServerHost" }));
		final Process collector = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(CollectorRun.home, "collector.log"))).start();
		// Kills the collector if the test JVM exits without calling stop.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				collector.destroyForcibly();
			}
		});
		// The collector's output goes to collector.log in home, where a failed start can be read.
		CollectorRun.waitFor(CONTROLLER, true);
		return collector;
	}

	/** Stops the collector as Ctrl-C does and waits until it has left the kernel. */
	public static void stop(Process collector) throws Exception {
		collector.destroy();
		// If it has not ended within 30 s it is killed. The wait for it to leave the kernel still
		// follows.
		if (!collector.waitFor(30, TimeUnit.SECONDS)) {
			collector.destroyForcibly();
		}
		CollectorRun.waitFor(CONTROLLER, false);
	}
}
