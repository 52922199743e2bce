package com.welnomex.command.runtime;

import java.io.Serializable;

/**
 * A transport (listening host and port) of the application server.
 */
public interface Transport extends Serializable {

	public String getHostname();
	public int getPort();
	/** @return 2001 HTTP, 2002 HTTPS */
	public int getProtocol();
}
