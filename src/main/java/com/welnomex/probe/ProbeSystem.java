package com.welnomex.probe;

import com.welnomex.common.license.ITLMUtil;
import com.welnomex.kernel.common.KernelException;
import com.ibm.tivoli.itcam.dc.DCConstants;
import com.ibm.tivoli.itcam.dc.IDCService;
import com.ibm.tivoli.itcam.dc.ctg.CtgFilter;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * The hub of the data collector: the managed application server, the probe controller,
 * the component ids and ports, the settings and the monitoring (MOD) level context.
 *
 * Settings (system properties, the DC configuration file is loaded into them):
 * itcam61.ppe.probecontroller.id and itcam61.ppe.probe.id, the component ids of the
 * controller and of the probe (command agent), generated and kept in an id file under
 * the context directory when not set; probe.controller.rmi.port and probe.rmi.port,
 * their RMI port ranges ("n" or "n-m"); am.proxy.enabled, am.proxy.host and
 * am.proxy.port for joining through the port consolidator; am.home (or welnomex.home)
 * the home directory.
 *
 * MOD levels are in the 100x form: 1000 off, 1001-1003 level 1-3, 1010 the system default.
 */
public final class ProbeSystem implements ProbeConstants {

	private static final String CLASS = ProbeSystem.class.getName();

	private static final String CONTROLLER_ID_PROP = "itcam61.ppe.probecontroller.id";
	private static final String PROBE_ID_PROP = "itcam61.ppe.probe.id";
	private static final String CONTROLLER_PORT_PROP = "probe.controller.rmi.port";
	private static final String PROBE_PORT_PROP = "probe.rmi.port";
	private static final String PROXY_ENABLED_PROP = "am.proxy.enabled";
	private static final String PROXY_HOST_PROP = "am.proxy.host";
	private static final String PROXY_PORT_PROP = "am.proxy.port";

	private static final int HARDCODED_DEFAULT_MOD_LEVEL = 1002;
	private static final int MAX_MOD_LEVEL = 1003;
	private static final int SYSTEM_DEFAULT_MOD_LEVEL = 1010;
	/** 100% in the sampling rate unit (percent x 100) */
	private static final int FULL_SAMPLING_RATE = 10000;

	/** The current MOD level */
	public static int mod_level = HARDCODED_DEFAULT_MOD_LEVEL;

	/** The CTG requests excluded from tracking */
	public static CtgFilter ctgFilters = new CtgFilter(null);

	private static AppServer appServer_ = null;
	private static ProbeController probeController_ = null;

	/** The DC settings: the system properties with the collector's own changes on top */
	private static final Properties dcProperties_ = new Properties(System.getProperties());
	private static final Hashtable stateTable_ = new Hashtable();

	private static String controllerId_ = null;
	private static String probeId_ = null;
	private static String controllerPortRange_ = null;
	private static String probePortRange_ = null;
	private static int controllerPort_ = -1;
	private static int probePort_ = -1;
	private static String idFileName_ = null;

	private static Date controllerStartTime_ = null;
	private static Date probeStartTime_ = null;
	private static boolean probeConfigured_ = false;
	private static String includeList_ = null;
	private static String excludeList_ = null;

	private static int systemDefaultModLevel_ = HARDCODED_DEFAULT_MOD_LEVEL;
	private static boolean atSystemDefaultModLevel_ = false;
	private static int maxModLevel_ = MAX_MOD_LEVEL;
	/** probe context: level 1-3, and the collection suppression flags */
	private static int probeLevel_ = HARDCODED_DEFAULT_MOD_LEVEL - 1000;
	private static boolean suppressL3Collection_ = false;
	private static boolean suppressGCEventCollection_ = false;

	private static int[] systemReqSamplingRates_ = { FULL_SAMPLING_RATE, FULL_SAMPLING_RATE, FULL_SAMPLING_RATE };
	private static int[] probeReqSamplingRates_ = { FULL_SAMPLING_RATE, FULL_SAMPLING_RATE, FULL_SAMPLING_RATE };
	private static boolean useDefaultSystemReqSamplingRate_ = true;
	private static int interestedPartyProbeMask_ = 0;
	private static boolean mpEnabled_ = false;
	private static int mpSamplingInterval_ = -1;

	private ProbeSystem() {
	}

	// ---------------------------------------------------------------- lifecycle

	/**
	 * Sets up the probe system for the managed application server: initializes the server,
	 * reads the ids, port ranges and settings, and restores the persisted probe context.
	 *
	 * @return false if the probe system cannot run
	 */
	public static synchronized boolean initialize(AppServer server) {
		final String METHOD = "initialize(AppServer server)";
		if (ProbeUtils.isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD, server);
		if (server == null) {
			if (ProbeUtils.isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD, Boolean.FALSE);
			return false;
		}
		appServer_ = server;
		try {
			appServer_.initialize();
		}
		catch (Throwable t) {
			TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, t);
			if (ProbeUtils.isTraceLoggingEnabled_)
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD, Boolean.FALSE);
			return false;
		}

		String contextDir = getContextDirName();
		if (contextDir != null) {
			new File(contextDir).mkdirs();
			idFileName_ = new File(contextDir, getAdminServerName() + "." + getAppServerName() + ".id").getPath();
		}
		controllerId_ = getComponentId(CONTROLLER_ID_PROP);
		probeId_ = getComponentId(PROBE_ID_PROP);
		controllerPortRange_ = System.getProperty(CONTROLLER_PORT_PROP);
		probePortRange_ = System.getProperty(PROBE_PORT_PROP);

		new ITLMUtil().start();
		ProbeUtils.setSecureFilter();
		ProbeUtils.setHostName(getLocalHostName());
		ProbeUtils.setPort(appServer_.getAdminServerPort());

		try {
			if (new ProbeContextPersisterProxy().ctx_direct(ProbeContextPersisterProxy.CTX_INIT))
				mod_level = 1000 + probeLevel_;
		}
		catch (Throwable t) {
			TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, t);
		}
		ProbeUtils.setMonitoringLevel(mod_level);
		updateStateTable();
		// the CPU loads are measured from the previous reading (the first one gives 0): take it now
		getPlatformCPU();
		getAppServerCPU();

		if (ProbeUtils.isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD, Boolean.TRUE);
		return true;
	}

	/**
	 * Creates the probe controller in the calling thread, starts the DC services and
	 * runs the controller on its own thread.
	 */
	public static synchronized void startProbeController() {
		final String METHOD = "startProbeController()";
		if (ProbeUtils.isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD);
		try {
			probeController_ = new ProbeController();
		}
		catch (KernelException e) {
			TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, e);
			return;
		}
		controllerStartTime_ = new Date();
		ProbeUtils.notifyCustomServiceStart();

		IDCService[] services = appServer_.getDCServices();
		for (int i = 0; services != null && i < services.length; i++) {
			if (services[i] == null)
				continue;
			try {
				services[i].initialize(new HashMap(stateTable_));
				services[i].start();
			}
			catch (Throwable t) {
				TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, t);
			}
		}

		Thread controllerThread = new Thread(probeController_, "ProbeController");
		controllerThread.setDaemon(true);
		controllerThread.start();
		if (ProbeUtils.isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD);
	}

	/**
	 * Stops the probe controller (and with it the probe) and the DC services.
	 */
	public static synchronized void stopProbeController() {
		final String METHOD = "stopProbeController()";
		if (ProbeUtils.isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD);
		if (probeController_ != null) {
			try {
				probeController_.stop();
			}
			catch (Exception e) {
				TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, e);
			}
		}
		IDCService[] services = (appServer_ == null) ? null : appServer_.getDCServices();
		for (int i = 0; services != null && i < services.length; i++) {
			if (services[i] == null)
				continue;
			try {
				services[i].stop();
			}
			catch (Throwable t) {
				TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, t);
			}
		}
		setProbeEnabled(false);
		if (ProbeUtils.isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD);
	}

	/**
	 * Stops the probe system, before the application server goes down.
	 */
	public static void stop() {
		stopProbeController();
	}

	/**
	 * Stops the native probe and the agents that feed it.
	 */
	public static void stopNative() {
		setProbeEnabled(false);
		if (probeController_ != null) {
			try {
				probeController_.stopService();
			}
			catch (RemoteException e) {
				TRC_LOGGER.exception(LogLevel.ERROR, CLASS, "stopNative()", e);
			}
		}
	}

	public static ProbeController getProbeController() {
		return probeController_;
	}

	public static AppServer getAppServer() {
		return appServer_;
	}

	// ---------------------------------------------------------------- ids and ports

	/**
	 * @return the component id in the given property, else the one kept in the id file,
	 *         else a new one (kept in the id file when there is one)
	 */
	private static String getComponentId(String prop) {
		final String METHOD = "getComponentId(String prop)";
		String id = System.getProperty(prop);
		if (id != null && id.length() > 0)
			return id;
		Properties ids = new Properties();
		if (idFileName_ != null && new File(idFileName_).exists()) {
			try {
				InputStream in = new FileInputStream(idFileName_);
				try {
					ids.load(in);
				}
				finally {
					in.close();
				}
			}
			catch (IOException e) {
				TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, e);
			}
		}
		id = ids.getProperty(prop);
		if (id != null)
			return id;
		id = UUID.randomUUID().toString();
		ids.setProperty(prop, id);
		if (idFileName_ != null) {
			try {
				OutputStream out = new FileOutputStream(idFileName_);
				try {
					ids.store(out, "data collector component ids");
				}
				finally {
					out.close();
				}
			}
			catch (IOException e) {
				TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, e);
			}
		}
		return id;
	}

	public static String getProbeControllerId() {
		return controllerId_;
	}

	public static String getProbeControllerPortRange() {
		return controllerPortRange_;
	}

	public static void setProbeControllerPort(int port) {
		controllerPort_ = port;
		updateStateTable("PROBE_CONTROLLER_PORT", String.valueOf(port));
	}

	public static int getProbeControllerPort() {
		return controllerPort_;
	}

	/**
	 * @return the component id of the probe (command agent)
	 */
	public static String getCommandAgentId() {
		return probeId_;
	}

	public static String getCommandAgentPortRange() {
		return probePortRange_;
	}

	public static void setCommandAgentPort(int port) {
		probePort_ = port;
		updateStateTable("PROBE_PORT", String.valueOf(port));
	}

	public static int getCommandAgentPort() {
		return probePort_;
	}

	public static boolean isProxyEnabled() {
		return "true".equalsIgnoreCase(System.getProperty(PROXY_ENABLED_PROP));
	}

	public static String getProxyHostIP() {
		return System.getProperty(PROXY_HOST_PROP);
	}

	public static int getProxyPort() {
		return Integer.getInteger(PROXY_PORT_PROP, -1).intValue();
	}

	// ---------------------------------------------------------------- platform and environment

	/**
	 * @return the platform code, as ProbeInfo.getProbePlatform() names it
	 */
	public static int getPlatformType() {
		String os = System.getProperty("os.name", "");
		String arch = System.getProperty("os.arch", "");
		if (isZos())
			return 0;
		if (os.startsWith("Windows"))
			return 1;
		if (os.equals("AIX"))
			return 2;
		if (os.equals("SunOS") || os.equals("Solaris"))
			return 4;
		if (os.equals("HP-UX"))
			return 5;
		if (os.equals("OS/400"))
			return 7;
		if (os.equals("Linux")) {
			if (arch.startsWith("ppc"))
				return 6;
			if (arch.startsWith("s390"))
				return 8;
			if (arch.equals("x86") || arch.matches("i[3-6]86"))
				return 9;
		}
		return 3;
	}

	public static boolean isZos() {
		String os = System.getProperty("os.name", "");
		return os.equalsIgnoreCase("z/OS") || os.equalsIgnoreCase("OS/390");
	}

	/**
	 * @return the JVM's arguments
	 */
	public static String[] getArgumentVector() {
		List args = ManagementFactory.getRuntimeMXBean().getInputArguments();
		return (String[]) args.toArray(new String[args.size()]);
	}

	public static long getJVMInitialHeapSize() {
		return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getInit();
	}

	public static long getJVMMaximumHeapSize() {
		return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax();
	}

	/**
	 * @return the CPU use of the whole machine in percent, negative when not available
	 */
	public static double getPlatformCPU() {
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		if (os instanceof com.sun.management.OperatingSystemMXBean)
			return ((com.sun.management.OperatingSystemMXBean) os).getCpuLoad() * 100;
		return -1;
	}

	/**
	 * @return the CPU use of the application server's JVM in percent, negative when not available
	 */
	public static double getAppServerCPU() {
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		if (os instanceof com.sun.management.OperatingSystemMXBean)
			return ((com.sun.management.OperatingSystemMXBean) os).getProcessCpuLoad() * 100;
		return -1;
	}

	/**
	 * @return the CPU time of the current thread in milliseconds, -1 when not available
	 */
	public static long getCurrentThreadCPUTime() {
		long nanos = ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
		return (nanos < 0) ? -1 : nanos / 1000000;
	}

	/**
	 * @return the file the probe's standard output goes to (am.probe.stdout)
	 */
	public static String getProbeStdout() {
		return System.getProperty("am.probe.stdout");
	}

	public static String getAppServerProductVersion() {
		return (appServer_ == null) ? null : appServer_.getProductVersion();
	}

	public static String getAdminServerName() {
		return (appServer_ == null) ? null : appServer_.getAdminServerName();
	}

	public static String getAppServerName() {
		return (appServer_ == null) ? null : appServer_.getAppServerName();
	}

	/**
	 * @return the data collector's home directory (am.home, else welnomex.home)
	 */
	public static String getWelnomexHome() {
		String home = System.getProperty("am.home");
		return (home != null) ? home : System.getProperty("welnomex.home");
	}

	/**
	 * @return the directory of the persisted probe context and ids (runtime under the home directory)
	 */
	public static String getContextDirName() {
		String home = getWelnomexHome();
		return (home == null) ? null : home + File.separator + "runtime";
	}

	/**
	 * @return the WebSphere profile the server runs in (the last element of user.install.root), or null
	 */
	public static String getProfileName() {
		String profileDir = System.getProperty("user.install.root");
		return (profileDir == null) ? null : new File(profileDir).getName();
	}

	private static String getLocalHostName() {
		String host = System.getProperty("java.rmi.server.hostname");
		if (host != null && host.length() > 0)
			return host;
		try {
			return InetAddress.getLocalHost().getHostName();
		}
		catch (IOException e) {
			return "localhost";
		}
	}

	// ---------------------------------------------------------------- settings

	public static Properties getProperties() {
		return dcProperties_;
	}

	public static void setDCProperty(String key, String value) {
		dcProperties_.setProperty(key, value);
	}

	/**
	 * @return the setting as an int, or the default when it is not set or not a number
	 */
	public static int getIntegerProperty(String key, int def) {
		try {
			String value = dcProperties_.getProperty(key);
			return (value == null) ? def : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- state

	public static void setProbeConfigured(boolean configured) {
		probeConfigured_ = configured;
	}

	public static void setProbeStartTime(Date time) {
		probeStartTime_ = time;
	}

	public static Date getProbeStartTime() {
		return probeStartTime_;
	}

	/**
	 * Refreshes the state table from the current state.
	 */
	public static void updateStateTable() {
		updateStateTable("PROBE_CONTROLLER_ID", controllerId_);
		updateStateTable("PROBE_ID", probeId_);
		updateStateTable("PROBE_CONTROLLER_PORT", String.valueOf(controllerPort_));
		updateStateTable("PROBE_PORT", String.valueOf(probePort_));
		updateStateTable("ENABLED", isProbeEnabled() ? "1" : "0");
		updateStateTable("CONFIGURED", String.valueOf(probeConfigured_));
		updateStateTable("MOD_LEVEL", String.valueOf(mod_level));
		updateStateTable("SYSTEM_DEFAULT_MOD_LEVEL", String.valueOf(systemDefaultModLevel_));
		updateStateTable("AT_SYSTEM_DEFAULT_MOD_LEVEL", String.valueOf(atSystemDefaultModLevel_));
		updateStateTable("INCLUDED_LIST", includeList_);
		updateStateTable("EXCLUDED_LIST", excludeList_);
		for (int i = 0; i < 3; i++) {
			updateStateTable("REQ_SAMPLING_RATE_L" + (i + 1), String.valueOf(systemReqSamplingRates_[i] / 100.0));
			updateStateTable("L" + (i + 1) + "_SAMPLING_RATE", String.valueOf(probeReqSamplingRates_[i] / 100.0));
		}
		updateStateTable("DEF_SAMPLING_RATE_USED", useDefaultSystemReqSamplingRate_ ? "1" : "0");
		updateStateTable("METHOD_PROFILING_ENABLED", mpEnabled_ ? "yes" : "no");
		updateStateTable("METHOD_PROFILING_INTERVAL", String.valueOf(mpSamplingInterval_));
		updateStateTable("INTERESTED_PARTY_MASK", Integer.toHexString(interestedPartyProbeMask_));
	}

	/**
	 * Sets one entry of the state table; null is kept as "".
	 */
	public static void updateStateTable(String key, String value) {
		stateTable_.put(key, (value == null) ? "" : value);
	}

	/**
	 * @return the state table (String keys and values)
	 */
	public static Hashtable getStateTable() {
		return stateTable_;
	}

	/**
	 * @return a new description of the data collector's current state
	 */
	public static ProbeInfo getProbeInfo() {
		ProbeInfo info = new ProbeInfo();
		info.setProbeConfigFileName(System.getProperty(DCConstants.DC_CONFIG_FILE_PATH_PROP));
		info.setProbeIdFileName(idFileName_);
		info.setProbeLibraryName(getProbeLibraryName());
		info.setWelnomexHome(getWelnomexHome());
		info.setProbeLevel(mod_level);
		info.setControllerStartTime(controllerStartTime_);
		info.setCommandAgentId(probeId_);
		info.setCommandAgentPort(probePort_);
		info.setCommandAgentPortRange(probePortRange_);
		info.setControllerId(controllerId_);
		info.setControllerPort(controllerPort_);
		info.setControllerPortRange(controllerPortRange_);
		info.setOracleDriver(isClassAvailable("oracle.jdbc.driver.OracleDriver"));
		info.setDB2Driver(isClassAvailable("com.ibm.db2.jcc.DB2Driver"));
		int cpus = Runtime.getRuntime().availableProcessors();
		info.setNumberOfCpu(cpus);
		info.setNumberOfCpuOnline(cpus);
		info.setCpuType(System.getProperty("os.arch"));
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		if (os instanceof com.sun.management.OperatingSystemMXBean)
			info.setTotalMemory(((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize());
		info.setProcessId((int) ProcessHandle.current().pid());
		if (appServer_ != null) {
			info.setServerName(appServer_.getAppServerName());
			info.setAdminServerName(appServer_.getAdminServerName());
			info.setProductName(appServer_.getProductName());
			info.setProductVersion(appServer_.getProductVersion());
			info.setProductEdition(appServer_.getProductEdition());
		}
		info.setIncludeExcludeList(includeList_, excludeList_);
		info.setProbeStartTime(probeStartTime_);
		info.setProbeEnabled(isProbeEnabled());
		info.setKernelCodeBase(System.getProperty("kernel.codebase"));
		info.setConnectedKernel(System.getProperty("kernel.rfs.address"));
		info.setSecurityPolicyFileLocation(System.getProperty("java.security.policy"));
		info.setProbePlatform(getPlatformType());
		try {
			info.setProbeIPAddress(InetAddress.getByName(getLocalHostName()).getHostAddress());
		}
		catch (IOException e) {
			TRC_LOGGER.exception(LogLevel.ERROR, CLASS, "getProbeInfo()", e);
		}
		info.setProbeConfigured(probeConfigured_);
		info.setVersionInfo(new VersionInfo(ProbeSystem.class.getPackage().getImplementationVersion()));
		return info;
	}

	/**
	 * @return the native probe library the JVM loaded as an agent (-agentpath), or null
	 */
	private static String getProbeLibraryName() {
		String[] args = getArgumentVector();
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-agentpath:")) {
				String lib = args[i].substring("-agentpath:".length());
				int opts = lib.indexOf('=');
				return (opts == -1) ? lib : lib.substring(0, opts);
			}
		}
		return null;
	}

	private static boolean isClassAvailable(String className) {
		try {
			Class.forName(className, false, ProbeSystem.class.getClassLoader());
			return true;
		}
		catch (Throwable t) {
			return false;
		}
	}

	// ---------------------------------------------------------------- MOD level

	public static int getModLevel() {
		return mod_level;
	}

	public static boolean isProbe_ModLevel_L2_L3() {
		return mod_level >= 1002;
	}

	public static boolean isProbe_ModLevel_L1_L2_L3() {
		return mod_level >= 1001;
	}

	public static int getSystemDefaultMODLevel() {
		return systemDefaultModLevel_;
	}

	public static void setSystemDefaultMODLevel(int level) {
		systemDefaultModLevel_ = level;
		updateStateTable("SYSTEM_DEFAULT_MOD_LEVEL", String.valueOf(level));
	}

	public static int getHardCodedDefaultMODLevel() {
		return HARDCODED_DEFAULT_MOD_LEVEL;
	}

	/**
	 * @param s a MOD level string (1000-1003, or 1010 for a probe's own level)
	 * @param def the level for a missing or bad string
	 * @param isSystem true for the system default level, which cannot be 1010
	 */
	public static int parseMODLevelString(String s, int def, boolean isSystem) {
		if (s == null)
			return def;
		try {
			int level = Integer.parseInt(s.trim());
			if ((level >= 1000 && level <= MAX_MOD_LEVEL) || (!isSystem && level == SYSTEM_DEFAULT_MOD_LEVEL))
				return level;
		}
		catch (NumberFormatException e) {
			TRC_LOGGER.log(LogLevel.WARN, CLASS, "parseMODLevelString", "Bad MOD level: " + s);
		}
		return def;
	}

	/**
	 * The product mode (configuration property productMode) names the highest MOD level
	 * the product allows; without it every level is allowed.
	 */
	public static void updateProductModeContext(String productMode) {
		maxModLevel_ = parseMODLevelString(productMode, MAX_MOD_LEVEL, true);
	}

	/**
	 * @return the level, capped by the product mode
	 */
	public static int getLimitedMODLevel(int level) {
		if (level > maxModLevel_ && level <= MAX_MOD_LEVEL)
			return maxModLevel_;
		return level;
	}

	/**
	 * @return the native probe's level (0-3) for a MOD level, -1 for an unsupported level
	 */
	public static int getNativeMODLevel(int level) {
		return (level >= 1000 && level <= MAX_MOD_LEVEL) ? level - 1000 : -1;
	}

	/**
	 * Makes the level current: persists it in the probe context, refreshes the state
	 * table and ProbeUtils, and notifies the application server.
	 */
	public static void updateMODLevelContext(int level) {
		int oldLevel = mod_level;
		mod_level = level;
		if (level > 1000 && level <= MAX_MOD_LEVEL)
			probeLevel_ = level - 1000;
		synchOutContext();
		updateStateTable("MOD_LEVEL", String.valueOf(level));
		ProbeUtils.setMonitoringLevel(level);
		if (appServer_ != null)
			appServer_.notify(DCConstants.NOTIFICATION_MOD_LEVEL_CHANGE, new Object[] { Integer.valueOf(level) },
					new Object[] { Integer.valueOf(oldLevel) });
	}

	public static boolean isAtSystemDefaultMODLevel() {
		return atSystemDefaultModLevel_;
	}

	public static void setAtSystemDefaultMODLevel(boolean atDefault) {
		atSystemDefaultModLevel_ = atDefault;
	}

	/**
	 * Sets whether the probe follows the system default level, and persists it.
	 */
	public static void updateAtSystemDefaultMODLevelContext(boolean atDefault) {
		atSystemDefaultModLevel_ = atDefault;
		synchOutContext();
		updateStateTable("AT_SYSTEM_DEFAULT_MOD_LEVEL", String.valueOf(atDefault));
	}

	private static void synchOutContext() {
		try {
			new ProbeContextPersisterProxy().ctx_direct(ProbeContextPersisterProxy.CTX_SYNCH_OUT);
		}
		catch (Throwable t) {
			TRC_LOGGER.exception(LogLevel.ERROR, CLASS, "synchOutContext()", t);
		}
	}

	/**
	 * @param level the probe level 1-3 (not the 100x form)
	 */
	public static void setProbeLevel(int level) {
		probeLevel_ = level;
	}

	public static int getProbeLevel() {
		return probeLevel_;
	}

	public static void setSuppressL3Collection(boolean suppress) {
		suppressL3Collection_ = suppress;
	}

	public static boolean isSuppressL3Collection() {
		return suppressL3Collection_;
	}

	public static void setSuppressGCEventCollection(boolean suppress) {
		suppressGCEventCollection_ = suppress;
	}

	public static boolean isSuppressGCEventCollection() {
		return suppressGCEventCollection_;
	}

	// ---------------------------------------------------------------- probe configuration

	/**
	 * Enables or disables the probe's request events.
	 */
	public static void setProbeEnabled(boolean enabled) {
		ProbeUtils.setProbeEnabled(enabled);
		updateStateTable("ENABLED", enabled ? "1" : "0");
	}

	public static boolean isProbeEnabled() {
		return ProbeUtils.isProbeEnabled();
	}

	public static void setIncludeExcludeList(String includeList, String excludeList) {
		includeList_ = includeList;
		excludeList_ = excludeList;
	}

	public static void setMQIncludeExcludeList(String includeList, String excludeList) {
		ProbeUtils.setMQIncludeExcludeLists(includeList, excludeList);
	}

	public static void setMQEnabled(boolean enabled) {
		ProbeUtils.setMQEnabled(enabled);
	}

	public static void setInterestedPartyProbeMask(int mask) {
		interestedPartyProbeMask_ = mask;
	}

	public static void setMPEnabled(boolean enabled) {
		mpEnabled_ = enabled;
	}

	public static void setMPSamplingInterval(int interval) {
		mpSamplingInterval_ = interval;
	}

	/**
	 * @return the system request sampling rates of level 1-3 (percent x 100)
	 */
	public static int[] getSystemReqSamplingRates() {
		return systemReqSamplingRates_;
	}

	public static void setSystemReqSamplingRates(int[] rates) {
		systemReqSamplingRates_ = rates;
	}

	/**
	 * @return the probe's own request sampling rates of level 1-3 (percent x 100)
	 */
	public static int[] getProbeReqSamplingRates() {
		return probeReqSamplingRates_;
	}

	/**
	 * @param useDefault true when the system rates apply instead of the probe's own
	 */
	public static void setProbeReqSamplingRates(int[] rates, boolean useDefault) {
		probeReqSamplingRates_ = rates;
		useDefaultSystemReqSamplingRate_ = useDefault;
	}

	public static boolean useDefaultSystemReqSamplingRate() {
		return useDefaultSystemReqSamplingRate_;
	}
}
