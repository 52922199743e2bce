// Stand-in for the IBM toolkit's LogUtil: named trace and message loggers, one per component, handing on to
// java.util.logging. Never returns null.
package com.ibm.tivoli.itcam.toolkit.util.logging;

import java.util.HashMap;

import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class LogUtil {
	private static final HashMap LOGGERS = new HashMap();

	public static IExtendedLogger getTraceLogger(String component) {
		return getLogger(component, null, LogLevel.ERROR);
	}

	public static IExtendedLogger getMessageLogger(String component, String bundleName) {
		return getLogger(component, bundleName, LogLevel.INFO);
	}

	private static synchronized IExtendedLogger getLogger(String component, String bundleName, LogLevel level) {
		IExtendedLogger logger = (IExtendedLogger) LOGGERS.get(component);
		if (logger == null) {
			logger = new JulExtendedLogger(component, bundleName, level);
			LOGGERS.put(component, logger);
		}
		return logger;
	}
}
