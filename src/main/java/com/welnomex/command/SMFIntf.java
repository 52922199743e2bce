package com.welnomex.command;

import java.io.Serializable;
import java.util.Date;

/**
 * z/OS SMF (type 120) data of one application server, as returned by
 * getSMFRecords.
 */
public interface SMFIntf extends Serializable {

	public String getCellName();
	public String getNodeName();
	public String getServerName();
	public Date getProbeStartTime();
}
