package com.welnomex.probe;

import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.JREInfo;
import com.welnomex.kernel.common.ProbeConfig;
import com.welnomex.kernel.common.ScheduleConfig;
import com.welnomex.kernel.common.SystemConfig;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The remote interface of the probe controller, joined to the kernel as PPECONTROLLER.
 * The managing server configures and queries the data collector through it.
 */
public interface ProbeControllerIntf extends Remote {

	/** Lock contention levels for setMonitor("Lock", ...) (LockAnalysisRuntime.LOCK_COLLECTION_*). */
	public static final int NONE_LOCK_LEVEL = 0;
	public static final int LOW_LOCK_LEVEL = 1;
	public static final int HIGH_LOCK_LEVEL = 2;

	/** Heap tracking levels for setMonitor("Heap", ...) (TrackedClass.NONE ... HIGH). */
	public static final int NONE_HEAP_LEVEL = 1;
	public static final int LOW_HEAP_LEVEL = 2;
	public static final int MEDIUM_HEAP_LEVEL = 3;
	public static final int HIGH_HEAP_LEVEL = 4;

	public void startService() throws RemoteException;

	public void stopService() throws RemoteException;

	public void restartService() throws RemoteException;

	/**
	 * @return the data collector's state (a ProbeInfo)
	 */
	public Object dumpState() throws RemoteException;

	public String ping() throws RemoteException;

	public void changeLogLevel(int level) throws RemoteException;

	public ArrayList getMonitoredResources() throws RemoteException;

	public AppServerInfo getAppServerInfo() throws RemoteException;

	public JREInfo getJREInfo() throws RemoteException;

	/**
	 * @param infoType "DCINFO" or null for the state table
	 */
	public Hashtable getInfo(String infoType) throws RemoteException;

	public String getAdminServerName() throws RemoteException;

	public String getAppServerName() throws RemoteException;

	public String getListeningPort() throws RemoteException;

	public String getProbeId() throws RemoteException;

	public void updatedProbeConfig(ProbeConfig config) throws RemoteException;

	public void removedProbeConfig(ProbeConfig config) throws RemoteException;

	public void updatedScheduleConfig(ScheduleConfig config) throws RemoteException;

	public void removedScheduleConfig(ScheduleConfig config) throws RemoteException;

	public void updatedSystemConfig(SystemConfig systemConfig) throws RemoteException;

	public void removedSystemConfig(SystemConfig systemConfig) throws RemoteException;

	/**
	 * @param newLevel 1000 off, 1001-1003 level 1-3, 1010 the system default level
	 */
	public void setMonitoringLevel(int newLevel) throws RemoteException;

	public int getMonitoringLevel() throws RemoteException;

	public int getSystemDefaultMODLevel() throws RemoteException;

	public boolean isEventAgentAlive() throws RemoteException;

	public boolean isCommandAgentAlive() throws RemoteException;
}
