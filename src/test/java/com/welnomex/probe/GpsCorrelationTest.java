package com.welnomex.probe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.ibm.tivoli.transperf.instr.tknmgr.TokenManager;
import com.ibm.tivoli.transperf.instr.tm.TransactionManager;

/**
 * J25: transaction correlation. The test is instrumented server code calling the collector's GPS hooks, on a
 * thread where a transaction of ITCAM for Transactions (its stand-in is on the class path) runs.
 */
public class GpsCorrelationTest {
	@BeforeClass
	public static void startCollector() throws Exception {
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
	}

	/** The token of the native's last record on this thread. */
	private static String lastToken(String nativeName) throws Exception {
		// Each record is a String[]. Field 1 is the calling thread's id and field 3 the token.
		List lines = CollectorRun.recorded(nativeName);
		String[] last = (String[]) lines.get(lines.size() - 1);
		assertEquals(String.valueOf(Thread.currentThread().getId()), last[1]);
		return last[3];
	}

	private static String hex(byte[] token) {
		// The 4-byte token is read as a big-endian int and printed as 8 upper-case hex digits,
		// e.g. bytes 00 00 01 2A give "0000012A".
		return String.format("%08X", Integer.valueOf(java.nio.ByteBuffer.wrap(token).getInt()));
	}

	@Test
	public void aGpsRequestsTokenIsReturnedWhileItRunsAndBoundToTheCorrelator() throws Exception {
		byte[] correlator = "TT-correlator-1".getBytes();
		// Set before the request starts so the new token is bound to this correlator.
		TransactionManager.getApplicationData().setCurrentCorrelator(correlator);
		// No request running on this thread, so no token.
		assertNull(ProbeUtils.getGpsToken());
		ProbeUtils.startGpsRequest();
		byte[] token = ProbeUtils.getGpsToken();
		assertEquals(4, token.length);
		assertEquals(lastToken("startNativeGpsInvokeRequest"), hex(token));
		assertArrayEquals(correlator, TokenManager.getInstance().getCorrelator(token));
		ProbeUtils.endGpsRequest();
		// The end record carries the same token. Afterwards the thread has none.
		assertEquals(lastToken("endNativeGpsInvokeRequest"), hex(token));
		assertNull(ProbeUtils.getGpsToken());
	}
}
