/*
 * Runs the gesture-lock screen in a mode chosen by the ACTIVITY_TYPE extra. In ENABLE mode the
 * user must draw the stored pattern, or the built-in default when none is stored, and a match
 * returns RESULT_OK with VERIFY_RESULT set to OK. In CHANGE_PWD mode a correct pattern switches
 * the ContentView to setting a new one. onInputPwd then drives the prompts for the first and the
 * repeated draw, and onSavePwd stores the new pattern and returns the same result a second later.
 * Leaving with the back button finishes without setting a result.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradaro.MaApplication;
import com.bradaro.R;
import com.tech.custom.ContentView;
import com.tech.custom.Drawl;

public class MaTestGestureLockActivity extends Activity {
	private FrameLayout m_layoutBody;
	private TextView m_tips;
	private ContentView m_contentView;
	private String m_strPsw;
	private String m_strActivityType;
	/**
	 * Used as the expected pattern whenever the stored gesture password is an empty string.
	 */
	private String m_strDefaultPwd = "1475369";
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		m_strActivityType = getIntent().getStringExtra("ACTIVITY_TYPE");
		setContentView(R.layout.activity_gesture_lock_pic);
        m_layoutBody = (FrameLayout)findViewById(R.id.body_layout);  
		m_tips = (TextView) findViewById(R.id.tv_tips);
		m_strPsw = MaApplication.getGestureLockPwd();
		m_contentView = new ContentView(MaTestGestureLockActivity.this, m_strPsw, new Drawl.GestureCallBack() {
			@Override
			public void onUnmatchedExceedBoundary() {

			}

			@Override
			public void onBlockSelected(int cId) {

			}
			
			@Override
			public void onSavePwd(String pwd) {
				// Saving happens at once, while closing is delayed by 1000 ms so the success tip
				// stays on screen.
				MaApplication.saveEnableGesturePwd(MaTestGestureLockActivity.this, pwd);
				m_tips.setText(getString(R.string.setting_title_gesture_setpwd_success));
				// 延时返回结果并关闭
				Handler handler = new Handler();  
		        handler.postDelayed(new Runnable() {  
		            public void run() {  
						Intent intent = new Intent();
						intent.putExtra("VERIFY_RESULT", "OK");
						setResult(Activity.RESULT_OK, intent);
						finish();
		                
		            }  
		        }, 1000); 
			}
			
			// 输入类型，1,第一次输入 2，密码不一致，需重新设置
			@Override
			public void onInputPwd(int type) {
				if(type==1){
					m_tips.setText(getString(R.string.setting_title_gesture_second));
				}else if(type==2){
					m_tips.setText(getString(R.string.setting_title_gesture_setpwd_err));
				}
			}
			
			// 验证用户，验证为正确的，就直接关闭
			@Override
			public void onGestureEvent(boolean success) {
				if(success){
					if(m_strActivityType!=null && m_strActivityType.equals("CHANGE_PWD")){
						m_tips.setText(getString(R.string.setting_title_gesture_first));
						m_contentView.setFirstAnswer(0);
						// The type is changed to NOTHING so that any later success callback takes
						// the finishing branch instead of restarting the change flow.
						m_strActivityType="NOTHING";
					}
					else{
						Intent intent = new Intent();
						intent.putExtra("VERIFY_RESULT", "OK");
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				else{
					m_tips.setText(getString(R.string.setting_title_gesture_err));
				}
			}
		});
		
		// A null or unrecognised type skips both branches and leaves the view with only the
		// pattern given to its constructor.
		if(m_strActivityType!=null && m_strActivityType.equals("ENABLE")){
			
			if (m_strPsw.equals("")) {

				
				m_tips.setText(getString(R.string.setting_title_gesture_draw));
				m_contentView.setAnswer(m_strDefaultPwd);
				m_contentView.setFirstAnswer(255);
			}
			else
			{
				
				m_tips.setText(getString(R.string.setting_title_gesture_draw));
				m_contentView.setAnswer(m_strPsw);
				m_contentView.setFirstAnswer(255);
			}
		
		}
		else if(m_strActivityType!=null && m_strActivityType.equals("CHANGE_PWD"))
		{
			if (m_strPsw.equals("")) {
				
				m_tips.setText(getString(R.string.setting_title_gesture_draw));
				m_contentView.setAnswer(m_strDefaultPwd);
				// Change mode also passes the default pattern through setDefaultAnswer, which
				// ENABLE mode never does.
				m_contentView.setDefaultAnswer(m_strDefaultPwd);
				m_contentView.setFirstAnswer(255);
			}
			else{
				
				m_tips.setText(getString(R.string.setting_title_gesture_draw));
				m_contentView.setAnswer(m_strPsw);
				m_contentView.setDefaultAnswer(m_strDefaultPwd);
				m_contentView.setFirstAnswer(255);
			}

		}
		
		Button btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out) ; 
			}
		});
		// The view is attached to the body layout only after its answer and mode have been set.
		m_contentView.setParentView(m_layoutBody);
	}
}
