/*
 * Shows the alarm video screen with a back button, titled with the DID extra that
 * MaRestartAppActivity sets from the zone's bound camera.
 */
package com.activity;

import android.os.Bundle;

import com.bradaro.R;

/**
 * Alarm video screen of the camera with the extra DID. The camera and its video library are a
 * device, not rebuilt here: a plain placeholder stands where the picture would play.
 */
public class MaAlarmVideoActivity extends MaBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_alarm_video);
		setBackButton();
		setTitle(getIntent().getStringExtra("DID"));
	}
}
