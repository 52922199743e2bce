package com.welnomex.model.heap;

import java.io.Serializable;

/**
 * Heap use of one class: its name, number of live instances and their bytes.
 */
public class ClassHeapInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String className;
	private long instanceCount;
	private long size;

	public ClassHeapInfo(String className, long instanceCount, long size) {
		this.className = className;
		this.instanceCount = instanceCount;
		this.size = size;
	}

	public String getClassName() {
		return className;
	}

	public long getInstanceCount() {
		return instanceCount;
	}

	/** @return bytes held by the instances */
	public long getSize() {
		return size;
	}

	public String toString() {
		return className + "," + size + "," + instanceCount;
	}
}
