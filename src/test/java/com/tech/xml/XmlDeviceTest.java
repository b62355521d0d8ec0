/*
 * Plain JUnit tests of XmlDevice parsing and XmlServer.buildDocument on W3C DOM documents built by
 * parse from UTF-8 strings. They cover reading the label under Host and its child values, checking
 * Err for a set command, and the order and escaping of elements in built documents.
 */
package com.tech.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class XmlDeviceTest {

	private static Document parse(String strXml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(strXml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void readsLabelAndValuesAcrossWhitespace() throws Exception {
		// The whitespace text nodes between elements must be skipped, so parseThird returns only
		// the two element values.
		Document document = parse("<Root>\n <Host>\n  <Alarm>\n   <Cid>STR,4|1131</Cid>\n   <Zone>S32,0,255|3</Zone>\n"
				+ "  </Alarm>\n </Host>\n</Root>");
		assertEquals("Alarm", XmlDevice.getHostThirdLabel(document));
		HashMap<String, String> map = XmlDevice.parseThird(document);
		assertEquals(2, map.size());
		// getLabelResult returns the part after the bar, here 3 from S32,0,255|3, and null for
		// null.
		assertEquals("3", XmlDevice.getLabelResult(map.get("Zone")));
		assertNull(XmlDevice.getLabelResult(null));
	}

	@Test
	public void setSucceedsOnlyForItsLabelWithErr00() throws Exception {
		// A set succeeds only when both the label matches and Err is 00; Err 01, or an OpSwitch
		// reply with 00, fails.
		assertTrue(XmlDevice.parseSetSuccess(parse("<Root><Host><SetSwitchInfo><Err>STR,2|00</Err></SetSwitchInfo></Host></Root>"), "SetSwitchInfo"));
		assertFalse(XmlDevice.parseSetSuccess(parse("<Root><Host><SetSwitchInfo><Err>STR,2|01</Err></SetSwitchInfo></Host></Root>"), "SetSwitchInfo"));
		assertFalse(XmlDevice.parseSetSuccess(parse("<Root><Host><OpSwitch><Err>STR,2|00</Err></OpSwitch></Host></Root>"), "SetSwitchInfo"));
	}

	@Test
	public void builtDocumentKeepsTheArrayOrderAndEscapesValues() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Name", "STR,5|A & B");
		map.put("Pos", "S32,0,255|3");
		map.put("Other", "STR,1|x");
		// The array sets the order and choice of child elements: Pos comes first, Other is left
		// out, and Missing, which is absent from the map, adds nothing.
		Document document = parse(new String(XmlServer.buildDocument("Host", "SetSwitchInfo", map,
				new String[] { "Pos", "Name", "Missing" }), StandardCharsets.UTF_8));
		assertEquals("SetSwitchInfo", XmlDevice.getHostThirdLabel(document));
		assertEquals("Pos", document.getElementsByTagName("SetSwitchInfo").item(0).getFirstChild().getNodeName());
		// The ampersand must be escaped in the bytes or parse would fail, and it comes back
		// unescaped.
		assertEquals("STR,5|A & B", XmlDevice.parseThird(document).get("Name"));
		assertEquals(2, XmlDevice.parseThird(document).size());
	}
}
