// Stand-in for the IBM toolkit's turbo servlet listener: servlet requests entering and leaving the server.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface ITurboServletEventListener extends ITurboEventListener {
	void servletStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String URL, String URI, String queryString, Object req,
			String[] additionalContextParmNames, Object[] additionalContextParms);

	void servletStopEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String URL, String URI, String queryString, int txnStatus,
			String[] additionalContextParmNames, Object[] additionalContextParms);
}
