/*
 * Runs one reference search at a time on a background thread and returns the grouped results to
 * the caller. getReferenceData stores the search criteria, starts a thread on this object, and
 * waits for it, with or without a time limit. run first collects the tracked objects that match
 * the criteria into an identity-keyed map. It then walks outward from two kinds of roots: the
 * static fields of instrumented classes, and every tracked object. The walk follows instance
 * fields, collection elements, map keys and values, and array elements. Each reference that
 * reaches a target object is folded into a counting map, and those entries are converted into the
 * returned set. The two threads share state only through instance fields: the caller writes them
 * before Thread.start and reads them after Thread.join, and the only flag written while the search
 * runs is the volatile OutOfTime.
 */
package com.welnomex.probe.heap;

import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.EntryExitInstrumentationManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationClass;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Searches the instance fields, collections and arrays reachable from tracked
 * objects, as well as the static fields of instrumented classes, for references
 * to tracked objects that match a search pattern. The references found are
 * counted and grouped by the allocation data of the referred-to and the
 * referencing objects.
 */
public class ObjectReferenceFinder implements Runnable
{
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of Exampleco\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright Exampleco 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Exampleco.\n";
    
	public static final String ID ="@(#)74 1.1 ppe.probe/src/java/com/welnomex/probe/heap/ObjectReferenceFinder.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/25/06 11:55:31";
    public static final String MAINT ="@(#) 154203";

	private static final String TRACE_COMPONENT = "CYN.probe.heap.ObjectReferenceFinder";
	/**
	 * Every trace call in this class is guarded by isLogging for its level, so the argument arrays
	 * and boxed values are built only when that level is enabled.
	 */
	private static final IExtendedLogger TraceLogger = LogUtil.getTraceLogger( TRACE_COMPONENT);
	
	/**
	 * In the numeric search criteria, -1 means "any value", so an allocating request type or line
	 * number of -1 can never be searched for as such.
	 */
	public static final short MISSING_NUMERIC_VALUE = -1;
	
	/**
	 * Non-static inner class, so each instance is tied to an enclosing finder; produceSample
	 * creates them. Each instance is one group of references that share the same referred-to
	 * allocation data, the same referencing allocation data and the same reference type.
	 */
	public class TempHeapReferenceObject
	{
		/**
		 * The search sets OBJECT_TO_OBJECT for an instance field and STATIC_TO_OBJECT for a static
		 * field, where the referencing object is null. It sets COLLECTION_TO_OBJECT for a
		 * Collection element or a Map key or value, and ARRAY_TO_OBJECT for an array element.
		 */
		public static final short REF_TYPE_UNKNOWN = 0;
		public static final short REF_TYPE_OBJECT_TO_OBJECT = 1;
		public static final short REF_TYPE_STATIC_TO_OBJECT = 2;
		public static final short REF_TYPE_COLLECTION_TO_OBJECT = 3;
		public static final short REF_TYPE_ARRAY_TO_OBJECT = 4;
		
		private String className;
		private String allocatingRequestName;
		private String allocatingApplicationName;
		private String allocatingClassName;
		private String allocatingMethodName;
		
		private String referenceClassName;
		private String referenceAllocatingRequestName;
		private String referenceAllocatingApplicationName;
		private String referenceAllocatingClassName;
		private String referenceAllocatingMethodName;
		
		private short allocatingRequestType;
		private short referenceAllocatingRequestType;
		
		private int allocatingLineNumber;
		private int referenceAllocatingLineNumber;
		
		/**
		 * Number of references folded into this group; produceSample starts it at 1 and adds one
		 * for each further equal reference.
		 */
		private int currentNumberOfObjects;
		private short referenceType;
		
		private int hashValue;

		protected TempHeapReferenceObject( String className, short allocatingRequestType,
				String allocatingRequestName, String allocatingApplicationName,
				String allocatingClassName, String allocatingMethodName,
				int allocatingLineNumber,int currentNumberOfObjects,
				String referenceClassName,
				short referenceAllocatingRequestType, String referenceAllocatingRequestName,
				String referenceAllocatingApplicationName,
				String referenceAllocatingClassName, String referenceAllocatingMethodName,
				int referenceAllocatingLineNumber, short referenceType)
		{
			final String METHOD = "TempHeapReferenceObject(String className, short allocatingRequestType, String allocatingRequestName, String allocatingApplicationName,...)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD, new Object[] {
	            		className, new Short(allocatingRequestType), allocatingRequestName, allocatingApplicationName,
	            		allocatingClassName, allocatingMethodName, new Integer(allocatingLineNumber), new Integer( currentNumberOfObjects),
						referenceClassName,
						new Short( referenceAllocatingRequestType),
						referenceAllocatingRequestName, referenceAllocatingApplicationName,
				        referenceAllocatingClassName, referenceAllocatingMethodName,
				        new Integer( referenceAllocatingLineNumber), new Short( referenceType) } );
	        }
			
			// The referred-to strings are stored as given and are dereferenced later for the hash
			// and in equals. Only the referencing strings below are turned from null into empty
			// strings, because an untracked or static referrer leaves most of them null.
			this.className = className;
			this.allocatingRequestType = allocatingRequestType;
			this.allocatingRequestName = allocatingRequestName;
			this.allocatingApplicationName = allocatingApplicationName;
			this.allocatingClassName = allocatingClassName;
			this.allocatingMethodName = allocatingMethodName;
			this.allocatingLineNumber = allocatingLineNumber;
			this.currentNumberOfObjects = currentNumberOfObjects;
			
			// Replacing null with "" lets hashCode and equals call methods on these fields without
			// null checks; the request type and line number stay 0 when the referrer is untracked.
			if( referenceClassName != null)
			{
				this.referenceClassName = referenceClassName;
			}
			else
			{
				this.referenceClassName = "";
			}
			
			this.referenceAllocatingRequestType = referenceAllocatingRequestType;
			
			if( referenceAllocatingRequestName != null)
			{
				this.referenceAllocatingRequestName = referenceAllocatingRequestName;
			}
			else
			{
				this.referenceAllocatingRequestName = "";
			}
			if( referenceAllocatingApplicationName != null)
			{
				this.referenceAllocatingApplicationName = referenceAllocatingApplicationName;
			}
			else
			{
				this.referenceAllocatingApplicationName = "";
			}
			
			if( referenceAllocatingClassName != null)
			{
			    this.referenceAllocatingClassName = referenceAllocatingClassName;			
			}
			else
			{
				this.referenceAllocatingClassName = "";
			}
			
			if( referenceAllocatingMethodName != null)
			{
				this.referenceAllocatingMethodName = referenceAllocatingMethodName;
			}
			else
			{
				this.referenceAllocatingMethodName = "";
			}
			
			this.referenceAllocatingLineNumber = referenceAllocatingLineNumber;
			
			// The hash is computed once here from every field except currentNumberOfObjects, so it
			// stays the same while the count changes.
			this.referenceType = referenceType;
			
			//  As an arbitrary, brain dead way of calculating a hash value, we will use a simple XOR 
			//  of all the values
			
			hashValue = className.hashCode() ^ allocatingRequestType ^ allocatingRequestName.hashCode()
			            ^ allocatingApplicationName.hashCode() ^ allocatingClassName.hashCode()
			            ^ allocatingMethodName.hashCode() ^ allocatingLineNumber ^ this.referenceClassName.hashCode()
			            ^ this.referenceAllocatingRequestName.hashCode() ^ this.referenceAllocatingApplicationName.hashCode()
			            ^ this.referenceAllocatingClassName.hashCode() ^ this.referenceAllocatingMethodName.hashCode()
			            ^ referenceAllocatingRequestType ^ referenceAllocatingLineNumber ^ referenceType;
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.log( LogLevel.DEBUG_MAX,this,METHOD, "hashValue is " + hashValue);
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD);
	        }
		
		}
		
		/**
		 * Cached value from the constructor; because the count is excluded from it, an instance
		 * can be incremented while it is a key in mapOfReturnedObjects.
		 */
		public int hashCode()
		{
			return hashValue;
		}
		
		public boolean equals( Object o)
		{
			final String METHOD = "equals(Object o)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD, o);	        	
	        }
			
	        boolean bReturn = false;
			
			if( o instanceof TempHeapReferenceObject)
			{
				TempHeapReferenceObject other = (TempHeapReferenceObject) o;
				
				// Compares every grouping field but not currentNumberOfObjects, so a new sample
				// with count 1 equals an existing group with any count, and produceSample can look
				// the group up with it.
				bReturn = className.equals( other.className) && allocatingRequestType == other.allocatingRequestType
				          && allocatingRequestName.equals( other.allocatingRequestName) && allocatingApplicationName.equals( other.allocatingApplicationName)
				          && allocatingClassName.equals( other.allocatingClassName) && allocatingMethodName.equals( other.allocatingMethodName)
				          && allocatingLineNumber == other.allocatingLineNumber
				          && referenceClassName.equals( other.referenceClassName) && referenceAllocatingRequestType == other.referenceAllocatingRequestType
				          && referenceAllocatingRequestName.equals( other.referenceAllocatingRequestName)
				          && referenceAllocatingApplicationName.equals( other.referenceAllocatingApplicationName)
				          && referenceAllocatingClassName.equals( other.referenceAllocatingClassName)
				          && referenceAllocatingMethodName.equals( other.referenceAllocatingMethodName)
				          && referenceAllocatingLineNumber == other.referenceAllocatingLineNumber
				          && referenceType == other.referenceType;
				          
						
			}
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD, bReturn);	        	
	        }			
			
			
			return bReturn;
		}
		
		public String getClassName()
		{
			return className;
		}
		
		public short getAllocatingRequestType()
		{
			return allocatingRequestType;
		}
		
		public String getAllocatingRequestName()
		{
			return allocatingRequestName;
		}
		
		public String getAllocatingApplicationName()
		{
			return allocatingApplicationName;
		}
		
		public String getAllocatingClassName()
	    {
			return allocatingClassName;
		}
		
		public String getAllocatingMethodName()
		{
			return allocatingMethodName;
		}
		
		public int getAllocatingLineNumber()
		{
			return allocatingLineNumber;
		}
		
		public int getCurrentNumOfObjects()
		{
			return currentNumberOfObjects;
		}
		
		public String getReferenceObjectClassName()
		{
			return referenceClassName;
		}
		
		public short getReferenceObjectAllocatingRequestType()
		{
			return referenceAllocatingRequestType;
		}
		
		public String getReferenceObjectAllocatingRequestName()
		{
			return referenceAllocatingRequestName;
		}
		
		public String getReferenceObjectAllocatingApplicationName()
		{
			return referenceAllocatingApplicationName;
		}
		
		public String getReferenceObjectAllocatingClassName()
		{
			return referenceAllocatingClassName;
		}
		
		public String getReferenceObjectAllocatingMethodName()
		{
			return referenceAllocatingMethodName;
		}
		
		public int getReferenceObjectAllocatingLineNumber()
		{
			return referenceAllocatingLineNumber;
		}
		
		public int getReferenceType()
		{
			return referenceType;
		}
		
		/**
		 * Changes neither hashCode nor equals, so the object stays findable as a map key after the
		 * increment.
		 */
		public void incrementNumberOfObjects()
		{
			currentNumberOfObjects++;
		}
	}
	
	/**
	 * Holds the criteria of one search; a null string or MISSING_NUMERIC_VALUE in a field means
	 * that criterion is not used.
	 */
	private class TargetObjectSearchArgument
	{
		private String ClassName;
		private String AllocatingClassName;
		private String AllocatingMethodName;
		private String AllocatingRequestName;
		private String AllocatingApplicationName;
		private short AllocatingRequestType;
		private int AllocatingLineNumber;
		
		private TargetObjectSearchArgument( short allocatingRequestType,  String className, String allocatingRequestName,
				                            String allocatingApplicationName, String allocatingClassName, String allocatingMethodName,
		                                    int allocatingLineNumber)
		{
            final String METHOD = "TargetObjectSearchArgument(short allocatingRequestType, String className, String allocatingRequestName,...)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD, new Object[] {
	        			new Short( allocatingRequestType), className, allocatingRequestName,
	        			allocatingApplicationName, allocatingClassName, allocatingMethodName,
	        			new Integer( allocatingLineNumber)});	        	
	        }
	        
			this.ClassName = className;
			this.AllocatingClassName = allocatingClassName;
			this.AllocatingMethodName = allocatingMethodName;
			this.AllocatingRequestName = allocatingRequestName;
			this.AllocatingApplicationName = allocatingApplicationName;
			this.AllocatingRequestType = allocatingRequestType;
			this.AllocatingLineNumber = allocatingLineNumber;
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD);	        	
	        }			
		}
		
		/**
		 * Compares only the class name. With no class name every tracked class matches, which is
		 * why run calls this only when no specific class was requested.
		 */
		private boolean matches( TrackedClass compareTrackedClass)
		{
			final String METHOD = "matches(TrackedClass compareTrackedClass)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD, compareTrackedClass);	        	
	        }			
						
			boolean bReturn = false;
			
			if( ClassName != null)
			{
				bReturn = ClassName.equals( compareTrackedClass.getClassName());
			}
			else
			{
				bReturn = true;
			}
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD, bReturn);	        	
	        }						
			
			return bReturn;
						
		}
		
		private boolean matches( HeapObjectTracker.ObjectEntry objectTrackerEntry)
		{
			final String METHOD = "matches(HeapObjectTracker.ObjectEntry objectTrackerEntry)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD, objectTrackerEntry);	        	
	        }						
						
			boolean bReturn = true;
			
			HeapObjectTracker ObjectTracker = objectTrackerEntry.getHeapObjectTracker();
			
			if( AllocatingClassName != null)
			{
				bReturn = AllocatingClassName.equals( ObjectTracker.getAllocatingClassName());
			}
			
			if( bReturn && AllocatingMethodName != null)
			{
				bReturn = AllocatingMethodName.equals( ObjectTracker.getAllocatingMethodName());
			}
			
			if( bReturn && AllocatingRequestName != null)
			{
				bReturn = AllocatingRequestName.equals( ObjectTracker.getAllocatingRequestName());
			}
			
			if( bReturn && AllocatingApplicationName != null)
			{
				bReturn = AllocatingApplicationName.equals( ObjectTracker.getAllocatingApplicationName());
			}
			
			if( bReturn && AllocatingRequestType != MISSING_NUMERIC_VALUE)
			{
				bReturn = AllocatingRequestType == ObjectTracker.getAllocatingRequestType();
			}
			
			if( bReturn && AllocatingLineNumber != MISSING_NUMERIC_VALUE)
			{
				bReturn = AllocatingLineNumber == ObjectTracker.getAllocatingLineNumber();
			}
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD, bReturn);	        	
	        }						

			
			return bReturn;
		}
		
		/**
		 * Compares Class.getName exactly, so an instance of a subclass of the searched class does
		 * not match. With no class name every class matches, and the identity lookup in
		 * ListOfTargetObjects then decides.
		 */
		private boolean matches( Class classToTest)
		{
			final String METHOD = "matches(Class classToTest)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD, classToTest);	        	
	        }							
			
			boolean bReturn = true;
						
			if( ClassName != null)
			{
				bReturn = ClassName.equals( classToTest.getName());
			}
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD, bReturn);	        	
	        }						
			
			return bReturn;
		}
		
		private boolean forSpecificClass()
		{
			return ClassName != null;
		}
		
		/**
		 * True only when all seven criteria are set; getTargetObjectsFromTrackedClass then asks
		 * the tracked class for a pre-filtered iterator instead of scanning all its objects.
		 */
		private boolean forSpecificPattern()
		{
			if( ClassName != null && AllocatingRequestType != MISSING_NUMERIC_VALUE
				&& AllocatingRequestName != null && AllocatingApplicationName != null
				&& AllocatingClassName != null && AllocatingMethodName != null
		        && AllocatingLineNumber != MISSING_NUMERIC_VALUE)
			{
				return true;
			}
			
			return false;
		}
		
		/**
		 * Lists only the criteria that are set, for trace output.
		 */
		public String toString()
		{
			StringBuffer SB = new StringBuffer();
			
			SB.append( "TargetObjectSearchArgument ");
			
			if( ClassName != null)
			{
				SB.append( "ClassName=" + ClassName + " ");
			}
			
			if( AllocatingClassName != null)
			{
				SB.append( "AllocatingClassName=" + AllocatingClassName + " ");
			}
			
			if( AllocatingMethodName != null)
			{
				SB.append( "AllocatingMethodName=" + AllocatingMethodName + " ");
			}
			if( AllocatingRequestName != null)
			{
				SB.append( "AllocatingRequestName=" + AllocatingRequestName + " ");
			}
			
			if( AllocatingApplicationName != null)
			{
				SB.append( "AllocatingApplicationName=" + AllocatingApplicationName + " ");
			}
			
			if( AllocatingRequestType != MISSING_NUMERIC_VALUE)
			{
				SB.append( "AllocatingRequestType=" + AllocatingRequestType + " ");
			}
			
			if( AllocatingLineNumber != MISSING_NUMERIC_VALUE)
			{
				SB.append( "AllocatingLineNumber=" + AllocatingLineNumber + " ");
			}
						
			return SB.toString();
		}		
	}
	
	/**
	 * Wraps an object so that hash sets and maps compare it by identity. Objects whose own equals
	 * or hashCode treat distinct instances as equal, such as two equal lists, stay separate, and
	 * the wrapped object's own methods are never called.
	 */
	public static class ObjectProxy
	{
		private int HashCodeValue;
		private Object RealObject;
		
		public ObjectProxy( Object realObject)
		{
            final String METHOD = "ObjectProxy(Object realObject)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD, realObject);	        	
	        }					
						
			RealObject = realObject;
			// Taken once from System.identityHashCode, which ignores any hashCode override on the
			// wrapped object.
			HashCodeValue = System.identityHashCode( realObject);
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.log( LogLevel.DEBUG_MAX,this,METHOD, "HashCodeValue = " + HashCodeValue);
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD);	        	
	        }					
						
		}
		
		public boolean equals( Object otherObject)
		{
			final String METHOD = "equals(Object otherObject)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD, otherObject);	        	
	        }					
						
			boolean bReturn = false;
			
			if( otherObject instanceof ObjectProxy)
			{
				ObjectProxy OtherProxy = (ObjectProxy) otherObject;
				
				// Identity comparison of the two wrapped objects.
				bReturn = RealObject == OtherProxy.RealObject;
			}
			else
			{
				// A bare object is compared against the wrapped one directly, so equals answers
				// true when given the wrapped object itself.
				bReturn = RealObject == otherObject;
			}
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD, bReturn);	        	
	        }								
			
			return bReturn;			
		}
		
		public int hashCode()
		{
			return HashCodeValue;
		}
		
		public Object getRealObject()
		{
			return RealObject;
		}
	}
	
	/**
	 * Map from target object, wrapped in ObjectProxy, to its HeapObjectTracker.ObjectEntry.
	 * Entries must go in through add, because the inherited put stores its key unwrapped and get,
	 * which wraps its argument, would then never find it.
	 */
	private static class MapOfObjects extends HashMap
	{
		private final ObjectReferenceFinder owner;
		private MapOfObjects( ObjectReferenceFinder owner)
		{
			this.owner = owner;
			final String METHOD = "MapOfObjects()";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD);	        	
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD);	        		        	
	        }								
		}
		
		public void add( Object _ObjectToAdd, Object _Value)
		{
			final String METHOD = "add(Object _ObjectToAdd, Object _Value)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this, METHOD, _ObjectToAdd, _Value);	        	
	        }							
	        
	        // The key is wrapped here, so callers always pass the real object.
	        super.put( new ObjectProxy( _ObjectToAdd),  _Value);
	        
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support	        	
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD);	        		        	
	        }								
			
		}
		
	    public String toString()
	    {
	    	StringBuffer SB = new StringBuffer();
	    	
	    	Iterator Iter = this.entrySet().iterator();
	    	
	    	while( Iter.hasNext())
	    	{
	    		Map.Entry NextEntry = (Map.Entry) Iter.next();
	    		
	    		ObjectProxy OP = (ObjectProxy) NextEntry.getKey();
	    		Object Value = NextEntry.getValue();
	    		
	    		try
	    		{
	    		    // The owning finder's heap analysis runtime renders both the unwrapped key and
	    		    // the value; a failure while rendering one entry is reported in the text and
	    		    // the loop goes on to the next.
	    		    SB.append( "Real Object = <" +  owner.heapAnalysisRuntime.getStringForObject( OP.getRealObject()) + "<" +
	    				       " Value = <" + owner.heapAnalysisRuntime.getStringForObject( Value) + ">" + "\n");
	    		}
	    		catch( Throwable _Ex)
	    		{
	    		    SB.append( "Real Object, Value unknown because of exception " + owner.heapAnalysisRuntime.getStringForObject( _Ex));	    			
	    		}
	    		
	    		
	    	}
	    	
	    	return SB.toString();
	    }
		
		public Object get( Object key)
		{
			final String METHOD = "get(Object key)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this, METHOD, key);	        	
	        }							
	        
			Object returnObject;
			// Wraps the lookup key the same way add does, so a lookup finds only the very same
			// object instance and returns null otherwise.
			returnObject = super.get( new ObjectProxy( key));
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support	        	
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD, returnObject);	        		        	
	        }								
			
			
			return returnObject;
		}
		
		public Object[] returnKeysAsArray()
		{
			final String METHOD = "returnKeysAsArray()";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this, METHOD);	        	
	        }							
			
			
			// Sized from size() and filled from keySet, which returns each wrapped key once, so
			// every slot is filled with an unwrapped object.
			Object[] ReturnObjects = new Object[ this.size()];
			ObjectProxy NextProxy;
			Iterator KeyIter = this.keySet().iterator();
			int Index = 0;
			
			while( KeyIter.hasNext())
			{
				NextProxy = (ObjectProxy) KeyIter.next();
				
				ReturnObjects[ Index++] = NextProxy.getRealObject();
			}
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support	        	
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD, ReturnObjects);	        		        	
	        }									
			
			return ReturnObjects;
		}
	}
	
	/**
	 * Identity set of objects: add and contains wrap their argument in ObjectProxy, so membership
	 * depends on the instance and not on equals.
	 */
	private static class SetOfObjects extends HashSet
	{
		private final ObjectReferenceFinder owner;
		private SetOfObjects( ObjectReferenceFinder owner)
		{
			this.owner = owner;
			final String METHOD = "SetOfObjects()";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD);	        	
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD);	        		        	
	        }								
		}
		
		public boolean add( Object objectToAdd)
		{
			final String METHOD = "add(Object objectToAdd)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this, METHOD, objectToAdd);	        	
	        }				
	        
	        // Returns false when this very instance is already present.
	        boolean bReturn = super.add( new ObjectProxy( objectToAdd));
	        
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support	        	
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD,bReturn);	        		        	
	        }				
	        
	        return bReturn;
		}
		
		public boolean contains( Object o)
		{
			final String METHOD = "contains(Object o)";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD, o);	        	
	        }				
									
			boolean bReturn;
			
			// Wrapping the argument here matches how add stored it.
			bReturn = super.contains( new ObjectProxy( o));
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support	        	
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD, bReturn);	        		        	
	        }				
						
			return bReturn;
		}
	}
	
	/**
	 * Checked exception with no message, thrown when OutOfTime is set. It carries the walk back up
	 * through every recursive call to run, which then still builds results from what was found so
	 * far.
	 */
	private static class OutOfTimeException extends Exception
	{
		private final ObjectReferenceFinder owner;
		private OutOfTimeException( ObjectReferenceFinder owner)
		{
			this.owner = owner;
			final String METHOD = "OutOfTimeException()";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MIN,this,METHOD);	        	
	        	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD);	        		        	
	        }								
			
		}
	}
	
    private static boolean UseJVMPIToFindReferences = false;
	
	/**
	 * Tracked classes by class name, copied once in the constructor; classes that the runtime
	 * starts tracking later are not seen by this finder.
	 */
	private HashMap AllTrackedClasses;
	/**
	 * Identity set of every object the walk has entered; it stops cycles and shared objects from
	 * being searched twice.
	 */
	private SetOfObjects ObjectsAlreadySearched;
	private Thread backgroundThread;
	/**
	 * Written by the calling thread when the time limit passes and read by the search thread at
	 * each field, tracked object, array element and iterator element; volatile so that thread sees
	 * the change.
	 */
	private volatile boolean OutOfTime;
	/**
	 * Set by run when the search fails with anything other than OutOfTimeException;
	 * getReferenceData resets it before each search.
	 */
	private volatile Throwable ExceptionThrownByBackgroundThread;
	private int IntervalTime;
	
	/**
	 * Field lists per Class, shared by all finders and guarded by synchronizing on the map itself.
	 */
	private static HashMap DeclaredFields = new HashMap();
	
	/**
	 * Identity map of the target objects for the current search, rebuilt by each run.
	 */
	private MapOfObjects ListOfTargetObjects;
	/**
	 * Written by getReferenceData before Thread.start, which makes it visible to the search
	 * thread.
	 */
	private TargetObjectSearchArgument SearchArgument;
	
	/**
	 * Created by getReferenceData and filled by run after the walk; the caller reads it only after
	 * join, so it sees every element added.
	 */
	private HashSet returnSet;
	/**
	 * Groups references for the current run: each TempHeapReferenceObject maps to itself, so an
	 * equal new sample finds the stored group whose count is raised.
	 */
	private HashMap mapOfReturnedObjects;
	
	private HeapAnalysisRuntime heapAnalysisRuntime;
		
	/**
	 * Flattens the tracked objects of all tracked classes into one sequence of Map.Entry elements,
	 * each with an object as key and its HeapObjectTracker.ObjectEntry as value.
	 */
	private class TrackedObjectIterator implements Iterator
	{
		private Iterator TrackedClassIterator;
		private Iterator TrackedObjectsInClassIterator;
		
		private TrackedObjectIterator()
		{
			final String METHOD = "TrackedObjectIterator()";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MIN,this,METHOD);  	
	        }								
			
			TrackedClassIterator = AllTrackedClasses.values().iterator();
			// Primes the iterator with the first class that has any tracked object, so hasNext is
			// correct before the first next.
			TrackedObjectsInClassIterator = findNextTrackedObjectIterator();
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
	        { //Trace support
	        	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD);  	
	        }								
			
		}
		
		public boolean hasNext()
		{
			final String METHOD = "hasNext()";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD);  	
	        }								
			
			// The inner iterator is kept non-null only while it still has an element, so a
			// non-null iterator means another object is available.
			boolean bReturn = TrackedObjectsInClassIterator != null;
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD, bReturn);  	
	        }								
			
			return bReturn;
		}
		
	    public Object next()
	    {
	    	final String METHOD = "next()";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD);  	
	        }	    	
	    	
	    	Object ReturnObject = null;
	    	
	    	// Takes one element, then moves on at once if the current class is exhausted. For
	    	// example, with classes holding 2, 0 and 1 objects, the second call to next skips the
	    	// empty class and leaves the third class's iterator ready. Once everything is used up,
	    	// next returns null instead of throwing.
	    	while( ReturnObject == null && TrackedObjectsInClassIterator != null)
	    	{
	    		ReturnObject = TrackedObjectsInClassIterator.next();
	    		
	    		if( !TrackedObjectsInClassIterator.hasNext())
	    		{
	    			TrackedObjectsInClassIterator = findNextTrackedObjectIterator();
	    		}	    		
	    	}
	    	
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD, ReturnObject);  	
	        }								
	    	
	    	return ReturnObject;
	    }
	    
	    public void remove() throws UnsupportedOperationException
	    {
	    	throw new UnsupportedOperationException();
	    }
	    
	    private Iterator findNextTrackedObjectIterator()
	    {
	    	final String METHOD = "findNextTrackedObjectIterator()";
			
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.entry( LogLevel.DEBUG_MAX,this,METHOD);  	
	        }	    	
	    	
	    	Iterator ReturnedIterator = null;
	    	
	    	// Skips classes whose iterator is empty; returns null once no class remains.
	    	while( TrackedClassIterator.hasNext())
	    	{
	    		TrackedClass NextTrackedClass = (TrackedClass) TrackedClassIterator.next();
	    		ReturnedIterator = NextTrackedClass.getIteratorForAllTrackedObjects();
	    		
	    		if( ReturnedIterator.hasNext())
	    		{
	    			break;
	    		}
	    		else
	    		{
	    			ReturnedIterator = null;
	    		}
	    		
	    	} 
	    	
	        if (TraceLogger.isLogging( LogLevel.DEBUG_MAX))
	        { //Trace support
	        	TraceLogger.exit( LogLevel.DEBUG_MAX,this,METHOD, ReturnedIterator);  	
	        }								
	    	
	    	return ReturnedIterator;
	    	
	    }
	}    
	
	/**
	 * Builds a snapshot of the runtime's tracked classes keyed by class name; later lookups by an
	 * object's runtime class name depend on this map.
	 */
	public ObjectReferenceFinder( HeapAnalysisRuntime heapAnalysisRuntime)
	{
		final String METHOD = "ObjectReferenceFinder(HeapAnalysisRuntime heapAnalysisRuntime)";
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.entry( LogLevel.DEBUG_MIN,this,METHOD, heapAnalysisRuntime);  	
        }   	
		
		this.heapAnalysisRuntime = heapAnalysisRuntime;
		
		ObjectsAlreadySearched = new SetOfObjects( this);
		AllTrackedClasses = new java.util.HashMap();
		
		// Class names act as keys, so if two tracked classes report the same name, the later one
		// replaces the earlier one.
		Iterator TrackedClassIterator = heapAnalysisRuntime.getTrackedClassIterator();
		
		while( TrackedClassIterator.hasNext())
		{
			TrackedClass NextTrackedClass = (TrackedClass) TrackedClassIterator.next();
			
			AllTrackedClasses.put( NextTrackedClass.getClassName(), NextTrackedClass);			
		}		
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD);  	
        }   		
		
	}
	
	/**
	 * Runs one search and blocks until it has finished. maxSearchTime is in seconds, and zero or
	 * less means no limit. The result holds the objects built by the heap analysis runtime from
	 * the grouped references. It is empty when nothing matched, and it is still returned, with
	 * whatever was gathered, when starting or waiting for the thread fails.
	 */
	public java.util.Set getReferenceData( short allocatingRequestType, String className, String allocatingRequestName,
			                               String allocatingApplicationName, String allocatingClassName, String allocatingMethodName,
			                               int allocatingLineNumber, long maxSearchTime)
	{
		final String METHOD = "getReferenceData(short allocatingRequestType,  String className, String allocatingRequestName,...";
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.entry( LogLevel.DEBUG_MIN,this,METHOD, new Object[]{
        		new Short( allocatingRequestType), className, allocatingRequestName, allocatingApplicationName,
        		allocatingClassName, allocatingMethodName, new Integer( allocatingLineNumber), new Long( maxSearchTime)});     	
        }				
		
		try
		{
		    // A fresh set for each call; run adds to this same instance, so it must exist before
		    // the thread starts.
		    returnSet = new HashSet();
		    SearchArgument = new TargetObjectSearchArgument( allocatingRequestType, className, allocatingRequestName,
			                                                 allocatingApplicationName, allocatingClassName, allocatingMethodName,
			                                                 allocatingLineNumber);
			
		    long MaxProcessingTime = maxSearchTime;
		    
		    //  The search runs in a background thread.  If it takes longer than the
		    //  maximum search time (in seconds), the OutOfTime flag tells it to stop,
		    //  and we then wait for it to finish building the results.
		    
		    OutOfTime = false;
		    ExceptionThrownByBackgroundThread = null;
		    
		    backgroundThread = new Thread( this, "KWEObjectReferenceFinder");
		    
		    // The thread calls this object's run method, which reads the SearchArgument and
		    // returnSet set above.
		    backgroundThread.start();
		    
		    if( MaxProcessingTime > 0)
		    {
		    	// Waits up to the limit in milliseconds, for example 30 seconds gives join(30000).
		    	backgroundThread.join( MaxProcessingTime * 1000);
			    
		    	// If the limit passed, the flag makes the search throw OutOfTimeException at its
		    	// next check, and run then still converts its partial results.
		    	if( backgroundThread.isAlive()) OutOfTime = true;			    
		    }	
		    
		    // Waits, without a limit, for run to finish filling returnSet after it has stopped, so
		    // the caller never gets a half-built set.
		    if( backgroundThread.isAlive()) backgroundThread.join();
		    
		}
		catch( Throwable t)
		{
	        if (TraceLogger.isLogging( LogLevel.ERROR))
	        { //Trace support
	        	TraceLogger.exception( LogLevel.ERROR,this,METHOD, t);     	
	        }				
		}
				
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD, returnSet);     	
        }				
		
		return returnSet;
	}

	/**
	 * Body of the search thread. It collects the target objects, then walks from the static fields
	 * of instrumented classes and from every tracked object. Whether it completes, times out or
	 * fails, it always converts the grouped references into returnSet.
	 */
	public void run()
	{
		final String METHOD = "run()";
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.entry( LogLevel.DEBUG_MIN,this,METHOD);     	
        }				
		
		try
		{
			mapOfReturnedObjects = new HashMap();
			
		    ListOfTargetObjects = new MapOfObjects( this);
			
			// Without a class name, every tracked class is scanned; with one, only the tracked
			// class of exactly that name is scanned, and an untracked name finds no targets.
			if( SearchArgument.forSpecificClass() == false)
			{
				Iterator TrackedClassIterator = AllTrackedClasses.values().iterator();
				
				while( TrackedClassIterator.hasNext())
				{
					TrackedClass NextTrackedClass = (TrackedClass) TrackedClassIterator.next();
					
					if( SearchArgument.matches( NextTrackedClass))
					{
						getTargetObjectsFromTrackedClass( NextTrackedClass, SearchArgument);
					}
				}
			}
			else
		    {
				TrackedClass TheTrackedClass = (TrackedClass) AllTrackedClasses.get( SearchArgument.ClassName);
				
				if( TheTrackedClass != null)
				{
					getTargetObjectsFromTrackedClass( TheTrackedClass, SearchArgument);
				}			    	
		    }
			
            // With no target objects the whole walk is skipped and returnSet stays empty.
            if (ListOfTargetObjects.size() > 0)
            {
	            // The entry/exit instrumentation manager supplies the instrumented application
	            // classes, whose static fields are the first set of roots searched.
	            IAspectManager mgr = AspectManager.getInstance();
	            EntryExitInstrumentationManager eeim = mgr.getEntryExitManager();
	            
	            if( eeim != null)
	            {
	            	try
	            	{
	            		Iterator InstrumentedClassIterator = eeim.getInstrumentedClassIterator();
	            		
	            		while( InstrumentedClassIterator.hasNext())
	            		{
	            			IInstrumentedApplicationClass instrumentedClass = (IInstrumentedApplicationClass) InstrumentedClassIterator.next();
	            			Class nextClass = instrumentedClass.getReferencedClass();
	            			
	            			if( nextClass != null)
	            			{
	            				// getDeclaredFields gives static fields only of the class itself,
	            				// so each static field is visited through its own declaring class.
	            				Field[] AllFields = getDeclaredFields( nextClass);
	            				
	            				if( AllFields != null)
	            				{
	            					for( int i = 0; i < AllFields.length; i++)
	            					{
	            						//  Only go after static fields here
	            						
	            						if( (AllFields[i].getModifiers() & Modifier.STATIC) > 0)
	            						{
	            							// A null object makes Field.get read the static value,
	            							// and it also makes testFieldForReferences record the
	            							// reference as static-to-object.
	            							testFieldForReferences( AllFields[i], null, null, true);
	            						}
	            					}
	            				}
	            			}
	            		}
	            	}
	            	catch( Throwable t)
	            	{
	            		// A failure while walking static fields is logged and the tracked-object
	            		// walk below still runs, except for OutOfTimeException, which is handled
	            		// in the same catch.
	            		if (TraceLogger.isLogging( LogLevel.ERROR))
	            		{ //Trace support
	            			TraceLogger.exception( LogLevel.ERROR,this,METHOD, t);
	            		}
	            	}
	            }
						
				// Every tracked object is a root, including the targets themselves, so a target
				// that refers to another target is recorded too.
				Iterator AllTrackedObjectsIterator = new TrackedObjectIterator();
				
				while( AllTrackedObjectsIterator.hasNext())
				{
					Map.Entry NextObjectToTest = (Map.Entry) AllTrackedObjectsIterator.next();
					
				    // The object's own tracker is passed down, so references found directly in its
				    // fields, collections or array elements are recorded with its allocation data.
				    testObjectForReferences( NextObjectToTest.getKey(), (HeapObjectTracker.ObjectEntry) NextObjectToTest.getValue(), true);				
				}
            }
			
		}
		catch( OutOfTimeException _OutOfTime)
		{
	        if (TraceLogger.isLogging( LogLevel.ERROR))
	        { //Trace support
	        	TraceLogger.exit( LogLevel.ERROR,this,METHOD, _OutOfTime);     	
	        }				
		}
		catch( Throwable _Ex)
		{
	        if (TraceLogger.isLogging( LogLevel.ERROR))
	        { //Trace support
	        	TraceLogger.exception( LogLevel.ERROR,this,METHOD, _Ex);     	
	        }				
			
			ExceptionThrownByBackgroundThread = _Ex;
		}
		
		// Reached after normal completion, a timeout or a failure alike, so partial results always
		// reach returnSet.
		Iterator iter = mapOfReturnedObjects.values().iterator();
		TempHeapReferenceObject t;
		
		while( iter.hasNext())
		{
			t = (TempHeapReferenceObject) iter.next();
			returnSet.add( heapAnalysisRuntime.buildHeapReferenceObject( t));
		}

		// Dropped once converted; the next run creates a new map.
		mapOfReturnedObjects = null;
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD);     	
        }				
	}
	
	/**
	 * Adds to ListOfTargetObjects every tracked object of the class whose tracker passes the
	 * search argument, checking the time limit before each object.
	 */
	private void getTargetObjectsFromTrackedClass( TrackedClass theTrackedClass, TargetObjectSearchArgument searchArgument) throws OutOfTimeException
	{
		final String METHOD = "getTargetObjectsFromTrackedClass(TrackedClass theTrackedClass, TargetObjectSearchArgument searchArgument)";
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.entry( LogLevel.DEBUG_MIN,this,METHOD, theTrackedClass, searchArgument);     	
        }				
		
		Iterator TrackedObjectIterator = null;
		
		// The fully specified case lets the tracked class filter by allocation data; every entry
		// is still checked with matches below.
		if( searchArgument.forSpecificPattern())
		{
			TrackedObjectIterator = theTrackedClass.getIteratorForAllTrackedObjects( searchArgument.AllocatingRequestType,
                    searchArgument.AllocatingRequestName, searchArgument.AllocatingApplicationName,
                    searchArgument.AllocatingClassName, searchArgument.AllocatingMethodName,
                    searchArgument.AllocatingLineNumber);
		}
		else
		{
			//  Get every tracked object of the class; each one is matched below
			
			TrackedObjectIterator = theTrackedClass.getIteratorForAllTrackedObjects();
		}
		
		// A null iterator from the filtered lookup means the class has no objects for that
		// pattern.
		if( TrackedObjectIterator != null)
		{
			while( TrackedObjectIterator.hasNext())
			{
				if( OutOfTime == true) throw new OutOfTimeException( this);
				
				Map.Entry TheMapEntry = (Map.Entry) TrackedObjectIterator.next();
				
				if( searchArgument.matches( (HeapObjectTracker.ObjectEntry) TheMapEntry.getValue()))
				{
					// Keyed by identity through MapOfObjects, so two distinct but equal objects
					// are both targets.
					ListOfTargetObjects.add( TheMapEntry.getKey(), TheMapEntry.getValue());
				}
			}
		}
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD);     	
        }				
	}
	
	/**
	 * Returns the tracker entry of a tracked object, or null when its exact runtime class is not
	 * tracked or the class has no entry for it.
	 */
	private HeapObjectTracker.ObjectEntry findHeapObjectTrackerForObject( Object key)
	{
		final String METHOD = "findHeapObjectTrackerForObject(Object key)";
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.entry( LogLevel.DEBUG_MIN,this,METHOD, key);     	
        }				
		
		// Uses the runtime class name, so an instance of a subclass is found only if that subclass
		// is tracked itself.
		String ClassName = key.getClass().getName();
		
		TrackedClass TheTrackedClass = (TrackedClass) AllTrackedClasses.get( ClassName);
		HeapObjectTracker.ObjectEntry returnObject = null;
		
		if( TheTrackedClass != null)
		{
			returnObject = TheTrackedClass.findTrackerForObject( key);
		}
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD, returnObject);     	
        }				
		
		return returnObject;
	}
	
	/**
	 * Checks one field of an object, or a static field when objectToTest is null. A target found
	 * there is recorded; any other non-null value is searched in turn when
	 * searchForIndirectReferences is set, and every call in this class sets it.
	 */
	private void testFieldForReferences( Field fieldToTest, Object objectToTest, HeapObjectTracker.ObjectEntry objectTracker, boolean searchForIndirectReferences) throws OutOfTimeException
	{
		final String METHOD = "testFieldForReferences(Field fieldToTest, Object objectToTest, HeapObjectTracker.ObjectEntry objectTracker, boolean searchForIndirectReferences)";
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.entry( LogLevel.DEBUG_MIN,this,METHOD, new Object[]{
        		fieldToTest, objectToTest, objectTracker, new Boolean( searchForIndirectReferences)});     	
        }				
						
		// Checked once per field, which bounds how long the search can run past the time limit.
		if( OutOfTime == true) throw new OutOfTimeException( this);

		Class FieldType = fieldToTest.getType();
		
		// Primitive fields cannot hold references.
		if( FieldType.isPrimitive()) return;
		
		String ClassName = FieldType.getName();
		
		// Decided by the declared type: fields declared as String, StringBuffer or Object are
		// skipped whatever they hold, so a target held only in an Object-typed field is not found
		// this way.
		if( ClassName.equals( "java.lang.String") || ClassName.equals( "java.lang.Object")
			|| ClassName.equals( "java.lang.StringBuffer"))
		{
           if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
           { //Trace support
           	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD);
           }				
			
			return;
		}
		
		try
		{
		    // Needed to read private and protected fields; a failure here or in get is logged in
		    // the catch below and only this field is skipped.
		    fieldToTest.setAccessible( true);
		    
		    Object ObjectBeingReferenced = fieldToTest.get( objectToTest);
		    
		    if( ObjectBeingReferenced != null)
		    {
		    	HeapObjectTracker.ObjectEntry TargetObjectTracker = null;
		    	
		    	// The class-name check avoids the map lookup for values of other classes; the
		    	// identity lookup then finds only actual target instances.
		    	if( SearchArgument.matches( ObjectBeingReferenced.getClass())) 
		    	{
		    		TargetObjectTracker = (HeapObjectTracker.ObjectEntry) ListOfTargetObjects.get( ObjectBeingReferenced);
		    	}
		    	
		    	if( TargetObjectTracker != null)
		    	{
		    		short RefType = TempHeapReferenceObject.REF_TYPE_OBJECT_TO_OBJECT;
		    		
		    		// A null object means the field was read statically.
		    		if( objectToTest == null) RefType = TempHeapReferenceObject.REF_TYPE_STATIC_TO_OBJECT;
		    		
		    		// The referencing class is the class declaring the field, which may be a
		    		// superclass of the object's runtime class; the referencing tracker is looked
		    		// up in produceSample from the object.
		    		produceSample( objectToTest, fieldToTest.getDeclaringClass().getName(), fieldToTest.getName(), null, RefType, TargetObjectTracker);
		    	}
		    	else
		    	{
                    // A value that is not a target is searched recursively, so references reached
                    // through chains of untracked objects are attributed to the object holding the
                    // final reference.
                    if( searchForIndirectReferences) testObjectForReferences( ObjectBeingReferenced, null, searchForIndirectReferences);		    		
		    	}
		    }
		}
		catch( Throwable _Ex)
		{
	        if (TraceLogger.isLogging( LogLevel.ERROR))
	        { //Trace support
	        	TraceLogger.exception( LogLevel.ERROR,this,METHOD, _Ex);     	
	        }				
		}
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD);     	
        }				
		
		
	}

	/**
	 * Searches the contents of one object: its fields, or its elements if it is a java.util
	 * Collection or Map, or its elements if it is an array of references. Each object is entered
	 * at most once; objectTracker is the tracker of the root object, or null for objects reached
	 * indirectly.
	 */
	private void testObjectForReferences( Object objectToTest, HeapObjectTracker.ObjectEntry objectTracker, boolean searchForIndirectReferences) throws OutOfTimeException
	{
		final String METHOD = "testObjectForReferences(Object objectToTest, HeapObjectTracker.ObjectEntry objectTracker, boolean searchForIndirectReferences)";
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.entry( LogLevel.DEBUG_MIN,this,METHOD, new Object[]{
        		objectToTest, objectTracker, new Boolean( searchForIndirectReferences)  });     	
        }				
		
		// Identity membership, so an equal but distinct object is still searched.
		if( ObjectsAlreadySearched.contains( objectToTest))
		{
			//  Already checked this object
		}
		else
		{
			// Marked before any recursion, so a cycle such as A to B to A returns at once at the
			// second visit of A.
			ObjectsAlreadySearched.add( objectToTest);
			
			Class ObjectToTestClass = objectToTest.getClass();
			
			//  Don't look at objects from our own classes
			
			if( ObjectToTestClass.getName().startsWith( "com.welnomex"))
			{
                if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
                { //Trace support
                	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD);     	
                }				
				
				return;
			}
			
			//          Object array is processed differently from non-array objects
			
			if( ObjectToTestClass.isArray() == false)
			{
				//  Java collection classes are an exception to this pattern.  These
				//  typically don't have any instance fields that need to be followed
				//  up on, so we'll simply handle them by looking at their Iterator
				
				if( ObjectToTestClass.getName().startsWith( "java.util.") == false
					|| ((objectToTest instanceof Collection) == false
					    && (objectToTest instanceof Map) == false))
				{
				    // Runs for any non-array object except java.util collections and maps; a
				    // Collection or Map from another package has its fields walked and its
				    // elements iterated below.
				    Field[] AllFields = getDeclaredFields( ObjectToTestClass);
				    
				    if( AllFields != null)
				    {
				    	for( int i = 0; i < AllFields.length; i++)
				    	{
				    		//  Don't go after static fields here
				    		
				    		if(( AllFields[i].getModifiers() & Modifier.STATIC) == 0)
				    		{
				    		    testFieldForReferences( AllFields[i], objectToTest, objectTracker, searchForIndirectReferences);
				    		}
				    	}
				    }
				}
				
				// Handled for any Collection, including ones whose fields were just walked.
				if( objectToTest instanceof Collection)
				{
					//  If it is a Collection object, then we'll walk the iterator returned
					//  by its "iterator" method, obtained by reflection.
					
					try
					{
					    // getMethod finds only a public iterator method; a missing method or a
					    // failing call is logged by the Exception catch and the elements are
					    // skipped.
					    Method IteratorMethod = ObjectToTestClass.getMethod( "iterator", null);
					    IteratorMethod.setAccessible( true);
					    
					    Iterator CollectionIterator = (Iterator) IteratorMethod.invoke( objectToTest);
					    
	                    // "Collection Object" becomes the field name passed to produceSample for
	                    // references found among the elements.
	                    testIteratorForReferences( CollectionIterator, objectToTest, objectTracker, "Collection Object", searchForIndirectReferences);						
					}
					catch( OutOfTimeException _OutOfTime)
				    {
						// Re-thrown so the Exception catch below does not swallow the timeout.
						throw _OutOfTime;
				    }					
					catch( Exception _Ex)
					{
                        if (TraceLogger.isLogging( LogLevel.ERROR))
                        { //Trace support
                        	TraceLogger.exception( LogLevel.ERROR,this,METHOD, _Ex);     	
                        }				
					} 					
				}
				else if( objectToTest instanceof Map)
				{
					//  If it is a Map object, then we will deal with it as if it is two distinct
					//  sets, one being the key set and one being the value set
					
					try
					{
					    // Keys and values are walked as separate iterators; for example, a HashMap
					    // holding a target as a value yields a sample whose field name is "Map
					    // Value Object".
					    Method KeySetMethod = ObjectToTestClass.getMethod( "keySet", null);
					    Method ValuesMethod = ObjectToTestClass.getMethod( "values", null);
					    
					    KeySetMethod.setAccessible( true);
					    ValuesMethod.setAccessible( true);
					    
					    Set KeySet = (Set) KeySetMethod.invoke( objectToTest);
					    Collection Values = (Collection) ValuesMethod.invoke( objectToTest);
					    
	                    testIteratorForReferences( KeySet.iterator(), objectToTest, objectTracker, "Map Key Object", searchForIndirectReferences);
	                    testIteratorForReferences( Values.iterator(), objectToTest, objectTracker, "Map Value Object", searchForIndirectReferences);						
					}
					catch( OutOfTimeException _OutOfTime)
				    {
						// Re-thrown so the timeout keeps unwinding.
						throw _OutOfTime;
				    }					
					catch( Exception _Ex)
					{
                        if (TraceLogger.isLogging( LogLevel.ERROR))
                        { //Trace support
                        	TraceLogger.exception( LogLevel.ERROR,this,METHOD, _Ex);     	
                        }				
					}					
					
				}
				
			}
			else
			{
				//  Here we only need to look at array types that have object elements, which
				//  means element types which aren't primitive types.
				
				Class ArrayElementClass = ObjectToTestClass.getComponentType();
				
				// Arrays of primitives are skipped whole.
				if( ArrayElementClass.isPrimitive() == false)
				{
					int ArrayLength = Array.getLength( objectToTest);
				    Object NextObject;
				    
				    for( int i = 0; i < ArrayLength; i++)
				    {
				    	// Checked per element, so a large array cannot hold the search past the
				    	// time limit for long.
				    	if( OutOfTime == true) throw new OutOfTimeException( this);
				    	
				    	NextObject = Array.get( objectToTest, i);
				    	
				    	if( NextObject != null)
				    	{
					    	HeapObjectTracker.ObjectEntry TargetObjectTracker = null;
					    	
					    	if( SearchArgument.matches( NextObject.getClass()))
					    	{
					    	    TargetObjectTracker = (HeapObjectTracker.ObjectEntry) ListOfTargetObjects.get( NextObject);
					    	}
					    	
					    	// The element index becomes the field name, for example element 3
					    	// gives "[3]", with the array's own class name as the referencing
					    	// class.
					    	if( TargetObjectTracker != null)
					    	{
					    		//  Now we will produce a reference element based on this array
					    		//  reference to a target object
					    		
					    		produceSample( objectToTest, objectToTest.getClass().getName(), "[" + i + "]", objectTracker, TempHeapReferenceObject.REF_TYPE_ARRAY_TO_OBJECT, TargetObjectTracker);
					    	}	
					    	else
					    	{
					    		// Elements that are not targets are always searched recursively,
					    		// and the flag is passed on.
					    		testObjectForReferences( NextObject, null, searchForIndirectReferences);
					    	}
				    	}
				    }
				    
				}
			}			
			
		}
		
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD);     	
        }				
		
	}
	
	/**
	 * Records one reference to a target by folding it into the group in mapOfReturnedObjects with
	 * the same referred-to allocation data, referencing data and reference type. The field name
	 * and the referencing object's identity are not part of the key, so references through
	 * different fields or from different instances of one allocation site add up to one count.
	 */
	private void produceSample( Object referencingObject, String referencingClassName, String referencingFieldName, HeapObjectTracker.ObjectEntry objectTracker,
			                    short referenceType, HeapObjectTracker.ObjectEntry objectReferredTo)
	{
	    final String METHOD = "produceSample( Object referencingObject, String referencingClassName, String referencingFieldName,...)";
	    
		if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
	    { //Trace support
	     	TraceLogger.entry( LogLevel.DEBUG_MIN,this,METHOD, new Object[] {
	    		referencingObject, referencingClassName, referencingFieldName, objectTracker,
				new Short( referenceType), objectReferredTo   });   	
	    }	
	    
	    // The referred-to side always comes from the target's own tracker, which
	    // ListOfTargetObjects supplied.
	    HeapObjectTracker referredToObjectTracker = objectReferredTo.getHeapObjectTracker();
	    
	    //  Request type, class name, request name, etc.  of the referred-to object
	    
	    short allocatingRequestType = referredToObjectTracker.getAllocatingRequestType();
	    String className = referredToObjectTracker.getClassName();
	    String allocatingRequestName = referredToObjectTracker.getAllocatingRequestName();
	    String allocatingApplicationName = referredToObjectTracker.getAllocatingApplicationName();
	    String allocatingClassName = referredToObjectTracker.getAllocatingClassName();
	    String allocatingMethodName = referredToObjectTracker.getAllocatingMethodName();
	    int allocatingLineNumber = referredToObjectTracker.getAllocatingLineNumber();
	    
	    //  Request type, class name, request name, etc. of the referencing object data
	    
	    if( objectTracker == null && referencingObject != null) objectTracker = findHeapObjectTrackerForObject( referencingObject);
	    
	    // Defaults kept when the referrer is untracked: the request type and line number stay 0,
	    // and the null strings become "" in the TempHeapReferenceObject constructor.
	    short referenceAllocatingRequestType = 0;
	    String referenceClassName = null;
	    String referenceAllocatingRequestName = null;
	    String referenceAllocatingApplicationName = null;
	    String referenceAllocatingClassName = null;
	    String referenceAllocatingMethodName = null;
	    int referenceAllocatingLineNumber = 0;
	    
	    // Only a tracked referrer contributes allocation data; it is either passed in from a root
	    // or found through findHeapObjectTrackerForObject just above.
	    if( objectTracker != null)
	    {
			HeapObjectTracker referringObjectTracker = objectTracker.getHeapObjectTracker();
			
			referenceAllocatingRequestType = referringObjectTracker.getAllocatingRequestType();
			referenceClassName = referringObjectTracker.getClassName();
			referenceAllocatingRequestName = referringObjectTracker.getAllocatingRequestName();
			referenceAllocatingApplicationName = referringObjectTracker.getAllocatingApplicationName();
			referenceAllocatingClassName = referringObjectTracker.getAllocatingClassName();
			referenceAllocatingMethodName = referringObjectTracker.getAllocatingMethodName();
			referenceAllocatingLineNumber = referringObjectTracker.getAllocatingLineNumber();
	    }
	    else if( referencingObject != null)
	    {
	    	//  The referencing object isn't tracked, so only its class name is known
	    	
	    	referenceClassName = referencingObject.getClass().getName();	    	
	    }
	    else
	    {
	    	//  A static field: the class that declares it holds the object
	    	
	    	referenceClassName = referencingClassName;
	    }
	    
	    // Starts with a count of 1; it is used only to look up and, if new, to become the group.
	    TempHeapReferenceObject newObject = new TempHeapReferenceObject(
	    		className, allocatingRequestType, allocatingRequestName,
	    		allocatingApplicationName, allocatingClassName, allocatingMethodName,
	    		allocatingLineNumber, 1, referenceClassName,
	    		referenceAllocatingRequestType, referenceAllocatingRequestName,
	    		referenceAllocatingApplicationName, referenceAllocatingClassName,
	    		referenceAllocatingMethodName, referenceAllocatingLineNumber,
	    		referenceType);
	    
	    // Finds an existing group by value equality, which ignores the count.
	    TempHeapReferenceObject existingObject = (TempHeapReferenceObject) mapOfReturnedObjects.get( newObject);
	    
	    if( existingObject != null)
	    {
	     	// Equal reference already seen: for example, three instances of one tracked class,
	     	// each holding a target from the same allocation site, end as one group with a count
	     	// of 3.
	     	existingObject.incrementNumberOfObjects();
	    }
	    else
	    {	
	    	// Stored as both key and value, so the group can be fetched by an equal sample and
	    	// then incremented.
	    	mapOfReturnedObjects.put( newObject, newObject);
	    }	    
	    
	    if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
	    {  //Trace exit
	    	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD);   	
	    }		    
	}
	
	/**
	 * Walks one iterator over collection elements or map keys or values. Only iterators whose
	 * class name starts with "java." are walked, and any other iterator is ignored. Each element
	 * that is a target is recorded against rootObject under the label in fieldName, and other
	 * elements are searched recursively when the flag is set.
	 */
	private void testIteratorForReferences( Iterator iteratorToTest, Object rootObject, HeapObjectTracker.ObjectEntry objectTracker, String fieldName, boolean searchForIndirectReference) throws OutOfTimeException
	{
		final String METHOD = "testIteratorForReferences(Iterator iteratorToTest, Object rootObject, HeapObjectTracker.ObjectEntry objectTracker,...)";
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.entry( LogLevel.DEBUG_MIN,this,METHOD, new Object[] {
        		iteratorToTest, rootObject, objectTracker, fieldName,
        		new Boolean(  searchForIndirectReference)  });     	
        }							
		
		//  We'll only check Iterators that are JDK-provided classes.
		
		if( iteratorToTest.getClass().getName().startsWith( "java.") == true)
		{
			try
			{
				while( iteratorToTest.hasNext())
				{
					// Checked per element before calling next.
					if( OutOfTime == true) throw new OutOfTimeException( this);
					
					Object NextObject = iteratorToTest.next();
					
					if( NextObject != null)
					{
				    	HeapObjectTracker.ObjectEntry TargetObjectTracker = null;
				    	
				    	if( SearchArgument.matches( NextObject.getClass()))
				    	{
				    	    TargetObjectTracker = (HeapObjectTracker.ObjectEntry) ListOfTargetObjects.get( NextObject);
				    	}
				    	
				    	if( TargetObjectTracker != null)
				    	{
				    		// The referencing class is the collection or map's own class, and the
				    		// label stands in for the field name.
				    		produceSample( rootObject, rootObject.getClass().getName(), fieldName, objectTracker, TempHeapReferenceObject.REF_TYPE_COLLECTION_TO_OBJECT, TargetObjectTracker);
				    	}
				    	else
				    	{
                            if( searchForIndirectReference) testObjectForReferences( NextObject, null, searchForIndirectReference);				    		
				    	}
					}
					
				}
			}
			catch( OutOfTimeException _outOfTime)
			{
				// Re-thrown so the catch below does not swallow the timeout.
				throw _outOfTime;
			}
			catch( Throwable _Ex)
			{
	            // Any other failure, such as a ConcurrentModificationException from a collection
	            // changed by another thread, ends only this iterator's walk after being logged.
	            if (TraceLogger.isLogging( LogLevel.ERROR))
	            { //Trace support
	            	TraceLogger.exit( LogLevel.ERROR,this,METHOD, _Ex);     	
	            }					
			}
			
		}
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.exit( LogLevel.DEBUG_MIN,this,METHOD);     	
        }							
	}
	
	/**
	 * Returns, and caches per Class, the fields the search walks. These are all fields the class
	 * declares, static or not, plus the instance fields of every superclass. It returns null if
	 * reflection fails, and callers skip the class then.
	 */
	private static Field[] getDeclaredFields( Class theClass)
	{
		final String METHOD = "getDeclaredFields(Class theClass)";
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.entry( LogLevel.DEBUG_MIN,ObjectReferenceFinder.class,METHOD, theClass);     	
        }				
		
		Field[] ReturnFieldArray = null;
		
		// The cache is static and shared across finders and threads, so the check and the insert
		// happen under one lock.
		synchronized( DeclaredFields)
		{
			// Keyed by Class object, so classes of the same name from different class loaders get
			// separate entries.
			ReturnFieldArray = (Field[]) DeclaredFields.get( theClass);
			
			if( ReturnFieldArray == null)
			{
				try
				{
					// Copied into an ArrayList because the list from Arrays.asList cannot grow.
					ArrayList FieldList = new ArrayList( Arrays.asList( theClass.getDeclaredFields()));
					
					//  Inherited instance fields too; static fields only of the class itself
					
					for( Class SuperClass = theClass.getSuperclass(); SuperClass != null; SuperClass = SuperClass.getSuperclass())
					{
						// Superclass static fields are left out, so a static field is visited only
						// through its declaring class, which the instrumented-class scan in run
						// handles.
						Field[] InheritedFields = SuperClass.getDeclaredFields();
						
						for( int i = 0; i < InheritedFields.length; i++)
						{
							if(( InheritedFields[i].getModifiers() & Modifier.STATIC) == 0) FieldList.add( InheritedFields[i]);
						}
					}
					
					ReturnFieldArray = (Field[]) FieldList.toArray( new Field[ FieldList.size()]);
					// Cached only on success; after a failure nothing is stored, so the next call
					// tries again.
					DeclaredFields.put( theClass, ReturnFieldArray);
				}
				catch( Throwable _Ex)
				{
		            if (TraceLogger.isLogging( LogLevel.ERROR))
		            { //Trace support
		            	TraceLogger.exception( LogLevel.ERROR,ObjectReferenceFinder.class,METHOD, _Ex);     	
		            }						
				}
			}
		}	
		
        if (TraceLogger.isLogging( LogLevel.DEBUG_MIN))
        { //Trace support
        	TraceLogger.exit( LogLevel.DEBUG_MIN,ObjectReferenceFinder.class,METHOD, ReturnFieldArray);     	
        }					
		
		return ReturnFieldArray;
	}
}
