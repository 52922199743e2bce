package com.welnomex.mapper;

/**
 * The result of a request mapper: the request string to display and the actual request.
 */
public class MappedRequest {

	private String drs;
	private String crs;

	/**
	 * @param drs the display request string
	 * @param crs the actual (custom) request string
	 */
	public MappedRequest(String drs, String crs) {
		this.drs = drs;
		this.crs = crs;
	}

	/**
	 * @return the display request string
	 */
	public String getDRS() {
		return drs;
	}

	/**
	 * @return the actual request string
	 */
	public String getCRS() {
		return crs;
	}

	public String toString() {
		return "MappedRequest[DRS=" + drs + ", CRS=" + crs + "]";
	}
}
