/*
 * Runs as a background thread that keeps one service registered in two places: with the
 * KernelProxy found at this probe's configured proxy host and port, and with the kernel through a
 * wrapper proxy. Each pass of run looks up the KERNELPROXY service, notices when its component ID
 * changes, and rejoins whenever the last join did not succeed. It then sleeps for the configured
 * interval. join_proxy_kernel joins the proxy first, then leaves and rejoins the kernel, and
 * undoes the proxy join if the kernel step fails. Another thread calls leave to unregister and
 * stop to end the loop.
 */
package com.welnomex.probe;

import com.welnomex.command.CommandAgentProxyWrapper;
import com.welnomex.kernel.common.JoinAgent;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.kernel.common.ServiceProxyList;
import com.welnomex.proxy.KernelProxy;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

public class JoinProxyTask extends Thread implements ProbeConstants {
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of IBM\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
        "@(#)43 1.9 ppe.probe/src/java/com/welnomex/probe/JoinProxyTask.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/8/06 18:50:20\n\n";

    private static final String CLASS = JoinProxyTask.class.getName();

    private JoinAgent _joinAgent;
    private LookupAgent _lookupAgent;
    private KernelProxy _kernelProxy;
    private String _proxyHost;
    private int _proxyPort;
    private ServiceAttribute _attr;
    private Object _leaseExt;
    private Object _proxyObject;
    /**
     * Milliseconds between passes, read from the join.task.sleep property. The default is 60 *
     * 1000 = 60000, one minute.
     */
    private int _sleepInterval;
    /**
     * True once join_proxy_kernel has completed for the current KernelProxy component. It is
     * cleared on any failure or component change, so the next pass joins again.
     */
    private boolean success;
    /**
     * This is volatile because stop sets it from another thread while run reads it at the top of
     * each pass.
     */
    private volatile boolean stop;
    /**
     * Holds the component ID of the KERNELPROXY seen on the last pass. A different ID forces a
     * rejoin.
     */
    private String _kernelProxyComponentID;

    /**
     * Only gathers the settings and agents; nothing is joined until the thread is started. A
     * KernelException or RemoteException thrown during setup reaches the caller, and no task is
     * created.
     */
    public JoinProxyTask(Object proxy, ServiceAttribute attr, Object leaseExt) throws KernelException, RemoteException {
        final String METHOD = "JoinProxyTask(Object proxy, ServiceAttribute attr, Object leaseExt)";
        _proxyObject = proxy;
        _attr = attr;
        _leaseExt = leaseExt;
        _joinAgent = new JoinAgent();
        _lookupAgent = LookupAgentFactory.getInstance().getLookupAgent();
        _proxyHost = ProbeSystem.getProxyHostIP();
        _proxyPort = ProbeSystem.getProxyPort();
        _kernelProxy = null;
        _sleepInterval = ProbeSystem.getIntegerProperty("join.task.sleep", 60 * 1000);
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
            TRC_LOGGER.log(LogLevel.DEBUG_MIN, CLASS, METHOD, "Join Proxy Task sleep interval is "+ _sleepInterval);
        }
        success = false;
        stop = false;
    }

    /**
     * Walks every registered proxy for the service name and returns the first one whose attribute
     * has the same port and host as this probe's configured proxy. It returns null when there is
     * no list or no match. For example, with a configured port of 5000, an entry on the same host
     * at port 5001 is skipped.
     */
    private ServiceProxy getProxyService(String serviceName) throws KernelException, RemoteException {
        ServiceProxyList list = _lookupAgent.getAllProxies(serviceName);
        if (list == null)
            return null;
        ServiceProxy proxy = null;
        ServiceAttribute attr = null;
        while (list.hasNext()) {
            proxy = (ServiceProxy) list.next();
            if (proxy == null)
                continue;
            attr = proxy.getServiceAttribute();
            if (attr != null && _proxyPort == attr.getPort() && _proxyHost.equals(attr.getHost()))
                return proxy;
        }
        return null;
    }

    /**
     * Loops until stop is set or the thread is interrupted while sleeping. Every failure path
     * clears success, so the next pass tries again one sleep interval later. Exceptions are logged
     * and never end the loop.
     */
    public void run() {
        final String METHOD = "run()";
        while (!stop) {
            try {
                ServiceProxy serviceProxy = getProxyService("KERNELPROXY");
                if (serviceProxy != null) {
                    ServiceAttribute serviceAttribute = serviceProxy.getServiceAttribute();
                    if (serviceAttribute != null) {
                        String componentID = serviceAttribute.getComponentID();
                        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
                            TRC_LOGGER.log(LogLevel.DEBUG_MIN, CLASS, METHOD, 
                                "Prior Kernel Proxy ComponentID:"+_kernelProxyComponentID+
                                ", Current componentID:"+componentID);
                        }
                        // A first sighting or a changed component ID clears success. The service
                        // then rejoins even if the previous join succeeded.
                        if (_kernelProxyComponentID == null || 
                            !_kernelProxyComponentID.equals(componentID)) {
                            _kernelProxyComponentID = componentID;
                            success = false;
                        }
                    }
                    // Fetched again on each pass, so join_proxy_kernel and leave use the
                    // KernelProxy from the latest lookup.
                    _kernelProxy = (KernelProxy) serviceProxy.getService();
                    if (_kernelProxy != null) {
                        // Joins only when needed; after a success, later passes just refresh the
                        // proxy and sleep.
                        if (!success) {
                            try {
                                join_proxy_kernel();
                                success = true;
                            } catch (KernelException e) {
                                TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, e);
                                TRC_LOGGER.log(LogLevel.ERROR, CLASS, METHOD, "Akernel exception occurred during joining process");
                                success = false;
                            } catch (RemoteException re) {
                                TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, re);
                                TRC_LOGGER.log(LogLevel.ERROR, CLASS, METHOD, "A remote exception occurred during joining process");
                                success = false;
                            }
                        }
                    } else {
                        success = false;
                        MSG_LOGGER.message(LogLevel.ERROR, CLASS, METHOD, "CYND4048E");
                        TRC_LOGGER.log(LogLevel.ERROR, CLASS, METHOD, "Failed to deserialize KernelProxy object");
                    }
                } else {
                    success = false;
                    MSG_LOGGER.message(LogLevel.ERROR, CLASS, METHOD, "CYND4049E");
                    TRC_LOGGER.log(LogLevel.ERROR, CLASS, METHOD, "Failed to get the port consolidator KernelProxy service proxy");
                }
            } catch (Exception e) {
                success = false;
                TRC_LOGGER.log(LogLevel.ERROR, CLASS, METHOD, "An error occurred during the start of the proxy task thread");
                TRC_LOGGER.exception(LogLevel.ERROR, CLASS, METHOD, e);
                MSG_LOGGER.message(LogLevel.ERROR, CLASS, METHOD, "CYND4050E");
            }           
            try {
                // The sleep runs after every pass, whether it succeeded or failed. A stop set
                // during the sleep takes effect only once the sleep ends.
                Thread.sleep(_sleepInterval);
            } catch (InterruptedException e) {
                TRC_LOGGER.exception(LogLevel.WARN, CLASS, METHOD, e);
                TRC_LOGGER.log(LogLevel.WARN, CLASS, METHOD, "Join Proxy Task is down due to interruptedexception");
                // An interrupt ends the thread at once, unlike stop, which waits for the sleep to
                // finish.
                break;
            } 
        }
    }

    /**
     * Requires a service attribute that has a service name and a component ID, plus a fetched
     * KernelProxy. Each missing value is reported as a RemoteException before anything is joined.
     */
    private void join_proxy_kernel() throws KernelException, RemoteException, IOException {
        final String METHOD = "join_proxy_kernel()";
        boolean joinedProxy = false;
        boolean joinedKernel = false;

        if (_attr == null)
            throw new RemoteException("ServiceAttribute is null");
        
        String serviceId = _attr.getServiceID();
        String serviceName = _attr.getServiceName();
        if (serviceName == null)
            throw new RemoteException("Service name is null");
        
        String octigateId = _attr.getComponentID();
        if (octigateId == null) {
            throw new RemoteException("Component ID is null");
        }

        if (_kernelProxy == null)
            throw new RemoteException("Failed to get the proxy server");

        // Serializes the proxy object first, so a proxy that cannot be serialized fails with an
        // IOException before any join.
        MarshalledObject mobject = new MarshalledObject(_proxyObject);
        Object proxyWrapper = null;

        try {
            // use a specific proxy wrapper for each service type
            if (serviceName.equals("PPECONTROLLER")) {
                ServiceProxy serviceProxy = getProxyService("PROBECONTROLLERPROXY");
                if (serviceProxy == null) {
                    throw new RemoteException("Failed to get probecontroller proxy service");
                }
                proxyWrapper = new ProbeControllerProxyWrapper(serviceProxy, octigateId);
            } else if (serviceName.equals("PPEPROBE")) {
                ServiceProxy serviceProxy = getProxyService("COMMANDAGENTPROXY");
                if (serviceProxy == null) {
                    throw new RemoteException("Failed to get commandagent proxy service");
                }
                proxyWrapper = new CommandAgentProxyWrapper(serviceProxy, octigateId);
            }

            // join PortConsolidator first
            try {
                // The proxy is joined first, so the kernel is joined only after the proxy has
                // accepted the service.
                _kernelProxy.joinProxy(mobject, _attr, _leaseExt);
                joinedProxy = true;
            } catch (RemoteException re) {
                joinedProxy = false;
                TRC_LOGGER.log(LogLevel.ERROR, CLASS, METHOD, serviceName+" failed to join port consolidator");
                throw re;
            }

            // leave kernel
            if (serviceId != null) {
                // Removes any earlier kernel registration under the existing service ID. The join
                // below then replaces serviceId with the ID returned from the kernel.
                _joinAgent.leave(serviceId);
            }

            // join kernel with proxy server and proxy wrapper object
            serviceId = _joinAgent.join(proxyWrapper, _attr, _leaseExt);
            joinedKernel = true;

        } catch (KernelException ke) {
            joinedKernel = false;
            //  throw exception to the caller and call caller's error handling code to handle the exception
            throw ke;
        } catch (RemoteException re) {
            joinedKernel = false;
            //  throw exception to the caller and call caller's error handling code to handle the exception
            throw re;
        } finally {
            // make sure to leave PortConsolidator if can't join kernel
            if (joinedProxy && !joinedKernel && _kernelProxy != null) {
                _kernelProxy.leaveProxy(octigateId);
                joinedProxy = false;
                TRC_LOGGER.log(LogLevel.INFO, CLASS, METHOD, serviceName+" leaving proxy server due to fail to join kernel");
            }
        }

        if (joinedProxy && joinedKernel) {
            MSG_LOGGER.message(LogLevel.INFO, CLASS, METHOD, "CYND4051I", serviceId, octigateId);
            TRC_LOGGER.log(LogLevel.INFO, CLASS, METHOD, serviceName+" join port consolidator and kernel successfully. Service ID: "+serviceId+", probe ID: "+octigateId);   
        } else {
            MSG_LOGGER.message(LogLevel.ERROR, CLASS, METHOD, "CYND4052E");
            TRC_LOGGER.log(LogLevel.ERROR, CLASS, METHOD, serviceName+" failed to join port consolidator and kernel");
        }
    }

    /**
     * Leaves the kernel first, then the KernelProxy, using the component ID. If no KernelProxy has
     * been fetched yet, the kernel leave has already happened and a RemoteException is raised.
     * This method does not stop the thread; JoinProxyAgent calls stop afterwards.
     */
    public void leave(String serviceID, String octigateId) throws KernelException, RemoteException {
        _joinAgent.leave(serviceID);
        if (_kernelProxy != null) {
            _kernelProxy.leaveProxy(octigateId);
        } else {
            throw new RemoteException("Failed to get kernel proxy service");
        }
    }

    /**
     * Only sets the flag. With true, the thread ends after its current pass and sleep.
     */
    public synchronized void stop(boolean s) {
        stop = s;
    }
}
