/*
 * Declares a callback contract of three methods, each taking an int type code, to start, stop and
 * clean up a native thread; nothing here fixes what the codes mean or the order of calls.
 */
package com.welnomex.probe;

public interface JNIThreadCallBack {
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
		"@(#)40 1.6 ppe.probe/src/java/com/welnomex/probe/JNIThreadCallBack.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:22:05\n\n";
	
	void startNativeThread(int type);
	void stopNativeThread(int type);
	void cleanupNativeThread(int type);
}
