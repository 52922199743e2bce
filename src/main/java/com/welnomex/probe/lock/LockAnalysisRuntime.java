package com.welnomex.probe.lock;

import com.welnomex.probe.ActiveRequest;
import com.welnomex.probe.ThreadManager;
import com.ibm.tivoli.itcam.dc.level3.IInstrumentedClass;
import com.ibm.tivoli.itcam.dc.level3.IInstrumentedClassManager;
import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManager;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.rmi.RemoteException;
import java.util.Set;

/**
 * Runtime to handle lock events. One instance of LockAnalysisRuntime is created
 * as a singleton controlling object. It is created in a factory method.
 */
public class LockAnalysisRuntime {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + "\n" + "5724-L62\n" + "\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" + "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final String ID = "@(#)62 1.10 ppe.probe/src/java/com/welnomex/probe/lock/LockAnalysisRuntime.java, am_ppe.probe, itcam61_refresh, 20071106122007 4/11/07 18:42:47"; //$NON-NLS-1$

	public static final String MAINT = "@(#) 154586,PK43084"; //$NON-NLS-1$

	/* Trace stuff */
	private static final String TRACE_COMPONENT = "CYN.probe.lock.LockAnalysisRuntime"; //$NON-NLS-1$

	/**
	 * Global logging utility
	 */
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

	private static boolean isMaxTracing = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);

	private static final byte CALLBACK_TYPE_LOCK_BEING_ACQUIRED = 1;

	private static final byte CALLBACK_TYPE_LOCK_JUST_ACQUIRED = 2;

	private static final byte CALLBACK_TYPE_LOCK_JUST_RELEASED = 3;

	// These constants identify the types of data being produced in the
	// XXXX_LOCK_YYYYYY events.

	/**
	 * Type of data produced when a thread is trying to obtain a lock
	 */
	public static final byte START_LOCK_ACQUISITION = (byte) 1;

	/**
	 * Type of data produced when a thread uses obtains a lock
	 */
	public static final byte END_LOCK_ACQUISITION = (byte) 2;

	/**
	 * Type of data produced when a thread waits on another thread that inturn
	 * owns a lock
	 */
	public static final byte START_LOCK_CONTENTION = (byte) 3;

	/**
	 * Type of data produced when a thread that is waiting for a lock finds that
	 * the lock is now available
	 */
	public static final byte END_LOCK_CONTENTION = (byte) 4;

	/**
	 * Type of data produced when a thread is trying to release a lock
	 */
	public static final byte START_LOCK_RELEASE = (byte) 5;

	/**
	 * Type of data produced when a thread use releases a lock
	 */
	public static final byte END_LOCK_RELEASE = (byte) 6;

	/**
	 * Do not collect locking data
	 */
	public static final int LOCK_COLLECTION_NONE = 0;

	/**
	 * Low level of locking data collection
	 */
	public static final int lOCK_COLLECTION_LOW = 1;

	/**
	 * Collect lock contention data attributed to requests
	 */
	public static final int LOCK_COLLECTION_HIGH = 2;

	/**
	 * The single instance of LockAnalysisRuntime in this jvm
	 */
	private static LockAnalysisRuntime theOneAndOnly = null;

	/**
	 * Reference to the aspect manager
	 */
	private IAspectManager aspectMgr;

	private static int monitorContentionFlag;

	private ObjectLockedPool lockPool;

	boolean enabled;

	/**
	 * Has the Lock aspect family been found registered?
	 */
	private boolean lockAspectsAreRegistered = false;

	private LockAnalysisRuntime() {
		final String METHOD = "LockAnalysisRuntime()"; //$NON-NLS-1$

		if (LockAnalysisRuntime.TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
			LockAnalysisRuntime.TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD);
		lockPool = new ObjectLockedPool();

		// Get aspect manager
		aspectMgr = AspectManager.getInstance();
		if (LockAnalysisRuntime.TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
			LockAnalysisRuntime.TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD);
	}

	/**
	 * Factory method to return the one and only lock analysis runtime. Not
	 * synchronized.
	 * 
	 * @return The Lock analysis runtime object
	 */
	public static LockAnalysisRuntime getLockAnalysisRuntime() {
		if (theOneAndOnly == null) {
			theOneAndOnly = new LockAnalysisRuntime();
		}
		return theOneAndOnly;
	}

	/**
	 * Log a request attempting to acquire a lock on an object.
	 * 
	 * @param lockingClass
	 *                the class which provided this method
	 * @param methodId
	 *                the methodId if the method being used for the synchronized
	 *                block
	 * @param lockObject
	 *                the object on which the lock is to be acquired.
	 * @param instrumentedClassManager
	 *                the class manager in this processing context
	 */
	public void recordBeforeMonitorEnter(Class lockingClass, int methodId, Object lockObject,
			IInstrumentedClassManager instrumentedClassManager) {
		final String METHOD = "recordBeforeMonitorEnter(Class lockingClass, int methodId," //$NON-NLS-1$
				+ " Object lockObject, IInstrumentedClassManager instrumentedClassManager)"; //$NON-NLS-1$
		if (LockAnalysisRuntime.isMaxTracing)
			LockAnalysisRuntime.TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] { lockingClass,
					new Integer(methodId), lockObject, instrumentedClassManager });

		// only process the event if this class was enabled
		if (enabled) {
			IInstrumentedClass theClass = instrumentedClassManager.getInstrumentedClassForMethodId(methodId, lockingClass);
			// only process event if it is not a filtered out class
			if (theClass != null && !theClass.isFilteredOut()) {
				appendEvent(LockAnalysisRuntime.CALLBACK_TYPE_LOCK_BEING_ACQUIRED, lockObject.getClass().getName(), theClass
						.getAliasMethodId(methodId), (byte) 0, null, null, 0, 0);

				if (monitorContentionFlag == LockAnalysisRuntime.LOCK_COLLECTION_HIGH) {
					// get the current active request on this thread
					ActiveRequest activeRequest = ThreadManager.getCurrentActiveRequest();
					if (activeRequest != null) {
						synchronized (lockPool) {
							LockWait waitObject = lockPool.determineIfLockAvailable(lockObject, methodId, lockingClass,
									activeRequest);
							if (waitObject != null) {
								waitObject.writeLockContentionStartEvent();
								activeRequest.setLockWait(waitObject);
							}// else, the lock is available, so no contention
						}
					}
				}
			}
		}

		if (LockAnalysisRuntime.isMaxTracing)
			LockAnalysisRuntime.TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}

	/**
	 * Log acquiring a lock on an object.
	 * 
	 * @param lockingClass
	 *                the class which provided this method
	 * @param methodId
	 *                the methodId if the method being used for the synchronized
	 *                block
	 * @param lockObject
	 *                the object on which the lock is to be acquired.
	 * @param instrumentedClassManager
	 *                the class manager in this processing context
	 */
	public void recordAfterMonitorEnter(Class lockingClass, int methodId, Object lockObject,
			IInstrumentedClassManager instrumentedClassManager) {
		final String METHOD = "recordAfterMonitorEnter(Class lockingClass, int methodId," //$NON-NLS-1$
				+ " Object lockObject, IInstrumentedClassManager instrumentedClassManager)"; //$NON-NLS-1$
		if (LockAnalysisRuntime.isMaxTracing)
			LockAnalysisRuntime.TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] { lockingClass,
					new Integer(methodId), lockObject, instrumentedClassManager });

		// only process the event if this class was enabled
		if (enabled) {
			IInstrumentedClass theClass = instrumentedClassManager.getInstrumentedClassForMethodId(methodId, lockingClass);
			// only process event if it is not a filtered out class
			if (theClass != null && !theClass.isFilteredOut()) {
				appendEvent(LockAnalysisRuntime.CALLBACK_TYPE_LOCK_JUST_ACQUIRED, lockObject.getClass().getName(), theClass
						.getAliasMethodId(methodId), (byte) 0, null, null, 0, 0);

				if (monitorContentionFlag == LockAnalysisRuntime.LOCK_COLLECTION_HIGH) {
					ActiveRequest activeRequest = ThreadManager.getCurrentActiveRequest();
					if (activeRequest != null) {
						// this request was just acquired, not waiting for it
						// any longer
						activeRequest.notWaitingForLock();
						ObjectLocked objectLocked = lockPool.defineLockedObject(lockObject, methodId, lockingClass,
								activeRequest);
						// only tell active request object when it is the first
						// lock by this request
						if (objectLocked != null && objectLocked.getLockedCount() == 1) {
							activeRequest.newLockAcquired(objectLocked);
						}
					}
				}
			}
		}

		if (LockAnalysisRuntime.isMaxTracing)
			LockAnalysisRuntime.TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}

	/**
	 * Log a request attempting to release a lock on an object.
	 * 
	 * @param lockingClass
	 *                the class which provided this method
	 * @param methodId
	 *                the methodId if the method being used for the synchronized
	 *                block
	 * @param lockObject
	 *                the object on which the lock is to be released.
	 * @param instrumentedClassManager
	 *                the class manager in this processing context
	 */
	public void recordBeforeMonitorExit(Class lockingClass, int methodId, Object lockObject,
			IInstrumentedClassManager instrumentedClassManager) {
		final String METHOD = "recordBeforeMonitorExit(Class lockingClass, int methodId,"
				+ " Object lockObject, IInstrumentedClassManager instrumentedClassManager)"; //$NON-NLS-1$
		if (LockAnalysisRuntime.isMaxTracing)
			LockAnalysisRuntime.TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] { lockingClass,
					new Integer(methodId), lockObject, instrumentedClassManager });

		// only process the event if this class was enabled
		if (enabled) {
			IInstrumentedClass theClass = instrumentedClassManager.getInstrumentedClassForMethodId(methodId, lockingClass);
			// only process event if it is not a filtered out class
			if (theClass != null && !theClass.isFilteredOut()) {

				appendEvent(LockAnalysisRuntime.START_LOCK_RELEASE, lockObject.getClass().getName(), theClass
						.getAliasMethodId(methodId), (byte) 0, null, null, 0, 0);
				
				if (monitorContentionFlag == LockAnalysisRuntime.LOCK_COLLECTION_HIGH) {
					ActiveRequest activeRequest = ThreadManager.getCurrentActiveRequest();
					if (activeRequest != null) {
						synchronized (lockPool) {
							// the locked object control block tracks lock
							// re-entrancy and detects the last lock free
							ObjectLocked objectLocked = lockPool.lockIsNowFree(lockObject);
							// active request is only told about lock freed when
							// the lock is really freed, not just one reentrant
							// lock
							if (objectLocked != null && objectLocked.getLockedCount() == 0) {
								activeRequest.lockNowFreed(objectLocked);
							}
						}
					}
				}
			}
		}

		if (LockAnalysisRuntime.isMaxTracing)
			LockAnalysisRuntime.TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}

	/**
	 * Log releasing a lock on an object.
	 * 
	 * @param lockingClass
	 *                the class which provided this method
	 * @param methodId
	 *                the methodId if the method being used for the synchronized
	 *                block
	 * @param lockObject
	 *                the object on which the lock was released.
	 * @param instrumentedClassManager
	 *                the class manager in this processing context
	 */
	public void recordAfterMonitorExit(Class lockingClass, int methodId, Object lockObject,
			IInstrumentedClassManager instrumentedClassManager) {
		final String METHOD = "recordAfterMonitorExit(Class lockingClass, int methodId,"
				+ " Object lockObject, IInstrumentedClassManager instrumentedClassManager)"; //$NON-NLS-1$
		if (LockAnalysisRuntime.isMaxTracing)
			LockAnalysisRuntime.TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] { lockingClass,
					new Integer(methodId), lockObject, instrumentedClassManager });

		// only process the event if this class was enabled
		if (enabled) {
			IInstrumentedClass theClass = instrumentedClassManager.getInstrumentedClassForMethodId(methodId, lockingClass);
			// only process event if it is not a filtered out class
			if (theClass != null && !theClass.isFilteredOut()) {
				appendEvent(LockAnalysisRuntime.END_LOCK_RELEASE, lockObject.getClass().getName(), theClass
						.getAliasMethodId(methodId), (byte) 0, null, null, 0, 0);
			}
		}

		if (LockAnalysisRuntime.isMaxTracing)
			LockAnalysisRuntime.TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}

	/**
	 * Get the contention collection flag
	 * 
	 * @return the value of the flag
	 */
	public static int getMonitorContentionFlag() {
		return monitorContentionFlag;
	}

	/**
	 * Set the contention collection flag
	 * 
	 * @param newMonitorContentionFlag
	 *                new value of the flag
	 */
	public static void setMonitorContentionFlag(int newMonitorContentionFlag) {
		LockAnalysisRuntime.monitorContentionFlag = newMonitorContentionFlag;
	}

	/**
	 * send this lock event to the native layer
	 * 
	 * @param eventType
	 *                event type according to the lock event constants
	 * @param lockedObjectClass
	 *                class name of the object being locked
	 * @param aliasMethodId
	 *                alias id of the method doing the locking
	 * @param requestingRequestType
	 *                type of the requesting request
	 * @param requestingApplicationName
	 *                name of the application executing the requesting request
	 * @param requestingClassName
	 *                name of the class doing the locking
	 * @param requestingMethodName
	 *                identifier of the method doing the locking
	 * @param blockingTime
	 *                time the thread was blocked
	 * @return result of the native call
	 */
	protected static native boolean appendEvent(byte eventType, String lockedObjectClass, int aliasMethodId,
			byte requestingRequestType, String requestingApplicationName, String requestingClassName,
			int requestingMethodName, int blockingTime);

	/**
	 * Return the Set of contention information objects for all locks that this
	 * thread (indicated by the input parameter) owns and has contention for
	 * 
	 * @param threadId
	 *                the thread whose locks you want contention information for
	 * @return the Set of contention information objects
	 * 
	 * @throws RemoteException
	 *                 declared for remote callers
	 */
	public Set getContentionCaused(int threadId) throws RemoteException {
		final String METHOD = "getContentionCaused(int threadId)"; //$NON-NLS-1$
		if (LockAnalysisRuntime.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			LockAnalysisRuntime.TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(threadId));

		if (!lockAspectsAreRegistered) {
			if (!aspectMgr.isAspectRegisteredInFamily("Lock")) //$NON-NLS-1$
			{
				throw new NoLockInstrumentationException();
			}
			lockAspectsAreRegistered = true;
		}
		
		// is anyone collecting locking data
		if (monitorContentionFlag == LOCK_COLLECTION_NONE) {
			throw new NoLockCollectionException();
		}

		Set returnSet = lockPool.getContentionCaused(threadId);

		if (LockAnalysisRuntime.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			LockAnalysisRuntime.TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, returnSet);
		return returnSet;
	}

	/**
	 * return all the contention this thread has which is waiting on a lock
	 * owned by some other thread
	 * 
	 * @param threadId
	 *                the thread you want contention information for
	 * @return a Set of contention information objects
	 * @throws RemoteException
	 *                 declared for remote callers
	 */
	public Set getLockWaitingFor(int threadId) throws RemoteException {
		final String METHOD = "getLockWaitingFor(int threadId)"; //$NON-NLS-1$
		if (LockAnalysisRuntime.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			LockAnalysisRuntime.TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(threadId));

		if (!lockAspectsAreRegistered) {
			if (!aspectMgr.isAspectRegisteredInFamily("Lock")) //$NON-NLS-1$
			{
				throw new NoLockInstrumentationException();
			}
			lockAspectsAreRegistered = true;
		}
		
		// is anyone collecting locking data
		if (monitorContentionFlag == LOCK_COLLECTION_NONE) {
			throw new NoLockCollectionException();
		}

		Set returnSet = lockPool.getLockWaitingFor(threadId);

		if (LockAnalysisRuntime.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			LockAnalysisRuntime.TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, returnSet);
		return returnSet;
	}
	
	/**
	 * Set contention monitoring enablement
	 * 
	 * @param enabled
	 *                monitor contention
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			monitorContentionFlag = LockAnalysisRuntime.LOCK_COLLECTION_HIGH;
		} else {
			monitorContentionFlag = LockAnalysisRuntime.LOCK_COLLECTION_NONE;
		}
	}
}
