/*
 * Signals that no classes are instrumented for lock analysis. It extends RemoteException, so it is
 * a checked exception that remote interface methods can declare. The no-argument constructor fixes
 * the message, and the class also implements NoLockInstrumentationExceptionIntf.
 */
package com.welnomex.probe.lock;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Thrown when no classes are instrumented for lock analysis.
 */
public class NoLockInstrumentationException extends RemoteException
  implements Serializable, NoLockInstrumentationExceptionIntf  {
  /**
   * Constant notice text carried with the class; nothing in this class reads it.
   */
  public static final String COPYRIGHT =
    "Licensed Materials - Property of Example Corp.\n\n" +
    "5724-L62\n\n" +
    "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n" +
    "@(#)66 1.5 ppe.probe/src/java/com/welnomex/probe/lock/NoLockInstrumentationException.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:21:05\n\n";

  /**
   * Creates a new NoLockInstrumentationException object.
   */
  public NoLockInstrumentationException() {
    // Callers cannot pass other text; no cause is attached.
    super("There are no classes instrumented for lock analysis");
  }


}
