/*
 * Checks that at L2, traps set through the command agent turn on L3 tracing for requests of their
 * name. Tracing stays on only while at least one trap for that name is set. Traps are added and
 * deleted by function name with a map holding the trap id and request name, and bad ones are
 * refused. Each request calls Cart.add once, and the test counts the new L3 events that request
 * adds.
 */
package com.ibm.tivoli.itcam.dc.level3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.Arm;
import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.welnomex.command.CaiExtended;
import com.welnomex.probe.ProbeControllerIntf;

/** J16: at L2, a misbehaving-transaction trap traces the requests of its name (L3 events) while it is set. */
public class MisbehavingTrapTest {
	static class Cart {}

	static CaiExtended agent;

	@BeforeClass
	public static void start() throws Exception {
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		assertEquals(1002, ((ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:3")).getMonitoringLevel());
		agent = (CaiExtended) CollectorRun.lookup("PPEPROBE");
		// Cart is announced with method 7 so that traced requests have a method to record.
		Level3TraceTest.load("com.shop.Cart", Cart.class, new int[] {7}, new String[] {"add"});
	}

	/**
	 * Sends the trap through the agent's returnData, keyed by function name. Refused traps surface
	 * as RemoteException.
	 */
	static void trap(String function, String id, String requestName) throws RemoteException {
		Map trap = new HashMap();
		trap.put("mtt.trapid", id);
		trap.put("mtt.requestname", requestName);
		agent.returnData(function, trap);
	}

	/** The number of L3 events of a request for the URI that calls Cart.add. */
	static int traced(String uri) throws Exception {
		int before = CollectorRun.recorded("appendL3Event").size();
		Arm.servlet(uri, new Runnable() {
			public void run() {
				Level3TraceTest.call(Cart.class, 7);
			}
		});
		return CollectorRun.recorded("appendL3Event").size() - before;
	}

	@Test
	public void trapTracesItsRequestUntilDeleted() throws Exception {
		// The trap's name carries the query "?id=3", yet "/shop/cart" is traced. Deleting it uses
		// the trap id with the plain path.
		trap("mtt.add.trap", "t1", "/shop/cart?id=3");
		assertEquals(2, traced("/shop/cart"));
		assertEquals(0, traced("/shop/list"));
		trap("mtt.delete.trap", "t1", "/shop/cart");
		assertEquals(0, traced("/shop/cart"));
	}

	@Test
	public void requestIsTracedUntilItsLastTrapIsDeleted() throws Exception {
		// Two traps share one request name, so deleting t2 leaves t3 still tracing it.
		trap("mtt.add.trap", "t2", "/shop/order");
		trap("mtt.add.trap", "t3", "/shop/order");
		trap("mtt.delete.trap", "t2", "/shop/order");
		assertEquals(2, traced("/shop/order"));
		trap("mtt.delete.trap", "t3", "/shop/order");
		assertEquals(0, traced("/shop/order"));
	}

	@Test
	public void badTrapsAreRefusedAndUnknownOnesChangeNothing() throws Exception {
		// A trap with an empty request name and one with a null id are both refused with
		// RemoteException.
		try {
			trap("mtt.add.trap", "t4", "");
			fail("a trap without a request name was set");
		} catch (RemoteException expected) {
		}
		try {
			trap("mtt.add.trap", null, "/shop/pay");
			fail("a trap without an id was set");
		} catch (RemoteException expected) {
		}
		// Deleting an id that was never set throws nothing, and a trap added after it still traces
		// its request.
		trap("mtt.delete.trap", "t5", "/shop/pay");
		trap("mtt.add.trap", "t6", "/shop/pay");
		assertEquals(2, traced("/shop/pay"));
		trap("mtt.delete.trap", "t6", "/shop/pay");
	}

	@Test
	public void aReconfigurationDuringATracedRequestLeavesNoTraceBehindTheTrap() throws Exception {
		final ProbeControllerIntf controller = (ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:3");
		trap("mtt.add.trap", "t7", "/shop/refund");
		trap("mtt.add.trap", "t8", "/shop/stock");
		// The level is set again while the traced request runs. After t7 is deleted that request
		// is no longer traced, even though t8 is still set for another name.
		Arm.servlet("/shop/refund", new Runnable() {
			public void run() {
				try {
					controller.setMonitoringLevel(1002);
				} catch (RemoteException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		trap("mtt.delete.trap", "t7", "/shop/refund");
		assertEquals(0, traced("/shop/refund"));
		trap("mtt.delete.trap", "t8", "/shop/stock");
	}
}
