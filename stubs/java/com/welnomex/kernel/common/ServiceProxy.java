// Stand-in for the managing server kernel's ServiceProxy: a joined service as the kernel hands it out, its
// object (an RMI stub for an exported service) kept marshalled until the looker-up asks for it.
package com.welnomex.kernel.common;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;

public class ServiceProxy implements Serializable {
	private MarshalledObject service;
	private ServiceAttribute attr;

	public ServiceProxy(MarshalledObject service, ServiceAttribute attr) {
		this.service = service;
		this.attr = attr;
	}

	public Object getService() throws IOException, KernelException {
		try {
			return service.get();
		} catch (ClassNotFoundException e) {
			throw new KernelException("Cannot load the class of service " + attr, e);
		}
	}

	public ServiceAttribute getServiceAttribute() {
		return attr;
	}
}
