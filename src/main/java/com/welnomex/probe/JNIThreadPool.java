package com.welnomex.probe;

import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 * A pool of threads in one thread group, each of which runs the body its call back
 * gives for its index (for the native agents a body that blocks in native code until
 * it is told to stop).
 */
public class JNIThreadPool implements ProbeConstants {

	private final JNIThreadCallBack callBack_;
	private final ThreadGroup group_;
	private final Thread[] threads_;
	private int priority_ = Thread.NORM_PRIORITY;

	/**
	 * @param count number of threads
	 * @param callBack gives the body of each thread and stops it
	 * @param threadGroupName name of the thread group of the pool
	 */
	public JNIThreadPool(int count, JNIThreadCallBack callBack, String threadGroupName) {
		callBack_ = callBack;
		group_ = new ThreadGroup(threadGroupName);
		threads_ = new Thread[count];
	}

	/**
	 * Starts every thread of the pool with the given priority.
	 */
	public synchronized void startThreads(int priority) {
		priority_ = priority;
		for (int i = 0; i < threads_.length; i++) {
			final int index = i;
			Thread t = new Thread(group_, new Runnable() {
				public void run() {
					try {
						callBack_.startNativeThread(index);
					}
					catch (Throwable e) {
						// A failing body ends only its own thread; the error is logged.
						TRC_LOGGER.exception(LogLevel.ERROR, JNIThreadPool.this, "run()", e);
					}
				}
			}, group_.getName() + "-" + i);
			// Daemon threads do not keep the JVM alive if stopThreads is never called.
			t.setDaemon(true);
			t.setPriority(priority);
			threads_[i] = t;
			t.start();
		}
	}

	/**
	 * Tells every thread to stop, waits for them to end and cleans up after them.
	 */
	public synchronized void stopThreads() {
		final String METHOD = "stopThreads()";
		// Every thread is told to stop before any join, so they wind down together rather than one
		// after another.
		for (int i = 0; i < threads_.length; i++) {
			if (threads_[i] != null)
				callBack_.stopNativeThread(i);
		}
		for (int i = 0; i < threads_.length; i++) {
			if (threads_[i] == null)
				continue;
			try {
				threads_[i].join();
			}
			catch (InterruptedException e) {
				TRC_LOGGER.exception(LogLevel.WARN, this, METHOD, e);
				// keep the interrupt, and the thread that has not ended
				Thread.currentThread().interrupt();
				// The slot stays set, so a later stopThreads waits for this thread again. Cleanup
				// never runs before the thread has ended.
				continue;
			}
			// Runs only after join, when the native body has returned.
			callBack_.cleanupNativeThread(i);
			threads_[i] = null;
		}
	}

	/**
	 * @return true while any thread of the pool runs
	 */
	public boolean isAlive() {
		for (int i = 0; i < threads_.length; i++) {
			Thread t = threads_[i];
			if (t != null && t.isAlive())
				return true;
		}
		return false;
	}

	public synchronized int getThreadPriority() {
		return priority_;
	}

	public synchronized void setThreadPriority(int priority) {
		priority_ = priority;
		for (int i = 0; i < threads_.length; i++) {
			// Null slots are stopped threads. The stored value is what getThreadPriority reports.
			if (threads_[i] != null)
				threads_[i].setPriority(priority);
		}
	}
}
