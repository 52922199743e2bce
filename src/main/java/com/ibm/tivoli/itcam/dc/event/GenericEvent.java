package com.ibm.tivoli.itcam.dc.event;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.List;
import java.util.Vector;

/*
 * The Java class defines the generic event to be used in
 * generic event generation. It implements an XML Parsable
 * object.
 */
public class GenericEvent implements XMLParser.ParsableObject {
	
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM"
		+ "\n" + "\n" + "5724-L62" + "\n" + "\n"
		+ "(C) Copyright IBM Corp. 2006 All Rights Reserved." + "\n" + "\n"
		+ "US Government Users Restricted Rights - Use, duplication or"
		+ "\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp."
		+ "\n" + "\n" +

		"@(#)58 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/event/GenericEvent.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/7/06 11:48:43"
		+ "\n" + "\n";

    private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

	/**
	 * version information for the generic event config data
	 */
	public String version ;
	
	/**
	 * family string information for the generic event config data
	 */
	public String family ;
	
	/**
	 * platform string information for the generic event config data
	 */
	public String platform ;
	
	/**
	 * Vector<Type> from the configuration data. This will contain
	 * all the type configuration objects for this generic event.
	 */
	public Vector Type;

	/**
	 * Default constructor.
	 */
	public GenericEvent() {
		final String methodName = "Type()";
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
	    }
	    
	    Type = new Vector();
	    
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
	    }
	}
	
	/**
	 * Prepares each contained type object.
	 */
	public void prepare() throws Exception {
		final String methodName = "prepare()";
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
	    }
		
	    for (int i=0; i<Type.size(); i++) {
	    	XMLParser.ParsableObject t = ((XMLParser.ParsableObject)Type.get(i));
	    	t.prepare();
	    }
	    
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
	    }

	}
 
	
	public String getTypeClassName() {
		final String methodName = "getTypeClassName()";
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
	    }

	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, "com.ibm.tivoli.itcam.dc.event.Type");
	    }
		
		return "com.ibm.tivoli.itcam.dc.event.Type";
	}

	/**
	 * Any GenericEvent is considered equal to any other GenericEvent.
	 */
	public boolean equals(Object arg0) {
		final String methodName = "equals(Object o)";
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
	    }
	    
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
	    }
	    
		return arg0 instanceof GenericEvent;
	}
	
	/**
	 * returns all the Types objects from this genevent
	 * @return  the List of Type objects
	 */
	public List getTypes() {
		final String methodName = "getContextObjects()";
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
	    }

	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
	    }
	    
		return Type;
	}


	/**
	 * @return the XML tag name
	 */
	protected String getTagName() {
		final String methodName = "getTagName()";
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
	    }
		
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, "GenericEvent");
	    }
	    
		return "GenericEvent";
	}

}
