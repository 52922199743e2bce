/*
 * Declares a single accessor that reads an interaction verb from a target passed as a plain
 * Object. IMSInteractionSpecAccessorImpl implements it by reflection.
 */
package com.ibm.tivoli.itcam.dc.imsconnect;

public interface IIMSInteractionSpecAccessor {

	static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n" +
	"5724-L62\n\n" + 
	"(C) Copyright Examplesoft 2004, 2006 All Rights Reserved.\n\n" + 
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";
	static final String ID = "@(#)56 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/imsconnect/IIMSInteractionSpecAccessor.java, am_ppe.probe, itcam61_refresh, 20071106122007 6/27/06 14:01:15";
	static final String MAINT = "@(#) F157217";
	
	/**
	 * Because the target is typed as Object, callers need no compile-time type for it; the result
	 * comes back as an int.
	 */
	int getInteractionVerb(Object targetObject);

}
