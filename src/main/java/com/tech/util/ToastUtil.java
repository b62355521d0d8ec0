/*
 * Shows short toasts through MaApplication's context, so they outlive the calling screen. Call
 * from a thread with a Looper, normally the main thread.
 */
package com.tech.util;

import android.widget.Toast;

import com.bradaro.MaApplication;

/**
 * Short toasts on the application context.
 */
public class ToastUtil {

	public static void showToastTips(int s32ResId) {
		Toast.makeText(MaApplication.getContext(), s32ResId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastTips(String strTips) {
		Toast.makeText(MaApplication.getContext(), strTips, Toast.LENGTH_SHORT).show();
	}
}
