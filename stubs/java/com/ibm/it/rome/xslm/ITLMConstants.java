// Stand-in for the ITLM toolkit's constants: the publisher id (16 bytes).
package com.ibm.it.rome.xslm;

public interface ITLMConstants {
	byte[] IBM_PUBLISHER_UUID = new byte[16];
}
