package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * Part of the stand-in for the ESPTouch library (not served by the registries here), with the
 * members the Wi-Fi screen calls.
 * One device's answer, or the failed or cancelled result of a run that no device answered.
 */
public class EsptouchResult implements IEsptouchResult {
	private final boolean m_bIsSuc;
	private final boolean m_bIsCancelled;
	private final String m_strBssid;
	private final InetAddress m_inetAddress;

	public EsptouchResult(boolean bIsSuc, boolean bIsCancelled, String strBssid, InetAddress inetAddress) {
		m_bIsSuc = bIsSuc;
		m_bIsCancelled = bIsCancelled;
		m_strBssid = strBssid;
		m_inetAddress = inetAddress;
	}

	public boolean isSuc() {
		return m_bIsSuc;
	}

	public boolean isCancelled() {
		return m_bIsCancelled;
	}

	public String getBssid() {
		return m_strBssid;
	}

	public InetAddress getInetAddress() {
		return m_inetAddress;
	}
}
