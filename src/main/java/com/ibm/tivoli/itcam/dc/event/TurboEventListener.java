/*
 * Receives instrumentation callbacks for servlet, EJB, JDBC, JNDI, JCA, JMS and HTTP session
 * events and turns them into probe and command-agent calls. Servlet start/stop become
 * startHttpRequest/finishHttpRequest on CommandAgent, and EJB calls become nested EJB requests in
 * ProbeUtils. JDBC, JNDI, JCA and JMS events reach ProbeUtils only when they are nested
 * (edgeOrNestedRequest 2) and L2 monitoring is on, and each of these pairs applies the same
 * filters on its start and end side. Failed servlet and EJB calls (txnStatus 2) are also sent to a
 * shared GenericEventGenerator as exception events. An optional forked EJB listener, created in
 * the constructor from system properties, is called around each EJB request.
 */
package com.ibm.tivoli.itcam.dc.event;

import com.welnomex.command.CommandAgent;
import com.welnomex.command.http.IHttpHelper;
import com.welnomex.mapper.MappedRequest;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboEJBEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboHTTPSessionEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboJCAEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboJDBCEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboJMSEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboJNDIEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboServletEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import javax.servlet.http.HttpServletRequest;

/**
 * This class receives generic WAS events,
 * and sends data to the Probe.
 */
public class TurboEventListener implements
		ITurboServletEventListener,
		ITurboEJBEventListener,
		ITurboJDBCEventListener,
		ITurboJNDIEventListener,
		ITurboJCAEventListener ,
		ITurboJMSEventListener,
		ITurboHTTPSessionEventListener {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n\n";

    private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
    private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
    /**
     * Evaluated once when the class is initialized, so every handler tests this cached flag rather
     * than asking the logger again; a later change of trace level does not affect these entry/exit
     * traces.
     */
    private static boolean shouldTrace_ = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);

	/**
	 * Set only in the constructor; the EJB handlers test it together with forkedListener_ before
	 * calling the forked listener.
	 */
	private boolean dualListenerEnable_ = false;
	/**
	 * Can remain null even when dualListenerEnable_ is true, if the listener class cannot be
	 * loaded or instantiated; the EJB handlers then skip it.
	 */
	private EJBEventListener forkedListener_ = null;
	private static final String ENABLE_RMI_LISTENER_PROP =
		"am.ejb.rmilistener.enable";

	/**
	 * Constructor; sets up the forked EJB listener when the RMI listener is enabled.
	 */
	public TurboEventListener() {
		final String methodName = "TurboEventListener";
		// The same property decides whether a second EJB listener is created; an absent property
		// leaves the forked listener disabled.
		final String enableRMIListener = System.getProperty(
											ENABLE_RMI_LISTENER_PROP);	// z/OS check
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, methodName,
					"isZOS:" + enableRMIListener);
		}

		// Compared case-insensitively, so "TRUE" or "True" enables the forked listener, while
		// "yes" or "1" do not.
		if (enableRMIListener != null
				&& enableRMIListener.equalsIgnoreCase("true")) {
			// On z/OS, start a forked listener
			dualListenerEnable_ = true;

			// the default listener on zOS is GPSUtilsOnZOS
			String listenerImplName = System.getProperty(
					"EJB.addtional.listener.impl",
					"com.ibm.tivoli.itcam.dc.zwas.orbinterpretor.GPSUtilsOnZOS");
			// The class is loaded by name, so any failure (missing class, wrong type in the cast,
			// constructor error) is caught as a Throwable and only logged, leaving forkedListener_
			// null and the listener still usable.
			try {
				forkedListener_ = (EJBEventListener) Class
						.forName(listenerImplName).newInstance();
			} catch (Throwable e) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
			}
		}

        // Must be assigned here because the servlet and EJB stop handlers call it whenever a
        // transaction ends in error.
        genericEventGen = GenericEventGenerator.getInstance();

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}

	}

	/*
	 * Add the method of ITurboServletEventListener
	 * (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboServletEventListener#edgeRequestsVisible(short, java.lang.String)
	 */
	public boolean edgeRequestsVisible(short tranId, String tranName) {
		boolean bReturn = false;

		// Only transaction ids 1 and 2 are reported as edge requests, and only while monitoring is
		// enabled; any other id, for example 5, gives false.
		switch (tranId) {
			case 1:
			case 2:
				// tranId = 1 || tranId = 2
				bReturn = ProbeUtils.isMonitoringEnabled_;

				break;
		}

		return bReturn;
	}

	/**
	 * Returns whether a nested transaction is to be reported for this transaction id.
	 * @param tranId Transaction id
	 * @param tranName Transaction name
	 * @return true if L2 monitoring is enabled; false otherwise.
	 */
	public boolean nestedRequestsVisible(short tranId, String tranName) {
		// Ignores both arguments: every transaction id is treated alike and the answer follows the
		// L2 monitoring flag alone.
		return ProbeUtils.isL2Enabled_;
	}

	public void servletStartEvent(byte edgeOrNestedRequest, short tranId,
			IPerThreadContext threadContext, String className,
			String methodName, String URL, String URI, String queryString,
			Object req, String[] additionalContextParmNames,
			Object[] additionalContextParms) {
        final String method = "servletStartEvent()";
		if (shouldTrace_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// The request object arrives untyped; passing anything that is not an HttpServletRequest
		// throws a ClassCastException here.
		HttpServletRequest httpReq = (HttpServletRequest) req;
        
        LegacyEventMapper lem = LegacyEventMapper.getInstance();

        // If we're hiding the servlet on Portal server, don't bother
        // sending out a probe event for this.
        if (lem.isWASPortalServer && lem.wasWPSMapper.shouldHideServlet()){
            if (shouldTrace_) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, method);
            }
            return;
        }

        // add startHttpRequest event 
        MappedRequest mapReq = ProbeUtils.getMappedRequest(className, httpReq);
		// The user id is looked up before the mapping check, so both startHttpRequest variants
		// receive it.
		String userId = ProbeUtils.getUserId(httpReq);
        // A mapped request supplies its own DRS and CRS names for the started request.
        if (mapReq != null){	
            CommandAgent.startHttpRequest(mapReq.getDRS(), 
                           mapReq.getCRS(),
                           URL, queryString, httpReq, userId);
        } else {
            // Without a mapping the URI serves as both names, so an unmapped request to /app/page
            // is started as /app/page, /app/page.
            CommandAgent.startHttpRequest(URI, URI, URL, queryString,
                           httpReq, userId);
        }

		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Assigned in the constructor; read only by the servlet and EJB stop handlers.
	 */
	private GenericEventGenerator genericEventGen;
    public void servletStopEvent(byte edgeOrNestedRequest,
                                 short tranId,
                                 IPerThreadContext threadContext,
                                 String className,
                                 String methodName,
                                 String URL,
                                 String URI,
                                 String queryString,
                                 int txnStatus,
                                 String[] additionalContextParmNames,
                                 Object[] additionalContextParms) {

	final String method = "servletStopEvent()";
		if (shouldTrace_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// The exception event is sent before the Portal hide check below, so a failed request
		// whose servlet is hidden still produces it; the five context values are in the same order
		// as servletContextNames.
		if(txnStatus == TXN_ERROR) {
		    genericEventGen.generateExceptionEvent(
					/*String endpoint         */      "", 
					/*String endpointType     */      "ServletMethod", 
					/*String deployment_name  */      URI, 
					/*String[] identityNames  */      identityNames, 
					/*String[] identityValues */      identityValues, 
					/*String[] contextNames   */      servletContextNames, 
					/*String[] contextValues  */      new String[]{className,
					                                               methodName,
					                                               URL,
											                       URI,
					                                               queryString},
					/*String[] metricNames    */      metricNames, 
					/*String[] metricValues   */      metricValues, 
					/*int txnStatus           */      txnStatus,
			        /*String rootCause, Java throwable */""
				   );
		}
		// Slot 0 of the per-thread store is passed to ProbeUtils.registerHTTPSession; this also
		// happens before the hide check, for hidden servlets too.
		ThreadContextStore tcs = ThreadContextStore.getInstance();
        Object requestObj = tcs.getContextInfo(0);

		ProbeUtils.registerHTTPSession(requestObj);
        
        LegacyEventMapper lem = LegacyEventMapper.getInstance();

        // If we're hiding the servlet on Portal server, don't bother
        // sending out a probe event for this.
        if (lem.isWASPortalServer && lem.wasWPSMapper.shouldHideServlet()) {
            if (shouldTrace_) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, method);
            }
            return;
        }

        // add finishHttpRequest event & error event

        // a failed request reports the error before it is finished
        if(txnStatus == TXN_ERROR) {
            // The error message comes from the exception kept in the thread context store; if none
            // was stored the text falls back to "Unknown exception".
            Throwable t = tcs.getException();
            String tmsg = "Unknown exception";
            if (t != null) {
                // Throwable.getMessage can itself return null, so a stored exception without a
                // message yields a null message text.
                tmsg = t.getMessage();
            }
            
            CommandAgent.errorHttpRequest("request", className, tmsg);
            // The error is reported before the request is finished, so the error is attached while
            // the request is still open.
            CommandAgent.finishHttpRequest("request", null);
        } else {
            // Successful and failed requests both finish under the same "request" name with no
            // extra data.
            CommandAgent.finishHttpRequest("request", null);
        }

		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}


    /**
     * Starts the nested EJB request in the probe.
     * @param edgeOrNestedRequest
     * @param tranId
     * @param threadContext
     * @param className
     * @param methodName
     * @param ejbKey
     * @param additionalContextParmNames
     * @param additionalContextParms
     */
	public void ejbMethodStartEvent(byte edgeOrNestedRequest, short tranId,IPerThreadContext threadContext,
                                    String className,	String methodName, String ejbKey,
				                    String[] additionalContextParmNames,Object[] additionalContextParms) {
		final String method =  "ejbMethodStartEvent";
		if (shouldTrace_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// The forked listener is told of the start before the probe request begins, and told of
		// the stop after it ends, so its work brackets the probe's EJB request.
		if (dualListenerEnable_ && forkedListener_ != null) {
			forkedListener_.handleEJBEventStart(null, null);
		}

		// A nested EJB request is begun either when L2 monitoring is on or when the probe
		// controller does not ask to skip creating it; the end handler uses the matching
		// skip-deleting check.
		if(ProbeUtils.isL2Enabled_ || !ProbeController.shouldSkipCreatingNestedRequest()) {
			ProbeUtils.beginEJBRequest(className,methodName, ejbKey);
		}

		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Reports a failed EJB call and ends the nested EJB request in the probe.
	 */
	public void ejbMethodStopEvent(byte edgeOrNestedRequest,
            					   short tranId, 
            					   IPerThreadContext threadContext,
                                   String className,
                                   String methodName,
                                   String ejbKey,
                                   int txnStatus,
                                   String[] additionalContextParmNames,
                                   Object[] additionalContextParms) {

		final String method = "ejbMethodStopEvent";
		if (shouldTrace_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, method);
		}

		// Only txnStatus 2 counts as an error; the three context values line up with
		// ejbContextNames, and the deployment name is left empty.
		if(txnStatus == TXN_ERROR) {
		    genericEventGen.generateExceptionEvent
		                (/*String endpoint         */      "", 
		                 /*String endpointType     */      "EJBBusinessMethod", 
		                 /*String deployment_name  */      "", 
		                 /*String[] identityNames  */      identityNames, 
		                 /*String[] identityValues */      identityValues, 
		                 /*String[] contextNames   */      ejbContextNames, 
		                 /*String[] contextValues  */      new String[]{className,methodName, ejbKey},
		                 /*String[] metricNames    */      metricNames, 
		                 /*String[] metricValues   */      metricValues, 
		                 /*int txnStatus           */      txnStatus,
 				         /*String rootCause, Java throwable */""
		                   );
		}

		// Ending is gated by shouldSkipDeletingNestedRequest rather than the creating check used
		// at start, so the two decisions are made independently by the probe controller.
		if(ProbeUtils.isL2Enabled_ || !ProbeController.shouldSkipDeletingNestedRequest()) {
			ProbeUtils.endEJBRequest(className, methodName, ejbKey);
		}

		// Called last so the forked listener's stop follows the probe's end of the EJB request,
		// mirroring the start order.
		if (dualListenerEnable_ && forkedListener_ != null) {
			forkedListener_.handleEJBEventStop(null, null);
		}

		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	public void jdbcStartEvent(byte edgeOrNestedRequest, short tranId,
			IPerThreadContext threadContext, String className,
			String methodName, String dataSourceName, String sqlText,
			String[] additionalContextParmNames,
			Object[] additionalContextParms) {
		final String METHOD = "jdbcStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className, String methodName, String dataSourceName, String sqlText, String[] additionalContextParmNames, Object[] additionalContextParms)";
		if (shouldTrace_) {
			TRC_LOGGER.entry(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					new Object[] { Byte.valueOf(edgeOrNestedRequest),
							Short.valueOf(tranId), threadContext, className,
							methodName, dataSourceName, sqlText, 
							additionalContextParmNames, additionalContextParms });
		}

		// nested JDBC requests only
		if (edgeOrNestedRequest == 2
				&& ProbeUtils.isL2Enabled_) {
			// Only transaction ids 7, 8 and 9 start a SQL request; any other id, for example 10,
			// falls to default and nothing is recorded.
			switch (tranId) {
			case 7:
			case 8:
			case 9:
		    {
				LegacyEventMapper lem = LegacyEventMapper.getInstance();
				// This break leaves the whole switch, so on a Portal server that hides JDBC the
				// SQL request is never begun; the end handler makes the same check so no unmatched
				// end is sent.
				if(lem.isWASPortalServer && lem.wasWPSMapper.shouldHideJDBC()){
			    	break;
				}

				ProbeUtils.beginSQLRequest(sqlText, dataSourceName);
		    }
			break;
			default:
				break;
			}
            
		}

		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}

	}

	public void jdbcEndEvent(byte edgeOrNestedRequest, short tranId,
			IPerThreadContext threadContext, String dataSourceName,
			String sqlText, int txnStatus, String[] additionalContextParmNames,
			Object[] additionalContextParms) {
		final String METHOD = "jdbcEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String dataSourceName, String sqlText, int txnStatus, String[] additionalContextParmNames, Object[] additionalContextParms)";
		if (shouldTrace_) {
			TRC_LOGGER.entry(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					new Object[] { Byte.valueOf(edgeOrNestedRequest),
							Short.valueOf(tranId), threadContext, dataSourceName,
							sqlText, Integer.valueOf(txnStatus), 
							additionalContextParmNames, additionalContextParms });
		}

		// Uses the same nested, L2 and transaction-id filters as jdbcStartEvent so each begun SQL
		// request is ended under the same conditions.
		if (edgeOrNestedRequest == 2
				&& ProbeUtils.isL2Enabled_) {
			switch (tranId) {
			case 7:
			case 8:
			case 9:
			{
				LegacyEventMapper lem = LegacyEventMapper.getInstance();
				if(lem.isWASPortalServer && lem.wasWPSMapper.shouldHideJDBC()){
			    	break;
				}

				// Ended with the same SQL text and data source name as were passed to
				// beginSQLRequest.
				ProbeUtils.endSQLRequest(sqlText, dataSourceName);
			}
			break;

			default:
				break;
			}

		}
		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	public void jndiStartEvent(byte edgeOrNestedRequest, short tranId,
			IPerThreadContext threadContext, String className,
			String methodName, String lookupString, String lurl,
			String[] additionalContextParmNames,
			Object[] additionalContextParms) {
		final String METHOD = "jndiStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className, String methodName, String lookupString, String lurl, String[] additionalContextParmNames, Object[] additionalContextParms)";
		if (shouldTrace_) {
			TRC_LOGGER.entry(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					new Object[] { Byte.valueOf(edgeOrNestedRequest),
							Short.valueOf(tranId), threadContext, className,
							methodName, lookupString, lurl, 
							additionalContextParmNames, additionalContextParms });
		}

		// Only nested lookups are timed, and only with L2 monitoring on; the transaction id is not
		// inspected.
		if (edgeOrNestedRequest == 2
				&& ProbeUtils.isL2Enabled_) {
			//record JNDI start time
			ProbeUtils.beginJNDIRequest(lookupString, lurl);
		}
		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}

	}

	public void jndiEndEvent(byte edgeOrNestedRequest, short tranId,
			IPerThreadContext threadContext, String lookupString,
			String lurl, Object returnObject, int txnStatus,
			String[] additionalContextParmNames, Object[] additionalContextParms) {
		final String METHOD = "jndiEndEvent(byte edgeOrNestedRequest,  short tranId, IPerThreadContext threadContext, String lookupString, String lurl, Object returnObject, int txnStatus, String[] additionalContextParmNames, Object[] additionalContextParms)";
		if (shouldTrace_) {
			TRC_LOGGER.entry(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					new Object[] { Byte.valueOf(edgeOrNestedRequest),
							Short.valueOf(tranId), threadContext, lookupString, lurl,
							returnObject, Integer.valueOf(txnStatus), 
							additionalContextParmNames, additionalContextParms });
		}

		// Mirrors the start-side filter, so the end is recorded only for lookups whose start was
		// recorded under the same settings.
		if (edgeOrNestedRequest == 2
				&& ProbeUtils.isL2Enabled_) {
			// end JNDI monitoring
			ProbeUtils.endJNDIRequest(lookupString, lurl);
		}
		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	public void jcaStartEvent(byte edgeOrNestedRequest, short tranId,
			IPerThreadContext threadContext, String className,
			String methodName, String jndiLookupString,
			String productName, String productVersion,
			String[] additionalContextParmNames,
			Object[] additionalContextParms) {
		final String METHOD = "jcaStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className, String methodName, String jndiLookupString, String productName, String productVersion, String[] additionalContextParmNames, Object[] additionalContextParms)";
		if (shouldTrace_) {
			TRC_LOGGER.entry(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					new Object[] { Byte.valueOf(edgeOrNestedRequest),
							Short.valueOf(tranId), threadContext, className,
							methodName, jndiLookupString, productName, productVersion,
							additionalContextParmNames, additionalContextParms });
		}

		// The resource name is built as product name, a space, then version, for example "X" and
		// "1.0" give "X 1.0"; null parts become "null" through string concatenation.
		if (edgeOrNestedRequest == 2
				&& ProbeUtils.isL2Enabled_) {
			//record JCA start time
			ProbeUtils.beginJCARequest(" ", productName +" "+ productVersion );
		}
		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}

	}

	public void jcaEndEvent(byte edgeOrNestedRequest, short tranId,
			IPerThreadContext threadContext, String jndiLookupString, String productName,
			String productVersion, int txnStatus, String[] additionalContextParmNames,
			Object[] additionalContextParms) {
		final String METHOD = "jcaEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String jndiLookupString, String productName, String productVersion, int txnStatus, String[] additionalContextParmNames, Object[] additionalContextParms)";
		if (shouldTrace_) {
			TRC_LOGGER
					.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] {
							Byte.valueOf(edgeOrNestedRequest), Short.valueOf(tranId),
							threadContext, jndiLookupString, productName, productVersion,
							Integer.valueOf(txnStatus), additionalContextParmNames,
							additionalContextParms });
		}

		// Uses the same single-space first argument and the same name-plus-version string as the
		// start handler so the two calls describe the same request.
		if (edgeOrNestedRequest == 2
				&& ProbeUtils.isL2Enabled_) {
			// end JCA monitoring
			ProbeUtils.endJCARequest(" ", productName +" "+ productVersion );
		}
		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	public void jmsStartEvent(byte edgeOrNestedRequest, short tranId,
			IPerThreadContext threadContext, String className,
			String methodName, String queueName, String providerURL,
			String[] additionalContextParmNames,
			Object[] additionalContextParms) {
		final String METHOD = "jmsStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className, String methodName, String queueName, String providerURL, String[] additionalContextParmNames, Object[] additionalContextParms)";
		if (shouldTrace_) {
			TRC_LOGGER.entry(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					new Object[] { Byte.valueOf(edgeOrNestedRequest),
							Short.valueOf(tranId), threadContext, className,
							methodName, queueName, providerURL, 
							additionalContextParmNames, additionalContextParms });
		}
		if (edgeOrNestedRequest == 2
				&& ProbeUtils.isL2Enabled_) {
			// A transaction id with no JMS mapping yields 0, and the request is then skipped
			// entirely.
			int requestType = getJMSRequestType(tranId);
			if (requestType != 0) {
				//record JMS start time
				ProbeUtils.beginJMSRequest(requestType, queueName, providerURL);
			}

		}
		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	public void jmsEndEvent(byte edgeOrNestedRequest, short tranId,
			IPerThreadContext threadContext, String queueName,
			String providerURL, int txnStatus, String[] additionalContextParmNames,
			Object[] additionalContextParms) {
		final String METHOD = "jmsEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String queueName, String providerURL, int txnStatus, String[] additionalContextParmNames, Object[] additionalContextParms)";
		if (shouldTrace_) {
			TRC_LOGGER.entry(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					new Object[] { Byte.valueOf(edgeOrNestedRequest),
							Short.valueOf(tranId), threadContext, queueName,
							providerURL, Integer.valueOf(txnStatus), 
							additionalContextParmNames, additionalContextParms });
		}
		if (edgeOrNestedRequest == 2
				&& ProbeUtils.isL2Enabled_) {

			// Maps the id with the same function as the start handler, so start and end carry the
			// same request type; for example tranId 12 gives JMS_SEND on both sides.
			int requestType = getJMSRequestType(tranId);
			if (requestType != 0) {
				//record JMS end time
				ProbeUtils.endJMSRequest(requestType, queueName, providerURL);
			}

		}
		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	/**
	 * Maps a JMS transaction id to the probe's JMS request type.
	 * @param tranId
	 * @return 0 unknown
	 */
	private static int getJMSRequestType(short tranId) {
		int requestType = 0;
		// Ids 11 to 14 map to receive, send, browse and publish; every other id leaves requestType
		// at 0, which callers treat as "not a JMS request".
		switch (tranId) {
		case 11:
			requestType = ProbeUtils.JMS_RECEIVE;
			break;
		case 12:
			requestType = ProbeUtils.JMS_SEND;
			break;
		case 13:
			requestType = ProbeUtils.JMS_BROWSE;
			break;
		case 14:
			requestType = ProbeUtils.JMS_PUBLISH;
			break;
		}
		return requestType;
	}

	//Callback invoked after javax.servlet.http.HttpSession object is created.
	public void httpSessionCreated(Object session, String className, 
			   String[] additionalContextParmNames, 
			   Object[] additionalContextParms) {

		final String METHOD = "httpSessionCreated(Object session, String className, String[] additionalContextParmNames, Object[] additionalContextParms))";
		if (shouldTrace_) {
			TRC_LOGGER.entry(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					new Object[] { session, className,
							additionalContextParmNames, additionalContextParms });
		}
		
		// The session count is changed only when the probe has an HTTP helper; with none, the
		// creation is simply not counted.
		IHttpHelper httpHelper = ProbeUtils.getHttpHelper();
		if (httpHelper != null) {
			httpHelper.incrementSessionCount();
		}
		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

	//Callback invoked when javax.servlet.http.HttpSession object is invalidated
	public void httpSessionInvalidated(Object session, String className, 
                                       String [] additionalContextParmNames, 
                                       Object[] additionalContextParms) {
		
		final String METHOD = "httpSessionInvalidated(Object session, String className, String[] additionalContextParmNames, Object[] additionalContextParms))";
		if (shouldTrace_) {
			TRC_LOGGER.entry(
					LogLevel.DEBUG_MAX,
					this,
					METHOD,
					new Object[] { session, className,
							additionalContextParmNames, additionalContextParms });
		}
		// Decrements the same counter that httpSessionCreated increments; with no helper available
		// nothing is counted.
		IHttpHelper httpHelper = ProbeUtils.getHttpHelper();
		if (httpHelper != null) {
			httpHelper.decrementSessionCount();
		}
		if (shouldTrace_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
		}
	}

    /**
     * Empty identity arrays are passed with every exception event, so those events carry no
     * identity pairs.
     */
    static final String[] identityNames = new String[]{};
    static final String[] identityValues = new String[]{};
    /**
     * Names are matched by position with the contextValues array built in servletStopEvent, so
     * adding or reordering an entry needs the same change there.
     */
    static final String[] servletContextNames = {
				"ClassName",
	            "MethodName",
	            "URL",
	            "URI",
	            "QUERYSTRING"};
    /**
     * Positionally matches the className, methodName, ejbKey values built in ejbMethodStopEvent.
     */
    static final String[] ejbContextNames = {
				"ClassName",
	            "MethodName",
	            "EJBKey"};
	/**
	 * Empty metric arrays are sent with every exception event; none of the handlers attach
	 * metrics.
	 */
	static final String[] metricNames = new String[]{};
	static final String[] metricValues = new String[]{};
    /**
     * Compared with the txnStatus argument of the stop handlers; any other status value counts as
     * success.
     */
    private static final int TXN_ERROR = 2;

}
