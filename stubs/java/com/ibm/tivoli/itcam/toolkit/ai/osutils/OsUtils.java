// Stand-in for the IBM toolkit's OS utilities: the process environment as NAME=value entries.
package com.ibm.tivoli.itcam.toolkit.ai.osutils;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class OsUtils {
	public static String[] getEnvVars() {
		Vector vars = new Vector();
		for (Iterator i = System.getenv().entrySet().iterator(); i.hasNext();) {
			Map.Entry var = (Map.Entry) i.next();
			vars.add(var.getKey() + "=" + var.getValue());
		}
		return (String[]) vars.toArray(new String[vars.size()]);
	}
}
