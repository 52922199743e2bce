package com.welnomex.probe.l3trace;

/**
 * A request in progress on a thread, as seen by the level 3 trace and lock analysis.
 */
public interface ActiveRequestIntf {
}
