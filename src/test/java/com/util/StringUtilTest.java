/*
 * Checks StringUtil: formatDateTime turns a 14-digit compact time into a dashed, colon-separated
 * one, returns other text (even 13 digits) unchanged and gives "" for null; HexStringToFormatCode
 * decodes hex in the named charset and keeps non-hex text.
 */
package com.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void formatDateTimeFormatsOnlyTheCompactTime() {
		assertEquals("2026-12-14 10:15:00", StringUtil.formatDateTime("20261214101500"));
		assertEquals("2026-12-14 10:15", StringUtil.formatDateTime("2026-12-14 10:15"));
		assertEquals("2026121410150", StringUtil.formatDateTime("2026121410150"));
		assertEquals("", StringUtil.formatDateTime(null));
	}

	@Test
	public void hexDecodesInTheCharsetAndKeepsTextThatIsNotHex() {
		assertEquals("Zoné", StringUtil.HexStringToFormatCode("5A6F6EC3A9", "UTF-8"));
		assertEquals("Hall", StringUtil.HexStringToFormatCode("Hall", "UTF-8"));
	}
}
