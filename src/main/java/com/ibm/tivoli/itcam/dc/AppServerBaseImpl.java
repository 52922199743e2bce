/*
 * Implements the probe's application server interface, answering identity, configuration, file and
 * performance queries. Most queries are delegated to an optional server-specific AppServerLite,
 * which is loaded by class name from a system property; when it is absent, the code falls back to
 * JVM system properties or fixed undefined values. initialize() must run first: it loads that
 * delegate, reads two event presentation flags, creates the DC service classes and request mapper
 * named in system properties, and picks a MonitoringFacade. JMX data access is lazy: the first
 * call that needs the JMX service builds a JMXEngine from two configuration files, and a failed
 * build leaves the service null so the next call tries again. caStarted() and caStopping() attach
 * and detach a shared listener on the IdentityManager MBean, located through a nested cached
 * lookup, which forwards TEMA node name changes to the lookup agent; they also register or
 * deregister a turbo event listener when turbo mode is on.
 */
package com.ibm.tivoli.itcam.dc;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.monitoring.PerfSummaryImpl;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.AppServerInfoImpl;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.command.runtime.RemoteFileSystem;
import com.welnomex.command.runtime.Transport;
import com.welnomex.kernel.common.KernelConfigUtil;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.AppServerLite;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.dc.event.LegacyEventMapper;
import com.ibm.tivoli.itcam.dc.event.TurboEventListener;
import com.ibm.tivoli.itcam.dc.monitoring.PerfSnapshotImplLite;
import com.ibm.tivoli.itcam.dc.monitoring.PerfSummaryImplLite;
import com.ibm.tivoli.itcam.dc.util.FileLocator;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.management.MBeanManager;
import com.ibm.tivoli.itcam.toolkit.im.RegistryChangeNotification;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXEngine;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXService;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Base implementation of AppServer. To implement a server specific probe, platform specific methods are overriden. 
 * Clients can implement a AppServer from scratch or can extend existing implementations.
 * 
 */
public class AppServerBaseImpl implements AppServer{
	public static final String COPYRIGHT = "Licensed Materials - " +
			"Property of IBM\n\n" +
			"5724-L62\n\n" +
			"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
			"@(#)23 1.31 " +
			"ppe.probe/src/java/com/ibm/tivoli/itcam/dc/AppServerBaseImpl.java, " +
			"am_ppe.probe, " +
			"itcam61_refresh, " +
			"20071106122007 10/20/07 06:49:41\n\n"; 
	
	// trace logger
	private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
	/**
	 * Shared by every instance and by the nested classes. Each method checks isLogging before
	 * building entry, exit and message arguments, so string concatenation happens only when that
	 * level is enabled.
	 */
	private static final IExtendedLogger TRC_LOGGER =
		LogUtil.getTraceLogger(TRACE_COMPONENT);

	/**
	 * Chosen in initializeMonitoringFacadeImpl during initialize() and null until then.
	 * getPerfSummary reads it when default session counting is off, so initialize() must run
	 * before that path is used.
	 */
	private MonitoringFacade monitoringFacade = null;
	private boolean isJMXEngineInitialized = false;
	/**
	 * Static, so the engine built by any instance is the one getJMXEngineRef returns from every
	 * instance, while jmxService below is held per instance. Both are set together in
	 * initializeJMXEngine and cleared together when that build fails.
	 */
	private static JMXEngine jmxEngine = null;
	/**
	 * Null means the JMX engine has not been built or its build failed. Every JMX accessor tests
	 * this field and calls initializeJMXEngine again, so a failed build is retried on the next
	 * request.
	 */
	private JMXService jmxService = null;
	/**
	 * Optional server-specific delegate created in initialize() from the class named by
	 * DCConstants.APPSERVER_LITE_IMPL. When it is null, each delegating getter returns its own
	 * default, such as user.dir, an empty list or DCConstants.UNDEFINED_STRING.
	 */
	private AppServerLite appServerLite = null;
	/**
	 * Sized by the number of matching system properties in loadDCServices, so a class that failed
	 * to load leaves a null slot. Null until initialize() runs.
	 */
	private IDCService [] dcServices = null;
	/**
	 * Static and public, so the value parsed by the latest initialize() call is seen by every
	 * instance and by other classes. Stays true when DCConstants.DC_USE_LEGACY_PROP is unset.
	 */
	public static boolean shouldUseLegacyEvent = true;
	/**
	 * Same lifetime as shouldUseLegacyEvent, read from DCConstants.DC_USE_ARM4_APPDEF_PROP; stays
	 * false when that property is unset.
	 */
	public static boolean shouldUseAppDefName = false;
 	/**
 	 * Created at most once by registerTurboListeners and kept, so that deregisterTurboListeners
 	 * can hand the very same object back to AspectManagerBoot.
 	 */
 	private TurboEventListener turboEventListener_ = null;
	/**
	 * When this property is set, it decides whether live servlet sessions are 
	 * counted by the probe or taken from the MonitoringFacade.
	 */
	private static final String DEFAULT_SESSION_COUNT_ENABLED_PROP_NAME = 
		"com.ibm.tivoli.itcam.toolkit.ai.enablesessioncount";

	/**
	 * Fixed once per class load in the static block below; later changes to the system property
	 * have no effect on it.
	 */
	private static boolean defaultSessionCountingEnabled;
	/**
	 * One listener serves all instances, so the object removed in caStopping is the same one added
	 * in caStarted.
	 */
	private static IMNotificationListener imnl;

	static {                           
		// Counting by the probe is the default; only a property that is present can turn it off.
		defaultSessionCountingEnabled = true;
		if (System.getProperty(DEFAULT_SESSION_COUNT_ENABLED_PROP_NAME) != null) {
				// Boolean.getBoolean reads the named system property itself and yields true only
				// for the text true in any letter case. A value such as yes or 1 therefore
				// disables probe counting, and getPerfSummary asks the MonitoringFacade instead.
				defaultSessionCountingEnabled = Boolean.getBoolean(DEFAULT_SESSION_COUNT_ENABLED_PROP_NAME);
		}
		imnl = new IMNotificationListener();
	}
	/**
	 * Base Constructor.
	 */
	public AppServerBaseImpl() {
		final String methodName = "AppServerBaseImpl()"; 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}

	/**
	 * Loads the AppServerLite implementation, reads the event settings and 
	 * sets up the DC services, request mapper and MonitoringFacade.
	 */
	public void initialize() {
		final String methodName = "initialize()"; 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// Track down AppServerLite implementation class
		String appServerLiteImplClassName = 
			System.getProperty(DCConstants.APPSERVER_LITE_IMPL);
		// Without the property no delegate is created, and every getter keeps its built-in
		// fallback.
		if (appServerLiteImplClassName != null) {
			TRC_LOGGER.log(LogLevel.INFO,
					this,
					methodName,
					"AppServerLite implementation class name: " + 
					appServerLiteImplClassName);
			try {
				Class appServerLiteImplClass = 
					Class.forName(appServerLiteImplClassName);
				// The field is assigned before AppServerLite.initialize() runs. If that call
				// throws, the catch-all below clears the field again, so the getters never use a
				// delegate whose initialization failed.
				appServerLite = 
					(AppServerLite)appServerLiteImplClass.newInstance();
				appServerLite.initialize();
				TRC_LOGGER.log(LogLevel.INFO, 
								this,
								methodName,
								"AppServerLite implementation class name was created.");
			} catch (ClassNotFoundException cnfe) {
				// These three failures occur before the assignment, so the field keeps its earlier
				// value, which is null on a first call.
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, cnfe);
			} catch (InstantiationException ie) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, ie);
			} catch (IllegalAccessException iae) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, iae);
			} catch (Exception e) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
				// Also reached when the cast or AppServerLite.initialize() fails. Resetting here
				// makes every getter fall back to its own default.
				appServerLite = null;
			}
		} else {
			TRC_LOGGER.log(LogLevel.INFO, 
							this,
							methodName,
							"AppServerLite implementation class is not specified.");
		}
		// Determine the presentation type of event
		String legacyEventProp = System.getProperty(DCConstants.DC_USE_LEGACY_PROP);
		// Boolean.valueOf never throws and maps any text other than true, ignoring case, to false.
		// For example, yes gives false, so setting the property to anything but true switches
		// legacy events off.
		if(legacyEventProp != null) {
			try {
				shouldUseLegacyEvent = Boolean.valueOf(legacyEventProp).booleanValue();
			} catch(Exception ex) {
				//can't do anything here, just use default value
			}
		}
		// Determine the presentation type of resource name
		String appDefNameProp = System.getProperty(DCConstants.DC_USE_ARM4_APPDEF_PROP);
		// Parsed the same way: only true, in any case, sets the flag, and any other present value
		// clears it.
		if(appDefNameProp != null) {
			try {
				shouldUseAppDefName = Boolean.valueOf(appDefNameProp).booleanValue();
			} catch(Exception ex) {
				//can't do anything here, just use default value
			}
		}
		// DC services and the request mapper are set up before the MonitoringFacade, and all three
		// run even when loading the AppServerLite above failed.
		loadDCServices();
		setupRequestMapper();
		initializeMonitoringFacadeImpl();
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}

	/**
	 * Any server specific initialization to the MonitoringFacadeImpl should be done here.
	 */
	private void initializeMonitoringFacadeImpl() {
		final String methodName = "initializeMonitoringFacadeImpl()"; 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		String monitoringFacadeImplClassName = 
			System.getProperty(DCConstants.MONITORING_FACADE_IMPL);
		// When the named class cannot be found, instantiated or accessed, monitoringFacade stays
		// null and is replaced by MonitoringFacadeBaseImpl below. That is the same default used
		// when no class is named.
		if(monitoringFacadeImplClassName != null) {
			TRC_LOGGER.log(LogLevel.INFO,
					this,
					methodName,
					"MonitoringFacade implementation class name: " +
					monitoringFacadeImplClassName);
			try {
				Class monitoringFacadeImplClass = Class.forName(monitoringFacadeImplClassName);
				monitoringFacade = (MonitoringFacade)monitoringFacadeImplClass.newInstance();
				TRC_LOGGER.log(LogLevel.INFO, 
								this,
								methodName,
								"MonitoringFacade implementation class name was created.");
			} catch (ClassNotFoundException cnfe) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, cnfe);
			} catch (InstantiationException ie) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, ie);
			} catch (IllegalAccessException iae) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, iae);
			}
			if (monitoringFacade == null) {
				monitoringFacade = new MonitoringFacadeBaseImpl();
			}
		} else {
			TRC_LOGGER.log(LogLevel.INFO,
					this,
					methodName,
					"MonitoringFacade implementation class is not specified");
			monitoringFacade = new MonitoringFacadeBaseImpl();
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}
	

	/**
	 * Return the reference to JMX Service.
	 * 
	 * @return The reference to JMX Service.
	 */
	public JMXService getJMXService(){
		final String methodName = "getJMXService()"; 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// Builds the engine lazily on first use. Returns null when the configuration properties
		// are missing or the build failed.
		if (jmxService == null) initializeJMXEngine();
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
		return jmxService;
	}
	//Read engine configuration file and mbean configuration file 
	//system properties and instantiate and initialize JMXEngine 
	private void initializeJMXEngine() {
		final String methodName = "initializeJMXEngine()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// Both properties must be set. If either is missing no engine is built and jmxService
		// stays null, so each later JMX call repeats this attempt and logs the error again.
		String engineCfgFile = System.getProperty(DCConstants.JMX_ENGINE_CONFIG_FILE);
		String mbeanCfgFile = System.getProperty(DCConstants.JMX_ENGINE_MBEAN_CONFIE_FILE);
		String absoluteEngineCfgFile = null;
		String absoluteMBeanCfgFile = null;
		if(engineCfgFile != null && mbeanCfgFile != null) {
			// Fallback search root is <am.home>/etc; for example, am.home=/opt/am gives
			// /opt/am/etc on Unix. If am.home is unset, StringBuffer appends the four characters
			// null, giving null/etc.
			StringBuffer root = new StringBuffer();
			root.append(System.getProperty("am.home"));
			root.append(File.separator).append("etc");
			String dcEtcDirRoot = root.toString();
			try { 
				File tempEngineFile = new File(engineCfgFile);
				File tempMBeanFile = new File(mbeanCfgFile);
				// An absolute path is used as given. A relative one such as jmx/engine.xml is
				// looked up first in the runtime directory and only then under the etc root, and
				// either lookup may leave the value null.
				if(tempEngineFile.isAbsolute()) { //accept absolute path to engine config file
					absoluteEngineCfgFile = engineCfgFile;
				} else {
					//find and return the absolute path of the relative engine config file. Also must
					//look in the runtime directory, not just the install directory
					absoluteEngineCfgFile = FileLocator.locateFileAtRuntimeDir(engineCfgFile);
					if(absoluteEngineCfgFile == null) {
						absoluteEngineCfgFile = FileLocator.locateMatchingFile(dcEtcDirRoot, engineCfgFile);
					}
				}
				if(tempMBeanFile.isAbsolute()) { //accept absolute path to mbeans config file
					absoluteMBeanCfgFile = mbeanCfgFile;
				} else {
					//find and return the absolute path of the relative mbeans configs files. Also must
					//look in the runtime directory, not just the install directory
					absoluteMBeanCfgFile = FileLocator.locateFileAtRuntimeDir(mbeanCfgFile);
					if(absoluteMBeanCfgFile == null) {
						absoluteMBeanCfgFile = FileLocator.locateMatchingFile(dcEtcDirRoot, mbeanCfgFile);
					}
				}
			} catch (NullPointerException npe) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, npe);
			}
			if(TRC_LOGGER.isLogging(LogLevel.INFO)) {
				//log maybe null values
				TRC_LOGGER.log(LogLevel.INFO, this, methodName, 
						"JMX Engine Config File: " + absoluteEngineCfgFile );
				TRC_LOGGER.log(LogLevel.INFO, this, methodName, 
						"JMX MBeans Config File: " + absoluteMBeanCfgFile);
			}
			try {
				//If jmx service is available then do not instantiate again
				if (jmxService == null) {
					// Either path may still be null here when lookup found nothing; any exception
					// from construction or initialize() is handled below.
					jmxEngine = new JMXEngine(absoluteEngineCfgFile, absoluteMBeanCfgFile);
					jmxService = jmxEngine.initialize();
					TRC_LOGGER.log(LogLevel.INFO, 
							this,
							methodName,
							"JMX Engine was initialized ok." );
				}
			} catch (Exception e) {
				// Clearing both keeps the pair consistent and makes the next JMX request retry the
				// whole build, because every caller tests jmxService for null.
				jmxEngine = null;
				jmxService = null;
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
			}
		} else { //can't find files
			TRC_LOGGER.log(LogLevel.ERROR, 
					this,
					methodName,
					"Could not locate the configuration files for the JMX Engine");
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}

	/**
	 * Find and return the name of the admin or manager server
	 * 
	 * @return the name of the admin or manager server
	 */
	public String getAdminServerName() {
		final String methodName = "getAdminServerName()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// Falls back to the literal NULL.NODENAME, so callers never receive null.
		String adminServerName = System.getProperty("am.nodename");
		if(adminServerName == null) {
			adminServerName = "NULL.NODENAME";
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, adminServerName);
		}
		return adminServerName;
	}

	/**
	 * Find and return the name of the managed application server
	 * 
	 * @return the name of the the managed application server
	 */
	public String getAppServerName() {
		final String methodName = "getAppServerName()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// Falls back to the literal NULL.APPSERVERNAME when am.appserver is unset.
		String appServerName = System.getProperty("am.appserver");
		if(appServerName == null) {
			appServerName = "NULL.APPSERVERNAME";
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, appServerName);
		}
		return appServerName;
	}
	/**
	 * Return the platform the app server is running on
	 * 
	 * @return the platform the app server is running on, or "NULL.PLATFORM" if 
	 * the appserver.platform property is not set.
	 */
	public String getAppServerPlatform() {
		final String methodName = "getAppServerPlatform()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		//Set platform to JVM appserver.platform property
		String platform = System.getProperty("appserver.platform");
		// Branch order matters. An unset property is handled first. Next, a value containing wls
		// in any case (WLS81, lowercased to wls81) maps to the kernel constant SERVER_WL. Only
		// after that does a loaded AppServerLite override the property, and with no delegate the
		// raw property value is returned.
		if (platform == null) {
			platform = "NULL.PLATFORM";
			TRC_LOGGER.log(LogLevel.WARN, 
						this,
						methodName,
						"JVM appserver.platform property is not set properly.");
		} else if (platform.toLowerCase().indexOf("wls") != -1) {
			// WebLogic platform name is taken from the kernel constants
			HashMap constants = KernelConfigUtil.getKernelConstants();
			platform = (String)constants.get("SERVER_WL");
		} else if (appServerLite != null){
			platform = appServerLite.getAppServerPlatform();
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, platform);
		}
		return platform;
	}

	/**
	 * Return the cluster name managed application server is part of
	 * 
	 * @return the cluster name
	 */
	public String getClusterName() {
		final String methodName = "getClusterName()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, DCConstants.UNDEFINED_STRING);
		}
		return DCConstants.UNDEFINED_STRING;
	}

	/**
	 * Return the user id performing an operation.
	 * 
	 * @return userid User performing the operation
	 */
	public String getUserId(HttpServletRequest req) {
		// Returns the empty string for every request, null included.
		return "";
	}

	/**
	 * Find and return the port of the admin or manager server.
	 * 
	 * @return The port of the admin server.
	 */
	public int getAdminServerPort() {
		final String methodName = "getAdminServerPort()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// DCConstants.UNDEFINED_INT is returned unless a delegate is loaded.
		int port = DCConstants.UNDEFINED_INT;
		if (appServerLite != null){
			port = appServerLite.getAdminServerPort();
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Integer(port));
		}
		return port;
	}

	/**
	 * Find and return the appserver info. Informational only to the 
	 * runtime system.
	 */
	public AppServerInfo getAppServerInfo() {
		final String methodName = "getAppServerInfo()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// A fresh AppServerInfoImpl is the default; when a delegate is loaded, whatever it returns
		// replaces that default.
		AppServerInfo serverInfo = new AppServerInfoImpl();
		if (appServerLite != null){
			serverInfo = appServerLite.getAppServerInfo();
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, serverInfo);
		}
		return serverInfo;
	}
	

	/**
	 * 
	 * @return Returns the product name
	 */
	public String getProductName() {
		final String methodName = "getProductName()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// Same pattern as the version and edition getters below: DCConstants.UNDEFINED_STRING
		// unless a delegate answers.
		String productName = DCConstants.UNDEFINED_STRING;
		if (appServerLite != null){
			productName = appServerLite.getProductName();
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, productName);
		}
		return productName;
	}

	/**
	 * 
	 * @return Returns the product version
	 */
	public String getProductVersion() {
		final String methodName = "getProductVersion()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		String version =  DCConstants.UNDEFINED_STRING;
		
		if (appServerLite != null){
			version = appServerLite.getProductVersion();
		} 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, version);
		}
		return version;
	}

	/**
	 * 
	 * @return Returns the product edition
	 */
	public String getProductEdition() {
		final String methodName = "getProductEdition()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		String edition = DCConstants.UNDEFINED_STRING; 
		
		if (appServerLite != null){
			edition = appServerLite.getProductEdition();
		} 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, edition);
		}
		return edition;
	}

	/**
	 * Return the startup directory.
	 */
	public String getStartupDirectory() {
		final String methodName = "getStartupDirectory()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// Defaults to the JVM working directory; the delegate, when present, overrides it.
		String startupDir = System.getProperty("user.dir");
		
		if (appServerLite != null){
			startupDir = appServerLite.getStartupDirectory();
		} 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, startupDir);
		}
		return startupDir;
	}

	/**
	 * Find and return the transports for the management server.
	 * 
	 * @return An ArrayList of Transport objects.
	 * @see com.welnomex.command.runtime.Transport
	 */
	public ArrayList getTransports() { 
		final String methodName = "getTransports()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		ArrayList transports = new ArrayList();
		if (appServerLite != null){
			transports = appServerLite.getTransports();
		} 
		// The diagnostic loop runs only at INFO. Each element is cast to Transport, so the list
		// returned by the delegate is expected to hold only Transport objects.
		if (TRC_LOGGER.isLogging(LogLevel.INFO)) {
			Transport temp = null;
			for (int i = 0; i < transports.size(); i++) {
				temp = (Transport)transports.get(i);
				TRC_LOGGER.log(LogLevel.INFO, 
						this,
						methodName,
						"Transport: " +
						i + temp.getHostname() + " " +
						temp.getPort() + " " + temp.getProtocol());
			}
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, transports);
		}
		return transports;
	}

	/**
	 * Return the root binaries directory for this management server.
	 * 
	 * @return An ArrayList of RemoteFile objects.
	 * @see com.welnomex.command.runtime.RemoteFile
	 */
	public ArrayList getRootBinaries(int depth) {
		final String methodName = "getRootBinaries(int depth)";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		ArrayList results = new ArrayList();

		// With a delegate, its list is used for any depth. Without one, depth 1 yields an empty
		// list and every other depth lists the classpath entries.
		if (appServerLite != null){
			results = appServerLite.getRootBinaries(depth);
		} else {
			if (depth != 1){
				// Get classpath property and add a RemoteFile for each path entry
				String classPath = System.getProperty("java.class.path");
				// Splits on the platform path separator (colon on Unix, semicolon on Windows), so
				// a.jar:lib gives two entries. StringTokenizer drops empty tokens such as the one
				// between two adjacent colons.
				StringTokenizer tok = new StringTokenizer(classPath, File.pathSeparator);
				while (tok.hasMoreTokens()) {
					String pathEntry = tok.nextToken();
					try {
						// getCanonicalPath is called only for the IOException it raises on an
						// unusable path. On that, or on any failure from RemoteFileSystem, the
						// entry is skipped and the remaining entries are still listed.
						new File(pathEntry).getCanonicalPath();
						results.add(RemoteFileSystem.getRemoteFile(pathEntry, depth));
					} catch (Exception e){
						//just skip any bogus file
					}
				}
			}
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, results.toString());
		}
		return results;
	}

	/**
	 * Find and return a RemoteFile object for an arbitrary file.
	 * 
	 * @return A RemoteFile object or null if the requested file does not
	 *         exist.
	 * @see com.welnomex.command.runtime.RemoteFile
	 */
	public RemoteFile getRemoteFile(String filename, int depth) {
		final String methodName = "getRemoteFile(String filename, int depth)";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// A loaded delegate replaces the generic RemoteFileSystem lookup.
		RemoteFile rf = null;
		if (appServerLite != null){
			rf = appServerLite.getRemoteFile(filename, depth);
		} else {
			rf = RemoteFileSystem.getRemoteFile(filename, depth);
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, rf);
		}
		return rf;
	}

	/**
	 * Find and return a RemoteFile object for an arbitrary file object,
	 * returning digest data if performMD5 is true.
	 * 
	 * @return A RemoteFile object or null if the requested file does not
	 *         exist.
	 * @see com.welnomex.command.runtime.RemoteFile
	 */
	public RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5) {
		final String methodName = "getRemoteFile(RemoteFile file, int depth, boolean performMD5)";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		RemoteFile rf = null;
		// Same delegation rule as the two-argument overload, with performMD5 passed through
		// unchanged.
		if (appServerLite != null){
			rf = appServerLite.getRemoteFile(file, depth, performMD5);
		} else {
			rf = RemoteFileSystem.getRemoteFile(file, depth, performMD5);
		}
		return rf;
	}

	/**
	 * Find and return the app install root for this Management Server.
	 * 
	 * @return The path of the application install root.
	 */
	public String getAppInstallRoot() {
		final String methodName = "getAppInstallRoot()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// The install root falls back to the same working directory as getStartupDirectory.
		String installDir = System.getProperty("user.dir");
		if (appServerLite != null){
			installDir = appServerLite.getAppInstallRoot();
		} 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, installDir);
		}
		return installDir;
	}

	/**
	 * Return the server's configuration properties.
	 * 
	 * @return Set The server configuration, keys and associated values. 
	 */
	public Set getServerConfigInfo() {
		final String methodName = "getAppInstallRoot()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// An empty set is returned when no delegate is loaded.
		Set serverConfig = new HashSet();
		if (appServerLite != null){
			serverConfig = appServerLite.getServerConfigInfo();
		} 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, serverConfig.toString());
		}
		return serverConfig;
	}

	/**
	 * Dump information about the management server on the stdout. This 
	 * operation is for testing purposes.
	 */
	public void dumpInfo() {
		// Calls the three getters, so it prints their fallback literals such as NULL.NODENAME when
		// the properties are unset; the platform lookup may also log a warning.
		System.out.println("NodeName = " + getAdminServerName());
		System.out.println("AppServer Name = " + getAppServerName());
		System.out.println("Platform = " + getAppServerPlatform());
	}

	/**
	 * Return the number of EARs deployed to this server.
	 * 
	 * @return The number of EARs deployed to this server.
	 */
	public int getNumberOfEARs() {
		final String methodName = "getNumberOfEARs()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Integer(DCConstants.UNDEFINED_INT));
		}
		// This base class reports no counts: EARs, servlets, EJBs and connection pools all return
		// DCConstants.UNDEFINED_INT.
		return DCConstants.UNDEFINED_INT;
	}

	/**
	 * Return the number of servlets
	 * 
	 * @return The number of servlets
	 */
	public int getNumberOfServlets() {
		final String methodName = "getNumberOfServlets()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Integer(DCConstants.UNDEFINED_INT));
		}
		return DCConstants.UNDEFINED_INT;

	}

	/**
	 * Return the number of EJBs
	 * 
	 * @return The number of EJBs
	 */
	public int getNumberOfEJBs() {
		final String methodName = "getNumberOfEJBs()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Integer(DCConstants.UNDEFINED_INT));
		}
		return DCConstants.UNDEFINED_INT;
	}

	/**
	 * Return the number of connection pools
	 * 
	 * @return Number of connection pools
	 */
	public int getNumberOfConnectionPools() {
		final String methodName = "getNumberOfConnectionPools()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Integer(DCConstants.UNDEFINED_INT));
		}
		return DCConstants.UNDEFINED_INT;
	}

	/**
	 * Return an array of data source objects.
	 * 
	 * @return Always null in this implementation.
	 */
	public Object [] getDataSources() {
		final String methodName = "getDataSources()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}

		return null;
	}

	/**
	 * Stops the native probe system when called for a level change.
	 */
	public void stopServer(boolean isLevelChange) {
		// Only a level change stops the native probe; any other stop request does nothing here.
		if(isLevelChange) {
			ProbeSystem.stopNative();
		}
	}

	/**
	 * Does nothing in this implementation.
	 */
	public void setProbeEnabled(boolean flag) {
	}
	
	public PerfSummary getPerfSummary(boolean populate) {
		final String methodName = "getPerfSummary(boolean populate)";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		PerfSummaryImplLite summ = null;
		// Gathered fresh on each call: platform CPU and JVM CPU from ProbeSystem, system
		// properties and paging rate from PerfSummaryImpl.
		double cpuUtilization = ProbeSystem.getPlatformCPU();
		int sessionCount = 0;

		// The source of the live session count is fixed at class load. The probe counts by
		// default; otherwise the MonitoringFacade does, which requires initialize() to have run.
		if (AppServerBaseImpl.defaultSessionCountingEnabled) {
			sessionCount = ProbeUtils.getLiveServletSessionCount();
		} else {			
			sessionCount = monitoringFacade.getLiveHTTPSessionsCount();
		}
		Properties sysprop = PerfSummaryImpl.getProps();
		double jvmCPU = ProbeSystem.getAppServerCPU();
		long pagingRate = PerfSummaryImpl.getPageRate();
		// EJB and servlet counts are reported as DCConstants.UNDEFINED_INT and the pool array as
		// null, matching the getNumberOf methods.
		long ejbCount = DCConstants.UNDEFINED_INT;
		long servletCount = DCConstants.UNDEFINED_INT;
		ConnectionPoolInfo [] pools = null;
		summ = new PerfSummaryImplLite(ejbCount, servletCount, pools,
				cpuUtilization, sessionCount, pagingRate, jvmCPU, sysprop);
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.log(LogLevel.DEBUG_MIN, 
					this,
					methodName,
					"PerfSummary: \n" +
					" cpuUtilization = " + summ.getJVMCPUTime() +
					" sessionCount = " + summ.getSessionCount()  +
					" total JVM Heap = " + summ.getTotalMemory() +
					" free JVM Heap = " + summ.getFreeMemory() +
					" page rate = " + summ.getPagingRate()
					);
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, summ );
		}
		return summ;
	}

	public PerfSnapshot getPerfSnapshot() {
		final String methodName = "getPerfSnapshot()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		PerfSnapshotImplLite result = null;
		// The snapshot copies each value of a freshly built summary, field by field, so each
		// snapshot costs one full summary collection.
		PerfSummary perfSum = this.getPerfSummary(true);
		result = new PerfSnapshotImplLite( 
				perfSum.getTotalEJBExecutionCount(),
				perfSum.getTotalServletExecutionCount(),
				perfSum.getConnectionPools(),
				perfSum.getCPUUtilization(),
				perfSum.getSessionCount(),
				perfSum.getPagingRate(),
				perfSum.getJVMCPUTime(),
				perfSum.getProperties());

		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.log(LogLevel.DEBUG_MIN, 
					this,
					methodName,
					"PerfSnapshot: \n" +
					" cpuUtilization = " + result.getJVMCPUTime() +
					" sessionCount = " + result.getSessionCount() +
					" total JVM Heap = " + result.getTotalMemory() +
					" free JVM Heap = " + result.getFreeMemory() +
					" page rate = " + result.getPagingRate() +
					"Platform CPU = " + result.getAppServerCPUUtilization()
					);
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, result );
		}
		return result;
	}
	
	public MonitoringFacade getMonitoringFacade() {
		final String methodName = "getMonitoringFacade()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);			
		}
		// Returns whatever initialize() chose; null before initialize() runs.
		return monitoringFacade;
	}

	/**
	 * Instantiates one IDCService per system property whose name starts with
	 * DCConstants.DC_SERVICE_PROP, using the property value as the class name; each class needs an
	 * accessible no-argument constructor for newInstance.
	 */
	private void loadDCServices() {
		final String methodName = "loadDCServices()"; 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		ArrayList serviceClassNames = new ArrayList();
		String propName;
		String propVal;
		//get all system props and look for ones that start with DCConstants.DC_SERVICE_PROP
		Enumeration e = System.getProperties().propertyNames();
		while(e.hasMoreElements()) {
			propName = (String)e.nextElement();
			if(propName.startsWith(DCConstants.DC_SERVICE_PROP)) {
				propVal = System.getProperty(propName);
				// getProperty returns null when an entry's value is not a String, so such entries
				// are skipped.
				if(propVal != null) {
					serviceClassNames.add(propVal);
				}
			}
		}
		//dynamically load the IDCService classes and store instances in dcServices array
		dcServices = new IDCService [serviceClassNames.size()];
		for(int i = 0; i < serviceClassNames.size(); i++) {
			try {
				Class aDCService = Class.forName((String)serviceClassNames.get(i));
				dcServices[i] = (IDCService) aDCService.newInstance();
			} catch (java.lang.ClassNotFoundException ex) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, ex);
			} catch (java.lang.InstantiationException ex) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, ex);
			} catch (java.lang.IllegalAccessException ex) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, ex);
			} catch (Throwable ex) {
				// Throwable also covers errors such as NoClassDefFoundError or
				// ExceptionInInitializerError from a service class, so one bad class neither stops
				// the others from loading nor aborts initialize().
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, ex);
			}
		}
		TRC_LOGGER.log(LogLevel.INFO, 
				this,
				methodName,
				"There are " + dcServices.length + " registered IDCService.");
		TRC_LOGGER.log(LogLevel.INFO, 
				this,
				methodName,
				"Service Classes: " + serviceClassNames.toString());

		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}
	
	/**
	 * Return IDCService instances loaded in this server.
	 * @return IDCService array or loaded IDCService instances. Array length can be 0.
	 */
	public IDCService [] getDCServices() {
		final String methodName = "getDCServices()"; 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, dcServices);
		}
		// Returns the internal array itself; null if initialize() has not run.
		return dcServices;
	}
	
	private void setupRequestMapper() {
		final String methodName = "setupRequestMapper()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		// No mapper is installed unless am.requestmapper names a class.
		String mapperClassName = System.getProperty("am.requestmapper");
		if(mapperClassName != null) {
			TRC_LOGGER.log(LogLevel.INFO, 
														this,
														methodName,
														"Request Mapper is " + mapperClassName);
			try {
				RequestMapper mapper = (RequestMapper)Class.forName(mapperClassName).newInstance();
				// The mapper is attached only to the LegacyEventMapper singleton; if that
				// singleton is null, the newly created mapper is discarded without error.
				LegacyEventMapper eventMapper = LegacyEventMapper.getInstance();
				if(eventMapper != null) {
					eventMapper.setRequestMapper(mapper);
				}
			} catch(Exception e) {
				// Any load, instantiation or cast failure is logged, and setRequestMapper is not
				// called.
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
			}
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}

	public Set getJMXData(String categories) throws Exception {
		String methodName = "getJMXData(String categories)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		String returned = null;

		// Lazy build; when it fails, the caller gets the exception below rather than null.
		if (jmxService == null) {
			initializeJMXEngine();
		}
		if (jmxService != null) {
			if (categories == null) //if parameters not passed default to all categories
				returned = jmxService.getDataInXML();
			else
				returned = jmxService.getDataInXML(categories);
		} else { //jmx service is null therefore throw an exception
			// Thrown rather than returning an empty set, so callers can tell an unavailable JMX
			// service from a service with no data.
			throw new Exception("JMX Service is not available");
		}

		// Wraps the single XML string in a one-element set; if the service returned null, the set
		// holds null.
		Set returnSet = new HashSet();
		returnSet.add(returned);

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, returnSet);
		}
		return returnSet;
	}

	public Set getMBeanCategories() throws Exception {
		String methodName = "getMBeanCategories()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		if (jmxService == null) {
			initializeJMXEngine();
		}
		if (jmxService != null) {
			// Converting to a HashSet removes duplicate categories and drops the list order.
			ArrayList alist = jmxService.getCategories();
			
			Set returnSet = new HashSet();
			returnSet.addAll(alist);
			
			if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, returnSet);
			}
			return returnSet;
		} //jmx service is null therefore throw an exception
		throw new Exception("JMX Service is not available");
	}
	
	public Set getCustomCategories() throws Exception {
		String methodName = "getCustomCategories()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		if (jmxService == null) {
			initializeJMXEngine();
		}
		if (jmxService != null) {
			// Same conversion as getMBeanCategories, applied to the custom category list.
			ArrayList alist = jmxService.getCustomCategories();
			
			Set returnSet = new HashSet();
			returnSet.addAll(alist);
			
			if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, returnSet);
			}
			return returnSet;
		} //jmx service is null therefore throw an exception
		throw new Exception("JMX Service is not available");
	}
	
	/**
	 * This method collects the probe identity information, including the TEMA node name 
	 * from the IdentityManager if available, and returns it as a set.
	 */
	public Set getIdentityInfo() {
		final String methodName = "getIdentityInfo()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		Set returnSet = new HashSet();
		// Entries are key=value strings. The probe controller id and probe id are always present;
		// the subnode entry appears only when the IdentityManager reports a name.
		returnSet.add("itcam61.ppe.probecontroller.id=" + ProbeSystem.getProbeControllerId());
		returnSet.add("itcam61.ppe.probe.id=" + ProbeSystem.getCommandAgentId());
		String temaOriginNodeName = getTEMAOriginNodeName();
		if (temaOriginNodeName != null) {
			returnSet.add("itcam61.tema.subnode.name=" + temaOriginNodeName);
		}
		TRC_LOGGER.log(LogLevel.INFO,
					this,
					methodName,
					"returned identify info: " + returnSet.toString());
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, returnSet);
		}
		return returnSet;	
	}
	
	/**
	 * This is a method returns a Set of files and their associated properties, name, path, size, etc
	 * @return Set of file information
	 */
	public Set getFilesInfo(String dirName) {
		final String methodName = "getFilesInfo(String dirName)";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		Set returnSet = new HashSet();
		try {
			// A null dirName throws inside the try and is logged, giving an empty set just as a
			// missing directory does.
			File dir = new File(dirName);
			// listFiles returns null when the path is not a directory or cannot be read, which
			// also yields an empty set. Subdirectories are listed but not entered.
			File[] files = dir.listFiles();
			HashMap map;
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Each entry is a map of four strings. For example, a 2048-byte file gives
					// file.size 2048, and last.modified is Date.toString in the JVM's default time
					// zone.
					map = new HashMap();
					map.put("file.name", files[i].getName());
					map.put("file.path", files[i].getAbsolutePath());
					map.put("file.size", new Long(files[i].length()).toString());
					map.put("last.modified", new Date(files[i].lastModified()).toString());
					returnSet.add(map);
				}
			}
		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
		}
		
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, returnSet);
		}
		return returnSet;
	}
	
	/**
	 * Asks the IdentityManager MBean for all data registered under ITCAMTEMADC and returns its
	 * IdentityName entry, or null.
	 */
	private String getTEMAOriginNodeName() {
		final String methodName = "getTEMAOriginNodeName()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		String originNodeName = null;
		try {
			// These are parameter values that will be inserted in the signature
			Object[] params = new Object[1];
			// Application name passed to obtainAllRegistedData; handleNotification matches the
			// same literal when filtering registry changes.
			params[0] = new String("ITCAMTEMADC");
			// This contains the signature for the mbean server
			String[] sig = new String[] {"java.lang.String"};
			// getInstance returns null when no IdentityManager MBean was found; then no MBean call
			// is made and the node name stays null.
			IdentityManagerTraits imt = IdentityManagerTraits.getInstance();
			Map map = null;
			if(imt != null) {	
				map = (Map)imt.getMBeanServer().invoke(
						imt.getObjectName(), "obtainAllRegistedData", params, sig);
				// A null or empty map, or one without IdentityName, leaves the result null; any
				// invocation failure is logged below and also gives null.
				if (map != null && map.size() > 0) {
					originNodeName = (String) map.get("IdentityName");
				}
			}
		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, originNodeName);
		}
		return originNodeName;
	}
	/**
	 * Must be paired with caStopping. It adds the shared IdentityManager listener and registers
	 * the turbo listener when turbo mode is on; a missing IdentityManager only skips the first
	 * step.
	 */
	public void caStarted() {
		final String methodName = "caStarted()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		try {
			// Registers the shared static listener with no filter and no handback, so every
			// notification from the IdentityManager reaches handleNotification, which does its own
			// filtering.
			IdentityManagerTraits imt = IdentityManagerTraits.getInstance();
			if(imt != null) {	
				imt.getMBeanServer().addNotificationListener(
						imt.getObjectName(), imnl, null, null);
			}
		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
		}
		//inialize and register turbo listeners if turbo mode is configured
		registerTurboListeners();
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}
	public void caStopping() {
		final String methodName = "caStopping()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		try {
			// Removes the same static listener that caStarted added. If it was never added, the
			// MBean server throws ListenerNotFoundException, which is caught and logged.
			IdentityManagerTraits imt = IdentityManagerTraits.getInstance();
			if(imt != null) {	
				imt.getMBeanServer().removeNotificationListener(
						imt.getObjectName(), imnl);
			}
		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
		}
		//deregister turbo listeners if turbo mode is configured
		deregisterTurboListeners();
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}
	
	public void registerTurboListeners() 
	{
		final String methodName = "registerTurboListeners()";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		AspectManagerBoot bootAspMgr = AspectManagerBoot.getInstance();
		if(bootAspMgr != null) {
			// Nothing is registered unless AspectManagerBoot exists and reports turbo mode on.
			if(bootAspMgr.turboModeEnabled()) {
				//initialize TurboEventListener and register it with AspectManagerBoot
				if(turboEventListener_ == null) {
					turboEventListener_ = new TurboEventListener();
				}
				// Registration happens on every call while turbo mode is on, even when the
				// listener already existed.
				bootAspMgr.registerTurboListener(turboEventListener_);
				TRC_LOGGER.log(LogLevel.INFO, 
						this,
						methodName,
						"Registration of TurboListeners complete");
			}
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}
	
	public void deregisterTurboListeners() 
	{
		final String methodName = "deregisterTurboListeners()";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		AspectManagerBoot bootAspMgr = AspectManagerBoot.getInstance();
		if(bootAspMgr != null) {
			if(bootAspMgr.turboModeEnabled()) {
				//deregister TurboEventListener with AspectManagerBoot
				if(turboEventListener_ != null) {
					// Skipped when registerTurboListeners never created a listener; the completion
					// message is logged either way.
					bootAspMgr.deregisterTurboListener(turboEventListener_);		
				}
				TRC_LOGGER.log(LogLevel.INFO, 
						this,
						methodName,
						"De-registration of TurboListeners complete");
			}
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}
	
	public JMXEngine getJMXEngineRef() {
		final String METHOD = "getInstance()"; 
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD);
		}
		// Builds the engine lazily like the other JMX accessors. Returns the static engine, which
		// is null when the build failed or the configuration is missing.
		if(jmxService == null) { //jmx engine reference may not be created yet
			initializeJMXEngine();
		}
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, jmxEngine);
		}
		return jmxEngine;
	}

	/**
	 * Receives IdentityManager notifications and pushes a changed TEMA node name, with this
	 * probe's command agent id, to the lookup agent through its PUSH_TEMA_NODENAME function.
	 */
	private static class IMNotificationListener implements NotificationListener {
		public void handleNotification(Notification n, Object cbo){
			final String methodName = "handleNotification(Notification n, Object cbo)";
			if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
				TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, methodName, n, cbo);
			}
			try {
				// Other notification types are ignored silently.
				if(n instanceof RegistryChangeNotification) {
					RegistryChangeNotification rcn = (RegistryChangeNotification)n;
					if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
						TRC_LOGGER.log(LogLevel.DEBUG_MAX, 
								this,
								methodName,
								"ITCAMTEMADC compare with "+rcn.getModifyingApplication()+
								" and modification type = "+ rcn.getModificationType()
								);
					}
					// Only changes made by ITCAMTEMADC with modification type 1 are acted on; the
					// string matches the one used in getTEMAOriginNodeName.
					if("ITCAMTEMADC".equals(rcn.getModifyingApplication()) &&
							rcn.getModificationType() == 1) {
						Map m = rcn.getModificationMap();
						if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
							TRC_LOGGER.log(LogLevel.DEBUG_MAX, 
									this,
									methodName,
									"ModificationMap: " + m);
						}
						//sanity check of the modification map
						if(m != null && m.containsKey("IdentityName")) {
							String newNodeName = (String)m.get("IdentityName");
							if(newNodeName != null) {
								// The map keys temaNodeName and probeID are what
								// PUSH_TEMA_NODENAME receives; a null name is logged and not
								// pushed.
								Map parameters = new HashMap();
								parameters.put("temaNodeName", newNodeName);
								parameters.put("probeID", ProbeSystem.getCommandAgentId());
								if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
									TRC_LOGGER.log(LogLevel.DEBUG_MAX, 
											this,
											methodName,
											"Calling LookupAgentFactory.getInstance().getLookupAgent().executeFunction(" +
											"\"PUSH_TEMA_NODENAME\", " +
											parameters+")" 
											);
								}
								// Any exception from the lookup agent is caught below, so a failed
								// push is only traced and never propagates back into the MBean
								// server's notification delivery.
								LookupAgentFactory.getInstance().getLookupAgent().executeFunction(
										"PUSH_TEMA_NODENAME", parameters);
								
								if(TRC_LOGGER.isLogging(LogLevel.INFO)) {
									TRC_LOGGER.log(LogLevel.INFO, 
											this,
											methodName,
											"new temaNodeName: \"" + newNodeName
											+ "\"" );
								}
							} else {
								if(TRC_LOGGER.isLogging(LogLevel.INFO)) {
									TRC_LOGGER.log(LogLevel.INFO, 
											this,
											methodName,
											"new temaNodeName is null, so skipping it"  
											);
								}
							}

						} else {
							if(TRC_LOGGER.isLogging(LogLevel.INFO)) {
								TRC_LOGGER.log(LogLevel.INFO, 
										this,
										methodName,
										"Modificatiom map doesn't contain IdentityName key"
										);
							}
						}
					}
				}
			} catch(Exception e) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
			}
			if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this,methodName);
			}
		}
	}

	/**
	 * Caches the MBean server and ObjectName of the IdentityManager MBean; getInstance keeps an
	 * instance only when both were found.
	 */
	private static class IdentityManagerTraits {
		private MBeanServer imMBeanServer = null;
		private ObjectName imObjectName = null;

		private static IdentityManagerTraits imTraits = null;

		protected IdentityManagerTraits() {
			super();

			final String methodName = "IdentityManagerTraits()";
			if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
			}

			try {
				// Any failure here, including from MBeanManager, is logged and leaves the fields
				// null, which getInstance treats as not found.
				imMBeanServer = MBeanManager.getInstance().getMBeanServer();

				TRC_LOGGER.log(LogLevel.INFO,
						this,
						methodName,
				"MBeanServer: " + imMBeanServer );
				
				// ObjectName keys are case-sensitive, so two patterns are tried: lowercase name
				// and type first, then capitalized Name and Type. The wildcards accept any domain
				// and any extra keys.
				ObjectName onIdenMgrMBeanJMX = 
					new ObjectName( "*:name=IdentityManager,type=ITCAMToolkit,*");

				ObjectName onIdenMgrMBeanNonJMX = 
					new ObjectName( "*:Name=IdentityManager,Type=ITCAMToolkit,*");

				Set ons = null;


				// queryMBeans is tried only when queryNames throws UnsupportedOperationException,
				// and in each case the second pattern is used only when the first finds nothing.
				try {
					ons = imMBeanServer.queryNames( onIdenMgrMBeanJMX, null );
					if (ons == null || ons.size() == 0)
						ons = imMBeanServer.queryNames( onIdenMgrMBeanNonJMX, null );
				} catch( UnsupportedOperationException ex ) {
					ons = imMBeanServer.queryMBeans( onIdenMgrMBeanJMX, null );
					if (ons == null || ons.size() == 0)
						ons = imMBeanServer.queryMBeans( onIdenMgrMBeanNonJMX, null );
				} 

				TRC_LOGGER.log(LogLevel.INFO,
						this,
						methodName,
				"IdentityManagers: " + ons);

				if (ons != null && ons.size()> 0){
					Iterator i = ons.iterator();
					// With several matches, the first element of the returned set is taken, so
					// which one is chosen depends on the set's iteration order.
					imObjectName = (ObjectName) i.next();
				}

				TRC_LOGGER.log(LogLevel.INFO,
						this,
						methodName,
				"IdentityManager's MBeanServer: " + imMBeanServer + " ObjectName: " + imObjectName);

			} catch(Exception e) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
			}

			if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
			}
		}

		/**
		 * Synchronized on the class, so concurrent first calls cannot build two instances at once.
		 */
		public static synchronized IdentityManagerTraits getInstance() {
			final String METHOD = "getInstance()"; 
			final String CLASS = IdentityManagerTraits.class.getName();

			if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.entry(LogLevel.DEBUG_MIN, CLASS, METHOD);
			}

			// A failed lookup is not cached: imTraits is reset to null, so each later call builds
			// a new instance and queries the MBean server again until one succeeds.
			if(imTraits == null) {
				synchronized (IdentityManagerTraits.class) {
					if(imTraits == null) {
						imTraits = new IdentityManagerTraits();

						// A missing server is checked before a missing name, so the logged reason
						// names the first absent part.
						if(imTraits.getMBeanServer() == null) {
							imTraits = null;
							TRC_LOGGER.log(LogLevel.ERROR,
									CLASS,
									METHOD,
							"Identity Manager was not found (imTraits.getMBeanServer() == null)");
						}
						else if(imTraits.getObjectName() == null) {
							imTraits = null;
							TRC_LOGGER.log(LogLevel.ERROR,
									CLASS,
									METHOD,
							"Identity Manager was not found (imTraits.getObjectName() == null)");
						}
						else {
							TRC_LOGGER.log(LogLevel.INFO,
									CLASS,
									METHOD,
							"IdentityManagerTraits was successfully created");
						}
					} //sync block
				}
			}

			if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MIN, CLASS, METHOD, imTraits);
			}
			return imTraits;
		}

		public MBeanServer getMBeanServer() {
			return imMBeanServer;
		}

		public ObjectName getObjectName() {
			return imObjectName;
		}
		
	}//IdentityManagerTraits

	/**
	 * Ignores every notification; the arguments are not read.
	 */
	public void notify(int notification, Object[] newVal, Object[] oldVal) {
	}

}
