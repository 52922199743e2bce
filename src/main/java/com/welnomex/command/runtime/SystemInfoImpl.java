/*
 * Copies eight JVM system properties (OS, user and separators) from a Properties object at
 * construction into private fields that have no setters. After that, the serializable value stays
 * fixed no matter how the source Properties changes, and each getter returns its copied string.
 */
package com.welnomex.command.runtime;

import java.util.Properties;

/**
 * System details taken from the JVM's system properties.
 */
public class SystemInfoImpl implements SystemInfo {

	/**
	 * A fixed serialVersionUID keeps the stream class id the same while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String osName;
	private String osVersion;
	private String osArch;
	private String userName;
	private String userHome;
	private String userDir;
	private String fileSeparator;
	private String pathSeparator;

	/**
	 * Reads each key once. A key missing from props leaves its field null, and a null props throws
	 * NullPointerException on the first read.
	 */
	public SystemInfoImpl(Properties props) {
		osName = props.getProperty("os.name");
		osVersion = props.getProperty("os.version");
		osArch = props.getProperty("os.arch");
		userName = props.getProperty("user.name");
		userHome = props.getProperty("user.home");
		userDir = props.getProperty("user.dir");
		fileSeparator = props.getProperty("file.separator");
		pathSeparator = props.getProperty("path.separator");
	}

	public String getOSName() {
		return osName;
	}

	public String getOSVersion() {
		return osVersion;
	}

	public String getOSArch() {
		return osArch;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserHome() {
		return userHome;
	}

	public String getUserDir() {
		return userDir;
	}

	public String getFileSeparator() {
		return fileSeparator;
	}

	public String getPathSeparator() {
		return pathSeparator;
	}

	/**
	 * Lists only the OS and user fields, leaving out both separators; a null field prints as
	 * "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SystemInfo\n");
		sb.append(" osName = " + osName + "\n");
		sb.append(" osVersion = " + osVersion + "\n");
		sb.append(" osArch = " + osArch + "\n");
		sb.append(" userName = " + userName + "\n");
		sb.append(" userHome = " + userHome + "\n");
		sb.append(" userDir = " + userDir + "\n");
		return sb.toString();
	}
}
