package com.welnomex.command;

import java.io.Serializable;

/**
 * z/OS region (address space) data of the application server.
 */
public interface RegionInfoIntf extends Serializable {
}
