package com.welnomex.probe.heap;

/**
 * The HeapSummaryImpl class is the memory
 * summary class for an individual class's heap usage.  This 
 * details the amount of memory that a class's instances are using.
 *
 */


public class HeapSummaryImpl implements HeapSummary {


	/** The name of this class */
	private String className;  
    
	/** The number of allocations */
	private int numAllocations; 

	/** The current number of live objects of this type */
	private int currentNumOfObjects;
     
	/** The number of objects freed */
	private int numObjectsFreed;

	/** The number of the resulting live objects of this type */
	private int numberOfLiveObjects;
     
	/** The heap bytes used by this class */
	private long heapBytesUsed; 

    /**
     * Constructor to build a HeapSummary from the passed parameters
     * @param className             The class allocated
     * @param numberOfAllocations   The total number of allocations 
     * @param liveHeapBytesUsed     The live heap bytes used by this class
     * @param currentNumOfObjects   The current number of live objects of this type
     * @param numObjectsFreed       The number of objects of this type freed
     * @param numberOfLiveObjects   The number of live objects of this type
     */
    protected HeapSummaryImpl(String   className, 
                          int    numberOfAllocations,
                          long   liveHeapBytesUsed,
                          int    currentNumOfObjects,
                          int    numObjectsFreed,
                          int    numberOfLiveObjects) {
        super();
        this.className = className;
        this.numAllocations = numberOfAllocations;
        this.heapBytesUsed = liveHeapBytesUsed;
        this.currentNumOfObjects = currentNumOfObjects;
        this.numObjectsFreed = numObjectsFreed;
        this.numberOfLiveObjects = numberOfLiveObjects;
    }

    /* (non-Javadoc)
     * @see com.welnomex.probe.heap.HeapSummary#getClassName()
     */
    public String getClassName() {
        return className;
    }

    /* (non-Javadoc)
     * @see com.welnomex.probe.heap.HeapSummary#getNumAllocations()
     */
    public int getNumAllocations()
    {
    	return numAllocations;
    }

    /* (non-Javadoc)
     * @see com.welnomex.probe.heap.HeapSummary#getHeapBytesUsed()
     */
    public long getHeapBytesUsed() {
        return heapBytesUsed;
    }

    /* (non-Javadoc)
     * @see com.welnomex.probe.heap.HeapSummary#getCurrentNumOfObjects()
     */
    public int getCurrentNumOfObjects() {
        return currentNumOfObjects;
    }
     
    /* (non-Javadoc)
     * @see com.welnomex.probe.heap.HeapSummary#getNumObjectsFreed()
     */
    public int getNumObjectsFreed() {
        return numObjectsFreed;
    }

    /* (non-Javadoc)
     * @see com.welnomex.probe.heap.HeapSummary#getNumberOfLiveObjects()
     */
    public int getNumberOfLiveObjects() {
        return numberOfLiveObjects;
    }

}
