// Stand-in for the managing server kernel's KernelException: a kernel request (join, lookup, configuration)
// that failed.
package com.welnomex.kernel.common;

public class KernelException extends Exception {
	public KernelException(String message, Throwable cause) {
		super(message, cause);
	}
}
