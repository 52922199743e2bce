package com.welnomex.command;

import com.welnomex.model.hexdump.HexDumpData;

/**
 * Hex dumps of z/OS storage. This build has no z/OS storage reader, so no
 * dump is available.
 */
public class HexDumpUtil {

	/**
	 * @return the hex dump, or null when none is available
	 */
	public static HexDumpData getHexDump() {
		return null;
	}
}
