/*
 * Sends debug and error lines to android.util.Log under one shared tag. setCustomTagPrefix
 * replaces that tag for every later call, from any class.
 */
package com.tech.util;

import android.util.Log;

/**
 * Log helper over android.util.Log, every line tagged with the app's prefix.
 */
public class LogUtil {
	private static String m_strTagPrefix = "";

	public static void setCustomTagPrefix(String strTagPrefix) {
		m_strTagPrefix = strTagPrefix;
	}

	public static void d(String strMsg) {
		Log.d(m_strTagPrefix, strMsg);
	}

	public static void e(String strMsg) {
		Log.e(m_strTagPrefix, strMsg);
	}
}
