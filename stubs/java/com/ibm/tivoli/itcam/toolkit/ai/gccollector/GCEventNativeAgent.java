// Stand-in for the IBM toolkit's native garbage-collection event agent. The real agent gathers GC events for the
// toolkit's own reports; nothing in the collector reads them, so starting and stopping it does nothing here.
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

public class GCEventNativeAgent {
	public static void startCollecting() {
	}

	public static void stopCollecting() {
	}
}
