/*
 * Forwards CICS Transaction Gateway interception callbacks to a separately loaded
 * ICTGCallBackAccessor implementation. The static initializer loads CTGCallbackAccessorImpl by
 * name once, when the class is initialized, and keeps the instance in a shared static field. Each
 * public static callback first checks ProbeSystem.isProbeEnabled() and then whether the accessor
 * loaded. Only if both hold does it pass its arguments unchanged to the method of the same name.
 * If loading fails, the error is traced and every callback returns without doing anything.
 */
package com.ibm.tivoli.itcam.dc.ctg;

import com.welnomex.probe.ProbeSystem;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Hashtable;

public class CtgCallBack {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"
			+ "@(#)93 1.3 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/ctg/CtgCallBack.java, am_ppe.probe, itcam61_refresh, 20071106122007 1/18/07 17:22:34\n\n";
	
	public static final String ID = "@(#)93 1.3 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/ctg/CtgCallBack.java, am_ppe.probe, itcam61_refresh, 20071106122007 1/18/07 17:22:34";
	
	public static final String MAINT = "@(#) 157257,169377";

    private static Hashtable gateways = new Hashtable();
    
    private static final int GPS_TOKEN_LENGTH = 11;
    
    public static final String MSGS_COMPONENT="CYN.msg.datacollector.ws5.CtgCallBack";

    public static final String TRACE_COMPONENT="CYN.trc.datacollector.ws5.CtgCallBack";
	
	public static final String DATACOLLECTOR_MSGS="com.ibm.tivoli.probe.resource.LogMessages";
	
	public static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(
			MSGS_COMPONENT, DATACOLLECTOR_MSGS);

	// Tracer
	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
    
    
    /**
     * Shared by all callbacks and set only in the static initializer. It stays null if the
     * implementation cannot be loaded or cast, and the callbacks test for null before using it.
     */
    private static ICTGCallBackAccessor ctgCallBackAccessor = null;

    static {
        String METHOD = "static initializer";
        try {
            // Loading by name turns a missing or incompatible implementation into a Throwable
            // caught below, not a linkage failure of this class. The class needs a public
            // no-argument constructor for newInstance.
            Class ctgCallBackAccessorClass = Class.forName("com.ibm.tivoli.itcam.dc.ctg.CTGCallbackAccessorImpl");
            ctgCallBackAccessor = (ICTGCallBackAccessor) ctgCallBackAccessorClass.newInstance();
        }catch(Throwable t) {
            if (TRC_LOGGER.isLogging(LogLevel.ERROR)) {
                TRC_LOGGER.exception(LogLevel.ERROR, CtgCallBack.class, METHOD, t);                
            }          
        }
    }
    
    /**
     * The probe-enabled flag is read on each call, so turning the probe on or off affects the next
     * intercepted call without reloading this class.
     */
    public static void beforeWriteObject(String classname,
			String methodname, Object eci) {
		String method = "beforeWriteObject(String classname,String methodname, Object eci)";

		// The probe check comes before the null check, so a disabled probe skips the accessor even
		// when it loaded.
		if (ProbeSystem.isProbeEnabled()) {
			if (ctgCallBackAccessor != null)
				ctgCallBackAccessor.beforeWriteObject(classname, methodname, eci);
		}

		return;
	}
    
    public static void afterWriteObject(String classname,
			String methodname, Object eci){
        String method = "afterWriteObject(String classname,String methodname,Object eci)";

		if (ProbeSystem.isProbeEnabled()) {
			if (ctgCallBackAccessor != null)
				ctgCallBackAccessor.afterWriteObject(classname, methodname, eci);
		}

		return;
	}

    public static void afterReadObject(String classname,
			String methodname, Object eci) {
        String method = "afterReadObject(String classname,String methodname, Object eci)";
		

		if (ProbeSystem.isProbeEnabled()) {
			if (ctgCallBackAccessor != null)
				ctgCallBackAccessor.afterReadObject(classname, methodname, eci);
		}

		return;
	}
    
    public static void afterGetRc(String classname, String methodname, Object eci){
        String method = "afterGetRc(String classname,String methodname, Object eci)";
        
		if (ProbeSystem.isProbeEnabled()) {
			if (ctgCallBackAccessor != null)
				ctgCallBackAccessor.afterGetRc(classname, methodname, eci);
		}
		return;
	}
    
    /**
     * Besides the gateway object, the target url and port are passed through as given, with no
     * validation here.
     */
    public static void beforeRealInstance(String classname,
			String methodname, Object jGateway, String url, int port) {
		String method = "beforeRealInstance(String classname,String methodname, Object jGateway, String url, int port)";

		if (ProbeSystem.isProbeEnabled()) {
			if (ctgCallBackAccessor != null)
				ctgCallBackAccessor.beforeRealInstance(classname, methodname, jGateway, url, port);
		}
		return;
	}
    
    public static void beforeExecuteECI(String classname, String methodname,Object serverEci){
		String method = "beforeExecuteECI(String classname,String methodname, Object serverEci)";
		if (ProbeSystem.isProbeEnabled()) {
			if (ctgCallBackAccessor != null)
				ctgCallBackAccessor.beforeExecuteECI(classname, methodname, serverEci);
		}
		return;
	}
    

    public static void afterExecuteECI(String classname,
			String methodname, Object serverEci) {
        String method = "afterExecuteECI(String classname,String methodname, Object serverEci)";
       
		if (ProbeSystem.isProbeEnabled()) {
			if (ctgCallBackAccessor != null)
				ctgCallBackAccessor.afterExecuteECI(classname, methodname, serverEci);
		}
		return;
	}
    
    /**
     * Unlike the other callbacks, this one passes two objects, the ECI request and the gateway
     * request, to the accessor in that order.
     */
    public static void afterSetContentsFromPartner(String classname,String methodname,Object eci, Object gatewayReq){
		String method = "afterSetContentsFromPartner(String classname, String methodname, Object eci, Object gatewayReq)";
		
		if (ProbeSystem.isProbeEnabled())	{
			if (ctgCallBackAccessor != null)
				ctgCallBackAccessor.afterSetContentsFromPartner(classname, methodname, eci, gatewayReq);
		}
		
		return;
	}
    
}
