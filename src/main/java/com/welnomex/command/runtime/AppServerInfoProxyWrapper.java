/*
 * Builds an AppServerInfo from an object of any class that exposes the same nine public
 * no-argument getters, reading them through reflection rather than through a shared type. The
 * constructor calls each getter once and copies the results into fields, so the wrapper is a
 * snapshot and later changes on the source object are not seen. Transport entries are wrapped one
 * by one in TransportProxyWrapper. The getters and toString read only the copied fields.
 */
package com.welnomex.command.runtime;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

public class AppServerInfoProxyWrapper implements AppServerInfo {
    
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of Example Software\n\n" +
        "5724-L62\n\n"  +
        "(C) Copyright Example Software 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Software.\n\n" +
        "@(#)42 1.6 ppe.probe/src/java/com/welnomex/command/runtime/AppServerInfoProxyWrapper.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:21:23\n\n";
        
    private String productName;
    private String productEdition;
    private String productVersion;
    private String startupDirectory;
    private Transport[] transports;
    private int totalServlets;
    private int totalEJBs;
    private int totalEARs;
    private int totalDataPools;
    
    public AppServerInfoProxyWrapper(Object obj) {
        // A null source leaves every field at its default: null strings, null transports and zero
        // counts.
        if (obj != null) {
            Class clazz = obj.getClass();
            try {
                // A null parameter-type array is treated as an empty one. All nine lookups run
                // before any getter is invoked, so a missing or non-public method fails before the
                // source object is called at all.
                Method meth_getProductName = clazz.getMethod("getProductName",null);
                Method meth_getProductEdition = clazz.getMethod("getProductEdition",null);
                Method meth_getProductVersion = clazz.getMethod("getProductVersion",null);
                Method meth_getStartupDirectory = clazz.getMethod("getStartupDirectory",null);
                Method meth_getTransports = clazz.getMethod("getTransports",null);
                Method meth_getNumberOfServlets = clazz.getMethod("getNumberOfServlets",null);
                Method meth_getNumberOfEJBs = clazz.getMethod("getNumberOfEJBs",null);
                Method meth_getNumberOfEARs = clazz.getMethod("getNumberOfEARs",null);
                Method meth_getNumberOfConnectionPools = clazz.getMethod("getNumberOfConnectionPools",null);                
                
                productName = (String)meth_getProductName.invoke(obj,null);
                productEdition = (String)meth_getProductEdition.invoke(obj,null);
                productVersion = (String)meth_getProductVersion.invoke(obj,null);
                startupDirectory = (String)meth_getStartupDirectory.invoke(obj,null);
                // Any reference array casts to Object[], so the source may return an array of its
                // own transport type.
                Object[] objects = (Object[])meth_getTransports.invoke(obj,null);
                transports = this.getTransportProxies(objects);
                // Reflection returns an int result boxed as an Integer. A getter returning another
                // type makes this cast throw ClassCastException, and a null result makes intValue
                // throw NullPointerException.
                totalServlets = ((Integer)meth_getNumberOfServlets.invoke(obj,null)).intValue();
                totalEJBs = ((Integer)meth_getNumberOfEJBs.invoke(obj,null)).intValue();
                totalEARs = ((Integer)meth_getNumberOfEARs.invoke(obj,null)).intValue();
                totalDataPools = ((Integer)meth_getNumberOfConnectionPools.invoke(obj,null)).intValue();               
                
            } catch (RuntimeException e) { 
                throw e;
            } catch (Exception e) {
                    // Checked failures from lookup or invocation, such as NoSuchMethodException,
                    // IllegalAccessException or InvocationTargetException, are wrapped so the
                    // constructor need not declare them. An exception thrown by a source getter
                    // itself sits inside the InvocationTargetException.
                    throw new UndeclaredThrowableException(e, "Undeclared check exception"); 
            } 
        }
    }

    /**
     * Maps the source array index for index to wrappers. A null array stays null, so toString
     * omits the Transports section, and an empty array gives an empty result. A null element is
     * passed to TransportProxyWrapper as it is.
     */
    private Transport[] getTransportProxies(Object[] transports) {
        if (transports != null) {
            TransportProxyWrapper[] proxies = new TransportProxyWrapper[transports.length];
            for ( int i = 0; i < transports.length; i++ ) {
                proxies[i] = new TransportProxyWrapper(transports[i]);
            }
            return proxies;
        }
        return null;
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
     * Produces the same layout as AppServerInfoImpl.toString, so both implementations print
     * identical text for equal field values.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("AppServerInfo\n");
        sb.append(" productName = " + productName + "\n");
        sb.append(" productEdition = " + productEdition + "\n");
        sb.append(" productVersion = " + productVersion + "\n");
        sb.append(" startupDirectory = " + startupDirectory + "\n");
        if (transports != null) {
            sb.append(" Transports\n");
            for(int i = 0; i < transports.length; i++) {
                sb.append("   " + transports[i].getHostname() + ":" + transports[i].getPort() + " ");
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
