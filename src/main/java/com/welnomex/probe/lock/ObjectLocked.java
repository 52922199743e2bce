/*
 * Records one object's lock as held by a request. The constructor captures the owner's request
 * type, name and application, the method id and class, the acquisition time and the thread id, and
 * it holds the locked object only through a weak reference. A reentrancy count moves through the
 * increment and decrement calls. defineNewWaiter adds LockWait entries and links each one back to
 * this record. freed ends every waiter's contention, and getLockContentionInfo gathers their info
 * into a caller's set.
 */
package com.welnomex.probe.lock;

import com.welnomex.probe.ActiveRequest;
import com.welnomex.probe.ProbeServices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ObjectLocked {
  public  static final String COPYRIGHT =
    "Licensed Materials - Property of Example Corp.\n\n" +
    "5724-L62\n\n" +
    "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n" +
    "@(#)67 1.9 ppe.probe/src/java/com/welnomex/probe/lock/ObjectLocked.java, am_ppe.probe, itcam61_refresh, 20071106122007 4/11/07 18:42:49\n\n";
  public  static final String ID =
    "@(#)67 1.9 ppe.probe/src/java/com/welnomex/probe/lock/ObjectLocked.java, am_ppe.probe, itcam61_refresh, 20071106122007 4/11/07 18:42:49";
  public static final String MAINT = "@(#) 156048,PK43084";

  /**
   * Starts at 0, and both updaters return the new value: two increments and then one decrement
   * return 1.
   */
  private int lockedCount;
  /**
   * Once the object has been garbage collected, getOriginalLockObject returns null.
   */
  private WeakReference weakRefToOriginalObject;
  private ArrayList lockWaiters;
  private byte owningRequestType;
  private String owningRequestName;
  private String owningApplicationName;
  private int owningMethodId;
  /**
   * Field initializers run before the constructor body, so this is the creation time in epoch
   * milliseconds.
   */
  private long timeLockAcquired = System.currentTimeMillis();
  private int owningThreadId;
  // The class that owns the method under which the lock was acquired.
  private Class classOwningMethodId;

  // The request context object of the lock owner.
  private ActiveRequest activeRequest;

  /**
   * Creates a new ObjectLocked object.
   */
  protected ObjectLocked(
    Object newObject,
    int methodId,
    Class methodClass,
    ActiveRequest context) {
    // context must not be null. The request type is cast to byte, so only its low 8 bits are kept.
    this.owningRequestType = (byte) context.getRequestType();
    this.owningRequestName = context.getRequestName();
    this.owningApplicationName = context.getApplicationName();
    this.owningMethodId = methodId;
    this.activeRequest = context;
    this.classOwningMethodId = methodClass;
    this.lockWaiters = new ArrayList();

    this.weakRefToOriginalObject = new WeakReference(newObject);
    this.lockedCount = 0;
    ProbeServices ps = ProbeServices.getInstance();

    // When no ProbeServices instance exists, owningThreadId keeps its default of 0.
    if (ps != null)
      this.owningThreadId = ps.getCurrentThreadId();
  }

  protected int getOwningThreadId() {
    return this.owningThreadId;
  }

  protected Class getOwningClass() {
    return this.classOwningMethodId;
  }

  protected int getLockedCount() {
    return this.lockedCount;
  }

  protected int incrementLockedCount() {
    return ++this.lockedCount;
  }

  protected int decrementLockedCount() {
    return --this.lockedCount;
  }

  protected byte getOwningRequestType() {
    return this.owningRequestType;
  }

  protected String getOwningRequestName() {
    return this.owningRequestName;
  }

  protected String getOwningApplicationName() {
    return this.owningApplicationName;
  }

  protected int getOwningMethodId() {
    return this.owningMethodId;
  }

  protected void defineNewWaiter(LockWait waiter) {
    this.lockWaiters.add(waiter);
    // The back-link lets the waiter reach this record. A waiter added twice appears twice in the
    // list.
    waiter.setObjectLocked(this);
  }

  protected Object getOriginalLockObject() {
    return this.weakRefToOriginalObject.get();
  }

  /**
   * Returns true only when at least one waiter is registered, after writing a contention-end event
   * for each one. The list is left unchanged.
   */
  protected boolean freed() {
    boolean bReturn = false;
    if (this.lockWaiters.size() > 0) {
      for (int i = 0; i < this.lockWaiters.size(); i++) {
        LockWait nextWaiter = (LockWait) this.lockWaiters.get(i);
        nextWaiter.writeLockContentionEndEvent();
      }

      bReturn = true;
    }
    return bReturn;
  }

  /**
   * Returns the live list rather than a copy, so a caller's changes affect this record.
   */
  protected List getWaiters() {
    return this.lockWaiters;
  }

  /**
   * Adds each waiter's info to the set; equal entries collapse under the set's own equality rules.
   */
  protected void getLockContentionInfo(Set set) {

    for (int i = 0; i < this.lockWaiters.size(); i++) {
      LockWait nextLW = (LockWait) this.lockWaiters.get(i);
      set.add(nextLW.getLockContentionInfo());
    }
  }
}
