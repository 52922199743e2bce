package com.welnomex.model.heap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class histogram of the heap: total bytes, total objects and one
 * ClassHeapInfo per class.
 */
public class HeapSnapShot implements Serializable {

	private static final long serialVersionUID = 1L;

	private long heapSize;
	private long objectCount;
	private ArrayList classHeapInfo;

	public HeapSnapShot(long heapSize, long objectCount, ArrayList classHeapInfo) {
		this.heapSize = heapSize;
		this.objectCount = objectCount;
		this.classHeapInfo = classHeapInfo;
	}

	/** @return bytes of all objects on the heap */
	public long getHeapSize() {
		return heapSize;
	}

	public long getObjectCount() {
		return objectCount;
	}

	/** @return list of ClassHeapInfo */
	public ArrayList getClassHeapInfo() {
		return classHeapInfo;
	}

	public String toString() {
		return "HeapSnapShot heapSize=" + heapSize + " objectCount=" + objectCount
				+ " classes=" + (classHeapInfo == null ? 0 : classHeapInfo.size());
	}
}
