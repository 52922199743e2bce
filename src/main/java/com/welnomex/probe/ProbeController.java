/*
 * Configures and runs a monitoring probe inside an application server. start checks the enable
 * properties. It then creates the scheduler and the heap-dump timer, loads secondary data
 * collectors, exports the controller over RMI on the first free port of a range, and registers
 * with a discovery service. Last it reads the repository configuration for this controller and
 * applies lists, enable state, monitoring level, sampling rates, the active schedule and pending
 * memory dumps. Later configuration, schedule and system-config callbacks come back through
 * setConfiguration, setSchedule or updateSchedule, and setMonitoringLevel, under the controller's
 * monitor. The monitoring level drives the native probe through native methods and switches aspect
 * families on or off through the aspect manager. A static list of interested parties is ORed into
 * event flags in ProbeUtils.
 */
package com.welnomex.probe;

import static com.welnomex.probe.ProbeUtils.interestedInAllEvents_;
import static com.welnomex.probe.ProbeUtils.interestedInEJBEvents_;
import static com.welnomex.probe.ProbeUtils.interestedInJCAEvents_;
import static com.welnomex.probe.ProbeUtils.interestedInJDBCEvents_;
import static com.welnomex.probe.ProbeUtils.interestedInJMSEvents_;
import static com.welnomex.probe.ProbeUtils.interestedInJNDIEvents_;
import static com.welnomex.probe.ProbeUtils.interestedInMQEvents_;
import static com.welnomex.probe.ProbeUtils.interestedInServletEvents_;
import static com.welnomex.probe.ProbeUtils.isTraceLoggingEnabled_;
import static com.welnomex.probe.ProbeUtils.probeEnabled;

import com.welnomex.command.CommandAgent;
import com.welnomex.command.mdd.MDDMgr;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.JREInfo;
import com.welnomex.command.runtime.JREInfoImpl;
import com.welnomex.common.scheduler.CommandListener;
import com.welnomex.common.scheduler.ScheduleManager;
import com.welnomex.common.scheduler.ScheduledCommand;
import com.welnomex.kernel.common.WelnomexService;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.ProbeConfig;
import com.welnomex.kernel.common.ProbeConfigAgent;
import com.welnomex.kernel.common.ScheduleConfig;
import com.welnomex.kernel.common.ScheduleConfigAgent;
import com.welnomex.kernel.common.ScheduleConfigList;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.SystemConfig;
import com.welnomex.kernel.common.SystemConfigAgent;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.model.MemoryDumpInfo;
import com.welnomex.probe.ThreadManager.ThreadData;
import com.welnomex.probe.event.EventAgent;
import com.welnomex.probe.event.NetworkAgent;
import com.welnomex.probe.heap.HeapAnalysisRuntime;
import com.welnomex.probe.lock.LockAnalysisRuntime;
import com.welnomex.probe.nodeauth.ProbeControllerLogin;
import com.ibm.tivoli.itcam.dc.ctg.CtgFilter;
import com.ibm.tivoli.itcam.dc.event.ARM4TransactionDataHandler;
import com.ibm.tivoli.itcam.dc.event.ARM4TransactionDataHandler.TransactionListener;
import com.ibm.tivoli.itcam.dc.level3.EntryExitConsumerImpl;
import com.ibm.tivoli.itcam.dc.level3.IInstrumentedClassManager;
import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITransactionListener;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

//-----------------------------------------------------------------------------------------
//
//                           ProbeController
//
//   The Probe Controller performs all functions necessary to configure and manage the probe.
//  It also hosts the native probe.
//
//   This class keeps data about the current probe, such as configuration data and schedule
//  data. It enforces schedule rules and communicates this information with the native probe.
//
//-----------------------------------------------------------------------------------------

public class ProbeController extends WelnomexService
	implements ProbeControllerIntf, ProbeControllerIntfExtended, Runnable, IProbeControllerSecondaryDCManager, ProbeConstants
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme.\n\n@(#)46 1.9.1.70 ppe.probe/src/java/com/welnomex/probe/ProbeController.java, am_ppe.probe, itcam61 1/8/07 17:56:24\n\n";
	public static final String ID = "@(#)46 1.9.1.41 ppe.probe/src/java/com/welnomex/probe/ProbeController.java, am_ppe.probe, itcam61 5/25/06 12:14:47";
	public static final String MAINT = "@(#) 154203,157954,PK27916,PK43819";

	private static final String copyright = "(c) 2002 Borealis Software  All Rights Reserved";

	/**
	 * Controller id passed in at construction; start uses it to look up this controller's
	 * ProbeConfig and to register with the discovery service, and stop uses it when leaving
	 * through the proxy agent.
	 */
	String          octigateId;
	/**
	 * Id returned by the join in start; stop hands it back when leaving the service.
	 */
	String          serviceId;
	/**
	 * Port the controller was actually exported on, the first port of the range that exportThis
	 * could bind; 0 when no range was given.
	 */
	int             port;
	/**
	 * Null whenever the command agent is stopped, because stopCommandAgent drops it;
	 * startCommandAgent and isCommandAgentAlive both rely on that.
	 */
	private transient CommandAgent commandAgent     = null;
	/**
	 * Kept after the agent thread stops, so isEventAgentAlive checks isAlive rather than null.
	 */
	private transient EventAgent   eventAgent       = null;
	private transient NetworkAgent networkAgent     = null;
	/**
	 * Created only in start and only when the probe is enabled by system property; setSchedule and
	 * updateSchedule call it without a null check, so they depend on start having reached this
	 * point.
	 */
	private transient ScheduleManager  scheduler       = null;
	//Support for Memory Dump views start
	private transient Timer heapTimer;
	//Support for Memory Dump views end
	private CynServerSocketFactory serverSocFac_ = new CynServerSocketFactory(1111);
	/**
	 * Socket factories used for both the controller's export and the login stub's export when
	 * custom RMI is on; start replaces the client factory's timeout before exporting, and stop
	 * shuts the server factory down on the published port.
	 */
	private CynClientSocketFactory clientSocFac_ = new CynClientSocketFactory(1111,60000);
	/**
	 * Service-monitor thread, started by startProbe only after the native probe reports it is
	 * enabled.
	 */
	private PSStatusThread psStatusThread_ = null;
	/**
	 * Set only when the security.enabled property is "true"; it is then the object announced to
	 * the discovery service instead of the controller itself.
	 */
	private ProbeControllerLogin loginStub_ = null;
	/**
	 * Filled by start from numbered system properties, in property order; stop calls shutdown on
	 * each entry.
	 */
	private ArrayList secondaryDataCollectors = new ArrayList();
	/**
	 * Static, so every controller instance in the JVM shares one list; register and deregister
	 * lock on the list itself, not on a controller.
	 */
	private static ArrayList probeInterestedParties = new ArrayList();
	/**
	 * OR of the event masks of the registered interested parties; register only ORs a new mask in,
	 * while deregister rebuilds it from the parties that remain.
	 */
	public int interestedPartyProbeMask=0;

	/**
	 * Class name used as the logging source in static methods, where there is no instance.
	 */
	private static final String CLASS = ProbeController.class.getName();

	/**
	 * Method-profiling state written by setMethodProfiling and by scheduled level commands;
	 * setupL3AspectProbes reads it and applies it only at levels 2 and 3.
	 */
	private boolean mpEnabled = false;
	/**
	 * -1 means no valid interval; it stays -1 when the interval property is missing or does not
	 * parse.
	 */
	private int mpSamplingInterval = -1;
	
	/**
	 * Additional aspect families from system properties, built on first use and cached for the
	 * life of the controller, so properties set later are not seen.
	 */
	private List AdditionalL1Aspects;
	private List AdditionalL2Aspects;



	/* Configuration Details */
	boolean enabled = false;
	/**
	 * new_enabled is what the last configuration asked for, while enabled (above) is whether
	 * startProbe or stopProbe last ran; newComponentProperties compares the two to decide whether
	 * to start or stop.
	 */
	boolean new_enabled = false;
	/**
	 * Set by setConfiguration when a list string differs from the one last applied, and cleared
	 * once the new lists reach the native probe.
	 */
	boolean updated_exclude_list = false;
	boolean updated_include_list = false;

	//Lists in String form.
	String exclude_list=null;
	/**
	 * Comma-separated lists as last sent to the native probe; null means no list. They are kept
	 * only to detect changes.
	 */
	String include_list=null;

	/* Schedule ID, change in which forces re-read of schedule data */
	String    scheduleID = null;
	/**
	 * Either a single port such as "9000" or a range such as "9000-9010"; getListeningPort reports
	 * this string, not the bound port.
	 */
	String    portRange;
	/**
	 * Set only by stop, so that stopProbe also closes the command agent's server socket;
	 * stopService and restartService leave it false.
	 */
	private transient boolean shutdownProbe = false;

	//GPE Specific Stuff
	public int GPE_listenerID = -1;

	/**
	 * Takes the id and port range from ProbeSystem.
	 */
	public ProbeController() throws KernelException
	{
		this(ProbeSystem.getProbeControllerId(), ProbeSystem.getProbeControllerPortRange());
	}

	/**
	 * Only stores the id and port range; nothing is exported or started until start runs. The
	 * ProbeServices object is built for whatever its constructor does, and no reference to it is
	 * kept.
	 */
	public ProbeController(String octigateid, String portRange) throws KernelException
	{
		final String METHOD = "ProbeController( String octigateid, String portRange )";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD);
		this.portRange = portRange;
		octigateId = octigateid;

		if (isTraceLoggingEnabled_)
			TRC_LOGGER.log(LogLevel.DEBUG_MID, CLASS, METHOD, "Port range: " + portRange + " ControllerID: " + octigateid);
		new ProbeServices();

		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD);
	}   // end constructor

	/**
	 * Lets the controller be started on its own thread; it does the same as calling start
	 * directly.
	 */
	public void run()
	{
		final String METHOD = "run";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		start();
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	public void start()
	{

		final String METHOD = "start()";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		final String itcamEnableKey = "am.itcam.enable";
		final String itcamEnableDefault = "yes";
		final String itcamEnableNo = "no";

		// The newer key am.itcam.enable wins whenever it is set at all. Any value other than "no"
		// in any case enables, so "false" still enables.
		String itcamEnable = System.getProperty(itcamEnableKey, itcamEnableDefault);
		// check the flag
		boolean itcamEnabled = !itcamEnable.equalsIgnoreCase(itcamEnableNo);
		// The older key am.itcam.enabled is read only when the newer one is absent. Example: new
		// key unset and old key "NO" gives disabled; old key "false" gives enabled.
		if(System.getProperty(itcamEnableKey) == null)//no explicit setting
		{
			/* fall back to the older property name */
			final String itcamEnableKey2  = "am.itcam.enabled";
			final String itcamEnableDefault2 = "Yes";
			final String itcamEnableNo2 = "No";

			String itcamEnable2 = System.getProperty(itcamEnableKey2, itcamEnableDefault2);
			itcamEnabled = !itcamEnable2.equalsIgnoreCase(itcamEnableNo2);

		}//END IF null
		if(!itcamEnabled)
		{
			/* Probe will not be configured in any form */
			if (MSG_LOGGER.isLogging(LogLevel.INFO)) {
				MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYND5244I");
			}
			// With the probe disabled, start still loads secondary data collectors below, but
			// creates no scheduler or timer, does no RMI export, does no join and reads no
			// repository.
			setMonitoringLevel(1000,true);
			ProbeSystem.setProbeConfigured(false);
		}
		try{

			boolean useCustomRMI=true;
			// Holds the controller's monitor while the scheduler is created, the collectors are
			// loaded and the export is done, so configuration callbacks cannot run against a
			// half-built controller.
			synchronized(this)
			{
				int i = 0;
				String PropName;
				int startport = 0;
				int endport = 0;
				/* don't create the scheduler or open the rmi port if not enabled */
				/* if the DC is not enabled, then itcamEnabled was flagged false above */
				if (itcamEnabled) {
					scheduler = new ScheduleManager();

					scheduler.start();
					/* create the timer to allow heap dumps to be scheduled */
					heapTimer = new Timer();

					// start the memory dump expiry daemon now that the scheduler and the timer are ready.
					MDDMgr.getInstance().startExpireDaemon();

					// Example: "9000-9010" gives start 9000 and end 9010, and "9000" gives both
					// 9000. With no range both stay 0, and an RMI export on port 0 takes an
					// anonymous port. A range that does not parse throws NumberFormatException,
					// which the outer catch logs, so start ends without exporting.
					if (portRange != null)
					{
						int index = portRange.indexOf('-');
						if (index == -1)
						{
							startport = Integer.parseInt(portRange);
							endport = startport;
						}
						else
						{
							startport = Integer.parseInt(portRange.substring(0, index));
							endport = Integer.parseInt(portRange.substring(index + 1));
						}
					}
				}  // end use scheduler and get port if itcamEnabled

				// optional request mapper
				i = 1;
				// Optional request mapper named by class; if it cannot be loaded or instantiated
				// the error is logged and the collectors are built without a mapper.
				String mapperClassName = System.getProperty("am.requestmapper");
				RequestMapper mapper = null;
				if (mapperClassName != null) {
					try {
						Class requestMapperClass = Class.forName(mapperClassName);
						mapper = (RequestMapper)requestMapperClass.newInstance();
					}
					catch(Throwable t) {
						if (TRC_LOGGER.isLogging(LogLevel.ERROR)) {
							TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, t);
						}
					}
				}
				// Reads com.ibm.tivoli.cyn.secondary.data.collector1, then 2, and so on, and stops
				// at the first missing number. If only 1 and 3 are set, 3 is never loaded. A
				// collector that fails to load or init is logged and skipped, and the loop goes on
				// to the next number.
				while (true)
				{
					PropName = "com.ibm.tivoli.cyn.secondary.data.collector" + i++;
					String nextClassname = System.getProperty(PropName);
					if (nextClassname != null)
					{
						try
						{
							Class secondaryDataCollectorClass = Class.forName(nextClassname);
							ISecondaryDataCollector secDataCollector = (ISecondaryDataCollector)secondaryDataCollectorClass.newInstance();
							// init gets the controller before the mapper is attached, and a
							// collector is added to the list only when both steps succeed.
							secDataCollector.init(this);
							if(mapper != null)
								secDataCollector.setRequestMapper(mapper);
							secondaryDataCollectors.add(secDataCollector);
						}
						catch(Exception e)
						{
							if (TRC_LOGGER.isLogging(LogLevel.ERROR)) {
								TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
							}
						}
					}
					else {
						break;
					}
				}//end inner while
				if (itcamEnabled) {
					// Custom RMI is on unless am.usecustomrmi is something other than "true". The
					// timeout comes from am.rmisocket.timeout with default "0", and negative
					// values become 0. Example: "-5" gives 0, while "abc" throws, is printed, and
					// leaves 60000. With custom RMI off, the 60000 is still set on the client
					// factory, but that factory is not used for the export.
					String customRMIStr = System.getProperty("am.usecustomrmi", "true");
					int timeout = 60000;
					if (customRMIStr != null && customRMIStr.equalsIgnoreCase("true"))
					{
						try
						{
							String str = System.getProperty("am.rmisocket.timeout", "0");
							timeout = Integer.parseInt(str);
							if( timeout < 0)
							{
								timeout = 0;
							}
						}
						catch(java.lang.Throwable exc)
						{
							exc.printStackTrace();
						}
					}
					else
					{
						useCustomRMI=false;
					}
					clientSocFac_.setTimeOut(timeout);

					// Tries each port from startport up; a RemoteException on the last port leaves
					// this block and is caught at the end of start, so no join happens.
					port = exportThis(startport, endport, useCustomRMI);

					ProbeSystem.setProbeControllerPort(this.port);
					MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYND4001I",new Integer(port));
				}  // end - set port if itcamEnabled
			}
			if (itcamEnabled) {
				/* Now join the proxy service that will announce where we can be found. */
				int platformType = ProbeSystem.getPlatformType();
				// Service name is "PPECONTROLLER:" followed by the numeric platform type, and it
				// is announced together with the controller id, the bound port and the app server
				// platform.
				AppServer appServer = ProbeSystem.getAppServer();
				String appServerPlatform = appServer.getAppServerPlatform();
				String serviceName = "PPECONTROLLER:" + platformType;
				ServiceAttribute sa = new ServiceAttribute(serviceName, octigateId, port, appServerPlatform);
				// Returns either the controller or its login stub; the one returned is what
				// clients find through the discovery service.
				Remote remObj = initializeExportStub(port,useCustomRMI);
				// Either the shared proxy agent or this service's own join; stop makes the
				// matching choice when leaving.
				if (ProbeSystem.isProxyEnabled()) {
					JoinProxyAgent joinAgent = JoinProxyAgent.getInstance();
					serviceId = joinAgent.join(remObj, sa, new ControllerAVMData());
					if (isTraceLoggingEnabled_)
						TRC_LOGGER.log(LogLevel.DEBUG_MID, this, METHOD, "ServiceID " + serviceId + " obtained via JoinProxyAgent");
				}
				else {
					serviceId = join(remObj, sa, new ControllerAVMData());
					if (isTraceLoggingEnabled_)
						TRC_LOGGER.log(LogLevel.DEBUG_MID, this, METHOD, "ServiceID " + serviceId + " obtained via ProbeController.join()");
				}
				MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYND4002I", System.getSecurityManager());

				// The monitor is released during the join above and taken again here while the
				// repository configuration is applied.
				synchronized (this) {

					SystemConfigAgent sysConfigAgent = new SystemConfigAgent();

					/* Check to see if we exist in the repository */
					SystemConfig sysConfig = sysConfigAgent.getSystemConfig();
					/* This can come back null */

					if (sysConfig == null) {
						// A missing system configuration is only traced; the code below still
						// runs, and sampling rates are then passed a null property set, which
						// updateSystemSamplingRates ignores.
						if (isTraceLoggingEnabled_)
							TRC_LOGGER.log(LogLevel.DEBUG_MID, this, METHOD, "SystemConfig retrieval failed");
					}
					else if (isTraceLoggingEnabled_) {
						TRC_LOGGER.log(LogLevel.DEBUG_MID, this, METHOD, "SystemConfig retrieval succeeded");
					}

					/* Create the configuration agent and retrieve the configuration */
					ProbeConfigAgent configAgent = new ProbeConfigAgent();
					// A null result ends start with the probe marked unconfigured, leaving it to
					// the probe-config callbacks to configure it later.
					ProbeConfig probeConfig = configAgent.getProbeConfigByControllerID(octigateId);
					if (probeConfig != null) {
						if (isTraceLoggingEnabled_)
							TRC_LOGGER.log(LogLevel.DEBUG_MID, this, METHOD, "ProbeConfig retrieval succeeded. Setting ProbeConfigured true. Continuing ProbeController start");
						ProbeSystem.setProbeConfigured(true);

						Properties config = probeConfig.getDetail();

						// A config with properties runs the full path; an empty one only moves the
						// level to the system default, and only when the probe is already at the
						// system default.
						if (config.size() > 0) {
							/* the system default level, read before the probe's own method profiling settings are applied */
							int sysdefmodlevel = getSystemDefaultMODLevel();

							// update the config id in the state table
							String cfgId = probeConfig.getConfigID();
							// The state table gets an empty string rather than null when the
							// config has no id.
							ProbeSystem.updateStateTable("PROBE_CONFIG_ID", (cfgId == null) ? "" : cfgId );

							// setConfiguration sets new_enabled from the ENABLED property, and the
							// line below checks it, so the probe is started only when that
							// property is "1".
							setConfiguration(config);
							showConfiguration(config);

							/* start the probe if the configuration enables it */
							if (new_enabled) {
								startStopProbe(true);
							}
							try {
								// Pauses one second after the possible start before the monitoring
								// level is set; an interruption is ignored.
								Thread.sleep(1000);
							} catch	(Exception ex) {

							}

							/* Sets using the Configuration context */
							String configModString = config.getProperty("OVERRIDDEN_MOD_LEVEL");
							// OVERRIDDEN_MOD_LEVEL is parsed with the system default as fallback,
							// so a missing or unreadable value leaves the probe at the system
							// default level.
							int configModLevel = ProbeSystem.parseMODLevelString(configModString, sysdefmodlevel, false);
							setMonitoringLevel(configModLevel);
							// update the sampling rates
							Properties sysconfig = (sysConfig == null) ? null : sysConfig.getDetail();
							// System rates come first, then probe rates. updateProbeSamplingRates
							// applies the system keys found in the probe's own properties again
							// before its own keys.
							updateSystemSamplingRates(sysconfig);
							updateProbeSamplingRates(config);

						}
						else{
							/* no probe properties: follow the system default MOD level */
							if (ProbeSystem.isAtSystemDefaultMODLevel()) {
								// Re-reads the system configuration, which also applies its
								// method-profiling settings.
								int newSystemDefaultMODLevel = getSystemDefaultMODLevel();
								setMonitoringLevel(newSystemDefaultMODLevel,true);
							}
						}
						// Schedule and memory-dump timers are set on both paths of the config
						// check, after the level has been set.
						setSchedule(probeConfig.getScheduleID());

						updateMDDSchedule();
					}//End if probeconfig is not null
					else  {
						/* no configuration for this controller */
						if (isTraceLoggingEnabled_)
							TRC_LOGGER.log(LogLevel.DEBUG_MID, this, METHOD,
								 "ProbeConfig retrieval failed. Setting ProbeConfigured false. Exiting ProbeController start");
						// Returning here skips the trace exit below, so that exit is traced inside
						// this branch.
						ProbeSystem.setProbeConfigured(false);
						if (isTraceLoggingEnabled_)
							TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
						return;
					}
				} //end sync block
			}
		}catch( Exception e)
		{
			// Any exception in start is logged and swallowed, including a failed port export or a
			// bad port range, so a caller of start or run sees no error.
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
			MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4003E");
		}



		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		return;

	}  //end start();

	//Support for Memory Dump views start
	/**
	 * Whether the schedule asks for an immediate heap dump.
	 */
	static boolean isImmediateHeapDump(ScheduleConfig sc)
	{
		// Returns true only for a SchedulePolicy that parses to 0. Example: "0" gives true, "2"
		// gives false, and a missing or non-numeric value such as "x" gives false.
		Hashtable dt = sc.getDetail();
		Object spolo = dt.get("SchedulePolicy");
		if(spolo == null)
			return false;
		String spols = spolo.toString();
		try
		{
			int spol = Integer.parseInt(spols);
			return (spol == 0);
		}
		catch(NumberFormatException e) {};
		return false;
	}

	/**
	 * Reschedule the pending heap dumps.
	 */
	public synchronized void updateMDDSchedule()
	{
		// Cancels every pending dump task and rebuilds the timer from the repository. Only entries
		// with status 0 are scheduled. An immediate entry fires one second from now. A timed entry
		// more than 10 seconds late is marked status 2, published and skipped. Example: due 15 s
		// ago gives status 2, while due 5 s ago is still scheduled, and a java.util.Timer runs a
		// task whose time has passed at once.
		final String METHOD = "updateMDDSchedule( )";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		// Locks on the old timer object, which is then replaced, so a second caller waiting on
		// this lock locks the old timer too; the controller monitor taken by the method is what
		// serialises the calls.
		synchronized(heapTimer)
		{
			// A cancelled java.util.Timer cannot take new tasks, so a fresh timer is needed after
			// every cancel.
			heapTimer.cancel();
			heapTimer = new Timer();

			try
			{
				ScheduleConfigAgent sca = new ScheduleConfigAgent();
				ScheduleConfigList scl = sca.getHeapDumpScheduleConfig(this.getProbeId());
				// Rewinds the list before iterating it.
				scl.first();
				while(scl.hasNext())
				{
					ScheduleConfig sc = (ScheduleConfig)scl.next();

					MemoryDumpInfo mdi = scheduleConfigToMemoryDumpInfo(sc);
					// Entries that cannot be read (null) and entries that already ran or failed
					// (status not 0) are skipped.
					if(mdi == null || mdi.getStatus() != 0)
						continue;
					long t;
					if (isImmediateHeapDump(sc))
					{
						t = System.currentTimeMillis()+1000;
					}
					else
					{
						if(System.currentTimeMillis() > mdi.getScheduleTime() + 10000)
						{
							// With no publisher the late entry is simply skipped without a status
							// change, so it is found again as status 0 on the next rebuild.
							PublisherAgent pa = PublisherAgent.getInstance();
							if(pa != null)
							{
								mdi.setStatus(2);
								pa.sendMemoryDumpInfo(mdi);
							}
							continue;
						}
						t = mdi.getScheduleTime();
					}
					// The difference logged is now minus the fire time, so a future dump shows a
					// negative number of milliseconds.
					ProbeConstants.TRC_LOGGER.log(LogLevel.DEBUG_MID, this, METHOD, "MDD schedule at " + new Date(t) + " (" + (System.currentTimeMillis() - t) + ")");
					heapTimer.schedule(new MemoryDumpTimerTask(this, mdi),new Date(t));
				}
			}
			catch (KernelException e) {
				ProbeConstants.TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
			}
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	 * Build the memory dump request from a schedule entry.
	 * @param sc
	 * @return the request, or null if the entry cannot be read
	 */
	MemoryDumpInfo scheduleConfigToMemoryDumpInfo(ScheduleConfig sc)
	{
		// Needs the detail keys Status, ScheduleTime as a 14-digit yyyyMMddHHmmss string in the
		// JVM's local time zone, and GC, where 1 requests a garbage collection first. A missing
		// key throws NullPointerException and bad text throws a parse error; both are logged and
		// give null, and updateMDDSchedule then skips the entry.
		final String METHOD = "scheduleConfigToMemoryDumpInfo(ScheduleConfig sc)";
		try
		{
			Properties d = sc.getDetail();
			int         status = Integer.parseInt(d.get("Status").toString());
			String      scheduleTimeStr = d.get("ScheduleTime").toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date dt = sdf.parse(scheduleTimeStr);
			int gc = Integer.parseInt(d.get("GC").toString());
			MemoryDumpInfo mdi = new MemoryDumpInfo();
			mdi.setScheduleId(sc.getScheduleID());
			mdi.setPerformGC(gc==1);
			mdi.setScheduleTime(dt.getTime());
			mdi.setStatus(status);
			// The whole detail set travels with the request, so what is published carries the
			// original schedule properties.
			mdi.setDetail(d);
			return mdi;
		}
		catch (Exception e)
		{
			ProbeConstants.TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
			return null;
		}
	}

	/**
	 * Called from the timer task that was fired from the timer
	 * @param mdi
	 */
	void triggerHeapDump(MemoryDumpInfo mdi)
	{
		// Runs on the heap timer's thread. With no publisher it returns without taking a dump.
		// Otherwise the result is published with status 1 and the dump file name on success, or
		// with status 2 when the dump throws IOException.
		final String METHOD = "triggerHeapDump(MemoryDumpInfo mdi)";
		//Performs the actual heap dump

		String fname = null;
		ProbeConstants.TRC_LOGGER.log(LogLevel.DEBUG_MID, this, METHOD, "MDD triggered!");

		PublisherAgent pa = PublisherAgent.getInstance();
		if(pa  == null)
			return ;

		try
		{

			mdi.setFileName(MDDMgr.getInstance().generateHeapDump(mdi.isPerformGC()));
			mdi.setStatus(1);
		}
		catch (IOException e)
		{
			mdi.setStatus(2);
			ProbeConstants.TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
		}
		// all this happens regardless...
		pa.sendMemoryDumpInfo(mdi);
	}

	/**
	 * Timer task that triggers a scheduled heap dump.
	 */
	static class MemoryDumpTimerTask extends TimerTask
	{
		/**
		 * Request filled in by triggerHeapDump when the task fires; one task exists per scheduled
		 * entry.
		 */
		MemoryDumpInfo mdi;
		private final ProbeController controller;

		/**
		 * Keeps the controller so the dump runs through the controller's triggerHeapDump.
		 */
		public MemoryDumpTimerTask(ProbeController controller, MemoryDumpInfo mdi)
		{
			this.controller = controller;
			this.mdi = mdi;
		}

		public void run()
		{
			controller.triggerHeapDump(mdi);
		}
	}
	//Support for Memory Dump views end


	/**
	* perform a rmi export on the port passed, calling itself recursively
	* at an increasingly higher port number if the socket is not available
	*/
	private final int exportThis(int port, int end_port, boolean useCustomRMI) throws RemoteException
	{
		// Each failure retries one port higher by recursion, so the depth equals the number of
		// busy ports. Example: range 9000-9002 with 9000 busy returns 9001. If 9002 is also busy,
		// the original exception is logged and a new RemoteException without a cause is thrown.
		final String METHOD = "exportThis( int port, int end_port, boolean useCustomRMI)";

		try
		{
			/* Export this to RMI to allow remote calls to obtain data */
			if(useCustomRMI)
				UnicastRemoteObject.exportObject(this, port, clientSocFac_, serverSocFac_);
			else
				UnicastRemoteObject.exportObject(this, port);
			return port;
		}
		catch (RemoteException re)
		{
			if (port == end_port)
			{
				ProbeConstants.TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, re);
				ProbeConstants.MSG_LOGGER.message(LogLevel.FATAL, this, METHOD, "CYND4005E");
				throw new RemoteException("Failed to allocate port for Controller");
			}
			else
			{
				return exportThis(port+1, end_port, useCustomRMI);
			}
		}
	}

	/**
	 * Tears down roughly in reverse of start: collectors, probe, scheduler, dump timer, expiry
	 * daemon, service registration, RMI export, login stub, socket factory. It throws if leaving
	 * the service or unexporting fails, and the later steps are then not run.
	 */
	public synchronized void stop()
		throws KernelException, RemoteException
	{
		final String METHOD = "stop()";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		Iterator iter = secondaryDataCollectors.iterator();
		while(iter.hasNext()) {
		  ISecondaryDataCollector secDataCollector = (ISecondaryDataCollector)iter.next();
		  secDataCollector.shutdown();
		}
		// Must be set before the probe is stopped below so stopProbe also closes the command
		// agent's server socket.
		shutdownProbe = true;

		// Does nothing beyond a log message if the probe was never started.
		startStopProbe(false);

		if (scheduler != null)
		{
			scheduler.stop();
		}

		// Null when start ran with the probe disabled.
		if (heapTimer != null)
			heapTimer.cancel();

		// stop the memory dump expiry daemon
		MDDMgr.getInstance().stopExpireDaemon();

		/* leave the join service */
		if (ProbeSystem.isProxyEnabled()) {
				JoinProxyAgent joinAgent = JoinProxyAgent.getInstance();
				joinAgent.leave(serviceId, octigateId);
		}
		else {
			leave(serviceId);
		}


		/* force the unexport */
		UnicastRemoteObject.unexportObject(this, true);
		// The stub is unregistered only after the controller's own unexport, and a failure here is
		// logged so the socket factory is still shut down.
		if (loginStub_ != null) {
			try {
				loginStub_.unregister();
				loginStub_ = null;
			} catch (Throwable t) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, t);
			}
		}
		// Uses the port published in start, which may differ from the first port of the range.
		serverSocFac_.shutdown(ProbeSystem.getProbeControllerPort());

		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	*  Update the probe configuration.
	*/
	public synchronized void updatedProbeConfig(ProbeConfig config)
	{
		// Null config is ignored. Otherwise the security filter is updated, then the full
		// configuration path runs with unconfigure false, then the state table is refreshed.
		final String  METHOD = "updatedProbeConfig";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		int hashcode = this.hashCode();
		String hexHashCode = Integer.toHexString(hashcode);
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, METHOD, new StringBuffer().append("ProbeController ").append(hexHashCode).append(" updating probe configuration").toString());
		if (config == null)
		{
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, "Null input ProbeConfig.");
			return;
		}
		// check secure config
		Properties prop = config.getDetail();
		// Only the exact strings "true" and "false" change the filter; any other value, or no
		// value, leaves the current filter setting as it is.
		String secflag = prop.getProperty("security.enable");
		if (secflag != null) {
			if (secflag.equals("true")) {
				ProbeUtils.setSecurityFilter(true);
				ProbeSystem.setDCProperty("secure.filter.on", "true");
			}
			else if (secflag.equals("false")) {
				ProbeUtils.setSecurityFilter(false);
				ProbeSystem.setDCProperty("secure.filter.on", "false");
			}
		}
		ProbeConstants.MSG_LOGGER.message(LogLevel.INFO, this, "updatedProbeConfig", "CYND4004I", config);
		newComponentProperties(config, false);
		ProbeSystem.updateStateTable();
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	*  Remove the probe configuration.
	*/
	public synchronized void removedProbeConfig(ProbeConfig config)
	{
		// Runs the configuration path with unconfigure true: the properties are emptied, lists are
		// cleared, new_enabled becomes false and a running probe is stopped. The schedule id is
		// still taken from the passed config.
		final String  METHOD = "removedProbeConfig";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		int hashcode = this.hashCode();
		String hexHashCode = Integer.toHexString(hashcode);
		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, METHOD, new StringBuffer().append("ProbeController ").append(hexHashCode).append(" removing probe configuration").toString());
			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, METHOD, new StringBuffer().append("ProbeController ").append(hexHashCode).append(" controllerID: ").append(octigateId).toString());
			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, METHOD, new StringBuffer().append("ProbeController ").append(hexHashCode).append(" probeID:      ").append(getProbeId()).toString());
		}
		newComponentProperties(config, true);
		ProbeConstants.MSG_LOGGER.message(LogLevel.INFO, this, "removedProbeConfig", "CYND4006I");
		ProbeSystem.updateStateTable();
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	* Setup the new component properties
	*/
	public synchronized void newComponentProperties(ProbeConfig config, boolean unconfigure)
	{
		// The order matters. Configuration and schedule come first. The probe is started if newly
		// enabled, then sampling rates and the level override are applied to the running probe,
		// and only at the end is a probe that was just disabled stopped. A null config does
		// nothing.
		final String  METHOD = "newComponentProperties( ProbeConfig config, boolean unconfigure )";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Boolean(unconfigure));
		if (config == null)
		{
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return;
		}
		Properties p = config.getDetail();
		p.keys();

		if (unconfigure)
		{
			// Unconfigure replaces the detail with an empty set, so setConfiguration takes its
			// empty branch and the sampling and level steps below find no keys.
			p = new Properties();
			ProbeSystem.setProbeConfigured(false);
		}
		else
		{
			ProbeSystem.setProbeConfigured(true);
		}

		// update the config id in the state table
		String cfgId = config.getConfigID();
		// Recorded before the configuration is applied, with an empty string for a null id.
		ProbeSystem.updateStateTable("PROBE_CONFIG_ID", (cfgId == null) ? "" : cfgId );

		setConfiguration(p);
		setSchedule(config.getScheduleID());

		updateMDDSchedule();

		// Starts the probe only on a change from stopped to enabled; a probe that is already
		// running is left alone.
		if (!enabled && new_enabled) {
			/* turn probe on since the user has enabled it */
				startStopProbe(true);
		}
		/*  Set MOD level after (possible) starting of probe. */

		updateProbeSamplingRates(p);
		// Parsed with Integer.parseInt, unlike start, so a non-numeric value is logged as
		// CYND4007E and the level is not changed. A value of "1010" goes through
		// setMonitoringLevel(int) and selects the system default.
		String modStr = (String)p.get("OVERRIDDEN_MOD_LEVEL");
		if (modStr != null) {
			try	{
			int llevel = Integer.parseInt(modStr);
			setMonitoringLevel(llevel);
			} catch (Exception ee) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ee);
				MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4007E");
			}
		}
		// Stopped last, after the level and rates were applied.
		if (enabled && !new_enabled) {
			/* turn probe off since the user has disabled it */
				startStopProbe(false);
		}

		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

  /**
   * Native start and stop of the native probe; being synchronized native methods, they take the
   * controller's monitor like the Java methods do.
   */
  private synchronized native void startNativeProbe();
  private synchronized native void stopNativeProbe();
    /**
	 * Start or stop the native probe.
	 * @param start - <boolean> false means stop the probe.
	 */
	private synchronized void startStopNativeProbe(boolean start) {
		// Thin wrapper that traces around the native start or stop; the hash code only labels the
		// trace lines.
		final String METHOD="startStopNativeProbe";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Boolean(start));
			int hashcode = this.hashCode();
			String hexHashCode = Integer.toHexString(hashcode);
		if (start) {
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new StringBuffer().append("ProbeController ").append(hexHashCode).append(" entering synchronized native function: startNativeProbe()").toString());
	    	  startNativeProbe();
	      if (isTraceLoggingEnabled_)
				TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new StringBuffer().append("ProbeController ").append(hexHashCode).append(" exited synchronized native function: startNativeProbe()").toString());
	    } else {
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new StringBuffer().append("ProbeController ").append(hexHashCode).append(" entering synchronized native function: stopNativeProbe()").toString());
	      stopNativeProbe();
	      if (isTraceLoggingEnabled_)
				TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new StringBuffer().append("ProbeController ").append(hexHashCode).append(" exited synchronized native function: stopNativeProbe()").toString());
	}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	* Start the probe and its dependant threads as appropriate.
	* @param start - <boolean> false means stop the probe.
	*/
	private synchronized void startStopProbe(boolean start) {
		// Dispatches to startProbe or stopProbe; both are synchronized on the controller, so start
		// and stop cannot overlap.
		final String METHOD="startStopProbe";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Boolean(start));
			int hashcode = this.hashCode();
			String hexHashCode = Integer.toHexString(hashcode);
		if (start) {
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new StringBuffer().append("ProbeController ").append(hexHashCode).append(" starting Java probe").toString());
			startProbe();
		} else {
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new StringBuffer().append("ProbeController ").append(hexHashCode).append(" stopping Java probe").toString());
			stopProbe();
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	/**
	 * Brings the probe up in a fixed order: native probe, thread status enquirer, network agent,
	 * event agent, command agent. It then waits for the native probe and starts the service
	 * monitor only if the native probe reports enabled. enabled is set true at the end even when a
	 * step failed or threw.
	 */
	private synchronized void startProbe()
	{
		final String	METHOD = "startProbe()";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		try {
			// The native probe is started unless probe.startNative is set to something other than
			// "true" or "yes" (any case).
			String startNative = System.getProperty("probe.startNative", "true");
			if (startNative == null ||
				startNative.equalsIgnoreCase("true") ||
				startNative.equalsIgnoreCase("yes")) {
				startStopNativeProbe(true);
			}
			ThreadManager.startThreadStatusEnquirer();

			// Unlike the event and command agents, the network agent has no property to turn it
			// off.
			startNetworkAgent();

			String startEvent = System.getProperty("probe.startEventAgent", "true");
			if (startEvent == null ||
				startEvent.equalsIgnoreCase("true") ||
				startEvent.equalsIgnoreCase("yes")) {
				startEventAgent();
			}

			String  startCommand = System.getProperty("probe.startCommandAgent", "true");
			if (startCommand == null ||
				startCommand.equalsIgnoreCase("true") ||
				startCommand.equalsIgnoreCase("yes"))
			{
				startCommandAgent();
			}
			// Polls up to 100 times, 5000 ms apart, so up to 500 seconds. The whole wait holds the
			// controller's monitor, so configuration and schedule callbacks that need the monitor
			// wait with it.
			int waitInc = 5000;
			boolean bExitRequested = false;
			/* synch between native and Java goes here. give native 500 seconds to initialize */
			for(int i = 0; i < 100; i++){

				/* get the state from the native probe */
				if(isNativeProbeEnabled()){
					/* in this case, initialization is done. */
							MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYND4008I");
							break;
					}
					else {
						/* not done yet, so wait */
						if (!bExitRequested) {
							// An interrupted sleep throws InterruptedException, which leaves the
							// loop and is logged as CYND4010E by the catch below, so the service
							// monitor is not started.
							Thread.sleep(waitInc);
						}
						else {
							if (isTraceLoggingEnabled_)
								TRC_LOGGER.log(LogLevel.DEBUG_MID, this, METHOD, "Exit requested from wait for native probe init");
							break;
						}
					}
			}

			/* did initialization fail in the native probe? */
			if(!isNativeProbeEnabled()) {
					// Reached after the loop when the native probe still reports not enabled; in
					// that case the service monitor is not started.
					MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4009E");
			} else {
				/* dont start service monitor on failure of native probe */
				startPSAgent();
			}
		}
		catch( Exception e)
		{
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
			MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4010E");
		}

		// Set even if startup failed, so a later stopProbe still runs its teardown steps.
		enabled = true; /* at this point startup is essentially complete */
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	 * Tears down in roughly the reverse order of startProbe. A failure while stopping the command
	 * agent is logged and the rest still runs. Any other exception skips the remaining steps, but
	 * enabled still becomes false.
	 */
	private synchronized void stopProbe()
	{
		final String	METHOD = "stopProbe()";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		try
		{
			// A probe that was never started, or is already stopped, only logs CYND4011I.
			if (!enabled)
			{
				MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYND4011I");
				if (isTraceLoggingEnabled_)
					TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
				return;
			}

			try
			{
				// The server socket is closed only during a full controller stop, before the agent
				// itself is stopped.
				if (shutdownProbe && commandAgent != null)
					commandAgent.shutdownServerSocket();
				stopCommandAgent();
			}
			catch(Exception ca)
			{
				TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ca);
				MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4012E");
						/* and carry on */
			}
			ThreadManager.stopThreadStatusEnquirer();

			// The service monitor is stopped before the native probe, mirroring startProbe, where
			// it starts only after the native probe is up.
			stopPSAgent();

			/* stop the native agent */
			startStopNativeProbe(false);
			stopNetworkAgent();
			stopEventAgent();

			MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYND4013I");
		} catch( Exception e)
		{
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
			MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4014E");
		}
		enabled = false;
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	/**
	 * Start the event agent
	 */
	private synchronized void startEventAgent() throws Exception
	{
		// A live agent is kept with a warning; a missing or dead one is replaced by a new agent,
		// so at most one live event agent is held.
		final String METHOD = "startEventAgent";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		if (eventAgent != null && eventAgent.isAlive())
		{
			// it has already started.
			MSG_LOGGER.message(LogLevel.WARN, this, "startEventAgent()", "CYND4015W");
		}
		/* start a new one unless one is running */
		if ((eventAgent == null) || !eventAgent.isAlive())
		{
			eventAgent = new EventAgent();
			eventAgent.startEventAgent();
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	/**
	 * Stop the event agent.
	 */
	private synchronized void stopEventAgent() throws Exception
	{
		// Stops the agent only if its thread is alive; the reference stays in place.
		final String METHOD = "stopEventAgent";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		if (eventAgent != null && eventAgent.isAlive()) {
			eventAgent.stopEventAgent();
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	/**
	 * Start the network agent thread.
	 */
	private synchronized void startNetworkAgent() throws Exception
	{
		// Same rule as the event agent: a warning if one is already running, otherwise a fresh
		// agent is created and started.
		final String METHOD = "startNetworkAgent";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		if (networkAgent != null && networkAgent.isAlive())
		{
			// it has already started.
			MSG_LOGGER.message(LogLevel.WARN, this, "startNetworkAgent()", "CYND4016W");
		}
		/* start a new one unless one is running */
		if ((networkAgent == null) || !networkAgent.isAlive())
		{
			networkAgent = new NetworkAgent();
			networkAgent.startNetworkAgent();
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	 * Stop the network agent.
	 */
	private synchronized void stopNetworkAgent() throws Exception
	{
		// Only a live agent is stopped, and the field keeps the old reference.
		final String METHOD = "stopNetworkAgent";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		if (networkAgent != null && networkAgent.isAlive())
		{
			networkAgent.stopNetworkAgent();
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	 * Start the service monitor.
	 */
	private synchronized void startPSAgent()
	{
		// Any Throwable is logged here rather than passed to startProbe, so a failed service
		// monitor does not change the enabled flag.
		final String METHOD = "startPSAgent()";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		try
		{
			if (psStatusThread_ != null && psStatusThread_.isAlive())
			{
				// it has already started.
				MSG_LOGGER.message(LogLevel.WARN, this, METHOD, "CYND4017W");
			}
			/* start a new one unless one is running */
			if ((psStatusThread_ == null) || !psStatusThread_.isAlive())
			{
				psStatusThread_ = new PSStatusThread();
				psStatusThread_.start();
			}
		} catch (Throwable exc)
		{
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4018E");
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	/**
	 * Stop the service monitor.
	 */
	private synchronized void stopPSAgent() throws Exception
	{
		// Only a live monitor thread is asked to stop; errors are logged.
		final String METHOD = "stopPSAgent()";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		try
		{
			if (psStatusThread_ != null && psStatusThread_.isAlive())
			{
				psStatusThread_.stopThread();
			}
		} catch (Throwable exc)
		{
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4019E");
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	/**
	 * Start the command interface agent.
	 */

	private synchronized void startCommandAgent()
		throws KernelException, RemoteException
	{
		// Creates and starts a command agent only when none is held, using the id and port range
		// from ProbeSystem. Each new agent also resets the recorded probe start time.
		final String METHOD = "startCommandAgent()";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		if (commandAgent == null)
		{
		    // stopCommandAgent drops the agent, so it is re-created here.
		    commandAgent = new CommandAgent(ProbeSystem.getCommandAgentId(), ProbeSystem.getCommandAgentPortRange());

		    commandAgent.start();

			/* this is the moment we reset our process start time */
			ProbeSystem.setProbeStartTime(new Date());
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}  //endStartCommandAgent


	/**
	 * Stop the command interface agent.
	 */
	private synchronized void stopCommandAgent()
		throws KernelException, RemoteException
	{
		// Stops the agent and drops it, so the next startCommandAgent builds a new one and
		// isCommandAgentAlive reports false.
		final String METHOD = "stopCommandAgent()";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		if(commandAgent != null)
		{
			commandAgent.stop();
			commandAgent = null;
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	public String getAdminServerName()
	{
		return ProbeSystem.getAdminServerName();
	}


	public String getAppServerName()
	{
		return ProbeSystem.getAppServerName();
	}


	/**
	 * Returns the configured range text, such as "9000-9010", not the bound port; "0" when no
	 * range was given.
	 */
	public String getListeningPort()
	{
		return (portRange == null) ? "0" : portRange;
		}


	/**
	 * The probe id is the command agent id, not the controller id.
	 */
	public String getProbeId()
	{
		return ProbeSystem.getCommandAgentId();
	}


	/**
	 * Logs every property as name = value at INFO, between start and end marker lines.
	 */
	public void showConfiguration(Properties  config)
	{
		final String  METHOD = "showConfiguration(Properties config)";
		TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "**********Start Config ************");
		Enumeration         enumeration = config.propertyNames();
		while (enumeration.hasMoreElements())
		{
			String      name = (String) enumeration.nextElement();
			String      value = config.getProperty(name);
			if (TRC_LOGGER.isLogging(LogLevel.INFO)) {
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD, new StringBuffer().append(name).append(" = ").append(value).toString());
			}
		}
		TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "**********End Config ************");
		return;
	}



	/**
	 * @param config - Properties(java.util)
	 */
	public synchronized void setConfiguration(Properties config)
	{
		// Applies one probe configuration. An empty set marks both lists as changed with null
		// values, which clears them in the native probe, and disables the probe. A non-empty set
		// updates the native mask, product mode, lists, MQ and CTG settings and the enable flag.
		// Lists reach the native probe only when they changed. Method profiling is then reset from
		// the same properties.
		final String	METHOD = "setConfiguration";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, config);

		String  new_include_list = null;
		String  new_exclude_list = null;

		/* empty configuration: reset the lists and disable the probe */
		if (config.size() == 0)
		{
			updated_exclude_list = true;
			updated_include_list = true;
			new_enabled = false;
			ProbeSystem.setProbeEnabled(new_enabled);
		}
		else{
			// A missing or empty GPSMASK leaves the native probe's current mask as it is.
			updateKernelMask(config);

		String  productmode = config.getProperty("productMode");
		ProbeSystem.updateProductModeContext(productmode);

			/* Change the inclusion and exclusion events lists */
		new_include_list = config.getProperty("INCLUDED_LIST");
		new_exclude_list = config.getProperty("EXCLUDED_LIST");

		//update ProbeSystem
		ProbeSystem.setIncludeExcludeList(new_include_list, new_exclude_list);

		//Any change or not...
		updated_include_list = (new_include_list == null) ? (include_list != null) : (!new_include_list.equals(include_list));
		// Change detection for both lists. Example: old "a,b" and new "a,b" give false; old "a"
		// and new null give true; old null and new null give false.
		updated_exclude_list = (new_exclude_list == null) ? (exclude_list != null) : (!new_exclude_list.equals(exclude_list));

			String inlist = config.getProperty("CONFIG_MQ_EXCLUDE_OVERRIDE");
			String exlist = config.getProperty("CONFIG_MQ_EXCLUDE");
			String mqenab = config.getProperty("CONFIG_MQ_ENABLED");
			// MQ monitoring is on only for "true" in any case; a missing value turns it off.
			boolean mqEnabled = (mqenab != null)? (mqenab.equalsIgnoreCase("true")): false;
			ProbeSystem.setMQIncludeExcludeList(inlist,exlist);
			ProbeSystem.setMQEnabled(mqEnabled);
			// A new CTG filter is built from CONFIG_CTG_FILTER on every non-empty configuration,
			// including when that property is absent.
			ProbeSystem.ctgFilters = new CtgFilter(config.getProperty("CONFIG_CTG_FILTER"));

		/*
		 * Enable flag defaults to off if not specified in the property list.
		 */
		String new_enable = config.getProperty("ENABLED");
		// Only the exact string "1" enables. "true", "yes" or a missing value all give false.
		new_enabled = (new_enable == null) ? false : new_enable.equals("1");
			ProbeSystem.setProbeEnabled(new_enabled);
			// The app server object gets the same enable flag when one is available.
			AppServer appSer =  ProbeSystem.getAppServer();
			if (appSer != null)
				appSer.setProbeEnabled(new_enabled);

		}

		// lists changed: pass them on to the native probe and the entry/exit consumer
		if (updated_include_list || updated_exclude_list)
		{
			// Splits on commas with StringTokenizer, which drops empty tokens. Example:
			// "com.a.*,,com.b.*" gives two entries. An absent list becomes a null array, not an
			// empty one.
			exclude_list = new_exclude_list;
			String[] el= null;
			if(exclude_list != null)
			{
				StringTokenizer elst = new StringTokenizer(exclude_list,",");
				el = new String[elst.countTokens()];
				int i =0;
				while(elst.hasMoreElements())
				{
					el[i]=elst.nextToken();
					i++;
				}
			}
			include_list = new_include_list;
			String[] il=null;
			if(include_list != null)
			{
				StringTokenizer ilst = new StringTokenizer(include_list,",");
				il = new String[ilst.countTokens()];
				int i =0;
				while(ilst.hasMoreElements())
				{
					il[i]=ilst.nextToken();
					i++;
				}
			}
			// The native probe and the entry/exit consumer receive the same arrays, native first.
			setIncludeExcludeList(il, el);

EntryExitConsumerImpl theOneAndOnly = EntryExitConsumerImpl.getInstance();

if(theOneAndOnly != null) { theOneAndOnly.setIncludeExcludeList(il, el); }

			// Cleared so an unchanged list in the next configuration does not resend anything.
			updated_include_list = false;
			updated_exclude_list = false;
		}

	    	// Runs for every configuration, so properties without method-profiling keys turn
	    	// method profiling off.
	    	setMethodProfiling(config);

		ProbeSystem.updateStateTable();

		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

/*
 * This method will be called during configuration to update system sampling rates.
* @param props - configuration properties.
 */
	private synchronized void updateSystemSamplingRates(Properties props)
	{
		// Overlays level 1 to 3 system sampling rates on a copy of the current ones, so
		// ProbeSystem always receives a new array. A missing or unreadable key keeps the previous
		// value. Example: REQ_SAMPLING_RATE_L2 = "0.25" sets entry 1 to 25. A null property set
		// changes nothing.
		final String	METHOD = "updateSystemSamplingRates";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, props);
		/* Note that this method is also synch'd at its caller. */

		if(props == null) {
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return;
		}
		int[] prevSysLevels = ProbeSystem.getSystemReqSamplingRates();
		/* make sure it's a new instance */
		int[] sysSamps = new int[prevSysLevels.length];
		for (int i = 0; i < prevSysLevels.length; i++) {
			sysSamps[i] = prevSysLevels[i];
		}


		// level 1 system sampling rate...

			int temp = getSRate(props.getProperty("REQ_SAMPLING_RATE_L1"));
			 if(temp != -1) {
				 sysSamps[0] = temp;
			}

		// level 2 system sampling rate.

		temp = getSRate(props.getProperty("REQ_SAMPLING_RATE_L2"));
		if(temp != -1) {
			sysSamps[1] = temp;
		}

		// level 3 system sampling rate...

		temp = getSRate(props.getProperty("REQ_SAMPLING_RATE_L3"));
			 if(temp != -1) {
				 sysSamps[2] = temp;
			}

		ProbeSystem.setSystemReqSamplingRates(sysSamps);

		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	/**
	 * Turns a fraction into a whole percentage by multiplying by 100 and truncating. Example:
	 * "0.5" gives 50, "1" gives 100, "0.333" gives 33. Null, empty or non-numeric text gives -1,
	 * which callers treat as "keep the old rate".
	 */
	private static int getSRate(String str)
	{
		final String METHOD = "getSRate"+"(String"+" str)";
		int sRate = -1;
		if (str == null || str.equals("")) {
			sRate = -1;
		}
		else {
			float sampleVal = -1;
			try {
				sampleVal = Float.parseFloat(str);
				sRate = (int)(sampleVal * 100);
			}
			catch(Exception e) {
				TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, e);
				MSG_LOGGER.message(LogLevel.ERROR, CLASS, METHOD, "CYND4020E");
				sRate = -1;
			}
		}
		return sRate;
	}   //endgetSRate


	/*
	 * This method will be called during configuration to update process sampling rates.
	 * @param props - configuration properties.
	 */
	private synchronized void updateProbeSamplingRates(Properties props)
	{
		// First applies any system-rate keys present in the same properties, then overlays L1 to
		// L3 process rates on a copy. DEF_SAMPLING_RATE_USED "1" selects the system default and
		// any other non-empty value selects the probe rates. Missing or empty keeps ProbeSystem's
		// current choice.
		final String	METHOD = "updateProbeSamplingRates";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		/* Note that this method is also synch'd at its caller. */
		updateSystemSamplingRates(props);

		int[] prevRates = ProbeSystem.getProbeReqSamplingRates();
		/* make sure we've got a new instance */
		int[] probeSamps = new int[prevRates.length];
		for (int i = 0; i < prevRates.length; i++) {
			probeSamps[i] = prevRates[i];
		}


		// process rates

			int temp = getSRate(props.getProperty("L1_SAMPLING_RATE"));
		if(temp != -1) {
			probeSamps[0] = temp;
		}

		temp = getSRate(props.getProperty("L2_SAMPLING_RATE"));
			 if(temp != -1) {
				 probeSamps[1] = temp;
			}

		temp = getSRate(props.getProperty("L3_SAMPLING_RATE"));
		if(temp != -1) {
			probeSamps[2] = temp;
		}

		String str = props.getProperty("DEF_SAMPLING_RATE_USED");
		boolean sysDef = ProbeSystem.useDefaultSystemReqSamplingRate();
			if( (str != null) && (!str.equals("")) ) {
				if (str.equals("1"))   sysDef = true;
				else			sysDef = false;
			}
		ProbeSystem.setProbeReqSamplingRates(probeSamps, sysDef);
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}  //endupdateProbeSamplingRates


	/**
	 * Native side of the include/exclude lists; either array may be null.
	 */
	public synchronized native void setIncludeExcludeList(String[] includeList, String[] excludeList);



	/**
	 * Get the monitoring level setup with this server for this process.
	 * @returns the monitoring level.
	 */
	public synchronized native int getMonitoringLevel();

	/**
	 * Native level change, called only after setMonitoringLevel has checked the level.
	 * restartOnToFromL1 asks the native side whether moving onto or off level 1 requires a server
	 * restart.
	 */
	private synchronized native boolean setModLevel(int level);
	private synchronized native boolean restartOnToFromL1();

	/* return if Native probe initialized etc and is it should be active */
	private native boolean isNativeProbeEnabled();

	private synchronized native void initializeJVMPI();

	/**
	 * update the existing schedule entry.
	 * This just makes a call to update the active
	 * schedule state with what it gets passed.
	 */
	public synchronized void updatedScheduleConfig(ScheduleConfig config)
	{
		// Replaces the active schedule with the passed config's events and makes its id the active
		// one, whatever id was active before.
		final String    METHOD = "updatedScheduleConfig";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, config);

		updateSchedule(config);
		ProbeSystem.updateStateTable();
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	/**
	 * remove the existing schedule entry.
	 * This just makes a call to update the active
	 * schedule state with what it gets passed.
	 */
	public synchronized void removedScheduleConfig(ScheduleConfig config)
	{
		// Goes through the same updateSchedule path as an update, with the passed config.
		final String    METHOD = "removedScheduleConfig";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, config);
		updateSchedule(config);
		ProbeSystem.updateStateTable();
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	 * Look up the schedule and update the ScheduleManager.
	  *
	 * @param newScheduleID   - String  <String value of active schedule>
	 */

	private void setSchedule(String  newScheduleID) {
		// Loads a schedule by id. Null or empty clears the scheduler. The same id as the active
		// one does nothing, so edits to the active schedule only arrive through
		// updatedScheduleConfig. A lookup error clears everything and forgets the id. A schedule
		// that is not found is only logged, leaving the previous entries and id in place.
		final String METHOD = "setSchedule( String  newScheduleID )";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD,
					newScheduleID);
		/* Note that this method is also synch'd at its caller. */

		if (newScheduleID == null || newScheduleID.length() == 0) {
			scheduler.clearSchedule();

			scheduleID = newScheduleID;
			ProbeSystem.updateStateTable("SCHEDULE_ID", "" );

			if (isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return;
		}

		// This is a string comparison, so a schedule whose contents changed but whose id did not
		// is not reloaded here.
		if (newScheduleID.equals(scheduleID)) {
			// the new schedule is the same as what is currently running, so do
			// nothing.
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return;
		}
		try {
			ScheduleConfigAgent scheduleAgent = new ScheduleConfigAgent();
			ScheduleConfig scheduleConfig = scheduleAgent
					.getScheduleConfigByScheduleID(newScheduleID);

			if (scheduleConfig == null) {
				MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYND4021I", newScheduleID);
			}
			// alter the schedule State
			else updateSchedule(scheduleConfig);

		}
		catch (KernelException e) {
			scheduleID = null;
			scheduler.clearSchedule();
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
			MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4022E");
		}

		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	} // endsetSchedule

    class MonitoringLevelController implements CommandListener {
			/**
			 * One scheduled level change. The constructor enables method profiling only when the
			 * flag text is "1" and the interval parses to a value other than -1. Example: "1" with
			 * "500" gives profiling at 500; "yes" with "500" gives profiling off.
			 */
			int level;
			boolean mpScheduleEnabled = false;
			int mpInterval = -1;
			ProbeController c;
			public MonitoringLevelController(ProbeController c, int level, String enabledStr, String interval) {
				this.c = c;
				this.level = level;
				if (enabledStr != null && enabledStr.equalsIgnoreCase("1") && interval != null)
				{
					try
					{
						mpInterval = Integer.parseInt(interval);
					}
					catch(NumberFormatException ex)
					{
						ex.printStackTrace();
						mpInterval = -1;
					}
					
					if (mpInterval != -1)
						mpScheduleEnabled = true;
				}
			}

			/**
			 * Runs on the scheduler's thread. The profiling fields are set before the level
			 * because setupL3AspectProbes reads them while the level is applied. The state table
			 * then records the level ProbeSystem ends up at.
			 */
			public void handleCommand(ScheduledCommand cmd)
			{
				TRC_LOGGER.log(LogLevel.INFO, this, "handleCommand(ScheduledCommand cmd)", cmd.toString());
				ProbeController.this.mpEnabled = mpScheduleEnabled;
				ProbeController.this.mpSamplingInterval = mpInterval;
				ProbeSystem.setMPEnabled(ProbeController.this.mpEnabled);
				ProbeSystem.setMPSamplingInterval(mpInterval);
				// Calls the synchronized single-argument setMonitoringLevel, so the value 1010
				// selects the system default here as well.
				c.setMonitoringLevel(level);
				ProbeSystem.updateStateTable("MOD_LEVEL", "" + ProbeSystem.getModLevel());
			}

			public int getMODLevel()
			{
				return this.level;
			}
    }


/**
 * updates the active schedule state as a result of
 * a call from a schedule config admin notification (created, removed or updated)
 * @param config
 */
private void updateSchedule(ScheduleConfig config) {
  // Rebuilds the scheduler from the detail keys starting with "event". Each value holds eight
  // comma-separated tokens: five integers passed to addCommand as they are, then the level, the
  // profiling flag and the profiling interval. Example: one ending in ",1003,1,500" schedules
  // level 1003 with profiling at 500. Too few tokens or a non-numeric one clears the whole
  // schedule, including entries already added.
  final String    METHOD = "updateSchedule(ScheduleConfig config)";
  if (isTraceLoggingEnabled_)
    TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, config);
  /* Note that this method is also synch'd at its caller. */

  scheduler.clearSchedule();

  // The id is recorded before the detail is checked, so a schedule with no detail still becomes
  // the active one, with no commands.
  scheduleID = config.getScheduleID();
	ProbeSystem.updateStateTable("SCHEDULE_ID", (scheduleID == null) ? "" : scheduleID );

  Properties  props = config.getDetail();
  if (props == null || props.size() == 0) {
    if (isTraceLoggingEnabled_)
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    return;
  }

  try {
    Enumeration enumeration = props.keys();
    while (enumeration.hasMoreElements()) {
      String  key = (String) enumeration.nextElement();
      // Keys are matched only by prefix, so "event1", "events" or "eventX" all count, and the
      // order entries are added in follows the property table's order.
      if (key.startsWith("event")) {
        String eventString = props.getProperty(key);
        StringTokenizer st = new StringTokenizer(eventString, ",");
				scheduler.addCommand(
						Integer.parseInt(st.nextToken()),
						Integer.parseInt(st.nextToken()),
						Integer.parseInt(st.nextToken()),
						Integer.parseInt(st.nextToken()),
						Integer.parseInt(st.nextToken()),
						new MonitoringLevelController(
								this, Integer.parseInt(st.nextToken()), st.nextToken(), st.nextToken()));
      }
    }
  }//endtry
  catch (Exception e) {
    scheduler.clearSchedule();
    TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
    MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4023E");
  }

  if (isTraceLoggingEnabled_)
    TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
} // endupdateSchedule


/**
	 * set the monitoring level for this server instance.
	 * @param newLevel - int; 1010 means the system default level
	 */
	public synchronized void setMonitoringLevel(int newLevel)
	{
		// 1010 stands for the system default. It is resolved to the current default and marked as
		// a default level, so later system changes move the probe along with them. Any other value
		// is marked as an override and stays fixed.
		final String    METHOD = "setMonitoringLevel(int newLevel )";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(newLevel));
		if (newLevel == 1010)
		{
			setMonitoringLevel(getSystemDefaultMODLevel(), true);
		}
		else
			setMonitoringLevel(newLevel, false);
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, new Integer(newLevel));
	} //ends method setMonitoringLevel (int newLevel)

	/**
	 * Applies a level. The level is limited first, and aspects are reconfigured whenever the
	 * native mapping is valid, even if the level is unchanged. An unmapped level is logged and
	 * nothing else changes. An unchanged level only updates the default flag. Moving onto or off
	 * 1001 when the native side requires a restart starts a server shutdown instead of setting the
	 * level.
	 */
	public synchronized void setMonitoringLevel(int newLevel, boolean isDefaultLevel)
	{
		final String    METHOD = "setMonitoringLevel(int newLevel,boolean isDefaultLevel)";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(newLevel), new Boolean(isDefaultLevel));
		newLevel = ProbeSystem.getLimitedMODLevel(newLevel);

		// Aspects are set up before the native level is read, so they are switched even on the
		// paths below that return early.
		if (ProbeSystem.getNativeMODLevel(newLevel) != -1) {
			enableAspectProbes(newLevel);
			enableHeapAspects(newLevel);
		}

		try	{
			// Current level as the native probe reports it; it is compared with the limited new
			// level.
			int modLevel = this.getMonitoringLevel();

			int native_monitoring_level = ProbeSystem.getNativeMODLevel(newLevel);
			if (native_monitoring_level == -1) {
				MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYND4024I", new Integer(newLevel));
				if (isTraceLoggingEnabled_) {
					TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
				}
				return;
			}

			// Runs only after the level is known to map; an unmapped level keeps the old default
			// flag.
			ProbeSystem.updateAtSystemDefaultMODLevelContext(isDefaultLevel);
			// is the new monitoring level different?
			if (newLevel == modLevel) {
				if (isTraceLoggingEnabled_) {
					TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
				}
				return;
			}

			// The level context is updated even on the restart path below, where the native level
			// is not changed.
			ProbeSystem.updateMODLevelContext(newLevel);
			// are we moving on or off level 1?
			if (restartOnToFromL1() == true) {
				// Example: current 1002 and new 1001 while restartOnToFromL1 returns true stops
				// the server, and setModLevel is not called.
				if (newLevel == 1001 || modLevel == 1001) {
					// yes, so shut the server down
					new Thread(new ProbeControllerShutdown()).start();
					if (isTraceLoggingEnabled_) {
						TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
					}
					return;
				}
			}

			setModLevel(newLevel);
		}
		catch (Exception e)
		{
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
			MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4025E");
		}

		if (isTraceLoggingEnabled_)
		{
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
		return;
	} //ends method setMonitoringLevel (newLevel, boolean isDefaultLevel)

	/**
	 * Runs a delayed server stop on its own thread, so the setMonitoringLevel call that started it
	 * can return first.
	 */
	class ProbeControllerShutdown
		implements Runnable
	{

		public void run()
		{
			final String METHOD = "run";
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
			// wait a little before shutting down
			try
			{
				Thread.sleep(1000);
			} catch(Exception e)
			{
				if (isTraceLoggingEnabled_)
					TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
			}
			// The probe system is stopped before the application server is told to stop.
			ProbeSystem.stop();
			ProbeSystem.getAppServer().stopServer(true);
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}

	/**
	 * A null config is ignored. Null details reset the system default to the hard-coded default
	 * and go no further. Otherwise MOD_LEVEL is parsed with the hard-coded default as fallback,
	 * the probe follows it only if it is at the system default, and the system sampling rates are
	 * applied.
	 */
	public synchronized void updatedSystemConfig(SystemConfig systemConfig)
	{
		final String    METHOD = "updatedSystemConfig( SystemConfig systemConfig )";
		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD,
							 systemConfig);
		} if (systemConfig == null)
		{
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return;
		}

		//set the sampling rates
		Properties  props = systemConfig.getDetail();

		if (props == null)
		{
			if (TRC_LOGGER.isLogging(LogLevel.INFO)) {
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD,
								"SystemConfig detail properties are null");
			}
			 // On this path the probe is not moved to the reset default, and the sampling rates
			 // are left as they are.
			 int hardcodedDefaultModLevel =  ProbeSystem.getHardCodedDefaultMODLevel();
			 ProbeSystem.setSystemDefaultMODLevel(hardcodedDefaultModLevel);
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return;
		}
		String modLevelStr = props.getProperty("MOD_LEVEL");

		int hardcodedDefaultModLevel =  ProbeSystem.getHardCodedDefaultMODLevel();
		int sysconfigmodlevel = ProbeSystem.parseMODLevelString(modLevelStr, hardcodedDefaultModLevel, true);
			 ProbeSystem.setSystemDefaultMODLevel(sysconfigmodlevel);
			/*
			 * Follow the new system default if currently at the system default level
			 */
			if (ProbeSystem.isAtSystemDefaultMODLevel()) {
				// A probe with an overridden level keeps its own level when the system default
				// changes.
				setMonitoringLevel(/* ModLevel */getSystemDefaultMODLevel(),true);
			}
			updateSystemSamplingRates(props);
		ProbeSystem.updateStateTable();
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	private synchronized void initializeSystemProperties(SystemConfig systemConfig) {
		if (systemConfig == null ) {
			return;
		}
		Properties  props = systemConfig.getDetail();

		if (props != null) {
			updateSystemSamplingRates(props);
		}
	}

	/**
	 * Only refreshes the state table; the system default level and rates keep their last values.
	 */
	public synchronized void removedSystemConfig(SystemConfig sysConfig){
		ProbeSystem.updateStateTable();
	}


	/**
	 * get the system default Monitoring Level from the System configuration file.
	 * @return -  integer level value.
	 */
	public int getSystemDefaultMODLevel()
	{
		// Reads the repository on each call, stores the result in ProbeSystem and returns it. A
		// missing config, missing details or missing MOD_LEVEL all give 1002. A repository error
		// returns the value ProbeSystem already held. A non-numeric MOD_LEVEL throws
		// NumberFormatException to the caller.
		final String METHOD = "getSystemDefaultMODLevel()";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		int defaultMODLevel = ProbeSystem.getSystemDefaultMODLevel();
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
			TRC_LOGGER.log(LogLevel.DEBUG_MAX, this, METHOD,
					new StringBuffer().append("Current ProbeSystem DefaultSystemMODLevel: ")
							.append(defaultMODLevel).toString());

		try
		{
			SystemConfigAgent  sysconfig = new SystemConfigAgent();
			SystemConfig systemConfig = sysconfig.getSystemConfig();
			if (systemConfig == null)
			{
				if (TRC_LOGGER.isLogging(LogLevel.INFO)) {
					TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "SystemConfig is null");
				}
				defaultMODLevel = 1002;
				ProbeSystem.setSystemDefaultMODLevel(defaultMODLevel);
				if (isTraceLoggingEnabled_) {
					TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,
									defaultMODLevel);
				}
				return(defaultMODLevel);
			}

			Properties props = systemConfig.getDetail();

			if (props == null)
			{
				if (TRC_LOGGER.isLogging(LogLevel.INFO)) {
					TRC_LOGGER.log(LogLevel.INFO, this, METHOD,
									"SystemConfig details are null");
				}
				defaultMODLevel = 1002;
				ProbeSystem.setSystemDefaultMODLevel(defaultMODLevel);
				if (isTraceLoggingEnabled_) {
					TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,
									defaultMODLevel);
				}
				return(defaultMODLevel);
			}

			String		modLevelStr = props.getProperty("MOD_LEVEL");
			if (modLevelStr == null) {
				defaultMODLevel = 1002;
			}
			else {
				defaultMODLevel = Integer.parseInt(modLevelStr);
			}
			ProbeSystem.setSystemDefaultMODLevel(defaultMODLevel);
			// Also applies the system configuration's method-profiling settings, overwriting
			// whatever the probe configuration had set.
			setMethodProfiling(props);
		}
		catch (KernelException e)
		{
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
			MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4026E");
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, defaultMODLevel);
		return(defaultMODLevel);
	} // endgetSystemDefaultMODLevel()


	public boolean isEventAgentAlive()
	{
		if (eventAgent == null) {
			return(false);
		}
		return(eventAgent.isAlive());
	}


	/**
	 * Non-null means alive, because stopCommandAgent drops the agent when it stops it.
	 */
	public boolean isCommandAgentAlive()
	{
		return(commandAgent != null);
	}


	/**
	 * Remote start of the probe. startStopProbe logs most of its own failures, so only what
	 * escapes it becomes a RemoteException.
	 */
	public synchronized void startService()
		throws RemoteException
	{
		final String METHOD = "startService";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
			try
			{
				startStopProbe(true);
			} catch(Exception  e)
			{
				throw new RemoteException(e.toString());
			}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	/**
	 * Remote stop without setting shutdownProbe, so the command agent's server socket is not
	 * closed as it is in stop.
	 */
	public synchronized void stopService()
		throws RemoteException
	{
		final String METHOD = "stopService";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
			try
			{
				startStopProbe(false);
			} catch(Exception  e)
			{
				throw new RemoteException(e.toString());
			}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	/**
	 * Adds the current agent states to the probe info object from ProbeSystem before returning it.
	 */
	public Object dumpState() {
		ProbeInfo   info = ProbeSystem.getProbeInfo();
		info.setCommandAgentAlive(isCommandAgentAlive());
		info.setEventAgentAlive(isEventAgentAlive());
		return(info);
	}

	/**
	 * Stop then start under one monitor hold; the start runs even if the stop found the probe
	 * already stopped.
	 */
	public synchronized void restartService()
		throws RemoteException
	{
		final String METHOD = "restartService";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		try {
			startStopProbe(false);
			startStopProbe(true);
		}
		catch (Exception e) {
			throw new RemoteException(e.toString());
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	public String ping() {
		return("Probe Controller");
	}


	public void changeLogLevel(int level) {
		return;
	}


	public ArrayList getMonitoredResources() {
		return(null);
		}

	public AppServerInfo getAppServerInfo()
		throws RemoteException
	{
		return(ProbeSystem.getAppServer().getAppServerInfo());
	}

	/**
	 * Builds the JRE info from the full system properties and the argument vector held by
	 * ProbeSystem.
	 */
	public JREInfo getJREInfo()
		throws RemoteException
	{
		final String METHOD = "getJREInfo";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		String[] argv = ProbeSystem.getArgumentVector();
		JREInfoImpl jre = new JREInfoImpl(System.getProperties(), argv);
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, jre);
		return(jre);
	}


	/**
	 * method used to dump or refresh the state table
	 */
	public Hashtable getInfo(String infoType)
		throws RemoteException
	{
		// Null or "DCINFO" in any case returns the state table; any other type returns null.
		if ((infoType != null && infoType.equalsIgnoreCase("DCINFO" )) || infoType == null)
			return(ProbeSystem.getStateTable());

		return(null);
	}

	public NetworkAgent getNetworkAgent()
	{
		return(networkAgent);
	}


	public EventAgent getEventAgent()
	{
		return(eventAgent);
	}

	// Returns this object, or the exported login stub when security is enabled
	private Remote initializeExportStub(int rmiPort, boolean useCustomRMI)
		throws RemoteException, IOException {
		// Returns the controller unless security.enabled is "true" in any case. In that case a
		// login stub bound to the same port is exported with the same socket choice and returned.
		// If its export fails a RemoteException is thrown, so start's catch logs it and no join
		// happens.
		final String METHOD = "initializeExportStub(int rmiPort, boolean useCustomRMI)";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(rmiPort), new Boolean(useCustomRMI) );
		String str = System.getProperty("security.enabled");
		boolean securityEnabled = false;
		Remote remoteObj = this;
		if (str != null && str.equalsIgnoreCase("true")) {
			securityEnabled = true;
		} else {
			MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYND4027I");
		}
		if (securityEnabled) {
			try {
				loginStub_ = new ProbeControllerLogin(this, rmiPort);
				if(useCustomRMI)
					UnicastRemoteObject.exportObject(loginStub_, rmiPort, clientSocFac_, serverSocFac_);
				else
					UnicastRemoteObject.exportObject(loginStub_, rmiPort);
				remoteObj = loginStub_;
				MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYND4029I");
			} catch (Throwable exc) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
				MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4028E");
				// do not announce the controller itself without its login stub
				throw new RemoteException("Failed to export the login stub of the Controller", exc);
			}
		}
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, remoteObj);
		return remoteObj;
	}


	private native void setupGps(String mask);

	/**
	 * Extract the GPSMask property out of the passed Properties object
	 * and pass the value to the native probe.
	 */
	private void updateKernelMask(Properties config)
	{
		final String METHOD = "updateKernelMask";
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, config);
		// A missing or empty GPSMASK leaves the native mask as it is; any other value goes to the
		// native probe unchanged.
		String mask = config.getProperty("GPSMASK");
		if (mask == null || mask.length() == 0) {
			if (isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return;
		}
		setupGps(mask);
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}


	/**
	 * Set monitoring of locks and monitors to the given level.
	 *
	 * @param functionRequired function to be performed by client
	 * @param parameters to be used when performing functionRequired
	 * @throws RemoteException function required is wrong
	 */
	public void setMonitor(String functionRequired, Map parameters) throws RemoteException{
		
		// Two functions, chosen by name in any case. "Heap" needs a String classMask and an
		// Integer level equal to one of the four heap constants, and adds a collection request.
		// "Lock" needs an Integer level equal to one of the three lock constants. Any other name,
		// a null, a wrong value or a wrong type is reported as a RemoteException.
		final String METHOD = "setMonitor";
		
		if (isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, functionRequired, parameters);
		
		if (functionRequired==null){
			throw new RemoteException("Error: The argument function is null and it must contain a value.");
		}
		if (parameters==null){
			throw new RemoteException("Error: The argument parameters is null and it must contain a value.");
		}
		HeapAnalysisRuntime.getHeapAnalysisRuntime();
		if (functionRequired.equalsIgnoreCase("Heap")){
			try {
				String classMask=(String)parameters.get("classMask");
				Integer level=(Integer)parameters.get("level");
				if (classMask==null ||level==null){
					throw new RemoteException("Error: The argument is null.");
				}else if(	   !level.equals(NONE_HEAP_LEVEL)&&
						   !level.equals(LOW_HEAP_LEVEL)&&
						   !level.equals(MEDIUM_HEAP_LEVEL)&&
						   !level.equals(HIGH_HEAP_LEVEL)
				){
					throw new RemoteException("Error: The" +
							" argument "+level+"is incorrect.");

				}
				// The level is passed on narrowed to a byte.
				HeapAnalysisRuntime.getHeapAnalysisRuntime().addCollectionRequest(classMask, level.byteValue());
			}catch(ClassCastException e){
				throw new RemoteException("Error: The arguments are incorrect."+
										  "Message:"+
										  e.getMessage());
			}

		}else if (functionRequired.equalsIgnoreCase("Lock")){
			try {
				Integer level=(Integer)parameters.get("level");
				if (level==null){
					throw new RemoteException("Error: The argument is null.");
				}else if(  !level.equals(NONE_LOCK_LEVEL)&&
						   !level.equals(LOW_LOCK_LEVEL)&&
						   !level.equals(HIGH_LOCK_LEVEL)){
					throw new RemoteException("Error: The" +
							" argument "+level+"is incorrect.");
				}
				LockAnalysisRuntime.setMonitorContentionFlag(level);
			}catch(ClassCastException e){
				throw new RemoteException("Error: The arguments are incorrect."+
										  " Message:"+
										  e.getMessage());
			}

		}else{
			throw new RemoteException("Error: the argument "+functionRequired+" is not correct.");
		}
		
		if (isTraceLoggingEnabled_)
			  TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		
		
	}
	
	/**
	 * Was a request actually initiated within the JVM where the DC is running
	 * 
	 * @return true if a request was initiated
	 */
	public static boolean isRequestActive()
	{
		  // With the probe disabled this reports true; otherwise true only if the current thread
		  // has an active request.
		  if (probeEnabled)
			{
				return (ThreadManager.getCurrentActiveRequest() != null);
			} 
		  return true;
	}
	
	/**
	 * Should the request about to be created be supressed
	 * 
	 * @return true if supressed
	 */
	public static boolean shouldSkipCreatingNestedRequest()
	{
	  // Pairs with shouldSkipDeletingNestedRequest through a per-thread counter. At levels 2 and 3
	  // nothing is skipped. Otherwise a begin on a thread that already has a request is skipped
	  // and counted. Example: outer request active and two nested begins give a counter of 2. With
	  // the probe disabled every begin is skipped.
	  if(!probeEnabled)  
		  return true;
	  if(ProbeSystem.isProbe_ModLevel_L2_L3())  
		  return false;
	  
	  ThreadData TD = ThreadManager.getCurrentThreadData();
	  if(TD != null)
		{
			if (TD.currentRequest != null)
			{
				TD.numNestedSupressedRequests++;
				return true;
			}
		}
	  return false;
	}
	
	/**
	 * Determine if a request just ended should be supressed based on many client suppressed request begins
	 * 
	 * @return true if it is to be supressed
	 */
	public static boolean shouldSkipDeletingNestedRequest()
	{
	  // Undoes the count kept by shouldSkipCreatingNestedRequest. Example: counter 2 means the
	  // next two ends are skipped (2 to 1, 1 to 0) and the third end, the outer request, is not.
	  // With the probe disabled every end is skipped.
	  if(!probeEnabled)
		  return true;
	  
	  if(ProbeSystem.isProbe_ModLevel_L2_L3())
		  return false;
	  
		ThreadData TD = ThreadManager.getCurrentThreadData();
		if(TD != null)
		 {
		   if(TD.numNestedSupressedRequests > 0)
		     {
		       TD.numNestedSupressedRequests--;
		       return true;
		     }
		 } 
		return false;
	}
	
	/**
	 * @param newInterestedParty
	 */
	public void registerProbeInterestedParty(IProbeInterestedParty newInterestedParty) {
		final String METHOD = "registerProbeInterestedParty";
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, newInterestedParty);
		}
		
		// Duplicates, judged by the list's equals check, are ignored. A new party's mask is ORed
		// into the current mask rather than rebuilt from the list.
		synchronized(probeInterestedParties){
			if (!probeInterestedParties.contains(newInterestedParty)){
				probeInterestedParties.add(newInterestedParty);
				setInterestedPartyProbeMask(newInterestedParty.getEventsInterestedIn());
			}
		}
		
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}
	
	/**
	 * @param interestedParty
	 */
	public void deregisterProbeInterestedParty(IProbeInterestedParty interestedParty){
		final String METHOD = "deregisterProbeInterestedParty";
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, interestedParty);
		}
		
		// The mask is rebuilt from the parties that remain, so bits held only by the removed party
		// are cleared.
		synchronized(probeInterestedParties){
			probeInterestedParties.remove(interestedParty);
			setInterestedPartyProbeMask();
		}
		
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		} 
		
	}
	
	/**
	 * @param newMask
	 */
	private void setInterestedPartyProbeMask(int newMask){
		final String METHOD = "setInterestedPartyProbeMask";
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Integer(newMask));
		}
		
		// Only adds bits; removing bits needs the rebuild in the no-argument overload.
		interestedPartyProbeMask|=newMask;
		setMaskOnProbeUtils();
		ProbeSystem.setInterestedPartyProbeMask(interestedPartyProbeMask);
		
		
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		} 
		
	}
	
	private void setInterestedPartyProbeMask(){
		final String METHOD = "setInterestedPartyProbeMask";
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		synchronized(probeInterestedParties){
			// Example: parties with masks 1 and 4 give 5; after the mask-4 party is removed the
			// rebuild gives 1.
			interestedPartyProbeMask=0;
			Iterator iter = probeInterestedParties.iterator();
			while (iter.hasNext()){
				IProbeInterestedParty nextIP = (IProbeInterestedParty)iter.next();
				interestedPartyProbeMask|=nextIP.getEventsInterestedIn();
			}
			
			setMaskOnProbeUtils();
			ProbeSystem.setInterestedPartyProbeMask(interestedPartyProbeMask);
		}
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}
	
	private void setMaskOnProbeUtils(){
		final String METHOD = "setMaskOnProbeUtils";
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		
		// Each event family flag is true when its bit is present in the combined mask.
		interestedInServletEvents_ = (interestedPartyProbeMask & IProbeInterestedParty.INTERESTED_PROBE_SERVLET_EVENTS) > 0;
		interestedInEJBEvents_     = (interestedPartyProbeMask & IProbeInterestedParty.INTERESTED_PROBE_EJB_EVENTS) > 0;
		interestedInJMSEvents_     = (interestedPartyProbeMask & IProbeInterestedParty.INTERESTED_PROBE_JMS_EVENTS) > 0;
		interestedInMQEvents_      = (interestedPartyProbeMask & IProbeInterestedParty.INTERESTED_PROBE_MQ_EVENTS) > 0;
		interestedInJDBCEvents_    = (interestedPartyProbeMask & IProbeInterestedParty.INTERESTED_PROBE_JDBC_EVENTS) > 0;
		interestedInJCAEvents_     = (interestedPartyProbeMask & IProbeInterestedParty.INTERESTED_PROBE_JCA_EVENTS) > 0;
		interestedInJNDIEvents_    = (interestedPartyProbeMask & IProbeInterestedParty.INTERESTED_PROBE_JNDI_EVENTS) > 0;
		
		// Needs every bit of the all-events mask, not just one of them. Example: a mask with only
		// the servlet bit makes this false.
		interestedInAllEvents_     = (interestedPartyProbeMask & IProbeInterestedParty.INTERESTED_PROBE_All_EVENTS) == IProbeInterestedParty.INTERESTED_PROBE_All_EVENTS;
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}
	
	/**
	 * Returns the shared list itself, not a copy.
	 */
	public static List getProbeInterestedParties(){
		return probeInterestedParties;
	}
	
	/*
	 * We will iterate through the Interested Parties ArrayList and pull out interested parties.
	 * we will then to call (back) into them based on a mask passed into this method.
	 */
	public static void traverseProbeInterestedParties(IMultipleInterestedPartyCaller toCall, int Mask){
		// Calls back each non-null party whose mask shares at least one bit with Mask. A Throwable
		// from one party is logged and the loop moves on to the next.
		final String METHOD = "traverseProbeInterestedParties(IMultipleInterestedPartyCaller toCall, int Mask)";
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, ProbeController.class, METHOD,toCall, new Integer(Mask));
		}
	
		IProbeInterestedParty nextParty=null;
		for (int i=0;i<probeInterestedParties.size();i++){
			try{
				nextParty = (IProbeInterestedParty)probeInterestedParties.get(i);
				
				if (nextParty==null){
					continue;
				}
				
				if ((nextParty.getEventsInterestedIn() & Mask) > 0){
					toCall.nextInterestedParty(nextParty);	
				}
			}catch(Throwable t){
				TRC_LOGGER.exception(LogLevel.ERROR, ProbeController.class, METHOD, t);
			}	
		}
		
		if (isTraceLoggingEnabled_){
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, ProbeController.class, METHOD);
		}
	}
	
	/**
	 * Registers the listener on first use and defines the ARM listener at the same time. The level
	 * is then reduced by 1000, so 1002 becomes 2, and L1, L2 and L3 probes are switched inside one
	 * outer reconfiguration. Level 0 disables L1 and L2; 1 enables L1 only; 2 and 3 enable L1 and
	 * L2, and the trace mode comes from setupL3AspectProbes. Other values are only logged.
	 */
	private void enableAspectProbes(int newLevel)
	{
		final String	METHOD = "enableAspectProbes(int newLevel)";

		AspectManager mgr = AspectManager.getInstance();
		int listenerID;
		if (GPE_listenerID == -1)
		{
			listenerID = mgr.registerListener("itcam61.dc", TransactionListener.getInstance());
			GPE_listenerID = listenerID;
			// Runs only alongside the first registration, so the ARM listener is defined once per
			// controller.
			mgr.defineNewArmListener(new ARM4TransactionDataHandler());
		}
		// The handler is given the listener id every time, not only on registration.
		ARM4TransactionDataHandler.setGPEListenerId(GPE_listenerID);
		
		if (newLevel >= 1000) {
			newLevel = newLevel - 1000;
		}
		
		ITransactionListener tranListener = TransactionListener.getInstance();
		// The setup methods below each open and close their own reconfiguration inside this one;
		// the finally makes sure this outer one is closed even if a setup throws.
		mgr.startReconfiguration(tranListener);
		try {
			if (newLevel == 0) {    //Disabled
				setupL1AspectProbes(false, GPE_listenerID, newLevel);
				setupL2AspectProbes(false, GPE_listenerID);
				setupL3AspectProbes(GPE_listenerID, newLevel);
			} else if (newLevel == 1) {    //L1
				setupL1AspectProbes(true, GPE_listenerID, newLevel);
				setupL2AspectProbes(false, GPE_listenerID);
				setupL3AspectProbes(GPE_listenerID, newLevel);
			} else if (newLevel == 2) {   //L2
				setupL1AspectProbes(true, GPE_listenerID, newLevel);
				setupL2AspectProbes(true, GPE_listenerID);
				setupL3AspectProbes(GPE_listenerID, newLevel);
			} else if (newLevel == 3) {   //L3
				setupL1AspectProbes(true, GPE_listenerID, newLevel);
				setupL2AspectProbes(true, GPE_listenerID);
				setupL3AspectProbes(GPE_listenerID, newLevel);
			} else {	//Some unknown/invalid value
				TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Wrong MOD Level: " + newLevel);
			}
		}
		finally {
			mgr.reconfigurationFinished(tranListener);
		}
	}
	
	private void setupL1AspectProbes(boolean enable, int listenerID, int newLevel)
	{
		final String METHOD = "setupL1AspectProbes(boolean enable, int listenerID, int newLevel)";

		IAspectManager mgr = AspectManager.getInstance();
		ITransactionListener tranListener = TransactionListener.getInstance();
		// Disabling turns off the six built-in families and every additional L1 family with no
		// edge or nested type. At level 1, SERVLET, EJB and CUSTOM use type 1 and MQ, CTG and IMS
		// use type 3. At level 2 or more all six use type 3. Additional families always use their
		// own configured type.
		mgr.startReconfiguration(tranListener);
		try {
			if (enable == false) {
				mgr.enableForFamily(enable, "SERVLET", listenerID);
				mgr.enableForFamily(enable, "EJB", listenerID);
				mgr.enableForFamily(enable, "CUSTOM", listenerID);
				mgr.enableForFamily(enable, "MQASPECTS", listenerID);
				mgr.enableForFamily(enable, "CTGASPECTS", listenerID);
				mgr.enableForFamily(enable, "IMSASPECTS", listenerID);
				TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for SERVLET EJB CUSTOM MQASPECTS CTGASPECTS IMSASPECTS enabled: " + enable);
				// Built on first use under the controller's monitor, with a check before and after
				// taking the lock.
				if (AdditionalL1Aspects == null) {
					synchronized (this) {
						if (AdditionalL1Aspects == null) {
							AdditionalL1Aspects = getAdditionalAspects("am.sdc.probe.l1aspectfamily");
						}
					}
				}
				Iterator iter = AdditionalL1Aspects.iterator();
				while (iter.hasNext()) {
				AdditionalAspectFamily nextAspect = (AdditionalAspectFamily)iter.next();
				mgr.enableForFamily(enable, nextAspect.familyName, listenerID, nextAspect.enableType);
				TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for " + nextAspect.familyName + " enabled: " + enable);
				}
			} else {	//enable is true
					if (newLevel == 1) { // MOD Level 1, enable only EDGE
						//Only for SERVLET
						mgr.enableForFamily(enable, "SERVLET", listenerID, (byte) 1);
						TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for SERVLET enabled: " + enable + " MOD " + 1);
					//Only for EJB
					mgr.enableForFamily(enable, "EJB", listenerID, (byte) 1);
					TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for EJB enabled: " + enable + " MOD " + 1);
					//For CUSTOM
					mgr.enableForFamily(enable, "CUSTOM", listenerID, (byte) 1);
					TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for CUSTOM enabled: " + enable + " MOD " + 1);
					//For MQASPECTS
					mgr.enableForFamily(enable, "MQASPECTS", listenerID, (byte) 3);
					// The MQ, CTG and IMS families use type 3 even at level 1, unlike the three
					// families above them.
					TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for MQASPECTS enabled: " + enable + " MOD " + 3);
					mgr.enableForFamily(enable, "CTGASPECTS", listenerID, (byte) 3);
					TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for CTGASPECTS enabled: " + enable + " MOD " + 3);
					mgr.enableForFamily(enable, "IMSASPECTS", listenerID, (byte) 3);
					TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for IMSASPECTS enabled: " + enable + " MOD " + 3);
					if (AdditionalL1Aspects == null) {
						synchronized (this) {
							if (AdditionalL1Aspects == null) {
								AdditionalL1Aspects = getAdditionalAspects("am.sdc.probe.l1aspectfamily");
							}
						}
					}
					Iterator iter = AdditionalL1Aspects.iterator();
					while (iter.hasNext()) {
					AdditionalAspectFamily nextAspect = (AdditionalAspectFamily)iter.next();
					mgr.enableForFamily(enable, nextAspect.familyName, listenerID, nextAspect.enableType);
					TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for " + nextAspect.familyName + " enabled: " + enable + " MOD " + nextAspect.enableType);
					}
					} else if (newLevel >= 2) { // MOD Level 2 or 3, enable both EDGE and NESTED
						//Only for SERVLET
						mgr.enableForFamily(enable, "SERVLET", listenerID, (byte) 3);
						TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for SERVLET enabled: " + enable + " MOD " + 3);
						//Only for EJB
						mgr.enableForFamily(enable, "EJB", listenerID, (byte) 3);
						TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for EJB enabled: " + enable + " MOD " + 3);
						//For CUSTOM
						mgr.enableForFamily(enable, "CUSTOM", listenerID, (byte) 3);
						TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for CUSTOM enabled: " + enable + " MOD " + 3);
						//For MQASPECTS
						mgr.enableForFamily(enable, "MQASPECTS", listenerID, (byte) 3);
						TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for MQASPECTS enabled: " + enable + " MOD " + 3);
						mgr.enableForFamily(enable, "CTGASPECTS", listenerID, (byte) 3);
						TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for CTGASPECTS enabled: " + enable + " MOD " + 3);
						mgr.enableForFamily(enable, "IMSASPECTS", listenerID, (byte) 3);
						TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for IMSASPECTS enabled: " + enable + " MOD " + 3);
						
						if (AdditionalL1Aspects == null) {
							synchronized (this) {
								if (AdditionalL1Aspects == null) {
									AdditionalL1Aspects = getAdditionalAspects("am.sdc.probe.l1aspectfamily");
								}
							}
						}
						Iterator iter = AdditionalL1Aspects.iterator();
						while (iter.hasNext()) {
						AdditionalAspectFamily nextAspect = (AdditionalAspectFamily)iter.next();
						mgr.enableForFamily(enable, nextAspect.familyName, listenerID, nextAspect.enableType);
						TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for " + nextAspect.familyName + " enabled: " + enable + " MOD " + nextAspect.enableType);
				}
			}
		}
		}
		finally {
			mgr.reconfigurationFinished(tranListener);
		}
	}

	private void setupL2AspectProbes(boolean enable, int listenerID)
	{
		final String METHOD = "setupL2AspectProbes(boolean enable, int listenerID)";

		AspectManager mgr = AspectManager.getInstance();
		ITransactionListener tranListener = TransactionListener.getInstance();
		mgr.startReconfiguration(tranListener);
		try {
			// The same five families and the additional L2 families are switched together, all
			// with type 3 apart from the additional ones. Lock tracing on the entry/exit consumer
			// follows the same switch.
			mgr.enableForFamily(enable, "J2C", listenerID, (byte) 3);
			TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for J2C enabled: " + enable + " MOD " + 3);
			mgr.enableForFamily(enable, "JDBC", listenerID, (byte) 3);
			TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for JDBC enabled: " + enable + " MOD " + 3);
			mgr.enableForFamily(enable, "JMS", listenerID, (byte) 3);
			TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for JMS enabled: " + enable + " MOD " + 3);
			mgr.enableForFamily(enable, "JNDI", listenerID, (byte) 3);
			TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for JNDI enabled: " + enable + " MOD " + 3);
			mgr.enableForFamily(enable, "JDOASPECTS", listenerID, (byte) 3);
			TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for JDOASPECTS enabled: " + enable + " MOD " + 3);
			
			if (AdditionalL2Aspects == null) {
				synchronized (this) {
					if (AdditionalL2Aspects == null) {
						AdditionalL2Aspects = getAdditionalAspects("am.sdc.probe.l2aspectfamily");
					}
				}
			}
			Iterator iter = AdditionalL2Aspects.iterator();
			while (iter.hasNext()) {
				AdditionalAspectFamily nextAspect = (AdditionalAspectFamily)iter.next();
				mgr.enableForFamily(enable, nextAspect.familyName, listenerID, nextAspect.enableType);
				TRC_LOGGER.log(LogLevel.INFO, ProbeController.class, METHOD, "Aspect Probe for " + nextAspect.familyName + " enabled: " + enable + " MOD " + nextAspect.enableType);
			}
			
			EntryExitConsumerImpl consumer = EntryExitConsumerImpl.getInstance();
			if(enable)
			{
				consumer.enableLockTrace(listenerID);
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Lock Trace is enabled");
			}
			else
			{
				consumer.disableLockTrace(listenerID);
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Lock Trace is disabled");
			}
		}
		finally {
			mgr.reconfigurationFinished(tranListener);
		}
	}

	private void setupL3AspectProbes(int listenerID, int newLevel)  {
		final String methodName = "setupL3AspectProbes(int listenerID, int newLevel)";
		AspectManager mgr = AspectManager.getInstance();
		ITransactionListener tranListener = TransactionListener.getInstance();
		mgr.startReconfiguration(tranListener);
		try {
			EntryExitConsumerImpl consumer = EntryExitConsumerImpl.getInstance();
			// Trace mode by level: 0 gives 0, 1 and 2 give 1, 3 gives 2. Any other level is logged
			// and returns before the consumer is touched; the finally still closes the
			// reconfiguration.
			byte newTraceMode;
			if (newLevel == 0) {
				newTraceMode = 0;
			} else if ( newLevel == 1 || newLevel == 2) {
				newTraceMode = 1;
			} else if (newLevel == 3) {
				newTraceMode = 2;
			} else {
				TRC_LOGGER.log(LogLevel.ERROR, this, methodName, "Invalid MOD level: " + newLevel);
				return;
			}
			consumer.setMethodTraceMode(newTraceMode, listenerID);
			// Profiling needs both the flag and level 2 or 3. Example: mpEnabled true at level 1
			// still disables profiling and partial entry/exit trace.
			if(mpEnabled && newLevel >= 2)
			{
				consumer.enableMethodProfiling(mpSamplingInterval);
				consumer.enablePartialEntryExitTrace(listenerID);
			}
			else
			{
				consumer.disableMethodProfiling();
				consumer.disablePartialEntryExitTrace(listenerID);
			}
		}
		finally {
			mgr.reconfigurationFinished(tranListener);
		}
	}
	
	private class AdditionalAspectFamily {
		/**
		 * Parsed from a property value "family" or "family,type". Example: "MYFAMILY,edge" gives
		 * type 1, "MYFAMILY" gives 3, and "MYFAMILY,other" throws, so getAdditionalAspects skips
		 * it.
		 */
		String familyName;
		byte enableType;
		
		// enableType: 1 = edge, 2 = nested, 3 = both
		AdditionalAspectFamily(String propertyValue) throws Exception {
			StringTokenizer tokenizer = new StringTokenizer(propertyValue, ",");
			if (tokenizer.hasMoreTokens()) {
				familyName = tokenizer.nextToken();
			}
			// The default applies when no second token is present; tokens after the second are
			// ignored.
			enableType = 3;
			String sEnableType=null;
			if (tokenizer.hasMoreTokens()) {
				sEnableType = tokenizer.nextToken();
				if (sEnableType.equalsIgnoreCase("edge")) {
					enableType = 1;
				} else if (sEnableType.equalsIgnoreCase("nested")) {
					enableType = 2;
				} else if (sEnableType.equalsIgnoreCase("both")) {
					enableType = 3;
				} else {
					throw new Exception("Invalid Aspect Enablement parameter: " + propertyValue);
			}
		}
	}
	}

	private List getAdditionalAspects(String propertyPrefix) {
		final String METHOD = "getAdditionalAspects(String propertyPrefix)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD, propertyPrefix);
		}
		// Scans every system property whose key starts with the prefix, so "...l1aspectfamily.1"
		// and "...l1aspectfamilyX" both count. The order follows the property table's iteration
		// order. Invalid entries are logged and left out.
		Properties props = System.getProperties();
		Iterator iter = props.entrySet().iterator();
		ArrayList returnList = new ArrayList();
		while (iter.hasNext()) {
			Map.Entry mapEntry = (Map.Entry)iter.next();
			String key = (String)mapEntry.getKey();
			if (key.startsWith(propertyPrefix)) {
				String value = (String)mapEntry.getValue();
				try {
					AdditionalAspectFamily newAspectFamilyDef = new AdditionalAspectFamily(value);
					returnList.add(newAspectFamilyDef);
				} catch (Exception e) {
					if (TRC_LOGGER.isLogging(LogLevel.ERROR)){
						TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
					}
				}
			}
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, returnList);
		}
		return returnList;
	}
	
	private void enableHeapAspects(int newLevel)
	{   
		final String METHOD = "enableHeapAspects(int newLevel)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD, new Integer(newLevel));
		}  
		// Heap tracking is on only when the reduced level is 3 or more. Example: 1003 becomes 3
		// and is on; 1002 becomes 2 and is off.
		if (newLevel >= 1000) {
			newLevel = newLevel - 1000;
		}
		
		AspectManager mgr = AspectManager.getInstance();
		// Registers the listener only if it has not been registered yet; when it is registered
		// here, no ARM listener is defined.
		if (GPE_listenerID < 0)
		{
			int listenerID = mgr.registerListener("itcam61.dc", TransactionListener.getInstance());
			GPE_listenerID = listenerID;
		}
		HeapAnalysisRuntime har = HeapAnalysisRuntime.getHeapAnalysisRuntime();
		// Tracking data is switched on before heap trace when enabling, and heap trace is switched
		// off before the data when disabling.
		if (newLevel >= 3) { 
			har.enableHeapTrackingData(true);
			mgr.enableHeapTrace(GPE_listenerID);
		} else {
			mgr.disableHeapTrace(GPE_listenerID);
			har.enableHeapTrackingData(false);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}		 
	}        
	
	public IInstrumentedClassManager getInstrumentedClassManager() {
		return EntryExitConsumerImpl.getInstance();
	}

	private void setMethodProfiling(Properties props)
	{
		// Both values are reset first, so properties without these keys turn method profiling off.
		mpEnabled = false;
		mpSamplingInterval = -1;
		
		String mpEnabledStr = props.getProperty("METHOD_PROFILING_ENABLED");
		String mpSampling = props.getProperty("METHOD_PROFILING_INTERVAL");
		if (mpSampling != null)
		{
			try
			{
				mpSamplingInterval = Integer.parseInt(mpSampling);
			}
			catch(NumberFormatException ex)
			{
				ex.printStackTrace();
				mpSamplingInterval = -1;
			}
			// Needs a parsed interval other than -1 and "yes" in any case; the interval is stored
			// even when profiling stays off. Example: interval "200" with "YES" turns profiling
			// on, interval "abc" leaves it off at -1, and "1" (the scheduled-command form) leaves
			// it off.
			if (mpSamplingInterval != -1 && mpEnabledStr != null && mpEnabledStr.equalsIgnoreCase("yes"))
				mpEnabled = true;
		}
		// ProbeSystem is told the result on every call, including when profiling ends up off.
		ProbeSystem.setMPEnabled(mpEnabled);
		ProbeSystem.setMPSamplingInterval(mpSamplingInterval);
	}

}
