// Stand-in for the IBM toolkit's thread context store interface: what a listener reads of the innermost
// transaction that instrumented code has entered on the current thread.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface IThreadContextStore {
	Object getContextInfo(int slot);

	// -1 when no transaction is active
	short getLowestTransactionId();

	// milliseconds
	long getCurrentTransactionDuration();

	boolean isThisMyTransaction(int listenerId);

	Throwable getException();
}
