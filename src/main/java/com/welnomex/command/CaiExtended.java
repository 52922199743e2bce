package com.welnomex.command;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

/**
 * Later additions to the probe's remote command interface.
 */
public interface CaiExtended extends Remote {

	/**
	 * Runs the named probe function (heap and lock analysis, HTTP sessions,
	 * JMX data, traps) with its parameters and returns its result.
	 */
	public Set returnData(String functionRequired, Map parameters) throws RemoteException;

	public Set getJTARuntimes() throws RemoteException;
}
