// Stand-in for the IBM toolkit's MBean manager: the MBeanServer is the JVM's platform MBeanServer.
package com.ibm.tivoli.itcam.toolkit.ai.management;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

public class MBeanManager {
	private static final MBeanManager INSTANCE = new MBeanManager();

	private MBeanManager() {
	}

	public static MBeanManager getInstance() {
		return INSTANCE;
	}

	public MBeanServer getMBeanServer() {
		return ManagementFactory.getPlatformMBeanServer();
	}
}
