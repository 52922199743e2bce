package com.welnomex.command.mdd;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a heap dump without com.ibm.jvm.Dump, through the JVM's
 * HotSpotDiagnosticMXBean, into the directory the IBM JVM uses
 * (IBM_HEAPDUMPDIR, else the current directory) under an IBM heap dump name,
 * so that HeapDumpFilter finds it.
 */
public class HeapDump {

	private static int seq = 0;

	public HeapDump() {
	}

	public void generate() throws IOException {
		String dir = System.getenv("IBM_HEAPDUMPDIR");
		if (dir == null) {
			dir = ".";
		}
		String name;
		synchronized (HeapDump.class) {
			name = "heapdump." + new SimpleDateFormat("yyyyMMdd.HHmmss").format(new Date())
					+ "." + ProcessHandle.current().pid() + "." + new DecimalFormat("0000").format(++seq)
					+ ".phd";
		}
		File file = new File(dir, name);
		// HotSpot writes only to names ending in .hprof
		File hprof = new File(dir, name + ".hprof");
		HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
		bean.dumpHeap(hprof.getPath(), false);
		if (!hprof.renameTo(file)) {
			hprof.delete();
			throw new IOException("Cannot rename " + hprof + " to " + file);
		}
	}
}
