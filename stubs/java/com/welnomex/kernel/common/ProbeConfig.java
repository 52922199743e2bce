// Stand-in for the managing server's ProbeConfig: a data collector's configuration (its properties, the id of
// the configuration and of the monitoring schedule it follows).
package com.welnomex.kernel.common;

import java.io.Serializable;
import java.util.Properties;

public class ProbeConfig implements Serializable {
	private String configID;
	private String scheduleID;
	private Properties detail;

	public ProbeConfig(String configID, String scheduleID, Properties detail) {
		this.configID = configID;
		this.scheduleID = scheduleID;
		this.detail = detail;
	}

	public String getConfigID() {
		return configID;
	}

	public String getScheduleID() {
		return scheduleID;
	}

	public Properties getDetail() {
		return detail;
	}
}
