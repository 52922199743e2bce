package com.welnomex.command.monitoring;

import java.io.Serializable;

/**
 * A connection pool of the application server, part of the
 * PerfSummary sent to the managing server.
 */
public interface ConnectionPoolInfo extends Serializable {
}
