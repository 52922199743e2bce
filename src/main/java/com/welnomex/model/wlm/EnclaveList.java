package com.welnomex.model.wlm;

import java.io.Serializable;

/**
 * The z/OS WLM enclaves of the application server.
 * Only z/OS has it; this build has no reader, so none is produced here.
 */
public class EnclaveList implements Serializable {

	private static final long serialVersionUID = 1L;
}
