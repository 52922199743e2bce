package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

import com.welnomex.probe.ProbeContextPersisterProxy;
import com.welnomex.probe.ProbeControllerIntf;
import com.welnomex.probe.ProbeSystem;

/**
 * J21: the level and the system-default flag set in one run of the server are read back by its next run,
 * through ProbeContextPersisterProxy and the native probe's context file; a reset clears them.
 */
public class ProbeContextTest {
	@Test
	public void nextRunReadsTheContextBackAndAResetClearsIt() throws Exception {
		// the next runs use the ports of the first: the connections the first left open must not be used again
		System.setProperty("sun.rmi.transport.connectionTimeout", "200");
		CollectorRun.startKernel("ENABLED=1\n");
		CollectorRun.write("system.properties", "MOD_LEVEL=1001\n");
		CollectorRun.startCollector();
		ProbeControllerIntf controller = (ProbeControllerIntf) CollectorRun.lookup(CollectorProcess.CONTROLLER);
		controller.setMonitoringLevel(1010);
		// 1010 is not taken; the level stays at 1001, from system.properties.
		assertEquals(1001, controller.getMonitoringLevel());
		CollectorRun.service.stop();
		CollectorRun.waitFor(CollectorProcess.CONTROLLER, false);
		Thread.sleep(1000);

		// the next runs are unconfigured, so nothing but the context sets their level
		new File(CollectorRun.kernelConfig, "probe_3.properties").delete();
		// 1003 here, yet the next run reports 1001: the level the context saved wins.
		CollectorRun.write("system.properties", "MOD_LEVEL=1003\n");
		Process next = CollectorProcess.start();
		Hashtable state = ((ProbeControllerIntf) CollectorRun.lookup(CollectorProcess.CONTROLLER)).getInfo("DCINFO");
		CollectorProcess.stop(next);
		assertEquals("1001", state.get("MOD_LEVEL"));
		assertEquals("true", state.get("AT_SYSTEM_DEFAULT_MOD_LEVEL"));

		// After the reset the next run has no saved level: 1002, not at the system default.
		assertTrue(new ProbeContextPersisterProxy().ctx_direct(ProbeContextPersisterProxy.CTX_RESET));
		next = CollectorProcess.start();
		state = ((ProbeControllerIntf) CollectorRun.lookup(CollectorProcess.CONTROLLER)).getInfo("DCINFO");
		CollectorProcess.stop(next);
		assertEquals("1002", state.get("MOD_LEVEL"));
		assertEquals("false", state.get("AT_SYSTEM_DEFAULT_MOD_LEVEL"));
	}

	@Test
	public void settingOneElementKeepsTheValuesReadBack() throws Exception {
		// The context directory derives from am.home; a temp directory is used only when none is
		// set.
		if (System.getProperty("am.home") == null)
			System.setProperty("am.home", Files.createTempDirectory("dchome").toString());
		new File(ProbeContextPersisterProxy.getContextDirName()).mkdirs();
		int[] elems = { ProbeContextPersisterProxy.CTX_PROBELEVEL, ProbeContextPersisterProxy.CTX_PROBELEVEL_IS_DEFAULT,
				ProbeContextPersisterProxy.CTX_SUPPRESS_L3_COLLECTION, ProbeContextPersisterProxy.CTX_SUPPRESS_GC_EVENT_COLLECTION };
		// All four elements are written in one call; the count 4 matches both arrays.
		assertTrue(new ProbeContextPersisterProxy().ctx_setEnum(elems, new int[] { 3, 1, 0, 0 }, 4));

		ProbeContextPersisterProxy ctx = new ProbeContextPersisterProxy();
		assertTrue(ctx.ctx_direct(ProbeContextPersisterProxy.CTX_INIT));
		assertEquals(3, ctx.ctx_get(ProbeContextPersisterProxy.CTX_PROBELEVEL));
		assertEquals(1, ctx.ctx_get(ProbeContextPersisterProxy.CTX_PROBELEVEL_IS_DEFAULT));
		// Writes one element after CTX_INIT; the others must keep the values read back, not
		// revert.
		assertTrue(ctx.ctx_setEnum(ProbeContextPersisterProxy.CTX_SUPPRESS_L3_COLLECTION, 1));

		// A fresh proxy's CTX_INIT applies the stored context to ProbeSystem.
		assertTrue(new ProbeContextPersisterProxy().ctx_direct(ProbeContextPersisterProxy.CTX_INIT));
		assertEquals(3, ProbeSystem.getProbeLevel());
		assertTrue(ProbeSystem.isAtSystemDefaultMODLevel());
		assertTrue(ProbeSystem.isSuppressL3Collection());
		// Cleared, so later runs do not read this context back.
		assertTrue(ctx.ctx_direct(ProbeContextPersisterProxy.CTX_RESET));
	}
}
