/*
 * Exercises the collector's life cycle in the test JVM through CollectorRun: start it from a
 * configuration text, wait for its remote names to appear in or leave the kernel, look them up and
 * ping them, then stop it. One test covers the join-proxy task when its leave fails, and another
 * restarts the service after a stop.
 */
package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;

import org.junit.Test;

import com.welnomex.command.cai;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.probe.JoinProxyAgent;
import com.welnomex.probe.JoinProxyTask;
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
		// Exactly one recorded startNativeProbe call shows the probe was started once, from its
		// configuration.
		assertEquals(1, CollectorRun.recorded("startNativeProbe").size());

		CollectorRun.service.stop();
		CollectorRun.waitFor(controllerName, false);
		CollectorRun.waitFor("PPEPROBE", false);
		// After the stop, the stub looked up earlier must throw RemoteException, proving the
		// controller is no longer exported.
		try {
			controller.ping();
			fail("the controller is still exported");
		} catch (RemoteException expected) {
		}
	}

	@Test
	public void proxyJoinTaskEndsWhenItsLeaveFails() throws Exception {
		// no kernel proxy has been found, so the task's leave fails
		System.setProperty("join.task.sleep", "100");
		JoinProxyAgent agent = JoinProxyAgent.getInstance();
		String id = agent.join("controller", new ServiceAttribute("PPECONTROLLER", "3"), null);
		try {
			agent.leave(id, "3");
			fail("left without a kernel proxy");
		} catch (Exception expected) {
		}
		// The first failed leave already dropped the task, so a second leave finds none and
		// reports this exact message.
		try {
			agent.leave(id, "3");
			fail("left twice");
		} catch (RemoteException expected) {
			assertEquals("Can't get JoinProxyTask for " + id, expected.getMessage());
		}
		// Polls up to 100 times at 100 ms, about 10 seconds, until no JoinProxyTask thread is
		// left.
		boolean running = true;
		for (int i = 0; i < 100 && running; i++) {
			Thread.sleep(100);
			running = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				running |= t instanceof JoinProxyTask;
		}
		assertFalse(running);
	}

	@Test
	public void startsTheProbeControllerAgainAfterStop() throws Exception {
		String controllerName = "PPECONTROLLER:" + ProbeSystem.getPlatformType();
		// JUnit fixes no test order, so when no earlier test left a stopped service, one is
		// started and stopped here first.
		if (CollectorRun.service == null) {
			CollectorRun.start("ENABLED=1\n");
			CollectorRun.service.stop();
			CollectorRun.waitFor(controllerName, false);
		}
		assertTrue(CollectorRun.service.start());
		CollectorRun.waitFor(controllerName, true);
		CollectorRun.waitFor("PPEPROBE", true);
		assertEquals("Probe Controller", ((ProbeControllerIntf) CollectorRun.lookup(controllerName)).ping());
		assertNotNull(((cai) CollectorRun.lookup("PPEPROBE")).ping());
		CollectorRun.service.stop();
		CollectorRun.waitFor(controllerName, false);
	}
}
