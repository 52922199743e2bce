// Stand-in for the IBM toolkit's turbo JMS listener: message sends and receives starting and ending.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface ITurboJMSEventListener extends ITurboEventListener {
	void jmsStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String queueName, String providerURL, String[] additionalContextParmNames,
			Object[] additionalContextParms);

	void jmsEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String queueName,
			String providerURL, int txnStatus, String[] additionalContextParmNames, Object[] additionalContextParms);
}
