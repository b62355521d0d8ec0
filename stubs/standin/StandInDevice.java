package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Stand-in for a device waiting for its Wi-Fi settings (part of the alarm server stand-in). It
 * takes the settings datagram that the ESPTouch stand-in sends to UDP port 7001 (SSID, BSSID and
 * password, each as DataOutputStream.writeUTF writes it) and answers the sender on port 18266
 * with its own BSSID and its IP, the same way.
 */
public class StandInDevice implements Closeable {
	public static final int DEVICE_PORT = 7001;
	public static final int ANSWER_PORT = 18266;

	private final DatagramSocket m_socket;
	private final String m_strBssid;
	private volatile String[] m_arraySettings;

	public StandInDevice(String strBssid) throws IOException {
		m_strBssid = strBssid;
		m_socket = new DatagramSocket(DEVICE_PORT);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				receiveLoop();
			}
		}, "StandInDevice");
		thread.setDaemon(true);
		thread.start();
	}

	/** The last settings received: SSID, BSSID, password; null before the first. */
	public String[] getSettings() {
		return m_arraySettings;
	}

	@Override
	public void close() {
		m_socket.close();
	}

	private void receiveLoop() {
		byte[] buf = new byte[1024];
		while (!m_socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				m_socket.receive(packet);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, packet.getLength()));
				m_arraySettings = new String[] { in.readUTF(), in.readUTF(), in.readUTF() };
				// the address by which this machine reaches the sender is the device's IP
				DatagramSocket answer = new DatagramSocket();
				answer.connect(packet.getAddress(), ANSWER_PORT);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(baos);
				out.writeUTF(m_strBssid);
				out.writeUTF(answer.getLocalAddress().getHostAddress());
				answer.send(new DatagramPacket(baos.toByteArray(), baos.size()));
				answer.close();
			} catch (IOException e) {
				// closed, or a datagram of another kind
			}
		}
	}
}
