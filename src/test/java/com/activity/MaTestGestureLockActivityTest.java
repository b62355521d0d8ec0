/*
 * Robolectric tests of MaTestGestureLockActivity. They draw patterns on its gesture pad and check
 * the tip text, the stored gesture password, and the result the screen finishes with.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradaro.MaApplication;
import com.bradaro.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MaTestGestureLockActivityTest {

	/**
	 * ACTIVITY_TYPE picks the screen's mode. setup runs the lifecycle to resumed, so the pad is
	 * laid out and can take touches.
	 */
	private MaTestGestureLockActivity start(String strType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaTestGestureLockActivity.class);
		return Robolectric.buildActivity(MaTestGestureLockActivity.class, intent.putExtra("ACTIVITY_TYPE", strType))
				.setup().get();
	}

	/** Draws the pattern with the finger through the centres of its points. */
	private void draw(Activity activity, String strPattern) {
		// body_layout's first child is the ContentView; its children 0 to 8 are the points and
		// child 9 is the Drawl.
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.body_layout)).getChildAt(0);
		View drawl = content.getChildAt(9);
		// Runs one step past the end: "1235" gives DOWN at point 1, MOVE at 2, 3 and 5, then UP
		// again at 5 to finish.
		for (int i = 0; i <= strPattern.length(); i++) {
			// Subtracting '1' turns a digit into a child index, so '5' becomes 4.
			View point = content.getChildAt(strPattern.charAt(Math.min(i, strPattern.length() - 1)) - '1');
			int s32Action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == strPattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			long s64Now = SystemClock.uptimeMillis();
			drawl.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, s32Action,
					(point.getLeft() + point.getRight()) / 2f, (point.getTop() + point.getBottom()) / 2f, 0));
		}
	}

	private String tips(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString();
	}

	private void assertVerified(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("OK", shadow.getResultIntent().getStringExtra("VERIFY_RESULT"));
	}

	@Test
	public void enableAcceptsTheSavedPatternOnly() {
		MaApplication.saveEnableGesturePwd(RuntimeEnvironment.getApplication(), "1235");
		MaTestGestureLockActivity activity = start("ENABLE");
		draw(activity, "1475369");
		// A wrong pattern, even the one CHANGE_PWD accepts, only shows the error tip here.
		assertEquals(activity.getString(R.string.setting_title_gesture_err), tips(activity));
		assertFalse(activity.isFinishing());

		draw(activity, "1235");
		assertVerified(activity);
	}

	@Test
	public void changePwdVerifiesThenTakesANewPatternTwice() {
		MaApplication.saveEnableGesturePwd(RuntimeEnvironment.getApplication(), "1235");
		MaTestGestureLockActivity activity = start("CHANGE_PWD");
		draw(activity, "1235");
		assertEquals(activity.getString(R.string.setting_title_gesture_first), tips(activity));
		// After verifying, the new pattern must be drawn twice. A mismatched repeat shows the
		// error tip and leaves the saved password unchanged.
		draw(activity, "7415");
		assertEquals(activity.getString(R.string.setting_title_gesture_second), tips(activity));
		draw(activity, "7418");
		assertEquals(activity.getString(R.string.setting_title_gesture_setpwd_err), tips(activity));
		assertEquals("1235", MaApplication.getGestureLockPwd());

		// A matching pair saves at once, but the screen finishes only after the main looper runs
		// for a second.
		draw(activity, "9631");
		draw(activity, "9631");
		assertEquals("9631", MaApplication.getGestureLockPwd());
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertVerified(activity);
	}

	@Test
	public void changePwdAcceptsTheDefaultPatternToo() {
		MaApplication.saveEnableGesturePwd(RuntimeEnvironment.getApplication(), "1235");
		MaTestGestureLockActivity activity = start("CHANGE_PWD");
		// 1475369 is not the saved pattern, yet it passes the first check and moves on to the
		// new-pattern tip.
		draw(activity, "1475369");
		assertEquals(activity.getString(R.string.setting_title_gesture_first), tips(activity));
	}
}
