package com.welnomex.probe;

import java.util.HashMap;

/**
 * Thread dump services of the JVM tool interface, used when no javacore file can be produced.
 */
public interface JVMTIHelperIntf {

	/**
	 * @return a full thread dump of all live threads, as text bytes
	 */
	public byte[] getThreadDump();

	/**
	 * @return a map of thread name to an ArrayList of its stack frames (innermost first)
	 */
	public HashMap getAllStackTraces();
}
