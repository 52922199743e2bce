/*
 * Names a facade subclass through a system property before starting the collector, then checks the
 * performance summary and snapshot the probe agent returns. Machine figures must fall within their
 * ranges, the facade's session count of 7 must come through, and the machine properties are
 * checked against /proc/meminfo. The second test sets internal.pspmiinfo.disable and restarts the
 * controller's service, after which both performance calls return null while getApplications still
 * answers from the facade. Its finally block clears the property and restarts again, so the
 * service runs with the property unset afterwards.
 */
package com.welnomex.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.ibm.tivoli.itcam.dc.MonitoringFacadeBaseImpl;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.probe.ProbeControllerIntf;
import com.welnomex.probe.ProbeSystem;

/** J7: performance data and the monitoring facade's runtime data, asked by the managing server. */
public class PerfDataTest {
	/** The facade the settings name: an application server with 7 live sessions and one application. */
	public static class Facade extends MonitoringFacadeBaseImpl {
		/**
		 * A single application, compared by equality in both tests.
		 */
		public Set getApplications() {
			return Collections.singleton("app1");
		}

		public int getLiveHTTPSessionsCount() {
			return 7;
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("itcam61.dc.monitoring.facade.impl", Facade.class.getName());
		// With session counting off, the 7 asserted below comes from the facade's
		// getLiveHTTPSessionsCount.
		System.setProperty("com.ibm.tivoli.itcam.toolkit.ai.enablesessioncount", "false");
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
	}

	@Test
	public void perfSummaryAndSnapshotCarryThisMachinesFigures() throws Exception {
		cai agent = (cai) CollectorRun.lookup("PPEPROBE");
		PerfSummary summary = agent.getPerfSummary(true);
		// CPU utilization is a percentage, so it must be above 0 and at most 100.
		assertTrue(summary.getCPUUtilization() > 0 && summary.getCPUUtilization() <= 100);
		assertTrue(summary.getJVMCPUTime() > 0);
		assertTrue(summary.getFreeMemory() > 0 && summary.getFreeMemory() <= summary.getTotalMemory());
		assertTrue(summary.getPagingRate() >= 0);
		assertEquals(7, summary.getSessionCount());
		assertMachine(summary.getProperties());

		PerfSnapshot snapshot = agent.getPerfSnapshot();
		// Delta 0: the application server's CPU utilization must equal the machine figure exactly.
		assertEquals(snapshot.getCPUUtilization(), snapshot.getAppServerCPUUtilization(), 0);
		assertEquals(7, snapshot.getSessionCount());
		assertMachine(snapshot.getProperties());
		assertEquals(Collections.singleton("app1"), agent.getApplications());
	}

	/** diskspace, diskio, networkio and physicalmemory in KB, read by the native probe. */
	private static void assertMachine(Properties props) throws Exception {
		// Stripping every non-digit from the first line of /proc/meminfo leaves its KB figure,
		// e.g. 'MemTotal:  16318736 kB' gives '16318736'.
		String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
		assertEquals(memTotal, props.getProperty("physicalmemory"));
		assertTrue(Long.parseLong(props.getProperty("diskspace")) > 0);
		assertTrue(Long.parseLong(props.getProperty("diskio")) >= 0);
		assertTrue(Long.parseLong(props.getProperty("networkio")) >= 0);
	}

	@Test
	public void pspmiinfoDisableTurnsPerfDataOffButNotTheFacade() throws Exception {
		ProbeControllerIntf controller = (ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType());
		System.setProperty("internal.pspmiinfo.disable", "yes");
		try {
			// The restart is what makes the changed property take effect; the agent is looked up
			// after it rather than reused.
			controller.restartService();
			cai agent = (cai) CollectorRun.lookup("PPEPROBE");
			assertNull(agent.getPerfSummary(true));
			assertNull(agent.getPerfSnapshot());
			assertEquals(Collections.singleton("app1"), agent.getApplications());
		} finally {
			System.clearProperty("internal.pspmiinfo.disable");
			controller.restartService();
		}
	}
}
