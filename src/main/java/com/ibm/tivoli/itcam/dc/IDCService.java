package com.ibm.tivoli.itcam.dc;

import java.util.HashMap;

public interface IDCService {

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
	 "@(#)30 1.2 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/IDCService.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/28/06 02:26:14\n" +
	 "\n";

	/**
	 * Initializes the DC Service
	 *
	 * @param args Any arguments.  Service specific
	 */
	public void initialize(HashMap args);
	
	/**
	 * Starts the DC Service
	 * @return True if the service successfully started
	 */
	public boolean start();
	
	/**
	 * Stops the DC Service
	 * @return True if the service successfully stopped
	 */
	public boolean stop();
	
	/**
	 * Suspend the DC Service
	 * @return True if the service successfully suspend
	 */
	public boolean suspend();
	
	/**
	 * Reume the DC Service
	 * @return True if the service successfully resume
	 */
	public boolean resume();
}
