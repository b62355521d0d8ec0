/*
 * Offers two static converters for text from the alarm host; both fall back to the input when it
 * does not fit.
 */
package com.util;

import java.io.UnsupportedEncodingException;

/**
 * Text helpers for the values the alarm host sends.
 */
public class StringUtil {

	/**
	 * @Description Turns the host's compact time yyyyMMddHHmmss into yyyy-MM-dd HH:mm:ss; other
	 * text comes back as it was, null as "".
	 */
	public static String formatDateTime(String strTime) {
		if (strTime == null) {
			return "";
		}
		// Only the digit count is checked: "12345678901234" becomes "1234-56-78 90:12:34".
		if (!strTime.matches("\\d{14}")) {
			return strTime;
		}
		return strTime.substring(0, 4) + "-" + strTime.substring(4, 6) + "-" + strTime.substring(6, 8)
				+ " " + strTime.substring(8, 10) + ":" + strTime.substring(10, 12) + ":" + strTime.substring(12, 14);
	}

	/**
	 * @Description Decodes hex text (two digits a byte) as text in the given charset; text that
	 * is not hex comes back as it was.
	 */
	public static String HexStringToFormatCode(String strHex, String strCharset) {
		// An odd length drops the last digit, and null input throws.
		byte[] arrayByte = new byte[strHex.length() / 2];
		try {
			for (int i = 0; i < arrayByte.length; i++) {
				// Example: "4869" in UTF-8 gives the bytes 0x48 and 0x69, which decode to "Hi".
				arrayByte[i] = (byte) Integer.parseInt(strHex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(arrayByte, strCharset);
		} catch (NumberFormatException e) {
			return strHex;
		} catch (UnsupportedEncodingException e) {
			return strHex;
		}
	}
}
