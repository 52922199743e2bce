// Stand-in for the IBM toolkit's turbo EJB listener: EJB business methods starting and ending.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface ITurboEJBEventListener extends ITurboEventListener {
	void ejbMethodStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext,
			String className, String methodName, String ejbKey, String[] additionalContextParmNames,
			Object[] additionalContextParms);

	void ejbMethodStopEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext,
			String className, String methodName, String ejbKey, int txnStatus, String[] additionalContextParmNames,
			Object[] additionalContextParms);
}
