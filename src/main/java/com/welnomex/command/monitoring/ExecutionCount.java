package com.welnomex.command.monitoring;

import java.io.Serializable;

/**
 * Execution count of one servlet or EJB, part of the PerfSnapshot
 * sent to the managing server.
 */
public interface ExecutionCount extends Serializable {
}
