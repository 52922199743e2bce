package com.welnomex.command.http;

/**
 * DetailGreaterFilter is a data filter implementation implements comparing "greater" logic of long numbers. Data for
 * comparing is provided by implementation of {@link DetailDataProvider} which returns java.lang.Long as output. Numbers
 * for comparing is provided by {@link DetailFilter#apply(Object data, Map inputs)}.
 */
class DetailGreaterFilter extends DetailLongFilter {
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplecorp\n\n5724-L62\n\n(C) Copyright Examplecorp 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplecorp.\n\n@(#)10 1.2 ppe.probe/src/java/com/welnomex/command/http/DetailLongFilter.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/9/06 08:10:19\n\n";

    DetailGreaterFilter(String filterName) {
        super(filterName);
    }

    public boolean compare(Long data, Long filter) {
        return data.compareTo(filter) > 0;
    }
}
