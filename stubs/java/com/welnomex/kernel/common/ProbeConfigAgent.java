// Stand-in for the managing server kernel's ProbeConfigAgent: asks the kernel (the stand-in of KernelServer)
// for a data collector's configuration.
package com.welnomex.kernel.common;

import java.rmi.RemoteException;

public class ProbeConfigAgent {
	/** null when the managing server has no configuration for the controller. */
	public ProbeConfig getProbeConfigByControllerID(String controllerId) throws KernelException {
		try {
			return KernelServer.getKernel().getProbeConfig(controllerId);
		} catch (RemoteException e) {
			throw new KernelException("Cannot get the configuration of controller " + controllerId, e);
		}
	}
}
