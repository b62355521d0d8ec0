/*
 * Shows a short-lived window that wakes the screen and dismisses the keyguard, then closes itself
 * about 300 ms after each resume.
 */
package com.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class MaAlarmPopupActivity extends Activity {
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		
		// The flags are added only on API level 13 and up, and they are added again in onResume so
		// they still apply when the activity returns to the foreground.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					);
	}  

	@Override
	protected void onResume() {
		super.onResume();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2)
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
        						 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
        			             WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        			             );

		// Posted to the main thread's looper, so the activity finishes after 300 ms whatever the
		// user does.
		Handler showHandler = new Handler();  
		showHandler.postDelayed(new Runnable() {  
			public void run() {
				MaAlarmPopupActivity.this.finish();
		}}, 300);
	}

	@Override  
	protected void onStop() {
		super.onStop();  
	}  

}
