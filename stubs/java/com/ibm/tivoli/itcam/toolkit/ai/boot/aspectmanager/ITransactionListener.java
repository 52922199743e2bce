// Stand-in for the IBM toolkit's transaction listener: told when the toolkit lost transaction data and when it is
// whole again.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface ITransactionListener {
	void notifyTransactionDataCorrupt();

	void notifyTransactionDataOK();
}
