// Stand-in for the IBM toolkit's aspect manager boot part, which server-side code reaches first. It hands on to the
// aspect manager, so that the turbo listeners registered here and there are kept in one registry.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;

public class AspectManagerBoot {
	private static final AspectManagerBoot INSTANCE = new AspectManagerBoot();

	private AspectManagerBoot() {
	}

	public static AspectManagerBoot getInstance() {
		return INSTANCE;
	}

	public boolean turboModeEnabled() {
		return AspectManager.getInstance().turboModeEnabled();
	}

	public void registerTurboListener(ITurboEventListener listener) {
		AspectManager.getInstance().registerTurboListener(listener);
	}

	public void deregisterTurboListener(ITurboEventListener listener) {
		AspectManager.getInstance().deregisterTurboListener(listener);
	}
}
