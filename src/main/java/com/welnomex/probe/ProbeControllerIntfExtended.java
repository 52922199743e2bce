package com.welnomex.probe;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Further remote functions of the probe controller.
 */
public interface ProbeControllerIntfExtended extends ProbeControllerIntf {

	/**
	 * Sets the monitoring of locks ("Lock", parameter "level") or of the heap
	 * ("Heap", parameters "classMask" and "level").
	 */
	public void setMonitor(String functionRequired, Map parameters) throws RemoteException;
}
