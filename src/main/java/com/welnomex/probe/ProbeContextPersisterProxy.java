/*
 * Keeps four probe context elements, the probe level and three flags, in step across three places:
 * ProbeSystem, a per-instance cache of fields, and a context store reached through static native
 * methods. ctx_direct drives the store: CTX_INIT loads stored values into the cache and
 * ProbeSystem, CTX_SYNCH_OUT copies ProbeSystem values out to the store, CTX_SYNCH_IN reads them
 * back, and CTX_RESET resets the store. The ctx_set and ctx_setEnum methods change the cached
 * fields and then write all four values to the store at once, without touching ProbeSystem. Values
 * cross the native boundary as two parallel int arrays, IDs and values, in fixed order with flags
 * encoded as 1 or 0. One static ready flag, shared by every instance, records whether the last
 * store call succeeded, and the synch directives do nothing while it is false, so a successful
 * init, reset or setter call must come first.
 */
package com.welnomex.probe;

import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 * Java side of the native probe context store: keeps the probe context
 * elements in step with the values persisted by native code.
 */
public class ProbeContextPersisterProxy implements ProbeConstants
{
    public static final String COPYRIGHT  =
    "Licensed Materials - Property of Example Corp\n\n" +
    "5724-L62\n\n" +
    "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n" +
    "@(#)65 1.7 ppe.probe/src/java/com/welnomex/probe/ProbeContextPersisterProxy.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/8/06 18:50:28\n\n";

    /**
     * Class name passed as the trace source by the static methods, the constructor and
     * ctx_isSetDefault; the other instance methods pass this instead.
     */
    private final static String CLASS = ProbeContextPersisterProxy.class.getName();
   
    /**
     * Element IDs accepted by the getters and setters; createElemIDArray places them, in order 1
     * to 4, at positions 0 to 3, the same positions used by every value array exchanged with
     * native code.
     */
    public static final int  CTX_PROBELEVEL                   = 1;
    public static final int  CTX_PROBELEVEL_IS_DEFAULT        = 2;
    public static final int  CTX_SUPPRESS_L3_COLLECTION       = 3;
    public static final int  CTX_SUPPRESS_GC_EVENT_COLLECTION = 4;

    /**
     * Directive codes for ctx_direct; they share numbers with the element IDs (CTX_SYNCH_OUT and
     * CTX_PROBELEVEL are both 1) but are a separate set, so each must go only to the method that
     * expects it.
     */
    public static final int  CTX_INIT                         = 0;
    public static final int  CTX_SYNCH_OUT                    = 1;
    public static final int  CTX_SYNCH_IN                     = 2;
    public static final int  CTX_RESET                        = 3;

    private static final int ITCAM_DEFAULT_MODLEVEL             = 2; 

    /**
     * The default level 2 lies inside the 1 to 3 range below; the flag defaults are all false.
     */
    private static final int ctx_default_ProbeLevel             = ITCAM_DEFAULT_MODLEVEL;
    private static final boolean ctx_default_ProbeLevelIsDefault       = false;
    private static final boolean ctx_default_SuppressL3Collection      = false;
    private static final boolean ctx_default_SuppressGCEventCollection = false;

    /**
     * Inclusive bounds checked by both ctx_setEnum overloads; ctx_set and the native load path in
     * setProbeSystemContextValues copy the level without this check.
     */
    private static final int ctx_min_ProbeLevel             = 1;
    private static final int ctx_max_ProbeLevel             = 3;
        
    /**
     * Number of context elements: the length of every ID and value array and the count passed as
     * nElem to synchOutProbeContext.
     */
    private static final int ctx_elem_max              = 4;
    
    /**
     * Static, so one flag serves every instance: it takes the outcome of the native call made by
     * ctx_direct or a setter, and is checked before CTX_SYNCH_OUT and CTX_SYNCH_IN run.
     */
    private static boolean ctx_Ready                = false;
        
    /**
     * Cached copy of the four elements for this instance; loaded from the store or ProbeSystem,
     * changed by the setters, and packed by createElemArray for writing out.
     */
    private int    ctx_api_ProbeLevel;
    private boolean ctx_api_ProbeLevelIsDefault;
    private boolean ctx_api_SuppressL3Collection;
    private boolean ctx_api_SuppressGCEventCollection;
    

    /**
     * Starts the cache at the defaults (level 2, all flags false) and leaves the shared ready flag
     * as it is.
     */
    public ProbeContextPersisterProxy()
    {
       final String METHOD = "ProbeContextPersisterProxy";
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.entry( LogLevel.DEBUG_MID, CLASS, METHOD );
          
       ctx_api_ProbeLevel                 = ctx_default_ProbeLevel;
       ctx_api_ProbeLevelIsDefault        = ctx_default_ProbeLevelIsDefault;
       ctx_api_SuppressL3Collection       = ctx_default_SuppressL3Collection;
       ctx_api_SuppressGCEventCollection  = ctx_default_SuppressGCEventCollection;
        
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.exit( LogLevel.DEBUG_MID, CLASS, METHOD );
    }

    /**
     * Static pass-through to ProbeSystem wrapped in entry and exit tracing; the value is returned
     * just as ProbeSystem gives it, and the next four methods follow the same pattern.
     */
    public static String getHomeDir()
    {
    	final String METHOD = "getHomeDir";
         if ( ProbeUtils.isTraceLoggingEnabled_ )
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, CLASS, METHOD );
            	
    	String homeDir = ProbeSystem.getWelnomexHome();
    	
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.exit( LogLevel.DEBUG_MID, CLASS, METHOD, homeDir );
        
        return homeDir;
    }

    public static String getContextDirName()
    {
    	final String METHOD = "getContextDirName";
         if ( ProbeUtils.isTraceLoggingEnabled_ )
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, CLASS, METHOD );
           
    	String fileDir = ProbeSystem.getContextDirName();
    	
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.exit( LogLevel.DEBUG_MID, CLASS, METHOD, fileDir );
        return fileDir;
    }

    /**
     * Returns ProbeSystem's admin server name.
     */
    public static String getNodeName()
    {
    	final String METHOD = "getNodeName";
         if ( ProbeUtils.isTraceLoggingEnabled_ )
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, CLASS, METHOD );
              	
    	String nodeName = ProbeSystem.getAdminServerName();
    	
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.exit( LogLevel.DEBUG_MID, CLASS, METHOD, nodeName );
        
        return nodeName;
    }    

    /**
     * Returns ProbeSystem's application server name.
     */
    public static String getServerName()
    {
    	final String METHOD = "getServerName()";
         if ( ProbeUtils.isTraceLoggingEnabled_ )
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, CLASS, METHOD );
         	
    	String serverName = ProbeSystem.getAppServerName();
    	
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.exit( LogLevel.DEBUG_MID, CLASS, METHOD, serverName );
        
        return serverName;
    }
    public static String getProfileName()
    {
		final String METHOD = "getProfileName()";
		if (ProbeUtils.isTraceLoggingEnabled_)
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS, METHOD);

		String profileName = ProbeSystem.getProfileName();

		if (ProbeUtils.isTraceLoggingEnabled_)
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS, METHOD, profileName);

		return profileName;
	}
    /**
     * Being static synchronized, these native calls lock on the class object, so calls from
     * different threads run one at a time; callers treat a null array from init or synch-in as
     * failure and otherwise read four values from it.
     */
    private synchronized static native int[] initProbeContext();
    private synchronized static native boolean synchOutProbeContext( int[] elemIDs, int[] elemVals, int nElem );
    private synchronized static native int[] synchInProbeContext();
    private synchronized static native boolean resetProbeContext();
    private synchronized static native String getProbeContextLastReadFilePath();
    
    /**
     * Runs one directive against the native store and returns whether it succeeded; an unknown
     * code returns false and leaves the ready flag alone.
     */
    public boolean ctx_direct( int directiveID )
    {
       final String METHOD = "ctx_direct()";
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD, new Integer( directiveID ) );
        
        // Built for every directive, but only CTX_SYNCH_OUT passes it on.
        int[] elemIDs = createElemIDArray();
        int[] elemVals;
        boolean bSuccess = false;
        
        switch ( directiveID )
        {
          // A null array from the store leaves the cache and ProbeSystem unchanged and marks the
          // store not ready.
          case CTX_INIT:
              elemVals = initProbeContext();
              if ( elemVals != null )
              {
                bSuccess = setProbeSystemContextValues( elemVals );
              }
              ctx_Ready = bSuccess;
          break;
          // Refreshes the cache from ProbeSystem and writes it out; when not ready nothing is sent
          // and the flag is set to false again.
          case CTX_SYNCH_OUT:
              if ( ctx_Ready )
              {
                elemVals = getProbeSystemContextValues();
                if ( elemVals != null )
                  bSuccess = synchOutProbeContext( elemIDs, elemVals, ctx_elem_max );
              }
              ctx_Ready = bSuccess;
          break;
          // The flag is reassigned only inside the ready branch; when not ready the method returns
          // false and the flag, already false, is not touched.
          case CTX_SYNCH_IN:
              if ( ctx_Ready )
              {
                 elemVals = synchInProbeContext();
                 if ( elemVals != null )
                    bSuccess = setProbeSystemContextValues( elemVals );
                 ctx_Ready = bSuccess;
                }
          break;
          // Needs no ready check; a successful reset sets the flag true, which lets later synch
          // directives run.
          case CTX_RESET:
              bSuccess = resetProbeContext();
              ctx_Ready = bSuccess;
          break;
          default:
              bSuccess = false;
          break;
        }

        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, new Boolean( bSuccess ) );
        return( bSuccess );
    }
    
    
    /**
     * Reports the shared flag, so the answer reflects the last store call made by any instance.
     */
    public boolean ctx_isReady()
    {
       final String METHOD = "ctx_isReady()";
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        
        boolean bSuccess = ctx_Ready;

        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, new Boolean( bSuccess ) );
        return( bSuccess );
    }


    /**
     * For CTX_PROBELEVEL this always returns true; for a flag it returns the flag itself, and for
     * an unknown ID false.
     */
    public boolean ctx_isSet( int elemID ) 
    {
       final String METHOD = "ctx_isSet()";
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD, new Integer( elemID ) );
        
        boolean bIsSet = false;
        
        switch ( elemID )
        {
          case CTX_PROBELEVEL:                  bIsSet = true; break;          
          case CTX_PROBELEVEL_IS_DEFAULT:       bIsSet = ctx_api_ProbeLevelIsDefault; break;          
          case CTX_SUPPRESS_L3_COLLECTION:      bIsSet = ctx_api_SuppressL3Collection; break;          
          case CTX_SUPPRESS_GC_EVENT_COLLECTION:bIsSet = ctx_api_SuppressGCEventCollection; break;          
          default: bIsSet = false; break;
        }
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, new Boolean( bIsSet ) );
        return( bIsSet );
    }
        
    
    /**
     * Flags come back as 1 or 0; an unknown ID also returns 0, so 0 alone does not tell an unknown
     * ID from a cleared flag.
     */
    public int ctx_get( int elemID ) 
    {
       final String METHOD = "ctx_get()";
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD,new Integer( elemID ) );
        
        int val = 0;
        
        switch ( elemID )
        {
          case CTX_PROBELEVEL:                  val = ctx_api_ProbeLevel; break;          
          case CTX_PROBELEVEL_IS_DEFAULT:       val = ( ctx_api_ProbeLevelIsDefault ? 1 : 0); break;          
          case CTX_SUPPRESS_L3_COLLECTION:      val = ( ctx_api_SuppressL3Collection ? 1 : 0); break;          
          case CTX_SUPPRESS_GC_EVENT_COLLECTION:val = ( ctx_api_SuppressGCEventCollection ? 1 : 0); break;          
          default: val = 0; break;
        }
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, new Integer( val ) );
        return( val );
    }
   
    
    /**
     * Compares the cache with the defaults: the level matches only at 2 and each flag only when
     * false, e.g. level 3 gives false while a cleared flag gives true; unknown IDs give false.
     */
    public boolean ctx_isSetDefault( int elemID )
    {
       final String METHOD = "ctx_isSetDefault()";
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.entry( LogLevel.DEBUG_MID, CLASS, METHOD, new Integer( elemID ) );
        
        boolean bIsSetDefault = false;
        
        switch ( elemID )
        {
          case CTX_PROBELEVEL:                  bIsSetDefault = ( ctx_api_ProbeLevel == ctx_default_ProbeLevel ) ; break;          
          case CTX_PROBELEVEL_IS_DEFAULT:       bIsSetDefault = ( ! ctx_api_ProbeLevelIsDefault ); break;          
          case CTX_SUPPRESS_L3_COLLECTION:      bIsSetDefault = ( ! ctx_api_SuppressL3Collection ); break;          
          case CTX_SUPPRESS_GC_EVENT_COLLECTION:bIsSetDefault = ( ! ctx_api_SuppressGCEventCollection ); break;          
          default: bIsSetDefault = false; break;
        }
        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.exit( LogLevel.DEBUG_MID, CLASS, METHOD, new Boolean( bIsSetDefault ) );

        return( (bIsSetDefault ? true : false) );
    }

   
    /**
     * Static, so it reports the built-in defaults without any instance: 2 for the level, 0 for
     * each flag and 0 for an unknown ID.
     */
    public static int ctx_getDefault( int elemID )
    {
       final String METHOD = "ctx_getDefault()";
       if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.entry( LogLevel.DEBUG_MID, CLASS, METHOD, new Integer( elemID ) );
        
        int val = 0;
                
        switch ( elemID )
        {
          case CTX_PROBELEVEL:                   val = ctx_default_ProbeLevel; break;          
          case CTX_PROBELEVEL_IS_DEFAULT:        val = ( ctx_default_ProbeLevelIsDefault ? 1 : 0 ); break;          
          case CTX_SUPPRESS_L3_COLLECTION:       val = ( ctx_default_SuppressL3Collection ? 1 : 0 ); break;          
          case CTX_SUPPRESS_GC_EVENT_COLLECTION: val = ( ctx_default_SuppressGCEventCollection ? 1 : 0 ); break;          
          default: val = 0; break;
        }

        if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.exit( LogLevel.DEBUG_MID, CLASS, METHOD, new Integer( val ) );
        return( val );
    }
   
    
    /**
     * For CTX_PROBELEVEL bCond is ignored and the level is put back to the default 2; for a flag
     * bCond becomes the new value.
     */
    public boolean ctx_set( int elemID, boolean bCond )
    {
       final String METHOD = "ctx_set(int,boolean)";
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD, new Integer( elemID ), new Boolean( bCond ) );
       
       boolean bSuccess = true;
       boolean bContextChanged = false;
        
       switch ( elemID )
       {
          case CTX_PROBELEVEL:                  
             if ( ctx_api_ProbeLevel != ctx_default_ProbeLevel )
             {
                ctx_api_ProbeLevel = ctx_default_ProbeLevel; // RESET
                bContextChanged = true;                
             }
          break;

          case CTX_PROBELEVEL_IS_DEFAULT:       
             if ( ctx_api_ProbeLevelIsDefault != bCond )
             {
                ctx_api_ProbeLevelIsDefault = bCond;
                bContextChanged = true;                
             }
          break;

          case CTX_SUPPRESS_L3_COLLECTION:      
             if ( ctx_api_SuppressL3Collection != bCond )
             {
                ctx_api_SuppressL3Collection = bCond; 
                bContextChanged = true;                
             }
          break;

          case CTX_SUPPRESS_GC_EVENT_COLLECTION:
             if ( ctx_api_SuppressGCEventCollection != bCond )
             {
               ctx_api_SuppressGCEventCollection = bCond;
               bContextChanged = true;                
             }
          break;

          default: bSuccess = false; break;
       }
       // Any known ID writes all four cached elements to the store, even when nothing changed; an
       // unknown ID returns false before any native call and leaves the ready flag unchanged.
       if ( bSuccess )
       {
          // ProbeSystem is not updated here, so a later CTX_SYNCH_OUT, which reloads the cache
          // from ProbeSystem, replaces these values in the store.
          int[] elemIDs = createElemIDArray();
          int[] elemVals = createElemArray();
          bSuccess = synchOutProbeContext( elemIDs, elemVals, ctx_elem_max ); 
          ctx_Ready = bSuccess;
       }
       
       if ( ProbeUtils.isTraceLoggingEnabled_ )
         TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, new Boolean( bSuccess ) );
       return( bSuccess );
    }
    
    
    /**
     * nElem must not exceed either array's length, or an ArrayIndexOutOfBoundsException is thrown;
     * with nElem 0 nothing changes but the store is still written.
     */
    public boolean ctx_set( int[] elemID, boolean[] bCond, int nElem )
    {
       final String METHOD = "ctx_set(int[],boolean[],int)";
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
       
       boolean bSuccess = true;
       
       for ( int i=0; i < nElem; i++ )
       {
           int  eid = elemID[i];
           boolean bcn = bCond[i];
          
           switch ( eid )
           {
              case CTX_PROBELEVEL:                  ctx_api_ProbeLevel = ctx_default_ProbeLevel; break;          
              case CTX_PROBELEVEL_IS_DEFAULT:       ctx_api_ProbeLevelIsDefault = bcn; break;          
              case CTX_SUPPRESS_L3_COLLECTION:      ctx_api_SuppressL3Collection = bcn; break;          
              case CTX_SUPPRESS_GC_EVENT_COLLECTION:ctx_api_SuppressGCEventCollection = bcn; break;          
              default: bSuccess = false; break;
           }
         
           // Stops at the first unknown ID; entries before it stay applied in the cache but are
           // not written out, e.g. IDs {3,9} set the L3 flag and return false.
           if ( bSuccess == false) break;
       }
       if ( bSuccess )
       {
          int[] elemVals = createElemArray();
          int[] elemIDs = createElemIDArray();
          bSuccess = synchOutProbeContext( elemIDs, elemVals, ctx_elem_max ); 
          ctx_Ready = bSuccess;
       }
       
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD,new Boolean( bSuccess ) );
       return( bSuccess );
    }
    
    
    /**
     * Level values must lie in 1 to 3, e.g. 4 returns false with the cache unchanged and no write;
     * a flag becomes true only for a positive value, so 0 and -1 both clear it.
     */
    public boolean ctx_setEnum( int elemID, int val )
    {
       final String METHOD = "ctx_set(int,int)";
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD, new Integer( elemID ), new Integer( val ) );
       
       boolean bSuccess = true;
        
       switch ( elemID )
       {
          case CTX_PROBELEVEL:                  
              if ( val >= ctx_min_ProbeLevel && val <= ctx_max_ProbeLevel )
                 ctx_api_ProbeLevel = val; 
              else
                 bSuccess = false;
          break;
          case CTX_PROBELEVEL_IS_DEFAULT:       
          {
             if ( val > 0 )
                ctx_api_ProbeLevelIsDefault = true; 
             else
                ctx_api_ProbeLevelIsDefault = false; 
          }
          break;
          case CTX_SUPPRESS_L3_COLLECTION:      
          {
             if ( val > 0 )
                ctx_api_SuppressL3Collection = true; 
             else
                ctx_api_SuppressL3Collection = false; 
          }
          break;
          case CTX_SUPPRESS_GC_EVENT_COLLECTION:
          {
             if ( val > 0 )
                ctx_api_SuppressGCEventCollection = true; 
             else
                ctx_api_SuppressGCEventCollection = false; 
          }
          break;
          default: bSuccess = false; break;
       }
       // Same write-out as ctx_set: all four cached elements go to the store and ProbeSystem is
       // left alone.
       if ( bSuccess )
       {
          int[] elemVals = createElemArray();
          int[] elemIDs = createElemIDArray();
          bSuccess = synchOutProbeContext( elemIDs, elemVals, ctx_elem_max ); 
          ctx_Ready = bSuccess;
       }
       
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, new Boolean( bSuccess ) );
       return( bSuccess );    }
    
    
    /**
     * Array form of ctx_setEnum, with the same rules applied entry by entry in order; nElem is
     * bounded by both arrays' lengths.
     */
    public boolean ctx_setEnum( int[] elemID, int[] val, int nElem )
    {
       final String METHOD = "ctx_setEnum(int[],int[],int";
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
       
       boolean bSuccess = true;
       
       for ( int i=0; i < nElem; i++ )
       {
           int  eid = elemID[i];
           int  evl = val[i];
          
           switch ( eid )
           {
              case CTX_PROBELEVEL:                  
                  if ( evl >= ctx_min_ProbeLevel && evl <= ctx_max_ProbeLevel )
                     ctx_api_ProbeLevel = evl; 
                  else bSuccess = false;
              break;
              case CTX_PROBELEVEL_IS_DEFAULT:       
              {
                 if ( evl > 0 )
                    ctx_api_ProbeLevelIsDefault = true;
                 else
                    ctx_api_ProbeLevelIsDefault = false;
              }
              break;
              case CTX_SUPPRESS_L3_COLLECTION:      
              {
                 if ( evl > 0 )
                    ctx_api_SuppressL3Collection = true; 
                 else
                    ctx_api_SuppressL3Collection = false; 
              }
              break;
              case CTX_SUPPRESS_GC_EVENT_COLLECTION:          
              {
                 if ( evl > 0 )
                    ctx_api_SuppressGCEventCollection = true; 
                 else
                    ctx_api_SuppressGCEventCollection = false; 
              }
              break;
              default: bSuccess = false; break;
           }
         
           // A level outside 1 to 3 or an unknown ID ends the loop with earlier entries left in
           // the cache unwritten, e.g. IDs {4,1} with values {1,7} set the GC flag, reject 7 and
           // return false.
           if ( bSuccess == false) break; 
       }
       if ( bSuccess )
       {
          int[] elemIDs = createElemIDArray();
          int[] elemVals = createElemArray();
          bSuccess = synchOutProbeContext( elemIDs, elemVals, ctx_elem_max ); 
          ctx_Ready = bSuccess;
       }
       
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, new Boolean( bSuccess ) );
       return( bSuccess );   
    }

    /**
     * Returns the path string the native store reports for its last read; no cached field is read
     * or changed.
     */
    public String ctx_getLastReadFilePath()
    {
       final String METHOD = "ctx_getLastReadFilePath";
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
       
       String lastReadFilePath = getProbeContextLastReadFilePath();

       if ( ProbeUtils.isTraceLoggingEnabled_ )
           TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, lastReadFilePath );
       
       return lastReadFilePath;    
    }

    /**
     * Expects at least four values in ID order, else ArrayIndexOutOfBoundsException; a flag is
     * true only for exactly 1, unlike the positive-value rule of ctx_setEnum, so a stored 2 reads
     * as false.
     */
    public boolean setProbeSystemContextValues( int[] elemVals )
    {
       final String METHOD = "setProbeSystemContextValues";
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
         
       // Always returned as true; a null array simply applies nothing.
       boolean bSuccess = true;

       if ( elemVals != null )
       {
          ctx_api_ProbeLevel                 = elemVals[0];
          ctx_api_ProbeLevelIsDefault        = elemVals[1] == 1 ? true : false;
          ctx_api_SuppressL3Collection       = elemVals[2] == 1 ? true : false;
          ctx_api_SuppressGCEventCollection  = elemVals[3] == 1 ? true : false;
          // Mirrors the same values into ProbeSystem so the running probe and the cache agree
          // after a load or synch-in.
          ProbeSystem.setProbeLevel( elemVals[0] );
          ProbeSystem.setAtSystemDefaultMODLevel( elemVals[1] == 1 ? true : false);
          ProbeSystem.setSuppressL3Collection( elemVals[2] == 1 ? true : false );
          ProbeSystem.setSuppressGCEventCollection( elemVals[3] == 1 ? true : false);
       }
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, new Boolean( bSuccess ) );
       return( bSuccess );
    }
    
    
    /**
     * Overwrites the cache from ProbeSystem before packing, so setter changes that never reached
     * ProbeSystem are dropped from the cache; the result is a fresh four-element array, never
     * null.
     */
    public int[] getProbeSystemContextValues()
    {
       final String METHOD = "getProbeSystemContextValues";   
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
       
       int[] elems = new int[ctx_elem_max];
        
       ctx_api_ProbeLevel                 = ProbeSystem.getProbeLevel();
       ctx_api_ProbeLevelIsDefault        = ProbeSystem.isAtSystemDefaultMODLevel();
       ctx_api_SuppressL3Collection       = ProbeSystem.isSuppressL3Collection();
       ctx_api_SuppressGCEventCollection  = ProbeSystem.isSuppressGCEventCollection();

       elems[0] = ctx_api_ProbeLevel;
       elems[1] = ctx_api_ProbeLevelIsDefault ? 1 : 0 ;
       elems[2] = ctx_api_SuppressL3Collection ? 1 : 0 ;
       elems[3] = ctx_api_SuppressGCEventCollection ? 1 : 0 ;
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD );
       
       return( elems );
    }
    
    
    /**
     * Packs the cache into the store's value layout without rereading ProbeSystem, e.g. level 3
     * with only the L3 flag set gives {3,0,1,0}.
     */
    public int[] createElemArray()
    {
       final String METHOD = "createElemArray";
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        
       boolean bSuccess = true;
       int[] elems = new int[ctx_elem_max];
        
       for ( int i=0; i < ctx_elem_max; i++ )
          elems[i] = 0;

       elems[0] = ctx_api_ProbeLevel;
       if ( ctx_api_ProbeLevelIsDefault )
          elems[1] = 1; 
       if ( ctx_api_SuppressL3Collection )
          elems[2] = 1; 
       if ( ctx_api_SuppressGCEventCollection )
          elems[3] = 1; 

       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD );
       
       return( elems );

    }
    
    
    /**
     * Returns a fresh {1,2,3,4}, the ID for each position of the arrays built by createElemArray
     * and getProbeSystemContextValues.
     */
    public int[] createElemIDArray()
    {
       final String METHOD = "createElemIDArray";
       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        
       boolean bSuccess = true;
       int[] elemids = new int[ctx_elem_max];
        
       for ( int i=0; i < ctx_elem_max; i++ ) elemids[i] = 0;

       elemids[0] = CTX_PROBELEVEL;
       elemids[1] = CTX_PROBELEVEL_IS_DEFAULT;
       elemids[2] = CTX_SUPPRESS_L3_COLLECTION;
       elemids[3] = CTX_SUPPRESS_GC_EVENT_COLLECTION;

       if ( ProbeUtils.isTraceLoggingEnabled_ )
          TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD );
       
       return( elemids );
    }
}
