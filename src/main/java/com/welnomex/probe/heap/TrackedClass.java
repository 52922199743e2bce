/*
 * Keeps per-class heap statistics for an allocation-tracking agent. Each instance follows one
 * class and counts allocations per collection cycle. Depending on its tracking level, it routes
 * each new object to a tracker keyed by allocation site and current request, or to one shared
 * tracker. newObjectAllocated feeds the trackers, getSummaryData reads refreshed totals and then
 * starts a new cycle, getDetailData gathers per-site detail, and notifyGCHasOccurred records live
 * counts into a ten-slot ring buffer. Static state shared by all instances caps the memory the
 * tracking may use, and a daemon thread watches a weakly held sentinel object to detect garbage
 * collections.
 */
package com.welnomex.probe.heap;

import com.welnomex.probe.ActiveRequest;
import com.welnomex.probe.ProbeServices;
import com.welnomex.probe.ThreadManager;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;

/**
 * This class contains information and actions for a single class that the agent
 *	allocates an object on the heap for.
 */

class TrackedClass {
	
	/**
	 * Create a TrackedClass for the specified class.
	 *
	 * @param theClass	The class to track.
	 *
	 */
	public TrackedClass(Class theClass) throws MaxHeapExceeded {
		final String METHOD = "TrackedClass(Class theClass)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, theClass);
		// Array class names such as "[I" are stored in readable form, e.g. "int[]", and this is
		// the name matched by getSummaryData and getDetailData.
		ClassName = getDisplayableClassName(theClass.getName());
		// Tracking starts as UNKNOWN, so newObjectAllocated records no objects until
		// setClassBeingTracked raises the level to MEDIUM or HIGH.
		ClassIsBeingTracked = UNKNOWN;
		// Held weakly, so this tracker does not by itself keep the class reachable; getTheClass
		// can then return null.
		TheClass = new WeakReference(theClass);
		AllTrackedObjects = new HashMap();

		// Array classes have a size per object that depends on length, so determineObjectSize does
		// not cache their size.
		IsArray = theClass.isArray();
		HeapObjectTrackerKey = new StringBuffer(DEFAULT_STRING_KEY_SIZE);
		//		If the class implements the Collection or Map interface, find its size() method.
		IsCollectionClass = HeapAnalysisRuntime.implementsInterface(theClass, CollectionInterfaceName)
				|| HeapAnalysisRuntime.implementsInterface(theClass, MapInterfaceName);

		if (IsCollectionClass) {

			try {
				// Looks up a public size() taking no parameters; if none exists the failure is
				// logged and the class is treated as a non-collection.
				SizeMethod = theClass.getMethod("size", null);
			} catch (NoSuchMethodException _Ex) {
				if (TRC_LOGGER.isLogging(LogLevel.ERROR))
					TRC_LOGGER.exception(LogLevel.ERROR, TrackedClass.class, METHOD, _Ex);
				IsCollectionClass = false;
			}
		}

		// Ring buffers of the last MAX_NUM_GC_CYCLES_TO_KEEP GC snapshots; -1 marks a slot not yet
		// written, which getSummaryData tests for.
		NumLiveObjectHistory = new int[MAX_NUM_GC_CYCLES_TO_KEEP];
		WhenGCOccuredHistory = new long[MAX_NUM_GC_CYCLES_TO_KEEP];
		NumLiveHighWaterMarkHistory = new int[MAX_NUM_GC_CYCLES_TO_KEEP];
		for (int i=0;i<MAX_NUM_GC_CYCLES_TO_KEEP;i++) {
			NumLiveObjectHistory[i] = NumLiveHighWaterMarkHistory[i] = -1;
			WhenGCOccuredHistory[i] = -1;
		}
		HistoryIndex = 0;
		// Only String and StringBuffer get reflective access to their value field, which
		// getStringValueSize reads to add the backing character storage at HIGH tracking.
		if (theClass.getName().equals("java.lang.String") || theClass.getName().equals("java.lang.StringBuffer")) {
			try {
				StringValueField = theClass.getDeclaredField("value");
				StringValueField.setAccessible(true);
			} catch (Exception ignore) { // on Java 9+ also the field of another module that cannot be made accessible
				// With no accessible field these two classes are sized by their shallow field
				// estimate alone.
				StringValueField = null;
				if (TRC_LOGGER.isLogging(LogLevel.ERROR))
					TRC_LOGGER.exception(LogLevel.ERROR, TrackedClass.class, METHOD, ignore);
			}
		}

		// Computed once, from the first instance, and reused by all later ones: shallow estimate
		// of this object plus its empty map, the key buffer size, and 16 bytes per history slot (4
		// for the int count, 8 for the long time, 4 for the int high-water mark), so 10 slots add
		// 160.
		if (SizeOfTrackedClass == 0)
			SizeOfTrackedClass = getObjectSize(this) + getObjectSize(AllTrackedObjects) + DEFAULT_STRING_KEY_SIZE + (MAX_NUM_GC_CYCLES_TO_KEEP * 16);
		// Charges the estimate against the budget shared by all instances; past the limit
		// MaxHeapExceeded leaves the constructor. finalize gives the same amount back through
		// heapFreed.
		okToAllocateObject(SizeOfTrackedClass);

		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
	}			

	/**
	 * Returns null once the class has been collected, since only a weak reference is kept.
	 */
	public final Class getTheClass() {

		return (Class) TheClass.get();
	}

	/**
	 * Recomputes TotalObjects and TotalSize from zero by summing over every tracker in the map,
	 * the MEDIUM shared tracker included. The getters below only return these cached sums, so they
	 * are current only after this method or notifyGCHasOccurred has run.
	 */
	protected final synchronized int calculateCurrentNumberOfObjects() {
		final String METHOD = "calculateCurrentNumberOfObjects()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		TotalObjects = 0;
		TotalSize = 0;


		Iterator AllTrackerIterator = AllTrackedObjects.values().iterator();
		while (AllTrackerIterator.hasNext()) {
			HeapObjectTracker NextTracker = (HeapObjectTracker) AllTrackerIterator.next();
			TotalObjects += NextTracker.getCurrentNumberOfObjects();
			TotalSize += NextTracker.getTotalSizeOfAllObjects();
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, TotalObjects);
		return TotalObjects;
	}


	/**
	*
	* This method returns the current number of objects for the class tracked by this object.
	*/
	public final int getCurrentNumberOfObjects() {

		return TotalObjects;
	}

	/**
	*
	* This method returns the total size of all tracked objects
	* for the class tracked by this object.
	*/
	public final long getTotalSizeOfObjects() {

		return TotalSize;
	}

	public final int getPriorNumberOfObjects() {
		return PriorNumberOfObjects;
	}

	/**
	*
	* This method returns the number of objects freed during this cycle
	* for the class tracked by this object.
	*/
	public final synchronized int getObjectsFreedThisCycle() {
		// Derived rather than counted: objects present at cycle start plus allocations minus
		// objects present now. E.g. prior 100, allocated 30, current 110 gives 20 freed.
		// TotalObjects must be fresh, which getSummaryData ensures by recounting first.
		return (PriorNumberOfObjects + ObjectsAllocatedThisCycle - TotalObjects);
	}



	/**
	 *
	 * This method is called when a new object is allocated.
	 *
	 * @param theObject	The object allocated
	 * @param allocatingClassName	The class that allocated the object.
	 * @param allocatingMethodName	The method that allocated the object.
	 * @param allocatingMethodSignature	The method signature that allocated the object.
	 * @param lineNumber	The line number that allocated the object.  This is an estimate only.
	 */
	protected final long newObjectAllocated(Object theObject, String allocatingClassName, String allocatingMethodName, String allocatingMethodSignature, int lineNumber) {
		final String METHOD = "newObjectAllocated(Object theObject, String allocatingClassName, String allocatingMethodName, String allocatingMethodSignature, int lineNumber)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] {theObject, allocatingClassName, allocatingMethodName, allocatingMethodSignature, new Integer(lineNumber)});
		// Each call counts as an allocation for this cycle whatever the level; only MEDIUM and
		// HIGH go on to record the object, and at lower levels no lock is taken and 0 is returned.
		synchronized (this) {
			ObjectsAllocatedThisCycle++;
		}
		int lReturn = 0;
		HeapObjectTracker TheObjectTracker = null;
		try {
			int ObjectSize = 0;
			if ((ClassIsBeingTracked == MEDIUM) || (ClassIsBeingTracked == HIGH)) {
				try {
					synchronized (this) {
						// The level is read again under the lock to choose between per-site
						// tracking and the shared tracker.
						if (ClassIsBeingTracked == HIGH) {
							String AllocatingRequestName = "";
							String AllocatingApplicationName = "";
							short AllocatingRequestType = 0;
							// Request fields come from the thread's current ActiveRequest; with
							// none they stay empty strings and type 0, so allocations outside a
							// request are keyed by allocation site alone.
							ActiveRequest currentActiveRequest = ThreadManager.getCurrentActiveRequest();
							if (currentActiveRequest != null) {
								AllocatingRequestName = currentActiveRequest.getRequestName();
								AllocatingApplicationName = currentActiveRequest.getApplicationName();
								AllocatingRequestType = currentActiveRequest.getRequestType();
							}
							ObjectSize = determineObjectSize(theObject);
							// One-entry cache: consecutive allocations from the same request and
							// site reuse the last tracker without building a key or probing the
							// map.
							if (LastHeapObjectTrackerFound != null) {
								if (LastHeapObjectTrackerFound.equals(AllocatingRequestType, AllocatingRequestName, AllocatingApplicationName, allocatingClassName, allocatingMethodName, lineNumber)) {
									TheObjectTracker = LastHeapObjectTrackerFound;
								}
							}
							if (TheObjectTracker == null) {
								AllocationPatternKey Key = getObjectTrackerKey(AllocatingRequestType,
									AllocatingRequestName, AllocatingApplicationName,
									allocatingClassName, allocatingMethodName, lineNumber);

								TheObjectTracker = (HeapObjectTracker) AllTrackedObjects.get(Key);
								// In quiesce mode no new tracker is made, so an allocation from a
								// not-yet-seen pattern goes unrecorded and the cache is set to
								// null.
								if ((TheObjectTracker == null) && (!QuiesceMode)) {

									TheObjectTracker = new HeapObjectTracker(this, AllocatingRequestType, AllocatingRequestName, AllocatingApplicationName, allocatingClassName, allocatingMethodName, lineNumber, ObjectSize);
									AllTrackedObjects.put(Key, TheObjectTracker);
								}
								LastHeapObjectTrackerFound = TheObjectTracker;
							}
						} else {
							// MEDIUM pools all objects in one shared tracker under the dummy key,
							// created lazily and likewise not created in quiesce mode.
							if (DummyObjectTracker == null && (!QuiesceMode)) {
								DummyObjectTracker = new HeapObjectTracker(this);
								AllTrackedObjects.put(new AllocationPatternKey(), DummyObjectTracker);
							}
							TheObjectTracker = DummyObjectTracker;
						}
						// The identity hash is the object's key for the caller; it is returned
						// even when no tracker recorded the object.
						lReturn = System.identityHashCode(theObject);
						if (TheObjectTracker != null)
							TheObjectTracker.newObjectAllocated(theObject, ObjectSize, lReturn);
					}
				} catch (MaxHeapExceeded ignore) {
					// Ignore, we don't want any more objects being created.
					if (isMaxTracing)
						TRC_LOGGER.exception(LogLevel.DEBUG_MAX, this, METHOD, ignore);
				}
			}
		} catch (Throwable ignore) {
			// Any other failure is logged and swallowed so it does not propagate to the allocating
			// caller.
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ignore);
		}
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, lReturn);
		return lReturn;
	}

	/**
	 * This method resets state information for a class when a new data cycle starts.
	 */
	protected final synchronized void startNewCycle() {
		final String METHOD = "startNewCycle()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		// PriorNumberOfObjects takes the cached TotalObjects as the baseline for the next cycle's
		// freed count, so the count must have been refreshed before this call.
		ObjectsAllocatedThisCycle = ObjectsFreedThisCycle = 0;
		PriorNumberOfObjects = getCurrentNumberOfObjects();
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	 * Indicates if the specified class is being tracked.  One of UNKNOWN, NONE (not tracked), LOW, MEDIUM, or HIGH
	 *
	 * @return		Indicates if the specified class is being tracked
	 */
	public final byte isClassBeingTracked() {
		return ClassIsBeingTracked;
	}

	/**
	 * Sets the tracking mode for this class to NONE (no tracking), MEDIUM (workload tracking), or HIGH (detail tracking).
	 */

	public final void setClassBeingTracked(byte newClassBeingTracked) {
		final String METHOD = "setClassBeingTracked(byte newClassBeingTracked)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Byte(newClassBeingTracked));
		// Setting the same level does nothing. Dropping below HIGH discards all trackers, the
		// cache, the shared tracker and the high-water mark; raising to HIGH keeps the map, so a
		// shared tracker left from MEDIUM stays and is skipped by detail queries.
		if (ClassIsBeingTracked != newClassBeingTracked) {

			ClassIsBeingTracked = newClassBeingTracked;
			if (ClassIsBeingTracked < HIGH) {
				synchronized(this) {
					LastHeapObjectTrackerFound = null;
					AllTrackedObjects.clear();
					DummyObjectTracker = null;
					TotalObjectsHighWaterMark = 0;
				}
			}

		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	public synchronized Object getSummaryData(String className) {
		final String METHOD = "getSummaryData(String className)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, className);
	
		Object returnObject = null;
		// A non-matching name returns null without starting a new cycle; a null name matches this
		// class.
		if (className != null) {
			if (!className.equals(getClassName())) {
				return null;
			}
		}
	
		// Totals are refreshed first because the sample values and the freed count read the cached
		// sums.
		calculateCurrentNumberOfObjects();
		// A sample is built only if something happened this cycle or tracked objects remain;
		// otherwise null is returned, but the cycle is still reset below.
		if (getObjectsAllocatedThisCycle() > 0 || ObjectsFreedThisCycle > 0 || getCurrentNumberOfObjects() > 0 ) {
	
			// The latest written slot is the one before HistoryIndex, wrapping from 0 to the last
			// slot.
			int CurrentIndex = HistoryIndex - 1;
			if (CurrentIndex < 0)
				CurrentIndex = (MAX_NUM_GC_CYCLES_TO_KEEP -1);
			// Stays 0 while no GC has been recorded, i.e. the slot still holds -1.
			int NumLiveObjects = 0;
			if (NumLiveObjectHistory[CurrentIndex] >= 0) {
				// More live objects at the last recorded GC than are counted now means objects
				// went away since; a fresh snapshot is taken and read instead. E.g. slot holds 50
				// and the count is 40: notifyGCHasOccurred writes a new slot and NumLiveObjects
				// comes from it.
				if (NumLiveObjectHistory[CurrentIndex] > getCurrentNumberOfObjects()) {
					notifyGCHasOccurred();
					CurrentIndex = HistoryIndex - 1;
					if (CurrentIndex < 0)
						CurrentIndex = (MAX_NUM_GC_CYCLES_TO_KEEP -1);
				}
				NumLiveObjects = NumLiveObjectHistory[CurrentIndex];
			} 
	
			HeapSummaryImpl impl = new HeapSummaryImpl(ClassName, getObjectsAllocatedThisCycle(), getTotalSizeOfObjects(), getCurrentNumberOfObjects(), getObjectsFreedThisCycle(), NumLiveObjects);
			returnObject = ProbeServices.getInstance().createHeapSummarySample(impl);
		}
		// Every call that passes the name check consumes one cycle, whether or not a sample was
		// returned.
		startNewCycle();
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, returnObject);
		return returnObject;
	}

	public final synchronized Set getDetailData(String className) {
		final String METHOD = "getDetailData(String className)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, className);

		HashSet setToReturn = null;
		try {
			if (className != null) {
				if (!className.equals(getClassName())) {
					return null;
				}
			}
			
	
			// Detail is gathered only at HIGH; at other levels the result is null.
			if (ClassIsBeingTracked == HIGH) {
				setToReturn = new HashSet();
				synchronized (this) {
					Iterator TrackedObjectIterator = AllTrackedObjects.values().iterator();
					while (TrackedObjectIterator.hasNext()) {
						HeapObjectTracker NextObjectTracker= (HeapObjectTracker) TrackedObjectIterator.next();
						// The shared MEDIUM tracker has no allocation-site detail and is left out.
						if (NextObjectTracker != DummyObjectTracker) { 
							setToReturn.add(NextObjectTracker.getDetailData());
						}
					}
				}
			}
		} catch (Throwable ignore) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ignore);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, setToReturn);
		return setToReturn;
	}

	public boolean isCollectionClass() {
		return IsCollectionClass;
	}

	public Method getSizeMethod() {
		return SizeMethod;
	}


	public Map.Entry findObjectMatchingKey(long objectKey) {
		final String METHOD = "findObjectMatchingKey(long objectKey)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new Long(objectKey));
		Map.Entry returnObject = null;
		// Scans every entry of every tracker through a snapshot of the tracker list; the last
		// matching entry wins and null means no match.
		Iterator AllObjectsIterator = getIteratorForAllTrackedObjects();
		while (AllObjectsIterator.hasNext()) {
			Map.Entry Next = (Map.Entry) AllObjectsIterator.next();
			HeapObjectTracker.ObjectEntry NextObject = (HeapObjectTracker.ObjectEntry) Next.getValue();
			if (NextObject.getObjectKey() == objectKey) {
				returnObject = Next;
			}
		}

		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, returnObject);
		return returnObject;
	}

	public synchronized HeapObjectTracker.ObjectEntry findTrackerForObject(Object _Object) {
		final String METHOD = "findTrackerForObject(Object _Object)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, _Object);

		HeapObjectTracker.ObjectEntry returnObject = null;

		// Asks each site tracker whether it holds the object, skipping the shared MEDIUM tracker;
		// the last tracker reporting a match wins, and null means none.
		Iterator TrackedObjectIterator = AllTrackedObjects.values().iterator();
		while (TrackedObjectIterator.hasNext()) {
			HeapObjectTracker NextTracker= (HeapObjectTracker) TrackedObjectIterator.next();
			if (NextTracker != DummyObjectTracker) { 
				HeapObjectTracker.ObjectEntry ReturnEntry = NextTracker.isObjectBeingTracked(_Object);
				if (ReturnEntry != null)
					returnObject = ReturnEntry;
			}					
		}

		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, returnObject);
		return returnObject;
	}

	public synchronized Iterator getIteratorForAllTrackedObjects() {

		// Iterates entries across every tracker, the shared one included, from the tracker list as
		// it stands at this call.
		return new TrackedObjectIterator();
	}

    	/**
	*
	* This method returns an Iterator over the objects tracked for a specific
	* usage pattern, or over all tracked objects if that pattern is not known.
	*/

	public synchronized Iterator getIteratorForAllTrackedObjects(int requestType, String requestName, String applicationName, String allocatingClassName, String allocatingMethodName, int lineNumber) {
		final String METHOD = "getIteratorForAllTrackedObjects(int requestType, String requestName, String applicationName, String allocatingClassName, String allocatingMethodName, int lineNumber)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, new Object[] {new Integer(requestType), requestName, applicationName, allocatingClassName, allocatingMethodName, new Integer(lineNumber)});
	
		Iterator returnObject = null;
		// Same key construction as in newObjectAllocated, so an exact request and site match
		// selects that tracker alone; anything else falls back to iterating all trackers.
		AllocationPatternKey Key = getObjectTrackerKey(requestType, requestName, applicationName, allocatingClassName, allocatingMethodName, lineNumber);
		HeapObjectTracker TheHeapObjectTracker = (HeapObjectTracker) AllTrackedObjects.get(Key);
		if (TheHeapObjectTracker != null)
			returnObject = TheHeapObjectTracker.getIteratorForAllObjects();
		else
			returnObject = getIteratorForAllTrackedObjects();
	
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, returnObject);
		return returnObject;
	}


	private int determineObjectSize(Object obj) {
		final String METHOD = "determineObjectSize(Object obj)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, obj);
		int ReturnSize = 0;
		//					Array sizes differ per object, so the size is only cached for non-array classes.
		if (SizeOfEachObject != 0) {
			ReturnSize = SizeOfEachObject;
		} else {
			// The first non-array object computes the shallow size and caches it for the class;
			// arrays are measured each time.
			ReturnSize = getObjectSize(obj);
			if (!IsArray) {
				SizeOfEachObject = ReturnSize;
			}
		}
		// At HIGH, String and StringBuffer add 2 bytes per backing char and round to 8; e.g. a
		// cached 24 plus 5 chars is 34, rounded to 40.
		if (StringValueField != null && ClassIsBeingTracked == HIGH) {
			ReturnSize += getStringValueSize(obj);
			ReturnSize = roundUp(ReturnSize, 8);
		}
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, ReturnSize);
		return ReturnSize;
	}

	/**
	 * Rounds up to the next multiple: roundUp(13, 8) is 16, roundUp(16, 8) stays 16. Negative
	 * values give a non-positive remainder and come back unchanged; a zero divisor throws
	 * ArithmeticException.
	 */
	public static int roundUp(int value, int roundToMultipleOf) {

		int ReturnSize = value;

		int Modulo = ReturnSize % roundToMultipleOf;
		if (Modulo > 0) {
			ReturnSize += (roundToMultipleOf - Modulo);
		}
		return ReturnSize;

	}

	public static int getObjectSize(Object theObject) {
		final String METHOD = "getObjectSize(Object theObject)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, theObject);
		int iSize = 0;
		Class TheClass = theObject.getClass();
		// Shallow estimate only; referenced objects are not followed, and a null argument throws
		// from getClass. Arrays count length times element size with no header: int[10] is 40,
		// char[3] is 6 rounded to 8, a reference array of 5 is 20 rounded to 24.
		if (!TheClass.isArray()) {
			iSize = getClassObjectSize(TheClass);
		} else {
			Class ComponentType = TheClass.getComponentType();
			int ArraySize = Array.getLength(theObject);

			if (!ComponentType.isPrimitive()) {
				iSize = ArraySize * SIZE_OF_OBJECT_REFERENCE;
			} else {
				iSize = ArraySize * getSizeOfPrimitiveType(getPrimitiveTypeFromClass(ComponentType));
			}
		}
		iSize = roundUp(iSize, 8);
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, iSize);
		return iSize;
	}



	private static int getClassObjectSize(Class theClass) {
		final String METHOD = "getClassObjectSize(Class theClass)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, theClass);
		int iSize = 0;

		// Recursion ends here with 8 for Object; a class with one int and one long directly under
		// Object gives 4 + 8 + 8 = 20, which getObjectSize rounds to 24.
		if (theClass.getName().equals("java.lang.Object")) {
			return 8;
		}
		Field[] DeclaredFields = theClass.getDeclaredFields();
		if (DeclaredFields != null && DeclaredFields.length > 0) {
			for (int i=0;i<DeclaredFields.length;i++) {
				int modifiers = DeclaredFields[i].getModifiers();
				// Static fields belong to the class rather than each instance, so they are not
				// counted.
				if (!Modifier.isStatic(modifiers)) {
					iSize += getSizeRequiredForField(DeclaredFields[i].getType());
				}
			}
		}
		Class SuperClass = theClass.getSuperclass();
		if (SuperClass != null)
			iSize += getClassObjectSize(theClass.getSuperclass());
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, iSize);
		return iSize;
	}

	/**
	 * Maps a primitive Class to the T_ code used by getSizeOfPrimitiveType; void and reference
	 * types give 0, which that method sizes as 0.
	 */
	public static int getPrimitiveTypeFromClass(Class primClass) {
		final String METHOD = "getPrimitiveTypeFromClass(Class primClass)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, primClass);
		int PrimitiveType = 0;

		if (primClass == boolean.class) {
			PrimitiveType = T_BOOLEAN;
		} else if (primClass == byte.class) {
			PrimitiveType = T_BYTE;
		} else if (primClass == char.class) {
			PrimitiveType = T_CHAR;
		} else if (primClass == double.class) {
			PrimitiveType = T_DOUBLE;
		} else if (primClass == float.class) {
			PrimitiveType = T_FLOAT;
		} else if (primClass == int.class) {
			PrimitiveType = T_INT;
		} else if (primClass == long.class) {
			PrimitiveType = T_LONG;
		} else if (primClass == short.class) {
			PrimitiveType = T_SHORT;
		}
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, PrimitiveType);
		return PrimitiveType;

	}
	/**
	 * Field slots are estimated at no less than 4 bytes: boolean, byte, char, short, int and float
	 * count 4, long and double 8, and any reference SIZE_OF_OBJECT_REFERENCE.
	 */
	public static int getSizeRequiredForField(Class fieldClass) {
		if (fieldClass == boolean.class || fieldClass == byte.class)
			return 4;
		else if (fieldClass == char.class || fieldClass == short.class)
			return 4;
		else if (fieldClass == int.class || fieldClass == float.class)
			return 4;
		else if (fieldClass == double.class || fieldClass == long.class)
			return 8;
		else
			return SIZE_OF_OBJECT_REFERENCE;
	}

	/**
	 * Array element sizes, unlike field slots, use the packed widths: boolean and byte 1, char and
	 * short 2, int and float 4, long and double 8, unknown codes 0.
	 */
	public static int getSizeOfPrimitiveType(int type) {
		int iReturn = 0;
		switch (type) {
			case (T_BOOLEAN) :
				iReturn = 1;
				break;
			case (T_BYTE) :
				iReturn = 1;
				break;
			case (T_CHAR) :
				iReturn = 2;
				break;
			case (T_SHORT) :
				iReturn = 2;
				break;
			case (T_FLOAT) :
				iReturn = 4;
				break;
			case (T_INT) :
				iReturn = 4;
				break;
			case (T_DOUBLE) :
				iReturn = 8;
				break;
			case (T_LONG) :
				iReturn = 8;
				break;
			default :
				iReturn = 0;
		}
		return iReturn;
	}

	/*
	*
	* This method determines if the specified allocated object should be tracked for more information.
	* At runtime, not all objects of a given class that are allocated will be tracked.
	* The number of objects of each class that are tracked depends on the CapturePercent field.
	* By default, 100% of all objects for each class are tracked.  The capture percentage can be
	* set by calling setCapturePercent.
	*
	* @param theObject      The object that is being allocated.
	*/

	protected static boolean shouldHeapAllocationBeTracked(Object theObject) {
		// Exactly 1.0 skips sampling; otherwise nextFloat, uniform in [0,1), passes about
		// CapturePercent of calls, e.g. 0.25 keeps roughly one in four.
		if (CapturePercent == 1.0) return true;
		else
			return RandomNumberGenerator.nextFloat() <= CapturePercent;
	}



    	/**
	 *
	 * This method changes the current percent of newly allocated objects of any class that will be tracked.
	 *
	 * @param newPercent	The percentage of future objects allocated that should be tracked (0-100)
	 */

	protected static void setCapturePercent(int newPercent) {
		final String METHOD = "setCapturePercent(int newPercent)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, new Integer(newPercent));
		// Converts a percentage to a fraction: 25 gives 0.25, and 100 gives 1.0, which
		// shouldHeapAllocationBeTracked short-circuits. The value is not range-checked.
		CapturePercent = ((float) newPercent/100.0f);
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD);
	}

	private AllocationPatternKey getObjectTrackerKey(int requestType, String requestName, String applicationName, String allocatingClassName, String allocatingMethodName, int lineNumber) {
		// A fresh key is built per lookup; map matching rests on AllocationPatternKey.equals and
		// hashCode, not identity.
		return new AllocationPatternKey(requestType, requestName, applicationName, allocatingClassName, allocatingMethodName, lineNumber);
	}


	protected synchronized int notifyGCHasOccurred() {
		final String METHOD = "notifyGCHasOccurred()";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD);

		// Each tracker's notifyGCHasOccurred returns its live count and the sum replaces
		// TotalObjects; TotalSize is left as it was.
		TotalObjects = 0;
		Iterator HeapObjectTrackerIterator = AllTrackedObjects.values().iterator();
		while (HeapObjectTrackerIterator.hasNext()) {
			HeapObjectTracker NextTracker = (HeapObjectTracker) HeapObjectTrackerIterator.next();
			TotalObjects += NextTracker.notifyGCHasOccurred();
		}
		// Writes count, time and running high-water mark into the slot at HistoryIndex, then
		// advances, overwriting the oldest slot after ten GCs; e.g. index 9 writes slot 9 and
		// wraps to 0.
		NumLiveObjectHistory[HistoryIndex] = TotalObjects;
		WhenGCOccuredHistory[HistoryIndex] = System.currentTimeMillis();
		if (TotalObjects > TotalObjectsHighWaterMark) {
			TotalObjectsHighWaterMark = TotalObjects;
		}
		NumLiveHighWaterMarkHistory[HistoryIndex] = TotalObjectsHighWaterMark;
		if (++HistoryIndex >= MAX_NUM_GC_CYCLES_TO_KEEP)
			HistoryIndex = 0;
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, TotalObjects);
		return TotalObjects;
	}


	private static synchronized void gCTaskWasNotified() {
		final String METHOD = "gCTaskWasNotified()";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD);
		// Only a cleared current sentinel counts as a GC: the runtime is told and a new sentinel
		// is registered for the next collection. A dequeued reference whose replacement is still
		// alive does not notify again.
		if (CurrentGCNotifier.get() == null) {
			HeapAnalysisRuntime.getHeapAnalysisRuntime().notifyGCHasOccurred();
			CurrentGCNotifier = new WeakReference(new Object(), GCNotifierReferenceQueue);
		}
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD);
	}

	private static synchronized void ensureGCNotifierExists() {
		// Called on each queue timeout; replaces a cleared sentinel without notifying the runtime.
		if (CurrentGCNotifier.get() == null) {
			CurrentGCNotifier = new WeakReference(new Object(), GCNotifierReferenceQueue);
		}
	}

	public boolean collectingIndividualObjectSizes() {
		// True in exactly the cases where determineObjectSize does not return only the cached
		// class size: arrays, and String or StringBuffer at HIGH.
		boolean bReturn = IsArray || (StringValueField != null && ClassIsBeingTracked == HIGH);
		return bReturn;
	}

	private int getStringValueSize(Object obj) {
		final String METHOD = "getStringValueSize(Object obj)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, obj);
		int iReturnSize = 0;
		try {
			// Reads value as a char array at 2 bytes per char; a null array counts 0, and any
			// failure, including a value of another array type, is logged and counts 0.
			char[] StringValueArray = (char[]) StringValueField.get(obj);
			if (StringValueArray != null) {
				iReturnSize = StringValueArray.length * 2;
			}
		} catch (Throwable _Ex) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR)) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, _Ex);
			}
		} 
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, iReturnSize);
		return iReturnSize;
	}


	protected static boolean okToAllocateObject(int size) throws MaxHeapExceeded {
		final String METHOD = "okToAllocateObject(int size)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, new Integer(size));
		boolean bReturn = false;
		// Usage is added before the check, so a refused request stays counted. E.g. with a 1 MB
		// limit (1048576) and 1048000 used, a request of 1000 brings usage to 1049000, turns on
		// quiesce mode for all instances and throws.
		CurrentHeapUsed += size;
		// A limit of 0 means unlimited. The method returns true or throws MaxHeapExceeded.
		if (MaxHeapUsed > 0) {
			if (CurrentHeapUsed > MaxHeapUsed) {
				if (!OutOfSpaceMessageWritten) {
					OutOfSpaceMessageWritten = true;
				}
				QuiesceMode = true;
				throw new MaxHeapExceeded();
			} else {
				bReturn = true;
			}
		} else {
			bReturn = true;
		}
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, bReturn);
		return bReturn;
	}

 	protected static void heapFreed(int size) {
		final String METHOD = "heapFreed(int size)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, new Integer(size));
		// Subtracts only when the amount does not exceed current usage, so usage cannot go
		// negative; quiesce mode ends once usage falls below the limit.
		if (size <= CurrentHeapUsed)
			CurrentHeapUsed -= size;
		if (CurrentHeapUsed < MaxHeapUsed) {
			QuiesceMode = false;
		}
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD);
	}


	protected void finalize() {
		// Returns this instance's share of the budget charged in the constructor.
		heapFreed(SizeOfTrackedClass);
	}

	/*
	 *
	 * This method returns the displayable name of the class that this tracked class represents
	 *
	 * @return		The displayable name of the class that this tracked class represents
	 */

	public final String getClassName() {
		return ClassName;
	}

	/**
	 * This method returns the number of objects allocated this cycle
	 *
	 * @return		The number of objects allocated this cycle
	 */

	public final int getObjectsAllocatedThisCycle() {
		return ObjectsAllocatedThisCycle;
	}

	public static String getDisplayableClassName(String originalClassName) {
		final String METHOD = "getDisplayableClassName(String originalClassName)";
		if (isMaxTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, originalClassName);

		String returnString = null;
		// JVM array names are decoded: leading '[' characters give the dimensions and the next
		// character the element type, so "[[I" gives "int[][]" and "[Ljava.lang.String;" gives
		// "java.lang.String[]". Other names come back unchanged; an empty name throws
		// StringIndexOutOfBoundsException.
		if (originalClassName.charAt(0) == '[') {
			StringBuffer SBClassName = new StringBuffer();
			int ArrayDimensions = 1;
			int StringIndex;
			for (StringIndex=1;StringIndex<originalClassName.length();StringIndex++) {
				if (originalClassName.charAt(StringIndex) != '[')
					break;
				ArrayDimensions++;
			}
			if (StringIndex < originalClassName.length()) {
				if (originalClassName.charAt(StringIndex) == 'L') {
					if (originalClassName.charAt(originalClassName.length()-1) == ';') {
						SBClassName.append(originalClassName.substring(StringIndex+1,originalClassName.length()-1));
					}
				} else {
					char PrimitiveArrayType = originalClassName.charAt(StringIndex);
					// The element letter is found in SHORT_TYPE_NAMES and the name at the same
					// index taken from TYPE_NAMES, e.g. 'I' at index 10 gives "int".
					for (int i=0;i<SHORT_TYPE_NAMES.length;i++) {
						if (PrimitiveArrayType == SHORT_TYPE_NAMES[i].charAt(0)) {
							SBClassName.append(TYPE_NAMES[i]);
							break;
						}
					}
				}
				for (int i=0;i<ArrayDimensions;i++) {
					SBClassName.append("[]");
				}
				returnString = SBClassName.toString();
			} else
				returnString = originalClassName;
		} else
			returnString = originalClassName;
		if (isMaxTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD, returnString);
		return returnString;
	}

	/**
	 * Identifies an allocation pattern by request type, request and application names, allocating
	 * class, method and line. The no-argument form is the key for the shared MEDIUM tracker.
	 */
	private class AllocationPatternKey {
		private int WorkloadType;
		private int LineNumber;
		private int HashCode;
		private boolean isDummy;
		private String WorkloadMajorName;
		private String WorkloadMinorName;
		private String AllocatingClassName;
		private String AllocatingMethodName;

		protected AllocationPatternKey(int _WorkloadType, String _WorkloadMajorName, String _WorkloadMinorName, String _AllocatingClassName, String _AllocatingMethodName, int _LineNumber) {
			WorkloadType = _WorkloadType;
			WorkloadMajorName = _WorkloadMajorName;
			WorkloadMinorName = _WorkloadMinorName;
			AllocatingClassName = _AllocatingClassName;
			AllocatingMethodName = _AllocatingMethodName;
			LineNumber = _LineNumber;
			// The hash is XORed once at construction from all six fields, so every string must be
			// non-null; equals separates collisions such as swapped values.
			HashCode = WorkloadType ^ LineNumber ^ WorkloadMajorName.hashCode() ^ WorkloadMinorName.hashCode() ^ AllocatingClassName.hashCode() ^ AllocatingMethodName.hashCode();
		};

		/**
		 * Dummy keys all hash to 1 and equal one another but not any real key, so the shared
		 * tracker occupies a single map slot.
		 */
		protected AllocationPatternKey () {
			isDummy = true;
			HashCode = 1;
		}

		public boolean equals(Object obj) {

			boolean bReturn = false;
			try {
				// An argument of another type fails the cast and yields false.
				AllocationPatternKey Other = (AllocationPatternKey) obj;
				if (isDummy && Other.isDummy)
					bReturn = true;
				else if (!isDummy && !Other.isDummy)
					bReturn = (WorkloadType == Other.WorkloadType) && (LineNumber == Other.LineNumber) && WorkloadMajorName.equals(Other.WorkloadMajorName) && WorkloadMinorName.equals(Other.WorkloadMinorName) && AllocatingClassName.equals(Other.AllocatingClassName) && AllocatingMethodName.equals(Other.AllocatingMethodName);
				return bReturn;
			} catch (ClassCastException ignore) {
			}
			return bReturn;
		}

		public int hashCode() {
			return HashCode;
		};
	}

	/**
	 * Flattens the per-tracker iterators into one sequence of Map.Entry objects. The tracker list
	 * is copied under the outer lock at creation, so trackers added afterwards are not visited.
	 */
	private class TrackedObjectIterator implements Iterator {

		private HeapObjectTracker[] AllHeapObjectTrackers;
		private Iterator ObjectIteratorForCurrentHeapObjectTracker;
		private int CurrentIndex;

		private TrackedObjectIterator() {
			final String METHOD = "TrackedObjectIterator()";
			if (isMaxTracing)
				TRC_LOGGER.entry(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD);

			AllHeapObjectTrackers = new HeapObjectTracker[AllTrackedObjects.size()];
			CurrentIndex = 0;
			synchronized (TrackedClass.this) {
				Iterator HeapObjectTrackerIterator = AllTrackedObjects.values().iterator();
				while (HeapObjectTrackerIterator.hasNext()) {
					AllHeapObjectTrackers[CurrentIndex++] = (HeapObjectTracker) HeapObjectTrackerIterator.next();
				}
			}
			CurrentIndex = 0;
			// Prefetches the first non-empty tracker iterator; hasNext relies on this field being
			// non-null exactly while entries remain.
			ObjectIteratorForCurrentHeapObjectTracker = getNextObjectIterator();
			if (isMaxTracing)
				TRC_LOGGER.exit(LogLevel.DEBUG_MAX, TrackedClass.class, METHOD);
		}

		public boolean hasNext() {

			return (ObjectIteratorForCurrentHeapObjectTracker != null);
		}

		public Object next() throws NoSuchElementException {
			final String METHOD = "next()";
			if (isMaxTracing)
				TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD);
			Object returnObject = null;
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			Map.Entry NextEntry = (Map.Entry) ObjectIteratorForCurrentHeapObjectTracker.next();
			// Moves on as soon as the current tracker is exhausted, so hasNext stays accurate
			// without look-ahead.
			if (!ObjectIteratorForCurrentHeapObjectTracker.hasNext()) {
				ObjectIteratorForCurrentHeapObjectTracker = getNextObjectIterator();
			}
			returnObject = NextEntry;
			if (isMaxTracing)
				TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, returnObject);
			return returnObject;
		}

		private Iterator getNextObjectIterator() {
			final String METHOD = "getNextObjectIterator()";
			if (isMaxTracing)
				TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD);
			Iterator ReturnIterator = null;
			// Skips trackers with nothing to iterate and returns null once all are used, which
			// ends the iteration.
			while (ReturnIterator == null && CurrentIndex < AllHeapObjectTrackers.length) {
				ReturnIterator = AllHeapObjectTrackers[CurrentIndex++].getIteratorForAllObjects();
				if (!ReturnIterator.hasNext())
					ReturnIterator = null;
			}
			if (isMaxTracing)
				TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, ReturnIterator);
			return ReturnIterator;

		}

		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}


	}
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplecorp\n" + "\n" + "5724-L62\n" + "\n" + "(C) Copyright Examplecorp 2004, 2006 All Rights Reserved.\n" + "\n" + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with Examplecorp.\n";
	public static final String ID = "@(#)58 1.9 ppe.probe/src/java/com/welnomex/probe/heap/TrackedClass.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/25/06 12:14:43";
	public static final String MAINT = "@(#) 154203";
	private final static String TRACE_COMPONENT = "CYN.probe.heap.TrackedClass";

	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

	/**
	 * Read once at class load, so DEBUG_MAX tracing enabled later is not picked up by code testing
	 * this flag; other paths ask the logger on each call.
	 */
	private static boolean isMaxTracing = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);

	private String ClassName;

	/**
	 * Counts each newObjectAllocated call this cycle; startNewCycle resets it.
	 */
	protected volatile int ObjectsAllocatedThisCycle;


	/**
	 * Reference width assumed by the size estimates for fields and array elements.
	 */
	public static final int SIZE_OF_OBJECT_REFERENCE = 4;
	private static final int DEFAULT_STRING_KEY_SIZE = 256; // Estimate of the amount of space required by an entry for a given usage pattern, including string size memory
	protected static final int MAX_NUM_GC_CYCLES_TO_KEEP = 10;

	private static boolean UseProfiler = false;


	// 100% capture is the default, but can be changed.
	private static float CapturePercent = 1.0f;

	//		Shared random number generator used to sample allocations.
	private static Random RandomNumberGenerator;

	//		Weakly referenced object whose collection signals, through the reference queue, that a GC has occurred.
	private static WeakReference CurrentGCNotifier;
	/**
	 * Queue the notifier thread waits on; the sentinel's reference is placed here once the
	 * collector clears it.
	 */
	private static ReferenceQueue GCNotifierReferenceQueue;

	private Field StringValueField;

	
	private static boolean OutOfSpaceMessageWritten = false;
	protected static boolean QuiesceMode = false; // True if the heap limit has been exceeded and no additional nodes can be added.
	/**
	 * Estimated bytes of tracking data across all instances, raised by okToAllocateObject and
	 * lowered by heapFreed.
	 */
	protected static int CurrentHeapUsed = 0;
	/**
	 * Per-instance charge, fixed by the first constructor call.
	 */
	private static int SizeOfTrackedClass = 0;
	/**
	 * Byte limit from the system property; 0 disables the limit.
	 */
	protected static long MaxHeapUsed = 0;

	/**
	 * Type codes index SHORT_TYPE_NAMES and TYPE_NAMES; codes 4 to 11 are the primitives.
	 */
	private static final byte T_BOOLEAN = 4;
	private static final byte T_CHAR = 5;
	private static final byte T_FLOAT = 6;
	private static final byte T_DOUBLE = 7;
	private static final byte T_BYTE = 8;
	private static final byte T_SHORT = 9;
	private static final byte T_INT = 10;
	private static final byte T_LONG = 11;

	private static final byte T_VOID = 12;
	private static final byte T_ARRAY = 13;
	/**
	 * Descriptor letters by type code, used to decode array class names.
	 */
	private static final String[] SHORT_TYPE_NAMES = new String[] {
		"<illegal type>",
		"<illegal type>",
		"<illegal type>",
		"<illegal type>",
		"Z",
		"C",
		"F",
		"D",
		"B",
		"S",
		"I",
		"J",
		"V",
		"<illegal type>",
		"<illegal type>",
		"<illegal type>"
	};

	private static final String[] TYPE_NAMES = new String[] {
		"<illegal type>",
		"<illegal type>",
		"<illegal type>",
		"<illegal type>",
		"boolean",
		"char",
		"float",
		"double",
		"byte",
		"short",
		"int",
		"long",
		"void",
		"array",
		"object",
		"unknown"
	};

	private static final String CollectionInterfaceName = "java.util.Collection";
	private static final String MapInterfaceName = "java.util.Map";



	/**
	 * System property giving the maximum amount of space (in MB) that heap analysis may use.
	 * Once the maximum has been exceeded, no further tracking data is added.
	 */
	private static final String MAX_HEAP_USE_PROP_NAME="internal.heapanalysis.limit";

	private static final int HASH_MAP_DEFAULT_SIZE = 1699; // A prime number to use as the size for the hashmap of object trackers.

	/**
	 * Levels are ordered so that setClassBeingTracked can compare against HIGH with less-than.
	 */
	public static final byte UNKNOWN = 0; // not initialized.
	public static final byte NONE = 1; // No tracking
	public static final byte LOW = 2; // Tracking type of low
	public static final byte MEDIUM = 3; // Tracking type of medium
	public static final byte HIGH = 4; // Tracking type of high
	/**
	 * The single tracker used at MEDIUM; null until the first MEDIUM allocation and after any drop
	 * below HIGH.
	 */
	private HeapObjectTracker DummyObjectTracker;
	private volatile int ObjectsFreedThisCycle;

	/**
	 * Object count at the start of the current cycle, the baseline for getObjectsFreedThisCycle.
	 */
	private volatile int PriorNumberOfObjects;


	/**
	 * Current tracking level; setClassBeingTracked writes it without holding the lock.
	 */
	private byte ClassIsBeingTracked;
	private WeakReference TheClass;

	/** The map of tracked objects for each allocation profile for the specified class that has been seen by this agent so far. */
	private HashMap AllTrackedObjects;

	private boolean IsCollectionClass;
	private Method SizeMethod;
	private int SizeOfEachObject;
	private boolean IsArray;


	/**
	*
	* Following private fields are synchronized using the lock of the TrackedClass object.
	*
	*/

	private StringBuffer HeapObjectTrackerKey;
	/**
	 * Cached sums refreshed by calculateCurrentNumberOfObjects; TotalObjects is also reset by
	 * notifyGCHasOccurred.
	 */
	private int TotalObjects;
	private long TotalSize;
	/**
	 * Largest live count recorded at any GC since the level last dropped below HIGH.
	 */
	private int TotalObjectsHighWaterMark;
	private int[] NumLiveObjectHistory; // Circular buffer of calculated object counts.
	private long[] WhenGCOccuredHistory;
	private int[] NumLiveHighWaterMarkHistory;
	/**
	 * Next slot to write in the history buffers.
	 */
	private int HistoryIndex;
	/**
	 * Last tracker found at HIGH, used as the one-entry cache in newObjectAllocated.
	 */
	private HeapObjectTracker LastHeapObjectTrackerFound;
	private static Thread GCNotifierBackgroundThread;

	static {
		final String METHOD = "static initializer";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, TrackedClass.class, METHOD);
		try {
			// The limit is given in megabytes, e.g. "64" becomes 67108864 bytes; a missing or
			// non-numeric value gives 0, meaning no limit.
			String sMaxHeapToUse = System.getProperty(MAX_HEAP_USE_PROP_NAME, "0");
			try {
				MaxHeapUsed = Integer.parseInt(sMaxHeapToUse);
			} catch (NumberFormatException ignore) {
				MaxHeapUsed = 0;
			}
			MaxHeapUsed *= 1024 * 1024;

			RandomNumberGenerator = new Random();

			GCNotifierReferenceQueue = new ReferenceQueue();
			// The first sentinel is a new Object reachable only through this weak reference, so
			// the next collection can clear and enqueue it.
			CurrentGCNotifier = new WeakReference(new Object(), GCNotifierReferenceQueue);
			GCNotifierBackgroundThread = new Thread(new GCNotifierThread(), "KWEGCNotifierThread");
			// A daemon thread, so the waiting loop does not keep the JVM alive.
			GCNotifierBackgroundThread.setDaemon(true);
			GCNotifierBackgroundThread.start();
		} catch (Exception ignore) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR, TrackedClass.class, METHOD, ignore);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, TrackedClass.class, METHOD);

	}

	private static class GCNotifierThread implements Runnable {

		public void run() {
			final String METHOD = "GCNotifierThread.run()";
			if (isMaxTracing)
				TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD);
			try {
				// Waits up to 30 seconds per round: a dequeued reference signals a GC, while a
				// timeout just makes sure a live sentinel exists. The loop ends only on
				// interruption.
				Reference RefRemoved = GCNotifierReferenceQueue.remove(30*1000);
				while (true) {
					if (RefRemoved != null) {
						gCTaskWasNotified();
					} else {
						ensureGCNotifierExists();
					}
					RefRemoved = GCNotifierReferenceQueue.remove(30*1000);
				}
			} catch (InterruptedException ignore) {
				if (TRC_LOGGER.isLogging(LogLevel.ERROR))
					TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ignore);
			}
			if (isMaxTracing)
				TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD);
			return;
		}
	}
}
