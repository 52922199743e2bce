/*
 * Parks a thread in a known method, then asks the command agent for its stack by id, by group and
 * name, for all threads, and as a full thread dump. The calls are rate limited by
 * am.stack.waitinterval, so limited() waits out the interval before each call that must succeed.
 * Calls made straight after one show which overloads answer null inside the interval. A separate
 * test parses a hand-written OS/400-style dump with ThreadDumpInfo.
 */
package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welnomex.command.ThreadDumpInfo;
import com.welnomex.command.cai;

/** J5: stack traces by id, by group and name, of all threads, and the full thread dump, with the am.stack.waitinterval limit. */
public class StackTracesTest {
	/**
	 * Milliseconds between rate-limited stack calls; set as am.stack.waitinterval and used by
	 * limited().
	 */
	static final int INTERVAL = 200;
	static final String ME = StackTracesTest.class.getName();
	static cai agent;
	static Thread parked;
	/** the parked thread's frame in parkedInKnownMethod, as a thread dump shows it */
	static String frame;
	/** the temp folder, where the native probe writes its dumps */
	static File dumps;

	@BeforeClass
	public static void startCollector() throws Exception {
		// Set before the collector starts so the interval is in force for every call.
		System.setProperty("am.stack.waitinterval", String.valueOf(INTERVAL));
		dumps = Files.createTempDirectory("j5dumps").toFile();
		// Dumps go to an empty folder of their own, so the test can assert that taking stacks
		// wrote no files.
		System.setProperty("java.io.tmpdir", dumps.getPath());
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		agent = (cai) CollectorRun.lookup("PPEPROBE");
		// Its own group and name make it findable by group and name; as a daemon it does not hold
		// the JVM open.
		parked = new Thread(new ThreadGroup("j5group"), "j5parked") {
			public void run() {
				parkedInKnownMethod();
			}
		};
		parked.setDaemon(true);
		parked.start();
		// The 200 ms give the thread time to enter sleep; the test then takes frame 1, just below
		// Thread.sleep, as the parkedInKnownMethod frame.
		Thread.sleep(200);
		StackTraceElement e = parked.getStackTrace()[1];
		// Built as class.method(File:line), the form the frame takes in a thread dump.
		frame = ME + ".parkedInKnownMethod(" + e.getFileName() + ":" + e.getLineNumber() + ")";
	}

	static void parkedInKnownMethod() {
		// Interrupts are swallowed and the loop never ends, so the stack stays the same for the
		// whole run.
		while (true) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException ignored) {
			}
		}
	}

	/** Waits out the rate limit before a limited call. */
	static cai limited() throws InterruptedException {
		// 50 ms past the interval, so the previous limited call's window has closed.
		Thread.sleep(INTERVAL + 50);
		return agent;
	}

	@Test
	public void showsTheFramesOfAParkedThread() throws Exception {
		// Each frame comes as three strings (class, method and an empty string), so depth 2 gives
		// six elements.
		String[] top = { "java.lang.Thread", "sleep", "", ME, "parkedInKnownMethod", "" };
		assertArrayEquals(top, limited().getStackTrace((int) parked.getId(), 2));
		assertArrayEquals(top, limited().getStackTrace("j5group", "j5parked", 2));
		// Called with no wait right after a limited call and still answered, as is
		// getFullThreadDump below.
		ArrayList frames = agent.getStackTrace("j5group", "j5parked");
		assertTrue((String) frames.get(1), ((String) frames.get(1)).endsWith(frame));
		HashMap all = limited().getStackTrace();
		assertEquals(frame, ((ArrayList) all.get("j5parked")).get(1));
		String dump = new String(agent.getFullThreadDump());
		assertTrue(dump, dump.indexOf("\"j5parked\"") >= 0 && dump.indexOf(frame) >= 0);
		// Nothing may have been written to the dump folder.
		assertEquals(0, dumps.list().length);
	}

	@Test
	public void answersNullWithinTheWaitInterval() throws Exception {
		// Straight after a successful call, the all-threads and group-and-name forms answer null;
		// after a wait they answer again.
		assertNotNull(limited().getStackTrace((int) parked.getId(), 1));
		assertNull(agent.getStackTrace());
		assertNull(agent.getStackTrace("j5group", "j5parked", 1));
		assertNotNull(limited().getStackTrace("j5group", "j5parked", 1));
	}

	@Test
	public void answersForNoSuchThread() throws Exception {
		// An unknown id, an empty group or an unknown name gives null, but the list form gives an
		// empty list.
		assertNull(limited().getStackTrace(Integer.MAX_VALUE, 5));
		assertNull(limited().getStackTrace("", "j5parked", 5));
		assertNull(limited().getStackTrace("j5group", "no such thread", 5));
		assertEquals(0, limited().getStackTrace("j5group", "no such thread").size());
	}

	@Test
	public void fallsBackToTheThreadIdWithinTheWaitInterval() throws Exception {
		// the group walk stops at the outer group of the name, so the thread is found by its id
		Thread inner = new Thread(new ThreadGroup(new ThreadGroup("j5nested"), "j5nested"), "j5inner") {
			public void run() {
				parkedInKnownMethod();
			}
		};
		inner.setDaemon(true);
		inner.start();
		Thread.sleep(200);
		String[] top = { "java.lang.Thread", "sleep", "", ME, "parkedInKnownMethod", "" };
		// Found even though the outer and inner groups share the name j5nested.
		assertArrayEquals(top, limited().getStackTrace("j5nested", "j5inner", 2));
	}

	@Test
	public void readsAnOS400DumpWithABlankLineInAStack() throws Exception {
		// One stack with a blank line between its two frames; the parse is expected to skip the
		// blank and keep both frames.
		String dump = "Thread information\n\"j5os400\" (TDE 1)\nStack:\n    com.x.A.run\n\n    com.x.B.main\nLocks: None\n";
		File file = new File(CollectorRun.home, "os400.txt");
		write(file, dump);
		assertEquals(Arrays.asList(new String[] { "com.x.A.run", "com.x.B.main" }), new ThreadDumpInfo(file.getPath(), 0).getOS400StackTrace("j5os400"));
		write(file, dump);
		// The map form is keyed by thread name and holds the same two frames.
		assertEquals(2, ((ArrayList) new ThreadDumpInfo(file.getPath(), 0).getOS400StackTrace().get("j5os400")).size());
	}

	static void write(File file, String text) throws Exception {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}
}
