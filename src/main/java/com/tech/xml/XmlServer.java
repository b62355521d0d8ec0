/*
 * Builds request documents as UTF-8 bytes, in the form XmlDevice reads back, for CtrlManage to
 * frame and send. pushRegister is one fixed case of buildDocument.
 */
package com.tech.xml;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the documents the app sends to the server: Root, a second element, the command's label,
 * then an element for each value.
 */
public class XmlServer {

	/**
	 * @Description The register document naming the host ID.
	 */
	public static byte[] pushRegister(String strId) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The value's params give the id's length: "ab12" becomes "STR,4|ab12".
		map.put("Id", "STR," + strId.length() + "|" + strId);
		return buildDocument("Pusher", "Register", map, new String[] { "Id" });
	}

	/**
	 * @Description Root/second/label with an element for each label of the array that the map
	 * holds, in the array's order.
	 */
	public static byte[] buildDocument(String strSecond, String strLabel, Map<String, String> map, String[] arrayLabel) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root><");
		sb.append(strSecond).append("><").append(strLabel).append(">");
		for (String strKey : arrayLabel) {
			// Labels absent from the map are skipped, so the array decides which elements appear
			// and in what order.
			if (map.get(strKey) != null) {
				// '&' is replaced first so the entities added after it are not escaped again.
				// Element names are written as given.
				String strVal = map.get(strKey).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				sb.append("<").append(strKey).append(">").append(strVal).append("</").append(strKey).append(">");
			}
		}
		sb.append("</").append(strLabel).append("></").append(strSecond).append("></Root>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}
}
