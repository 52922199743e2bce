/*
 * Shared constants for the IMS aspect code: a family name, two transaction names, two numeric
 * transaction ids, and fixed index positions into two kinds of context data word arrays.
 */
package com.ibm.tivoli.itcam.dc.imsconnect;

public interface IIMSAspectConstants {

	static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n" +
	"5724-L62\n\n" + 
	"(C) Copyright Examplesoft 2004, 2006 All Rights Reserved.\n\n" + 
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";
	static final String ID = "@(#)55 1.2 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/imsconnect/IIMSAspectConstants.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/29/06 23:34:54";
	static final String MAINT = "@(#) F157217";
	
	static final String IMSASPECT_CONSTANT_FAMILY_NAME = "IMSASPECTS";

	static final String IMSASPECT_CONSTANT_CONNECTION_TRANSACTION_NAME = "IMSCONNECTION";
	static final String IMSASPECT_CONSTANT_INPUT_TRANSACTION_NAME = "IMSCLOSECONNECTION";
	
	/**
	 * Declared as short, so any new transaction id added here must fit in the range -32768 to
	 * 32767.
	 */
	static final short IMSASPECT_CONSTANT_CONNECTION_TRANID = 1301;
	static final short IMSASPECT_CONSTANT_INPUT_TRANID = 1302;

	// constants for the calling stack context data words
	static final short IMSASPECT_CONTEXT_INFO_IMSINTERACTIONSPEC = 0;
	/**
	 * Index positions 0 and 1 must stay distinct, because each names a separate word in the
	 * calling stack context data.
	 */
	static final short IMSASPECT_CONTEXT_INFO_BYTEARRAY = 1;
	
	// constants for the arm context data words
	static final short IMSASPECT_ARM_CONTEXT_CLASS_NAME = 0;
	/**
	 * Index 1 follows the class name at index 0 in the same arm context data.
	 */
	static final short IMSASPECT_ARM_CONTEXT_METHOD_NAME = 1;
}
