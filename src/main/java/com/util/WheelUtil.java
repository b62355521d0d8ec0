/*
 * Binds the dialog's two pickers. Set the stored hour and minute, then call initHourMinute to load
 * them; gethours and getmins read the pickers' current values.
 */
package com.util;

import android.view.View;
import android.widget.NumberPicker;

import com.bradaro.R;

/**
 * The hour (0 to 23) and minute (0 to 59) pickers of dialog_hour_minute.
 */
public class WheelUtil {
	private NumberPicker m_npHour;
	private NumberPicker m_npMinute;
	private int m_s32Hour;
	private int m_s32Minute;

	public WheelUtil(View view) {
		m_npHour = (NumberPicker) view.findViewById(R.id.np_hour);
		m_npMinute = (NumberPicker) view.findViewById(R.id.np_minute);
	}

	public void setCurrentHour(int s32Hour) {
		m_s32Hour = s32Hour;
	}

	public void setCurrentMinute(int s32Minute) {
		m_s32Minute = s32Minute;
	}

	public void initHourMinute() {
		m_npHour.setMinValue(0);
		m_npHour.setMaxValue(23);
		// The range is set before the value so the value is applied within 0 to 23, and the same
		// holds for 0 to 59 below.
		m_npHour.setValue(m_s32Hour);
		m_npMinute.setMinValue(0);
		m_npMinute.setMaxValue(59);
		m_npMinute.setValue(m_s32Minute);
	}

	public int gethours() {
		return m_npHour.getValue();
	}

	public int getmins() {
		return m_npMinute.getValue();
	}
}
