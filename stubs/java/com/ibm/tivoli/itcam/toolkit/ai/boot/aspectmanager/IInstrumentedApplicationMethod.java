// Stand-in for the IBM toolkit's description of an instrumented method.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface IInstrumentedApplicationMethod {
	int getMethodId();

	String getMethodName();

	String getMethodSignature();
}
