package com.welnomex.probe.lock;

public class LockContentionInfoImpl implements java.io.Serializable {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + 
			"\n" + 
			"5724-L62\n" + 
			"\n" + 
			"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" + 
			"\n" + 
			"US Government Users Restricted Rights - Use, duplication or\n" + 
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" + 
			"\n" +
			"@(#)63 1.6 ppe.probe/src/java/com/welnomex/probe/lock/LockContentionInfoImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:21:08\n"+
	"\n";

	/**
	 * The type of object being locked
	 */
	private String lockedObjectClassName;

	/**
	 * The type of request which owns (has locked) the lock request
	 */
	private int owningRequestType;

	/**
	 * The name of the request which owns the lock request
	 */
	private String owningRequestName;

	/**
	 * The name of the application for the request which owns the lock request
	 */
	private String owningApplicationName;

	/**
	 * The class name for the current method of the request which owns the lock.
	 */
	private String lockOwnerClassName;

	/**
	 * The method currently executing for the request which owns the lock
	 */
	private String lockOwnerMethodName;

	/**
	 * The type of request which is attempting to lock the lock request
	 */
	private int waitingRequestType;

	/**
	 * The name of the request which is attempting to lock the lock
	 */
	private String waitingRequestName;

	/**
	 * The name of the application of the request which is attempting to lock the
	 * lock
	 */
	private String waitingApplicationName;

	/**
	 * The class name of the object of the request which is attempting to lock the
	 * lock
	 */
	private String waitingClassName;

	/**
	 * The waiting request name in this class in which the waiting request is
	 * attempting to lock an object
	 */
	private String waitingMethodName;

	/**
	 * The time the waiting request has been waiting.
	 */
	private long waitingTime;

	protected LockContentionInfoImpl(String lockedObjectClassName, int owningRequestType, String owningRequestName,
			String owningApplicationName, String lockOwnerClassName, String lockOwnerMethodName, int waitingRequestType,
			String waitingRequestName, String waitingApplicationName, String waitingClassName,
			String waitingMethodName, long waitingTime) {
		this.lockedObjectClassName = lockedObjectClassName;
		this.owningRequestType = owningRequestType;
		this.owningRequestName = owningRequestName;
		this.owningApplicationName = owningApplicationName;
		this.lockOwnerClassName = lockOwnerClassName;
		this.lockOwnerMethodName = lockOwnerMethodName;
		this.waitingRequestType = waitingRequestType;
		this.waitingRequestName = waitingRequestName;
		this.waitingApplicationName = waitingApplicationName;
		this.waitingClassName = waitingClassName;
		this.waitingMethodName = waitingMethodName;
		this.waitingTime = waitingTime;
	}

	public String getLockedObjectClassName() {
		return lockedObjectClassName;
	}

	public int getOwningRequestType() {
		return owningRequestType;
	}

	public String getOwningRequestName() {
		return owningRequestName;
	}

	public String getOwningApplicationName() {
		return owningApplicationName;
	}

	public String getLockOwnerClassName() {
		return lockOwnerClassName;
	}

	public String getLockOwnerMethodName() {
		return lockOwnerMethodName;
	}

	public int getWaitingRequestType() {
		return waitingRequestType;
	}

	public String getWaitingRequestName() {
		return waitingRequestName;
	}

	public String getWaitingApplicationName() {
		return waitingApplicationName;
	}

	public String getWaitingClassName() {
		return waitingClassName;
	}

	public String getWaitingMethodName() {
		return waitingMethodName;
	}

	public long getWaitingTime() {
		return waitingTime;
	}
}
