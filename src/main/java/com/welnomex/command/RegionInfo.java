package com.welnomex.command;

/**
 * z/OS region (address space) data of the application server. Regions exist
 * only on z/OS and this build has no reader for them, so the object carries
 * no region data.
 */
public class RegionInfo implements RegionInfoIntf {

	private static final long serialVersionUID = 1L;

	public RegionInfo() {
	}
}
