/*
 * Starts a collector at level 1003 with an include list and method profiling on. Classes are
 * announced the way the toolkit does after instrumenting them, and method entries and exits are
 * driven through every entry/exit consumer. Tests then read the native records for class, L3,
 * unload and MethodLevelModule hook events. They also read the profile lines published on the
 * level-3 trace logger. Records build up over the whole run, so most checks look for their text
 * within all records.
 */
package com.ibm.tivoli.itcam.dc.level3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IEntryExitConsumer;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationClass;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationMethod;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.welnomex.command.MethodLevelModule;
import com.welnomex.probe.ProbeControllerIntf;

/** J15: level-3 method tracing with an include list, method profiling, MethodLevelModule's hooks. */
public class Level3TraceTest {
	/**
	 * Empty marker classes stand in as each announced class's referenced class and as the class
	 * argument of method entry and exit.
	 */
	static class Cart {}
	static class Util {}
	static class Invoice {}
	static class Receipt {}
	static class Order {}

	@BeforeClass
	public static void start() throws Exception {
		// The override sets level 1003, only com.shop classes are traced, and method profiles are
		// reported every interval of 1.
		CollectorRun.start("ENABLED=1\nOVERRIDDEN_MOD_LEVEL=1003\nINCLUDED_LIST=com.shop.*\n"
				+ "METHOD_PROFILING_ENABLED=yes\nMETHOD_PROFILING_INTERVAL=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		assertEquals(1003, ((ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:3")).getMonitoringLevel());
	}

	/** Announces a class as the toolkit does once it has instrumented it; each method's signature is ()V. */
	static IInstrumentedApplicationClass load(final String name, final Class referenced, int[] ids, String[] names) {
		final List methods = new ArrayList();
		for (int i = 0; i < ids.length; i++) {
			final int id = ids[i];
			final String method = names[i];
			methods.add(new IInstrumentedApplicationMethod() {
				public int getMethodId() { return id; }
				public String getMethodName() { return method; }
				public String getMethodSignature() { return "()V"; }
			});
		}
		IInstrumentedApplicationClass c = new IInstrumentedApplicationClass() {
			public String getClassName() { return name; }
			// The class id is the name's length. For example, "com.shop.Cart" gives 13 and
			// "com.shop.Receipt" gives 16, the ids the assertions expect.
			public int getClassId() { return name.length(); }
			public List getMethods() { return methods; }
			public Class getReferencedClass() { return referenced; }
		};
		AspectManager.getInstance().registerClass(c);
		return c;
	}

	/** Enters and leaves the method as woven code does: through each entry/exit consumer registered. */
	static void call(Class cls, int methodId) {
		Object[] consumers = AspectManager.getInstance().getListeners(IEntryExitConsumer.class);
		for (int i = 0; i < consumers.length; i++) {
			((IEntryExitConsumer) consumers[i]).methodEntry(cls, methodId);
		}
		for (int i = 0; i < consumers.length; i++) {
			((IEntryExitConsumer) consumers[i]).methodExit(cls, methodId);
		}
	}

	/** The recorded lines of the native, from the fourth field on, as "a b c;..." */
	static String recorded(String nativeName) throws Exception {
		// Each record contributes its fields from index 3 on, separated by spaces and ended by
		// ";". For example, fields x, y, z, 0, 7 give "0 7;", while a record of three fields adds
		// nothing.
		StringBuffer text = new StringBuffer();
		List lines = CollectorRun.recorded(nativeName);
		for (int i = 0; i < lines.size(); i++) {
			String[] line = (String[]) lines.get(i);
			for (int j = 3; j < line.length; j++) {
				text.append(line[j]).append(j + 1 < line.length ? " " : ";");
			}
		}
		return text.toString();
	}

	@Test
	public void includedClassGivesClassAndL3EventsAnotherNone() throws Exception {
		load("com.shop.Cart", Cart.class, new int[] {7, 8}, new String[] {"add", "total"});
		load("org.other.Util", Util.class, new int[] {20}, new String[] {"help"});
		call(Cart.class, 7);
		call(Util.class, 20);
		assertTrue(recorded("sendClassEventNative").contains("13 com.shop.Cart [7,8] [add,total] [()V,()V];"));
		// The L3 events of the one call to Cart.add, entry first.
		assertTrue(recorded("appendL3Event").contains("0 7;1 7;"));
		// Util is outside the include list, so method 20 gives no L3 event.
		assertFalse(recorded("appendL3Event").contains(" 20;"));

		// Each static hook writes its own native record, and their joined texts give the exact
		// sequence checked below.
		MethodLevelModule.initializeClass("com.shop.Cart", new int[] {7}, new String[] {"add"}, new String[] {"()V"});
		MethodLevelModule.beforeMethod(7);
		MethodLevelModule.afterMethod(7);
		MethodLevelModule.unloadClass("com.shop.Cart");
		assertEquals("com.shop.Cart [7] [add] [()V];7;7;com.shop.Cart;", recorded("initializeClass") + recorded("beforeMethod")
				+ recorded("afterMethod") + recorded("unloadClass"));
	}

	@Test
	public void collidingMethodIdIsSentUnderAnAlias() throws Exception {
		load("com.shop.Invoice", Invoice.class, new int[] {40, 41}, new String[] {"print", "mail"});
		// Receipt reuses method id 40, which Invoice already has. Its method is sent as 42 in the
		// class, L3 and unload events alike.
		IInstrumentedApplicationClass receipt = load("com.shop.Receipt", Receipt.class, new int[] {40}, new String[] {"print"});
		call(Receipt.class, 40);
		Object[] consumers = AspectManager.getInstance().getListeners(IEntryExitConsumer.class);
		((IEntryExitConsumer) consumers[0]).classUnload(receipt);
		assertTrue(recorded("sendClassEventNative").contains("16 com.shop.Receipt [42] [print] [()V];"));
		assertTrue(recorded("appendL3Event").contains("0 42;1 42;"));
		assertEquals("16 com.shop.Receipt [42];", recorded("sendClassUnloadEventNative"));
	}

	@Test
	public void methodProfilingCountsCallsEachInterval() throws Exception {
		// A Vector is used because the handler may be called from the profiling thread while the
		// test polls.
		final List profiles = new Vector();
		// The level-3 trace logger is raised to INFO so the profile lines reach the added handler.
		LogUtil.getTraceLogger("CYN.trc.shared.datacollector.level3").setLogLevel(LogLevel.INFO);
		Logger.getLogger("CYN.trc.shared.datacollector.level3").addHandler(new Handler() {
			public void publish(LogRecord r) {
				profiles.add(r.getMessage());
			}
			public void flush() {}
			public void close() {}
		});
		load("com.shop.Order", Order.class, new int[] {30}, new String[] {"place"});
		call(Order.class, 30);
		call(Order.class, 30);
		// Polls up to 30 times at 100 ms for the profile of the two calls. The final assertion
		// then requires the full message.
		for (int i = 0; i < 30 && profiles.toString().indexOf("Order.place()V calls=2") < 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(profiles.toString().indexOf("Method profile: com.shop.Order.place()V calls=2 ") >= 0);
	}
}
