package com.welnomex.probe;

import com.welnomex.probe.heap.HeapDetailImpl;
import com.welnomex.probe.heap.HeapSummaryImpl;
import com.welnomex.probe.lock.LockContentionInfoImpl;

/**
 * Services the probe offers to its heap and lock analysis: the thread id scheme and
 * the samples that are handed back to the managing server.
 */
public class ProbeServices {

	private static ProbeServices instance_ = null;

	/**
	 * Creates the services and makes them the ones getInstance() returns.
	 */
	public ProbeServices() {
		synchronized (ProbeServices.class) {
			instance_ = this;
		}
	}

	public static synchronized ProbeServices getInstance() {
		if (instance_ == null)
			new ProbeServices();
		return instance_;
	}

	/**
	 * @return the probe's id of the current thread (as ThreadManager uses)
	 */
	public int getCurrentThreadId() {
		return ThreadManager.getThreadId(Thread.currentThread());
	}

	/**
	 * @return the lock contention sample sent to the managing server
	 */
	public Object createLockContentionInfo(LockContentionInfoImpl impl) {
		return impl;
	}

	/**
	 * @return the heap summary sample sent to the managing server
	 */
	public Object createHeapSummarySample(HeapSummaryImpl impl) {
		return impl;
	}

	/**
	 * @return the heap detail sample sent to the managing server
	 */
	public Object createHeapDetailSample(HeapDetailImpl impl) {
		return impl;
	}
}
