package com.ibm.tivoli.itcam.dc.event;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 * This class represents the Context XML tag from the configuration file.
 */
public class Context implements XMLParser.ParsableObject {
	
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM"
		+ "\n" + "\n" + "5724-L62" + "\n" + "\n"
		+ "(C) Copyright IBM Corp. 2006 All Rights Reserved." + "\n" + "\n"
		+ "US Government Users Restricted Rights - Use, duplication or"
		+ "\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp."
		+ "\n" + "\n" +

		"@(#)57 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/event/Context.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/7/06 11:48:42"
		+ "\n" + "\n";

    private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

	/**
	 * Index is the tag in identityNames or contextNames[] to obtain the value.
	 */
	public String index;

	public String description;

	/**
	 * Defines whether the value is looked up in contextNames or identityNames.
	 */
	public String type;

	/**
	 * Name of the (legacy) field to which the context value gets mapped.
	 */
	public String fieldName;
    
    /**
     * Name of the ARM4 property that identifies this Context in the
     * transaction data.
     */
    public String arm4ContextPropertyName;

	/**
	 * Default constructor.
	 */
	public Context() {
		final String methodName = "Context()";
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
	    }
		
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
	    }
	}

	/**
	 * Nothing to prepare for a context; only traces entry and exit.
	 */
	public void prepare() throws Exception {
		final String methodName = "prepare()";
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
	    }

	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
	    }
	}

	/**
	 * Any Context is considered equal to any other Context.
	 */
	public boolean equals(Object arg0) {
		final String methodName = "equals(Object o)";
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
	    }

	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
	    }
	    
		return arg0 instanceof Context;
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
	        TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, "Context");
	    }
	    
		return "Context";
	}

}
