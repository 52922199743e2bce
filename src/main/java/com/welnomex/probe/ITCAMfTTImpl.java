/*
 * Provides one shared ITCAMfTT instance that binds a given token to the correlator of the current
 * transaction. It reads the correlator from the application data returned by TransactionManager
 * and passes both values to the TokenManager. The instance is created lazily with double-checked
 * locking, and its constructor fetches the logger and token manager once.
 */
package com.welnomex.probe;

import com.welnomex.probe.log.ProbeLogger;
import com.ibm.tivoli.transperf.instr.tknmgr.TokenManager;
import com.ibm.tivoli.transperf.instr.tm.ApplicationData;
import com.ibm.tivoli.transperf.instr.tm.TransactionManager;

public class ITCAMfTTImpl implements ITCAMfTT {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
		"@(#)43 1.4 ppe.probe/src/java/com/welnomex/probe/ITCAMfTTImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:20:45\n\n";
			
	/**
	 * This is volatile so that the unlocked read in getInstance sees a fully built object once the
	 * field is non-null.
	 */
	private static volatile ITCAMfTT instance_ = null;
	private ProbeLogger logger_ = null;
	private TokenManager tokenMgr_ = null;

	private ITCAMfTTImpl() {
		logger_ = ProbeLogger.getInstance();		
		tokenMgr_ = TokenManager.getInstance();
	}

	/**
	 * 
	 * @return
	 */
	public static ITCAMfTT getInstance() {
		if (instance_ == null) {
			synchronized (ITCAMfTTImpl.class) {
				// A second thread may have passed the first check while this thread held the lock;
				// checking again stops it from building a second instance.
				if (instance_ == null) {
					instance_ = new ITCAMfTTImpl();
				}
			}
		}
		return instance_;
	}

	/*(non-Javadoc)
	 * @see com.welnomex.probe.ITCAMfTT#bindTokenToCorrelator(byte[])
	 */
	public void bindTokenToCorrelator(byte[] token) {
		// Any Throwable from the lookup or the bind is discarded, so callers never see a failure
		// from this method.
		try {
			ApplicationData appData = TransactionManager.getApplicationData();
			byte[] correlator = appData.getCurrentCorrelator();
			tokenMgr_.bindTokenToCorrelator(token, correlator);
		} catch (Throwable exc) {
		}
	}
}
