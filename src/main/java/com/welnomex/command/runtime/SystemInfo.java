package com.welnomex.command.runtime;

import java.io.Serializable;

/**
 * Operating system and user details of the application server's JVM.
 */
public interface SystemInfo extends Serializable {

	public String getOSName();
	public String getOSVersion();
	public String getOSArch();
	public String getUserName();
	public String getUserHome();
	public String getUserDir();
	public String getFileSeparator();
	public String getPathSeparator();
}
