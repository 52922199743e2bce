/*
 * Builds a serializable tree copy of a ThreadGroup. The constructor records the group's name and
 * maximum priority and each direct thread's name and priority, then recurses into each direct sub
 * group, passing itself as the parent. The tree is fixed once built, and the getters hand out the
 * stored arrays themselves.
 */
package com.welnomex.command.runtime;

/**
 * Copies a ThreadGroup and its sub groups (ThreadGroup and Thread are not
 * serializable).
 */
public class ThreadGroupNodeImpl implements ThreadGroupNode {

	private static final long serialVersionUID = 1L;

	private String name;
	private ThreadGroupNode parent;
	private int maxPriority;
	private ThreadGroupNode[] threadGroups;
	private String[] threadNames;
	private int[] threadPriorities;

	/**
	 * @param parent the node of the group's parent, null for the root
	 * @param group the thread group to copy
	 */
	public ThreadGroupNodeImpl(ThreadGroupNode parent, ThreadGroup group) {
		this.parent = parent;
		name = group.getName();
		maxPriority = group.getMaxPriority();

		// activeCount is only an estimate and includes threads in sub groups. enumerate with
		// recurse false fills only direct threads and returns how many slots it filled, so only
		// that count is copied; threads beyond the array length are dropped.
		Thread[] threads = new Thread[group.activeCount()];
		int count = group.enumerate(threads, false);
		threadNames = new String[count];
		threadPriorities = new int[count];
		for (int i = 0; i < count; i++) {
			threadNames[i] = threads[i].getName();
			threadPriorities[i] = threads[i].getPriority();
		}

		ThreadGroup[] groups = new ThreadGroup[group.activeGroupCount()];
		count = group.enumerate(groups, false);
		threadGroups = new ThreadGroupNode[count];
		for (int i = 0; i < count; i++) {
			// The child stores this node as its parent while this node is still being built; name,
			// maxPriority and the thread arrays are already set by then.
			threadGroups[i] = new ThreadGroupNodeImpl(this, groups[i]);
		}
	}

	public String getName() {
		return name;
	}

	public ThreadGroupNode getParent() {
		return parent;
	}

	public int getMaxPriority() {
		return maxPriority;
	}

	public ThreadGroupNode[] getThreadGroups() {
		return threadGroups;
	}

	public String[] getThreadNames() {
		return threadNames;
	}

	public int[] getThreadPriorities() {
		return threadPriorities;
	}

	public String toString() {
		return "ThreadGroupNode " + name + " threads=" + threadNames.length
				+ " groups=" + threadGroups.length;
	}
}
