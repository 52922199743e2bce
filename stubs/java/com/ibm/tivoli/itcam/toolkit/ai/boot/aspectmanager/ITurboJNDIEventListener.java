// Stand-in for the IBM toolkit's turbo JNDI listener: lookups starting and ending.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface ITurboJNDIEventListener extends ITurboEventListener {
	void jndiStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String lookupString, String lurl, String[] additionalContextParmNames,
			Object[] additionalContextParms);

	void jndiEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String lookupString,
			String lurl, Object returnObject, int txnStatus, String[] additionalContextParmNames,
			Object[] additionalContextParms);
}
