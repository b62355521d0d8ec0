package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * Part of the stand-in for the ESPTouch library (not served by the registries here), with the
 * members the Wi-Fi screen calls.
 */
public interface IEsptouchResult {
	boolean isSuc();

	boolean isCancelled();

	String getBssid();

	InetAddress getInetAddress();
}
