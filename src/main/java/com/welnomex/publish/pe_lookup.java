/*
 * Locates the publishing service through the kernel lookup agent and caches its host name, port
 * and send buffer size in static fields that the getters return. initialize resets the state flag,
 * optionally swaps in a shared HTTP class loader as the thread's context loader, then calls
 * getPSProxy, which reads the three values from the found service object by reflection. All state
 * is static and shared by every caller. getHostName, getPort and getBufferSize hold values from a
 * successful read only after initialize has returned 1. Connection failures are logged with a
 * throttle that resets after a success.
 */
package com.welnomex.publish;

import com.welnomex.kernel.common.FileDownLoader;
import com.welnomex.kernel.common.HTTPClassLoader;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

public class pe_lookup 
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Contoso\n\n5724-L62\n\n(C) Copyright Contoso Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n@(#)64 1.11 ppe.probe/src/java/com/welnomex/publish/pe_lookup.java, am_ppe.probe, itcam61_refresh, 20071106122007 10/9/06 15:32:34\n\n"; //$NON-NLS-1$
	private static final String COPYRIGHT_WELNOMEX = "(c) 2002 Fabrikam Inc.  All Rights Reserved";	
	public static final String TRACE_LOGGER = "CYN.trc.probe.publish.pe_lookup"; //$NON-NLS-1$
	public static final String MSGS_LOGGER = "CYN.msg.probe.publish.pe_lookup"; //$NON-NLS-1$
	public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";//$NON-NLS-1$
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	private static final IExtendedLogger msgLogger = LogUtil.getMessageLogger(MSGS_LOGGER, DATACOLLECTOR_MSGS);
    public static final String ResourceBundleName = "com.welnomex.probe.log.LogMessages"; 	
	
	public static String		componentId;

	/**
	 * Stays 0 until getPSProxy has stored all three values, then becomes 1; initialize sets it
	 * back to 0 before each attempt.
	 */
	public static int 			initialized_	= 0;
	public static String 		hostName_		= null;
	public static int 			port_			= -1;
	public static int 			sendBuffSize_	= 0;
	/**
	 * Volatile so the double-checked creation in initialize hands a fully built loader to other
	 * threads.
	 */
	public static volatile HTTPClassLoader httpClassLoader_ = null;
	private static final int MAX_LOG_PSPROXY_FAIL = 3;
	/**
	 * Counts logged connection failures; handleConnectException keeps it capped and initialize
	 * resets it after a success.
	 */
	private static int 		nCntLog = 0;

	public static Object lookup() throws IOException, RemoteException, KernelException
	{
		LookupAgent lookupAgent = 	LookupAgentFactory.getInstance().getLookupAgent();
		ServiceAttribute sa = new ServiceAttribute("PPEPUBLISH",null);//$NON-NLS-1$
		ServiceProxy proxy = lookupAgent.lookup(sa);
		if(proxy == null)
			return null;
		Object p = proxy.getService();
		// componentId is recorded as soon as a proxy is found, even when the service object it
		// returns is null.
		componentId = proxy.getServiceAttribute().getComponentID();
		if(p == null)
		{
			return null;
		}
		return p;
	}


	public static Object lookup(boolean donotSaveId) throws IOException, RemoteException, KernelException
	{
		// The id is saved and restored around the call so this lookup leaves the stored
		// componentId unchanged.
		String oldComponentId = componentId;
		Object p = lookup(); // keep the previously stored componentId
		componentId = oldComponentId;
		return p;
	}

	private static int getPSProxy() throws Exception {
	    Object psproxy = lookup();
	    // Returning initialized_ rather than a fixed 0 leaves the outcome to whatever initialize
	    // set before the call.
	    if (psproxy == null)
	        return initialized_;
	      
	    Class cls = psproxy.getClass();
	    Method meth = cls.getMethod("getHostName", null); //$NON-NLS-1$
	    if (meth == null) return initialized_;
	      
	    String hostName = (String)meth.invoke(psproxy, null);
	    if (hostName == null) return initialized_;
	
	    Method prtMeth = cls.getMethod("getPortNumber", null); //$NON-NLS-1$
	    if (prtMeth == null) return initialized_;
	      
	    Integer prtObj = (Integer)prtMeth.invoke(psproxy, null);
	    if (prtObj == null) return initialized_;
	
	    Method buffMethod = cls.getMethod("getSendBufferSize", null); //$NON-NLS-1$
	    if (buffMethod == null) return initialized_;
	      
	    Integer buffObj = (Integer)buffMethod.invoke(psproxy, null);
	    if (buffObj == null) return initialized_;
	    // The fields are assigned only after all three reflective calls yield non-null values, so
	    // a partial read never overwrites the previous host, port and buffer size.
	    hostName_ = hostName;
	    port_ = prtObj.intValue();
	    sendBuffSize_ = buffObj.intValue();
	    initialized_ = 1;
	    traceLogger.log(LogLevel.INFO, "com.welnomex.publish.pe_lookup", "getPSProxy()", new StringBuffer(" PS Proxy Vals: ").append(hostName_).append(", Port: ").append(port_).append(" , Buff: ").append(sendBuffSize_).toString()); 
	    return initialized_;
  }


	public static int initialize()
	{
		initialized_ = 0;
    
		try
		{
			if (FileDownLoader.useFileDownLoader()) {
				Thread thr = Thread.currentThread();
				ClassLoader prevLoader = thr.getContextClassLoader();
			
				// Created once for the class; later calls reuse it, with its parent taken from the
				// first caller's context loader.
				if (httpClassLoader_ == null) {
					synchronized (pe_lookup.class) {
						if (httpClassLoader_ == null) {
							String kernelCodebase = System.getProperty("kernel.codebase"); // $NON-NLS-1$
							httpClassLoader_ = new HTTPClassLoader(kernelCodebase, prevLoader);
						}
					}
				}
			
				// The context loader is switched so the classes of the service found by lookup can
				// be resolved through the HTTP loader.
				thr.setContextClassLoader(httpClassLoader_);
				// Catching here, rather than only in the outer block, lets the previous context
				// loader be restored after a lookup failure.
				try
				{
					getPSProxy();
				} catch (Throwable exc)
				{
					handleConnectException(exc);
				}

				thr.setContextClassLoader(prevLoader);
			} else {
				getPSProxy();
			}
		} catch (Throwable exc)
		{
			handleConnectException(exc);
		}

		// A success resets the throttle, so the next run of failures is logged in full again.
		if (initialized_ != 0)
		{
			nCntLog = 0;
		}
		return initialized_;
	}

	public static String getComponentId()
	{
		return componentId;
	}


  
	private static void handleConnectException(Throwable exc)	
  	{ 							
	    String method = "handleConnectException(Throwable t)"; //$NON-NLS-1$
	      // Trace: counts 0, 1 and 2 log the full exception and message; count 3 logs the summary
	      // once and becomes 4; from then on each call sets it back to 3 and increments it to 4,
	      // so nothing more is logged until a success resets it.
	      if (nCntLog < MAX_LOG_PSPROXY_FAIL) 
	      {
	      	if(traceLogger.isLogging(LogLevel.ERROR))
	      	{
	      		traceLogger.exception(LogLevel.ERROR, pe_lookup.class , method, exc);
	      	}
	      	if(msgLogger.isLogging(LogLevel.ERROR))
	      	{
	      		msgLogger.message(LogLevel.ERROR, pe_lookup.class, method, "CYND5242E");
	      		traceLogger.log(LogLevel.ERROR, "com.welnomex.publish.pe_lookup", method, "Data Collector could not get PS Proxy information. Please check Kernel.");
	      	}
	      }
	      else if (nCntLog == MAX_LOG_PSPROXY_FAIL) 
	      {
	      	// log this message only once
	      	if(msgLogger.isLogging(LogLevel.ERROR))
	      	{
	      		msgLogger.message(LogLevel.ERROR, pe_lookup.class, method, "CYND5243E", new Integer(MAX_LOG_PSPROXY_FAIL)); 
	      		traceLogger.log(LogLevel.ERROR, "com.welnomex.publish.pe_lookup", method, "Data Collector tried 3 times to get PS Proxy information but failed.Please check Kernel."); 	      		
	      	}
	      }
	      else
	      { // keep the counter from growing further
	        nCntLog = MAX_LOG_PSPROXY_FAIL;
	      }
	      nCntLog++;
	}


	public static String getHostName() 
	{
		return hostName_;
	}
	public static int getPort() 
	{
		return port_;
	}
	public static int getBufferSize()
	{
		return sendBuffSize_;
	}

}
