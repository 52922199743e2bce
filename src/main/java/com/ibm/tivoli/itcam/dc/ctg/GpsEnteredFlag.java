package com.ibm.tivoli.itcam.dc.ctg;

/**
 * Per thread flag of CTGCallbackAccessorImpl: whether this thread started a
 * GPS request that still has to be ended. It starts out false.
 */
class GpsEnteredFlag extends ThreadLocal {

	/**
	 * The outer instance is not used; each flag belongs to one thread only.
	 */
	GpsEnteredFlag(CTGCallbackAccessorImpl outer) {
		super();
	}

	/**
	 * Every thread sees FALSE until it sets its own value.
	 */
	protected Object initialValue() {
		return Boolean.FALSE;
	}
}
