package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the alarm server, not a server rebuilt. On the app's wire (TCP, each message a
 * 4-byte big-endian length and that many bytes of UTF-8 XML) it keeps each client that sent a
 * Register document and sends it each document it is given, and answers the host's requests as
 * the alarm host would: OpSwitch with Err 00, the Pos it got and a Status that follows En;
 * SetSwitchInfo with Err 00.
 *
 * Run by hand: java standin.StandInServer [port, default 18034]; each line typed on standard
 * input is a document sent to the registered clients. It starts the Wi-Fi device stand-in too.
 */
public class StandInServer implements Closeable {
	private final ServerSocket m_serverSocket;
	private final List<DataOutputStream> m_listClient = new CopyOnWriteArrayList<DataOutputStream>();
	private final BlockingQueue<String> m_queueReceived = new LinkedBlockingQueue<String>();

	public StandInServer(int s32Port) throws IOException {
		m_serverSocket = new ServerSocket(s32Port);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "StandInServer");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return m_serverSocket.getLocalPort();
	}

	/** The next document a client sent, or null after the timeout. */
	public String takeReceived(long s64TimeoutMs) throws InterruptedException {
		return m_queueReceived.poll(s64TimeoutMs, TimeUnit.MILLISECONDS);
	}

	/** Sends the document to each registered client. */
	public void send(String strXml) {
		for (DataOutputStream out : m_listClient) {
			try {
				write(out, strXml);
			} catch (IOException e) {
				m_listClient.remove(out);
			}
		}
	}

	@Override
	public void close() throws IOException {
		m_serverSocket.close();
	}

	private void acceptLoop() {
		while (!m_serverSocket.isClosed()) {
			try {
				final Socket socket = m_serverSocket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "StandInClient").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				byte[] buf = new byte[in.readInt()];
				in.readFully(buf);
				String strXml = new String(buf, StandardCharsets.UTF_8);
				Element label = third(DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(buf)));
				String strLabel = label.getNodeName();
				if (strLabel.equals("Register")) {
					m_listClient.add(out);
				} else if (strLabel.equals("OpSwitch")) {
					String strEn = value(label, "En");
					write(out, "<Root><Host><OpSwitch><Err>STR,2|00</Err><Pos>" + value(label, "Pos")
							+ "</Pos><Status>BOL|" + strEn.substring(strEn.indexOf('|') + 1)
							+ "</Status></OpSwitch></Host></Root>");
				} else if (strLabel.equals("SetSwitchInfo")) {
					write(out, "<Root><Host><SetSwitchInfo><Err>STR,2|00</Err></SetSwitchInfo></Host></Root>");
				}
				m_queueReceived.add(strXml);
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	private static void write(DataOutputStream out, String strXml) throws IOException {
		byte[] data = strXml.getBytes(StandardCharsets.UTF_8);
		synchronized (out) {
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}
	}

	private static Element third(Document document) {
		Element second = (Element) document.getDocumentElement().getElementsByTagName("*").item(0);
		return (Element) second.getElementsByTagName("*").item(0);
	}

	private static String value(Element label, String strName) {
		Node node = label.getElementsByTagName(strName).item(0);
		return node == null ? "" : node.getTextContent();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 18034);
		new StandInDevice("18:fe:34:00:00:01");
		System.out.println("alarm server stand-in on port " + server.getPort() + ", Wi-Fi device stand-in on UDP "
				+ StandInDevice.DEVICE_PORT + "; type a document a line");
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String strLine;
		while ((strLine = reader.readLine()) != null) {
			if (!strLine.trim().isEmpty()) {
				server.send(strLine.trim());
			}
		}
		server.close();
	}
}
