/*
 * Starts the collector, then creates threads in one group and lists and controls them through the
 * command agent: names, priorities, status bits, suspend and resume, kills and cancellation.
 * find() and priorityIn() read the group tree the agent returns. Each test creates its own
 * threads, and all of them are daemons that never end on their own.
 */
package com.ibm.tivoli.itcam.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welnomex.command.cai;
import com.welnomex.command.runtime.ThreadGroupNode;

/** J4: the managing server lists and controls the server's threads through the CommandAgent's remote calls. */
public class ThreadCommandsTest {
	/**
	 * Status bits combine with |; e.g. a suspended sleeping thread reads CONDVARWAIT | SUSPENDED =
	 * 0x8003.
	 */
	static final int CONDVARWAIT = 0x3, CANCELLED = 0x4, RESUMED = 0x2000, SUSPENDED = 0x8000;
	/**
	 * One shared group, so find() can locate "j4group" in any tree the agent returns.
	 */
	static final ThreadGroup GROUP = new ThreadGroup("j4group");
	static cai agent;

	@BeforeClass
	public static void startCollector() throws Exception {
		CollectorRun.start("ENABLED=1\n");
		CollectorRun.waitFor("PPEPROBE", true);
		agent = (cai) CollectorRun.lookup("PPEPROBE");
	}

	/** A thread of GROUP that sleeps (spin false) or spins (spin true) and takes no notice of interrupts. */
	static Thread start(String name, final boolean spin) {
		// The loop has no exit and ignores interrupts, so only the agent's kill or cancel ends the
		// thread.
		Thread t = new Thread(GROUP, name) {
			public void run() {
				while (true) {
					try {
						if (!spin)
							Thread.sleep(60000);
					} catch (InterruptedException ignored) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	static ThreadGroupNode find(ThreadGroupNode node, String name) {
		// Depth-first search that returns the first group with the name, or null if there is none.
		if (node.getName().equals(name))
			return node;
		for (int i = 0; i < node.getThreadGroups().length; i++) {
			ThreadGroupNode found = find(node.getThreadGroups()[i], name);
			if (found != null)
				return found;
		}
		return null;
	}

	static int priorityIn(ThreadGroupNode node, String thread) {
		// The names and priorities arrays run in parallel; -1 means the thread is not in the
		// group, e.g. after a cancel.
		int i = Arrays.asList(node.getThreadNames()).indexOf(thread);
		return i < 0 ? -1 : node.getThreadPriorities()[i];
	}

	@Test
	public void listsAndControlsAThread() throws Exception {
		Thread t = start("j4sleeper", false);
		t.setPriority(7);
		int id = (int) t.getId();
		// Lets the thread reach sleep so that its status is CONDVARWAIT.
		Thread.sleep(200);
		assertEquals(Integer.valueOf(CONDVARWAIT), agent.getAllThreadIdWithStatus().get(Integer.valueOf(id)));
		assertEquals("j4sleeper", agent.getThreadName(id));
		assertEquals(7, agent.getThreadPriority(id));
		assertEquals(CONDVARWAIT, agent.getThreadStatus(id));
		assertEquals(7, priorityIn(find(agent.getThreadGroupNode(), "j4group"), "j4sleeper"));

		agent.setThreadPriority(id, 4);
		assertEquals(4, t.getPriority());
		// The group-and-name form returns the updated tree, so the new priority 6 can be read from
		// it.
		ThreadGroupNode tree = agent.setThreadPriority("j4group", "j4sleeper", 6);
		assertEquals(6, t.getPriority());
		assertEquals(6, priorityIn(find(tree, "j4group"), "j4sleeper"));

		agent.suspendThread(id);
		assertEquals(CONDVARWAIT | SUSPENDED, agent.getThreadStatus(id));
		agent.resumeThread(id);
		// Resuming leaves the RESUMED bit set instead of clearing SUSPENDED.
		assertEquals(CONDVARWAIT | RESUMED, agent.getThreadStatus(id));
	}

	@Test
	public void killsAndCancelsSpinningThreads() throws Exception {
		Thread soft = start("j4soft", true), hard = start("j4hard", true), cancel = start("j4cancel", true);
		agent.softKillThread((int) soft.getId());
		// Joins for at most 5 s each; the hard-killed thread then reports CANCELLED although it is
		// no longer alive.
		soft.join(5000);
		assertFalse(soft.isAlive());
		agent.hardKillThread((int) hard.getId());
		hard.join(5000);
		assertFalse(hard.isAlive());
		assertEquals(CANCELLED, agent.getThreadStatus((int) hard.getId()));

		ThreadGroupNode tree = agent.cancelThread("j4group", "j4cancel");
		// Checked without a join: the thread must already be dead when cancelThread returns, and
		// it is gone from the returned tree.
		assertFalse(cancel.isAlive());
		assertEquals(-1, priorityIn(find(tree, "j4group"), "j4cancel"));
	}

	@Test
	public void answersForNoSuchThread() throws Exception {
		int none = Integer.MAX_VALUE;
		assertNull(agent.getThreadName(none));
		assertEquals(0, agent.getThreadPriority(none));
		assertEquals(0, agent.getThreadStatus(none));
		// Suspending or killing a missing id must return without throwing.
		agent.suspendThread(none);
		agent.hardKillThread(none);
		assertFalse(agent.getAllThreadIdWithStatus().containsKey(Integer.valueOf(none)));

		// An empty group or a null thread name gives null, but an unknown thread or an unknown
		// group still returns a tree.
		assertNull(agent.setThreadPriority("", "j4sleeper", 5));
		assertNull(agent.cancelThread("j4group", null));
		assertNotNull(find(agent.setThreadPriority("j4group", "no such thread", 5), "j4group"));
		assertNotNull(agent.cancelThread("no such group", "j4sleeper"));
	}
}
