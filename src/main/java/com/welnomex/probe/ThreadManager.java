package com.welnomex.probe;

import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the probe's per-thread data (the requests running on a thread) and the registry
 * of the JVM's threads with their statuses. Every caller names a thread by the same id,
 * (int) Thread.getId() (see getThreadId).
 * The request hooks keep the Java side of a request here and tell the native probe.
 */
public class ThreadManager implements ProbeConstants {

	/** Request types of the requests started by the hooks */
	private static final short HTTP_REQUEST = 1;
	private static final short EJB_REQUEST = 2;

	/** Thread statuses, as the CommandAgent's STATUS_* values */
	private static final int STATUS_RUNNABLE = 0x1;
	private static final int STATUS_MONITORWAIT = 0x2;
	private static final int STATUS_CONDVARWAIT = 0x3;
	private static final int STATUS_CANCELLED = 0x4;
	private static final int STATUS_INTERRUPTED = 0x4000;

	/** How often the status enquirer refreshes the registry, in milliseconds */
	private static final long ENQUIRER_INTERVAL = 30000;

	/** Integer thread id -> ThreadData of every known live thread */
	private static final Hashtable threads_ = new Hashtable();
	private static final ThreadLocal current_ = new ThreadLocal();
	private static Thread statusEnquirer_ = null;
	private static JVMTIHelperIntf jvmtiHelper_ = null;

	/**
	 * The probe's data of one thread: the requests running on it (innermost first)
	 * and, for an HTTP request, the request objects.
	 */
	public static class ThreadData {
		/** the HttpServletRequest of the outermost HTTP request */
		public Object request_ = null;
		/** the request context object of the outermost HTTP request */
		public Object context_ = null;
		public String userID_ = null;
		/** the innermost request running on the thread */
		public ActiveRequest currentRequest = null;
		public int numNestedRequests = 0;
		/** number of nested requests suppressed since the current request began */
		public int numNestedSupressedRequests = 0;
		final Thread thread_;
		/** the last control action on the thread (STATUS_RESUMED, STATUS_SUSPENDED, STATUS_CANCELLED) */
		int status_ = 0;

		ThreadData(Thread thread) {
			thread_ = thread;
		}

		/**
		 * Starts a request nested in the current one; with no application known its name is ""
		 * (TrackedClass keys the allocation sites by these names).
		 */
		public void pushNewRequest(short type, String applicationName, String requestName) {
			currentRequest = new ActiveRequest(type, (applicationName == null) ? "" : applicationName, requestName,
					currentRequest);
			numNestedRequests++;
		}

		/**
		 * Ends the current request; the one it ran in becomes current.
		 */
		public void popRequest() {
			if (currentRequest == null)
				return;
			currentRequest = currentRequest.parent;
			numNestedRequests--;
			if (currentRequest == null) {
				request_ = null;
				context_ = null;
				userID_ = null;
			}
		}
	}

	/**
	 * @return the probe's id of the thread
	 */
	static int getThreadId(Thread thread) {
		return (int) thread.getId();
	}

	/**
	 * @return the data of the current thread, created on first use
	 */
	public static ThreadData getCurrentThreadData() {
		ThreadData td = (ThreadData) current_.get();
		if (td == null) {
			td = register(Thread.currentThread());
			current_.set(td);
		}
		return td;
	}

	/**
	 * @param env the native probe's key of the current thread's data, as returned by a
	 *            native event start; the data is always that of the calling thread
	 * @return the data of the current thread
	 */
	public static ThreadData getCurrentThreadData(int env) {
		return getCurrentThreadData();
	}

	/**
	 * @return the data of the thread with the given id, or null
	 */
	public static ThreadData getThreadData(int threadId) {
		return (ThreadData) threads_.get(Integer.valueOf(threadId));
	}

	/**
	 * @return the innermost request running on the current thread, or null
	 */
	public static ActiveRequest getCurrentActiveRequest() {
		ThreadData td = (ThreadData) current_.get();
		return (td == null) ? null : td.currentRequest;
	}

	private static ThreadData register(Thread thread) {
		synchronized (threads_) {
			Integer id = Integer.valueOf(getThreadId(thread));
			ThreadData td = (ThreadData) threads_.get(id);
			if (td == null || td.thread_ != thread) {
				td = new ThreadData(thread);
				threads_.put(id, td);
			}
			return td;
		}
	}

	/**
	 * Brings the registry in step with the live threads of the JVM.
	 */
	private static void refreshThreads() {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null)
			root = root.getParent();
		Thread[] list = new Thread[root.activeCount() + 16];
		int count = root.enumerate(list, true);
		synchronized (threads_) {
			for (int i = 0; i < count; i++)
				register(list[i]);
			for (Iterator it = threads_.values().iterator(); it.hasNext();) {
				if (!((ThreadData) it.next()).thread_.isAlive())
					it.remove();
			}
		}
	}

	private static ThreadData lookup(int threadId) {
		ThreadData td = getThreadData(threadId);
		if (td == null) {
			refreshThreads();
			td = getThreadData(threadId);
		}
		return td;
	}

	/**
	 * Starts the daemon that keeps the thread registry and statuses up to date.
	 */
	public static synchronized void startThreadStatusEnquirer() {
		if (statusEnquirer_ != null)
			return;
		statusEnquirer_ = new Thread("ThreadStatusEnquirer") {
			public void run() {
				while (statusEnquirer_ == this) {
					try {
						refreshThreads();
						Thread.sleep(ENQUIRER_INTERVAL);
					}
					catch (InterruptedException e) {
						return;
					}
					catch (Throwable t) {
						TRC_LOGGER.exception(LogLevel.ERROR, ThreadManager.class.getName(), "ThreadStatusEnquirer", t);
					}
				}
			}
		};
		statusEnquirer_.setDaemon(true);
		statusEnquirer_.start();
	}

	public static synchronized void stopThreadStatusEnquirer() {
		if (statusEnquirer_ != null) {
			Thread t = statusEnquirer_;
			statusEnquirer_ = null;
			t.interrupt();
		}
	}

	/**
	 * @return the ids of all live threads
	 */
	public static int[] getAllThreadIDs() {
		refreshThreads();
		synchronized (threads_) {
			int[] ids = new int[threads_.size()];
			int i = 0;
			for (Iterator it = threads_.keySet().iterator(); it.hasNext();)
				ids[i++] = ((Integer) it.next()).intValue();
			return ids;
		}
	}

	/**
	 * @return the thread with the given id, or null
	 */
	public static Thread getThreadObj(int threadId) {
		ThreadData td = lookup(threadId);
		return (td == null) ? null : td.thread_;
	}

	/**
	 * Records the last control action on a thread (resumed, suspended, cancelled).
	 */
	public static void setThreadObjStatus(int threadId, int status) {
		ThreadData td = lookup(threadId);
		if (td != null)
			td.status_ = status;
	}

	/**
	 * @return the status of the thread: its state (STATUS_RUNNABLE, STATUS_MONITORWAIT,
	 *         STATUS_CONDVARWAIT) with STATUS_INTERRUPTED and the last control action
	 *         added, or STATUS_CANCELLED; 0 for an unknown thread
	 */
	public static int getNativeThreadObjStatus(int threadId) {
		ThreadData td = lookup(threadId);
		if (td == null)
			return 0;
		if (td.status_ == STATUS_CANCELLED)
			return STATUS_CANCELLED;
		Thread.State state = td.thread_.getState();
		int status = STATUS_RUNNABLE;
		if (state == Thread.State.BLOCKED)
			status = STATUS_MONITORWAIT;
		else if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING)
			status = STATUS_CONDVARWAIT;
		if (td.thread_.isInterrupted())
			status |= STATUS_INTERRUPTED;
		return status | td.status_;
	}

	/**
	 * @param threadId the thread
	 * @param maxDepth the most frames to return; negative for all
	 * @param jvmVendor the JVM vendor (the native probe chose its dump format by it;
	 *                  the JVM's own thread data needs none)
	 * @return the stack of the thread as (class, method, line) triples, or null
	 */
	public static String[] getThreadStackTrace(int threadId, int maxDepth, int jvmVendor) {
		Thread thread = getThreadObj(threadId);
		if (thread == null)
			return null;
		ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId(),
				(maxDepth < 0) ? Integer.MAX_VALUE : maxDepth);
		if (info == null)
			return null;
		StackTraceElement[] els = info.getStackTrace();
		String[] buf = new String[els.length * 3];
		for (int i = 0, j = 0; i < els.length; i++) {
			buf[j++] = els[i].getClassName();
			buf[j++] = els[i].getMethodName();
			buf[j++] = (els[i].getLineNumber() < 0) ? "" : String.valueOf(els[i].getLineNumber());
		}
		return buf;
	}

	/**
	 * @return the thread dump services of the JVM tool interface
	 */
	public static synchronized JVMTIHelperIntf initializeJVMTIHelper() {
		if (jvmtiHelper_ == null)
			jvmtiHelper_ = new JVMTIHelper();
		return jvmtiHelper_;
	}

	/**
	 * @return true once the JVM tool interface services are in use
	 */
	public static synchronized boolean isUsingJVMTI() {
		return jvmtiHelper_ != null;
	}

	/**
	 * Asks the native probe to write its trace.
	 */
	public static native void issueTraceReq();

	/**
	 * An HTTP request starts on the current thread.
	 */
	public static void startNativeHttpReq(Object request, String requestName, String actualRequest, String url,
			String userId, Object context) {
		nativeStartHttpReq(requestName, actualRequest, url, userId);
		ThreadData td = getCurrentThreadData();
		if (td.numNestedRequests == 0) {
			td.request_ = request;
			td.context_ = context;
			td.userID_ = userId;
		}
		td.pushNewRequest(HTTP_REQUEST, getContextPath(request), requestName);
	}

	/**
	 * The current HTTP request of the thread ends.
	 */
	public static void finishNativeHttpReq(String requestName, String actualRequest, String url) {
		getCurrentThreadData().popRequest();
		nativeFinishHttpReq(requestName, actualRequest, url);
	}

	/**
	 * Marks the current HTTP request of the thread as failed.
	 */
	public static native void errorNativeHttpReq(String requestName, String actualRequest, String errorMessage);

	/**
	 * An EJB method call starts on the current thread; it belongs to the application of
	 * the request it runs in.
	 */
	public static void beginNativeEJBReq(String className, String methodName, String key) {
		nativeBeginEJBReq(className, methodName, key);
		ThreadData td = getCurrentThreadData();
		String application = (td.currentRequest == null) ? null : td.currentRequest.getApplicationName();
		td.pushNewRequest(EJB_REQUEST, application, className + "." + methodName);
	}

	/**
	 * The current EJB method call of the thread ends.
	 */
	public static void endNativeEJBReq(String className, String methodName, String key) {
		getCurrentThreadData().popRequest();
		nativeEndEJBReq(className, methodName, key);
	}

	private static native void nativeStartHttpReq(String requestName, String actualRequest, String url, String userId);

	private static native void nativeFinishHttpReq(String requestName, String actualRequest, String url);

	private static native void nativeBeginEJBReq(String className, String methodName, String key);

	private static native void nativeEndEJBReq(String className, String methodName, String key);

	private static String getContextPath(Object request) {
		try {
			Method meth = request.getClass().getMethod("getContextPath", (Class[]) null);
			return (String) meth.invoke(request, (Object[]) null);
		}
		catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Thread dumps from the JVM's own thread data.
	 */
	private static class JVMTIHelper implements JVMTIHelperIntf {

		public byte[] getThreadDump() {
			StringBuffer sb = new StringBuffer();
			sb.append("Full thread dump ").append(System.getProperty("java.vm.name")).append(" (")
				.append(System.getProperty("java.vm.version")).append("):\n\n");
			ThreadInfo[] infos = ManagementFactory.getThreadMXBean().dumpAllThreads(true, true);
			for (int i = 0; i < infos.length; i++) {
				ThreadInfo ti = infos[i];
				sb.append('"').append(ti.getThreadName()).append("\" #").append(ti.getThreadId());
				if (ti.isDaemon())
					sb.append(" daemon");
				sb.append(" prio=").append(ti.getPriority()).append('\n');
				sb.append("   java.lang.Thread.State: ").append(ti.getThreadState()).append('\n');
				StackTraceElement[] st = ti.getStackTrace();
				MonitorInfo[] mons = ti.getLockedMonitors();
				for (int j = 0; j < st.length; j++) {
					sb.append("\tat ").append(st[j]).append('\n');
					if (j == 0 && ti.getLockInfo() != null) {
						sb.append((ti.getThreadState() == Thread.State.BLOCKED) ? "\t- waiting to lock <" : "\t- waiting on <")
							.append(ti.getLockInfo()).append(">\n");
					}
					for (int k = 0; k < mons.length; k++) {
						if (mons[k].getLockedStackDepth() == j)
							sb.append("\t- locked <").append(mons[k]).append(">\n");
					}
				}
				sb.append('\n');
			}
			return sb.toString().getBytes();
		}

		public HashMap getAllStackTraces() {
			HashMap map = new HashMap();
			Map all = Thread.getAllStackTraces();
			for (Iterator it = all.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				StackTraceElement[] st = (StackTraceElement[]) entry.getValue();
				ArrayList frames = new ArrayList(st.length);
				for (int i = 0; i < st.length; i++)
					frames.add(st[i].toString());
				map.put(((Thread) entry.getKey()).getName(), frames);
			}
			return map;
		}
	}
}
