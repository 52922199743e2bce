/*
 * Reports performance figures for the running JVM and its host. Heap totals come from Runtime
 * once, when an instance is built, and the getters return that snapshot. Disk, network and
 * physical-memory figures come from static native methods. getProperties calls four of them on
 * every invocation and writes the scaled results into one Properties object owned by the instance.
 */
package com.welnomex.command.monitoring;

import java.util.Properties;

public class PerfSummaryImpl implements PerfSummary {
    
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of Example Software\n\n" +
        "5724-L62\n\n"  +
        "(C) Copyright Example Software 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Software.\n\n" +
        "@(#)40 1.6 ppe.probe/src/java/com/welnomex/command/monitoring/PerfSummaryImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:21:21\n\n";
        
    private long totalMemory;
    private long freeMemory;
    private double cpuUtilization_;
    private int sessionCount_;
    private long pagingRate_;
    private Properties sysprop = null; 
        
    /**
     * @param population not used; memory figures are always read from the runtime.
     */
    public PerfSummaryImpl(boolean population) {
        // These values are captured once here, so later heap growth or collection does not show in
        // getTotalMemory or getFreeMemory.
        totalMemory = Runtime.getRuntime().totalMemory();
        freeMemory = Runtime.getRuntime().freeMemory();        
        sysprop = new Properties();

    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public long getTotalEJBExecutionCount() {
        return -1;
    }

    public long getTotalServletExecutionCount() {
        return -1;
    }

    public ConnectionPoolInfo[] getConnectionPools() {
        return null;
    }

    public double getCPUUtilization() {
        return cpuUtilization_;
    }

    public int getSessionCount() {
        return sessionCount_;
    }

    public long getPagingRate() {
        return pagingRate_;
    }
    public static long getPageRate() {
	    
	    return getPagingRate( 1000 );
	    
    }


    public double getJVMCPUTime() {
        return -1;
    }
    
    /*
     * List of property keys
     * diskspace, diskio, networkio, physicalmemory
     * units (KB)
     */
    public Properties getProperties() {
    	// Each call overwrites the same four keys in the instance's one Properties object and
    	// returns that object, so earlier callers see the new values. Integer division drops the
    	// remainder: a native result of 1536 is stored as "1".
    	sysprop.setProperty("diskspace",Long.toString(getDiskSpace()/1024));
    	sysprop.setProperty("diskio",Long.toString(getDiskIO()/1024));
    	sysprop.setProperty("networkio",Long.toString(getNetworkIO()/1024));
    	sysprop.setProperty("physicalmemory",Long.toString(getTotalPhysicalMemory()/1024));
    	return sysprop;
    }
    public static Properties getProps() {
    	Properties sprop = null;
    	
    	
    	if( sprop  == null ) {
    		// A fresh instance is built here, so memory is sampled and the natives are called
    		// again on every getProps call.
    		sprop = new PerfSummaryImpl(true).getProperties();
    	}
			
    	return sprop;
    }
   
    /**
     * These resolve only after a native library supplying them has been loaded into the JVM;
     * otherwise the first call throws UnsatisfiedLinkError.
     */
    private static native long getPagingRate (int timeInterval);
    private static native long getDiskSpace();
    private static native long getDiskIO();
    private static native long getNetworkIO();
    private static native long getVM();
    private static native long getTotalPhysicalMemory();
}
