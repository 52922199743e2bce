package com.welnomex.probe;

/**
 * The <code>IMultipleInterestedPartyCaller</code> interface defines
 * the protocol that should be implemented by a concrete class
 * that is handed multiple <code>IProbeInterestedParty</code>
 * objects one at a time.
 */
public interface IMultipleInterestedPartyCaller {
  /**
   * Standard COPYRIGHT string.
   */
  public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Corp\n\n"
            + "5724-L62\n\n"
            + "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"
            + "@(#)65 1.5 ppe.probe/src/java/com/welnomex/probe/IMultipleInterestedPartyCaller.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:20:41\n\n";

  // -------------------------------------------------------------------------
  // Method Specifications
  // -------------------------------------------------------------------------

  /**
   * Notifies the receiver of the next installed interested party.
   * The receiver can perform any functionality that it deems
   * necessary.
   * 
   * @param interestedParty the <tt>IProbeInterestedParty</tt> object
   */
  public void nextInterestedParty(IProbeInterestedParty interestedParty);

}
