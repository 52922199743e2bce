// Stand-in for the managing server kernel's ServiceAttribute: what a service is joined under. The service id
// is given when the attribute is made, and join answers it.
package com.welnomex.kernel.common;

import java.io.Serializable;
import java.rmi.server.UID;

public class ServiceAttribute implements Serializable {
	private String serviceID = new UID().toString();
	private String serviceName;
	private String componentID;
	private int port;
	private String host = System.getProperty("java.rmi.server.hostname", KernelServer.HOST);
	private String platform;

	public ServiceAttribute(String serviceName, String componentID) {
		this(serviceName, componentID, 0, null);
	}

	public ServiceAttribute(String serviceName, String componentID, int port) {
		this(serviceName, componentID, port, null);
	}

	public ServiceAttribute(String serviceName, String componentID, int port, String platform) {
		this.serviceName = serviceName;
		this.componentID = componentID;
		this.port = port;
		this.platform = platform;
	}

	public String getServiceID() {
		return serviceID;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getComponentID() {
		return componentID;
	}

	public int getPort() {
		return port;
	}

	public String getHost() {
		return host;
	}

	public String toString() {
		return serviceName + " " + componentID + " " + host + ":" + port + (platform == null ? "" : " " + platform) + " (" + serviceID + ")";
	}
}
