/*
 * Shows the splash layout locked to portrait, then after a 1200 ms delay opens the login screen
 * and finishes itself, so the splash is not left on the back stack.
 */
package com.bradaro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.activity.MaLoginActivity;

/**
 * 欢迎界面类
 */
public class MaSplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_splash);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The Handler is created on the main thread and binds to its looper, so the delayed
		// runnable runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(MaSplashActivity.this,
						MaLoginActivity.class);
				MaSplashActivity.this.startActivity(mainIntent);
				MaSplashActivity.this.finish();
			}
		}, 1200);
	}

}
