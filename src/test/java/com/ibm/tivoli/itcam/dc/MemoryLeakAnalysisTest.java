/*
 * Checks memory-leak analysis on one shared collector started at level 1003 with a heap analysis
 * limit of 1 MB. Each test first sends setMonitor("Heap", …) with a class mask and a level. It
 * then records allocations through allocated, which calls HeapAnalysisRuntime.recordAllocation
 * directly as the heap aspect would. The summary, the allocation sites and the references come
 * back through the probe agent's returnData. Each test tracks its own nested class, so counts from
 * other tests never enter its answers.
 */
package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.rmi.ServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationClass;
import com.welnomex.command.CaiExtended;
import com.welnomex.probe.ProbeControllerIntfExtended;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.heap.HeapAnalysisRuntime;
import com.welnomex.probe.heap.HeapDetail;
import com.welnomex.probe.heap.HeapReference;
import com.welnomex.probe.heap.HeapSummary;
import com.welnomex.probe.heap.NoHeapCollectionException;

/**
 * J10: memory-leak analysis. The managing server asks the controller to track a class, the toolkit's heap aspect
 * reports the allocations, and the managing server reads the summary, the allocation sites and the references.
 */
public class MemoryLeakAnalysisTest {
	static class Leak {
	}

	static class Holder {
		/**
		 * An instance field that holds a tracked Leak; the reference search reports it with type 1
		 * and Holder as the holder.
		 */
		Leak held;
	}

	static class Untracked {
	}

	/** An application class the toolkit instrumented, with a static cache. */
	static class Cache {
		/**
		 * A static field of an instrumented class; a Cached held here is reported with type 2 and
		 * Cache as the holder.
		 */
		static Cached entry;
	}

	static class Cached {
	}

	static class Invoice {
	}

	static class Parcel {
	}

	static class Box {
		/**
		 * Declared on Box and inherited by GiftBox, whose name must be the one reported as the
		 * holder.
		 */
		Parcel content;
	}

	static class GiftBox extends Box {
	}

	/** An instrumented class that a second class loader loads too. */
	static class Store {
		/**
		 * Typed Runnable, which comes from the bootstrap loader and so is the same type for both
		 * loaders. That lets the second loader's Store hold a Stock of the first.
		 */
		static Runnable item;
	}

	static class Stock implements Runnable {
		public void run() {
		}
	}

	static class Brick {
	}

	private static ProbeControllerIntfExtended controller;
	private static CaiExtended agent;

	@BeforeClass
	public static void start() throws Exception {
		// Read when the collector starts, so it must be set before start.
		System.setProperty("internal.heapanalysis.limit", "1"); // MB
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		controller = (ProbeControllerIntfExtended) CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType());
		agent = (CaiExtended) CollectorRun.lookup("PPEPROBE");
		// 1003 is the level at which the Heap family is on, which allocated asserts.
		controller.setMonitoringLevel(1003);
	}

	/** What the toolkit's heap aspect does for an allocation in shop.Shop.order at line 42. */
	private static Object allocated(Object o) {
		assertTrue(AspectManager.getInstance().isAspectRegisteredInFamily("Heap"));
		HeapAnalysisRuntime.getHeapAnalysisRuntime().recordAllocation(o, "shop.Shop", "order", "()V", 42);
		return o;
	}

	/**
	 * Registers the class with a given id and no methods. Only classes registered this way are
	 * expected to have their static fields searched.
	 */
	private static void instrumented(final Class c, final int id) {
		AspectManager.getInstance().registerClass(new IInstrumentedApplicationClass() {
			public String getClassName() {
				return c.getName();
			}

			public int getClassId() {
				return id;
			}

			public List getMethods() {
				return new ArrayList();
			}

			public Class getReferencedClass() {
				return c;
			}
		});
	}

	private static Set references(Class c) throws Exception {
		return agent.returnData("getHeapReferenceData", of(new Object[] { "className", c.getName(),
				"allocatingRequestType", Integer.valueOf(-1), "allocatingLineNumber", Integer.valueOf(-1),
				"limitSearchTime", Integer.valueOf(10) }));
	}

	/**
	 * Takes alternating keys and values; an odd length throws ArrayIndexOutOfBoundsException.
	 */
	private static Map of(Object[] keysAndValues) {
		Map map = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static Object only(Set set) {
		assertEquals(set.toString(), 1, set.size());
		return set.iterator().next();
	}

	@Test
	public void tracksTheObjectsOfAClassTheirSitesHoldersAndFrees() throws Exception {
		String leak = Leak.class.getName();
		// Level 4 for Leak and Holder, so sites and references are kept. The Holder is recorded as
		// well.
		controller.setMonitor("Heap", of(new Object[] { "classMask", leak + "," + Holder.class.getName(),
				"level", Integer.valueOf(4) }));
		Holder holder = (Holder) allocated(new Holder());
		List kept = new ArrayList();
		for (int i = 0; i < 5; i++) {
			kept.add(allocated(new Leak()));
		}
		// Only the first Leak is referenced from an object, so the reference count below is 1.
		holder.held = (Leak) kept.get(0);
		Map byClass = of(new Object[] { "className", leak });

		HeapSummary summary = (HeapSummary) only(agent.returnData("getHeapSummaryData", byClass));
		assertEquals(5, summary.getNumAllocations());
		assertEquals(5, summary.getCurrentNumOfObjects());
		HeapDetail site = (HeapDetail) only(agent.returnData("getHeapDetailData", byClass));
		assertEquals("shop.Shop.order:42", site.getAllocatingClassName() + "." + site.getAllocatingMethodName() + ":"
				+ site.getAllocatingLineNumber());
		assertEquals(5, site.getCurrentNumOfObjects());
		HeapReference reference = (HeapReference) only(references(Leak.class));
		assertEquals(Holder.class.getName(), reference.getReferenceObjectClassName());
		assertEquals(1, reference.getReferenceType());
		assertEquals(1, reference.getCurrentNumOfObjects());

		// Drops four of the five Leaks; the first stays reachable through holder. GC runs up to
		// 100 times, 100 ms apart, until one object remains. Then freed must read 4 and the
		// allocation count 0.
		kept.subList(1, 5).clear();
		for (int i = 0; i < 100; i++) {
			System.gc();
			summary = (HeapSummary) only(agent.returnData("getHeapSummaryData", byClass));
			if (summary.getCurrentNumOfObjects() == 1) {
				break;
			}
			Thread.sleep(100);
		}
		assertEquals(1, summary.getCurrentNumOfObjects());
		assertEquals(4, summary.getNumObjectsFreed());
		assertEquals(0, summary.getNumAllocations());
		// Using holder here keeps it reachable through the GC loop, so its Leak cannot be
		// collected.
		assertTrue(holder.held != null);
	}

	@Test
	public void findsObjectsHeldInAStaticFieldOfAnInstrumentedClass() throws Exception {
		instrumented(Cache.class, 71);
		controller.setMonitor("Heap", of(new Object[] { "classMask", Cached.class.getName(), "level", Integer.valueOf(4) }));
		Cache.entry = (Cached) allocated(new Cached());
		// Same query as references but without limitSearchTime.
		HeapReference reference = (HeapReference) only(agent.returnData("getHeapReferenceData", of(new Object[] {
				"className", Cached.class.getName(), "allocatingRequestType", Integer.valueOf(-1),
				"allocatingLineNumber", Integer.valueOf(-1) })));
		assertEquals(2, reference.getReferenceType());
		assertEquals(Cache.class.getName(), reference.getReferenceObjectClassName());
		assertEquals(1, reference.getCurrentNumOfObjects());
	}

	@Test
	public void findsObjectsHeldInAFieldThatTheHolderInherits() throws Exception {
		controller.setMonitor("Heap", of(new Object[] { "classMask", Parcel.class.getName() + "," + GiftBox.class.getName(),
				"level", Integer.valueOf(4) }));
		GiftBox box = (GiftBox) allocated(new GiftBox());
		box.content = (Parcel) allocated(new Parcel());
		HeapReference reference = (HeapReference) only(references(Parcel.class));
		assertEquals(GiftBox.class.getName(), reference.getReferenceObjectClassName());
		assertEquals(1, reference.getCurrentNumOfObjects());
		assertTrue(box.content != null);
	}

	@Test
	public void findsObjectsHeldByTwoClassesOfOneNameFromTwoLoaders() throws Exception {
		URL classes = Store.class.getProtectionDomain().getCodeSource().getLocation();
		// With a null parent the loader does not delegate to the application loader, so it defines
		// a second Store class of the same name from the same location.
		Class other = new URLClassLoader(new URL[] { classes }, null).loadClass(Store.class.getName());
		instrumented(Store.class, 72);
		instrumented(other, 73);
		controller.setMonitor("Heap", of(new Object[] { "classMask", Stock.class.getName(), "level", Integer.valueOf(4) }));
		Store.item = (Stock) allocated(new Stock());
		Stock second = new Stock();
		HeapAnalysisRuntime.getHeapAnalysisRuntime().recordAllocation(second, "shop.Shop", "order", "()V", 43);
		Field item = other.getDeclaredField("item");
		item.setAccessible(true);
		item.set(null, second);
		Set found = references(Stock.class);
		// One reference for each Store class; both carry the same class name.
		assertEquals(found.toString(), 2, found.size());
		for (Iterator i = found.iterator(); i.hasNext();) {
			HeapReference reference = (HeapReference) i.next();
			assertEquals(Store.class.getName(), reference.getReferenceObjectClassName());
			assertEquals(1, reference.getCurrentNumOfObjects());
		}
	}

	/** Past the heap limit (1 MB here) no more objects are tracked, and no error is logged for them. */
	@Test
	public void allocationsPastTheHeapLimitAreLeftUntrackedWithoutErrors() throws Exception {
		// A Vector because the logger may publish from other threads; only records that carry a
		// throwable count as errors.
		final List errors = new Vector();
		Logger.getLogger("CYN.probe.heap.TrackedClass").addHandler(new Handler() {
			public void publish(LogRecord r) {
				if (r.getThrown() != null)
					errors.add(r.getThrown());
			}
			public void flush() {}
			public void close() {}
		});
		controller.setMonitor("Heap", of(new Object[] { "classMask", Brick.class.getName(), "level", Integer.valueOf(4) }));
		Map byClass = of(new Object[] { "className", Brick.class.getName() });
		List kept = new ArrayList();
		try {
			// 100000 Bricks against a 1 MB limit: some are tracked and some are not, so the live
			// count lies strictly between 0 and 100000.
			for (int i = 0; i < 100000; i++) {
				kept.add(allocated(new Brick()));
			}
			HeapSummary summary = (HeapSummary) only(agent.returnData("getHeapSummaryData", byClass));
			assertTrue(summary.getCurrentNumOfObjects() > 0 && summary.getCurrentNumOfObjects() < 100000);
			// One more allocation past the limit, at another site, still logs no error.
			kept.add(new Brick());
			HeapAnalysisRuntime.getHeapAnalysisRuntime().recordAllocation(kept.get(100000), "shop.Shop", "build", "()V", 7);
			assertEquals(errors.toString(), 0, errors.size());
		} finally {
			// freed, they leave room for the other tests
			kept.clear();
			// Clears the list and runs GC until no Brick summary is left, at most 100 × 100 ms, so
			// the memory counted against the limit is free again for later tests.
			for (int i = 0; i < 100 && agent.returnData("getHeapSummaryData", byClass).size() > 0; i++) {
				System.gc();
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void tracksObjectsAllocatedInAnEjbCallOutsideAnyHttpRequest() throws Exception {
		String invoice = Invoice.class.getName();
		controller.setMonitor("Heap", of(new Object[] { "classMask", invoice, "level", Integer.valueOf(4) }));
		final List kept = new ArrayList();
		// The allocations run inside the runnable passed to Arm.fire with request name
		// BillingBean.bill, and the allocation site must carry that name.
		Arm.fire((short) 2, "EJB", null, "BillingBean.bill", new String[] { "ClassName", "MethodName" }, new String[] {
				"BillingBean", "bill" }, null, new Runnable() {
			public void run() {
				kept.add(allocated(new Invoice()));
				kept.add(allocated(new Invoice()));
			}
		});
		Map byClass = of(new Object[] { "className", invoice });
		assertEquals(2, ((HeapSummary) only(agent.returnData("getHeapSummaryData", byClass))).getCurrentNumOfObjects());
		HeapDetail site = (HeapDetail) only(agent.returnData("getHeapDetailData", byClass));
		assertEquals("BillingBean.bill", site.getAllocatingRequestName());
		assertEquals(2, kept.size());
	}

	@Test
	public void aClassIsTrackedAtTheLevelOfTheLatestMaskThatMatchesIt() throws Exception {
		String untracked = Untracked.class.getName();
		Map byClass = of(new Object[] { "className", untracked });
		List kept = new ArrayList();
		// A mask matching no class leaves the allocation with no summary and no detail.
		controller.setMonitor("Heap", of(new Object[] { "classMask", "no.such.package.*", "level", Integer.valueOf(4) }));
		kept.add(allocated(new Untracked()));
		assertEquals(0, agent.returnData("getHeapSummaryData", byClass).size());
		assertEquals(0, agent.returnData("getHeapDetailData", byClass).size());

		// medium: counts, no allocation sites
		controller.setMonitor("Heap", of(new Object[] { "classMask", "*$Untracked", "level", Integer.valueOf(3) }));
		kept.add(allocated(new Untracked()));
		HeapSummary summary = (HeapSummary) only(agent.returnData("getHeapSummaryData", byClass));
		assertEquals(1, summary.getNumAllocations());
		assertEquals(1, summary.getCurrentNumOfObjects());
		assertEquals(0, agent.returnData("getHeapDetailData", byClass).size());

		// The exact-name mask at level 1 is the latest to match, so the class's summary is then
		// empty, including the object counted at level 3.
		controller.setMonitor("Heap", of(new Object[] { "classMask", untracked, "level", Integer.valueOf(1) }));
		kept.add(allocated(new Untracked()));
		assertEquals(0, agent.returnData("getHeapSummaryData", byClass).size());
	}

	@Test
	public void refusesBadRequestsAndHasNoDataBelowLevel3() throws Exception {
		// Refused: no classMask, level 5, and a level given as a String.
		Map[] bad = { of(new Object[] { "level", Integer.valueOf(4) }),
				of(new Object[] { "classMask", "shop.*", "level", Integer.valueOf(5) }),
				of(new Object[] { "classMask", "shop.*", "level", "4" }) };
		for (int i = 0; i < bad.length; i++) {
			try {
				controller.setMonitor("Heap", bad[i]);
				fail(bad[i].toString());
			} catch (RemoteException expected) {
			}
		}
		// At level 1002 Heap is off, so the query must fail with NoHeapCollectionException as its
		// detail. finally sets 1003 again.
		controller.setMonitoringLevel(1002);
		try {
			agent.returnData("getHeapSummaryData", new HashMap());
			fail();
		} catch (ServerException e) {
			assertTrue(e.detail instanceof NoHeapCollectionException);
		} finally {
			controller.setMonitoringLevel(1003);
		}
	}
}
