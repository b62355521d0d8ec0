/*
 * Every screen that extends it registers with MaApplication in onCreate and unregisters in
 * onDestroy. Subclasses call setBackButton and setTitle after setContentView, so the header views
 * exist by then.
 */
package com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradaro.MaApplication;
import com.bradaro.R;

/**
 * Base of the app's screens: keeps the screen in MaApplication's list while it lives, and drives
 * the header's back button and title.
 */
public class MaBaseActivity extends Activity {
	/**
	 * False from onCreate until onDestroy starts.
	 */
	protected boolean m_bIsActivityFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_bIsActivityFinished = false;
		MaApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		m_bIsActivityFinished = true;
		MaApplication.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Needs a layout with btn_back already set; otherwise findViewById returns null and this call
	 * throws.
	 */
	protected void setBackButton() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// Layouts without tv_title keep only the window title.
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}
}
