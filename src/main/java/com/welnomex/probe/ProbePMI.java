package com.welnomex.probe;

/**
 * Holds references handed to the data collector and its native entry point.
 */
public class ProbePMI {
	public static final String COPYRIGHT = "Licensed Materials - Property of Exemplar\n\n" +
    									   "5724-L62\n\n" +
										   "(C) Copyright Exemplar Corp. 2004, 2006 All Rights Reserved.\n\n" +
										   "US Government Users Restricted Rights - Use, duplication or\n" + 
										   "disclosure restricted by GSA ADP Schedule Contract with Exemplar Corp.\n" +
    									   "\n@(#)49 1.6 ppe.probe/src/java/com/welnomex/probe/ProbePMI.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:22:15\n\n";
 
    // WebContainer instance of this JVM
    private static Object webcontainer = null;

    // ORB instance of this JVM
    private static Object orb = null;

    // DataSourceFactory class
    private static Class dataSourceFactory = null;
    
    /**
     * Saves a reference to the WebContainer in this JVM.
     */
    public final static void setWebContainer(Object webContainer) {
        // Each call replaces the previous reference, and null is stored as given. The field is
        // neither volatile nor locked, so other threads only see the value after some other
        // synchronization.
        webcontainer = webContainer;
    }
    
    /**
     * Saves a reference to the DataSourceFactory class.
     */
    public final static void setDataSourceFactory(Class dsFactory) {
        // Keeps the class object itself, not an instance of it.
        dataSourceFactory = dsFactory;
    }

    /**
     * Saves a reference to the ORB object in this JVM.
     */
    public final static void setORB(Object orbInstance) {
        // Replaces any earlier ORB reference; the last call wins.
        orb = orbInstance;
    }
    
    /**
     * Initializes the data collector.
     */
    public native static void initializeProbe();
}
