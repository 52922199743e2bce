package com.welnomex.probe.heap;

import java.io.Serializable;

/**
 * Heap usage of the objects of one class allocated at one allocation site
 * (request, application, allocating class, method and line), as returned to
 * the managing server.
 */
public interface HeapDetail extends Serializable {

	public String getClassName();

	public short getAllocatingRequestType();

	public String getAllocatingRequestName();

	public String getAllocatingApplicationName();

	public String getAllocatingClassName();

	public String getAllocatingMethodName();

	public int getAllocatingLineNumber();

	public int getCurrentNumOfObjects();

	public long getHeapBytesUsed();

	public int getNumberOfLiveObjects();

	public long getCurrentToPriorTimeSpan();

	public int getPriorNumberOfLiveObjects();

	public int getHWMLiveObjects();

	public int getPriorHWMLiveObjects();

	public long getAverageAge();

	public long getOldestAge();
}
