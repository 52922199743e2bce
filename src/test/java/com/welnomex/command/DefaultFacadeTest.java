/*
 * Starts an enabled collector with no facade class set and session counting switched off, then
 * reads the session count from the probe agent's performance summary.
 */
package com.welnomex.command;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;

/** J7: with no facade named, the facade calls answer through MonitoringFacadeBaseImpl. */
public class DefaultFacadeTest {
	@Test
	public void perfSummaryCountsSessionsThroughTheBaseFacade() throws Exception {
		System.setProperty("com.ibm.tivoli.itcam.toolkit.ai.enablesessioncount", "false");
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		// The expected -1 is what the base facade gives here; PerfDataTest makes the same call
		// with a facade named and gets 7.
		assertEquals(-1, ((cai) CollectorRun.lookup("PPEPROBE")).getPerfSummary(true).getSessionCount());
	}
}
