/*
 * Checks a Long data value against a named filter: apply looks up the filter value in the inputs
 * map, turns it into a Long, and passes both values to the subclass's compare. A missing, empty or
 * "*" filter lets every value through.
 */
package com.welnomex.command.http;

import java.util.Map;

/**
 * DetailLongFilter class is an abstract class implementing {@link DetailFilter} interface for long numbers data
 * comparing. Expected data is returned by classes implementing {@link DetailDataProvider} interface and
 * <code>java.lang.Long</code> should be used for numbers representation.
 */
abstract class DetailLongFilter implements DetailFilter {
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplecorp\n\n5724-L62\n\n(C) Copyright Examplecorp 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplecorp.\n\n@(#)10 1.2 ppe.probe/src/java/com/welnomex/command/http/DetailLongFilter.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/9/06 08:10:19\n\n";

    /**
     * Key used to look up the filter value in the inputs map; set through the constructor.
     */
    String filterName;

    DetailLongFilter(String filterName) {
        this.filterName = filterName;
    }

    public abstract boolean compare(Long data, Long filter);

    /**
     * The missing-filter check comes before the null-data check, so null data still passes when no
     * filter is given. Data that is not a Long makes the cast throw ClassCastException.
     */
    public boolean apply(Object data, Map inputs) {
        Object filter = inputs.get(filterName);

        if (filter == null) {
            return true;
        }

        if (data == null) {
            return false;
        }

        Long filterLongValue = convertToLong(filter);

        if (filterLongValue == null) {
            return true;
        }

        return compare((Long) data, filterLongValue);
    }

    /**
     * Other Number types are truncated by longValue, so 3.9 becomes 3. Empty or "*" text yields
     * null, which apply treats as a wildcard. Non-numeric text throws NumberFormatException.
     */
    private Long convertToLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Number) {
            return new Long(((Number) value).longValue());
        } else if (value instanceof String) {
            String text = (String) value;

            if (text.length() == 0 || text.equals("*")) {
                return null;
            }

            return new Long(text);
        }

        throw new ClassCastException();
    }
}
