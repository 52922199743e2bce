/*
 * Reads the interaction verb from an arbitrary object by reflection, calling its public
 * no-argument getInteractionVerb method and unboxing the result. Any failure along the way is
 * logged to the trace logger and reported as -1 instead of being thrown, so callers must treat -1
 * as "no verb".
 */
package com.ibm.tivoli.itcam.dc.imsconnect;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.reflect.Method;

public class IMSInteractionSpecAccessorImpl implements IIMSInteractionSpecAccessor {

	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n" +
	"5724-L62\n\n" + 
	"(C) Copyright Examplesoft 2004, 2006 All Rights Reserved.\n\n" + 
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";
	public static final String ID = "@(#)57 1.2 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/imsconnect/IMSInteractionSpecAccessorImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 9/8/06 11:37:41";
	public static final String MAINT = "@(#) F157217,163082";
	private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
	/**
	 * Created once per class load from the shared data collector trace component.
	 */
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
		
	public int getInteractionVerb(Object targetObject){
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getInteractionVerb(Object spec)", targetObject);
		}
		// An empty argument array, matching the no-argument method looked up below.
		Object[] targetObjectParmList = new Object[0];
		Integer intSpec;
		int iReturn = -1;		// set to -1 in case we don't get a real interactionVerb
		
		try {
			// call the IMSInteractionSpec.getInteractionVerb method 
			Method getInteractionVerbMethod = targetObject.getClass().getMethod("getInteractionVerb", null);
			// invoke boxes a primitive int return into an Integer, which the cast expects; a
			// method returning any other type fails here with ClassCastException.
			intSpec = (Integer) getInteractionVerbMethod.invoke(targetObject, (Object[]) targetObjectParmList);	
			iReturn = intSpec.intValue();
		} catch (Throwable t) {
			if(TRC_LOGGER.isLogging(LogLevel.ERROR)){
	            TRC_LOGGER.exception(LogLevel.ERROR, this,
	                    "getInteractionVerb(Object spec)", t);
	        }
		}
		// The exit trace records the value actually returned, so a -1 here can be matched against
		// the ERROR entry above.
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getInteractionVerb(Object spec)", iReturn);
		}
		return iReturn;
	}

}
