/*
 * Shows the login layout with a back button and the app name as title, which
 * Activity.setTitle(int) hands on to MaBaseActivity's override.
 */
package com.activity;

import android.os.Bundle;

import com.bradaro.R;

/**
 * The login screen that the splash opens.
 */
public class MaLoginActivity extends MaBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_login);
		setBackButton();
		setTitle(R.string.app_name);
	}
}
