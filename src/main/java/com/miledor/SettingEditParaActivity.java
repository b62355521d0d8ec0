/*
 * Splits PARA at its first '|' into a kept prefix and the editable value. Save joins the prefix
 * back to the edited text. The back button finishes with no result, so the caller sees
 * RESULT_CANCELED.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.activity.MaBaseActivity;
import com.bradaro.R;

/**
 * Edits one text value "TYPE,params|value": shows the value, and Save returns PARA in the same
 * "TYPE,params|" form around the new text.
 */
public class SettingEditParaActivity extends MaBaseActivity {
	private EditText m_etPara;
	private String m_strPrefix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_edit_para);
		setBackButton();
		setTitle(getIntent().getStringExtra("TITLE"));

		String strPara = getIntent().getStringExtra("PARA");
		if (strPara == null) {
			strPara = "";
		}
		// Example: "STR,6|Garage" gives 7, prefix "STR,6|" and value "Garage". Text without '|'
		// gives 0, an empty prefix, and the whole text as the value.
		int s32Split = strPara.indexOf('|') + 1;
		m_strPrefix = strPara.substring(0, s32Split);
		m_etPara = (EditText) findViewById(R.id.et_para);
		m_etPara.setText(strPara.substring(s32Split));

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("PARA", m_strPrefix + m_etPara.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
