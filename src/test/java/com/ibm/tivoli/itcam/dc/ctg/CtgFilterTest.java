/*
 * Checks how a CTG filter built from the configuration text decides whether a request is excluded.
 * The text is a list of entries separated by semicolons, and each entry has four comma-separated
 * fields. The four match arguments are the gateway URL, the CICS server, the program and the
 * transaction.
 */
package com.ibm.tivoli.itcam.dc.ctg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The CTG filter of the probe configuration: its entries and how they match (J13). */
public class CtgFilterTest {
	@Test
	public void anEntryMatchesWhenAllItsFieldsAreFoundCaseInsensitivelyInTheRequests() {
		// The three entries are a gateway URL pattern alone, server CICSB with a program
		// containing PAY, and one with only empty fields. The ORDERS case on CICSB below shows
		// that the empty entry does not match every request.
		CtgFilter filter = new CtgFilter("*CTGHOST*,,,; ,CICSB,*PAY*, ;,,,");
		assertTrue(filter.match("tcp://ctghost:2006", "CICSA", "ORDERS", null));
		assertTrue(filter.match("tcp://other:2006", "cicsb", "XPAYROLL", "T1"));
		assertFalse(filter.match("tcp://other:2006", "CICSB", "ORDERS", "T1"));
		assertFalse(filter.match("tcp://other:2006", "CICSA", "PAYROLL", "T1"));
		// A filter built from null text matches nothing.
		assertFalse(new CtgFilter(null).match("tcp://ctghost:2006", "CICSB", "PAYROLL", "T1"));
	}

	@Test
	public void withoutAWildcardAtAnEndAFieldMustMatchThatEndOfTheValue() {
		// The entries are an exact server, a program prefix and a program suffix. A star only
		// frees the end it stands at, so CICSB2, XPAYMENT and ROLLBACK all miss.
		CtgFilter filter = new CtgFilter(",CICSB,,;,,PAY*,;,,*ROLL,");
		assertTrue(filter.match("tcp://ctghost:2006", "cicsb", "ORDERS", "T1"));
		assertFalse(filter.match("tcp://ctghost:2006", "CICSB2", "ORDERS", "T1"));
		assertTrue(filter.match("tcp://ctghost:2006", "CICSA", "PAYROLL", "T1"));
		assertFalse(filter.match("tcp://ctghost:2006", "CICSA", "XPAYMENT", "T1"));
		assertTrue(filter.match("tcp://ctghost:2006", "CICSA", "XROLL", "T1"));
		assertFalse(filter.match("tcp://ctghost:2006", "CICSA", "ROLLBACK", "T1"));
	}
}
