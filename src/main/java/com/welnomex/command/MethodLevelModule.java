/*
 * Declares static native entry points, implemented outside Java, that receive a class name with
 * parallel arrays of method IDs, names and signatures, single int method IDs, and a class name for
 * unloading.
 */
package com.welnomex.command;

public class MethodLevelModule {
	 public static final String COPYRIGHT =
	     "Licensed Materials - Property of Example Corp\n\n" +
	     "5724-L62\n\n" +
	     "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n" +
	     "US Government Users Restricted Rights - Use, duplication or\n" +
	     "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n" +
	     "@(#)37 1.6 ppe.probe/src/java/com/welnomex/command/MethodLevelModule.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:21:17\n\n"; 

	    /**
	     * Nothing on the Java side checks that the three arrays have equal lengths, so callers
	     * must keep index i aligned across methodIDs, methodNames and methodSignatures.
	     */
	    public static native void initializeClass(String classname, 
	            int[] methodIDs, 
	            String[] methodNames,
	            String[] methodSignatures);
	    public static native void unloadClass(String classname);
	    public static native void beforeMethod(int methodID);
	    public static native void afterMethod(int methodID);

}
