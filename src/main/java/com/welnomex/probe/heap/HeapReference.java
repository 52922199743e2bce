package com.welnomex.probe.heap;

import java.io.Serializable;

/**
 * References to the objects of one allocation site from the objects of another
 * allocation site, of one reference type, as returned to the managing server.
 */
public interface HeapReference extends Serializable {

	public String getClassName();

	public short getAllocatingRequestType();

	public String getAllocatingRequestName();

	public String getAllocatingApplicationName();

	public String getAllocatingClassName();

	public String getAllocatingMethodName();

	public int getAllocatingLineNumber();

	public int getCurrentNumOfObjects();

	public String getReferenceObjectClassName();

	public short getReferenceObjectAllocatingRequestType();

	public String getReferenceObjectAllocatingRequestName();

	public String getReferenceObjectAllocatingApplicationName();

	public String getReferenceObjectAllocatingClassName();

	public String getReferenceObjectAllocatingMethodName();

	public int getReferenceObjectAllocatingLineNumber();

	public int getReferenceType();

	public void incrementNumberOfObjects();
}
