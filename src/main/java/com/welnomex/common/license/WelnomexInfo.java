/*
 * Gives callers the vendor name as a fixed string.
 */
package com.welnomex.common.license;

/**
 * Provides the vendor name through getVendorName().
 */

public
class WelnomexInfo { 

  public static final String COPYRIGHT="Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)52 1.6 ppe.probe/src/java/com/welnomex/common/license/WelnomexInfo.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:21:32\n\n";

  /**
   * Returns the same literal on every call and keeps no state, so any instance gives the same
   * result.
   */
  public String getVendorName() {
    return "cyaneald";
  }

}
