/*
 * On a platform other than z/OS, calls each z/OS command of the agent and checks that each returns
 * null, except getRegionInfo, which returns a plain RegionInfo. A handler on the message
 * component's logger collects the first word of each message starting with SMF.
 */
package com.welnomex.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;

/** J26: off z/OS the managing server's z/OS commands answer "not available", with no native failure. */
public class ZOScaiTest {
	@Test
	public void zosCommandsAnswerNotAvailable() throws Exception {
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		final List messages = new ArrayList();
		java.util.logging.Logger.getLogger(CommandAgent.MSGS_COMPONENT).addHandler(new Handler() {
			public void publish(LogRecord r) {
				if (r.getMessage().startsWith("SMF"))
					messages.add(r.getMessage().split(" ")[0]);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		ZOScai agent = (ZOScai) CollectorRun.lookup("PPEPROBE");
		// The no-argument call must log nothing; after the two three-argument calls and
		// resetSMFData, exactly two SMF_NOT_AVAILABLE messages are expected.
		assertNull(agent.getSMFRecords());
		assertEquals(0, messages.size());
		assertNull(agent.getSMFRecords("cell", "node", "server"));
		assertNull(agent.getSMFRecords("cell", "node", "server"));
		agent.resetSMFData();
		assertEquals("[SMF_NOT_AVAILABLE, SMF_NOT_AVAILABLE]", messages.toString());
		assertNull(agent.getHexDumpData(0, "SYSTEM"));
		assertNull(agent.getServiceClassInfo("SC1"));
		assertNull(agent.getServiceClassPeriodInfo(1, "SC1"));
		assertNull(agent.getEnclaveList());
		// The exact class is compared, so a subclass of RegionInfo would not pass.
		assertEquals(RegionInfo.class, agent.getRegionInfo().getClass());
	}
}
