// Stand-in for the IBM J9 JVM's com.ibm.jvm.Dump (on a J9 JVM its own class comes first): HeapDump hands on to
// HotSpot's HotSpotDiagnosticMXBean.dumpHeap. Like J9 it writes heapdump.<yyyyMMdd>.<HHmmss>.<pid>.<seq>.phd into
// IBM_HEAPDUMPDIR, else the working folder (HotSpot takes only names ending in .hprof, so the dump is written
// under <name>.hprof and renamed; its content is HPROF), does no garbage collection of its own, and reports a
// failure on standard error rather than to the caller.
package com.ibm.jvm;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.sun.management.HotSpotDiagnosticMXBean;

public class Dump {
	private static int sequence;

	public static synchronized void HeapDump() {
		String dir = System.getenv("IBM_HEAPDUMPDIR");
		File dump = new File(dir == null ? "." : dir, "heapdump." + new SimpleDateFormat("yyyyMMdd.HHmmss").format(new Date())
				+ "." + ProcessHandle.current().pid() + "." + String.format("%04d", ++sequence) + ".phd");
		File hprof = new File(dump.getPath() + ".hprof");
		try {
			ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(hprof.getPath(), false);
			if (!hprof.renameTo(dump)) {
				hprof.delete();
				System.err.println("Heap dump " + hprof + " could not be renamed to " + dump);
			}
		} catch (Exception e) {
			System.err.println("Heap dump " + dump + " failed: " + e);
		}
	}
}
