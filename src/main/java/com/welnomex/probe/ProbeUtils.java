package com.welnomex.probe;

import com.welnomex.command.RequestInfo;
import com.welnomex.command.http.IHttpHelper;
import com.welnomex.mapper.MappedRequest;
import com.welnomex.probe.sr.SRDataParser;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This is a ProbeUtils class to make calls into the probe native functions.
 */
public class ProbeUtils implements ProbeConstants {
   /**
    * Copyright
    */
   public final static String COPYRIGHT =
      "Licensed Materials - Property of Examplesoft"+ '\n'+'\n'+
      "5724-L62"+ '\n'+'\n'+
      "(C) Copyright Examplesoft 2004, 2006 All Rights Reserved."+ '\n'+'\n'+
      "US Government Users Restricted Rights - Use, duplication or"+ '\n'+
      "disclosure restricted by GSA ADP Schedule Contract with Examplesoft."+ '\n'+'\n'+
      "@(#)51 1.46 ppe.probe/src/java/com/welnomex/probe/ProbeUtils.java, am_ppe.probe, itcam61_refresh, 20071106122007 10/5/07 12:03:00"+ '\n'+'\n';

   /**
    * SCCS ID
    */
   public final static String ID =
      "@(#)51 1.46 ppe.probe/src/java/com/welnomex/probe/ProbeUtils.java, am_ppe.probe, itcam61_refresh, 20071106122007 10/5/07 12:03:00";

   public final static String MAINT =
      "@(#) 145520,157910,PK29186,168615,169178,179577,179680";

   private static boolean debug = false;
   /**
    * When false, most entry points below return without calling native code.
    */
   public static boolean probeEnabled = false;

   /**
    * JMS receive constant.
    */
   public final static int JMS_RECEIVE = 1;
   /**
    * JMS browse constant.
    */
   public final static int JMS_BROWSE = 2;
   /**
    * JMS send constant.
    */
   public final static int JMS_SEND = 3;

   /**
    * JMS publish constant.
    */
   public final static int JMS_PUBLISH = 4;


   /**
    *  Constants
    */
   public final static byte MQ_BACK = 0;
   public final static byte MQ_BEGIN = 1;
   public final static byte MQ_CLOSE = 2;
   public final static byte MQ_CMIT = 3;
   public final static byte MQ_CONN = 4;
   public final static byte MQ_CONNX = 5;
   public final static byte MQ_DISC = 6;
   public final static byte MQ_GET = 7;
   public final static byte MQ_INQ = 8;
   public final static byte MQ_OPEN = 9;
   public final static byte MQ_PUT = 10;
   public final static byte MQ_PUT1 = 11;
   public final static byte MQ_SET = 12;
   public final static byte MQ_GET_BROWSE = 13;

   /**
    *  Variables
    */
   private static String hostName = null;
   /**
    * The value stays -1 until setPort, and it appears as such in the default JNDI URL.
    */
   private static int port = -1;

   /*
    * Encryption variables
    */
   private static transient String permit_ = null;
   private static transient String magicKey_ = null;
   private static boolean secParamsInitialized_ = false;

   private static int monitoringLevel_ = 1002;

   private static String[] mqInclude_ = new String[0];
   private static String[] mqIncludeRegExp_ = new String[0];
   private static String[] mqExclude_ = new String[0];
   private static String[] mqExcludeRegExp_ = new String[0];

   /**
    * These defaults are replaced by the values read from com.ibm.mq.MQC the first time a token is
    * built.
    */
   private static int MQAT_IMS_BRIDGE = 19, MQAT_XCF = 20;
   private static int MQMT_REPLY = 2;
   
   private static boolean mqEnabled_ = false;

   /**
    * Reference to the TMTP interface class.
    */
   private static ITCAMfTT tmtpInterface_ = null;

   /**
    * Set when security filter is  on. 
    */
   private static boolean isSecureFilterOn_ = false;

   /**
    * Determines where the userId will be read from:
    * princ == request.getUserPrincipal()
    * att == String field in session
    */
   private static String uidSource_ = null;

   /**
    * The name of the String field in session
    */
   private static String uidAttName_ = null;

   private static boolean isWL6_ = false;

   // These are used "very often" within code paths that we do notEntry/Exit
   // trace logging - set these so we can guard better.
   public static boolean isTraceLoggingEnabled_ = false;

   /**
    * Set when this server instance is a Portal server. 
    */
   public static boolean isPortal_ = false;
   public static boolean interestedInServletEvents_ = false;
   public static boolean interestedInEJBEvents_ = false;
   public static boolean interestedInJMSEvents_ = false;
   public static boolean interestedInMQEvents_ = false;
   public static boolean interestedInJDBCEvents_ = false;
   public static boolean interestedInJCAEvents_ = false;
   public static boolean interestedInJNDIEvents_ = false;

   public static boolean interestedInAllEvents_ = false;

   public static boolean isMonitoringEnabled_ = false;
   public static boolean isL2Enabled_ = false;

    /**
     * Name of the class implemented the HTTP helper utility.
     */
    private static String HTTP_HELPER_IMPL_CLASSNAME =
        "com.welnomex.command.http.HttpHelperImpl";

    /**
     * Reference to the helper implementation class for the HTTP related
     * helper functionalities
     */
    private static IHttpHelper httpHelper = null;
    
	public static boolean isRequestMapperInUse = false;

   static {
    	 // Each step here is best effort. A Throwable skips the steps after it and leaves their
    	 // flags at the defaults. The trace flag is read only once, so later logger level changes
    	 // do not update isTraceLoggingEnabled_.
    	 try {
    		// See if this is a Portal server by its system properties.
    		isPortal_ = isPortalServer(); 
 
            // We cache this here as we check it all the time in lots of performance
            // sensitive spots.
            isTraceLoggingEnabled_ = ProbeConstants.TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN);
            // Check for JMS TT enablement
            isTTEnabled();
            // This must run before httpHelper is used below. If loading fails, httpHelper stays
            // null, the NullPointerException is swallowed, and isRequestMapperInUse stays false.
            loadHTTPHelper();
		// Cache whether or not the RequestMapper is in use. 
		isRequestMapperInUse = httpHelper.isRequestMapperInUse();
    	 } catch (Throwable exc) {
    		 // Hmm... ignore it. 
    	 }
	}

	
   private static boolean isPortalServer() {
	   try {
        String is_portal = System.getProperty("am.isportal");
        String platform = System.getProperty("appserver.platform");
        String isPortalStr = System.getProperty("isPortal");
        

        // isPortal="true" in any case wins first. Next, any appserver.platform value containing
        // "wps" in any case counts. Last, am.isportal set to any value at all marks a portal
        // server.
        if (isPortalStr !=null && isPortalStr.equalsIgnoreCase("true")) {
           return true;
        }
        else if (platform != null &&
                  platform.toLowerCase().indexOf("wps") != -1) {
        	return true;

        }
      
        else if (is_portal == null) {
           return false;
        }
        else {
           return true;
        }
		} catch (Throwable t) {
			TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(),
					"isPortalServer", t);
		}
		return false;
    }


   /**
    * This is a function to set security filter flag.
    * This is used only by init package.
    * @param flag boolean.
    */
   public static void setSecurityFilter(boolean flag) {
      // Unlike setSecureFilter, this can also switch the filter off.
      isSecureFilterOn_ = flag;
   }


   /**
    * This function is to enable security filtering
    * the request uri and query string.
    */
   public static void setSecureFilter() {
	   // This can only turn the filter on. Any casing of "true" works, and a failure reading the
	   // properties leaves the flag unchanged.
	   try {
        Properties prop = ProbeSystem.getProperties();
        String str = prop.getProperty("secure.filter.on", "false");
        if (str!=null && str.equalsIgnoreCase("true")) {
                isSecureFilterOn_ = true;
                if (ProbeConstants.MSG_LOGGER.isLogging(LogLevel.INFO)) {
                    ProbeConstants.MSG_LOGGER.message(LogLevel.INFO, ProbeUtils.class.getName(), "setSecureFilter", "CYND5236I");
                }
        }
	   } catch (Throwable exc) {
		   // Problem reading system properties || debug logging.
	   }
   }

   /**
    * Public function to check security filter status.
    * @return boolean.
    */
   public static boolean isSecurityFilterOn() {
      return isSecureFilterOn_;
   }

   /**
    * This method is used to set the user ID source. This is called from init
    * method.
    * @param src java.lang.String.
    * @param att java.lang.String.
    * @param isWL6 boolean.
    */
   public static void setUserId(String src, String att, boolean isWL6) {
      uidSource_ = src;
      uidAttName_ = att;
      isWL6_ = isWL6;
   }

   /**
    * Loading TransactionManager serves as the presence test. When it or ITCAMfTTImpl is missing,
    * the exception is swallowed and tmtpInterface_ stays null, so no token is ever bound.
    */
   private static void isTTEnabled() {
	   try {
		Class ttMgr =
			Class.forName("com.ibm.tivoli.transperf.instr.tm.TransactionManager");
		if (ttMgr != null) {
			Class ttImplClass =
				Class.forName("com.welnomex.probe.ITCAMfTTImpl");
			if (ttImplClass != null) {
				Method meth = ttImplClass.getMethod("getInstance", null);
				tmtpInterface_ =
					(ITCAMfTT) meth.invoke(ttImplClass, null);
			}
		}
	   } catch (Throwable exc) {
		   // e.g. Not Support/Integrated with TT/TMTP Tool.
	   }
   }

   /**
    * This method is to set up the Gps request for the native side by calling a
    * private native.
    */
   public static void startGpsRequest() {
      // The native start must come first so that getGpsToken returns the token of the transaction
      // just started.
      startNativeGpsInvokeRequest();

      if (tmtpInterface_ != null) {
         byte[] token = getGpsToken();
         tmtpInterface_.bindTokenToCorrelator(token);
      }
   }

   /**
    * This method is to set up the Gps request for the native side by calling a
    * private native method.
    * @param url java.lang.String
    */
   public static void startGpsCicsRequest(String url) {

      // The order is as in startGpsRequest: start the native transaction, then read and bind its
      // token.
      startNativeGpsCicsInvokeRequest(url);

      if (tmtpInterface_ != null) {
         byte[] token = getGpsToken();
         tmtpInterface_.bindTokenToCorrelator(token);
      }
   }

   /**
    * This method is to end the GPS request.
    */
   public static void endGpsRequest() {
      endNativeGpsInvokeRequest();
   }

   /**
    * This method is to get the GPS token.
    * @return byte[].
    */
   public static byte[] getGpsToken() {
      return getNativeGpsToken();
   }

   /**
    * This method is to handle SR data pass through for CICS.
    * 
    * @param gatewayName
    * @param serverName
    * @param progName
    * @param timeTaken
    */
   public static void ctgSRCall(String gatewayName, String serverName,
         String progName, long timeTaken) {
      // This has no probeEnabled check. The data always goes to the SRDataParser instance.
      SRDataParser.getInstance().addCTGData(gatewayName, serverName, progName,
            timeTaken);

   }

   /**
    * This is the method that sets the boolean to indicate to the probe that the
    * probe correctly initialized and is listening.
    * 
    * @param bEnableProbe
    *           Enalbe Probe or not
    */
   public static void setProbeEnabled(boolean bEnableProbe) {
      probeEnabled = bEnableProbe;

      // Both derived flags are false whenever the probe is disabled. Otherwise they follow
      // ProbeSystem's module level.
      isMonitoringEnabled_ = probeEnabled && ProbeSystem.isProbe_ModLevel_L1_L2_L3();
      isL2Enabled_ = probeEnabled && ProbeSystem.isProbe_ModLevel_L2_L3();
   }
   
   /**
    * This is the method that sets the boolean to indicate whether MQ is enabled or not
    * 
    * @param flag
    */
   public static void setMQEnabled(boolean flag) {
	   mqEnabled_ = flag;
   }

   /**
    * This method will check the trans perf monitoring level and set accordingly
    * to push down to the native side.
    * 
    * @param level
    */
   synchronized public static void setMonitoringLevel(int level) {
      monitoringLevel_ = level;

      // The flags are recomputed from probeEnabled and ProbeSystem's module level, not from level
      // itself.
      isMonitoringEnabled_ = probeEnabled && ProbeSystem.isProbe_ModLevel_L1_L2_L3();
      isL2Enabled_ = probeEnabled && ProbeSystem.isProbe_ModLevel_L2_L3();
   }

   /**
    * Tells you if the overall modLevel is L1, L2 or L3..
    * 
    */
   final public static boolean isProbe_ModLevel_L1_L2_L3() {
      return ProbeSystem.isProbe_ModLevel_L1_L2_L3();
   }

   /**
    * Gets the overall module level..
    * 
    */
   final public static int getModLevel() {
      return ProbeSystem.getModLevel();
   }

   /**
    * Gets the isProbeEnabled.
    */
   public static boolean isProbeEnabled() {
      return probeEnabled;
   }

   /**
    * Set the hostname for JNDI.
    * 
    * @param name
    */
   public static void setHostName(String name) {
      hostName = name;
   }

   /**
    * Set the port number for JNDI.
    * 
    * @param prt
    */
   public static void setPort(int prt) {
      port = prt;
   }

   /**
    * Get User ID from the HTTP Request through the HTTP helper.
    * 
    */
   public static String getUserId(Object request) {
	   if (isTraceLoggingEnabled_) {
         TRC_LOGGER.entry(LogLevel.DEBUG_MAX, ProbeUtils.class,
                     "getUserId(HttpServletRequest request)", request);
      }
      // Callers get "" rather than null when no HTTP helper is loaded.
      String result = "";

       if (httpHelper!=null) { 
		     result = httpHelper.getUserId(request);
       }
       
       if (isTraceLoggingEnabled_) {
          TRC_LOGGER.exit(LogLevel.DEBUG_MAX, ProbeUtils.class,
                "getUserId(HttpServletRequest request)", result);
       }

      return result;
   }

   /**
    * Send an Exception event to the Native Side.
    * 
    * @param msg
    *           -java.lang.String
    * @param className
    *           -java.lang.String
    * @param methodName
    *           -java.lang.String
    */
   public static void sendExceptionEvent(String msg, String className,
         String methodName, Throwable t) {
      if (probeEnabled) {
         String st = null;

         // st stays null when t is null or its stack trace cannot be printed, and the native side
         // then receives a null trace.
         if (t != null) {
        	 try {
                 ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                 PrintStream printstream = new PrintStream(bytearrayoutputstream);

                 t.printStackTrace(printstream);

                 // little hack to get a string representation of the exception
                 st = bytearrayoutputstream.toString();
        	 } catch (Throwable printEx) {
        		 TRC_LOGGER.exception(LogLevel.ERROR,
        				 ProbeUtils.class.getName(), "sendExceptionEvent", printEx);
        	 }
         }

         nativeSendException(msg, className, methodName, st);
      }
   }

   // className holds the class and method name, split at the last dot.
   public static void sendExceptionEvent(String msg, String className,
         String st) {
      if (probeEnabled) {
         // className must hold both names joined by a dot, split at the last one. "com.x.Foo.bar"
         // sends class "com.x.Foo" and method "bar". Without a dot, substring(0, -1) throws
         // StringIndexOutOfBoundsException, and a null className throws NullPointerException.
         // Neither is caught here.
         int i = className.lastIndexOf('.');
         nativeSendException(msg, className.substring(0, i), className
               .substring(i + 1, className.length()), st);
      }
   }

   // JDBC Instrumentaion
   /**
    * @param sql
    *           - sql string sql of the JDBC request passed up to the native
    *           layer
    * 
    * @param poolName
    *           This is name of the resource used for which the response time is
    *           measured.
    * 
    */
   public static void beginSQLRequest(String sql, String poolName) {
      if (!probeEnabled)
         return;
      // when security filter is enabled.
      if (isSecureFilterOn_)
         sql = "N/A due to security filter";

	  try {
         beginNativeSQLRequest(sql, poolName);
      } catch(Throwable exc) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "beginSQLRequest", exc);
      }
   }

   /**
    * @param sql
    *           - sql string sql of the JDBC request passed up to the native
    *           layer
    * 
    * @param poolName
    *           This is name of the resource used for which the response time is
    *           measured.
    * 
    */
   public static void endSQLRequest(String sql, String poolName) {
      if (!probeEnabled)
         return;

      // when security filter is enabled.
      if (isSecureFilterOn_)
         sql = "N/A due to security filter";
      
      try {
         endNativeSQLRequest(sql, poolName);
      } catch(Throwable exc) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "endSQlRequest", exc);
      }
   }

   /**
    * Start a JCA Connector call.
    * 
    * @param poolName
    * @param prodName
    */
   public static void beginJCARequest(String poolName, String prodName) {
      if (!probeEnabled)
         return;

      try {
          beginNativeJCARequest(poolName, prodName);
      } catch (Throwable exc) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "beginJCARequest", exc);
      }
   }

   /**
    * End a JCA Connector call.
    * 
    * @param poolName
    * @param prodName
    */
   public static void endJCARequest(String poolName, String prodName) {
      if (!probeEnabled)
         return;

      try {
          endNativeJCARequest(poolName, prodName);
      } catch(Throwable exc){
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "endJCARequest", exc);
      }
   }

   /**
    * Start JMS request, without message selector.
    * 
    * @param type
    *           - One of the four values corresonding to JMS operations -
    *           RECEIVE, PUBLISH,BROWSE or SEND as defined in ProbeConstants
    * @param queName
    *           - String identifier for the queue or topic
    * @param provUrl
    *           - URL of the provider
    */
   public static void beginJMSRequest(int type, String queName, String provUrl) {
      if (!probeEnabled)
         return;
      try {
          // The no-selector form passes "" rather than null for the message selector.
          beginNativeJMSRequest(type, queName, provUrl, "");
      } catch(Throwable exc) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "beginJMSRequest", exc);
      }
   }

   /**
    * Start JMS request with message selector.
    * 
    * @param type
    *           - One of the four values corresonding to JMS operations -
    *           RECEIVE, PUBLISH, BROWSE or SEND as defined in ProbeConstants
    * @param queName
    *           - String identifier for the queue or topic
    * @param provUrl
    *           - URL of the provider
    * @param mesgSel -
    *           Message selector string
    */
   public static void beginJMSRequest(int type, String queName,
         String provUrl, String mesgSel) {
      if (!probeEnabled)
         return;

      try {
          beginNativeJMSRequest(type, queName, provUrl, mesgSel);
      } catch(Throwable exc) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "beginJMSRequest", exc);
      }
   }

   /**
    * End JMS request.
    * 
    * @param type
    *           - One of the four values corresonding to JMS operations -
    *           RECEIVE, PUBLISH, BROWSE or SEND as defined in ProbeConstants
    * @param queName
    *           - String identifier for the queue or topic
    * @param provUrl
    *           - URL of the provider
    */
   public static void endJMSRequest(int type, String queName, String provUrl) {
      if (!probeEnabled)
         return;

      try {
          // The end call never carries a selector. It always sends "".
          endNativeJMSRequest(type, queName, provUrl, "");
      } catch(Throwable exc) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "endJMSRequest", exc);
      }
   }

   /*
    * to send CTG Gateway statistics
    */
   public static void sendCTGRecord(String gatewayName, String serverName,
         String progName, long snapShotTime, int count, long avgTimeTaken) {

      if (!probeEnabled) {
         return;
      }
      /*
       * if gateway name is null we reject the CICS data we don't know which
       * gateway the data has come from
       */
      if (gatewayName == null) {
         return;
      }
      /* server name can be null if possible we will default it */
      if (serverName == null) {
         serverName = "";
      }
      /* program name can be null if possible we will default it */
      if (progName == null) {
         progName = "";
      }
      try {
         sendNativeCTGRecord(gatewayName, serverName, progName, snapShotTime,
               count, avgTimeTaken);
      } catch (Throwable exc) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(),
               "sendCTGRecord", exc);
      }

   }

   /*
    * to send MQI array statistics
    */
   public static void sendMQIRecord(String MgrName, String QueueName,
         long snapShotTime, byte[] type, int[] count, long[] avgTimeTaken,
         int arrLength) {

      if (!probeEnabled) {
         return;
      }
      /*
       * if Queue manager name is null we reject the MQI data we don't know
       * which Queue Manager the data has come from
       */
      if (MgrName == null) {
         return;
      }

      /* Queue name can be null if possible we will default it */
      if (QueueName == null) {
         QueueName = "";
      }

      try {
         // The three arrays must be non-null, the same length, and equal to arrLength, or the
         // whole record is dropped. For example, three entries each with arrLength 3 is sent,
         // while arrLength 4 is dropped.
         if ((type == null) || (count == null) || (avgTimeTaken == null)) {
            System.out.println("MQI type or count or avgTimeTaken array is null");
            return;
         }
         if ( (type.length != count.length) ||
               (type.length !=  avgTimeTaken.length) ||
               (type.length != arrLength ) ) {
            System.out.println("Incorrect MQI arrayLengths, ignoring the MQI record.");
            return;
         }
         sendNativeMQIRecord(MgrName, QueueName, snapShotTime,
               type, count, avgTimeTaken, arrLength);
      } catch (Throwable exc) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(),
               "sendMQIRecord", exc);
      }
   }

   /**
    * Begin Mail Request.
    * 
    * @param subject
    *           Subject of the mail
    * @param mailServURL
    *           Mail server URL
    */
   public static void beginMailRequest(String subject, String mailServURL) {
      try {
         if (!probeEnabled) {
            return;
         }
         // A null or empty server URL drops the call. A null subject is sent as "".
         if ((mailServURL == null) || (mailServURL.length() <= 0)) {
            return;
         }
         if (subject == null) {
            subject = "";
         }
         beginNativeMailRequest(subject, mailServURL);
      } catch (Throwable e) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "beginMailRequest", e);
      }
   }

   /**
    * End Mail Request.
    * 
    * @param subject
    *           Subject of the mail
    * @param mailServURL
    *           Mail server URL
    */
   public static void endMailRequest(String subject, String mailServURL) {
      try {
         if (!probeEnabled) {
            return;
         }
         // These are the same checks as beginMailRequest, so only calls that could begin are
         // ended.
         if ((mailServURL == null) || (mailServURL.length() <= 0)) {
            return;
         }
         if (subject == null) {
            subject = "";
         }
         endNativeMailRequest(subject, mailServURL);
      } catch (Throwable e) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "endMailRequest", e);
      }
   }

   /**
    * Begin JNDI Request.
    * 
    * @param lookupName
    *           Name for the look up
    * @param url
    *           Server URL for the look up
    */
   public static void beginJNDIRequest(String lookupName, String url) {
      try {
         if (!probeEnabled) {
            return;
         }
         if ((url == null) || (url.length() <= 0)) {
            url = "iiop://" + hostName + ":" + port + "/";
         }
         beginNativeJNDIRequest(lookupName, url);
      } catch (Throwable e) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "beginJNDIRequest", e);
      }
   }

   /**
    * End JNDI Request.
    * 
    * @param lookupName
    *           Name for the look up
    * @param url
    *           Server URL for the look up
    */
   public static void endJNDIRequest(String lookupName, String url) {
      try {
         if (!probeEnabled) {
            return;
         }
         // No default URL is applied here, so a null or empty url reaches the native side as
         // given.
         endNativeJNDIRequest(lookupName, url);
      } catch (Throwable e) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "endJNDIRequest", e);
      }
   }

   /**
    * Begin EJB Request.
    * 
    * @param cls
    *           Class name for the bean
    * @param meth
    *           Method name for the bean
    * @param key
    *           ejb key name
    */
   public static void beginEJBRequest(String cls, String meth, String key) {
      try {
         if (!probeEnabled) {
            return;
         }
         // An empty class or method name drops the call. A null key is sent as "".
         if ((cls == null) || (cls.length() <= 0)) {
            return;
         }
         if ((meth == null) || (meth.length() <= 0)) {
            return;
         }
         if (key == null) {
            key = "";
         }
         ThreadManager.beginNativeEJBReq(cls, meth, key);
      } catch (Throwable e) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "beginEJBRequest", e);
      }
   }

   /**
    * End EJB Request.
    * 
    * @param cls
    *           Class name for the bean
    * @param meth
    *           Method name for the bean
    * @param key
    *           ejb key name 
    */
   public static void endEJBRequest(String cls, String meth, String key) {
      try {
         if (!probeEnabled) {
            return;
         }
         // No argument checks are made here, so values reach ThreadManager as given.
         ThreadManager.endNativeEJBReq(cls, meth, key);
      } catch (Throwable e) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), "endEJBRequest", e);
      }
   }

   /**
    * Encryption related APIs.
    * 
    * @param permit
    *           --permit level placed in the comment field
    * @param filename
    *           --file holding the encrypted user id
    */
   public static String getUserId(String permit, String filename) {
      if (permit == null) {
         return null;
      }
      if (filename == null) {
         return null;
      }

      // The security properties are read on the first call only. If they are missing then, every
      // later call returns null, even if the properties are set afterwards.
      if (!secParamsInitialized_) {
         initEncryptorParams();
      }

      if (permit_ == null || magicKey_ == null) {
         return null;
      }

      String userid = null;
      // Any failure while decrypting is swallowed and returns null, the same result as missing
      // input.
      CynEncryptor encryptor = new CynEncryptor(magicKey_, permit_);
      try {
         userid = encryptor.getUidFromFile(filename, permit);
	  } catch (Throwable e) {
      }

      return userid;
   }

   /**
    * Encryption related APIs.
    * 
    * @param permit
    *           --permit level placed in the comment field
    * @param filename
    *           --file holding the encrypted password
    */
   public static String getPswd(String permit, String filename) {
      if (permit == null) {
         return null;
      }
      if (filename == null) {
         return null;
      }

      if (!secParamsInitialized_) {
         initEncryptorParams();
      }

      if (permit_ == null || magicKey_ == null) {
         return null;
      }

      String password = null;
      // As in getUserId, a decryption failure gives null, so the caller cannot tell it apart from
      // a missing permit or file.
      CynEncryptor encryptor = new CynEncryptor(magicKey_, permit_);
      try {
         password = encryptor.getPasswdFromFile(filename, permit);
      } catch (Throwable e) {
      }

      return password;
   }

   /**
    * Encryption related APIs.
    * 
    * @param uid--unecrypted
    *           user id
    * @param pswd--unecrypted
    *           password
    * @param filename
    *           --to which the encrypted uid,pswd is saved
    * @param mkey
    *           --key for the encryptor
    * @param per
    *           --permit level for the encryptor
    */
   public static void generatePasswordFile(String uid, String pswd,
         String filename, String mkey, String per) {
      // A null in any argument returns without writing anything. Failures in the encryptor below
      // are swallowed too, so the caller gets no sign of whether the file was written.
      if (uid == null) {
         return;
      }
      if (pswd == null) {
         return;
      }
      if (filename == null) {
         return;
      }
      if (mkey == null) {
         return;
      }
      if (per == null) {
         return;
      }

      CynEncryptor encryptor = new CynEncryptor(mkey, per);
      if (encryptor != null) {
    	  try {
             encryptor.generatePasswordFile(uid, pswd, filename);
		  } catch (Throwable e) {
		  }
      }
   }

   /**
    * This function invokes the init() method which starts the w-cyn.
    * 
    * @return true if the w-cyn custom sevice start is successful.
    */
   public static boolean notifyCustomServiceStart() {
	   try {
          // A native failure is logged and reported as false, the same as an unsuccessful start.
          boolean started = customServiceStart();
          return started;
       } catch (Throwable exc) {
          TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(),
                "notifyCustomServiceStart", exc);
       }
       return false;      
   } 
   
   /**
    * This function invokes the shutdown() method which stops the w-cyn.
    *
    */
   public static void notifyCustomServiceStop() {
       try {
          customServiceShutDown();
       } catch (Throwable exc) {
          TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(),
                "notifyCustomServiceStop", exc);
       }
   }
   
   /*
    * MQ Monitoring Code
    */

   public static void beginMQRequest(String queueMgr, String queueName, int type) {
      // Unlike the other begin methods, this one does not check probeEnabled. Every call reaches
      // the native side.
      try {
         beginNativeMQRequest(queueMgr, queueName, type);
      } catch (Throwable exc) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(),
               "beginMQRequest", exc);
      }
   }

   /**
    * End an MQ request on the native side. For monitored get and put calls
    * a correlation token is built from the message descriptor.
    * 
    * @param queueMgr String
    * @param queueName String
    * @param type int
    * @param mqmd Object
    * @param rc Object
    * @param reason Object
    */
   public static void endMQRequest(String queueMgr, String queueName,
         int type, Object mqmd, Object rc, Object reason) {
      final String METHOD = "endMQRequest(String queueMgr, String queueName, int type, Object mqmd, Object rc, Object reason)";

      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
         TRC_LOGGER.entry(LogLevel.DEBUG_MID, ProbeUtils.class.getName(),
               METHOD, new Object[] {queueMgr, queueName, new Integer(type),
               mqmd, rc, reason});
      }

      byte[] token = null;
      boolean gpsSend = false;

      // rc and reason are read from a public int field named x. A null or unreadable holder reads
      // as 0, so it passes the completion-code test below as OK.
      int irc = getPintValue(rc);
      int ireason = getPintValue(reason);

      // completion code OK or warning
      if (irc <= 1) {
          // A token is built only when MQ monitoring is on, the call is a get, browse, put or
          // put1, and the queue passes the include/exclude rules. Otherwise token stays null and
          // gpsSend stays false.
          if(mqEnabled_ && (type == MQ_GET || type == MQ_GET_BROWSE || type == MQ_PUT ||
                 type == MQ_PUT1) && (isMonitored(queueName))) {
            token = generateNonGPSToken(mqmd);
            gpsSend = true;
            // The token is bound to the TT correlator only when the TT interface was loaded at
            // class init.
            if(tmtpInterface_ != null) {
               tmtpInterface_.bindTokenToCorrelator(token);
            }
         }
      }
      else {
         if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
            TRC_LOGGER.log(LogLevel.DEBUG_MIN, ProbeUtils.class.getName(),
                  METHOD, "GPS token creation suppressed for MQ request " +
                  type + " because rc = " + irc + " and reason = " + ireason);
         }
      }

      try {
         // The native end call is always made, with or without a token, so every begin has a
         // matching end.
         endNativeMQRequest(queueMgr, queueName, type, token, gpsSend);
      } catch (Throwable exc) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(), METHOD, exc);
      }

      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
         TRC_LOGGER.exit(LogLevel.DEBUG_MID, ProbeUtils.class.getName(), METHOD);
      }
   }

   /**
    * Create a correlator token from the request/reply flag and
    * message/correlator IDs.
    * 
    * @param mqmdObj
    * @return the token bytes
    */
   private static byte[] generateNonGPSToken(Object mqmdObj) {
       String result = "";
      ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
      // A null descriptor gives a zero-length token, not null.
      if(mqmdObj == null) {
         return byteArray.toByteArray();
      }

      // Every reflective read happens before the first write to byteArray. A failure therefore
      // returns an empty token, never a partial one.
      try {
         int putApplicationType = -1;
         int msgType = -1;
         byte[] corrIdArr = null;
         byte[] msgIdArr = null;

         // The MQ classes are loaded through the descriptor's own class loader, so the constants
         // and types match the MQ library the application is using. A null loader makes loadClass
         // throw, which is caught, and the token comes back empty.
         ClassLoader cl = mqmdObj.getClass().getClassLoader();
         Class cls = cl.loadClass("com.ibm.mq.MQC");
         Field fld = cls.getField("MQAT_IMS_BRIDGE");
         // The static defaults are overwritten with the library's own values before the
         // comparisons below use them.
         MQAT_IMS_BRIDGE = fld.getInt(cls);
         fld = cls.getField("MQAT_XCF");
         MQAT_XCF = fld.getInt(cls);

         Class baseMqmdClass = cl.loadClass("com.ibm.mq.MQMD");
         Class baseMqMsg2Class = cl.loadClass("com.ibm.mq.MQMsg2");

         // The descriptor comes in two shapes: MQMD exposes public fields, and MQMsg2 exposes
         // getters. Any other object leaves both IDs null and the type values at -1, so the token
         // comes back empty.
         if(baseMqmdClass.isInstance(mqmdObj)) {
            Class mqmdClass_ = mqmdObj.getClass();

            Field putApplicationTypeField_ = mqmdClass_
                  .getField("putApplicationType");
            putApplicationType = putApplicationTypeField_.getInt(mqmdObj);

            Field messageTypeField_ = mqmdClass_.getField("messageType");
            msgType = messageTypeField_.getInt(mqmdObj);

            Field correlationIdField_ = mqmdClass_.getField("correlationId");
            corrIdArr = (byte[])correlationIdField_.get(mqmdObj);

            // For IMS bridge or XCF replies the message ID is not read, because only the
            // correlation ID goes into the token.
            if(!((putApplicationType == MQAT_IMS_BRIDGE || putApplicationType == MQAT_XCF) && msgType == MQMT_REPLY)) {
               Field messageIdField_ = mqmdClass_.getField("messageId");
               msgIdArr = (byte[])messageIdField_.get(mqmdObj);
            }
         }
         else if(baseMqMsg2Class.isInstance(mqmdObj)) {
            Class mqMsg2_ = mqmdObj.getClass();

            Method getPutApplicationTypeMethod_ = mqMsg2_
                  .getMethod("getPutApplicationType", null);
            putApplicationType = ((Integer)getPutApplicationTypeMethod_
                  .invoke(mqmdObj, null)).intValue();

            Method getCorrelationIdMethod_ = mqMsg2_.getMethod(
                  "getCorrelationId", null);
            corrIdArr = (byte[])getCorrelationIdMethod_.invoke(mqmdObj, null);

            Method getMessageTypeMethod_ = mqMsg2_.getMethod("getMessageType",
                  null);
            msgType = ((Integer)getMessageTypeMethod_.invoke(mqmdObj, null))
                  .intValue();

            Method getMessageIdMethod_ = mqMsg2_.getMethod("getMessageId", null);
            mqMsg2_.getMethod("getPutTimeMillis", null);

            if(!((putApplicationType == MQAT_IMS_BRIDGE || putApplicationType == MQAT_XCF) && msgType == MQMT_REPLY)) {
               msgIdArr = (byte[])getMessageIdMethod_.invoke(mqmdObj, null);
            }
         }
         // For IMS bridge or XCF replies the token is the correlation ID followed by four bytes
         // built from msgType, with the low byte written last. With a 24-byte correlation ID and
         // msgType 2, the token is 28 bytes ending in 0x02. All other messages give message ID
         // plus correlation ID, which is 48 bytes for two 24-byte IDs.
         if((putApplicationType == MQAT_IMS_BRIDGE || putApplicationType == MQAT_XCF)
               && msgType == MQMT_REPLY) {
            if(corrIdArr != null) {
               byteArray.write(corrIdArr, 0, corrIdArr.length);

               byte byte0 = (byte)msgType;
               byte byte1 = (byte)(msgType >>> 8);
               byte byte2 = (byte)(msgType >>> 8);
               byte byte3 = (byte)(msgType >>> 8);
               
               /* Put msgType (as a 4 byte integer) at the end of correlator. */
               
               byteArray.write(byte3);
               byteArray.write(byte2);
               byteArray.write(byte1);
               byteArray.write(byte0);
            }
         }
         else {
            if(msgIdArr != null) {
               byteArray.write(msgIdArr, 0, msgIdArr.length);
            }
            if(corrIdArr != null) {
               byteArray.write(corrIdArr, 0, corrIdArr.length);
            }
         }
      } catch (Throwable exc) {
         TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class.getName(),
               "generateNonGPSToken", exc);
         result = "";
      }
      return byteArray.toByteArray();
   }

   /**
    * Convert an int into a 2 character hex string. Any extraneous high-order
    * values are ignored. If the unsigned int needs less than 2 hex chars to
    * represent, the string is zero-filled to the front.
    * 
    * @param input
    * @return
    */
   private static String getTwoDigitHexAsString(byte input) {
      // The mask stops sign extension. Byte -1 gives "ff" rather than "ffffffff", and 0x0A is
      // padded to "0a".
      String result = Integer.toHexString(input & 0x000000FF);
      if(result.length() < 2) {
         result = "0" + result;
      }
      return result;
   }

   /**
    * Convert an int into a 4 character hex string. Any extraneous high-order
    * values are ignored. If the unsigned int needs less than 4 hex chars to
    * represent, the string is zero-filled to the front.
    * 
    * @param input
    * @return
    */
   private static String getFourDigitHexAsString(int input) {
      // Only the low 16 bits are kept, and the result is padded to four digits. 0x1ABCD gives
      // "abcd", and 0x5 gives "0005".
      String result = Integer.toHexString(input & 0x0000FFFF);
      int len = result.length();
      switch (len) {
      case 3:
         result = "0" + result;
         break;
      case 2:
         result = "00" + result;
         break;
      case 1:
         result = "000" + result;
         break;
      default:
         break;
      }
      return result;
   }

   /**
    * Determines if a queue or group of queues is to be monitored based on
    * configuration.
    * 
    * @param name
    * @return
    */
   private static boolean isMonitored(String name) {
      // A null or empty name is never monitored. A name of only blanks passes this check and is
      // then trimmed to an empty string.
      if (name == null || name.equals("")) {
         return false;
      }
      
      name = name.trim();

      int i;
      // Check inclusion rules first...If match value, return true
      for (i = 0; i < mqIncludeRegExp_.length; i += 1) {
         // A prefix of "", which comes from a lone "*" in the list, matches every name.
         if (name.startsWith(mqIncludeRegExp_[i])) {
            return true;
         }
      }

      for (i = 0; i < mqInclude_.length; i += 1) {
         if (name.equals(mqInclude_[i])) {
            return true;
         }
      }

      // Check exclusion rules now...If match value, return false
      for (i = 0; i < mqExcludeRegExp_.length; i += 1) {
         if (name.startsWith(mqExcludeRegExp_[i])) {
            return false;
         }
      }

      for (i = 0; i < mqExclude_.length; i += 1) {
         if (name.equals(mqExclude_[i])) {
            return false;
         }
      }

      // At this point, it matched no inclusion or exclusion rules, so it gets a true.
      return true;
   }

   /**
    * Set the include and exclude strings. The include and exclude strings are
    * comma-delimited lists.
    * 
    * If a queue name ends with a *, then that set in on wildcards and thus any
    * queues that start with the qualified name will be included/excluded.
    * Parsing takes care of that.
    * 
    * @param incL
    * @param excL
    */
   synchronized public static void setMQIncludeExcludeLists(String incL,
         String excL) {
      // A null list clears both the exact and the prefix arrays for that side.
      if(incL != null) {
         StringTokenizer tok = new StringTokenizer(incL, ",");
         ArrayList arrList = new ArrayList();
         ArrayList arrRegList = new ArrayList();

         while(tok.hasMoreTokens()) {
            String item = tok.nextToken();
            if(item != null) {
               item = item.trim();
               // ignore empty tokens
               if (item.equalsIgnoreCase("")) {
                  continue;
               }
               
               // Only one trailing "*" marks a prefix. A "*" anywhere else is kept as a literal
               // character. "Q1, APP.* ,,Q2" gives exact names Q1 and Q2 and the prefix "APP.".
               if(item.endsWith("*")) {
                  item = item.substring(0, item.length() - 1);
                  arrRegList.add(item);
               }
               else {
                  arrList.add(item);
               }
               
            }
         }
         mqInclude_ = new String[arrList.size()];
         arrList.toArray(mqInclude_);
         mqIncludeRegExp_ = new String[arrRegList.size()];
         arrRegList.toArray(mqIncludeRegExp_);
      }
      else {
         mqInclude_ = new String[0];
         mqIncludeRegExp_ = new String[0];
      }// end of incL != null


      if(excL != null) {
         StringTokenizer tok = new StringTokenizer(excL, ",");
         ArrayList arrList = new ArrayList();
         ArrayList arrRegList = new ArrayList();

         while(tok.hasMoreTokens()) {
            String item = tok.nextToken();
            if(item != null) {
               item = item.trim();
               // ignore empty tokens
               if (item.equalsIgnoreCase("")) {
                  continue;
               }
               
               if(item.endsWith("*")) {
                  item = item.substring(0, item.length() - 1);
                  arrRegList.add(item);
               }
               else {
                  arrList.add(item);
               }
               
            }
         }
         mqExclude_ = new String[arrList.size()];
         arrList.toArray(mqExclude_);
         mqExcludeRegExp_ = new String[arrRegList.size()];
         arrRegList.toArray(mqExcludeRegExp_);
      }
      else {
         mqExclude_ = new String[0];
         mqExcludeRegExp_ = new String[0];
      }// end of exclL != null
   } // end of method

   /*
    * Encryption related APIs
    */

   private static void initEncryptorParams() {
      // secParamsInitialized_ is set even when either property is absent, so the lookup is never
      // retried.
      magicKey_ = System.getProperty("welnomex.magickey");
      permit_ = System.getProperty("welnomex.permit");
      secParamsInitialized_ = true;

      if (magicKey_ != null && permit_ != null) {
         return;
      }
   }

   /**
    * This function is a start for the SQL call.
    * 
    * @param sql
    * @param poolName
    */
   private static native void beginNativeSQLRequest(String sql, String poolName);

   /**
    * This function is the end for the SQL call.
    * 
    * @param sql
    * @param poolName
    */
   private static native void endNativeSQLRequest(String sql, String poolName);
   
    /**
     * This is method to send CTG statistics to the native side
     * @param gatewayName
     * @param serverName
     * @param progName
     * @param snapShotTime
     * @param count
     * @param avgTimeTaken
     */
    private static native void sendNativeCTGRecord(String gatewayName, 
    		String serverName, 
    		String progName, 
    		long snapShotTime, 
    		int count, 
    		long avgTimeTaken);
    
    /**
     * This is method to send MQI array statistics to the native side
     * @param MgrName
     * @param QueueName
     * @param snapShotTime
     * @param type
     * @param count
     * @param avgTimeTaken
     * @param arrLength
     */
    private static native void sendNativeMQIRecord(String MgrName, 
    		String QueueName, 
    		long snapShotTime, 
            byte[] type,
            int[] count,  
            long[] avgTimeTaken,
            int arrLength);    

    /**
     * Start JCA Connector call.
     * 
     * @param poolName
     * @param prodName
     */
    private static native void beginNativeJCARequest(String poolName,
            String prodName);

    /**
     * End JCA Connector call.
     * 
     * @param poolName
     * @param prodName
     */
    private static native void endNativeJCARequest(String poolName,
            String prodName);

    
    /**
     * @param type -
     *          One of the four values corresonding to JMS operations
     *          RECEIVE,PUBLISH,BROWSE or POST.
     * @param queName
     *          String identifier for the queue or topic
     * @param provUrl
     *          URL of the provider
     * @param mesgSel -
     *          Message selector string
     */
    private static native void beginNativeJMSRequest(int type,
            String queName, String provUrl, String mesgSel);

    /**
     * @param type
     *          One of the four values corresonding to JMS operations
     *          RECEIVE,PUBLISH,BROWSE or POST.
     * @param queName
     *          String identifier for the queue or topic
     * @param provUrl
     *          URL of the provider
     * @param mesgSel
     *          Message selector string
     */
    private static native void endNativeJMSRequest(int type, String queName,
            String provUrl, String mesgSel);

    /**
     * Start Mail request.
     * 
     * @param subject
     *          Subject of the mail
     * @param mailServURL
     *          Mail server URL
     */
    private static native void beginNativeMailRequest(String subject,
            String mailServURL);

    /**
     * End Mail request.
     * 
     * @param subject
     *          Subject of the mail
     * @param mailServURL
     *          Mail server URL
     */
    private static native void endNativeMailRequest(String subject,
            String mailServURL);

    /**
     * Start JNDI look up.
     * 
     * @param className
     *          Class name for the look up
     * @param url
     *          Server URL for the look up
     */
    private static native void beginNativeJNDIRequest(String className,
            String url);

    /**
     * End JNDI look up.
     * 
     * @param className
     *          Class name for the look up
     * @param url
     *          Server URL for the look up
     */
    private static native void endNativeJNDIRequest(String className, String url);

    /**
     * Start an MQ request.
     */
    private static native void beginNativeMQRequest(String queueMgr, String queueName, int type);

    /**
     * End an MQ request, optionally sending the correlation token.
     */
    private static native void endNativeMQRequest(String queueMgr, String queueName, int type,
            byte[] token, boolean gpsSend);

    /**
     * This returns the build time as determined by the tools
     * used during the native compile.
     * 
     * @return a string thats the build time.
     */
    public static native String getBuildTime();

    /**
     * This starts the w-cyn.
     * 
     * @return true on successful w-cyn custom start.
     */
    private static native boolean customServiceStart();
    
    /**
     * This method stops the w-cyn if it is started.
     *
     */
    private static native void customServiceShutDown();
    
    /**
     * Send an exception event to the native side.
     */
    private static native void nativeSendException(String msg, String className,
            String methodName, String stackTrace);
    
    /**
     * This is the method that sets up the start of a native transaction
     */
    public static native void startNativeGpsInvokeRequest();
    
    /**
     * This is the method that sets up the start of a native transaction for the cics trans method
     */
    public static native void startNativeGpsCicsInvokeRequest(String serviceURI);
    
    /**
     * This sets up the end of a native transaction
     */
    public static native void endNativeGpsInvokeRequest();
    
    /**
     * Get the access string for the latested start native gps transaction
     */
    public static native byte[] getNativeGpsToken();
    
    /**
     * This begins the JDO request
     */
    public static native void beginNativeJDORequest(String className, String url, String statement);

    /**
     * This ends the JDO request
     */
    public static native void endNativeJDORequest(String className, String url, String statement);

    /**
     * This sends a record to the native side that tells them how many events we have dropped
     */
    public static native void sendDroppedEventRecord();

    // ---------------------
    // HTTP related methods:
    // ---------------------

    /**
     * Register the specified HTTP Session with the HTTP helper. 
     * @param request
     */
    public static void registerHTTPSession(Object request) {
        // A null request is ignored, and without a helper registration does nothing.
        if (request == null) {
            // Then, don't do anything:
            return;
        }
        if (httpHelper != null) {
            httpHelper.registerHTTPSession(request);
        }
    }
    
    /**
     * Returns the number of all distinct session-id's found from the active
     * HTTP Sessions registered.
     * @return
     */
    public static int getLiveServletSessionCount() {
        // This is 0 when no HTTP helper is loaded.
        int numActiveSessions = 0;
        if (httpHelper != null) {
            numActiveSessions = httpHelper.getLiveServletSessionCount();
        }
        return numActiveSessions; 
    }
     /**
      * Trys to load the HttpHelper class and get its instance.
      */
    private static void loadHTTPHelper() {
        String methodName = "loadHTTPHelper()";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, ProbeUtils.class.getName(),
                    methodName);
        }
        try {
           // The implementation is loaded by name. If it is absent, httpHelper stays null and
           // every HTTP method below falls back to its empty result.
           Class httpHelperImplClass = Class.forName(HTTP_HELPER_IMPL_CLASSNAME);
           if (httpHelperImplClass != null) {
               Method meth = httpHelperImplClass.getMethod("getInstance", null);
               httpHelper = (IHttpHelper) meth.invoke(httpHelperImplClass, null);
               TRC_LOGGER.log(LogLevel.INFO, ProbeUtils.class.getName(),
                   methodName, HTTP_HELPER_IMPL_CLASSNAME + " is loaded.");
          }
       } catch (Throwable exc) {
           TRC_LOGGER.log(LogLevel.INFO, ProbeUtils.class.getName(),
                methodName, "Failed to load " + HTTP_HELPER_IMPL_CLASSNAME +
                " Exception: " + exc.toString());		   
       }
       if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
           TRC_LOGGER.exit(LogLevel.DEBUG_MIN, ProbeUtils.class.getName(),
                    methodName);
       }
    }

    /**
     * Returns the reference to the actual HTTP Helper class.
     * 
     * @return
     */
    public static IHttpHelper getHttpHelper() {
        return httpHelper;
    }
    

    public static MappedRequest getMappedRequest(String requestName, Object request) {
  	  String methodName = "getMappedRequest(String servletClassName, Object httpservletrequest)"; 
   	  // With trace logging on, request must not be null, because toString() is called on it.
   	  if (isTraceLoggingEnabled_) {
          TRC_LOGGER.entry(LogLevel.DEBUG_MAX, ProbeUtils.class.getName(),
                  methodName, requestName, request.toString());
       }  

       MappedRequest mapReq = null;
       if (httpHelper!=null) { 
		     mapReq = httpHelper.getMappedRequest(requestName, request);
       }
       if (isTraceLoggingEnabled_) {
          TRC_LOGGER.exit(LogLevel.DEBUG_MAX, ProbeUtils.class.getName(),
                  methodName, mapReq);
       }

       return mapReq;
    }


    /**
     * Returns RequestInfo for a request.
     * 
     * @param thread_id
     * @return
     */
    public static RequestInfo getRequestInfo(int thread_id) {
        String methodName = "getRequestInfo(int thread_id)";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, ProbeUtils.class.getName(),
                    methodName, new Integer(thread_id));
        }
        // reqInfo stays null when no HTTP helper is loaded.
        RequestInfo reqInfo = null;
        if (httpHelper != null) {
            reqInfo = httpHelper.getRequestInfo(thread_id);
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, ProbeUtils.class.getName(),
                    methodName, reqInfo);
        }
        return reqInfo;
    }
    
   private static int getPintValue(Object pInt) {
      final String METHOD = "getPintValue(Object pInt)";

      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
         TRC_LOGGER.entry(LogLevel.DEBUG_MAX, ProbeUtils.class,
               METHOD, pInt);
      }

      int iReturn = 0;
      // A null holder, or one without a public int field x, yields 0. A read failure is also
      // logged.
      if (pInt != null) {
         try {
            Class theClass = pInt.getClass();
            Field xField = theClass.getField("x");
            iReturn = xField.getInt(pInt);
         } catch (Throwable t) {
            if (TRC_LOGGER.isLogging(LogLevel.ERROR)) {
               TRC_LOGGER.exception(LogLevel.ERROR, ProbeUtils.class, METHOD, t);
            }
         }
      }

      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
         TRC_LOGGER.exit(LogLevel.DEBUG_MAX, ProbeUtils.class, METHOD, iReturn);
      }

      return iReturn;
   }
}
