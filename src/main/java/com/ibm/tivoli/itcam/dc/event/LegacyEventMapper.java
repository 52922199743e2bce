/*
 * Turns start and stop events from instrumentation into calls on request-tracking helpers. A
 * single instance, made lazily by getInstance, reads system properties once to load optional
 * platform mappers and an optional extra EJB listener. mapStartEvent and mapStopEvent read the
 * lowest transaction id in the current thread's context store and switch on it to a private
 * handler for that kind of call, such as servlet, EJB, JNDI, JDBC, JMS or JDO. Ids with no case go
 * to the loaded platform mappers in array order. Handlers read positional values from
 * contextValues and extra objects from indexed slots of the same thread context store, so each
 * event must be mapped on the thread that recorded that context.
 */
package com.ibm.tivoli.itcam.dc.event;

import com.welnomex.command.CommandAgent;
import com.welnomex.mapper.MappedRequest;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.IMultipleInterestedPartyCaller;
import com.welnomex.probe.IProbeInterestedParty;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.sr.RawMQData;
import com.welnomex.probe.sr.SRDataParser;
import com.ibm.tivoli.itcam.dc.ctg.CtgCallBack;
import com.ibm.tivoli.itcam.dc.ctg.ICTGAspectConstants;
import com.ibm.tivoli.itcam.dc.imsconnect.IIMSAspectConstants;
import com.ibm.tivoli.itcam.dc.imsconnect.IMSRequestProcessor;
import com.ibm.tivoli.itcam.dc.jdo.IJDOAspectConstants;
import com.ibm.tivoli.itcam.dc.jdo.JDORequestProcessor;
import com.ibm.tivoli.itcam.dc.mqi.IMQAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementing the constant interfaces lets the case labels in mapStartEvent and mapStopEvent use
 * the transaction id constants without qualification.
 */
public class LegacyEventMapper implements IAspectConstants, IMQAspectConstants, IJDOAspectConstants, ILegacyEventMapper, IIMSAspectConstants, ICTGAspectConstants {

	public final static String COPYRIGHT = "Licensed Materials - Property of Acme Software\n\n"
		+ "5724-L62\n\n" 
		+ "(C) Copyright Acme Software 2006 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n" 
		+ "disclosure restricted by GSA ADP Schedule Contract with Acme Software\n\n"
		+ "@(#)29 1.27 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/event/LegacyEventMapper.java, am_ppe.probe, itcam61_refresh, 20071106122007 9/14/07 11:54:27\n\n";

	private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
	private static final IExtendedLogger TRC_LOGGER = LogUtil
			.getTraceLogger(TRACE_COMPONENT);
	/**
	 * Computed once when the class loads, so a later change of the trace level does not change
	 * this flag.
	 */
	private static boolean shouldTrace = TRC_LOGGER
			.isLogging(LogLevel.DEBUG_MAX);
	private static String className = LegacyEventMapper.class.getName();

	/**
	 * Holds the lazily created singleton; it is assigned only inside the synchronized getInstance.
	 */
	private static LegacyEventMapper mapper = null;

	private RequestMapper requestMapper = null;

	/**
	 * Index i here matches index i in eventMappers, and this order is the order in which the
	 * default branches of mapStartEvent and mapStopEvent try the loaded mappers.
	 */
	private static String[] mapperClasses = {
			"com.welnomex.wsportal.WPSLegacyEventMapper",
			"com.ibm.tivoli.itcam.wlp.WLPSLegacyEventMapper" };
	
	// additional EJB event listener, created when am.ejb.rmilistener.enable is true
	EJBEventListener forkedListener = null; 

	// portal specific mappers; an entry stays null if its class is not loaded
	private ILegacyEventMapper[] eventMappers = new ILegacyEventMapper[mapperClasses.length];

	/**
	 * Set only when one of the two portal mappers is loaded; mapStartEvent and mapStopEvent check
	 * it before asking wasWPSMapper whether servlet or JDBC events are hidden.
	 */
	boolean isWASPortalServer = false;

	

	// init the portal class if its running on a portal server
	ILegacyWPSEventMapper wasWPSMapper = null;

	/**
	 * Indicates whether EJB events are also passed to the forked listener
	 */
	private boolean dualListenerEnable = false;

	/**
	 * Private so that instances come only from getInstance; all configuration is read from system
	 * properties here, once per instance.
	 */
	private LegacyEventMapper() {
		String methodName = "LegacyEventMapper";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		// Each entry is handled in its own try block, so a failure to load one mapper leaves its
		// slot null and moves on to the next entry.
		for (int i = 0; i < mapperClasses.length; i++) {
			try {
				// The first entry is loaded only when the appserver.platform property contains
				// "wps"; when the property is missing, the slot stays null.
				if (mapperClasses[i].equals("com.welnomex.wsportal.WPSLegacyEventMapper")) {
					String platform = System.getProperty("appserver.platform");
					// A substring test, so any platform value containing "wps" matches, for
					// example "wps" or "was_wps".
					if (platform!=null && platform.indexOf("wps") != -1) {
						Class mapperClass = Class.forName(mapperClasses[i]);
						eventMappers[i] = (ILegacyEventMapper) mapperClass
						.newInstance();
						// The cast to the portal interface comes after the slot is filled; if it
						// throws, the slot keeps the mapper but isWASPortalServer stays false, and
						// the Throwable handler below logs the error.
						wasWPSMapper = (ILegacyWPSEventMapper) eventMappers[i];
						isWASPortalServer = true;
						TRC_LOGGER.log(LogLevel.INFO, this, methodName, "WPS specific event mapper is loaded: "
								+ wasWPSMapper.getClass().getName());
					}
				} else {
					// The second entry needs "wlsp" in appserver.platform; when both substrings
					// are present, this later entry overwrites wasWPSMapper, so the portal checks
					// use the second mapper.
					if (mapperClasses[i].equals("com.ibm.tivoli.itcam.wlp.WLPSLegacyEventMapper")) {
						String platform = System.getProperty("appserver.platform");					
						if (platform!=null && platform.indexOf("wlsp") != -1) {
							Class mapperClass = Class.forName(mapperClasses[i]);
							eventMappers[i] = (ILegacyEventMapper) mapperClass
							.newInstance();
							wasWPSMapper = (ILegacyWPSEventMapper) eventMappers[i];
							isWASPortalServer = true;
							TRC_LOGGER.log(LogLevel.INFO, this, methodName, "WPS specific event mapper is loaded: "
									+ wasWPSMapper.getClass().getName());					
						}
					} else {
						// Any entry other than the two portal mappers is loaded without a platform
						// check.
						Class mapperClass = Class.forName(mapperClasses[i]);
						eventMappers[i] = (ILegacyEventMapper) mapperClass.newInstance();
						TRC_LOGGER.log(LogLevel.INFO, this, methodName, "Legacy Event mapper is loaded: "
								+ eventMappers[i].getClass().getName());
					}			
				}

				
			} catch (Throwable e) {
				// Catching Throwable also covers linkage errors from a class that is absent on
				// this platform, so object creation never fails because an optional mapper is
				// unavailable.
				if (TRC_LOGGER.isLogging(LogLevel.ERROR)){
					TRC_LOGGER.exception(LogLevel.ERROR, this, methodName	, e);
				}
			}
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, methodName, "isZOS:"+System.getProperty("am.ejb.rmilistener.enable"));
		}
		// The property must equal "true" ignoring case, for example "TRUE" or "True"; any other
		// value, or none, leaves the forked listener off.
		if(System.getProperty("am.ejb.rmilistener.enable") != null && System.getProperty("am.ejb.rmilistener.enable").equalsIgnoreCase("true")){
			// The flag is set before the listener is created, so it stays true even when creation
			// fails; the EJB handlers therefore also check forkedListener for null.
			dualListenerEnable = true;
			// The implementation class name can be overridden by the EJB.addtional.listener.impl
			// property; otherwise the default class name given here is used.
			String listenerImplName = System.getProperty("EJB.addtional.listener.impl", "com.ibm.tivoli.itcam.dc.zwas.orbinterpretor.GPSUtilsOnZOS");
			try {
				// On any of the three caught exceptions forkedListener stays null and the error
				// goes both to standard error and to the trace log.
				forkedListener = (EJBEventListener)Class.forName(listenerImplName).newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				TRC_LOGGER.exception(LogLevel.ERROR,this,methodName,e);
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
				TRC_LOGGER.exception(LogLevel.ERROR,this,methodName,e);
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
				TRC_LOGGER.exception(LogLevel.ERROR,this,methodName,e);
			}
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}

		return;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls return the
	 * same object and never re-read the system properties.
	 */
	public static synchronized LegacyEventMapper getInstance() {
		String methodName = "getInstance";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, className, methodName);
		}

		if (mapper == null) {
			mapper = new LegacyEventMapper();
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, className, methodName,
							mapper);
		}

		return mapper;
	}

	/**
	 * Replaces any previously stored mapper; a null argument is stored as given.
	 */
	public void setRequestMapper(RequestMapper _requestMapper) {
		String methodName = "setRequestMapper(RequestMapper _requestMapper)";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, className, methodName);
		}

		requestMapper = _requestMapper;

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}

	/**
	 * Maps a start event to its request handler, chosen by the lowest
	 * transaction id of the current thread.
	 */
	public boolean mapStartEvent(String appDefName, String txnDefName,
			String[] contextNames, String[] contextValues) {

		// The handlers called below ignore appDefName and txnDefName; only the default branch
		// passes them on to the platform mappers.
		String methodName = "mapStartEvent(String appDefName, String txnDefName, String[] contextNames, String[] contextValues)";
		boolean result = true;
		// The context store is per thread, so the id reflects the call being intercepted on this
		// thread.
		IThreadContextStore tcs = ThreadContextStore.getInstance();

		// get the kind of request based on the event id
		short txnType = tcs.getLowestTransactionId();

		// Ids -1 and 15 stop mapping at once and report false, before any handler or platform
		// mapper runs.
		if (txnType == -1 || txnType == 15) {
			return false;
		}

		// The id picks one handler; each handler in this class returns true, so false comes only
		// from the early return above or from the default branch.
		switch (txnType) {

		// Id 1 is the servlet event; on a portal platform whose mapper hides servlets it is
		// reported as handled without starting a request.
		case 1: {
			if (isWASPortalServer && wasWPSMapper.shouldHideServlet())
				result = true;
			else
				result = mapServlet_StartEvent(contextNames, contextValues);
			break;
		}
		case 2: {
			result = mapEJB_StartEvent(contextNames, contextValues);
			break;
		}
		case 3: {
			result = mapJNDI_StartEvent(contextNames, contextValues);
			break;
		}
		case 4: {
			result = mapJ2C_StartEvent(contextNames, contextValues);
			break;
		}
		// Ids 5, 6 and 10 are accepted with no work, so they report true without calling any
		// tracker.
		case 5: {
			result = true;
			break;
		}
		case 6: {
			result = true;
			break;
		}
		// Ids 7, 8 and 9 share the JDBC handler, and the portal mapper can hide all three
		// together.
		case 7:
		case 8:
		case 9: {
			if (isWASPortalServer && wasWPSMapper.shouldHideJDBC())
				result = true;
			else
				result = mapJDBC_StartEvent(contextNames, contextValues);
			break;
		}
		case 10: {
			result = true;
			break;
		}
		case 11: {
			result = mapJMS_ReceiveStartEvent(contextNames, contextValues);
			break;
		}
		case 12: {
			result = mapJMS_SendStartEvent(contextNames, contextValues);
			break;
		}
		case 13: {
			result = mapJMS_BrowseStartEvent(contextNames, contextValues);
			break;
		}
		case 14: {
			result = mapJMS_PublishStartEvent(contextNames, contextValues);
			break;
		}
		// Session-level operations pass no queue name; the ProbeUtils constant tells the tracker
		// which operation started.
		case MQASPECT_CONSTANT_MQCONN_TRANID: {
			result = mapMQI_MQSessionRequest(
					ProbeUtils.MQ_CONN, contextNames,
					contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQCONNX_TRANID: {
			result = mapMQI_MQSessionRequest(
					ProbeUtils.MQ_CONNX, contextNames,
					contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQDISC_TRANID: {
			result = mapMQI_MQSessionRequest(
					ProbeUtils.MQ_DISC, contextNames,
					contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQBACK_TRANID: {
			result = mapMQI_MQSessionRequest(ProbeUtils.MQ_BACK,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQBEGIN_TRANID: {
			result = mapMQI_MQSessionRequest(ProbeUtils.MQ_BEGIN, contextNames,
					contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQCLOSE_TRANID: {
			result = mapMQI_MQSessionRequest(ProbeUtils.MQ_CLOSE,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQCMIT_TRANID: {
			result = mapMQI_MQSessionRequest(ProbeUtils.MQ_CMIT,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQINQ_TRANID: {
			result = mapMQI_MQSessionRequest(ProbeUtils.MQ_INQ,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQOPEN_TRANID: {
			result = mapMQI_MQSessionRequest(ProbeUtils.MQ_OPEN,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQSET_TRANID: {
			result = mapMQI_MQSessionRequest(ProbeUtils.MQ_SET,
					contextNames, contextValues);
			break;
		}
		// Queue-level operations also pass the queue name from contextValues[3].
		case MQASPECT_CONSTANT_MQGET_TRANID: {
			result = mapMQI_MQQueueRequest(ProbeUtils.MQ_GET,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQPUT_TRANID: {
			result = mapMQI_MQQueueRequest(ProbeUtils.MQ_PUT,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQPUT1_TRANID: {
			result = mapMQI_MQQueueRequest(ProbeUtils.MQ_PUT1,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQGETBROWSE_TRANID: {
			result = mapMQI_MQQueueRequest(ProbeUtils.MQ_GET_BROWSE,
					contextNames, contextValues);
			break;
		}
		// The JDO cases pass positional values, and for some operations objects from the thread
		// context, to JDORequestProcessor before the operation runs.
		case JDOASPECT_CONSTANT_GETCONNECTION_TRANID: {
			result = mapJDO_getConnectionRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_CLOSECONNECTION_TRANID: {
			result = mapJDO_closeConnectionRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_NEWQUERY_TRANID: {
			result = mapJDO_newQueryRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_EXECUTEQUERY_TRANID: {
			result = mapJDO_executeQueryRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_CLOSEQUERY_TRANID: {
			result = mapJDO_closeQueryRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_QUERYDELETEPERSISTENT_TRANID: {
			result = mapJDO_queryDeletePersistentRequest(contextNames,
					contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_RETRIEVEDATA_TRANID: {
			result = mapJDO_retrieveDataRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_MAKETRANSIENT_TRANID: {
			result = mapJDO_makeTransientRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_MAKEPERSISTENT_TRANID: {
			result = mapJDO_makePersistentRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_DELETEPERSISTENT_TRANID: {
			result = mapJDO_deletePersistentRequest(contextNames, contextValues);
			break;
		}

		case JDOASPECT_CONSTANT_BEGINTRANSACTION_TRANID: {
			result = mapJDO_beginTransactionRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_COMMITTRANSACTION_TRANID: {
			result = mapJDO_commitTransactionRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_ROLLBACKTRANSACTION_TRANID: {
			result = mapJDO_rollbackTransactionRequest(contextNames,
					contextValues);
			break;
		}
		// Some of the ECI and gateway start handlers below only return true; the matching stop
		// handlers do the recording.
		case CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_WRITE_OBJECT_TRAN_ID: {
			result = startECIRequestWriteObject(contextValues);
			break;
		}
		case CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_READ_OBJECT_TRAN_ID: {
			result = startECIRequestReadObject(contextValues);
			break;
		}
		case CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_GETRC_TRAN_ID: {
			result = startECIRequestGetRCObject(contextValues);
			break;

		}
		case CTGASPECT_CONSTANT_GATEWAY_INTERFACE_REAL_INSTANCE_TRAN_ID: {
			result = startGatewayInterfaceRealInstance(contextValues);
			break;

		}
		case CTGASPECT_CONSTANT_SERVER_ECIREQUEST_EXECUTE_ECI_TRAN_ID: {
			result = startECIRequestExecuteECI(contextValues);
			break;
		}
		case CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_SET_CONTENTS_FROM_PARTNER_TRAN_ID: {
			result = startECIRequestSetContentsFromPartner(contextValues);
			break;
		}
		// The input start handler does nothing; its data is recorded only when the input stops.
		case IMSASPECT_CONSTANT_CONNECTION_TRANID: {
			result = mapIMS_startConnectionRequest(contextNames, contextValues);
			break;
		}
		case IMSASPECT_CONSTANT_INPUT_TRANID: {
			result = mapIMS_startInputRequest(contextNames, contextValues);
			break;
		}

		// The default branch tries each non-null platform mapper in array order; the first to
		// return true wins, and the result is false when none are loaded or none accepts the
		// event.
		default: {
			// loop through the loaded mappers

			result = false;
			for (int i = 0; i < eventMappers.length; i++) {

				if (eventMappers[i] != null) {
					// An exception from one mapper is logged and the loop goes on, so a failing
					// mapper does not block the later ones; result keeps its earlier value of
					// false.
					try {
						result = eventMappers[i].mapStartEvent(appDefName,
								txnDefName, contextNames, contextValues);
						if (result)
							break;
					} catch (Exception e) {
						if (TRC_LOGGER.isLogging(LogLevel.ERROR)) {
							TRC_LOGGER.exception(LogLevel.ERROR, className,
									methodName, e);
						}
					}
				}

			}
			break;
		}

		}

		return result;
	}

	/**
	 * Mirrors mapStartEvent case by case, with the same early false return and the same fallback
	 * to the platform mappers, so a call stopped here must have been started through the matching
	 * start case.
	 */
	public boolean mapStopEvent(String appDefName, String txnDefName,
			String[] contextNames, String[] contextValues) {
		String methodName = "mapStopEvent(String appDefName, String txnDefName, String[] contextNames, String[] contextValues)";
		boolean result = true;
		// Read fresh from the thread's store, so the stop must run on the same thread as the start
		// for the id to match.
		IThreadContextStore tcs = ThreadContextStore.getInstance();

		// get the kind of request based on the event id
		short txnType = tcs.getLowestTransactionId();
		// Same rule as in mapStartEvent: ids -1 and 15 report false without mapping.
		if (txnType == -1 || txnType == 15) {
			return false;
		}
		switch (txnType) {

		// When the portal mapper hides servlets, the stop is skipped as the start was, so no
		// finish is sent for a request that was never started.
		case 1: {
			if (isWASPortalServer && wasWPSMapper.shouldHideServlet())
				result = true;
			else
				result = mapServlet_StopEvent(contextNames, contextValues);
			break;
		}
		case 2: {
			result = mapEJB_StopEvent(contextNames, contextValues);
			break;
		}
		case 3: {
			result = mapJNDI_StopEvent(contextNames, contextValues);
			break;
		}
		case 4: {
			result = mapJ2C_StopEvent(contextNames, contextValues);
			break;
		}
		// Ids 5, 6 and 10 report true with no work, as they do at start.
		case 5: {
			result = true;
			break;
		}
		case 6: {
			result = true;
			break;
		}
		case 7:
		case 8:
		case 9: {
			// The same hide check as at start keeps JDBC start and stop calls paired on a portal
			// platform.
			if (isWASPortalServer && wasWPSMapper.shouldHideJDBC())
				result = true;
			else
				result = mapJDBC_StopEvent(contextNames, contextValues);
			break;
		}
		case 10: {
			result = true;
			break;
		}
		case 11: {
			result = mapJMS_ReceiveStopEvent(contextNames, contextValues);
			break;
		}
		case 12: {
			result = mapJMS_SendStopEvent(contextNames, contextValues);
			break;
		}
		case 13: {
			result = mapJMS_BrowseStopEvent(contextNames, contextValues);
			break;
		}
		case 14: {
			result = mapJMS_PublishStopEvent(contextNames, contextValues);
			break;
		}
		// Session-level stops record raw data with no queue name, then end the request.
		case MQASPECT_CONSTANT_MQCONN_TRANID: {
			result = mapMQI_StopMQSessionRequest(
					ProbeUtils.MQ_CONN, contextNames,
					contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQCONNX_TRANID: {
			result = mapMQI_StopMQSessionRequest(
					ProbeUtils.MQ_CONNX, contextNames,
					contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQDISC_TRANID: {
			result = mapMQI_StopMQSessionRequest(
					ProbeUtils.MQ_DISC, contextNames,
					contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQBACK_TRANID: {
			result = mapMQI_StopMQSessionRequest(ProbeUtils.MQ_BACK,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQBEGIN_TRANID: {
			result = mapMQI_StopMQSessionRequest(ProbeUtils.MQ_BEGIN,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQCLOSE_TRANID: {
			result = mapMQI_StopMQSessionRequest(ProbeUtils.MQ_CLOSE,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQCMIT_TRANID: {
			result = mapMQI_StopMQSessionRequest(ProbeUtils.MQ_CMIT,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQINQ_TRANID: {
			result = mapMQI_StopMQSessionRequest(ProbeUtils.MQ_INQ,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQOPEN_TRANID: {
			result = mapMQI_StopMQSessionRequest(ProbeUtils.MQ_OPEN,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQSET_TRANID: {
			result = mapMQI_StopMQSessionRequest(ProbeUtils.MQ_SET,
					contextNames, contextValues);
			break;
		}
		// Queue-level stops also pass the queue name and the result objects held in thread context
		// slots 0 to 2.
		case MQASPECT_CONSTANT_MQGET_TRANID: {
			result = mapMQI_StopMQRequest(ProbeUtils.MQ_GET,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQPUT_TRANID: {
			result = mapMQI_StopMQRequest(ProbeUtils.MQ_PUT,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQPUT1_TRANID: {
			result = mapMQI_StopMQRequest(ProbeUtils.MQ_PUT1,
					contextNames, contextValues);
			break;
		}
		case MQASPECT_CONSTANT_MQGETBROWSE_TRANID: {
			result = mapMQI_StopMQRequest(ProbeUtils.MQ_GET_BROWSE,
					contextNames, contextValues);
			break;
		}
		// Each JDO stop passes only the first two positional values to the matching after method.
		case JDOASPECT_CONSTANT_GETCONNECTION_TRANID: {
			result = mapJDO_stopGetConnectionRequest(contextNames,
					contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_CLOSECONNECTION_TRANID: {
			result = mapJDO_stopCloseConnectionRequest(contextNames,
					contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_NEWQUERY_TRANID: {
			result = mapJDO_stopNewQueryRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_EXECUTEQUERY_TRANID: {
			result = mapJDO_stopExecuteQueryRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_CLOSEQUERY_TRANID: {
			result = mapJDO_stopCloseQueryRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_QUERYDELETEPERSISTENT_TRANID: {
			result = mapJDO_stopQueryDeletePersistentRequest(contextNames,
					contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_RETRIEVEDATA_TRANID: {
			result = mapJDO_stopRetrieveDataRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_MAKETRANSIENT_TRANID: {
			result = mapJDO_stopMakeTransientRequest(contextNames, contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_MAKEPERSISTENT_TRANID: {
			result = mapJDO_stopMakePersistentRequest(contextNames,
					contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_DELETEPERSISTENT_TRANID: {
			result = mapJDO_stopDeletePersistentRequest(contextNames,
					contextValues);
			break;
		}

		case JDOASPECT_CONSTANT_BEGINTRANSACTION_TRANID: {
			result = mapJDO_stopBeginTransactionRequest(contextNames,
					contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_COMMITTRANSACTION_TRANID: {
			result = mapJDO_stopCommitTransactionRequest(contextNames,
					contextValues);
			break;
		}
		case JDOASPECT_CONSTANT_ROLLBACKTRANSACTION_TRANID: {
			result = mapJDO_stopRollbackTransactionRequest(contextNames,
					contextValues);
			break;
		}
		// Stops for the ECI write, read, return code, execute and set-contents operations read
		// their request objects from the thread context; the real-instance stop does nothing.
		case CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_WRITE_OBJECT_TRAN_ID: {
			result = stopECIRequestWriteObject(contextValues);
			break;
		}
		case CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_READ_OBJECT_TRAN_ID: {
			result = stopECIRequestReadObject(contextValues);
			break;
		}
		case CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_GETRC_TRAN_ID: {
			result = stopECIRequestGetRCObject(contextValues);
			break;

		}
		case CTGASPECT_CONSTANT_GATEWAY_INTERFACE_REAL_INSTANCE_TRAN_ID: {
			result = stopGatewayInterfaceRealInstance(contextValues);
			break;

		}
		case CTGASPECT_CONSTANT_SERVER_ECIREQUEST_EXECUTE_ECI_TRAN_ID: {
			result = stopECIRequestExecuteECI(contextValues);
			break;
		}
		case CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_SET_CONTENTS_FROM_PARTNER_TRAN_ID: {
			result = stopECIRequestSetContentsFromPartner(contextValues);
			break;
		}
		case IMSASPECT_CONSTANT_CONNECTION_TRANID: {
			result = mapIMS_stopConnectionRequest(contextNames, contextValues);
			break;
		}
		case IMSASPECT_CONSTANT_INPUT_TRANID: {
			result = mapIMS_stopInputRequest(contextNames, contextValues);
			break;
		}

		// The same first-true-wins loop as in mapStartEvent; exceptions are logged and the next
		// mapper is tried.
		default: {
			// loop through the loaded mappers

			result = false;
			for (int i = 0; i < eventMappers.length; i++) {

				if (eventMappers[i] != null) {
					try {
						result = eventMappers[i].mapStopEvent(appDefName,
								txnDefName, contextNames, contextValues);
						if (result)
							break;
					} catch (Exception e) {
						if (TRC_LOGGER.isLogging(LogLevel.ERROR)) {
							TRC_LOGGER.exception(LogLevel.ERROR, className,
									methodName, e);
						}
					}
				}

			}
			break;
		}

		}

		return result;
	}

	/**
	 * Expects at least five context values: class name at 0, URL at 2, URI at 3 and query string
	 * at 4; thread context slot 0 holds the request object.
	 */
	private boolean mapServlet_StartEvent(String[] contextNames,
			String[] contextValues) {
		ThreadContextStore tcs = ThreadContextStore.getInstance();

		Object requestObj = tcs.getContextInfo(0);

		String servletClassName = contextValues[0];

		String reqURL = contextValues[2];
		String reqURI = contextValues[3];
		String queryString = contextValues[4];

		// Interested parties hear of the servlet before the HTTP request is started with the
		// tracker.
		callServletParties(requestObj, servletClassName, true);

		// lookup the RequestMapper to determine DRS

		MappedRequest mapReq = ProbeUtils.getMappedRequest(servletClassName,
				requestObj);

		String userId = ProbeUtils.getUserId(requestObj);
		// With a mapping, its DRS and CRS name the request; without one, the URI is used for both,
		// so a request to "/shop/cart" is recorded as "/shop/cart" twice.
		if (mapReq != null) {
			CommandAgent.startHttpRequest(mapReq.getDRS(), mapReq.getCRS(),
					reqURL, queryString, requestObj, userId);
		} else {
			CommandAgent.startHttpRequest(reqURI, reqURI, reqURL, queryString,
					requestObj, userId);
		}

		return true;
	}

	/**
	 * Undoes mapServlet_StartEvent in reverse: the tracker request is finished first, then the
	 * session is registered, then parties are told the servlet ended.
	 */
	private boolean mapServlet_StopEvent(String[] contextNames,
			String[] contextValues) {
		ThreadContextStore tcs = ThreadContextStore.getInstance();

		Object requestObj = tcs.getContextInfo(0);

		Throwable t = tcs.getException();
		// When the thread holds an exception, an error naming the servlet class and the exception
		// message is recorded before the finish; the finish itself runs in both branches.
		if (t != null) {
			CommandAgent.errorHttpRequest("request", contextValues[0], t
					.getMessage());
			CommandAgent.finishHttpRequest("request", null);
		} else {
			CommandAgent.finishHttpRequest("request", null);
		}

		// Registered after the request is finished, using the same request object from slot 0 as
		// the start.
		ProbeUtils.registerHTTPSession(requestObj);

		callServletParties(requestObj, contextValues[0], false);

		return true;
	}

	// calls the probe interested parties (of the secondary data collectors) before or after a servlet request
	private void callServletParties(final Object requestObj, final String servletClassName, final boolean before) {
		// Returns at once when no party asked for servlet events, so the request object is never
		// cast in that case.
		if (!ProbeUtils.interestedInServletEvents_)
			return;
		// The callback runs once for each party registered for servlet events.
		ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {
			public void nextInterestedParty(IProbeInterestedParty party) {
				// The cast assumes thread context slot 0 holds an HttpServletRequest; another type
				// would throw ClassCastException inside the callback.
				HttpServletRequest request = (HttpServletRequest) requestObj;
				// The same callback serves both phases; the response argument is always null here.
				if (before)
					party.beforeSERVLETRequest(request, null, servletClassName);
				else
					party.afterSERVLETRequest(request, null, servletClassName);
			}
		}, IProbeInterestedParty.INTERESTED_PROBE_SERVLET_EVENTS);
	}

	/**
	 * The forked listener sees the start before the tracker, and mapEJB_StopEvent notifies it
	 * after the tracker, so its calls enclose the tracked request.
	 */
	private boolean mapEJB_StartEvent(String[] contextNames,
			String[] contextValues) {

		if (dualListenerEnable && forkedListener != null) {
			forkedListener.handleEJBEventStart(contextNames, contextValues);
		}

		// The key defaults to an empty string when fewer than three values are given or the third
		// is null, so the tracker never receives null here.
		String ejbKey = "";
		if (contextValues.length > 2 && contextValues[2] != null) {
			ejbKey = contextValues[2];
		}

		// A request is begun when L2 is enabled or when the controller does not skip nested
		// requests; the stop uses the matching skip-deleting check, and the two must agree for
		// begin and end to pair.
		if (ProbeUtils.isL2Enabled_ || (!ProbeController.shouldSkipCreatingNestedRequest())) {
			ProbeUtils.beginEJBRequest(contextValues[0], contextValues[1], ejbKey);
		}
		
		return true;
	}

	private boolean mapEJB_StopEvent(String[] contextNames,
			String[] contextValues) {

		// Same defaulting as at start, so begin and end are called with the same key.
		String ejbKey = "";
		if (contextValues.length > 2 && contextValues[2] != null) {
			ejbKey = contextValues[2];
		}

		if (ProbeUtils.isL2Enabled_ || (!ProbeController.shouldSkipDeletingNestedRequest())) {
			ProbeUtils.endEJBRequest(contextValues[0], contextValues[1], ejbKey);
		}

		if (dualListenerEnable && forkedListener != null) {
			forkedListener.handleEJBEventStop(contextNames, contextValues);
		}
		
		return true;
	}

	private boolean mapJNDI_StartEvent(String[] contextNames,
			String[] contextValues) {
		// JNDI, J2C, JDBC and JMS requests are tracked only when L2 is enabled; otherwise the
		// handler just returns true.
		if (ProbeUtils.isL2Enabled_) {
			ProbeUtils.beginJNDIRequest(contextValues[0], contextValues[1]);
		}
		return true;
	}

	private boolean mapJNDI_StopEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			ProbeUtils.endJNDIRequest(contextValues[0], contextValues[1]);
		}
		return true;
	}

	private boolean mapJ2C_StartEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			// The description joins values 3 and 4 with a space, for example "A" and "B" become "A
			// B"; the first argument is a single space, and the stop handler passes the same
			// values.
			ProbeUtils.beginJCARequest(" ", contextValues[3] + " " + contextValues[4]);
		}
		return true;
	}

	private boolean mapJ2C_StopEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			ProbeUtils.endJCARequest(" ", contextValues[3] + " " + contextValues[4]);
		}

		return true;
	}

	private boolean mapJDBC_StartEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			// Value 3 goes first and value 2 second, the reverse of their index order; the stop
			// handler uses the same order.
			ProbeUtils.beginSQLRequest(contextValues[3], contextValues[2]);
		}
		return true;
	}

	private boolean mapJDBC_StopEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			ProbeUtils.endSQLRequest(contextValues[3], contextValues[2]);
		}
		return true;
	}

	private boolean mapJMS_ReceiveStartEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			// The four JMS start handlers differ only in the operation constant; each passes
			// values 2 and 3.
			ProbeUtils.beginJMSRequest(ProbeUtils.JMS_RECEIVE,
					contextValues[2], contextValues[3]);
		}
		return true;
	}

	private boolean mapJMS_SendStartEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			ProbeUtils.beginJMSRequest(ProbeUtils.JMS_SEND, contextValues[2],
					contextValues[3]);
		}
		return true;
	}

	private boolean mapJMS_BrowseStartEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			ProbeUtils.beginJMSRequest(ProbeUtils.JMS_BROWSE, contextValues[2],
					contextValues[3]);
		}
		return true;
	}

	private boolean mapJMS_PublishStartEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			ProbeUtils.beginJMSRequest(ProbeUtils.JMS_PUBLISH, contextValues[2],
					contextValues[3]);
		}
		return true;
	}

	private boolean mapJMS_ReceiveStopEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			// The JMS stop handlers pass the same constant and values as their starts so the
			// tracker can match the ends.
			ProbeUtils.endJMSRequest(ProbeUtils.JMS_RECEIVE, contextValues[2],
					contextValues[3]);
		}
		return true;
	}

	private boolean mapJMS_SendStopEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			ProbeUtils.endJMSRequest(ProbeUtils.JMS_SEND, contextValues[2],
					contextValues[3]);
		}
		return true;
	}

	private boolean mapJMS_BrowseStopEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			ProbeUtils.endJMSRequest(ProbeUtils.JMS_BROWSE, contextValues[2],
					contextValues[3]);
		}
		return true;
	}

	private boolean mapJMS_PublishStopEvent(String[] contextNames,
			String[] contextValues) {
		if (ProbeUtils.isL2Enabled_) {
			ProbeUtils.endJMSRequest(ProbeUtils.JMS_PUBLISH, contextValues[2],
					contextValues[3]);
		}
		return true;
	}

	/**
	 * Unlike the JMS handlers, MQ requests are begun whatever the L2 setting.
	 */
	private boolean mapMQI_MQSessionRequest(int reqType, String[] contextNames,
			String[] contextValues) {

		// Session operations have no queue, so null goes where mapMQI_MQQueueRequest passes
		// contextValues[3].
		ProbeUtils.beginMQRequest(contextValues[2], null, reqType);

		return true;
	}

	private boolean mapMQI_MQQueueRequest(int reqType, String[] contextNames,
			String[] contextValues) {

		ProbeUtils.beginMQRequest(contextValues[2], contextValues[3], reqType);

		return true;
	}

	/**
	 * Raw MQ data is recorded before the request ends, with the transaction duration taken from
	 * the thread's store at this point.
	 */
	private boolean mapMQI_StopMQSessionRequest(int reqType,
			String[] contextNames, String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		// handle specific mq data to raw mq data
		SRDataParser.getInstance().addMQData(new RawMQData((byte)reqType, null, contextValues[2], tcs.getCurrentTransactionDuration()));
		// A session stop has no message descriptor, return code or reason, so all three are null.
		ProbeUtils.endMQRequest(contextValues[2], null, reqType, 
				null, null, null);

		return true;
	}
	
	private boolean mapMQI_StopMQRequest(int reqType, String[] contextNames,
			String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		// handle specific mq data to raw mq data
		SRDataParser.getInstance().addMQData(new RawMQData((byte)reqType, contextValues[3], contextValues[2], tcs.getCurrentTransactionDuration()));

		// Slots 0 to 2 of the thread context are read as descriptor, return code and reason and
		// passed unchanged.
		Object mqmd	= tcs.getContextInfo(0);
		Object rc	= tcs.getContextInfo(1);
		Object reason		= tcs.getContextInfo(2) ;
		ProbeUtils.endMQRequest(contextValues[2], contextValues[3], reqType, 
				mqmd, rc, reason);

		return true;
	}
	
	/**
	 * Each JDO before and after method here takes values 0 and 1; a few also take objects from the
	 * thread context.
	 */
	private boolean mapJDO_getConnectionRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.beforeJdoGetConnection(contextValues[0],
				contextValues[1]);
		return true;
	}

	private boolean mapJDO_stopGetConnectionRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.afterJdoGetConnection(contextValues[0],
				contextValues[1]);
		return true;
	}

	private boolean mapJDO_closeConnectionRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.beforeJdoCloseConnection(contextValues[0],
				contextValues[1]);
		return true;
	}

	private boolean mapJDO_stopCloseConnectionRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.afterJdoCloseConnection(contextValues[0],
				contextValues[1]);
		return true;
	}

	private boolean mapJDO_newQueryRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.beforeJdoNewQuery(contextValues[0], contextValues[1]);
		return true;
	}

	private boolean mapJDO_stopNewQueryRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.afterJdoNewQuery(contextValues[0], contextValues[1]);
		return true;
	}

	private boolean mapJDO_executeQueryRequest(String[] contextNames,
			String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();

		// The slot values are cast without checks, so each slot must hold a Class or Collection,
		// or null, or the cast throws.
		Class theClass = (Class) tcs.getContextInfo(JDOASPECT_CONTEXT_INFO_INDEX_CLASS);
		Class extentClass = (Class) tcs.getContextInfo(JDOASPECT_CONTEXT_INFO_INDEX_EXT_CLASS);
		Collection candidates = (Collection) tcs.getContextInfo(JDOASPECT_CONTEXT_INFO_INDEX_CANDIDATES);

		// Execute passes four positional values plus the three context objects; its stop passes
		// only two.
		JDORequestProcessor
				.beforeJdoExecuteQuery(contextValues[0], contextValues[1],
						contextValues[2], contextValues[3], theClass,
						extentClass, candidates);
		return true;
	}

	private boolean mapJDO_stopExecuteQueryRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.afterJdoExecuteQuery(contextValues[0],
				contextValues[1]);
		return true;
	}

	private boolean mapJDO_closeQueryRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor
				.beforeJdoCloseQuery(contextValues[0], contextValues[1]);
		return true;
	}

	private boolean mapJDO_stopCloseQueryRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor
				.afterJdoCloseQuery(contextValues[0], contextValues[1]);
		return true;
	}

	private boolean mapJDO_queryDeletePersistentRequest(String[] contextNames,
			String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();

		// Same three slots and casts as mapJDO_executeQueryRequest.
		Class theClass = (Class) tcs.getContextInfo(JDOASPECT_CONTEXT_INFO_INDEX_CLASS);
		Class extentClass = (Class) tcs.getContextInfo(JDOASPECT_CONTEXT_INFO_INDEX_EXT_CLASS);
		Collection candidates = (Collection) tcs.getContextInfo(JDOASPECT_CONTEXT_INFO_INDEX_CANDIDATES);

		JDORequestProcessor
				.beforeJdoQueryDeletePersistent(contextValues[0],
						contextValues[1], contextValues[2], contextValues[3],
						theClass, extentClass, candidates);

		return true;
	}

	private boolean mapJDO_stopQueryDeletePersistentRequest(
			String[] contextNames, String[] contextValues) {

		JDORequestProcessor.afterJdoQueryDeletePersistent(contextValues[0],
				contextValues[1]);

		return true;
	}

	private boolean mapJDO_retrieveDataRequest(String[] contextNames,
			String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();

		// The single argument object comes from the ARG slot of the thread context;
		// make-transient, make-persistent and delete-persistent read the same slot.
		JDORequestProcessor.beforeJdoRetrieveData(contextValues[0],
				contextValues[1], tcs.getContextInfo(JDOASPECT_CONTEXT_INFO_INDEX_ARG));

		return true;
	}

	private boolean mapJDO_stopRetrieveDataRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.afterJdoRetrieveData(contextValues[0],
				contextValues[1]);

		return true;
	}

	private boolean mapJDO_makeTransientRequest(String[] contextNames,
			String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();

		JDORequestProcessor.beforeJdoMakeTransient(contextValues[0],
				contextValues[1], tcs.getContextInfo(JDOASPECT_CONTEXT_INFO_INDEX_ARG));

		return true;
	}

	private boolean mapJDO_stopMakeTransientRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.afterJdoMakeTransient(contextValues[0],
				contextValues[1]);

		return true;
	}

	private boolean mapJDO_makePersistentRequest(String[] contextNames,
			String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();

		JDORequestProcessor.beforeJdoMakePersistent(contextValues[0],
				contextValues[1], tcs.getContextInfo(JDOASPECT_CONTEXT_INFO_INDEX_ARG));

		return true;
	}

	private boolean mapJDO_stopMakePersistentRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.afterJdoMakePersistent(contextValues[0],
				contextValues[1]);
		return true;
	}

	private boolean mapJDO_deletePersistentRequest(String[] contextNames,
			String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();

		JDORequestProcessor.beforeJdoDeletePersistent(contextValues[0],
				contextValues[1], tcs.getContextInfo(JDOASPECT_CONTEXT_INFO_INDEX_ARG));

		return true;
	}

	private boolean mapJDO_stopDeletePersistentRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.afterJdoDeletePersistent(contextValues[0],
				contextValues[1]);

		return true;
	}

	private boolean mapJDO_beginTransactionRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.beforeJdoBeginTransaction(contextValues[0],
				contextValues[1]);

		return true;
	}

	private boolean mapJDO_stopBeginTransactionRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.afterJdoBeginTransaction(contextValues[0],
				contextValues[1]);
		return true;
	}

	private boolean mapJDO_commitTransactionRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.beforeJdoCommitTransaction(contextValues[0],
				contextValues[1]);
		return true;
	}

	private boolean mapJDO_stopCommitTransactionRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.afterJdoCommitTransaction(contextValues[0],
				contextValues[1]);

		return true;
	}

	private boolean mapJDO_rollbackTransactionRequest(String[] contextNames,
			String[] contextValues) {

		JDORequestProcessor.beforeJdoRollbackTransaction(contextValues[0],
				contextValues[1]);

		return true;
	}

	private boolean mapJDO_stopRollbackTransactionRequest(
			String[] contextNames, String[] contextValues) {

		JDORequestProcessor.afterJdoRollbackTransaction(contextValues[0],
				contextValues[1]);

		return true;
	}

	private boolean mapIMS_startConnectionRequest(String[] contextNames,
			String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		// Both connection handlers pass the interaction spec and the byte array from thread
		// context; the slot must hold a byte array or null, or the cast throws.
		IMSRequestProcessor.beforeConnection(
				contextValues[0], contextValues[1], tcs.getContextInfo(IMSASPECT_CONTEXT_INFO_IMSINTERACTIONSPEC), 
				(byte[]) tcs.getContextInfo(IMSASPECT_CONTEXT_INFO_BYTEARRAY));
		return true;
	}

	private boolean mapIMS_stopConnectionRequest(String[] contextNames,
			String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		IMSRequestProcessor.afterConnection(
				contextValues[0], contextValues[1], tcs.getContextInfo(IMSASPECT_CONTEXT_INFO_IMSINTERACTIONSPEC), 
				(byte[]) tcs.getContextInfo(IMSASPECT_CONTEXT_INFO_BYTEARRAY));
		return true;
	}

	private boolean mapIMS_startInputRequest(String[] contextNames,
			String[] contextValues) {
		return true;
	}

	private boolean mapIMS_stopInputRequest(String[] contextNames,
			String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		// Only the byte array slot is passed at input stop, since input start records nothing.
		IMSRequestProcessor.afterInput(
				contextValues[0], contextValues[1], (byte[]) tcs.getContextInfo(IMSASPECT_CONTEXT_INFO_BYTEARRAY));
		return true;
	}
	
	private boolean startECIRequestWriteObject(String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		// The ECI request object is stored under its own context index; the write, read and return
		// code stops read the same slot.
		Object eciRequest = tcs.getContextInfo(THREAD_CONTEXT_INDEX_ECIREQUEST);
		CtgCallBack.beforeWriteObject(contextValues[0], contextValues[1], eciRequest);
		return true;
	}

	private boolean startECIRequestReadObject(String[] contextValues) {

		return true;
	}

	private boolean startECIRequestGetRCObject(String[] contextValues) {

		return true;
	}

	private boolean startGatewayInterfaceRealInstance(String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		Object jGateway = tcs.getContextInfo(THREAD_CONTEXT_INDEX_JAVA_GATEWAY_INTERFACE); 
		String url = (String) tcs.getContextInfo(THREAD_CONTEXT_INDEX_URL);
		// The port slot must hold an Integer; a null there makes intValue throw before the
		// callback runs.
		Integer port = (Integer) tcs.getContextInfo(THREAD_CONTEXT_INDEX_PORT);
		int iPort = port.intValue();
		CtgCallBack.beforeRealInstance(contextValues[0], contextValues[1], jGateway, url, iPort);
		return true;
	}

	private boolean startECIRequestExecuteECI(String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		// Execute uses the server-side request slot, not the client ECI request slot used by the
		// write handlers.
		Object serverECIRequest = tcs.getContextInfo(THREAD_CONTEXT_INDEX_SERVER_ECI_REQUEST); 
		CtgCallBack.beforeExecuteECI(contextValues[0], contextValues[1], serverECIRequest);
		return true;
	}

	private boolean startECIRequestSetContentsFromPartner(String[] contextValues) {

		return true;
	}

	private boolean stopECIRequestWriteObject(String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		Object eciRequest = tcs.getContextInfo(THREAD_CONTEXT_INDEX_ECIREQUEST); 
		CtgCallBack.afterWriteObject(contextValues[0], contextValues[1], eciRequest);
		return true;
	}

	private boolean stopECIRequestReadObject(String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		Object eciRequest = tcs.getContextInfo(THREAD_CONTEXT_INDEX_ECIREQUEST); 
		CtgCallBack.afterReadObject(contextValues[0], contextValues[1], eciRequest);
		return true;
	}

	private boolean stopECIRequestGetRCObject(String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		Object eciRequest = tcs.getContextInfo(THREAD_CONTEXT_INDEX_ECIREQUEST); 
		CtgCallBack.afterGetRc(contextValues[0], contextValues[1], eciRequest);
		return true;
	}

	private boolean stopGatewayInterfaceRealInstance(String[] contextValues) {

		return true;
	}

	private boolean stopECIRequestExecuteECI(String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		Object serverECIRequest = tcs.getContextInfo(THREAD_CONTEXT_INDEX_SERVER_ECI_REQUEST); 
		CtgCallBack.afterExecuteECI(contextValues[0], contextValues[1], serverECIRequest);
		return true;
	}

	private boolean stopECIRequestSetContentsFromPartner(String[] contextValues) {
		IThreadContextStore tcs = ThreadContextStore.getInstance();
		// Set-contents reads two slots, the ECI request and the gateway request, and passes both
		// to the callback.
		Object eci = tcs.getContextInfo(THREAD_CONTEXT_INDEX_ECIREQUEST); 
		Object gatewayReq = tcs.getContextInfo(THREAD_CONTEXT_INDEX_GATEWAY_REQUEST); 
		CtgCallBack.afterSetContentsFromPartner(contextValues[0], contextValues[1], eci, gatewayReq);
		return true;

	}

}
