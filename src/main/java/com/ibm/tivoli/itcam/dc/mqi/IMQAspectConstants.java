/*
 * Holds the shared constants for the message-queue aspects in this package: a family label, one
 * transaction name and one numeric id for each queue call, and two attribute keys. The names and
 * the ids run in the same order, so MQCONN pairs with 1001 and MQGETBROWSE, the fourteenth name,
 * pairs with 1014. Every field of an interface is implicitly public, static and final, even where
 * the modifiers are left off.
 */
package com.ibm.tivoli.itcam.dc.mqi;

public interface IMQAspectConstants {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
        + "5724-L62\n\n"
        + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    
    /**
     * Both this string and MAINT begin with the "@(#)" marker that what-style tools search for, so
     * they are kept as compile-time constants in the class file.
     */
    public static final String ID
        = "@(#)90 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/mqi/IMQAspectConstants.java, am_ppe.probe, itcam61_refresh, 20071106122007 4/25/06 22:26:20";
    public static final String MAINT = "@(#) F151948";

    /**
     * A single family name groups all of the transaction names below.
     */
    static final String MQASPECT_CONSTANT_FAMILY_NAME = "MQASPECTS";
    static final String MQASPECT_CONSTANT_MQCONN_TRANSACTION_NAME = "MQCONN";
    static final String MQASPECT_CONSTANT_MQCONNX_TRANSACTION_NAME = "MQCONNX"; 
    static final String MQASPECT_CONSTANT_MQDISC_TRANSACTION_NAME = "MQDISC"; 
    static final String MQASPECT_CONSTANT_MQBACK_TRANSACTION_NAME = "MQBACK"; 
    static final String MQASPECT_CONSTANT_MQBEGIN_TRANSACTION_NAME = "MQBEGIN"; 
    static final String MQASPECT_CONSTANT_MQCLOSE_TRANSACTION_NAME = "MQCLOSE";
    static final String MQASPECT_CONSTANT_MQCMIT_TRANSACTION_NAME = "MQCMIT";
    static final String MQASPECT_CONSTANT_MQINQ_TRANSACTION_NAME = "MQINQ";
    static final String MQASPECT_CONSTANT_MQOPEN_TRANSACTION_NAME = "MQOPEN";
    static final String MQASPECT_CONSTANT_MQSET_TRANSACTION_NAME = "MQSET";
    static final String MQASPECT_CONSTANT_MQGET_TRANSACTION_NAME = "MQGET";
    static final String MQASPECT_CONSTANT_MQPUT_TRANSACTION_NAME = "MQPUT";
    static final String MQASPECT_CONSTANT_MQPUT1_TRANSACTION_NAME = "MQPUT1";
    static final String MQASPECT_CONSTANT_MQGETBROWSE_TRANSACTION_NAME = "MQGETBROWSE";
    
    /**
     * These are attribute keys, not values; the actual queue manager and queue names are supplied
     * with each recorded call.
     */
    static final String MQASPECT_CONSTANT_QUEUE_MANAGER_NAME = "MQQueueManagerName";
    static final String MQASPECT_CONSTANT_QUEUE_NAME = "MQQueueName";
    
    /**
     * Ids are consecutive shorts starting at 1001, so 1015 is the next unused value if a call is
     * added alongside its name.
     */
    static final short MQASPECT_CONSTANT_MQCONN_TRANID = 1001;
    static final short MQASPECT_CONSTANT_MQCONNX_TRANID = 1002; 
    static final short MQASPECT_CONSTANT_MQDISC_TRANID = 1003; 
    static final short MQASPECT_CONSTANT_MQBACK_TRANID = 1004; 
    static final short MQASPECT_CONSTANT_MQBEGIN_TRANID = 1005; 
    static final short MQASPECT_CONSTANT_MQCLOSE_TRANID = 1006;
    static final short MQASPECT_CONSTANT_MQCMIT_TRANID = 1007;
    static final short MQASPECT_CONSTANT_MQINQ_TRANID = 1008;
    static final short MQASPECT_CONSTANT_MQOPEN_TRANID = 1009;
    static final short MQASPECT_CONSTANT_MQSET_TRANID = 1010;
    static final short MQASPECT_CONSTANT_MQGET_TRANID = 1011;
    static final short MQASPECT_CONSTANT_MQPUT_TRANID = 1012;
    static final short MQASPECT_CONSTANT_MQPUT1_TRANID = 1013;
    static final short MQASPECT_CONSTANT_MQGETBROWSE_TRANID = 1014;
}
