package com.welnomex.command.heap;

import com.welnomex.kernel.common.FileDownLoader;
import com.welnomex.kernel.common.HTTPClassLoader;
import com.welnomex.model.heap.HeapDumpData;
import com.welnomex.model.heap.HeapSnapShot;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.publish.pe_lookup;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * Facade for taking heap snapshots and sending heap dump data to the
 * publish server.
 */
public class HeapFacade 
{
   public static final String COPYRIGHT = 
      "Licensed Materials - Property of Example Vendor\n\n" +
      "5724-L62\n\n" +
      "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n" + 
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
      "@(#)33 1.9 ppe.probe/src/java/com/welnomex/command/heap/HeapFacade.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/8/06 18:47:26\n\n";
   /** Space reserved for copyright statement */
   private static final String  copyright                 = "(c) 2002-2003 Sample Software Ltd.\nAll Rights Reserved\n";
   private static HeapFacade instance_ = null;
   private final String PS_HEAP_METHOD_NAME = "sendHeapDumpData"; 
   private final String PS_CLASS_NAME       = "com.welnomex.publish.pe";
   private HTTPClassLoader httpClassLoader  = null;
   
   /** Message facility log component name */
   public static final String     MSGS_COMPONENT    = "CYN.msg.datacollector";
   /** Trace facility log component name */
   public static final String     TRACE_COMPONENT   = "CYN.trc.datacollector";
   /** Message facility message bundle reference */
   public static final String     DATACOLLECTOR_MSGS  = "com.ibm.tivoli.probe.resource.LogMessages";
   /** Standard jFIT message logger */
   public static final IExtendedLogger MSG_LOGGER   = LogUtil.getMessageLogger( 
                                                         MSGS_COMPONENT, 
                                                         DATACOLLECTOR_MSGS);
   /** Standard jFIT trace logger */
   public static final IExtendedLogger TRC_LOGGER   = LogUtil.getTraceLogger( TRACE_COMPONENT );
   
   
   private HeapFacade()
   {
      
   }
   
   /**
    * Created lazily; the second null check inside the lock keeps two racing first callers from
    * building two instances.
    */
   public static HeapFacade getInstance()
   {
      if ( instance_ == null )
      {
         synchronized(HeapFacade.class ) 
         {
            if ( instance_ == null )
            {
               instance_ = new HeapFacade();
            }
         }
      }
      return instance_;
   }
   
   /**
    * Get a heap snap shot.
    * @param forceGC Set to <code>true</code> if you want to perform an explicit
    * GC before taking the snapshot.
    * @return The heap snap shot
    * @throws RemoteException if there is an error retrieving the snap shot
    */
   public synchronized HeapSnapShot getHeapSnapShot( boolean forceGC ) throws RemoteException
   {
      
      // The method is synchronized so that concurrent callers, including both dumps of every
      // HeapDumpThread, never run the native snapshot at the same time. System.gc() is only a
      // request that the JVM may ignore.
      if ( forceGC == true )
      {
         System.gc();
      }
      HeapSnapShot snapShot = HeapUtil.getHeapSnapShot();
      return snapShot;
   }
   
   /**
    * Perform a heap dump in a separate thread and send the heap dump data to PS.
    * Two dumps are taken, one at the start and one after waiting for the given duration.
    * @param octCompID The identifier of the component, as known by observation center.
    * @param forceGC Set to <code>true</code> if you want to perform an explicit
    * garbage collection before the heap dump is taken.
    * @param duration The time (in milliseconds) to wait between the two heap dumps.
    */
   public void performHeapDump( String octCompID,
                                boolean forceGC,  
                                long duration )
   {
      // Returns at once. Each call starts its own thread, and snapshot or send failures are only
      // logged there, never reported to the caller.
      Thread thr = new Thread( new HeapDumpThread( octCompID, forceGC, duration ) );
      thr.start();
      
   }

   /**
    * Takes dump type 0, waits duration_ milliseconds, then takes dump type 1 under the same
    * identifier.
    */
   class HeapDumpThread implements Runnable
   {
      private String iden_;
      private boolean forceGC_  = false;
      private long duration_ = 0;
      
      public HeapDumpThread( String iden, boolean forceGC, long duration )
      {
         iden_ = iden;
         forceGC_ = forceGC;
         duration_ = duration;   
      }
      
      public void run()
      {
         try
         {
            // A RemoteException from the first dump skips both the wait and the second dump, and
            // is logged below.
            doHeapDump( 0 );
            synchronized( this )
            {
               try
               {
                  // Waiting on this runnable's own monitor acts as a timed sleep. An interrupt
                  // ends it early and is ignored, so the second dump is still taken. A zero or
                  // negative duration takes it right away.
                  if ( duration_ > 0 )
                     wait( duration_ );
               }
               catch ( Exception ignore )
               {
                  
               }
               doHeapDump( 1 );
            }
         }
         catch ( Exception exc )
         {
            HeapFacade.TRC_LOGGER.exception( LogLevel.ERROR, this,
                                             "run", exc );
         }
      }
      
      private void doHeapDump( int dumpType )
         throws RemoteException
      {
         HeapDumpData data = null;
         // The timestamp is read before the optional GC and the snapshot, so it marks when the
         // dump started.
         long currTime = System.currentTimeMillis();
         String compID = ProbeSystem.getCommandAgentId();
         HeapSnapShot snapShot = getHeapSnapShot( forceGC_ );            
         data = new HeapDumpData( iden_, compID, dumpType, currTime, snapShot );
         // Send failures are logged inside sendHeapDumpToPS and do not stop the second dump.
         sendHeapDumpToPS( data );
      }
      
   }
   
   /**
    * The proxy is looked up anew for every dump. If the lookup throws or yields null, nothing is
    * sent and only a trace entry is written.
    */
   private void sendHeapDumpToPS( HeapDumpData data )
   {
      try 
      {
         Object p = null;
         try
         {
            p = getPSProxy();
         }
         catch ( Throwable t )
         {
            HeapFacade.TRC_LOGGER.exception( LogLevel.ERROR, this,
                                             "sendHeapDumpToPS", t );
         }
         
         if ( p != null )
         {
            // Found by name on the proxy's runtime class, so the proxy must expose a public
            // sendHeapDumpData(HeapDumpData). A missing method, or an exception thrown by it
            // (wrapped in InvocationTargetException), is logged with message CYND4065E.
            Method sendHeapMethod = p.getClass().getMethod(  PS_HEAP_METHOD_NAME,
                                                             new Class[] { HeapDumpData.class } );
         
            sendHeapMethod.invoke( p, new Object[] { data }  );
         }
      }
      catch ( Exception exc )
      {
         HeapFacade.TRC_LOGGER.exception( LogLevel.ERROR, this,
                                          "sendHeapDumpToPS", exc );
         HeapFacade.MSG_LOGGER.message ( LogLevel.ERROR, this,
                                         "sendHeapDumpToPS",
                                         "CYND4065E", exc );   
      }
   }
   
   public void testHeapDumpEnvironment()
   throws RemoteException
   {
	   HeapUtil.testHeapDumpEnvironment();
   }

   /**
    * Call the PS to get the proxy
    * @return The PS proxy
    * @throws Throwable
    */
   private Object getPSProxy() throws Throwable
   {
   	  boolean donotSaveId = true;

	  // With the file downloader in use, the lookup runs under a class loader that reads from the
	  // kernel.codebase system property.
	  if (FileDownLoader.useFileDownLoader())
     	  {
	     // Use a class loader that loads from the kernel codebase
	     // while looking up the proxy
	     Thread thr = Thread.currentThread();
	     ClassLoader currClassLoader = thr.getContextClassLoader();
	     try
	     {
	        // Guards the one-time creation. The loader is kept and reused, parented on the context
	        // loader of the first thread that gets here; the lookup itself runs outside the lock.
	        synchronized(getClass() )
	        {
	          if ( httpClassLoader == null )
	          {
	             String kernelCodebase = System.getProperty("kernel.codebase");
	             httpClassLoader = new HTTPClassLoader( kernelCodebase,
	                                                     currClassLoader );      
	          }
	          if ( httpClassLoader != null )
	          {
	             thr.setContextClassLoader( httpClassLoader );
	          }
	        }   
	    
	        return pe_lookup.lookup( donotSaveId );  
	     }
	     finally
	     {
	        // Always restore the original one when done
	        thr.setContextClassLoader( currClassLoader );
	     }
        }
	  return pe_lookup.lookup( donotSaveId );  
   }

}
