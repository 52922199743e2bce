package com.welnomex.probe.nodeauth;

import static org.junit.Assert.assertEquals;

import com.welnomex.probe.CynServerSocketFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J18: the managing server logs in to the DC with its certificate and a signature over its uid. */
public class ProbeControllerLoginTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** Stands for the exported ProbeController. */
	public interface Echo extends Remote {
		String echo(String s) throws RemoteException;
	}

	static class EchoImpl implements Echo {
		public String echo(String s) {
			return "dc:" + s;
		}
	}

	/** Stubs connect to 127.0.0.1 whatever host RMI put in them. */
	static class Loopback implements RMIClientSocketFactory, Serializable {
		public Socket createSocket(String host, int port) throws IOException {
			return new Socket("127.0.0.1", port);
		}
	}

	private static KeyStore keys;
	private static EchoImpl controller = new EchoImpl();
	private static ProbeControllerLogin login;
	private static LoginStubIntf stub;

	@BeforeClass
	public static void exportLogin() throws Exception {
		File ks = NodeKeys.make(tmp.getRoot());
		keys = NodeKeys.load(ks);
		String[] props = {"am.socket.bindip", "127.0.0.1", "nodeauth.ip", "127.0.0.1", "keystore.location", ks.getPath(),
				"keystore.storepass", NodeKeys.PASS, "keystore.keypass", NodeKeys.PASS,
				"certificate.path", new File(tmp.getRoot(), "dctomgmt.cer").getPath()};
		for (int i = 0; i < props.length; i += 2)
			System.setProperty(props[i], props[i + 1]);
		try {
			CynServerSocketFactory fac = new CynServerSocketFactory(1111);
			UnicastRemoteObject.exportObject(controller, 0, new Loopback(), fac);
			login = new ProbeControllerLogin(controller, 0);
			stub = (LoginStubIntf) UnicastRemoteObject.exportObject(login, 0, new Loopback(), fac);
		} finally {
			for (int i = 0; i < props.length; i += 2)
				System.clearProperty(props[i]);
		}
	}

	@AfterClass
	public static void unexport() throws Exception {
		UnicastRemoteObject.unexportObject(login, true);
		UnicastRemoteObject.unexportObject(controller, true);
	}

	@Test
	public void signedLoginHandsOutTheController() throws Exception {
		MarshalledObject mo = stub.login(NodeKeys.cert(keys), NodeKeys.sign(keys, "mgmt"), "mgmt", null, "127.0.0.1");
		assertEquals("dc:hi", ((Echo) mo.get()).echo("hi"));
	}

	@Test(expected = RemoteException.class)
	public void wrongSignatureIsRefused() throws Exception {
		stub.login(NodeKeys.cert(keys), NodeKeys.sign(keys, "someoneelse"), "mgmt", null, "127.0.0.1");
	}
}
