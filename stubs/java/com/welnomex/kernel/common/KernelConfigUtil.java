// Stand-in for the managing server kernel's KernelConfigUtil: the kernel's constants, here the platform name
// it gives WebLogic servers.
package com.welnomex.kernel.common;

import java.util.HashMap;

public class KernelConfigUtil {
	public static HashMap getKernelConstants() {
		HashMap constants = new HashMap();
		constants.put("SERVER_WL", "WebLogic");
		return constants;
	}
}
