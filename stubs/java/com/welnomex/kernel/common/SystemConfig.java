// Stand-in for the managing server's SystemConfig: the system-wide settings (default monitoring level,
// sampling rates).
package com.welnomex.kernel.common;

import java.io.Serializable;
import java.util.Properties;

public class SystemConfig implements Serializable {
	private Properties detail;

	public SystemConfig(Properties detail) {
		this.detail = detail;
	}

	public Properties getDetail() {
		return detail;
	}
}
