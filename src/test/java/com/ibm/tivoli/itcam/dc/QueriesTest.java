/*
 * Starts the collector as a separate process with fixed heap options and an overridden level, then
 * checks what the controller and the command agent report about that same process. Both remote
 * objects are reached by lookup names. The controller and the process are kept in static fields
 * shared by every test, and the process is stopped after the last test.
 */
package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.welnomex.command.cai;
import com.welnomex.command.runtime.JREInfo;
import com.welnomex.command.runtime.SystemInfo;
import com.welnomex.probe.ProbeControllerIntf;
import com.welnomex.probe.ProbeInfoIntf;

/** J3: the managing server's queries to the controller and the command agent of a collector started as the README says. */
public class QueriesTest {
	static Process collector;
	static ProbeControllerIntf controller;

	@BeforeClass
	public static void start() throws Exception {
		// OVERRIDDEN_MOD_LEVEL=1003 is the level the polling loop and the DCINFO assertions wait
		// for.
		CollectorRun.startKernel("ENABLED=1\nOVERRIDDEN_MOD_LEVEL=1003\n");
		// The heap options come back through JREInfo: 32L << 20 = 33,554,432 bytes and 256L << 20
		// = 268,435,456 bytes.
		collector = CollectorProcess.start("-Xms32m", "-Xmx256m");
		controller = (ProbeControllerIntf) CollectorRun.lookup(CollectorProcess.CONTROLLER);
		// Polls at most 100 times, 100 ms apart, so for about 10 s; if the level never reaches
		// 1003 the loop just ends and later assertions fail.
		for (int i = 0; i < 100 && controller.getMonitoringLevel() != 1003; i++) {
			Thread.sleep(100);
		}
		CollectorRun.waitFor("PPEPROBE", true);
	}

	@AfterClass
	public static void stop() throws Exception {
		CollectorProcess.stop(collector);
	}

	@Test
	public void controllerAnswersWithThisRunsState() throws Exception {
		assertEquals("Probe Controller", controller.ping());
		ProbeInfoIntf info = (ProbeInfoIntf) controller.dumpState();
		// The reported process id must be the child's pid, proving the answers come from this run
		// and not from an earlier one.
		assertEquals(collector.pid(), info.getProcessId());
		assertEquals("3", info.getControllerId());
		assertEquals("4", info.getCommandAgentId());
		// Port 17110 also appears as the PROBE_PORT string in the DCINFO table below.
		assertEquals(17100, info.getControllerPort());
		assertEquals(17110, info.getCommandAgentPort());
		assertEquals(1003, info.getProbeLevel());
		assertTrue(info.isEventAgentAlive() && info.isCommandAgentAlive());
		Hashtable state = controller.getInfo("DCINFO");
		assertEquals("1", state.get("PROBE_CONFIG_ID"));
		assertEquals("1003", state.get("MOD_LEVEL"));
		assertEquals("17110", state.get("PROBE_PORT"));
		JREInfo jre = controller.getJREInfo();
		assertEquals(32L << 20, jre.getMinimumHeapSize());
		assertEquals(256L << 20, jre.getMaximumHeapSize());
		assertEquals("server1", controller.getAppServerName());
		assertNotNull(controller.getAppServerInfo());
	}

	@Test
	public void commandAgentAnswersForTheSameRun() throws Exception {
		cai agent = (cai) CollectorRun.lookup("PPEPROBE");
		assertEquals("Probe", agent.ping());
		assertEquals(collector.pid(), ((ProbeInfoIntf) agent.dumpState()).getProcessId());
		SystemInfo system = agent.getSystemInfo();
		assertEquals(System.getProperty("os.name"), system.getOSName());
		assertEquals(System.getProperty("user.dir"), system.getUserDir());
		// The agent reports the loopback address as the server's IP address.
		assertEquals("127.0.0.1", agent.getAppServerIPAddress());
		assertTrue(agent.getPlatformCPUUtilization() <= 100);
		assertNull(agent.getDataSource());
		assertEquals(256L << 20, agent.getJREInfo().getMaximumHeapSize());
		assertNotNull(agent.getAppServerInfo());
	}

	@Test
	public void stateTableAnswersDcinfoInAnyCaseAndNullOnlyForOtherKinds() throws Exception {
		// getInfo treats the kind case-insensitively, answers DCINFO for null, and answers null
		// for any other kind such as THREADS.
		assertEquals(controller.getInfo("DCINFO"), controller.getInfo("dcinfo"));
		assertEquals(controller.getInfo("DCINFO"), controller.getInfo(null));
		assertNull(controller.getInfo("THREADS"));
	}
}
