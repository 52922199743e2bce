package com.welnomex.model.wlm;

import java.io.Serializable;

/**
 * A z/OS WLM service class.
 * Only z/OS has it; this build has no reader, so none is produced here.
 */
public class ServiceClassInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
