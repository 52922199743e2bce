// Stand-in for the IBM toolkit's turbo HTTP session listener: sessions created and invalidated.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface ITurboHTTPSessionEventListener {
	void httpSessionCreated(Object session, String className, String[] additionalContextParmNames,
			Object[] additionalContextParms);

	void httpSessionInvalidated(Object session, String className, String[] additionalContextParmNames,
			Object[] additionalContextParms);
}
