/*
 * Sets the dump manager's poll delay to 1, starts one collector, then exercises heap dumps through
 * returnData. The tests generate and delete a dump file, run three schedule property files with
 * different policy and status values, and let the expiry daemon remove old dump files. Before each
 * dump request the tests sleep for the manager's safeguard time. Scheduled results are read from
 * the publish server's received list by schedule id.
 */
package com.welnomex.command.mdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.welnomex.command.CaiExtended;
import com.welnomex.kernel.common.PublishServer;
import com.welnomex.kernel.common.ScheduleConfig;
import com.welnomex.model.MemoryDumpInfo;
import com.welnomex.probe.ProbeSystem;

/** J9: memory dumps made and deleted through returnData, scheduled dumps reported to the publish server, expiry. */
public class MemoryDumpTest {
	static CaiExtended agent;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("am.mddmgr.poll.delay", "1");
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		agent = (CaiExtended) CollectorRun.lookup("PPEPROBE");
	}

	@Test
	public void generatedDumpExistsUntilDeleted() throws Exception {
		Thread.sleep(MDDMgr.DEFAULT_SAFEGUARD_TIME); // a dump asked for sooner after the last one answers that one
		Set answer = agent.returnData("GENERATE_HEAP_DUMP", new HashMap());
		// The single answer string is 'heapDump.fileName=' followed by the path; cutting the
		// prefix gives the file.
		String name = ((String) answer.iterator().next()).substring("heapDump.fileName=".length());
		assertTrue(new File(name).length() > 0);
		assertEquals(answer, agent.returnData("GENERATE_HEAP_DUMP", new HashMap()));

		// Deleting answers an empty set, not null, and removes the file.
		assertEquals(Collections.EMPTY_SET, agent.returnData("DELETE_HEAP_DUMP_FILE", Collections.singletonMap("FileName", name)));
		assertFalse(new File(name).exists());
	}

	@Test
	public void scheduledDumpsReportTheirStatus() throws Exception {
		Thread.sleep(MDDMgr.DEFAULT_SAFEGUARD_TIME);
		String probe = ProbeSystem.getCommandAgentId();
		// The _now schedule is due at the current time in yyyyMMddHHmmss; the other two carry a
		// time long past, one with policy 1 and one with status 1.
		schedule(probe + "_now", "0", "0", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		schedule(probe + "_missed", "1", "0", "20000101000000");
		schedule(probe + "_done", "0", "1", "20000101000000");
		// Sent only after all three files are written, so the agent finds them together.
		agent.returnData("NEW_HEAP_SCHEDULE_CONFIG", new HashMap());
		// missed and done are read with no wait; only now is polled below, 100 times at 100 ms.
		assertEquals(2, received("missed").getStatus());
		assertNull(received("done"));
		MemoryDumpInfo now = null;
		for (int i = 0; i < 100 && (now = received("now")) == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, now.getStatus());
		assertTrue(new File(now.getFileName()).length() > 0);

		Properties detail = new Properties();
		detail.setProperty("FileName", now.getFileName());
		// The schedule is named by its suffix alone, and the FileName detail names the dump file
		// to remove.
		agent.returnData("DELETE_HEAP_SCHEDULE_CONFIG", Collections.singletonMap("SCHEDULECONFIG", new ScheduleConfig("now", detail)));
		assertFalse(new File(now.getFileName()).exists());
	}

	private static void schedule(String name, String policy, String status, String time) throws Exception {
		// The file name is heapdump_ plus the agent id plus the suffix, while the reported
		// schedule id is the suffix alone: the file for <id>_missed reports 'missed'.
		CollectorRun.write("heapdump_" + name + ".properties", "SchedulePolicy=" + policy + "\nStatus=" + status
				+ "\nGC=0\nScheduleTime=" + time + "\n");
	}

	/** The MemoryDumpInfo of the schedule that reached the publish server, or null. */
	private static MemoryDumpInfo received(String scheduleId) throws Exception {
		PublishServer ps = (PublishServer) CollectorRun.lookup("PPEPUBLISH");
		for (Iterator it = ps.getReceived().iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof MemoryDumpInfo && ((MemoryDumpInfo) o).getScheduleId().equals(scheduleId)) {
				return (MemoryDumpInfo) o;
			}
		}
		return null;
	}

	@Test
	public void expiryDaemonRemovesDumpsOlderThanTwoDays() throws Exception {
		// Both names hold old dates and this process id, yet only one file is expected to go, so
		// the daemon is judged by modification time: 49 h is over two days, 47 h is not.
		File expired = new File("heapdump.20000101.000000." + ProcessHandle.current().pid() + ".phd");
		File kept = new File("heapdump.20000102.000000." + ProcessHandle.current().pid() + ".phd");
		try {
			assertTrue(expired.createNewFile() && kept.createNewFile());
			expired.setLastModified(System.currentTimeMillis() - 49 * 3600 * 1000L);
			kept.setLastModified(System.currentTimeMillis() - 47 * 3600 * 1000L);
			// Waits up to 5 s for the daemon to remove the expired file.
			for (int i = 0; i < 50 && expired.exists(); i++) {
				Thread.sleep(100);
			}
			assertFalse(expired.exists());
			assertTrue(kept.exists());
		} finally {
			// Deleting both in finally leaves no files behind when a check fails.
			expired.delete();
			kept.delete();
		}
	}
}
