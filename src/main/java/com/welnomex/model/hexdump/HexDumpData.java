package com.welnomex.model.hexdump;

import java.io.Serializable;

/**
 * A hex dump of z/OS storage.
 * Only z/OS has it; this build has no reader, so none is produced here.
 */
public class HexDumpData implements Serializable {

	private static final long serialVersionUID = 1L;
}
