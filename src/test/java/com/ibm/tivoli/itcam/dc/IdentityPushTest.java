/*
 * Checks that the collector passes the TEMA node name announced by the identity manager on to the
 * kernel. Before the collector starts, the test registers an empty standard MBean under the
 * toolkit's identity manager ObjectName. The tests then send RegistryChangeNotifications from it
 * and read the kernel's list of function calls. Only a change from application ITCAMTEMADC, of
 * type 1 and with the key IdentityName, may add a call.
 */
package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.toolkit.im.RegistryChangeNotification;
import com.welnomex.kernel.common.KernelServer;
import com.welnomex.probe.ProbeControllerIntf;

/** J24: the toolkit's identity manager announces the TEMA node name; the collector pushes it to the kernel. */
public class IdentityPushTest {
	/**
	 * JMX registers a standard MBean only if it implements an interface named after its class plus
	 * "MBean"; without one, registerMBean fails as not compliant.
	 */
	public interface IdentityManagerMBean {
	}

	/** The toolkit's identity manager, as far as the collector sees it: an MBean that sends registry changes. */
	public static class IdentityManager extends NotificationBroadcasterSupport implements IdentityManagerMBean {
	}

	static final IdentityManager MANAGER = new IdentityManager();

	@BeforeClass
	public static void start() throws Exception {
		// Registered before CollectorRun.start, so the MBean already exists when the collector
		// starts.
		ManagementFactory.getPlatformMBeanServer().registerMBean(MANAGER,
				new ObjectName("ITCAMToolkit:name=IdentityManager,type=ITCAMToolkit"));
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		((ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:3")).getMonitoringLevel();
	}

	/** The kernel's function calls after the identity manager announced a change. */
	static String pushed(String application, int type, String key, String nodeName) throws Exception {
		Map change = new HashMap();
		change.put(key, nodeName);
		// NotificationBroadcasterSupport built without an executor delivers to listeners on the
		// calling thread, so the kernel's list is read only after the collector has handled the
		// change.
		MANAGER.sendNotification(new RegistryChangeNotification("itcam.im.registry", MANAGER, 1, application, type, change));
		StringBuffer calls = new StringBuffer();
		// The list holds every call since the kernel started. Each call is {function, parameter
		// map}, and the TreeMap sorts the keys so the text is stable, e.g. "PUSH_TEMA_NODENAME
		// {probeID=4, temaNodeName=node1:KYNA};".
		Object[] all = KernelServer.getKernel().getFunctionCalls().toArray();
		for (int i = 0; i < all.length; i++) {
			Object[] call = (Object[]) all[i];
			calls.append(call[0]).append(' ').append(new java.util.TreeMap((Map) call[1])).append(';');
		}
		return calls.toString();
	}

	@Test
	public void temaNodeNameReachesTheKernelWithTheProbeId() throws Exception {
		// The accepted change must be the latest call.
		assertTrue(pushed("ITCAMTEMADC", 1, "IdentityName", "node1:KYNA")
				.endsWith("PUSH_TEMA_NODENAME {probeID=4, temaNodeName=node1:KYNA};"));
	}

	@Test
	public void otherApplicationsKindsOfChangeAndKeysAreIgnored() throws Exception {
		// Each ignored change adds no call, so all three results are the same text and none of it
		// holds node2.
		String calls = pushed("ITCAMOTHER", 1, "IdentityName", "node2");
		assertEquals(calls, pushed("ITCAMTEMADC", 2, "IdentityName", "node3"));
		assertEquals(calls, pushed("ITCAMTEMADC", 1, "NodeName", "node4"));
		assertFalse(calls.contains("node2"));
	}
}
