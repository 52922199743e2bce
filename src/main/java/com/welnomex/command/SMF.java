package com.welnomex.command;

import java.util.Date;

/**
 * SMF (type 120) records of one application server (cell, node, server).
 * SMF is a z/OS facility; this build has no SMF reader, so getSMFRecords
 * answers SMF_NOT_AVAILABLE.
 */
public class SMF implements SMFIntf {

	private static final long serialVersionUID = 1L;

	/** return codes of getSMFRecords: -1 not there, -2 not found, -3 protection, -4 not available */
	private static final int SMF_NOT_AVAILABLE = -4;

	private String cellName;
	private String nodeName;
	private String serverName;
	private Date probeStartTime;

	public SMF(String cellName, String nodeName, String serverName) {
		this.cellName = cellName;
		this.nodeName = nodeName;
		this.serverName = serverName;
	}

	public void setProbeStartTime(Date probeStartTime) {
		this.probeStartTime = probeStartTime;
	}

	/**
	 * Fills this object from SMF.
	 * @return 0 or more when done, a negative SMF error code otherwise
	 */
	public int getSMFRecords() {
		return SMF_NOT_AVAILABLE;
	}

	public String getCellName() {
		return cellName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getServerName() {
		return serverName;
	}

	public Date getProbeStartTime() {
		return probeStartTime;
	}

	public String toString() {
		return "SMF cell=" + cellName + " node=" + nodeName + " server=" + serverName
				+ " probeStartTime=" + probeStartTime;
	}
}
