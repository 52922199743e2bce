/*
 * Declares a serializable bean of setter and getter pairs that describe the data collector: its
 * files, ids and ports, the monitoring level, the host and JVM, the server product and whether its
 * agents are alive. ProbeSystem.getProbeInfo calls these setters on a new ProbeInfo, with values
 * from system properties, the JVM's management beans and the AppServer.
 */
package com.welnomex.probe;

import java.io.Serializable;
import java.util.Date;

/**
 * The data collector's current state, as returned by the probe controller's dumpState().
 */
public interface ProbeInfoIntf extends Serializable {

	public void setProbeConfigFileName(String filename);
	public String getProbeConfigFileName();

	public void setProbeIdFileName(String filename);
	public String getProbeIdFileName();

	/**
	 * Filled with the library of the JVM's -agentpath argument without any options after '=', or
	 * null when there is no such argument.
	 */
	public void setProbeLibraryName(String name);
	public String getProbeLibraryName();

	public void setWelnomexHome(String name);
	public String getWelnomexHome();

	/**
	 * Filled with the MOD level in the 100x form, such as 1002, not with the 1-3 probe level.
	 */
	public void setProbeLevel(int level);
	public int getProbeLevel();

	public void setControllerStartTime(Date time);
	public Date getControllerStartTime();

	public void setCommandAgentId(String ID);
	public String getCommandAgentId();

	public void setCommandAgentPort(int port);
	public int getCommandAgentPort();

	/**
	 * Port ranges keep the property text, "n" or "n-m". The ports stay -1 until ProbeSystem
	 * records a bound port.
	 */
	public void setCommandAgentPortRange(String ranges);
	public String getCommandAgentPortRange();

	public void setControllerId(String ID);
	public String getControllerId();

	public void setControllerPort(int port);
	public int getControllerPort();

	public void setControllerPortRange(String ranges);
	public String getControllerPortRange();

	public void setClassHashSize(int size);
	public int getClassHashSize();

	public void setMethodHashSize(int size);
	public int getMethodHashSize();

	public void setPublishFrequency(int freq);
	public int getPublishFrequency();

	public void setEventQueueSizeLimit(int limit);
	public int getEventQueueSizeLimit();

	public void setEventPacketSize(int size);
	public int getEventPacketSize();

	public void setPsRetryFrequency(long freq);
	public long getPsRetryFrequency();

	public void setWakeupQueueLength(int len);
	public int getWakeupQueueLength();

	/**
	 * True when ProbeSystem's class loader can load the driver class without initializing it.
	 */
	public void setOracleDriver(boolean installed);
	public boolean isOracleDriverInstalled();

	public void setDB2Driver(boolean installed);
	public boolean isDB2DriverInstalled();

	public void setNumberOfCpu(int num);
	public int getNumberOfCpu();

	/**
	 * Both counts are filled from availableProcessors, so they are equal.
	 */
	public void setNumberOfCpuOnline(int num);
	public int getNumberOfCpuOnline();

	public void setCpuSpeed(int speed);
	public int getCpuSpeed();

	public void setCpuType(String type);
	public String getCpuType();

	/**
	 * Bytes of physical memory, left unset when the platform bean lacks the com.sun extension.
	 */
	public void setTotalMemory(long mem);
	public long getTotalMemory();

	/**
	 * The process id is narrowed from long to int.
	 */
	public void setProcessId(int id);
	public int getProcessId();

	public void setServerName(String name);
	public String getServerName();

	public void setAdminServerName(String name);
	public String getAdminServerName();

	public void setProductName(String name);
	public String getProductName();

	public void setProductVersion(String version);
	public String getProductVersion();

	public void setProductEdition(String edition);
	public String getProductEdition();

	public void setCommandAgentAlive(boolean alive);
	public boolean isCommandAgentAlive();

	public void setEventAgentAlive(boolean alive);
	public boolean isEventAgentAlive();

	/**
	 * A single setter fills both lists, which are read back through two separate getters.
	 */
	public void setIncludeExcludeList(String includeList, String excludeList);
	public String getIncludeList();
	public String getExcludeList();

	public void setProbeStartTime(Date startTime);
	public Date getProbeStartTime();

	public void setProbeEnabled(boolean enabled);
	public boolean isProbeEnabled();

	public void setKernelCodeBase(String codebase);
	public String getKernelCodeBase();

	public void setConnectedKernel(String kernel);
	public String getConnectedKernel();

	public void setSecurityPolicyFileLocation(String fileLoc);
	public String getSecurityPolicyFileLocation();

	/**
	 * Takes the numeric code from ProbeSystem.getPlatformType, for example 1 for Windows, but the
	 * getter returns a String.
	 */
	public void setProbePlatform(int platform);
	public String getProbePlatform();

	/**
	 * Filled by resolving java.rmi.server.hostname or the local host name, and left unset when
	 * that fails.
	 */
	public void setProbeIPAddress(String ip);
	public String getProbeIPAddress();

	public void setProbeConfigured(boolean configured);
	public boolean isProbeConfigured();

	public VersionInfo getVersionInfo();
	public void setVersionInfo(VersionInfo versionInfo);
}
