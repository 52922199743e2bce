package com.welnomex.probe;

import java.io.Serializable;

/**
 * Lease extension data handed to the kernel when the probe controller joins it.
 */
public class ControllerAVMData implements Serializable {

	/**
	 * Fixed, so the serialized form does not depend on compiler-derived ids.
	 */
	private static final long serialVersionUID = 1L;

	public ControllerAVMData() {
	}
}
