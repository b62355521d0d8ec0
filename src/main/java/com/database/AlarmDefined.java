/*
 * Maps four-character code keys to string resource ids, filled once when the class loads. A code
 * without an entry gets null from get, so callers must handle that.
 */
package com.database;

import com.bradaro.R;

import java.util.HashMap;

/**
 * Contact ID codes (qualifier and event) to the string resource of their text.
 */
public class AlarmDefined {
	public static final HashMap<String, Integer> ALARM = new HashMap<String, Integer>();

	static {
		ALARM.put("1100", R.string.alarm_1100);
		ALARM.put("1101", R.string.alarm_1101);
		ALARM.put("1110", R.string.alarm_1110);
		ALARM.put("1120", R.string.alarm_1120);
		ALARM.put("1131", R.string.alarm_1131);
		ALARM.put("1132", R.string.alarm_1132);
		ALARM.put("1133", R.string.alarm_1133);
		ALARM.put("1134", R.string.alarm_1134);
		ALARM.put("1401", R.string.alarm_1401);
		ALARM.put("3401", R.string.alarm_3401);
		ALARM.put("3441", R.string.alarm_3441);
	}
}
