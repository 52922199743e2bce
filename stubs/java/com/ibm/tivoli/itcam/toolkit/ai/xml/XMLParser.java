// Stand-in for the IBM toolkit's XML parser, handing on to the JDK's DOM parser. It fills an object from an element
// by reflection: attributes, and child elements holding only text, go into the public String fields of the same
// name; a child element named like a public Vector field becomes an object of the class that get<Name>ClassName()
// names, filled the same way and added to that Vector. Names with no such field are passed over. A file that cannot
// be read or parsed is reported to the message logger under the parser's message id.
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class XMLParser {
	public interface ParsableObject {
		void prepare() throws Exception;
	}

	private final String errorMsgId;
	private final IExtendedLogger msgLogger;

	public XMLParser(String errorMsgId, IExtendedLogger msgLogger) {
		this.errorMsgId = errorMsgId;
		this.msgLogger = msgLogger;
	}

	public void parseObjectFromFile(File file, ParsableObject root) throws Exception {
		try {
			fill(root, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
		} catch (Exception e) {
			msgLogger.message(LogLevel.ERROR, this, "parseObjectFromFile(File, ParsableObject)", errorMsgId,
					file + ": " + e);
			throw e;
		}
	}

	private void fill(Object target, Element element) throws Exception {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			Field field = field(target, attribute.getNodeName());
			if (field != null) {
				field.set(target, attribute.getNodeValue());
			}
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			Field field = child instanceof Element ? field(target, child.getNodeName()) : null;
			if (field == null) {
				continue;
			}
			if (field.getType() == Vector.class) {
				String className = (String) target.getClass().getMethod("get" + child.getNodeName() + "ClassName")
						.invoke(target);
				Object item = Class.forName(className, true, target.getClass().getClassLoader())
						.getDeclaredConstructor().newInstance();
				fill(item, (Element) child);
				((Vector) field.get(target)).add(item);
			} else {
				field.set(target, child.getTextContent().trim());
			}
		}
	}

	private static Field field(Object target, String name) {
		try {
			return target.getClass().getField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}
