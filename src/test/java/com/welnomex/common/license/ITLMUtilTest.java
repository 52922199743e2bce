package com.welnomex.common.license;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** J22: the licence check runs and the licence server refuses it. */
public class ITLMUtilTest {
	@Test
	public void licenceRequestIsRefused() {
		assertNull(ITLMUtil.getITLMLicense());
	}
}
