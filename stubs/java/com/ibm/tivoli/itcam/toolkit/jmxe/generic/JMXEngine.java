// Stand-in for the IBM toolkit's JMX engine, over the platform MBeanServer. The engine configuration file must
// exist but nothing in it is needed here. The MBean configuration file is a properties file of custom categories,
// each a name with an ObjectName pattern; every MBean domain of the server is a category as well. The data of a
// category is written as <JMXData><Category name><MBean name><Attribute name>value</Attribute>...
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class JMXEngine implements JMXService {
	private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
	private final Properties customCategories = new Properties();

	public JMXEngine(String engineCfg, String mbeanCfg) throws IOException {
		if (engineCfg == null || !new File(engineCfg).isFile()) {
			throw new FileNotFoundException("JMX engine configuration: " + engineCfg);
		}
		InputStream in = new FileInputStream(mbeanCfg);
		try {
			customCategories.load(in);
		} finally {
			in.close();
		}
	}

	public JMXService initialize() {
		return this;
	}

	public ArrayList getCategories() {
		ArrayList categories = new ArrayList(Arrays.asList(server.getDomains()));
		categories.addAll(getCustomCategories());
		Collections.sort(categories);
		return categories;
	}

	public ArrayList getCustomCategories() {
		ArrayList categories = new ArrayList(customCategories.stringPropertyNames());
		Collections.sort(categories);
		return categories;
	}

	public String getDataInXML() {
		StringBuffer categories = new StringBuffer();
		for (Iterator i = getCategories().iterator(); i.hasNext();) {
			categories.append(i.next()).append(',');
		}
		return getDataInXML(categories.toString());
	}

	public String getDataInXML(String categories) {
		StringBuffer xml = new StringBuffer("<JMXData>");
		for (StringTokenizer t = new StringTokenizer(categories, ","); t.hasMoreTokens();) {
			String category = t.nextToken().trim();
			xml.append("<Category name=\"").append(escape(category)).append("\">");
			try {
				String pattern = customCategories.getProperty(category, category + ":*");
				for (Iterator i = server.queryNames(new ObjectName(pattern), null).iterator(); i.hasNext();) {
					appendMBean(xml, (ObjectName) i.next());
				}
			} catch (Exception e) {
				// a category that names no MBeans, or MBeans that went meanwhile, leaves its element empty
			}
			xml.append("</Category>");
		}
		return xml.append("</JMXData>").toString();
	}

	private void appendMBean(StringBuffer xml, ObjectName name) throws Exception {
		MBeanAttributeInfo[] infos = server.getMBeanInfo(name).getAttributes();
		String[] names = new String[infos.length];
		for (int i = 0; i < infos.length; i++) {
			names[i] = infos[i].getName();
		}
		xml.append("<MBean name=\"").append(escape(name.toString())).append("\">");
		// the attributes that cannot be read are left out by getAttributes
		for (Iterator i = server.getAttributes(name, names).iterator(); i.hasNext();) {
			Attribute attribute = (Attribute) i.next();
			xml.append("<Attribute name=\"").append(escape(attribute.getName())).append("\">")
					.append(escape(String.valueOf(attribute.getValue()))).append("</Attribute>");
		}
		xml.append("</MBean>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
