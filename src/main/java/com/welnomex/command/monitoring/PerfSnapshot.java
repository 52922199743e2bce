package com.welnomex.command.monitoring;

import java.util.Set;

/**
 * Performance summary plus the server's execution counts, JTA and execute queues.
 */
public interface PerfSnapshot extends PerfSummary {

	public double getAppServerCPUUtilization();
	public ExecutionCount[] getServletExecutionCounts();
	public ExecutionCount[] getEJBExecutionCounts();
	public JTARuntime getJTARuntime();
	public Set getExecuteQueues();
}
