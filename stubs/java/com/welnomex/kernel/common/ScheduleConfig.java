// Stand-in for the managing server's ScheduleConfig: a schedule (monitoring-level changes, or one heap dump)
// and its properties.
package com.welnomex.kernel.common;

import java.io.Serializable;
import java.util.Properties;

public class ScheduleConfig implements Serializable {
	private String scheduleID;
	private Properties detail;

	public ScheduleConfig(String scheduleID, Properties detail) {
		this.scheduleID = scheduleID;
		this.detail = detail;
	}

	public String getScheduleID() {
		return scheduleID;
	}

	public Properties getDetail() {
		return detail;
	}
}
