/*
 * Lets callers use the probe's command interfaces when the probe sits behind the port
 * consolidator. Each interface method packs its arguments, and their declared parameter types,
 * into two arrays and hands them with the method name to the private forward helper. That helper
 * passes them, with the stored service and probe id, to
 * ProbeControllerProxyWrapper.invokeThroughProxy. The Object that comes back is cast to the return
 * type, unboxed for primitive results, wrapped for the two info types, or dropped for void
 * methods. The only state is the service and id set in the constructor, so calls may come in any
 * order.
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
import com.welnomex.command.runtime.AppServerInfoProxyWrapper;
import com.welnomex.command.runtime.JREInfo;
import com.welnomex.command.runtime.JREInfoProxyWrapper;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.command.runtime.SystemInfo;
import com.welnomex.command.runtime.ThreadGroupNode;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.model.heap.HeapSnapShot;
import com.welnomex.model.hexdump.HexDumpData;
import com.welnomex.model.wlm.EnclaveList;
import com.welnomex.model.wlm.ServiceClassInfo;
import com.welnomex.model.wlm.ServiceClassPeriodInfo;
import com.welnomex.probe.ProbeControllerProxyWrapper;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Joined to the kernel in place of the command agent's stub when the data collector is
 * reached through the port consolidator. It is sent by value to the callers and forwards
 * each call to the consolidator's COMMANDAGENTPROXY service, which offers every method of
 * the interfaces with the component id of the target probe as an extra first parameter
 * (see ProbeControllerProxyWrapper). Results the consolidator's classes carry are copied
 * into local ones.
 */
public class CommandAgentProxyWrapper implements cai, CaiExtended, ZOScai, Serializable {

	/**
	 * Keeps the serialized form of the copy sent to callers compatible with this class on the
	 * receiving side while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Shared empty array for calls without parameters. Being a Class[], it also serves as the
	 * empty argument array, since Java arrays are covariant and a Class[] is an Object[].
	 */
	private static final Class[] NONE = new Class[0];

	/**
	 * Both fields are final and not transient, so they travel with the serialized wrapper and
	 * every copy forwards to the same service for the same probe.
	 */
	private final ServiceProxy proxyService_;
	/**
	 * Sent with each call so the consolidator can pick the target probe; being final, it ties one
	 * wrapper to one probe.
	 */
	private final String octigateId_;

	/**
	 * @param proxyService the consolidator's COMMANDAGENTPROXY service
	 * @param octigateId the component id of the probe
	 */
	public CommandAgentProxyWrapper(ServiceProxy proxyService, String octigateId) {
		proxyService_ = proxyService;
		octigateId_ = octigateId;
	}

	/**
	 * The types array must list the interface method's declared parameter types in order, with
	 * primitives as int.class, boolean.class and so on. The name alone does not pick an overload
	 * such as getStackTrace. The args array holds the boxed values in the same order.
	 */
	private Object forward(String methodName, Class[] types, Object[] args) throws RemoteException {
		return ProbeControllerProxyWrapper.invokeThroughProxy(proxyService_, octigateId_, methodName, types, args);
	}

	/**
	 * Shortcut for methods without parameters, passing NONE as both the types array and the
	 * argument array.
	 */
	private Object forward(String methodName) throws RemoteException {
		return ProbeControllerProxyWrapper.invokeThroughProxy(proxyService_, octigateId_, methodName, NONE, NONE);
	}

	/**
	 * Returned as it comes, with no cast, since the interface declares Object.
	 */
	public Object dumpState() throws RemoteException {
		return forward("dumpState");
	}

	public String ping() throws RemoteException {
		return (String) forward("ping");
	}

	/**
	 * Results are cast to the declared return type; a result of another class fails here with a
	 * ClassCastException before it reaches the caller.
	 */
	public ArrayList getMonitoredResources() throws RemoteException {
		return (ArrayList) forward("getMonitoredResources");
	}

	/**
	 * For void methods the returned value is dropped, while a failure still reaches the caller as
	 * the RemoteException that forward declares.
	 */
	public void restartService() throws RemoteException {
		forward("restartService");
	}

	public void stopService() throws RemoteException {
		forward("stopService");
	}

	public void startService() throws RemoteException {
		forward("startService");
	}

	/**
	 * The int is boxed for the argument array while the types array keeps int.class, so the lookup
	 * is for changeLogLevel(int) and not for a method taking Integer.
	 */
	public void changeLogLevel(int level) throws RemoteException {
		forward("changeLogLevel", new Class[] { int.class }, new Object[] { Integer.valueOf(level) });
	}

	public void issueTraceRequest() throws RemoteException {
		forward("issueTraceRequest");
	}

	public void softKillThread(int threadID) throws RemoteException {
		forward("softKillThread", new Class[] { int.class }, new Object[] { Integer.valueOf(threadID) });
	}

	public void hardKillThread(int threadID) throws RemoteException {
		forward("hardKillThread", new Class[] { int.class }, new Object[] { Integer.valueOf(threadID) });
	}

	public void suspendThread(int threadID) throws RemoteException {
		forward("suspendThread", new Class[] { int.class }, new Object[] { Integer.valueOf(threadID) });
	}

	public void resumeThread(int threadID) throws RemoteException {
		forward("resumeThread", new Class[] { int.class }, new Object[] { Integer.valueOf(threadID) });
	}

	/**
	 * Primitive results come back boxed: the value is cast to Integer and unboxed, so the
	 * forwarded call has to yield a non-null Integer here.
	 */
	public int getThreadPriority(int threadID) throws RemoteException {
		return ((Integer) forward("getThreadPriority", new Class[] { int.class }, new Object[] { Integer.valueOf(threadID) })).intValue();
	}

	/**
	 * The types { int.class, int.class } select this overload; the setThreadPriority taking two
	 * Strings and an int is told apart only by its own types array.
	 */
	public void setThreadPriority(int threadID, int priority) throws RemoteException {
		forward("setThreadPriority", new Class[] { int.class, int.class }, new Object[] { Integer.valueOf(threadID), Integer.valueOf(priority) });
	}

	public int getThreadStatus(int threadID) throws RemoteException {
		return ((Integer) forward("getThreadStatus", new Class[] { int.class }, new Object[] { Integer.valueOf(threadID) })).intValue();
	}

	public String getThreadName(int threadID) throws RemoteException {
		return (String) forward("getThreadName", new Class[] { int.class }, new Object[] { Integer.valueOf(threadID) });
	}

	public Map getAllThreadIdWithStatus() throws RemoteException {
		return (Map) forward("getAllThreadIdWithStatus");
	}

	public ThreadGroupNode getThreadGroupNode() throws RemoteException {
		return (ThreadGroupNode) forward("getThreadGroupNode");
	}

	public ThreadGroupNode setThreadPriority(String threadGroupName, String threadName, int priority) throws RemoteException {
		return (ThreadGroupNode) forward("setThreadPriority", new Class[] { String.class, String.class, int.class }, new Object[] { threadGroupName, threadName, Integer.valueOf(priority) });
	}

	public ThreadGroupNode cancelThread(String threadGroupName, String threadName) throws RemoteException {
		return (ThreadGroupNode) forward("cancelThread", new Class[] { String.class, String.class }, new Object[] { threadGroupName, threadName });
	}

	/**
	 * Four getStackTrace overloads share the name. Each one's types array, here { int.class,
	 * int.class }, picks the matching overload, and its return type decides the cast: String[],
	 * ArrayList or HashMap.
	 */
	public String[] getStackTrace(int threadId, int max_depth) throws RemoteException {
		return (String[]) forward("getStackTrace", new Class[] { int.class, int.class }, new Object[] { Integer.valueOf(threadId), Integer.valueOf(max_depth) });
	}

	public String[] getStackTrace(String threadGroupName, String threadName, int max_depth) throws RemoteException {
		return (String[]) forward("getStackTrace", new Class[] { String.class, String.class, int.class }, new Object[] { threadGroupName, threadName, Integer.valueOf(max_depth) });
	}

	public ArrayList getStackTrace(String threadGroupName, String threadName) throws RemoteException {
		return (ArrayList) forward("getStackTrace", new Class[] { String.class, String.class }, new Object[] { threadGroupName, threadName });
	}

	public HashMap getStackTrace() throws RemoteException {
		return (HashMap) forward("getStackTrace");
	}

	public byte[] getFullThreadDump() throws RemoteException {
		return (byte[]) forward("getFullThreadDump");
	}

	/**
	 * Cast straight to RequestInfo, unlike the two info types wrapped below, so the forwarded
	 * result must already be of this class.
	 */
	public RequestInfo getRequestInfo(int thread_id) throws RemoteException {
		return (RequestInfo) forward("getRequestInfo", new Class[] { int.class }, new Object[] { Integer.valueOf(thread_id) });
	}

	public String getAppServerName() throws RemoteException {
		return (String) forward("getAppServerName");
	}

	public String getAdminServerName() throws RemoteException {
		return (String) forward("getAdminServerName");
	}

	public Date getSnapshotDateTime() throws RemoteException {
		return (Date) forward("getSnapshotDateTime");
	}

	/**
	 * Cast to Double and unboxed, in the same way as the int results above.
	 */
	public double getPlatformCPUUtilization() throws RemoteException {
		return ((Double) forward("getPlatformCPUUtilization")).doubleValue();
	}

	public String getAppServerIPAddress() throws RemoteException {
		return (String) forward("getAppServerIPAddress");
	}

	public String getPSComponentId() throws RemoteException {
		return (String) forward("getPSComponentId");
	}

	public Object[] getDataSource() throws RemoteException {
		return (Object[]) forward("getDataSource");
	}

	/**
	 * The consolidator's object is not cast to AppServerInfo but handed to
	 * AppServerInfoProxyWrapper; a null result stays null rather than becoming a wrapper around
	 * nothing.
	 */
	public AppServerInfo getAppServerInfo() throws RemoteException {
		Object info = forward("getAppServerInfo");
		return (info == null) ? null : new AppServerInfoProxyWrapper(info);
	}

	public SystemInfo getSystemInfo() throws RemoteException {
		return (SystemInfo) forward("getSystemInfo");
	}

	/**
	 * Same pattern as getAppServerInfo, using JREInfoProxyWrapper.
	 */
	public JREInfo getJREInfo() throws RemoteException {
		Object info = forward("getJREInfo");
		return (info == null) ? null : new JREInfoProxyWrapper(info);
	}

	public ArrayList getRootBinaries(int depth) throws RemoteException {
		return (ArrayList) forward("getRootBinaries", new Class[] { int.class }, new Object[] { Integer.valueOf(depth) });
	}

	public RemoteFile getRemoteFile(String filename, int depth) throws RemoteException {
		return (RemoteFile) forward("getRemoteFile", new Class[] { String.class, int.class }, new Object[] { filename, Integer.valueOf(depth) });
	}

	/**
	 * Told apart from the String form of getRemoteFile by RemoteFile.class coming first; the flag
	 * travels as a boxed Boolean, typed boolean.class.
	 */
	public RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5) throws RemoteException {
		return (RemoteFile) forward("getRemoteFile", new Class[] { RemoteFile.class, int.class, boolean.class }, new Object[] { file, Integer.valueOf(depth), Boolean.valueOf(performMD5) });
	}

	public PerfSummary getPerfSummary(boolean populate) throws RemoteException {
		return (PerfSummary) forward("getPerfSummary", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(populate) });
	}

	public PerfSnapshot getPerfSnapshot() throws RemoteException {
		return (PerfSnapshot) forward("getPerfSnapshot");
	}

	public ClusterRuntime getClusterRuntime() throws RemoteException {
		return (ClusterRuntime) forward("getClusterRuntime");
	}

	public ServerRuntime getServerRuntime() throws RemoteException {
		return (ServerRuntime) forward("getServerRuntime");
	}

	public Set getApplications() throws RemoteException {
		return (Set) forward("getApplications");
	}

	public Set getEJBComponents() throws RemoteException {
		return (Set) forward("getEJBComponents");
	}

	public Set getWebAppComponents() throws RemoteException {
		return (Set) forward("getWebAppComponents");
	}

	public Set getConnectorConnectionPools() throws RemoteException {
		return (Set) forward("getConnectorConnectionPools");
	}

	public Set getConnectorConnections() throws RemoteException {
		return (Set) forward("getConnectorConnections");
	}

	public Set getExecuteQueues() throws RemoteException {
		return (Set) forward("getExecuteQueues");
	}

	public Set getJDBCConnectionPools() throws RemoteException {
		return (Set) forward("getJDBCConnectionPools");
	}

	public Set getJDBCDataSources() throws RemoteException {
		return (Set) forward("getJDBCDataSources");
	}

	public JMSRuntime getJMSRuntime() throws RemoteException {
		return (JMSRuntime) forward("getJMSRuntime");
	}

	public JTARuntime getJTARuntime() throws RemoteException {
		return (JTARuntime) forward("getJTARuntime");
	}

	public Set getServletSessions() throws RemoteException {
		return (Set) forward("getServletSessions");
	}

	public ORBData getORBData() throws RemoteException {
		return (ORBData) forward("getORBData");
	}

	public HeapSnapShot getHeapSnapShot(boolean forceGC) throws RemoteException {
		return (HeapSnapShot) forward("getHeapSnapShot", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(forceGC) });
	}

	/**
	 * The types long.class with a boxed Long keep performHeapDump(String, boolean, long) matched;
	 * naming Long.class instead would describe a different signature.
	 */
	public void performHeapDump(String identifier, boolean forceGC, long duration) throws RemoteException {
		forward("performHeapDump", new Class[] { String.class, boolean.class, long.class }, new Object[] { identifier, Boolean.valueOf(forceGC), Long.valueOf(duration) });
	}

	/**
	 * Map.class is the declared parameter type, not parameters.getClass(). The lookup therefore
	 * matches whatever Map implementation is passed, and it still works when parameters is null.
	 */
	public Set returnData(String functionRequired, Map parameters) throws RemoteException {
		return (Set) forward("returnData", new Class[] { String.class, Map.class }, new Object[] { functionRequired, parameters });
	}

	/**
	 * The CaiExtended methods go through the same service and the same forward helper as those of
	 * the other interfaces.
	 */
	public Set getJTARuntimes() throws RemoteException {
		return (Set) forward("getJTARuntimes");
	}

	public HexDumpData getHexDumpData(int dumpIndex, String wtype) throws RemoteException {
		return (HexDumpData) forward("getHexDumpData", new Class[] { int.class, String.class }, new Object[] { Integer.valueOf(dumpIndex), wtype });
	}

	public SMFIntf getSMFRecords() throws RemoteException {
		return (SMFIntf) forward("getSMFRecords");
	}

	/**
	 * Three String types select this overload over the getSMFRecords without parameters above.
	 */
	public SMFIntf getSMFRecords(String hostname, String servername, String instancename) throws RemoteException {
		return (SMFIntf) forward("getSMFRecords", new Class[] { String.class, String.class, String.class }, new Object[] { hostname, servername, instancename });
	}

	public void resetSMFData() throws RemoteException {
		forward("resetSMFData");
	}

	public RegionInfoIntf getRegionInfo() throws RemoteException {
		return (RegionInfoIntf) forward("getRegionInfo");
	}

	public ServiceClassInfo getServiceClassInfo(String serviceClass) throws RemoteException {
		return (ServiceClassInfo) forward("getServiceClassInfo", new Class[] { String.class }, new Object[] { serviceClass });
	}

	/**
	 * periodNum comes first as int.class, matching the (int, String) order of the interface
	 * method.
	 */
	public ServiceClassPeriodInfo getServiceClassPeriodInfo(int periodNum, String serviceClass) throws RemoteException {
		return (ServiceClassPeriodInfo) forward("getServiceClassPeriodInfo", new Class[] { int.class, String.class }, new Object[] { Integer.valueOf(periodNum), serviceClass });
	}

	/**
	 * Cast without copying, as are all results other than the two info types.
	 */
	public EnclaveList getEnclaveList() throws RemoteException {
		return (EnclaveList) forward("getEnclaveList");
	}
}
