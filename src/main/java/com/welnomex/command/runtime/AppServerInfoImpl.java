/*
 * Holds application-server details as a plain mutable holder: product name, edition, version,
 * startup directory, transport endpoints, and counts of servlets, EJBs, EARs and connection pools.
 * Values arrive through the setters and are read back through the AppServerInfo getters, with
 * nothing validated or derived in between. toString renders every field as a multi-line report and
 * lists each transport as host:port followed by a protocol label.
 */
package com.welnomex.command.runtime;

public class AppServerInfoImpl implements AppServerInfo {
    
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of Example Software\n\n" +
        "5724-L62\n\n"  +
        "(C) Copyright Example Software 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Software.\n\n" +
        "@(#)41 1.6 ppe.probe/src/java/com/welnomex/command/runtime/AppServerInfoImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:21:22\n\n";
        
    private String productName;
    private String productEdition;
    private String productVersion;
    private String startupDirectory;
    private Transport[] transports;
    private int totalServlets;
    private int totalEJBs;
    private int totalEARs;
    /**
     * This field backs setNumberOfConnectionPools, getNumberOfConnectionPools and the
     * numberOfDataPools line of toString.
     */
    private int totalDataPools;
    
    public AppServerInfoImpl() {
    }
    
    public void setProductName(String val) {
        productName = val;
    }

    public void setProductVersion(String val) {
        productVersion = val;
    }
            
    public void setProductEdition(String val) {
        productEdition = val;
    }
            
    public void setStartupDirectory(String val) {
        startupDirectory = val;
    }
            
    /**
     * Keeps the caller's array itself, not a copy, so later changes to its elements show through
     * getTransports and toString.
     */
    public void setTransports(Transport[] val) {
        transports = val;
    }
            
    public void setNumberOfEARs(int val) {
        totalEARs = val;
    }
            
    public void setNumberOfServlets(int val) {
        totalServlets = val;
    }
            
    public void setNumberOfEJBs(int val) {
        totalEJBs = val;
    }
            
    public void setNumberOfConnectionPools(int val) {
        totalDataPools = val;
    }
            
    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getProductEdition() {
        return productEdition;
    }

    public String getStartupDirectory() {
        return startupDirectory;
    }

    public Transport[] getTransports() {
        return transports;
    }

    public int getNumberOfEARs() {
        return totalEARs;
    }

    public int getNumberOfServlets() {
        return totalServlets;
    }

    public int getNumberOfEJBs() {
        return totalEJBs;
    }

    public int getNumberOfConnectionPools() {
        return totalDataPools;
    }

    /**
     * Strings never set print as "null" and counts never set print as 0, since no field is given
     * an initial value.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("AppServerInfo\n");
        sb.append(" productName = " + productName + "\n");
        sb.append(" productEdition = " + productEdition + "\n");
        sb.append(" productVersion = " + productVersion + "\n");
        sb.append(" startupDirectory = " + startupDirectory + "\n");
        // A null array omits the Transports heading entirely, while an empty array prints the
        // heading with no entries. Each element must be non-null, or calling getHostname on it
        // throws NullPointerException.
        if (transports != null) {
            sb.append(" Transports\n");
            for (int i = 0; i < transports.length; i++) {
                sb.append("   " + transports[i].getHostname() + ":" + transports[i].getPort() + " ");
                // Only the two codes below get names, and any other value prints UNKNOWN. For host
                // h, port 9080 and protocol 2002 the line reads "   h:9080 HTTPS".
                switch(transports[i].getProtocol()) {
                    case 2001: // HTTP protocol code
                        sb.append("HTTP");
                        break;
                    case 2002: // HTTPS protocol code
                        sb.append("HTTPS");
                        break;
                    default:
                        sb.append("UNKNOWN");
                        break;
                }
                sb.append("\n");
            }
        }
        sb.append(" numberOfServlets: " + totalServlets + "\n");
        sb.append(" numberOfEJBs: " + totalEJBs + "\n");
        sb.append(" numberOfEARs: " + totalEARs + "\n");
        sb.append(" numberOfDataPools: " + totalDataPools + "\n");
        return sb.toString();
    }
}
