package com.welnomex.command.monitoring;

import java.io.Serializable;

/**
 * Runtime data of the application server's cluster, as supplied by the server specific
 * MonitoringFacade and sent to the managing server.
 */
public interface ClusterRuntime extends Serializable {
}
