/*
 * Wraps a license toolkit so the rest of the program can ask for a license and read its status. A
 * static initializer creates one toolkit per class load, writing its trace and message files under
 * the current common directory. If that step fails, the toolkit stays null. getITLMLicense sends a
 * basic license request with the fixed product and version IDs plus a feature ID, and returns null
 * when there is no toolkit or the request throws. run, used when an instance is started as a
 * Thread, stores the default-feature license in a static field and traces its status through
 * getLicenseStatusMsg.
 */
package com.welnomex.common.license;

import com.ibm.it.rome.xslm.Exceptions.ITLMException;
import com.ibm.it.rome.xslm.ITLMApplicationLicense;
import com.ibm.it.rome.xslm.ITLMApplicationToolkit;
import com.ibm.it.rome.xslm.ITLMConstants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.itcam.toolkit.util.logging.TivoliCommonDir;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;

/**
 * <b>Responsibility</b><br>
 * license management utility class
 */
public class ITLMUtil extends Thread {

  public static final String COPYRIGHT="Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)33 1.2.1.8 ppe.probe/src/java/com/welnomex/common/license/ITLMUtil.java, am_ppe.probe, itcam61_refresh, 20071106122007 8/6/07 17:25:48\n\n";

	public static final String ID = "@(#)33   1.2.1.8   ppe.probe/src/java/com/welnomex/common/license/ITLMUtil.java, am_ppe.probe, itcam61_refresh, 20071106122007 8/6/07 17:25:48\n";
	
  public static final String MAINT = "@(#) 157124[PK27084]";
  
  public static final String MSGS_COMPONENT = "CYN.msg.installer_common";
  public static final String TRACE_COMPONENT = "CYN.trc.installer_common";
  public static final String MSGS = "com.ibm.tivoli.installer_common.resource.InstallerLogMessages";
  private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(MSGS_COMPONENT, MSGS);
  private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

  /**
   * Set only by the static initializer and null if it failed; getITLMLicense checks it before
   * every request.
   */
  private static ITLMApplicationToolkit toolkit;
  /**
   * These relative paths are joined to the base directory with File.separator.
   */
  private static final String ITLM_TRACE = "CYN" + "/itlm.trace";
  private static final String ITLM_MSG = "CYN" + "/itlm.log";
  
  /**
   * Written by run() and shared by all instances because it is static, so the latest run
   * overwrites earlier results.
   */
  private static ITLMApplicationLicense itcamLicense;

  // product ITLM fields
  public static final byte[] ITCAMfJ2EE_PRODUCT_ID = { (byte)0xF5, (byte)0xF7, (byte)0xF2, (byte)0xF4, (byte)0xD3, (byte)0xF6, (byte)0xF2, (byte)0x40 };
  /**
   * The product and version IDs are sent unchanged with every license request.
   */
  public static final byte[] ITCAMfJ2EE_VERSION_ID = { (byte)0xF6, (byte)0x4B, (byte)0xF0, (byte)0x40, (byte)0x40, (byte)0x40, (byte)0x40, (byte)0x40 };
  /**
   * Used as the default feature by the no-argument getITLMLicense().
   */
  public static final byte[] ITCAMfJ2EE_FEATURE_ID = { (byte)0xC3, (byte)0xC9, (byte)0xF6, (byte)0xC1, (byte)0xE8, (byte)0xC9, (byte)0xC0, (byte)0xC8 }; 
  
  static {
    // Catching Throwable keeps class loading from failing, since an exception escaping a static
    // initializer would surface as ExceptionInInitializerError. The cost is a null toolkit, so
    // every later license request returns null.
    try {
      String traceFile = TivoliCommonDir.getCurrent();
        String log_base_dir = traceFile;
        // For example, a base directory of /var/logs gives /var/logs/CYN/itlm.trace on Unix.
        String itlm_trace = log_base_dir + File.separator + ITLM_TRACE;
        String itlm_msg = log_base_dir + File.separator + ITLM_MSG;
        
        int versionID = 3000;
      
    	  TRC_LOGGER.log(LogLevel.INFO, ITLMUtil.class.getName(), "static", "Getting ITLMTookit instance.");
        toolkit = ITLMApplicationToolkit.getInstance(itlm_trace, itlm_msg, versionID);
    	  TRC_LOGGER.log(LogLevel.INFO, ITLMUtil.class.getName(), "static", "Got instance of ITLM toolkit.");

    } catch ( Throwable t ) {
      // The error goes to standard output and to the trace log; the full Throwable is traced only
      // at DEBUG_MIN.
      System.out.println("Error getting toolkit"+t);
  	  TRC_LOGGER.log(LogLevel.ERROR, ITLMUtil.class.getName(), "static", "Error getting ITLM Application Tookit.");
  	  TRC_LOGGER.log(LogLevel.DEBUG_MIN, ITLMUtil.class.getName(), "static", t);
    }
  }
  
  /**
   * Requests the default-feature license once, stores it in itcamLicense and traces either the
   * failure or the status name. It does not return the result, so callers must read the trace.
   */
  public void run() {
    final String METHOD = "run()"; 
    final String CLASS = ITLMUtil.class.getName();
    try {
  	  TRC_LOGGER.log(LogLevel.INFO, ITLMUtil.class.getName(), METHOD, "getting ITLM License");
      itcamLicense = ITLMUtil.getITLMLicense();
      if (itcamLicense == null) {
        TRC_LOGGER.log(LogLevel.INFO, CLASS, METHOD, "Could not obtain ITLM License");
      } else {
        TRC_LOGGER.log(LogLevel.INFO, CLASS, METHOD, "Obtained ITLM License");
          int status = itcamLicense.getStatus();
          String statusMsg = ITLMUtil.getLicenseStatusMsg(status);
          TRC_LOGGER.log(LogLevel.INFO, CLASS, METHOD, "ITLM License status = " + statusMsg);
      }
    } catch (Exception ex) {
      // Exceptions are traced and not rethrown, so the thread ends normally; Errors are not caught
      // here.
      TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, ex);
    }
  }

  /**
   * Obtain the ITLM license for the default feature.
   * @return the ITLMApplicationLicense object associated with the license info
   */
  public static ITLMApplicationLicense getITLMLicense( ) {
    // Delegates with the default feature ID, so it has the same null results as the overload.
    return getITLMLicense( ITCAMfJ2EE_FEATURE_ID );
  }

  /**
   * Obtain the ITLM license for the given feature.
   * @return the ITLMApplicationLicense object associated with the license info, or null
   */
  public static ITLMApplicationLicense getITLMLicense( byte[] featureID ) {
    // Returns null in two cases: when the toolkit was never created, or when requestBasicLicense
    // throws ITLMException. Callers must check for null.
    final String METHOD = "getITLMLicense(byte[] featureID)";
    ITLMApplicationLicense license = null;
    // Checking the level first avoids building the entry trace record when DEBUG_MAX tracing is
    // off.
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX) ) {
      TRC_LOGGER.entry(LogLevel.DEBUG_MAX, ITLMUtil.class.getName(), METHOD);
    }
    if ( toolkit != null ) {
      try {
        // The publisher ID comes from the toolkit constants, and the final argument is passed as
        // null.
        license = toolkit.requestBasicLicense(ITLMConstants.IBM_PUBLISHER_UUID, // the publisher ID
                        ITCAMfJ2EE_PRODUCT_ID,
                        ITCAMfJ2EE_VERSION_ID,
                        featureID,
                        null);
      } catch (ITLMException itlme) {
            // The exception is reported and swallowed, so the caller only sees a null license.
            System.out.println("Error while requesting a license"+itlme);
          TRC_LOGGER.log(LogLevel.ERROR, ITLMUtil.class.getName(), METHOD, itlme.getMessage());
          TRC_LOGGER.exception(LogLevel.DEBUG_MIN, ITLMUtil.class.getName(), METHOD, itlme);
      } 
    }
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX) ) {
      TRC_LOGGER.exit(LogLevel.DEBUG_MAX, ITLMUtil.class.getName(), METHOD);
    }
    return license;
  }

  /**
   * Turns a numeric status into its name by comparing it against a chain of constants; a code that
   * matches none returns "UNKNOWN". For example, 65544 gives "ITLM_NO_VALID_LICENSE", 0 gives
   * "ITLM_OK" and 42 gives "UNKNOWN".
   */
  public static String getLicenseStatusMsg(int status) {
    final String METHOD = "getLicenseStatusMsg(int status)";
    String statusMsg = "UNKNOWN";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX) ) {
      TRC_LOGGER.entry(LogLevel.DEBUG_MAX, ITLMUtil.class.getName(), METHOD);
    }
    if ( status == 65538 ) { 
      statusMsg = "ITLM_AGENT_NOT_INSTALLED";
    } else if ( status == 65537 ) {
      statusMsg = "ITLM_AGENT_NOT_RUNNING";
    } else if ( status == 65546 ) {
      statusMsg = "ITLM_SERVER_NOT_RESPONDING";
    } else if ( status == 65544 ) {
      statusMsg = "ITLM_NO_VALID_LICENSE";
    } else if ( status == 65545 ) { 
      statusMsg = "ITLM_NOT_ENOUGH_CAPACITY";
    } else if ( status == 65547 ) { 
      statusMsg = "ITLM_INTERNAL_ERROR";
    } else if ( status == 960 ) { 
      statusMsg = "ITLM_BAD_PARAMETER";
    } else if ( status == 65539 ) {
      statusMsg = "ITLM_RUN_OFFLINE_MODE";
    } else if ( status == 2304 ) {
      statusMsg = "ITLM_COMMUNICATION_ERROR";
    } else if ( status == 2048 ) {
      statusMsg = "ITLM_PARAMETER_ERROR";
    } else if ( status == 65540 ) {
      statusMsg = "ITLM_MONITORING_DISABLE";
    } else if ( status == 65541 ) {
      statusMsg = "ENFORCEMENT_LEVEL_NONE";
    } else if ( status == 65542 ) {
      statusMsg = "ITLM_ENFORCEMENT_UNLICENSED";
    } else if ( status == 65543 ) {
      statusMsg = "ITLM_UNKNOWN_PRODUCT";
    } else if ( status == 65542 ) {
      statusMsg = "ITLM_ENFORCEMENT_UNLICENSED";
    } else if ( status == 0 ) { 
      statusMsg = "ITLM_OK";
    } else if ( status == 1 ) { 
      statusMsg = "ITLM_NOT_OK";
    } else if ( status == 0 ) { 
      statusMsg = "ITLM_STATUS_OK";
    } 
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX) ) {
      // The exit trace records the chosen name along with the method.
      TRC_LOGGER.exit(LogLevel.DEBUG_MAX, ITLMUtil.class.getName(), METHOD, statusMsg);
    }
    return statusMsg;
  }

}
