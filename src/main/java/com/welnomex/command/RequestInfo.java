/*
 * Holds the HTTP request and session details of one thread's request, filled through setters and
 * read back through getters on the other side of RMI. Request and session attributes go into
 * separate maps keyed by name, and a later set of the same name replaces the earlier value.
 * Cookies accumulate in a list in the order they are set, duplicates included. The getters hand
 * back the internal maps and list themselves, so changes made through them change this object.
 * toString writes out every field, one per line.
 */
package com.welnomex.command;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Details of the HTTP request a thread is running: request URL, method, remote
 * address, user, request attributes, cookies and the HTTP session. Attribute
 * values are Numbers or Strings, so the object travels over RMI.
 */
public class RequestInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String requestRemoteAddr;
	private String requestRemoteHost;
	private String requestURL;
	private String requestQueryString;
	private String requestMethod;
	private String userName;
	/**
	 * Created with the object and never replaced, so the getter returns an empty map rather than
	 * null when nothing was set.
	 */
	private HashMap requestAttributes = new HashMap();
	/** one String[] { path, name, value } per cookie */
	private ArrayList cookies = new ArrayList();
	private String sessionId;
	private long sessionCreationTime;
	private long sessionLastAccessedTime;
	/**
	 * Numeric session fields stay 0 until set, so a 0 can also mean the value was never recorded.
	 */
	private int sessionMaxInactiveInterval;
	private HashMap sessionAttributes = new HashMap();
	private long sessionSize;

	public RequestInfo() {
	}

	public void setRequestRemoteAddr(String val) {
		requestRemoteAddr = val;
	}

	public String getRequestRemoteAddr() {
		return requestRemoteAddr;
	}

	public void setRequestRemoteHost(String val) {
		requestRemoteHost = val;
	}

	public String getRequestRemoteHost() {
		return requestRemoteHost;
	}

	public void setRequestURL(String val) {
		requestURL = val;
	}

	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestQueryString(String val) {
		requestQueryString = val;
	}

	public String getRequestQueryString() {
		return requestQueryString;
	}

	public void setRequestMethod(String val) {
		requestMethod = val;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setUserName(String val) {
		userName = val;
	}

	public String getUserName() {
		return userName;
	}

	public void setRequestAttribute(String name, Object value) {
		// A second call with the same name replaces the first value; HashMap also accepts a null
		// name or value.
		requestAttributes.put(name, value);
	}

	/** @return attribute name to value (Number or String) */
	public HashMap getRequestAttributes() {
		return requestAttributes;
	}

	public void setCookie(String path, String name, String value) {
		// Each call appends, so the same cookie set twice appears twice. The order path, name,
		// value is the one toString reads back as c[0], c[1] and c[2].
		cookies.add(new String[] { path, name, value });
	}

	/** @return one String[] { path, name, value } per cookie */
	public ArrayList getCookies() {
		return cookies;
	}

	public void setSessionId(String val) {
		sessionId = val;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionCreationTime(long val) {
		sessionCreationTime = val;
	}

	public long getSessionCreationTime() {
		return sessionCreationTime;
	}

	public void setSessionLastAccessedTime(long val) {
		sessionLastAccessedTime = val;
	}

	public long getSessionLastAccessedTime() {
		return sessionLastAccessedTime;
	}

	public void setSessionMaxInactiveInterval(int val) {
		sessionMaxInactiveInterval = val;
	}

	public int getSessionMaxInactiveInterval() {
		return sessionMaxInactiveInterval;
	}

	public void setSessionAttribute(String name, Object value) {
		sessionAttributes.put(name, value);
	}

	/** @return attribute name to value (Number or String) */
	public HashMap getSessionAttributes() {
		return sessionAttributes;
	}

	/** @param val serialized size in bytes of the session's serializable attributes */
	public void setSessionSize(long val) {
		sessionSize = val;
	}

	public long getSessionSize() {
		return sessionSize;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RequestInfo\n");
		sb.append(" requestURL = " + requestURL + "\n");
		sb.append(" requestQueryString = " + requestQueryString + "\n");
		sb.append(" requestMethod = " + requestMethod + "\n");
		sb.append(" requestRemoteAddr = " + requestRemoteAddr + "\n");
		sb.append(" requestRemoteHost = " + requestRemoteHost + "\n");
		sb.append(" userName = " + userName + "\n");
		// HashMap's own toString renders the attributes as {name=value, ...}, in no fixed order.
		sb.append(" requestAttributes = " + requestAttributes + "\n");
		for (int i = 0; i < cookies.size(); i++) {
			String[] c = (String[]) cookies.get(i);
			// Prints name=value before the path, so the order of indexes differs from the storage
			// order { path, name, value }.
			sb.append(" cookie = " + c[1] + "=" + c[2] + " path=" + c[0] + "\n");
		}
		sb.append(" sessionId = " + sessionId + "\n");
		sb.append(" sessionCreationTime = " + sessionCreationTime + "\n");
		sb.append(" sessionLastAccessedTime = " + sessionLastAccessedTime + "\n");
		sb.append(" sessionMaxInactiveInterval = " + sessionMaxInactiveInterval + "\n");
		sb.append(" sessionAttributes = " + sessionAttributes + "\n");
		sb.append(" sessionSize = " + sessionSize + "\n");
		return sb.toString();
	}
}
