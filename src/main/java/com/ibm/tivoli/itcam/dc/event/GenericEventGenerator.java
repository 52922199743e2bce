/*
 * Turns transaction start, exception and stop callbacks into native event calls, using event IDs
 * loaded from an XML definition file chosen by the appserver.platform system property. The
 * singleton's constructor parses that file once, fills three lookup maps and the fallback
 * GenericARM ID, and sets isReady. Each public event method returns at once while isReady is
 * false. genericEventStart fires a native start and pushes a request on the thread data found from
 * the native return value. generateExceptionEvent reads that thread data, and genericEventStop
 * fires the native stop and pops the request, so start and stop are expected to be called in pairs
 * on one thread.
 */
package com.ibm.tivoli.itcam.dc.event;

import com.welnomex.probe.ThreadManager;
import com.ibm.tivoli.itcam.dc.AppServerBaseImpl;
import com.ibm.tivoli.itcam.dc.DCConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

/**
 * Generates generic ARM events through native calls.
 */
public class GenericEventGenerator implements IAspectConstants {

    public static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Labs\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright Northwind Labs 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs\n\n" +
        "@(#)28 1.5 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/event/GenericEventGenerator.java, am_ppe.probe, itcam61_refresh, 20071106122007 8/2/06 17:11:22\n\n";

    //Trace & Message Loggers for generic call stack instance data
    private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
    private static final String MSGS_COMPONENT  = "CYN.msg.datacollector";
    /**
     * Used for entry/exit tracing, warnings and load errors; the message logger below is only
     * handed to the XML parser.
     */
    private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
    private static final String DATACOLLECTOR_MSGS =
        "com.ibm.tivoli.probe.resource.LogMessages";
    private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger
        (MSGS_COMPONENT, DATACOLLECTOR_MSGS);

    /**
     * Used for tracing in the static getInstance, where no instance exists to pass as the source.
     */
    private static final String className = GenericEventGenerator.class.getName();
    /**
     * Fixed event ID for every exception event; it does not come from the definition file.
     */
    private final int EXCEPTION_EVENT_TYPE  = 103;
    /**
     * Size of the exception context array and also the count passed to the native call; slots 0 to
     * 4 are filled in generateExceptionEvent.
     */
    private final int EXCEPTION_EVENT_CONTEXT_STRINGS = 5;
	
    // singleton declaration
    private static GenericEventGenerator geGenerator = null;

    /**
     * Maps a transaction definition name to an event ID string; used when
     * AppServerBaseImpl.shouldUseAppDefName is false.
     */
    private HashMap txnGenericEvents = null;
    /**
     * Maps "appDefName#txnDefName" to an event ID string; used when
     * AppServerBaseImpl.shouldUseAppDefName is true.
     */
    private HashMap appTxnGenericEvents = null;
    /**
     * Maps an event ID to the type's possibleTopLevelRequest value, for types where both are
     * non-null.
     */
    private HashMap idMODLevel = null;
    /**
     * ID of the type whose subEventName is "GenericARM"; used when neither map has an entry for a
     * transaction.
     */
    private String genericARMID = null;
    /**
     * Gates every public event method; it is true only when the definition file was found and
     * parsed without an exception.
     */
    private boolean isReady = false;

    //Java native methods
    private native int nativeGenericStartEvent(int id, int num, String[] args);
    private native void nativeGenericExceptionEvent(int id, int num, String args[]);
    private native int nativeGenericStopEvent(int id);

    /**
     * The maps must exist before loadGenericEventsDefinition runs, because it fills them.
     */
    private GenericEventGenerator() {
        final String methodName = "GenericEventGenerator()";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);

        //initialize hashmap for generic transaction table
        txnGenericEvents = new HashMap();

        //initialize hashmap for application/transaction keyed generic transaction table
        appTxnGenericEvents = new HashMap();

        //initialize hashmap for event id to top level request table
        idMODLevel = new HashMap();

        //load generic event definition
        isReady = loadGenericEventsDefinition();

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);

    }

    /**
     * Getter for GenericEventGenerator
     */
    public static synchronized GenericEventGenerator getInstance() {
        // The first call builds the instance and so reads and parses the definition file;
        // synchronized so that concurrent first calls do not each build one.
        final String methodName = "getInstance()";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, className, methodName);

        if (geGenerator == null)
            geGenerator = new GenericEventGenerator();

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, className, methodName, geGenerator);
        
        return geGenerator;
    }

    /**
     * Generate generic start event
     * @param id event type ID - start trigger point
     * @param contextStrs Java call stack context property names
     * @param contextValues Java call stack context property values
     */
    public void genericStartEvent(int id, String[] contextStrs, String[] contextValues) {
        // Only the values and their count reach native code; contextStrs is not passed, and a null
        // values array fires nothing.
        if (contextValues != null) {
            nativeGenericStartEvent(id, contextValues.length, contextValues);
        }
    }

    /**
     * Generate generic stop event
     * @param id event type ID - stop trigger point
     */
    public void genericStopEvent(int id, String[] contextStrs, String[] contextValues) {
        // The native return value is ignored here, unlike in genericEventStop.
        nativeGenericStopEvent(id); 
    }


    /**
     * Load generic event definition from file.
     * @return Whether loading generic event definition is success
     */
    private boolean loadGenericEventsDefinition() {
        final String methodName = "loadGenericEventsDefinition()";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
        // Initial value is replaced by the parse result before the normal return; early failures
        // return false directly.
        boolean returned = true;

        //read in the edd definition
        //check to see if the edd file exists. If not do not continue...
        //first check which platform we are running in...
        String platform = System.getProperty("appserver.platform", "");
        String defEDD = System.getProperty("am.home");
        String eventDefFileName = null;
        // "wasce" is tested first because it also contains "was". For example, "wasce21" selects
        // the J2 file, "was61" selects the WS file, and an unset property ("") selects the J2
        // file.
        if (platform.toLowerCase().indexOf("wasce") != -1) {
          eventDefFileName = defEDD+File.separator+"etc"+File.separator+DCConstants.DC_J2_INSTANCE_EVENT_XMLFILE;
        }
        //WebSphere family platforms use their own definition file
        else if ((platform.toLowerCase().indexOf("was") == -1) &&
                 (platform.toLowerCase().indexOf("wps") == -1) &&
                 (platform.toLowerCase().indexOf("prs") == -1) &&                 
                 (platform.toLowerCase().indexOf("esb") == -1)) {
          eventDefFileName = defEDD+File.separator+"etc"+File.separator+DCConstants.DC_J2_INSTANCE_EVENT_XMLFILE;
        }
        else {
          eventDefFileName = defEDD+File.separator+"etc"+File.separator+DCConstants.DC_WS_INSTANCE_EVENT_XMLFILE;
        }
        File eventDefFile = null;
        try {
          eventDefFile = new File(eventDefFileName);
        }
        catch (Exception e) {
          TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Boolean(false));
          return false;
        }
        // A missing file leaves isReady false, so every later event call returns without firing.
        if (!eventDefFile.exists()) {
          TRC_LOGGER.log(LogLevel.WARN, this, methodName,
                "Instance event definition file: "+eventDefFileName + " does not exist.");
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Boolean(false));

          return false;
        }

        XMLParser parser = new XMLParser("CYND6000E", MSG_LOGGER);
        boolean ret = false;
        try {
            GenericEvent returnObject = new GenericEvent();
            parser.parseObjectFromFile(eventDefFile, returnObject);
            // The root object is prepared after parsing and before its types are read.
            returnObject.prepare();
            //if successfully parsed
            List list = returnObject.getTypes();
            for (int i = 0; i < list.size(); i++) {
                Type eventType = (Type) list.get(i);
                // A type is registered for lookup only when both names are present. In
                // txnGenericEvents a later type with the same transaction name overwrites an
                // earlier one, even if its application name differs. Example: A#T->"201" then
                // B#T->"202" leaves T->"202".
                if (eventType.arm4AppDefName != null &&
                    eventType.arm4TxnDefName != null) {
                   appTxnGenericEvents.put(eventType.arm4AppDefName +
                             "#" + eventType.arm4TxnDefName, eventType.id);
                   txnGenericEvents.put(eventType.arm4TxnDefName, eventType.id);
                }
                if (eventType.id != null && eventType.possibleTopLevelRequest != null)
                    idMODLevel.put(eventType.id, eventType.possibleTopLevelRequest);

                //if subEventName equals "GenericARM", the Generic ARM event is identified
                if (eventType.subEventName.equals("GenericARM"))
                    genericARMID = eventType.id;
            }
            ret = true;
            TRC_LOGGER.log(LogLevel.INFO, this, methodName, appTxnGenericEvents.toString());
            TRC_LOGGER.log(LogLevel.INFO, this, methodName, txnGenericEvents.toString());
            TRC_LOGGER.log(LogLevel.INFO, this, methodName, idMODLevel.toString());
        }
        catch (Exception e) {
            // An exception sets the result to false, but map entries added before the failure
            // remain in place.
            TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, e);
            ret = false;
        }
        returned = ret;

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName, new Boolean(returned));

        return returned;
    }

    public void genericEventStart(String appDefName, String txnDefName, String txnContextURI,
                                  String[] identityNames, String[] identityValues,
                                  String[] contextNames, String[] contextValues,
                                  String[] metricNames, Object[] metricValues) {
        // Both lookup modes use the same keys built at load time. Example: app "Shop" and txn
        // "Checkout" look up "Shop#Checkout", or just "Checkout".
        if (!isReady) return;  //load edd file hasn't been successful !

        String eventID = null;
        //generic transaction lookup - identify which generic event to fire
        if (AppServerBaseImpl.shouldUseAppDefName)
          eventID = (String) appTxnGenericEvents.get(appDefName+"#"+txnDefName);
        else 
          eventID = (String) txnGenericEvents.get(txnDefName);

        //generic arm event with all data
        if (eventID == null) {
           // With no defined event, the GenericARM event is fired with three strings that carry
           // all the data.
           eventID = genericARMID;
           int id = Integer.parseInt(eventID);
           String[] garm = new String[3];
           StringBuffer sbuf = new StringBuffer();
           //for each generic arm event start context: appDefName+'#'+txnDefName+'#'+id-name+'='+id-value+'#'..
           sbuf.append(appDefName).append("#");
           sbuf.append(txnDefName);
           if (identityNames != null) {
             for (int i=0; i < identityNames.length; i++) {
               sbuf.append("#");
               // identityValues is indexed by the same position as identityNames. Example: "Shop",
               // "Checkout", names {"user"}, values {"bob"} gives "Shop#Checkout#user=bob".
               sbuf.append(identityNames[i]).append("=").append(identityValues[i]);
             }
           }
           // The buffer is cleared so it can be reused for the context section.
           garm[0] = sbuf.toString(); sbuf.setLength(0);
           if (contextNames != null && contextValues != null) {
             for (int i=0; i < contextNames.length; i++) {
               // Pairs with a null name or a null value are skipped.
               if (contextNames[i] != null && contextValues[i] != null) {
                 sbuf.append(contextNames[i]).append("=").append(contextValues[i]);
                 sbuf.append("#");
               }  
             }
             // This drops the trailing '#'. Example: {"a","b"}/{"1","2"} builds "a=1#b=2#", which
             // becomes "a=1#b=2". If no pair was appended, garm[1] keeps its default null.
             if (sbuf.length() > 1)
               garm[1] = sbuf.substring(0, sbuf.length()-1);
           }
           else
             garm[1] = null;
           if (metricNames != null && metricValues != null) {
             // This clear is needed because the buffer may still hold the context text.
             sbuf.setLength(0);
             for (int i=0; i < metricNames.length; i++) {
               if (metricNames[i] != null && metricValues[i] != null) {
                 // Metric values are Objects and are appended in their string form.
                 sbuf.append(metricNames[i]).append("=").append(metricValues[i]);
                 sbuf.append("#");
               }
             }
             if (sbuf.length() > 1)
               garm[2] = sbuf.substring(0, sbuf.length()-1);
           }
           else
             garm[2] = null;
           //fire generic ARM event start point 
           int env = nativeGenericStartEvent(id, garm.length, garm);
           ThreadManager.ThreadData thrData = ThreadManager.getCurrentThreadData(env);
           // Code 30 is pushed on the fallback path and 31 on the defined path; genericEventStop
           // pops either one.
           thrData.pushNewRequest((short) 30,appDefName,txnDefName);
           
        }
        else {
           int id = Integer.parseInt(eventID);
           //fire the start point for generic transaction defined in EDD file 
           int env = nativeGenericStartEvent(id, contextValues == null ? 0 : contextValues.length, contextValues);
           ThreadManager.ThreadData thrData = ThreadManager.getCurrentThreadData(env);
           thrData.pushNewRequest((short) 31,appDefName,txnDefName);
        }
    }

    //Fire exception event
    public void generateExceptionEvent(String appDefName, String txnDefName, String txnContextURI,
                                       String[] identityNames, String[] identityValues,
                                       String[] contextNames, String[] contextValues,
                                       String[] metricNames, Object[] metricValues,
                                       int txnStatus, String diagnosticMsg) {
        if (!isReady) return;  //load edd file hasn't been successful !

        // This uses the current-thread lookup without a native return value, unlike start and
        // stop.
        ThreadManager.ThreadData thrData = ThreadManager.getCurrentThreadData();	
        // The event fires only when the thread data reports exactly one nested request; otherwise
        // nothing is sent.
        if (thrData.numNestedRequests == 1) {
           ThreadContextStore tcs = ThreadContextStore.getInstance();
           Throwable t = tcs.getException();
           int id = EXCEPTION_EVENT_TYPE;
           String[] eContexts =  new String[EXCEPTION_EVENT_CONTEXT_STRINGS];
           // Slots: 0 status, 1 exception class name, 2 MethodName context value, 3 diagnostic
           // text, 4 stack trace, which stays null when no throwable is stored.
           eContexts[0] = Integer.toString(txnStatus);

           if (t != null)
             eContexts[1] = (t.getClass()).getName();
           else
             eContexts[1] = " ";
           // This is "" when no context name equals "MethodName".
           eContexts[2] = getContextPropValue(contextNames, contextValues, "MethodName");
	   
           // Order of choice: the caller's non-empty message, then the throwable's toString, then
           // a fixed text.
           if (diagnosticMsg != null && diagnosticMsg.length() > 0)
              eContexts[3] = diagnosticMsg;
           else
              if (t != null)
              eContexts[3] = t.toString();
           else
              eContexts[3] = "no diagnostic message";
	   
           if (t != null) {
              // Captures the printed stack trace as a single string for slot 4.
              StringWriter sw = new StringWriter();
              PrintWriter  pw = new PrintWriter(sw);
              t.printStackTrace(pw);			 
              eContexts[4] = sw.getBuffer().toString();
           }
           //fire generic exception event
           nativeGenericExceptionEvent(id, EXCEPTION_EVENT_CONTEXT_STRINGS, eContexts);
        }
    }

    public void genericEventStop(String appDefName, String txnDefName, String txnContextURI,
                             String[] identityNames, String[] identityValues,
                             String[] contextNames, String[] contextValues,
                             String[] metricNames, Object[] metricValues,
                             int txnStatus, String diagnosticMsg) {
        if (!isReady) return;  //load edd file hasn't been successful !

        String eventID = null;
        // The lookup and the GenericARM fallback match genericEventStart, so a stop resolves to
        // the same ID as its start.
        if (AppServerBaseImpl.shouldUseAppDefName)
          eventID = (String) appTxnGenericEvents.get(appDefName+"#"+txnDefName);
        else 
          eventID = (String) txnGenericEvents.get(txnDefName);
        if (eventID == null)
           eventID = genericARMID;

        int id = Integer.parseInt(eventID);
        // The native return value locates the thread data whose request the matching start pushed.
        int env = nativeGenericStopEvent(id);
	ThreadManager.ThreadData thrData = ThreadManager.getCurrentThreadData(env);
	// When no thread data is found, the native stop still fires but nothing is popped.
	if (thrData != null)
           thrData.popRequest();
    }

    //get method context property value by property name
    private String getContextPropValue(
                   String[] contextNames, String[] contextValues, String lookupContextName) {
       // Returned when either array is null or no name matches.
       String ctxPropValue = "";
       if (contextNames != null && contextValues != null) {
          for (int i=0; i<contextNames.length; i++) {
	     // The first match wins. Example: names {"X","MethodName"} with values {"1","run"} give
	     // "run".
	     if (lookupContextName.equals(contextNames[i])) {		  
                 ctxPropValue = contextValues[i];
             break;
             }
          }
       }
       return ctxPropValue;	    
    }
}
