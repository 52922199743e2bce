/*
 * Starts and ends a probe request around an intercepted connector call, and writes the current
 * request token into that call's input message buffer. beforeConnection and afterConnection read
 * the interaction verb through an accessor loaded by name at class load, and act only when the
 * verb is 1. afterInput passes the buffer to buildWelnomexUSDSeg. That method reads the message
 * header and a 32-byte prefix whose flag byte lists the sections that follow. It then consumes
 * those sections in order to find where the user data section ends. OTMAUserData parses that
 * section to decide whether there is room and whether the target bytes are all zero, and only then
 * is the eye-catcher-prefixed token copied in place into the last bytes of the section.
 */
package com.ibm.tivoli.itcam.dc.imsconnect;

import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the thread-of-control of IMS Connect requests with the probe.
 * The start-of-request metric is recorded in beforeConnection() and the
 * end-of-request metric in afterConnection().  afterInput() inserts a
 * request token into the OTMA User Data section of the input message,
 * after checking that the insertion is possible.
 */

public class IMSRequestProcessor {
    
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of IBM\n" +
        "\n" +
        "5724-L62\n" +
        "\n" +
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" +
        "\n" +
    	"US Government Users Restricted Rights - Use, duplication or\n" +
    	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    public static final String ID   = "@(#)58 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/imsconnect/IMSRequestProcessor.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/27/06 14:01:17";
    public static final String MAINT = "@(#) F157217";
	
    //***********************************************************************
	// class scope static data
	//***********************************************************************
    private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
    /**
     * Shared trace logger; each method gates its entry, exit and detail messages on the flags
     * below, so message text and argument arrays are built only when the level is enabled.
     */
    private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
    /**
     * These level flags are read once when the class loads, so a logging level changed afterwards
     * is not reflected by them.
     */
    private static boolean shouldTrace = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);

    /**
     * minDebug gates the token hex dump and the final buffer trace; warnDebug gates the layout
     * warnings in buildWelnomexUSDSeg.
     */
    private static boolean minDebug = TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN);
    private static boolean warnDebug = TRC_LOGGER.isLogging(LogLevel.WARN);
	
	//+***********************************************************************
	// class scope static constants
    //***********************************************************************
	
	// Expected length of the OTMA User Data Header
    private static int OTMA_USER_HEADER_LENGTH = 256;

    /**
     * Accessor used to read the interaction verb from the interaction spec.
     */
    private static IIMSInteractionSpecAccessor interactionSpecAccessor;
           
    
    /**
     * Runs once at class load. If the implementation cannot be found, instantiated or cast, the
     * error is logged and interactionSpecAccessor stays null, so beforeConnection and
     * afterConnection then do nothing apart from tracing.
     */
    static
    {
        // Load the interaction spec accessor implementation by name.
        
    	try 
        {
            // Because the class is loaded by name, a missing implementation shows up as a
            // Throwable caught below rather than as a failure to load this class.
            final String className = "com.ibm.tivoli.itcam.dc.imsconnect.IMSInteractionSpecAccessorImpl";
            Class accessorImplClass = Class.forName(className);
            // newInstance needs an accessible no-argument constructor; a class that does not
            // implement IIMSInteractionSpecAccessor fails the cast with a ClassCastException,
            // which is also caught below.
            interactionSpecAccessor = (IIMSInteractionSpecAccessor) accessorImplClass.newInstance();
        }
        catch(Throwable thr)
        { 	
            if (TRC_LOGGER.isLogging(LogLevel.ERROR))
            {
                TRC_LOGGER.exception(LogLevel.ERROR, IMSRequestProcessor.class,
                		"static initializer",
                        thr);
            }
        }
    }
    
	//***********************************************************************
	// class scope static methods
	//***********************************************************************
    
    /**
     * Records the beginning of a request when the interaction verb of the
     * supplied interaction spec is 1.
     * 
     * @param classname the name of the intercepted class
     * @param methodname the name of the intercepted method
     * 
     */
    public static void beforeConnection(String classname, String methodname,
                                        Object interactionSpec, 
                                        byte[] byteArray)
    {
        if (shouldTrace)
        {
            TRC_LOGGER.entry(LogLevel.DEBUG_MAX,  
            	    IMSRequestProcessor.class,
                    "beforeConnection(String classname, String methodname, IMSInteractionSpec interactionSpec, byte[] byteArray)",
                    new Object[] { classname, methodname, interactionSpec, byteArray });
        }
        
		
        // Nothing is recorded while the probe is disabled or when no interaction spec was passed.
        if(ProbeSystem.isProbeEnabled() && (interactionSpec != null))
        {
            try
            {
                // The accessor null check covers a static initializer that failed to create it.
                if ((interactionSpec != null) && (interactionSpecAccessor != null))
                {
                    // Only verb 1 starts a request; any other verb returns without touching the
                    // probe. afterConnection applies the same test, so a spec that starts a
                    // request here also ends one there.
                    int interactionVerb = interactionSpecAccessor.getInteractionVerb(interactionSpec);                    
                    if (1 == interactionVerb)
                    {
                        ProbeUtils.startGpsRequest();
                    }
                }
            }
            catch(Throwable ex)
            {
            	// Any failure from the accessor or the probe is logged and swallowed so the
            	// intercepted call proceeds.
            	if (TRC_LOGGER.isLogging(LogLevel.ERROR))
                {
                    TRC_LOGGER.exception(LogLevel.ERROR, IMSRequestProcessor.class,
                    	    "beforeConnection(String classname, String methodname, IMSInteractionSpec interactionSpec, byte[] byteArray)",
                            ex);
                }

            }
        } 
        if (shouldTrace)
        {
            TRC_LOGGER.exit(LogLevel.DEBUG_MAX,  
                    IMSRequestProcessor.class,
                    "beforeConnection(String classname, String methodname, IMSInteractionSpec interactionSpec, byte[] byteArray)");
        }
    }
    
    
    /**
     * Records the end of a request when the interaction verb of the
     * supplied interaction spec is 1.
     * 
     * @param classname the name of the intercepted class
     * @param methodname the name of the intercepted method
     * 
     */
    public static void afterConnection(String classname, 
    		String methodname, 
    		Object interactionSpec, 
    		byte[] byteArray)
    {
        if (shouldTrace)
        {
            TRC_LOGGER.entry(LogLevel.DEBUG_MAX,  
            	    IMSRequestProcessor.class,
                    "afterConnection(String classname, String methodname, IMSInteractionSpec interactionSpec, byte[] byteArray)",
                    new Object[] { classname, methodname, interactionSpec, byteArray });
        }
		
		// Same guards as beforeConnection: the probe must be enabled, the accessor loaded and the
		// verb equal to 1 for the end of the request to be recorded.
		if(ProbeSystem.isProbeEnabled() && (interactionSpec != null))
        {
            try
            {
                if ((interactionSpec != null) && (interactionSpecAccessor != null))
                {
                    int interactionVerb = interactionSpecAccessor.getInteractionVerb(interactionSpec);                    
                    if (1 == interactionVerb)
                    {
                        ProbeUtils.endGpsRequest();
                    }
                }
            }
            catch(Throwable ex)
            {    if (TRC_LOGGER.isLogging(LogLevel.ERROR))
                {
                    TRC_LOGGER.exception(LogLevel.ERROR, IMSRequestProcessor.class,
                    	    "afterConnection(String classname, String methodname, IMSInteractionSpec interactionSpec, byte[] byteArray)",
                            ex);
                }
            }
        } 
        
        if (shouldTrace)
        {
            TRC_LOGGER.exit(LogLevel.DEBUG_MAX,  
            	    IMSRequestProcessor.class,
                    "afterConnection(String classname, String methodname, IMSInteractionSpec interactionSpec, byte[] byteArray)");                
        }
    }
    
    
    /**
     * Inserts the GPS token into the OTMA User Data segment of the supplied
     * input message.  If the insertion of the token is not possible then the
     * input message is left unchanged.
     * 
     * @param classname the name of the intercepted class
     * @param methodname the name of the intercepted method
     * @param byteArray The byte array containing the input message buffer
     * 
     */
    
    public static void afterInput(String classname, String methodname, byte[] byteArray)
    {
        if (shouldTrace)
        {
            TRC_LOGGER.entry(LogLevel.DEBUG_MAX,  
            	    IMSRequestProcessor.class,
                    "afterInput(String classname, String methodname, byte byteArray[])",
                    new Object[] { classname, methodname, byteArray });
        }

        // The buffer is changed in place by buildWelnomexUSDSeg; when the probe is disabled, or
        // insertion is not possible, it is left as it was.
        if(ProbeSystem.isProbeEnabled())
        {
            try
            {
                // buildWelnomexUSDSeg catches its own failures; this handler is a second guard so
                // nothing thrown here reaches the intercepted input path.
                buildWelnomexUSDSeg(byteArray);
            }
            catch(Throwable ex)
            {    if (TRC_LOGGER.isLogging(LogLevel.ERROR))
                {
                    TRC_LOGGER.exception(LogLevel.ERROR, IMSRequestProcessor.class,
                    	    "afterInput(String classname, String methodname, byte byteArray[])",
                            ex);
                }
            }
        } 
        
        if (shouldTrace)
        {
            TRC_LOGGER.exit(LogLevel.DEBUG_MAX,  
            	    IMSRequestProcessor.class,
                    "afterInput(String classname, String methodname, byte byteArray[])");
                
        }
    }
    
    //****************************************************************************************
    //****************************************************************************************
    private static void buildWelnomexUSDSeg(byte[] byteArray)
    {
        // Walks the buffer with a single DataInputStream: the message header, then the 32-byte
        // prefix, then the optional sections in flag order, so the stream position after each read
        // is what locates the user data section. The token is written into byteArray only after
        // every check has passed, and every early return leaves the buffer unchanged.
        if (shouldTrace)
        {		
            TRC_LOGGER.entry(LogLevel.DEBUG_MAX,  
                			IMSRequestProcessor.class,
		                		"buildWelnomexUSDSeg(byte[] abyte0)",
		                		byteArray	  
            );
        }
		
        byte[] gpsToken = null;
		DataInputStream di = null;
		byte[] token = null;
        try
		{        		            
            // The stream starts at the buffer's first byte, so available() before any read equals
            // byteArray.length and later offsets can be computed as that length minus the bytes
            // still unread.
            di = new DataInputStream(new ByteArrayInputStream(byteArray));
            // A null token, or one that is not exactly 4 bytes, ends the method before any parsing
            // is done.
            token = ProbeUtils.getGpsToken();
            

	        if (token == null) 
	        {
	        	if (minDebug)
	            {
	               TRC_LOGGER.log(LogLevel.DEBUG_MIN, 
	                        IMSRequestProcessor.class, 
	                            "buildWelnomexUSDSeg(byte[] abyte0)",
	                            "Token is null ");
	            }
	        	
	            if (shouldTrace)
                {
                    TRC_LOGGER.exit(LogLevel.DEBUG_MAX,  
                        			IMSRequestProcessor.class,
		                            "buildWelnomexUSDSeg(byte[] abyte0)"
                    );              
                }

	            return;
	        
	        }

	        // With exactly 4 bytes the formatted token is 8 bytes after the 4-byte eye catcher is
	        // added; OTMAUserData sizes its token window from that formatted length.
	        if (token.length != 4) 
	        {
	            if (minDebug)
	            {
	               TRC_LOGGER.log(LogLevel.DEBUG_MIN, 
	                        IMSRequestProcessor.class, 
	                        	 "buildWelnomexUSDSeg(byte[] abyte0)",
		                         "expect 4 bytes token, but the feedback is " + token.length);
	            }
				if (shouldTrace)
                {
                    TRC_LOGGER.exit(LogLevel.DEBUG_MAX,  
                			IMSRequestProcessor.class,
		                		"buildWelnomexUSDSeg(byte[] abyte0)"		                		
                    );
                }
	            
	            return;
	        }
        	if (minDebug)
            {
						       	
				// Hex dump for debug tracing; each byte is written as two lowercase hex digits, so
				// a byte of 10 becomes 0a rather than a.
				StringBuffer info = new StringBuffer("Midst ImsCallBack.buildWelnomexUSDSeg(), token = 0x");
				try
				{
				   DataInputStream dipv = new DataInputStream(new ByteArrayInputStream(token));
				   String sbyx = "";
				   for (int by=0; by<=(token.length-1); by++)
				   {
				      int byx = dipv.readUnsignedByte();
				      sbyx = Integer.toHexString(byx);
		              info.append(sbyx.length()>=2 ? sbyx : ("0" + sbyx));
				   }
		   
		           TRC_LOGGER.log(LogLevel.DEBUG_MIN,
		                        IMSRequestProcessor.class,
		                        "buildWelnomexUSDSeg(byte[] abyte0)",
		                        info.toString());
		        } // try reading bytes
		        catch (IOException ex) 
		        {
		            if (TRC_LOGGER.isLogging(LogLevel.ERROR))
		            {
		                TRC_LOGGER.exception(LogLevel.ERROR, IMSRequestProcessor.class,
		                	    "buildWelnomexUSDSeg(byte[] abyte0)",
		                        ex);
		            }
		        }
			} 
           	
       
			// read the input message header fields
			int maxReadLen = di.available();
			// The prefix is read as a fixed 32-byte block; the flag byte listing the sections
			// present is taken from inside it.
			final int otmaSize = 32;
			byte[] header = null;
			byte[] otma = null;
			
 			// Header layout consumed here: a 4-byte field, the 2-byte length ll, two more bytes,
 			// then ll - 4 further header bytes.
 			di.readInt();
			short ll = di.readShort();
			di.readShort();
			
			// Offset at which the prefix starts: 8 bytes of fields plus ll - 4 header bytes, e.g.
			// ll = 80 gives 4 + 2 + 2 + 76 = 84.
			int i = ll + 4;
			
			// An ll below 4 gives a negative array size; the resulting exception is caught by the
			// Throwable handler at the end of the method.
			header = new byte[ll - 4];
			di.read(header, 0, ll - 4);
			otma = new byte[otmaSize];
			di.read(otma, 0, otmaSize);
			DataInputStream otmaStream = new DataInputStream(new ByteArrayInputStream(otma));
			
			//  get the OTMA prefix
			int OMCTLPFL = 0;
			// Bit masks tested against the flag byte; each set bit means one more length-prefixed
			// section follows the prefix, read in the order below.
			final int OMCTLSTD = 0x80;
			final int OMCTLSEC = 0x40;
			final int OMCTLUSR = 0x20;
			final int OMCTLAPP = 0x10;
			
			// The flag byte is the sixteenth byte of the prefix, at offset 15.
			otmaStream.skipBytes(15);
			OMCTLPFL = otmaStream.readUnsignedByte();
			
			// Each bit is tested separately, so any combination of sections can be present; a flag
			// byte of 0xA0, for example, matches 0x80 and 0x20 only.
			boolean stat = ((OMCTLPFL & OMCTLSTD) == OMCTLSTD);
			boolean sect = ((OMCTLPFL & OMCTLSEC) == OMCTLSEC);
			boolean user = ((OMCTLPFL & OMCTLUSR) == OMCTLUSR);
			boolean appl = ((OMCTLPFL & OMCTLAPP) == OMCTLAPP);
			
			// Without the user data section there is nowhere to place the token, so the method
			// returns before reading further.
			if (!user) 
			{
				if (warnDebug)
				{
					TRC_LOGGER.log(LogLevel.WARN, IMSRequestProcessor.class,
                            "buildWelnomexUSDSeg(byte[] abyte0)",
							 "User Data Header not present in OTMA message.  Bypassing...");
				}
				if (shouldTrace)
                {
                    TRC_LOGGER.exit(LogLevel.DEBUG_MAX,  
                			IMSRequestProcessor.class,
		                		"buildWelnomexUSDSeg(byte[] abyte0)"		                		
                    );
                }
				return;
			} 
			else 
			{
			
				// Sequentially consume the OTMA sections up to the User Data Header
				if (stat) 
				{
					// Sections before the user data section are read only to advance the stream;
					// their contents are not inspected.
					header = readOTMASection(di);                 
                }

				if (sect) 
				{
				header = readOTMASection(di);
                }

				if (user) 
				{
				    int maxRemainingBytes = di.available();
					int userEndPos = 0;
                    int tagStart = 0;
                    // consume the user data section; the token goes at its end
									   					
					header = readOTMASection(di);
					// Bytes still unread once the user data section has been consumed.
					maxRemainingBytes = di.available();
              
					// End offset of the user data section within byteArray. For example, a
					// 400-byte buffer with 100 bytes left after the section gives userEndPos 300.
					userEndPos = maxReadLen - maxRemainingBytes;

					// The formatted token is the 4-byte Cp037 eye catcher followed by the 4-byte
					// token, 8 bytes in all.
					gpsToken = formatGpsToken("GTAG", token);
                    // The token goes into the last bytes of the section: continuing the example,
                    // 300 - 8 = 292, so bytes 292 to 299 receive it. These are the same bytes
                    // OTMAUserData copies into its token window.
                    tagStart = userEndPos - gpsToken.length;
					 // parse the user area, if possible
					IMSRequestProcessor processor = new IMSRequestProcessor();					
					// Parses the section just read; gpsToken supplies only the size of the token
					// window.
					OTMAUserData uData = processor.getOTMAUserData(header, gpsToken);
																				
					// verify that the length of the user data matches expected length
					
					if (uData.getOMUSRLN() < OTMA_USER_HEADER_LENGTH)
					{
                        // A length other than OTMA_USER_HEADER_LENGTH only produces a warning;
                        // insertion still goes ahead on the layout actually found.
                        if (warnDebug)
					    {
							String hLen = Short.toString(uData.getOMUSRLN());
							TRC_LOGGER.log(LogLevel.WARN, IMSRequestProcessor.class,
                                    "buildWelnomexUSDSeg(byte[] abyte0)",
								("Warning; OTMA User Data Header is shorter than expected: " + hLen));
							
                        }
                    }
					
					if (uData.getOMUSRLN() > OTMA_USER_HEADER_LENGTH)
					{
						if (warnDebug)
						{
							String hLen = Short.toString(uData.getOMUSRLN());
							TRC_LOGGER.log(LogLevel.WARN, IMSRequestProcessor.class,
                                    "buildWelnomexUSDSeg(byte[] abyte0)",
					 				("Warning; OTMA User Data Header is longer than expected: " + hLen));
							
				      	}
					}
					
					// Test the user area for sufficient space and availability for the token
					if (uData.isTokenArea())
					{
						// When the user area holds the reroute name but not a separate full token
						// window, the token shares bytes with that name; this is logged but does
						// not stop insertion.
						if (uData.isTokenOverlap() && warnDebug)
						{
							TRC_LOGGER.log(LogLevel.WARN, IMSRequestProcessor.class,
                                    "buildWelnomexUSDSeg(byte[] abyte0)",
								"Warning; token overlaps OMUSR_REROUT_NM field of OTMA User Data Header");
								
						}  
						// copy the token to the user data area of the OTMA message
						
						if (isTokenClear(uData))
						{                                        
							// Writes in place into the caller's buffer; this is the only write the
							// method makes to byteArray.
							System.arraycopy(gpsToken, 0, byteArray, tagStart, gpsToken.length);
						}
						else if (warnDebug)
						{
	        				TRC_LOGGER.log(LogLevel.WARN, IMSRequestProcessor.class,
                                    "buildWelnomexUSDSeg(byte[] abyte0)",
							 	    "Warning; OTMA User Data Header contains valid data at token location.  Token insertion bypassed.");
						}
					}
					else
					{
						if (warnDebug)
						{
							TRC_LOGGER.log(LogLevel.WARN, IMSRequestProcessor.class,
                                    "buildWelnomexUSDSeg(byte[] abyte0)",
							 "Warning; insufficient space in the OTMA User Data Header to add the token.  Token insertion bypassed.");
                        }
						// A section with no bytes beyond the fixed fields has no user area at all;
						// this is reported in addition to the general warning above.
						if (!uData.isUserArea()  && warnDebug)
						{
							TRC_LOGGER.log(LogLevel.WARN, IMSRequestProcessor.class,
                                    "buildWelnomexUSDSeg(byte[] abyte0)",
					 						    	"Warning; OTMA User Data Header does not contain a user defined area.  Cannot insert token.");						  
						
						}
					}
					uData = null;
					processor = null;
                } 

                if (appl) 
                {
					// The section after the user data is read only to move past it.
					header = readOTMASection(di);
                }
                
            	if (minDebug)
                {
                    // Traces the buffer after insertion, tagged with its eye catcher and the
                    // current time.
                    putTrace(new Date(System.currentTimeMillis()), byteArray, "CYAOTMAO");
                }
            	
			} // OTMA User Data section present
		} // try reading bytes
		
        catch (IOException ex) 
		{
            // An IOException, such as an EOFException from a buffer shorter than its lengths
            // claim, is logged. The buffer keeps whatever state it had: unchanged unless the copy
            // had already run.
            if (TRC_LOGGER.isLogging(LogLevel.ERROR))
            {
                TRC_LOGGER.exception(LogLevel.ERROR, IMSRequestProcessor.class,
                	    "buildWelnomexUSDSeg(byte[] abyte0)",
                        ex);
            }
		}
        catch(Throwable tr)
        {    if (TRC_LOGGER.isLogging(LogLevel.ERROR))
            {
                TRC_LOGGER.exception(LogLevel.ERROR, IMSRequestProcessor.class,
                	    "buildWelnomexUSDSeg(byte[] abyte0)",
                        tr);
            }
        }

        if (shouldTrace)
        {
        TRC_LOGGER.exit(LogLevel.DEBUG_MAX,  
        			IMSRequestProcessor.class,
            		"buildWelnomexUSDSeg(byte[] abyte0)"
        );
        }
    }
    
    
	
    /**
     * This method inserts the supplied eye catcher prefix on the supplied 
     * token.  The eye catcher is encoded in Cp037.
     * 
     * @param eyeCatcher A string value containing the eye-catcher prefix
     * @param tok The token to be prefixed
     * 
     * @return byte[] The formatted token
     * 
     */
    private static byte[] formatGpsToken(String eyeCatcher, byte[] tok)
    throws UnsupportedEncodingException
    {
        if (shouldTrace)
        {
            TRC_LOGGER.entry(LogLevel.DEBUG_MAX,  
            	    IMSRequestProcessor.class,
                    "formatGpsToken(String eyeCatcher, byte[] tok)",
                    eyeCatcher, tok);
        }
        
        byte[] gpsToken = null; 
        // Cp037 is a single-byte charset, so the eye catcher gives one byte per character: GTAG
        // yields 4 bytes. getBytes throws UnsupportedEncodingException if the runtime lacks the
        // charset, and the caller's handlers catch it.
        byte[] eye = eyeCatcher.getBytes("Cp037");
        
        // Result layout: eye catcher first, then the token, e.g. 4 + 4 = 8 bytes.
        gpsToken = new byte[eye.length + tok.length];
        
        System.arraycopy(eye,  0, gpsToken, 0, eye.length);
        System.arraycopy(tok,  0, gpsToken, eye.length, tok.length);
        return gpsToken;
        
    }
	    
    // Reads one length-prefixed OTMA section, including its length field
    private static byte[] readOTMASection(DataInputStream di) throws IOException 
	{
		byte[] section = null;
		int ll = 0;
		
		// The mark lets the length field be read and then read again as part of the section;
		// ByteArrayInputStream supports mark and reset regardless of the read limit.
		di.mark(di.available());
		// The length is signed and counts itself: a value of 100 yields a 100-byte array whose
		// first two bytes are the length, and the stream advances by exactly 100.
		ll = di.readShort();
		section = new byte[ll];  
		di.reset();
		// Reads from the marked position, so the returned bytes begin with the length field that
		// OTMAUserData parses again.
		di.read(section, 0, ll);
		
		return section;
	}
	
    /**
     * Instance method so that the inner OTMAUserData is created with this instance as its
     * enclosing object.
     */
    private OTMAUserData getOTMAUserData(byte[] section, byte[] gpsToken) throws IOException 
	{
		return new OTMAUserData(section, gpsToken);               
	}

    //*************************************************************************************
	// Private Class used to process the OTMA User Data
	//**************************************************************************************
	
	private class OTMAUserData 
	{
		public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5697-J18\n\n(C) Copyright IBM Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
		public static final String ID = "@(#)96   1.8   ppe.zprobe/src/java/com/welnomex/bcm/was51/ImsCallBack.java, am_ppe.zprobe, itcam6 10/10/05 16:08:54";
		public static final String MAINT = "@(#) PK08739";
		/**
		 * Fields mirror the fixed part of the user data section in the order the constructor reads
		 * them: 92 bytes in all, counting the 2-byte length and one skipped byte.
		 */
		private short OMUSRLN = 0;
		private byte OMUSR_ARCLEV = 0;
		private byte[] OMUSR_DESTID = new byte[8];
		private byte[] OMUSR_ORIGID = new byte[8];
		private byte[] OMUSR_PORTID = new byte[8];
		private byte[] OMUSR_LTOKEN = new byte[8];
		private int OMUSR_RETCODE = 0;
		private long OMUSR_RESCODE = 0L;
		private int OMUSR_RTOKEN = 0;
		private byte[] OMUSR_PASSTICK = new byte[8];
		private byte OMUSR_FLAG1 = 0;
		private byte OMUSR_FLAG2 = 0;
		private byte OMUSR_FLAG3 = 0;
		private byte OMUSR_TIMER = 0;
		private int OMUSR_USTAT = 0;
		private byte[] OMUSR_APPL_NM = new byte[8];
		private int OMUSR_RESV3 = 0;
		private int OMUSR_RESV4 = 0;
		private int OMUSR_RESV5 = 0;
		private int OMUSR_RESV6 = 0;
		/**
		 * Holds every byte after the fixed fields; null when nothing follows them.
		 */
		private byte[] OMUSRDTA; // variable length field
		/**
		 * Filled from the first 8 bytes of the user area when it has at least 8.
		 */
		private byte[] OMUSR_REROUT_NM = new byte[8];
		/**
		 * Sized to the formatted token length and filled with the bytes currently at the end of
		 * the section, where the token would be written.
		 */
		private byte[] CYN_TOKEN;
		/**
		 * Set only when bytes remain after the fixed fields.
		 */
		private boolean userArea = false;
		/**
		 * True when the user area has at least 8 bytes; buildWelnomexUSDSeg requires this before
		 * inserting.
		 */
		private boolean tokenArea = false;
        /**
         * Starts true and is cleared only when the user area holds the reroute name plus a full
         * token window, at least 16 bytes with an 8-byte token.
         */
        private boolean tokenOverlap = true;
		private int userAreaLength = 0;
		
		OTMAUserData() 
		{
		}
		
		
		/*
		 * Reads the entire user data header and populates the fields of the OTMAUserData instance
		 * @param userData The user data header read from the input stream
		 */
		OTMAUserData(byte[] userData, byte[] gpsToken) throws IOException 
		{
			this();
            // CYN_TOKEN takes the formatted token's length, 8 bytes for a 4-byte token, so the
            // window read below matches what would be written.
            this.CYN_TOKEN = new byte[gpsToken.length];
            int remaining = 0;		
			DataInputStream ut = new DataInputStream(new ByteArrayInputStream(userData));
			
			/*
			 * read the OTMA user data header fields
			 */

			setOMUSRLN(ut.readShort());
			// Fields are read in fixed order from the section start; a section shorter than 92
			// bytes makes one of the readInt calls throw EOFException, which propagates to
			// buildWelnomexUSDSeg.
			setOMUSR_ARCLEV(ut.readByte());
			// One byte after ARCLEV is skipped and not stored.
			ut.readByte();
			ut.read(getOMUSR_DESTID(), 0, OMUSR_DESTID.length);
			ut.read(getOMUSR_ORIGID(), 0, OMUSR_ORIGID.length);
			ut.read(getOMUSR_PORTID(), 0, OMUSR_PORTID.length);
			ut.read(getOMUSR_LTOKEN(), 0, OMUSR_LTOKEN.length);
			setOMUSR_RETCODE(ut.readInt());
			setOMUSR_RESCODE(ut.readLong());
			setOMUSR_RTOKEN(ut.readInt());
			ut.read(getOMUSR_PASSTICK(), 0, OMUSR_PASSTICK.length);
			setOMUSR_FLAG1(ut.readByte());
			setOMUSR_FLAG2(ut.readByte());
			setOMUSR_FLAG3(ut.readByte());
			setOMUSR_TIMER(ut.readByte());
			setOMUSR_USTAT(ut.readInt());
			ut.read(getOMUSR_APPL_NM(), 0, OMUSR_APPL_NM.length);
			setOMUSR_RESV3(ut.readInt());
			setOMUSR_RESV4(ut.readInt());
			setOMUSR_RESV5(ut.readInt());
			setOMUSR_RESV6(ut.readInt());
			
			// Bytes after the 92 fixed bytes form the user area; a 256-byte section, for example,
			// leaves 164.
			remaining = ut.available();
			if (remaining > 0) 
			{
				this.userArea = true;
				userAreaLength = remaining;
				// Marks the start of the user area so it can be read again for the reroute name
				// after OMUSRDTA takes a full copy.
				ut.mark(remaining);
				OMUSRDTA = new byte[remaining];
				ut.read(getOMUSRDTA(), 0, remaining);
				
				// At least 8 bytes are needed to hold the reroute name; a shorter user area sets
				// tokenArea false and insertion is skipped.
				if (userAreaLength >= OMUSR_REROUT_NM.length ) 
				{
					ut.reset();
					ut.read(getOMUSR_REROUT_NM(), 0, OMUSR_REROUT_NM.length);
					tokenArea = true;
					// Room for the reroute name plus the full token window means the token at the
					// section end does not overlap the name; with an 8-byte token that needs 16
					// bytes.
					if (remaining >= (OMUSR_REROUT_NM.length + CYN_TOKEN.length)) 
					{
						tokenOverlap = false;
					} 
				   else
					{
						tokenOverlap = true;
					} 

	                // the token area is at the end of the user data
	                int endPos = ut.available();
	                // After the reroute name, available() counts the bytes left in the user area;
	                // skipping all but the last token length of them lands on the section's final
	                // bytes. For 164 remaining: 156 left, skip 148, read the last 8.
	                int cynPos = endPos - this.CYN_TOKEN.length;
	      
	                ut.skipBytes(cynPos);
	                ut.mark(ut.available());
	                // These are the bytes isTokenClear inspects, the same ones buildWelnomexUSDSeg
	                // would overwrite.
	                ut.read(getCYN_TOKEN(),0, this.CYN_TOKEN.length);
				
				} 
				else
				{
				tokenArea = false;
                }

			} 
		} 
	
		public short getOMUSRLN() 
		{
			return OMUSRLN;
		}
			
		public byte getOMUSR_ARCLEV() 
		{
			return OMUSR_ARCLEV;
		}
		
		/**
		 * The byte-array getters return the internal arrays themselves; the constructor relies on
		 * this to fill the fields through read().
		 */
		public byte[] getOMUSR_DESTID() 
		{
			return OMUSR_DESTID;
		}
		
		public byte[] getOMUSR_ORIGID() 
		{
			return OMUSR_ORIGID;
		}

		public byte[] getOMUSR_PORTID() 
		{
			return OMUSR_PORTID;
		}

		public byte[] getOMUSR_LTOKEN() 
		{
			return OMUSR_LTOKEN;
		}

		public int getOMUSR_RETCODE() 
		{
			return OMUSR_RETCODE;
		}

		public long getOMUSR_RESCODE() 
		{
			return OMUSR_RESCODE;
		}

		public int getOMUSR_RTOKEN() 
		{
			return OMUSR_RTOKEN;
		}

		public byte[] getOMUSR_PASSTICK() 
		{
			return OMUSR_PASSTICK;
		}

		public byte getOMUSR_FLAG1() 
		{
			return OMUSR_FLAG1;
		}

		public byte getOMUSR_FLAG2() 
		{
			return OMUSR_FLAG2;
		}
	
		public byte getOMUSR_FLAG3() 
		{
			return OMUSR_FLAG3;
		}

		public byte getOMUSR_TIMER() 
		{
			return OMUSR_TIMER;
		}

		public int getOMUSR_USTAT() 
		{
			return OMUSR_USTAT;
		}

		public byte[] getOMUSR_APPL_NM() 
		{
			return OMUSR_APPL_NM;
		}

		public int getOMUSR_RESV3() 
		{
			return OMUSR_RESV3;
		}
		
		public int getOMUSR_RESV4() 
		{
			return OMUSR_RESV4;
		}
		
		public int getOMUSR_RESV5() 
		{
			return OMUSR_RESV5;
		}
		
		public int getOMUSR_RESV6() 
		{
			return OMUSR_RESV6;
		}
		
		public byte[] getOMUSRDTA() 
		{
			return OMUSRDTA;
		}

		public byte[] getOMUSR_REROUT_NM() 
		{
			return OMUSR_REROUT_NM;
		}

		public byte[] getCYN_TOKEN() 
		{
			return CYN_TOKEN;
		}
		
		public void setOMUSRLN(short i) 
		{
			OMUSRLN = i;
		}

		public void setOMUSR_ARCLEV(byte b) 
		{
			OMUSR_ARCLEV = b;
		}

		/**
		 * Setters replace the field reference without copying the array.
		 */
		public void setOMUSR_DESTID(byte[] bs) 
		{
			OMUSR_DESTID = bs;
		}

		public void setOMUSR_ORIGID(byte[] bs) 
		{
			OMUSR_ORIGID = bs;
		}

		public void setOMUSR_PORTID(byte[] bs) 
		{
			OMUSR_PORTID = bs;
		}

		public void setOMUSR_LTOKEN(byte[] bs) 
		{
			OMUSR_LTOKEN = bs;
		}

		public void setOMUSR_RETCODE(int i) 
		{
			OMUSR_RETCODE = i;
		}

		public void setOMUSR_RESCODE(long l) 
		{
			OMUSR_RESCODE = l;
		}

		public void setOMUSR_RTOKEN(int i) 
		{
			OMUSR_RTOKEN = i;
		}

		public void setOMUSR_PASSTICK(byte[] bs) 
		{
			OMUSR_PASSTICK = bs;
		}

		public void setOMUSR_FLAG1(byte b) 
		{
			OMUSR_FLAG1 = b;
		}

		public void setOMUSR_FLAG2(byte b) 
		{
			OMUSR_FLAG2 = b;
		}

		public void setOMUSR_FLAG3(byte b) 
		{
			OMUSR_FLAG3 = b;
		}

		public void setOMUSR_TIMER(byte b) 
		{
			OMUSR_TIMER = b;
		}

		public void setOMUSR_USTAT(int i) 
		{
			OMUSR_USTAT = i;
		}

		public void setOMUSR_APPL_NM(byte[] bs) 
		{
			OMUSR_APPL_NM = bs;
		}

		public void setOMUSR_RESV3(int i) 
		{
			OMUSR_RESV3 = i;
		}

		public void setOMUSR_RESV4(int i) 
		{
			OMUSR_RESV4 = i;
		}

		public void setOMUSR_RESV5(int i) 
		{
			OMUSR_RESV5 = i;
		}

		public void setOMUSR_RESV6(int i) 
		{
			OMUSR_RESV6 = i;
		}
	
		public void setOMUSRDTA(byte[] bs) 
		{
			OMUSRDTA = bs;
		}

		public void setOMUSR_REROUT_NM(byte[] bs) 
		{
			OMUSR_REROUT_NM = bs;
		}

		public void setCYN_TOKEN(byte[] bs) 
		{
			CYN_TOKEN = bs;
		}

		/**
		 * Flags set by the constructor and consulted by buildWelnomexUSDSeg to choose between
		 * inserting, warning and skipping.
		 */
		public boolean isTokenArea() 
		{
			return tokenArea;
		}

		public boolean isTokenOverlap() 
		{
			return tokenOverlap;
		}

		public boolean isUserArea() 
		{
			return userArea;
		}

		public int getUserAreaLength() 
		{
			return userAreaLength;
		}

	}
  
    
	    // ******************************************************************************************
	    /**
		 * This method is used to determine if the token area of the user data is
		 * free, that is, contains only zero bytes.
		 * 
		 * @param uData -- the OTMA User data

	    */
		private static boolean isTokenClear(OTMAUserData uData) 
		{
			// Starts false, so an empty token window is never reported clear; every byte must be
			// zero for true, and the first non-zero byte ends the scan.
			boolean state = false;
			byte[] tokenArea = uData.getCYN_TOKEN();

			for (int ti=0; ti<tokenArea.length; ti++) 
			{
				if (tokenArea[ti] != 0) 
				{
					state = false;
					break;
				} 
				else
				{
					state = true;
				}
			}
			return state;
		}  
	    
	    
	/**
	 * Logs the eyecatcher, then the time in the pattern below between colons, then the message,
	 * each on its own line.
	 */
	private static void putTrace(Date now, byte[] message, String eyecatcher)
		throws IOException {
		if (minDebug)
        {
            // A new SimpleDateFormat is created per call because the class is not thread-safe, and
            // concurrent calls could not share one instance without locking.
            SimpleDateFormat dt = new SimpleDateFormat(":yyyyMMddHHmmss.SSS:");
           TRC_LOGGER.log(LogLevel.DEBUG_MAX, IMSRequestProcessor.class,
                "putTrace(Date now, byte[] message, String eyecatcher)",
                eyecatcher +
                "\n" +
                dt.format(now) +
                "\n" +
                message);               
        }
	}
}
