package com.welnomex.probe;

import com.welnomex.probe.nodeauth.AMSecureSocketFactory;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * The client twin of <code>CynServerSocketFactory</code>: travels with the exported
 * stubs and makes the callers' sockets, an SSL socket when SSL is enabled
 * (comm.use.ssl.dc=true where the factory was made), otherwise a
 * <code>CynSocket</code> with the factory's read timeout.
 */
public class CynClientSocketFactory implements RMIClientSocketFactory, Serializable {

	private static final long serialVersionUID = 1L;

	private static final String USE_SSL_PROP = "comm.use.ssl.dc";

	/**
	 * Keep track of the factory's hashCode.
	 */
	private final int hashCode_;

	private final boolean useSSL_;

	/**
	 * Read timeout of the sockets in milliseconds; 0 waits for ever.
	 */
	private int timeOut_;

	/**
	 * @param code the hashCode of the factory, the same for the stubs of one exporter
	 * @param timeOut read timeout of the sockets in milliseconds
	 */
	public CynClientSocketFactory(int code, int timeOut) {
		hashCode_ = code;
		timeOut_ = timeOut;
		String useSSL = System.getProperty(USE_SSL_PROP);
		useSSL_ = (useSSL != null) && useSSL.equalsIgnoreCase("true");
	}

	public void setTimeOut(int timeOut) {
		timeOut_ = timeOut;
	}

	public Socket createSocket(String host, int port) throws IOException {
		if (useSSL_) {
			Socket sock = AMSecureSocketFactory.getInstance().getClientSocketFactory().createSocket(host, port);
			sock.setSoTimeout(timeOut_);
			return sock;
		}
		CynSocket sock = new CynSocket(host, port);
		sock.setCynSoTimeout(timeOut_);
		return sock;
	}

	public int hashCode() {
		return hashCode_;
	}

	public boolean equals(Object obj) {
		if (obj instanceof CynClientSocketFactory) {
			return this.hashCode_ == ((CynClientSocketFactory) obj).hashCode_;
		}
		return false;
	}
}
