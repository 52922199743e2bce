// Stand-in for the managing server kernel's SystemConfigAgent: asks the kernel (the stand-in of KernelServer)
// for the system configuration.
package com.welnomex.kernel.common;

import java.rmi.RemoteException;

public class SystemConfigAgent {
	/** null when the managing server has no system configuration. */
	public SystemConfig getSystemConfig() throws KernelException {
		try {
			return KernelServer.getKernel().getSystemConfig();
		} catch (RemoteException e) {
			throw new KernelException("Cannot get the system configuration", e);
		}
	}
}
