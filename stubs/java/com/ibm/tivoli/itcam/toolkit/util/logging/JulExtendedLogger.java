// Stand-in for the Tivoli JFLT logger implementation: an IExtendedLogger over java.util.logging.
// Messages are formatted from their bundle where it exists, else printed as key and parameters. Never throws.
package com.ibm.tivoli.itcam.toolkit.util.logging;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

class JulExtendedLogger implements IExtendedLogger {
	private final Logger logger;
	private ResourceBundle bundle;
	private volatile LogLevel level;

	JulExtendedLogger(String component, String bundleName, LogLevel level) {
		this.logger = Logger.getLogger(component);
		this.level = level;
		this.logger.setLevel(Level.ALL);
		// the console prints every line that this logger's own level lets through
		this.logger.setUseParentHandlers(false);
		ConsoleHandler console = new ConsoleHandler();
		console.setLevel(Level.ALL);
		this.logger.addHandler(console);
		if (bundleName != null) {
			try {
				bundle = ResourceBundle.getBundle(bundleName);
			} catch (RuntimeException e) {
				bundle = null;
			}
		}
	}

	public boolean isLogging(LogLevel l) {
		return level.includes(l);
	}

	public void setLogLevel(LogLevel l) {
		if (l != null) {
			level = l;
		}
	}

	public void entry(LogLevel l, Object src, String method) {
		write(l, src, method, "ENTRY");
	}

	public void entry(LogLevel l, Object src, String method, Object p) {
		write(l, src, method, "ENTRY " + p);
	}

	public void entry(LogLevel l, Object src, String method, Object[] ps) {
		write(l, src, method, "ENTRY " + (ps == null ? null : Arrays.asList(ps)));
	}

	public void entry(LogLevel l, Object src, String method, Object p1, Object p2) {
		write(l, src, method, "ENTRY " + p1 + " " + p2);
	}

	public void exit(LogLevel l, Object src, String method) {
		write(l, src, method, "RETURN");
	}

	public void exit(LogLevel l, Object src, String method, Object result) {
		write(l, src, method, "RETURN " + result);
	}

	public void exception(LogLevel l, Object src, String method, Throwable t) {
		if (isLogging(l)) {
			logger.logp(l.getJulLevel(), name(src), method, "THROW", t);
		}
	}

	public void log(LogLevel l, Object src, String method, String text) {
		write(l, src, method, text);
	}

	public void log(LogLevel l, Object src, String method, Object o) {
		if (o instanceof Throwable) {
			exception(l, src, method, (Throwable) o);
		} else {
			write(l, src, method, String.valueOf(o));
		}
	}

	public void message(LogLevel l, Object src, String method, String key) {
		write(l, src, method, format(key, new Object[0]));
	}

	public void message(LogLevel l, Object src, String method, String key, Object p1) {
		write(l, src, method, format(key, new Object[] { p1 }));
	}

	public void message(LogLevel l, Object src, String method, String key, Object p1, Object p2) {
		write(l, src, method, format(key, new Object[] { p1, p2 }));
	}

	private String format(String key, Object[] params) {
		try {
			if (bundle != null && bundle.containsKey(key)) {
				return MessageFormat.format(bundle.getString(key), params);
			}
		} catch (RuntimeException e) {
			// fall through to the plain form
		}
		return key + " " + Arrays.asList(params);
	}

	private void write(LogLevel l, Object src, String method, String text) {
		if (isLogging(l)) {
			logger.logp(l.getJulLevel(), name(src), method, text);
		}
	}

	private static String name(Object src) {
		if (src instanceof Class) {
			return ((Class) src).getName();
		}
		if (src instanceof String || src == null) {
			return (String) src;
		}
		return src.getClass().getName();
	}
}
