// Stand-in for the IBM toolkit's aspect manager interface: the registration and enablement calls the collector makes.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.arm.common.Arm4EventInterface;

public interface IAspectManager {
	boolean defineNewArmListener(Arm4EventInterface listener);

	boolean removeArmListener(Arm4EventInterface listener);

	boolean isRegisteredArmListener(Arm4EventInterface listener);

	boolean turboModeEnabled();

	void registerTurboListener(ITurboEventListener listener);

	void deregisterTurboListener(ITurboEventListener listener);

	void enableEntryExitTrace(int listenerId);

	void disableEntryExitTrace(int listenerId);

	void enableLockTrace(int listenerId);

	void disableLockTrace(int listenerId);

	boolean isAspectRegisteredInFamily(String family);

	EntryExitInstrumentationManager getEntryExitManager();

	void startReconfiguration(ITransactionListener listener);

	void reconfigurationFinished(ITransactionListener listener);

	void enableForFamily(boolean enable, String family, int listenerId);

	// edgeOrNested: 1 = edge requests, 2 = nested requests, 3 = both
	void enableForFamily(boolean enable, String family, int listenerId, byte edgeOrNested);
}
