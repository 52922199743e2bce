/*
 * Checks lock contention analysis with two threads that contend for a real monitor. start brings
 * up a collector in turbo mode at level 1002 and registers Account as an instrumented class whose
 * method transfer has id 7001. request replays, on its own thread, what the EJB aspect and the
 * lock aspects report around a synchronized block, using the first listener of each type. The
 * probe agent's returnData is then asked about the holder and the waiter, and the native record
 * must show each thread's lock events in order. A second test covers bad requests and lock
 * collection at level 0.
 */
package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.rmi.RemoteException;
import java.rmi.ServerException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationClass;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationMethod;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ILockConsumer;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboEJBEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboEventListener;
import com.welnomex.command.CaiExtended;
import com.welnomex.probe.ProbeControllerIntfExtended;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.lock.LockContentionInfoImpl;
import com.welnomex.probe.lock.NoLockCollectionException;

/**
 * J11: lock contention analysis. Two requests of the application contend for one monitor; the toolkit's lock aspects
 * report it to the lock consumer the collector registered, and the managing server asks who holds and who waits.
 */
public class LockContentionTest {
	/** The application's class whose synchronized block in transfer (method id 7001) the toolkit instrumented. */
	static class Account {
	}

	/**
	 * The method id used both in the class registration and in every lock event, so the events
	 * resolve to the method name transfer.
	 */
	private static final int TRANSFER = 7001;
	private static ProbeControllerIntfExtended controller;
	private static CaiExtended agent;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the collector starts.
		System.setProperty("com.ibm.tivoli.itcam.toolkit.ai.turbomode", "true");
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		controller = (ProbeControllerIntfExtended) CollectorRun.lookup("PPECONTROLLER:" + ProbeSystem.getPlatformType());
		agent = (CaiExtended) CollectorRun.lookup("PPEPROBE");
		controller.setMonitoringLevel(1002);
		// Class id 70 with the single method transfer ()V; the contention info reports this method
		// name as the owner's method.
		AspectManager.getInstance().registerClass(new IInstrumentedApplicationClass() {
			public String getClassName() {
				return Account.class.getName();
			}

			public int getClassId() {
				return 70;
			}

			public List getMethods() {
				return Collections.singletonList(new IInstrumentedApplicationMethod() {
					public int getMethodId() {
						return TRANSFER;
					}

					public String getMethodName() {
						return "transfer";
					}

					public String getMethodSignature() {
						return "()V";
					}
				});
			}

			public Class getReferencedClass() {
				return Account.class;
			}
		});
	}

	/**
	 * An EJB call of the application, as the toolkit's EJB aspect reports it, that runs Account.transfer's
	 * synchronized block on the lock, as the lock aspects report it, and stays in it until released.
	 */
	private static Thread request(final String bean, final Object lock, final CountDownLatch inside,
			final CountDownLatch release) {
		// Index 0 takes the first listener registered for each type, used here as the collector's.
		final ITurboEJBEventListener ejb = (ITurboEJBEventListener) AspectManager.getInstance().getListeners(
				ITurboEventListener.class)[0];
		final ILockConsumer locks = (ILockConsumer) AspectManager.getInstance().getListeners(ILockConsumer.class)[0];
		Thread thread = new Thread() {
			public void run() {
				// The EJB start event comes before the lock events so the lock belongs to a
				// request, named bean + "." + method, e.g. "shop.OwnerBean.transfer".
				ejb.ejbMethodStartEvent((byte) 1, (short) 2, null, bean, "transfer", "key", null, null);
				// The order is pre-lock, entering the monitor, post-lock, holding until release,
				// pre-unlock, leaving and post-unlock. A second thread blocks at synchronized
				// after its pre-lock, which is where the contention arises.
				locks.objectPreLock(Account.class, TRANSFER, lock);
				synchronized (lock) {
					locks.objectPostLock(Account.class, TRANSFER, lock);
					inside.countDown();
					// If interrupted, the thread leaves the block at once and still reports the
					// unlock and the EJB stop.
					try {
						release.await();
					} catch (InterruptedException e) {
					}
					locks.objectPreUnlock(Account.class, TRANSFER, lock);
				}
				locks.objectPostUnlock(Account.class, TRANSFER, lock);
				ejb.ejbMethodStopEvent((byte) 1, (short) 2, null, bean, "transfer", "key", 0, null, null);
			}
		};
		thread.start();
		return thread;
	}

	private static Set ask(String function, Thread thread) throws Exception {
		// returnData takes the thread id as an Integer, so the long id is narrowed with a cast.
		return agent.returnData(function, Collections.singletonMap("threadId", Integer.valueOf((int) thread.getId())));
	}

	private static LockContentionInfoImpl only(Set set) {
		assertEquals(set.toString(), 1, set.size());
		return (LockContentionInfoImpl) set.iterator().next();
	}

	@Test
	public void showsTheHolderAndTheWaiterOfAContendedMonitor() throws Exception {
		Account lock = new Account();
		CountDownLatch ownerInside = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Thread owner = request("shop.OwnerBean", lock, ownerInside, release);
		// The waiter starts only once the owner holds the monitor, so the waiter is the one that
		// blocks.
		ownerInside.await();
		Thread waiter = request("shop.WaiterBean", lock, new CountDownLatch(1), release);
		// Polls the thread MXBean until the waiter is blocked on this very Account, matched by
		// identity hash. The loop has no time limit.
		for (LockInfo on = null; on == null || on.getIdentityHashCode() != System.identityHashCode(lock);) {
			Thread.sleep(10);
			on = ManagementFactory.getThreadMXBean().getThreadInfo(waiter.getId()).getLockInfo();
		}
		try {
			// The owner caused one contention and the waiter waits on one, while the owner waits
			// on nothing. With threadId 0 the single contention is returned too.
			LockContentionInfoImpl caused = only(ask("getContentionCaused", owner));
			LockContentionInfoImpl waiting = only(ask("getLockWaitingFor", waiter));
			assertEquals(0, ask("getLockWaitingFor", owner).size());
			assertEquals(1, agent.returnData("getContentionCaused", Collections.singletonMap("threadId", Integer.valueOf(0)))
					.size());
			// Both answers describe the same contention, so they must agree on the class, both
			// request names and the owner's method.
			for (Iterator i = Arrays.asList(new Object[] { caused, waiting }).iterator(); i.hasNext();) {
				LockContentionInfoImpl info = (LockContentionInfoImpl) i.next();
				assertEquals(Account.class.getName(), info.getLockedObjectClassName());
				assertEquals("shop.OwnerBean.transfer", info.getOwningRequestName());
				assertEquals("shop.WaiterBean.transfer", info.getWaitingRequestName());
				assertEquals("transfer", info.getLockOwnerMethodName());
			}
		} finally {
			// Runs in finally so both threads end even when an assertion fails. The joins make
			// sure all their events are recorded before the record is read.
			release.countDown();
			owner.join();
			waiter.join();
		}
		// the native record: per thread the event types (1/2 acquire, 3/4 contention, 5/6 release); the
		// contention start names the owner's request and the waiting thread
		String ownerEvents = "", waiterEvents = "", contention = null;
		// Only events on Account count; [1] is the thread id and [3] the event type. The owner
		// must show 1 2 5 4 6, with the contention end between its unlock events. The waiter must
		// show 1 3 2 5 6, with the contention start between its pre-lock and post-lock.
		for (Iterator i = CollectorRun.recorded("appendEvent").iterator(); i.hasNext();) {
			String[] event = (String[]) i.next();
			if (event[4].equals(Account.class.getName())) {
				if (event[1].equals(String.valueOf(owner.getId()))) {
					ownerEvents += event[3];
				} else if (event[1].equals(String.valueOf(waiter.getId()))) {
					waiterEvents += event[3];
				}
				if (event[3].equals("3")) {
					contention = event[7] + " " + event[10];
				}
			}
		}
		assertEquals("12546", ownerEvents);
		assertEquals("13256", waiterEvents);
		assertEquals("shop.OwnerBean.transfer " + waiter.getId(), contention);
	}

	@Test
	public void refusesBadRequestsAndKeepsNoContentionAtLevelNone() throws Exception {
		// Refused: no level, level 3, and a level given as a String.
		Map[] bad = { new HashMap(), Collections.singletonMap("level", Integer.valueOf(3)),
				Collections.singletonMap("level", "2") };
		for (int i = 0; i < bad.length; i++) {
			try {
				controller.setMonitor("Lock", bad[i]);
				fail(bad[i].toString());
			} catch (RemoteException expected) {
			}
		}
		try {
			// A query without threadId is refused.
			agent.returnData("getLockWaitingFor", new HashMap());
			fail();
		} catch (RemoteException expected) {
		}
		// Level 0 stops lock collection, so the query must fail with NoLockCollectionException as
		// its detail. finally sets level 2 again for the other test.
		controller.setMonitor("Lock", Collections.singletonMap("level", Integer.valueOf(0)));
		try {
			ask("getContentionCaused", Thread.currentThread());
			fail();
		} catch (ServerException e) {
			assertTrue(e.detail instanceof NoLockCollectionException);
		} finally {
			controller.setMonitor("Lock", Collections.singletonMap("level", Integer.valueOf(2)));
		}
	}
}
