/*
 * Builds HttpSession and HttpServletRequest dynamic proxies, each backed by its own
 * ServletObjects, whose invoke answers every call. The factory methods fill values keyed by getter
 * name. A test can reach the handler behind a proxy through of() to change values or attributes
 * after creation.
 */
package com.ibm.tivoli.itcam.dc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A servlet container's request and session, as instrumented server code hands them to the collector: each
 * answers a getter from its values (by method name) and getAttribute/getAttributeNames from its attributes;
 * an invalidated session throws IllegalStateException, as the servlet API says.
 */
public class ServletObjects implements InvocationHandler {
	/**
	 * Keyed by method name only, so overloads such as getSession() and getSession(boolean) share
	 * one entry and the arguments are ignored; an absent name answers null, which Proxy turns into
	 * a NullPointerException for a primitive return type.
	 */
	public final Map values = new HashMap();
	public final Hashtable attributes = new Hashtable();
	/**
	 * Set by invalidate; from then on every call except hashCode, equals and toString throws.
	 */
	private boolean invalid;

	public static HttpSession session(String id, long created, long lastAccess) {
		ServletObjects s = new ServletObjects();
		s.values.put("getId", id);
		s.values.put("getCreationTime", Long.valueOf(created));
		s.values.put("getLastAccessedTime", Long.valueOf(lastAccess));
		// A maximum inactive interval of 1800 seconds.
		s.values.put("getMaxInactiveInterval", Integer.valueOf(1800));
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class }, s);
	}

	public static HttpServletRequest request(String method, String uri, String query, HttpSession session) {
		ServletObjects r = new ServletObjects();
		r.values.put("getMethod", method);
		r.values.put("getScheme", "http");
		r.values.put("getServerName", "localhost");
		r.values.put("getServerPort", Integer.valueOf(9080));
		r.values.put("getRequestURI", uri);
		r.values.put("getQueryString", query);
		r.values.put("getRemoteAddr", "127.0.0.1");
		// The session may be null, in which case getSession answers null.
		r.values.put("getSession", session);
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, r);
	}

	public static ServletObjects of(Object proxy) {
		// Throws if the object is not a proxy, or if its handler is not a ServletObjects.
		return (ServletObjects) Proxy.getInvocationHandler(proxy);
	}

	public Object invoke(Object proxy, Method m, Object[] args) {
		String name = m.getName();
		// The Object methods are answered before the invalid check, so an invalidated session can
		// still be hashed, compared and printed, e.g. while stored in a map.
		if (name.equals("hashCode")) {
			return Integer.valueOf(System.identityHashCode(proxy));
		} else if (name.equals("equals")) {
			// Identity equality: a proxy equals only itself.
			return Boolean.valueOf(proxy == args[0]);
		} else if (name.equals("toString")) {
			return "ServletObjects" + values;
		} else if (invalid) {
			throw new IllegalStateException("the session is invalidated");
		} else if (name.equals("invalidate")) {
			invalid = true;
			return null;
		} else if (name.equals("getAttribute")) {
			return attributes.get(args[0]);
		} else if (name.equals("getAttributeNames")) {
			// The Enumeration comes straight from the Hashtable's keys.
			return attributes.keys();
		}
		return values.get(name);
	}
}
