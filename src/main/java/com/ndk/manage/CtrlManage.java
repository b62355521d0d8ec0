/*
 * Keeps one TCP socket to the server and runs requests on a single worker thread, so they go out
 * in call order and never overlap. ReqSimpleSet builds the XML on the caller's thread. The worker
 * then opens or reuses the socket, writes the framed request, reads one framed reply, parses it
 * and posts it to the caller's Handler. Any failure closes the socket through stopRun, so the next
 * request reconnects.
 */
package com.ndk.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bradaro.MaApplication;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.tech.xml.XmlServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The app's one session with the alarm host, on the server's wire: TCP, each message a 4-byte
 * big-endian length and that many bytes of UTF-8 XML. Requests go out one at a time.
 */
public class CtrlManage {
	private static final int TIMEOUT_MS = 5000;
	private static CtrlManage m_singleton = new CtrlManage();

	private final ExecutorService m_executor = Executors.newSingleThreadExecutor();
	private Socket m_socket;
	private long m_s64Manage;
	private int m_s32DevStatus;

	public static CtrlManage getSingleton() {
		return m_singleton;
	}

	/**
	 * @Description The session's handle, 0 while no session is open.
	 */
	public synchronized long getManage() {
		return m_s64Manage;
	}

	public synchronized boolean isRunning() {
		return m_socket != null && !m_socket.isClosed();
	}

	/**
	 * Also called from the worker after a failure. Closing the socket while the worker is blocked
	 * reading makes that read throw.
	 */
	public synchronized void stopRun() {
		if (m_socket != null) {
			try {
				m_socket.close();
			} catch (IOException e) {
				LogUtil.e("close: " + e);
			}
		}
		m_socket = null;
		m_s64Manage = 0;
	}

	/**
	 * @Description Keeps the host's arm state: 0 armed, 1 disarmed, 2 stay.
	 */
	public void setDevStatus(int s32Status) {
		m_s32DevStatus = s32Status;
	}

	/**
	 * @Description Sends Root/second/label with the map's values for the labels of the array, and
	 * posts the reply to the handler as 41222 with a StructDocument; no reply or no connection
	 * posts 12287.
	 */
	public void ReqSimpleSet(final Handler handler, String strSecond, String strLabel,
			HashMap<String, String> map, String[] arrayLabel) {
		final byte[] data = XmlServer.buildDocument(strSecond, strLabel, map, arrayLabel);
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Socket socket = openSession();
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					out.writeInt(data.length);
					out.write(data);
					out.flush();
					DataInputStream in = new DataInputStream(socket.getInputStream());
					// A reply that stalls for more than 5 s times out, and a negative length
					// throws; every such failure lands in the catch.
					byte[] reply = new byte[in.readInt()];
					in.readFully(reply);
					Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new ByteArrayInputStream(reply));
					StructDocument stDocument = new StructDocument();
					// Null when the reply has no element below its second level.
					stDocument.setLabel(XmlDevice.getHostThirdLabel(document));
					stDocument.setDocument(document);
					handler.obtainMessage(41222, stDocument).sendToTarget();
				} catch (Exception e) {
					LogUtil.e("ReqSimpleSet: " + e);
					stopRun();
					handler.sendEmptyMessage(12287);
				}
			}
		});
	}

	/**
	 * Synchronized with stopRun and isRunning; an open socket is reused without a new connect.
	 */
	private synchronized Socket openSession() throws IOException {
		if (!isRunning()) {
			SharedPreferences info = MaApplication.getContext()
					.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
			Socket socket = new Socket();
			// The port comes from the MA_PUSH_PORT preference, or 18034 when it is unset. The 5 s
			// limit bounds the connect, and setSoTimeout bounds each later read.
			socket.connect(new InetSocketAddress(MaApplication.getCmsIp(), info.getInt("MA_PUSH_PORT", 18034)), TIMEOUT_MS);
			socket.setSoTimeout(TIMEOUT_MS);
			m_socket = socket;
			// The connect time serves as the session handle, so getManage is non-zero while
			// connected.
			m_s64Manage = System.currentTimeMillis();
		}
		return m_socket;
	}
}
