/*
 * Plays the instrumented server on the turbo path. It starts a collector in turbo mode and waits
 * for its single turbo listener, which also serves the servlet, JDBC, JNDI and EJB event
 * interfaces. The helpers enter transactions in the thread context store. They send events only
 * when the listener reports edge or nested requests visible, so the monitoring level each test
 * sets decides which records appear. Tests compare this thread's request records since a count
 * taken beforehand, and they read the request info the command agent exposes while a request runs.
 */
package com.ibm.tivoli.itcam.dc.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.ibm.tivoli.itcam.dc.ServletObjects;
import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboEJBEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboJDBCEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboJNDIEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboServletEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;
import com.welnomex.command.RequestInfo;
import com.welnomex.command.cai;
import com.welnomex.probe.ProbeControllerIntf;
import com.welnomex.probe.ProbeSystem;

/**
 * J12: request tracking on the turbo path. The test is the instrumented server: it enters the transactions in the
 * thread context store and calls the turbo listener the collector registered with the aspect manager.
 */
public class TurboRequestTrackingTest {
	private static final ThreadContextStore TCS = ThreadContextStore.getInstance();
	/**
	 * The command agent registered as PPEPROBE; tests ask it for the request info of a running
	 * thread.
	 */
	private static cai agent;
	private static ProbeControllerIntf controller;

	@BeforeClass
	public static void startCollector() throws Exception {
		// Turbo mode is set as a system property before the collector starts.
		System.setProperty("com.ibm.tivoli.itcam.toolkit.ai.turbomode", "true");
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		agent = (cai) CollectorRun.lookup("PPEPROBE");
		controller = (ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType());
		// the command agent registers the listener right after it has joined
		for (int i = 0; i < 100 && AspectManager.getInstance().getListeners(ITurboEventListener.class).length == 0; i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Exactly one turbo listener must be registered. Callers cast it to the servlet, JDBC, JNDI
	 * and EJB listener interfaces.
	 */
	private static ITurboEventListener listener() {
		Object[] listeners = AspectManager.getInstance().getListeners(ITurboEventListener.class);
		assertEquals(1, listeners.length);
		return (ITurboEventListener) listeners[0];
	}

	/** A servlet request: its start, the body, its stop (failed when there is a failure), as the toolkit delivers them. */
	private static void servlet(HttpServletRequest req, Runnable body, Throwable failure) {
		ITurboServletEventListener l = (ITurboServletEventListener) listener();
		IPerThreadContext ctx = TCS.startTransaction((short) 1, "SERVLET", new Object[] { req });
		String url = "http://localhost:9080" + req.getRequestURI();
		// Visibility is read once, so the stop event is sent only when the start was. This keeps
		// start and finish records paired at every level.
		boolean visible = l.edgeRequestsVisible((short) 1, "SERVLET");
		if (visible) {
			l.servletStartEvent((byte) 1, (short) 1, ctx, "com.acme.CartServlet", "doGet", url, req.getRequestURI(),
					req.getQueryString(), req, null, null);
		}
		body.run();
		// The failure is set in the store before the stop event, and the stop status is 2 instead
		// of 0. That is what yields the error record between start and finish.
		if (failure != null) {
			TCS.setException(failure);
		}
		if (visible) {
			l.servletStopEvent((byte) 1, (short) 1, ctx, "com.acme.CartServlet", "doGet", url, req.getRequestURI(),
					req.getQueryString(), failure == null ? 0 : 2, null, null);
		}
		// The transaction is left even when nothing was sent, so the store stays balanced for the
		// next request.
		TCS.stopTransaction();
	}

	/** JDBC, JNDI and EJB calls nested in the current request. */
	private static void nestedCalls() {
		ITurboEventListener l = listener();
		// Each nested call gets its own transaction: id 7 for JDBC, 3 for JNDI and 2 for EJB. Each
		// one asks for nested visibility separately, so at L1 none of them is sent.
		IPerThreadContext ctx = TCS.startTransaction((short) 7, "JDBC", new Object[0]);
		if (l.nestedRequestsVisible((short) 7, "JDBC")) {
			((ITurboJDBCEventListener) l).jdbcStartEvent((byte) 2, (short) 7, ctx, "Stmt", "executeQuery", "jdbc/Shop",
					"SELECT * FROM CART", null, null);
			((ITurboJDBCEventListener) l).jdbcEndEvent((byte) 2, (short) 7, ctx, "jdbc/Shop", "SELECT * FROM CART", 0,
					null, null);
		}
		TCS.stopTransaction();
		ctx = TCS.startTransaction((short) 3, "JNDI", new Object[0]);
		if (l.nestedRequestsVisible((short) 3, "JNDI")) {
			((ITurboJNDIEventListener) l).jndiStartEvent((byte) 2, (short) 3, ctx, "InitialContext", "lookup",
					"ejb/Cart", "iiop://localhost:2809", null, null);
			((ITurboJNDIEventListener) l).jndiEndEvent((byte) 2, (short) 3, ctx, "ejb/Cart", "iiop://localhost:2809",
					null, 0, null, null);
		}
		TCS.stopTransaction();
		ctx = TCS.startTransaction((short) 2, "EJB", new Object[0]);
		if (l.nestedRequestsVisible((short) 2, "EJB")) {
			((ITurboEJBEventListener) l).ejbMethodStartEvent((byte) 2, (short) 2, ctx, "com.acme.CartBean", "total",
					"CartHome", null, null);
			((ITurboEJBEventListener) l).ejbMethodStopEvent((byte) 2, (short) 2, ctx, "com.acme.CartBean", "total",
					"CartHome", 0, null, null);
		}
		TCS.stopTransaction();
	}

	/** This thread's request records of the native probe, as "name arg1 arg2 ...", from the given one on. */
	private static List records(int from) throws Exception {
		List mine = new ArrayList();
		String me = "\t" + Thread.currentThread().getId() + "\t";
		Iterator lines = Files.readAllLines(Paths.get(System.getProperty("dc.native.record"))).iterator();
		while (lines.hasNext()) {
			String line = (String) lines.next();
			// Keeps only request records. Names must start with native, beginNative, endNative or
			// errorNative and have EJB, Http, SQL or JNDI before Req. For example,
			// beginNativeSQLRequest matches through its "Request".
			if (line.contains(me) && line.matches(".*\t(native|beginNative|endNative|errorNative)\\w*(EJB|Http|SQL|JNDI)Req.*")) {
				mine.add(line.substring(line.indexOf(me) + me.length()).replace('\t', ' '));
			}
		}
		return mine.subList(from, mine.size());
	}

	@Test
	public void aServletRequestGivesItsRecordsWithNestedCallsAndItsInfoWhileItRuns() throws Exception {
		// The level is set in each test because the tests share one controller and run in no fixed
		// order.
		controller.setMonitoringLevel(1002);
		HttpSession session = ServletObjects.session("S1", System.currentTimeMillis(), System.currentTimeMillis());
		// The session and request attributes set here are what the request info must report while
		// the request runs.
		ServletObjects.of(session).attributes.put("cart", "3 items");
		HttpServletRequest req = ServletObjects.request("GET", "/shop/cart", "id=7", session);
		ServletObjects.of(req).attributes.put("locale", "en");
		final RequestInfo[] info = new RequestInfo[1];
		int before = records(0).size();
		servlet(req, () -> {
			nestedCalls();
			try {
				// Read inside the body while the servlet transaction is open. Its checked
				// exception is wrapped because Runnable cannot throw it.
				info[0] = agent.getRequestInfo((int) Thread.currentThread().getId());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, null);
		assertEquals(Arrays.asList(new String[] {
				"nativeStartHttpReq /shop/cart?id=7 /shop/cart http://localhost:9080/shop/cart?id=7 ",
				"beginNativeSQLRequest SELECT * FROM CART jdbc/Shop", "endNativeSQLRequest SELECT * FROM CART jdbc/Shop",
				"beginNativeJNDIRequest ejb/Cart iiop://localhost:2809", "endNativeJNDIRequest ejb/Cart iiop://localhost:2809",
				"nativeBeginEJBReq com.acme.CartBean total CartHome", "nativeEndEJBReq com.acme.CartBean total CartHome",
				"nativeFinishHttpReq request null ---" }), records(before));
		assertEquals("http://localhost:9080/shop/cart?id=7", info[0].getRequestURL());
		assertEquals("GET", info[0].getRequestMethod());
		assertEquals("S1", info[0].getSessionId());
		assertEquals("en", info[0].getRequestAttributes().get("locale"));
		assertEquals("3 items", info[0].getSessionAttributes().get("cart"));
		// Once the request has ended, the agent has no info for this thread.
		assertEquals(null, agent.getRequestInfo((int) Thread.currentThread().getId()));
	}

	@Test
	public void atL1OnlyEdgeRequestsAreKept() throws Exception {
		// At 1001 the servlet's nested calls give no records. An EJB call that is itself an edge
		// request still does.
		controller.setMonitoringLevel(1001);
		int before = records(0).size();
		servlet(ServletObjects.request("GET", "/shop/list", null, null), () -> nestedCalls(), null);
		ITurboEJBEventListener l = (ITurboEJBEventListener) listener();
		IPerThreadContext ctx = TCS.startTransaction((short) 2, "EJB", new Object[0]);
		assertTrue(l.edgeRequestsVisible((short) 2, "EJB"));
		// The first byte is 1, as for the servlet start, and not the 2 the nested calls pass.
		l.ejbMethodStartEvent((byte) 1, (short) 2, ctx, "com.acme.OrderBean", "place", "OrderHome", null, null);
		l.ejbMethodStopEvent((byte) 1, (short) 2, ctx, "com.acme.OrderBean", "place", "OrderHome", 0, null, null);
		TCS.stopTransaction();
		assertEquals(Arrays.asList(new String[] {
				"nativeStartHttpReq /shop/list /shop/list http://localhost:9080/shop/list ",
				"nativeFinishHttpReq request null ---",
				"nativeBeginEJBReq com.acme.OrderBean place OrderHome", "nativeEndEJBReq com.acme.OrderBean place OrderHome" }),
				records(before));
	}

	@Test
	public void aFailedRequestIsMarkedInErrorBeforeItEnds() throws Exception {
		controller.setMonitoringLevel(1002);
		int before = records(0).size();
		// The body does nothing, and the failure turns into an error record placed before the
		// finish record.
		servlet(ServletObjects.request("POST", "/shop/pay", null, null), () -> {}, new IllegalStateException("card declined"));
		assertEquals(Arrays.asList(new String[] { "nativeStartHttpReq /shop/pay /shop/pay http://localhost:9080/shop/pay ",
				"errorNativeHttpReq request com.acme.CartServlet card declined", "nativeFinishHttpReq request null ---" }),
				records(before));
	}
}
