// Stand-in for ITCAM for Transactions' transaction manager: the application data of the current thread.
package com.ibm.tivoli.transperf.instr.tm;

public class TransactionManager {
	private static final ApplicationData APPLICATION_DATA = new ApplicationData();

	public static ApplicationData getApplicationData() {
		return APPLICATION_DATA;
	}
}
