/*
 * Records one thread's wait on a lock held by another request and reports that wait. The
 * constructor captures the waiting request's type, name and application, plus the probe method id,
 * class, current thread id and start time. The start and end event writers each append an event to
 * LockAnalysisRuntime only when lock analysis is enabled and the waiting method's instrumented
 * class exists and is not filtered out. Each event pairs the waiter's method and thread with the
 * owner data held in the ObjectLocked. getLockContentionInfo builds a snapshot of owner, waiter
 * and elapsed wait through ProbeServices. The class manager and runtime are fetched once in the
 * static initializer and shared by every instance.
 */
package com.welnomex.probe.lock;

import com.welnomex.probe.ActiveRequest;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeServices;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.l3trace.ActiveRequestIntf;
import com.ibm.tivoli.itcam.dc.level3.IInstrumentedClass;
import com.ibm.tivoli.itcam.dc.level3.IInstrumentedClassManager;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class LockWait {
  public  static final String COPYRIGHT =
    "Licensed Materials - Property of Example Corp.\n\n" +
    "5724-L62\n\n" +
    "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
  public  static final String ID =
    "@(#)64 1.9 ppe.probe/src/java/com/welnomex/probe/lock/LockWait.java, am_ppe.probe, itcam61_refresh, 20071106122007 4/11/07 18:42:48";
  public static final String MAINT = "@(#) 154586,PK43084";

  private static final String TRACE_COMPONENT = "CYN.probe.lock.LockWait";
  private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

  /**
   * Read once when the class loads, so trace-level changes made later do not affect the calls this
   * flag guards.
   */
  private static boolean isMaxTracing = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);
  private ObjectLocked objectLocked;
  /**
   * Narrowed from the request type with a byte cast, so values outside -128..127 wrap.
   */
  private byte waitingRequestType;
  private String waitingRequestName;
  private String waitingApplicationName;
  /**
   * May be replaced by its alias id each time an event is written, and later lookups then use the
   * aliased id.
   */
  private int waitingMethodId;
  private Class waitingClass;
  /**
   * Set in the constructor and reset by the start event. getLockContentionInfo subtracts it from
   * the current time: a wait started at 1000 ms and queried at 1250 ms reports 250.
   */
  private long timeWaitStarted;
  /**
   * Stays 0 when ProbeServices was null at construction.
   */
  private int waitingThreadId;
  // The request context object for this waiter.
  private ActiveRequestIntf activeRequest;
  // The class manager object.
  private static IInstrumentedClassManager instrumentedClassManager;
  private static LockAnalysisRuntime lockRuntime;
  // The probeservices object.
  private static ProbeServices ps = ProbeServices.getInstance();

  static {
    final String METHOD = "static initializer";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
      TRC_LOGGER.entry(LogLevel.DEBUG_MIN, LockWait.class, METHOD);
    }
    // The probe controller must be available when this class first loads. A null controller makes
    // the next call throw inside the initializer, and the class then fails to load.
    ProbeController pc = ProbeSystem.getProbeController();
    instrumentedClassManager = pc.getInstrumentedClassManager();
    lockRuntime = LockAnalysisRuntime.getLockAnalysisRuntime();

    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
      TRC_LOGGER.exit(LogLevel.DEBUG_MIN, LockWait.class, METHOD);
    }
  }

  /**
   * The request is read immediately for its type, name and application, so it must not be null.
   * The reference itself is also kept.
   */
  protected LockWait(ObjectLocked locked, int probeMethodId, Class probeClass, ActiveRequest request) {
    final String METHOD = "LockWait(ObjectLocked objectLocked, int waitingMethodId, Class waitingClass, ActiveRequestIntf activeRequest)";

    if (isMaxTracing) {
      TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[]{locked, new Integer(probeMethodId), probeClass, request});
    }
    this.objectLocked = locked;
    this.waitingRequestType = (byte) request.getRequestType();
    this.waitingRequestName = request.getRequestName();
    this.waitingApplicationName = request.getApplicationName();
    this.activeRequest = request;

    this.waitingMethodId = probeMethodId;
    this.waitingClass = probeClass;
    this.timeWaitStarted = System.currentTimeMillis();

    if (ps != null)
      this.waitingThreadId = ps.getCurrentThreadId();

    if (isMaxTracing) {
      TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
    }
  }

  protected ObjectLocked getObjectLocked() {
    return this.objectLocked;
  }

  protected int getWaitingThreadId() {
    return this.waitingThreadId;
  }

  /**
   * Lets the waiter point at a different lock record. Both event writers and getLockContentionInfo
   * read objectLocked at call time, so they pick up the new one.
   */
  protected void setObjectLocked(ObjectLocked newLockedObject) {
    this.objectLocked = newLockedObject;
  }

  protected boolean writeLockContentionStartEvent() {
    final String METHOD = "writeLockContentionStartEvent()";

    if (isMaxTracing) {
      TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD);
    }
    boolean bReturn = false;

    /* Reset the time to the time from when we started to wait.
     */
    timeWaitStarted = System.currentTimeMillis();

    // When lock analysis is disabled, nothing is appended and the method returns false.
    if (lockRuntime.enabled) {
      // Get the instrumented class object
      IInstrumentedClass theClass =
        instrumentedClassManager.getInstrumentedClassForMethodId(
          this.waitingMethodId,
          this.waitingClass);

      if ((theClass != null) && !theClass.isFilteredOut()) {
        // The alias overwrites the stored id, so the end event and getLockContentionInfo look up
        // the class with the aliased id.
        this.waitingMethodId = theClass.getAliasMethodId(this.waitingMethodId);
        // The result is whatever appendEvent reports. The type name comes from the original lock
        // object, so objectLocked and its original object must be non-null here.
        bReturn = LockAnalysisRuntime.appendEvent(
          LockAnalysisRuntime.START_LOCK_CONTENTION,
          this.objectLocked.getOriginalLockObject().getClass().getName(),
          this.waitingMethodId,
          this.objectLocked.getOwningRequestType(),
          this.objectLocked.getOwningRequestName(),
          this.objectLocked.getOwningApplicationName(),
          this.objectLocked.getOwningMethodId(),
          waitingThreadId);
      }
    } // end if (lockRuntime.enabled)

    if (isMaxTracing) {
      TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, bReturn);
    }

    return bReturn;
  }

  protected boolean writeLockContentionEndEvent() {
    final String METHOD = "writeLockContentionEndEvent()";

    if (isMaxTracing) {
      TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD);
    }

    boolean bReturn = false;

    // Mirrors the start event but does not reset timeWaitStarted, so the elapsed time still counts
    // from the start event or the constructor.
    if (lockRuntime.enabled) {
      // get the instrumented class object
      IInstrumentedClass theClass =
        instrumentedClassManager.getInstrumentedClassForMethodId(
          this.waitingMethodId,
          this.waitingClass);

      if ((theClass != null) && !theClass.isFilteredOut()) {
        this.waitingMethodId = theClass.getAliasMethodId(this.waitingMethodId);
        bReturn = LockAnalysisRuntime.appendEvent(
          LockAnalysisRuntime.END_LOCK_CONTENTION,
          this.objectLocked.getOriginalLockObject().getClass().getName(),
          this.waitingMethodId,
          this.objectLocked.getOwningRequestType(),
          this.objectLocked.getOwningRequestName(),
          this.objectLocked.getOwningApplicationName(),
          this.objectLocked.getOwningMethodId(),
          waitingThreadId);
      }
    } // end if (lockRuntime.enabled)

    if (isMaxTracing) {
      TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, bReturn);
    }

    return bReturn;
  }

  /**
   * Returns null when ProbeServices is null or when either instrumented-class lookup returns null.
   * The owner is resolved from the ObjectLocked's owning method id and class; the waiter from the
   * current, possibly aliased, waitingMethodId.
   */
  public Object getLockContentionInfo() {
    final String METHOD = "getLockContentionInfo()";

    if (isMaxTracing) {
      TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD);
    }
    Object returnObject = null;

    if (ps != null) {
      IInstrumentedClass owningClass = instrumentedClassManager.getInstrumentedClassForMethodId(this.objectLocked.getOwningMethodId(), this.objectLocked.getOwningClass());

      if (owningClass != null) {
        String OwningClassName = owningClass.getName();
        String OwningMethod = owningClass.getNameOfMethod(this.objectLocked.getOwningMethodId());

        IInstrumentedClass waitingIClass = instrumentedClassManager.getInstrumentedClassForMethodId(waitingMethodId, this.waitingClass);

        if (waitingIClass != null) {
          String WaitingClassName = waitingIClass.getName();
          String WaitingMethod;
          WaitingMethod = waitingIClass.getNameOfMethod(waitingMethodId);

          // The wait duration is computed at call time, so repeated calls report growing values
          // while the wait lasts.
          LockContentionInfoImpl impl = new LockContentionInfoImpl(
            this.objectLocked.getOriginalLockObject().getClass().getName(),
            this.objectLocked.getOwningRequestType(),
            this.objectLocked.getOwningRequestName(),
            this.objectLocked.getOwningApplicationName(),
            OwningClassName,
            OwningMethod,
            this.waitingRequestType,
            this.waitingRequestName,
            this.waitingApplicationName,
            WaitingClassName,
            WaitingMethod,
            System.currentTimeMillis() - this.timeWaitStarted);

          // ProbeServices builds the returned object from the impl, and this method passes it back
          // unchanged as an Object.
          returnObject = ps.createLockContentionInfo(impl);
        }
      }
    } // end if (ps != null)
    if (isMaxTracing) {
      TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, returnObject);
    }

    return returnObject;
  }
}
