// Stand-in for the managing server kernel's JoinAgent: joins a service to the kernel (the stand-in of
// KernelServer, over RMI on 127.0.0.1) under its attribute's id, and leaves it.
package com.welnomex.kernel.common;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

public class JoinAgent {
	/** The stand-in kernel grants leases without end, so leaseExt is not kept. */
	public String join(Object service, ServiceAttribute attr, Object leaseExt) throws KernelException, RemoteException, IOException {
		KernelServer.getKernel().join(new ServiceProxy(new MarshalledObject(service), attr));
		return attr.getServiceID();
	}

	public void leave(String serviceId) throws KernelException, RemoteException {
		KernelServer.getKernel().leave(serviceId);
	}
}
