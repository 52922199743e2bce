package com.welnomex.probe;

import com.welnomex.probe.l3trace.ActiveRequestIntf;
import com.welnomex.probe.lock.LockWait;
import com.welnomex.probe.lock.ObjectLocked;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A request in progress on a thread: its type and names, the lock it is waiting for,
 * and the locks it holds. Requests nest; each one knows the request it runs inside.
 */
public class ActiveRequest implements ActiveRequestIntf {

	private final short requestType;
	private final String applicationName;
	private final String requestName;
	final ActiveRequest parent;
	private LockWait lockWait = null;
	private final ArrayList heldLocks = new ArrayList();

	ActiveRequest(short requestType, String applicationName, String requestName, ActiveRequest parent) {
		this.requestType = requestType;
		this.applicationName = applicationName;
		this.requestName = requestName;
		this.parent = parent;
	}

	public short getRequestType() {
		return requestType;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getRequestName() {
		return requestName;
	}

	/**
	 * @param lockWait the lock this request now waits for
	 */
	public synchronized void setLockWait(LockWait lockWait) {
		this.lockWait = lockWait;
	}

	/**
	 * @return the lock this request waits for, or null
	 */
	public synchronized LockWait getLockWait() {
		return lockWait;
	}

	/**
	 * The lock this request waited for has been acquired.
	 */
	public synchronized void notWaitingForLock() {
		lockWait = null;
	}

	public synchronized void newLockAcquired(ObjectLocked locked) {
		heldLocks.add(locked);
	}

	public synchronized void lockNowFreed(ObjectLocked locked) {
		heldLocks.remove(locked);
	}

	/**
	 * @return an iterator over a copy of the locks this request holds (ObjectLocked)
	 */
	public synchronized Iterator getIteratorForHeldLocks() {
		return new ArrayList(heldLocks).iterator();
	}

	public String toString() {
		return "ActiveRequest[type=" + requestType + ", application=" + applicationName + ", request=" + requestName + "]";
	}
}
