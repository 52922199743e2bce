package com.welnomex.probe.heap;

import java.io.Serializable;

/**
 * Heap usage of the objects of one class, as returned to the managing server.
 */
public interface HeapSummary extends Serializable {

	public String getClassName();

	public int getNumAllocations();

	public long getHeapBytesUsed();

	public int getCurrentNumOfObjects();

	public int getNumObjectsFreed();

	public int getNumberOfLiveObjects();
}
