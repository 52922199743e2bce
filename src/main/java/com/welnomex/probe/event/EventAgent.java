package com.welnomex.probe.event;

import com.welnomex.probe.JNIThreadCallBack;
import com.welnomex.probe.JNIThreadPool;
import com.welnomex.probe.ProbeConstants;
import com.welnomex.probe.log.ProbeLogger;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.GCEventNativeAgent;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class EventAgent implements JNIThreadCallBack, ProbeConstants {

	/**
	 * Holds pool of agent threads
	 */
	private JNIThreadPool pool_;

	/**
	 * returns the thread priority of the pool
	 */
	public int getThreadPriority() { return pool_.getThreadPriority(); }

	/**
	 * set the pool of threads priority values
	 */
	public void setThreadPriority(int prio) { pool_.setThreadPriority(prio); }


	public void startEventAgent() {

		final String METHOD = "startEventAgent";

		/*
		 * if we are being re-started, stop the existing threads
		 */
		if (pool_!=null && pool_.isAlive()) {

			String logKey = "PROBE_MAIN_EVENTAGENT_MESSAGE";
			ProbeLogger.getInstance().writeLog(ProbeLogger.INFO,logKey,new Object[] { "." } );
			pool_.stopThreads();
		}
		/*
		 * create the pool of event agent threads
		 */
		int cnt = getEvtAgentCount();
		// The thread count comes from the native side; any earlier pool is replaced here.
		pool_ = new JNIThreadPool(cnt,this,"EventAgentThreadGrp");

        // get value for property
    String prioStr =  System.getProperty("ea.thread.priority", "5");
    int prio = 5;
    try
    {
      prio = Integer.parseInt(prioStr);
    }
    catch(Throwable x)       
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, x);
    }
    
    // log priority to be set
    TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "## Starting EvenAgent with Priority: "+prio);
    
		// Priority falls back to 5 when the property is missing or not an integer; a parse failure
		// is logged and start-up continues.
		pool_.startThreads(prio);

		/*
		 * start the garbage collector event collector agent
		 */
		try {
		// A failure to start GC collection is only logged; the event agent threads already started
		// keep running.
		GCEventNativeAgent.startCollecting();
		} catch (Throwable t) { TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, t); }


	}

	public void stopEventAgent() {

		final String METHOD = "stopEventAgent";

		/*
		 * stop the garbage collector event collector agent
		 */
		try {
			// The GC collector is stopped first, and a failure there is only logged, so the pool
			// threads are still stopped.
			GCEventNativeAgent.stopCollecting();
		} catch (Throwable t) { TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, t); }

        /*
         * stop the event agent threads and drop the pool
         */
		pool_.stopThreads();
		// Dropping the pool makes isAlive() report false until the next start.
		pool_ = null;
	}

	/**
	 * Provided for pool_ startThread callback during startThreads() call
	 */
	public void startNativeThread(int ea_index) {
		startThread(ea_index);
	}

	/**
	 * Provided for pool_ stopThread callback during stopThreads call
	 */
	public void stopNativeThread(int ea_index) {
		stopThread(ea_index);
	}

	/**
	 * Provided for pool_ cleanupThread during cleanupThreads call
	 */
	public void cleanupNativeThread(int ea_index) { }

	/**
	 * Tests whether event gathering is alive
	 */
	public boolean isAlive() {
		if (pool_!=null) return pool_.isAlive();
		else return false;
	}

	/* return the number of configured event agent threads */
	private native int getEvtAgentCount();

	/*
	 * native methods
	 */
	private native void startThread(int ea_index);
	private native void stopThread(int ea_index);

  public static final String COPYRIGHT =
			"Licensed Materials - Property of Quillfeather Ltd.\n\n" +
			"5724-L62\n\n"+
			"(C) Copyright Quillfeather Ltd. 2004, 2006 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Quillfeather Ltd.\n\n" +
			"@(#)29 1.7 ppe.probe/src/java/com/welnomex/probe/event/EventAgent.java, am_ppe.probe, itcam61_refresh, 20071106122007 12/18/06 16:51:16\n\n";

}
