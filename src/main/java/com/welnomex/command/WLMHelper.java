package com.welnomex.command;

import com.welnomex.model.wlm.EnclaveList;
import com.welnomex.model.wlm.ServiceClassInfo;
import com.welnomex.model.wlm.ServiceClassPeriodInfo;

/**
 * Queries of the z/OS Workload Manager (WLM). This build has no WLM interface,
 * so every query answers null (not available).
 */
public class WLMHelper {

	public static ServiceClassInfo getServiceClassInfo(String serviceClass) {
		return null;
	}

	public static ServiceClassPeriodInfo getServiceClassPeriodInfo(int periodNum, String serviceClass) {
		return null;
	}

	public static EnclaveList getEnclaveList() {
		return null;
	}
}
