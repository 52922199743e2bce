/*
 * Drives the collector's controller the way the managing server does, through the remote stub the
 * kernel lookup returns, and checks the effects through getMonitoringLevel, the DCINFO map, the
 * aspect manager's family flags and the lines the native probe recorded. One collector serves the
 * whole class. start gives it a probe configuration with include and exclude lists and a stored
 * system default of 1001. The tests then push levels, system, probe and schedule configurations,
 * service calls and lock requests. Every test shares that one controller and whatever state the
 * last test left, so several first set level 1002 and do not depend on the order JUnit picks.
 */
package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.welnomex.common.scheduler.CommandListener;
import com.welnomex.common.scheduler.ScheduleManager;
import com.welnomex.common.scheduler.ScheduledCommand;
import com.welnomex.kernel.common.ProbeConfig;
import com.welnomex.kernel.common.ScheduleConfig;
import com.welnomex.kernel.common.SystemConfig;
import com.welnomex.probe.ProbeControllerIntfExtended;
import com.welnomex.probe.ProbeInfoIntf;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.lock.LockAnalysisRuntime;

/** J2: configuration from the managing server, through the controller's stub from the kernel lookup. */
public class ConfigurationTest {
	/**
	 * Found once in start and used by every test; a level or configuration set by one test stays
	 * in place for the next.
	 */
	static ProbeControllerIntfExtended controller;

	@BeforeClass
	public static void start() throws Exception {
		// startKernel writes probe_3.properties as CONFIG_ID=1 followed by these lines, and
		// system.properties with MOD_LEVEL=1002.
		CollectorRun.startKernel("ENABLED=1\nINCLUDED_LIST=com.a.*,com.b.*\nEXCLUDED_LIST=com.a.x.*\n");
		// Replaces the stored default before the collector starts, so the collector reads 1001;
		// the first test checks this through the recorded setModLevel call.
		CollectorRun.write("system.properties", "MOD_LEVEL=1001\n");
		CollectorRun.startCollector();
		// startCollector has already waited for this name to join, so the lookup returns the stub
		// and not null.
		controller = (ProbeControllerIntfExtended) CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType());
		// Waits at most 100 × 100 ms for the startup level to take effect and stops early at 1001.
		// If it never does, the loop just ends and the tests fail on their own asserts.
		for (int i = 0; i < 100 && controller.getMonitoringLevel() != 1001; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void configurationStartsTheProbeAtTheSystemDefaultLevelWithItsListsAndAnUpdateChangesTheLevel() throws Exception {
		// recorded splits each line into millis, thread id, name and the arguments, so [3] and [4]
		// are the first two arguments of the first call made at startup. Here they are the include
		// list and the exclude list, printed in brackets.
		String[] lists = (String[]) CollectorRun.recorded("setIncludeExcludeList").get(0);
		assertEquals("[com.a.*,com.b.*]", lists[3]);
		assertEquals("[com.a.x.*]", lists[4]);
		// The probe configuration sets no level, so the first level handed to the native probe is
		// the system default written in start.
		assertEquals("1001", ((String[]) CollectorRun.recorded("setModLevel").get(0))[3]);

		// Configuration 2, with no schedule, overrides the level to 1003. The level, DCINFO's
		// MOD_LEVEL and its PROBE_CONFIG_ID must all follow it.
		controller.updatedProbeConfig(config("2", null, "ENABLED=1", "OVERRIDDEN_MOD_LEVEL=1003"));
		assertEquals(1003, controller.getMonitoringLevel());
		assertEquals("1003", controller.getInfo("DCINFO").get("MOD_LEVEL"));
		assertEquals("2", controller.getInfo("DCINFO").get("PROBE_CONFIG_ID"));
	}

	@Test
	public void eachLevelEnablesItsAspectFamilies() throws Exception {
		// level: SERVLET edge, SERVLET nested, JDBC, Heap
		boolean[][] expected = { { false, false, false, false }, { true, false, false, false }, { true, true, true, false },
				{ true, true, true, true } };
		// Rows are levels 1000 to 1003 and columns follow the comment above. For example, row 2
		// (level 1002) turns on both SERVLET columns and JDBC but not Heap.
		for (int level = 0; level < 4; level++) {
			controller.setMonitoringLevel(1000 + level);
			assertEquals(1000 + level, controller.getMonitoringLevel());
			// The columns are built in the same order as the expected table.
			boolean[] families = { enabled("SERVLET", 1), enabled("SERVLET", 2), enabled("JDBC", 3), enabled("Heap", 3) };
			for (int i = 0; i < families.length; i++) {
				assertEquals("level " + level + " family " + i, expected[level][i], families[i]);
			}
		}
	}

	@Test
	public void anUnsupportedLevelIsRefusedAndNothingChanges() throws Exception {
		// 1002 is set first so that the refused 1007 has a known level to leave alone. The level,
		// DCINFO and the Heap family (on only at 1003) must all stay at 1002.
		controller.setMonitoringLevel(1002);
		controller.setMonitoringLevel(1007);
		assertEquals(1002, controller.getMonitoringLevel());
		assertEquals("1002", controller.getInfo("DCINFO").get("MOD_LEVEL"));
		assertFalse(enabled("Heap", 3));
	}

	@Test
	public void systemDefaultLevelComesFromTheSystemConfigurationAndIsFollowedUntilALevelIsSet() throws Exception {
		// Trace: the level is 1002 and the stored default is 1001. Setting 1010 makes the
		// controller take the stored default, so the level reads 1001 and DCINFO marks it as
		// following the default. A pushed default of 1003 then moves the level to 1003.
		controller.setMonitoringLevel(1002);
		CollectorRun.write("system.properties", "MOD_LEVEL=1001\n");
		controller.setMonitoringLevel(1010);
		assertEquals(1001, controller.getMonitoringLevel());
		assertEquals("true", controller.getInfo("DCINFO").get("AT_SYSTEM_DEFAULT_MOD_LEVEL"));
		systemConfig("1003");
		assertEquals(1003, controller.getMonitoringLevel());

		// the level set is the current one: the probe no longer follows the system default
		controller.setMonitoringLevel(1003);
		// After 1003 was set explicitly, a pushed default of 1001 no longer moves the level.
		systemConfig("1001");
		assertEquals(1003, controller.getMonitoringLevel());
		// Puts the stored default back at 1002, the value startKernel wrote.
		systemConfig("1002");
	}

	/** The managing server stores a new system default level and pushes it. */
	private static void systemConfig(String level) throws Exception {
		// Writes the stored file and pushes the same value, so both sources the collector can see
		// hold one level.
		CollectorRun.write("system.properties", "MOD_LEVEL=" + level + "\n");
		controller.updatedSystemConfig(new SystemConfig(properties("MOD_LEVEL=" + level)));
	}

	@Test
	public void aScheduledEventChangesTheLevelWhenItFiresAndRemovalTakesTheScheduleAway() throws Exception {
		// Starts from 1002 so the scheduled 1001 is a visible change.
		controller.setMonitoringLevel(1002);
		controller.updatedScheduleConfig(schedule(1001));
		assertEquals("7", controller.getInfo("DCINFO").get("SCHEDULE_ID"));
		// Waits 3 s for an event due 2 s ahead, which leaves a second of slack.
		Thread.sleep(3000);
		assertEquals(1001, controller.getMonitoringLevel());

		// A second schedule with the same id 7 is sent and then removed before its event is due.
		// The level must stay at 1002 after the time it would have fired.
		controller.setMonitoringLevel(1002);
		controller.updatedScheduleConfig(schedule(1003));
		// the managing server passes the removed schedule's id with no entries
		controller.removedScheduleConfig(new ScheduleConfig("7", new Properties()));
		Thread.sleep(3000);
		assertEquals(1002, controller.getMonitoringLevel());
	}

	@Test
	public void aSchedulerStoppedAndStartedAgainDeliversEachCommandOncePerSecond() throws Exception {
		// A one-element array lets the anonymous listener count. Both sides lock it because the
		// scheduler's thread writes the count and the test thread reads it.
		final int[] delivered = { 0 };
		ScheduleManager scheduler = new ScheduleManager();
		// With every time field at -1 the command is due at each tick. Over 3.5 s of running that
		// should give about three deliveries, and the 2 to 4 window allows for timing at either
		// end.
		scheduler.addCommand(-1, -1, -1, -1, -1, new CommandListener() {
			public void handleCommand(ScheduledCommand cmd) {
				synchronized (delivered) {
					delivered[0]++;
				}
			}
		});
		// The stop and second start come before the timed run, so the count measures a restarted
		// scheduler.
		scheduler.start();
		scheduler.stop();
		scheduler.start();
		Thread.sleep(3500);
		scheduler.stop();
		synchronized (delivered) {
			assertTrue("delivered " + delivered[0], delivered[0] >= 2 && delivered[0] <= 4);
		}
	}

	@Test
	public void aConfigurationNamingAnUnknownScheduleIsStillApplied() throws Exception {
		controller.setMonitoringLevel(1002);
		// Schedule id 8 was never configured, yet the level override 1001 and config id 3 still
		// take effect.
		controller.updatedProbeConfig(config("3", "8", "ENABLED=1", "OVERRIDDEN_MOD_LEVEL=1001"));
		assertEquals(1001, controller.getMonitoringLevel());
		assertEquals("3", controller.getInfo("DCINFO").get("PROBE_CONFIG_ID"));
	}

	@Test
	public void serviceCallsAndTheEnabledFlagStopAndStartTheProbe() throws Exception {
		// stopService makes PPEPROBE leave the kernel and the event agent die, and startService
		// brings both back.
		controller.stopService();
		CollectorRun.waitFor("PPEPROBE", false);
		assertFalse(((ProbeInfoIntf) controller.dumpState()).isEventAgentAlive());
		controller.startService();
		CollectorRun.waitFor("PPEPROBE", true);
		assertTrue(((ProbeInfoIntf) controller.dumpState()).isEventAgentAlive());
		// Counted just before the restart, because the collector's start and startService have
		// already added lines to the record.
		int starts = CollectorRun.recorded("startNativeProbe").size();
		controller.restartService();
		assertEquals(starts + 1, CollectorRun.recorded("startNativeProbe").size());
		assertTrue(controller.isCommandAgentAlive());

		// The ENABLED flag and the removal of the configuration stop the probe, with DCINFO then
		// reporting ENABLED=0. The last update enables it again, so later tests still find
		// PPEPROBE.
		controller.updatedProbeConfig(config("4", null, "ENABLED=0"));
		CollectorRun.waitFor("PPEPROBE", false);
		controller.updatedProbeConfig(config("4", null, "ENABLED=1"));
		CollectorRun.waitFor("PPEPROBE", true);
		controller.removedProbeConfig(config("4", null));
		CollectorRun.waitFor("PPEPROBE", false);
		assertEquals("0", controller.getInfo("DCINFO").get("ENABLED"));
		controller.updatedProbeConfig(config("4", null, "ENABLED=1"));
		CollectorRun.waitFor("PPEPROBE", true);
	}

	@Test
	public void setMonitorLockSetsTheContentionLevelAndRefusesBadRequests() throws Exception {
		controller.setMonitor("Lock", level(Integer.valueOf(LockAnalysisRuntime.LOCK_COLLECTION_HIGH)));
		assertEquals(LockAnalysisRuntime.LOCK_COLLECTION_HIGH, LockAnalysisRuntime.getMonitorContentionFlag());
		// Each request must fail with RemoteException. They are, in order: level 3, a level given
		// as a String, no level, an unknown monitor name, a null name and null parameters. None of
		// them may move the flag from HIGH.
		Object[][] bad = { { "Lock", level(Integer.valueOf(3)) }, { "Lock", level("1") }, { "Lock", new HashMap() },
				{ "Mutex", level(Integer.valueOf(1)) }, { null, level(Integer.valueOf(1)) }, { "Lock", null } };
		for (int i = 0; i < bad.length; i++) {
			try {
				controller.setMonitor((String) bad[i][0], (Map) bad[i][1]);
				fail("accepted request " + i);
			} catch (RemoteException expected) {
			}
		}
		assertEquals(LockAnalysisRuntime.LOCK_COLLECTION_HIGH, LockAnalysisRuntime.getMonitorContentionFlag());
	}

	private static boolean enabled(String family, int edgeOrNested) {
		// the collector's listener is the first the aspect manager registered
		return AspectManager.getInstance().isEnabledForFamily(family, 0, (byte) edgeOrNested);
	}

	private static Map level(Object level) {
		Map params = new HashMap();
		params.put("level", level);
		return params;
	}

	/**
	 * Splits at the first '=' only, so a value may itself hold '='. An entry with no '=' throws
	 * ArrayIndexOutOfBoundsException, and no entries give empty Properties, as the removal in the
	 * service test uses.
	 */
	private static Properties properties(String... entries) {
		Properties props = new Properties();
		for (int i = 0; i < entries.length; i++) {
			String[] kv = entries[i].split("=", 2);
			props.setProperty(kv[0], kv[1]);
		}
		return props;
	}

	private static ProbeConfig config(String configId, String scheduleId, String... entries) {
		return new ProbeConfig(configId, scheduleId, properties(entries));
	}

	/** Schedule 7: one event two seconds ahead that sets the level. */
	private static ScheduleConfig schedule(int level) {
		// Calendar.add carries into the minute and hour, so at 10:15:59 the event is set for
		// 10:16:01.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.SECOND, 2);
		return new ScheduleConfig("7", properties("event1=-1,-1," + at.get(Calendar.HOUR_OF_DAY) + "," + at.get(Calendar.MINUTE)
				+ "," + at.get(Calendar.SECOND) + "," + level + ",0,0"));
	}
}
