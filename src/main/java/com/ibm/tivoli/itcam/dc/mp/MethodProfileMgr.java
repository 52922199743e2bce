package com.ibm.tivoli.itcam.dc.mp;

import com.ibm.tivoli.itcam.dc.level3.IInstrumentedClass;
import com.ibm.tivoli.itcam.dc.level3.IInstrumentedClassManager;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Method profiling: for every instrumented method, the number of calls and the
 * clock and CPU time spent in it, measured from the entry and exit events of
 * the entry/exit consumer. The figures gathered during an interval are written
 * to the trace log at the end of the interval and then start again from zero.
 */
public class MethodProfileMgr {

	private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector.level3";
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

	private static MethodProfileMgr instance = null;

	private IInstrumentedClassManager classManager;

	// thread id -> Stack of Call, for the methods the thread is in
	private HashMap threadStacks = new HashMap();

	// method id -> Profile, for the current interval
	private HashMap profiles = new HashMap();

	private Timer exporter;

	private volatile boolean reconfigInProcess;

	private static class Call {
		int methodId;
		Class theClass;
		long cpuTime;
		long clockTime;
	}

	private static class Profile {
		Class theClass;
		int count;
		long totalClockTime;
		long maxClockTime;
		long totalCpuTime;
	}

	private MethodProfileMgr() {
	}

	public static synchronized MethodProfileMgr getInstance() {
		if (instance == null) {
			instance = new MethodProfileMgr();
		}
		return instance;
	}

	public void setClassManager(IInstrumentedClassManager classManager) {
		this.classManager = classManager;
	}

	/**
	 * Starts writing the profiles every interval seconds.
	 */
	public synchronized void startExporter(int interval) {
		final String METHOD = "startExporter(int interval)";
		if (exporter != null) {
			exporter.cancel();
		}
		long period = Math.max(interval, 1) * 1000L;
		exporter = new Timer("KWEMethodProfileExporter", true);
		exporter.schedule(new TimerTask() {
			public void run() {
				export();
			}
		}, period, period);
		TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Method profiles are exported every " + interval + " seconds");
	}

	/**
	 * Stops the export and drops what was gathered.
	 */
	public synchronized void stopExporter() {
		if (exporter != null) {
			exporter.cancel();
			exporter = null;
		}
		threadStacks.clear();
		profiles = new HashMap();
	}

	public void enter(int threadId, int methodId, Class theClass, long cpuTime, long clockTime) {
		if (reconfigInProcess) {
			return;
		}
		Call call = new Call();
		call.methodId = methodId;
		call.theClass = theClass;
		call.cpuTime = cpuTime;
		call.clockTime = clockTime;
		synchronized (this) {
			Integer key = new Integer(threadId);
			Stack stack = (Stack) threadStacks.get(key);
			if (stack == null) {
				stack = new Stack();
				threadStacks.put(key, stack);
			}
			stack.push(call);
		}
	}

	/**
	 * Ends the innermost call of the method on the thread. Calls above it whose
	 * exit was not seen are dropped; an exit without an entry is ignored.
	 */
	public void exit(int threadId, int methodId, Class theClass, long cpuTime, long clockTime) {
		if (reconfigInProcess) {
			return;
		}
		synchronized (this) {
			Integer key = new Integer(threadId);
			Stack stack = (Stack) threadStacks.get(key);
			if (stack == null) {
				return;
			}
			int i = stack.size() - 1;
			while (i >= 0) {
				Call call = (Call) stack.elementAt(i);
				if (call.methodId == methodId && call.theClass == theClass) {
					break;
				}
				i--;
			}
			if (i < 0) {
				return;
			}
			Call call = (Call) stack.elementAt(i);
			stack.setSize(i);
			if (stack.isEmpty()) {
				threadStacks.remove(key);
			}
			Integer methodKey = new Integer(methodId);
			Profile profile = (Profile) profiles.get(methodKey);
			if (profile == null) {
				profile = new Profile();
				profile.theClass = theClass;
				profiles.put(methodKey, profile);
			}
			long clock = clockTime - call.clockTime;
			profile.count++;
			profile.totalClockTime += clock;
			profile.totalCpuTime += cpuTime - call.cpuTime;
			if (clock > profile.maxClockTime) {
				profile.maxClockTime = clock;
			}
		}
	}

	/**
	 * Writes the profiles of the interval that ends now.
	 */
	private void export() {
		final String METHOD = "export()";
		HashMap done;
		synchronized (this) {
			done = profiles;
			profiles = new HashMap();
		}
		for (Iterator iter = done.entrySet().iterator(); iter.hasNext();) {
			Map.Entry next = (Map.Entry) iter.next();
			int methodId = ((Integer) next.getKey()).intValue();
			Profile profile = (Profile) next.getValue();
			String name = profile.theClass.getName() + " method " + methodId;
			IInstrumentedClass ic = null;
			if (classManager != null) {
				ic = classManager.getInstrumentedClassForMethodId(methodId, profile.theClass);
			}
			if (ic != null) {
				int gpeMethodId = ic.getGPEMethodId(methodId);
				name = ic.getName() + "." + ic.getNameOfMethod(gpeMethodId) + ic.getSignatureOfMethod(gpeMethodId);
			}
			TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Method profile: " + name
					+ " calls=" + profile.count
					+ " clockTotal=" + profile.totalClockTime
					+ " clockAvg=" + profile.totalClockTime / profile.count
					+ " clockMax=" + profile.maxClockTime
					+ " cpuTotal=" + profile.totalCpuTime
					+ " cpuAvg=" + profile.totalCpuTime / profile.count);
		}
	}

	/**
	 * The toolkit is changing the instrumentation: entry and exit events may
	 * no longer pair up, so the calls in progress are dropped and events are
	 * ignored until the change is complete.
	 */
	public synchronized void reconfigurationInProgress() {
		reconfigInProcess = true;
		threadStacks.clear();
	}

	public synchronized void reconfigurationComplete() {
		reconfigInProcess = false;
	}
}
