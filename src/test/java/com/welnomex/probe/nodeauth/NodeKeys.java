package com.welnomex.probe.nodeauth;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Makes a DC keystore with the JDK's keytool: key entry mgmttodc (CN=mgmt), its certificate exported as dctomgmt.cer. */
public class NodeKeys {
	public static final String PASS = "changeit";

	public static File make(File dir) throws Exception {
		File ks = new File(dir, "dc.jks");
		keytool("-genkeypair", "-alias", "mgmttodc", "-keyalg", "RSA", "-dname", "CN=mgmt", "-storetype", "JKS",
				"-keystore", ks.getPath(), "-storepass", PASS, "-keypass", PASS);
		keytool("-exportcert", "-alias", "mgmttodc", "-file", new File(dir, "dctomgmt.cer").getPath(),
				"-keystore", ks.getPath(), "-storepass", PASS);
		return ks;
	}

	private static void keytool(String... args) throws Exception {
		List cmd = new ArrayList(Arrays.asList(args));
		cmd.add(0, new File(System.getProperty("java.home"), "bin/keytool").getPath());
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IOException("keytool " + args[0] + ": " + out);
	}
}
