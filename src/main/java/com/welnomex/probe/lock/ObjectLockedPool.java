package com.welnomex.probe.lock;

import com.welnomex.probe.ActiveRequest;
import com.welnomex.probe.ProbeServices;
import com.welnomex.probe.ThreadManager;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.WeakRefHashMap;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class maintains a pool of {@link com.welnomex.probe.lock.ObjectLocked} objects
 * <br><p>The map is defined with weak keys.  This means
 * that elements get deleted automatically if the only reference to a locked object is the
 * reference we have in our map.
 */
@SuppressWarnings("unchecked")
class ObjectLockedPool extends WeakRefHashMap
{
   public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
   /**
    * source file identifier
    */
   public static final String ID = "@(#)68 1.11 ppe.probe/src/java/com/welnomex/probe/lock/ObjectLockedPool.java, am_ppe.probe, itcam61_refresh, 20071106122007 4/11/07 18:42:51";
   /**
    * maintenance level identifier
    */
   public static final String MAINT = "@(#) 154586,PK43084";
   
   /**
    * AEM Component used for tracing
    */
   private static final String TRACE_COMPONENT = "CYN.probe.lock.ObjectLockedPool";
   /**
    * The JLog trace logger
    */
   private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
   /**
    * If the Log level is DEBUG_MAX at startup, this class will also trace method execution
    */
   private static boolean isMaxTracing = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);
   
   /**
    * This object is an anchor in the objectLockedPool, accessible via the locked
    * object.  If a lock is freed, but another is immediately obtained, then it
    * causes an awkward problem if there are waiters for the object.  They will
    * time out eventually.  The aim here is to hold onto their information
    * until such time that the object is really free.  If another lock comes
    * along, then we absorb these waiters and move them onto the new ObjectLocked
    */
   private class PendingLockWaiters
   {
	   private ArrayList pendingWaiters;

	   /**
	    * Constructor
	    * @param listOfWaiters a List of waiters to add to the pending lockWaiters
	    */
	   private PendingLockWaiters(List listOfWaiters)
	   {
		   final String METHOD = "PendingLockWaiters(List listOfWaiters)";
		   if (isMaxTracing) {TRC_LOGGER.entry(LogLevel.DEBUG_MAX,this,METHOD,listOfWaiters); }
		   pendingWaiters = new ArrayList();
		   Iterator waiterIterator = listOfWaiters.iterator();
		   while (waiterIterator.hasNext()) { pendingWaiters.add(waiterIterator.next()); }
		   if (isMaxTracing) {TRC_LOGGER.exit(LogLevel.DEBUG_MAX,this,METHOD); }
       }
	   
	   /**
	    * Remove the pending LockWaiter for the current thread, if there was one.
	    */
	   private void removeWaiterForCurrentThread()
	   {
		   final String METHOD = "removeWaiterForCurrentThread()";
		   if (isMaxTracing) {TRC_LOGGER.entry(LogLevel.DEBUG_MAX,this,METHOD); }
		   ProbeServices ps = ProbeServices.getInstance();
		   if (ps != null)
		   {
			   int currentThreadId = ps.getCurrentThreadId();
			   for (int i = 0; i < pendingWaiters.size(); i++)
			   {
				  LockWait nextLockWait = (LockWait)pendingWaiters.get(i);
		          if (currentThreadId == nextLockWait.getWaitingThreadId())
		          { pendingWaiters.remove(i); break;	}
			   }
		   }
		   if (isMaxTracing) {TRC_LOGGER.exit(LogLevel.DEBUG_MAX,this,METHOD); }
	   }
	   
	   /**
	    * Get the waiters
	    * @return ArrayList of waiters
	    */
	   private List getWaiters() {return pendingWaiters; }
   }
   
   /**
    * Constructor
    */
   protected ObjectLockedPool() { super(); }
      
   /**
    * Define a new locked object
    * <br>If there is already a current lock for the object the count is incremented.
    * If there is a "PendingLockWaiter", we extract these waiters and place them
    * onto the list of waiters for the newly created ObjectLocked (see
    * comments for class ObjectLocked) 
    * @param lockObject the object that has been locked
    * @param owningMethodId the method that issued the lock
    * @param owningClass the class that issued the lock
    * @param activeRequest the activeRequest that issued the lock
    * @return the ObjectLocked that captures all lock information for the locked object
    */
   protected synchronized ObjectLocked defineLockedObject(Object lockObject,
		                                                  int owningMethodId,
		                                                  Class owningClass,
		                                                  ActiveRequest activeRequest)
   {
	   final String METHOD = "ObjectLocked defineLockedObject(Object lockObject, int owningMethodId, Class owningClass, ActiveRequest activeRequest)";
	   if (isMaxTracing) {TRC_LOGGER.entry(LogLevel.DEBUG_MAX,this,METHOD,
				                           new Object[] {lockObject,
                                                         new Integer(owningMethodId),
		                                                 owningClass,
		                                                 activeRequest});
       }
	   
	   Object objectFound = get(lockObject);
	   
	   ObjectLocked objectLocked = null;
	   List listOfWaiters = null;
	   if (objectFound != null)
	   {
		   if (objectFound instanceof ObjectLocked)
		   {
			   // there is a current lock already on this object, so we just increment
			   // the lock count
			   objectLocked = (ObjectLocked)objectFound;
			   objectLocked.incrementLockedCount();
		   }
		   else
		   {
			   // There were no current locks for the object.  However we did find some
			   // lock waiters, we must move these onto the new object lock
			   PendingLockWaiters plw = (PendingLockWaiters)objectFound;
			   // remove the "PendingLockWaiter object from the pool.
			   remove(lockObject);

			   plw.removeWaiterForCurrentThread();  // make sure that we don't take a standing lockWaiter for the current thread
			   listOfWaiters = plw.getWaiters();
		   }
	   }

	   if (objectLocked == null)
	   {
		   // we didn't already have a lock
		   objectLocked = new ObjectLocked(lockObject,owningMethodId,owningClass,activeRequest);
		   put(lockObject,objectLocked);
		   // we can increment the lock count as there should only be one
		   objectLocked.incrementLockedCount();

		   // inherit any waiters on the object
		   if (listOfWaiters != null)
		   {
			   Iterator waiterIterator = listOfWaiters.iterator();
			   while (waiterIterator.hasNext())
			   {
				   LockWait nextWaiter = (LockWait)waiterIterator.next();
				   nextWaiter.writeLockContentionStartEvent();
				   objectLocked.defineNewWaiter(nextWaiter);
			   }
		   }
	   }

	   if (isMaxTracing) {TRC_LOGGER.exit(LogLevel.DEBUG_MAX,this,
					                      METHOD,
					                      objectLocked); }
	   return objectLocked;
   }
   
   /**
    * Determine if a lock request must be delayed
    * <br> When a request (thread) wishes to pause a microflow execution because it
    * wants to obtain a lock and that lock is in use, it must wait until the lock is free.
    * There are two scenarios: the lock is now free, or it is locked by another thread
    * In the first case the method returns null.  In the latter a new {@link LockWait}
    * object is created and added to the waiter list for the object, and the object
    * is returned.
    * @param objectToTest the object to test for lock
    * @param methodId the methodId of the locking snapshot
    * @param lockingClass the class of the code that performed the lock
    * @param activeRequest the {@link ActiveRequest} object associated with the request
    * that is attempting the lock.
    * @return if a lcok can not be immediately obtained, then the {@link LockWait} object 
    * that is created and inserted into the queue;  if the lock is immediately free,
    * then null is returned
    */
   protected synchronized LockWait determineIfLockAvailable(Object objectToTest,int methodId,Class lockingClass,ActiveRequest activeRequest)
   {
	   final String METHOD = "determineIfLockAvailable(Object objectToTest, int methodId, Class lockingClass, ActiveRequest activeRequest)";
	   if (isMaxTracing) {TRC_LOGGER.entry(LogLevel.DEBUG_MAX,this,METHOD,
			                                        new Object[] {objectToTest,
			                                                      new Integer(methodId),
			                                                      lockingClass,
			                                                      activeRequest});
       }
	   
	   Object objectFound = get(objectToTest);
	   ObjectLocked objectLocked = null;
	   LockWait objectToReturn = null;

	   if (objectFound != null)
	   {
		   // if we found the object in the hashTable, then check to see if that
		   // it is an ObjectLocked object, or some associated structure
		   if ( objectFound instanceof ObjectLocked)
		   {	
			  objectLocked = (ObjectLocked)objectFound;
			  // now, if the thread currently owning the object is this thread, then
			  // we will immediately return to avoid a timing problem.
			  // This may arise when the method synchronizes on objects in order
			  // and one of the objects we need is already locked by this thread.
			  // Without this check we would put ourselves into the queue for this
			  // object and effectively lead to a deadlock situation
			  ProbeServices ps = ProbeServices.getInstance();
			  if (ps != null)
			  {
				  int currentThreadId = ps.getCurrentThreadId();
				  if (currentThreadId != objectLocked.getOwningThreadId())
				  {
					  // create the "LockWait" object and add it to the waiters for this
					  // object
					  objectToReturn = new LockWait(objectLocked,methodId,lockingClass,activeRequest);
					  objectLocked.defineNewWaiter(objectToReturn);
				  }
			 }
		   }
	   }
	   
	   if (isMaxTracing) {TRC_LOGGER.exit(LogLevel.DEBUG_MAX,this,METHOD,objectToReturn); }
	   return objectToReturn;
   }
   
   /**
    * Set the state of an object to being not-locked
    * <br>If there are no more sub-locks in place, then we set the state to not locked and
    * return the ObjectLocked object
    * @param objectThatWasFreed the object that is no longer locked
    * @return the ObjectLocked object that matches the Object that is now free
    */
   protected synchronized ObjectLocked lockIsNowFree(Object objectThatWasFreed)
   {
	   final String METHOD = "lockIsNowFree(Object objectThatWasFreed)";
	   if (isMaxTracing) {TRC_LOGGER.entry(LogLevel.DEBUG_MAX,this,METHOD,objectThatWasFreed); }
	   ObjectLocked objectLocked = null;
	   Object objectFound = get(objectThatWasFreed);
	   if (objectFound != null)
	   {
		   // if we found the object in the hashTable, then check to see if that
		   // it is an ObjectLocked object, or some associated structure
		   if ( objectFound instanceof ObjectLocked)
		   {	
			  objectLocked = (ObjectLocked)objectFound;
			  if (objectLocked.decrementLockedCount() == 0)	
			  {
				  // the lock count reaches zero only if all locks have been
				  // removed
				  remove(objectThatWasFreed); // remove the locked object from the pool
				  if (objectLocked.freed())
				  {
	                  // if there are still waiters, then keep them in the pool
					  // as pending lock waiters
					  PendingLockWaiters pendingWaiters = new PendingLockWaiters(objectLocked.getWaiters());
					  put(objectThatWasFreed,pendingWaiters);
				  }
			  }
			  
		   }
	   }
	   
	   if (isMaxTracing) {TRC_LOGGER.exit(LogLevel.DEBUG_MAX,this,METHOD,objectLocked); }
	   return objectLocked;
   }
   
   
   /**
    * Get a set of all contention caused by threads in this JVM AND
    * other threads that cause potential contention issues as well
    * <br>If the provided thread id is non-zero, then the contention caused by
    * the locks held by the current request is returned.  If the provided thread id is zero, then the
    * full set of contention within the entire JVM is returned 
    * @param threadId the id of the thread that has requested cross reference information
    * or zero if global cross reference information is needed
    * @return a set of type {@link com.welnomex.probe.lock.LockContentionInfo}.
    * If there is no contention then return the empty set
    */
   protected synchronized Set getContentionCaused(int threadId)
   {
	   final String METHOD = "getContentionCaused(int threadId)";
	   if (isMaxTracing) {TRC_LOGGER.entry(LogLevel.DEBUG_MAX,this,METHOD,new Integer(threadId)); }
	   
	   Set returnSet = new HashSet();
	   
	   if (threadId == 0)
	   {
	        Set setOfEntries = entrySet();
	        Iterator iter = setOfEntries.iterator();
	        while (iter.hasNext())
	        {
	        	Map.Entry nextMapEntry = (Map.Entry)iter.next();
	        	Object nextValue = nextMapEntry.getValue();
	        	if (nextValue instanceof ObjectLocked)
	        	{
	        		ObjectLocked nextOL = (ObjectLocked)nextValue;
	        		nextOL.getLockContentionInfo(returnSet);
	        	}
	        }		   
	   }
	   else
	   {
	       ThreadManager.ThreadData threadData = ThreadManager.getThreadData(threadId); // the asked thread's, not the caller's
	       ActiveRequest activeRequest = threadData == null ? null : threadData.currentRequest;
	       if (activeRequest != null)
	       {
	    	   	Iterator locksHeldIterator = activeRequest.getIteratorForHeldLocks();
	    	   	while (locksHeldIterator.hasNext())
	    	   	{
	    	   		ObjectLocked nextObjectLocked = (ObjectLocked)locksHeldIterator.next();
	    	   		nextObjectLocked.getLockContentionInfo(returnSet);
	    	   	}
	       }
	   }
	   
	   if (isMaxTracing) {TRC_LOGGER.exit(LogLevel.DEBUG_MAX,this,METHOD, returnSet); }
	   return returnSet;
   }
   
   /**
    * Get the lock waiting for a specific thread in this JVM
    * <br> For deadlock detection, we only consider threads within the JVM, so
    * this is in actual fact the same as getContentionCaused for a single thread.
    * If the thread id supplied is zero, then we can call getContentionCaused()
    * and get a global view, otherwise only the current thread is considered
    * and the LockWait for the current thread is returned, if there is one
    * @param threadId the id of the thread that is waiting for a lock or
    * zero if information from all threads is required
    * @return a set that can be either empty, or contain a single entry of
    * {@link com.welnomex.probe.lock.LockContentionInfo}
    */
   protected synchronized Set getLockWaitingFor(int threadId)
   {
	   final String METHOD = "getLockWaitingFor(int threadId)";
	   if (isMaxTracing) {TRC_LOGGER.entry(LogLevel.DEBUG_MAX,this,METHOD,new Integer(threadId)); }
	   
	   Set returnSet = null;
       if (threadId == 0)
       { returnSet = getContentionCaused(0); }
       else
       {
    	   returnSet = new HashSet();
           ThreadManager.ThreadData threadData = ThreadManager.getThreadData(threadId); // the asked thread's, not the caller's
           ActiveRequest activeRequest = threadData == null ? null : threadData.currentRequest;
           if (activeRequest != null)
           {
   		       LockWait lw = activeRequest.getLockWait();
   		       if (lw != null)
   		       {
   			       returnSet.add(lw.getLockContentionInfo());
   		       }
           }
       }
       
       if (isMaxTracing) {TRC_LOGGER.exit(LogLevel.DEBUG_MAX,this,METHOD, returnSet); }
	   return returnSet;
   }
}
