// Stand-in for ITCAM for Transactions' application data. No transaction of that product runs on any thread here,
// so there is no current correlator.
package com.ibm.tivoli.transperf.instr.tm;

public class ApplicationData {
	public byte[] getCurrentCorrelator() {
		return null;
	}
}
