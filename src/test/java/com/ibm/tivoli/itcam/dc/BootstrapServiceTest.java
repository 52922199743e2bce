package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;

import org.junit.Test;

import com.welnomex.command.cai;
import com.welnomex.probe.ProbeControllerIntf;
import com.welnomex.probe.ProbeInfoIntf;
import com.welnomex.probe.ProbeSystem;

/** J1: boot in the server, join the kernel, start the probe from its configuration, answer, and stop. */
public class BootstrapServiceTest {
	@Test
	public void bootsJoinsStartsTheProbeAndStops() throws Exception {
		CollectorRun.start("ENABLED=1\n");
		String controllerName = "PPECONTROLLER:" + ProbeSystem.getPlatformType();
		CollectorRun.waitFor("PPEPROBE", true);
		ProbeControllerIntf controller = (ProbeControllerIntf) CollectorRun.lookup(controllerName);
		cai agent = (cai) CollectorRun.lookup("PPEPROBE");
		assertEquals("Probe Controller", controller.ping());
		assertNotNull(agent.ping());
		ProbeInfoIntf info = (ProbeInfoIntf) controller.dumpState();
		assertTrue(info.isProbeConfigured());
		assertEquals(1, CollectorRun.recorded("startNativeProbe").size());

		CollectorRun.service.stop();
		CollectorRun.waitFor(controllerName, false);
		CollectorRun.waitFor("PPEPROBE", false);
		try {
			controller.ping();
			fail("the controller is still exported");
		} catch (RemoteException expected) {
		}
	}

	@Test
	public void startsTheProbeControllerAgainAfterStop() throws Exception {
		String controllerName = "PPECONTROLLER:" + ProbeSystem.getPlatformType();
		if (CollectorRun.service == null) {
			CollectorRun.start("ENABLED=1\n");
			CollectorRun.service.stop();
			CollectorRun.waitFor(controllerName, false);
		}
		assertTrue(CollectorRun.service.start());
		CollectorRun.waitFor(controllerName, true);
		CollectorRun.waitFor("PPEPROBE", true);
		CollectorRun.service.stop();
		CollectorRun.waitFor(controllerName, false);
	}
}
