/*
 * Redirects System.err to a buffer before starting one collector for all tests, so its console
 * trace can be searched. Tests run the ChangeLogLevel command line through CommandLine.run, which
 * feeds a collector choice on standard input and returns the printed text ending in a tab and a
 * number: 0 on success, 1 on invalid input. Other tests call the agent's changeLogLevel with
 * two-digit codes. Checks look at the agent's trace and message loggers and at the levels recorded
 * for setNativeProbeLoggingLevel. Levels one test sets stay in force for the next.
 */
package com.welnomex.probe.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.ibm.tivoli.itcam.dc.CommandLine;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.welnomex.command.CommandAgent;
import com.welnomex.command.cai;
import com.welnomex.kernel.common.JoinAgent;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.probe.Logger;
import com.welnomex.probe.ProbeControllerIntf;
import com.welnomex.probe.ProbeSystem;

/** J19: log levels of a running collector, from the ChangeLogLevel command line and the managing server. */
public class ChangeLogLevelTest {
	/** What the collector's loggers print to the console */
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

	@BeforeClass
	public static void startCollector() throws Exception {
		// Set before the collector starts, so its console output lands in the buffer.
		System.setErr(new PrintStream(console, true));
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
	}

	private static String changeLogLevel(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = ChangeLogLevel.class.getName();
		System.arraycopy(args, 0, cmd, 1, args.length);
		// The input '0\n' picks collector 0 from the choices listed, shown as '0 node1:server1 4'.
		return CommandLine.run(new File("."), "0\n", cmd);
	}

	/** The last level the native probe was given. */
	private static String nativeLevel() throws Exception {
		List levels = CollectorRun.recorded("setNativeProbeLoggingLevel");
		// Each recorded call is a String array whose index 3 holds the level; null while none is
		// recorded.
		return levels.isEmpty() ? null : ((String[]) levels.get(levels.size() - 1))[3];
	}

	@Test
	public void commandLineChangesTheSelectedCollectorsLevels() throws Exception {
		// Trace level 5 enables DEBUG_MIN but not DEBUG_MID; message level 3 below enables WARN
		// but not INFO.
		assertEquals("0 node1:server1 4\n--> \t0", changeLogLevel("JTRC_LOGGER", "5"));
		assertTrue(CommandAgent.TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN));
		assertFalse(CommandAgent.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID));
		changeLogLevel("JMSG_LOGGER", "3");
		assertTrue(CommandAgent.MSG_LOGGER.isLogging(LogLevel.WARN));
		assertFalse(CommandAgent.MSG_LOGGER.isLogging(LogLevel.INFO));
		changeLogLevel("JTRC_LOGGER", "7");
		((ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType())).setMonitoringLevel(1003);
		assertTrue(console.toString().contains("enableHeapAspects(int newLevel)\nFINE: ENTRY 1003"));
		// CTRC_LOGGER 7 reaches the native probe as 27000, and the single argument 44 as 4000.
		changeLogLevel("CTRC_LOGGER", "7");
		assertEquals("27000", nativeLevel());
		changeLogLevel("44");
		assertEquals("4000", nativeLevel());
	}

	@Test
	public void badArgumentsGetTheirErrorAndChangeNothing() throws Exception {
		cai agent = (cai) CollectorRun.lookup("PPEPROBE");
		// Code 12 leaves the trace logger below WARN, and the last check shows that the rejected
		// commands between do not change this.
		agent.changeLogLevel(12);
		assertEquals("Error: Invalid log type specified - TRC_LOGGER\n\t0", changeLogLevel("TRC_LOGGER", "5"));
		assertEquals("Error: logLevel and trace type is not specified\n\t0", changeLogLevel());
		assertEquals("Error: Invalid number of arguments specified\n\t0", changeLogLevel("1", "2", "3"));
		// Choice 7 is not among those offered, so the command answers 'invalid input' with status
		// 1.
		assertEquals("0 node1:server1 4\n--> invalid input\n\t1",
				CommandLine.run(new File("."), "7\n", ChangeLogLevel.class.getName(), "15"));
		assertFalse(CommandAgent.TRC_LOGGER.isLogging(LogLevel.WARN));
	}

	@Test
	public void managingServerCallChangesLevelsAndIgnoresCodesOutOfRange() throws Exception {
		cai agent = (cai) CollectorRun.lookup("PPEPROBE");
		// After codes 14 and 24 both loggers are at INFO; none of the seven codes that follow may
		// change either logger or add a native call, as the unchanged count shows.
		agent.changeLogLevel(14);
		agent.changeLogLevel(24);
		int sent = CollectorRun.recorded("setNativeProbeLoggingLevel").size();
		int[] ignored = { 10, 18, 20, 28, 30, 40, 50 };
		for (int i = 0; i < ignored.length; i++)
			agent.changeLogLevel(ignored[i]);
		assertTrue(CommandAgent.TRC_LOGGER.isLogging(LogLevel.INFO));
		assertFalse(CommandAgent.TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN));
		assertTrue(CommandAgent.MSG_LOGGER.isLogging(LogLevel.INFO));
		assertFalse(CommandAgent.MSG_LOGGER.isLogging(LogLevel.DEBUG_MIN));
		assertEquals(sent, CollectorRun.recorded("setNativeProbeLoggingLevel").size());
		// Codes 39 and 41 reach the native probe as 29000 and 1000.
		agent.changeLogLevel(39);
		assertEquals("29000", nativeLevel());
		agent.changeLogLevel(41);
		assertEquals("1000", nativeLevel());
	}

	@Test
	public void probeLoggerWritesItsMessages() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// The message key expands to its text with the argument filled in.
			Logger.log(ProbeLogger.INFO, "PROBE_MAIN_CYNENCRYPTOR_INVALID_PARAM", new Object[] { "getUidFromFile()" });
			Logger.log(new IllegalStateException("no key"));
		} finally {
			System.setOut(stdout);
		}
		String text = out.toString();
		assertTrue(text, text.contains("\t INFO: Invalid parameter passed to getUidFromFile()\n"));
		assertTrue(text, text.contains("\t ERROR: Exception caught: java.lang.IllegalStateException: no key\n\tat "));
	}

	@Test
	public void commandLineSelectsTheTenthCollector() throws Exception {
		// ten more PPEPROBE services, numbered 1 to 10 after the collector's own
		final List changed = new Vector();
		Remote[] services = new Remote[10];
		String[] ids = new String[10];
		for (int i = 0; i < 10; i++) {
			final String name = "node" + (i + 1);
			// Each proxy records changeLogLevel calls as 'name code' and answers hashCode, equals
			// and every other call from its own name, so it can be exported and joined as a
			// PPEPROBE service.
			services[i] = (Remote) Proxy.newProxyInstance(cai.class.getClassLoader(), new Class[] { cai.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					if (m.getName().equals("changeLogLevel"))
						changed.add(name + " " + args[0]);
					return m.getName().equals("hashCode") ? Integer.valueOf(name.hashCode())
							: m.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : name;
				}
			});
			// The join ids are kept so that the finally block can leave and unexport all ten.
			ids[i] = new JoinAgent().join(UnicastRemoteObject.exportObject(services[i], 0), new ServiceAttribute("PPEPROBE", name), null);
		}
		try {
			// Input 10 picks the last service added, node10, and JTRC_LOGGER 5 arrives there as
			// code 15.
			String out = CommandLine.run(new File("."), "10\n", ChangeLogLevel.class.getName(), "JTRC_LOGGER", "5");
			assertTrue(out, out.endsWith("\t0"));
			assertEquals("[node10 15]", changed.toString());
		} finally {
			for (int i = 0; i < 10; i++) {
				new JoinAgent().leave(ids[i]);
				UnicastRemoteObject.unexportObject(services[i], true);
			}
		}
	}
}
