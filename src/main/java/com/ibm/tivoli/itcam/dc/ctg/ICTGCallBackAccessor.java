/*
 * Callback contract with hooks around gateway client and server calls. writeObject and executeECI
 * get both before and after hooks, readObject, getRc and setContentsFromPartner get only after
 * hooks, and realInstance gets only a before hook. Every method receives the class and method
 * names plus the target as a plain Object, so implementations must cast it themselves.
 */
package com.ibm.tivoli.itcam.dc.ctg;

public interface ICTGCallBackAccessor {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	
	public static final String ID = "@(#)96 1.2 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/ctg/ICTGCallBackAccessor.java, am_ppe.probe, itcam61_refresh, 20071106122007 1/18/07 17:22:37";
	
	public static final String MAINT = "@(#) 157257,169377";
	
	
    /**
     * This method omits the public modifier, but it is still public because interface methods are
     * implicitly public.
     */
    void beforeWriteObject(String classname,
			String methodname, Object eci);
    
    public void afterWriteObject(String classname,
			String methodname, Object eci);

    public void afterReadObject(String classname,
			String methodname, Object eci);
    
    public void afterGetRc(String classname,
			String methodname, Object eci);
    
    /**
     * Along with the gateway object, this hook also receives the url and port values.
     */
    public void beforeRealInstance(String classname,
			String methodname, Object jGateway, String url, int port);
    
    public void beforeExecuteECI(String classname,
			String methodname, Object serverEci);
    
    public void afterExecuteECI(String classname,
			String methodname, Object serverEci);
    
    public void afterSetContentsFromPartner(String classname,
			String methodname, Object eci, Object gatewayReq);
}
