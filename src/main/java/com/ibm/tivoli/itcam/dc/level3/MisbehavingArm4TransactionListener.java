package com.ibm.tivoli.itcam.dc.level3;

import com.welnomex.mapper.MappedRequest;
import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboServletEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.arm.common.Arm4EventInterface;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import javax.servlet.http.HttpServletRequest;

/********************
 * This class is an ARM listener which receives notifications about requests.
 * It is implemented as a singleton object. 
 *
 */

public class MisbehavingArm4TransactionListener
	implements Arm4EventInterface, IAspectConstants, ITurboServletEventListener {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n@(#)70 1.7 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/level3/MisbehavingArm4TransactionListener.java, am_ppe.probe, itcam61_refresh, 20071106122007 2/12/07 11:52:19\n\n";

	// Constants used for tracing
	private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector.level3";
	private static LogLevel logLevel = LogLevel.DEBUG_MID;
	final static IExtendedLogger logger = LogUtil.getTraceLogger(TRACE_COMPONENT);
	/**
	 * Evaluated once when the class loads, so a later change to the trace level does not switch
	 * entry and exit logging in this class on or off.
	 */
	private static boolean logEnabled = logger.isLogging(logLevel);
	
	/**
	 * Building the listener singleton also builds the manager singleton if it does not exist yet.
	 */
	private IMisbehavingTxnTraceManager misbehavingManager = MisbehavingTxnTraceManager.getInstance();
	private IThreadContextStore tcs = ThreadContextStore.getInstance();
	/**
	 * Volatile so the unlocked first check in getInstance never sees a partly constructed object.
	 */
	private static volatile MisbehavingArm4TransactionListener instance = null;
	private IAspectManager aspectManager = AspectManager.getInstance();
	/**
	 * Number of outstanding registrations, changed only inside the synchronized register and
	 * deregister methods.
	 */
	private int armRegistrationCount;
	
	// Request name of the current thread, saved between servlet start and stop events
	private ThreadLocal saveRequestName = new ThreadLocal();
	
	/**********
	 * Empty method - not being used
	 */
	public void armApplicationCreationEvent(
	    String applicationDefinitionId,
	    String applicationGroupId,
	    String applicationInstanceId,
	    String[] identityNames,
	    String[] identityValues,
	    String[] contextNames,
	    String[] contextValues) {											

	}
	
	/********************
	 * Handles ARM start events; only acts when the lowest transaction type is turbo
	 */
	public void armStartEvent(
	    String applicationDefinitionId,  
	    String transactionDefinitionId,
	    String transactionInstanceId,
	    String[] identityNames,
	    String[] identityValues,
	    String[] contextNames,
	    String[] contextValues,
	    String[] metricNames,
	    Object[] metricValues) {											
	    
		// Get the lowest common denominator of the APMs currently active,
		// There may be none, which is OK.
		short txnType = tcs.getLowestTransactionId();
		
		// This listener ONLY supports turbo mode (transaction type 1).
		// So if the lowest common denominator switches to non-turbo mode we
		// must ignore all events since they will be processed by turbo listeners
		if (txnType != 1)
				return;

		// Start and stop each compute the name from their own context, so both must resolve to the
		// same name for the manager's counters to balance.
		misbehavingManager.startTransaction(getRequestName(contextValues));
  	}

	/********************
	 * Handles ARM stop events; only acts when the lowest transaction type is turbo
	 */	
	public void armStopEvent(
	    String applicationDefinitionId,  
	    String transactionDefinitionId,
	    String transactionInstanceId,
	    String[] identityNames,
	    String[] identityValues,
	    String[] contextNames,
	    String[] contextValues,
	    String[] metricNames,
	    Object[] metricValues,
	    int resultCode,
	    String resultDetail) {										

	    // Get the lowest common denominator of the APMs currently active,
		// There may be none, which is OK.
		short txnType = tcs.getLowestTransactionId();
		
		// This listener ONLY supports turbo mode (transaction type 1).
		// So if the lowest common denominator switches to non-turbo mode we
		// must ignore all events since they will be processed by turbo listeners
		if (txnType != 1)
				return;
		
		misbehavingManager.stopTransaction(getRequestName(contextValues));
	}
		
	/*********
	 * Extracts request name and URI from the incoming ARM requests.
	 * Note that the request name from the request object has the priority.
	 */
	private String getRequestName(String[] contextValues) {
		
		final String METHOD = "getRequestName()";
		if (logEnabled)
			logger.entry(logLevel, this, METHOD, contextValues);

		// Get request object from turbo event
		Object requestObj = tcs.getContextInfo(0);

		// Get the necessary info from the ARM start event: servlet class and URI
		String servletClassName = contextValues[0];
		// Needs at least four context values: index 0 is the servlet class and index 3 is the URI.
		// A shorter array throws ArrayIndexOutOfBoundsException.
		String reqURI = contextValues[3];
		
		// Check if there is a corresponding mapped request
		MappedRequest mapReq = ProbeUtils.getMappedRequest(servletClassName, requestObj);
		String requestName;
		// A mapped request's DRS name takes priority, and the URI is the fallback.
		if (mapReq != null) {
			requestName = mapReq.getDRS();
		} else {
			requestName = reqURI;
		}
		
		if (logEnabled)
			logger.exit(logLevel, this, METHOD, requestName);

		return requestName;
	}
	
		/********************************************************
	 * Retrieves singleton instance of this listener
	 */
	static MisbehavingArm4TransactionListener getInstance() {

		// The first check skips the lock once the instance exists. The second check runs under the
		// class lock and keeps two racing threads from each building an instance.
		if (instance == null) {
			synchronized (MisbehavingArm4TransactionListener.class) {
				if (instance == null) {
					instance = new MisbehavingArm4TransactionListener();
				}
			} 
		}
		return instance; 		
	}

	/**********
	 * Called when first request type matching given APM Id which is called 
	 * for this component is starting. Registers this class as an ARM listener 
	 * for all requests. Registers this listener for all APMs.
	 * 
	 * @return boolean status of success
	 */
	synchronized boolean registerAsArmListener() {
		boolean bReturn = false;
		// for all Arm listeners which turned on/off multiple traps,
		// we must count registrations and de-registrations 
		// to keep running as long as it is needed, and
		// stop running when trace is no longer active
		armRegistrationCount++;
		// Only the first registration actually registers. Later calls just raise the count and
		// return false, so false is not a failure. The count rises even when aspectManager is
		// null.
		if (armRegistrationCount == 1 && aspectManager != null) {
			if (!aspectManager.isRegisteredArmListener(this)){
				
				// register with ARM as a listener
				bReturn = aspectManager.defineNewArmListener(this);
				 
				// Turbo mode is checked at the moment of registration, and deregistration checks
				// it again on its own.
				if (aspectManager.turboModeEnabled()) {
					// If in turbo mode we must register as a listener
					aspectManager.registerTurboListener(this);
				}
			}

		}
		return bReturn;
	}
	
		/**********
	 * Called when last request type matching given APM Id which is calling
	 * for this component is stopping. De-registers this class as an ARM listener 
	 * for all requests. De-registers this listener for all APMs.
	 * 
	 * @return boolean status of success
	 */
	synchronized boolean deregisterAsArmListener() {
		boolean bReturn = false;
		// for all Arm listeners which turned on/off multiple traps,
		// we must count registrations and de-registrations 
		// to keep running as long as it is needed, and
		// stop running when trace is no longer active
		armRegistrationCount--;
		// Listeners are removed only when the count drops back to exactly zero, at the last
		// matching deregistration.
		if (armRegistrationCount == 0 && aspectManager != null) {
			// deregister with ARM as a listener
			bReturn = aspectManager.removeArmListener(this);
			 
			if (aspectManager.turboModeEnabled()) {
				// If in turbo mode we must deregister as a listener
				aspectManager.deregisterTurboListener(this);
			}

		}
		return bReturn;
	}
	
	/************
	 * Edge requests are visible only for turbo transactions.
	 *
	 */
	public boolean edgeRequestsVisible(short tranId, String tranName) {
		// here we filter requests coming from turbo listeners (transaction type 1)
		// we want to ignore all other listeners (APM, etc)
		if (tranId == 1)
			return true;
		
		return false;
	}
	
	/************
	 * Nested requests are never visible to this listener.
	 *
	 */
	public boolean nestedRequestsVisible(short tranId, String tranName) {
		return false;
	}
	
	/**
	 * The request is cast to HttpServletRequest, so a non-HTTP request object throws
	 * ClassCastException. A null request passes the cast.
	 */
	public void servletStartEvent(byte edgeOrNestedRequest, short tranId,
			IPerThreadContext threadContext, String className, String methodName, String url,
			String URI, String queryString, Object request,
			String[] additionalContextParmNames, Object[] additionalContextParms) {

		
		// Retrieve URI, or DRS name from the request object, if there is one.
		String requestName = getRequestNameTurbo(className, URI, (HttpServletRequest)request);
		
		// Save request name to process the stop event, which only acts
		// if there was a corresponding start event.
		saveRequestName.set(requestName);
		// The name is saved even when the manager ignores this start. The matching stop then
		// returns early because this thread's trace depth is zero.
		misbehavingManager.startTransaction(requestName);
	}
	

	public void servletStopEvent(byte edgeOrNestedRequest, short tranId,
			IPerThreadContext threadContext, String className, String methodName, String url,
			String URI, String queryString, int resultCode, String[]
					additionalContextParmNames, Object[] additionalContextParms) {
		
		// The stop event carries no request object, so the name saved by the start on this same
		// thread is used instead of the URI passed here.
		String requestName = (String)saveRequestName.get();
		// Only process the stop event if there was a corresponding start event.
		if (requestName != null) {
			misbehavingManager.stopTransaction(requestName);
		}
		// Cleared so that a later stop without a start on this thread cannot pick up a stale name.
		saveRequestName.set(null);
	}

	/****************************
	 * Returns DRS name for turbo implementations.
	 * If there is no DRS returns the URI.
	 *  
	 * @param className
	 * @param URI
	 * @param req
	 * @return the DRS name or the URI
	 */
	private String getRequestNameTurbo(String className, String URI, HttpServletRequest req) {

		final String METHOD = "getRequestNameTurbo(String className, HttpServletRequest req)";
		if (logEnabled)
			logger.entry(logLevel, this, METHOD, new Object[] {className, URI, req});

		// Check if there is a corresponding mapped request
		MappedRequest mapReq = ProbeUtils.getMappedRequest(className, req);
		String requestName;
		// Uses the same priority as getRequestName: the DRS name first, the URI otherwise.
		if (mapReq != null) {
			requestName = mapReq.getDRS();
		} else {
			requestName = URI;
		}
		
		if (logEnabled)
			logger.exit(logLevel, this, METHOD, requestName);

		return requestName;
	}

	

}
