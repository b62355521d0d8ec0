/*
 * Lets the user send a Wi-Fi network's SSID and password to a device over the Esptouch SmartConfig
 * protocol, and reports which devices answer. onResume fills the SSID field from the current
 * connection and builds a pick list of saved networks. The config button first checks that Wi-Fi
 * is on. It then starts an EsptouchAsyncTask3 with SSID, BSSID, password and an expected device
 * count of one, together with a ThreadTime ticker. The task shows a progress dialog, runs the
 * exchange in the background, toasts each device as it is found and finally writes the results
 * into the dialog. The flag m_bIsOpenThreadTime is shared by the UI thread and the ticker;
 * dismissing the dialog, the twentieth tick or onStop clears it.
 */
package com.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.bradaro.R;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;
import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaWifiSmartConfigEsptouchAcitvity extends MaBaseActivity {

	private EditText m_etSsid;
	private EditText m_etPsw;
	private ProgressDialog m_progressDialog;

	private ListView m_lvSsid;
	private LinearLayout m_layoutListSsid;
	/**
	 * SSIDs of saved networks with their quotes stripped, in the same order as the rows of
	 * m_lvSsid so a row position indexes straight into it; null until onResume finds at least one
	 * configured network.
	 */
	private String[] m_ssidArray;

	// Controls the progress timer thread
	private boolean m_bIsOpenThreadTime;

	/**
	 * Message selectors for showUserDialog; each value picks one string resource for the tip
	 * dialog.
	 */
	private final int DIALOG_CONNECTION_SUCCESS = 0;
	private final int DIALOG_CONNECTION_FAILURE = 1;
	private final int DIALOG_NO_NETWORK = 2;
	private final int DIALOG_CONNECTION_TIMEOUT = 3;

	private WifiManager m_wifiManager;

	/**
	 * Shared by the config button, the Wi-Fi icon and the SSID field, and told apart by view id.
	 */
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_config: {
				// Hide the soft keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Only start when Wi-Fi is enabled
				if (checkNetwork()) {
					String apSsid = m_etSsid.getText().toString();
					String apPassword = m_etPsw.getText().toString();
					// The BSSID comes from the Wi-Fi admin helper rather than from either text
					// field.
					String apBssid = m_wifiAdmin.getWifiConnectedBssid();
					// Passed as a string because every AsyncTask parameter here is a String;
					// doInBackground parses it back with Integer.parseInt as the number of results
					// to wait for.
					String deviceCount = Integer.toString(1);
					new EsptouchAsyncTask3()
							.execute(apSsid, apBssid, apPassword, deviceCount);
					// The flag is set before the thread starts; otherwise the ticker's while loop
					// could read false on its first check and exit at once.
					m_bIsOpenThreadTime = true;
					new ThreadTime().start();
				}
				break;
			}
			case R.id.ibtn_wifi_icon:
				// Clicking the Wi-Fi icon or the SSID field toggles the SSID list
			case R.id.et_ssid: {
				// Hide the soft keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The list only toggles when there are saved SSIDs, so an empty panel is never
				// opened.
				if(m_ssidArray != null && m_ssidArray.length > 0){
					if(m_layoutListSsid.isShown()){
						m_layoutListSsid.setVisibility(View.GONE);
					}else{
						m_layoutListSsid.setVisibility(View.VISIBLE);
					}
				}else{
					m_layoutListSsid.setVisibility(View.GONE);
				}
				break;
			}
			}
		}
	};

	private EspWifiAdminSimple m_wifiAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_wifi_smart_config_esptouch);
		setBackButton();
		setTitle(R.string.smartconfig_title);

		m_wifiAdmin = new EspWifiAdminSimple(this);
		m_progressDialog = new ProgressDialog(this);

		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPsw = (EditText) findViewById(R.id.et_psw);
		m_lvSsid = (ListView)findViewById(R.id.lv_list);
		m_layoutListSsid = (LinearLayout)findViewById(R.id.layout_list_ssid);
		
		ButtonUtil.setButtonListener(this, R.id.btn_config, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_wifi_icon, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.et_ssid, m_onClickListener);

		m_wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Show the SSID the phone is currently connected to
		if (m_wifiManager.isWifiEnabled()) {
			// WifiInfo.getSSID returns the name in double quotes when it decodes as UTF-8, so for
			// example "Home" with quotes becomes Home below.
			String connectSsid = m_wifiManager.getConnectionInfo().getSSID();
			if (!TextUtils.isEmpty(connectSsid)) {
				// Strip the surrounding quotes of the SSID
				if (connectSsid.startsWith("\"") && connectSsid.endsWith("\"")) {
					connectSsid = connectSsid.substring(1,
							connectSsid.length() - 1);
				}
				m_etSsid.setText(connectSsid);
			}
			m_etSsid.setText(connectSsid);
		}
		// Collect the SSIDs saved on the device
		List<WifiConfiguration> list = m_wifiManager.getConfiguredNetworks();
		if (list != null && list.size() > 0) {
			int len = list.size();
			m_ssidArray = new String[len];
			for (int k = 0; k < len; k++) {
				String ssid = list.get(k).SSID;
				if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"")
						&& ssid.endsWith("\"")) {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
				
			      m_ssidArray[k] = ssid;
			}
		}
		
		List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
		if(m_ssidArray != null && m_ssidArray.length > 0){
			Map<String, String> map;
			for(String item : m_ssidArray){
				map = new HashMap<String, String>();
				map.put("ssid", item);
				listData.add(map);
			}
			// Each map's "ssid" value is bound to the tv_title view of one row.
			SimpleAdapter adapter = new SimpleAdapter(this, listData, R.layout.item_wifi_ssid_name, new String[]{"ssid"}, new int[]{R.id.tv_title});
			m_lvSsid.setAdapter(adapter);
			m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					m_layoutListSsid.setVisibility(View.GONE);
					// Guards against a row position beyond the array before copying the name into
					// the SSID field.
					if(position < m_ssidArray.length){
						m_etSsid.setText(m_ssidArray[position]);
					}
				}
			});
		}
	}

	/**
	 * Checks whether Wi-Fi is enabled.
	 * 
	 * @return true if Wi-Fi is enabled
	 */
	private boolean checkNetwork() {
		// On false, the no-network dialog is already shown, so the caller only needs to skip
		// starting the task.
		if (m_wifiManager.isWifiEnabled()) {
			return true;
		} else {
			showUserDialog(DIALOG_NO_NETWORK);
			return false;
		}
	}

	/**
	 * Shows a tip dialog.
	 * 
	 * @param dialog_type
	 */
	private void showUserDialog(int dialog_type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);

		if (dialog_type == DIALOG_NO_NETWORK) {
			builder.setMessage(getString(R.string.alert_no_network_title));
		} else if (dialog_type == DIALOG_CONNECTION_FAILURE) {
			builder.setMessage(getString(R.string.alert_network_connect_fail));
		} else if (dialog_type == DIALOG_CONNECTION_TIMEOUT) {
			builder.setMessage(getString(R.string.all_network_timeout));
		} else if (dialog_type == DIALOG_CONNECTION_SUCCESS) {
			builder.setMessage(getString(R.string.alert_network_connect_ok));
		}

		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	// SmartConfig
	private IEsptouchListener m_IEsptouchListener = new IEsptouchListener() {
		@Override
		public void onEsptouchResultAdded(final IEsptouchResult result) {
			onEsptoucResultAddedPerform(result);
		}
	};

	/**
	 * SmartConfig Wi-Fi configuration task.
	 */
	private class EsptouchAsyncTask3 extends
			AsyncTask<String, Void, List<IEsptouchResult>> {

		private IEsptouchTask mEsptouchTask;
		/**
		 * Guards mEsptouchTask between its creation in doInBackground and the cancel listener on
		 * the UI thread; a cancel that arrives before creation finds null and interrupts nothing.
		 */
		private final Object mLock = new Object();

		@Override
		protected void onPreExecute() {
			m_progressDialog
					.setMessage(getString(R.string.smartconfig_esptouch_configuring));
			m_progressDialog.setCanceledOnTouchOutside(false);
			m_progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							synchronized (mLock) {
								if (mEsptouchTask != null) {
									mEsptouchTask.interrupt();
								}
							}
						}
					});
			m_progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.all_please_wait),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Button is disabled while configuring
						}
					});
			m_progressDialog.show();
			// getButton only returns the button after show() has built the dialog, so disabling it
			// must come after show().
			m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(false);
			// However the dialog closes, the ticker thread is told to stop.
			m_progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					m_bIsOpenThreadTime = false;// Stop the progress timer thread
				}
			});
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params) {
			int taskResultCount = -1;
			synchronized (mLock) {
				// The task is created inside the lock, so the cancel listener sees either null or
				// a fully set-up task.
				String apSsid = m_wifiAdmin.getWifiConnectedSsidAscii(params[0]);
				String apBssid = params[1];
				String apPassword = params[2];
				String taskResultCountStr = params[3];
				taskResultCount = Integer.parseInt(taskResultCountStr);
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
						MaWifiSmartConfigEsptouchAcitvity.this);
				mEsptouchTask.setEsptouchListener(m_IEsptouchListener);
			}
			// executeForResults blocks outside the lock, so the cancel listener can still take the
			// lock and interrupt it while it runs.
			List<IEsptouchResult> resultList = mEsptouchTask
					.executeForResults(taskResultCount);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> resultList) {
			m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(true);
			m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setText(R.string.all_sure);

			// The first result alone decides between cancelled, success and failure.
			IEsptouchResult firstResult = resultList.get(0);
			// Nothing to show when the task was cancelled
			if (firstResult.isCancelled()) {
				return;
			}
			if (firstResult.isSuc()) {
				StringBuilder sb = new StringBuilder();
				// The check runs after each append: entries 0 to 6 are appended and the loop
				// breaks when count reaches 6, so up to seven lines are shown.
				int count = 0;
				// Limit the number of results shown
				final int maxDisplayCount = 5;
				for (IEsptouchResult resultInList : resultList) {
					// Each line shows one device's BSSID and IP address.
					sb.append(getString(R.string.smartconfig_esptouch_success)
							+ "! SSID=" + resultInList.getBssid() + ", IP="
							+ resultInList.getInetAddress().getHostAddress()
							+ "\n");
					if (count > maxDisplayCount) {
						break;
					}
					count++;
				}
				m_progressDialog.setMessage(sb.toString());
			} else {
				m_progressDialog
						.setMessage(getString(R.string.smartconfig_esptouch_failed));
			}
		}

	}

	/**
	 * Tells the user that a device has been found.
	 * 
	 * @param result
	 */
	private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
		// Posted to the UI thread so the toast is shown there, whatever thread the listener is
		// called on.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String text = result.getBssid()
						+ getString(R.string.smartconfig_esptouch_connected);
				ToastUtil.showToastTips(text);
			}
		});
	}

	/**
	 * Receives the progress timer ticks.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ticks start at 0, so the stop comes with the twenty-first message, about twenty
			// seconds after the start.
			if (msg.arg1 >= 20) {
				m_bIsOpenThreadTime = false; // Stop the progress timer thread
				ToastUtil
						.showToastTips(R.string.smartconfig_esptouch_finish);
			}
		}
	};

	/**
	 * Progress timer thread, ticks once per second.
	 */
	private class ThreadTime extends Thread {
		@Override
		public void run() {
			int index = 0;
			// Each message is sent before the one-second sleep, so tick 0 arrives at once; a stop
			// takes effect within about a second.
			while (m_bIsOpenThreadTime) {
				Message message = new Message();
				message.arg1 = index;
				m_handler.sendMessage(message);
				SystemClock.sleep(1000);
				index++;
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Dismissing also fires the dismiss listener that clears the flag; the flag is cleared
		// again below in case the dialog was never shown.
		if (m_progressDialog.isShowing()) {
			m_progressDialog.dismiss();
		}
		m_bIsOpenThreadTime = false;
		super.onStop();
	}
}
