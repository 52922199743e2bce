package com.welnomex.model.wlm;

import java.io.Serializable;

/**
 * One period of a z/OS WLM service class.
 * Only z/OS has it; this build has no reader, so none is produced here.
 */
public class ServiceClassPeriodInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
