/*
 * Sets the user id source to the session attribute user, starts the collector and waits up to 10 s
 * for an ARM event listener, then sends one request each for sessions A1 (created 3 h ago, last
 * used 2 h ago) and B2 (new, with a 2000-character cart). The first test queries returnData with
 * getHTTPSession filters, getSessionAttributes and invalidateSession at monitoring level 1002. The
 * second checks that at 1001 sessions are neither browsed nor registered. Both tests change the
 * shared monitoring level, and the second sets it back to 1002 before its last check.
 */
package com.welnomex.command.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.ibm.tivoli.itcam.dc.ServletObjects;
import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.arm.common.Arm4EventInterface;
import com.welnomex.command.CaiExtended;
import com.welnomex.probe.ProbeControllerIntf;
import com.welnomex.probe.ProbeSystem;

/**
 * J17: HTTP session analysis. Requests delivered as the toolkit does register their sessions; the managing server
 * browses them through the command agent's returnData. The user name is read from the session attribute "user".
 */
public class HttpSessionAnalysisTest {
	/**
	 * Milliseconds in one hour.
	 */
	private static final long HOUR = 3600 * 1000L;
	private static CaiExtended agent;
	private static ProbeControllerIntf controller;
	// the container holds its sessions; the collector keeps them weakly
	private static HttpSession alice;
	private static HttpSession bob;

	@BeforeClass
	public static void startCollector() throws Exception {
		System.setProperty("com.welnomex.mapper.http.userid.source", "session");
		System.setProperty("com.welnomex.mapper.http.userid.attributename", "user");
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		agent = (CaiExtended) CollectorRun.lookup("PPEPROBE");
		controller = (ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType());
		// Polls 100 times at 100 ms until an Arm4EventInterface listener exists; request takes
		// element 0 of the listener array, so it needs at least one.
		for (int i = 0; i < 100 && AspectManager.getInstance().getListeners(Arm4EventInterface.class).length == 0; i++) {
			Thread.sleep(100);
		}
		long now = System.currentTimeMillis();
		alice = session("A1", "alice", now - 3 * HOUR, now - 2 * HOUR, "3 items");
		// new char[2000] is a string of 2000 NUL characters, which makes B2's cart the large
		// attribute that the sf.sessionsize 1000 filter is expected to select.
		bob = session("B2", "bob", now, now, new String(new char[2000]));
		request(alice);
		request(bob);
	}

	private static HttpSession session(String id, String user, long created, long lastAccess, String cart) {
		HttpSession s = ServletObjects.session(id, created, lastAccess);
		ServletObjects.of(s).attributes.put("user", user);
		ServletObjects.of(s).attributes.put("cart", cart);
		return s;
	}

	/** A servlet request of the session, as the toolkit sends its ARM events. */
	private static void request(HttpSession session) {
		Arm4EventInterface l = (Arm4EventInterface) AspectManager.getInstance().getListeners(Arm4EventInterface.class)[0];
		// The same context array goes to the start and the stop event, so both describe one
		// request.
		String[] context = { "com.acme.CartServlet", "doGet", "http://localhost:9080/cart", "/cart", null };
		// The request holding the session is placed on the thread's transaction context before the
		// start event, and stopTransaction runs only after the stop event.
		ThreadContextStore.getInstance().startTransaction((short) 1, "SERVLET",
				new Object[] { ServletObjects.request("GET", "/cart", null, session) });
		l.armStartEvent("WebSphere", "SERVLET", null, null, null, null, context, null, null);
		l.armStopEvent("WebSphere", "SERVLET", null, null, null, null, context, null, null, 0, null);
		ThreadContextStore.getInstance().stopTransaction();
	}

	/** The ids of the sessions getHTTPSession finds with the filter (name, value pairs). */
	private static Set find(String[] filter) throws Exception {
		Map params = new HashMap();
		// The filter must have an even length, read as name, value pairs; an empty array gives an
		// empty map, which finds every session.
		for (int i = 0; i < filter.length; i += 2) {
			params.put(filter[i], filter[i + 1]);
		}
		Set ids = new HashSet();
		for (Iterator i = agent.returnData("getHTTPSession", params).iterator(); i.hasNext();) {
			// Each result entry is a map; only its id is kept.
			ids.add(((Map) i.next()).get("id"));
		}
		return ids;
	}

	private static Set ids(String[] ids) {
		return new HashSet(java.util.Arrays.asList(ids));
	}

	@Test
	public void sessionsAreFoundByTheirFiltersAndTheirAttributesReadAndInvalidated() throws Exception {
		controller.setMonitoringLevel(1002);
		// Filtering by id gives one map holding the user name taken from the user attribute and
		// the creation time as a Long.
		Map one = (Map) agent.returnData("getHTTPSession", java.util.Collections.singletonMap("id", "A1")).iterator().next();
		assertEquals("alice", one.get("user.name"));
		assertEquals(Long.valueOf(alice.getCreationTime()), one.get("creation.time"));
		assertEquals(ids(new String[] { "A1", "B2" }), find(new String[0]));
		assertEquals(ids(new String[] { "B2" }), find(new String[] { "sf.username", "b*" }));
		// Read as hours, A1 (3 h old) passes age 2 and B2 (new) does not; last accessed 1 likewise
		// keeps only A1, last used 2 h ago.
		assertEquals(ids(new String[] { "A1" }), find(new String[] { "sf.age", "2" }));
		assertEquals(ids(new String[] { "A1" }), find(new String[] { "sf.lastaccessed", "1" }));
		assertEquals(ids(new String[] { "B2" }), find(new String[] { "sf.sessionsize", "1000" }));
		// Name and value filters combine: the pattern '3 *' matches A1's cart '3 items' but not
		// B2's NUL string.
		assertEquals(ids(new String[] { "A1" }), find(new String[] { "sf.attributename", "cart", "sf.attributevalue", "3 *" }));

		Set attrs = agent.returnData("getSessionAttributes", java.util.Collections.singletonMap("id", "A1"));
		Map nameValue = (Map) ((Map) attrs.iterator().next()).get("name.value");
		assertEquals("3 items", nameValue.get("cart"));
		assertEquals("alice", nameValue.get("user"));
		// An unknown id gives null, not an empty set.
		assertNull(agent.returnData("getSessionAttributes", java.util.Collections.singletonMap("id", "none")));

		assertNull(agent.returnData("invalidateSession", java.util.Collections.singletonMap("id", "B2")));
		try {
			// An invalidated HttpSession throws IllegalStateException here, which shows that
			// invalidateSession reached the container's session object.
			bob.getAttributeNames();
			fail("the session is not invalidated");
		} catch (IllegalStateException expected) {
		}
		assertEquals(ids(new String[] { "A1" }), find(new String[0]));
	}

	@Test
	public void belowL2SessionsAreNeitherRegisteredNorBrowsed() throws Exception {
		// Level 1001 is below L2; carol's request is made at this level, so her session must stay
		// unregistered even after the level returns to 1002.
		controller.setMonitoringLevel(1001);
		HttpSession carol = session("C3", "carol", System.currentTimeMillis(), System.currentTimeMillis(), "");
		request(carol);
		try {
			agent.returnData("getHTTPSession", new HashMap());
			fail("sessions are browsed at L1");
		} catch (RemoteException expected) {
			// The check is > 0, not >= 0, so 'Level 2' must appear after the start of the message.
			assertTrue(expected.getMessage().indexOf("Level 2") > 0);
		}
		controller.setMonitoringLevel(1002);
		assertTrue(!find(new String[0]).contains("C3"));
	}
}
