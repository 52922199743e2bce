// Stand-in for the IBM toolkit's description of an application class it instrumented.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import java.util.List;

public interface IInstrumentedApplicationClass {
	String getClassName();

	int getClassId();

	// of IInstrumentedApplicationMethod
	List getMethods();

	Class getReferencedClass();
}
