package com.welnomex.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnomex.probe.nodeauth.AMSecureSocketFactory;
import com.welnomex.probe.nodeauth.NodeKeys;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.server.RMIServerSocketFactory;
import java.util.concurrent.FutureTask;

import javax.net.SocketFactory;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J18: the DC's server sockets on 127.0.0.1, plain (CynServerSocket/CynSocket) and over TLS. */
public class CynServerSocketFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void plainSocketsCarryBytesBothWays() throws Exception {
		System.setProperty("am.socket.bindip", "127.0.0.1");
		CynServerSocketFactory fac;
		try {
			fac = new CynServerSocketFactory(1111);
		} finally {
			System.clearProperty("am.socket.bindip");
		}
		try (ServerSocket ss = fac.createServerSocket(0)) {
			assertTrue(ss instanceof CynServerSocket);
			assertTrue(roundTrip(ss, new CynSocket("127.0.0.1", ss.getLocalPort())) instanceof CynSocket);
		}
	}

	@Test
	public void sslSocketsCarryBytesBothWays() throws Exception {
		File ks = NodeKeys.make(tmp.getRoot());
		String[] props = {"comm.use.ssl.dc", "true", "am.socket.bindip", "127.0.0.1", "comm.keystore.location", ks.getPath(),
				"comm.keystore.storepass", NodeKeys.PASS, "comm.keystore.keypass", NodeKeys.PASS};
		// AMSecureSocketFactory is a singleton that reads the keystore once: this case gets its own copy of the classes
		ClassLoader own = new URLClassLoader(new URL[] {CynServerSocketFactory.class.getProtectionDomain().getCodeSource().getLocation()},
				ClassLoader.getPlatformClassLoader());
		ServerSocket ss;
		SocketFactory client;
		for (int i = 0; i < props.length; i += 2)
			System.setProperty(props[i], props[i + 1]);
		try {
			ss = ((RMIServerSocketFactory) own.loadClass(CynServerSocketFactory.class.getName()).getConstructor(int.class)
					.newInstance(1111)).createServerSocket(0);
			Object ams = own.loadClass(AMSecureSocketFactory.class.getName()).getMethod("getInstance").invoke(null);
			client = (SocketFactory) ams.getClass().getMethod("getClientSocketFactory").invoke(ams);
		} finally {
			for (int i = 0; i < props.length; i += 2)
				System.clearProperty(props[i]);
		}
		try (ServerSocket s = ss) {
			assertTrue(s instanceof SSLServerSocket);
			assertTrue(roundTrip(s, client.createSocket("127.0.0.1", s.getLocalPort())) instanceof SSLSocket);
		}
	}

	/** The server side adds one to the client's byte; returns the accepted socket. */
	private static Socket roundTrip(ServerSocket ss, Socket client) throws Exception {
		FutureTask<Socket> server = new FutureTask<Socket>(() -> {
			Socket s = ss.accept();
			s.getOutputStream().write(s.getInputStream().read() + 1);
			s.getOutputStream().flush();
			return s;
		});
		new Thread(server).start();
		try (Socket c = client) {
			c.getOutputStream().write(41);
			c.getOutputStream().flush();
			assertEquals(42, c.getInputStream().read());
			Socket accepted = server.get();
			accepted.close();
			return accepted;
		}
	}
}
