// Stand-in for the IBM toolkit's entry/exit consumer: told of instrumented classes, of method entries and exits in
// them, and of reconfigurations of the instrumentation.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface IEntryExitConsumer {
	void registerClass(IInstrumentedApplicationClass theClass);

	void classUnload(IInstrumentedApplicationClass theClass);

	void methodEntry(Class theClass, int methodId);

	void methodExit(Class theClass, int methodId);

	void reconfigurationInProgress();

	void reconfigurationComplete();
}
