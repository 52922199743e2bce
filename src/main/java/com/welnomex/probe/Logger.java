/*
 * A static front that forwards every log call to one ProbeLogger instance, fetched once when the
 * class loads. Callers pass a severity marker, a resource key and message arguments.
 */
package com.welnomex.probe;

import com.welnomex.probe.log.ProbeLogger;

public class Logger 
{
	
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
		"@(#)44 1.7 ppe.probe/src/java/com/welnomex/probe/Logger.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:22:09\n\n";
	
	/**
	 * Markers rise from ERROR (-2) to TRACE (2) and are passed unchanged as the marker argument of
	 * writeLog.
	 */
	public static final int ERROR = -2;
	public static final int WARN = -1;
	public static final int INFO = 0;
	public static final int DEBUG = 1;
	public static final int TRACE = 2;
	
	private static ProbeLogger log_ = ProbeLogger.getInstance();
	
 	/**
 	 * A throwable is always logged at ERROR under the key ERROR_EXCEPTION, with the throwable as
 	 * the only message argument.
 	 */
 	public static void log(Throwable t) {
		log_.writeLog(ERROR, "ERROR_EXCEPTION", new Object[] {t});
 	}
 	
 	public static void log( int marker, String resourceKey, Object[] values ) {
		log_.writeLog(marker, resourceKey, values);
	}
}
