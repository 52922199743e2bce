/*
 * Holds a snapshot of a data collector's configuration and runtime state as independent fields,
 * each written by its own setter and read back by its getter, with no checking or linkage between
 * fields. Callers may fill fields in any order; until set, numbers read as 0, flags as false and
 * references as null. toString turns most fields into a multi-line report at call time, maps the
 * stored platform code to a name through getProbePlatform, and adds a release line only when a
 * VersionInfo has been attached. No method locks or copies anything; each setter simply replaces
 * one or two fields.
 */
package com.welnomex.probe;

import java.util.Date;

/**
 * Encapsulates various components of the data collectors current state.
 */
public class ProbeInfo implements ProbeInfoIntf {
    public static final String COPYRIGHT = "Licensed Materials - Property of Exemplar\n\n" +
                                           "5724-L62\n\n" +
                                           "(C) Copyright Exemplar Corp. 2004, 2006 All Rights Reserved.\n\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" + 
                                           "disclosure restricted by GSA ADP Schedule Contract with Exemplar Corp.\n" +
                                           "\n@(#)48 1.3.2.7 ppe.probe/src/java/com/welnomex/probe/ProbeInfo.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:22:14\n\n";

    /**
     * Optional; while it is null, toString leaves out the whole version section.
     */
    private VersionInfo versionInfo;
    private String PROBE_CONFIG;          // Full pathname of the dc's properties file
    private String PROBE_ID;              // Full pathname of the id file
    private String libraryName;           // Full pathname of the dc library
    private String welnomexHome;            // Full pathname of the home directory
    private int probeLevel;             // Mod level of the native dc
    /**
     * Written by setControllerStartTime and printed by toString as "Start Time"; probeStartTime is
     * a separate field with its own accessors.
     */
    private Date startTime;             // Start time of the dc
    
    private String commandAgentID;        // Component Id of the command agent
    private int commandAgentRMIPort;    // RMI port of the command agent
    /**
     * Kept as raw text exactly as given; nothing here parses it or checks commandAgentRMIPort
     * against it, and toString does not print it.
     */
    private String commandAgentRMIPortRange;
    private String controllerID;          // Component Id of the controller
    private int controllerRMIPort;      // RMI port of the controller
    /**
     * Like the command agent range, stored verbatim, never compared with controllerRMIPort and
     * left out of the report.
     */
    private String controllerRMIPortRange;
    
    private int classHashSize;          // Number of entries in the native class hash
    private int methodHashSize;         // Number of entries in the native method hash
    private int publishFrequency;       // Native publishing frequency
    private int eventQueueSizeLimit;    // The size limit of the native dc's event queue
    private int eventPacketSize;        // The size of the native dc's event packet
    private long psRetryFrequency;      // Native PS retry frequency
    private int wakeupQueueLength;      // The length of the native dc's wakeup queue

    private boolean oracleDriver;         // true if the Oracle driver is installed
    private boolean db2Driver;            // true if the DB2 driver is installed
    private int numberOfCPUs;           // number of processors on this box
    private int numberOnline;           // number online
    private int cpuSpeed;               // processor speed
    private String cpuType;               // processor type
    /**
     * A long, so byte counts above Integer.MAX_VALUE still fit; no unit conversion is done here
     * and toString prints the raw number.
     */
    private long totalMemory;           // total memory on the box
    private int processId;              // Process ID of the JVM
    
    private String appServerName;         // Name of the application server 
    private String adminServerName;       // Name of the admin server 
    private String appServerProductName;          // Name of the application server product
    private String appServerProductVersion;       // Version of the application server product
    private String appServerProductEdition;       // Edition of the application server product

    private	boolean commandAgent;		// true means the command agent is alive
    private	boolean eventAgent;			// true means the event agent is alive

    /**
     * Both lists change only together, through setIncludeExcludeList.
     */
    private String include_list;          // Include list of classes and/or methods for instrumentation.
    private String exclude_list;          // Exclude list of classes and/or methods for instrumentation.
    private Date probeStartTime;        // Start time of the probe.
    private boolean probe_enabled;        // True if the probe is enabled for measurement.
    private String kernel_codebase;       // The codebase used by the probe to connect to the kernel.
    private String kernel;                // The name of the kernel the data collector is connected to.
    private String policy_file;           // Name of the policy file to use.
    /**
     * The int default is 0, so an instance whose platform was never set reports "Z/OS" from
     * getProbePlatform rather than null.
     */
    private int platform;               // Platform code, mapped to a name by getProbePlatform()
    /**
     * Neither this address nor probe_configured appears in the toString report.
     */
    private String probeip;               // IP address of the probe
    private boolean probe_configured;     // True if the probe is configured
    
    /**
     * Stores the reference as given; null is accepted and later shows as "null" in toString, as
     * with every String and Date setter here.
     */
    public final void setProbeConfigFileName(String filename) {
        PROBE_CONFIG = filename;
    }
    
    public final String getProbeConfigFileName() {
        return PROBE_CONFIG;
    }

    public final void setProbeIdFileName(String filename) {
        PROBE_ID = filename;
    }
    
    public final String getProbeIdFileName() {
        return PROBE_ID;
    }

    public final void setProbeLibraryName(String name) {
        libraryName = name;
    }
    
    public final String getProbeLibraryName() {
        return libraryName;
    }

    public final void setWelnomexHome(String name) {
        welnomexHome = name;
    }
    
    public final String getWelnomexHome() {
        return welnomexHome;
    }

    public final void setProbeLevel(int level) {
        probeLevel = level;
    }

    public final int getProbeLevel() {
        return probeLevel;
    }

    /**
     * Writes startTime, the value toString labels "Start Time"; it does not touch probeStartTime.
     */
    public final void setControllerStartTime(Date time) {
        startTime = time;
    }

    public final Date getControllerStartTime() {
        return startTime;
    }

    public final void setCommandAgentId(String ID) {
        commandAgentID = ID;
    }
    
    public final String getCommandAgentId() {
        return commandAgentID;
    }

    /**
     * No range check is made, so any int, including negatives, is stored; before the first call
     * the getter returns 0.
     */
    public final void setCommandAgentPort(int port) {
        commandAgentRMIPort = port;
    }
    
    public final int getCommandAgentPort() {
        return commandAgentRMIPort;
    }

    /**
     * Stored verbatim with no parsing; a malformed range is only noticed by whatever code reads it
     * back.
     */
    public final void setCommandAgentPortRange(String ranges) {
        commandAgentRMIPortRange = ranges;
    }

    public final String getCommandAgentPortRange() {
        return commandAgentRMIPortRange;
    }

    public final void setControllerId(String ID) {
        controllerID = ID;
    }
    
    public final String getControllerId() {
        return controllerID;
    }

    public final void setControllerPort(int port) {
        controllerRMIPort = port;
    }
    
    public final int getControllerPort() {
        return controllerRMIPort;
    }

    public final void setControllerPortRange(String ranges) {
        controllerRMIPortRange = ranges;
    }

    public final String getControllerPortRange() {
        return controllerRMIPortRange;
    }

    public final void setClassHashSize(int size) {
        classHashSize = size;
    }
    
    public final int getClassHashSize() {
        return classHashSize;
    }

    public final void setMethodHashSize(int size) {
        methodHashSize = size;
    }
    
    public final int getMethodHashSize() {
        return methodHashSize;
    }

    public final void setPublishFrequency(int freq) {
        publishFrequency = freq;
    }
    
    public final int getPublishFrequency() {
        return publishFrequency;
    }

    public final void setEventQueueSizeLimit(int limit) {
        eventQueueSizeLimit = limit;
    }
    
    public final int getEventQueueSizeLimit() {
        return eventQueueSizeLimit;
    }

    public final void setEventPacketSize(int size) {
        eventPacketSize = size;
    }
    
    public final int getEventPacketSize() {
        return eventPacketSize;
    }

    public final void setPsRetryFrequency(long freq) {
        psRetryFrequency = freq;
    }
    
    public final long getPsRetryFrequency() {
        return psRetryFrequency;
    }

    public final void setWakeupQueueLength(int len) {
        wakeupQueueLength = len;
    }
    
    public final int getWakeupQueueLength() {
        return wakeupQueueLength;
    }

    public final void setOracleDriver(boolean installed) {
        oracleDriver = installed;
    }
    
    /**
     * toString reads this flag and prints "Oracle Driver is not installed" while it is false,
     * which is also its state before any setter call.
     */
    public final boolean isOracleDriverInstalled() {
        return oracleDriver;
    }

    public final void setDB2Driver(boolean installed) {
        db2Driver = installed;
    }
    
    public final boolean isDB2DriverInstalled() {
        return db2Driver;
    }

    public final void setNumberOfCpu(int num) {
        numberOfCPUs = num;
    }
    
    public final int getNumberOfCpu() {
        return numberOfCPUs;
    }

    public final void setNumberOfCpuOnline(int num) {
        numberOnline = num;
    }
    
    public final int getNumberOfCpuOnline() {
        return numberOnline;
    }

    public final void setCpuSpeed(int speed) {
        cpuSpeed = speed;
    }
    
    public final int getCpuSpeed() {
        return cpuSpeed;
    }

    public final void setCpuType(String type) {
        cpuType = type;
    }
    
    public final String getCpuType() {
        return cpuType;
    }

    public final void setTotalMemory(long mem) {
        totalMemory = mem;
    }
    
    public final long getTotalMemory() {
        return totalMemory;
    }

    public final void setProcessId(int id) {
        processId = id;
    }
    
    public final int getProcessId() {
        return processId;
    }
    
    public final void setServerName(String name) {
        appServerName = name;
    }
    
    public final String getServerName() {
        return appServerName;
    }
    
    public final void setAdminServerName(String name) {
        adminServerName = name;
    }
    
    public final String getAdminServerName() {
        return adminServerName;
    }
    
    public final void setProductName(String name) {
        appServerProductName = name;
    }

    public final String getProductName() {
        return appServerProductName;
    }
    
    public final void setProductVersion(String version) {
        appServerProductVersion = version;
    }

    public final String getProductVersion() {
        return appServerProductVersion;
    }
    
    public final void setProductEdition(String edition) {
        appServerProductEdition = edition;
    }

    public final String getProductEdition() {
        return appServerProductEdition;
    }
    
    /**
     * Reported by toString as "Command Agent is alive" or "Command Agent is not alive"; the flag
     * is only as current as the last call to this setter.
     */
    public final void setCommandAgentAlive( boolean alive ) {
	    commandAgent = alive;
    }

    public final boolean isCommandAgentAlive() {
	    return commandAgent;
    }
    
    public final void setEventAgentAlive( boolean alive ) {
	    eventAgent = alive;
    }

    public final boolean isEventAgentAlive() {
	    return eventAgent;
    }

    /**
     * Replaces both lists in one call, so passing null for one argument clears that list while
     * setting the other; there is no way to change only one list.
     */
    public final void setIncludeExcludeList(String includeList, String excludeList) {
        include_list = includeList;
        exclude_list = excludeList;
    }
    
    public final String getIncludeList() {
        return include_list;
    }
    
    public final String getExcludeList() {
        return exclude_list;
    }
    
    /**
     * The parameter name hides the startTime field inside this method, so the assignment goes to
     * probeStartTime and the controller start time stays unchanged.
     */
    public final void setProbeStartTime(Date startTime) {
        probeStartTime = startTime;
    }

    public final Date getProbeStartTime() {
        return probeStartTime;
    }
    
    public final void setProbeEnabled(boolean enabled) {
        probe_enabled = enabled;
    }
    
    public final boolean isProbeEnabled() {
        return probe_enabled;
    }
    
    public final void setKernelCodeBase(String codebase) {
        kernel_codebase = codebase;
    }
    
    public final String getKernelCodeBase() {
        return kernel_codebase;
    }
    
    /**
     * The this. prefix is needed because the parameter has the same name as the field; without it
     * the assignment would only change the parameter.
     */
    public final void setConnectedKernel(String kernel) {
        this.kernel = kernel;
    }
    
    public final String getConnectedKernel() {
        return kernel;
    }
    
    public final void setSecurityPolicyFileLocation(String fileLoc) {
        policy_file = fileLoc;
    }
    
    public final String getSecurityPolicyFileLocation() {
        return policy_file;
    }
    
    /**
     * Any int is accepted; codes outside 0 to 9 are not rejected here but make getProbePlatform
     * return null.
     */
    public final void setProbePlatform(int platform) {
        this.platform = platform;
    }
    
    /**
     * Maps the stored code to a fixed name through the switch, for example 3 gives "Linux" and 9
     * gives "x386Linux"; any other value such as -1 or 10 falls to the default branch and yields
     * null.
     */
    public final String getProbePlatform() {
        switch(platform) {
        // Also reached when the platform was never set, because 0 is the int default.
        case 0:
            return "Z/OS";
        case 1:
            return "Windows";
        case 2:
            return "AIX";
        case 3:
            return "Linux";
        case 4:
            return "Sun";
        case 5:
            return "HP-UX";
        case 6:
            return "PPCLINUX";
        case 7:
            return "OS/400";
        case 8:
            return "ZLinux";
        case 9:
            return "x386Linux";
        default:
            return null;
        }
    }
    
    public final void setProbeIPAddress(String ip) {
        probeip = ip;
    }

    public final String getProbeIPAddress() {
        return probeip;
    }
    
    public final void setProbeConfigured(boolean configured) {
        probe_configured = configured;
    }
    
    public final boolean isProbeConfigured() {
        return probe_configured;
    }
    
    /**
     * Prints this data collector's current state.
     */
    public String toString() {
        // StringBuffer.append writes a null reference as the text "null", so unset strings and
        // dates show that way instead of throwing.
        StringBuffer sb = new StringBuffer();
        
        // The header carries the time of this call, not a stored time, so two reports of the same
        // unchanged state differ in their first line.
        sb.append("Current Data Collector State ");
        sb.append(new Date());
        sb.append("\n");

        sb.append("Properties Filename = ");
        sb.append(PROBE_CONFIG);
        sb.append("\n");
        sb.append("ID Filename = ");
        sb.append(PROBE_ID);
        sb.append("\n");
        sb.append("Library Name = ");
        sb.append(libraryName);
        sb.append("\n");
        sb.append("Acme Home = ");
        sb.append(welnomexHome);
        sb.append("\n");
        sb.append("MOD Level = ");
        sb.append(probeLevel);
        sb.append("\n");
        sb.append("Start Time = ");
        sb.append(startTime);
        sb.append("\n");

        sb.append("Command Agent Component Id = ");
        sb.append(commandAgentID);
        sb.append("\n");
        sb.append("Command Agent RMI Port = ");
        // Ports are printed as plain numbers; an unset port shows as 0.
        sb.append(commandAgentRMIPort);
        sb.append("\n");
        sb.append("Controller Component Id = ");
        sb.append(controllerID);
        sb.append("\n");
        sb.append("Controller RMI Port = ");
        sb.append(controllerRMIPort);
        sb.append("\n");

        sb.append("Native Class Hash Size = ");
        sb.append(classHashSize);
        sb.append("\n");
        sb.append("Native Method Hash Size = ");
        sb.append(methodHashSize);
        sb.append("\n");
        sb.append("Native Publishing Frequency = ");
        sb.append(publishFrequency);
        sb.append("\n");
        sb.append("Native Event Queue Size Limit = ");
        sb.append(eventQueueSizeLimit);
        sb.append("\n");
        sb.append("Native Event Packet Size = ");
        sb.append(eventPacketSize);
        sb.append("\n");
        sb.append("Native PS Retry Frequency = ");
        sb.append(psRetryFrequency);
        sb.append("\n");
        sb.append("Native Wakeup Queue Length = ");
        sb.append(wakeupQueueLength);
        sb.append("\n");

        // Each boolean is read through its is-method, and "not " is inserted before the fixed
        // suffix when it is false, giving for example "Oracle Driver is not installed".
        sb.append("Oracle Driver is ");
        if (!isOracleDriverInstalled())
            sb.append("not ");
        sb.append("installed\n");
        sb.append("DB2 Driver is ");
        if (!isDB2DriverInstalled())
            sb.append("not ");
        sb.append("installed\n");
        sb.append("Number of Processors = ");
        sb.append(numberOfCPUs);
        sb.append("\n");
        sb.append("Number of Processors Online = ");
        sb.append(numberOnline);
        sb.append("\n");
        sb.append("Processor Speed = ");
        sb.append(cpuSpeed);
        sb.append("\n");
        sb.append("Processor Type = ");
        sb.append(cpuType);
        sb.append("\n");
        sb.append("Total Memory = ");
        sb.append(totalMemory);
        sb.append("\n");
        sb.append("Process Id = ");
        sb.append(processId);
        sb.append("\n");

        sb.append("Application Server Name = ");
        sb.append(appServerName);
        sb.append("\n");
        sb.append("Admin Server Name = ");
        sb.append(adminServerName);
        sb.append("\n");
        sb.append("Application Server Product Name = ");
        sb.append(appServerProductName);
        sb.append("\n");
        sb.append("Application Server Product Version = ");
        sb.append(appServerProductVersion);
        sb.append("\n");
        sb.append("Application Server Product Edition = ");
        sb.append(appServerProductEdition);
        sb.append("\n");
	    sb.append("Command Agent is ");
	    if (!isCommandAgentAlive())
	        sb.append("not ");
	    sb.append("alive\n");
	    sb.append("Event Agent is ");
	    if (!isEventAgentAlive())
	        sb.append("not ");
	    sb.append("alive\n");
	    
	    sb.append("Include List = ");
	    sb.append(include_list);
	    sb.append("\n");
	    sb.append("Exclude List = ");
	    sb.append(exclude_list);
	    sb.append("\n");
	    sb.append("Probe Start Time = ");
	    sb.append(probeStartTime);
	    sb.append("\n");
	    sb.append("Probe is ");
	    // Same pattern as the driver and agent flags, written with braces; a false flag yields
	    // "Probe is not enabled".
	    if (!isProbeEnabled()) {
	    	sb.append("not ");
	    }
	    sb.append("enabled\n");
	    sb.append("Kernel Codebase = ");
	    sb.append(kernel_codebase);
	    sb.append("\n");
	    sb.append("Connected Kernel = ");
	    sb.append(kernel);
	    sb.append("\n");
	    sb.append("Policy File = ");
	    sb.append(policy_file);
	    sb.append("\n");
	    sb.append("Platform = ");
	    // Goes through getProbePlatform so the report shows a name; a code outside 0 to 9 prints
	    // as "Platform = null".
	    sb.append(getProbePlatform());
	    sb.append("\n");
	    
	    // The version section is written only when versionInfo has been set; its Release line is
	    // whatever getReleaseVersion returns.
	    if(versionInfo!=null)
	    {
	    	sb.append("Version Info = \n");
	    	sb.append("  Release = ");
	    	sb.append(versionInfo.getReleaseVersion());
	    	sb.append("\n");
	    }
	    
        // Builds a new string on each call and changes no field of the instance.
        return sb.toString();
    }

	/**
	 * @return the versionInfo
	 */
	public VersionInfo getVersionInfo() {
		// Returns the stored reference itself, which is null until setVersionInfo is called.
		return versionInfo;
	}

	/**
	 * @param versionInfo the versionInfo to set
	 */
	public void setVersionInfo(VersionInfo versionInfo) {
		// Passing null here removes the version section from later toString output.
		this.versionInfo = versionInfo;
	}
}
