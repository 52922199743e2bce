/*
 * Installs a request mapper, a secondary data collector and a DC service through system
 * properties, starts the collector once for the class, and checks which plug-in hooks ran and in
 * what order. Mapper, Collector and Service all append to the shared calls list. start() copies
 * what startup appended into started and then clears calls, so each test sees only the calls its
 * own steps cause. Assertions compare the list's toString, so both the entry text and the order
 * matter.
 */
package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welnomex.mapper.MappedRequest;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.DefaultProbeInterestedParty;
import com.welnomex.probe.IProbeControllerSecondaryDCManager;
import com.welnomex.probe.ISecondaryDataCollector;
import com.welnomex.probe.ProbeControllerIntf;

/** J23: the plug-ins named by settings: request mapper, secondary data collector and its interested party, DC service. */
public class PluginsTest {
	/**
	 * Vector's methods are synchronized, so plug-in calls arriving on collector threads can append
	 * safely; entries keep arrival order.
	 */
	static final List calls = new Vector();

	public static class Mapper implements RequestMapper {
		public MappedRequest mapRequest(String servletClassName, HttpServletRequest request) {
			// The second name is the servlet class and the URI joined by a space, e.g.
			// "com.shop.CartServlet /shop/cart", which the first test reads back from the recorded
			// native start call.
			return new MappedRequest("Cart page", servletClassName + " " + request.getRequestURI());
		}
	}

	public static class Collector extends DefaultProbeInterestedParty implements ISecondaryDataCollector {
		public boolean init(IProbeControllerSecondaryDCManager manager) {
			// Registering as an interested party is what routes the servlet before/after events to
			// this object; the test expects the entry "init server1".
			calls.add("init " + manager.getAppServerName());
			manager.registerProbeInterestedParty(this);
			return true;
		}

		public boolean shutdown() {
			// Vector.add always returns true, so shutdown always reports success while logging the
			// call.
			return calls.add("shutdown");
		}

		public void setRequestMapper(RequestMapper mapper) {
			calls.add("mapper " + mapper.getClass().getSimpleName());
		}

		public int getEventsInterestedIn() {
			// Limiting interest to servlet events keeps the logged entries to the before/after
			// pairs the test expects.
			return INTERESTED_PROBE_SERVLET_EVENTS;
		}

		public void beforeSERVLETRequest(HttpServletRequest request, HttpServletResponse response, String servlet) {
			calls.add("before " + request.getRequestURI() + " " + servlet);
		}

		public void afterSERVLETRequest(HttpServletRequest request, HttpServletResponse response, String servlet) {
			calls.add("after " + request.getRequestURI() + " " + servlet);
		}
	}

	public static class Service implements IDCService {
		public void initialize(HashMap args) {
			calls.add("initialize " + args.get("PROBE_CONTROLLER_ID"));
		}

		public boolean start() {
			return calls.add("start");
		}

		public boolean stop() {
			return calls.add("stop");
		}

		public boolean suspend() {
			return calls.add("suspend");
		}

		public boolean resume() {
			return calls.add("resume");
		}
	}

	/**
	 * Snapshot of the calls made while the collector started, taken before calls is cleared.
	 */
	static List started;

	@BeforeClass
	public static void start() throws Exception {
		// The properties are set before CollectorRun.start so that startup can pick them up. There
		// are collector1 and collector3 but no collector2, and started shows a single "init",
		// which matches numbering that stops at the first gap.
		System.setProperty("am.requestmapper", Mapper.class.getName());
		System.setProperty("com.ibm.tivoli.cyn.secondary.data.collector1", Collector.class.getName());
		System.setProperty("com.ibm.tivoli.cyn.secondary.data.collector3", Collector.class.getName());
		System.setProperty("itcam61.dc.service.test", Service.class.getName());
		System.setProperty("itcam61.dc.service.missing", "com.shop.NoSuchService");
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		// The controller with id 3 reports level 1002 under the plain "ENABLED=1" settings.
		assertEquals(1002, ((ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:3")).getMonitoringLevel());
		// A separate copy, so clearing calls on the next line leaves the snapshot intact.
		started = new Vector(calls);
		calls.clear();
	}

	@Test
	public void mapperRenamesRequestsThePartyHearsThemAndPlugInsStopWithTheCollector() throws Exception {
		Arm.servlet("/shop/cart", null);
		// Elements 3 and 4 of the first recorded start call hold the names the mapper produced.
		String[] start = (String[]) CollectorRun.recorded("nativeStartHttpReq").get(0);
		assertEquals("Cart page|com.shop.CartServlet /shop/cart", start[3] + "|" + start[4]);
		assertEquals("[before /shop/cart com.shop.CartServlet, after /shop/cart com.shop.CartServlet]", calls.toString());

		calls.clear();
		// Stopping the collector must shut down the secondary collector before it stops the DC
		// service.
		CollectorRun.service.stop();
		assertEquals("[shutdown, stop]", calls.toString());
	}

	/** Collectors are numbered from 1 without gaps; a service class that cannot be loaded leaves the others running. */
	@Test
	public void pluginsStartWithTheCollector() {
		// The service is initialized with controller id 3 and started before the collector's init;
		// the mapper is handed over last; the missing service class adds no entry.
		assertEquals("[initialize 3, start, init server1, mapper Mapper]", started.toString());
	}
}
