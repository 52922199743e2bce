// Stand-in for the IBM toolkit's TivoliCommonDir: the Tivoli common log directory, from the setting
// tivoli.common.dir, else the temporary directory.
package com.ibm.tivoli.itcam.toolkit.util.logging;

public class TivoliCommonDir {
	public static String getCurrent() {
		return System.getProperty("tivoli.common.dir", System.getProperty("java.io.tmpdir"));
	}
}
