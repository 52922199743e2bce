/*
 * Makes the probe controller's remote interface work through the consolidator by turning each call
 * into a reflective call on the consolidator's service object. Each interface method passes its
 * name, its parameter types and its boxed arguments to forward. Forward adds the stored component
 * id and calls invokeThroughProxy. That static helper gets the service, finds a public method with
 * the same name and the id-prefixed signature, and invokes it. Results come back as Object and
 * each caller casts or unboxes them. Failures reach the caller as RemoteException or as the
 * target's own unchecked exception.
 */
package com.welnomex.probe;

import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.AppServerInfoProxyWrapper;
import com.welnomex.command.runtime.JREInfo;
import com.welnomex.command.runtime.JREInfoProxyWrapper;
import com.welnomex.kernel.common.ProbeConfig;
import com.welnomex.kernel.common.ScheduleConfig;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.kernel.common.SystemConfig;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Joined to the kernel in place of the probe controller's stub when the data collector is
 * reached through the port consolidator. It is sent by value to the callers and forwards
 * each call to the consolidator's PROBECONTROLLERPROXY service, which offers every
 * method of the interface with the component id of the target controller as an extra
 * first parameter. Results the consolidator's classes carry are copied into local ones.
 */
public class ProbeControllerProxyWrapper implements ProbeControllerIntfExtended, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty array shared by every no-argument call. Since a Class[] is also an Object[], it serves
	 * as the argument array too, so the proxy signature holds only the leading String.
	 */
	private static final Class[] NONE = new Class[0];

	private final ServiceProxy proxyService_;
	/**
	 * Put first in every consolidator call so the service knows which controller the call is meant
	 * for.
	 */
	private final String octigateId_;

	/**
	 * @param proxyService the consolidator's PROBECONTROLLERPROXY service
	 * @param octigateId the component id of the probe controller
	 */
	public ProbeControllerProxyWrapper(ServiceProxy proxyService, String octigateId) {
		proxyService_ = proxyService;
		octigateId_ = octigateId;
	}

	/**
	 * Calls a method through a port consolidator service, for the component with the given id.
	 *
	 * @return the method's result
	 * @throws RemoteException the method's RemoteException, or the failure to reach it
	 */
	public static Object invokeThroughProxy(ServiceProxy proxyService, String octigateId, String methodName,
			Class[] types, Object[] args) throws RemoteException {
		// Example: changeLogLevel(3) gives proxyTypes {String, int} and proxyArgs {octigateId,
		// Integer 3}, and Method.invoke unboxes the Integer to fit the int parameter.
		Class[] proxyTypes = new Class[types.length + 1];
		Object[] proxyArgs = new Object[types.length + 1];
		proxyTypes[0] = String.class;
		proxyArgs[0] = octigateId;
		System.arraycopy(types, 0, proxyTypes, 1, types.length);
		System.arraycopy(args, 0, proxyArgs, 1, args.length);
		try {
			Object service = proxyService.getService();
			// A null service fails the call here instead of with a NullPointerException at the
			// method lookup.
			if (service == null)
				throw new RemoteException("The port consolidator service is not available");
			// getMethod matches the exact declared types, so the consolidator's method must take a
			// String followed by this method's declared parameter types; otherwise the
			// NoSuchMethodException is wrapped in the last handler.
			Method meth = service.getClass().getMethod(methodName, proxyTypes);
			return meth.invoke(service, proxyArgs);
		}
		catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			// Unwraps the target's exception so callers see its RemoteException or unchecked
			// exception as thrown, while checked exceptions and Errors are wrapped.
			if (cause instanceof RemoteException)
				throw (RemoteException) cause;
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			throw new RemoteException(methodName + " failed through the port consolidator", cause);
		}
		catch (RemoteException e) {
			// Needed because RemoteException is an Exception: without this clause the null-service
			// exception would be wrapped again by the general handler below.
			throw e;
		}
		catch (Exception e) {
			// Catches reflection failures, such as a missing or inaccessible method, and any other
			// exception from getService.
			throw new RemoteException(methodName + " failed through the port consolidator", e);
		}
	}

	private Object forward(String methodName, Class[] types, Object[] args) throws RemoteException {
		return invokeThroughProxy(proxyService_, octigateId_, methodName, types, args);
	}

	private Object forward(String methodName) throws RemoteException {
		return invokeThroughProxy(proxyService_, octigateId_, methodName, NONE, NONE);
	}

	public void startService() throws RemoteException {
		forward("startService");
	}

	public void stopService() throws RemoteException {
		forward("stopService");
	}

	public void restartService() throws RemoteException {
		forward("restartService");
	}

	public Object dumpState() throws RemoteException {
		return forward("dumpState");
	}

	public String ping() throws RemoteException {
		return (String) forward("ping");
	}

	public void changeLogLevel(int level) throws RemoteException {
		forward("changeLogLevel", new Class[] { int.class }, new Object[] { Integer.valueOf(level) });
	}

	public ArrayList getMonitoredResources() throws RemoteException {
		return (ArrayList) forward("getMonitoredResources");
	}

	public AppServerInfo getAppServerInfo() throws RemoteException {
		Object info = forward("getAppServerInfo");
		// The result is an object of the consolidator's class, so it is handed to
		// AppServerInfoProxyWrapper instead of being cast, and null stays null.
		return (info == null) ? null : new AppServerInfoProxyWrapper(info);
	}

	public JREInfo getJREInfo() throws RemoteException {
		Object info = forward("getJREInfo");
		return (info == null) ? null : new JREInfoProxyWrapper(info);
	}

	public Hashtable getInfo(String infoType) throws RemoteException {
		return (Hashtable) forward("getInfo", new Class[] { String.class }, new Object[] { infoType });
	}

	public String getAdminServerName() throws RemoteException {
		return (String) forward("getAdminServerName");
	}

	public String getAppServerName() throws RemoteException {
		return (String) forward("getAppServerName");
	}

	public String getListeningPort() throws RemoteException {
		return (String) forward("getListeningPort");
	}

	public String getProbeId() throws RemoteException {
		return (String) forward("getProbeId");
	}

	public void updatedProbeConfig(ProbeConfig config) throws RemoteException {
		forward("updatedProbeConfig", new Class[] { ProbeConfig.class }, new Object[] { config });
	}

	public void removedProbeConfig(ProbeConfig config) throws RemoteException {
		forward("removedProbeConfig", new Class[] { ProbeConfig.class }, new Object[] { config });
	}

	public void updatedScheduleConfig(ScheduleConfig config) throws RemoteException {
		forward("updatedScheduleConfig", new Class[] { ScheduleConfig.class }, new Object[] { config });
	}

	public void removedScheduleConfig(ScheduleConfig config) throws RemoteException {
		forward("removedScheduleConfig", new Class[] { ScheduleConfig.class }, new Object[] { config });
	}

	public void updatedSystemConfig(SystemConfig systemConfig) throws RemoteException {
		forward("updatedSystemConfig", new Class[] { SystemConfig.class }, new Object[] { systemConfig });
	}

	public void removedSystemConfig(SystemConfig systemConfig) throws RemoteException {
		forward("removedSystemConfig", new Class[] { SystemConfig.class }, new Object[] { systemConfig });
	}

	public void setMonitoringLevel(int newLevel) throws RemoteException {
		forward("setMonitoringLevel", new Class[] { int.class }, new Object[] { Integer.valueOf(newLevel) });
	}

	public int getMonitoringLevel() throws RemoteException {
		// Reflection returns an int result boxed as an Integer, which is why the cast and intValue
		// are needed. The boolean methods below unbox a Boolean the same way.
		return ((Integer) forward("getMonitoringLevel")).intValue();
	}

	public int getSystemDefaultMODLevel() throws RemoteException {
		return ((Integer) forward("getSystemDefaultMODLevel")).intValue();
	}

	public boolean isEventAgentAlive() throws RemoteException {
		return ((Boolean) forward("isEventAgentAlive")).booleanValue();
	}

	public boolean isCommandAgentAlive() throws RemoteException {
		return ((Boolean) forward("isCommandAgentAlive")).booleanValue();
	}

	public void setMonitor(String functionRequired, Map parameters) throws RemoteException {
		// The only forwarded method that ProbeControllerIntf does not declare. The declared type
		// stays Map, so the consolidator's method must also take a Map. For "Lock" or "Heap" the
		// levels are the constants of ProbeControllerIntf.
		forward("setMonitor", new Class[] { String.class, Map.class }, new Object[] { functionRequired, parameters });
	}
}
