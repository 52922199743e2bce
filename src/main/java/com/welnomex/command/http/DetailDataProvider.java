package com.welnomex.command.http;

import javax.servlet.http.HttpSession;

/**
 * DetailDataProvider interface is an interface for classes providing detail data from HttpSession object. Data provided
 * by DetailDataProvider can be used by classes implementing {@link DetailFilter} for filtering.
 */
interface DetailDataProvider {
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplecorp\n\n5724-L62\n\n(C) Copyright Examplecorp 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplecorp.\n\n@(#)07 1.1 ppe.probe/src/java/com/welnomex/command/http/DetailDataProvider.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/30/06 00:59:30\n\n";

    public Object getData(HttpSession session);
}
