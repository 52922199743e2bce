package com.welnomex.probe;

import com.welnomex.kernel.common.FileDownLoader;
import com.welnomex.kernel.common.HTTPClassLoader;
import com.welnomex.model.MemoryDumpInfo;
import com.welnomex.publish.pe_lookup;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.reflect.Method;

/**
 * Sends the probe's reports that do not go through the native probe (the memory dump
 * status) to the publish server found through the kernel.
 */
public class PublisherAgent implements ProbeConstants {

	private static final String PS_MDD_METHOD_NAME = "sendMemoryDumpInfo";

	private static HTTPClassLoader httpClassLoader_ = null;

	private final Object psProxy_;

	private PublisherAgent(Object psProxy) {
		psProxy_ = psProxy;
	}

	/**
	 * Looks up the publish server.
	 * @return an agent for it, or null when no publish server can be reached
	 */
	public static PublisherAgent getInstance() {
		try {
			Object p = getPSProxy();
			return (p == null) ? null : new PublisherAgent(p);
		}
		catch (Throwable t) {
			TRC_LOGGER.exception(LogLevel.ERROR, PublisherAgent.class.getName(), "getInstance()", t);
			return null;
		}
	}

	/**
	 * Reports a memory dump and its status to the publish server.
	 */
	public void sendMemoryDumpInfo(MemoryDumpInfo info) {
		final String METHOD = "sendMemoryDumpInfo(MemoryDumpInfo info)";
		try {
			Method meth = psProxy_.getClass().getMethod(PS_MDD_METHOD_NAME, new Class[] { MemoryDumpInfo.class });
			meth.invoke(psProxy_, new Object[] { info });
		}
		catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
		}
	}

	private static Object getPSProxy() throws Throwable {
		if (!FileDownLoader.useFileDownLoader())
			return pe_lookup.lookup(true);
		// look the proxy up with a class loader that loads from the kernel codebase
		Thread thr = Thread.currentThread();
		ClassLoader currClassLoader = thr.getContextClassLoader();
		try {
			synchronized (PublisherAgent.class) {
				if (httpClassLoader_ == null)
					httpClassLoader_ = new HTTPClassLoader(System.getProperty("kernel.codebase"), currClassLoader);
			}
			thr.setContextClassLoader(httpClassLoader_);
			return pe_lookup.lookup(true);
		}
		finally {
			thr.setContextClassLoader(currClassLoader);
		}
	}
}
