package com.ibm.tivoli.itcam.dc.event;

import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.dc.AppServerBaseImpl;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITransactionListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.arm.common.Arm4EventInterface;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 * This class is the listener interface to be registered with ARM4 transaction
 * aspect. All ARM transactions are passed through this listener.
 * When a GPE listener ID is set, only transactions belonging to that ID are processed.
 */
public class ARM4TransactionDataHandler implements
		Arm4EventInterface, ITransactionListener {
	
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM"
		+ "\n" + "\n" + "5724-L62" + "\n" + "\n"
		+ "(C) Copyright IBM Corp. 2006 All Rights Reserved." + "\n" + "\n"
		+ "US Government Users Restricted Rights - Use, duplication or"
		+ "\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp."
		+ "\n" + "\n" +

		"@(#)27 1.7 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/event/ARM4TransactionDataHandler.java, am_ppe.probe, itcam61_refresh, 20071106122007 10/26/07 11:20:47"
		+ "\n" + "\n";
    
    private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
	private static boolean shouldTrace = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);
	
	private LegacyEventMapper legacyMapper;

	private GenericEventGenerator genericEventGen;

	private IThreadContextStore tcs;
	
	// Aspect Manager listener registry ID for the GPE monitor.
	// -1 means no ID has been set and no filtering is done.
	private static int GPE_listenerID = -1;
	
	// the static singleton instance object
	static volatile ARM4TransactionDataHandler instance = null;

	// the static singleton instance of the inner transaction listener
	static volatile TransactionListener tranListenerInstance = null;
	
	/**
	 * Inner class that provides the ITransactionListener interface.
	 * It forwards data-corruption notifications to the singleton
	 * handler instance, if one exists.
	 */
	public static class TransactionListener implements ITransactionListener
	{
		private TransactionListener() {}

		public static TransactionListener getInstance()
		{
			if ( tranListenerInstance == null )
			{
				getInstanceSync();
			}

			return tranListenerInstance;
		}

		private static synchronized void getInstanceSync()
		{
			if ( tranListenerInstance == null )
				tranListenerInstance = new TransactionListener();
		}
		
		public void notifyTransactionDataCorrupt() {
			if (null != instance) {
				instance.notifyTransactionDataCorrupt();
			}
		}
	
		public void notifyTransactionDataOK() {
			if ( null != instance) {
				instance.notifyTransactionDataOK();
			}
		}

	}

	/**
	 * Default constructor. Registers this object as the static singleton instance.
	 */
	public ARM4TransactionDataHandler() {
		final String methodName = "ARM4TransactionDataHandler";
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
	    }
	    
		legacyMapper = LegacyEventMapper.getInstance();

		genericEventGen = GenericEventGenerator.getInstance();

		tcs = ThreadContextStore.getInstance();
		
		// keep the static class-level reference to our
		// singleton object (this is so we can simply
		// receive static notification events regarding
		// dropped TXN data in the Agent
		instance = this;
		
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
	    }
	}

	/**
	 * The GPE_listenerID member should be set to the Aspect Manager listener
	 * registry ID for the GPE monitor.
	 * 
	 * Once this value is set, TXN events that the thread context store does
	 * not report as belonging to this registry ID are ignored.
	 * 
	 * Note that this value may be set to -1 (function not invoked), in which
	 * case no filtering is done.
	 * 
	 * @param newGPE_listenerID
	 */
	public static void setGPEListenerId(int newGPE_listenerID) {
		GPE_listenerID = newGPE_listenerID;
	}

	/**
	 * Only traces the event; no further processing.
	 */
	public void armApplicationCreationEvent(String appDefinitionName,
			String appGroupName, String applicationInstanceName,
			String[] identityNames, String[] identityValues,
			String[] contextNames, String[] contextValues) {

		final String methodName = "armApplicationCreationEvent()";

	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
	    }
	    
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName,
	                "Time=" + System.currentTimeMillis() + " "
	                + "ARM4TransactionDataHandler.armApplicationCreationEvent() -> "
	                + "appDefName=" + appDefinitionName + "::" 
	                + "appGroupName=" + appGroupName + "::" 
	                + "appInstName=" + applicationInstanceName + "::"
	                + "IdenNames="	+ getStringVal(identityNames) + "::" 
	                + "contextNames=" + getStringVal(contextNames));
	    }

	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
	    }

	}

	/**
	 * This method maps the ARMStart arguments to a ITCAM AppServer event
	 * object, and sends it.
	 * 
	 * @see com.ibm.tivoli.itcam.toolkit.arm.common.Arm4EventInterface#armStartEvent(String,
	 *      String, String, String[], String[], String[], String[], String[],
	 *      Object[])
	 */
	public void armStartEvent(String appDefinitionName, String txnDefinitionName,
			String txnContext, String[] identityNames, String[] identityValues,
			String[] contextNames, String[] contextValues, String[] metricNames,
			Object[] metricValues) {
		
		if (shouldTrace) {
		    final String methodName = "armStartEvent()";
	        TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName,
	                "Time=" + System.currentTimeMillis() + " "
	                + "ARM4TransactionDataHandler.armStart() -> "
	                + "TxnDefNm=" + txnDefinitionName + "::" + "TxnCtxURI="
	                + txnContext + "::" + "IdenNm="
	                + getStringVal(identityNames) + "::" + "IdenVal="
	                + getStringVal(identityValues) + "::" + "CtxNm="
	                + getStringVal(contextNames) + "::" + "CtxVal="
	                + getStringVal(contextValues) + "::" 
	                + "metricNames=" + getStringVal(metricNames)
	                + "metricValues=" + getStringVal(metricValues));
		}
		
        if (!ProbeUtils.isMonitoringEnabled_)
        {
        	return;
        }

        // With a GPE listener ID set, only process transactions
        // that the thread context store assigns to that ID
        if (GPE_listenerID >= 0)
        {
            if (!tcs.isThisMyTransaction(GPE_listenerID) )
        	{
        		// We're not taking events for this listener here.
        		return;
        	}
        	
        }
		
		if( ! AppServerBaseImpl.shouldUseLegacyEvent )
		{
			// always generate generic event
			genericEventGen.genericEventStart(appDefinitionName, txnDefinitionName, txnContext,
					identityNames,identityValues,
					contextNames, contextValues,metricNames, metricValues);
		}
		else
		{
			// try mapping to legacy event type first
			if( legacyMapper.mapStartEvent(appDefinitionName, txnDefinitionName, contextNames,contextValues ) ) return;
			
			// fall back to a generic event
			genericEventGen.genericEventStart(appDefinitionName, txnDefinitionName, txnContext,
											identityNames,identityValues,
											contextNames, contextValues,metricNames, metricValues);
		}
	}

	/**
	 * This function maps the info and metric data to a GenericEvent
	 * or more detailed event type, if appropriate.
	 * 
	 * @see com.ibm.tivoli.itcam.toolkit.arm.common.Arm4EventInterface#armStopEvent(String,
	 *      String, String, String[], String[], String[], String[], String[],
	 *      Object[], int, java.lang.String)
	 */
	public void armStopEvent(String appDefinitionName, String txnDefinitionName, String txnContext,
			String[] identityNames, String[] identityValues, String[] contextNames, String[] contextValues,
			String[] metricNames, Object[] metricValues, int status, java.lang.String diagnosticDetail) {

		if (shouldTrace) {
		    final String methodName = "armStopEvent()";
	        TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, methodName,
	                "Time=" + System.currentTimeMillis() + " "
	                + "ARM4TransactionDataHandler.armStop() -> "
	                + "TxnDefNm=" + txnDefinitionName + "::" + "TxnCtxURI="
	                + txnContext + "::" + "IdenNm="
	                + getStringVal(identityNames) + "::" + "IdenVal="
	                + getStringVal(identityValues) + "::" + "CtxNm="
	                + getStringVal(contextNames) + "::" + "CtxVal="
	                + getStringVal(contextValues) + "txnStatus="
	                + status + "diagnosticMsg=" + diagnosticDetail);
		}
		
        if (!ProbeUtils.isMonitoringEnabled_)
        {
        	return;
        }

        // With a GPE listener ID set, only process transactions
        // that the thread context store assigns to that ID
        if (GPE_listenerID >= 0)
        {
        	if (!tcs.isThisMyTransaction(GPE_listenerID) )
        	{
        		// We're not taking events for this listener here.
        		return;
        	}
        	
        }
		
        // status 2 marks a failed transaction: generate an exception event
		if( status == 2 ) {
            genericEventGen.generateExceptionEvent(appDefinitionName, txnDefinitionName,  txnContext,
												    identityNames, identityValues, 
												 	contextNames, contextValues,metricNames, 
												 	metricValues, status, diagnosticDetail);
		}

		if( ! AppServerBaseImpl.shouldUseLegacyEvent )
		{
			genericEventGen.genericEventStop(appDefinitionName, txnDefinitionName,  txnContext,
											identityNames, identityValues, 
											contextNames, contextValues,metricNames, 
											metricValues, status, diagnosticDetail);
		}
		else
		{
			if( legacyMapper.mapStopEvent(appDefinitionName, txnDefinitionName, contextNames, contextValues) ) return;

			genericEventGen.genericEventStop(appDefinitionName, txnDefinitionName,  txnContext,
											identityNames, identityValues, 
											contextNames, contextValues,metricNames, 
											metricValues, status, diagnosticDetail);
		}
	}

	/**
	 * Joins the array elements with commas; returns an empty string for null.
	 */
	private String getStringVal(Object[] arr) {
		StringBuffer buff = new StringBuffer("");
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				buff.append(arr[i]);
				if (i < arr.length - 1) {
					buff.append(",");
				}
			}
		}

		return buff.toString();
	}

	/********************************************************************************************
	 * When called, this callback is telling us that we have
	 * lost some transaction data (completions) from the Aspect
	 * Manager due to a likely overflow situation.
	 * 
	 * If the probe is enabled, a dropped-data event record is sent.
	 */
	public void notifyTransactionDataCorrupt() {
		if (ProbeUtils.probeEnabled)
		{
            // send a special dropped-data event record notification
			// to show there may have been transactions encountered
			// which we did not get, or may have gotten and maybe 
			// processed incompletely
			ProbeUtils.sendDroppedEventRecord();
		}
	}
	
	/********************************************************************************************
	 * When called, this callback is telling us that we no longer have
	 * the overflow situation causing lost transaction data (completions).
	 * Nothing is done here.
	 */
	public void notifyTransactionDataOK() {

	}
}
