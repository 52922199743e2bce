/*
 * Holds one filter rule made of up to four patterns (gateway, server, program, transaction id) and
 * tests request values against it. The constructor stores each supplied non-empty pattern trimmed
 * and adds that field's bit to a mask. match uses the mask to choose which field matchers to AND
 * together. Each field matcher rejects null or empty input on either side and then calls
 * wildmatch. wildmatch compares without regard to case and honours a leading and/or trailing '*'.
 */
package com.ibm.tivoli.itcam.dc.ctg;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class CtgFilterEntry {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	
	public static final String ID = "@(#)18   1.4   ppe.probe/src/java/com/ibm/tivoli/itcam/dc/ctg/CtgFilterEntry.java, am_ppe.probe, itcam61_refresh, 20071106122007 4/25/07 15:13:51";
	
	public static final String MAINT = "@(#) 174768,174946";
	
	public static final String MSGS_COMPONENT = "CYN.msg.datacollector.ctg.CtgFilter"; 

	public static final String TRACE_COMPONENT = "CYN.trc.datacollector.ctg.CtgFilter";

	public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";

	public static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(
			MSGS_COMPONENT, DATACOLLECTOR_MSGS);

	// Tracer
	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
    
	/**
	 * Stored patterns stay null when the matching constructor argument is null or empty.
	 */
	String _gateway = null;
	String _server = null;
	String _program = null;
	String _transid = null;
		
	/**
	 * Sum of the bits of the fields supplied to the constructor, so it ranges from 0 to 15.
	 * Example: gateway plus program gives 1 + 4 = 5.
	 */
	private int mask = 0;
	
	private int NONE_MASK = 0;
	private int GATEWAY_MASK = 1;
	private int SERVER_MASK = 2;
	private int PROGRAM_MASK = 4;
	private int TRANSID_MASK = 8;
	
	public CtgFilterEntry(String gateway,String server,String program,String transid){
		
		// Emptiness is tested before trimming, so a whitespace-only argument still sets its bit
		// but stores "". The field matcher rejects an empty pattern, so such an entry can never
		// match.
		if ( ( gateway != null) && ( !gateway.equals("") ) )
		{
			_gateway = gateway.trim();
			mask += GATEWAY_MASK;
		}
		if ( ( server != null) && ( !server.equals("") ) )
		{
			_server = server.trim();
			mask += SERVER_MASK;
		}
		if ( ( program != null) && ( !program.equals("") ) )
		{
			_program = program.trim();
			mask += PROGRAM_MASK;
		}
		if ( ( transid != null) && ( !transid.equals("") ) )
		{
			_transid = transid.trim();
			mask += TRANSID_MASK;
		}
		
	}
	
	public boolean match(String gateway, String server, String program, 
				         String transid)
	{
		String METHOD = "match(String gateway, String server, String program, String transid)";
		
		String logMessage;
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
		    logMessage = "match gateway=" + gateway +
            ",server=" + server +
            ",program=" + program +
            ",transid=" + transid;
		    TRC_LOGGER.log(LogLevel.DEBUG_MAX, CtgFilterEntry.class.getName(),METHOD, logMessage);
		    logMessage = this.toString();
		    TRC_LOGGER.log(LogLevel.DEBUG_MAX, CtgFilterEntry.class.getName(),METHOD, logMessage);
        }		
		// Every non-zero mask from 1 to 15 has its own branch below. A mask of 0, where no pattern
		// was supplied, leaves rc false.
		boolean rc = false;
		
		if ( mask == NONE_MASK )
		{
			// no filter - don't match anything
			rc = false;
		}
		else if ( mask == GATEWAY_MASK ) 
		{
			rc = match_gateway( gateway );
		}
		else if ( mask == (GATEWAY_MASK + SERVER_MASK) )
		{
			// The non-short-circuit & runs every matcher even after one fails, so each one's debug
			// tracing is emitted.
			rc =  ( match_gateway( gateway ) &
					match_server( server ) );				
		}
		else if ( mask == (GATEWAY_MASK + PROGRAM_MASK) )
		{
			rc =  ( match_gateway( gateway ) &
					match_program( program ) );				
		}
		else if ( mask == (GATEWAY_MASK + TRANSID_MASK) )
		{
			rc =  ( match_gateway( gateway ) &
					match_transid( transid ) );				
		}
		else if ( mask == (GATEWAY_MASK + SERVER_MASK + PROGRAM_MASK) )
		{
			rc =  ( match_gateway( gateway ) &
					match_server( server ) &
					match_program( program ) );				
		}
		else if ( mask == (GATEWAY_MASK + SERVER_MASK + TRANSID_MASK) )
		{
			rc =  ( match_gateway( gateway ) &
					match_server( server ) &
					match_transid( transid ) );				
		}
		else if ( mask == (GATEWAY_MASK + PROGRAM_MASK + TRANSID_MASK) )
		{
			rc =  ( match_gateway( gateway ) &
					match_program( program ) &
					match_transid( transid ) );				
		}
		else if ( mask == (GATEWAY_MASK + SERVER_MASK + PROGRAM_MASK + TRANSID_MASK) )
		{
			rc =  ( match_gateway( gateway ) &
					match_server( server ) &
					match_program( program ) &
					match_transid( transid ) );				
		}
		else if ( mask == SERVER_MASK)
		{
			rc = match_server( server );					
		}
		else if ( mask == (SERVER_MASK + PROGRAM_MASK) ) 
		{
			rc = match_server( server  ) &
				 match_program( program );					
		}
		else if ( mask == (SERVER_MASK + TRANSID_MASK) ) 
		{
			rc = match_server( server  ) &
				 match_transid( transid );					
		}
		else if ( mask == (SERVER_MASK + PROGRAM_MASK + TRANSID_MASK) ) 
		{
			rc = match_server( server  ) &
				 match_program( program ) &
				 match_transid( transid );					
		}
		else if ( mask == PROGRAM_MASK) 
		{
			rc = match_program( program );					
		}
		else if ( mask == (PROGRAM_MASK + TRANSID_MASK) ) 
		{
			rc = match_program( program ) & 
				 match_transid( transid );					
		}
		else if ( mask == TRANSID_MASK) 
		{
			rc = match_transid( transid );					
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
            logMessage = "match=" + rc;
            TRC_LOGGER.log(LogLevel.DEBUG_MAX, CtgFilterEntry.class.getName(),METHOD, logMessage);                
        }		
		return rc;
	}
	
	boolean match_gateway(String gateway){
		String METHOD = "match_gateway";

		boolean rc = false;
		
		// A null or empty request value never matches a configured pattern, and there is no match
		// when this field has no pattern.
		if ( ( _gateway != null ) &&
			 ( gateway != null) &&	
			 ( !_gateway.equals("") ) &&	
		     ( !gateway.equals("") ) )
		{
			if ( wildmatch( gateway, _gateway ) )
				rc = true;			
		}
		
		return rc;
	}
	
	boolean match_server(String server){
		String METHOD = "match_server";

		boolean rc = false;
		
		// Same guard as match_gateway, applied to the server pattern.
		if ( ( _server != null ) &&
			 ( server != null) &&	
			 ( !_server.equals("") ) &&	
		     ( !server.equals("") ) )
		{	
			if ( wildmatch( server, _server ) )
				rc = true;
		}
		
		return rc;
	}
	
	boolean match_program(String program){		 
		String METHOD = "match_program";

		boolean rc = false;

		// Same guard as match_gateway, applied to the program pattern.
		if ( ( _program != null ) &&
			 ( program != null) &&	
			 ( !_program.equals("") ) &&	
		     ( !program.equals("") ) )
		{
			if ( wildmatch( program, _program ) )
				rc = true;			
		}
		
		return rc;
	}
	
	boolean match_transid(String transid){	
		String METHOD = "match_transid";

		boolean rc = false;
		
		// Same guard as match_gateway, applied to the transaction id pattern.
		if ( ( _transid!= null ) && 
			 ( transid != null) && 
			 ( !_transid.equals("") ) &&
			 ( !transid.equals("") ) )			
		{
			// resolve wild card comparison
			if ( wildmatch( transid, _transid ) )
				rc = true;
			
		}
		
		return rc;
	}
	
	/**
	 * Only a leading and/or trailing '*' acts as a wildcard, and a '*' anywhere else is compared
	 * literally. The value is trimmed, and both sides are upper-cased. Callers pass non-null,
	 * non-empty arguments.
	 */
	boolean wildmatch( String value, String comparand ){
		String METHOD = "wildmatch";
		
		debug_msg( METHOD, "value=" + value + ",comparand=" + comparand  );
		
		boolean rc = false;
		int offset = 0;
		int start = 0;
		int end = 0;		
		// After the wildcard stripping below, len is the number of literal pattern characters.
		int len = comparand.length();
		
        String value_upper = value.trim().toUpperCase();
        
        debug_msg( METHOD, "value_upper=" + value_upper);
        
		len = comparand.length();
		
		debug_msg( METHOD, "comparand.length()=" + len);
		
		// A lone '*' matches any value, before any stripping that would leave a negative length.
		if ( comparand.equals("*") )
		{
			return true;
		}
		
		if ( comparand.startsWith("*") )
		{
			offset = 1;
			len--;
			debug_msg( METHOD, "startsWith *, offset now=1" + ", len=" + len);
		}
		
		if ( comparand.endsWith("*") )
		{
			len--;
			debug_msg( METHOD, "comparand.endswith *, len now=" + len); 
		}
		
  		// Example: for "*DEF" offset is 1 and len is 3, giving "DEF". For "ab*" offset is 0 and
  		// len is 2, giving "AB".
  		String raw_comparand = comparand.substring(offset , offset + len).toUpperCase();
        
  		debug_msg( METHOD, 
        		    "value_upper=" + value_upper + 
        		    ",raw_comparand=" + raw_comparand );
        
		     
		// without a leading '*' the value must start with the comparand
		start = ( offset == 0 ) ? ( value_upper.startsWith( raw_comparand ) ? 0 : -1 )
				: value_upper.lastIndexOf( raw_comparand ) ;
		// without a trailing '*' the comparand must end the value
		end = comparand.endsWith("*") ? value_upper.length() : start + len;
        
		debug_msg( METHOD, "start=" + start );
		
        // With no leading '*', start is 0 only when the value begins with the pattern. With a
        // leading '*', lastIndexOf gives the last occurrence, which is the only one that can end
        // the value. Example: "*DEF" against "DEFXDEF" gives start 4 and end 7, which equals the
        // length, so it matches. Example: "ABC" against "ABCD" gives end 3, which is not 4, so it
        // is rejected.
        if ( ( start >= 0 ) && ( end == value_upper.length() ) )
        {
        	// Cuts out the len characters at start for the final equality check. Example: "*BC*"
        	// against "ABCD" gives start 1 and the substring "BC", which matches.
        	value_upper = value_upper.substring( start, start + len );
        	
            debug_msg( METHOD, "value_upper=" + value_upper + 
            		    ",raw_comparand=" + raw_comparand );
            
        	if (value_upper.equals(raw_comparand))
        		rc = true;        	        		
        }
        
        debug_msg( METHOD,"rc=" + rc);
        
		return rc;
	}
	
	/**
	 * At DEBUG_MAX the message goes to the trace logger and is also printed to standard output. At
	 * other levels nothing is written.
	 */
	public void debug_msg(String method, String message){
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX)) {
		    TRC_LOGGER.log(LogLevel.DEBUG_MAX, CtgFilterEntry.class.getName(),method, message);
            System.out.println(method + ":" + message);
        }		
	}
	
	/**
	 * Shows the stored patterns, with null for fields not supplied, and the mask, which match
	 * writes to the trace.
	 */
	public String toString(){
		return new String( "CtgFilterEntry: Gateway=" + _gateway + 
				           ",Server=" + _server + 
				           ",Program=" + _program + 
				           ",transid=" + _transid +
				           " Mask=" +   mask  );		
	}
}
