package com.welnomex.probe.heap;

import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManager;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Runtime of the memory leak analysis. One instance of HeapAnalysisRuntime is
 * created as a singleton controlling object, in a factory method. It keeps a
 * TrackedClass for every class whose allocations the heap aspects reported,
 * tracked at the level that the collection requests give for the class, and
 * answers the summary, detail and reference queries.
 */
public class HeapAnalysisRuntime {

	/* Trace stuff */
	private static final String TRACE_COMPONENT = "CYN.probe.heap.HeapAnalysisRuntime"; //$NON-NLS-1$

	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

	private static boolean isMaxTracing = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);

	/**
	 * The single instance of HeapAnalysisRuntime in this jvm
	 */
	private static HeapAnalysisRuntime theOneAndOnly = null;

	/**
	 * Reference to the aspect manager
	 */
	private IAspectManager aspectMgr;

	/**
	 * The tracked classes, keyed by the Class, which they do not keep from
	 * being unloaded
	 */
	private WeakHashMap trackedClasses = new WeakHashMap();

	/**
	 * The class masks and tracking levels asked for by the managing server
	 */
	private HeapCollectionRequests collectionRequests = new HeapCollectionRequests();

	private volatile boolean enabled = false;

	/**
	 * Has the Heap aspect family been found registered?
	 */
	private boolean heapAspectsAreRegistered = false;

	private HeapAnalysisRuntime() {
		aspectMgr = AspectManager.getInstance();
	}

	/**
	 * Factory method to return the one and only heap analysis runtime.
	 * 
	 * @return The heap analysis runtime object
	 */
	public static synchronized HeapAnalysisRuntime getHeapAnalysisRuntime() {
		if (theOneAndOnly == null) {
			theOneAndOnly = new HeapAnalysisRuntime();
		}
		return theOneAndOnly;
	}

	/**
	 * Does the class, one of its superclasses or one of their interfaces
	 * (directly or through other interfaces) have the given name? Names are
	 * compared, so classes of other class loaders are found as well.
	 */
	public static boolean implementsInterface(Class theClass, String interfaceName) {
		for (Class c = theClass; c != null; c = c.getSuperclass()) {
			if (c.getName().equals(interfaceName)) {
				return true;
			}
			Class[] interfaces = c.getInterfaces();
			for (int i = 0; i < interfaces.length; i++) {
				if (implementsInterface(interfaces[i], interfaceName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Switches the collection of heap data on or off. Switching it off drops
	 * the data collected so far.
	 */
	public void enableHeapTrackingData(boolean enable) {
		final String METHOD = "enableHeapTrackingData(boolean enable)"; //$NON-NLS-1$
		TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Heap tracking enabled: " + enable);
		enabled = enable;
		if (!enable) {
			synchronized (trackedClasses) {
				trackedClasses.clear();
			}
		}
	}

	/**
	 * Tracks the classes whose names match the mask at the given level (one of
	 * TrackedClass.NONE, LOW, MEDIUM or HIGH). A later request overrides the
	 * earlier ones for the classes it matches.
	 */
	public void addCollectionRequest(String classMask, byte level) {
		final String METHOD = "addCollectionRequest(String classMask, byte level)"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, classMask, new Byte(level));
		collectionRequests.add(classMask, level);
		Iterator iter = getTrackedClassIterator();
		while (iter.hasNext()) {
			TrackedClass trackedClass = (TrackedClass) iter.next();
			Class theClass = trackedClass.getTheClass();
			if (theClass != null) {
				trackedClass.setClassBeingTracked(getTrackingLevel(theClass));
			}
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	private byte getTrackingLevel(Class theClass) {
		byte level = collectionRequests.getTrackingTypeForClass(theClass);
		return level == TrackedClass.UNKNOWN ? TrackedClass.NONE : level;
	}

	/**
	 * Called by the heap aspects for every object allocated by instrumented code.
	 * 
	 * @param theObject the new object
	 * @param allocatingClassName the class that allocated it
	 * @param allocatingMethodName the method that allocated it
	 * @param allocatingMethodSignature the signature of that method
	 * @param lineNumber the line that allocated it (an estimate only)
	 */
	public void recordAllocation(Object theObject, String allocatingClassName, String allocatingMethodName,
			String allocatingMethodSignature, int lineNumber) {
		final String METHOD = "recordAllocation(Object theObject, String allocatingClassName," //$NON-NLS-1$
				+ " String allocatingMethodName, String allocatingMethodSignature, int lineNumber)"; //$NON-NLS-1$
		if (!enabled || !TrackedClass.shouldHeapAllocationBeTracked(theObject)) {
			return;
		}
		Class theClass = theObject.getClass();
		TrackedClass trackedClass;
		synchronized (trackedClasses) {
			trackedClass = (TrackedClass) trackedClasses.get(theClass);
			if (trackedClass == null) {
				try {
					trackedClass = new TrackedClass(theClass);
				} catch (MaxHeapExceeded e) {
					if (isMaxTracing)
						TRC_LOGGER.exception(LogLevel.DEBUG_MAX, this, METHOD, e);
					return;
				}
				trackedClass.setClassBeingTracked(getTrackingLevel(theClass));
				trackedClasses.put(theClass, trackedClass);
			}
		}
		if (trackedClass.isClassBeingTracked() > TrackedClass.NONE) {
			trackedClass.newObjectAllocated(theObject, allocatingClassName, allocatingMethodName,
					allocatingMethodSignature, lineNumber);
		}
	}

	/**
	 * Called from the GC notifier thread after a garbage collection.
	 */
	void notifyGCHasOccurred() {
		Iterator iter = getTrackedClassIterator();
		while (iter.hasNext()) {
			((TrackedClass) iter.next()).notifyGCHasOccurred();
		}
	}

	/**
	 * @return an iterator over a copy of the tracked classes
	 */
	Iterator getTrackedClassIterator() {
		synchronized (trackedClasses) {
			return new ArrayList(trackedClasses.values()).iterator();
		}
	}

	/**
	 * @return a text for the object, for tracing; never throws
	 */
	String getStringForObject(Object object) {
		try {
			return String.valueOf(object);
		} catch (Throwable t) {
			return object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object));
		}
	}

	Object buildHeapReferenceObject(ObjectReferenceFinder.TempHeapReferenceObject t) {
		return new HeapReferenceImpl(t);
	}

	/**
	 * Throws if the heap aspects are not instrumented or heap data is not
	 * being collected.
	 */
	private void checkCollecting() throws RemoteException {
		if (!heapAspectsAreRegistered) {
			if (!aspectMgr.isAspectRegisteredInFamily("Heap")) //$NON-NLS-1$
			{
				throw new NoHeapInstrumentationException();
			}
			heapAspectsAreRegistered = true;
		}
		if (!enabled) {
			throw new NoHeapCollectionException();
		}
	}

	/**
	 * Returns the summary of the given class, or of all tracked classes if the
	 * class name is null, and starts a new data cycle for them.
	 * 
	 * @param className displayable class name (array classes as "Type[]"), or null
	 * @return the Set of heap summary objects
	 * @throws RemoteException declared for remote callers
	 */
	public Set getSummaryData(String className) throws RemoteException {
		final String METHOD = "getSummaryData(String className)"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, className);
		checkCollecting();
		Set returnSet = new HashSet();
		Iterator iter = getTrackedClassIterator();
		while (iter.hasNext()) {
			Object summary = ((TrackedClass) iter.next()).getSummaryData(className);
			if (summary != null) {
				returnSet.add(summary);
			}
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, returnSet);
		return returnSet;
	}

	/**
	 * Returns the detail, per allocation site, of the given class, or of all
	 * tracked classes if the class name is null. Only classes tracked at the
	 * HIGH level have details.
	 * 
	 * @param className displayable class name, or null
	 * @return the Set of heap detail objects
	 * @throws RemoteException declared for remote callers
	 */
	public Set getDetailData(String className) throws RemoteException {
		final String METHOD = "getDetailData(String className)"; //$NON-NLS-1$
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, className);
		checkCollecting();
		Set returnSet = new HashSet();
		Iterator iter = getTrackedClassIterator();
		while (iter.hasNext()) {
			Set details = ((TrackedClass) iter.next()).getDetailData(className);
			if (details != null) {
				returnSet.addAll(details);
			}
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, returnSet);
		return returnSet;
	}

	/**
	 * Returns the references to the tracked objects that match the allocation
	 * pattern; null and -1 arguments match anything.
	 * 
	 * @param maxSearchTime the longest time to search, in seconds; 0 for no limit
	 * @return the Set of heap reference objects
	 * @throws RemoteException declared for remote callers
	 */
	public Set getReferenceData(String className, short allocatingRequestType, String allocatingRequestName,
			String allocatingApplicationName, String allocatingClassName, String allocatingMethodName,
			int allocatingLineNumber, long maxSearchTime) throws RemoteException {
		checkCollecting();
		return new ObjectReferenceFinder(this).getReferenceData(allocatingRequestType, className,
				allocatingRequestName, allocatingApplicationName, allocatingClassName, allocatingMethodName,
				allocatingLineNumber, maxSearchTime);
	}
}
