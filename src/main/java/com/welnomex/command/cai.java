/*
 * Declares the RMI commands a managing server can send to the probe, grouped by the block
 * comments: service control, thread inspection and control, server and JVM details, remote files,
 * performance and monitoring data, and heap snapshots and dumps. Because it extends Remote, each
 * method declares RemoteException. Results that are not remote objects, such as the Serializable
 * ThreadGroupNode, SystemInfo, JREInfo, RemoteFile and PerfSummary, reach the caller as serialized
 * copies.
 */
package com.welnomex.command;

import com.welnomex.command.monitoring.ClusterRuntime;
import com.welnomex.command.monitoring.JMSRuntime;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.ORBData;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.monitoring.ServerRuntime;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.JREInfo;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.command.runtime.SystemInfo;
import com.welnomex.command.runtime.ThreadGroupNode;
import com.welnomex.model.heap.HeapSnapShot;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Remote command interface of the probe ("PPEPROBE" service): the commands the
 * managing server sends to the CommandAgent, plus the kernel service methods.
 */
public interface cai extends Remote {

	/* kernel service methods */
	public Object dumpState() throws RemoteException;
	public String ping() throws RemoteException;
	public ArrayList getMonitoredResources() throws RemoteException;
	public void restartService() throws RemoteException;
	public void stopService() throws RemoteException;
	public void startService() throws RemoteException;
	/**
	 * JLogUtil maps level codes 1 (FATAL) to 7 (DEBUG_MAX) to logging levels and gives null for
	 * any other code.
	 */
	public void changeLogLevel(int level) throws RemoteException;

	/* threads */
	public void issueTraceRequest() throws RemoteException;
	/**
	 * The int forms name a thread by numeric id; the overloads further down name it by group name
	 * and thread name, the names a ThreadGroupNode tree reports.
	 */
	public void softKillThread(int threadID) throws RemoteException;
	public void hardKillThread(int threadID) throws RemoteException;
	public void suspendThread(int threadID) throws RemoteException;
	public void resumeThread(int threadID) throws RemoteException;
	public int getThreadPriority(int threadID) throws RemoteException;
	public void setThreadPriority(int threadID, int priority) throws RemoteException;
	public int getThreadStatus(int threadID) throws RemoteException;
	public String getThreadName(int threadID) throws RemoteException;
	public Map getAllThreadIdWithStatus() throws RemoteException;
	/**
	 * The tree arrives as a serialized copy, so it does not follow later changes in the JVM; call
	 * again for a fresh one.
	 */
	public ThreadGroupNode getThreadGroupNode() throws RemoteException;
	/**
	 * These forms select the thread by its group's name and its own name, and they return a
	 * ThreadGroupNode tree where the int-id forms return nothing.
	 */
	public ThreadGroupNode setThreadPriority(String threadGroupName, String threadName, int priority) throws RemoteException;
	public ThreadGroupNode cancelThread(String threadGroupName, String threadName) throws RemoteException;
	/**
	 * There are four stack trace shapes: a String array for one thread chosen by id or by names,
	 * both taking max_depth; an ArrayList for one named thread without it; and a HashMap with no
	 * thread argument.
	 */
	public String[] getStackTrace(int threadId, int max_depth) throws RemoteException;
	public String[] getStackTrace(String threadGroupName, String threadName, int max_depth) throws RemoteException;
	public ArrayList getStackTrace(String threadGroupName, String threadName) throws RemoteException;
	public HashMap getStackTrace() throws RemoteException;
	public byte[] getFullThreadDump() throws RemoteException;
	public RequestInfo getRequestInfo(int thread_id) throws RemoteException;

	/* server, JRE and system */
	public String getAppServerName() throws RemoteException;
	public String getAdminServerName() throws RemoteException;
	public Date getSnapshotDateTime() throws RemoteException;
	public double getPlatformCPUUtilization() throws RemoteException;
	public String getAppServerIPAddress() throws RemoteException;
	public String getPSComponentId() throws RemoteException;
	public Object[] getDataSource() throws RemoteException;
	public AppServerInfo getAppServerInfo() throws RemoteException;
	public SystemInfo getSystemInfo() throws RemoteException;
	public JREInfo getJREInfo() throws RemoteException;

	/* files */
	public ArrayList getRootBinaries(int depth) throws RemoteException;
	public RemoteFile getRemoteFile(String filename, int depth) throws RemoteException;
	/**
	 * RemoteFile.getMD5String returns null when no hash was computed, which ties its value to the
	 * performMD5 flag.
	 */
	public RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5) throws RemoteException;

	/* performance and monitoring facade */
	public PerfSummary getPerfSummary(boolean populate) throws RemoteException;
	/**
	 * PerfSnapshot extends PerfSummary, so a snapshot carries every summary figure plus CPU use,
	 * servlet and EJB execution counts, JTA data and execute queues.
	 */
	public PerfSnapshot getPerfSnapshot() throws RemoteException;
	/**
	 * Most of these share their names and result types with MonitoringFacade's getters, but
	 * getJDBCDataSources has no counterpart there, and the Set results declare no element type.
	 */
	public ClusterRuntime getClusterRuntime() throws RemoteException;
	public ServerRuntime getServerRuntime() throws RemoteException;
	public Set getApplications() throws RemoteException;
	public Set getEJBComponents() throws RemoteException;
	public Set getWebAppComponents() throws RemoteException;
	public Set getConnectorConnectionPools() throws RemoteException;
	public Set getConnectorConnections() throws RemoteException;
	public Set getExecuteQueues() throws RemoteException;
	public Set getJDBCConnectionPools() throws RemoteException;
	public Set getJDBCDataSources() throws RemoteException;
	public JMSRuntime getJMSRuntime() throws RemoteException;
	public JTARuntime getJTARuntime() throws RemoteException;
	public Set getServletSessions() throws RemoteException;
	public ORBData getORBData() throws RemoteException;

	/* heap */
	public HeapSnapShot getHeapSnapShot(boolean forceGC) throws RemoteException;
	/**
	 * HeapDumpData carries an identifier of this kind and pairs a snapshot taken at the start
	 * (type 0) with one taken after the wait (type 1).
	 */
	public void performHeapDump(String identifier, boolean forceGC, long duration) throws RemoteException;
}
