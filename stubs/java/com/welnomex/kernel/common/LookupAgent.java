// Stand-in for the managing server kernel's LookupAgent: finds joined services by name in the kernel (the
// stand-in of KernelServer) and hands on kernel functions.
package com.welnomex.kernel.common;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Vector;

public class LookupAgent {
	public ServiceProxyList getAllProxies(String serviceName) throws KernelException, RemoteException {
		return new ServiceProxyList(KernelServer.getKernel().lookup(serviceName, null));
	}

	/** The first service with the attribute's name, and its component id when the attribute has one. */
	public ServiceProxy lookup(ServiceAttribute attr) throws KernelException, RemoteException {
		Vector found = KernelServer.getKernel().lookup(attr.getServiceName(), attr.getComponentID());
		return found.isEmpty() ? null : (ServiceProxy) found.get(0);
	}

	public Object executeFunction(String function, Map parameters) throws KernelException, RemoteException {
		return KernelServer.getKernel().executeFunction(function, parameters);
	}
}
