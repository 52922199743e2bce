/*
 * Static hook methods that report JDO operations to the probe system as timed requests. Each
 * operation has a before/after pair. The before method starts a request through ProbeUtils, and
 * the after method ends one with the same category (PersistenceManager, Query or Transaction) and
 * method name. Connection acquisition is the exception: it uses the JCA begin/end calls instead.
 * Every hook first requires the global probe flag and ProbeSystem.mod_level of at least 1002, and
 * otherwise returns with no effect. Query hooks attach an SQL-like description of the query, and
 * object hooks attach an instance count.
 */
package com.ibm.tivoli.itcam.dc.jdo;

import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 * Very simple JDO Request Processor.
 */
public abstract class JDORequestProcessor {
	
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n" 
		+ "5724-L62\n\n" 
		+ "(C) Copyright Examplesoft 2004, 2006 All Rights Reserved.\n\n" 
		+  "US Government Users Restricted Rights - Use, duplication or\n" 
		+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";
		public static final String ID = "@(#)32 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/jdo/JDORequestProcessor.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/20/06 18:53:06";
		public static final String MAINT = "@(#) F156862";
	
	private static final String TRACE_COMPONENT = "CYN.trc.shared.datacollector";
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
	/**
	 * Evaluated once when the class initializes, so later changes to the trace level do not update
	 * it.
	 */
	private static boolean shouldTrace = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX); 

	public static void beforeJdoGetConnection(String className, String methodName){		
		// Both conditions are read fresh on every call, so turning the probe on or off at runtime
		// affects the very next hook. The && skips reading mod_level when the probe is off.
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		// Getting a connection is reported as a JCA request of type "JDO" with a blank name.
		// afterJdoGetConnection ends it with the same two arguments.
		ProbeUtils.beginJCARequest(" ", "JDO");			
	}
	
	public static void afterJdoGetConnection(String className, String methodName){		
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endJCARequest(" ", "JDO");			
	}
	
	public static void beforeJdoCloseConnection(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		// Closing a connection is reported under the PersistenceManager category with no detail
		// text. afterJdoCloseConnection ends it with the same category and method name.
		ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, null);			
	}
	
	public static void afterJdoCloseConnection(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);
	}
	
	public static void beforeJdoNewQuery(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, null);			
	}
	
	public static void afterJdoNewQuery(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);			
	}
	
	/**
	 * Builds a readable pseudo-SQL string from the query parts and attaches it to the Query
	 * request. Example: result null, cls Emp, extcls null, three candidates and filter "age > 30"
	 * give "[SELECT Emp (Collection: 3 instances) WHERE age > 30]..." with "* FROM" after SELECT.
	 * When every part is null the text is "[SELECT * FROM]...".
	 */
	public static void beforeJdoExecuteQuery(String className, String methodName, String result, String filter, Class cls, Class extcls, java.util.Collection candidates){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		String resultSQL = "[SELECT * FROM";
		// A non-null result replaces the "*" projection rather than being appended to it.
		if (result != null) {
			resultSQL = new StringBuffer().append("[SELECT ").append(result).append(" FROM").toString();
		}
		// Each optional part is appended in a fixed order: class, extent, candidate count, then
		// filter. Changing the order changes the reported text.
		if (cls != null) {
			resultSQL = new StringBuffer().append(resultSQL).append(" ").append(cls.getName()).toString();
		}
		if (extcls != null) {
			resultSQL = new StringBuffer().append(resultSQL).append(" (Extent: ").append(extcls.getName()).append(")").toString();
		}
		if (candidates != null) {
			// Only the size of the candidate collection is recorded, not its contents.
			resultSQL = new StringBuffer().append(resultSQL).append(" (Collection: ").append(candidates.size()).append(" instances)").toString();
		}
		if (filter != null) {
			resultSQL = new StringBuffer().append(resultSQL).append(" WHERE ").append(filter).toString();
		}
		// The closing "]..." is always appended, whichever parts were present.
		resultSQL = new StringBuffer().append(resultSQL).append("]...").toString();
		
		ProbeUtils.beginNativeJDORequest("Query", methodName, resultSQL);
	}
	
	public static void afterJdoExecuteQuery(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("Query", methodName, null);			
	}
	
	public static void beforeJdoCloseQuery(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.beginNativeJDORequest("Query", methodName, null);			
	}
	
	public static void afterJdoCloseQuery(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("Query", methodName, null);			
	}
	
	/**
	 * Uses the same text building as beforeJdoExecuteQuery, so a persistent delete is reported
	 * under the Query category with SELECT-shaped text. Edits to one builder are not reflected in
	 * the other.
	 */
	public static void beforeJdoQueryDeletePersistent(String className, String methodName, String result, String filter, Class cls, Class extcls, java.util.Collection candidates){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		String resultSQL = "[SELECT * FROM";
		if (result != null) {
			resultSQL = new StringBuffer().append("[SELECT ").append(result).append(" FROM").toString();
		}
		if (cls != null) {
			resultSQL = new StringBuffer().append(resultSQL).append(" ").append(cls.getName()).toString();
		}
		if (extcls != null) {
			resultSQL = new StringBuffer().append(resultSQL).append(" (Extent: ").append(extcls.getName()).append(")").toString();
		}
		if (candidates != null) {
			resultSQL = new StringBuffer().append(resultSQL).append(" (Collection: ").append(candidates.size()).append(" instances)").toString();
		}
		if (filter != null) {
			resultSQL = new StringBuffer().append(resultSQL).append(" WHERE ").append(filter).toString();
		}
		resultSQL = new StringBuffer().append(resultSQL).append("]...").toString();
		
		ProbeUtils.beginNativeJDORequest("Query", methodName, resultSQL);
	}
	
	public static void afterJdoQueryDeletePersistent(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("Query", methodName, null);			
	}

	
	/**
	 * Attaches a count of the objects involved as the request detail. An Object[] reports its
	 * length, any Collection reports its size, any other non-null object reports "1", and null
	 * reports the text "null". For example, a four-element Object[] gives "4" and a two-element
	 * list gives "2".
	 */
	public static void beforeJdoRetrieveData(String className, String methodName, Object arg){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		String argString = null;
		if (arg != null) {
			// The array test comes before the Collection test. Primitive arrays such as int[] are
			// not Object[] and so fall through to "1".
			if (arg instanceof Object[]) {
				argString = new StringBuffer().append("").append(((Object[])arg).length).toString();
			}
			else if (arg instanceof java.util.Collection) {
				argString = new StringBuffer().append("").append(((java.util.Collection)arg).size()).toString();
			}
			else {
				argString = "1";
			}
		}
		else {
			argString = "null";
		}
		
		ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, argString);			
	}
	
	public static void afterJdoRetrieveData(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);			
	}

	
	/**
	 * Summarizes arg the same way as beforeJdoRetrieveData and reports under PersistenceManager.
	 */
	public static void beforeJdoMakeTransient(String className, String methodName, Object arg){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		String argString = null;
		if (arg != null) {
			if (arg instanceof Object[]) {
				argString = new StringBuffer().append("").append(((Object[])arg).length).toString();
			}
			else if (arg instanceof java.util.Collection) {
				argString = new StringBuffer().append("").append(((java.util.Collection)arg).size()).toString();
			}
			else {
				argString = "1";
			}
		}
		else {
			argString = "null";
		}
		
		ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, argString);			
	}
	
	public static void afterJdoMakeTransient(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);			
	}

	
	/**
	 * Same count summary and PersistenceManager category as the other object hooks.
	 */
	public static void beforeJdoMakePersistent(String className, String methodName, Object arg){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		String argString = null;
		if (arg != null) {
			if (arg instanceof Object[]) {
				argString = new StringBuffer().append("").append(((Object[])arg).length).toString();
			}
			else if (arg instanceof java.util.Collection) {
				argString = new StringBuffer().append("").append(((java.util.Collection)arg).size()).toString();
			}
			else {
				argString = "1";
			}
		}
		else {
			argString = "null";
		}
		
		ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, argString);			
	}
	
	public static void afterJdoMakePersistent(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);			
	}

	
	/**
	 * Same count summary as the other object hooks. Unlike the query-based delete, this delete is
	 * reported under PersistenceManager, not Query.
	 */
	public static void beforeJdoDeletePersistent(String className, String methodName, Object arg){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		String argString = null;
		if (arg != null) {
			if (arg instanceof Object[]) {
				argString = new StringBuffer().append("").append(((Object[])arg).length).toString();
			}
			else if (arg instanceof java.util.Collection) {
				argString = new StringBuffer().append("").append(((java.util.Collection)arg).size()).toString();
			}
			else {
				argString = "1";
			}
		}
		else {
			argString = "null";
		}
		
		ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, argString);			
	}
	
	public static void afterJdoDeletePersistent(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);			
	}

	
	/**
	 * Transaction begin, commit and rollback all share the Transaction category and are told apart
	 * only by methodName.
	 */
	public static void beforeJdoBeginTransaction(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.beginNativeJDORequest("Transaction", methodName, null);			
	}
	
	public static void afterJdoBeginTransaction(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("Transaction", methodName, null);			
	}
	
	public static void beforeJdoCommitTransaction(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.beginNativeJDORequest("Transaction", methodName, null);			
	}
	
	public static void afterJdoCommitTransaction(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("Transaction", methodName, null);			
	}
	
	public static void beforeJdoRollbackTransaction(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.beginNativeJDORequest("Transaction", methodName, null);			
	}
	
	public static void afterJdoRollbackTransaction(String className, String methodName){
		boolean probeEnabled = isProbeEnabled() && 
		ProbeSystem.mod_level >= 1002;

		if (!probeEnabled) return;

		ProbeUtils.endNativeJDORequest("Transaction", methodName, null);			
	}

	/**
	 * Reads the static ProbeUtils flag on each call rather than caching it, which is why every
	 * hook sees the current setting.
	 */
	public static boolean isProbeEnabled(){
		return ProbeUtils.probeEnabled;
	}
}
