/*
 * Starts one collector for the class and checks two things of the probe agent. First, a heap
 * snapshot's per-class figures add up to its totals and include the instances this test holds.
 * Second, performHeapDump delivers two HeapDumpData records per identifier to the publish server.
 * The helper received polls the publish server's received list until both records of an identifier
 * appear, and checks that they come with dump types 0 then 1.
 */
package com.welnomex.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.dc.CollectorRun;
import com.welnomex.kernel.common.PublishServer;
import com.welnomex.model.heap.ClassHeapInfo;
import com.welnomex.model.heap.HeapDumpData;
import com.welnomex.model.heap.HeapSnapShot;
import com.welnomex.probe.ProbeSystem;

/** J8: the heap snapshot (class histogram) and the two-point heap dump sent to the publish server. */
public class HeapSnapShotTest {
	/**
	 * Empty class whose name picks this test's instances out of the histogram.
	 */
	static class Held {
	}

	/**
	 * Shared by both tests; set once in start before any test runs.
	 */
	static cai agent;

	@BeforeClass
	public static void start() throws Exception {
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		agent = (cai) CollectorRun.lookup("PPEPROBE");
	}

	@Test
	public void snapshotCountsTheObjectsOfEachClass() throws Exception {
		// The local list keeps the 500 instances reachable while the snapshot is taken; the count
		// is asserted as at least 500 because the snapshot may count more than these.
		List held = new ArrayList();
		for (int i = 0; i < 500; i++) {
			held.add(new Held());
		}
		HeapSnapShot shot = agent.getHeapSnapShot(false);
		long bytes = 0, objects = 0;
		ClassHeapInfo mine = null;
		for (Iterator it = shot.getClassHeapInfo().iterator(); it.hasNext();) {
			ClassHeapInfo info = (ClassHeapInfo) it.next();
			bytes += info.getSize();
			objects += info.getInstanceCount();
			if (info.getClassName().equals(Held.class.getName())) {
				mine = info;
			}
		}
		assertTrue(mine.getInstanceCount() >= held.size());
		// Each instance must take at least 8 bytes, so 500 instances must report at least 4000
		// bytes.
		assertTrue(mine.getSize() >= 8 * mine.getInstanceCount());
		// The snapshot's totals must equal the sums over every class entry.
		assertEquals(shot.getHeapSize(), bytes);
		assertEquals(shot.getObjectCount(), objects);
	}

	@Test
	public void performHeapDumpSendsTwoSnapshotsToThePublishServer() throws Exception {
		// The third argument, 500, is checked below as the least gap in ms between the two
		// records' times; the second call passes 0.
		agent.performHeapDump("waits", false, 500);
		agent.performHeapDump("no-wait", false, 0);
		HeapDumpData[] waits = received("waits"), noWait = received("no-wait");
		assertTrue(waits[1].getTime() - waits[0].getTime() >= 500);
		assertEquals(ProbeSystem.getCommandAgentId(), noWait[0].getComponentId());
		assertNotNull(noWait[1].getHeapSnapShot());
	}

	/** The two HeapDumpData of the identifier at the publish server, dump types 0 and 1 in order; waits up to 30 s. */
	private static HeapDumpData[] received(String identifier) throws Exception {
		PublishServer ps = (PublishServer) CollectorRun.lookup("PPEPUBLISH");
		// 300 passes with a 100 ms sleep each give the 30 s limit.
		for (int i = 0; i < 300; i++) {
			List found = new ArrayList();
			for (Iterator it = ps.getReceived().iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof HeapDumpData && ((HeapDumpData) o).getIdentifier().equals(identifier)) {
					// The k-th matching record must carry dump type k, so the list must hold type
					// 0 before type 1; each pass rescans the whole list from the start.
					assertEquals(found.size(), ((HeapDumpData) o).getDumpType());
					found.add(o);
				}
			}
			if (found.size() == 2) {
				return (HeapDumpData[]) found.toArray(new HeapDumpData[2]);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no two heap dumps " + identifier);
	}
}
