package com.welnomex.command.http;

import java.util.Map;

/**
 * DetailFilter interface is an interface for classes providing special kind of data filtering. Data filtering is
 * performed on data providing by {@link DetailDataProvider}.
 */
interface DetailFilter {
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplecorp\n\n5724-L62\n\n(C) Copyright Examplecorp 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplecorp.\n\n@(#)08 1.1 ppe.probe/src/java/com/welnomex/command/http/DetailFilter.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/30/06 00:59:31\n\n";

    public boolean apply(Object data, Map inputs);
}
