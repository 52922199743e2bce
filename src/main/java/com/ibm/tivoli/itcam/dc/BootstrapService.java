/*
 * Bootstraps the data collector. The constructor copies an application-server-specific properties
 * file into JVM system properties and records itself as the shared instance. initialize then
 * creates the AppServer object, either from a class named by a system property, which that file
 * can supply, or as the base implementation. start hands that object to ProbeSystem and launches
 * the probe controller, and stop shuts the controller down. Calls must come in the order
 * constructor, initialize, start, because start returns false while no AppServer object exists.
 */
package com.ibm.tivoli.itcam.dc;

import com.welnomex.probe.AppServer;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.dc.util.FileLocator;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.DirectorySearcher;
import com.ibm.tivoli.itcam.toolkit.ai.management.IAppEnvironmentInitializer;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * Bootstrap service for the data collector
 *
 */
public class BootstrapService implements IAppEnvironmentInitializer {

	public static final String COPYRIGHT = 
	 "Licensed Materials - Property of IBM\n" +
	 "\n" +
	 "5724-L62\n" +
	 "\n" +
	 "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n" +
	 "\n" +
	 "US Government Users Restricted Rights - " +
	 "Use, duplication or\n" +
	 "disclosure restricted by GSA ADP Schedule " +
	 "Contract with IBM Corp.\n" +
	 "\n" +
	 "@(#)25 1.6 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/BootstrapService.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/3/07 06:08:14\n" +
	 "\n";
	 
	// Trace component 
	private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
	
	// The trace logger
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
	
	// Singleton reference
	private static BootstrapService bootService = null;
	// The (application server specific) managed system object.
	private AppServer managedSystem = null;
	
	// Whether the service was initialized
	private boolean isInitialized = false;
	
	// Whether the service was started
	private boolean isStarted = false;

	// value of os.name var
	private String os_name;

	/**
	 * Constructor 
	 *
	 */
	public BootstrapService() {
		
		String methodName = "BootstrapService()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		os_name = System.getProperty("os.name");
		
		//load the platform DC config file into system properties
		loadConfig();

		//set static instance to this object
		bootService = this;
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}
	
	/**
	 * Retrieves the singleton instance
	 * 
	 * @return the singleton instance
	 */
	public static BootstrapService getInstance() {
		String methodName = "getInstance()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, "BootstrapService", methodName);
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, "BootstrapService", methodName);
		}
		// Returns whichever instance was constructed last; this is null until a constructor has
		// run, and each new construction replaces it.
		return bootService;
	}
	
	/**
	 * Initializes the bootstrap service
	 *
	 */
	public void initialize(HashMap args) {
		
		String methodName = "initialize(HashMap args)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		
		// A repeated call returns at once without reading the property again, so the first
		// AppServer object is kept even if the property later changes.
		if (isInitialized) {
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
			}
			return;
		}
		
		String managedSystemImplClassName = null;
		
		// This is read after the constructor's loadConfig has run, so an entry in the dc_config
		// file can select the implementation class.
		managedSystemImplClassName = System.getProperty("itcam61.managed.system.appserver.impl");
		
		if (managedSystemImplClassName != null) {
			TRC_LOGGER.log(LogLevel.INFO, this, methodName, "AppServer implementation class name: "+managedSystemImplClassName);
			
			try {
				// The named class must be loadable here, have an accessible no-argument
				// constructor and implement AppServer; a ClassCastException from the cast is not
				// among the caught exceptions and propagates to the caller.
				Class managedSystemImplClass = Class.forName(managedSystemImplClassName);
				managedSystem = (AppServer)managedSystemImplClass.newInstance();
				
				TRC_LOGGER.log(LogLevel.INFO, this, methodName, "AppServer implementation class was created");
				
			} catch (ClassNotFoundException cnfe) {
				// On any of these caught failures managedSystem stays null, but isInitialized is
				// still set below, so later initialize calls do nothing and start keeps returning
				// false.
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, cnfe);
			} catch (InstantiationException ie) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, ie);
			} catch (IllegalAccessException iae) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, iae);
			}
		} else {			
			//Default to the base impl
			managedSystem = new AppServerBaseImpl();			
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			// The traced value is the flag before it is set, so a first pass reports false.
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Boolean(isInitialized));
		}
		
		//Only do this the first time
		isInitialized = true;
		
		
	}

	public boolean start() {
		String methodName = "start()";
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		
		// Catches start being called before initialize, or after initialize failed to create the
		// AppServer object.
		if (managedSystem == null) {
			
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
			}
			
			return false;
		}
			
		// A repeated start reports success without initializing ProbeSystem a second time.
		if (isStarted) {
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
			}
			return true;
		}
		
		// If ProbeSystem refuses the AppServer object, isStarted stays false, so a later start
		// call tries again.
		if (!ProbeSystem.initialize(managedSystem)) {
			
			TRC_LOGGER.log(LogLevel.INFO, this, methodName , "Could not initialize the ProbeSystem");
			
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
			}
			return false;
		}
		
		ProbeSystem.startProbeController();
		
		isStarted  = true;
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Boolean(true));
		}
		return true;
	}

	public boolean stop() {
		
		String methodName = " stop()";
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		
        // Exceptions from either call are only logged, so stop always returns true and clears
        // isStarted; a following start will run ProbeSystem.initialize again.
        try {                      
            ProbeSystem.stopProbeController();
            ProbeUtils.notifyCustomServiceStop();
            
        } catch (Exception e) {
        	TRC_LOGGER.exception(LogLevel.ERROR, this, "shutdown", e);
        }
		
		isStarted = false;
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Boolean(true));
		}
		return true;
	}

	 /**
     * loadConfig 
     * 
     * This method loads configuration data from Data Collector Configuration file. 
     * Since difference application server platorms may have different DC configuration 
     * files, we will pick up the right one for each case.
     *
     */
	private void loadConfig() {

		String methodName = "loadConfig()";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		// If this property is unset, StringBuffer.append writes the text "null", so the lookup is
		// for dc_config_null.properties. A platform value of "abc" gives dc_config_abc.properties.
		String appServerPlatform = System.getProperty("appserver.platform");

		if (TRC_LOGGER.isLogging(LogLevel.INFO)) {
			TRC_LOGGER.entry(LogLevel.INFO, this, methodName, "Application server platform is: " + appServerPlatform);
		}

		//set the DC config file base on the platform of application server
		String dcConfigFileName = new StringBuffer().append("dc_config_")
				.append(appServerPlatform).append(".properties").toString();

		if (TRC_LOGGER.isLogging(LogLevel.INFO)) {
			TRC_LOGGER.entry(LogLevel.INFO, this, methodName, "DC config file name is: " + dcConfigFileName);
		}

		//find out where the dc config file is
		String dcConfigFile = FileLocator.locateFileAtRuntimeDir(dcConfigFileName);

		//if file is found
		if (dcConfigFile != null) {

			TRC_LOGGER.log(LogLevel.INFO, this, methodName, "dc_config file used: "
							+ dcConfigFile);

			InputStream istream = null;

			try {

				// The stream is also closed in the finally block. That covers the path where
				// loading throws, and a second close on a FileInputStream has no effect.
				istream = new FileInputStream(dcConfigFile);

				Properties props = DirectorySearcher.loadPropsFromFile(istream);

				istream.close();

				TRC_LOGGER.log(LogLevel.INFO, this, methodName,
						"loaded dc_config properties:" + props.toString());

				Enumeration propNames = props.propertyNames();

				// Each entry overwrites any system property of the same name, so values from the
				// file take precedence over ones set on the command line.
				while (propNames.hasMoreElements()) {

					String name = (String) propNames.nextElement();

					//here is where the properties are loaded into system properties
					System.setProperty(name, props.getProperty(name));

				}

				Properties sysProps = System.getProperties();

				TRC_LOGGER.log(LogLevel.INFO, this, methodName,
						"System properties: " + sysProps.toString());

			} catch (Exception ex) {

				// Any failure is only logged. Properties already copied before the failure stay
				// set, and construction continues.
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, ex);

			} finally {

				if (istream != null) {
					try {
						istream.close();
					} catch (IOException e) {

						TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
					}
				}
			}

		} else {

			// A missing file is not treated as an error; construction continues with the system
			// properties unchanged.
			TRC_LOGGER.log(LogLevel.INFO, this, methodName,
					"Could not find DC configuration file" + dcConfigFileName);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}
}
