package com.welnomex.common.scheduler;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Runs recurring commands at their times. Its thread wakes at every second of the wall
 * clock and hands each command that is due to its listener (see ScheduledCommand for the
 * time fields). Seconds that pass while the thread is late are caught up, so no command
 * is lost when the thread wakes late.
 */
public class ScheduleManager implements Runnable {

	private static final String TRACE_COMPONENT = "CYN.trc.datacollector";
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

	private final ArrayList commands = new ArrayList();
	private volatile Thread thread = null;
	private volatile boolean stopped = false;

	public ScheduleManager() {
	}

	/**
	 * Starts the thread that runs the commands.
	 */
	public synchronized void start() {
		// A second start while the thread runs does nothing. After stop, thread is null, so a new
		// thread is made.
		if (thread != null)
			return;
		stopped = false;
		thread = new Thread(this, "ScheduleManager");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Stops the thread; the commands are kept.
	 */
	public synchronized void stop() {
		// The old thread checks both stopped and thread, so it also ends when start runs again at
		// once. Start sets a new thread, which the old one is not.
		stopped = true;
		if (thread != null) {
			// Wakes the thread from its sleep so it sees the flags without waiting out the second.
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Removes every command.
	 */
	public void clearSchedule() {
		synchronized (commands) {
			commands.clear();
		}
	}

	/**
	 * Adds a recurring command; each time field is a value or -1 for "every".
	 *
	 * @param dayOfMonth 1-31
	 * @param dayOfWeek 1 (Sunday) - 7 (Saturday)
	 * @param hour 0-23
	 * @param minute 0-59
	 * @param second 0-59
	 * @param listener receives the command when it is due
	 */
	public void addCommand(int dayOfMonth, int dayOfWeek, int hour, int minute, int second, CommandListener listener) {
		ScheduledCommand cmd = new ScheduledCommand(dayOfMonth, dayOfWeek, hour, minute, second, listener);
		synchronized (commands) {
			commands.add(cmd);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.log(LogLevel.DEBUG_MID, this, "addCommand", "Added " + cmd);
	}

	public void run() {
		final String METHOD = "run";
		// Rounded down to the whole second, e.g. 12,345,678 ms gives 12,345,000.
		long last = System.currentTimeMillis() / 1000 * 1000;
		Calendar cal = Calendar.getInstance();
		while (!stopped && thread == Thread.currentThread()) {
			try {
				long wait = last + 1000 - System.currentTimeMillis();
				if (wait > 0)
					Thread.sleep(wait);
			}
			catch (InterruptedException e) {
				// An interrupt from stop only sends the loop back to recheck its condition.
				continue;
			}
			long now = System.currentTimeMillis() / 1000 * 1000;
			// Each whole second after last up to now is checked, so a late wake-up catches up on
			// the seconds it missed.
			for (long t = last + 1000; t <= now && !stopped && thread == Thread.currentThread(); t += 1000) {
				cal.setTimeInMillis(t);
				Object[] due;
				synchronized (commands) {
					// Listeners run on a copy outside the lock, so they may add or clear commands.
					due = commands.toArray();
				}
				for (int i = 0; i < due.length; i++) {
					ScheduledCommand cmd = (ScheduledCommand) due[i];
					if (!cmd.isDue(cal))
						continue;
					try {
						cmd.getListener().handleCommand(cmd);
					}
					catch (Throwable t1) {
						// A failing listener is logged and stops neither the other commands nor
						// the thread.
						TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, t1);
					}
				}
			}
			last = now;
		}
	}
}
