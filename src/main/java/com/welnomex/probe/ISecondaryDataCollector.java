package com.welnomex.probe;

import com.welnomex.mapper.RequestMapper;

/**
 * Interface definition for all secondary data collectors.
 **/
public interface ISecondaryDataCollector {
 	
 	/**
 	 * Interface fields are implicitly public static final, so this one string is shared by every
 	 * implementation of the interface.
 	 */
 	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
		"@(#)39 1.4 ppe.probe/src/java/com/welnomex/probe/ISecondaryDataCollector.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:20:37\n\n";

 	/**
 	 * Initializes the collector.
 	 * @param manager
 	 * @return
 	 */
	public boolean init(IProbeControllerSecondaryDCManager manager);

	/**
 	 * Shuts the collector down.
 	 * @return
 	 */
	public boolean shutdown();
			
	/**
	 * 
	 * @param requestMapper
	 */
	public void setRequestMapper(RequestMapper requestMapper);		
}
