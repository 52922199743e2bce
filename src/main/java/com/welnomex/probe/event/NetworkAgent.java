package com.welnomex.probe.event;

import com.welnomex.probe.JNIThreadCallBack;
import com.welnomex.probe.JNIThreadPool;
import com.welnomex.probe.ProbeConstants;

/**
 * The network agent: a thread of its own in the NetworkAgentThreadGrp group that
 * stays up from startNetworkAgent() until stopNetworkAgent(), as the event agent's
 * threads do.
 */
public class NetworkAgent implements JNIThreadCallBack, ProbeConstants {

	private JNIThreadPool pool_ = null;
	private boolean stopRequested_ = false;

	public NetworkAgent() {
	}

	public void startNetworkAgent() {
		synchronized (this) {
			stopRequested_ = false;
		}
		pool_ = new JNIThreadPool(1, this, "NetworkAgentThreadGrp");
		pool_.startThreads(Thread.NORM_PRIORITY);
	}

	public void stopNetworkAgent() {
		if (pool_ != null) {
			pool_.stopThreads();
			pool_ = null;
		}
	}

	public boolean isAlive() {
		return pool_ != null && pool_.isAlive();
	}

	/**
	 * Body of the agent's thread: runs until it is told to stop.
	 */
	public synchronized void startNativeThread(int index) {
		while (!stopRequested_) {
			try {
				wait();
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}

	public synchronized void stopNativeThread(int index) {
		stopRequested_ = true;
		notifyAll();
	}

	public void cleanupNativeThread(int index) {
	}
}
