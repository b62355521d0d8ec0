package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Part of the stand-in for the ESPTouch library (not served by the registries here), with the
 * members the Wi-Fi screen calls.
 * Reads the phone's current Wi-Fi connection.
 */
public class EspWifiAdminSimple {
	private final WifiManager m_wifiManager;

	public EspWifiAdminSimple(Context context) {
		m_wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The BSSID of the access point the phone is connected to, or null. */
	public String getWifiConnectedBssid() {
		return m_wifiManager.getConnectionInfo().getBSSID();
	}

	/** The SSID as it is sent to the devices. */
	public String getWifiConnectedSsidAscii(String strSsid) {
		return strSsid;
	}
}
