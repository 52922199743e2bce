package com.welnomex.command.monitoring;

import java.io.Serializable;

/**
 * Runtime data of the application server, as supplied by the server specific
 * MonitoringFacade and sent to the managing server.
 */
public interface ServerRuntime extends Serializable {
}
