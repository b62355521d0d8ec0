/*
 * Wires a click listener to a Button by id. Call after setContentView, since a missing id or a
 * view that is not a Button throws.
 */
package com.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public class ButtonUtil {

	/**
	 * @Description Sets the click listener of the screen's button with that id.
	 */
	public static void setButtonListener(Activity activity, int s32Id, View.OnClickListener listener) {
		Button button = (Button) activity.findViewById(s32Id);
		button.setOnClickListener(listener);
	}
}
