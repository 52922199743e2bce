package com.ibm.tivoli.itcam.dc;

import com.welnomex.command.monitoring.ClusterRuntime;
import com.welnomex.command.monitoring.JMSRuntime;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.ORBData;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.monitoring.ServerRuntime;

import java.util.ArrayList;
import java.util.Set;

public class MonitoringFacadeBaseImpl implements MonitoringFacade {
	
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
	 "@(#)33 1.2 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/MonitoringFacadeBaseImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 11/22/06 11:16:07\n" +
	 "\n";
	
	public MonitoringFacadeBaseImpl() {}

	/**
	 * Creates a ClusterRuntime object representing the information about 
	 * the cluster within which the Application Server is running
	 */
	public ClusterRuntime getClusterRuntime() {
		return null;
	}

	/**
	 * Creates a ServerRuntime object representing the information about
	 * the Application Server that his probe has been deployed to
	 */
	public ServerRuntime getServerRuntime() {
		return null;
	}

	/**
	 * Retrieves the set of application names currently deployed onto the 
	 * application server
	 */
	public Set getApplications() {
		return null;
	}

	/**
	 * Retrieves the list of web application component names that are 
	 * currently deployed onto the server
	 */
	public Set getWebAppComponents() {
		return null;
	}

	/**
	 * Retrieves the list of EJB component names that are currently deployed 
	 * onto the server
	 */
	public Set getEJBComponents() {
		return null;
	}

	/**
	 * Retrieves the list of Java 2 Connector pool names that are currently 
	 * deployed onto the server
	 */
	public Set getConnectorConnectionPools() {
		return null;
	}

	/**
	 * Retrieves the list of Java 2 Connector "JCA" connection names that are 
	 * currently deployed onto the server
	 */
	public Set getConnectorConnections() {
		return null;
	}

	/**
	 * Retrieves the list of execute queue names that are currently deployed 
	 * onto the server
	 */
	public Set getExecuteQueues() {
		return null;
	}

	/**
	 * Retrieves the list of JDBC pool names that are currently deployed 
	 * onto the server
	 */
	public Set getJDBCConnectionPools() {
		return null;
	}

	/**
	 * Retrieves the list of servlet session names that are currently deployed 
	 * onto the server
	 */
	public Set getServletSessions() {
		return null;
	}

	/**
	 * Retrieves the set of JMS JNDI names currently deployed onto the application
	 * server
	 */
	public JMSRuntime getJMSRuntime() {
		return null;
	}

	/**
	 * Retrieves the JTA runtime currently in use within the application server
	 */
	public JTARuntime getJTARuntime() {
		return null;
	}

	/**
	 * Gets the set of JTA runtimes currently in use within the application server
	 */
	public Set getJTARuntimes() {
		return null;
	}

	/**
	 * Retrieves the ORB data
	 */
	public ORBData getORBData() {
		return null;
	}

	/**
	 * Gets a thread dump of all threads in this JVM
	 */
	public String getThreadDump() {
		return null;
	}

	/**
	 * Retrieves the stack trace for a specific thread
	 * 
	 * @param groupName - the name of the thread group
	 * @param threadName - the name of the thread
	 */
	public ArrayList getStackTrace(String groupName, String threadName) {
		return null;
	}

	/**
	 * Retrieves performance summary data
	 * 
	 * @param populateActivity true to return currently executing operation data
	 */
	public PerfSummary getPerfSummary(boolean populateActivity) {
		return null;
	}

	/**
	 * Retrieves the snapshot of all data monitored by the probe system
	 */
	public PerfSnapshot getPerfSnapShot() {
		return null;
	}

	/**
	 * Returns the live HTTP sessions count
	 *
	 * @return live HTTP sessions count
	 */
	public int getLiveHTTPSessionsCount() {
		return -1;
	}

}
