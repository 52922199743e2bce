package com.welnomex.probe;

import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.RemoteFile;
import com.ibm.tivoli.itcam.dc.IDCService;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXEngine;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXService;

import java.util.ArrayList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * The managed application server as the data collector sees it (AppServerBaseImpl and
 * the server specific implementations named by itcam61.managed.system.appserver.impl).
 */
public interface AppServer {

	/**
	 * Loads the server's plug-ins (AppServerLite, DC services, request mapper, MonitoringFacade).
	 */
	public void initialize();

	public JMXService getJMXService();

	public String getAdminServerName();

	public String getAppServerName();

	public String getAppServerPlatform();

	public String getClusterName();

	public String getUserId(HttpServletRequest req);

	public int getAdminServerPort();

	public AppServerInfo getAppServerInfo();

	public String getProductName();

	public String getProductVersion();

	public String getProductEdition();

	public String getStartupDirectory();

	public ArrayList getTransports();

	public ArrayList getRootBinaries(int depth);

	public RemoteFile getRemoteFile(String filename, int depth);

	public RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5);

	public String getAppInstallRoot();

	public Set getServerConfigInfo();

	public void dumpInfo();

	public int getNumberOfEARs();

	public int getNumberOfServlets();

	public int getNumberOfEJBs();

	public int getNumberOfConnectionPools();

	public Object[] getDataSources();

	/**
	 * @param isLevelChange true when a monitoring level change needs the server to stop
	 */
	public void stopServer(boolean isLevelChange);

	public void setProbeEnabled(boolean flag);

	public PerfSummary getPerfSummary(boolean populate);

	public PerfSnapshot getPerfSnapshot();

	public MonitoringFacade getMonitoringFacade();

	/**
	 * @return the DC service plug-ins (itcam61.dc.service.*); a slot is null when its class failed to load
	 */
	public IDCService[] getDCServices();

	public Set getJMXData(String categories) throws Exception;

	public Set getMBeanCategories() throws Exception;

	public Set getCustomCategories() throws Exception;

	public Set getIdentityInfo();

	public Set getFilesInfo(String dirName);

	/**
	 * The command agent has started.
	 */
	public void caStarted();

	/**
	 * The command agent is stopping.
	 */
	public void caStopping();

	public void registerTurboListeners();

	public void deregisterTurboListeners();

	public JMXEngine getJMXEngineRef();

	/**
	 * A data collector notification (DCConstants.NOTIFICATION_*) with the new and the old values.
	 */
	public void notify(int notification, Object[] newVal, Object[] oldVal);
}
