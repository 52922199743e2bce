package com.welnomex.probe;

/**
 * The <code>IProbeControllerSecondaryDCManager</code> interface defines
 * methods for registering and deregistering
 * <code>IProbeInterestedParty</code> objects.
 */
public interface IProbeControllerSecondaryDCManager {
  /**
   * Standard COPYRIGHT string.
   */
  public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Corp\n\n"
            + "5724-L62\n\n"
            + "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"
            + "@(#)42 1.5 ppe.probe/src/java/com/welnomex/probe/IProbeControllerSecondaryDCManager.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:20:39\n\n";

  // -------------------------------------------------------------------------
  // Method Specifications
  // -------------------------------------------------------------------------

  /**
   * Register the receiver <code>IProbeInterestedParty</code>.
   * 
   * @param interestedParty an <tt>IProbeInterestedParty</tt> object
   */
  public void registerProbeInterestedParty(IProbeInterestedParty interestedParty);

  /**
   * Deregister the receiver <code>IProbeInterestedParty</code>.
   * 
   * @param interestedParty an <tt>IProbeInterestedParty</tt> object
   */
  public void deregisterProbeInterestedParty(IProbeInterestedParty interestedParty);

  /**
   * Answer the receiver's app server name.
   * 
   * @return the receiver's app server name
   */
  public String getAppServerName();

}
