/*
 * Signals that lock analysis data is not being collected. It extends RemoteException, so it is a
 * checked exception that remote interface methods can declare. The no-argument constructor fixes
 * the message, and the class also implements NoLockCollectionExceptionIntf.
 */
package com.welnomex.probe.lock;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Thrown when lock analysis data is not being collected.
 */
public class NoLockCollectionException
  extends RemoteException implements Serializable, NoLockCollectionExceptionIntf {
  /**
   * Constant notice text carried with the class; nothing in this class reads it.
   */
  public static final String COPYRIGHT =
    "Licensed Materials - Property of Example Corp.\n\n" +
    "5724-L62\n\n" +
    "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n" +
    "@(#)65 1.5 ppe.probe/src/java/com/welnomex/probe/lock/NoLockCollectionException.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:21:06\n\n";

  /**
   * Creates a new NoLockCollectionException object.
   */
  public NoLockCollectionException() {
    // The only detail is this fixed text, and no cause is attached.
    super("Lock analysis data is not being collected");
  }
}
