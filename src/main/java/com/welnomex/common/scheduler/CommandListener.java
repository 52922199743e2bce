package com.welnomex.common.scheduler;

/**
 * Receives the scheduled commands of a ScheduleManager when their time comes.
 */
public interface CommandListener {

	/**
	 * Called on the schedule manager's thread when the command is due.
	 * @param cmd the command that is due
	 */
	public void handleCommand(ScheduledCommand cmd);
}
