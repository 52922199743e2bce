// Stand-in for the application server's bootstrap toolkit (the host): it does the toolkit's part for the data
// collector and nothing more: construct BootstrapService, initialize, start, keep running until the process is
// told to stop (SIGTERM, Ctrl-C), then stop.
package com.ibm.tivoli.itcam.toolkit.ai.management;

import java.util.HashMap;

import com.ibm.tivoli.itcam.dc.BootstrapService;

public class AppServerHost {
	public static void main(String[] args) throws InterruptedException {
		final IAppEnvironmentInitializer service = new BootstrapService();
		service.initialize(new HashMap());
		if (!service.start()) {
			System.err.println("The data collector did not start");
			System.exit(1);
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				service.stop();
			}
		});
		Thread.currentThread().join();
	}
}
