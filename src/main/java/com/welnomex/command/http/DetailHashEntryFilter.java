package com.welnomex.command.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * DetailHashEntryFilter is a data filter implementation implements comparing logic of Strings stored in map. Data for
 * comparing is provided by implementation of {@link DetailDataProvider} which returns java.util.Map as output. String
 * patterns for comparing is provided by
 * {@link DetailFilter#apply(Object data, Map inputs)} interface method.
 */
class DetailHashEntryFilter implements DetailFilter {
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplecorp\n\n5724-L62\n\n(C) Copyright Examplecorp 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplecorp.\n\n@(#)09 1.1 ppe.probe/src/java/com/welnomex/command/http/DetailHashEntryFilter.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/30/06 00:59:33\n\n";

    String keyFilterName;
    String valueFilterName;

    DetailHashEntryFilter(String keyFilterName, String valueFilterName) {
        this.keyFilterName = keyFilterName;
        this.valueFilterName = valueFilterName;
    }

    public boolean apply(Object data, Map inputs) {
        String keyPattern = (String) inputs.get(keyFilterName);
        String valuePattern = (String) inputs.get(valueFilterName);

        if (keyPattern == null && valuePattern == null) {
            return true;
        }

        HashMap map = (HashMap) data;
        Set mapKeys = map.keySet();
        Iterator mapKeysIter = mapKeys.iterator();
        String key, value;

        while (mapKeysIter.hasNext()) {
            key = (String) mapKeysIter.next();
            value = (String) map.get(key);

            if (DetailStringFilter.matches(key, keyPattern) && DetailStringFilter.matches(value, valuePattern)) {
                return true;
            }
        }

        return false;
    }
}
