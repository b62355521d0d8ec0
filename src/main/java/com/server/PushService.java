/*
 * Keeps a native push connection open and turns incoming alarm XML into broadcasts and alarm-log
 * rows. On start, the service takes the server IP, port and ID from the intent or, failing that,
 * from shared preferences. It then opens a native handle, registers this object for callbacks,
 * sets the net info and registration data, and starts the connection. The native layer delivers
 * XML bytes to XPCallBack, which parses them and posts a message to m_handler; the handler
 * broadcasts the Cid, Zone, ZoneName and Time of Alarm documents under ACTION_NAME and stores
 * them.
 */
package com.server;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.database.MaDataBase;
import com.ndk.api.PushCore;
import com.bradaro.MaApplication;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.tech.xml.XmlServer;
import com.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PushService extends Service {

	/** 消息推送的Action */
	public static final String ACTION_NAME = "BradaRo_BradaRoPushServer";
	
	/** NDK库调用的handle */
	private long m_s64AlivePush = 0;
	
	/** 服务器IP */
	private String m_strServerIp = null;
	
	/** 服务器Port */
	private int m_s32ServerPort;
	
	/** ID号 */
	private String m_strId = null;

	/** 服务器网络信息 */
	private StructNetInfo m_stNetInfo;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() {
		m_s64AlivePush = 0;
	}
	
	/**
	 * With no open handle it connects; with one open it reconnects only when the intent carries an
	 * IP extra, and otherwise leaves the running connection untouched.
	 */
	public void onStart(Intent intent, int s32StartId) {
		
		// 记录主程序是否正在运行
		if (MaApplication.checkMainAppIsRunning()) {
			MaApplication.setIsRunning(true);
		} else {
			MaApplication.setIsRunning(false);
		}
		
		// 判断之前是否已经开启过连接
		if (m_s64AlivePush == 0) {
			startServerConnect(intent);
		} else {
			// 判断是否传入了新的服务器IP
			String strIp = intent.getStringExtra("IP");
			if (strIp != null) {
				// 停止之前连接
				PushCore.XPStopRun(m_s64AlivePush);
				PushCore.XPCloseHandle(m_s64AlivePush);
				m_s64AlivePush = 0;
				// 重新连接Server
				startServerConnect(intent);
			}
		}
	}
	
	/**
	 * Intent extras win over stored values. With no IP extra, or no intent, stored values are
	 * used, defaulting to the application's server IP, port 18034 and ID "hostId". An IP from the
	 * intent is saved for later starts that arrive without one.
	 */
	private void startServerConnect(Intent intent) {

		// 获取用户设置参数信息
		SharedPreferences info = getSharedPreferences(MaApplication.getPreferencesName(), MODE_PRIVATE);
		
		// 判断是否带有启动参数
		if (intent != null) {
			// 获取服务器IP并保存
			m_strServerIp = intent.getStringExtra("IP");
			// With an IP extra but no PORT extra, 18034 is used and also saved.
			m_s32ServerPort = intent.getIntExtra("PORT", 18034);
			m_strId = intent.getStringExtra("ID");
			if (m_strServerIp != null) {
				saveIpToLocal(info);
			} else {
				// 从本地读取服务器信息
				m_strServerIp = info.getString("MA_PUSH_IP", MaApplication.getServIp());
				m_s32ServerPort = info.getInt("MA_PUSH_PORT", 18034);
				m_strId = info.getString("MA_PUSH_ID", "hostId");
			}
		} else {
			// 从本地读取服务器信息
			m_strServerIp = info.getString("MA_PUSH_IP", MaApplication.getServIp());
			m_s32ServerPort = info.getInt("MA_PUSH_PORT", 18034);
			m_strId = info.getString("MA_PUSH_ID", "hostId");
		}
		
		// 判断Server IP是否为空
		if (m_strServerIp != null) {			
			/* Step1: Create NetInfo object */
			m_stNetInfo = new StructNetInfo();
			m_stNetInfo.setDomain(m_strServerIp);
			m_stNetInfo.setPort(m_s32ServerPort);

			// 打开句柄
	        m_s64AlivePush = PushCore.XPOpenHandle();
	        
	        // 设置回调函数
	        PushCore.XPSetCallBack(m_s64AlivePush, this);

			// If serialising the net info fails, only the stack trace is printed, and registration
			// and start still go ahead.
			try {
				/* Step3: set net info */
				ByteArrayOutputStream baos = m_stNetInfo.getByteArrayOutputStream();
				PushCore.XPSetNetInfo(m_s64AlivePush, baos.toByteArray(), baos.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
			/* Step4: register */
			byte[] data = XmlServer.pushRegister(m_strId);
			PushCore.XPSetMeiInfo(m_s64AlivePush, data, data.length);

			/* Step5: start run */
			PushCore.XPStartRun(m_s64AlivePush);
		} else {
			LogUtil.d("m_strIp == null");
		}

	}
	
	/**
	 * 保存获取到的服务器IP、端口信息
	 */
	private void saveIpToLocal(SharedPreferences info) {
		// 保存中心服务器的IP信息
		SharedPreferences.Editor editor = info.edit();
		editor.putString("MA_PUSH_IP", m_strServerIp);
		editor.putInt("MA_PUSH_PORT", m_s32ServerPort);
		editor.putString("MA_PUSH_ID", m_strId);
		editor.commit();
	}
	
	/**
	 * Built during field initialisation, so it uses the looper of the thread that creates the
	 * service. XPCallBack posts here, so the broadcast and database work run on that thread.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			StructDocument stDocument;
			String strCid = null;
			String strZone = null;
			String strZoneName = null;
			String strTime = null;
			String[] arrayPara;
			String[] arrayType;
			String strType;
			switch (msg.what) {
			// 4660 is the code XPCallBack sets for a parsed document; only documents labelled
			// "Alarm" are handled, and others are dropped.
			case 4660: {
				stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null && stDocument.getLabel().equals("Alarm")) {
					// 解析报警消息
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					if (mapLabel.containsKey("Cid")) {
						strCid = XmlDevice.getLabelResult(mapLabel.get("Cid"));
					}
					if (mapLabel.containsKey("Zone")) {
						strZone = XmlDevice.getLabelResult(mapLabel.get("Zone"));
					}
					if (mapLabel.containsKey("ZoneName")) {
						strZoneName = mapLabel.get("ZoneName");
						if (strZoneName != null && !strZoneName.equals("")) {
							// ZoneName carries a type prefix: "STR|Front door" splits into two
							// parts, the type is the text before the first comma of the first part
							// ("STR"), and the name stays "Front door". GBA and UTF names are
							// hex-decoded as GB2312 or UTF-8. Any other number of "|" parts, e.g.
							// "a|b|c", gives an empty name.
							arrayPara = strZoneName.split("\\|");
							if (arrayPara.length == 2) {
								arrayType = arrayPara[0].split(",");
								strType = arrayType[0];
								strZoneName = arrayPara[1];
								if (strType != null && strType.equals("STR")) {
									// 普通字符串，无需转换
								} else if (strType != null && strType.equals("GBA")) {
									strZoneName = StringUtil.HexStringToFormatCode(strZoneName, "GB2312");
								} else if (strType != null && strType.equals("UTF")) {
									strZoneName = StringUtil.HexStringToFormatCode(strZoneName, "UTF-8");
								}
							} else {
								strZoneName = "";
							}
						}
					}
					if (mapLabel.containsKey("Time")) {
						strTime = XmlDevice.getLabelResult(mapLabel.get("Time"));
					}
					
					// 发送报警广播
					Intent intent = new Intent(ACTION_NAME);
					intent.putExtra("ALARM_CID", strCid);
					intent.putExtra("ALARM_ZONE", strZone);
					intent.putExtra("ALARM_ZONE_NAME", strZoneName);
					intent.putExtra("ALARM_TIME", strTime);
					sendBroadcast(intent);
					
					// 存入数据库
					MaDataBase db = new MaDataBase(PushService.this);
					if (!db.isTableExist(MaDataBase.TABLE_ALARM_LOG)) {
						db.createTableAlarmLog();
					}
					// A log row needs both Cid and Time, while Zone and ZoneName may be null.
					if (strCid != null && strTime != null) {
						db.insertAlarmLogsData(strCid, strTime, strZone, strZoneName);
					}
				}
				
				break;
			}
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			
			// Returning false lets Handler.handleMessage run as well, which here adds nothing.
			return false;
		}
	});
	
	/**
	 * Each buffer is parsed as one whole XML document; on any parse or I/O error the trace is
	 * printed and no 4660 message is posted.
	 */
	public void XPCallBack(byte[] buf) {		
		LogUtil.d("XPCallBack data = " + buf.length);
		
        InputStream inStream = new ByteArrayInputStream(buf);
		
		/* Create message object */
		Message message;

		try {
			message = new Message();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			try {
				// Turns off external entity resolution; if the parser rejects these features, the
				// exception is ignored and parsing goes on with the parser's defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持这些特性
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inStream);
			
			// 从document中获取label
			String strLabel = XmlDevice.getHostThirdLabel(document);
			StructDocument stDocument = new StructDocument();
			stDocument.setLabel(strLabel);
			stDocument.setDocument(document);
			
			message.what = 4660;
			message.obj = stDocument;
			m_handler.sendMessage(message);
			
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
				
		// Posted after every callback, whether parsing succeeded or not; its what is 0, so the
		// handler's default branch logs "CMD = 0".
		m_handler.sendMessage(new Message());
		
		LogUtil.d("XPCallback finish");
	}
	
	/**
	 * Stops and closes the native handle, then System.exit ends the whole process, not just this
	 * service.
	 */
	public void onDestroy() {
		PushCore.XPStopRun(m_s64AlivePush);
		PushCore.XPCloseHandle(m_s64AlivePush);
		m_s64AlivePush = 0;
		super.onDestroy();
		
		System.exit(0); // 退出程序
	}
	
	private void showNotifiManager() {
	}
}
