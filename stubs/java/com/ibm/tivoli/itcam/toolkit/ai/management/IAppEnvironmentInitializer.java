// Stand-in for the IBM toolkit's application environment initializer: what the server's bootstrap toolkit
// constructs and drives (initialize, start, stop) for each component it brings up.
package com.ibm.tivoli.itcam.toolkit.ai.management;

import java.util.HashMap;

public interface IAppEnvironmentInitializer {
	void initialize(HashMap args);

	boolean start();

	boolean stop();
}
