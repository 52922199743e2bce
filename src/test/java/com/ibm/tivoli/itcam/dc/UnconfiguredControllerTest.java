package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.welnomex.probe.ProbeControllerIntf;
import com.welnomex.probe.ProbeInfoIntf;
import com.welnomex.probe.ProbeSystem;

/** J1: without a probe configuration for its id the controller joins and stays unconfigured. */
public class UnconfiguredControllerTest {
	@Test
	public void joinsWithoutStartingTheProbe() throws Exception {
		// With no configuration there is no probe configuration for the controller's id.
		CollectorRun.start(null);
		ProbeControllerIntf controller = (ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType());
		assertFalse(((ProbeInfoIntf) controller.dumpState()).isProbeConfigured());
		// The command agent is never registered when the probe is not configured.
		assertNull(CollectorRun.lookup("PPEPROBE"));
	}
}
