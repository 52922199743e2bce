// Stand-in for the CYN logging utility: hands on to the toolkit's LogUtil stand-in.
package com.ibm.tivoli.cyn.logging.util;

import com.ibm.tivoli.logging.jflt.IExtendedLogger;

public class LogUtil {
	public static IExtendedLogger getTraceLogger(String component) {
		return com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getTraceLogger(component);
	}
}
