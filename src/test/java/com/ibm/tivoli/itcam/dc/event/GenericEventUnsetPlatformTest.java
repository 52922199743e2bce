/*
 * Checks that generic events still work when the host settings come from the Linux properties file
 * as system properties but appserver.platform is unset.
 */
package com.ibm.tivoli.itcam.dc.event;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

import com.ibm.tivoli.itcam.dc.Arm;
import com.ibm.tivoli.itcam.dc.CollectorRun;

/** J14: a host that sets no appserver.platform (its settings on the command line) still gets generic events. */
public class GenericEventUnsetPlatformTest {
	@Test
	public void genericEventsWithoutAPlatform() throws Exception {
		CollectorRun.startKernel("ENABLED=1\n");
		Properties settings = new Properties();
		settings.load(new FileInputStream("src/main/runtime/dc_config_linux.properties"));
		// Loads all the Linux settings and then clears only the platform one. start() runs after
		// this, so the collector starts without it.
		System.getProperties().putAll(settings);
		System.clearProperty("appserver.platform");
		GenericEventTest.start();
		Arm.fire((short) 15, "CUSTOM", null, "order", GenericEventTest.NAMES, new String[] {"Shop", "order"}, null, null);
		assertEquals("100", GenericEventTest.last("nativeGenericStopEvent")[3]);
	}
}
