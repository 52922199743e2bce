/*
 * Declares the RMI commands that fetch z/OS data: hex dumps, SMF type 120 records, region details,
 * and WLM service classes, service class periods and enclaves. Because it extends Remote, each
 * method declares RemoteException.
 */
package com.welnomex.command;

import com.welnomex.model.hexdump.HexDumpData;
import com.welnomex.model.wlm.EnclaveList;
import com.welnomex.model.wlm.ServiceClassInfo;
import com.welnomex.model.wlm.ServiceClassPeriodInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote commands for z/OS data: SMF records, region, WLM and hex dumps.
 */
public interface ZOScai extends Remote {

	public HexDumpData getHexDumpData(int dumpIndex, String wtype) throws RemoteException;
	public SMFIntf getSMFRecords() throws RemoteException;
	/**
	 * Names the host, server and instance whose SMF data is wanted; the no-argument overload takes
	 * no such selector.
	 */
	public SMFIntf getSMFRecords(String hostname, String servername, String instancename) throws RemoteException;
	public void resetSMFData() throws RemoteException;
	public RegionInfoIntf getRegionInfo() throws RemoteException;
	public ServiceClassInfo getServiceClassInfo(String serviceClass) throws RemoteException;
	public ServiceClassPeriodInfo getServiceClassPeriodInfo(int periodNum, String serviceClass) throws RemoteException;
	public EnclaveList getEnclaveList() throws RemoteException;
}
