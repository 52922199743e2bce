/*
 * Keeps one JoinProxyTask per service ID. join starts a background task for the proxy and records
 * it under the attribute's service ID. leave looks that task up, asks it to leave, then stops it
 * and removes it from the map. Calling leave for an ID with no recorded task raises a
 * RemoteException.
 */
package com.welnomex.probe;

import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.ServiceAttribute;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;

public class JoinProxyAgent {
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
		"@(#)42 1.6 ppe.probe/src/java/com/welnomex/probe/JoinProxyAgent.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:22:07\n\n";
	
	private static JoinProxyAgent _singleton = null;

	// map(serviceID, JoinProxyTask)
	private HashMap _tasks;

	private JoinProxyAgent() {
		_tasks = new HashMap();
	}
	
	public static JoinProxyAgent getInstance(){
		if(_singleton == null) {
			_singleton = new JoinProxyAgent();
		}
		return _singleton;
	}
	/**
	 * Works the same as the three-argument join, with no lease extension object.
	 */
	public String join(Object proxy, ServiceAttribute attr) throws KernelException, RemoteException, IOException {
		return join(proxy, attr, null);
	}

	public String join(Object proxy, ServiceAttribute attr, Object leaseExt) throws KernelException, RemoteException, IOException {
		JoinProxyTask task = new JoinProxyTask(proxy, attr, leaseExt);
		task.start();
		// The task is started before it is stored. A second join with the same service ID replaces
		// the earlier map entry.
		String serviceId = attr.getServiceID();		
		_tasks.put(serviceId, task);
		return serviceId;
	}
	
	public void leave(String serviceID, String octigateId) throws KernelException, RemoteException {
		JoinProxyTask task = (JoinProxyTask)_tasks.get(serviceID);
		if(task != null) {
			try {
				task.leave(serviceID, octigateId);
			} finally {
				task.stop(true);
				_tasks.remove(serviceID);
			}
		} 
		else{				
			throw new RemoteException("Can't get JoinProxyTask for " + serviceID);
		} 
	}
}
