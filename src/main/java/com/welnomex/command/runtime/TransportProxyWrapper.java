package com.welnomex.command.runtime;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * A proxy wrapper for the Transport.
 * <p>
 * Copies the values of any object exposing the Transport getters, looked up by reflection,
 * so that an instance loaded by a different class loader can be used through this interface.
 * </p>
 */
public class TransportProxyWrapper implements Transport {

	private static final long serialVersionUID = 1L;

	private String hostname;
	private int port;
	private int protocol;

	public TransportProxyWrapper(Object transportDelegate) {
		if (transportDelegate != null) {
			try {
				Class clazz = transportDelegate.getClass();
				Method meth_getHostname = clazz.getMethod("getHostname", (Class[])null);
				Method meth_getPort = clazz.getMethod("getPort", (Class[])null);
				Method meth_getProtocol = clazz.getMethod("getProtocol", (Class[])null);

				hostname = (String)meth_getHostname.invoke(transportDelegate, (Object[])null);
				port = ((Integer)meth_getPort.invoke(transportDelegate, (Object[])null)).intValue();
				protocol = ((Integer)meth_getProtocol.invoke(transportDelegate, (Object[])null)).intValue();
			} catch (RuntimeException ex) {
				throw ex;
			} catch (Exception ex) {
				// Checked reflection exceptions are rethrown unchecked.
				throw new UndeclaredThrowableException(ex, "Undeclared check exception");
			}
		}
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public int getProtocol() {
		return protocol;
	}
}
