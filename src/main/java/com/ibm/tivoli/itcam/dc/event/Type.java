/*
 * A parsed definition entry read from the event definition file through XMLParser.ParsableObject.
 * GenericEventGenerator reads its public fields: id, subEventName, possibleTopLevelRequest and the
 * two ARM4 names. Child entries are held in the Context vector. getContextClassName names the
 * class for those children, and prepare passes preparation down to each one. Two Types are equal
 * when they have the same id.
 */
package com.ibm.tivoli.itcam.dc.event;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.List;
import java.util.Vector;

public class Type implements XMLParser.ParsableObject {

    public static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Labs\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright Northwind Labs 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs\n\n" +
        "@(#)59 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/event/Type.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/7/06 11:48:44\n\n";

    //Trace logger for generic call stack instance data
    private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
    private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

    //instance variables
    public String id;
    public String subEventName;
    /**
     * Created in the constructor so children can be added before prepare runs.
     */
    public Vector Context;
    public String possibleTopLevelRequest;
    /**
     * A type is registered for lookup only when this and arm4TxnDefName are both non-null.
     */
    public String arm4AppDefName;
    public String arm4TxnDefName;

    public Type() {
        final String methodName = "Type()";
	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);

        Context = new Vector(); 
	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
    }

    /**
     * Each entry must implement XMLParser.ParsableObject, or the cast fails; entries are prepared
     * in list order.
     */
    public void prepare() throws Exception {
        final String methodName = "prepare()";
	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);

        for (int i = 0; i < Context.size(); i++) {
            XMLParser.ParsableObject o = (XMLParser.ParsableObject) Context.get(i);
            o.prepare();
        }
	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);

    }

    /**
     * Fully qualified name of the class used for the entries held in Context.
     */
    public String getContextClassName() {
        final String methodName = "getContextClassName()";
	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);

	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, "com.ibm.tivoli.itcam.dc.event.Context");

        return ("com.ibm.tivoli.itcam.dc.event.Context");
    }

    public boolean equals(Object o) {
        final String methodName = "equals(Object o)";
	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);

	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);

        // Equality depends only on id, so two Types with null ids are equal; this matches
        // hashCode, which returns 0 for a null id.
        return (o instanceof Type && (this.id == null ? ((Type) o).id == null : this.id.equals(((Type) o).id)));
    }

    public int hashCode() {
        return (id == null ? 0 : id.hashCode());
    }

    public List getContextObjects() {
        final String methodName = "getContextObjects()";
	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);

	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);

        // Returns the Context vector itself, so changes through the list show up in this Type.
        return this.Context;
    }

    protected String getTagName() {
        final String methodName = "getTagName()";
	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);

	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
	    TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, "Type");

        // Tag name "Type", the element name for this object.
        return "Type";
    }
}
