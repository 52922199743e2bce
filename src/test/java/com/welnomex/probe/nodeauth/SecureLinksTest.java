/*
 * Starts one collector in-process with security and TLS turned on, then tests the managing-server
 * login against it. The class setup generates a keystore, sets the system properties that the
 * collector reads, and waits for PPEPROBE; every test then shares that collector and the keys
 * field. Looking up the controller returns a login stub rather than the controller itself. Each
 * login test gives the stub a certificate, a signature over a uid, and the uid, and expects either
 * a RemoteException or a handle whose get() returns the controller.
 */
package com.welnomex.probe.nodeauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.KeyStore;

import javax.net.ssl.SSLSocket;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.tivoli.itcam.dc.CollectorProcess;
import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.ServiceProxyList;
import com.welnomex.command.cai;
import com.welnomex.probe.ProbeControllerIntf;
import com.welnomex.probe.ProbeSystem;

/** J18: a collector started with comm.use.ssl.dc=true and security.enabled=true; the managing server logs in over TLS. */
public class SecureLinksTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds the keystore that the collector trusts; the tests sign with it to log in as the known
	 * managing server.
	 */
	private static KeyStore keys;

	@BeforeClass
	public static void startSecureCollector() throws Exception {
		File ks = NodeKeys.make(tmp.getRoot());
		keys = NodeKeys.load(ks);
		// The store passwords are given encrypted with amcrypto's default key, while the key
		// passwords stay plain.
		String encrypted = AMCryptoManager.getInstance().encrypt(NodeKeys.PASS); // amcrypto's default key
		String[] props = {"security.enabled", "true", "comm.use.ssl.dc", "true", "nodeauth.ip", "127.0.0.1",
				"keystore.location", ks.getPath(), "keystore.storepass", encrypted, "keystore.keypass", NodeKeys.PASS,
				"comm.keystore.location", ks.getPath(), "comm.keystore.storepass", encrypted,
				"comm.keystore.keypass", NodeKeys.PASS, "certificate.path", new File(tmp.getRoot(), "dctomgmt.cer").getPath()};
		// props is a flat list of name and value pairs, so its length must be even.
		for (int i = 0; i < props.length; i += 2)
			System.setProperty(props[i], props[i + 1]);
		// Every property above must be set before this call, because the collector reads them as
		// it starts.
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
	}

	@Test
	public void loginStubAdmitsOnlyTheKnownManagingServer() throws Exception {
		Object joined = CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType());
		// Under security the lookup name resolves to the login stub, not to the controller; the
		// stub's string form shows the socket factory it uses.
		assertFalse(joined instanceof ProbeControllerIntf);
		assertTrue(String.valueOf(joined).contains("com.welnomex.probe.CynClientSocketFactory"));
		LoginStubIntf login = (LoginStubIntf) joined;
		KeyStore stranger = NodeKeys.load(NodeKeys.make(tmp.newFolder()));
		try {
			// The stranger's certificate and signature agree with each other, yet the login is
			// refused because the collector does not hold that certificate.
			login.login(NodeKeys.cert(stranger), NodeKeys.sign(stranger, "mgmt"), "mgmt", null, "127.0.0.1");
			fail("a certificate the collector does not hold was let in");
		} catch (RemoteException expected) {
		}
		try {
			// The certificate is the trusted one, but the signature covers a different uid than
			// the one passed, so the login is refused.
			login.login(NodeKeys.cert(keys), NodeKeys.sign(keys, "someoneelse"), "mgmt", null, "127.0.0.1");
			fail("a signature over another uid was let in");
		} catch (RemoteException expected) {
		}
		ProbeControllerIntf controller = (ProbeControllerIntf) login
				.login(NodeKeys.cert(keys), NodeKeys.sign(keys, "mgmt"), "mgmt", null, "127.0.0.1").get();
		assertEquals("Probe Controller", controller.ping());
		assertNotNull(((cai) CollectorRun.lookup("PPEPROBE")).ping());
	}

	@Test
	public void aNonDistributedManagingServerIsAdmittedOnlyWithItsSignature() throws Exception {
		LoginStubIntf login = (LoginStubIntf) CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType());
		try {
			login.login(NodeKeys.cert(keys), NodeKeys.sign(keys, "someoneelse"), "mgmt", "NonDistMS", "127.0.0.1");
			fail("a signature over another uid was let in");
		} catch (RemoteException expected) {
		}
		// With the NonDistMS argument the login still checks the signature: the wrong signature
		// fails above and the right one succeeds here.
		Object controller = login.login(NodeKeys.cert(keys), NodeKeys.sign(keys, "mgmt"), "mgmt", "NonDistMS", "127.0.0.1").get();
		assertEquals("Probe Controller", ((ProbeControllerIntf) controller).ping());
	}

	/** Without certificate.path the login reads the client certificates in am.home. */
	@Test
	public void withoutACertificatePathTheCertificatesInTheHomeAreRead() throws Exception {
		// instance_ is the helper's static field. The test saves it, sets it to null so that the
		// login below is not served by the helper made at start-up, and restores it in finally
		// together with certificate.path.
		Field instance = ServerLoginHelper.class.getDeclaredField("instance_");
		instance.setAccessible(true);
		Object started = instance.get(null);
		String path = System.clearProperty("certificate.path");
		// Copies the certificate into am.home, where the login has to find it once
		// certificate.path is cleared.
		Files.copy(new File(path).toPath(), new File(System.getProperty("am.home"), "dctomgmt.cer").toPath());
		instance.set(null, null);
		try {
			Remote delegate = (Remote) CollectorRun.lookup("PPEPROBE");
			LoginStubIntf login = new ProbeControllerLogin(delegate, 0);
			assertNotNull(login.login(NodeKeys.cert(keys), NodeKeys.sign(keys, "mgmt"), "mgmt", null, "127.0.0.1").get());
		} finally {
			instance.set(null, started);
			System.setProperty("certificate.path", path);
		}
	}

	@Test
	public void controllerAndAgentPortsSpeakTls() throws Exception {
		// Both the controller port and the command agent port are checked by completing a
		// handshake with the collector's client socket factory.
		int[] ports = {ProbeSystem.getProbeControllerPort(), ProbeSystem.getCommandAgentPort()};
		for (int i = 0; i < ports.length; i++) {
			try (SSLSocket s = (SSLSocket) AMSecureSocketFactory.getInstance().getClientSocketFactory().createSocket("127.0.0.1", ports[i])) {
				s.startHandshake();
				assertTrue(s.getSession().getProtocol().startsWith("TLS"));
			}
		}
	}

	@Test
	public void controllerWhoseLoginStubFailsIsNotAnnounced() throws Exception {
		// a second collector with security enabled and no keystore settings: its login stub cannot be made
		File log = new File(CollectorRun.home, "collector.log");
		// Starts a second collector process with security on and no keystore settings.
		Process second = CollectorProcess.start("-Dsecurity.enabled=true");
		try {
			String text = "";
			// Polls the log every 100 ms, up to 600 times, until either message ID appears.
			for (int i = 0; i < 600 && !text.contains("CYND4002I") && !text.contains("CYND4003E"); i++) {
				Thread.sleep(100);
				text = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
			}
			assertTrue(text, text.contains("CYND4028E"));
			ServiceProxyList joined = new LookupAgent().getAllProxies(CollectorProcess.CONTROLLER);
			// No controller proxy of any kind may be a ProbeControllerIntf; this also holds for
			// the first collector, which publishes its login stub in that place.
			for (joined.first(); joined.hasNext();)
				assertFalse(joined.next().getService() instanceof ProbeControllerIntf);
		} finally {
			second.destroy();
			// Waits for the process to exit, so that it is gone before the next test runs.
			second.waitFor();
		}
	}
}
