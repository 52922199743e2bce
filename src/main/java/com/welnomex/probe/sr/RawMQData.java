package com.welnomex.probe.sr;

/**
 * One completed MQ call, as collected for the service response aggregation.
 */
public class RawMQData {

	private byte reqType;
	private String queueName;
	private String queueMgr;
	private long duration;

	/**
	 * @param reqType the MQ call type (ProbeUtils.MQ_*)
	 * @param queueName the queue, or null for a call on the connection
	 * @param queueMgr the queue manager
	 * @param duration the time the call took
	 */
	public RawMQData(byte reqType, String queueName, String queueMgr, long duration) {
		this.reqType = reqType;
		this.queueName = queueName;
		this.queueMgr = queueMgr;
		this.duration = duration;
	}

	byte getReqType() {
		return reqType;
	}

	String getQueueName() {
		return queueName;
	}

	String getQueueMgr() {
		return queueMgr;
	}

	long getDuration() {
		return duration;
	}
}
