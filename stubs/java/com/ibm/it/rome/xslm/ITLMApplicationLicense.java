// Stand-in for the ITLM toolkit's licence handle.
package com.ibm.it.rome.xslm;

public interface ITLMApplicationLicense {
	int getStatus();
}
