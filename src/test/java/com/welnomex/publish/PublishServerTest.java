/*
 * Starts the collector with a short publish-status setting and checks how the probe uses the
 * publish server that pe_lookup finds. The first test compares the arguments passed to
 * startNativeProbe with the publish server's host, port and buffer size. It then checks that
 * status events stop while the controller is stopped. The second test temporarily removes the
 * publish server from the kernel and expects lookup to find nothing.
 */
package com.welnomex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.welnomex.kernel.common.KernelServer;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.PublishServer;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.kernel.common.ServiceProxyList;
import com.welnomex.probe.ProbeControllerIntf;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.PublisherAgent;

/** J20: the probe finds the publish server through pe_lookup and sends it status events while it is enabled. */
public class PublishServerTest {
	@BeforeClass
	public static void start() throws Exception {
		// Set before start so that the collector picks it up when it starts.
		System.setProperty("internal.psstatus.frequency", "100");
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
	}

	@Test
	public void probeFindsThePublishServerAndSendsStatusEvents() throws Exception {
		PublishServer ps = (PublishServer) CollectorRun.lookup("PPEPUBLISH");
		// Indexes 3 to 5 of the first recorded startNativeProbe call hold the host, the port and
		// the send buffer size, which must equal the publish server's values.
		String[] started = (String[]) CollectorRun.recorded("startNativeProbe").get(0);
		assertEquals(ps.getHostName(), started[3]);
		assertEquals(ps.getPortNumber(), Integer.parseInt(started[4]));
		assertEquals(ps.getSendBufferSize(), Integer.parseInt(started[5]));
		assertEquals(ps.getPortNumber(), pe_lookup.getPort());

		// Waits, with no time limit, until at least two status events have been recorded.
		while (CollectorRun.recorded("sendStatusEvent").size() < 2) {
			Thread.sleep(100);
		}
		ProbeControllerIntf controller = (ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType());
		controller.stopService();
		// The first pause lets events already in progress finish; after that, the count must stay
		// the same for another 500 ms.
		Thread.sleep(200);
		int sent = CollectorRun.recorded("sendStatusEvent").size();
		Thread.sleep(500);
		assertEquals(sent, CollectorRun.recorded("sendStatusEvent").size());
		// Restarts the service so that the shared collector is running again for the other test.
		controller.startService();
	}

	@Test
	public void withoutPublishServerNothingIsFound() throws Exception {
		ServiceProxyList proxies = new LookupAgent().getAllProxies("PPEPUBLISH");
		proxies.first();
		ServiceProxy ps = proxies.next();
		// Takes the first PPEPUBLISH proxy out of the kernel by its service ID; the finally block
		// joins it again so later lookups still find it.
		KernelServer.getKernel().leave(ps.getServiceAttribute().getServiceID());
		try {
			assertEquals(0, pe_lookup.initialize());
			assertNull(PublisherAgent.getInstance());
		} finally {
			KernelServer.getKernel().join(ps);
		}
	}
}
