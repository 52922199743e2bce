// Stand-in for ITCAM for Transactions' token manager. Binding a collector token to the transaction correlator
// would link the two products' views of a transaction; without that product there is nothing to bind to, so
// binding does nothing.
package com.ibm.tivoli.transperf.instr.tknmgr;

public class TokenManager {
	private static final TokenManager INSTANCE = new TokenManager();

	private TokenManager() {
	}

	public static TokenManager getInstance() {
		return INSTANCE;
	}

	public void bindTokenToCorrelator(byte[] token, byte[] correlator) {
	}
}
