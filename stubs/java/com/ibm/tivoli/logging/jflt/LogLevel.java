// Stand-in for the Tivoli JFLT logging API's LogLevel: the ordered levels the collector logs at,
// FATAL < ERROR < WARN < INFO < DEBUG_MIN < DEBUG_MID < DEBUG_MAX, each with its java.util.logging level.
package com.ibm.tivoli.logging.jflt;

import java.util.logging.Level;

public final class LogLevel {
	public static final LogLevel FATAL = new LogLevel("FATAL", 0, Level.SEVERE);
	public static final LogLevel ERROR = new LogLevel("ERROR", 1, Level.SEVERE);
	public static final LogLevel WARN = new LogLevel("WARN", 2, Level.WARNING);
	public static final LogLevel INFO = new LogLevel("INFO", 3, Level.INFO);
	public static final LogLevel DEBUG_MIN = new LogLevel("DEBUG_MIN", 4, Level.FINE);
	public static final LogLevel DEBUG_MID = new LogLevel("DEBUG_MID", 5, Level.FINER);
	public static final LogLevel DEBUG_MAX = new LogLevel("DEBUG_MAX", 6, Level.FINEST);

	private final String name;
	private final int order;
	private final Level julLevel;

	private LogLevel(String name, int order, Level julLevel) {
		this.name = name;
		this.order = order;
		this.julLevel = julLevel;
	}

	/** True when a logger set to this level logs at the given level. */
	public boolean includes(LogLevel l) {
		return l != null && l.order <= order;
	}

	public Level getJulLevel() {
		return julLevel;
	}

	public String toString() {
		return name;
	}
}
