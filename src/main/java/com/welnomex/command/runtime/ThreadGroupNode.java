package com.welnomex.command.runtime;

import java.io.Serializable;

/**
 * A copy of one thread group of the JVM: its threads and, as child nodes, its
 * sub groups. The managing server names a thread by group name and thread name.
 */
public interface ThreadGroupNode extends Serializable {

	public String getName();
	/** @return the parent group's node, null for the root */
	public ThreadGroupNode getParent();
	public int getMaxPriority();
	public ThreadGroupNode[] getThreadGroups();
	public String[] getThreadNames();
	/** @return the priority of each thread, in the order of getThreadNames */
	public int[] getThreadPriorities();
}
