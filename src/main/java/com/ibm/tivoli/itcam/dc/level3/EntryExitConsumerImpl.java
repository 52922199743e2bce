/*
 * Acts as the single receiver for instrumented method entry/exit and monitor lock callbacks,
 * turning them into native L3 class, method and unload events and method-profile samples.
 * registerClass records each class under a sequential id and files each method id in a shared id
 * map, giving any id that another class already holds the next free integer as an alias.
 * methodEntry and methodExit resolve an id plus its defining Class back to that record, swap in
 * the alias, send the class event on first use if needed, apply the include/exclude filter, and
 * then feed the native trace and/or the profile manager. classUnload removes the ids and reports
 * the same translated ids natively. Two separate lock objects guard the class map and the
 * method-id map, and lockRuntime is only assigned in enableLockTrace or disableLockTrace, so one
 * of them must run before any lock callback arrives.
 */
package com.ibm.tivoli.itcam.dc.level3;

import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.lock.LockAnalysisRuntime;
import com.ibm.tivoli.itcam.dc.mp.MethodProfileMgr;
import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationClass;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationMethod;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ILockConsumer;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Serves both as the lock consumer registered with the aspect manager and as the class manager
 * that enableMethodProfiling hands to the method profile manager.
 */
public class EntryExitConsumerImpl implements ILockConsumer, IInstrumentedClassManager
{
    public final static String COPYRIGHT =
        "Licensed Materials - Property of IBM\n" +
        "\n" +
        "5724-L62\n" +
        "\n" +
        "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" + 
        "@(#)83 1.12 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/level3/EntryExitConsumerImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 4/11/07 18:42:52\n\n";

   public final static String MAINT = "@(#) PK43084";
   
   // Tracing
   private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector.level3";	
   private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
   /**
    * Evaluated once when the class is loaded, so raising the trace level to DEBUG_MAX later does
    * not turn on the per-event tracing it guards.
    */
   private final static boolean maxTracing = 
       TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);
   private static final String className = EntryExitConsumerImpl.class.getName();
   private static final int INITIAL_INSTRUMENTED_CLASS_ARRAY_SIZE = 1000;

   // HashMap of all instrumented classes indexed by the IInstrumentedApplicationClass
   private HashMap allClassesHashMap;
   
   /**
    * Keys are Integer method ids. A value is either the InstrumentedClass that owns the id, or a
    * MethodIdCollisionSet once a second class declared the same id or the key is an alias, so
    * every reader must handle both kinds.
    */
   private HashMap allMethodsHashMap;
   
   // For controlling access to the above hash maps
   private Object instrumentedClassHashMapLockObject;
   /**
    * Guards allMethodsHashMap. Where both locks are held, as when reSendAllRegisteredClasses
    * reaches getInstrumentedClassForMethodId, the class-map lock is taken first and the method-map
    * lock second.
    */
   private Object instrumentedMethodsHashMapLockObject;
   
   // For keeping track of number of classes registered
   private int nextInstrumentedClassArrayIndex;
   
   // Filter settings
   private String[] currentIncludeList;
   /**
    * Both filter lists stay null until setIncludeExcludeList runs, and their entries use '.' in
    * place of '/'. Each class receives the lists current at its registration, and
    * setIncludeExcludeList pushes later changes to every class already registered.
    */
   private String[] currentExcludeList;
   
   /**
    * Created by the first getInstance call; sendAllClassEvents does nothing while this is still
    * null.
    */
   private static EntryExitConsumerImpl instance=null;
   
   // L3 event type
   private static final byte L3_METHOD_ENTRY = 0;
   /**
    * Event type codes passed to appendL3Event by methodEntryOrExit.
    */
   private static final byte L3_METHOD_EXIT = 1;
   
   // Because the thread ID is the Java hashcode, two threads may have the same ID when
   //   one is being created while the other is being destroyed.  This can lead to wrong
   //   results when matching entry/exit events to measure method execution times.
		
   private boolean isRegisteredForLock = false;
   /**
    * Once set, these flags make registerEntryExitConsumer and registerLockConsumer skip their call
    * to the aspect manager, so repeated enable or disable calls do not register again.
    */
   private boolean isRegisteredForTrace = false;
   /**
    * Dereferenced by every objectPre/Post lock callback without a null check; it is only assigned
    * by enableLockTrace and disableLockTrace.
    */
   private LockAnalysisRuntime lockRuntime;
   
   /**
    * In partial trace mode this manager decides, for each thread, whether that thread's method
    * events are traced.
    */
   private IMisbehavingTxnTraceManager misbehavingManager;

   /**
    * NONE sends no trace events, PARTIAL traces only threads that misbehavingManager reports as
    * traced, and FULL traces every thread; isMethodTraceEnabled applies these rules for each
    * event.
    */
   public final static byte METHOD_TRACE_NONE = 0;
   public final static byte METHOD_TRACE_PARTIAL = 1;
   public final static byte METHOD_TRACE_FULL = 2;
   
   /**
    * Changed only by setMethodTraceMode, which rejects any value other than the three constants
    * above.
    */
   private byte methodTraceMode = METHOD_TRACE_NONE;
   
   /**
    * Toggled by enableMethodProfiling and disableMethodProfiling. When this and method trace are
    * both off, methodEntryOrExit returns before any map lookup.
    */
   private boolean mpEnabled = false;
   private MethodProfileMgr methodProfileManager;
   
   /**
    * Ties one class's use of a method id to the id actually reported for it (the alias) and to its
    * defining Class. The Class is held through a WeakReference, so the element does not by itself
    * keep that class reachable. All IInstrumentedClass calls delegate to the wrapped
    * InstrumentedClass except the two id-translation methods.
    */
   private static class MethodIdCollisionElement implements IInstrumentedClass
   {
      /**
       * The id as declared by the instrumented method.
       */
      int originalMethodId;
      /**
       * The id reported in events for this class. It equals originalMethodId for the class that
       * held the id first.
       */
      int aliasMethodId;
      /**
       * Once the referent is cleared, isThisDefiningClass returns false, so lookups can no longer
       * select this element.
       */
      WeakReference refToDefiningClass;
      InstrumentedClass instrumentedClass; 
                  
      
      MethodIdCollisionElement( int originalMethodId, int aliasMethodId, InstrumentedClass instrumentedClass, Class definingClass )
      {
         String METHOD = "MethodIdCollisionElement(int originalMethodId, int aliasMethodId, InstrumentedClass instrumentedClass, Class definingClass)";      
         if ( maxTracing )
         {
            TRC_LOGGER.entry( LogLevel.DEBUG_MAX, this, METHOD, new Object[] { new Integer( originalMethodId ), new Integer( aliasMethodId ), instrumentedClass, definingClass } );
         }
         this.originalMethodId = originalMethodId;
         this.aliasMethodId = aliasMethodId;
         this.instrumentedClass = instrumentedClass;
         refToDefiningClass = new WeakReference (definingClass);
         if ( maxTracing )
         {
            TRC_LOGGER.exit( LogLevel.DEBUG_MAX, this, METHOD );
         }
      }

      
      /**
       * Compares by identity, not equals, so a same-named class from another loader does not
       * match; the result is false once the weak reference has been cleared.
       */
      boolean isThisDefiningClass(Class testClass)
      {
         String METHOD = "isThisDefiningClass(Class testClass)";      
         if ( maxTracing )
         {
            TRC_LOGGER.entry( LogLevel.DEBUG_MAX, this, METHOD, testClass );
         }
         boolean bReturn = false;
         Class definingClass = (Class) refToDefiningClass.get();
         if ( definingClass != null )
         {
            bReturn = definingClass == testClass;
         }
         if ( maxTracing )
         {
            TRC_LOGGER.exit( LogLevel.DEBUG_MAX, this, METHOD, bReturn );
         }
         return bReturn;
      }
      
      // Implementation of IInstrumentedClass interface
      public int getClassId() { return instrumentedClass.getClassId(); }
      public boolean getIsClassEventSent() { return instrumentedClass.getIsClassEventSent(); }
      public String getName() { return instrumentedClass.getName(); }
      public boolean isFilteredOut() { return instrumentedClass.isFilteredOut(); }
      public void resetClassEventSent() { instrumentedClass.resetClassEventSent(); }
      public void setClassId( int classId ) { instrumentedClass.setClassId( classId ); }
      public void setFilter( String[] il, String[] el ) { instrumentedClass.setFilter( il, el ); }
      public void setIsClassEventSent( boolean _classEventStatus ) { instrumentedClass.setIsClassEventSent( _classEventStatus ); }
      public String getNameOfMethod( int methodId ) { return instrumentedClass.getNameOfMethod( methodId ); }
      public String getSignatureOfMethod( int methodId ) { return instrumentedClass.getSignatureOfMethod( methodId ); }
      public IInstrumentedApplicationClass getTKInstrumentedClass() { return instrumentedClass.getTKInstrumentedClass(); }
      /**
       * The argument is ignored. For example, an element built with original 7 and alias 9 returns
       * 9 for any input, and getGPEMethodId below returns 7.
       */
      public int getAliasMethodId(int methodId) { return aliasMethodId; }
      public int getGPEMethodId(int methodId) { return originalMethodId; }
      public InstrumentedClass getInstrumentedClass() { return instrumentedClass; }
   }

   
   /**
    * A list of MethodIdCollisionElement entries that share one key in allMethodsHashMap; methodId
    * records the key the set was created for.
    */
   private static class MethodIdCollisionSet extends ArrayList
   {
      int methodId;
      
      MethodIdCollisionSet( int methodId )
      {
         String METHOD = "MethodIdCollisionSet(int methodId)";      
         if ( maxTracing )
         {
            TRC_LOGGER.entry( LogLevel.DEBUG_MAX, this, METHOD, new Integer( methodId ) );
         }
         this.methodId = methodId;
         if ( maxTracing )
         {
            TRC_LOGGER.exit( LogLevel.DEBUG_MAX, this, METHOD );
         }
      }
   }
   
   // There is only one instance of this entry/exit consumer type, i.e. an instance that can handle
   // entry/exit from all classes that are instrumented.
   private EntryExitConsumerImpl()
   {
      String methodName = "EntryExitConsumerImpl()";

      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, methodName );
      }

      // Create a HashMap for storing instrumented classes
      allClassesHashMap = new HashMap();

      // Create an object that locks thread access to the hash (when
      // it is being created, initialized or modified)
      instrumentedClassHashMapLockObject = new Object();

      // Class ids start at 0 and rise by one for each new registration; classUnload never lowers
      // the counter, so ids are not handed out twice.
      nextInstrumentedClassArrayIndex = 0;
      
      allMethodsHashMap = new HashMap();
      instrumentedMethodsHashMapLockObject = new Object();
      
      // Both managers are fetched once here and reused by every later enable, disable, event and
      // reconfiguration call.
      misbehavingManager = MisbehavingTxnTraceManager.getInstance();
      methodProfileManager = MethodProfileMgr.getInstance();
      
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
         TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, methodName );
      }
   }

   /**
    * Creates the single instance on first use and logs its creation at INFO; every later call
    * returns the same object.
    */
   public static EntryExitConsumerImpl getInstance()
   {
      String methodName = "getInstance()";
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MIN, className, methodName );
      }
      if(instance==null)
      {
         instance=new EntryExitConsumerImpl(); 
         TRC_LOGGER.log( LogLevel.INFO, className, methodName, "EntryExitConsumer is created");
      }
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
          TRC_LOGGER.exit( LogLevel.DEBUG_MIN, className, methodName, instance );
      }
      return instance;
   }

   /**
    * Passes the static instance rather than this; they are the same object because the private
    * constructor is only called from getInstance.
    */
   public void registerEntryExitConsumer() 
   {
      String methodName = "registerEntryExitConsumer()";
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, methodName );
      }
      if(!isRegisteredForTrace)
      {
         AspectManager.getInstance().registerEntryExitConsumer( instance );
         isRegisteredForTrace=true;
         TRC_LOGGER.log( LogLevel.INFO, this, methodName, "EntryExitComsumter is registered" );
      }
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
          TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, methodName );
      }
   }

   public void registerLockConsumer() 
   {
      String methodName = "registerLockConsumer()";
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, methodName );
      }
      if(!isRegisteredForLock)
      {
         AspectManager.getInstance().registerLockConsumer( instance );
         isRegisteredForLock=true;
         TRC_LOGGER.log( LogLevel.INFO, this, methodName, "LockConsumer is registered" );
      }
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
          TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, methodName );
      }
   }

   /**
    * mpEnabled is set first, so entry and exit events start reaching the profile manager during
    * this call. This consumer is installed as the class manager before the exporter is started
    * with the given interval.
    */
   public void enableMethodProfiling( int mpInterval )
   {
      String methodName = "enableMethodProfiling(int mpInterval)";
      mpEnabled = true;
      methodProfileManager.setClassManager( this );
      methodProfileManager.startExporter( mpInterval );
      TRC_LOGGER.log( LogLevel.INFO, this, methodName, "Method profiling is enabled" );
   }
   
   public void disableMethodProfiling()
   {
      String methodName = "disableMethodProfiling()";
      mpEnabled = false;
      methodProfileManager.stopExporter();
      TRC_LOGGER.log( LogLevel.INFO, this, methodName, "Method profiling is disabled" );
   }

   /**
    * Registers the consumer first if needed, so the aspect manager already has a receiver when it
    * starts delivering events for the listener id.
    */
   public void enableEntryExitTrace(int listenerID)
   {
       String methodName = "enableEntryExitTrace()";
       if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
       {
           TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, methodName, new Integer(listenerID));
       }
       IAspectManager mgr = AspectManager.getInstance();
       if(!isRegisteredForTrace)
          registerEntryExitConsumer();
       mgr.enableEntryExitTrace(listenerID);
       if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
       {
           TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, methodName );
       }
   }

   /**
    * Also registers the consumer if needed, so calling disable before any enable still leaves the
    * consumer registered with the aspect manager.
    */
   public void disableEntryExitTrace(int listenerID)
   {
       String methodName = "disableEntryExitTrace()";
       if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
       {
           TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, methodName, new Integer(listenerID));
       }
       IAspectManager mgr = AspectManager.getInstance();
       if(!isRegisteredForTrace)
          registerEntryExitConsumer();
       mgr.disableEntryExitTrace(listenerID);
       if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
       {
           TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, methodName );
       }
   }
   
   /**
    * Acts only in partial mode. In full mode tracing is already on, and in none mode it must stay
    * off.
    */
   public void enablePartialEntryExitTrace(int listenerID)
   {
       String methodName = "enablePartialEntryExitTrace(int listenerID)";
       
       if ( methodTraceMode == METHOD_TRACE_PARTIAL )
       {
           enableEntryExitTrace(listenerID);
           TRC_LOGGER.log(LogLevel.INFO, this, methodName, "L3 Entry Exit is enabled (partial mode)" ); 
       }
   }
   
   /**
    * In partial mode this turns tracing off only when the calling thread is no longer traced,
    * because isMethodTraceEnabled then asks misbehavingManager about the current thread; a call
    * from a thread that is still traced changes nothing.
    */
   public void disablePartialEntryExitTrace(int listenerID)
   {
       String methodName = "disablePartialEntryExitTrace(int listenerID)";
       if ( methodTraceMode == METHOD_TRACE_PARTIAL && !isMethodTraceEnabled())
       {
           disableEntryExitTrace(listenerID);
           TRC_LOGGER.log(LogLevel.INFO, this, methodName, "L3 Entry Exit is disabled (partial mode)" );
       }
   }
   
   /**
    * The lock runtime is fetched and enabled before the consumer is registered and the aspect
    * manager is told to trace, so lockRuntime is set before lock callbacks can arrive.
    */
   public void enableLockTrace(int listenerID)
   {
       String methodName = "enableLockTrace()";
       if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
       {
           TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, methodName, new Integer(listenerID));
       }
       lockRuntime = LockAnalysisRuntime.getLockAnalysisRuntime();
       lockRuntime.setEnabled(true);
       IAspectManager mgr = AspectManager.getInstance();
       if(!isRegisteredForLock)
           registerLockConsumer();
       mgr.enableLockTrace(listenerID);
       TRC_LOGGER.log(LogLevel.INFO,  this, methodName, "L2 Lock trace is enabled");
       if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
       {
           TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, methodName );
       }
   }

   /**
    * Assigns lockRuntime as well, so a disable that runs before any enable still leaves the lock
    * callbacks a runtime to forward to.
    */
   public void disableLockTrace(int listenerID)
   {
       String methodName = "disableLockTrace()";
       if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
       {
           TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, methodName, new Integer(listenerID));
       }
       lockRuntime = LockAnalysisRuntime.getLockAnalysisRuntime();
       lockRuntime.setEnabled(false);
       IAspectManager mgr = AspectManager.getInstance();
       if(!isRegisteredForLock)
           registerLockConsumer();
       mgr.disableLockTrace(listenerID);
       TRC_LOGGER.log(LogLevel.INFO, this, methodName, "L3 Lock trace is disabled");
       if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
       {
           TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, methodName );
       }
   }
   
   /**
    * <p> Registers an instrumented class.  Creates an InstrumentedClass object specific to the given
    * class and stores it for use when an L3 event occurs for one of its methods.  Method ids that
    * collide with already registered ones get an alias id.
    * </p>
    */
   public void registerClass( IInstrumentedApplicationClass theClass )
   {
      String methodName = "registerClass(IInstrumentedApplicationClass theClass)";
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, methodName, theClass.getClassName(), new Integer( theClass.getClassId() ) );
      }
        
      // Stays null unless this call created the record; the code after the synchronized block runs
      // only in that case.
      InstrumentedClass NewInstrumentedClass = null;
      boolean isNew = false;
      // The lookup and the insert happen under one lock, so two threads registering the same class
      // object produce one record; the second thread finds it and does nothing more.
      synchronized( instrumentedClassHashMapLockObject )
      {
         // Only classes not registered yet are processed
         InstrumentedClass FoundInstrumentedClass = (InstrumentedClass) allClassesHashMap.get( theClass ); 
         if ( FoundInstrumentedClass == null )
         {
            isNew = true;
            // Create an appropriate object for the instrumented class
            NewInstrumentedClass = 
               new InstrumentedClass( theClass.getClassName(), theClass.getClassId(), theClass );
            // The record gets the filter lists current at this moment; setIncludeExcludeList
            // updates it later.
            NewInstrumentedClass.setFilter( currentIncludeList, currentExcludeList );
            allClassesHashMap.put( theClass, NewInstrumentedClass );
            // The id given to the constructor is overwritten with the sequential counter, so the
            // third class registered gets 2. The native events below are still sent with
            // theClass.getClassId().
            NewInstrumentedClass.setClassId( nextInstrumentedClassArrayIndex );
            nextInstrumentedClassArrayIndex++;
         }
      }
      
      // Method registration and the class event happen after the class lock is released, so they
      // do not block other registrations into the class map.
      if ( isNew )
      {
         // List of methods instrumented is returned.
         List instrumentedMethods = theClass.getMethods();
         // A null or empty method list takes the else branch and sends the class event with three
         // empty arrays.
         if ( ( instrumentedMethods != null ) && ( instrumentedMethods.size() > 0 ) )
         {
            int iNumMethods = instrumentedMethods.size();
            if ( iNumMethods > 0 )
            {
               int[] IDs = new int[iNumMethods];
               String[] names = new String[iNumMethods];
               String[] sigs = new String[iNumMethods];
               IInstrumentedApplicationMethod temp = null;
               for ( int i = 0; i < iNumMethods; i++ )
               {
                  temp = (IInstrumentedApplicationMethod) instrumentedMethods.get( i );
                  IDs[i] = temp.getMethodId();
                  names[i] = temp.getMethodName();
                  sigs[i] = temp.getMethodSignature();
                  if ( TRC_LOGGER.isLogging(LogLevel.DEBUG_MID) )
                  {
                     TRC_LOGGER.log( LogLevel.DEBUG_MID, this, methodName,
                          "Registering method " + names[i] + " signature " + sigs[i] +
                          " method id " + Integer.toString( IDs[i] ) +
                          " for instrumented class " + theClass.getClassName() +
                          " class id " + Integer.toString( theClass.getClassId() ) );
                  }
                  if ( isNew )
                  {
                     // The alias search and the inserts for one method run under a single hold of
                     // the method-map lock, so two registrations cannot both pick the same free
                     // id.
                     synchronized( instrumentedMethodsHashMapLockObject )
                     {
                        Integer intID = new Integer( IDs[i] );
                        Object valueForMethodId = allMethodsHashMap.get( intID );
                        // The id is already taken, so the search walks upward from id+1 to the
                        // first key not in the map. For example, if 7 and 8 are both present, a
                        // new class declaring 7 gets alias 9.
                        if (valueForMethodId != null)
                        {
                           int aliasId = IDs[i] + 1;
                           Integer aliasIntId = null;
                           while (true)
                           {
                              aliasIntId = new Integer( aliasId );
                              if ( allMethodsHashMap.get( aliasIntId ) == null ) 
                              {
                                 break;
                              }
                              aliasId++;
                           }
                           // The element for the class being registered holds its declared id, its
                           // alias and its defining Class.
                           MethodIdCollisionElement collisionElement = 
                           new MethodIdCollisionElement( IDs[i], aliasId, NewInstrumentedClass, theClass.getReferencedClass() );
                           MethodIdCollisionSet collisionSet = null;
                           // First collision on this id: the current owner is a plain record, so
                           // it is wrapped in a new set with alias equal to its own id, and the
                           // set replaces it in the map. Lookups for the old class still resolve
                           // to the unchanged id.
                           if (valueForMethodId instanceof InstrumentedClass)
                           {
                              InstrumentedClass oldInstrumentedClass = (InstrumentedClass) valueForMethodId;
                              IInstrumentedApplicationClass tkInstrumentedClass =
                                 oldInstrumentedClass.getTKInstrumentedClass();
                              Class originalClass = tkInstrumentedClass.getReferencedClass();
                              collisionSet = new MethodIdCollisionSet( IDs[i] );
                              MethodIdCollisionElement collidedMethod = 
                              new MethodIdCollisionElement( IDs[i], IDs[i], oldInstrumentedClass, originalClass );
                              collisionSet.add( collidedMethod );
                              allMethodsHashMap.put( intID, collisionSet);
                              if ( TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN) )
                              {
                                 TRC_LOGGER.log( LogLevel.DEBUG_MIN, this, methodName, 
                                       "Duplicate methodid found registering method " + names[i] + 
                                       " signature " + sigs[i] +
                                       " method id " + Integer.toString( IDs[i] ) +
                                       " original class is " + originalClass.toString() +
                                       " alias methodid assigned " + Integer.toString( aliasId ) );
                                       
                              }
                           }
                           else if ( valueForMethodId instanceof MethodIdCollisionSet )
                           {
                              // Later collisions on the same id reuse the set that is already in
                              // the map.
                              collisionSet = (MethodIdCollisionSet)valueForMethodId;
                           }
                           // Adding the new element under the original id lets a lookup by that id
                           // and the defining Class find it, which is how runtime events, still
                           // carrying the declared id, are resolved.
                           if ( collisionSet != null )
                           {
                              collisionSet.add( collisionElement );
                           }
                           // A fresh set holding only this element is stored under the alias, so
                           // the alias key counts as taken in later searches; an alias key never
                           // holds a plain record.
                           collisionSet = new MethodIdCollisionSet( aliasId );
                           collisionSet.add( collisionElement );
                           allMethodsHashMap.put( aliasIntId, collisionSet );
                           // The native class event lists the alias, which is the same id
                           // methodEntryOrExit later sends for this method's events.
                           IDs[i] = aliasId; 
                        }
                        else
                        {
                           // No collision: the id maps directly to the new record.
                           allMethodsHashMap.put( intID, NewInstrumentedClass );
                        }
                     }
                  }
               }
               sendClassEventNative( theClass.getClassId(), theClass.getClassName(), IDs, names, sigs ); 
            }
         }
         else
         {
            sendClassEventNative( theClass.getClassId(), theClass.getClassName(), new int[0], new String[0], new String[0] );
         }
         
         // Set after the event is sent, so methodEntryOrExit does not send it again for this
         // class.
         NewInstrumentedClass.setIsClassEventSent( true );
      }                           
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
         TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, methodName );
      }
   }
   
   /**
    * Rebuilds the class event from the class's current method list, translating each id through
    * getInstrumentedClassForMethodId with the defining Class so the ids match those chosen at
    * registration. It serves both the lazy send in methodEntryOrExit and
    * reSendAllRegisteredClasses. If the record yields no InstrumentedClass, nothing is sent and
    * the flag is left unchanged.
    */
   private void sendClassLoadEvent( IInstrumentedClass iinstrumentedClass )
   {
      String methodName = "sendClassLoadEvent(IInstrumentedClass iinstrumentedClass)";
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, methodName, iinstrumentedClass.getName() );
      }
      InstrumentedClass instrumentedClass = iinstrumentedClass.getInstrumentedClass();
      if ( instrumentedClass != null )
      {
         IInstrumentedApplicationClass theClass = instrumentedClass.getTKInstrumentedClass();
         // List of methods instrumented is returned.
         List instrumentedMethods = theClass.getMethods();
         if ( ( instrumentedMethods != null ) && ( instrumentedMethods.size() > 0 ) )
         {
            int iNumMethods = instrumentedMethods.size();
            if ( iNumMethods > 0 )
            {
               int[] IDs = new int[iNumMethods];
               String[] names = new String[iNumMethods];
               String[] sigs = new String[iNumMethods];
               IInstrumentedApplicationMethod temp = null;
               for ( int i = 0; i < iNumMethods; i++ )
               {
                  temp = (IInstrumentedApplicationMethod) instrumentedMethods.get( i );
                  IDs[i] = temp.getMethodId();
                  // Because method ids may have collided, replace the collision method id with the altered value,
                  // so subsequent code will work properly
                  IInstrumentedClass foundInstrumentedClass = 
                     getInstrumentedClassForMethodId( IDs[i], theClass.getReferencedClass() );
                  // An id that no longer resolves keeps its declared value in the event.
                  if (foundInstrumentedClass != null)
                  {
                     IDs[i] = foundInstrumentedClass.getAliasMethodId( IDs[i] );
                  }
                  names[i] = temp.getMethodName();
                  sigs[i] = temp.getMethodSignature();
               }
               sendClassEventNative( theClass.getClassId(), theClass.getClassName(), IDs, names, sigs ); 
            }
         }
         else
         {
            sendClassEventNative( theClass.getClassId(), theClass.getClassName(), new int[0], new String[0], new String[0] );
         }
         
         instrumentedClass.setIsClassEventSent( true );
      }                           
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
         TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, methodName, iinstrumentedClass.getName() );
      }
   }
   
   /**
    * Returns the id that was reported for this class, so the unload event names the same ids as
    * the class event. A plain entry is removed whatever class it belongs to, and the declared id
    * is returned. In a set, the element whose record belongs to theClass (compared by identity) is
    * removed and its alias is returned. Example: with (7,7) for A and (7,9) for B under key 7,
    * unloading B returns 9 and leaves A's element in place.
    */
   private int removeMethodId( int methodId, IInstrumentedApplicationClass theClass )
   {
      final String METHOD = "removeMethodId(int methodId, IInstrumentedApplicationClass theClass)";
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD, new Integer( methodId ), theClass );
      }
      int iReturn = methodId;
      synchronized( instrumentedMethodsHashMapLockObject )
      {
         Integer key = new Integer( methodId );
         Object value = allMethodsHashMap.get( key );
         if ( value != null )
         {
            if ( value instanceof InstrumentedClass )
            {
               allMethodsHashMap.remove( key );
            }
            else if ( value instanceof MethodIdCollisionSet )
            {
               MethodIdCollisionSet collisionSet = (MethodIdCollisionSet)value;
               for (Iterator iter = collisionSet.iterator(); iter.hasNext(); )
               {
                  MethodIdCollisionElement nextCollisionElement = (MethodIdCollisionElement)iter.next();
                  if ( theClass == nextCollisionElement.instrumentedClass.getTKInstrumentedClass() )
                  {
                     iReturn = nextCollisionElement.aliasMethodId;
                     iter.remove();
                     break;
                  }
               }
            }
         }
      }
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
      {
         TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, iReturn );
      }
      return iReturn;
   }
   
   /**
    * Each method id is removed and translated before the native unload event is sent, and the
    * class record is dropped from the class map last. The class is not first checked for
    * registration, so an unknown class still produces an unload event.
    */
   public void classUnload( IInstrumentedApplicationClass theClass )
   {
      String methodName = "classUnload(IInstrumentedApplicationClass theClass)";
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, methodName, theClass.getClassName(), new Integer( theClass.getClassId() ) );
      }
      
      // List of methods instrumented is returned.
      List instrumentedMethods = theClass.getMethods();
      if ( ( instrumentedMethods != null ) && ( instrumentedMethods.size() > 0 ) )
      {
         int iNumMethods = instrumentedMethods.size();
         if ( iNumMethods > 0 )
         {
            int[] IDs = new int[iNumMethods];
            IInstrumentedApplicationMethod temp = null;
            for ( int i = 0; i < iNumMethods; i++ )
            {
               temp = (IInstrumentedApplicationMethod) instrumentedMethods.get( i );
               IDs[i] = temp.getMethodId();
               IDs[i] = removeMethodId( IDs[i], theClass );
            }
            sendClassUnloadEventNative( theClass.getClassId(), theClass.getClassName(), IDs ); 
         }
      }
      else
      {
         sendClassUnloadEventNative( theClass.getClassId(), theClass.getClassName(), new int[0] );
      }

      synchronized( instrumentedClassHashMapLockObject )
      {
         allClassesHashMap.remove( theClass );
      }      
      
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
      {
         TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, methodName );
      }
   }
   
   /**
    * A plain entry is returned for any Class argument. For a set, the first element whose defining
    * class is identical to theClass is returned. The result is null when the id is unknown or no
    * element matches, and every caller treats null as "skip this id".
    */
   public IInstrumentedClass getInstrumentedClassForMethodId( int methodId, Class theClass )
   {
      String methodName = "getInstrumentedClassForMethodId(int methodId, Class theClass)";
      if ( maxTracing )
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MAX, this, methodName,
               new Object[]{ new Integer( methodId ), theClass } );
      }
      IInstrumentedClass returnObject = null;
      Integer key = new Integer( methodId );
      synchronized( instrumentedMethodsHashMapLockObject )
      {
         Object value = allMethodsHashMap.get( key );
         if ( value != null )
         {
            if ( value instanceof IInstrumentedClass )
            {
               returnObject = (IInstrumentedClass)value;
            }
            else if ( value instanceof MethodIdCollisionSet )
            {
               MethodIdCollisionSet collisionSet = (MethodIdCollisionSet)value;
               for ( Iterator iter = collisionSet.iterator(); iter.hasNext(); )
               {
                  MethodIdCollisionElement collisionElement = (MethodIdCollisionElement)iter.next();
                  if ( collisionElement.isThisDefiningClass( theClass ) )
                  {
                     returnObject = collisionElement;
                     break;
                  }
               }
            }
         }
      }
      if ( maxTracing )
      {
         TRC_LOGGER.exit( LogLevel.DEBUG_MAX, this, methodName, returnObject );
      }
      return returnObject;
   }
   
   /**
    * The trace decision is made once per event, so a partial-mode thread whose status changes
    * mid-call still gets one consistent decision. An unknown id ends the call before any class
    * event is sent.
    */
   private void methodEntryOrExit( Class theClass, int methodId, boolean isEntry )
   {
      String methodName = "methodEntryOrExit(Class theClass, int methodId, boolean isEntry)";
      if ( maxTracing )
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MAX, this, methodName,
               new Object[]{ theClass, new Integer( methodId ), new Boolean( isEntry ) } );
      }

      boolean mtEnabled = isMethodTraceEnabled();
      if (!mtEnabled && !mpEnabled)
      {
          return;
      }
      
      IInstrumentedClass myclass = getInstrumentedClassForMethodId( methodId, theClass );
      if ( myclass == null )
      {
         return;
      }
      
      // Translating to the alias before both consumers means trace events and profile samples use
      // the same id that the class event listed.
      methodId = myclass.getAliasMethodId( methodId );

      if ( maxTracing )
      {
         TRC_LOGGER.log( LogLevel.DEBUG_MAX, this, methodName, "L3 event captured for class " + myclass.getName() );
      }

      // Covers records whose class event has not been sent, or has been reset through
      // resetClassEventSent; this runs before the filter check, so filtered-out classes still get
      // a class event.
      if ( !myclass.getIsClassEventSent() )
      {
         // Generate and send class load event 
         sendClassLoadEvent( myclass );
      }
      
      if ( myclass.isFilteredOut() )
      {
         return;
      }
      
      // Trace and profiling are independent: either, both or neither can receive the same event.
      if(mtEnabled)
      {
          if ( isEntry )
             appendL3Event( L3_METHOD_ENTRY, methodId );
          else 
             appendL3Event( L3_METHOD_EXIT, methodId );
      }
          
      if (mpEnabled)
      {
         // The profile is keyed by the thread's hashCode, with CPU time from ProbeSystem and
         // wall-clock milliseconds, so matching entry and exit samples rely on that hash staying
         // the same for the thread.
         int threadId = Thread.currentThread().hashCode();
         long cpuTime = ProbeSystem.getCurrentThreadCPUTime();
         long clockTime = System.currentTimeMillis();
         if ( isEntry )
         {
             methodProfileManager.enter( threadId, methodId, theClass, cpuTime, clockTime );
         }
         else
         {
             methodProfileManager.exit( threadId, methodId, theClass, cpuTime, clockTime );
         }
      }
      
      if ( maxTracing )
      {
         TRC_LOGGER.exit( LogLevel.DEBUG_MAX, this, methodName );
      }
   }

   public void methodEntry( Class theClass, int methodId )
   {
      methodEntryOrExit( theClass, methodId, true );
   }
   
   public void methodExit( Class theClass, int methodId )
   {
      methodEntryOrExit( theClass, methodId, false );
   }
   
   /**
    * Logs both lists, then stores copies with '/' replaced by '.', so "com/x/Y" is stored as
    * "com.x.Y". A null list stays null. Every registered class is then given the new lists under
    * the class-map lock.
    */
   public void setIncludeExcludeList( String il[], String el[] )
   {
      final String METHOD = "setIncludeExcludeList( String il[], String el[] )";
      StringBuffer sbuf = new StringBuffer();
      if ( ( il != null ) && ( il.length > 0 ) )
      {
         sbuf.append("Include list: ");
         for(int i=0; i<il.length; i++)
              sbuf.append(il[i]).append(" ");
      }
      if ( ( el != null ) && ( el.length > 0 ) )
      {
         sbuf.append("Exclude list: ");
         for(int i=0; i<el.length; i++)
              sbuf.append(el[i]).append(" ");
      }
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) 
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, METHOD, sbuf.toString().trim() );
      }
      TRC_LOGGER.log(LogLevel.INFO, this, METHOD, sbuf.toString().trim());
      // Save copies of the provided lists for configuring instrumented classes that 
      // register themselves after this method is called
      if ( il != null )
      {
         currentIncludeList = new String[il.length];
         for ( int i = 0; i < il.length; i++ )
         {
        	 currentIncludeList[i] = il[i].replace('/', '.');
         }
      }
      else
      {
      	currentIncludeList = null;
      }
      if ( el != null )
      {
         currentExcludeList = new String[el.length];
         for ( int i = 0; i < el.length; i++ )
         {
        	 currentExcludeList[i] = el[i].replace('/', '.');
         }
      }
      else
      {
         currentExcludeList = null;
      }
      
      synchronized( instrumentedClassHashMapLockObject )
      {
         for ( Iterator classesIter = allClassesHashMap.values().iterator();
               ((classesIter != null) && classesIter.hasNext()); )
         {
            InstrumentedClass temp = (InstrumentedClass) classesIter.next();
            if ( temp != null )
            {
               temp.setFilter( currentIncludeList, currentExcludeList );
            }
         }
      }
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) 
      {
         TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, METHOD );
      }
   }
   
   // Resends the class events of all registered classes, if the consumer has been created
   public static void sendAllClassEvents()
   {
      final String METHOD = "sendAllClassEvents()";
      
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) 
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MIN, className, METHOD );
      }
      
      if ( instance!= null )
      {
         instance.reSendAllRegisteredClasses();
      }
      
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) 
      {
         TRC_LOGGER.exit( LogLevel.DEBUG_MIN, className, METHOD );
      }
   }

   /**
    * Holds the class-map lock for the whole pass, so registrations and unloads wait until every
    * class event has been resent, and each resend sets that class's event-sent flag.
    */
   private void reSendAllRegisteredClasses()
   {
      final String METHOD = "reSendAllRegisteredClasses()";
      
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) 
      {
         TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, METHOD );
      }
      
      synchronized( instrumentedClassHashMapLockObject )
      {
         for ( Iterator classesIter = allClassesHashMap.values().iterator();
               ((classesIter != null) && classesIter.hasNext()); )
         {
            InstrumentedClass temp = (InstrumentedClass) classesIter.next();
            if ( temp != null )
            {
               sendClassLoadEvent( temp );
            }
         }
      }
      
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) 
      {
         TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, METHOD );
      }
   }
   
   /**
    * Implemented natively. In the event arrays, index i of methodIds, methodNames and
    * methodSignatures describes the same method, and callers here ignore the boolean result.
    */
   private native boolean sendClassEventNative( int classId, String className,
         int[] methodIds, String[] methodNames, String[] methodSignatures );
   
   public native boolean appendL3Event( byte eventType, int methodId );
   
   private native boolean sendClassUnloadEventNative( int classId, String className, int[] methodIds );
   
   /**
    * Each lock callback forwards the class, method id and monitor object to lockRuntime together
    * with this consumer.
    */
   public void objectPreLock(Class lockingClass, int methodId, Object objectBeingLocked) {
      lockRuntime.recordBeforeMonitorEnter(lockingClass, methodId, objectBeingLocked,this);
   }
   public void objectPostLock(Class lockingClass, int methodId, Object objectBeingLocked) {
      lockRuntime.recordAfterMonitorEnter(lockingClass, methodId, objectBeingLocked, this);
   }
   public void objectPreUnlock(Class lockingClass, int methodId, Object objectBeingUnlocked) {
      lockRuntime.recordBeforeMonitorExit(lockingClass, methodId, objectBeingUnlocked, this);
   }
   
   public void objectPostUnlock(Class lockingClass, int methodId, Object objectBeingUnlocked) {
      lockRuntime.recordAfterMonitorExit(lockingClass, methodId, objectBeingUnlocked, this);
   }
   
   // Set method trace mode
   public void setMethodTraceMode(byte mode, int listenerID)
   {
       final String methodName = "setMethodTraceMode(byte mode, int listenerID)";
       
       // NONE disables tracing and FULL enables it. PARTIAL changes no global switch and leaves
       // that to enablePartialEntryExitTrace and disablePartialEntryExitTrace, so moving from FULL
       // to PARTIAL leaves tracing on until those run. An invalid value is logged as an error and
       // leaves methodTraceMode unchanged.
       switch (mode)
       {
          case METHOD_TRACE_NONE:
             disableEntryExitTrace(listenerID);
             TRC_LOGGER.log(LogLevel.INFO, this, methodName, "L3 Entry Exit is disabled" );
             break;
             
          case METHOD_TRACE_PARTIAL:
             TRC_LOGGER.log(LogLevel.INFO, this, methodName, "L3 Entry Exit is partially enabled" );
             break;
             
          case METHOD_TRACE_FULL:
             enableEntryExitTrace(listenerID);
             TRC_LOGGER.log(LogLevel.INFO, this, methodName,"L3 Entry Exit is fully enabled" );
             break;
             
          default:
             TRC_LOGGER.log(LogLevel.ERROR, this, methodName, "Invalid method trace mode: " + mode);
             return;           
       }
       methodTraceMode = mode;
   }
   
   /**
    * Evaluated for every event. In partial mode the answer depends on the calling thread, and an
    * unexpected mode counts as off.
    */
   private boolean isMethodTraceEnabled()
   {
       switch (methodTraceMode)
       {
          case METHOD_TRACE_NONE:
             return false;
             
          case METHOD_TRACE_PARTIAL:
             return misbehavingManager.isCurrentThreadTraced();
             
          case METHOD_TRACE_FULL:
             return true;
             
          default:
             return false;           
       }
   }
   
   /**
    * Forwards the reconfiguration notices to both managers, skipping any that is null.
    */
   public void reconfigurationInProgress()
   {
       if (misbehavingManager != null)
       {
          misbehavingManager.reconfigurationInProgress();
       }
       if (methodProfileManager != null)
       {
          methodProfileManager.reconfigurationInProgress();
       }
   }
   
   public void reconfigurationComplete()
   {
       if (misbehavingManager != null)
       {
          misbehavingManager.reconfigurationComplete();
       }
       if (methodProfileManager != null)
       {
          methodProfileManager.reconfigurationComplete();
       }
   }
}
