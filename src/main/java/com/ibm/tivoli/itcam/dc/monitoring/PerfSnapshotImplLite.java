/*
 * Holds one performance snapshot. The superclass stores and serves every summary measurement. This
 * class adds an application-server CPU utilization, which starts out equal to the host CPU figure
 * given to the constructor and can be replaced later through its setter.
 */
package com.ibm.tivoli.itcam.dc.monitoring;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.ExecutionCount;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.PerfSnapshot;

import java.util.Properties;
import java.util.Set;

public class PerfSnapshotImplLite extends PerfSummaryImplLite implements PerfSnapshot {

    public static final String COPYRIGHT = 
            "Licensed Materials - Property of IBM\n\n" +
            "5724-L62\n\n" +
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
            "@(#)31 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/monitoring/PerfSnapshotImplLite.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/28/06 02:13:40\n\n";

    /**
     * Kept apart from the superclass's host CPU field, so calling setAppServerCPUUtilization
     * changes only what getAppServerCPUUtilization returns, not what getCPUUtilization returns.
     */
    private double cpuUtil_;

    public PerfSnapshotImplLite(
            long totalEjbCount, 
            long totalServletCount, 
            ConnectionPoolInfo[] connectionPools, 
            double hostCpuUtilization, 
            int activeSessionsCount, 
            long pagingRate,
            double jvmCpu,
            Properties sysprop) {
        super(totalEjbCount, totalServletCount, connectionPools, hostCpuUtilization, activeSessionsCount, pagingRate, jvmCpu, sysprop);
        // Seeds the application-server figure with the host value, so until the setter runs both
        // CPU getters return the same number, for example 0.42 from each.
        cpuUtil_ = hostCpuUtilization;
    }

    public double getAppServerCPUUtilization() {
        return cpuUtil_;
    }

    public ExecutionCount[] getServletExecutionCounts() {
        return null; 
    }

    public ExecutionCount[] getEJBExecutionCounts() {
        return null;
    }

    public JTARuntime getJTARuntime() {
        return null; 
    }

    public Set getExecuteQueues() {
        return null; 
    } 

    public void setAppServerCPUUtilization(double appServerCPUUtilization)
    {
    	cpuUtil_ = appServerCPUUtilization;
    }
	public void setExecuteQueues(Set executeQueues)
	{
		
	}
	public void setJtaRuntime(JTARuntime jtaRuntime)
	{
		
	}

}
