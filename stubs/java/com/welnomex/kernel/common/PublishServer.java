// Stand-in for the managing server's publish server (joined to the kernel as PPEPUBLISH), its remote side:
// where the data collector's native probe sends its records, and what the collector's Java side sends it.
// getReceived lets a run read back what reached it.
package com.welnomex.kernel.common;

import com.welnomex.model.MemoryDumpInfo;
import com.welnomex.model.heap.HeapDumpData;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public interface PublishServer extends Remote {
	String getHostName() throws RemoteException;

	int getPortNumber() throws RemoteException;

	int getSendBufferSize() throws RemoteException;

	void sendMemoryDumpInfo(MemoryDumpInfo info) throws RemoteException;

	void sendHeapDumpData(HeapDumpData data) throws RemoteException;

	/** What was sent, oldest first. */
	Vector getReceived() throws RemoteException;
}
