/*
 * Constants shared by the CTG aspect code: a family name, six short thread-context slot indexes,
 * and six transaction name/ID pairs. The pairs cover the client ECI request write, read,
 * return-code and set-contents-from-partner calls, gateway interface real-instance creation, and
 * server ECI execution. Each name constant matches the ID constant whose identifier differs only
 * in the NAME/ID suffix.
 */
package com.ibm.tivoli.itcam.dc.ctg;

public interface ICTGAspectConstants {
		
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	
    public static final String ID = "@(#)95 1.2 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/ctg/ICTGAspectConstants.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/29/06 16:08:42";
    
    public static final String MAINT = "@(#) 157257";

    public static final String  CTGASPECT_CONSTANT_FAMILY_NAME = "CTGASPECTS";
	
	
	/**
	 * The slot indexes run from 0 to 5 with no gaps or repeats, so a slot added after them would
	 * take 6.
	 */
	public static final short  THREAD_CONTEXT_INDEX_ECIREQUEST = 0;
	public static final short  THREAD_CONTEXT_INDEX_JAVA_GATEWAY_INTERFACE = 1;
	public static final short  THREAD_CONTEXT_INDEX_URL = 2;	
	public static final short  THREAD_CONTEXT_INDEX_PORT = 3;
	public static final short  THREAD_CONTEXT_INDEX_SERVER_ECI_REQUEST = 4;
	public static final short  THREAD_CONTEXT_INDEX_GATEWAY_REQUEST = 5;
	
	
	/**
	 * Transaction names are upper case with no separators and follow the callback method names, so
	 * afterGetRc corresponds to GETRC.
	 */
	public static final String CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_WRITE_OBJECT_TRAN_NAME = "WRITEOBJECT";
	public static final String CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_READ_OBJECT_TRAN_NAME = "READOBJECT";
	public static final String CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_GETRC_TRAN_NAME = "GETRC";
	public static final String CTGASPECT_CONSTANT_GATEWAY_INTERFACE_REAL_INSTANCE_TRAN_NAME = "REALINSTANCE";
	public static final String CTGASPECT_CONSTANT_SERVER_ECIREQUEST_EXECUTE_ECI_TRAN_NAME   = "EXECUTEECI";	
	public static final String CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_SET_CONTENTS_FROM_PARTNER_TRAN_NAME = "SETCONTENTSFROMPARTNER";
	
	
	/**
	 * IDs are consecutive from 1200 to 1205, in the same order as the names above: WRITEOBJECT is
	 * 1200 and SETCONTENTSFROMPARTNER is 1205, so a new pair would continue at 1206.
	 */
	public static final short CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_WRITE_OBJECT_TRAN_ID = 1200;	
	public static final short CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_READ_OBJECT_TRAN_ID = 1201;
	public static final short CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_GETRC_TRAN_ID = 1202;
	public static final short CTGASPECT_CONSTANT_GATEWAY_INTERFACE_REAL_INSTANCE_TRAN_ID = 1203;
	public static final short CTGASPECT_CONSTANT_SERVER_ECIREQUEST_EXECUTE_ECI_TRAN_ID   = 1204;
	public static final short CTGASPECT_CONSTANT_CLIENT_ECIREQUEST_SET_CONTENTS_FROM_PARTNER_TRAN_ID = 1205;
}
