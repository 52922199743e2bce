package com.welnomex.common.util;

import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 * Maps the log level codes of the log-level commands (1-7) to the logging levels.
 */
public class JLogUtil {
	private static final LogLevel[] LEVELS = { LogLevel.FATAL, LogLevel.ERROR, LogLevel.WARN, LogLevel.INFO,
			LogLevel.DEBUG_MIN, LogLevel.DEBUG_MID, LogLevel.DEBUG_MAX };

	/**
	 * @param n 1 FATAL, 2 ERROR, 3 WARN, 4 INFO, 5 DEBUG_MIN, 6 DEBUG_MID, 7 DEBUG_MAX
	 * @return the level, or null for an unknown code
	 */
	public static LogLevel getLogLevel(int n) {
		return (n >= 1 && n <= LEVELS.length) ? LEVELS[n - 1] : null;
	}
}
