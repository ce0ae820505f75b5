/*
 * Converts the XML that PowerShell writes in XML output mode into plain Java values. parseDocument
 * accepts only an Objs root with Version 1.1 and returns null otherwise. From there parseProperty
 * dispatches on each element's tag, recursing through parseObj, parseLst and parseProps, so the
 * result nests Strings, Booleans, Integers, Lists and Maps. Tags it does not recognise become
 * null.
 */
package de.cyranix.agent.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PowerShellXmlParser {
	private DocumentBuilder documentBuilder;

	public PowerShellXmlParser() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A document with a DOCTYPE declaration fails to parse with an exception, and entity
		// references are left unexpanded.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		this.documentBuilder = factory.newDocumentBuilder();
	}

	public List<Object> parse(File file) throws SAXException, IOException {
		return parseDocument(documentBuilder.parse(file));
	}

	public List<Object> parse(InputStream inputStream) throws SAXException, IOException {
		return parseDocument(documentBuilder.parse(inputStream));
	}

	private List<Object> parseDocument(Document document) {
		Element element = document.getDocumentElement();
		if ("Objs".equals(element.getNodeName())) {
			if (!"1.1".equals(element.getAttribute("Version")))
				return null;
			return parseObjs(element);
		}
		return null;
	}

	private List<Object> parseObjs(Element element) {
		List<Object> objects = new ArrayList<Object>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) node;
				// Each child element yields one entry, null for unrecognised tags, so the list
				// keeps the document's order and count.
				objects.add(parseProperty(childElement));
			}
		}
		return objects;
	}

	private Object parseProperty(Element element) {
		String nodeName = element.getNodeName();
		if ("S".equals(nodeName))
			return element.getTextContent();
		if ("B".equals(nodeName))
			return new Boolean("true".equals(element.getTextContent()));
		if ("I32".equals(nodeName))
			return Integer.valueOf(element.getTextContent());
		// Unsigned 32-bit values stay Integer for the callers; those above Integer.MAX_VALUE wrap to negative.
		if ("U32".equals(nodeName))
			return Integer.valueOf(Integer.parseUnsignedInt(element.getTextContent()));
		if ("Obj".equals(nodeName))
			return parseObj(element);
		return null;
	}

	private Object parseObj(Element element) {
		NodeList nodes = element.getChildNodes();
		// The first child that yields a value wins: for <Obj><S>x</S><Props>…</Props></Obj> the
		// result is "x". Leading children that parseProperty does not recognise are skipped.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) node;
				String nodeName = childElement.getNodeName();
				if ("Props".equals(nodeName))
					return parseProps(childElement);
				if ("LST".equals(nodeName))
					return parseLst(childElement);
				Object value = parseProperty(childElement);
				if (value != null)
					return value;
			}
		}
		return null;
	}

	private List<Object> parseLst(Element element) {
		List<Object> lst = new ArrayList<Object>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) node;
				lst.add(parseProperty(childElement));
			}
		}
		return lst;
	}

	private Map<String, Object> parseProps(Element element) {
		Map<String, Object> props = new HashMap<String, Object>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) node;
				// Keys come from the N attribute; a repeated name replaces the earlier value in
				// the map.
				String propertyName = childElement.getAttribute("N");
				props.put(propertyName, parseProperty(childElement));
			}
		}
		return props;
	}

	public static void main(String[] args) throws Exception {
		// Debug entry point that parses a fixed local file and prints the resulting structure.
		System.out.println(new PowerShellXmlParser().parse(new File("Y:\\exchange_ps\\Mailboxstatistics.xml")));
	}
}
