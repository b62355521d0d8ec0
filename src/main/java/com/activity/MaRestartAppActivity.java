/*
 * Has no layout of its own: onCreate reads the intent, starts at most one screen, and always
 * finishes.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradaro.MaSplashActivity;
import com.database.MaDataBase;

/**
 * Target of the alarm notifications: starts the app again, or opens the alarm video of the zone's
 * camera, then finishes.
 */
public class MaRestartAppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// NEED_RESTART wins over TARGET_ACTIVITY when both are present.
		if ("TRUE".equals(intent.getStringExtra("NEED_RESTART"))) {
			Intent i = new Intent(this, MaSplashActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} else if ("VIDEO_ACTIVITY".equals(intent.getStringExtra("TARGET_ACTIVITY"))) {
			// The zone is matched as text, so zone 3 looks up "3"; a missing extra becomes "-1".
			String strZone = "" + intent.getIntExtra("ZONE", -1);
			String strDid = new MaDataBase(this).fetchIpcDidWithZone(strZone);
			// When no camera is bound to the zone, nothing opens.
			if (strDid != null) {
				Intent i = new Intent(this, MaAlarmVideoActivity.class);
				i.putExtra("DID", strDid);
				i.putExtra("FROM_ACTIVITY", "ALARM");
				startActivity(i);
			}
		}
		finish();
	}
}
