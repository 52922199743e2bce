package com.ibm.tivoli.itcam.dc.level3;

import com.welnomex.probe.ProbeSystem;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 
 * This class is part of the probe components. It is the
 * backend for handling misbehaving traps transactions. 
 */

public class MisbehavingTxnTraceManager implements IMisbehavingTxnTraceManager {

	String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	public static final String ID = "@(#)71 1.11 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/level3/MisbehavingTxnTraceManager.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/12/07 22:57:11";
	public static final String MAINT = "@(#) 176177";
	private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector.level3";

	private static LogLevel logLevel = LogLevel.DEBUG_MID;
	final static IExtendedLogger logger = LogUtil.getTraceLogger(TRACE_COMPONENT);
	private static boolean logEnabled = logger.isLogging(logLevel);
	private static final String className = MisbehavingTxnTraceManager.class.getName();

	// Trap storage, maps request name -> traps and trace counters
	private TxnTrapStorage trapStorage;

	/**
	 * Set and cleared under the trapStorage lock. While it is true, startTransaction ignores every
	 * start.
	 */
	private volatile boolean reconfigInProcess; // are we in reconfig at the moment?

	// Stores traced transactions depth for each thread. 
	// Weak reference to thread in order to not prevent thread object from being garbage collected.
	private WeakHashMap traceDepthThreadObjects = new WeakHashMap();

	// internal singleton object of this manager
	private static MisbehavingTxnTraceManager instance = null;

	/**
	 * Private constructor - used only once, to construct an object for this singleton class
	 */
	private MisbehavingTxnTraceManager() {
		trapStorage = new TxnTrapStorage();
	}

	/**
	 * Returns the instance of MisbehavingTxnTraceManager
	 */
	public static synchronized MisbehavingTxnTraceManager getInstance() {

		final String METHOD = "getInstance()";

		// If instance already set, return it
		if (instance != null) {
			return instance;

		// Instance is still null

		} else {

			// Create instance
			instance = new MisbehavingTxnTraceManager();
			// Logged only when the singleton is first built. Because getInstance is static and
			// synchronized, concurrent first calls still create exactly one instance.
			logger.log(LogLevel.INFO, className, METHOD, className +" is created");
		}

		return instance;
	}

	/**
	 * Request names are stored without their query string, e.g. "/shop/cart?id=5" becomes
	 * "/shop/cart". A name that starts with '?' becomes empty and is still accepted.
	 */
	private String validateRequestName(Map inputs) {
		String reqName = (String) inputs.get("mtt.requestname");
		if (reqName == null || reqName.equals("")) {
			throw new IllegalArgumentException("request name is empty");
		}
		
		// Cut off everything from the first '?' on.
		int sepIndex = reqName.indexOf('?');
		if (sepIndex == -1)
			return reqName;
		else
			return reqName.substring(0,sepIndex);
	}

	private String validateTrapId(Map inputs) {
		String trapId = (String) inputs.get("mtt.trapid");
		if (trapId == null || trapId.equals("")) {
			throw new IllegalArgumentException("trap ID is empty");
		}
		return trapId;
	}
	/************************************************************
	 * Function to add a misbehaving trap for requests.
	 */
	public Set functionAddMisbehavingTrap(Map inputs) {

		final String METHOD = "functionAddMisbehavingTrap";
		if (logEnabled) {
			logger.entry(logLevel, this, METHOD, inputs);
		}

		// The trap ID is validated before the request name. If either throws, nothing is stored
		// and the listener count is unchanged. Each add raises the listener count once, even for a
		// duplicate trap ID.
		trapStorage.add(validateTrapId(inputs), validateRequestName(inputs));
		MisbehavingArm4TransactionListener.getInstance().registerAsArmListener();

		if (logEnabled)
			logger.exit(logLevel, this, METHOD);
		// Always returns null, so callers must not rely on a result set.
		return null;
	}
	/************************************************************
	 * Function to remove a misbehaving trap for requests.
	 */
	public Set functionDeleteMisbehavingTrap(Map inputs) {
		final String METHOD = "functionDeleteMisbehavingTrap";
		if (logEnabled) {
			logger.entry(logLevel, this, METHOD, inputs);
		}
		
		// The listener count drops only when a trap was really removed, which keeps it equal to
		// the number of stored trap entries.
		if (trapStorage.remove(validateTrapId(inputs), validateRequestName(inputs)))
			MisbehavingArm4TransactionListener.getInstance().deregisterAsArmListener();

		if (logEnabled) {
			logger.exit(logLevel, this, METHOD);
		}
		return null;
	}
	/**************
	 * Checks if the trace depth of the current thread is over 0
	 * - i.e. if the trace is to be done
	 * @return true if the trace is on, false if not on
	 */
	public boolean isCurrentThreadTraced() {

		synchronized (trapStorage) {
			TraceDepthForThread tdft;
			tdft = (TraceDepthForThread)traceDepthThreadObjects.get(Thread.currentThread());
			if (tdft == null)
				return false;
			else
				return (tdft.traceDepth > 0);
		}
	}

	/**************
	 * Called when a request starts. It increases trace depth for the requests 
	 * for which there are misbehaving trace functions enabled.
	 *  
	 * @param reqName The name of the request which is starting
	 */
	public void startTransaction(String reqName) {

		// TxnTrapStorage's synchronized methods lock this same object, so the storage counters and
		// every thread's depth change as one step.
		synchronized (trapStorage) {

			// Ignore ARM triggers when reconfig is in process.
			if (reconfigInProcess) {
				// Stops are not blocked here. They still balance because reconfigurationInProgress
				// zeroed every depth.
				return;
			}

			// Ignore the trigger if there is no misbehaving function for the given transaction
			if (trapStorage.traceStarts(reqName) == false)
				return;

			// Add trace depth of this thread by 1
			// First find trace depth for this thread, then increment it
			Thread currentThread = Thread.currentThread();
			TraceDepthForThread tdft =
				(TraceDepthForThread)traceDepthThreadObjects.get(currentThread);
			if (tdft == null) {	
				tdft = new TraceDepthForThread();
				tdft.traceDepth = 1;
				// The thread is a weak key, so its entry disappears once the thread object is
				// collected.
				traceDepthThreadObjects.put(currentThread, tdft);
			} else {
				tdft.traceDepth++;
			}

			// Activate partial trace
			EntryExitConsumerImpl.getInstance().enablePartialEntryExitTrace(
					ProbeSystem.
					getProbeController()
					.GPE_listenerID);

		}
	}


	/**************
	 * Similar to startTransaction method, called at the end of traced transaction to adjust trace depth for the thread
	 * @param reqName The name of the request which is stopping
	 */
	public void stopTransaction(String reqName) {

		synchronized (trapStorage) {

			TraceDepthForThread tdft =
				(TraceDepthForThread)traceDepthThreadObjects.get(Thread.currentThread());

			// Did not start the transaction
			if ((tdft == null) || (tdft.traceDepth == 0)) {
				return;
			}

			// Check if the transaction is being traced
			if (trapStorage.traceStops(reqName) == false) {
				return;
			}

			// Decrease trace depth for this thread
			tdft.traceDepth--;

			// Trace depth is still positive?
			if (tdft.traceDepth > 0) {
				// Only the outermost traced request on this thread reaches the disable check.
				return;
			}

			// Disable partial trace if no more transactions are traced
			if (trapStorage.hasTracedTransactions() == false) {
				// Counts span all threads. With starts on threads A and B the count is 2, and A's
				// stop leaves 1, so the trace stays on until B stops.
				EntryExitConsumerImpl.getInstance().disablePartialEntryExitTrace(ProbeSystem.
						getProbeController().
						GPE_listenerID);
			}
		}
	}

	/**************
	 * Called when a reconfiguration starts. Blocks new traces and resets
	 * the trace depth of all threads and the trace counters of the storage.
	 */
	public void reconfigurationInProgress() {
		// Depths are zeroed in place, so outstanding stops find depth 0 and do nothing.
		synchronized (trapStorage) {

			// Set semaphore for reconfig process.
			reconfigInProcess = true;

			// Reset all trace depth for all threads
			Iterator traceDepthThreadIterator = traceDepthThreadObjects.values().iterator();
			while (traceDepthThreadIterator.hasNext()) {
				TraceDepthForThread tdft = (TraceDepthForThread) traceDepthThreadIterator.next();
				tdft.traceDepth = 0;
			}
			trapStorage.clearTracedTransactions();
		}
	}

	/**************
	 * This method should be called after reconfig process is completed.
	 */
	public void reconfigurationComplete() {

		synchronized (trapStorage) {
			reconfigInProcess = false;
		}
	}

	///////////////////////////////////////
	// INNER CLASSES

	/**
	 * Inner class that helps storing traps and tracing number for transactions.
	 *
	 */
	class TxnTrapStorage {

		/**
		 * Maps the query-stripped request name to its TxnInfo. An entry lives while it has traps
		 * or active traces.
		 */
		private Map requests; // request -> TxnInfo
		/**
		 * Always equals the sum of all traceCounter values.
		 */
		private int tracedTransactions; // the number of "active" traces for all transactions

		/**
		 * Constructor, creates a new storage with 0 traps and traces
		 */
		TxnTrapStorage() {
			requests = new HashMap();
			tracedTransactions = 0;
		}

		/**
		 * Checks if there are traced transactions that are handled by the manager.
		 * @return true if there are traced transactions
		 */
		synchronized boolean hasTracedTransactions() {
			return tracedTransactions > 0;
		}

		/**
		 * Adds a new trap for transactions with such request name.
		 * @param trapId The trap ID
		 * @param reqName The request name
		 */
		synchronized void add(String trapId, String reqName) {
			TxnInfo txn = (TxnInfo)requests.get(reqName);
			if (txn == null) {
				txn = new TxnInfo();
				requests.put(reqName, txn);
			}
			txn.trapList.add(trapId);
		}

		/**
		 * Removes a trap for transactions with such request name.
		 * @param trapId The trap ID
		 * @param reqName The request name
		 * @return true iff the trap was set
		 */
		synchronized boolean remove(String trapId, String reqName) {
			TxnInfo txn = (TxnInfo)requests.get(reqName);
			if (txn == null) {
				return false;
			}
			// Removes only the first occurrence of a duplicated ID.
			boolean removed = txn.trapList.remove(trapId);
			// An entry with active traces is kept even with no traps left, so its pending stops
			// still balance.
			clearRequest(txn, reqName);
			return removed;
		}

		/**
		 * Adds one "traced transaction".
		 * This method should be called when transaction starts.
		 * @param reqName The request name
		 * @return true iff the transaction is found in storage
		 */
		synchronized boolean traceStarts(String reqName) {
			TxnInfo txn = (TxnInfo)requests.get(reqName);
			if (txn == null) {
				return false;
			}
			txn.traceCounter++;
			tracedTransactions++;
			return true;
		}

		/**
		 * Removes one "traced transaction". If there are no more traps set for this transaction,
		 * clears the reference to the TxnInfo object belonging to it.
		 * This method should be called when transaction made it's end event.
		 * @param reqName The request name
		 * @return true iff the transaction is found in storage and is being traced
		 */
		synchronized boolean traceStops(String reqName) {
			TxnInfo txn = (TxnInfo)requests.get(reqName);
			if (txn == null) {
				return false;
			}
			// Keeps both counters from going negative, e.g. for a stop whose start was cleared by
			// a reconfiguration.
			if (txn.traceCounter == 0) {
				return false;
			}
			tracedTransactions--;
			txn.traceCounter--;
			// A request whose last trap was deleted during a trace is dropped here when its last
			// trace ends.
			clearRequest(txn, reqName);
			return true;
		}

		private synchronized void clearRequest(TxnInfo txn, String reqName) {
			if (txn.traceCounter == 0 && txn.trapList.size() == 0) {
				requests.remove(reqName);
			}
		}

		/**
		 * Resets the trace counters of all transactions, and drops those with no traps left
		 */
		synchronized void clearTracedTransactions() {
			for (Iterator iter = requests.values().iterator(); iter.hasNext();) {
				TxnInfo txn = (TxnInfo)iter.next();
				txn.traceCounter = 0;
				// Entries that still hold traps are kept, with their counters reset.
				if (txn.trapList.size() == 0)
					iter.remove();
			}

			tracedTransactions = 0;
		}
	}

	/**
	 * Inner class that holds the "reference count" and trap IDs for a transaction
	 */
	class TxnInfo {
		/**
		 * Can exceed 1 for recursive requests or for the same request running on several threads.
		 */
		int traceCounter = 0; // how many "active" traces for the transaction (can be > 1 for recursive)
		List trapList = Collections.synchronizedList(new ArrayList()); // IDs of traps set for this request
	}

	/**
	 * An auxiliary class to store trace depth value of a thread.
	 */
	private class TraceDepthForThread {
		// trace depth
		int traceDepth;
	}
}
