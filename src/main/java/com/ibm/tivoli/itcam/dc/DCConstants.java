package com.ibm.tivoli.itcam.dc;

public class DCConstants {
	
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
	 "@(#)26 1.3 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/DCConstants.java, am_ppe.probe, itcam61_refresh, 20071106122007 10/2/06 12:55:48\n" +
	 "\n";
	
    public static String APPSERVER_LITE_IMPL = "itcam61.dc.appserver.lite.impl";
    public static String MONITORING_FACADE_IMPL = "itcam61.dc.monitoring.facade.impl";
    
    //Toolkit properties
    public static String JMX_ENGINE_CONFIG_FILE  = "itcam61.toolkit.jmxengine.config.file";
    public static String JMX_ENGINE_MBEAN_CONFIE_FILE  = "itcam61.toolkit.jmxmbean.config.file";
    
    //Data collector properties
    public static String DC_SERVICE_PROP = "itcam61.dc.service.";
    
    //property to bridge DC config property to the earlier 
    //Data Collector implementation properties
    public static String DC_USE_LEGACY_PROP = "com.ibm.tivoli.itcam.dc.use.legacy.event";
    
    //property to turn on ARM4 app definition monitoring such as timed transactions
    public static String DC_USE_ARM4_APPDEF_PROP = "com.ibm.tivoli.itcam.dc.use.arm.appdef";
    
    public static String UNDEFINED_STRING = "undefined";
    public static int  UNDEFINED_INT = -1;
    
    //parameters to allow configuration in dc_config file
    public static String DC_CONFIG_FILE_PATH_PROP = "itcam61.dc.config.file.path";
    public static String DC_WS_INSTANCE_EVENT_XMLFILE = "ws_instance_event.xml";
    public static String DC_J2_INSTANCE_EVENT_XMLFILE = "j2_instance_event.xml";
    
    //Custom notification constants
    public static final int NOTIFICATION_MOD_LEVEL_CHANGE = 1001;
    
}
