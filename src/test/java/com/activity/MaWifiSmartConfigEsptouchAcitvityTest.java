/*
 * Robolectric tests of the Esptouch smart-config screen. The first test runs the whole flow: the
 * SSID field is prefilled, a saved network is picked from the list, and the config run is answered
 * by a StandInDevice. The second test checks that config with Wi-Fi off stops at an alert. setUp
 * fakes a connected Wi-Fi that the screen reads when it is created, so each activity is built
 * after setUp.
 */
package com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradaro.R;
import com.espressif.iot.esptouch.EsptouchTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
public class MaWifiSmartConfigEsptouchAcitvityTest {
	private WifiManager m_wifiManager;

	@Before
	public void setUp() {
		m_wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		m_wifiManager.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
		// This must be in place before the activity is built, because the SSID field is checked
		// right after setup and this BSSID is expected in what the device receives.
		shadowOf(m_wifiManager).setConnectionInfo(info);
	}

	@Test
	public void configSendsWifiSettingsAndShowsTheDeviceThatAnswered() throws Exception {
		WifiConfiguration saved = new WifiConfiguration();
		// Saved configurations keep quotes around the SSID, but picking the entry must put Office
		// in the field without them.
		saved.SSID = "\"Office\"";
		m_wifiManager.addNetwork(saved);
		// Sends the Esptouch task to loopback so the device in this process receives it; the
		// finally block clears the property so later tests see no target.
		System.setProperty(EsptouchTask.TARGET_PROPERTY, "127.0.0.1");
		StandInDevice device = new StandInDevice("18:fe:34:00:00:01");
		try {
			MaWifiSmartConfigEsptouchAcitvity activity = Robolectric.buildActivity(MaWifiSmartConfigEsptouchAcitvity.class)
					.setup().get();
			EditText etSsid = (EditText) activity.findViewById(R.id.et_ssid);
			assertEquals("HomeNet", etSsid.getText().toString());

			activity.findViewById(R.id.ibtn_wifi_icon).performClick();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_list_ssid).getVisibility());
			ListView lvSsid = (ListView) activity.findViewById(R.id.lv_list);
			shadowOf(lvSsid).performItemClick(0);
			assertEquals("Office", etSsid.getText().toString());
			assertEquals(View.GONE, activity.findViewById(R.id.layout_list_ssid).getVisibility());

			((EditText) activity.findViewById(R.id.et_psw)).setText("secret-1");
			activity.findViewById(R.id.btn_config).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			TextView tvMessage = (TextView) progress.findViewById(android.R.id.message);
			// The reply arrives from another thread, so the loop sleeps and drains the main looper
			// until the text shows IP= or ten seconds pass.
			long s64Deadline = System.currentTimeMillis() + 10000;
			while (!tvMessage.getText().toString().contains("IP=") && System.currentTimeMillis() < s64Deadline) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The device must get the picked SSID together with the BSSID of the network that is
			// actually connected, plus the typed password.
			assertArrayEquals(new String[] { "Office", "aa:bb:cc:dd:ee:ff", "secret-1" }, device.getSettings());
			assertEquals("Configured! SSID=18:fe:34:00:00:01, IP=127.0.0.1\n", tvMessage.getText().toString());
			assertTrue(ShadowToast.showedToast("18:fe:34:00:00:01 is connected"));
		} finally {
			device.close();
			System.clearProperty(EsptouchTask.TARGET_PROPERTY);
		}
	}

	@Test
	public void configWithWifiOffShowsNoNetworkDialog() {
		MaWifiSmartConfigEsptouchAcitvity activity = Robolectric.buildActivity(MaWifiSmartConfigEsptouchAcitvity.class)
				.setup().get();
		// Wi-Fi is turned off only after setup, so the check must happen on the config click.
		m_wifiManager.setWifiEnabled(false);
		activity.findViewById(R.id.btn_config).performClick();
		assertEquals(activity.getString(R.string.alert_no_network_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
