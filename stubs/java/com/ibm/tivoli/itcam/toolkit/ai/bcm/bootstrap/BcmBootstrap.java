// Stand-in for the IBM toolkit's byte-code-modification bootstrap: only its runtime folder, which comes from the
// setting com.ibm.tivoli.itcam.toolkit.ai.runtimedir (by default ${am.home}/runtime).
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import java.io.File;

public class BcmBootstrap {
	private static final BcmBootstrap INSTANCE = new BcmBootstrap();

	private BcmBootstrap() {
	}

	public static BcmBootstrap getBcmBootstrap() {
		return INSTANCE;
	}

	public String getRuntimeDirectoryName() {
		return System.getProperty("com.ibm.tivoli.itcam.toolkit.ai.runtimedir",
				System.getProperty("am.home") + File.separator + "runtime");
	}
}
