package com.welnomex.model.heap;

import java.io.Serializable;

/**
 * One of the two heap snapshots of a heap dump request, as sent to the
 * publish server.
 */
public class HeapDumpData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identifier;
	private String componentId;
	private int dumpType;
	private long time;
	private HeapSnapShot heapSnapShot;

	/**
	 * @param identifier the request's identifier, as known by the managing server
	 * @param componentId the command agent's component id
	 * @param dumpType 0 for the snapshot taken at the start, 1 for the one taken after the wait
	 * @param time when the snapshot was taken (milliseconds)
	 * @param heapSnapShot the snapshot
	 */
	public HeapDumpData(String identifier, String componentId, int dumpType, long time,
			HeapSnapShot heapSnapShot) {
		this.identifier = identifier;
		this.componentId = componentId;
		this.dumpType = dumpType;
		this.time = time;
		this.heapSnapShot = heapSnapShot;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getComponentId() {
		return componentId;
	}

	public int getDumpType() {
		return dumpType;
	}

	public long getTime() {
		return time;
	}

	public HeapSnapShot getHeapSnapShot() {
		return heapSnapShot;
	}

	public String toString() {
		return "HeapDumpData identifier=" + identifier + " componentId=" + componentId
				+ " dumpType=" + dumpType + " time=" + time + " " + heapSnapShot;
	}
}
