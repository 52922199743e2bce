package com.ibm.tivoli.itcam.dc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import com.welnomex.kernel.common.KernelServer;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.ServiceProxyList;

/**
 * Runs the collector in the test JVM as the README's start does: the kernel stand-in, then the host's steps
 * (new BootstrapService, initialize, start) with the shipped dc_config_linux.properties. Each test class runs
 * in its own JVM (surefire reuseForks=false), so a class starts one collector.
 */
public class CollectorRun {
	public static File home;
	public static File kernelConfig;
	public static BootstrapService service;

	/** Starts the kernel stand-in with the given probe configuration for controller 3 (null: none). */
	public static void startKernel(String probeConfig) throws Exception {
		// A fresh home each run, so files from another run never mix in.
		home = Files.createTempDirectory("dchome").toFile();
		kernelConfig = new File(home, "kernel");
		kernelConfig.mkdirs();
		// System default level 1002, which tests may rewrite later.
		write("system.properties", "MOD_LEVEL=1002\n");
		if (probeConfig != null) {
			// Written before the kernel starts, so the kernel finds it.
			write("probe_3.properties", "CONFIG_ID=1\n" + probeConfig);
		}
		// Set before the kernel starts, so the kernel and the collector in this JVM read them.
		System.setProperty("appserver.platform", "linux");
		System.setProperty("com.ibm.tivoli.itcam.toolkit.ai.runtimedir", new File("src/main/runtime").getAbsolutePath());
		System.setProperty("am.home", home.getPath());
		System.setProperty("kernel.config.dir", kernelConfig.getPath());
		KernelServer.main(new String[0]);
	}

	/** The host's steps; returns once the controller has joined the kernel. */
	public static void startCollector() throws Exception {
		service = new BootstrapService();
		service.initialize(new HashMap());
		if (!service.start()) {
			throw new IllegalStateException("the collector did not start");
		}
		// start returning true does not mean the controller has joined yet.
		waitFor("PPECONTROLLER:" + com.welnomex.probe.ProbeSystem.getPlatformType(), true);
	}

	public static void start(String probeConfig) throws Exception {
		startKernel(probeConfig);
		startCollector();
	}

	public static void write(String name, String text) throws IOException {
		FileWriter out = new FileWriter(new File(kernelConfig, name));
		out.write(text);
		out.close();
	}

	/** The lines the native probe recorded for the native method, each split at its tabs (millis, thread id, name, args). */
	public static java.util.List recorded(String nativeName) throws IOException {
		java.util.List found = new java.util.ArrayList();
		// The file is named by system property dc.native.record, not taken from home.
		java.util.Iterator lines = Files.readAllLines(new File(System.getProperty("dc.native.record")).toPath()).iterator();
		while (lines.hasNext()) {
			// Limit -1 keeps trailing empty fields, e.g. "1\t2\tx\t" gives four fields, the last
			// empty.
			String[] fields = ((String) lines.next()).split("\t", -1);
			// Lines with fewer than three fields have no name and are skipped.
			if (fields.length > 2 && fields[2].equals(nativeName)) {
				found.add(fields);
			}
		}
		return found;
	}

	/** The first service joined under the name, or null. */
	public static Object lookup(String name) throws Exception {
		ServiceProxyList proxies = new LookupAgent().getAllProxies(name);
		proxies.first();
		return proxies.hasNext() ? proxies.next().getService() : null;
	}

	/** Waits up to 30 s until a service is (or is no longer) joined under the name. */
	public static void waitFor(String name, boolean joined) throws Exception {
		// 300 tries of 100 ms give the 30 s.
		for (int i = 0; i < 300; i++) {
			if ((lookup(name) != null) == joined) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(name + (joined ? " never joined" : " never left"));
	}
}
