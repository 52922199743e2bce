// Stand-in for the managing server kernel's ScheduleConfigAgent: asks the kernel (the stand-in of
// KernelServer) for monitoring schedules and a data collector's heap-dump schedules.
package com.welnomex.kernel.common;

import java.rmi.RemoteException;

public class ScheduleConfigAgent {
	/** null when there is no such schedule. */
	public ScheduleConfig getScheduleConfigByScheduleID(String scheduleId) throws KernelException {
		try {
			return KernelServer.getKernel().getScheduleConfig(scheduleId);
		} catch (RemoteException e) {
			throw new KernelException("Cannot get schedule " + scheduleId, e);
		}
	}

	public ScheduleConfigList getHeapDumpScheduleConfig(String probeId) throws KernelException {
		try {
			return new ScheduleConfigList(KernelServer.getKernel().getHeapDumpScheduleConfigs(probeId));
		} catch (RemoteException e) {
			throw new KernelException("Cannot get the heap-dump schedules of " + probeId, e);
		}
	}
}
