/*
 * Tracks the live instances of one tracked class that were allocated at one allocation site,
 * holding them in a weak-key map so that entries drop out once the objects are collected.
 * newObjectAllocated adds entries, and the map's deletion callback notifyKeyDeleted hands each
 * entry's budget size back through TrackedClass.heapFreed. notifyGCHasOccurred fills a ten-slot
 * circular history of live counts, times and high-water marks. getDetailData combines the newest
 * and oldest history slots with the ages of the objects still alive into a heap detail sample. A
 * dummy tracker, built with the one-argument constructor, files every object under one shared
 * placeholder entry and reports no sizes.
 */
package com.welnomex.probe.heap;

import com.welnomex.probe.ProbeServices;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.WeakRefHashMap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.WeakReferenceDeleteListener;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.ref.ReferenceQueue;
import java.util.Iterator;
import java.util.Map;

/**
 * The HeapObjectTracker keeps the live objects of one tracked class that were
 * allocated at one allocation site, together with a short history of the
 * number of live objects seen each time a GC occurs.
 */

class HeapObjectTracker implements WeakReferenceDeleteListener 
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n" +
	"(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID = "@(#)52 1.8 ppe.probe/src/java/com/welnomex/probe/heap/HeapObjectTracker.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/25/06 12:14:39"; //$NON-NLS-1$
	public static final String MAINT = "@(#) 154203"; //$NON-NLS-1$

	private static final String TRACE_COMPONENT = "CYN.probe.heap.HeapObjectTracker"; //$NON-NLS-1$
    private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
    /**
     * Read once when the class loads, so a later change to the trace level does not switch
     * DEBUG_MAX tracing on or off; the DEBUG_MID calls below query the logger on each call
     * instead.
     */
    private static boolean isMaxTracing  = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);

	/**
	 * Budget size of one ObjectEntry, shared by all trackers; zero means not yet measured, and the
	 * first budget-checked entry measures it.
	 */
	private static int SizeOfObjectEntry = 0;
	/**
	 * One object serves as both the map's weak reference to a tracked object and the map value,
	 * carrying its token, creation time and reported size.
	 */
	static class ObjectEntry extends WeakRefHashMap.ReferenceObject
	{
		private int ObjectKey;
		private long TimeCreated;
		private int ObjectSize;
		
		private final HeapObjectTracker tracker;
		
		/**
		 * Lightweight form used only for the dummy placeholder: it wraps the key without a
		 * reference queue, skips the budget check and leaves the token, time and size at zero.
		 */
		private ObjectEntry(HeapObjectTracker tracker, Object _key)
		{
			super(_key);
			this.tracker = tracker;
			
			final String METHOD = "ObjectEntry(Object _key)"; //$NON-NLS-1$
		    if (isMaxTracing) {TRC_LOGGER.entry	(LogLevel.DEBUG_MAX, this, METHOD ,_key
					 	 	 	 	 	 	 	 	 	  );}

		    if (isMaxTracing) {TRC_LOGGER.exit	(LogLevel.DEBUG_MAX, this, METHOD 
		            	 	 									  );}
		}
		
		private ObjectEntry(HeapObjectTracker tracker,
				int _ObjectSize, int _Key, ReferenceQueue _TheReferenceQueue,
				 Object _Data) throws MaxHeapExceeded
		{
			// The tracked object becomes the referent and the queue is the map's own, so the map
			// can detect when the object is collected; _Key is passed on as the token.
			super(_Data, _TheReferenceQueue, _Key, null);
			this.tracker = tracker;
			
			final String METHOD = "ObjectEntry(int _ObjectSize, int _Key, ReferenceQueue _TheReferenceQueue, Object _Data)"; //$NON-NLS-1$
		    if (isMaxTracing) {TRC_LOGGER.entry	(LogLevel.DEBUG_MAX, this, METHOD ,new Object[]{new Integer(_ObjectSize),new Integer(_Key),_TheReferenceQueue,_Data}
					 	 	 	 	 	 	 	 	 	  );}

			// Runs before any field is set; if it throws MaxHeapExceeded the constructor aborts
			// and newObjectAllocated leaves the object untracked.
			testSize();
      // The entry is its own data object, which notifyKeyDeleted later casts back to ObjectEntry.
      setDataObject(this);
			TimeCreated = System.currentTimeMillis();
			ObjectSize = _ObjectSize;
			ObjectKey = _Key;
	     if (isMaxTracing) {TRC_LOGGER.exit	(LogLevel.DEBUG_MAX, this, METHOD 
	     	 	 									  );}
		}
		
		private boolean testSize() throws MaxHeapExceeded
		{			
	        if (SizeOfObjectEntry == 0)
	            SizeOfObjectEntry = TrackedClass.getObjectSize(this);
	        return TrackedClass.okToAllocateObject(SizeOfObjectEntry);
		}

		/**
		 * The shared per-entry budget size, not the size of the tracked object, which
		 * getObjectSize returns.
		 */
		protected int getSize() {
            return SizeOfObjectEntry; 
		}

		protected long getObjectKey() {
			return ObjectKey;
		}

		protected long getObjectSize() {
			return ObjectSize;
		}

		public HeapObjectTracker getHeapObjectTracker() {
			return tracker;
		}

		protected long getTimeCreated() {
			return TimeCreated;
		}
	}

	// Highest number of live objects seen at any GC so far.
	private int NumLiveObjectHighWaterMark;
	
	/**
	 * Parallel ring buffers indexed by the same slot; a value of -1 marks a slot that no GC has
	 * written yet.
	 */
	private int[] NumLiveObjectHistory;
	private long[] WhenGCOccuredHistory;
	private int[] NumLiveHighWaterMarkHistory;
	/**
	 * Slot the next GC writes into; the slot before it is the newest, and once the ring has
	 * wrapped the slot at this index is the oldest.
	 */
	private int HistoryIndex;
	
    /**
     * Budget size of one tracker, measured once and shared by all trackers.
     */
    private static int SizeOfHeapObjectTracker = 0;
	
	/**
	 * Shared value for every object of a dummy tracker; a non-dummy tracker builds it too but
	 * never stores it.
	 */
	private ObjectEntry DummyObjectEntry;
	private TrackedClass TheTrackedClass;

	private short AllocatingRequestType;
	private String AllocatingRequestName;
	private String AllocatingApplicationName;
	private String AllocatingClassName;
	private String AllocatingMethodName;
	private int LineNumber;
	/**
	 * Per-object size used to estimate the total when TrackedClass does not collect individual
	 * sizes.
	 */
	private int SizeOfEachObject;
	private byte PrimitiveArrayType;
    private boolean IsCollectionClass;
	private boolean IsPrimitiveArray;  private boolean IsObjectArray;
    private WeakRefHashMap AllObjects; 
    /**
     * True for a tracker built only with the one-argument constructor; such a tracker reports a
     * total size of zero, never matches in equals and frees nothing on deletion.
     */
    private boolean isDummy;

    public String getClassName()
    { return TheTrackedClass.getClassName();             }

	public short getAllocatingRequestType()     { return AllocatingRequestType;     }
	public String getAllocatingRequestName()    { return AllocatingRequestName;     }
	public String getAllocatingApplicationName(){ return AllocatingApplicationName; }
	public String getAllocatingClassName()      { return AllocatingClassName;       }
	public String getAllocatingMethodName()     { return AllocatingMethodName;      }
	public int    getAllocatingLineNumber()     { return LineNumber;                }
	
	protected HeapObjectTracker(TrackedClass _TheTrackedClass) throws MaxHeapExceeded
	{
		final String METHOD = "HeapObjectTracker(TrackedClass _TheTrackedClass)"; //$NON-NLS-1$
        if (isMaxTracing) {TRC_LOGGER.entry    (LogLevel.DEBUG_MAX, this, METHOD ,_TheTrackedClass);}

		// The listener is registered before any object is added, so every deletion from the map
		// reaches notifyKeyDeleted.
		AllObjects = new WeakRefHashMap();
		AllObjects.registerListener(this);
  	  	TheTrackedClass = _TheTrackedClass;
		Class TheClass = _TheTrackedClass.getTheClass();
		if (TheClass.isArray())
		{
			Class ComponentType = TheClass.getComponentType();
			// Exactly the eight primitive component types mark a primitive array; any reference
			// component makes an object array, so int[][] with component int[] counts as an object
			// array.
			if ((ComponentType == int.class) ||
				(ComponentType == boolean.class) ||
				(ComponentType == byte.class) ||
				(ComponentType == short.class) ||
				(ComponentType == long.class) ||
				(ComponentType == char.class) ||
				(ComponentType == double.class) ||
				(ComponentType == float.class))				
			{
				IsPrimitiveArray = true;
			}			
			else
				IsObjectArray = true;
		}
		else
            IsCollectionClass = TheTrackedClass.isCollectionClass();

		// Set here for both constructors; the full constructor clears it after this() returns.
		isDummy = true;
    	  // Built with the light constructor, so the placeholder costs no budget check.
    	  DummyObjectEntry = new ObjectEntry(this, new Object());
    	  
    	  NumLiveObjectHistory = new int[NUM_LIVE_OBJECTS_PER_HISTORY_IDX];
        WhenGCOccuredHistory = new long[NUM_LIVE_OBJECTS_PER_HISTORY_IDX];
    	  NumLiveHighWaterMarkHistory = new int[NUM_LIVE_OBJECTS_PER_HISTORY_IDX];
    	  for (int i=0;i<NUM_LIVE_OBJECTS_PER_HISTORY_IDX;i++)
    	  {
    	      // The -1 markers let getDetailData tell which slots hold real GC data.
    	      NumLiveObjectHistory[i] = NumLiveHighWaterMarkHistory[i] = -1;
    	      WhenGCOccuredHistory[i] = -1;
    	  }
    	  
        testSize(); // Computes this object's size and checks the heap budget.

        HistoryIndex = 0;

        if (isMaxTracing) {TRC_LOGGER.exit     (LogLevel.DEBUG_MAX, this, METHOD);}
	}
	
	protected HeapObjectTracker(TrackedClass _TheTrackedClass, short _AllocatingRequestType,
			 String _AllocatingRequestName, String _AllocatingApplicationName,
			 String _AllocatingClassName, String _AllocatingMethodName, int _LineNumber,
			 int _SizeOfEachObject)
	throws MaxHeapExceeded
	{
	    // The one-argument constructor runs first, so the tracker's own budget check happens
	    // before any site field is set and a MaxHeapExceeded leaves no tracker behind.
	    this(_TheTrackedClass);

	    final String METHOD = "HeapObjectTracker(TrackedClass _TheTrackedClass, short _AllocatingRequestType, String _AllocatingRequestName, String _AllocatingApplicationName, String _AllocatingClassName, String _AllocatingMethodName, int _LineNumber, int _SizeOfEachObject)"; //$NON-NLS-1$
        if (isMaxTracing) {TRC_LOGGER.entry    (LogLevel.DEBUG_MAX, this, METHOD ,new Object[]{_TheTrackedClass,new Short(_AllocatingRequestType),_AllocatingRequestName,_AllocatingApplicationName,_AllocatingClassName,_AllocatingMethodName,new Integer(_LineNumber),new Integer(_SizeOfEachObject)});}

		isDummy = false;
		AllocatingClassName = _AllocatingClassName;
		AllocatingMethodName = _AllocatingMethodName;
		LineNumber = _LineNumber;
		SizeOfEachObject = _SizeOfEachObject;
		AllocatingRequestName = _AllocatingRequestName;
		AllocatingApplicationName = _AllocatingApplicationName;
		AllocatingRequestType = _AllocatingRequestType;

        if (isMaxTracing) {TRC_LOGGER.exit     (LogLevel.DEBUG_MAX, this, METHOD);}
	}
	
	/**
	 * The size is measured once as a fixed 160 plus the measured size of this tracker, then
	 * checked against the heap budget on every construction.
	 */
	private boolean testSize() throws MaxHeapExceeded
	{
        if (SizeOfHeapObjectTracker == 0)
            SizeOfHeapObjectTracker = 160 + TrackedClass.getObjectSize(this);
        return TrackedClass.okToAllocateObject(SizeOfHeapObjectTracker);
	}
	
	protected Object getDetailData()
	{
		final String METHOD = "getDetailData()"; //$NON-NLS-1$
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);}

	    // Builds a heap detail sample from the GC history and from the ages
	    // of the objects that are still alive.
		
		int CurrentIndex = HistoryIndex;
		// The newest slot is the one just before HistoryIndex, wrapping around, so HistoryIndex 0
		// gives slot 9.
		if (--CurrentIndex < 0)
			CurrentIndex = NUM_LIVE_OBJECTS_PER_HISTORY_IDX-1;

	    int NumLiveObjectsCurrent = 0;
	    int NumLiveObjectsPrior = 0;
	    int NumLiveObjectsHighWaterMarkCurrent = 0;
	    int NumLiveObjectsHighWaterMarkPrior = 0;
	    long CurrentToPriorTimeSpan = 0;
        long AverageAgeOnHeap = 0;
	    // Only filled once at least one GC has been recorded; otherwise the counts, marks and time
	    // span stay zero.
	    if (NumLiveObjectHistory[CurrentIndex] >= 0)
	    {
	    	NumLiveObjectsCurrent = NumLiveObjectHistory[CurrentIndex];
			// The slot at HistoryIndex is the oldest once the ring is full; before that it is
			// still -1 and slot 0 is the oldest. After 3 GCs HistoryIndex is 3, so the span is
			// time[2] minus time[0]; after 12 GCs HistoryIndex is 2 and slot 2 holds the third GC;
			// after one GC the span is 0.
			int OldestIndex = HistoryIndex;
			if (NumLiveObjectHistory[OldestIndex] < 0)
				OldestIndex = 0;			
			NumLiveObjectsPrior = NumLiveObjectHistory[OldestIndex];
			CurrentToPriorTimeSpan = WhenGCOccuredHistory[CurrentIndex] - WhenGCOccuredHistory[OldestIndex];
			NumLiveObjectsHighWaterMarkCurrent = NumLiveHighWaterMarkHistory[CurrentIndex];
			NumLiveObjectsHighWaterMarkPrior = NumLiveHighWaterMarkHistory[OldestIndex];
	    }

	    long TotalObjectAge = 0;
        // Stays -1 when no object is alive, while the average age stays 0.
        long OldestObjectAge = -1;
		long CurrentTime = System.currentTimeMillis();
		int NumObjects = 0;

        // Ages are measured from each entry's creation time to a single timestamp taken before the
        // loop, so every entry is aged against the same moment.
        for (Iterator ObjectIterator = getIteratorForAllObjects(); ObjectIterator.hasNext(); )
		{
			Map.Entry NextObjectMapEntry = (Map.Entry)ObjectIterator.next();
			ObjectEntry NextObjectEntry = (ObjectEntry)NextObjectMapEntry.getValue();
            long AgeOfObject = CurrentTime - NextObjectEntry.getTimeCreated();
            if (AgeOfObject > OldestObjectAge)
            	OldestObjectAge = AgeOfObject;
            TotalObjectAge += AgeOfObject;
            NumObjects++;
		}
     	// Guards the division when the map is empty.
     	if (NumObjects > 0)
            AverageAgeOnHeap = TotalObjectAge / NumObjects;

        
		// AllObjects.size() is the live count at this moment, distinct from the counts recorded at
		// past GCs.
		HeapDetailImpl impl = new HeapDetailImpl(TheTrackedClass.getClassName(),
				AllocatingRequestType,
				AllocatingRequestName,
				AllocatingApplicationName,
				AllocatingClassName,
				AllocatingMethodName,
				LineNumber,
				AllObjects.size(),
				getTotalSizeOfAllObjects(),
				NumLiveObjectsCurrent,
				CurrentToPriorTimeSpan,
				NumLiveObjectsPrior,
				NumLiveObjectsHighWaterMarkCurrent,
				NumLiveObjectsHighWaterMarkPrior,
				AverageAgeOnHeap,
				OldestObjectAge);
		
		// The caller receives the sample object that ProbeServices builds from the detail data,
		// not the detail data itself.
		Object returnObject = ProbeServices.getInstance().createHeapDetailSample(impl);
		
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, impl);}
		return returnObject;
	}
	
	protected long getTotalSizeOfAllObjects()
	{
		final String METHOD = "getTotalSizeOfAllObjects()"; //$NON-NLS-1$
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);}
        long TotalSize = 0;
        // A dummy tracker always reports a total of 0.
        if (!isDummy)
		{
        	// When individual sizes are collected the reported sizes are summed; otherwise the
        	// count is multiplied by the fixed size as a long, so 3 objects of 24 bytes give 72
        	// without int overflow.
        	if (TheTrackedClass.collectingIndividualObjectSizes())
			{
	        	Iterator AllObjectIterator = getIteratorForAllObjects();
	        	while (AllObjectIterator.hasNext())
				{
	        		Map.Entry NextMapEntry = (Map.Entry)AllObjectIterator.next();
	        		ObjectEntry NextObjectEntry = (ObjectEntry)NextMapEntry.getValue();
	        		TotalSize += NextObjectEntry.getObjectSize();
				}
			}
			else
			{
	            TotalSize = (long)SizeOfEachObject * AllObjects.size();
			}
		}
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, TotalSize);}
		return TotalSize;
	}
	
	public String toString()
	{
		return "HeapObjectTracker.  TrackedClass = " + TheTrackedClass.getClassName() + "  AllocatingRequestType=" + AllocatingRequestType + "  AllocatingRequestName=" + AllocatingRequestName + "  AllocatingApplicationName=" + AllocatingApplicationName + "  AllocatingClassName=" + AllocatingClassName + "  AllocatingMethodName=" + AllocatingMethodName;
	}
	
	protected final int getCurrentNumberOfObjects()
	{
        return AllObjects.size();
	}

	/**
	 *  Records a newly allocated object of the tracked class.
	 */
	
	protected final void newObjectAllocated(Object _Object, int _ObjectSize, int _ObjectToken)
	{
		final String METHOD = "newObjectAllocated(Object _Object, int _ObjectSize, int _ObjectToken)"; //$NON-NLS-1$
        if (isMaxTracing) {TRC_LOGGER.entry    (LogLevel.DEBUG_MAX, this, METHOD , new Object[]{_Object,new Integer(_ObjectSize),new Integer(_ObjectToken)});}

		try
		{
			// A dummy tracker stores every object under the shared placeholder and passes the
			// token explicitly, since the placeholder carries none.
			if (isDummy)
				AllObjects.putWithToken(_Object, DummyObjectEntry, _ObjectToken);
			else
				if (!TrackedClass.QuiesceMode)
	                {
						// While TrackedClass.QuiesceMode is set, new objects are ignored;
						// otherwise a budget-checked entry is created and used as both key and
						// value.
						ObjectEntry NewObjectEntry = new ObjectEntry(this, _ObjectSize, _ObjectToken, AllObjects.getReferenceQueue(), _Object);
						AllObjects.put(NewObjectEntry, NewObjectEntry);
	                }
		}
        catch (MaxHeapExceeded e1)
        {
    	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {TRC_LOGGER.exception(LogLevel.DEBUG_MID, this, METHOD, e1);}

    	    // The object is simply not tracked when the heap budget is exceeded.
        }    	    	    
        catch (Throwable t)
        {
    	    if (TRC_LOGGER.isLogging(LogLevel.ERROR)) {TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, t);}
        }    	        
        
        if (isMaxTracing) {TRC_LOGGER.exit     (LogLevel.DEBUG_MAX, this, METHOD);}
	}

	/**
	 * Called by the map when a tracked object has been collected; for a non-dummy tracker the
	 * entry's budget size is handed back through TrackedClass.heapFreed.
	 */
	public void notifyKeyDeleted(long _DeletedObjectToken, Object _DataObject)
	{
		final String METHOD = "notifyKeyDeleted(long _DeletedObjectToken, Object _DataObject)"; //$NON-NLS-1$
        if (isMaxTracing) {TRC_LOGGER.entry    (LogLevel.DEBUG_MAX, this, METHOD ,new Long(_DeletedObjectToken),_DataObject);}

		ObjectEntry ObjEntry = (ObjectEntry)_DataObject;
		if (!isDummy)
			TrackedClass.heapFreed(ObjEntry.getSize());
		
        if (isMaxTracing) {TRC_LOGGER.exit     (LogLevel.DEBUG_MAX, this, METHOD);}
	}

	protected ObjectEntry isObjectBeingTracked(Object _Object)
	{
		// Returns the entry for the object, or null when the object is not in the map.
		return (ObjectEntry)AllObjects.get(_Object);
	}
	
	protected Iterator getIteratorForAllObjects()
    { return AllObjects.entrySet().iterator(); }
 
 // queue specific section ->
	private static final int NUM_LIVE_OBJECTS_PER_HISTORY_IDX = 10;

	/**
     * Simple queue support.
     */
    protected synchronized int notifyGCHasOccurred()
    {
		// Synchronized so that two GC notifications cannot write the same slot. The high-water
		// mark only rises: counts 5, 8 and 3 record marks 5, 8 and 8. The live count is returned.
		final String METHOD = "notifyGCHasOccurred()"; //$NON-NLS-1$
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);}
		int TotalObjects = AllObjects.size();
		NumLiveObjectHistory[HistoryIndex] = TotalObjects;
		WhenGCOccuredHistory[HistoryIndex] = System.currentTimeMillis();
		if (TotalObjects > NumLiveObjectHighWaterMark)
			NumLiveObjectHighWaterMark = TotalObjects;
		NumLiveHighWaterMarkHistory[HistoryIndex] = NumLiveObjectHighWaterMark;

		// Go to the next index in our list, wrapping around at the end.
		if (++HistoryIndex >= NUM_LIVE_OBJECTS_PER_HISTORY_IDX)
		{
			HistoryIndex = 0;
		}

	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, TotalObjects);}
		return TotalObjects;
    }

	/**
     * Compares the allocation site; the strings are compared by reference.
     */
    public boolean equals(int _AllocatingRequestType,
			 String _AllocatingRequestName, String _AllocatingApplicationName,
			 String _AllocatingClassName, String _AllocatingMethodName, int _LineNumber)
	{
		// A dummy tracker never matches, and the int request type is compared against the stored
		// short after widening.
		if (!isDummy)
			return _LineNumber == LineNumber &&
					_AllocatingRequestType == AllocatingRequestType &&
					_AllocatingRequestName == AllocatingRequestName &&
					_AllocatingApplicationName == AllocatingApplicationName &&
					_AllocatingClassName == AllocatingClassName &&
					_AllocatingMethodName == AllocatingMethodName;
        return false;
	}
	
	protected void finalize()
	{
		final String METHOD = "finalize()"; //$NON-NLS-1$
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);}

        // Hands back the tracker's own size and, for a non-dummy tracker, the budget of each entry
        // still in the map, computed as the entry count times the shared entry size.
        TrackedClass.heapFreed(SizeOfHeapObjectTracker);
		if (!isDummy)
			TrackedClass.heapFreed(AllObjects.size() * SizeOfObjectEntry);
		
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);}
	}
}
