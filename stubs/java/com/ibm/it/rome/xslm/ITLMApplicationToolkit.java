// Stand-in for the IBM License Metric Tool (ITLM) application toolkit. No licence server can be had here,
// so every licence request is refused.
package com.ibm.it.rome.xslm;

import com.ibm.it.rome.xslm.Exceptions.ITLMException;

public class ITLMApplicationToolkit {
	private ITLMApplicationToolkit() {
	}

	public static ITLMApplicationToolkit getInstance(String traceFile, String msgFile, int versionId) {
		return new ITLMApplicationToolkit();
	}

	public ITLMApplicationLicense requestBasicLicense(byte[] publisherUuid, byte[] productId, byte[] versionId,
			byte[] featureId, Object extra) throws ITLMException {
		throw new ITLMException("ITLM server not available");
	}
}
