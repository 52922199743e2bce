/*
 * Contract for the helper that HttpSessionsAnalizer reaches through ProbeUtils. It covers request
 * lookup by correlator, session registration, counting and user lookup, request mapping, and the
 * three session functions.
 */
package com.welnomex.command.http;

import com.welnomex.command.RequestInfo;
import com.welnomex.mapper.MappedRequest;

import java.util.Map;
import java.util.Set;

public interface IHttpHelper {
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplecorp\n\n5724-L62\n\n(C) Copyright Examplecorp 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplecorp.\n\n@(#)92 1.3 ppe.probe/src/java/com/welnomex/command/http/IHttpHelper.java, am_ppe.probe, itcam61_refresh, 20071106122007 11/3/06 00:38:07\n\n";
            
    public RequestInfo getRequestInfo(int correlator);
    public void registerHTTPSession(Object session);
    public Map getActiveSessionsMap();
    public Map getSessionUserNamesMap();
    public int getLiveServletSessionCount();
    public String getUserId(Object session);
    public MappedRequest getMappedRequest(String executionId, Object request);
    /**
     * These three receive the inputs map exactly as it was passed to HttpSessionsAnalizer, and the
     * sets they return are handed back unchanged.
     */
    public Set functionGetHttpSession(Map inputs);
    public Set functionGetHttpSessionAttribute(Map inputs);
    public Set functionInvalidateHttpSession(Map inputs);
    public boolean isRequestMapperInUse();
    public void incrementSessionCount();
    public void decrementSessionCount();
}
