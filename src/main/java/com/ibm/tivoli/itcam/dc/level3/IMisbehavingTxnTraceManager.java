package com.ibm.tivoli.itcam.dc.level3;

import java.util.Map;
import java.util.Set;

/******************************
 *This interface contains the methods
 *MisbehavingTxnTraceManager provides for tracing transactions
 *on which misbehaving traps are set
 */

public interface IMisbehavingTxnTraceManager {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n@(#)69 1.3 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/level3/IMisbehavingTxnTraceManager.java, am_ppe.probe, itcam61_refresh, 20071106122007 1/8/07 17:56:27\n\n";

	/**
	 * The infrastructure to call this method,given the functionMap
  	 */
	public Set functionAddMisbehavingTrap(Map functionMap);
		
	/**
	 * The infrastructure to call this method,given the functionMap
  	 */
   public Set functionDeleteMisbehavingTrap(Map functionMap);

	/**
	 * The infrastructure to call this method,to check if the trace to be done or not
  	 */
	public boolean isCurrentThreadTraced();

	/**
	 * The infrastructure to call this method,before beginning the transaction
  	 */
	public void startTransaction(String reqName);
	
	/**
	 * The infrastructure to call this method,before ending the transaction
  	 */
	public void stopTransaction(String reqName);
	
		/**
	 * The infrastructure to call this method,when the reconfiguration starts
  	 */
	public void reconfigurationInProgress();
	
		/**
	 * The infrastructure to call this method,once the reconfiguration is completed
  	 */
	public void reconfigurationComplete();
}
