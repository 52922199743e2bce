// Stand-in for the IBM toolkit's turbo JCA listener: connector calls starting and ending.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface ITurboJCAEventListener extends ITurboEventListener {
	void jcaStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String jndiLookupString, String productName, String productVersion,
			String[] additionalContextParmNames, Object[] additionalContextParms);

	void jcaEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext,
			String jndiLookupString, String productName, String productVersion, int txnStatus,
			String[] additionalContextParmNames, Object[] additionalContextParms);
}
