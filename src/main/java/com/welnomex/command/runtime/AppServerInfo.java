/*
 * Declares the product, deployment and component counts of the application server.
 */
package com.welnomex.command.runtime;

import java.io.Serializable;

/**
 * Product and deployment details of the application server.
 */
public interface AppServerInfo extends Serializable {

	public String getProductName();
	public String getProductVersion();
	public String getProductEdition();
	public String getStartupDirectory();
	/**
	 * Transport protocol codes are 2001 for HTTP and 2002 for HTTPS.
	 */
	public Transport[] getTransports();
	public int getNumberOfEARs();
	public int getNumberOfServlets();
	public int getNumberOfEJBs();
	public int getNumberOfConnectionPools();
}
