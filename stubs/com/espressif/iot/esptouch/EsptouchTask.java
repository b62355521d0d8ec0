package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Part of the stand-in for the ESPTouch library (not served by the registries here), with the
 * members the Wi-Fi screen calls.
 * Sends the SSID, BSSID and password (each as DataOutputStream.writeUTF writes it) over UDP to
 * the devices' port 7001, once a second, at the address of the system property esptouch.target
 * (the broadcast address by default), and collects the devices' answers (BSSID and IP, the same
 * way) on port 18266.
 */
public class EsptouchTask implements IEsptouchTask {
	public static final String TARGET_PROPERTY = "esptouch.target";
	private static final int DEVICE_PORT = 7001;
	private static final int ANSWER_PORT = 18266;
	private static final int TIMEOUT_MS = 60000;
	private static final int RESEND_MS = 1000;

	private final byte[] m_arraySettings;
	private IEsptouchListener m_listener;
	private volatile boolean m_bIsInterrupted;
	private volatile DatagramSocket m_socket;

	public EsptouchTask(String strSsid, String strBssid, String strPassword, Context context) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try {
			out.writeUTF(strSsid);
			out.writeUTF(strBssid == null ? "" : strBssid);
			out.writeUTF(strPassword);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		m_arraySettings = baos.toByteArray();
	}

	public void setEsptouchListener(IEsptouchListener listener) {
		m_listener = listener;
	}

	public void interrupt() {
		m_bIsInterrupted = true;
		DatagramSocket socket = m_socket;
		if (socket != null) {
			socket.close();
		}
	}

	public List<IEsptouchResult> executeForResults(int count) {
		List<IEsptouchResult> listResult = new ArrayList<IEsptouchResult>();
		HashSet<String> setBssid = new HashSet<String>();
		try {
			m_socket = new DatagramSocket(ANSWER_PORT);
			m_socket.setBroadcast(true);
			m_socket.setSoTimeout(RESEND_MS / 2);
			InetAddress target = InetAddress.getByName(System.getProperty(TARGET_PROPERTY, "255.255.255.255"));
			long s64Deadline = System.currentTimeMillis() + TIMEOUT_MS;
			long s64NextSend = 0;
			byte[] buf = new byte[512];
			// With a count of 0 or less this loop never runs, so a failed result comes back at
			// once, unlike ESPTouch, which takes such a count as no limit.
			while (!m_bIsInterrupted && listResult.size() < count && System.currentTimeMillis() < s64Deadline) {
				if (System.currentTimeMillis() >= s64NextSend) {
					// ESPTouch itself encodes the settings in the lengths of many packets; this
					// stub sends them as readable bytes in one datagram.
					m_socket.send(new DatagramPacket(m_arraySettings, m_arraySettings.length, target, DEVICE_PORT));
					s64NextSend = System.currentTimeMillis() + RESEND_MS;
				}
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					m_socket.receive(packet);
				} catch (SocketTimeoutException e) {
					continue;
				}
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, packet.getLength()));
				String strBssid = in.readUTF();
				InetAddress address = InetAddress.getByName(in.readUTF());
				if (setBssid.add(strBssid)) {
					IEsptouchResult result = new EsptouchResult(true, false, strBssid, address);
					listResult.add(result);
					if (m_listener != null) {
						m_listener.onEsptouchResultAdded(result);
					}
				}
			}
		} catch (IOException e) {
			// interrupted, or the network failed: the results so far stand
		} finally {
			if (m_socket != null) {
				m_socket.close();
			}
		}
		if (listResult.isEmpty()) {
			listResult.add(new EsptouchResult(false, m_bIsInterrupted, null, null));
		}
		return listResult;
	}
}
