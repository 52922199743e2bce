/*
 * Starts a collector whose home carries the shipped generic event definitions plus one extra type,
 * id 101, for the ARM transaction "refund". Tests fire custom ARM transactions through the Arm
 * helper. They then read the most recent generic start, exception and stop records. One test also
 * parses the shipped file twice to compare the resulting types.
 */
package com.ibm.tivoli.itcam.dc.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.Arm;
import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.welnomex.probe.ProbeControllerIntf;

/** J14: generic events defined in the shipped etc/j2_instance_event.xml, fired through the ARM listeners. */
public class GenericEventTest {
	/**
	 * These context names are paired by position with the values each fire call passes.
	 */
	static final String[] NAMES = {"ClassName", "MethodName"};

	/** Starts the collector with the shipped event definitions in its home's etc folder. */
	static void start() throws Exception {
		File etc = new File(CollectorRun.home, "etc");
		etc.mkdirs();
		// the shipped definitions, and a generic transaction of its own for ARM transaction "refund"
		String shipped = new String(Files.readAllBytes(new File("src/main/dchome/etc/j2_instance_event.xml").toPath()));
		// String.replace puts the extra Type element before each closing GenericEvent tag in the
		// copy.
		Files.write(new File(etc, "j2_instance_event.xml").toPath(), shipped.replace("</GenericEvent>",
				"<Type id=\"101\" subEventName=\"Refund\" arm4AppDefName=\"shop\" arm4TxnDefName=\"refund\"/></GenericEvent>").getBytes());
		CollectorRun.startCollector();
		CollectorRun.waitFor("PPEPROBE", true);
		// the controller's start holds the controller until the level is set
		assertEquals(1002, ((ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:3")).getMonitoringLevel());
	}

	@BeforeClass
	public static void startCollector() throws Exception {
		// The kernel must be running with its configuration before start adds the event file and
		// starts the collector.
		CollectorRun.startKernel("ENABLED=1\n");
		start();
	}

	/**
	 * Returns the most recent record of the native. It throws if none has been recorded yet.
	 */
	static String[] last(String nativeName) throws Exception {
		java.util.List lines = CollectorRun.recorded(nativeName);
		return (String[]) lines.get(lines.size() - 1);
	}

	@Test
	public void failedCustomTransactionGivesGenericStartExceptionAndStop() throws Exception {
		Arm.fire((short) 15, "CUSTOM", null, "order", NAMES, new String[] {"Shop", "order"},
				new IllegalStateException("out of stock"), null);
		// Splitting into at most four pieces keeps everything after the third field whole, spaces
		// included. That remainder is type 100, count 3, and the context list built from the ARM
		// names and values.
		assertEquals("100 3 [shop#order#user=u1,ClassName=Shop#MethodName=order,null]",
				String.join(" ", last("nativeGenericStartEvent")).split(" ", 4)[3]);
		String[] exception = last("nativeGenericExceptionEvent");
		assertEquals("103 5", exception[3] + " " + exception[4]);
		// In the stack text, newlines and tabs appear as the escapes \n and \t.
		assertTrue(exception[5], exception[5].startsWith("[2,java.lang.IllegalStateException,order,"
				+ "java.lang.IllegalStateException: out of stock,java.lang.IllegalStateException: out of stock\\n\\tat "));
		assertEquals("100", last("nativeGenericStopEvent")[3]);
	}

	@Test
	public void onlyTheOutermostTransactionReportsItsFailure() throws Exception {
		int exceptions = CollectorRun.recorded("nativeGenericExceptionEvent").size();
		// Only the inner pay transaction fails. The exception count must not change, yet the inner
		// start is still recorded last.
		Arm.fire((short) 15, "CUSTOM", null, "checkout", NAMES, new String[] {"Shop", "checkout"}, null, new Runnable() {
			public void run() {
				Arm.fire((short) 15, "CUSTOM", null, "pay", NAMES, new String[] {"Bank", "pay"}, new RuntimeException(), null);
			}
		});
		assertEquals(exceptions, CollectorRun.recorded("nativeGenericExceptionEvent").size());
		assertTrue(last("nativeGenericStartEvent")[5].startsWith("[shop#pay#"));
	}

	@Test
	public void aTransactionWithItsOwnGenericEventAndNoContextGivesItsStartAndStop() throws Exception {
		Arm.fire((short) 15, "CUSTOM", null, "refund", null, null, null, null);
		// With no names or values the count is 0 and the context is null. Type 101 is the one that
		// start() added for "refund".
		assertEquals("101 0 null", String.join(" ", last("nativeGenericStartEvent")).split(" ", 4)[3]);
		assertEquals("101", last("nativeGenericStopEvent")[3]);
	}

	@Test
	public void typesParsedSeparatelyWithTheSameIdAreEqual() throws Exception {
		// The file is parsed twice into separate objects. The assertion then relies on
		// GenericEvent types comparing by content rather than identity.
		File file = new File("src/main/dchome/etc/j2_instance_event.xml");
		XMLParser parser = new XMLParser("CYND6000E", LogUtil.getMessageLogger("CYN.msg.datacollector",
				"com.ibm.tivoli.probe.resource.LogMessages"));
		GenericEvent first = new GenericEvent();
		GenericEvent second = new GenericEvent();
		parser.parseObjectFromFile(file, first);
		parser.parseObjectFromFile(file, second);
		assertEquals(first.getTypes().get(0), second.getTypes().get(0));
	}
}
