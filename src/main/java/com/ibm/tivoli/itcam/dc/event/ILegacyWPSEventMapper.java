package com.ibm.tivoli.itcam.dc.event;

public interface ILegacyWPSEventMapper extends ILegacyEventMapper {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Northwind Labs\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright Northwind Labs 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Northwind Labs\n\n" +
		"@(#)61 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/event/ILegacyWPSEventMapper.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/19/06 12:15:13\n\n";
	
	/**
	 * Should hide JDBC.  
	 * @return whether to hide JDBC 
	 */
	public boolean shouldHideJDBC();

	/**
	 * Should hide Servlet.  
	 * @return whether to hide Servlet  
	 */
	public boolean shouldHideServlet();

}
