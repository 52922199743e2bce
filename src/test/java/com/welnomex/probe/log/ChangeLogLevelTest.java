package com.welnomex.probe.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.ibm.tivoli.itcam.dc.CommandLine;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.welnomex.command.CommandAgent;
import com.welnomex.command.cai;
import com.welnomex.probe.Logger;
import com.welnomex.probe.ProbeControllerIntf;
import com.welnomex.probe.ProbeSystem;

/** J19: log levels of a running collector, from the ChangeLogLevel command line and the managing server. */
public class ChangeLogLevelTest {
	/** What the collector's loggers print to the console */
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

	@BeforeClass
	public static void startCollector() throws Exception {
		System.setErr(new PrintStream(console, true));
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
	}

	private static String changeLogLevel(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = ChangeLogLevel.class.getName();
		System.arraycopy(args, 0, cmd, 1, args.length);
		return CommandLine.run(new File("."), "0\n", cmd);
	}

	/** The last level the native probe was given. */
	private static String nativeLevel() throws Exception {
		List levels = CollectorRun.recorded("setNativeProbeLoggingLevel");
		return levels.isEmpty() ? null : ((String[]) levels.get(levels.size() - 1))[3];
	}

	@Test
	public void commandLineChangesTheSelectedCollectorsLevels() throws Exception {
		assertEquals("0 node1:server1 4\n--> \t0", changeLogLevel("JTRC_LOGGER", "5"));
		assertTrue(CommandAgent.TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN));
		assertFalse(CommandAgent.TRC_LOGGER.isLogging(LogLevel.DEBUG_MID));
		changeLogLevel("JMSG_LOGGER", "3");
		assertTrue(CommandAgent.MSG_LOGGER.isLogging(LogLevel.WARN));
		assertFalse(CommandAgent.MSG_LOGGER.isLogging(LogLevel.INFO));
		changeLogLevel("JTRC_LOGGER", "7");
		((ProbeControllerIntf) CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType())).setMonitoringLevel(1003);
		assertTrue(console.toString().contains("enableHeapAspects(int newLevel)\nFINE: ENTRY 1003"));
		changeLogLevel("CTRC_LOGGER", "7");
		assertEquals("27000", nativeLevel());
		changeLogLevel("44");
		assertEquals("4000", nativeLevel());
	}

	@Test
	public void badArgumentsGetTheirErrorAndChangeNothing() throws Exception {
		cai agent = (cai) CollectorRun.lookup("PPEPROBE");
		agent.changeLogLevel(12);
		assertEquals("Error: Invalid log type specified - TRC_LOGGER\n\t0", changeLogLevel("TRC_LOGGER", "5"));
		assertEquals("Error: logLevel and trace type is not specified\n\t0", changeLogLevel());
		assertEquals("Error: Invalid number of arguments specified\n\t0", changeLogLevel("1", "2", "3"));
		assertEquals("0 node1:server1 4\n--> invalid input\n\t1",
				CommandLine.run(new File("."), "7\n", ChangeLogLevel.class.getName(), "15"));
		assertFalse(CommandAgent.TRC_LOGGER.isLogging(LogLevel.WARN));
	}

	@Test
	public void managingServerCallChangesLevelsAndIgnoresCodesOutOfRange() throws Exception {
		cai agent = (cai) CollectorRun.lookup("PPEPROBE");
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
			Logger.log(ProbeLogger.INFO, "PROBE_MAIN_CYNENCRYPTOR_INVALID_PARAM", new Object[] { "getUidFromFile()" });
			Logger.log(new IllegalStateException("no key"));
		} finally {
			System.setOut(stdout);
		}
		String text = out.toString();
		assertTrue(text, text.contains("\t INFO: Invalid parameter passed to getUidFromFile()\n"));
		assertTrue(text, text.contains("\t ERROR: Exception caught: java.lang.IllegalStateException: no key\n\tat "));
	}
}
