package com.ndk.api;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Stand-in, written in Java, for the native push library (outside code that can't be had here).
 * A handle connects to the server named by its net info (StructNetInfo's bytes), sends the
 * register bytes as one message, then hands each message it receives to the callback object's
 * XPCallBack(byte[]); it connects again while it runs. Wire: TCP, each message a 4-byte
 * big-endian length and that many bytes.
 */
public class PushCore {
	private static final int RECONNECT_MS = 3000;
	private static final HashMap<Long, PushCore> m_mapHandle = new HashMap<Long, PushCore>();
	private static long m_s64NextHandle = 1;

	private Object m_objCallBack;
	private String m_strHost;
	private int m_s32Port;
	private byte[] m_arrayMei;
	private volatile boolean m_bIsRunning;
	private volatile Socket m_socket;

	public static synchronized long XPOpenHandle() {
		long s64Handle = m_s64NextHandle++;
		m_mapHandle.put(s64Handle, new PushCore());
		return s64Handle;
	}

	public static synchronized void XPCloseHandle(long s64Handle) {
		m_mapHandle.remove(s64Handle);
	}

	private static synchronized PushCore get(long s64Handle) {
		return m_mapHandle.get(s64Handle);
	}

	public static void XPSetCallBack(long s64Handle, Object obj) {
		get(s64Handle).m_objCallBack = obj;
	}

	public static void XPSetNetInfo(long s64Handle, byte[] data, int s32Len) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, s32Len));
			PushCore core = get(s64Handle);
			core.m_strHost = in.readUTF();
			core.m_s32Port = in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void XPSetMeiInfo(long s64Handle, byte[] data, int s32Len) {
		get(s64Handle).m_arrayMei = Arrays.copyOf(data, s32Len);
	}

	public static void XPStartRun(long s64Handle) {
		final PushCore core = get(s64Handle);
		core.m_bIsRunning = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				core.runLoop();
			}
		}, "PushCore-" + s64Handle);
		thread.setDaemon(true);
		thread.start();
	}

	public static void XPStopRun(long s64Handle) {
		PushCore core = get(s64Handle);
		if (core != null) {
			core.m_bIsRunning = false;
			core.closeSocket();
		}
	}

	private void runLoop() {
		while (m_bIsRunning) {
			try {
				m_socket = new Socket(m_strHost, m_s32Port);
				DataOutputStream out = new DataOutputStream(m_socket.getOutputStream());
				out.writeInt(m_arrayMei.length);
				out.write(m_arrayMei);
				out.flush();
				DataInputStream in = new DataInputStream(m_socket.getInputStream());
				while (m_bIsRunning) {
					byte[] buf = new byte[in.readInt()];
					in.readFully(buf);
					m_objCallBack.getClass().getMethod("XPCallBack", byte[].class).invoke(m_objCallBack, buf);
				}
			} catch (Exception e) {
				closeSocket();
				if (m_bIsRunning) {
					try {
						Thread.sleep(RECONNECT_MS);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		}
	}

	private void closeSocket() {
		Socket socket = m_socket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
