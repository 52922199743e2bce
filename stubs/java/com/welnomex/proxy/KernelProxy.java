// Stand-in for the managing server's port consolidator (kernel proxy) service interface: the services that
// run behind it join it before they join the kernel with a proxy wrapper.
package com.welnomex.proxy;

import com.welnomex.kernel.common.ServiceAttribute;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface KernelProxy extends Remote {
	void joinProxy(MarshalledObject service, ServiceAttribute attr, Object leaseExt) throws RemoteException;

	void leaveProxy(String componentId) throws RemoteException;
}
