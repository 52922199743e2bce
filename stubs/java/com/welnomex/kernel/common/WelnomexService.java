// Stand-in for the managing server kernel's WelnomexService: the base of a service that joins the kernel and
// leaves it again.
package com.welnomex.kernel.common;

import java.io.IOException;
import java.rmi.RemoteException;

public abstract class WelnomexService {
	protected String join(Object service, ServiceAttribute attr, Object leaseExt) throws KernelException, RemoteException, IOException {
		return new JoinAgent().join(service, attr, leaseExt);
	}

	protected void leave(String serviceId) throws KernelException, RemoteException {
		new JoinAgent().leave(serviceId);
	}
}
