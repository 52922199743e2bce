// Stand-in for the IBM toolkit's aspect manager: the registry that the collector registers its listeners and
// consumers with, and the table of aspect families enabled per listener id (1 = edge requests, 2 = nested, 3 = both;
// entry/exit, lock and heap tracing are the families "EntryExit", "Lock" and "Heap"). A family counts as registered
// once the collector has set it up. A host, or a test acting as instrumented server code, reaches what was
// registered through getListeners, announces instrumented classes through registerClass and enters transactions
// through ThreadContextStore. Turbo mode is on when the setting com.ibm.tivoli.itcam.toolkit.ai.turbomode is true.
package com.ibm.tivoli.itcam.toolkit.ai.aspectmanager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.EntryExitInstrumentationManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IEntryExitConsumer;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationClass;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ILockConsumer;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITransactionListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboEventListener;
import com.ibm.tivoli.itcam.toolkit.arm.common.Arm4EventInterface;

public class AspectManager implements IAspectManager {
	private static final AspectManager INSTANCE = new AspectManager();

	// listener type (Arm4EventInterface, ITurboEventListener, IEntryExitConsumer, ILockConsumer,
	// ITransactionListener) -> Vector of the listeners registered as that type
	private final Hashtable registries = new Hashtable();
	// index = listener id
	private final Vector listenerNames = new Vector();
	// family -> Hashtable of listener id -> Byte edge/nested
	private final Hashtable families = new Hashtable();
	private final Vector instrumentedClasses = new Vector();
	private final EntryExitInstrumentationManager entryExitManager = new EntryExitInstrumentationManager(instrumentedClasses);
	private int reconfigurations;

	private AspectManager() {
	}

	public static AspectManager getInstance() {
		return INSTANCE;
	}

	public synchronized Object[] getListeners(Class type) {
		return registry(type).toArray();
	}

	private Vector registry(Class type) {
		Vector listeners = (Vector) registries.get(type);
		if (listeners == null) {
			listeners = new Vector();
			registries.put(type, listeners);
		}
		return listeners;
	}

	private synchronized boolean register(Class type, Object listener) {
		Vector listeners = registry(type);
		return !listeners.contains(listener) && listeners.add(listener);
	}

	private synchronized boolean deregister(Class type, Object listener) {
		return registry(type).remove(listener);
	}

	public synchronized int registerListener(String name, ITransactionListener listener) {
		register(ITransactionListener.class, listener);
		if (!listenerNames.contains(name)) {
			listenerNames.add(name);
		}
		return listenerNames.indexOf(name);
	}

	public boolean defineNewArmListener(Arm4EventInterface listener) {
		return register(Arm4EventInterface.class, listener);
	}

	public boolean removeArmListener(Arm4EventInterface listener) {
		return deregister(Arm4EventInterface.class, listener);
	}

	public synchronized boolean isRegisteredArmListener(Arm4EventInterface listener) {
		return registry(Arm4EventInterface.class).contains(listener);
	}

	public boolean turboModeEnabled() {
		return Boolean.getBoolean("com.ibm.tivoli.itcam.toolkit.ai.turbomode");
	}

	public void registerTurboListener(ITurboEventListener listener) {
		register(ITurboEventListener.class, listener);
	}

	public void deregisterTurboListener(ITurboEventListener listener) {
		deregister(ITurboEventListener.class, listener);
	}

	// a new consumer is told of the classes instrumented before it came
	public void registerEntryExitConsumer(IEntryExitConsumer consumer) {
		if (register(IEntryExitConsumer.class, consumer)) {
			for (Iterator i = entryExitManager.getInstrumentedClassIterator(); i.hasNext();) {
				consumer.registerClass((IInstrumentedApplicationClass) i.next());
			}
		}
	}

	public void registerLockConsumer(ILockConsumer consumer) {
		register(ILockConsumer.class, consumer);
	}

	public void registerClass(IInstrumentedApplicationClass theClass) {
		synchronized (this) {
			if (instrumentedClasses.contains(theClass)) {
				return;
			}
			instrumentedClasses.add(theClass);
		}
		Object[] consumers = getListeners(IEntryExitConsumer.class);
		for (int i = 0; i < consumers.length; i++) {
			((IEntryExitConsumer) consumers[i]).registerClass(theClass);
		}
	}

	public EntryExitInstrumentationManager getEntryExitManager() {
		return entryExitManager;
	}

	public void enableEntryExitTrace(int listenerId) {
		enableForFamily(true, "EntryExit", listenerId);
	}

	public void disableEntryExitTrace(int listenerId) {
		enableForFamily(false, "EntryExit", listenerId);
	}

	public void enableLockTrace(int listenerId) {
		enableForFamily(true, "Lock", listenerId);
	}

	public void disableLockTrace(int listenerId) {
		enableForFamily(false, "Lock", listenerId);
	}

	public void enableHeapTrace(int listenerId) {
		enableForFamily(true, "Heap", listenerId);
	}

	public void disableHeapTrace(int listenerId) {
		enableForFamily(false, "Heap", listenerId);
	}

	public void enableForFamily(boolean enable, String family, int listenerId) {
		enableForFamily(enable, family, listenerId, (byte) 3);
	}

	// enabling sets the listener's edge/nested choice, disabling takes the given ones away
	public synchronized void enableForFamily(boolean enable, String family, int listenerId, byte edgeOrNested) {
		Hashtable listeners = (Hashtable) families.get(family);
		if (listeners == null) {
			listeners = new Hashtable();
			families.put(family, listeners);
		}
		Integer id = Integer.valueOf(listenerId);
		Byte old = (Byte) listeners.get(id);
		int bits = enable ? edgeOrNested : (old == null ? 0 : old.byteValue() & ~edgeOrNested);
		if (bits == 0) {
			listeners.remove(id);
		} else {
			listeners.put(id, Byte.valueOf((byte) bits));
		}
	}

	public synchronized boolean isEnabledForFamily(String family, int listenerId, byte edgeOrNested) {
		Hashtable listeners = (Hashtable) families.get(family);
		Byte bits = listeners == null ? null : (Byte) listeners.get(Integer.valueOf(listenerId));
		return bits != null && (bits.byteValue() & edgeOrNested) != 0;
	}

	public synchronized boolean isAspectRegisteredInFamily(String family) {
		return families.containsKey(family);
	}

	// reconfigurations may nest; the entry/exit consumers hear of the outermost one
	public void startReconfiguration(ITransactionListener listener) {
		boolean first;
		synchronized (this) {
			first = reconfigurations++ == 0;
		}
		if (!first) {
			return;
		}
		Object[] consumers = getListeners(IEntryExitConsumer.class);
		for (int i = 0; i < consumers.length; i++) {
			((IEntryExitConsumer) consumers[i]).reconfigurationInProgress();
		}
	}

	public void reconfigurationFinished(ITransactionListener listener) {
		boolean last;
		synchronized (this) {
			last = --reconfigurations == 0;
		}
		if (!last) {
			return;
		}
		Object[] consumers = getListeners(IEntryExitConsumer.class);
		for (int i = 0; i < consumers.length; i++) {
			((IEntryExitConsumer) consumers[i]).reconfigurationComplete();
		}
	}
}
