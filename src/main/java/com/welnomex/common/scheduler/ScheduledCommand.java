package com.welnomex.common.scheduler;

import java.util.Calendar;

/**
 * A command that recurs whenever the wall clock matches its time fields.
 * Each field is either a value or -1 for "every": day of month (1-31),
 * day of week (1 = Sunday ... 7 = Saturday, as java.util.Calendar),
 * hour (0-23), minute (0-59) and second (0-59).
 */
public class ScheduledCommand {

	private final int dayOfMonth;
	private final int dayOfWeek;
	private final int hour;
	private final int minute;
	private final int second;
	private final CommandListener listener;

	ScheduledCommand(int dayOfMonth, int dayOfWeek, int hour, int minute, int second, CommandListener listener) {
		this.dayOfMonth = dayOfMonth;
		this.dayOfWeek = dayOfWeek;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.listener = listener;
	}

	/**
	 * @return true if the command is due at the given time
	 */
	boolean isDue(Calendar cal) {
		return matches(dayOfMonth, cal.get(Calendar.DAY_OF_MONTH))
			&& matches(dayOfWeek, cal.get(Calendar.DAY_OF_WEEK))
			&& matches(hour, cal.get(Calendar.HOUR_OF_DAY))
			&& matches(minute, cal.get(Calendar.MINUTE))
			&& matches(second, cal.get(Calendar.SECOND));
	}

	private static boolean matches(int field, int value) {
		return field == -1 || field == value;
	}

	CommandListener getListener() {
		return listener;
	}

	public String toString() {
		return "ScheduledCommand[dayOfMonth=" + field(dayOfMonth) + " dayOfWeek=" + field(dayOfWeek)
			+ " time=" + field(hour) + ":" + field(minute) + ":" + field(second) + " listener=" + listener + "]";
	}

	private static String field(int value) {
		return (value == -1) ? "*" : String.valueOf(value);
	}
}
