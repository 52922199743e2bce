// Stand-in for the IBM toolkit's turbo JDBC listener: SQL calls starting and ending.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface ITurboJDBCEventListener extends ITurboEventListener {
	void jdbcStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String className,
			String methodName, String dataSourceName, String sqlText, String[] additionalContextParmNames,
			Object[] additionalContextParms);

	void jdbcEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext, String dataSourceName,
			String sqlText, int txnStatus, String[] additionalContextParmNames, Object[] additionalContextParms);
}
