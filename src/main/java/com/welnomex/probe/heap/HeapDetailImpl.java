/*
 * Holds one record of heap figures for a single data item: the class of the objects, where they
 * were allocated (request, application, class, method, line), and their counts, bytes used and
 * ages. The protected constructor is the only place the private fields are set, and no setters
 * exist, so a record never changes once built. Each getter returns its stored value unchanged, and
 * no value is checked for null or range.
 */
package com.welnomex.probe.heap;

/** Filename: HeapDetailImpl.java
 *
 *  Class: HeapDetailImpl
 *
 *  Description: This is a utility class to hold HeapAgent detail data for one data item.
 *
 */

public class  HeapDetailImpl implements HeapDetail
{

    /**
     * Plain constant that no code in this class reads.
     */
    public static final String COPYRIGHT =
             "Licensed Materials - Property of Quillfeather Ltd.\n\n" +
             "5724-L62\n\n"+
             "(C) Copyright Quillfeather Ltd. 2004, 2006 All Rights Reserved.\n\n" +
             "US Government Users Restricted Rights - Use, duplication or\n" +
             "disclosure restricted by GSA ADP Schedule Contract with Quillfeather Ltd.\n";

    /**********************************************************************/
    /** ID and Version information                                        */
    /**********************************************************************/
    public static final String ID="@(#)51 1.7 ppe.probe/src/java/com/welnomex/probe/heap/HeapDetailImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/25/06 12:14:38";
    /**
     * Like ID, a plain string constant that no code here parses.
     */
    public static final String MAINT="@(#) 154203" ;
    /**********************************************************************/

	private String className;

	/**
	 * Together with the fields below, these describe the allocation site that the counts belong
	 * to, and each is stored exactly as passed.
	 */
	private String allocatingRequestName;

	private String allocatingApplicationName;

	private String allocatingClassName;

	private String allocatingMethodName;

	/**
	 * The type code is kept as given, and this class gives its values no meaning.
	 */
	private short  allocatingRequestType;

	private int allocatingLineNumber;

	private int currentNumberOfObjects;

	private int numberOfLiveObjects;

	/**
	 * The prior counts pair with the current ones, with currentToPriorTimeSpan as the span between
	 * them; no difference is computed here.
	 */
	private int priorNumberOfLiveObjects;

	private int HWMLiveObjects;

	private int priorHWMLiveObjects;

	private long heapBytesUsed;

	private long currentToPriorTimeSpan;

	private long averageAge;

	private long oldestAge;

	// Heap Detail Interface Implementation
	public String getClassName() { return className; }

	public short getAllocatingRequestType() { return allocatingRequestType; }

	public String getAllocatingRequestName() { return allocatingRequestName; }

	public String getAllocatingApplicationName() { return allocatingApplicationName; }

	public String getAllocatingClassName() { return allocatingClassName; }

	public String getAllocatingMethodName() { return allocatingMethodName; }

	public int getAllocatingLineNumber() { return allocatingLineNumber; }

	/**
	 * The getter's name is shorter than the field's, but it returns currentNumberOfObjects.
	 */
	public int getCurrentNumOfObjects() { return currentNumberOfObjects; }

	public long getHeapBytesUsed() { return heapBytesUsed ; }

	public int getNumberOfLiveObjects() { return numberOfLiveObjects ; }

	public long getCurrentToPriorTimeSpan() { return currentToPriorTimeSpan; }

	public int getPriorNumberOfLiveObjects() { return priorNumberOfLiveObjects; }

	public int getHWMLiveObjects() { return HWMLiveObjects; }

	public int getPriorHWMLiveObjects() { return priorHWMLiveObjects; }

	public long getAverageAge() { return averageAge; }

	public long getOldestAge() { return oldestAge; }

	/**
	 * Order matters for callers: heapBytesUsed comes right after currentNumberOfObjects, and many
	 * neighbours share int or long types, so swapped arguments still compile.
	 */
	protected HeapDetailImpl(String className,
							 short allocatingRequestType,
							 String allocatingRequestName,
							 String allocatingApplicationName,
							 String allocatingClassName,
							 String allocatingMethodName,
							 int allocatingLineNumber,
							 int currentNumberOfObjects,
							 long heapBytesUsed,
							 int numberOfLiveObjects,
							 long currentToPriorTimeSpan,
							 int priorNumberOfLiveObjects,
							 int HWMLiveObjects,
							 int priorHWMLiveObjects,
							 long averageAge,
							 long oldestAge)
	{
		// Every parameter shadows its field, so "this." is required; without it the parameter
		// would be assigned to itself and the field left at its default.
		this.className = className;
    	this.allocatingRequestType = allocatingRequestType;
    	this.allocatingRequestName = allocatingRequestName;
    	this.allocatingApplicationName = allocatingApplicationName;
    	this.allocatingClassName = allocatingClassName;
    	this.allocatingMethodName = allocatingMethodName;
    	this.allocatingLineNumber = allocatingLineNumber;
		this.currentNumberOfObjects = currentNumberOfObjects;
    	this.heapBytesUsed = heapBytesUsed;
    	this.numberOfLiveObjects = numberOfLiveObjects;
    	this.currentToPriorTimeSpan = currentToPriorTimeSpan;
    	this.priorNumberOfLiveObjects = priorNumberOfLiveObjects;
    	this.HWMLiveObjects = HWMLiveObjects;
    	this.priorHWMLiveObjects = priorHWMLiveObjects;
    	this.averageAge = averageAge;
    	this.oldestAge = oldestAge;
	}
}
