package com.welnomex.command.runtime;

import java.io.Serializable;

/**
 * Details of the JRE the application server runs on.
 */
public interface JREInfo extends Serializable {

	public String getJavaVersion();
	public String getJavaVendor();
	public String getJavaHome();
	public String getJavaSecurity();
	public String getClassPath();
	public String getLibraryPath();
	/** @return initial heap size in bytes */
	public long getMinimumHeapSize();
	/** @return maximum heap size in bytes */
	public long getMaximumHeapSize();
}
