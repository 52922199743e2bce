// Stand-in for the IBM J9 JVM's com.ibm.jvm.Dump (on a J9 JVM its own class comes first): HeapDump writes
// heapdump.<yyyyMMdd>.<HHmmss>.<pid>.<seq>.phd into IBM_HEAPDUMPDIR, else the working folder, through the
// collector's own HotSpot heap dump (com.welnomex.command.mdd.HeapDump, HotSpotDiagnosticMXBean.dumpHeap; its
// content is HPROF), and like J9 reports a failure on standard error rather than to the caller.
package com.ibm.jvm;

import com.welnomex.command.mdd.HeapDump;

public class Dump {
	public static void HeapDump() {
		try {
			new HeapDump().generate();
		} catch (Exception e) {
			System.err.println("Heap dump failed: " + e);
		}
	}
}
