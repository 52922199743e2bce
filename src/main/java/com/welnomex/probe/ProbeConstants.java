/*
 * Shared probe constants: component names and a message bundle name build two loggers, which are
 * created once when the interface initializes, plus integer logging levels.
 */
package com.welnomex.probe;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

public interface ProbeConstants {
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Acme\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright Acme Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n" +
		"@(#)67 1.5 ppe.probe/src/java/com/welnomex/probe/ProbeConstants.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/8/06 18:50:26\n\n";
	
	
	public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
	public static final String TRACE_COMPONENT = "CYN.trc.datacollector";
	
	/**
	 * Resource bundle name, paired with MSGS_COMPONENT to build MSG_LOGGER.
	 */
	public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
	/**
	 * The LogUtil calls run when any of these constants is first read.
	 */
	public static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
	
	
	/**
	 * Levels rise from ERROR at -2 through INFO at 0 to DEBUG_MAX at 3, so larger numbers mean
	 * less severity and more detail.
	 */
	public static final int ERROR = -2;
	public static final int WARN = -1;
	public static final int INFO = 0;
	public static final int DEBUG_MIN = 1;
	public static final int DEBUG_MID = 2;
	public static final int DEBUG_MAX = 3;
}
