/*
 * Holds a set of performance readings that have no setters. The constructor stores the counts,
 * connection pools, CPU, session, paging and system-property values it is given, and the JVM
 * memory figures are read when the object is created. Each getter only returns what was captured
 * at that point.
 */
package com.ibm.tivoli.itcam.dc.monitoring;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.PerfSummary;

import java.util.Properties;

public class PerfSummaryImplLite implements PerfSummary {
	
	public static final String COPYRIGHT = 
	        "Licensed Materials - Property of IBM\n\n" +
	        "5724-L62\n\n" +
	        "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
	        "US Government Users Restricted Rights - Use, duplication or\n" +
	        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
	        "@(#)32 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/monitoring/PerfSummaryImplLite.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/28/06 02:13:41\n\n";

	/**
	 * Field initializers run before the constructor body, so total and free heap are sampled once
	 * at construction; later getTotalMemory and getFreeMemory calls return that reading, not the
	 * current one.
	 */
	private long totalMemory_ = Runtime.getRuntime().totalMemory();
    private long freeMemory_ = Runtime.getRuntime().freeMemory();
    private long totalEJBCount_;
    private long totalServletCount_;
    private ConnectionPoolInfo[] connPools_; 
    private double cpuUtilization_; 
    private int sessionCount_;
    private long pagingRate_;
    private double jvmCPU_; 
    private java.util.Properties sysprop_;
    
    public PerfSummaryImplLite(
            long totalEjbCount, 
            long totalServletCount, 
            ConnectionPoolInfo[] connectionPools, 
            double hostCpuUtilization, 
            int activeSessionsCount, 
            long pagingRate,
            double jvmCpu,
            java.util.Properties sysprop) 
    {
        totalEJBCount_ = totalEjbCount;
        totalServletCount_ = totalServletCount;
        // Stores the caller's array reference as is, so later changes to its elements show through
        // getConnectionPools; the same holds for the Properties object kept below.
        this.connPools_ = connectionPools;
        cpuUtilization_ = hostCpuUtilization;
        sessionCount_ = activeSessionsCount;
        pagingRate_ = pagingRate;
        jvmCPU_ = jvmCpu;
        sysprop_ = sysprop;
    }
   
    public long getTotalMemory() {
       return totalMemory_;
    }

    public long getFreeMemory()  {
        return freeMemory_;
    }

    public long getTotalEJBExecutionCount() {
       return totalEJBCount_;
    }

    public long getTotalServletExecutionCount() {
       return totalServletCount_;
    }

    public ConnectionPoolInfo[] getConnectionPools() {
        return connPools_;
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

    /**
     * Returns the JVM CPU value exactly as it was passed in; no scaling or conversion is applied
     * here.
     */
    public double getJVMCPUTime() {
        return jvmCPU_;
    }

    public java.util.Properties getProperties() {
        return sysprop_;
    }
}
