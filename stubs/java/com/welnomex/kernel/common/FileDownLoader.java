// Stand-in for the managing server kernel's FileDownLoader: classes of kernel services are fetched from the
// kernel's codebase (setting kernel.codebase) when one is set.
package com.welnomex.kernel.common;

public class FileDownLoader {
	public static boolean useFileDownLoader() {
		return System.getProperty("kernel.codebase") != null;
	}
}
