/*
 * Collects CTG and MQ call timings into per-key aggregates under the instance lock. A daemon timer
 * then swaps out both maps once per interval and sends averaged records through ProbeUtils. The
 * first getInstance call creates the single instance, and that also starts the timer. Replacing
 * the maps rather than clearing them lets the sending run outside the lock.
 */
package com.welnomex.probe.sr;

import com.welnomex.probe.ProbeConstants;
import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Aggregates service response data (CICS Transaction Gateway calls and MQ calls) per
 * interval and sends one record per gateway/server/program and per queue manager/queue
 * at the end of each interval. The interval is the system property
 * internal.srdata.frequency in milliseconds (default 60000).
 */
public class SRDataParser implements ProbeConstants {

	/**
	 * MQ call types are used directly as array indexes, so the arrays get one slot for each type
	 * up to MQ_GET_BROWSE.
	 */
	private static final int MQ_TYPES = ProbeUtils.MQ_GET_BROWSE + 1;

	private static SRDataParser instance_ = null;

	private HashMap ctgData_ = new HashMap();
	private HashMap mqData_ = new HashMap();

	private SRDataParser() {
		long interval = 60000;
		try {
			// A value that does not parse is logged, and the 60000 default is kept.
			interval = Long.parseLong(System.getProperty("internal.srdata.frequency", "60000"));
		}
		catch (Throwable t) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "SRDataParser()", t);
		}
		// Daemon thread, so it does not keep the JVM alive. The first run comes one interval after
		// construction.
		Timer timer = new Timer("SRDataParser", true);
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				sendIntervalData();
			}
		}, interval, interval);
	}

	public static synchronized SRDataParser getInstance() {
		if (instance_ == null)
			instance_ = new SRDataParser();
		return instance_;
	}

	/**
	 * Adds one CTG call to the current interval.
	 */
	public void addCTGData(String gateway, String server, String program, long timeTaken) {
		// A call on gateway gw1, server srvA and program P1 is keyed "gw1\nsrvA\nP1".
		String key = gateway + '\n' + server + '\n' + program;
		synchronized (this) {
			CTGAggregate agg = (CTGAggregate) ctgData_.get(key);
			if (agg == null) {
				agg = new CTGAggregate(gateway, server, program);
				ctgData_.put(key, agg);
			}
			agg.count++;
			agg.totalTime += timeTaken;
		}
	}

	/**
	 * Adds one MQ call to the current interval.
	 */
	public void addMQData(RawMQData data) {
		int type = data.getReqType();
		// Types outside the array range are dropped, since they would index past counts and
		// totalTimes.
		if (type < 0 || type >= MQ_TYPES)
			return;
		String key = data.getQueueMgr() + '\n' + data.getQueueName();
		synchronized (this) {
			MQAggregate agg = (MQAggregate) mqData_.get(key);
			if (agg == null) {
				agg = new MQAggregate(data.getQueueMgr(), data.getQueueName());
				mqData_.put(key, agg);
			}
			agg.counts[type]++;
			agg.totalTimes[type] += data.getDuration();
		}
	}

	/**
	 * Ends the interval: sends its records and starts a new one.
	 */
	void sendIntervalData() {
		HashMap ctg;
		HashMap mq;
		// Calls added while the records are sent go into the fresh maps, so they count for the
		// next interval.
		synchronized (this) {
			ctg = ctgData_;
			mq = mqData_;
			ctgData_ = new HashMap();
			mqData_ = new HashMap();
		}
		long snapTime = System.currentTimeMillis();
		try {
			for (Iterator it = ctg.values().iterator(); it.hasNext();) {
				CTGAggregate agg = (CTGAggregate) it.next();
				// Integer average. An aggregate exists only after at least one add, so count is at
				// least 1. For example, 3 calls totalling 100 ms give 33.
				ProbeUtils.sendCTGRecord(agg.gateway, agg.server, agg.program, snapTime, agg.count, agg.totalTime / agg.count);
			}
			for (Iterator it = mq.values().iterator(); it.hasNext();) {
				MQAggregate agg = (MQAggregate) it.next();
				// Counts the types that had calls, so the arrays hold only those. Counts of [2, 0,
				// 5] give n = 2 and types {0, 2}.
				int n = 0;
				for (int i = 0; i < MQ_TYPES; i++)
					if (agg.counts[i] > 0)
						n++;
				byte[] types = new byte[n];
				int[] counts = new int[n];
				long[] avgs = new long[n];
				for (int i = 0, j = 0; i < MQ_TYPES; i++) {
					if (agg.counts[i] == 0)
						continue;
					types[j] = (byte) i;
					counts[j] = agg.counts[i];
					avgs[j] = agg.totalTimes[i] / agg.counts[i];
					j++;
				}
				ProbeUtils.sendMQIRecord(agg.queueMgr, agg.queueName, snapTime, types, counts, avgs, n);
			}
		}
		catch (Throwable t) {
			// Catching here keeps the timer alive, but a failing send skips the rest of this
			// interval's records.
			TRC_LOGGER.exception(LogLevel.ERROR, this, "sendIntervalData()", t);
		}
	}

	private static class CTGAggregate {
		final String gateway;
		final String server;
		final String program;
		int count;
		long totalTime;

		CTGAggregate(String gateway, String server, String program) {
			this.gateway = gateway;
			this.server = server;
			this.program = program;
		}
	}

	private static class MQAggregate {
		final String queueMgr;
		final String queueName;
		final int[] counts = new int[MQ_TYPES];
		final long[] totalTimes = new long[MQ_TYPES];

		MQAggregate(String queueMgr, String queueName) {
			this.queueMgr = queueMgr;
			this.queueName = queueName;
		}
	}
}
