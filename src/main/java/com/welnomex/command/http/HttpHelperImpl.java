package com.welnomex.command.http;

import com.welnomex.command.RequestInfo;
import com.welnomex.mapper.MappedRequest;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.ThreadManager;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpHelperImpl implements IHttpHelper {
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright Example Corp. 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n" +
		"@(#)91 1.13 ppe.probe/src/java/com/welnomex/command/http/HttpHelperImpl.java, am_ppe.probe, itcam61_refresh, 20071106122007 7/13/07 09:10:18\n\n";

	public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
	public static final String TRACE_COMPONENT = "CYN.trc.datacollector";

	public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
	public static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
	// System property named to hold value specifying an implementation class for this interface
	public static final String HTTP_HELPER_IMPL_CLASS = "com.tivoli.itcam.httpHelperClassName";

    /**
     * Read once at class load, so changing the trace level later does not affect the DEBUG_MAX
     * tracing guarded by this flag.
     */
    private static boolean isTraceLoggingEnabled_ = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);

	// declare our list of current HTTP session objects
	private Map weakMapActiveSessions   = null;

	// declare map of mappings between session objects & user IDs they are associated with
	private Map weakMapSessionUserNames = null;

	// declare details container
	SessionDetailsList details  = null;
	/**
	 * Upper bound on the number of entries functionGetHttpSession returns.
	 */
	int                MAX_RETURNED_SESSIONS = 500;

	// declare what source to look for the User ID in - either
	// 'request'
	// or
	// 'session'
	private String uidSource_  = null;

	// declare which attribute is used to hold the User ID
	private String uidAttName_ = null;

	// Declare a 'RequestMapper' instance variable
	private RequestMapper requestMapper = null;

	private static volatile IHttpHelper theOneAndOnly = null;

	// Session creation count
	private int numberLiveSessions = 0;

	// Are we on WAS platform
	private boolean isWebSpherePlatform = true;
	
    // aspect session count code
    private boolean shouldUseAspectSessionCounting = true;

	// Flag indicating if we should also check the session id in addition to session object
	private boolean shouldCheckSessionId = false;
	
	/**
	 * Static method that returns the concrete instance of this PP interface
	 * @return               IHttpHelper instance
	 */
	public static IHttpHelper getInstance()
	{
		final String METHOD = "getInstance()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, "com.welnomex.command.http.HttpHelperImpl", METHOD);
		}

		// Double-checked creation; the volatile field makes the instance fully built before other
		// threads see it. If the class cannot be loaded or created, the error is only traced, null
		// is returned, and creation is tried again on the next call.
		if (theOneAndOnly == null)
		{
			// The implementation class can be replaced through this system property; it must have
			// a public no-argument constructor and implement IHttpHelper.
			String helpClassName = System.getProperty(HTTP_HELPER_IMPL_CLASS);
			if (helpClassName == null)
			{
				helpClassName = "com.welnomex.command.http.HttpHelperImpl";
			}

			synchronized(HttpHelperImpl.class)
			{
				if (theOneAndOnly == null)
				{
					try
					{
						theOneAndOnly = (IHttpHelper)(Class.forName(helpClassName).newInstance());
					}
					catch (Exception e)
					{
						TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.command.http.HttpHelperImpl", METHOD, e);
					}
				}
			}
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, "com.welnomex.command.http.HttpHelperImpl", METHOD);
		}
		return theOneAndOnly;
	}


	/**
	 * Default Constructor
	 */
	public HttpHelperImpl()
	{
		final String METHOD = "HttpHelperImpl()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD);
		}

		// Find out where to lookup the User ID & the attribute name
		uidSource_ = System.getProperty("com.welnomex.mapper.http.userid.source");
		// The com.welnomex property takes precedence; the am.gpe name is read only when it is
		// unset.
		if (uidSource_ == null)
		{
			uidSource_ = System.getProperty("am.gpe.mapper.http.userid.source");
		}
		uidAttName_ = System.getProperty("com.welnomex.mapper.http.userid.attributename");
		if (uidAttName_ == null)
		{
			uidAttName_ = System.getProperty("am.gpe.mapper.http.userid.attributename");
		}

		// setup weak map of active HTTP session objects
		weakMapActiveSessions   = Collections.synchronizedMap(new WeakHashMap());

		// setup weak map of session-based user names
		weakMapSessionUserNames = Collections.synchronizedMap(new WeakHashMap());

		// Initialise the 'RequestMapper' stuff
		setupRequestMapper();

		// Initialise the session details list
		details = new SessionDetailsList();
		
		// Check to see if we are on WAS platform or not
		numberLiveSessions = 0;
        String platform = System.getProperty("appserver.platform");
        // Matches case-insensitively anywhere in the value, so "WAS61" and "websphere-was" both
        // count as WebSphere; an unset property means a non-WebSphere container.
        if(platform!=null && platform.toLowerCase().indexOf("was")!=-1){
            isWebSpherePlatform = true;// WAS
        }else{
            isWebSpherePlatform = false;// J2EE Container
        }

        // Read and set boolean for session count on aspect side @L1,
        // or L0 will do the session count.
        String aspectSessionCounting = System.getProperty("com.ibm.tivoli.itcam.toolkit.ai.enablesessioncount", "true");
        // Defaults to true; any value other than "true" turns the aspect counting off, and the
        // count then comes from the registered session map.
        if (aspectSessionCounting.equalsIgnoreCase("true")){
        	shouldUseAspectSessionCounting = true;
            TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Use Aspect for session counting at L1.");
        }else{
        	shouldUseAspectSessionCounting = false;
            TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Do not use Aspect for session counting at L1.");
        }

        // Whether a newly registered session replaces an existing entry with the same session ID
		String checkSessionId = System.getProperty("com.ibm.tivoli.itcam.toolkit.ai.checksessionid");
		// When the property is unset, the field keeps its default of false.
		if (checkSessionId != null)
		{
			if ("true".equalsIgnoreCase(checkSessionId))
			{
				shouldCheckSessionId = true;
			}
			else
			{
				shouldCheckSessionId = false;
			}
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}
	}


	/**
	 * Get the HTTP session from a servlet request, without creating a new one.
	 *
	 * @param  request the request which we are interested in
	 * @return HttpSession or null if one wasn't found
	 */
	protected HttpSession getRequestSession(HttpServletRequest request)
	{
		final String METHOD = "getRequestSession(HttpServletRequest request)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, request);
		}

		// Passing false means no session is created just to look at it; null means the request has
		// none.
		HttpSession result = request.getSession(false);

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, result);
		}

		return (result);
	}


	/**
	 * Get the HTTP session from a servlet request while we are currently running in
	 * the same thread as the application server.
	 *
	 * @param request the request which we are interested in
	 * @return the session associated with the request
	 * @see #getRequestSession(HttpServletRequest)
	 */
	protected HttpSession getRequestSessionSameThread(HttpServletRequest request)
	{
		final String METHOD = "getRequestSessionSameThread(HttpServletRequest request)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, request);
		}

		// Used by getUserId when the user ID source is "session"; it also never creates a session.
		HttpSession result = request.getSession(false);

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, result);
		}

		return (result);
	}


	/**
	 * Gets the RequestInfo object (name/value collection of object
	 * attributes of current HTTP request).
	 *
	 * @param thread_id - int ID of current thread
	 *
	 * @return RequestInfo - container class with list of HTTP-specific information
	 *                       about the current HTTP request.  Null if any problems
	 *                       collecting the data.
	 */
     public RequestInfo getRequestInfo(int thread_id) {
		final String METHOD = "getRequestInfo";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD, new Integer(thread_id));
		}

		ThreadManager.ThreadData thrData = ThreadManager.getThreadData(thread_id);
		Object reqObj = null;
        HttpServletRequest req = null;

		if (thrData != null)
		{
			reqObj = thrData.request_;
		}

		RequestInfo ri = null;
        try {
        	// A request object of another type throws ClassCastException, which is swallowed; req
        	// then stays null and the method returns null.
        	req = (HttpServletRequest)reqObj;
        } catch (Exception exc) {
        	// not an HttpServletRequest
        }

        try {
        	if (req != null)
        	{
            	String reqURL = "";

		        // Get request path, request query string & compute Request URL
            	HttpSession session = null;

            	try {
            		String query = (ProbeUtils.isSecurityFilterOn()) ? null : req.getQueryString();

            		// The request URI may not be available; the URL is then built without it
            		String requri = null;
            		try {
            			requri = req.getRequestURI();
            		} catch (Exception exx) {
            			// URI not available
            		}
                    if (requri != null) {
                    	reqURL = req.getScheme() +
                        	     "://" +
                             	 req.getServerName() +
                             	 ":" +
                             	 req.getServerPort() +
                             	 requri +
                             	 ((query == null) ? "" : ("?" + query));
                    } else {
                    	reqURL = req.getScheme() +
                             	 "://" +
                             	 req.getServerName() +
                             	 ":" +
                             	 req.getServerPort() +
                             	 ((query == null) ? "" : ("?" + query));
                    }

            		session = getRequestSession(req);
            	} catch (Exception exc) {
            		// Fall back to asking the thread's context object for the session
            		Object context = thrData.context_;
            		if (context != null) {
                		try {
							Method meth = context.getClass().getMethod("getSession", Boolean.TYPE);
							session = (HttpSession)(meth.invoke(context, new Object[] { new Boolean(false) }));
						} catch (Exception ignored) {
						}
            		}
            		// The error is logged only when the fallback found no session either; reqURL
            		// may then still be "".
            		if (session == null) {
	            		// problem happens
	                	TRC_LOGGER.exception(LogLevel.ERROR, this, "getRequestInfo", exc);
	    		        if (MSG_LOGGER.isLogging(LogLevel.INFO)) {
	                	    MSG_LOGGER.message(LogLevel.INFO
	                	    		, this, "getRequestInfo", "CYND4063I", exc);
	    		        }
            		}
            	}

		        ri = new RequestInfo();
		        ri.setRequestRemoteAddr(req.getRemoteAddr());
		        ri.setRequestRemoteHost(req.getRemoteHost());
		        ri.setRequestURL(reqURL);
		        String queryStr = (ProbeUtils.isSecurityFilterOn()) ? null : req.getQueryString();
		        ri.setRequestQueryString(queryStr);
		        ri.setRequestMethod(req.getMethod());

		        // Set User ID
		        if (req != null) {
		        	String userid = getUserId(req);
		        	// When the configured source yields nothing, the user ID recorded on the
		        	// thread is used, and null becomes "".
		        	if ((userid==null || userid.length()==0) && thrData != null) {
		        		userid = thrData.userID_;
		        	}
		        	if (userid == null) userid="";
			        ri.setUserName(userid);
		        }

		        // Get all request attributes
		        Enumeration e = req.getAttributeNames();
		        while (e.hasMoreElements()) {
		            String attrname = (String)e.nextElement();
		            Object attrobj = req.getAttribute(attrname);
		            if (attrobj == null) continue;
		            // Numbers and strings are kept as they are; every other attribute is stored as
		            // its toString() result.
		            if (attrobj instanceof Integer) {
		                ri.setRequestAttribute(attrname, attrobj);
		            } else if (attrobj instanceof Short) {
		                ri.setRequestAttribute(attrname, attrobj);
		            } else if (attrobj instanceof Long) {
		                ri.setRequestAttribute(attrname, attrobj);
		            } else if (attrobj instanceof Double) {
		                ri.setRequestAttribute(attrname, attrobj);
		            } else if (attrobj instanceof Float) {
		                ri.setRequestAttribute(attrname, attrobj);
		            } else if (attrobj instanceof Number) {
		                ri.setRequestAttribute(attrname, attrobj);
		            } else if (attrobj instanceof String) {
		                ri.setRequestAttribute(attrname, attrobj);
		            } else {
		                ri.setRequestAttribute(attrname,
		                                              attrobj.toString());
		            }
		        }

		        // Get cookies
		        Cookie[] cookies = (ProbeUtils.isSecurityFilterOn())? null : req.getCookies();
		        if (cookies != null) {
		            for (int i = 0; i < cookies.length; i++) {
				        ri.setCookie(cookies[i].getPath(), cookies[i].getName(),
		                             cookies[i].getValue());
		            }
		        }


		        if (session != null) {
    		        ri.setSessionId(session.getId());
    		        long l = session.getCreationTime();
    		        ri.setSessionCreationTime(l);
    		        l = session.getLastAccessedTime();
    		        ri.setSessionLastAccessedTime(l);
    		        int i = session.getMaxInactiveInterval();
    		        ri.setSessionMaxInactiveInterval(i);

		            Hashtable serializableObjs = new Hashtable();
		            // OK, we should have some session attributes...check them out
		            Enumeration e1 = session.getAttributeNames();
		            while (e1.hasMoreElements()) {
		                String attrname = (String)e1.nextElement();
		                Object attrobj = session.getAttribute(attrname);

						if (attrobj != null) {
			                // Check Object is a 'Serializable' or 'Externalizable' object
			                // And, if so, save it so we can get it's size from the buffer
			                if (attrobj instanceof Serializable ||
			                	attrobj instanceof Externalizable){
			                	serializableObjs.put(attrname, attrobj);
			                }

			                // Unlike the request attributes, a Number of another type (for example
			                // BigDecimal) is stored here as a string.
			                if (attrobj instanceof Integer) {
			                    ri.setSessionAttribute(attrname, attrobj);
			                } else if (attrobj instanceof Short) {
			                    ri.setSessionAttribute(attrname, attrobj);
			                } else if (attrobj instanceof Long) {
			                    ri.setSessionAttribute(attrname, attrobj);
			                } else if (attrobj instanceof Double) {
			                    ri.setSessionAttribute(attrname, attrobj);
			                } else if (attrobj instanceof Float) {
			                    ri.setSessionAttribute(attrname, attrobj);
			                } else if (attrobj instanceof String) {
			                    ri.setSessionAttribute(attrname, attrobj);
			                } else {
			                    ri.setSessionAttribute(attrname, attrobj.toString());
			                }
						}
		            }

		        	// Serialize Serializable objects and get total size
		        	// NB. As an object may be referenced by more than one
		        	// attribute name the total object size may NOT be the true
		        	// memory footprint of the Serializable objects.
		        	ri.setSessionSize(getSerialSize(serializableObjs));
		        }
        	}
		} catch (Exception exc) {
			// Any failure while collecting discards the partial result, so callers get either a
			// complete RequestInfo or null.
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getRequestInfo", exc);
			ri = null;
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, ri);
		}

		return (ri);
	}


     /**
	 * Register the 'HTTP Session' object of the given request
	 *
	 * @param httpservletrequest request whose 'HTTP Session' object is added to the object list
	 */
	public void registerHTTPSession(Object httpservletrequest)
	{
		final String methodName = "registerHTTPSession(Object httpservletrequest)";

		if (isTraceLoggingEnabled_) {
		    TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, methodName, httpservletrequest.toString());
		}

		// if not configured for L2, and if we are on WebSphere platform / ITCAM session counting,
		// then no need to do these work
        if (!ProbeUtils.isL2Enabled_
        	&& (isWebSpherePlatform || shouldUseAspectSessionCounting)) {
    		if (isTraceLoggingEnabled_) {
    		    TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, methodName);
    		}
        	return;
        }

		HttpServletRequest request = null;
		
		try {
			// A non-request argument throws ClassCastException, which is swallowed, so request
			// stays null and the method returns without change.
			request = (HttpServletRequest)httpservletrequest;
		} catch (Throwable t) {
			// not an HttpServletRequest
		}
		if (request == null) {
    		if (isTraceLoggingEnabled_) {
    		    TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, methodName);
    		}
    		return;
		}
		HttpSession session = request.getSession(false);
		if (session != null)
		{
			// get HTTP session ID
			String sessionId = null;
			// Only a session not yet in the map is processed, so the ID and user name recorded for
			// a session come from the first request that reaches this point; later requests for
			// the same session change nothing.
			if (!weakMapActiveSessions.containsKey(session)) {
				sessionId = session.getId();
				
				// Although synchronised map, but a block sync is involved to iterate over them
				synchronized(weakMapActiveSessions) {
					// Go through existing map ONLY if we need to check for similarity in session IDs
					if (shouldCheckSessionId && sessionId != null)
					{
						// With ID checking on, an entry holding the same ID under a different
						// session object is dropped before the new one goes in, so one ID is never
						// counted twice. Only the first match is removed. The iteration must stay
						// inside this block, since the synchronized wrapper locks only single
						// calls.
						Iterator it = weakMapActiveSessions.entrySet().iterator();
						String sid = null;
						
						while (it.hasNext())
						{
					        Map.Entry entry = (Map.Entry) it.next();
					        sid = (String)entry.getValue();
					        
					        if (sessionId.equals(sid))
					        {
					        	// found duplicate - so we remove the old object
					        	it.remove();
					        	break;
					        }
						}
					}
					weakMapActiveSessions.put(session, sessionId);
				}
			
				// The user ID is captured at registration time only (so only the
				// first request associated with each session supplies it)
				String sessionUserName = getUserId(request);
				
				// Whichever session is registered first decides what sessionUserName
				// is associated with the session
				synchronized(weakMapSessionUserNames) {
					weakMapSessionUserNames.put(session, sessionUserName);
				}
			}
		}

		if (isTraceLoggingEnabled_) {
		    TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, methodName);
		}
	}


     /**
	 * get the number of live servlet sessions for this JVM
	 *
	 * @return number of live servlet sessions
	 */
	public int getLiveServletSessionCount() {
		final String methodName = "getLiveServletSessionCount()";
		if (isTraceLoggingEnabled_) {
		    TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, methodName);
		}

		int numActiveSessions = 0;
		
        // If the user chooses not to do the aspect session counting, count the
        // registered sessions that are still valid; otherwise use numberLiveSessions.
        if (!shouldUseAspectSessionCounting){

			// Returns before the exit trace when the map is empty; the count is then 0.
			if (weakMapActiveSessions.isEmpty()) {
				return (numActiveSessions);
			}

			Set s = weakMapActiveSessions.keySet();
			// add synchronization clause around this method - synchronized map
			// only prevent concurrent method access to single method
			synchronized(weakMapActiveSessions) {
				Iterator i = s.iterator();
				HttpSession tempSession = null;
				while (i.hasNext()) {
					tempSession = (HttpSession)i.next();
					if (tempSession != null) {
						try {
							// do a very simple check
							tempSession.getAttributeNames();
							numActiveSessions++;
						} catch (IllegalStateException ise) {
							// session invalidated whilst iterating over data
						}
					}
				}
			}
        }else{
        	// using aspect session counting
        	numActiveSessions = numberLiveSessions;
        }

		if (isTraceLoggingEnabled_) {
		    TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, methodName, new Integer(numActiveSessions));
		}
		return numActiveSessions;
	}


     /**
	 * Returns the map of current active sessions
	 *
	 * @return map of active sessions
	 */
	public Map getActiveSessionsMap() {
		// This is the live synchronized map, not a copy; callers that iterate it must lock on it
		// as the methods here do.
		return weakMapActiveSessions;
	}

	
     /**
	 * Returns the map of user names (where available) for the sessions that
	 * are current active
	 *
	 * @return map of active sessions' user names
	 */
	public Map getSessionUserNamesMap() {
		return weakMapSessionUserNames;
	}


	/**
	 * get User ID (if possible) from a given HTTP Request
	 *
	 * @param <Object> httpservletrequest - the HTTP Request object
	 *
	 * @return name of User if found, else "" - this will return the same
	 *         string as the Request/Session property or EMPTY_STRING if
	 *         nothing
	 */
	public String getUserId(Object httpservletrequest) {
		final String METHOD = "getUserId(HttpServletRequest request)";
		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, httpservletrequest);
		}

		String result = "";

		HttpServletRequest request = null;
		
		try {
			request = (HttpServletRequest)httpservletrequest;
		} catch (Throwable t) {
			// not an HttpServletRequest
		}

		try {
			if (request != null)
			{
				// Both properties must be set; otherwise the user ID is always "".
				if (uidSource_ != null && uidAttName_ != null)
				{
					// Try getting User ID from 'Request' object
					if (uidSource_.equalsIgnoreCase("request"))
					{
						// try getting an attribute
						result = (String)request.getAttribute(uidAttName_);

						// if it's not found, try getting as a parameter
						if (result == null)
						{
							result = request.getParameter(uidAttName_);
						}
					}
					else
					{
						// try getting User ID from 'Session' object
						if (uidSource_.equalsIgnoreCase("session"))
						{
							HttpSession session = getRequestSessionSameThread(request);
							if (session != null)
							{
								result = (String)session.getAttribute(uidAttName_);
							}
						}
						else
						{
							// Hard-coded to 'remote user'
							result = request.getRemoteUser();
						}
					}
				}

				// Ensure we don't return a null value
				if (result == null)
				{
					// A null request skips this block and also yields "", so callers never get
					// null.
					result = "";
				}
			}
		}
		catch (Throwable t) {
			// log instead of propagating an exception
			if (isTraceLoggingEnabled_) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, t);
			}
		}
		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, result);
		}

		return result;
	}


	/**
	 * Given the name of the servlet which processed the request, and the HTTP
	 * Servlet request itself, get the request mapped according to the mapping
	 * configuration (if such existent)
	 *
	 * @param  servletClassName - the class name of the servlet
	 * @param  httpservletrequest - the HTTP Request object
	 *
	 * @return object representing the mapped request
	 *
	 * @see RequestMapper#mapRequest(String, HttpServletRequest)
	 */
	public MappedRequest getMappedRequest(String servletClassName, Object httpservletrequest)
	{
		final String methodName = "getMappedRequest(String servletClassName, Object httpservletrequest)";
		if (isTraceLoggingEnabled_) {
		    TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, methodName, servletClassName, httpservletrequest.toString());
		}

		MappedRequest mapReq = null;

		if (requestMapper != null) {
			HttpServletRequest request = null;
			
			try {
				request = (HttpServletRequest)httpservletrequest;
			} catch (Throwable t) {
				// httpservletrequest is not really an HttpServletRequest
			}
			// A non-request argument leaves request null, and null is returned without calling the
			// mapper.
			if (request != null) {
				mapReq = requestMapper.mapRequest(servletClassName, request);
			}
		}

		if (isTraceLoggingEnabled_) {
		    TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, methodName, mapReq);
		}
		return mapReq;
	}


	/**
	 * Initialise the RequestMapper
	 */
	private void setupRequestMapper()
	{
		final String methodName = "setupRequestMapper()";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, methodName);
		}

		String mapperClassName = System.getProperty("am.requestmapper");

		if (mapperClassName != null)
		{
			TRC_LOGGER.log(LogLevel.INFO, this, methodName, "Request Mapper implementation class is " + mapperClassName);
			try {
				// The mapper class is loaded only when the property is set; if loading fails, the
				// error is traced and the mapper stays null, so getMappedRequest returns null.
				requestMapper = (RequestMapper)(Class.forName(mapperClassName).newInstance());
				TRC_LOGGER.log(LogLevel.INFO, this, methodName, "Request Mapper is instantiated.");
			} catch (Exception exc) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, methodName, exc);
			}
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, methodName);
		}
	}


	/**
	 * Get the size of the serialized data.  Done to get the total amount of bytes being occupied
	 * by the session attribute areas.
	 *
	 * @param data the data to be serialized and sized
	 * @return long - the size of the serialized data
	 */
	protected long getSerialSize (Hashtable data) {
		final String METHOD = "getSerialSize";
		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, data);
		}

		if (data == null) {
			if (isTraceLoggingEnabled_) {
		    	TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, new Integer(0));
			}
			return 0;
		}

		ObjectOutputStream objOutStream = null;
		ByteArrayOutputStream byteOutStream = null;

		long size = 0;   // default size if any errors occur
		try {

			byteOutStream = new ByteArrayOutputStream();
			objOutStream = new ObjectOutputStream(byteOutStream);
			// The whole Hashtable is written, so the size includes the table and its key strings.
			// An object reachable from several attributes is written once. If any value holds a
			// non-serializable field, NotSerializableException (an IOException) is caught and the
			// size falls back to 0.
			objOutStream.writeObject(data);
			objOutStream.flush();

			byte[] bytes = byteOutStream.toByteArray();
			size = bytes.length;

			objOutStream.close();
			byteOutStream.close();
		}
		catch (IOException e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getSerialSize", e);
		}
		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, new Long(size));
		}
		return size;
	}


	/**
	 * Processor Function #1 - used to get a list of HTTP sessions
	 *
	 * Returns:  A Set containing Maps which represent the values collected for each
	 *           HTTP session folowing the complete processing of filters etc.
	 *
	 * @param Map inputs  - input arguments plus (possibly) the processing objects
	 *                      to apply ('filters', 'transformers')
	 *
	 * @return Set - Set of Map objects, each containing the key-value pairs returned
	 *               by applying processing objects onto the sessions returned by
	 *               the data collectors
	 */
	public Set functionGetHttpSession(Map inputs)
	{
		final String METHOD = "functionGetHttpSession";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD, inputs);
		}

		HashSet result = new HashSet();

		// Go through sessions (in synchronized manner)
		synchronized(weakMapActiveSessions) {
			Set sessions = weakMapActiveSessions.keySet();
			Iterator iter = sessions.iterator();
			while (iter.hasNext())
			{
				HttpSession session = (HttpSession)(iter.next());

				Map sessionDetails = filterSessionDetails(session, inputs);
				if (sessionDetails == null) continue;

				// Add the details to the result
				result.add(sessionDetails);

				// Stops after 500 collected entries. Because the result is a HashSet, two sessions
				// whose detail maps are equal count as one entry.
				if (result.size() >= MAX_RETURNED_SESSIONS) {
					break;
				}
			}
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, result);
		}

		return result;
	}


	/**
	 * Processor Function #2 - used to get the attributes of an HTTP session
	 * object addressed in inputs by the parameter 'id'
	 *
	 * Returns:  A Set containing Maps - usually only one Map.  Each Map represents as
	 *           a key-value pair, the HTTP session attributes and their processed
	 *           values.
	 *
	 * @param Map inputs  - input arguments plus (possibly) the processing objects
	 *                      to apply ('filters', 'transformers')
	 *
	 * @return Set - Set of Map objects, containg the one Map of key-value pairs where
	 *               the key = an HTTP session attribute & the value represents what
	 *               was returned by the data collector
	 */
	public Set functionGetHttpSessionAttribute(Map inputs)
	{
		final String METHOD = "functionGetHttpSessionAttribute";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD, inputs);
		}

		HashSet result = null;
		String sessionID = (String)inputs.get("id");
		if (sessionID == null) {
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, result);
			}
			// Returns null, not an empty set, when no ID is given, no session matches, or the
			// matching session is already invalidated.
			return result;
		}

		synchronized(weakMapActiveSessions) {
			Set sessions = weakMapActiveSessions.keySet();
			Iterator iter = sessions.iterator();
			String tempID = null;
			while (iter.hasNext())
			{
				HttpSession session = (HttpSession)(iter.next());
				if (session == null) continue;

				tempID = session.getId();
				// Only the first session with the given ID is examined; the loop stops there
				// whether or not its attributes could be read.
				if (!sessionID.equals(tempID)) continue;
				try {
					HashMap attributes = SessionDetail.getSessionAttributes(session);

					// The set should contain one entry.  the entry is a map
					// the map has one entry, the key is "name.value"
					HashMap resultEntry = new HashMap();
					// The result is one map under the single key "name.value", and its value is
					// the attribute map.
					resultEntry.put("name.value", attributes);

					result = new HashSet();
					result.add(resultEntry);
				}
				catch (IllegalStateException ise) {
					// session has been invalidated....
				}
				// Escape from loop here once the relevant id has be located
				break;
			}
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, result);
		}

		return result;
	}


	/**
	 * Processor Function #3 - used to invalidate an HTTP session object addressed
	 * by the parameter 'id' in the inputs Map
	 *
	 * Returns:  Always null
	 *
	 * @param Map inputs - input arguments
	 *
	 * @return null
	 */
	public Set functionInvalidateHttpSession(Map inputs)
	{
		final String METHOD = "functionInvalidateHttpSession";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD, inputs);
		}

		String sessionID = (String)inputs.get("id");
		if (sessionID == null) {
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD);
			}
			return null;
		}

		synchronized(weakMapActiveSessions) {
			Set sessions = weakMapActiveSessions.keySet();
			Iterator iter = sessions.iterator();
			String tempID = null;
			while (iter.hasNext())
			{
				HttpSession session = (HttpSession)(iter.next());
				if (session == null) continue;

				tempID = session.getId();
				if (!tempID.equals(sessionID)) continue;
				try {
					// Only the first session found with this ID is invalidated; it stays in the
					// weak map until it is collected or replaced.
					session.invalidate();
				}
				catch (java.lang.IllegalStateException ise) {
					// Invalidate already called
				}
				// Escape from loop here as we have found session obj with matching ID
				break;
			}
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}

		return null;
	}


	/**
	 * Helper method used to filter the session details based on a predetermined set
	 * of metrics
	 *
	 * @param HttpSession session - the current session
	 * @param Map inputs - the input arguments for this request (usually the
	 *                     processing objects are set within the inputs)
	 * @return Map - Map of data items collected for the current session
	 */
	private HashMap filterSessionDetails(HttpSession session, Map inputs) {
		// Each detail in the list adds one key, so the map has at most as many entries as the
		// details list.
		HashMap result = new HashMap();
		if (session == null) return null;

		try
		{
			Iterator iter = details.iterator();
			while (iter.hasNext())
			{
				SessionDetail detail = (SessionDetail)(iter.next());
				Object data = detail.getProvider().getData(session);

				// A null value skips the filter and is still stored under its key; a filter
				// rejecting any non-null value drops the whole session.
				if (data != null &&
					detail.getFilter().apply(data, inputs) == false) {
					return null;
				}
				result.put(detail.getKeyName(), data);
			}
		}
		catch (IllegalStateException ex)
		{
			// session has been invalidated
			return null;
		}
		return result;
	}

	/**
	 * Is a RequestMapper plugged in not
	 */
	public boolean isRequestMapperInUse() {
		// If RequestMapper is plugged in or not
		if(requestMapper!=null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Increment the session count in JVM based on Aspect
	 *
	 */
	public synchronized void incrementSessionCount()
	{
		// Synchronized so that concurrent increments and decrements are not lost.
		numberLiveSessions += 1;
		return;
	}

	/**
	 * Decrement the session count in JVM based on Aspect
	 *
	 */
	public synchronized void decrementSessionCount()
	{
		// The count never goes below zero, so a decrement without a matching increment is ignored.
		if (numberLiveSessions > 0) {
			numberLiveSessions -= 1;
		}
		return;
	}

}
