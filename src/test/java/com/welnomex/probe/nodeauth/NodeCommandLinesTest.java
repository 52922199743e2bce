/*
 * Runs the amcrypto main class and the TLS echo test as separate JVMs through CommandLine.run and
 * checks their printed output. The text that CommandLine.run returns ends in a tab and a number:
 * the cases expected to succeed end in 0 and the usage cases end in 1. The amcrypto test chains
 * its runs. It uses the key from -genkey to encrypt and then decrypt, and it decrypts the
 * encrypted property file it has just written. The TLS test keeps one server process alive while
 * two clients connect, one using the same keystore and one using an unrelated keystore.
 */
package com.welnomex.probe.nodeauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.tivoli.itcam.dc.CommandLine;

/** J18: the command lines of node security, amcrypto (AMCryptoManager) and the TLS echo test (AMSecureSocketFactory). */
public class NodeCommandLinesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The class name is passed where CommandLine expects a main class, after any -D options.
	 */
	private static final String CRYPTO = AMCryptoManager.class.getName();

	@Test
	public void amcryptoMakesKeysAndEncryptsValuesAndPropertyFiles() throws Exception {
		File dir = tmp.getRoot();
		// -genkey writes encodedkey.txt into the working folder, and also prints the key as its
		// last line before the trailing status.
		String out = CommandLine.run(dir, "", CRYPTO, "-genkey");
		String key = new String(Files.readAllBytes(new File(dir, "encodedkey.txt").toPath()));
		assertTrue(out, out.endsWith("\n" + key + "\n\t0"));
		// The key goes in as the am.encode.key system property; splitting on newlines leaves the
		// heading at index 0 and the ciphertext at index 1.
		String[] encrypted = CommandLine.run(dir, "", "-Dam.encode.key=" + key, CRYPTO, "-encrypt", "s3cret").split("\n");
		assertEquals("Your encrypted value is as follows:", encrypted[0]);
		assertEquals("Your decrypted value is as follows:\ns3cret\n\t0",
				CommandLine.run(dir, "", "-Dam.encode.key=" + key, CRYPTO, "-decrypt", encrypted[1]));

		// without am.encode.key, the default key
		FileWriter w = new FileWriter(new File(dir, "dc.props"));
		w.write("keystore.storepass=changeit\n");
		w.close();
		CommandLine.run(dir, "", CRYPTO, "-encyptPropertyFile", "dc.props");
		Properties enc = load(new File(dir, "dc.props.enc.props"));
		// The single input property comes out as exactly two entries, and neither entry keeps the
		// original name or value.
		assertEquals(2, enc.size());
		assertTrue(!enc.containsKey("keystore.storepass") && !enc.containsValue("changeit"));
		assertTrue(CommandLine.run(dir, "", CRYPTO, "-decryptPropertyFile", "dc.props.enc.props").endsWith("\t0"));
		// Decryption writes a further file whose name adds .des.props to the encrypted file's
		// name; the round trip must restore the plain value.
		assertEquals("changeit", load(new File(dir, "dc.props.enc.props.des.props")).getProperty("keystore.storepass"));
	}

	@Test
	public void amcryptoWithoutItsArgumentsPrintsTheUsage() throws Exception {
		// The same usage text is expected for no arguments, for an option missing its value, and
		// for an unknown option.
		String usage = "amcrypto.sh [-genkey] [-encrypt <input>] [-encyptPropertyFile < file>]\n\t1";
		assertEquals(usage, CommandLine.run(tmp.getRoot(), "", CRYPTO));
		assertEquals(usage, CommandLine.run(tmp.getRoot(), "", CRYPTO, "-encrypt"));
		assertEquals(usage, CommandLine.run(tmp.getRoot(), "", CRYPTO, "-sign", "x"));
	}

	@Test
	public void tlsEchoClientEndsCleanlyWithATrustedKeystoreAndWithAnExceptionWithAnother() throws Exception {
		File ks = NodeKeys.make(tmp.getRoot());
		CommandLine server = new CommandLine(tmp.getRoot(), echoTest(ks, "server"));
		try {
			BufferedReader said = new BufferedReader(new InputStreamReader(server.process.getInputStream()));
			// Blocks until the server prints its first line, so the client does not connect before
			// the server socket is ready.
			assertEquals("INFO: Secure Socket Factory successfully initialized", said.readLine());
			assertEquals("INFO: Secure Socket Factory successfully initialized\n\t0",
					CommandLine.run(tmp.getRoot(), "", echoTest(ks, "client")));
			// NodeKeys.make on a new folder creates a new key pair, so this client's certificate
			// is one the server does not trust.
			String untrusted = CommandLine.run(tmp.getRoot(), "", echoTest(NodeKeys.make(tmp.newFolder()), "client"));
			assertTrue(untrusted, untrusted.contains("java.security.AccessControlException: Error when verifying certificate"));
		} finally {
			// Ends the server in every case, so a failed assertion leaves no process behind.
			server.process.destroy();
		}
	}

	/**
	 * Builds the JVM arguments: the keystore location and both passwords as comm.keystore.*
	 * properties, a loopback bind address, then the main class and the side ("server" or "client")
	 * as its argument.
	 */
	private static String[] echoTest(File keystore, String side) {
		return new String[] {"-Dcomm.keystore.location=" + keystore, "-Dcomm.keystore.storepass=" + NodeKeys.PASS,
				"-Dcomm.keystore.keypass=" + NodeKeys.PASS, "-Dam.socket.bindip=127.0.0.1", AMSecureSocketFactory.class.getName(),
				side};
	}

	private static Properties load(File f) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}
}
