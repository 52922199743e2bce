package com.welnomex.model;

import java.io.Serializable;
import java.util.Properties;

/**
 * A scheduled memory (heap) dump and its outcome, as sent to the publish server.
 * Status: 0 pending, 1 done, 2 failed or missed.
 */
public class MemoryDumpInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String scheduleId;
	private boolean performGC;
	private long scheduleTime;
	private int status;
	private Properties detail;
	private String fileName;

	public MemoryDumpInfo() {
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	/** @return true if a garbage collection runs before the dump */
	public boolean isPerformGC() {
		return performGC;
	}

	public void setPerformGC(boolean performGC) {
		this.performGC = performGC;
	}

	/** @return the time the dump is scheduled for, in milliseconds since the epoch */
	public long getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(long scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** @return the schedule's detail properties */
	public Properties getDetail() {
		return detail;
	}

	public void setDetail(Properties detail) {
		this.detail = detail;
	}

	/** @return the dump file, once written */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String toString() {
		return "MemoryDumpInfo[scheduleId=" + scheduleId + ", scheduleTime=" + scheduleTime
				+ ", performGC=" + performGC + ", status=" + status + ", fileName=" + fileName + "]";
	}
}
