// Stand-in for ITCAM for Transactions' application data: the correlator of the transaction of that product that
// runs on the current thread, set when one is entered (here by the host or a test acting as that product), else null.
package com.ibm.tivoli.transperf.instr.tm;

public class ApplicationData {
	private final ThreadLocal correlator = new ThreadLocal();

	public byte[] getCurrentCorrelator() {
		return (byte[]) correlator.get();
	}

	public void setCurrentCorrelator(byte[] current) {
		correlator.set(current);
	}
}
