package com.welnomex.command.monitoring;

import java.io.Serializable;
import java.util.Properties;

/**
 * Performance summary of the application server's JVM and host.
 */
public interface PerfSummary extends Serializable {

	public long getTotalMemory();
	public long getFreeMemory();
	public long getTotalEJBExecutionCount();
	public long getTotalServletExecutionCount();
	public ConnectionPoolInfo[] getConnectionPools();
	public double getCPUUtilization();
	public int getSessionCount();
	public long getPagingRate();
	public double getJVMCPUTime();
	/** @return diskspace, diskio, networkio, physicalmemory (KB) */
	public Properties getProperties();
}
