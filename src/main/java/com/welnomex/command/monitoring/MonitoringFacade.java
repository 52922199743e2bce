/*
 * Declares the server-specific source of runtime data: cluster and server runtime, applications
 * and components, pools, queues, sessions, JMS, JTA, ORB, threads and performance figures. Unlike
 * cai, it is a local interface: it declares no RemoteException.
 */
package com.welnomex.command.monitoring;

import java.util.ArrayList;
import java.util.Set;

/**
 * Runtime data of the application server, supplied by a server specific
 * implementation (class named by DCConstants.MONITORING_FACADE_IMPL).
 */
public interface MonitoringFacade {

	public ClusterRuntime getClusterRuntime();
	public ServerRuntime getServerRuntime();
	public Set getApplications();
	public Set getWebAppComponents();
	public Set getEJBComponents();
	public Set getConnectorConnectionPools();
	public Set getConnectorConnections();
	public Set getExecuteQueues();
	public Set getJDBCConnectionPools();
	public Set getServletSessions();
	public JMSRuntime getJMSRuntime();
	public JTARuntime getJTARuntime();
	public Set getJTARuntimes();
	public ORBData getORBData();
	public String getThreadDump();
	public ArrayList getStackTrace(String groupName, String threadName);
	/**
	 * getPerfSnapShot returns PerfSnapshot, a subtype of PerfSummary with more figures.
	 */
	public PerfSummary getPerfSummary(boolean populateActivity);
	public PerfSnapshot getPerfSnapShot();
	public int getLiveHTTPSessionsCount();
}
