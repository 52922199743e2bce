/*
 * Static entry points for HTTP session queries and invalidation that forward the caller's inputs
 * map to whatever IHttpHelper ProbeUtils currently returns. Each method wraps the call in
 * DEBUG_MID entry and exit tracing and checks for a helper before delegating, so it runs even when
 * none is registered. With no helper, the two query methods return an empty set and invalidation
 * returns null.
 */
package com.welnomex.command.http;

import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HttpSessionsAnalizer {

    public static final String COPYRIGHT = "Licensed Materials - Property of Examplecorp\n\n5724-L62\n\n(C) Copyright Examplecorp 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplecorp.\n\n@(#)12 1.3 ppe.probe/src/java/com/welnomex/command/http/HttpSessionsAnalizer.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/26/06 19:28:48\n\n";

    public static final String CLASS_NAME = "com.welnomex.command.http.HttpSessionsAnalizer";

    public static final String TRACE_COMPONENT = "CYN.trc.datacollector";

    /**
     * Shared by all three methods; each calls isLogging first, so the entry and exit calls are
     * skipped when DEBUG_MID tracing is off.
     */
    public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

    public static Set functionGetHttpSession(Map inputs) {
        final String METHOD = "functionGetHttpSession(Map inputs)";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS_NAME, METHOD, inputs);
        }

        // Returned when no helper is registered, so in that case callers get an empty set rather
        // than null.
        Set result = new HashSet();

        if(ProbeUtils.getHttpHelper() != null) {
            result = ProbeUtils.getHttpHelper().functionGetHttpSession(inputs);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS_NAME, METHOD, result);
        }

        return result;
    }

    public static Set functionGetHttpSessionAttribute(Map inputs) {
        final String METHOD = "functionGetHttpSessionAttribute";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS_NAME, METHOD, inputs);
        }

        Set result = new HashSet();

        if(ProbeUtils.getHttpHelper() != null) {
            result = ProbeUtils.getHttpHelper().functionGetHttpSessionAttribute(inputs);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS_NAME, METHOD, result);
        }

        return result;
    }

    public static Set functionInvalidateHttpSession(Map inputs) {
        final String METHOD = "functionInvalidateHttpSession";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS_NAME, METHOD, inputs);
        }

        // Unlike in the two query methods, the default here is null, so callers must handle a null
        // result when no helper is registered.
        Set result = null;

        if(ProbeUtils.getHttpHelper() != null) {
            result = ProbeUtils.getHttpHelper().functionInvalidateHttpSession(inputs);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            // Unlike the other two methods, the exit trace here leaves out the result.
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS_NAME, METHOD);
        }

        return result;
    }
}
