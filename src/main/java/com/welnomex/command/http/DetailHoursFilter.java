package com.welnomex.command.http;

/**
 * DetailHoursFilter is a data filter implementation implements comparing logic of long numbers representing time in
 * hours. Data for comparing is provided by implementation of {@link DetailDataProvider} which returns java.lang.Long as
 * output. Hours number for comparing is provided by
 * {@link DetailFilter#apply(Object data, Map inputs)} interface method.
 */
class DetailHoursFilter extends DetailLongFilter {
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplecorp\n\n5724-L62\n\n(C) Copyright Examplecorp 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplecorp.\n\n@(#)10 1.2 ppe.probe/src/java/com/welnomex/command/http/DetailLongFilter.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/9/06 08:10:19\n\n";

    DetailHoursFilter(String filterName) {
        super(filterName);
    }

    public boolean compare(Long data, Long filter) {
        long oldStamp = data.longValue();
        long nowStamp = System.currentTimeMillis();
        long hoursDiff = filter.longValue();

        return (nowStamp - oldStamp) > (hoursDiff * 60 * 60 * 1000);
    }
}
