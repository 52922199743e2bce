/*
 * Plays the instrumented server on the ARM path and checks what the collector records for it. It
 * first starts a collector whose CTG filter excludes server CICSB. It then drives transactions
 * through the thread context store and the single ARM listener. For each one it reads back this
 * thread's per-call records from the native record file and the aggregated records of the
 * interval. It also checks what the collector writes into, and restores in, the CTG commarea and
 * the IMS message. The tests share one collector and one store, so they compare records only from
 * a count taken before they act.
 */
package com.ibm.tivoli.itcam.dc.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.TcpJavaGateway;
import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.ibm.tivoli.itcam.dc.ServletObjects;
import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITransactionListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.arm.common.Arm4EventInterface;

/**
 * J13: request tracking on the ARM path. The test is the instrumented server: it enters the transactions in the
 * thread context store and sends their ARM start and stop events to the ARM listeners registered with the aspect
 * manager. The probe configuration excludes CTG requests to the CICS server CICSB.
 */
public class ArmRequestTrackingTest {
	/**
	 * The store's single instance is shared by every test in this class. Transactions entered here
	 * on a thread nest inside the one already open on that thread.
	 */
	private static final ThreadContextStore TCS = ThreadContextStore.getInstance();

	/** An IMS Connect interaction spec: its verb 1 is SYNC_SEND_RECEIVE. */
	public static class InteractionSpec {
		public int getInteractionVerb() {
			return 1;
		}
	}

	@BeforeClass
	public static void startCollector() throws Exception {
		System.setProperty("internal.srdata.frequency", "300");
		CollectorRun.start("ENABLED=1\nCONFIG_CTG_FILTER=,CICSB,,\n");
		CollectorRun.waitFor("PPEPROBE", true);
		// Waits up to 100 polls of 100 ms, about ten seconds, for an ARM listener to be
		// registered. It does not fail on timeout; the check for exactly one listener in arm does.
		for (int i = 0; i < 100 && AspectManager.getInstance().getListeners(Arm4EventInterface.class).length == 0; i++) {
			Thread.sleep(100);
		}
	}

	/** A transaction: its ARM start event, the body, its ARM stop event, as the toolkit sends them. */
	private static void arm(int tranId, String family, Object[] info, String[] context, Runnable body) {
		// Each transaction must see exactly one ARM listener, or the assertion fails.
		Object[] listeners = AspectManager.getInstance().getListeners(Arm4EventInterface.class);
		assertEquals(1, listeners.length);
		Arm4EventInterface l = (Arm4EventInterface) listeners[0];
		// The transaction is entered in the store before its start event and left only after its
		// stop event. Any arm call made from the body therefore runs nested inside it.
		TCS.startTransaction((short) tranId, family, info);
		l.armStartEvent("WebSphere", family, null, null, null, null, context, null, null);
		body.run();
		l.armStopEvent("WebSphere", family, null, null, null, null, context, null, null, 0, null);
		TCS.stopTransaction();
	}

	private static final Runnable NOTHING = () -> {};

	/** A CTG request from this thread: the gateway instance, then the ECI call's write, read and return code. */
	private static void ctg(ECIRequest eci, byte[][] sent) {
		arm(1203, "CTGASPECTS", new Object[] { null, new TcpJavaGateway(), "ctghost", Integer.valueOf(2006) },
				new String[] { "JavaGateway", "realInstance" }, NOTHING);
		// One info array is shared by the write, read and return-code calls, so all three see the
		// same ECIRequest.
		Object[] info = { eci };
		// The body copies the commarea while the write is between its start and stop events. That
		// copy is what actually went out, before the collector restores it.
		arm(1200, "CTGASPECTS", info, new String[] { "ECIRequest", "writeObject" }, () -> sent[0] = eci.Commarea);
		arm(1201, "CTGASPECTS", info, new String[] { "ECIRequest", "readObject" }, NOTHING);
		arm(1202, "CTGASPECTS", info, new String[] { "ECIRequest", "getRc" }, NOTHING);
	}

	/** This thread's records of the native probe from the given one on, as "name arg1 arg2 ..." without times. */
	private static List records(int from) throws Exception {
		List mine = new ArrayList();
		// Records are matched by the current thread's id framed in tabs, and the text after it is
		// kept. For example, a tab-separated line ending in beginNativeMQRequest, QM1, ORDERS, 10
		// becomes "beginNativeMQRequest QM1 ORDERS 10".
		String me = "\t" + Thread.currentThread().getId() + "\t";
		for (Iterator i = Files.readAllLines(Paths.get(System.getProperty("dc.native.record"))).iterator(); i.hasNext();) {
			String line = (String) i.next();
			if (line.contains(me)) {
				mine.add(line.substring(line.indexOf(me) + me.length()).replace('\t', ' '));
			}
		}
		// The whole file is read on each call, and callers pass a count taken earlier, so only
		// records written since then remain.
		return mine.subList(from, mine.size());
	}

	/** The last record of the native, once there is one with the given arguments. */
	private static String[] awaitRecord(String name, String args) throws Exception {
		// Polls up to 50 times at 100 ms and scans the records newest first. Each record's fields
		// from index 3 on are joined with spaces and compared by prefix, so the args given need
		// only be the leading arguments.
		for (int i = 0; i < 50; i++) {
			List lines = CollectorRun.recorded(name);
			for (int j = lines.size() - 1; j >= 0; j--) {
				String[] f = (String[]) lines.get(j);
				if (String.join(" ", Arrays.copyOfRange(f, 3, f.length)).startsWith(args)) {
					return f;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + name + " " + args);
	}

	@Test
	public void armEventsOfAServletWithMqCtgImsAndJdoCallsGiveTheirRecords() throws Exception {
		final ECIRequest eci = new ECIRequest("CICSA", "PAYPROG", "ABCD".getBytes());
		final byte[][] sent = new byte[1][];
		// an OTMA message: LLLL, LL ZZ, the 32 byte control header with the user data flag, an empty user data section
		final byte[] ims = ByteBuffer.allocate(4 + 4 + 32 + 108).putInt(148).putShort((short) 4).putShort((short) 0)
				.put(15 + 8, (byte) 0x20).putShort(40, (short) 108).array();
		int before = records(0).size();
		// The servlet's body nests an MQ put, the four CTG calls, an IMS execute with its input
		// nested inside, and a JDO query.
		arm(1, "SERVLET", new Object[] { ServletObjects.request("GET", "/shop/order", null, null) },
				new String[] { "com.acme.OrderServlet", "doGet", "http://localhost:9080/shop/order", "/shop/order", null }, () -> {
					arm(1012, "MQASPECTS", new Object[3], new String[] { "MQQueue", "put", "QM1", "ORDERS" }, NOTHING);
					ctg(eci, sent);
					arm(1301, "IMSASPECTS", new Object[] { new InteractionSpec(), ims }, new String[] { "IMSInteraction", "execute" },
							() -> arm(1302, "IMSASPECTS", new Object[] { null, ims }, new String[] { "IMSInteraction", "input" }, NOTHING));
					arm(1104, "JDOASPECTS", new Object[] { String.class, Object.class, Arrays.asList(new String[] { "a", "b" }) },
							new String[] { "Query", "execute", "name", "name == x" }, NOTHING);
				});
		List got = records(before);
		// Ten records in all: the HTTP start and finish plus one pair each for MQ, CTG, IMS and
		// JDO. The four CTG arm calls give just one start and one end, and the two IMS calls give
		// one pair.
		assertEquals(10, got.size());
		assertEquals("nativeStartHttpReq /shop/order /shop/order http://localhost:9080/shop/order ", got.get(0));
		assertEquals("beginNativeMQRequest QM1 ORDERS 10", got.get(1));
		assertEquals("endNativeMQRequest QM1 ORDERS 10 null false", got.get(2));
		// The prefix is 32 characters long, so characters 32 to 39 are the 8-character request
		// token.
		String ctgToken = ((String) got.get(3)).substring("startNativeGpsCicsInvokeRequest ".length(), 40);
		assertEquals("startNativeGpsCicsInvokeRequest " + ctgToken + " tcp://ctghost:2006", got.get(3));
		// While it was sent, the commarea carried "cYn" and the token after the caller's 4 bytes.
		// Afterwards the caller's commarea is back to just those 4 bytes.
		assertEquals("ABCDcYn" + ctgToken, new String(sent[0]));
		assertEquals("ABCD", new String(eci.Commarea));
		assertEquals("endNativeGpsInvokeRequest " + ctgToken, got.get(4));
		String imsToken = ((String) got.get(5)).substring("startNativeGpsInvokeRequest ".length());
		// The IMS token is parsed as hex and narrowed to an int. The collector must have written
		// "GTAG" in Cp037 and those 4 bytes into the last 8 bytes of the user data section, bytes
		// 140 to 147.
		assertArrayEquals(ByteBuffer.allocate(8).put("GTAG".getBytes("Cp037")).putInt((int) Long.parseLong(imsToken, 16)).array(),
				Arrays.copyOfRange(ims, 140, 148));
		assertEquals("endNativeGpsInvokeRequest " + imsToken, got.get(6));
		assertEquals("beginNativeJDORequest Query execute [SELECT name FROM java.lang.String (Extent: java.lang.Object) "
				+ "(Collection: 2 instances) WHERE name == x]...", got.get(7));
		assertEquals("endNativeJDORequest Query execute null", got.get(8));
		assertEquals("nativeFinishHttpReq request null ---", got.get(9));

		// the aggregated records of the interval
		String[] ctgRecord = awaitRecord("sendNativeCTGRecord", "tcp://ctghost:2006 CICSA PAYPROG");
		assertEquals("1", ctgRecord[7]);
		String[] mqRecord = awaitRecord("sendNativeMQIRecord", "QM1 ORDERS");
		assertEquals("0A [1]", mqRecord[6] + " " + mqRecord[7]);
	}

	@Test
	public void aCtgRequestTheConfiguredFilterMatchesIsNotTracked() throws Exception {
		// Server CICSB matches the configured filter, so this request must pass through untouched.
		ECIRequest eci = new ECIRequest("CICSB", "PAYPROG", "ABCD".getBytes());
		byte[][] sent = new byte[1][];
		int before = records(0).size();
		ctg(eci, sent);
		// The sent commarea holds no appended token, and no per-thread record is written.
		assertEquals("ABCD", new String(sent[0]));
		assertEquals(0, records(before).size());
		// Waits 700 ms so that an aggregated record, had one been made, would be recorded. Index 4
		// is the CICS server argument, as in the CICSA record above.
		Thread.sleep(700);
		for (Iterator i = CollectorRun.recorded("sendNativeCTGRecord").iterator(); i.hasNext();) {
			assertTrue(!((String[]) i.next())[4].equals("CICSB"));
		}
	}

	@Test
	public void droppedTransactionDataIsReported() throws Exception {
		// Exactly one transaction listener is expected. Its corrupt-data notice must add exactly
		// one dropped-event record before it returns, since the count is checked without waiting.
		Object[] listeners = AspectManager.getInstance().getListeners(ITransactionListener.class);
		assertEquals(1, listeners.length);
		int before = CollectorRun.recorded("sendDroppedEventRecord").size();
		((ITransactionListener) listeners[0]).notifyTransactionDataCorrupt();
		assertEquals(before + 1, CollectorRun.recorded("sendDroppedEventRecord").size());
	}

	@Test
	public void aCtgRequestTheConfiguredFilterMatchesKeepsItsCommareaLength() throws Exception {
		ECIRequest eci = new ECIRequest("CICSB", "PAYPROG", "ABCD".getBytes());
		ctg(eci, new byte[1][]);
		// 4 is the length of "ABCD", so the filtered request's length is left as the caller set
		// it.
		assertEquals(4, eci.Commarea_Length);
	}

	@Test
	public void aCtgRequestWithAnOutboundLengthGetsItsLengthsBack() throws Exception {
		ECIRequest eci = new ECIRequest("CICSA", "ORDPROG", "ABCD".getBytes());
		// With an outbound length set, the collector still appends its token while sending.
		// Afterwards both that length and Commarea_Length are back to the caller's 4.
		eci.setCommareaOutboundLength(4);
		byte[][] sent = new byte[1][];
		ctg(eci, sent);
		assertTrue(new String(sent[0]).startsWith("ABCDcYn"));
		assertEquals("ABCD", new String(eci.Commarea));
		assertEquals(4, eci.getCommareaOutboundLength());
		assertEquals(4, eci.Commarea_Length);
	}
}
