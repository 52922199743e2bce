// Stand-in for the managing server's kernel and publish server, run as its own process on 127.0.0.1 until
// killed (java com.welnomex.kernel.common.KernelServer), or started inside a JVM by calling main.
// Settings: kernel.port (default 17000) is the port of the RMI registry, where the kernel is bound as
// "Kernel", and of the exported kernel and publish server; kernel.config.dir (default the working directory)
// is the folder of configuration files: system.properties (SystemConfig), probe_<controllerId>.properties
// (ProbeConfig; its CONFIG_ID and SCHEDULE_ID keys give the configuration and schedule ids),
// schedule_<scheduleId>.properties (ScheduleConfig) and heapdump_<probeId>_<scheduleId>.properties (one
// heap-dump schedule of a probe); they are read at each request. kernel.ps.port (default kernel.port + 1) is
// the port the publish server answers for the native probe's records.
package com.welnomex.kernel.common;

import com.welnomex.model.MemoryDumpInfo;
import com.welnomex.model.heap.HeapDumpData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class KernelServer implements Kernel {
	public static final String HOST = "127.0.0.1";
	static final String NAME = "Kernel";

	private static KernelServer kernel;
	private static PublishService publishServer;

	private Vector services = new Vector();
	private Vector functionCalls = new Vector();
	private File configDir = new File(System.getProperty("kernel.config.dir", "."));

	public static int getPort() {
		return Integer.getInteger("kernel.port", 17000).intValue();
	}

	/** The kernel, looked up in the registry on 127.0.0.1. */
	public static Kernel getKernel() throws KernelException {
		try {
			return (Kernel) LocateRegistry.getRegistry(HOST, getPort()).lookup(NAME);
		} catch (Exception e) {
			throw new KernelException("No kernel at " + HOST + ":" + getPort(), e);
		}
	}

	public static void main(String[] args) throws Exception {
		if (System.getProperty("java.rmi.server.hostname") == null) {
			System.setProperty("java.rmi.server.hostname", HOST);
		}
		int port = getPort();
		RMIServerSocketFactory loopback = new RMIServerSocketFactory() {
			public ServerSocket createServerSocket(int p) throws IOException {
				return new ServerSocket(p, 50, InetAddress.getByName(HOST));
			}
		};
		Registry registry = LocateRegistry.createRegistry(port, null, loopback);
		kernel = new KernelServer();
		registry.rebind(NAME, UnicastRemoteObject.exportObject(kernel, port, null, loopback));
		publishServer = new PublishService();
		kernel.join(new ServiceProxy(new MarshalledObject(UnicastRemoteObject.exportObject(publishServer, port, null, loopback)),
				new ServiceAttribute("PPEPUBLISH", "PS", port)));
		System.out.println("Kernel on " + HOST + ":" + port + ", configuration from " + kernel.configDir.getAbsolutePath());
	}

	public synchronized void join(ServiceProxy proxy) {
		leave(proxy.getServiceAttribute().getServiceID());
		services.add(proxy);
		System.out.println("joined " + proxy.getServiceAttribute());
	}

	public synchronized void leave(String serviceId) {
		for (Iterator it = services.iterator(); it.hasNext();) {
			ServiceAttribute attr = ((ServiceProxy) it.next()).getServiceAttribute();
			if (attr.getServiceID().equals(serviceId)) {
				it.remove();
				System.out.println("left " + attr);
			}
		}
	}

	public synchronized Vector lookup(String serviceName, String componentId) {
		Vector found = new Vector();
		for (Iterator it = services.iterator(); it.hasNext();) {
			ServiceProxy proxy = (ServiceProxy) it.next();
			ServiceAttribute attr = proxy.getServiceAttribute();
			if (attr.getServiceName().equals(serviceName) && (componentId == null || componentId.equals(attr.getComponentID()))) {
				found.add(proxy);
			}
		}
		return found;
	}

	public Object executeFunction(String function, Map parameters) {
		functionCalls.add(new Object[] { function, parameters });
		System.out.println("executeFunction " + function + " " + parameters);
		return null;
	}

	public Vector getFunctionCalls() {
		return new Vector(functionCalls);
	}

	public ProbeConfig getProbeConfig(String controllerId) throws RemoteException {
		Properties detail = load("probe_" + controllerId + ".properties");
		if (detail == null) {
			return null;
		}
		return new ProbeConfig((String) detail.remove("CONFIG_ID"), (String) detail.remove("SCHEDULE_ID"), detail);
	}

	public SystemConfig getSystemConfig() throws RemoteException {
		Properties detail = load("system.properties");
		return detail == null ? null : new SystemConfig(detail);
	}

	public ScheduleConfig getScheduleConfig(String scheduleId) throws RemoteException {
		Properties detail = load("schedule_" + scheduleId + ".properties");
		return detail == null ? null : new ScheduleConfig(scheduleId, detail);
	}

	public Vector getHeapDumpScheduleConfigs(String probeId) throws RemoteException {
		String prefix = "heapdump_" + probeId + "_";
		String[] names = configDir.list();
		Vector configs = new Vector();
		if (names == null) {
			return configs;
		}
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			if (names[i].startsWith(prefix) && names[i].endsWith(".properties")) {
				String scheduleId = names[i].substring(prefix.length(), names[i].length() - ".properties".length());
				configs.add(new ScheduleConfig(scheduleId, load(names[i])));
			}
		}
		return configs;
	}

	/** The properties of the named file in the configuration folder, null when there is none. */
	private Properties load(String name) throws RemoteException {
		File file = new File(configDir, name);
		if (!file.isFile()) {
			return null;
		}
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RemoteException("Cannot read " + file, e);
		}
		return props;
	}

	/** The publish server: keeps what it is sent. */
	static class PublishService implements PublishServer {
		private Vector received = new Vector();

		public String getHostName() {
			return HOST;
		}

		public int getPortNumber() {
			return Integer.getInteger("kernel.ps.port", getPort() + 1).intValue();
		}

		public int getSendBufferSize() {
			return 65536;
		}

		public void sendMemoryDumpInfo(MemoryDumpInfo info) {
			keep(info);
		}

		public void sendHeapDumpData(HeapDumpData data) {
			keep(data);
		}

		public Vector getReceived() {
			return new Vector(received);
		}

		private void keep(Object o) {
			received.add(o);
			System.out.println("PPEPUBLISH received " + o);
		}
	}
}
