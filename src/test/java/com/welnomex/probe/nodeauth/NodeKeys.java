/*
 * Creates test keystores by running the JDK's own keytool, loads them back as JKS, and signs uids
 * with the stored private key. make must come first: load, cert and sign all expect the alias and
 * password that make used. Each call to make generates a new key pair, so keystores in different
 * folders never trust one another.
 */
package com.welnomex.probe.nodeauth;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Makes a DC keystore with the JDK's keytool: key entry mgmttodc (CN=mgmt), its certificate exported as dctomgmt.cer. */
public class NodeKeys {
	/**
	 * Serves as both the store password and the key password for every keystore made here.
	 */
	public static final String PASS = "changeit";

	public static File make(File dir) throws Exception {
		File ks = new File(dir, "dc.jks");
		// keytool refuses an alias that already exists, so make needs a folder without dc.jks;
		// this is why the tests pass it a new folder each time.
		keytool("-genkeypair", "-alias", "mgmttodc", "-keyalg", "RSA", "-dname", "CN=mgmt", "-storetype", "JKS",
				"-keystore", ks.getPath(), "-storepass", PASS, "-keypass", PASS);
		keytool("-exportcert", "-alias", "mgmttodc", "-file", new File(dir, "dctomgmt.cer").getPath(),
				"-keystore", ks.getPath(), "-storepass", PASS);
		return ks;
	}

	public static KeyStore load(File ks) throws Exception {
		KeyStore keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(ks)) {
			keys.load(in, PASS.toCharArray());
		}
		return keys;
	}

	public static X509Certificate cert(KeyStore keys) throws Exception {
		return (X509Certificate) keys.getCertificate("mgmttodc");
	}

	/** MD5withRSA over the uid with the managing server's key. */
	public static byte[] sign(KeyStore keys, String uid) throws Exception {
		Signature sig = Signature.getInstance("MD5withRSA");
		sig.initSign((PrivateKey) keys.getKey("mgmttodc", PASS.toCharArray()));
		// getBytes uses the platform's default charset, so the verifying side has to hash the same
		// bytes.
		sig.update(uid.getBytes());
		return sig.sign();
	}

	private static void keytool(String... args) throws Exception {
		List cmd = new ArrayList(Arrays.asList(args));
		// The keytool comes from the running JVM's java.home, so it writes a keystore this JVM can
		// read.
		cmd.add(0, new File(System.getProperty("java.home"), "bin/keytool").getPath());
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Reading the merged output to its end before waitFor keeps a full pipe from stalling
		// keytool. The output is also kept for the error message.
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IOException("keytool " + args[0] + ": " + out);
	}
}
