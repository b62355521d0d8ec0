/*
 * Wires a click listener to any view by id. Call after setContentView, since a missing id throws.
 */
package com.util;

import android.app.Activity;
import android.view.View;

public class ViewUtil {

	/**
	 * @Description Sets the click listener of the screen's view with that id.
	 */
	public static void setViewListener(Activity activity, int s32Id, View.OnClickListener listener) {
		View view = activity.findViewById(s32Id);
		view.setOnClickListener(listener);
	}
}
