// Stand-in for the IBM toolkit's ARM 4 event interface: the ARM transaction events an ARM listener receives.
package com.ibm.tivoli.itcam.toolkit.arm.common;

public interface Arm4EventInterface {
	void armApplicationCreationEvent(String appDefinitionName, String appGroupName, String applicationInstanceName,
			String[] identityNames, String[] identityValues, String[] contextNames, String[] contextValues);

	void armStartEvent(String appDefinitionName, String txnDefinitionName, String txnContext, String[] identityNames,
			String[] identityValues, String[] contextNames, String[] contextValues, String[] metricNames,
			Object[] metricValues);

	void armStopEvent(String appDefinitionName, String txnDefinitionName, String txnContext, String[] identityNames,
			String[] identityValues, String[] contextNames, String[] contextValues, String[] metricNames,
			Object[] metricValues, int status, String diagnosticDetail);
}
