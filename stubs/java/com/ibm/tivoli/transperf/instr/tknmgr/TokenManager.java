// Stand-in for ITCAM for Transactions' token manager. Binding a collector token to the transaction correlator
// links the two products' views of a transaction; the stand-in keeps each binding (the last correlator bound to a
// token) so that a run can show it.
package com.ibm.tivoli.transperf.instr.tknmgr;

import java.nio.ByteBuffer;
import java.util.Hashtable;

public class TokenManager {
	private static final TokenManager INSTANCE = new TokenManager();

	// ByteBuffer of the token -> the correlator bound to it
	private final Hashtable bindings = new Hashtable();

	private TokenManager() {
	}

	public static TokenManager getInstance() {
		return INSTANCE;
	}

	public void bindTokenToCorrelator(byte[] token, byte[] correlator) {
		if (token != null && correlator != null) {
			bindings.put(ByteBuffer.wrap((byte[]) token.clone()), correlator);
		}
	}

	public byte[] getCorrelator(byte[] token) {
		return (byte[]) bindings.get(ByteBuffer.wrap(token));
	}
}
