/*
 * Marks ECI requests with a correlation token and times them. Before a request is written or
 * executed, an 11-byte ASCII token built from the probe's 4-byte GPS token is spliced into the
 * request's commarea, and the length fields are enlarged to hold it. After the reply is read or
 * execution ends, the commarea and lengths are cut back to the values saved on the request.
 * afterGetRc ends the thread's GPS request and reports the elapsed time with the gateway URL,
 * server and program. The request object is reached only by reflection on its public fields and
 * methods, including the extra cdn* fields its class must carry. Shared state is a thread-to-URL
 * map filled by beforeRealInstance, the ECI codes loaded once by initStatics, and a per-thread
 * flag.
 */
package com.ibm.tivoli.itcam.dc.ctg;

import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

public class CTGCallbackAccessorImpl implements ICTGCallBackAccessor {
	public static final String COPYRIGHT = "Licensed Materials - Property of Contoso\n\n"
			+ "5724-L62\n\n"
			+ "(C) Copyright Contoso 2004, 2007 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Contoso.\n\n";

	public static final String ID = "@(#)94   1.12   ppe.probe/src/java/com/ibm/tivoli/itcam/dc/ctg/CTGCallbackAccessorImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/25/07 04:55:48";

	@SuppressWarnings("unused")
	public static final String MAINT = "@(#) 157257,157910,158952,169377,PK41113,174477,PK45425";

	@SuppressWarnings("unchecked")
	private static Map gateways = new WeakHashMap();
	/**
	 * Length of the inserted token: the 3-character prefix from buildGpsToken plus two hex digits
	 * for each of the 4 token bytes, so 3 + 8 = 11 bytes.
	 */
	private static final int GPS_TOKEN_LENGTH = 11;

	@SuppressWarnings("unused")
	public static final String MSGS_COMPONENT = "CYN.msg.datacollector.ctg.CTGCallbackAccessorImpl";

	@SuppressWarnings("unused")
	public static final String TRACE_COMPONENT = "CYN.trc.datacollector.ctg.CTGCallbackAccessorImpl";
	public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";

	@SuppressWarnings("unused")
	public static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(
			"CYN.msg.datacollector.ctg.CTGCallbackAccessorImpl",
			DATACOLLECTOR_MSGS);

	public static final IExtendedLogger TRC_LOGGER = LogUtil
			.getTraceLogger("CYN.trc.datacollector.ctg.CTGCallbackAccessorImpl");

	@SuppressWarnings("unused")
	private static final String INTERTYPE_FIELD_NAME_PREFIX = "ajc$interField$com_ibm_tivoli_itcam_dc_ctg_aspects_CaptureCTG$";
	@SuppressWarnings("unused")
	private static final String ECIREQUEST_PSEUDO_CLASS_NAME = "com_ibm_ctg_client_ECIRequest";
	@SuppressWarnings("unused")
	private static final String SERVERECIREQUEST_PSEUDO_CLASS_NAME = "com_ibm_ctg_server_ServerECIRequest";
	@SuppressWarnings("unused")
	private static final String GATEWAYINTERFACE_PSEUDO_CLASS_NAME = "com_ibm_ctg_client_JavaGatewayInterface";
	/** empty argument array to invoke methods of no parms */
	private static final Object[] nullObjectArray = new Object[0];

	/**
	 * Call-type and extend-mode codes, read once by initStatics from the request class's public
	 * static int fields. Until then, or if a field is missing, each stays 0.
	 */
	private static int ECI_SYNC;
	private static int ECI_ASYNC;
	private static int ECI_GET_SPECIFIC_REPLY;
	private static int ECI_GET_SPECIFIC_REPLY_WAIT;
	private static int ECI_STATE_SYNC;
	private static int ECI_STATE_ASYNC;
	private static int ECI_SYNC_TPN;
	private static int ECI_ASYNC_TPN;
	private static int ECI_COMMIT;
	private static int ECI_GET_REPLY;
	private static int ECI_GET_REPLY_WAIT;
	private static int ECI_STATE_SYNC_JAVA;
	private static int ECI_STATE_ASYNC_JAVA;

	/**
	 * Set by the first initStatics call whether or not the lookups succeeded, so the codes are not
	 * reloaded.
	 */
	private static boolean staticInit = false;

	/**
	 * Reloaded from ProbeSystem.ctgFilters on each token insertion, so filter changes apply from
	 * the next request.
	 */
	private static CtgFilter filters;

	/**
	 * Per-thread flag telling afterGetRc whether this thread started a GPS request that still has
	 * to be ended. The initial value supplied by GpsEnteredFlag must be a Boolean, because
	 * getGPSEnteredStatus unboxes it without a null check.
	 */
	private ThreadLocal isGPSEntered = new GpsEnteredFlag(this);

	private boolean getGPSEnteredStatus() {
		Boolean result = (Boolean) isGPSEntered.get();
		return result.booleanValue();
	}

	private void setGPSEnteredStatus(boolean status) {
		// Each thread sees only its own flag, so requests on different threads do not end each
		// other's GPS requests.
		isGPSEntered.set(new Boolean(status));
	}

	// ===============================================

	public void beforeWriteObject(String classname, String methodname,
			Object oeci) {
		// Send-side hook. It first makes sure the ECI codes are loaded, even when the probe is
		// disabled. When the probe is enabled, it inserts the token only for the listed
		// synchronous, asynchronous, specific-reply, state and TPN call types; any other call type
		// is only logged. oeci must not be null, since getClass runs before any check.
		String method = "beforeWriteObject(String classname, String methodname, Object oeci)";
		int Call_Type = 0;

		Class eciClass = oeci.getClass();
		initStatics(eciClass);

		if (ProbeSystem.isProbeEnabled()) {
			Call_Type = getIntFieldValue(oeci, eciClass, "Call_Type");
			// This set is narrower than the one in beforeExecuteECI: the plain get-reply calls and
			// the Java state calls get no token on this path.
			if (Call_Type == ECI_SYNC || Call_Type == ECI_ASYNC
					|| Call_Type == ECI_GET_SPECIFIC_REPLY
					|| Call_Type == ECI_GET_SPECIFIC_REPLY_WAIT
					|| Call_Type == ECI_STATE_SYNC
					|| Call_Type == ECI_STATE_ASYNC
					|| Call_Type == ECI_SYNC_TPN
					|| Call_Type == ECI_ASYNC_TPN) {
				addGpsTokenToCommarea(eciClass, oeci);
			} else {
				String message = new StringBuffer()
						.append(
								"CTGCallbackAccessorImpl. Not inserting GPS token since call type is: ")
						.append(Call_Type).toString();
				info(method, message);
			}
		}
	}

	// ===============================================

	public void afterWriteObject(String classname, String methodname,
			Object oeci) {
		// Returns without touching the request; the commarea is put back in afterReadObject and
		// afterExecuteECI instead.
		String method = "afterWriteObject(String classname,String methodname,Object eci)";

		int cdnOrigCommAreaOutboundLength = 0;
		int cdnOrigCommAreaLength = 0;

		return;
	}

	// ===============================================

	public void afterReadObject(String classname, String methodname,
			Object oeci) {
		// Reply-side hook for the client path. It undoes addGpsTokenToCommarea once the reply has
		// been read, so the caller sees its original commarea and length fields. restoreCommarea
		// does nothing when no original was saved, so requests that never got a token pass through
		// unchanged. A null oeci fails at getClass.
		String method = "afterReadObject(String classname,String methodname, Object eci)";

		Class eciClass = oeci.getClass();

		if (ProbeSystem.isProbeEnabled()) {
			restoreCommarea(eciClass, oeci);
		}

		return;
	}

	// ===============================================

	public void afterGetRc(String classname, String methodname, Object oeci) {

		// Completes a tokenized request in two independent stages. The first call that finds
		// cdnEndGpsCalled false ends the thread's GPS request and traces the request. Any call
		// that finds a non-zero cdnStartTime reports the elapsed time. Both markers are written
		// back to the request, so repeated calls neither end the GPS request nor report the
		// duration a second time. Failures inside the try are caught and logged.
		String method = "afterGetRc(String classname,String methodname, Object eci)";
		long startTime;
		String server;
		String program;
		long duration;
		Field cdnStartTime;
		Field cdnEndGpsCalled;
		String url = null;

		if (ProbeSystem.isProbeEnabled()) {
			try {
				// Thrown only to reach the catch below, which logs it as an error.
				if (oeci == null) {
					throw new Exception(
							"No modification because input ECIRequest is null.");

				}

				Class eciClass = oeci.getClass();

				initStatics(eciClass);

				// cdnStartTime and cdnEndGpsCalled must be declared on the request's own runtime
				// class, because locateField does not search superclasses.
				cdnStartTime = locateField(eciClass,
						ECIREQUEST_PSEUDO_CLASS_NAME, "cdnStartTime");
				cdnEndGpsCalled = locateField(eciClass,
						ECIREQUEST_PSEUDO_CLASS_NAME, "cdnEndGpsCalled");

				boolean endGpsCalled = cdnEndGpsCalled.getBoolean(oeci);

				if (!endGpsCalled) {
					int Extend_Mode = getIntFieldValue(oeci, eciClass,
							"Extend_Mode");

					// Mirrors the skip in addGpsTokenToCommarea: a commit with no program never
					// got a token. So there is nothing to end or report, and the method returns
					// before the duration stage.
					if (Extend_Mode == ECI_COMMIT
							&& getFieldValue(oeci, eciClass, "Program") == null) {
						String message = "In beforeWriteObject: not handle eci extend commit mode";
						debug(method, message);
						return;
					}

					// Ends the GPS request only on the thread that started it. The flag is then
					// cleared, so a later call on this thread does not end it again.
					if (getGPSEnteredStatus()) {
						ProbeUtils.endGpsRequest();
						setGPSEnteredStatus(false);
					}

					// Marking the request here keeps this block from running on later calls for
					// the same request.
					cdnEndGpsCalled.setBoolean(oeci, true);

					String message = "CTGCallbackAccessorImpl.afterGetRc(): endGpsInvokeRequest() called.";
					debug(method, message);
					message = new StringBuffer().append(
							"Inbound ECIRequest.Call_Type = ").append(
							getIntFieldValue(oeci, eciClass, "Call_Type"))
							.toString();
					debug(method, message);

					message = new StringBuffer().append(
							"Inbound ECIRequest.Transid   = ").append(
							(String) getFieldValue(oeci, eciClass, "Transid"))
							.toString();
					debug(method, message);

					message = new StringBuffer().append(
							"Inbound ECIRequest.Commarea_Length = ").append(
							getIntFieldValue(oeci, eciClass, "Commarea_Length"))
							.toString();
					debug(method, message);

					byte[] Commarea = (byte[]) getFieldValue(oeci, eciClass,
							"Commarea");

					if (Commarea != null) {
						message = new StringBuffer().append(
								"Inbound ECIRequest.commarea[] length = ")
								.append(Commarea.length).toString();
						debug(method, message);
					} else {
						message = "Inbound ECIRequest.commarea[] is null";
						debug(method, message);
					}

					if (callBoolMethod(oeci, eciClass,
							"isCommareaInboundLength")) {
						message = new StringBuffer().append(
								"Commarea inbound length request = ").append(
								callIntMethod(oeci, eciClass,
										"getCommareaInboundLength"))
								.toString();
						debug(method, message);
					} else {
						message = "Commarea inbound length not requested";
						debug(method, message);
					}

					if (callBoolMethod(oeci, eciClass,
							"isCommareaOutboundLength")) {
						message = new StringBuffer().append(
								"Commarea outbound length request = ").append(
								callIntMethod(oeci, eciClass,
										"getCommareaOutboundLength"))
								.toString();
						debug(method, message);
					} else {
						message = "Commarea outbound length not requested";
						debug(method, message);
					}
					// The hex dump is built only at the finest trace level, since it walks up to
					// 512 bytes.
					if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
						message = "Commarea";
						debug(method, message);
						dumpCommarea(method, Commarea);
					}
				}

				// Zero means no token was inserted or the duration was already reported.
				// addGpsTokenToCommarea writes the current time only at the end of a successful
				// insertion.
				startTime = cdnStartTime.getLong(oeci);

				if (startTime != 0) {
					try {

						synchronized (gateways) {
							// Reads the URL that beforeRealInstance stored for this thread. It is
							// null if no gateway was created on this thread or the entry has been
							// dropped.
							url = (String) gateways.get(Thread.currentThread());
						}

						// Wall-clock milliseconds since the token was inserted; for example, a
						// start of 1000 and a current time of 1250 give 250.
						duration = System.currentTimeMillis() - startTime;

						server = (String) getFieldValue(oeci, eciClass,
								"Server");
						program = (String) getFieldValue(oeci, eciClass,
								"Program");

						String message = "CTGCallbackAccessorImpl.afterGetRc(): Before calling ProbeUtils.ctgSRCall";
						debug(method, message);

						message = new StringBuffer().append("  url    = ")
								.append(url).toString();
						debug(method, message);

						message = new StringBuffer().append("  Server = ")
								.append(server).toString();
						debug(method, message);

						message = new StringBuffer().append("  Program  = ")
								.append(program).toString();
						debug(method, message);

						message = new StringBuffer().append("  Duration = ")
								.append(duration).toString();
						debug(method, message);

						// A missing server or program is reported as "UNKNOWN" so the call is
						// still recorded. url is passed as it is, possibly null.
						if (server != null && program != null)
							ProbeUtils.ctgSRCall(url, server, program, duration);
						else if (server == null && program != null)
							ProbeUtils.ctgSRCall(url, "UNKNOWN", program,
									duration);
						else if (server != null && program == null)
							ProbeUtils.ctgSRCall(url, server, "UNKNOWN",
									duration);
						else
							ProbeUtils.ctgSRCall(url, "UNKNOWN", "UNKNOWN",
									duration);

						// Resetting to 0 makes later calls skip reporting for this request.
						cdnStartTime.setLong(oeci, 0);
						return;

					} catch (Throwable ex) {
						TRC_LOGGER.exception(LogLevel.ERROR,
								"com.ibm.tivoli.itcam.dc.ctg.CTGCallbackAccessorImpl",
								"afterGetRc", ex);
						error(method, ex);
						// Reset on failure too, so a failing report is not retried on every later
						// call.
						cdnStartTime.setLong(oeci, 0);
						return;
					}
				}
			} catch (Throwable ex) {
				TRC_LOGGER.exception(LogLevel.ERROR,
						"com.ibm.tivoli.itcam.dc.ctg.CTGCallbackAccessorImpl",
						"afterGetRc", ex);
				error(method, ex);
			}
		}

		return;

	}

	// ===============================================

	public void beforeRealInstance(String classname, String methodname,
			Object ojGateway, String url, int port) {
		String method = "beforeRealInstance(String classname,String methodname, "
				+ "Object jGateway, String url, int port)";

		if (ProbeSystem.isProbeEnabled()) {
			try {
				if (ojGateway == null) {
					throw new Exception(
							"No modification because input hash table is null.");
				}

				Class ojGatewayClass = ojGateway.getClass();
				String message = new StringBuffer().append(
						"CTGCallbackAccessorImpl.beforeRealInstance(): url  = ")
						.append(url).toString();
				debug(method, message);

				message = new StringBuffer().append(
						"CTGCallbackAccessorImpl.beforeRealInstance(): port = ")
						.append(port).toString();
				debug(method, message);

				synchronized (gateways) {
					String fullclassname = ojGatewayClass.getName();
					String protocol = fullclassname.substring(fullclassname
							.lastIndexOf('.') + 1, fullclassname
							.indexOf("JavaGateway")).toLowerCase();

					message = new StringBuffer().append(protocol).append("://")
							.append(url).append(":").append(port).toString();

					Thread current = Thread.currentThread();
					debug(method, new StringBuffer().append(
							"Current thread=").append(
							current.toString()).toString());

					// A later gateway created on the same thread replaces the earlier entry.
					gateways.put(Thread.currentThread(), message);

					message = new StringBuffer().append("CTGCallbackAccessorImpl.beforeRealInstance(): value = ").append(message)
							.toString();
					debug(method, message);
				}

			} catch (Throwable ex) {
				TRC_LOGGER.exception(LogLevel.ERROR,
						"com.ibm.tivoli.itcam.dc.ctg.CTGCallbackAccessorImpl",
						"beforeRealInstance", ex);
				error(method, ex);
			}
		}
	}

	// ===============================================

	public void beforeExecuteECI(String classname, String methodname,
			Object oeci) {
		// Server-side counterpart of beforeWriteObject with the same flow. It also tokenizes the
		// plain get-reply calls and the Java state calls. oeci must not be null.
		String method = "beforeExecuteECI(String classname,String methodname, Object serverEci)";
		int Call_Type = 0;

		Class eciClass = oeci.getClass();
		initStatics(eciClass);

		if (ProbeSystem.isProbeEnabled()) {
			Call_Type = getIntFieldValue(oeci, eciClass, "Call_Type");

			if (Call_Type == ECI_SYNC || Call_Type == ECI_ASYNC
					|| Call_Type == ECI_GET_REPLY
					|| Call_Type == ECI_GET_REPLY_WAIT
					|| Call_Type == ECI_GET_SPECIFIC_REPLY
					|| Call_Type == ECI_GET_SPECIFIC_REPLY_WAIT
					|| Call_Type == ECI_STATE_SYNC
					|| Call_Type == ECI_STATE_ASYNC
					|| Call_Type == ECI_STATE_SYNC_JAVA
					|| Call_Type == ECI_STATE_ASYNC_JAVA
					|| Call_Type == ECI_SYNC_TPN
					|| Call_Type == ECI_ASYNC_TPN) {
				addGpsTokenToCommarea(eciClass, oeci);
			} else {
				String message = new StringBuffer()
						.append(
								"CTGCallbackAccessorImpl. Not inserting GPS token since call type is: ")
						.append(Call_Type).toString();
				info(method, message);
			}
		}
	}

	// ===============================================

	public void afterExecuteECI(String classname, String methodname, Object oeci) {
		// Server-side counterpart of afterReadObject: restores the commarea and lengths once
		// execution has finished.
		String method = "afterExecuteECI(String classname,String methodname, Object oeci)";
		Class eciClass = oeci.getClass();

		if (ProbeSystem.isProbeEnabled()) {
			restoreCommarea(eciClass, oeci);
		}

		return;
	}

	// ===============================================

	boolean addGpsTokenToCommarea(Class eciClass, Object oeci) {
		// Inserts the token into the request's commarea and enlarges the length fields to hold it.
		// It saves the original length and array reference on the request, then decides how many
		// leading bytes (datalen) are data. It rebuilds Commarea as data, then token, then the
		// remaining tail. Any failed check clears cdnOrigCommarea, so restoreCommarea later does
		// nothing. On success it starts a GPS request for the thread and stamps cdnStartTime for
		// afterGetRc. Errors are caught and logged.
		String method = "addGpsTokenToCommarea";
		int origCommarea_Length = 0;
		int Commarea_Length = 0;
		int CommareaInboundLength = 0;
		boolean isCommareaOutboundLength = false;
		int CommareaOutboundLength = 0;
		String Gateway = null;
		String Server = null;
		String Program = null;
		String Transid = null;
		boolean rc = false;
		int datalen = 0;
		byte[] Commarea = null;
		try {

			Field cdnStartTime = locateField(eciClass,
					ECIREQUEST_PSEUDO_CLASS_NAME, "cdnStartTime");
			Field cdnEndGpsCalled = locateField(eciClass,
					ECIREQUEST_PSEUDO_CLASS_NAME, "cdnEndGpsCalled");
			Field cdnOrigCommarea = locateField(eciClass,
					ECIREQUEST_PSEUDO_CLASS_NAME, "cdnOrigCommarea");
			Field cdnOrigCommAreaLength = locateField(eciClass,
					ECIREQUEST_PSEUDO_CLASS_NAME, "cdnOrigCommAreaLength");

			Commarea = (byte[]) getFieldValue(oeci, eciClass, "Commarea");

			Commarea_Length = getIntFieldValue(oeci, eciClass,
					"Commarea_Length");
			isCommareaOutboundLength = callBoolMethod(oeci, eciClass,
					"isCommareaOutboundLength");

			// A commit with no program is left without a token.
			if (getIntFieldValue(oeci, eciClass, "Extend_Mode") == ECI_COMMIT
					&& getFieldValue(oeci, eciClass, "Program") == null) {
				String message = "ECI extend commit mode not supported";
				debug(method, message);
				cdnOrigCommarea.set(oeci, null);
				return false;
			}

			if (Commarea == null) {

				String message = "Original ECIRequest.commarea[] is null ";
				info(method, message);
				cdnOrigCommarea.set(oeci, null);
				return false;

			} else {

				String message = new StringBuffer().append(
						"Original ECIRequest.commarea[] length = ").append(
						Commarea.length).toString();
				debug(method, message);

				// Non-positive lengths and lengths above 32489 are refused; 32489 plus the 11
				// token bytes is 32500.
				if (Commarea_Length <= 0) {
					message = new StringBuffer().append("Commarea_Length ")
							.append(Commarea_Length).append(
									" <=0. GPS token not inserted").toString();
					info(method, message);
					cdnOrigCommarea.set(oeci, null);
					return false;
				} else if (Commarea_Length > 32489) {
					cdnOrigCommarea.set(oeci, null);
					info(method,
							"Commarea_Length < 32489. GPS Token not inserted");
					return false;
				}

				// Store off the original values so they can be restored later
				setIntFieldValue(oeci, eciClass, "cdnOrigCommAreaLength",
						Commarea_Length);
				// A non-null cdnOrigCommarea is the marker restoreCommarea checks. It holds a
				// reference to the original array, not a copy.
				cdnOrigCommarea.set(oeci, Commarea);

				// With an outbound length set, only that many bytes count as data, and the token
				// goes right after them. For example, Commarea_Length 100 with outbound 50 gives
				// datalen 50 and a new outbound length of 61.
				if (isCommareaOutboundLength) {

					CommareaOutboundLength = callIntMethod(oeci, eciClass,
							"getCommareaOutboundLength");

					message = new StringBuffer().append(
							"Commarea outbound length requested = ").append(
							CommareaOutboundLength).toString();
					debug(method, message);

					setIntFieldValue(oeci, eciClass,
							"cdnOrigCommAreaOutboundLength",
							CommareaOutboundLength);

					datalen = CommareaOutboundLength;
					// When the outbound length already equals Commarea_Length there is no spare
					// room, so Commarea_Length grows by 11 as well: 100 and 100 become 111 and
					// 111.
					if (CommareaOutboundLength == Commarea_Length) {
						Commarea_Length += GPS_TOKEN_LENGTH;
						setIntFieldValue(oeci, eciClass, "Commarea_Length",
								Commarea_Length);
					} else {
						// Check whether there is still room left for our token
						if ((CommareaOutboundLength + GPS_TOKEN_LENGTH) >= Commarea_Length) {
							// The token must fit strictly inside the declared length. For example,
							// outbound 90 with length 100 gives 101 >= 100, so nothing is
							// inserted.
							message = new StringBuffer().append(
									"Token not added. CommareaOutboundLength(")
									.append(CommareaOutboundLength).append(
											") + ").append(GPS_TOKEN_LENGTH)
									.append(
											"  >= Commarea_Length(").append(
											Commarea_Length).append(")")
									.toString();
							info(method, message);
							cdnOrigCommarea.set(oeci, null);
							return false;
						}
					}

					// On this branch the outbound length grows by the token size, so the token is
					// sent along with the data.
					callVoidMethod(oeci, eciClass, "setCommareaOutboundLength",
							new Class[] { int.class }, new Object[] { new Integer(
									CommareaOutboundLength + GPS_TOKEN_LENGTH) });

				} // if iscommareaoutoundlength
				else {
					// Check whether there is still room left for our token
					if (Commarea.length < Commarea_Length) {
						// Without an outbound length, an array shorter than Commarea_Length holds
						// the data, and the token goes after it inside the declared length. A
						// 20-byte array with length 100 gives datalen 20 and leaves the length at
						// 100. A 90-byte array is refused, since 101 >= 100.
						if ((Commarea.length + GPS_TOKEN_LENGTH) >= Commarea_Length) {
							message = new StringBuffer().append("Commarea.length(")
									.append(Commarea.length).append(
											") + GPS_TOKEN_LENGTH > " +
											"Commarea_Length(").append(Commarea_Length).append(")").toString();
							info(method, message);
							cdnOrigCommarea.set(oeci, null);
							return false;
						}
						datalen = Commarea.length;

					} else {
						//  Commarea.length >= Commarea_Length
						message = "Commarea outbound length not requested";
						debug(method, message);
						// Here the array is at least as long as the declared length. The first
						// Commarea_Length bytes are data, and the declared length grows by the
						// token: length 100 over a 100-byte array becomes 111.
						datalen = Commarea_Length;
						Commarea_Length += GPS_TOKEN_LENGTH;
						setIntFieldValue(oeci, eciClass, "Commarea_Length",
								Commarea_Length);						
					}
				}

				synchronized (gateways) {
					// Gateway is null if beforeRealInstance never ran on this thread. It is passed
					// to the filter and to the GPS request as it is.
					Gateway = (String) gateways.get(Thread.currentThread());
				}
				Server = (String) getFieldValue(oeci, eciClass, "Server");
				Program = (String) getFieldValue(oeci, eciClass, "Program");
				Transid = (String) getFieldValue(oeci, eciClass, "Transid");

				message = new StringBuffer().append("Gateway:").append(Gateway)
						.append(",Server:").append(Server).append(",Program:")
						.append(Program).append(",Transid:").append(Transid)
						.toString();
				debug(method, message);

				filters = ProbeSystem.ctgFilters;
				// A match means the request is excluded from tracking.
				boolean exclude = filters.match(Gateway, Server, Program,
						Transid);
				if (exclude) {
					message = new StringBuffer().append(
							"CtgFilter excluded: Gateway:").append(Gateway)
							.append(",Server:").append(Server).append(
									",Program:").append(Program).append(
									",Transid:").append(Transid).toString();
					debug(method, message);
					// No token: give the request back the lengths enlarged for it
					restoreCommarea(eciClass, oeci);
					// Cleared only after the restore, because restoreCommarea needs the saved
					// original to act. Clearing it afterwards stops afterReadObject or
					// afterExecuteECI from restoring a second time.
					cdnOrigCommarea.set(oeci, null);
					return false;
				}

				// Resets markers left by any earlier use of this request object before a new
				// measurement starts.
				cdnStartTime.setLong(oeci, 0);
				cdnEndGpsCalled.setBoolean(oeci, false);

				message = new StringBuffer().append(
						"Original ECIRequest.Call_Type = ").append(
						getIntFieldValue(oeci, eciClass, "Call_Type"))
						.toString();
				debug(method, message);

				message = new StringBuffer().append(
						"Original ECIRequest.Transid   = ").append(Transid)
						.toString();
				debug(method, message);

				message = new StringBuffer().append(
						"Original ECIRequest.Commarea_Length = ").append(
						Commarea_Length).toString();
				debug(method, message);

				if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
					message = "Commarea";
					debug(method, message);
					dumpCommarea(method, Commarea);
				}


				Thread current = Thread.currentThread();
				debug(method, new StringBuffer().append("Current thread=")
						.append(current.toString()).toString());

				
				// The GPS request is started before the token is fetched. The thread-local flag
				// then tells afterGetRc that this thread must end it.
				ProbeUtils.startGpsCicsRequest(Gateway);
				
				setGPSEnteredStatus(true);

				cdnEndGpsCalled.setBoolean(oeci, false);

				message = "CTGCallbackAccessorImpl.beforeWriteObject(): startGpsInvokeRequest() called.";
				debug(method, message);

				// The probe token must be exactly 4 bytes, so that buildGpsToken yields exactly
				// GPS_TOKEN_LENGTH characters. Any other length is treated as an error.
				byte[] pv = ProbeUtils.getGpsToken();
				if (pv == null) {
					message = "CTGCallbackAccessorImpl.beforeWriteObject()GPS Token is null.";
					debug(method, message);
					return false;
				} else if (pv.length != 4) {
					throw new Exception("GPS Token length != 4. Length = "
							+ pv.length);
				}
				byte[] tokenArray = buildGpsToken(pv);
				// The new layout is bytes 0 to datalen-1, then the 11 token bytes, then a tail
				// starting at datalen. With a 100-byte array and datalen 20, the result is 20 + 11
				// + 69 = 100 bytes, holding original bytes 0 to 88. With datalen 100 it is 100 +
				// 11 = 111 bytes.
				ByteArrayOutputStream myBAStream = new ByteArrayOutputStream();

				if (tokenArray == null) {
					throw new Exception("tokenArray is null.");
				} else {
					if (Commarea != null) {
						myBAStream.write(Commarea, 0, datalen);
					}
					myBAStream.write(tokenArray, 0, tokenArray.length);
					if (Commarea != null
							&& (datalen + tokenArray.length) < Commarea.length) {
						myBAStream.write(Commarea, datalen, Commarea.length
								- (datalen + tokenArray.length));
					}
					// The new array replaces Commarea, while cdnOrigCommarea still refers to the
					// original one.
					setObjFieldValue(oeci, eciClass, "Commarea", myBAStream
							.toByteArray());
					message = new StringBuffer().append("GPS token inserted: ")
							.append(new String(tokenArray)).toString();
					debug(method, message);
				}

				if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
					Commarea = (byte[]) getFieldValue(oeci, eciClass, "Commarea");
					message = "Instrumented Commarea";
					debug(method, message);
					dumpCommarea(method, Commarea);
				}
				// Stamped last, so a request is timed only once every step above has succeeded.
				cdnStartTime.setLong(oeci, System.currentTimeMillis());
			} // comm not null
		} // try
		catch (Throwable ex) {
			ex.printStackTrace();
			TRC_LOGGER.exception(LogLevel.ERROR,
					"com.ibm.tivoli.itcam.dc.ctg.CTGCallbackAccessorImpl",
					"beforeWriteObject", ex);
			error(method, ex);
		}

		return rc;
	}

	// =========================================================

	boolean restoreCommarea(Class eciClass, Object oeci) {
		// Undoes addGpsTokenToCommarea. With no saved original it returns at once, which makes it
		// a no-op for requests that never got a token. Otherwise it cuts Commarea back to the
		// saved length, keeping the leading bytes. It also sets Commarea_Length, and the outbound
		// length when one is requested, back to the saved values. Errors are caught and logged.
		String method = "restoreCommarea(Class eciClass, Object oeci)";

		try {
			if (oeci == null) {
				throw new Exception("Input ECIRequest is null.");
			}
			initStatics(eciClass);

			byte[] cdnOrigCommarea = (byte[]) getFieldValue(oeci, eciClass,
					"cdnOrigCommarea");
			if (cdnOrigCommarea == null) {
				String message = "cndOrigCommarea null";
				debug(method, message);
				return false;
			}
			int cdnOrigCommAreaLength = getIntFieldValue(oeci, eciClass,
					"cdnOrigCommAreaLength");

			// Cut the commarea back to its original length
			byte[] Commarea = (byte[]) getFieldValue(oeci, eciClass,
					"Commarea");

			// Copies the first cdnOrigCommAreaLength bytes of the current array; for example, a
			// 111-byte array with saved length 100 becomes 100 bytes. An array no longer than the
			// saved length is left as it is.
			if (cdnOrigCommAreaLength < Commarea.length) {
				byte[] updCommarea = new byte[cdnOrigCommAreaLength];
				System.arraycopy(Commarea, 0, updCommarea, 0,
						cdnOrigCommAreaLength);
				setObjFieldValue(oeci, eciClass, "Commarea", updCommarea);
			}

			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
				String message = "Reinstated Commarea";
				debug(method, message);
				// The dump shows the array as it was before the cut, since Commarea still refers
				// to it.
				dumpCommarea(method, Commarea);
			}

			boolean isCommareaOutboundLength = callBoolMethod(oeci, eciClass,
					"isCommareaOutboundLength");

			// The outbound-length flag is read from the request as it is now.
			// addGpsTokenToCommarea saved an outbound length only when this flag was set at
			// insertion time.
			if (isCommareaOutboundLength) {

				int cdnOrigCommAreaOutboundLength = getIntFieldValue(oeci, eciClass,
						"cdnOrigCommAreaOutboundLength");

				callVoidMethod(oeci, eciClass, "setCommareaOutboundLength",
						new Class[] { int.class }, new Object[] { new Integer(
								cdnOrigCommAreaOutboundLength) });
				// Commarea_Length was enlarged too when it equalled the outbound length
				setIntFieldValue(oeci, eciClass, "Commarea_Length",
						cdnOrigCommAreaLength);

				String message = new StringBuffer().append(
						"Commarea outbound length reinstated to = ").append(
						cdnOrigCommAreaOutboundLength).toString();
				debug(method, message);

			} else {

				setIntFieldValue(oeci, eciClass, "Commarea_Length",
						cdnOrigCommAreaLength);

				String message = new StringBuffer().append(
						"Commarea_Length reinstated to = ").append(
						cdnOrigCommAreaLength).toString();
				debug(method, message);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			TRC_LOGGER.exception(LogLevel.ERROR,
					"com.ibm.tivoli.itcam.dc.ctg.CTGCallbackAccessorImpl",
					"afterWriteObject", ex);
			error(method, ex);
		}
		return true;

	}

	// ===============================================

	private static byte[] buildGpsToken(byte[] token)
			throws UnsupportedEncodingException, IOException {
		// Turns the 4 probe bytes into printable ASCII: a fixed prefix, then two upper-case hex
		// digits per byte. For example, {0x0A, 0xFF, 0x00, 0x12} gives "cYn0AFF0012", which is 11
		// bytes.
		String method = "buildGpsToken";

		String pvString = "cYn"; // prefix followed by the hex digits of the token

		ByteArrayInputStream tmpArray = new ByteArrayInputStream(token);
		DataInputStream tmpIS = new DataInputStream(tmpArray);

		for (int i = 0; i < token.length; i++) {
			int tmpInt = tmpIS.readUnsignedByte();
			String tmpString = Integer.toHexString(tmpInt).toUpperCase();
			// Pads single-digit values, so 0x0A becomes "0A" and every byte adds exactly two
			// characters.
			if (tmpString.length() < 2) {
				tmpString = new StringBuffer().append("0")
						.append(tmpString).toString();
			}
			pvString = new StringBuffer().append(pvString).append(
					tmpString).toString();
		}
		debug(method, new StringBuffer().append("GPS Token:").append(pvString)
				.toString());
		return pvString.getBytes("ASCII");
	}

	// ===============================================

	private static void dumpCommarea(String caller, byte[] commarea) {

		// Traces a commarea as hex, 16 bytes per line, and stops after the first 512 bytes. Errors
		// are logged rather than thrown.
		String method = "dumpCommarea(byte[] commarea)";

		try {

			if (commarea == null) {
				debug(caller,
						"CTGCallbackAccessorImpl.dumpCommarea: commarea is null.");
			} else {
				ByteArrayInputStream tmpArray = new ByteArrayInputStream(
						commarea);
				DataInputStream tmpIS = new DataInputStream(tmpArray);

				int i = 0;

				StringBuffer strBuf = new StringBuffer(1100);

				for (i = 0; i <= commarea.length - 1; i++) {
					int sc = tmpIS.readUnsignedByte();
					String scString = Integer.toHexString(sc).toUpperCase();
					if (scString.length() < 2) {
						scString = new StringBuffer().append("0").append(
								scString).toString();
					}

					// Every 16th byte, starting at index 0, begins a new line.
					if ((i % 16) != 0) {
						strBuf = strBuf.append(new StringBuffer().append(" ")
								.append(scString).toString());
					} else {
						strBuf = strBuf.append(new StringBuffer().append("\n ")
								.append(scString).toString());
					}

					// Dump at most 512 bytes
					if (i >= 511) {
						break;
					}
				}

				strBuf = strBuf.append(new StringBuffer().append("\n\n Dumped ")
						.append(i).append(" of ").append(commarea.length)
						.toString());

				debug(caller, strBuf.toString());
				strBuf = null;

			}
		} catch (Throwable t) {
			TRC_LOGGER.exception(LogLevel.ERROR,
					"com.ibm.tivoli.itcam.dc.ctg.CTGCallbackAccessorImpl",
					"dumpCommarea", t);
			error(method, t);
		}
	}

	// ===============================================

	public static void log(String method, String logMessage) {
		// Unlike info, logs at INFO without checking the level first and never prints to standard
		// output.
		TRC_LOGGER.log(
				LogLevel.INFO,
				CTGCallbackAccessorImpl.class.getName(), method, logMessage);
	}

	public static void debug(String method, String logMessage) {
		// Messages at the finest trace level are echoed to standard output as "method:message" as
		// well as written to the trace log.
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
			System.out.println(new StringBuffer().append(method).append(":")
					.append(logMessage).toString());
			TRC_LOGGER.log(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class.getName(), method, logMessage);
		}
	}

	public static void warn(String method, String logMessage) {
		// warn and info echo to standard output only at DEBUG_MAX. They write to the trace logger
		// whenever their own level is enabled.
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
			System.out.println(new StringBuffer().append(method).append(":")
					.append(logMessage).toString());
		}
		if (TRC_LOGGER.isLogging(LogLevel.WARN)) {
			TRC_LOGGER.log(
					LogLevel.WARN,
					CTGCallbackAccessorImpl.class.getName(), method, logMessage);
		}
	}

	public static void info(String method, String logMessage) {
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
			System.out.println(new StringBuffer().append(method).append(":")
					.append(logMessage).toString());
		}
		if (TRC_LOGGER.isLogging(LogLevel.INFO)) {
			TRC_LOGGER.log(
					LogLevel.INFO,
					CTGCallbackAccessorImpl.class.getName(), method, logMessage);
		}
	}

	/**
	 * Errors go to the message logger, not the trace logger, under a fixed message id with the
	 * text as its argument.
	 */
	public static void error(String method, String errorMessage) {
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
			System.out.println(new StringBuffer().append(method).append(":")
					.append(errorMessage).toString());
		}
		if (MSG_LOGGER.isLogging(LogLevel.ERROR)) {
			MSG_LOGGER.message(
					LogLevel.ERROR,
					CTGCallbackAccessorImpl.class.getName(), method, "CYND5238E", errorMessage);
		}
	}

	public static void error(String method, Throwable errorMessage) {
		// Only the throwable's message is passed, which may be null. The stack trace reaches the
		// log only through the separate TRC_LOGGER.exception calls that callers make.
		if (MSG_LOGGER.isLogging(LogLevel.ERROR)) {
			MSG_LOGGER.message(
					LogLevel.ERROR,
					CTGCallbackAccessorImpl.class.getName(), method, "CYND5238E", errorMessage
							.getMessage());
		}
	}

	// ===============================================

	@SuppressWarnings("unused")
	private static boolean myGetReplyReturnedInvalidDataLength(Object eci,
			Class eciClass) {
		// True when Cics_Rc is -1 and Call_Type is one of the literal codes 3 to 6; these literals
		// are not the codes loaded by initStatics. Missing fields read as 0, which makes the
		// result false.
		int Cics_Rc = getIntFieldValue(eci, eciClass, "Cics_Rc");
		int Call_Type = getIntFieldValue(eci, eciClass, "Call_Type");

		return Cics_Rc == -1 &&
				(Call_Type == 3 ||
						Call_Type == 4 ||
						Call_Type == 5 ||
				Call_Type == 6);
	}

	private static Field locateField(Class classOfObj,
			String pseudoClassName, String fieldName) throws NoSuchFieldException {

		// Uses getDeclaredField on classOfObj only, so the field must be declared on that exact
		// class. A field inherited from a superclass raises NoSuchFieldException in the caller.
		String METHOD = "locateField(Class classOfObj, String pseudoClassName, String fieldName)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD, new Object[] { classOfObj,
							pseudoClassName, fieldName });

		// pseudoClassName is only traced; the field is looked up by its plain name
		Field theField = classOfObj.getDeclaredField(
				fieldName);
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD, theField);
		return theField;

	}

	private static Object getFieldValue(Object obj, Class objClass,
			String fieldName) {
		// Reads a public field, inherited ones included, through getField; a null obj reads a
		// static field. Any failure is logged and yields null, so callers cannot tell a missing
		// field from a null value.
		String METHOD = "getFieldValue(Object obj, Class objClass, String fieldName)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD,
					new Object[] { obj, objClass, fieldName });

		Object returnObj = null;
		try {
			Field field = objClass.getField(fieldName);
			returnObj = field.get(obj);
		} catch (Throwable t) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR,
						CTGCallbackAccessorImpl.class, METHOD, t);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD, returnObj);
		return returnObj;

	}

	/**
	 * Invokes a public method by name and parameter types; a null type array finds the no-argument
	 * method. Failures, including exceptions thrown by the method itself, are logged and yield
	 * null.
	 */
	private static Object invokeMethod(Object obj, Class objClass,
			String methodName, Class[] methodDefParms, Object[] methodParms) {
		String METHOD = "invokeMethod(Object obj, Class objClass, String methodName, Class[] methodDefParms, Object[] methodParms)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class,
					METHOD,
					new Object[] { obj, objClass, methodName, methodDefParms,
							methodParms });
		Object returnObj = null;
		try {
			Method method = objClass.getMethod(methodName, methodDefParms);
			returnObj = method.invoke(obj, methodParms);
		} catch (Throwable t) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR,
						CTGCallbackAccessorImpl.class, METHOD, t);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD, returnObj);
		return returnObj;

	}

	private static boolean callBoolMethod(Object eci, Class eciClass,
			String methodName, Class[] methodDefParms, Object[] methodParms) {
		String METHOD = "callBoolMethod(Object eci, Class eciClass, String methodName, Class[] methodDefParms, Object[] methodParms)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class,
					METHOD,
					new Object[] { eci, eciClass, methodName, methodDefParms,
							methodParms });
		boolean bReturn = false;
		try {
			// A null result from invokeMethod makes the cast and unboxing throw, which is caught
			// here, so any failure reads as false.
			bReturn = ((Boolean) invokeMethod(eci, eciClass, methodName,
					methodDefParms, methodParms)).booleanValue();
		} catch (Throwable t) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR,
						CTGCallbackAccessorImpl.class, METHOD, t);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD, bReturn);
		return bReturn;
	}

	/**
	 * Shortcut for no-argument boolean methods such as isCommareaOutboundLength.
	 */
	private static boolean callBoolMethod(Object eci, Class eciClass,
			String methodName) {
		return callBoolMethod(eci, eciClass, methodName,
				null, nullObjectArray);
	}

	private static int callIntMethod(Object eci, Class eciClass,
			String methodName, Class[] methodDefParms, Object[] methodParms) {
		String METHOD = "callIntMethod(Object eci, Class eciClass, String methodName, Class[] methodDefParms, Object[] methodParms)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class,
					METHOD,
					new Object[] { eci, eciClass, methodName, methodDefParms,
							methodParms });
		int iReturn = 0;
		try {
			// As in callBoolMethod, any failure, a null result included, reads as 0.
			iReturn = ((Integer) invokeMethod(eci, eciClass, methodName,
					methodDefParms, methodParms)).intValue();
		} catch (Throwable t) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR,
						CTGCallbackAccessorImpl.class, METHOD, t);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD, iReturn);
		return iReturn;

	}

	private static int callIntMethod(Object eci, Class eciClass,
			String methodName) {
		return callIntMethod(eci, eciClass, methodName,
				null, nullObjectArray);
	}

	/**
	 * Same lookup as getFieldValue, but for int fields. Failures return 0, which is the value a
	 * code keeps when initStatics cannot read it.
	 */
	private static int getIntFieldValue(Object obj, Class objClass,
			String fieldName) {
		String METHOD = "getIntFieldValue(Object obj, Class objClass, String fieldName)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD,
					new Object[] { obj, objClass, fieldName });

		int iReturn = 0;
		try {
			Field field = objClass.getField(fieldName);
			iReturn = field.getInt(obj);
		} catch (Throwable t) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR,
						CTGCallbackAccessorImpl.class, METHOD, t);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD, iReturn);
		return iReturn;

	}

	/**
	 * Writes a public int field. Failures are only logged, so the caller carries on as if the
	 * write succeeded.
	 */
	private static void setIntFieldValue(Object obj, Class objClass,
			String fieldName, int newValue) {
		String METHOD = "setIntFieldValue(Object obj, Class objClass, String fieldName, int newValue)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class,
					METHOD,
					new Object[] { obj, objClass, fieldName,
							new Integer(newValue) });

		try {
			Field field = objClass.getField(fieldName);
			field.setInt(obj, newValue);
		} catch (Throwable t) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR,
						CTGCallbackAccessorImpl.class, METHOD, t);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD);

	}

	/**
	 * Loads the ECI codes from the static fields of the first request class passed in, reading
	 * with a null instance; later calls return at once. getIntFieldValue catches its own errors,
	 * so a missing field leaves that code at 0 without stopping the rest.
	 */
	private static void initStatics(Class eciClass) {

		if (!staticInit) {
			String METHOD = "initStatics(Class eciClass)";
			try {
				ECI_SYNC = getIntFieldValue(null, eciClass, "ECI_SYNC");
				ECI_ASYNC = getIntFieldValue(null, eciClass, "ECI_ASYNC");
				ECI_GET_SPECIFIC_REPLY = getIntFieldValue(null, eciClass,
						"ECI_GET_SPECIFIC_REPLY");
				ECI_GET_SPECIFIC_REPLY_WAIT = getIntFieldValue(null, eciClass,
						"ECI_GET_SPECIFIC_REPLY_WAIT");
				ECI_STATE_SYNC = getIntFieldValue(null, eciClass,
						"ECI_STATE_SYNC");
				ECI_STATE_ASYNC = getIntFieldValue(null, eciClass,
						"ECI_STATE_ASYNC");
				ECI_SYNC_TPN = getIntFieldValue(null, eciClass, "ECI_SYNC_TPN");
				ECI_ASYNC_TPN = getIntFieldValue(null, eciClass,
						"ECI_ASYNC_TPN");
				ECI_COMMIT = getIntFieldValue(null, eciClass, "ECI_COMMIT");
				ECI_GET_REPLY = getIntFieldValue(null, eciClass,
						"ECI_GET_REPLY");
				ECI_GET_REPLY_WAIT = getIntFieldValue(null, eciClass,
						"ECI_GET_REPLY_WAIT");
				ECI_STATE_SYNC_JAVA = getIntFieldValue(null, eciClass,
						"ECI_STATE_SYNC_JAVA");
				ECI_STATE_ASYNC_JAVA = getIntFieldValue(null, eciClass,
						"ECI_STATE_ASYNC_JAVA");

			} catch (Throwable t) {
				if (TRC_LOGGER.isLogging(LogLevel.ERROR))
					TRC_LOGGER.exception(LogLevel.ERROR,
							CTGCallbackAccessorImpl.class, METHOD, t);
			}
			staticInit = true;
		}
	}

	/**
	 * Invokes a method and discards its result. Failures are logged and swallowed.
	 */
	private static void callVoidMethod(Object eci, Class eciClass,
			String methodName, Class[] methodDefParms, Object[] methodParms) {
		String METHOD = "callVoidMethod(Object eci, Class eciClass, String methodName, Class[] methodDefParms, Object[] methodParms)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class,
					METHOD,
					new Object[] { eci, eciClass, methodName, methodDefParms,
							methodParms });
		try {
			invokeMethod(eci, eciClass, methodName, methodDefParms, methodParms);
		} catch (Throwable t) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR,
						CTGCallbackAccessorImpl.class, METHOD, t);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD);

	}

	private static void callVoidMethod(Object eci, Class eciClass,
			String methodName) {
		callVoidMethod(eci, eciClass, methodName,
				null, nullObjectArray);
	}

	/**
	 * Writes a public object field, such as Commarea. Failures are only logged.
	 */
	private static void setObjFieldValue(Object obj, Class objClass,
			String fieldName, Object newValue) {
		String METHOD = "setIntFieldValue(Object obj, Class objClass, String fieldName, Object newValue)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD,
					new Object[] { obj, objClass, fieldName, newValue });

		try {
			Field field = objClass.getField(fieldName);
			field.set(obj, newValue);
		} catch (Throwable t) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR,
						CTGCallbackAccessorImpl.class, METHOD, t);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD);

	}

	/**
	 * Long-valued counterpart of setIntFieldValue, with the same logging and error handling.
	 */
	private static void setLongFieldValue(Object obj, Class objClass,
			String fieldName, long newValue) {
		String METHOD = "setIntFieldValue(Object obj, Class objClass, String fieldName, long newValue)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class,
					METHOD,
					new Object[] { obj, objClass, fieldName,
							new Long(newValue) });

		try {
			Field field = objClass.getField(fieldName);
			field.setLong(obj, newValue);
		} catch (Throwable t) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR,
						CTGCallbackAccessorImpl.class, METHOD, t);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit(
					LogLevel.DEBUG_MAX,
					CTGCallbackAccessorImpl.class, METHOD);

	}

	// ===============================================

	public void afterSetContentsFromPartner(String classname,
			String methodname, Object eci, Object gatewayReq) {
		// Runs when a client-side ECI request is filled from a partner request. If the partner's
		// runtime class is com.ibm.ctg.server.ServerECIRequest, its cdnStartTime and
		// cdnEndGpsCalled are copied onto eci. afterGetRc on eci then works from the timing and
		// end-of-GPS state set on the server request. Other partner types are ignored. Null inputs
		// and reflection failures are logged rather than thrown.
		String method = "afterSetContentsFromPartner(String classname,String methodname, "
				+ "ECIRequest eci, GatewayRequest gatewayReq)";

		Field cdnServerEciStartTime;
		long serverEciStartTime;
		Field cdnEciStartTime;
		Field cdnServerEciEndGpsCalled;
		boolean serverEciEndGpsCalled;
		Field cdnEciEndGpsCalled;

		String threadID = Thread.currentThread().toString();

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {

			String message = new StringBuffer()
					.append("CYND1550D Thread = ")
					.append(threadID)
					.append(" Entering callback for class = ")
					.append(classname)
					.append(" method = ")
					.append(methodname)
					.append(
							"")
					.toString();

			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, method, message);
		}
		if (ProbeSystem.isProbeEnabled()) {
			try {
				if (eci == null || gatewayReq == null) {
					throw new Exception(
							"Input ECIRequest or GatewayRequest object is null.");
				}
				String partnerType = gatewayReq.getClass().getName();

				// Matches the exact class name, so a subclass of the server request is not
				// handled.
				if (partnerType
						.equals("com.ibm.ctg.server.ServerECIRequest")) {

					Class serverEciClass = gatewayReq.getClass();

					// Uses getField, so the cdn fields must be public on both classes; inherited
					// ones are found too.
					cdnServerEciStartTime = serverEciClass.getField("cdnStartTime");
					serverEciStartTime = cdnServerEciStartTime
							.getLong(gatewayReq);

					cdnServerEciEndGpsCalled = serverEciClass
							.getField("cdnEndGpsCalled");
					serverEciEndGpsCalled = cdnServerEciEndGpsCalled
							.getBoolean(gatewayReq);

					Class eciClass = eci.getClass();
					// Copy the start time and the end-GPS flag from the server request
					cdnEciStartTime = eciClass.getField("cdnStartTime");
					cdnEciStartTime.setLong(eci, serverEciStartTime);
					cdnEciEndGpsCalled = eciClass.getField("cdnEndGpsCalled");
					cdnEciEndGpsCalled.setBoolean(eci, serverEciEndGpsCalled);

				}
			} catch (Throwable ex) {
				if (TRC_LOGGER.isLogging(LogLevel.ERROR)) {
					TRC_LOGGER.exception(LogLevel.ERROR, this, method, ex);
				}
			}
		}
		// The entry and exit traces both carry the thread, so the two can be paired in the log.
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
			String message = new StringBuffer().append("CYND1552D Thread = ")
					.append(threadID).append(" Exiting callback for class = ")
					.append(classname).append(" method = ").append(methodname)
					.append("").toString();

			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, method, message);
		}
		return;
	}

} // CTGCallbackAccessorImpl
