package com.welnomex.probe;

/**
 * Integration with ITCAM for Transactions: binds the probe's correlation
 * token to the transaction correlator of the current thread.
 */
public interface ITCAMfTT {

	/**
	 * Binds the given probe token to the current ITCAM for Transactions correlator.
	 * @param token the probe's correlation token
	 */
	public void bindTokenToCorrelator(byte[] token);
}
