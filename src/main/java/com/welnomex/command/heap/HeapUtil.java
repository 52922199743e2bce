package com.welnomex.command.heap;

import com.welnomex.model.heap.ClassHeapInfo;
import com.welnomex.model.heap.HeapSnapShot;
import com.welnomex.probe.ThreadManager;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Class to make native calls to the virtual machine and
 * retrieve information about the objects on the heap.
 */
public class HeapUtil 
{
   public static final String COPYRIGHT = 
      "Licensed Materials - Property of Example Vendor\n\n" +
      "5724-L62\n\n" +
      "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n" + 
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
      "@(#)34 1.4.1.6 ppe.probe/src/java/com/welnomex/command/heap/HeapUtil.java, am_ppe.probe, itcam61_refresh, 20071106122007 10/12/06 21:24:15\n\n";
   /** Space reserved for copyright statement */
   private static final String  copyright                 = "(c) 2002-2003 Sample Software Ltd.\nAll Rights Reserved\n";
   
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
   
	/**
	 * Return codes of the native methods; only HEAP_SNAPSHOT_OK (0) counts as success.
	 */
	private static final int HEAP_SNAPSHOT_OK =  0,
		   HEAP_SNAPSHOT_ERROR_INSUFFICIENT_STORAGE = 1,
		   HEAP_SNAPSHOT_ERROR_NOT_SUPPORTED        = 2,
		   HEAP_SNAPSHOT_ERROR_UNKNOWN_EXCEPTION    = 3,
		   HEAP_SNAPSHOT_ERROR_NO_JVMMI_HANDLE      = 4; 
	
   /**
    * Get a heap snap shot using native calls.
    * @return An <code>HeapSnapShot</code> object representing the heap.
    */
   public static HeapSnapShot getHeapSnapShot()
      throws RemoteException
   {
      // Either returns a non-null snapshot or throws RemoteException. A Java-side parsing failure
      // replaces any native code with HEAP_SNAPSHOT_ERROR_UNKNOWN_EXCEPTION.
      HeapSnapShot result = null;
      ArrayList classObjList = new ArrayList(1000);
      int rc = HEAP_SNAPSHOT_OK;
      try
      {
    	  StringBuffer sbHeapSnapShot = new StringBuffer();
    	  StringBuffer heapSnapShotFile = new StringBuffer();
    	  boolean isUsingJVMTI = ThreadManager.isUsingJVMTI();
    	  // The file-based path is taken only without JVMTI on OS/400. The same test below picks
    	  // the matching parser, so both conditions must stay identical.
    	  if (! isUsingJVMTI && System.getProperty("os.name").equalsIgnoreCase("OS/400")) {
    		  // On OS/400 the heap histogram is written to a file whose name
    		  // is returned through the second native method argument.
    		  rc = getHeapSnapShotData(sbHeapSnapShot, heapSnapShotFile); 
    	  } else {
    		  // call JNI function to get the heap snapshot
    		  rc = getHeapSnapShotData(sbHeapSnapShot); 
    	  }
    		  
    	  if (rc == HEAP_SNAPSHOT_OK) {
    		  HeapDetail heapDetail = new HeapDetail();
    		  if (! isUsingJVMTI && System.getProperty("os.name").equalsIgnoreCase("OS/400")) {
				  ArrayList filecontent = getOS400HeapDump(heapSnapShotFile.toString());
				  // retry up to three times while the dump file yields no entries
				  int loop = 0;
				  // Adds at most 15 s of waiting. If the list is still empty after that, the
				  // result is a snapshot with no classes and zero totals, not an error.
				  while((filecontent == null || filecontent.size() <= 0) && loop++ < 3) {
					  Thread.currentThread().sleep(5000L); // 5 seconds
					  filecontent = getOS400HeapDump(heapSnapShotFile.toString());
				  }
		   
		    	  ArrayList entry = new ArrayList();
		    	  String className = "", sizeKB = "", instanceCount = "";
		    	  ClassHeapInfo classInfo = null;
		    	  int num = filecontent.size();
		    	  for ( int i = 0; i < num; i++)
		    	  {
		    		  entry = (ArrayList) filecontent.get(i);
		    		  className = (String ) entry.get(0);
		    		  instanceCount = (String ) entry.get(1);
		    		  sizeKB = (String ) entry.get(2);
		    		  // Only entries whose name starts with an ASCII letter are kept and counted
		    		  // in the totals. An empty name throws here and ends up as an unknown error.
		    		  if ((className.charAt(0) >='A' && className.charAt(0) <='Z') || (className.charAt(0) >='a' && className.charAt(0) <='z')){
		    			  // The dump gives sizes in KB; for example, "12" becomes 12288 bytes.
		    			  classInfo = new ClassHeapInfo(className, Long.parseLong(instanceCount), Long.parseLong(sizeKB) * 1024);
		    			  classObjList.add(classInfo);
		    			  heapDetail.heapSize += (Long.parseLong(sizeKB) * 1024);
		    			  heapDetail.objCount += Integer.parseInt(instanceCount);
		    		  }
		    	  }
    		  } else {
    			  // parse the histogram
    			  parseClassSummaryString( sbHeapSnapShot.toString(), classObjList, heapDetail );
    		  }
    		  result = new HeapSnapShot( heapDetail.heapSize, 
    				  heapDetail.objCount, 
    				  classObjList );   		  	  
       	}
      }
      catch( Exception exc )
      {
         HeapUtil.TRC_LOGGER.exception( LogLevel.ERROR, 
               HeapUtil.class.getName(),
               "getHeapSnapShot", 
               exc );
         rc = HEAP_SNAPSHOT_ERROR_UNKNOWN_EXCEPTION;
      }
      /* 
       * depend on getHeapSnapShotData to return any error return code
       * if error happens
       */
      if ( rc != HEAP_SNAPSHOT_OK )
      { 
    	  String exceptionMessage = getRemoteExceptionString(rc);
    	  throw new RemoteException(exceptionMessage);
      }  
      return result;
   }
   
   /**
    * Get the heap snap shot.
    * @param target The StringBuffer to which the snap shot string should be copied.
    */
   private static native int getHeapSnapShotData( StringBuffer target );
   // load from snapshot from file, filename is returned in StringBuffer file
   private static native int getHeapSnapShotData( StringBuffer target, StringBuffer file );
   
   /**
    * Parse the snapshot string.  The format expected is as follows.  LF means
    * the line feed character.  <... represents a token >
    * <total bytes> + ',' + <total object count> +LF
    * <class> + ',' + <bytes> + ',' + <percentage> + ',' + <instance count> + LF +
    * <class> + ',' + <bytes> + ',' + <percentage> + ',' + <instance count> + LF +
    * ...
    * @param summary -  The snapshot string.
    * @param list- The list to add the entries to.
    * @param heapDetail- The object in which the total fields will be recorded.
    */
    private static void parseClassSummaryString( String summary, ArrayList list, 
                                  HeapDetail heapDetail )
   {
      // Only lines ending in '\n' are parsed, so a last line without one is ignored. An empty
      // summary leaves no entries and zero totals.
      int lineNo = 1;
      int start = 0;
      int indexOf;
      
      while ( ( indexOf = summary.indexOf( '\n', start ) ) != -1 )
      {
         String line = summary.substring( start, indexOf );
         if ( lineNo == 1 )
         {
            parseTotalFields( line, heapDetail );
         }
         else 
         {
            parseClassFields( line, list );   
         }
         start = indexOf+1;
         lineNo++;
      }
   }
   
   static class HeapDetail
   {
      long heapSize;
      long objCount;
   } 
   
   /**
    * With no comma, the whole line is read as the object count and heapSize stays 0. The count
    * goes through Integer.parseInt, so it must fit in an int.
    */
   private static void parseTotalFields( String text, HeapDetail heapDetail )
   {
      int f = 1;
      int start = 0;
      int index;
      String field;
      if ((index = text.indexOf(',',start ) ) != -1 ) 
      {
         field = text.substring( start, index );
         heapDetail.heapSize = Long.parseLong( field );
         start = index + 1;
         f++;
      }
      field = text.substring( start );
      heapDetail.objCount = Integer.parseInt( field );
   }
   
   /**
    * Example: "java.lang.String,2048,12.5,64" gives size 2048. Exactly three commas leave fieldNo
    * at 4, so count 64 is taken from the tail. With only two commas, the tail is the percentage
    * and count stays 0.
    */
   private static void parseClassFields( String text , ArrayList list )
   {
      int fieldNo = 1;
      int start = 0;
      
      int indexOf;
      String field = "", classname = "";
      long size = 0;
      float percent;
      long count = 0;
      while ((indexOf = text.indexOf(',',start ) ) != -1 ) 
      {
         field = text.substring( start, indexOf );
         switch ( fieldNo ) {
         case 1:
             classname = new String ( field );
            break;
         case 2:
            size = Long.parseLong( field );
            break;
         case 3:
            percent = Float.parseFloat( field ); // not used in call
            break;
         case 4:
             count = Integer.parseInt( field );
            break;
         }
         start = indexOf + 1;
         fieldNo++;
      }
      field = text.substring( start );
      // The tail is parsed as a float in every case, so a non-numeric last field throws
      // NumberFormatException.
      percent = Float.parseFloat( field ); // not used
      if ( fieldNo == 4 )
         count = Long.parseLong( field );

      ClassHeapInfo classInfo = new ClassHeapInfo( classname,
    		  								count, 
                                          size );
      list.add( classInfo );
      
   }
   
   
   protected static void testHeapDumpEnvironment()
   throws RemoteException
   {
       String exceptionMessage = null;
	   // Any non-zero code throws, because getRemoteExceptionString returns null only for
	   // HEAP_SNAPSHOT_OK.
	   int rc = testHeapDumpEnvironmentNative();
	   if ( (exceptionMessage = getRemoteExceptionString(rc) ) != null) { // not HEAP_SNAPSHOT_OK
		   throw new RemoteException(exceptionMessage);
	   }
   }   
   
   private static native int testHeapDumpEnvironmentNative();

	/**
	 * Given an error return code, determine the string to use in the
	 * remote exception thrown by our callers.
	*/
	private static String getRemoteExceptionString(int rc) {
	   String exceptionMessage = null;
	   String logKey = null;
	   // The returned value is a short key used as the exception message. Codes 3 and 4 share
	   // "HEAP_FAILTOINIT", and any unlisted code gives "HEAP_UNKNOWN_ERROR".
	   switch (rc) {
	      case HEAP_SNAPSHOT_OK:
	          break;
		  case HEAP_SNAPSHOT_ERROR_INSUFFICIENT_STORAGE:
              logKey = "PROBE_COMMAND_HEAP_SNAPSHOT_INSUFFICIENT_STORAGE";
              exceptionMessage = "HEAP_FAILTOGET";
              break;
		  case HEAP_SNAPSHOT_ERROR_NOT_SUPPORTED:
		      logKey = "PROBE_COMMAND_HEAP_SNAPSHOT_NOT_CONFIGURED";
              exceptionMessage = "HEAP_NOTSUPPORT";
             break;
		  case HEAP_SNAPSHOT_ERROR_UNKNOWN_EXCEPTION:
	          logKey = "PROBE_COMMAND_HEAP_SNAPSHOT_UNKNOWN_ERROR";
               exceptionMessage = "HEAP_FAILTOINIT";
              break;
		  case HEAP_SNAPSHOT_ERROR_NO_JVMMI_HANDLE:
			  logKey = "PROBE_COMMAND_HEAP_SNAPSHOT_NO_JVMMI_HANDLE";
	          exceptionMessage = "HEAP_FAILTOINIT";
             break;
		  default:
	          logKey = "PROBE_COMMAND_HEAP_SNAPSHOT_UNKNOWN_ERROR";
              exceptionMessage = "HEAP_UNKNOWN_ERROR";
		   break;
	   }
	   
       return exceptionMessage;
	}
	
	
	/**
	 * Each entry is a list of three strings in the order class name, instance count, size in KB,
	 * as read by getHeapSnapShot. Never returns null; an unopenable file or an IOException yields
	 * an empty list.
	 */
	private static ArrayList getOS400HeapDump(String filename) {
       File file = new File(filename);
       BufferedReader b_reader;
       try {
           b_reader = new BufferedReader(new FileReader(file));
       } catch (FileNotFoundException x) {
           // Opening is tried twice. A second failure returns an empty list, which the caller
           // treats as a reason to reread.
           try {
               b_reader = new BufferedReader(new FileReader(file));
           } catch (FileNotFoundException y) {
               System.out.println("Can't open " + filename);
               y.printStackTrace();
               return new ArrayList(); // empty String list
           }
       }

       ArrayList aList = new ArrayList();
       String aLine;
       ArrayList newlist = null;
       String  s;
       int index;
       // skip through file looking for the line containing "GC heap information"
       try {
         // If the marker line never appears, this loop reads to the end and the result is empty.
         while (( s = b_reader.readLine()) != null ) {
          index = s.indexOf("GC heap information");
          if (index >= 0) break;
          }
       // got to the histogram, so parse every line and store elements in the ArrayList
       // exit when find the line containing "Global registry information" or reach the end
        while ((aLine = b_reader.readLine()) != null) {
           index = aLine.indexOf("Global registry information");
           if (index >= 0) return aList;

           // Lines containing "NO" or "YES" anywhere are taken as histogram rows and cut at fixed
           // columns: count at 4–13, size at 35–42, name from 63 on. A shorter matching line
           // throws StringIndexOutOfBoundsException, which is not caught here.
           index = aLine.indexOf("NO");
           if (index <0) {
           	index = aLine.indexOf("YES");
        	   if (index < 0) {
        	       // drop the line, found nothing(partial unit, class name, bytes)  
        		   continue;
            	   }            	   
                newlist = new ArrayList();
                newlist.add( aLine.substring(63) );
                newlist.add( aLine.substring(4, 14).trim() );
                newlist.add( aLine.substring(35, 43).trim() );
                aList.add(newlist);
        	   continue;
        	   }
            newlist = new ArrayList();
            newlist.add( aLine.substring(63) );
            newlist.add( aLine.substring(4, 14).trim() );
            newlist.add( aLine.substring(35, 43).trim() );
            aList.add(newlist);
        }

       } catch (IOException e) {
    	   return new ArrayList();
       } finally {
           try {
               // This also runs for the early return at the end marker. If close throws, the
               // delete is skipped.
               b_reader.close();
               // kept for the caller's retries while it holds no entries
               if (aList.size() > 0)
                   file.delete();
           } catch (IOException ignore) {
      	      ignore.printStackTrace();
           }
       }
       return aList;
	}

}
