package com.welnomex.command.mdd;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;

/**
 * Accepts heap dump files named as the IBM JVM names them:
 * heapdump.YYYYMMDD.HHMMSS.PID[.SEQ].phd (or .txt). Subclasses choose among
 * them by time and process id with accept(long, long).
 */
public class HeapDumpFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		String[] parts = name.split("\\.");
		if (parts.length < 5 || parts.length > 6 || !parts[0].equals("heapdump")
				|| parts[1].length() != 8 || parts[2].length() != 6) {
			return false;
		}
		String ext = parts[parts.length - 1];
		if (!ext.equals("phd") && !ext.equals("txt")) {
			return false;
		}
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
			fmt.setLenient(false);
			long date = fmt.parse(parts[1] + parts[2]).getTime();
			long pid = Long.parseLong(parts[3]);
			if (parts.length == 6) {
				Long.parseLong(parts[4]); // sequence number
			}
			return accept(date, pid);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @param date when the dump was written (milliseconds, to the second)
	 * @param pid the id of the process that wrote it
	 * @return true to accept the dump; this filter accepts every dump
	 */
	public boolean accept(long date, long pid) {
		return true;
	}
}
