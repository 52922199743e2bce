package com.welnomex.command.http;

import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * SessionDetail joins the key name of one HttpSession detail with the {@link DetailDataProvider} that reads it and the
 * {@link DetailFilter} that filters on it. The static helpers read the details that are not plain HttpSession
 * getters; they throw IllegalStateException for an invalidated session.
 */
class SessionDetail {

	private String keyName;
	private DetailDataProvider provider;
	private DetailFilter filter;

	SessionDetail(String keyName, DetailDataProvider provider, DetailFilter filter) {
		this.keyName = keyName;
		this.provider = provider;
		this.filter = filter;
	}

	String getKeyName() {
		return keyName;
	}

	DetailDataProvider getProvider() {
		return provider;
	}

	DetailFilter getFilter() {
		return filter;
	}

	/**
	 * @return the user name captured when the session was registered, or null
	 */
	static String getSessionUserName(HttpSession session) {
		return (String) ProbeUtils.getHttpHelper().getSessionUserNamesMap().get(session);
	}

	/**
	 * @return the serialized size in bytes of the session's serializable attributes
	 */
	static long getSessionSize(HttpSession session) {
		Hashtable serializableObjs = new Hashtable();
		Enumeration names = session.getAttributeNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Object value = session.getAttribute(name);
			if (value instanceof Serializable || value instanceof Externalizable) {
				serializableObjs.put(name, value);
			}
		}
		try {
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			ObjectOutputStream objOutStream = new ObjectOutputStream(byteOutStream);
			objOutStream.writeObject(serializableObjs);
			objOutStream.close();
			return byteOutStream.size();
		} catch (IOException e) {
			HttpHelperImpl.TRC_LOGGER.exception(LogLevel.ERROR,
					SessionDetail.class.getName(), "getSessionSize", e);
			return 0;
		}
	}

	/**
	 * @return attribute name to the attribute value's String form
	 */
	static HashMap getSessionAttributes(HttpSession session) {
		HashMap attributes = new HashMap();
		Enumeration names = session.getAttributeNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Object value = session.getAttribute(name);
			if (value != null) {
				attributes.put(name, value.toString());
			}
		}
		return attributes;
	}
}
