// Stand-in for the Tivoli JFLT logging API's extended logger: the members the collector calls.
package com.ibm.tivoli.logging.jflt;

public interface IExtendedLogger {
	boolean isLogging(LogLevel l);

	void setLogLevel(LogLevel l);

	void entry(LogLevel l, Object src, String method);

	void entry(LogLevel l, Object src, String method, Object p);

	void entry(LogLevel l, Object src, String method, Object[] ps);

	void entry(LogLevel l, Object src, String method, Object p1, Object p2);

	void exit(LogLevel l, Object src, String method);

	void exit(LogLevel l, Object src, String method, Object result);

	void exception(LogLevel l, Object src, String method, Throwable t);

	void log(LogLevel l, Object src, String method, String text);

	void log(LogLevel l, Object src, String method, Object o);

	void message(LogLevel l, Object src, String method, String key);

	void message(LogLevel l, Object src, String method, String key, Object p1);

	void message(LogLevel l, Object src, String method, String key, Object p1, Object p2);
}
