// Stand-in for the IBM toolkit's entry/exit instrumentation manager: the application classes instrumented so far.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import java.util.Iterator;
import java.util.Vector;

public class EntryExitInstrumentationManager {
	private final Vector instrumentedClasses;

	public EntryExitInstrumentationManager(Vector instrumentedClasses) {
		this.instrumentedClasses = instrumentedClasses;
	}

	// over a copy, of IInstrumentedApplicationClass
	public Iterator getInstrumentedClassIterator() {
		return new Vector(instrumentedClasses).iterator();
	}
}
