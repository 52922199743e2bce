/*
 * Adds a handler to the licence trace logger that collects records whose message is exactly 'ITLM
 * server not available', starts the collector with null settings, and polls up to 10 s for one to
 * appear.
 */
package com.welnomex.common.license;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;

/** J22: the licence check runs when the collector starts, and the licence server refuses it. */
public class ITLMUtilTest {
	private static final Logger TRACE = Logger.getLogger(ITLMUtil.TRACE_COMPONENT);

	@Test
	public void licenceRequestAtStartIsRefused() throws Exception {
		final List refusals = new ArrayList();
		TRACE.addHandler(new Handler() {
			public void publish(LogRecord r) {
				if ("ITLM server not available".equals(r.getMessage()))
					refusals.add(r);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		// The handler is added before start, so a check made during start is caught.
		CollectorRun.start(null);
		for (int i = 0; i < 100 && refusals.isEmpty(); i++) {
			Thread.sleep(100);
		}
		// Exactly one refusal is expected; a second check would add a second record.
		assertEquals(1, refusals.size());
	}
}
