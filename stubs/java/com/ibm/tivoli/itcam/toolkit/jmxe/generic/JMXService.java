// Stand-in for the IBM toolkit's JMX engine service: the MBean data of categories, written as XML.
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import java.util.ArrayList;

public interface JMXService {
	String getDataInXML();

	// categories: separated by commas
	String getDataInXML(String categories);

	ArrayList getCategories();

	ArrayList getCustomCategories();
}
