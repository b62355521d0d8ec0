/*
 * Screen for editing one wireless switch, built from the label map passed in under "HM_DATA".
 * onCreate turns the map's known labels into list rows, then adds a separator row and a status
 * row. Those rows feed a text editor, a time dialog and an on/off toggle. Save sends the whole map
 * as a SetSwitchInfo request, and the toggle sends an OpSwitch request. The replies come back
 * through m_handler, which updates the status row or returns the edited map to the caller. The map
 * and m_s32Position are shared state: edits write into the map, and both go back in the result
 * intent.
 */
package com.miledor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.ndk.manage.CtrlManage;
import com.bradaro.MaApplication;
import com.bradaro.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsingleSwitchActivity extends MaBaseActivity {
	/* 标题 */
	private String m_strTitle;
	/*列表适配器*/
	private AdapterXmlParam m_simpleTextAdapter;
	/*列表LIST*/
	private ListView m_lvSimpleSmartSetting;
	private HashMap<String, String> m_mapLabel;
	/*编辑参数列表*/
	private List<StructXmlParam> m_list;
	
	/*操作下标*/
	private int m_s32Position;
	/*转轮工具类*/
	private WheelUtil m_wheelUtil;
	/*转圈控制工具*/
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/*操作按钮*/
	private Button m_btnSave;
	/*窗口*/
	private Dialog m_winDialog;
	/*操作参数数组、发送参数数组、显示参数数组、选项数组*/
	private String[] m_arrayOpSendLabel, m_arraySendLabel, m_arrayLabel,m_arrayOption;

	/*是否保存中*/
	private boolean m_bIsSaving;
	
	/*开关操作发送参数*/
	private HashMap<String, String> m_hmOpSend;

	/**
	 * Runs on the main thread, so the list rows and the spinner can be changed here. Once
	 * m_bIsActivityFinished is set, late replies are dropped without touching the UI.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if (!m_bIsActivityFinished) {//Activity未退出
				switch (msg.what) {
				// On this message the spinner is stopped, the save lock is cleared and the
				// network-timeout tip is shown.
				case 12287:
					changeState(0);
					m_bIsSaving = false;
					ToastUtil.showToastTips(R.string.all_network_timeout);
					break;
				// Reply documents are routed by their label: SetSwitchInfo answers Save and
				// OpSwitch answers the toggle. A null document or label is ignored apart from
				// stopping the spinner.
				case 41222:
					changeState(0);
					StructDocument stDocument = (StructDocument)msg.obj;
					if(stDocument != null&&stDocument.getLabel()!=null)
					{
						if(stDocument.getLabel().equals("SetSwitchInfo"))
						{
							//是无线开关列表数据指令
							m_bIsSaving = false;
							// On success the map goes back to the caller with the same position it
							// arrived with, and the screen closes; on failure the screen stays
							// open so the user can retry.
							boolean bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(), "SetSwitchInfo");
							if(bIsSuccess)
							{
								ToastUtil.showToastTips(R.string.all_ctrl_success);
								Intent intent = new Intent();
								intent.putExtra("POSITION", m_s32Position);
								intent.putExtra("HM_DATA", m_mapLabel);
								// 设置返回数据
								SettingsingleSwitchActivity.this.setResult(RESULT_OK, intent);
								// 关闭Activity
								SettingsingleSwitchActivity.this.finish();
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
							}
							else
							{
								ToastUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
						else if(stDocument.getLabel().equals("OpSwitch"))
						{
							// The toggle counts as successful only when Err reads "00" and Pos
							// matches this switch's position. A reply for another switch changes
							// nothing, and it does not show the failure tip either.
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
							{
								if(XmlDevice.getLabelResult(mapLabel.get("Pos"))!=null && XmlDevice.getLabelResult(mapLabel.get("Pos")).equals(String.valueOf(m_s32Position))&&mapLabel.get("Status")!=null)
								{
									// The status row is the last one, after the loaded labels and the type 4 row.
									m_list.get(m_list.size() - 1).setSwitchStatusXmlVal(mapLabel.get("Status"));
									m_mapLabel.put("Status",mapLabel.get("Status"));
								}
							}
							else
							{
								ToastUtil.showToastTips(R.string.all_ctrl_fail);
							}
							// Runs on both paths, so a failed toggle redraws the status row with
							// its old value.
							m_simpleTextAdapter.notifyDataSetChanged();
						}
					}
					break;
				default:
					LogUtil.e("CMD = " + msg.what);
					break;
				}// end switch

			}
			// Returning false lets the Handler's own handleMessage run as well, per the
			// Handler.Callback contract.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// 获取Intent中的参数
		Intent intent = getIntent();
		m_strTitle = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
		if(m_mapLabel == null) {// 获取数据为空
			finish();
			return;
		} else {
			// On device type 1 the map's "Num" value replaces the intent's POSITION. If Num is
			// missing or not numeric, the exception is swallowed and the intent value, default 0,
			// is kept.
			if(MaApplication.getDevType()==1)
			{
				try {
					m_s32Position =  Integer.parseInt(m_mapLabel.get("Num"));
				} catch (Exception e) {
				}
			}
		}
		
		setContentView(R.layout.activity_setting_system);
		
		
		// 标题
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.wireless_switch));

		/*----------------------转圈--------------------*/
		m_lvSimpleSmartSetting = (ListView)findViewById(R.id.lv_setting_system);

		m_loadingView = (ImageView)findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();
		/*----------------------转圈--------------------*/
		
		m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);
		
		m_arraySendLabel = getResources().getStringArray(R.array.SingleSwitchInfoLabel);
		
		m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleSwitchInfoLabel);
		
		//选项数组 
		m_arrayOption = getResources().getStringArray(R.array.SingleSwitchInfoOption);
	
		//Label列表
		m_list = new ArrayList<StructXmlParam>();
		
		//装载信息的数据结构
		for(int i=0;i<m_arrayLabel.length;i++)
		{
			//判断是否包含数据
			if(m_mapLabel.containsKey(m_arrayLabel[i]))
			{
				//值是否为NULL
				if(m_mapLabel.get(m_arrayLabel[i])  != null)
				{
					// A row is made only for a display label that exists in the map with a
					// non-null value. m_arrayOption is read with the same index, so it must be at
					// least as long as m_arrayLabel.
					StructXmlParam structEditItem = new StructXmlParam();
					structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
					structEditItem.setXmlOptionName(m_arrayOption[i]);
					structEditItem.setXmlLabel(m_arrayLabel[i]);
					m_list.add(structEditItem);
				}
			}
		}
		
		//分隔线
		StructXmlParam structEditItem = new StructXmlParam();
		// Separator row, type 4, placed after the label rows.
		structEditItem.setType(4);
		m_list.add(structEditItem);
		
		
		//操作选项
		StructXmlParam structEditItem1 = new StructXmlParam();
		// Status row, type 12, always last. The adapter's toggle callback and the OpSwitch reply
		// both act on this row.
		structEditItem1.setType(12);
		structEditItem1.setSwitchStatusXmlVal(m_mapLabel.get("Status"));
		structEditItem1.setXmlOptionName(getString(R.string.smart_switch_status));
		m_list.add(structEditItem1);
		
		m_lvSimpleSmartSetting = (ListView) findViewById(R.id.lv_setting_system);
		// 设置数据适配器
		m_simpleTextAdapter = new AdapterXmlParam(SettingsingleSwitchActivity.this,m_list);
		m_lvSimpleSmartSetting.setAdapter(m_simpleTextAdapter);
		m_lvSimpleSmartSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Row positions are tied to the order of the label rows. A text row at position 0
				// opens the editor, and the position is used as the request code so
				// onActivityResult knows which row to update.
				if(position == 0 && m_list.get(position).getType() == 1) {// 文本

					Intent intent = new Intent();
					intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_list.get(position).getXmlVal());
					intent.setClass(SettingsingleSwitchActivity.this, SettingEditParaActivity.class);
					SettingsingleSwitchActivity.this.startActivityForResult(intent, position);

				}  else if(position == 2 || position == 1) {// 时间

					// Positions 1 and 2 are the time rows, which open the hour/minute dialog.
					showUserDialog(m_list.get(position).getXmlOptionName(),position);

				} 
			}
		});
		
		//操作参数
		m_hmOpSend = new HashMap<String, String>();
		// Sent with every toggle. For example, position 3 gives "S32,0,255|3".
		m_hmOpSend.put("Pos", "S32,0,255|"+m_s32Position);
		
		//设置监听器
		m_simpleTextAdapter.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int s32What, int s32Num, String strEnable)
			{
				// Each toggle overwrites En and sends OpSwitch at once; unlike Save, it does not
				// set m_bIsSaving.
				m_hmOpSend.put("En", "BOL|"+strEnable);
				CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "OpSwitch", m_hmOpSend,m_arrayOpSendLabel);
				changeState(1);
			}
		});
		
		// 保存操作
		m_btnSave = (Button)findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!m_bIsSaving&&m_mapLabel != null) {
					// Pos is added just for this request and removed straight after it. So the map
					// handed back to the caller carries no Pos key.
					m_mapLabel.put("Pos", "S32,0,255|"+m_s32Position);
					CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "SetSwitchInfo", m_mapLabel,m_arraySendLabel);
					m_mapLabel.remove("Pos");
					changeState(1);
					// Blocks repeat Save presses until a SetSwitchInfo reply or a timeout arrives.
					m_bIsSaving = true;
				}
			}
		});

		// 返回
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToActivity();
			}
		});
		
		m_bIsSaving = false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 文本编辑返回
		if(resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");

			// requestCode is the index of the edited row. The value is written both to that row
			// and to the map under the row's label, so the next Save sends it. A result other than
			// RESULT_OK leaves everything unchanged.
			m_list.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_list.get(requestCode).getXmlLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 改变状态
	 * @param s32State=0：正常状态。s32State=1：正在加载状态
	 */
	private void changeState(int s32State) {

		// State 0 hides the spinner and shows Save, and state 1 does the reverse. Any other value
		// is ignored.
		switch (s32State) {
		case 0:

			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);

			break;
		case 1:

			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();

			break;
		default:
			break;
		}

	}
	
	/**
	 * A back press with no key repeat returns the current map, including unsaved edits, just like
	 * the back button does.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToActivity();
		}
		return false;
	}

	private void backToActivity() {
		// Set before finish so that replies arriving afterwards are ignored by m_handler.
		m_bIsActivityFinished = true;
		Intent intent = new Intent();
		intent.putExtra("POSITION", m_s32Position);
		intent.putExtra("HM_DATA", m_mapLabel);
		// 设置返回数据
		SettingsingleSwitchActivity.this.setResult(RESULT_OK, intent);
		// 关闭Activity
		SettingsingleSwitchActivity.this.finish();
		SettingsingleSwitchActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * 显示用户对话框
	 * @param strUserName
	 */
	private void showUserDialog(String strUserName,int position) {

		//对话框布局
		View view = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);

		//标题
		TextView tvTitle = (TextView)view.findViewById(R.id.tv_channel);
		tvTitle.setText(strUserName);

		//时间滚动控件
		m_wheelUtil = new WheelUtil(view);
		// The wheels start at 00:00 each time the dialog opens, not at the row's current value.
		m_wheelUtil.setCurrentHour(0);
		m_wheelUtil.setCurrentMinute(0);
		m_wheelUtil.initHourMinute();

		//确定
		Button btnOk = (Button)view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				int hour = m_wheelUtil.gethours();
				int minute = m_wheelUtil.getmins();
				// For example, 7 hours and 5 minutes gives "HMA,5|07:05". This string is stored in
				// the row and in the map under the row's label.
				String txtContent = String.format("HMA,5|%02d:%02d", hour,minute);

				m_list.get(position).setXmlVal(txtContent);
				m_mapLabel.put(m_list.get(position).getXmlLabel(), txtContent);
				m_simpleTextAdapter.notifyDataSetChanged();
			}
		});

		//取消
		Button btnNo = (Button)view.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});

		//显示窗口
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(view);
		m_winDialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses an open time dialog when the activity stops, so it does not stay attached to a
		// stopped window.
		if (m_winDialog != null && m_winDialog.isShowing()) {
			m_winDialog.dismiss();
		}
	}

}
