package com.welnomex.probe.heap;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.ExcludableSortableMaskCollection;

import java.util.LinkedList;
import java.util.ListIterator;

/** This allows the user to specify that a HashMap, HashSet, Array, etc. object should have it's
 *  contents examined during each garbage collection.
 */

public class HeapCollectionRequests extends LinkedList
{

/** The value placed in a mask if it is to match any Collections. */
	private static final String CollectionsSpecialText = "%COLLECTIONS%";

/** The value placed in a mask if it is to match any Arrays. */
	private static final String ArraysSpecialText      = "%ARRAYS%";



	public static final String COPYRIGHT =
						 "Licensed Materials - Property of Quillfeather Ltd.\n\n" +
						 "5724-L62\n\n"+
                         "(C) Copyright Quillfeather Ltd. 2004, 2006 All Rights Reserved.\n\n" +
                         "US Government Users Restricted Rights - Use, duplication or\n" +
                         "disclosure restricted by GSA ADP Schedule Contract with Quillfeather Ltd.\n\n" +
						 "@(#)50 1.6 ppe.probe/src/java/com/welnomex/probe/heap/HeapCollectionRequests.java, am_ppe.probe, itcam61_refresh, 20071106122007 8/30/06 17:31:19\n\n";




/** A mask for tracking specified objects to be tracked (static or instance).
 */
	private static class Request extends ExcludableSortableMaskCollection
	{

		/** The object type (normal, collection or array) currently being matched
		 *  against the masks of this request.
		 */
		private byte ObjectTypeLookingFor;


		private byte TrackingType;

		private final HeapCollectionRequests owner;

		public Request(HeapCollectionRequests _owner, String _Mask, byte _CollectType)
		{
			super();
			owner = _owner;
			addMasks(_Mask);
			TrackingType = _CollectType;
		}


		public byte getTrackingType()
		{
			return TrackingType;
		}


		/** In the superclass, if a mask is added to the collection, createMask()
		 *  is called to make it appropriate for use.
		 */
		public ExcludableSortableStringMaskIntf createMask(String _MaskString, boolean _IsCaseSensitive, boolean _IsExcluded)
		{
			byte MaskType = HeapMask.NORMAL_MASK;

			if (_MaskString.equals(CollectionsSpecialText))
			{
				MaskType = HeapMask.COLLECTION_MASK;
			}
			else if (_MaskString.equals(ArraysSpecialText))
			{
				MaskType = HeapMask.ARRAY_MASK;
			}

			if (MaskType != HeapMask.NORMAL_MASK)
			{
				// Special masks match on object type alone, so their text becomes the wildcard;
				// for example "%ARRAYS%" is stored as "*" with ARRAY_MASK.
				_MaskString = "*";
			}

			return new HeapMask(this, _MaskString, _IsExcluded, MaskType);
		}


		/** Matches the name against the masks while remembering the object type being looked for.
		 */
		private boolean findMatchingMask(String _Name, byte _Type)
		{
			synchronized (this)
			{
				// The type is kept on the request and read by each HeapMask.matches during this
				// lookup, so setting it and matching must hold the same lock.
				ObjectTypeLookingFor = _Type;
				return findMatchingMask(_Name, false);
			}
		}


		private static class HeapMask extends ExcludableSortableStringMask
		{
			/** The constant for a generic mask.  If this mask matches any mask, it is following the
			 *  simple rules for matching.
			 */
			private static final byte NORMAL_MASK     = (byte) 1;


			/** The constant for a collection mask.  If this mask matches any mask, it matches when
			 *  the current object looking for masks represents a collection.
			 */
			private static final byte COLLECTION_MASK = (byte) 2;


			/** The constant for an array mask.  If this mask matches any mask, it matches when
			 *  the current object looking for masks represents an array.
			 */
			private static final byte ARRAY_MASK      = (byte) 3;


			/** This will be the NORMAL_MASK, COLLECTION_MASK, or ARRAY_MASK.
			 */
			private byte MaskType;


			private final Request request;


			private HeapMask(Request _request, String _MaskString, boolean _IsExcluded,
							 byte _MaskType)
			{
				super(_MaskString, true, _IsExcluded);
				request = _request;
				MaskType = _MaskType;
			}


			/** This is called to find out if we match.  This should not be called recursively!
			 */
			public boolean matches(Object _StringToTest)
			{
				if (MaskType == NORMAL_MASK)
				{
					return super.matches(_StringToTest);
				}
				else
				{
					// The name is ignored; this matches only when the request is currently looking
					// for the same object type.
					return MaskType == request.ObjectTypeLookingFor;
				}
			}


		}

	}




	private byte CollectionTrackingType = 1;


	private byte ArrayTrackingType = 1;




/** Adds a mask to the front of the matched list.
 */
	public synchronized void add(String classMask, byte trackingType)
	{
		// Requests are searched from the front, so the most recently added mask takes precedence
		// over earlier ones.
		addFirst(new Request(this, classMask, trackingType));
	}




/** This is called to figure out how to track the given class.
 */
	public synchronized byte getTrackingTypeForClass(Class theClass)
	{
		byte bReturn = 1;

		{
			byte ObjectType = Request.HeapMask.NORMAL_MASK;

			if (theClass.isArray())
			{
				ObjectType = Request.HeapMask.ARRAY_MASK;
			}
			else if (HeapAnalysisRuntime.implementsInterface(theClass, "java.util.Collection") || HeapAnalysisRuntime.implementsInterface(theClass, "java.util.Map"))
			{
				// Maps count as collections here, so %COLLECTIONS% also matches Map
				// implementations.
				ObjectType = Request.HeapMask.COLLECTION_MASK;
			}

			// Class.getName() gives arrays in JVM form such as "[Ljava.lang.String;", not
			// "Type[]", so the array case depends on the isArray() check above.
			bReturn = getTrackingTypeForClass(theClass.getName(), ObjectType);
		}

		return bReturn;
	}




	/** This is called to figure out how to track the given class.  Returns TrackedClass.UNKNOWN if no request matches.
	 */
	public synchronized byte getTrackingTypeForClass(String className, byte objectType)
	{
		// Returned when the list is empty or no request matches.
		byte bReturn = TrackedClass.UNKNOWN;

		// A name like "int[]" forces the array type, whatever type the caller passed.
		if (className.endsWith("[]"))         // array names written as "Type[]"
		{
			objectType = Request.HeapMask.ARRAY_MASK;
		}

		{
			ListIterator Iter = listIterator(0);
			while (Iter.hasNext())
			{
				Request NextRequest = (Request) Iter.next();
				if (NextRequest.findMatchingMask(className, objectType))
				{
					bReturn = NextRequest.getTrackingType();
					// The first matching request decides; later ones are not consulted.
					break;
				}
			}
		}

		return bReturn;
	}




	/** This is called to figure out how to track the given class, treated as a normal object.
	 */
	public synchronized byte getTrackingTypeForClass(String className)
	{
		// Still treated as an array when the name ends in "[]".
		return getTrackingTypeForClass(className, Request.HeapMask.NORMAL_MASK);
	}



}
