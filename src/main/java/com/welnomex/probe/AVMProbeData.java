package com.welnomex.probe;

import java.io.Serializable;

/**
 * Lease extension data handed to the kernel when the probe (command agent) joins it.
 */
public class AVMProbeData implements Serializable {

	private static final long serialVersionUID = 1L;

	public AVMProbeData() {
	}
}
