package com.welnomex.probe;

import java.io.Serializable;

/**
 * Version information of the data collector, reported as part of its state.
 */
public class VersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String releaseVersion;

	public VersionInfo(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}

	/**
	 * @return the release version of the data collector
	 */
	public String getReleaseVersion() {
		return releaseVersion;
	}
}
