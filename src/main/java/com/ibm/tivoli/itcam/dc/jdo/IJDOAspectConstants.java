package com.ibm.tivoli.itcam.dc.jdo;

public interface IJDOAspectConstants {

	static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n" +
	"5724-L62\n\n" + 
	"(C) Copyright Examplesoft 2004, 2006 All Rights Reserved.\n\n" + 
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";
	static final String ID = "@(#)31 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/jdo/IJDOAspectConstants.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/20/06 18:53:05";
	static final String MAINT = "@(#) F156862";
	
	static final String JDOASPECT_CONSTANT_FAMILY_NAME = "JDOASPECTS";

	static final String JDOASPECT_CONSTANT_GETCONNECTION_TRANSACTION_NAME = "JDOGETCONNECTION";
	static final String JDOASPECT_CONSTANT_CLOSECONNECTION_TRANSACTION_NAME = "JDOCLOSECONNECTION";
	static final String JDOASPECT_CONSTANT_NEWQUERY_TRANSACTION_NAME = "JDONEWQUERY";
	static final String JDOASPECT_CONSTANT_EXECUTEQUERY_TRANSACTION_NAME = "JDOEXECUTEQUERY";
	static final String JDOASPECT_CONSTANT_CLOSEQUERY_TRANSACTION_NAME = "JDOCLOSEQUERY";
	static final String JDOASPECT_CONSTANT_QUERYDELETEPERSISTENT_TRANSACTION_NAME = "JDOQUERYDELETEPERSISTENT";
	static final String JDOASPECT_CONSTANT_RETRIEVEDATA_TRANSACTION_NAME = "JDORETRIEVEDATA";
	static final String JDOASPECT_CONSTANT_MAKETRANSIENT_TRANSACTION_NAME = "JDOMAKETRANSIENT";
	static final String JDOASPECT_CONSTANT_MAKEPERSISTENT_TRANSACTION_NAME = "JDOMAKEPERSISTENT";
	static final String JDOASPECT_CONSTANT_DELETEPERSISTENT_TRANSACTION_NAME = "JDODELETEPERSISTENT";
	static final String JDOASPECT_CONSTANT_BEGINTRANSACTION_TRANSACTION_NAME = "JDOBEGINTRANSACTION";
	static final String JDOASPECT_CONSTANT_COMMITTRANSACTION_TRANSACTION_NAME = "JDOCOMMITTRANSACTION";
	static final String JDOASPECT_CONSTANT_ROLLBACKTRANSACTION_TRANSACTION_NAME = "JDOROLLBACKTRANSACTION";

	static final String JDOASPECT_CONSTANT_CALLER_NAME = "JDOCALLERNAME";
	static final String JDOASPECT_CONSTANT_RESULT = "JDORESULT";
	static final String JDOASPECT_CONSTANT_FILTER = "JDOFILTER";
	
	static final short JDOASPECT_CONSTANT_GETCONNECTION_TRANID = 1101;
	static final short JDOASPECT_CONSTANT_CLOSECONNECTION_TRANID = 1102;
	static final short JDOASPECT_CONSTANT_NEWQUERY_TRANID = 1103;
	static final short JDOASPECT_CONSTANT_EXECUTEQUERY_TRANID = 1104;
	static final short JDOASPECT_CONSTANT_CLOSEQUERY_TRANID = 1105;
	static final short JDOASPECT_CONSTANT_QUERYDELETEPERSISTENT_TRANID = 1106;
	static final short JDOASPECT_CONSTANT_RETRIEVEDATA_TRANID = 1107;
	static final short JDOASPECT_CONSTANT_MAKETRANSIENT_TRANID = 1108;
	static final short JDOASPECT_CONSTANT_MAKEPERSISTENT_TRANID = 1109;
	static final short JDOASPECT_CONSTANT_DELETEPERSISTENT_TRANID = 1110;
	static final short JDOASPECT_CONSTANT_BEGINTRANSACTION_TRANID = 1111;
	static final short JDOASPECT_CONSTANT_COMMITTRANSACTION_TRANID = 1112;
	static final short JDOASPECT_CONSTANT_ROLLBACKTRANSACTION_TRANID = 1113;
	
	// constants for the calling stack context data words
	static final short JDOASPECT_CONTEXT_INFO_INDEX_CLASS = 0;				// where we put the Class parm in the context info array (used for newQuery and executeQuery and queryDeletePersistent)
	static final short JDOASPECT_CONTEXT_INFO_INDEX_EXT_CLASS = 1;			// where we put the extent Class parm in the context info array (used for newQuery and executeQuery and queryDeletePersistent)
	static final short JDOASPECT_CONTEXT_INFO_INDEX_CANDIDATES = 2;		// where we put the candidates Collection parm in the context info array (used for newQuery and executeQuery and queryDeletePersistent)
	static final short JDOASPECT_CONTEXT_INFO_INDEX_ARG = 3;				// where we put the Object/Object[]/Collection argument in the context info array (used for retrieveData, makePersistent, makeTransient and deletePersistent)

	// constants for the arm context data words
	static final short JDOASPECT_ARM_CONTEXT_CLASS_NAME = 0;
	static final short JDOASPECT_ARM_CONTEXT_METHOD_NAME = 1;
	static final short JDOASPECT_ARM_CONTEXT_CALLER_NAME = 2;				// used only for calls that return query results
	static final short JDOASPECT_ARM_CONTEXT_RESULT = 2;					// used only for calls that return query results
	static final short JDOASPECT_ARM_CONTEXT_FILTER = 3;					// used only for calls that return query results

	
}
