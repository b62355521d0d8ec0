/*
 * Walks parsed replies by elements only. getThird goes from Root to its first element child, then
 * to that element's first element child, skipping whitespace text between tags. The other methods
 * read that label's name, its children, and the values after '|'.
 */
package com.tech.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.HashMap;

/**
 * Reads the documents the server sends: Root, its second element (Host), the command's label,
 * then the values, each "TYPE,params|value".
 */
public class XmlDevice {

	/**
	 * @Description The name of the element under Root/Host, or null.
	 */
	public static String getHostThirdLabel(Document document) {
		Element third = getThird(document);
		return third == null ? null : third.getNodeName();
	}

	/**
	 * @Description The names of the label's children to their raw text.
	 */
	public static HashMap<String, String> parseThird(Document document) {
		HashMap<String, String> map = new HashMap<String, String>();
		Element third = getThird(document);
		// With no label, firstChild(null) gives null and the map stays empty. A repeated child
		// name keeps its last value.
		for (Element child = firstChild(third); child != null; child = nextSibling(child)) {
			map.put(child.getNodeName(), child.getTextContent());
		}
		return map;
	}

	/**
	 * @Description The value after '|' (text without one as it is); null for null.
	 */
	public static String getLabelResult(String strVal) {
		if (strVal == null) {
			return null;
		}
		// Splits at the first '|' only: "STR,3|a|b" gives "a|b". Without a '|', indexOf is -1 and
		// the whole text is returned.
		return strVal.substring(strVal.indexOf('|') + 1);
	}

	/**
	 * @Description True when the reply carries that label and its Err value is "00".
	 */
	public static boolean parseSetSuccess(Document document, String strLabel) {
		// strLabel must not be null. A missing Err reads as null and fails.
		return strLabel.equals(getHostThirdLabel(document))
				&& "00".equals(getLabelResult(parseThird(document).get("Err")));
	}

	private static Element getThird(Document document) {
		return firstChild(firstChild(document.getDocumentElement()));
	}

	private static Element firstChild(Node node) {
		return node == null ? null : element(node.getFirstChild());
	}

	private static Element nextSibling(Node node) {
		return element(node.getNextSibling());
	}

	/** The node itself or its first following sibling that is an element, or null. */
	private static Element element(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}
}
