// Stand-in for the managing server's ScheduleConfigList: schedules walked with first/hasNext/next.
package com.welnomex.kernel.common;

import java.util.Vector;

public class ScheduleConfigList {
	private Vector configs;
	private int next;

	ScheduleConfigList(Vector configs) {
		this.configs = configs;
	}

	public void first() {
		next = 0;
	}

	public boolean hasNext() {
		return next < configs.size();
	}

	public ScheduleConfig next() {
		return (ScheduleConfig) configs.get(next++);
	}
}
