// Stand-in for the managing server's kernel, its remote side: what the agents of this package ask of
// KernelServer. getFunctionCalls lets a run read back the functions the kernel was asked to execute.
package com.welnomex.kernel.common;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Vector;

public interface Kernel extends Remote {
	void join(ServiceProxy proxy) throws RemoteException;

	void leave(String serviceId) throws RemoteException;

	/** The joined services (ServiceProxy) of the name, and of the component id when it is not null. */
	Vector lookup(String serviceName, String componentId) throws RemoteException;

	Object executeFunction(String function, Map parameters) throws RemoteException;

	/** Each call as Object[] { function, parameters }, oldest first. */
	Vector getFunctionCalls() throws RemoteException;

	ProbeConfig getProbeConfig(String controllerId) throws RemoteException;

	SystemConfig getSystemConfig() throws RemoteException;

	ScheduleConfig getScheduleConfig(String scheduleId) throws RemoteException;

	/** ScheduleConfig of each heap-dump schedule of the probe. */
	Vector getHeapDumpScheduleConfigs(String probeId) throws RemoteException;
}
