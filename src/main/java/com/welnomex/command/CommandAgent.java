/*
 * Exposes the in-process probe to remote callers over RMI, and also holds static hooks that report
 * web, bean and GPS requests to ThreadManager or to native code. start parses the port range,
 * reads tuning properties, exports this object on the first free port in the range, registers it
 * with the kernel either directly or through JoinProxyAgent, and then tells the app server; stop
 * undoes those steps in reverse order. Remote thread operations find a thread either by native id
 * through ThreadManager or by group and thread name, walking the thread-group tree from its root.
 * Stack traces come from reflection first, then from native thread dumps, then from the helper
 * held in jvmtiHelper_, and all stack-trace calls share one throttle timestamp. The SMF calls
 * share smf_monitor and the lazily filled cell, node and server names, while returnData routes
 * named functions to heap, lock, session, trap and heap-dump services.
 */
package com.welnomex.command;

import com.welnomex.command.heap.HeapFacade;
import com.welnomex.command.http.HttpSessionsAnalizer;
import com.welnomex.command.mdd.MDDMgr;
import com.welnomex.command.monitoring.ClusterRuntime;
import com.welnomex.command.monitoring.JMSRuntime;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.ORBData;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.monitoring.ServerRuntime;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.JREInfo;
import com.welnomex.command.runtime.JREInfoImpl;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.command.runtime.SystemInfo;
import com.welnomex.command.runtime.SystemInfoImpl;
import com.welnomex.command.runtime.ThreadGroupNode;
import com.welnomex.command.runtime.ThreadGroupNodeImpl;
import com.welnomex.common.util.JLogUtil;
import com.welnomex.kernel.common.WelnomexService;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.ScheduleConfig;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.model.heap.HeapSnapShot;
import com.welnomex.model.hexdump.HexDumpData;
import com.welnomex.model.wlm.EnclaveList;
import com.welnomex.model.wlm.ServiceClassInfo;
import com.welnomex.model.wlm.ServiceClassPeriodInfo;
import com.welnomex.probe.AVMProbeData;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.CynClientSocketFactory;
import com.welnomex.probe.CynServerSocketFactory;
import com.welnomex.probe.JVMTIHelperIntf;
import com.welnomex.probe.JoinProxyAgent;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.ThreadManager;
import com.welnomex.probe.heap.HeapAnalysisRuntime;
import com.welnomex.probe.lock.LockAnalysisRuntime;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.publish.pe_lookup;
import com.ibm.tivoli.itcam.dc.level3.MisbehavingTxnTraceManager;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * This class packs various level1 monitoring functionality
 * (e.g. get distinct thread count, list all thread ids, etc.);
 * It also contains kernel support; that is, service starting, stopping and joining.
 *
 */
public class CommandAgent extends WelnomexService implements ZOScai, cai, CaiExtended {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n?1?7 Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID = "@(#)35   1.14.1.50   ppe.probe/src/java/com/welnomex/command/CommandAgent.java, am_ppe.probe, itcam61_refresh, 20071106122007 8/20/07 01:50:28";
	public static final String MAINT = "@(#) PK46525";
	/**
	 * Status codes written through ThreadManager.setThreadObjStatus after a thread operation
	 * succeeds; only STATUS_CANCELLED, STATUS_RESUMED and STATUS_SUSPENDED are written in this
	 * class.
	 */
	private static final int STATUS_RUNNABLE = 0x1;
	private static final int STATUS_MONITORWAIT = 0x2;
	private static final int STATUS_CONDVARWAIT = 0x3;
	private static final int STATUS_CANCELLED = 0x4;
	private static final int STATUS_RESUMED = 0x2000;
	private static final int STATUS_INTERRUPTED = 0x4000;
	private static final int STATUS_SUSPENDED = 0x8000;
	/**
	 * Return codes of the native generateThreadDump; each thread-dump method maps any code other
	 * than THREADDUMP_OK to a RemoteException.
	 */
	private static final int THREADDUMP_OK = 0;
	private static final int THREADDUMP_FAILED = -1;
	private static final int THREADDUMP_NO_PROBE_STDOUT = -2;
	private static final int THREADDUMP_PROBE_STDOUT_NOT_FOUND = -3;
	/**
	 * Vendor codes passed to ThreadManager.getThreadStackTrace by getStackTrace(int, int); any
	 * vendor string that matches neither prefix tested there maps to JVM_IBM.
	 */
	private static final int JVM_IBM = 1;
	private static final int JVM_SUN = 2;
	private static final int JVM_BEA = 3;
	public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
	public static final String TRACE_COMPONENT = "CYN.trc.datacollector";
	public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
	/**
	 * Message logger for user-facing keyed messages such as the start and SMF messages; TRC_LOGGER
	 * below carries entry, exit and exception tracing, guarded by
	 * ProbeUtils.isTraceLoggingEnabled_.
	 */
	public static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(
			MSGS_COMPONENT, DATACOLLECTOR_MSGS);
	public static final IExtendedLogger TRC_LOGGER = LogUtil
			.getTraceLogger(TRACE_COMPONENT);
	public static final String CLASS = CommandAgent.class.getName();
	private static String server = null;
	/**
	 * Names cached from the native getters the first time getSMFRecords() or resetSMFData finds
	 * them null; they are static, so every instance shares them.
	 */
	private static String cellname = null;
	private static String nodename = null;
	private static String servername = null;;
	/**
	 * Port this object was exported on, set by start from the value exportThis returns.
	 */
	int port;
	String portRange;
	/**
	 * octigateid and portRange come from the constructor; serviceid is the id returned by join in
	 * start, which stop later passes to leave.
	 */
	String octigateid;
	String serviceid;

	private static Hashtable httpTable_ = new Hashtable();
	/**
	 * When true, startHttpRequest fetches a request context from each request object by
	 * reflection.
	 */
	private static boolean useHttpDetails_ = false;
	/**
	 * Cache filled by the first getJREInfo call; later calls return this same object.
	 */
	private static JREInfoImpl jreInfo_ = null;

	/**
	 * Static switch that turns the reflective request-context lookup in startHttpRequest on or off
	 * for the whole process.
	 */
	public static void useHttpDetails(boolean flag) {
		useHttpDetails_ = flag;
		return;
	}

	/**
	 * Creates an instance of CommandAgent.
	 * CommandAgent uses its octigate ID, along with
	 * host ID & port to register itself.
	 *
	 * Arguments:
	 * portRange: range of port numbers that this command agent will
	 * use to bind (RMI)
	 * octigateId: the matching octigate's id
	 */
	public CommandAgent(String octigateid, String portRange)
			throws RemoteException, KernelException {
		// Only stores the arguments; the port is not bound and nothing is registered until start
		// runs.
		this.portRange = portRange;
		this.octigateid = octigateid;
	}

	/**
	 * Runs the agent by invoking start().
	 */
	public void run() {
		final String METHOD = "run";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		// Any failure in start is logged as CYND4061E instead of being thrown, so a caller of run
		// never sees an exception.
		try {
			start();
		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "run", e);
			MSG_LOGGER.message(LogLevel.ERROR, this, "run", "CYND4061E", e);
		}
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}

	/**
	 * Synchronized so that two concurrent starts cannot both parse the range and export this
	 * object at once.
	 */
	public synchronized void start() throws KernelException, RemoteException {
		final String METHOD = "start";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		try {
			AVMProbeData probedata = new AVMProbeData();
			int startport = 0;
			int endport = 0;
			// Parses either "N" or "N-M": "5000" gives 5000..5000, and "5000-5005" gives
			// 5000..5005; a null range leaves 0..0, so the object is exported once on port 0,
			// which RMI treats as any free port.
			if (portRange != null) {
			  int index = portRange.indexOf('-');
			  if (index == -1) {
				startport = Integer.parseInt(portRange);
				endport = startport;
			  }
			  else {
				startport = Integer.parseInt(portRange.substring(0, index));
				endport = Integer.parseInt(portRange.substring(index + 1));
			  }
			}

			/*
			 * Read the system property for interval between two stack trace requests.
			 * Default is -1 which indicates that interval is not used.
			 */
			String waitStr = System.getProperty("am.stack.waitinterval");
			// The property is a number of milliseconds; a value that does not parse leaves
			// stackTraceWaitInterval_ at -1, which turns throttling off.
			if( waitStr != null){
				try{
					stackTraceWaitInterval_= Integer.parseInt(waitStr);
				}catch(Throwable ei){
					//Use the default value.
				}
			}

			/*
			 * Check to see if we need to skip the PS PMI info.
			 */
			String psPMIStr = System.getProperty("internal.pspmiinfo.disable");
			// Only the value YES, in any case, disables perf data; getPerfSummary and
			// getPerfSnapshot then return null.
			if( psPMIStr != null){
				try{
					if( psPMIStr.equalsIgnoreCase("YES")) {
						psPmiInfoEnabled_= false;
					} 
				}catch(Throwable e){
					//Use the default value.
				}
			}

			boolean useCustomRMI = true;
			try {
				// The timeout property defaults to "0"; a non-negative value is passed to the
				// client socket factory, while a bad number is swallowed by the catch below and
				// leaves the factory as it was.
				String timeoutStr = System.getProperty("am.rmisocket.timeout","0");
				int timeout = Integer.parseInt(timeoutStr);
				if (timeout < 0) {
					timeout = 0;
				} else {
					clientSocFac_.setTimeOut(timeout);
				}
				
				String useSSL = System.getProperty("comm.use.ssl.dc");
				if (useSSL != null && useSSL.equalsIgnoreCase("true")) {
					useCustomRMI = true;
					if (MSG_LOGGER.isLogging(LogLevel.INFO)) {
						MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYND5237I");
					}
				}
			}
			catch (Throwable exc) {
			}

			// The helper is set up before exporting, so it is in place before any remote
			// thread-dump or stack-trace call can arrive and use it as a fallback.
			jvmtiHelper_= ThreadManager.initializeJVMTIHelper();
			// Make this object available for remote calls
			port = exportThis(startport, endport, useCustomRMI);
			// The bound port is published so that shutdownServerSocket can later tell the server
			// socket factory which listener to shut down.
			ProbeSystem.setCommandAgentPort(port);
			
			if (MSG_LOGGER.isLogging(LogLevel.INFO)) {
				MSG_LOGGER.message(LogLevel.INFO, this, "run", "CYND4062I", Integer
						.toString(port));
			}

			// Registration record made of a fixed service type, the octigate id and the bound
			// port; the id returned by join is kept in serviceid for stop.
			ServiceAttribute ca = new ServiceAttribute("PPEPROBE", octigateid,
					port);
			
			// With the proxy enabled, JoinProxyAgent performs the join; otherwise the inherited
			// join registers with the kernel directly.
			if( ProbeSystem.isProxyEnabled() ){
				JoinProxyAgent joinAgent= JoinProxyAgent.getInstance();
				serviceid= joinAgent.join(this, ca, probedata);
			}else{
				serviceid= join(this, ca , probedata);
			}
			
			// The app server is told only after registration has succeeded, because any exception
			// above skips this call.
			AppServer server = ProbeSystem.getAppServer();
			if( server != null)
				server.caStarted();
		} catch (Exception e) {
			// Every failure, including parse errors in portRange, is rethrown as a RemoteException
			// that carries only the original message, not its cause.
			TRC_LOGGER.exception(LogLevel.ERROR, this, "start", e);
			//throw back remote exception
			throw new RemoteException(e.getMessage());
		} 
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}

	/**
	 * Tries ports one at a time by recursion: with 5000..5002, a failure on 5000 retries 5001,
	 * then 5002, and a failure on 5002 throws. It returns the port that bound, and the recursion
	 * depth equals the number of ports tried.
	 */
	private final synchronized int exportThis(int port,int end_port, boolean useCustomRMI)
					throws RemoteException {
		try {
			if (useCustomRMI) 
				UnicastRemoteObject.exportObject(this, port, 
						clientSocFac_, serverSocFac_);
			else
				UnicastRemoteObject.exportObject(this,port);
			return port;
		} catch (RemoteException re) {
			// The end port is the last attempt; its failure is traced and reported as a generic
			// allocation failure.
			if( port == end_port) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, "exportThis", re);
				throw (new RemoteException ("Failed to allocate port for Controller"));
			}
			else 
				return exportThis(port + 1, end_port, useCustomRMI);
		} 
	}

	/**
	 * Tells the app server first, then leaves the kernel through the same path start used to join,
	 * and unexports last.
	 */
	public void stop() throws KernelException, RemoteException {
		final String METHOD = "stop";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		AppServer server = ProbeSystem.getAppServer();
		if( server != null)
			server.caStopping();
			
		// The proxy leave also needs octigateid, while the direct leave needs only the service id
		// saved by start.
		if (ProbeSystem.isProxyEnabled()) {
			JoinProxyAgent joinAgent= JoinProxyAgent.getInstance();
			joinAgent.leave(serviceid, octigateid);
		} else {
			// call parent service class to do kernel work
			leave(serviceid);
		}

		// Forced unexport, so the object is removed even while remote calls are still in progress.
		UnicastRemoteObject.unexportObject(this, true);
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}

	public void issueTraceRequest() {
		ThreadManager.issueTraceReq();
	}

	/**
	 * Each of these three static getters stores a native lookup result in the matching static name
	 * field; callers run them only while that field is null.
	 */
	public static synchronized void getNativeServerName() {
		final String method = "getNativeServerName()";

		servername = getServerName();
	}

	public static synchronized void getNativeCellName() {
		final String method = "getNativeCellName()";

		cellname = getCellName();
	}

	public static synchronized void getNativeNodeName() {
		final String method = "getNativeNodeName()";

		nodename = getNodeName();
	}

	/**
	 * function to return the hexdump data
	 */
	public HexDumpData getHexDumpData(int dumpIndex, String wtype) throws RemoteException {
		final String method = "getHexDumpData(int i , String wtype) throws RemoteException";

		return HexDumpUtil.getHexDump();
	}


	public native String GetJavaDump();

	private static native String getCellName();

	private static native String getNodeName();

	private static native String getServerName();

	/**
	 * native method to reset SMF data
	 * 
	 */
	public native int resetSMF(SMF smf);

	/**
	 * native method to start a GPS invoke request
	 */
	public static native void startNativeGpsInvokeRequest();

	/**
	 * native method to end a GPS invoke request
	 */
	public static native void endNativeGpsInvokeRequest();

	/**
	 * native method to start a GPS receive request
	 * 
	 * @param visa
	 */
	public static native void startNativeGpsReceiveRequest(String visa);

	/**
	 * native method to complete a GPS receive request
	 * 
	 * @param visa
	 */
	public static native void completeNativeGpsReceiveRequest(String visa);

	/**
	 * native method to get Native token
	 */

	public static native byte[] getNativeGpsToken();

	public Object[] getDataSource() {
		final String METHOD = "getDataSource";

		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		
		// Returns null when ProbeSystem has no app server; otherwise it returns whatever the app
		// server reports.
		AppServer server = ProbeSystem.getAppServer();
		if( server != null) {
			Object[] result = server.getDataSources();
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, result);
			}
			return result;
		}
		else {
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return null;
		}
	}

	/**
	 * Interrupts the thread unless it is already interrupted, stops it, then resumes it so that a
	 * suspended thread can receive the stop; an unknown id does nothing.
	 */
	public void softKillThread(int threadID) {
		final String METHOD = "softKillThread";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(threadID));
		}

		Thread t = ThreadManager.getThreadObj(threadID); 
		if (t == null) {
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return;
		}
		try {
			if (!t.isInterrupted()) 
				t.interrupt();
			t.stop();
			t.resume();
			// Records STATUS_RESUMED here, while hardKillThread records STATUS_CANCELLED after the
			// same steps; the recorded status is the only difference between them.
			ThreadManager.setThreadObjStatus(threadID,STATUS_RESUMED);
		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "softKillThread", e);
		}
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}

	/**
	 * Same interrupt, stop and resume sequence as softKillThread; exceptions are traced and not
	 * thrown back to the remote caller.
	 */
	public void hardKillThread(int threadID) {
		final String METHOD = "hardKillThread";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(threadID));
		}

		Thread t = ThreadManager.getThreadObj(threadID); 

		if (t == null) {
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return;
		}
		try {

			//First interrupt the thread, then call stop method
			if (!t.isInterrupted()) {
			  t.interrupt();
			}
 
 			t.stop();

			 // Ensure that suspended threads get woken up
			 // so that they can deal with the ThreadDeath
			
			t.resume();
			// Status is recorded only when no exception occurred during the steps above.
			ThreadManager.setThreadObjStatus(threadID,STATUS_CANCELLED);

		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "hardKillThread", e);
		}
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}

	/**
	 * Suspends the thread found by native id and records STATUS_SUSPENDED; an unknown id returns
	 * silently.
	 */
	public void suspendThread(int threadID) {
		final String METHOD = "suspendThread";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(threadID));
		}

		Thread t = ThreadManager.getThreadObj(threadID); 
		if (t == null) {
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return;
		}
		try {
			t.suspend();
			ThreadManager.setThreadObjStatus(threadID,STATUS_SUSPENDED);

		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "suspendThread", e);
		}
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}

	/**
	 * Counterpart of suspendThread: resumes the thread and records STATUS_RESUMED.
	 */
	public void resumeThread(int threadID) {
		final String METHOD = "resumeThread";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(threadID));
		}

		Thread t = ThreadManager.getThreadObj(threadID); 
		if (t == null) {
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return;
		}
		try {
			t.resume();
			ThreadManager.setThreadObjStatus(threadID,STATUS_RESUMED);

		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "resumeThread", e);
		}
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}

	/**
	 * Returns 0 when the id does not resolve to a Thread, which callers cannot tell apart from a
	 * real priority only by its value.
	 */
	public int getThreadPriority(int threadID) {
		final String METHOD = "getThreadPriority";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(threadID));
		}

		Thread thread = ThreadManager.getThreadObj(threadID); 
		int i = 0;
		if (thread != null) {
			i = thread.getPriority();
		}

		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, i);
		}

		return i;
	}

	/**
	 * setPriority errors, such as a priority out of range or a denied security check, are traced
	 * and not thrown.
	 */
	public void setThreadPriority(int threadID, int priority) {
		final String METHOD = "setThreadPriority";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD,
								new Integer(threadID), new Integer(priority));
		}

		Thread thread = ThreadManager.getThreadObj(threadID); 
		if (thread == null) {
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return;
		}
		try {
			thread.setPriority(priority);
		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "setThreadPriority", e);
		}
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}

	/**
	 * Status comes from the native side, not from the Java Thread object, so it works for ids that
	 * have no Thread mapped.
	 */
	public int getThreadStatus(int threadID) {
		final String METHOD = "getThreadStatus";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(threadID));
		}

		int i = ThreadManager.getNativeThreadObjStatus(threadID);

		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, i);
		}
		return i;
	}

	/**
	 * Returns null when the id does not resolve to a Thread.
	 */
	public String getThreadName(int threadID) {
		final String METHOD = "getThreadName";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(threadID));
		}

		Thread thread = ThreadManager.getThreadObj(threadID); 
		String s = null;
		if (thread != null) {
			s = thread.getName();
		}
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
		}
		return s; 
	}

	/** request info for http request */
	static class HttpRequestDetails {

		/** this is the request url. */
		public String url;

		/** Request Context Object */
		public Object context;
	}

	/**
	 * Tells the probe that a new web request has started executing.
	 */
	public static void startHttpRequest(String displayName, String userDefined,
			String url, String queryString, Object request) {
		// Delegates with an empty user id.
		startHttpRequest(displayName, userDefined, url, queryString, request,
				"");
	}

	/**
	 * Tells the probe that a new web request has started executing.
	 */
	public static void startHttpRequest(String request_name,
			String actual_request, String url, String queryString,
			Object request, String userID) {
		// Entry point for a starting web request: it builds the URL and request name, optionally
		// fetches a context object, then passes everything to ThreadManager.startNativeHttpReq.
		final String METHOD = "startHttpRequest";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD,
					new Object[] { request_name, actual_request, url, request });
		}

		String url_value = queryString;

		// With the security filter on, the query string is dropped so that it appears in neither
		// the URL nor the request name.
		if (ProbeUtils.isSecurityFilterOn()) {
			url_value = null;
		}

		// With url "/cart" and query "id=7" the URL becomes "/cart?id=7"; the request name gets
		// the same suffix only when no request mapper is in use.
		if (url_value != null && url_value.length() > 0) {
			url = url + "?" + url_value;
			if (!ProbeUtils.isRequestMapperInUse) {
				request_name = request_name + "?" + url_value;
			}
		}

		// get the request details
		Object context = null;
		// Reflection lets any request class that has a no-argument getRequestContext method supply
		// a context.
		if (useHttpDetails_) {
			// Now get the context.
			try {
				// use reflection to get the details
				Method meth = request.getClass().getMethod("getRequestContext",
						null);
				// Any failure, including a request object without that method, leaves context null
				// and the request is still started.
				context = meth.invoke(request, null);
			} catch (Exception el) {
				
			}
		} // has reqdetails

		//Now start a request
		ThreadManager.startNativeHttpReq(request, request_name, actual_request,
				url, userID, context);

		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD);
		}
	}

	/**
	 * Tells the probe that the current request has finished.
	 */
	public static void finishHttpRequest(String request_name,
			String actual_request, Object request) {
		// The request object is not passed on; only the two names reach the native finish call.
		finishHttpRequest(request_name, actual_request);
	}

	/**
	 * Tells the probe that the current request has finished.
	 */
	public static void finishHttpRequest(String request_name,
			String actual_request) {
		final String METHOD = "finishHttpRequest";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD,
								new Object[] { request_name, actual_request });
		}

		String url = "---";

		// mark the request stop
		ThreadManager.finishNativeHttpReq(request_name, actual_request, url);

		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD);
		}
	}

	/**
	 * Marks the current request as failed with the given error message.
	 */
	public static void errorHttpRequest(String request_name,
			String actual_request, String error_message) {
		// Passes the error text for the current request to ThreadManager.errorNativeHttpReq;
		// nothing is returned or checked.
		final String METHOD = "errorHttpRequest";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD,
					new Object[] { request_name, actual_request, error_message });
		}

		// mark the request to error
		ThreadManager.errorNativeHttpReq(request_name, actual_request,
				error_message);

		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD);
		}
	}

	/**
	 * Communicates EJB info about the call being made.
	 */
	public static void startBeanRequest(String bean_name, String method_name,
			String invocation_type) {
		// Begins native EJB request tracking; it is meant to pair with finishBeanRequest using the
		// same three values.
		final String METHOD = "startBeanRequest";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD,
					new Object[] { bean_name, method_name, invocation_type });
		}

		ThreadManager.beginNativeEJBReq(bean_name, method_name,
				invocation_type);

		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD);
		}
	}

	/**
	 * Communicates EJB info about the need to finish the call.
	 */
	public static void finishBeanRequest(String bean_name, String method_name,
			String invocation_type) {
		// Ends the native EJB tracking started by startBeanRequest.
		final String METHOD = "finishBeanRequest";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD,
								new Object[] { bean_name, method_name, invocation_type });
		}

		// stop the request monitoring
		ThreadManager.endNativeEJBReq(bean_name, method_name,
				invocation_type);

		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD);
		}
	}

	/*
	 * Interface CAI region
	 */
	public String getAppServerName() throws RemoteException {
		return ProbeSystem.getAppServerName();
	}

	public String getAdminServerName() throws RemoteException {
		return ProbeSystem.getAdminServerName();
	}

	public Date getSnapshotDateTime(){
		return new Date();
	}

	public double getPlatformCPUUtilization() {
		return ProbeSystem.getPlatformCPU();
	}

	public String getAppServerIPAddress() throws RemoteException {
		final String METHOD = "getAppServerIPAddress";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		String ip = null;
		try{
			// The java.rmi.server.hostname property, when set and non-empty, wins over the local
			// host, so the reported address matches the one RMI uses; resolution failures become a
			// RemoteException.
			String rmi_binding_addr = System.getProperty("java.rmi.server.hostname");
			if ( rmi_binding_addr != null && rmi_binding_addr.length() > 0)
				ip = InetAddress.getByName(rmi_binding_addr).getHostAddress();
			else
				ip = InetAddress.getLocalHost().getHostAddress();
		}catch(Exception e){
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getAppServerIPAddress", e);
			throw new RemoteException(e.toString());
		}

		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, ip);
		}
		return ip;
	}

	public String getPSComponentId(){
		final String METHOD = "getPSComponentId";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		String s= pe_lookup.getComponentId();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
		}
		return s;
	}

	public java.util.Map getAllThreadIdWithStatus(){
		final String METHOD = "getAllThreadIdWithStatus";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		// Builds a map from Integer thread id to Integer native status, with one getThreadStatus
		// call per id that ThreadManager reports.
		Map threads = new Hashtable();
		int[] tids= ThreadManager.getAllThreadIDs();
		for (int i = 0; i < tids.length; i++) {
			int status=getThreadStatus(tids[i]);
			threads.put(new Integer(tids[i]), new Integer(status));
		}
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, threads);
		}
		return threads;
	}

	public ArrayList getRootBinaries(int depth){
		final String METHOD = "getRootBinaries";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		AppServer server = ProbeSystem.getAppServer();
		ArrayList binaries = server.getRootBinaries(depth);
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, binaries);
		}
		return binaries;
	}

	public AppServerInfo getAppServerInfo(){
		final String METHOD = "getAppServerInfo";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		AppServerInfo info = ProbeSystem.getAppServer().getAppServerInfo();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, info);
		}
		return info;
	}
	
	public SystemInfo getSystemInfo(){
		final String METHOD = "getSystemInfo";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		// A new SystemInfoImpl is built from the current system properties on every call, so
		// property changes show up on the next call.
		SystemInfo s= new SystemInfoImpl( System.getProperties() );
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
		return s;
	}


	public JREInfo getJREInfo(){
		final String METHOD = "getJREInfo";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		// Fast path without locking once the cache is set; otherwise the object is built under
		// this object's lock from the system properties and the argument vector.
		if ( jreInfo_ != null ) {
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, jreInfo_);
			}
			return jreInfo_;
		}
		// Two callers that both see the cache empty each build an object in turn, and the later
		// one replaces the cached value.
		synchronized ( this ) {
			String[] argv = ProbeSystem.getArgumentVector(); 
			JREInfoImpl jre = new JREInfoImpl(System.getProperties(), argv);
			jreInfo_ = jre;
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, jre);
			}
			return jre;
		}
	}

	public RequestInfo getRequestInfo(int thread_id) {
		final String METHOD = "getRequestInfo";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(thread_id));
		}
		RequestInfo ri = ProbeUtils.getRequestInfo(thread_id);
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, ri);
		}
		return ri;
	}
	
	public RemoteFile getRemoteFile(String filename, int depth)
	{
		final String METHOD = "getRemoteFile";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Object[] {filename, new Integer(depth)});
		}
		AppServer server = ProbeSystem.getAppServer();
		RemoteFile r = server.getRemoteFile(filename, depth);
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
		return r;
	}

	public RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5)
					throws RemoteException
	{
		final String METHOD = "getRemoteFile";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD,
					new Object[] {new Integer(depth), new Boolean(performMD5)});
		}
		AppServer server = ProbeSystem.getAppServer();
		RemoteFile r = server.getRemoteFile( file, depth, performMD5 );
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, r);
		}
		return r;
	}

	public  PerfSummary getPerfSummary(boolean populate) throws RemoteException{
		final String METHOD = "getPerfSummary";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Boolean(populate));
		}
		// Returns null without asking the app server when the internal.pspmiinfo.disable property
		// turned perf data off in start.
		if( !psPmiInfoEnabled_){
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return null;
		}
		PerfSummary p= ProbeSystem.getAppServer().getPerfSummary(populate);
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, p);
		}
		return p;
	}
  
	public PerfSnapshot getPerfSnapshot() throws RemoteException{
		final String METHOD = "getPerfSnapshot";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		if( !psPmiInfoEnabled_){
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
			return null;
		}
		PerfSnapshot p= ProbeSystem.getAppServer().getPerfSnapshot();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, p);
		}
		return p;		
  }

	public ClusterRuntime getClusterRuntime() throws RemoteException{
		final String METHOD = "getClusterRuntime";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		// Each monitoring getter below follows this pattern: ask the app server for its
		// MonitoringFacade and return null when there is none, otherwise delegate to the matching
		// facade getter.
		ClusterRuntime c= facade == null ? null : facade.getClusterRuntime();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, c);
		}
		return c; 
	}

	public ServerRuntime getServerRuntime() throws RemoteException{
		final String METHOD = "getServerRuntime";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		ServerRuntime s= facade == null ? null : facade.getServerRuntime();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
		}
		return s; 
	}

	public Set getApplications() throws RemoteException{
		final String METHOD = "getApplications";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		Set s= facade == null ? null : facade.getApplications();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
		}
		return s; 
	}

	public java.util.Set getEJBComponents() throws RemoteException{
		final String METHOD = "getEJBComponents";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		Set s= facade == null ? null : facade.getEJBComponents();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
		}
		return s; 

	}

	public java.util.Set getWebAppComponents() throws RemoteException{
		final String METHOD = "getWebAppComponents";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		Set s= facade == null ? null : facade.getWebAppComponents();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
		return s; 

	}

	public Set getConnectorConnectionPools() throws RemoteException{
		final String METHOD = "getConnectorConnectionPools";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		Set s= facade == null ? null : facade.getConnectorConnectionPools();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
		}
		return s; 
	}

	public Set getConnectorConnections() throws RemoteException{
		final String METHOD = "";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		Set s= facade == null ? null : facade.getConnectorConnections();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
		}
		return s; 
	}

	public Set getExecuteQueues() throws RemoteException{
		final String METHOD = "getExecuteQueues";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		Set s= facade == null ? null : facade.getExecuteQueues();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
		}
		return s; 
	}

	public Set getJDBCConnectionPools() throws RemoteException{
		final String METHOD = "getJDBCConnectionPools";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		Set s= facade == null ? null : facade.getJDBCConnectionPools();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
		}
		return s; 
	}

	public java.util.Set getJDBCDataSources() throws RemoteException{
		final String METHOD = "getJDBCDataSources";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		server.getMonitoringFacade();
		Set s= null;
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
		return s; 
	}

	public JMSRuntime getJMSRuntime() throws RemoteException{
		final String METHOD = "getJMSRuntime";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		JMSRuntime j= facade == null ? null : facade.getJMSRuntime();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, j);
		}
		return j; 

	}

	public JTARuntime getJTARuntime() throws RemoteException{
		final String METHOD = "getJTARuntime";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		JTARuntime j= facade == null ? null : facade.getJTARuntime();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, j);
		}
		return j; 

	}

			public java.util.Set getJTARuntimes() throws RemoteException{
					final String METHOD = "getJTARuntimes";
					if (ProbeUtils.isTraceLoggingEnabled_) {
						TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
					}

					AppServer server = ProbeSystem.getAppServer();
							MonitoringFacade facade= server.getMonitoringFacade();
					Set s= facade == null ? null : facade.getJTARuntimes();
					if (ProbeUtils.isTraceLoggingEnabled_) {
						TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
					}
					return s;

			}
			
	public Set getServletSessions() throws RemoteException{
		final String METHOD = "getServletSessions";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		Set s= facade == null ? null : facade.getServletSessions();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
		}
		return s; 

	}

	public ORBData getORBData() throws RemoteException{
		final String METHOD = "getORBData";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		AppServer server = ProbeSystem.getAppServer();
		MonitoringFacade facade= server.getMonitoringFacade();
		ORBData o= facade ==null ? null : facade.getORBData();
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, o);
		}
		return o; 

	}

	/**
	 * Routes a case-insensitive function name to a service; parameters carries that function's
	 * arguments by key. A null function or null map, an unknown function, or a failure inside a
	 * handler ends in a RemoteException.
	 */
	public java.util.Set returnData(java.lang.String functionRequired, java.util.Map parameters) throws RemoteException{

		final String METHOD = "returnData";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, functionRequired, parameters);
		}
		// Both arguments are checked up front, so the handlers below may read parameters without a
		// null check.
		if ( functionRequired == null)
			throw (new RemoteException("Error: The argument function is null and it must contain a value."));
		if ( parameters == null)
			throw (new RemoteException("Error: The argument parameters is null and it must contain a value."));

		// Heap summary and detail both take an optional "className" string, which is passed
		// through as given.
		if ( functionRequired.equalsIgnoreCase("getHeapSummaryData") ) {
			HeapAnalysisRuntime heapRuntime= HeapAnalysisRuntime.getHeapAnalysisRuntime();
			String className = (String)parameters.get("className");
			Set s = heapRuntime.getSummaryData(className);
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
			}
			return s;
		} else if ( functionRequired.equalsIgnoreCase("getHeapDetailData") ) {
			HeapAnalysisRuntime heapRuntime= HeapAnalysisRuntime.getHeapAnalysisRuntime();
			String className = (String)parameters.get("className");
			Set s = heapRuntime.getDetailData(className);
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
			}
			return s;
		}else if ( functionRequired.equalsIgnoreCase("getHeapReferenceData") ) {
			try {
				String className = (String)parameters.get("className");
				Integer allocatingRequestType = (Integer)parameters.get("allocatingRequestType");
				String allocatingRequestName =(String) parameters.get("allocatingRequestName");
				String allocatingApplicationName = (String)parameters.get("allocatingApplicationName");
				String allocatingClassName = (String)parameters.get("allocatingClassName");
				String allocatingMethodName= (String)parameters.get("allocatingMethodName");
				Integer allocatingLineNumber = (Integer)parameters.get("allocatingLineNumber");
				// limitSearchTime may be an Integer or a Long; it is absent in the 0 case and any
				// other type also leaves the limit at 0.
				Object maximumSearchTime = parameters.get("limitSearchTime");
				long maxSearchTime = 0;
				if( maximumSearchTime != null) {
					if ( maximumSearchTime instanceof Integer)
						maxSearchTime = ((Integer)maximumSearchTime).longValue();
					else if ( maximumSearchTime instanceof Long)
						maxSearchTime = ((Long)maximumSearchTime).longValue();
				}
				HeapAnalysisRuntime heapRuntime= HeapAnalysisRuntime.getHeapAnalysisRuntime();
				// allocatingRequestType must be present, because shortValue is called on it;
				// allocatingLineNumber is passed as an Integer and may be null.
				Set s = heapRuntime.getReferenceData(className, allocatingRequestType.shortValue(),
						allocatingRequestName, allocatingApplicationName, allocatingClassName,
						allocatingMethodName, allocatingLineNumber, maxSearchTime);
				if (ProbeUtils.isTraceLoggingEnabled_) {
					TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
				}
				return s;
			} catch ( ClassCastException e) {
				// A parameter of the wrong type fails the cast above and is reported as bad
				// arguments.
				throw (new RemoteException("Error: The arguments are incorrect. Message:"+e.getMessage()));
			}
		} else if ( functionRequired.equalsIgnoreCase("getContentionCaused") ) {
			// Both lock queries need an Integer "threadId"; a missing id is rejected before the
			// lock runtime is asked.
			Integer threadId = (Integer)parameters.get("threadId");
			if ( threadId == null )
				throw (new RemoteException("Error: The threadId is null."));
			LockAnalysisRuntime lockRuntime= LockAnalysisRuntime.getLockAnalysisRuntime();
			Set s = lockRuntime.getContentionCaused(threadId);
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
			}
			return s;
		}
		else if ( functionRequired.equalsIgnoreCase("getLockWaitingFor") ) {
			Integer threadId = (Integer)parameters.get("threadId");
			if ( threadId == null )
				throw (new RemoteException("Error: The threadId is null."));
			LockAnalysisRuntime lockRuntime= LockAnalysisRuntime.getLockAnalysisRuntime();
			Set s= lockRuntime.getLockWaitingFor(threadId);
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
			}
			return s;
		}
		else if ( functionRequired.equalsIgnoreCase("getDataInXML") ) {
			AppServer server = ProbeSystem.getAppServer();
			String mbeanCategories= null;
			// The "category" value may be absent, in which case null is passed to getJMXData.
			if (parameters != null) {
			    mbeanCategories = (String) parameters.get("category");
			}
            try {
                return server.getJMXData(mbeanCategories);
            } catch (Exception e) {
                throw( new RemoteException(e.toString()));
            }			
		}
    else if ( functionRequired.equalsIgnoreCase("getCategories")){
        AppServer server = ProbeSystem.getAppServer();
        try {
            return server.getMBeanCategories();
        } catch (Exception e) {
            throw( new RemoteException(e.toString()));
        }
    } 
    else if ( functionRequired.equalsIgnoreCase("getCustomCategories")){
      AppServer server = ProbeSystem.getAppServer();
      try {
          return server.getCustomCategories();
      } catch (Exception e) {
          throw( new RemoteException(e.toString()));
      }
  }
		else if ( functionRequired.equalsIgnoreCase("getIdentityData")){
				AppServer server = ProbeSystem.getAppServer();
				try {
					return server.getIdentityInfo();
				} catch (Exception e) {
					throw( new RemoteException(e.toString()));
				}
		}
		else if ( functionRequired.equalsIgnoreCase("getServerConfigInfo")){
				AppServer server = ProbeSystem.getAppServer();
				try {
					return server.getServerConfigInfo();
				} catch (Exception e) {
					throw( new RemoteException(e.toString()));
				}
		}					
		else if ( functionRequired.equalsIgnoreCase("getHTTPSession") ) {
			// The three session functions are refused unless level 2 monitoring is enabled, and
			// only then is the parameter map handed to HttpSessionsAnalizer.
			if ( !ProbeUtils.isL2Enabled_ ) {
					throw (new RemoteException("Web Session Browser feature is not supported at current monitoring level. Please set your DC MOD to Level 2 or above to activate it."));
			}
			try {
				return HttpSessionsAnalizer.functionGetHttpSession(parameters);
			} catch (Exception e) {
				throw (new RemoteException (e.toString()));
			}
		}
		else if ( functionRequired.equalsIgnoreCase("getSessionAttributes") ) {
			if ( !ProbeUtils.isL2Enabled_ ) {
					throw (new RemoteException("Web Session Browser feature is not supported at current monitoring level. Please set your DC MOD to Level 2 or above to activate it."));
			}
			try {
				return HttpSessionsAnalizer.functionGetHttpSessionAttribute(parameters);
			} catch (Exception e) {
				throw (new RemoteException (e.toString()));
			}
		}
		else if ( functionRequired.equalsIgnoreCase("invalidateSession") ) {
			if ( !ProbeUtils.isL2Enabled_ ) {
					throw (new RemoteException("Web Session Browser feature is not supported at current monitoring level. Please set your DC MOD to Level 2 or above to activate it."));
			}
			try {
				return HttpSessionsAnalizer.functionInvalidateHttpSession(parameters);
			} catch (Exception e) {
				throw (new RemoteException (e.toString()));
			}
		}
		else if ( functionRequired.equalsIgnoreCase("mtt.add.trap") ) {
			try {
				// Trap add and delete pass the whole parameter map to the trace manager singleton
				// and return its result set.
				MisbehavingTxnTraceManager mttManager = MisbehavingTxnTraceManager.getInstance();
				return mttManager.functionAddMisbehavingTrap(parameters);
			} catch (Exception e) {
				throw (new RemoteException (e.toString()));
			}
		}
		else if ( functionRequired.equalsIgnoreCase("mtt.delete.trap") ) {
			try {
				MisbehavingTxnTraceManager mttManager = MisbehavingTxnTraceManager.getInstance();
				return mttManager.functionDeleteMisbehavingTrap(parameters);
			} catch (Exception e) {
				throw (new RemoteException (e.toString()));
			}
		}
		else if (functionRequired.equalsIgnoreCase("NEW_HEAP_SCHEDULE_CONFIG")) {
			try {
				// New and updated schedules only trigger a reschedule from the probe controller;
				// the caller gets an empty set back.
				ProbeSystem.getProbeController().updateMDDSchedule();
				return new HashSet();
			} catch (Exception e) {
				throw (new RemoteException (e.toString()));
			}
		}
		else if (functionRequired.equalsIgnoreCase("DELETE_HEAP_SCHEDULE_CONFIG")) {
			try {
				// The "SCHEDULECONFIG" entry must be a ScheduleConfig; an empty or missing
				// FileName detail means a schedule was removed, so the schedule is rebuilt, while
				// a non-empty name deletes that dump file instead.
				ScheduleConfig sc= (ScheduleConfig) parameters.get("SCHEDULECONFIG");
				String fname = sc.getDetail().getProperty("FileName", "");
				if (fname.length() == 0) {
					System.out.println ( ">>>> DELETE_HEAP_SCHEDULE_CONFIG (schedule)");
					ProbeSystem.getProbeController().updateMDDSchedule();
				}
				else {
					System.out.println ( ">>>> DELETE_HEAP_SCHEDULE_CONFIG (file): " + fname);
					MDDMgr.getInstance().deleteHeapDumpFile(fname);
				}
				return new HashSet();
			} catch (Exception e) {
				throw (new RemoteException (e.toString()));
			}
		}
		else if (functionRequired.equalsIgnoreCase("UPDATE_HEAP_SCHEDULE_CONFIG")) {
			try {
				ProbeSystem.getProbeController().updateMDDSchedule();
				return new HashSet();
			} catch (Exception e) {
				throw (new RemoteException (e.toString()));
			}
		}

		else if (functionRequired.equalsIgnoreCase("GENERATE_HEAP_DUMP")) {
			try {
				Set s = new HashSet();
				// Only the presence of the "GC" key matters, not its value; the result is a
				// one-element set such as "heapDump.fileName=" followed by the generated name.
				s.add ("heapDump.fileName="+MDDMgr.getInstance().generateHeapDump(parameters.containsKey("GC")));
				return s;
			} catch (Exception e) {
				throw (new RemoteException (e.toString()));
			}
		}
		else if (functionRequired.equalsIgnoreCase("DELETE_HEAP_DUMP_FILE")) {
			try {
				// The "FileName" value is passed to MDDMgr as it is; a non-string value fails the
				// cast and comes back as a RemoteException.
				String name = (String)parameters.get("FileName");
				System.out.println ( ">>>> DELETE_HEAP_DUMP_FILE: "+name);
				MDDMgr.getInstance().deleteHeapDumpFile(name);
				return new HashSet();
			} catch (Exception e) {
				throw (new RemoteException (e.toString()));
			}
		}
		// Reached only when no branch matched the function name.
		throw (new RemoteException("Error: the argument function is not correct."));
	}

	public Object dumpState() {
		return ProbeSystem.getProbeInfo();
	}

	public String ping() {
		return "Probe";
	}
	public ArrayList getMonitoredResources() {
		return null;
	}

	public void restartService(){
	}
	public void stopService(){
	}

	public void startService(){
	}

	/**
	 * The tens digit picks the target and the units digit the level: 11..19 trace, 21..29 message,
	 * 31..39 probe trace and 41..49 probe message; 10, 20, 30, 40 and anything outside 11..49 are
	 * rejected.
	 */
	public void changeLogLevel(int level){
		final String METHOD = "changeLogLevel(int level)";
		LogLevel logLevel = null;
		
		// For example 13 gives level 3, which JLogUtil maps to a LogLevel; an unmapped level is
		// logged as an error and the level is left unchanged.
		if (level > 10 && level < 20) { //change trace log level
			level = level - 10;
			logLevel = JLogUtil.getLogLevel(level);
			if (logLevel != null) {
				TRC_LOGGER.setLogLevel(logLevel);
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD,
								"Change trace logLevel to " + logLevel);
			}
			else {
				TRC_LOGGER.log(LogLevel.ERROR, this, METHOD,
								"Failed to get logLevel for level:" + level);
			}
		}
		else if (level > 20 && level < 30) { //change message log level
			// Message levels use the same mapping as trace levels, but they are applied to
			// MSG_LOGGER, while the change is still recorded in the trace log.
			level = level - 20;
			logLevel = JLogUtil.getLogLevel(level);
			if (logLevel != null) {
				MSG_LOGGER.setLogLevel(logLevel);
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD,
								"Change message logLevel to " + logLevel);
			}
			else {
				TRC_LOGGER.log(LogLevel.ERROR, this, METHOD,
								"Failed to get logLevel for level:" + level);
			}
		}
		else if (level > 30 && level < 40) { //change cclog trace log level
			// Probe trace levels are scaled and offset: 35 gives 5, then 5000, then 25000 sent to
			// ProbeLogger, while the log line shows 5000.
			level = level - 30;
			level = level * 1000;
			int tempLevel = level;
			level = level + 20000;
			ProbeLogger.setProbeLoggingLevel(level);
			TRC_LOGGER.log(LogLevel.INFO, this, METHOD,
							"Change cclog trace level to " + tempLevel);
		}
		else if (level > 40 && level < 50) {
			// Probe message levels are only scaled: 42 gives 2000 with no offset, which keeps them
			// below the trace range that starts at 20000.
			level = level - 40;
			level = level * 1000;
			ProbeLogger.setProbeLoggingLevel(level);
			TRC_LOGGER.log(LogLevel.INFO, this, METHOD,
									"Change cclog message level to " + level);
		}
		else {
			// The logged value is the original argument, because no branch above changed it.
			TRC_LOGGER.log(LogLevel.ERROR, this, METHOD,
							"Invalid log level: " + level + ", log level should be in the range of 11~49");
		}
	}

	/*
	 * Interface HeapBrowser Region
	 */
	public synchronized HeapSnapShot getHeapSnapShot(boolean forceGC) throws RemoteException{
		final String METHOD = "getHeapSnapShot";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Boolean(forceGC));
		}
		
		// On the one OS name tested, heap snapshots are refused with HEAP_NOTSUPPORT unless
		// internal.doheapdump is set to something other than "false".
		String os_platform = System.getProperty("os.name");
		if (os_platform.equals("SunOS")) {
		  String doHeapDump = System.getProperty("internal.doheapdump","false");
		  if (doHeapDump==null || doHeapDump.equals("false"))
		    throw(new RemoteException("HEAP_NOTSUPPORT"));
		}
		// A null facade is reported as HEAP_FAILTOINIT; otherwise the environment is tested before
		// the snapshot is taken.
		HeapFacade facade= HeapFacade.getInstance();
		HeapSnapShot shot= null;
		if( facade != null ){
			try {
				facade.testHeapDumpEnvironment();
				shot= facade.getHeapSnapShot(forceGC);
			} catch(RemoteException re) {
				// RemoteExceptions from the facade keep their own message; any other Throwable is
				// wrapped under HEAP_FAILTOGET with its cause.
				throw re;
			}
			catch ( Throwable ignore) {
				throw (new RemoteException("HEAP_FAILTOGET",ignore));
			}
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, shot);
			}

		    return shot;
			
		}else
			throw(new RemoteException("HEAP_FAILTOINIT"));
	}
	
	public synchronized void performHeapDump(String identifier, boolean forceGC, long duration) throws RemoteException {
	
		final String METHOD = "performHeapDump";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD,
					new Object[] {identifier, new Boolean(forceGC), new Long(duration)});
		}
		
		String os_platform = System.getProperty("os.name");
		if (os_platform.equals("SunOS")) {
		  String doHeapDump = System.getProperty("internal.doheapdump","false");
		  if (doHeapDump==null || doHeapDump.equals("false"))
		    throw(new RemoteException("HEAP_NOTSUPPORT"));
		}
		HeapFacade facade= HeapFacade.getInstance();
		if( facade != null ){
			// Unlike getHeapSnapShot, this environment test runs outside the try, so anything it
			// throws reaches the caller unwrapped.
			facade.testHeapDumpEnvironment();
			try {
				facade.performHeapDump(identifier, forceGC, duration);
			} catch ( Exception ignore) {
				throw (new RemoteException("HEAP_FAILTOGET",ignore));
			}
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			}
		}else
			throw(new RemoteException("HEAP_FAILTOINIT"));

	}

	/**
	 * Fills info with the dump file name and returns one of the THREADDUMP_ codes.
	 */
	private native int generateThreadDump( ThreadDumpInfo info );

	/**
	 * Returns bytes for the javacore file
	 * @return the thread dump contents
	 * @throws RemoteException if the thread dump can't be generated or read
	 */
	public synchronized byte[] getFullThreadDump() throws RemoteException {
		// Returns javacore bytes through one of two paths: the monitoring facade for the first
		// vendor prefix tested, or a native dump read from a file. Any RemoteException on the way
		// is retried through jvmtiHelper_ before it is rethrown.
		final String METHOD = "getFullThreadDump";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		
		byte[] resultDump= null;
		try {

			/*
			 * Get JVM vendor
			 */
			String jvmVendor= System.getProperty("java.vm.vendor");
			// For this vendor prefix the dump text comes from the monitoring facade and is turned
			// into bytes with the platform default charset; no file is written.
			if( jvmVendor != null && jvmVendor.startsWith("BEA")) {

				AppServer server = ProbeSystem.getAppServer();
				MonitoringFacade facade= server.getMonitoringFacade();
				if( facade == null){
					throw( new RemoteException("Can't get monitor from the server"));
				}
			  
				String threadDump= facade.getThreadDump();
				if( threadDump == null){
					throw( new RemoteException("Can't get threadDump from JRockitRuntime"));
				}
				byte[] b= threadDump.getBytes();
				if (ProbeUtils.isTraceLoggingEnabled_) {
					TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, b);
				}
				return b;

			}else if (jvmVendor!=null && (jvmVendor.startsWith("Sun") || jvmVendor.startsWith("Hewlett-Packard"))) {
							// For the other two vendor prefixes, a JVM started with -Xrs cannot
							// produce the dump, so the call is refused with THREAD_DUMP_XRS_FAIL,
							// which still reaches the helper fallback below.
							boolean isXrsSet=false;
							//Thread dump not possible when -Xrs jvm option is specified. ON SUN JVMs.
							String xrs_prop=System.getProperty("am.camtoolkit.jvm.xrsenable");  
							if (xrs_prop != null) {
								if (xrs_prop.equalsIgnoreCase("true")) 
									isXrsSet= true;
								else 
									isXrsSet= false;
							}
							else {
								//property is not set, best effort to discover if this JVM was started with -Xrs
								System.setProperty("am.camtoolkit.jvm.xrsenable", "false");
								// The property is first set to "false", then argv is scanned; it
								// becomes "true" on a match, so later calls read the cached answer
								// instead of scanning again.
								String[] argv = ProbeSystem.getArgumentVector(); 
								if (argv != null) {
									for (int i = 0; i < argv.length; i++ ) {
										if ( argv[i] != null )
											if ( argv[i].equals("-Xrs") ) {
										isXrsSet= true;
										//set the system property
										System.setProperty("am.camtoolkit.jvm.xrsenable", "true");
										break;
									}
								}
							}
							}
							if (isXrsSet) 
								throw (new RemoteException("THREAD_DUMP_XRS_FAIL"));
			}

			// The empty name and zero are filled in by the native call.
			ThreadDumpInfo info = new ThreadDumpInfo("",0); 
			int errCode= THREADDUMP_PROBE_STDOUT_NOT_FOUND;
			// With a helper present, any native Throwable is turned into the not-found code, so it
			// ends in a RemoteException that the catch below can retry through the helper; without
			// one, a native error escapes untouched.
			if (jvmtiHelper_ != null) {
				try {
					errCode= generateThreadDump(info);
				}catch(Throwable unErr) {
					errCode= THREADDUMP_PROBE_STDOUT_NOT_FOUND;
				}
			}
			else
				errCode= generateThreadDump(info);
			// The two stdout codes get specific messages that name the am.probe.stdout property;
			// every other non-zero code gets the generic message.
			if (errCode == THREADDUMP_NO_PROBE_STDOUT) {
				throw (new RemoteException("am.probe.stdout is not defined") ); 
			} else if (errCode == THREADDUMP_PROBE_STDOUT_NOT_FOUND) {
				throw (new RemoteException("Can not open probe_stdout:"
										+ ProbeSystem.getProbeStdout()+
										". Make sure the java system property am.probe.stdout is defined properly.") );
			}
                        if(errCode != THREADDUMP_OK){
				throw( new RemoteException("Can't generate thread dump"));
			}
			
			if( info != null){
				TRC_LOGGER.log(LogLevel.INFO,this,METHOD, "Thread dump file name obtained from native side is: "+info.getFileName());
			}
			
			String osArch= System.getProperty("os.arch");
			// On an architecture whose name contains "390", a relative file name that has a
			// separator is searched by its last component in the user home, working and temp
			// directories, and the first readable match replaces the name in info.
			if( info != null && osArch != null && osArch.indexOf("390") != -1){
				String fileName= info.getFileName();
				if( fileName!= null){
					File tempFile= new File(fileName);
					if( !tempFile.isAbsolute()){
						int idx= fileName.lastIndexOf(File.separator);
						if( idx != -1){
							String nameOnly= fileName.substring(idx+1);
							//look for the dump file in various folders.
							String[] dirs= new String[]{
									System.getProperty("user.home"),
									System.getProperty("user.dir"),
									System.getProperty("java.io.tmpdir")
								};

							for(int i=0; i< dirs.length;i++){
								String absolutePath= dirs[i]+File.separator+nameOnly;
								File coreFile= new File(absolutePath);
								if( coreFile.exists() && coreFile.canRead() == true ){
									info.setFileName(absolutePath);
									TRC_LOGGER.log(LogLevel.INFO,this,METHOD, "thread dump file name is: "+absolutePath);
									break;
								}
							}
						}
					}
				}
			}

			try{
				 byte[] buffer=null;
				 // On the "390" architecture the Linux reader is used when os.name contains Linux
				 // and the z/OS reader otherwise; every other architecture uses readJavacore.
				 if( osArch != null && osArch.indexOf("390") != -1){
					 String osName=System.getProperty("os.name");
					 if( osName.indexOf("Linux") != -1)
						 buffer = info.readJavacore();
					 else
					 buffer=	info.readZOSJavaCore();
				 }else{
					buffer = info.readJavacore();
				 }
				 if (ProbeUtils.isTraceLoggingEnabled_) {
					 TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, buffer);
				 }
				 //delete the file.
				 String fileName= info.getFileName();
				 if( fileName != null ){
					// Only files whose name contains "threaddump_dumpfile" are deleted after
					// reading; other javacores stay on disk.
					if( fileName.indexOf("threaddump_dumpfile") >= 0){
						//this is a dummy file meant for helping thread dump.
						new File(info.getFileName()).delete();
					}
				 }
				 return buffer;
			}catch(IOException e){
				//report error!
				throw( new RemoteException("Failed reading javacore" , e));
			}
				
		} catch ( RemoteException thEx) {
			// The helper's dump is returned only when it is non-null; otherwise, or if the helper
			// throws, the original RemoteException is rethrown.
			if (jvmtiHelper_ != null) {
				// fall back to the JVMTI helper
				try {
					byte[] res= jvmtiHelper_.getThreadDump();
					if (res != null)
						return res;
				}catch(Throwable nesThEx) {
					TRC_LOGGER.log(LogLevel.ERROR, this, METHOD, nesThEx);
				}
			}
			throw thEx;
		}
	}

	public ThreadGroupNode getThreadGroupNode() throws RemoteException {
		final String METHOD = "getThreadGroupNode";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		ThreadGroup root;
		ThreadGroup threadGroup;
		threadGroup = Thread.currentThread().getThreadGroup();
		// Climbs parent links from the calling thread's group to the root group, so the tree built
		// below covers every group reachable from that root.
		for(root = threadGroup; root.getParent() != null; root = root.getParent()); 
		try	{
			ThreadGroupNode rootNode = new ThreadGroupNodeImpl(null, root);
			if (ProbeUtils.isTraceLoggingEnabled_) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, rootNode);
			}
			return rootNode;
		}catch(Throwable t){
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getThreadGroupNode", t);
		  throw (new RemoteException("Failed to build a ThreadGroupNode", t));
		}
	}

	public synchronized ThreadGroupNode setThreadPriority(String threadGroupName, String threadName, int priority) throws RemoteException {
		final String METHOD = "setThreadPriority";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD,
					new Object[] { threadGroupName, threadName, new Integer(priority)});
		}
		
		// Empty or missing names return null without building a tree.
		if( ( threadGroupName == null || threadGroupName.length() == 0 ) ||
				(threadName == null || threadName.length() == 0 ) ){
		  if (ProbeUtils.isTraceLoggingEnabled_) {
			  TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		  }
		  return null;
		}
			ThreadGroup root;
			ThreadGroup threadGroup;
			threadGroup = Thread.currentThread().getThreadGroup();
			for(root = threadGroup; root.getParent() != null; root = root.getParent()); 
			// A name pair that matches no thread is not an error: the priority is left alone and
			// the refreshed tree is still returned.
			Thread thread = getThreadObject(root, threadGroupName, threadName);
			if( thread != null ){
				try	{
					thread.setPriority(priority);
				} catch (Exception e) {
					TRC_LOGGER.exception(LogLevel.ERROR, this, "setThreadPriority", e);
					throw (new RemoteException("Can't set thread priority", e));
				}
			}
			// The tree is rebuilt after the change so the caller sees the new priority.
			ThreadGroupNode t = new ThreadGroupNodeImpl(null, root);
		  if (ProbeUtils.isTraceLoggingEnabled_) {
			  TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, t);
		  }
			return t;
	}

	/**
	 * Cancels the thread identified by threadGroupName & threadName.
	 */
	public synchronized ThreadGroupNode cancelThread(String threadGroupName, String threadName) throws RemoteException {
		final String METHOD = "cancelThread";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, threadGroupName, threadName);
		}
	
		// Thread.getState is found by reflection; when it is missing the wait loop below relies
		// only on the thread group turning null.
		Method methodGetState= null;
		try {
			methodGetState = Thread.class.getMethod("getState");
		}catch(Exception e) {
    // Will use legacy technique
		}

		if( ( threadGroupName == null || threadGroupName.length() == 0 ) ||
				(threadName == null || threadName.length() == 0 ) ){
		  if (ProbeUtils.isTraceLoggingEnabled_) {
			  TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		  }
		  return null;
		}
			
			ThreadGroup root;
			ThreadGroup threadGroup;
			threadGroup = Thread.currentThread().getThreadGroup();
			/* All thread nodes built under one group tree */
			for(root = threadGroup; root.getParent() != null; root = root.getParent()); 

			Thread thread = getThreadObject(root, threadGroupName, threadName);
			if( thread != null ){
				try	{
						// The native id is fetched before the thread is stopped, while it can
						// still be resolved by name.
						int thread_id= getThreadId(threadName, threadGroupName);
						// Only a thread that had a group before the stop is polled below, because
						// a group turning null is one of the signs of termination.
						boolean beforeHasThreadGroup= thread.getThreadGroup() != null;
						//First interrupt the thread and sleep for 8 seconds.
						//Then call stop method
						if (!thread.isInterrupted()) {
					  	  // The 8-second sleep runs only when this call did the interrupt. It
					  	  // happens under this object's lock, so with the default 10-second wait
					  	  // one cancel can block other synchronized calls for about 18 seconds.
					  	  thread.interrupt();
							  Thread.sleep(8000);
							}
						thread.stop();
						/*
						 * Wait until the thread has terminated or the wait limit is reached.
						 */
						boolean threadAlive= true;
						if( beforeHasThreadGroup ){
							 String maxWaitSecsStr = System.getProperty("com.ibm.tivoli.itcam.cancelthread.maxwaitsecs", "10");
							 int maxWaitSecs=10;
							 try{
								 maxWaitSecs=Integer.parseInt(maxWaitSecsStr);
							 }catch(Exception pEx) {
								 TRC_LOGGER.exception(LogLevel.ERROR, this, "cancelThread", pEx);
							 }
							// Polls once a second, up to
							// com.ibm.tivoli.itcam.cancelthread.maxwaitsecs times (default 10,
							// also used when the value does not parse), and stops early on
							// TERMINATED or on a null group.
							for(int i=0; i< maxWaitSecs;i++){
								Thread.sleep(1000);
								if (methodGetState != null) {
								  Object state= methodGetState.invoke(thread);
								  String stateStr=null;
								  if (state !=null) stateStr=state.toString();
								  if("TERMINATED".equalsIgnoreCase(stateStr)) {
									  threadAlive= false;
									  break;
								  }
								}
								// Thread.getThreadGroup returns null once a thread has died, which
								// serves as the termination test when getState is not available.
								if( thread.getThreadGroup() == null ){
									threadAlive= false;
									break;
								}
							}
						}

						if( threadAlive == true &&
							 thread.isAlive() && TRC_LOGGER.isLogging(LogLevel.WARN))
							TRC_LOGGER.log(LogLevel.WARN,this,METHOD,"Thread is still alive.");

						// Native ids of -1 and 0 mean the name did not resolve, so no status is
						// recorded for them.
						if (thread_id != -1 && thread_id != 0)
						ThreadManager.setThreadObjStatus(thread_id, STATUS_CANCELLED);
				} catch (Exception e) {
					TRC_LOGGER.exception(LogLevel.ERROR, this, "cancelThread", e);
					throw (new RemoteException("Can't cancel the thread", e));
				}
			}
			// The tree is rebuilt even when no thread matched, so the caller always gets the
			// current state.
			ThreadGroupNode t = new ThreadGroupNodeImpl(null, root);
		  if (ProbeUtils.isTraceLoggingEnabled_) {
			  TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, t);
		  }
			return t;
	}

	/**
	 * Checks to see whether we can get further stack traces.
	 * throttling of stack trace.
	 *
	 * If a wait interval is configured (i.e. not -1) and less than that interval
	 * has elapsed since the last allowed request, this returns false.
	 * No exception will be thrown in this case.
	 */
	private synchronized boolean allowStackTrace(){
		final String METHOD = "allowStackTrace";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		//-1 means not been set.
		if( stackTraceWaitInterval_ != -1){
			// The timestamp moves only when a request is allowed: with an interval of 5000, a last
			// time of 10000 and a current time of 12000, 2000 < 5000 refuses and keeps 10000, and
			// the next allowed call is at 15000 or later.
			long currTime= System.currentTimeMillis();
			if( ( currTime - lastStackTimeStamp_ ) < stackTraceWaitInterval_ ){
				if (ProbeUtils.isTraceLoggingEnabled_) {
					TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, new Boolean(false));
				}
				return false;
			}
			// The timestamp starts at 0, so the first request after start is allowed whatever the
			// interval.
			lastStackTimeStamp_= currTime;
		}
		
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, new Boolean(true));
		}
		return true;
	}
	
	static StackTraceElement[] getJavaThreadStackTraceElements(Thread thread) {
		final String METHOD = "getJavaThreadStackTraceElements";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD);
		}
		StackTraceElement[] els= null;
		try {
			// Reflection returns null instead of throwing when Thread.getStackTrace is not
			// available, so callers can fall back to native traces.
			Method mt= Thread.class.getMethod("getStackTrace",null);
			els= (StackTraceElement[]) mt.invoke(thread,null);
		} catch (Throwable e) {
		// Will use legacy technique
		}
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD);
		}
		return els;
	}
	
	public static String[] getJavaThreadStackTrace(Thread thread,
			int max_depth) {
		StackTraceElement[] els= getJavaThreadStackTraceElements(thread);
		if (els == null)
			return null;
		// Flattens frames into triples of class, method and an empty line slot: with max_depth 2
		// and 5 frames the array has 6 entries, and a negative max_depth, or one at or above the
		// frame count, keeps all frames.
		String[] buf=new String[(max_depth >= 0 && max_depth < els.length ? max_depth : els.length)*3];
		for (int i=0, j=0; i < els.length; i++) {
			if ( i == max_depth )
				break;
			buf[j++] = els[i].getClassName();
			buf[j++] = els[i].getMethodName();
			// Keeps the three-slot layout that callers expect while leaving the line number empty.
			buf[j++] = ""; // skip line number
		}
		return buf;
	}

	/**
	 * Returns stack trace for the thread with ID threadId
	 * @param threadId id of the thread
	 * @return the stack trace, or null if throttled
	 * @throws RemoteException if the JVM was started with -Xrs
	 */
	public synchronized String[] getStackTrace(int threadId, int max_depth) throws RemoteException {
		final String METHOD = "getStackTrace";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		// A throttled request returns null, so callers cannot tell throttling apart from a missing
		// trace.
		if( allowStackTrace() ==  false ){
		  if (ProbeUtils.isTraceLoggingEnabled_) {
			  TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		  }
			return null;
		}
		String jvmVendorStr = System.getProperty("java.vm.vendor");
		// The vendor string is lower-cased only for this mapping; the -Xrs check below compares
		// the original string with case-sensitive prefixes.
		int jvmVendor = JVM_IBM;
		if( jvmVendorStr != null){
			jvmVendorStr = jvmVendorStr.toLowerCase();
			if (jvmVendorStr.startsWith("bea")) {
				jvmVendor = JVM_BEA;	
			} else if (jvmVendorStr.startsWith("sun")) {
				jvmVendor = JVM_SUN;	
			} else {
				jvmVendor = JVM_IBM;
			}
		}

		jvmVendorStr = System.getProperty("java.vm.vendor");
		// Same -Xrs detection and caching in am.camtoolkit.jvm.xrsenable as in getFullThreadDump,
		// but here it throws STACK_TRACE_XRS_FAIL and there is no fallback.
		if( jvmVendorStr != null && ( jvmVendorStr.startsWith("Sun") || jvmVendorStr.startsWith("Hewlett-Packard") ) ){
					boolean isXrsSet=false;
					//Thread dump not possible when -Xrs jvm option is specified. ON SUN JVMs.
				  String xrs_prop=System.getProperty("am.camtoolkit.jvm.xrsenable");  
					if (xrs_prop != null) {
						if (xrs_prop.equalsIgnoreCase("true")) 
							isXrsSet= true;
						else 
							isXrsSet= false;
					}
					else {
					//property is not set, best effort to discover if this JVM was started with -Xrs
					System.setProperty("am.camtoolkit.jvm.xrsenable", "false");
					String[] argv = ProbeSystem.getArgumentVector(); 
					if (argv != null) {
						for (int i = 0; i < argv.length; i++ ) {
							if ( argv[i] != null )
								if ( argv[i].equals("-Xrs") ) {
							isXrsSet= true;
						  //set the system property
						  System.setProperty("am.camtoolkit.jvm.xrsenable", "true");
							break;
						}
					}
					}
					}
					if (isXrsSet) 
						throw (new RemoteException("STACK_TRACE_XRS_FAIL"));
		}
		String[] s=null;
		// The Java trace is tried first; the native trace is used when the id has no Thread or
		// reflection returned null.
		Thread t = ThreadManager.getThreadObj(threadId);
		if (t != null)
			s= getJavaThreadStackTrace(t,max_depth);
		  if (s == null)
		    {
				s= ThreadManager.getThreadStackTrace(threadId, max_depth, jvmVendor);
			}
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, s);
		}
		return s;
	}

	/**
	 * Returns stack trace for the thread threadGroupName and ThreadName
	 * @param threadGroupName name of the thread group
	 * @param threadName name of the thread
	 * @return the stack trace, or null if not available
	 * @throws RemoteException if the stack trace can't be obtained
	 */
	public synchronized String[] getStackTrace(String threadGroupName, String threadName, int max_depth) throws RemoteException {
		final String METHOD = "getStackTrace";
    if (ProbeUtils.isTraceLoggingEnabled_) {
	    TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, threadGroupName, threadName);
    }
		// Both the throttle and the name check run before the tree walk, so a refused call does no
		// work.
		if( allowStackTrace() == false ){
		  if (ProbeUtils.isTraceLoggingEnabled_) {
			  TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		  }
			return null;
		}

    if( ( threadGroupName == null || threadGroupName.length() == 0 ) ||
    		(threadName == null || threadName.length() == 0 ) ){
	    if (ProbeUtils.isTraceLoggingEnabled_) {
		    TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	    }
	    return null;
    }
    
    try {
    	ThreadGroup root;
  	  ThreadGroup threadGroup;
      threadGroup = Thread.currentThread().getThreadGroup();
      /* All thread nodes built under one group tree */
      for(root = threadGroup; root.getParent() != null; root = root.getParent()); 
	    	// A Java thread found by name with a readable trace is answered directly, without
	    	// asking the native side for an id.
	    	Thread thread = getThreadObject(root, threadGroupName, threadName);
	  	if( thread != null ){
		    String[] stackTrace = getJavaThreadStackTrace(thread,max_depth);
		  	if( stackTrace != null){
		  		if (ProbeUtils.isTraceLoggingEnabled_) {
		  			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, stackTrace);
		  		}
		  		return stackTrace;
		    }
	  	}
	  	
	  	// Get id's
	  	
	  	int thread_id= getThreadId(threadName, threadGroupName);	
	  	// Native ids of -1 and 0 mean not found, and the result is null.
	  	if (thread_id == -1 || thread_id == 0) {
	  		if (ProbeUtils.isTraceLoggingEnabled_) {
	  			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	  		}
		    return null;
		  }
	  	// the wait interval was checked above; the call by id checks it again
	  	lastStackTimeStamp_= 0;
	    // Clearing the timestamp lets the nested call pass its own throttle check, which this call
	    // has already passed; the nested call re-enters this object's lock, which is allowed
	    // because Java locks are reentrant.
	    String[] stackTrace = getStackTrace(thread_id,max_depth);
	  	if (ProbeUtils.isTraceLoggingEnabled_) {
	  		TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, stackTrace);
	  	}
		  return stackTrace;
		} catch (Exception e) {
			throw (new RemoteException("Can't get stack trace for (" +
					threadGroupName + "," + threadName + ")", e));
		}
	}

	public synchronized ArrayList getStackTrace(String threadGroupName, String threadName)
			throws RemoteException {
		
		final String METHOD = "getStackTrace";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, threadGroupName, threadName);
		}
    
		// Try the Java stack trace first
		ThreadGroup root;
	  ThreadGroup threadGroup;
	  threadGroup = Thread.currentThread().getThreadGroup();
	  /* All thread nodes built under one group tree */
	  for(root = threadGroup; root.getParent() != null; root = root.getParent()); 
	    // Returns frames as their toString text when the thread is found by name and reflection
	    // works; this path skips the throttle.
	    Thread thread = getThreadObject(root, threadGroupName, threadName);
	  if( thread != null ){
	  	StackTraceElement[] els = getJavaThreadStackTraceElements(thread);
	  	if (els != null) {
	  		ArrayList aList = new ArrayList();
	  		for(int i = 0; i < els.length; i++)
	  		aList.add(els[i].toString());
	  		if (ProbeUtils.isTraceLoggingEnabled_) {
	  			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	  		}
	  		return aList;
	  	}
	  }
	  
		
		// For the first vendor prefix tested, frames come from the monitoring facade without a
		// throttle; a missing facade or a null result is an error. Only the javacore path below is
		// throttled.
		String jvmVendor = System.getProperty("java.vm.vendor");
		/*JRockitRuntimeMBean approach*/
		if( jvmVendor != null && jvmVendor.startsWith("BEA")) {
			
			AppServer server = ProbeSystem.getAppServer();
			MonitoringFacade facade= server.getMonitoringFacade();
			if( facade == null){
				throw( new RemoteException("Can't get monitor from the server"));
			}
		  
		  ArrayList stacks= facade.getStackTrace(threadGroupName,threadName);
			if( stacks == null){
				throw( new RemoteException("Can't get stack from JRockitRuntime"));
			}
      if (ProbeUtils.isTraceLoggingEnabled_) {
	      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, stacks);
      }
		  return stacks;
		}
	  
	  
		/*javacore file approach*/
		if( allowStackTrace() == false ){
	    if (ProbeUtils.isTraceLoggingEnabled_) {
		    TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	    }
			return null;
		}
		
		ThreadDumpInfo info = new ThreadDumpInfo("",0);
		int errCode= THREADDUMP_PROBE_STDOUT_NOT_FOUND;
		// Same native-dump error handling as getFullThreadDump, but any failing code is reported
		// generically and there is no helper fallback.
		if (jvmtiHelper_ != null) {
			try {
				errCode= generateThreadDump(info);
			}catch(Throwable unErr) {
				errCode= THREADDUMP_PROBE_STDOUT_NOT_FOUND;
			}
		}
		else
			errCode= generateThreadDump(info);
		if( errCode != THREADDUMP_OK){
			throw( new RemoteException("Can't generate thread dump"));
		}

		try{
		  ArrayList aList =null;
		  // OS/400 javacores are parsed by their own reader; every other OS uses getStackTrace on
		  // the dump, matching by thread name only, not by group.
		  if (System.getProperty("os.name").equalsIgnoreCase("OS/400")) {
		  	aList= info.getOS400StackTrace(threadName);
		  }
		  else {
		  	aList= info.getStackTrace(threadName);
		  }
      if (ProbeUtils.isTraceLoggingEnabled_) {
	      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, aList);
      }
			return aList;			
		}catch(IOException e){
		  //report error!
			throw( new RemoteException("Can't get stack trace for (" +
					threadGroupName + "," + threadName + ")" , e));
		}	 
	}

	public synchronized HashMap getStackTrace() throws RemoteException {
	  final String METHOD = "getStackTrace";
	  if (ProbeUtils.isTraceLoggingEnabled_) {
		  TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
	  }
	  try {
	    // Throttled requests return null before any dump is generated.
	    if( allowStackTrace() == false){
	      if (ProbeUtils.isTraceLoggingEnabled_) {
		      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	      }
	      return null;
	    }
	    ThreadDumpInfo info = new ThreadDumpInfo("",0);
			int errCode= THREADDUMP_PROBE_STDOUT_NOT_FOUND;
			if (jvmtiHelper_ != null) {
				try {
					errCode= generateThreadDump(info);
				}catch(Throwable unErr) {
					errCode= THREADDUMP_PROBE_STDOUT_NOT_FOUND;
				}
			}
			else
				errCode= generateThreadDump(info);
    	if( errCode != THREADDUMP_OK){
    		throw( new RemoteException("Can't generate thread dump"));
    	}
      try {
       	HashMap map= info.getStackTrace();
        if (ProbeUtils.isTraceLoggingEnabled_) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, map);
        }
       	return map;
      } catch(IOException e) {
        //report error!
         throw( new RemoteException("Can't get stack trace" , e));
      } 
    } catch ( RemoteException thrExc) {
    	// Without a helper the original exception is rethrown; with one, a non-null map from
    	// getAllStackTraces is returned instead.
    	if ( jvmtiHelper_ == null)
    	  throw thrExc;
		try {
			HashMap res= jvmtiHelper_.getAllStackTraces();
			if (res != null)
				return res;
		}catch(Throwable nesThEx) {
			//log and throw original exception
			TRC_LOGGER.log(LogLevel.ERROR, this, METHOD, nesThEx);
		}
		throw thrExc;
	}
	}

	/**
	 * Returns thread id given the name of the thread and its groupname
	 * @param threadName name of the thread
	 * @param threadGroupName name of the thread group
	 * @return the thread id
	 */
	private native int getThreadId(String threadName, String threadGroupName);

	/**
	 * Returns the thread object identified by threadGroupName & threadName.
	 */
	private Thread getThreadObject(ThreadGroup root, String threadGroupName,
			String threadName) {
		// Depth-first search from root for the first group whose name equals threadGroupName; only
		// that group's direct threads are checked, so another group with the same name deeper in
		// the tree is never reached.
		final String METHOD = "getThreadObject";
		if (ProbeUtils.isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Object[] {root, threadGroupName, threadName});
		}

		if( root == null ){
      if (ProbeUtils.isTraceLoggingEnabled_) {
	      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
      }
			return null;
		}

		int count, activeCount;

		if( root.getName().equals(threadGroupName) == true ){
		  count = root.activeCount();
		  Thread[] threads = new Thread[count];
		  // activeCount is only an estimate, so the loop uses the count that enumerate actually
		  // filled in, not the array length.
		  activeCount = root.enumerate(threads, false);
			for(int i=0; i< activeCount; i++){
				if( threads[i].getName().equals(threadName)){
          if (ProbeUtils.isTraceLoggingEnabled_) {
	          TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, threads[i]);
          }
					return threads[i];
				}
			}
      if (ProbeUtils.isTraceLoggingEnabled_) {
	      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
      }
			return null;
		 }

		// A group with no subgroups ends this branch of the search.
		count = root.activeGroupCount();
		if( count <= 0 ){
		  if (ProbeUtils.isTraceLoggingEnabled_) {
			  TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		  }
			return null;
		}

		ThreadGroup[] threadGroups = new ThreadGroup[count];
		activeCount = root.enumerate(threadGroups, false);
		for(int i=0; i< activeCount; i++)
		{
			// Subgroups are searched in enumeration order and the first match wins.
			Thread thread = getThreadObject(threadGroups[i], threadGroupName, threadName);
			if( thread != null ){
	      if (ProbeUtils.isTraceLoggingEnabled_) {
		      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, thread);
	      }
				return thread;
			}
		}
    if (ProbeUtils.isTraceLoggingEnabled_) {
	    TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    }
		return null;
	}

	/**
	 * Gets zSeries SMF data.
	 * @return SMF data, or null when not running on z/OS
	 */
	public SMFIntf getSMFRecords() {
		// Returns null on any os.name other than zSeriesOS, before any native call is made.
		final String method = "getSMFRecords()";

// No need to go get SMF data if not on a z/OS box
		if ( ! os_platform.equals(zSeriesOS) )
			return null;

		ProbeSystem.getAppServerProductVersion();

		// Each name is fetched from native code only while it is still null, so the native lookups
		// run at most once each once they succeed.
		if (cellname == null)
			getNativeCellName();
		if (nodename == null)
			getNativeNodeName();
		if (servername == null)
			getNativeServerName();

		// The cell, node and server names are passed into the parameters named hostname,
		// servername and instancename, in that order.
		return getSMFRecords(cellname,nodename,servername); 
	}

	public SMFIntf getSMFRecords(String hostname, String servername, String instancename) {
		final String method = "getSMFRecords( String hostname, String servername, String instancename )";
		int rc = 0;

		// Serializes SMF reads and the lastSmfErrorCode updates across threads through the public
		// smf_monitor object.
		synchronized( smf_monitor ) {

			try {

				SMF smf = new SMF (hostname, servername, instancename);
				smf.setProbeStartTime(ProbeSystem.getProbeStartTime());
				
				// Native method to get zSeries SMF data
				rc = smf.getSMFRecords();

				if (rc < 0 ) {

					// Negative codes -1 to -4 have their own message keys and anything else uses
					// SMF_ERROR; each logs only when it differs from the previous code, so the
					// sequence -2, -2, -3 logs two messages.
					switch (rc) {

						case -1:
							if (lastSmfErrorCode != rc) {
								if (MSG_LOGGER.isLogging(LogLevel.ERROR)) 					
									MSG_LOGGER.message(LogLevel.ERROR, this, method, "SMF_NOT_THERE");
							}
							break;

						case -2:
							if (lastSmfErrorCode != rc) {
								if (MSG_LOGGER.isLogging(LogLevel.ERROR)) 					
									MSG_LOGGER.message(LogLevel.ERROR, this, method, "SMF_NOT_FOUND");
							}
							break;
							
						case -3:
							if (lastSmfErrorCode != rc) {
								if (MSG_LOGGER.isLogging(LogLevel.ERROR)) 					
									MSG_LOGGER.message(LogLevel.ERROR, this, method, "SMF_PROTECTION");
							}
							break;					

						case -4:
							if (lastSmfErrorCode != rc) {
								if (MSG_LOGGER.isLogging(LogLevel.ERROR)) 					
									MSG_LOGGER.message(LogLevel.ERROR, this, method, "SMF_NOT_AVAILABLE");
							}

							break;
							
						default:
							if (lastSmfErrorCode != rc) {
								if (MSG_LOGGER.isLogging(LogLevel.ERROR)) 					
									MSG_LOGGER.message(LogLevel.ERROR, this, method, "SMF_ERROR");
							}
							
					}
					// Every failure records its code and returns null.
					lastSmfErrorCode = rc;
                    return null;
				}

            // A success resets the remembered code, so the next failure of any kind is logged
            // again.
            lastSmfErrorCode = 0;

            if ( TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
             TRC_LOGGER.log(LogLevel.DEBUG_MAX,
               com.welnomex.command.CommandAgent.class, method, "smf="+smf);

				return smf;

			} catch ( Exception e) {

				// Exceptions are printed to standard error and give null, the same result a
				// failure code gives.
				e.printStackTrace();
				return null;
			}
		}
	}
	
	public void resetSMFData() {
		final String method = "resetSMFData()";
		int rc = 0;

		ProbeSystem.getAppServerProductVersion();

		if (cellname == null)
			getNativeCellName();
		if (nodename == null)
			getNativeNodeName();
		if (servername == null)
			getNativeServerName();
			
		// Native method to reset SMF data
		rc = resetSMF(new SMF(cellname,nodename,servername));
		
		// Unlike getSMFRecords, every non-zero code is logged each time, with no suppression of
		// repeats.
		switch (rc) {

			case 0:
				break;

			case -1:
			
					if (MSG_LOGGER.isLogging(LogLevel.ERROR)) 					
						MSG_LOGGER.message(LogLevel.ERROR, this, method, "SMF_NOT_THERE");
				break;

			case -2:					
					if (MSG_LOGGER.isLogging(LogLevel.ERROR)) 					
						MSG_LOGGER.message(LogLevel.ERROR, this, method, "SMF_NOTFOUND");
					break;
						
			case -3:
					if (MSG_LOGGER.isLogging(LogLevel.ERROR)) 					
						MSG_LOGGER.message(LogLevel.ERROR, this, method, "SMF_PROTECTION");
					break;					

			case -4:
					if (MSG_LOGGER.isLogging(LogLevel.ERROR)) 					
						MSG_LOGGER.message(LogLevel.ERROR, this, method, "SMF_NOT_AVAILABLE");

					break;
						
			default:
					if (MSG_LOGGER.isLogging(LogLevel.ERROR)) 					
						MSG_LOGGER.message(LogLevel.ERROR, this, method, "SMF_ERROR");
						
		}
	}

	public RegionInfoIntf getRegionInfo () {
		final String method = "getRegionInfo()";

		// A new RegionInfo is created on every call.
		RegionInfoIntf  rii = new RegionInfo();

		return rii;
	}
	
	public ServiceClassInfo getServiceClassInfo ( String serviceClass ) {
		final String method = "getServiceClassInfo(String serviceClass)";
		
		// The three WLM queries delegate straight to WLMHelper with their arguments unchanged.
		return WLMHelper.getServiceClassInfo (serviceClass);
	}

	public ServiceClassPeriodInfo getServiceClassPeriodInfo ( int periodNum, String serviceClass ) {
		final String method = "getServiceClassPeriodInfo(int periodNum, String serviceClass)";

		return WLMHelper.getServiceClassPeriodInfo (periodNum, serviceClass);
	}

	public EnclaveList getEnclaveList () {
		final String method = "getEnclaveList()";

		return WLMHelper.getEnclaveList ();
	}

	/**
	 * calls startNativeGpsInvokeRequest
	 */
	public static void startGpsRequest() {

		// The static GPS wrappers forward to the native calls; the start and end invoke calls take
		// no arguments, and the receive calls pass the visa through.
		startNativeGpsInvokeRequest();
	}
	
	/**
	 * calls endNativeGpsInvokeRequest
	 */
	public static void endGpsRequest() {

		endNativeGpsInvokeRequest();
	}

	/**
	 * calls startNativeGpsReceiveRequest
	 * @param visa
	 */
	public static void connectGpsRequest(String visa) {
		// Overloaded for a String visa; the int overloads below keep the same names for callers
		// that pass an int.
		startNativeGpsReceiveRequest(visa);
	}

	/**
	 * calls completeNativeGpsReceiveRequest
	 * @param visa
	 */
	public static void completeGpsRequest(String visa) {
		completeNativeGpsReceiveRequest(visa);
	}

	/**
	 * calls getNativeGpsToken
	 */
	public static byte[] getGpsToken() {

		final String METHOD = "getGpsToken";

    // Entry and exit are traced before the native call, so the trace does not show the token or
    // any failure.
    if( ProbeUtils.isTraceLoggingEnabled_ ){
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD);
    }

    if( ProbeUtils.isTraceLoggingEnabled_ ){
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD);
    }
    return getNativeGpsToken();
	}

	/**
	 * provides method signature compatible with GPS call signature
	 * 
	 * @param visa
	 */
	public static void connectGpsRequest(int visa) {
		// Calls the native overload that takes an int.
		startNativeGpsReceiveRequest(visa);
	}

	/**
	 * provides method signature compatible with GPS call signature
	 * 
	 * @param visa
	 */
	public static void completeGpsRequest(int visa) {
		completeNativeGpsReceiveRequest(visa);
	}

	/**
	 * provides method signature compatible with GPS call signature
	 * 
	 * @param visa
	 */
	public static native void startNativeGpsReceiveRequest(int visa);

	/**
	 * provides method signature compatible with GPS call signature
	 * 
	 * @param visa
	 */
	public static native void completeNativeGpsReceiveRequest(int visa);

	public void shutdownServerSocket() {
		if (serverSocFac_ != null) {
			// Uses the port that start published to ProbeSystem; before start, that is whatever
			// value ProbeSystem holds.
			serverSocFac_.shutdown(ProbeSystem.getCommandAgentPort());
		}
	}

	/**
	 * Socket factories shared by exportThis, which passes both to RMI, and by
	 * shutdownServerSocket; start may change the client factory's timeout first.
	 */
	private CynServerSocketFactory serverSocFac_ = new CynServerSocketFactory(2222);
	private CynClientSocketFactory clientSocFac_ = new CynClientSocketFactory(2222,0);

	/**
	 * Time in milliseconds of the last stack-trace request allowed by allowStackTrace; setting it
	 * to 0 lets the next request through.
	 */
	private long lastStackTimeStamp_= 0;
	/**
	 * This option when set to a value other
	 * than -1 will cause the agent to wait
	 * for the specified number of milliseconds 
	 * between two stacktrace requests.
	 * -1 is the default here.
	 */
	private long stackTraceWaitInterval_ = -1;
	/*
	 * Whether to send PS PMI info or not. By default it's enabled to send.
	 */
	private boolean psPmiInfoEnabled_= true;

	/**
	 * Set once in start; when non-null, native dump failures are caught and the helper's own dumps
	 * serve as a fallback.
	 */
	private JVMTIHelperIntf jvmtiHelper_= null;
	
	/**
	 * Last negative SMF code from getSMFRecords, or 0 after a success; it is used to log each kind
	 * of failure once until it changes.
	 */
	private int lastSmfErrorCode = 0;
	
	private static final String zSeriesOS = "z/OS";
	
	/**
	 * Read once when the class loads and compared with zSeriesOS by getSMFRecords().
	 */
	static String os_platform = System.getProperty("os.name");
	
	/**
	 * Lock object that getSMFRecords holds around each native SMF read.
	 */
	public Object smf_monitor = new Object();
	
}
