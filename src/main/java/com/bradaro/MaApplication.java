/*
 * Receives push alarm broadcasts and turns them into notifications, alarm dialogs or camera
 * screens, and holds process-wide state: switches backed by shared preferences, the alarm sound
 * player, the vibrator and the lists of open activities. onCreate loads the switches, registers
 * one receiver and, in the main process only, prepares the wake lock, keyguard lock and media
 * player. The receiver passes push intents to processNewNotify. Status codes become a plain
 * notification and a device status update. Other codes become either a dialog or video activity
 * (app in front) or an alarm notification (app behind). The code runs both in the main process and
 * in one whose name contains ":remote"; isMainProcess tells them apart, and alarm-switch changes
 * are broadcast so the other process can update its copy. Most static helpers read m_context, so
 * onCreate must have run in that process first.
 */
package com.bradaro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.CrashHandler;
import com.activity.MaAlarmVideoActivity;
import com.activity.MaRestartAppActivity;
import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.ndk.manage.CtrlManage;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static apart from the dialog, timer, lock and receiver fields, so the static
 * state is shared by all code in one process but not across processes.
 */
public class MaApplication extends Application {
	public static final String TAG  							= "BradaRo";
	public static final String APP_NAME  						= "BradaRo";
	/**
	 * Action of the push broadcast carrying ALARM_CID, ALARM_ZONE, ALARM_ZONE_NAME and ALARM_TIME
	 * extras, handled by processNewNotify.
	 */
	public static final String ACTION_NAME  					= "BradaRo_BradaRoPushServer";
	/**
	 * Action broadcast by saveAlarmSwitch so the other process can copy the new alarm switch; the
	 * extra SETTING_WHAT names the setting.
	 */
	public static final String ACTION_SETTING_PARAM  			= "BradaRo_SettingParam";
	/**
	 * Permission a sender must hold before registerBoradcastReceiver's receiver accepts its
	 * broadcast.
	 */
	public static final String PERMISSION_PUSH  				= "com.bradaro.permission.PUSH";
	
	// preference
	public final   String ACTION_SCREEN      		= "Screen";
	/**
	 * Keys inside the shared preferences file named by getPreferencesName.
	 */
	public static final String MA_ALARM_SWITCH      		= "MA_ALARM_SWITCH";
	public static final String MA_GESTURELOCK_SWITCH      	= "MA_GESTURELOCK_SWITCH";
	public static final String MA_ALARM_SOUND      			= "MA_ALARM_SOUND";
	public static final String MA_CMS_IP      				= "MA_CMS_IP";
	public static final String MA_VIDEO_GROUP      			= "MA_VIDEO_GROUP";
	public static final String GESTRUELOCK_PWD      		= "GESTRUELOCK_PWD";
	
	
	/**
	 * When true, onCreate installs CrashHandler.
	 */
	public static boolean	m_bIsReleaseVersion				= false;
	public static boolean	m_bIsSettingPage				= false;
	public static boolean 	m_bIsSetPara    				= false; 
	
	/**
	 * Loaded in onCreate with a default of true. It decides whether status notifications and alarm
	 * popups are shown. In the remote process processSetParam updates it.
	 */
	private static boolean 	m_bIsAlarm;
	private static boolean 	m_bIsGestureLock				= true;
	private static boolean 	m_bIsVideoGroup					= false;  	// video group, videoview style.
	/**
	 * Chooses between popupAlarmNormal (true) and notifyAlarmMessage (false). The receiver clears
	 * it when the screen turns off while video is running.
	 */
	private static boolean	m_bIsAppOnForeground			= true;
	/**
	 * Selects which of the two addresses getServIp returns.
	 */
	private static boolean	m_bIsForeignVersion				= true;
	private static boolean	m_bIsHadWeixinFunc				= false;
	private static boolean	m_bIsHadUpdateFunc				= false;
	/**
	 * Set through setIsRunning; setting it false also stops the sound and finishes every listed
	 * activity.
	 */
	private static boolean	m_bIsMainAppRunning				= false;
	/**
	 * True while a new alarm is replacing a dialog that is still showing. The old dialog's dismiss
	 * listener then leaves the fresh sound and screen lock alone. The new dialog's show listener
	 * clears it again.
	 */
	private static boolean	m_bIsAgainAlarm					= false;
	
	/**
	 * Shared by every alarm. It is created in initAlarmSettings, reused through reset(), and
	 * swapped for a beep player when no sound path is set or the file cannot be read.
	 */
	private static MediaPlayer 	m_mediaPlay;
	private static Vibrator 	m_vibrator;
	
	private static Context m_context;
	
	private static String	m_strDefaultServIp				= "203.0.113.10";
	private static String	m_strForeignServIp				= "203.0.113.20";
	/**
	 * Used only when the preferences hold no stored gesture password.
	 */
	private static String	m_strGesturelockPwd				= "1475369";
	
	/**
	 * Alarm ringtone path read by getAlarmSoundPath; null or empty makes playAlarmVoice use the
	 * built-in beep.
	 */
	private static String	m_strAlarmSoundSrc;
	
	/**
	 * Activities registered through addActivity or addKeepActivity; exitActivityList finishes
	 * them.
	 */
	private static List<Activity>  m_listActivity     		= new ArrayList<Activity>();
	/**
	 * Activities that exitActivityList(false) leaves open; each of them is also in m_listActivity.
	 */
	private static List<Activity>  m_listActivityKeep     	= new ArrayList<Activity>();
	private static Activity m_indexActivityContext    		= null;
	/**
	 * Always 0 or 1, because setDevType maps every other value to 0.
	 */
	private static int	m_s32DevType;
	
	/**
	 * At most one alarm dialog is kept; cancelDialogWin dismisses the previous one before a new
	 * one is built.
	 */
	private Dialog 	m_winDialog;
	/**
	 * Timer and task that stop the sound 100 seconds after playAlarmVoice starts it; both are
	 * cancelled when a newer alarm arrives.
	 */
	private Timer 	m_timer;
	private TimerTask m_task;
	private Button 	m_btnOk;
	/**
	 * Used only below Honeycomb MR2 to wake the screen and lift the keyguard for the alarm dialog;
	 * newer systems use window flags instead.
	 */
	private PowerManager.WakeLock 		m_wakelock;
	private KeyguardManager.KeyguardLock 	m_keyguardLock;
	/**
	 * Prevents disableKeyguard from being called twice; releaseScreenLock and
	 * initSystemScreenLockResources reset it.
	 */
	private static boolean 	m_bIsDisableLock = false;
	
	public void onCreate() {
		super.onCreate();
		LogUtil.setCustomTagPrefix(TAG);
		LogUtil.d("onCreate()");
		// Must be assigned first: isMainProcess and getAlarmSoundPath, both called below, read
		// m_context.
		m_context = getApplicationContext();
		
		// Defaults apply on first launch: alarm switch on, gesture lock off, video group off.
		SharedPreferences info = getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		m_bIsAlarm = info.getBoolean(MA_ALARM_SWITCH, true);
		m_bIsGestureLock = info.getBoolean(MA_GESTURELOCK_SWITCH, false);
		m_bIsVideoGroup = info.getBoolean(MA_VIDEO_GROUP, false);
		m_strGesturelockPwd = info.getString(GESTRUELOCK_PWD, m_strGesturelockPwd);
		
		// Registered in every process, so both the main and the remote process receive each push;
		// the receiver decides which one handles it.
		registerBoradcastReceiver();
		// The remote process skips this. It creates the player later in playAlarmVoice and the
		// wake lock later in popupAlarmNormal.
		if(isMainProcess()){
			initSystemScreenLockResources();
			initAlarmSettings();
		}
		
		m_s32DevType = 0;
		if(m_bIsReleaseVersion){ // install the crash handler in the release version.
			CrashHandler crashHandler = CrashHandler.getInstance();  
	        crashHandler.init(this);  
		}
	}
	
	public static void addActivity(Activity act){
		m_listActivity.add(act);
	}
	
	public static void removeActivity(Activity act){
		m_listActivity.remove(act);
	}
	
	/**
	 * @Description 获取 APP Context
	 * @return
	 */
	public static Context getContext(){
		return m_context;	
	}
	
	/**
	 * @Description 获取 本地存储参数文件名
	 * @return
	 */
	public static String getPreferencesName(){
		return "com.bradaro";
	}
	
	/**
	 * @Description 获取版本是否为 release 正式版
	 * @return
	 */
	public static boolean getIsReleaseVersion(){
		return m_bIsReleaseVersion;
	}
	
	/**
	 * @Description 获取 设备告警开关 
	 * @return
	 */
	public static boolean isAlarm(){
		return m_bIsAlarm;
	}
	
	/**
	 * @Description 获取 weixin预警推送功能开关
	 * @return
	 */
	public static boolean isHadWeixinFunc(){
		return m_bIsHadWeixinFunc;
	}
	
	/**
	 * @Description 获取 一键升级功能开关
	 * @return
	 */
	public static boolean isHadUpdateFunc(){
		return m_bIsHadUpdateFunc;
	}
	
	/**
	 * @Description 设置设备参数
	 * @param m_bIsSetPara
	 */
	public static void setIsSetPara(boolean m_bIsSetPara) {
		MaApplication.m_bIsSetPara = m_bIsSetPara;
	}

	/**
	 * @Description 判断是否设置了设备参数
	 * @return
	 */
	public static boolean isSetPara() {
		return m_bIsSetPara;
	}
	
	/**
	 * @Description 设置当前是否为设置界面
	 * @param m_bIsSettingPage
	 */
	public static void setIsSettingPage(boolean m_bIsSettingPage) {
		MaApplication.m_bIsSettingPage = m_bIsSettingPage;
	}

	/**
	 * @Description 判断当前是否为设置界面
	 * @return
	 */
	public static boolean isSettingPage() {
		return m_bIsSettingPage;
	}
	
	/**
	 * @Description 保存 本地预警开关
	 * @param context
	 * @param flag
	 */
    public static void saveAlarmSwitch(Context context, boolean flag) 
    { 
    	// The in-memory value changes first, so this process reacts at once. The broadcast below
    	// updates the other process, and processSetParam ignores it in the main process.
    	m_bIsAlarm = flag;
        SharedPreferences info = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = info.edit(); 
        editor.putBoolean(MA_ALARM_SWITCH, flag); 
        // commit() writes synchronously, so the value is on disk before the other process can
        // react to the broadcast.
        editor.commit();
        
        Intent intent = new Intent(ACTION_SETTING_PARAM); // 发送广播
		intent.putExtra("SETTING_WHAT", "SETTING_ISALARM");
		intent.putExtra("SETTING_ISALARM", m_bIsAlarm);
		context.sendBroadcast(intent);
    }
    
    /**
     * @Description 保存 手势控制开关
     * @param context
     * @param flag
     */
    public static void saveEnableGestureLock(Context context, boolean flag) 
    { 
    	// No broadcast is sent, so the other process keeps its old value until it restarts and
    	// onCreate reads the preference again.
    	m_bIsGestureLock = flag;
        SharedPreferences info = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = info.edit(); 
        editor.putBoolean(MA_GESTURELOCK_SWITCH, flag); 
        editor.commit(); 
    }
    
    /**
     * @Description 判断 手势控制开关是否打开
     * @return
     */
    public static boolean isEnableGestureLock() 
    { 
    	return m_bIsGestureLock;
    }
    
    /**
     * @Description 保存 告警铃声的播放路径
     * @param context
     * @param flag
     */
    public static void saveAlarmSoundPath(Context context, String flag) 
    { 
        SharedPreferences info = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = info.edit(); 
        editor.putString(MA_ALARM_SOUND, flag);
        editor.commit(); 
        
        // playAlarmVoice reads this field, so the next alarm uses the new path without another
        // preference read.
        m_strAlarmSoundSrc = flag;
    }
    
    /**
     * @Description 接收来自其它进程发送来的告警开关广播消息
     * @param intent
     */
    private void processSetParam(Intent intent){
    	// Only the remote process applies the change, because saveAlarmSwitch already updated the
    	// main process in memory. A missing SETTING_ISALARM extra reads as false.
    	String strbundleWhat = intent.getStringExtra("SETTING_WHAT");
    	if ((strbundleWhat != null)) {
			if(!isMainProcess()){
				if(strbundleWhat.equals("SETTING_ISALARM")){
					m_bIsAlarm = intent.getBooleanExtra("SETTING_ISALARM", false);
				}
			}
		}
    }
    
    /**
	 * @Description 注册系统广播接收,当有Action发生时,则调用 BroadcastReceiver;
	 * 注销广播 unregisterReceiver(mReceiver);
	 */
	public void registerBoradcastReceiver(){
		// The filter holds the push action, the two screen actions and the settings action, all
		// guarded by PERMISSION_PUSH.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		
		myIntentFilter.addAction("android.intent.action.SCREEN_OFF");
		myIntentFilter.addAction("android.intent.action.SCREEN_ON");
		
		myIntentFilter.addAction(ACTION_SETTING_PARAM);
		
		registerReceiver(m_broadcastReceiver, myIntentFilter, PERMISSION_PUSH, null);
	}
	
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	// The main process always handles a push. The remote process handles it only when no
        	// process named exactly after the package exists, so one alarm is not shown twice.
        	if (action.equals(ACTION_NAME)) {
        		if(isMainProcess()){ // is MAIN process
        			processNewNotify(intent);
        		}else{ // is Remote process
        			if (!checkMainAppIsRunning()) { // 主进程APP未启动
        				processNewNotify(intent);
        			}
        		}
        	}else if (action.equals(ACTION_SCREEN)) {
				IntentFilter filter = new IntentFilter();
				registerReceiver(m_broadcastReceiver, filter);
			}else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				LogUtil.d("Screen on");
			}else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				LogUtil.d("Screen off");
				
				// Locks the keyguard again if an alarm disabled it, so a screen turned off after
				// an alarm comes back locked.
				if (m_keyguardLock != null) {
					m_keyguardLock.reenableKeyguard();
				}
				
				// 在前台且正在运行时才停止视频播放
				if (getIsAppForeground() && CtrlManage.getSingleton().getManage() != 0
						&& CtrlManage.getSingleton().isRunning()) {
					CtrlManage.getSingleton().stopRun();
					setIsAppOnForeground(false);
				}
			}else if (action.equals(ACTION_SETTING_PARAM)) {
				processSetParam(intent);
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("Alarm coming");
			switch(msg.what){
			case 41222:
				StructDocument stDocument = (StructDocument)msg.obj;
				if(stDocument == null){
					break;
				}
				if(stDocument.getLabel() == null){
					
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler go on to its own handleMessage after this callback.
			return false;
		}
	});
	
	public void onTerminate() { 
		LogUtil.d("onTerminate()");
		super.onTerminate(); 
    }
	
	
	/**
	 * @Description 初始化告警铃声播放器并读取铃声路径
	 */
	private void initAlarmSettings() {
		// One player per process; playAlarmVoice calls this again when the remote process still
		// has none.
		m_mediaPlay = new MediaPlayer();
		getAlarmSoundPath();
	}
	
	/**
	 * Reads the preference again on every call and overwrites the cached path; m_context must
	 * already be set.
	 */
	public static String getAlarmSoundPath(){
		SharedPreferences info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		m_strAlarmSoundSrc = info.getString(MA_ALARM_SOUND, "");
		return m_strAlarmSoundSrc;
	}
	
	/***********************  Local Alarm   ************************/
	
	
	/**
	 * @Description 处理新的告警消息.
	 * @param intent
	 */
	private void processNewNotify(Intent intent){
		String strAlarmCid = intent.getStringExtra("ALARM_CID");
		String strAlarmZone = intent.getStringExtra("ALARM_ZONE");
		String strZoneName = intent.getStringExtra("ALARM_ZONE_NAME");
		String strAlarmTime = intent.getStringExtra("ALARM_TIME");
		// Only exactly four-character CIDs go on; null, shorter or longer codes are dropped
		// without any output.
		if (strAlarmCid == null || strAlarmCid.length() != 4) {
			return;
		}
		
		strAlarmTime = StringUtil.formatDateTime(strAlarmTime);
		// Stays -1 when the zone extra is missing or not numeric, so the text then shows zone
		// "-1"; for example ALARM_ZONE "abc" gives alarm_zone + "-1".
		int s32Zone = -1;
		try{
			s32Zone = Integer.parseInt(strAlarmZone);
		}catch(NumberFormatException e){
			
		}
		// These three codes are handled as status changes (stay, disarm, arm). They produce a
		// plain notification and a device status update, never an alarm dialog.
		if(strAlarmCid.equals("3441") || strAlarmCid.equals("1401") || strAlarmCid.equals("3401")){
			String strTips = null;
			String strTitle = null;
			String strContent = null;
			int s32Status;
			String strZoneStr;
			// With zone name "Door" and zone 3 the text is alarm_zone + "Door(3)"; without a name
			// it is alarm_zone + "3".
			if(strZoneName != null && !strZoneName.equals("")){
				strZoneStr = getString(R.string.alarm_zone) + strZoneName + "(" + String.valueOf(s32Zone) + ")";
			}else{
				strZoneStr = getString(R.string.alarm_zone) + String.valueOf(s32Zone);
			}
			// stay状态,不属于告警范围
			if(strAlarmCid.equals("3441")){
				strTips = getString(R.string.alarm_3441);
				strTitle = getString(R.string.alarm_3441);
				strContent = strAlarmTime + " " + strZoneStr + " " + getString(R.string.all_system_stay);
				// Status value passed to setDevStatus: 0x02 for stay, 0x01 for disarm (1401) and
				// 0x00 for arm (3401).
				s32Status = 0x02;
			}else if(strAlarmCid.equals("1401")){
				strTips = getString(R.string.alarm_1401);
				strTitle = getString(R.string.alarm_1401);
				strContent = strAlarmTime + " " + strZoneStr + " " + getString(R.string.all_system_disarm);
				s32Status = 0x01;
			}else{// strAlarmCid.equals("3401")
				strTips = getString(R.string.alarm_3401);
				strTitle = getString(R.string.alarm_3401);
				strContent = strAlarmTime + " " + strZoneStr + " " + getString(R.string.all_system_arm);
				s32Status = 0x00;
			}
			// The alarm switch only mutes the notification; the device status below is updated
			// either way.
			if(m_bIsAlarm) {
				notifyMessage(strTips, strTitle, strContent);
			}
			
			// Only the main process with a non-zero native manage handle pushes the new status.
			if (CtrlManage.getSingleton().getManage() != 0 && isMainProcess()) {
				CtrlManage.getSingleton().setDevStatus(s32Status);
			}
			
		}else if (m_bIsAlarm && strAlarmCid != null && strAlarmCid.length() == 4) { // 告警开关已打开
			if(getIsAppForeground()){  // app 在前台
				popupAlarmNormal(s32Zone, strZoneName, strAlarmCid, strAlarmTime);
			}else{  // app 在后台
				notifyAlarmMessage(s32Zone, strZoneName, strAlarmCid, strAlarmTime);
			}
		}
	}
	
	/**
	 * @Description 普通通知栏消息提醒
	 * @param strTips
	 * @param strTitle
	 * @param strTextContext
	 */
	public void notifyMessage(String strTips, String strTitle, String strTextContext) {
		LogUtil.d("notifyMessage()");
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher)
		.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
		.setContentTitle(strTitle)
		.setContentText(strTextContext)
		.setTicker(strTips)
		.setOngoing(true)
		.setDefaults(Notification.DEFAULT_ALL)
		.setWhen(System.currentTimeMillis())
		.setPriority(NotificationCompat.PRIORITY_LOW)
		.setAutoCancel(true);

		// MaRestartAppActivity receives TARGET_ACTIVITY, and NEED_RESTART is "TRUE" when the
		// notification comes from the remote process.
		Intent intent = new Intent(this, MaRestartAppActivity.class);

		intent.putExtra("TARGET_ACTIVITY", "MAIN_ACTIVITY");
		if(isMainProcess()){
			intent.putExtra("NEED_RESTART", "FALSE");
		}else{
			intent.putExtra("NEED_RESTART", "TRUE");
		}
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so only the latest target is kept.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pendingIntent);
		Notification notify = builder.build();
		
		// Fixed notification ID, a newer notification replaces the previous one
		notificationManager.notify(0xff10, notify);
	}
	
	/**
	 * @Description 通知栏告警推送
	 * @param s32Zone
	 * @param strZoneName
	 * @param strAlarmCid
	 * @param strAlarmTime
	 */
	private void notifyAlarmMessage(int s32Zone, String strZoneName, String strAlarmCid, String strAlarmTime) {
		LogUtil.d("notifyAlarmMessage()");
		String strZone;
		if(strZoneName != null && !strZoneName.equals("")){
			strZone = getString(R.string.alarm_zone) + strZoneName + "(" + String.valueOf(s32Zone) + ")";
		}else{
			strZone = getString(R.string.alarm_zone) + String.valueOf(s32Zone);
		}
		
		// Any exception from the lookup falls back to R.string.alarm_wrong, so getString below
		// always gets a resource id.
		int s32AlarmInformation = 0;
		try{
			s32AlarmInformation = AlarmDefined.ALARM.get(strAlarmCid);
		}catch(Exception e){
			e.printStackTrace();
			s32AlarmInformation = R.string.alarm_wrong;
			LogUtil.d("No this type strAlarmNum = " + strAlarmCid);
		}
		
		final String strNotifyTitle = getString(R.string.alarm_status) + getString(s32AlarmInformation);
		
		final String strNotifyContext = getString(s32AlarmInformation) + " " + strZone;
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher)
		.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
		.setContentTitle(strNotifyTitle)
		.setContentText(strNotifyContext)
		.setTicker(strNotifyTitle)
		.setOngoing(true) // cannot be removed by swiping left/right
		.setDefaults(~Notification.DEFAULT_SOUND) // all defaults except the default sound
		.setWhen(System.currentTimeMillis())
		.setPriority(NotificationCompat.PRIORITY_LOW)
		.setAutoCancel(true);

		Intent intent = new Intent();
		
		// Codes listed in isAlarmCid get the bundled beep and open the video screen for their
		// zone; all other codes open the main screen with the default sound.
		if(isAlarmCid(strAlarmCid)){
			LogUtil.d("isAlarmCid");
			builder.setSound(Uri.parse("android.resource://"+ getPackageName() +"/" + R.raw.beep));
			if(isMainProcess()){
				intent.putExtra("NEED_RESTART", "FALSE");
			}else{
				intent.putExtra("NEED_RESTART", "TRUE");
			}
			intent.setClass(m_context, MaRestartAppActivity.class);
			intent.putExtra("TARGET_ACTIVITY", "VIDEO_ACTIVITY");
			intent.putExtra("ZONE", s32Zone);
			
		}else{
			LogUtil.d("not isAlarmCid");
			if(isMainProcess()){
				intent.putExtra("NEED_RESTART", "FALSE");
			}else{
				intent.putExtra("NEED_RESTART", "TRUE");
			}
			intent.setClass(m_context, MaRestartAppActivity.class);
			intent.putExtra("TARGET_ACTIVITY", "MAIN_ACTIVITY");
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notify = builder.build();
		
		// Same id as notifyMessage, so status and alarm notifications replace each other and only
		// the newest is shown.
		notificationManager.notify(0xff10, notify);
	}
	
	/**
	 * @Description 普通告警显示
	 * @param s32Zone
	 * @param strZoneName
	 * @param strAlarmCid
	 * @param strAlarmTime
	 * @return
	 */
	private int popupAlarmNormal(int s32Zone, String strZoneName, String strAlarmCid, String strAlarmTime){
		// The sound starts before the display path is chosen, so it rings for both the video
		// activity and the dialog.
		playAlarmVoice(); // 告警铃声
		
		MaDataBase ipcData = new MaDataBase(this);
		String strZone = "" + s32Zone;
		LogUtil.d("strZone = " + strZone);
		// The zone number as text looks up a camera DID; when one is bound to the zone, its video
		// opens instead of the dialog.
		String strDid = ipcData.fetchIpcDidWithZone(strZone);
		
		if(strDid != null){
			Intent i = new Intent();
			i.setClass(m_context, MaAlarmVideoActivity.class);
			i.putExtra("DID", strDid);
			i.putExtra("FROM_ACTIVITY", "ALARM");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}else{
	        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(R.layout.dialog_alarm_info_normal, null);
	        m_btnOk = (Button)view.findViewById(R.id.done_button);
	        ListView m_listviewInfo = (ListView)view.findViewById(R.id.lv_list);
	        // Three rows: zone text, alarm time and the alarm status looked up from the CID.
	        ArrayList<String> m_arrayInfos = new ArrayList<String>();

			String strZoneStr;
			if(strZoneName != null && !strZoneName.equals("")){
				strZoneStr = getString(R.string.alarm_zone) + strZoneName + "(" + String.valueOf(s32Zone) + ")";
			}else{
				strZoneStr = getString(R.string.alarm_zone) + String.valueOf(s32Zone);
			}
			m_arrayInfos.add(strZoneStr);
			m_arrayInfos.add(getString(R.string.alarm_time) + strAlarmTime);
			int s32AlarmInformation = 0;
			try{
				s32AlarmInformation = AlarmDefined.ALARM.get(strAlarmCid);
			}catch(Exception e){
				e.printStackTrace();
				s32AlarmInformation = R.string.alarm_wrong;
				LogUtil.d("No this type strAlarmNum = " + strAlarmCid);
			}
			m_arrayInfos.add(getString(R.string.alarm_status) + getString(s32AlarmInformation));

			ArrayAdapter<String> devAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_arrayInfos) {
		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		            // Each row's text is forced to black to fit the DialogBase style.
		            TextView tv = (TextView)super.getView(position, convertView, parent);
		            tv.setTextColor(Color.BLACK);
		            return tv;
		        }
		    };
		    m_listviewInfo.setAdapter(devAdapter);
		    
	        // Must run before the new dialog is created: it dismisses the old dialog and sets
	        // m_bIsAgainAlarm, so the old dismiss listener does not stop the sound just started.
	        cancelDialogWin();
	        m_winDialog = new Dialog(this, R.style.DialogBase);
	        m_winDialog.setContentView(view);
	        m_btnOk.setOnClickListener(new View.OnClickListener() {
	           
	            @Override
	            public void onClick(View v) {
	            	m_winDialog.dismiss();
	            	// Below Honeycomb MR2 the OK button releases the wake lock itself; the dismiss
	            	// listener also stops the sound and releases the screen lock.
	            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 && m_wakelock != null && m_wakelock.isHeld()) {
	        			m_wakelock.release();
	        		}
	        		stopPlaySound();
	            }
	        });
	        m_winDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					m_bIsAgainAlarm = false;
				}
			});
	        m_winDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Skipped when a newer alarm caused the dismissal, so its sound and lock stay
					// active.
					if(!m_bIsAgainAlarm){
						stopPlaySound();
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
							releaseScreenLock();
						}
					}
				}
			});
	        // From Honeycomb MR2 on, window flags wake the screen and show the dialog over the
	        // lock screen; older systems use the wake lock and keyguard lock below.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        		m_winDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	        				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	        				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	        				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	        }else{
	        	// The remote process did not create these in onCreate, so they are created on
	        	// first use here.
	        	if (m_wakelock == null) {
	        		initSystemScreenLockResources();
	        	}
	        	if (!m_wakelock.isHeld()) {
	    			m_wakelock.acquire();
	    		}
	    		if (!m_bIsDisableLock) {
	    			m_keyguardLock.disableKeyguard();
	    			m_bIsDisableLock = true;
	    		}
	        }
	        // A system alert window type lets the dialog appear from the application context,
	        // without an activity window.
	        m_winDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        m_winDialog.show();
		}
		return 0;
	}
	
	/**
	 * @Description 播放告警铃声和开启振动
	 */
	private void playAlarmVoice(){
		// Stops the previous sound unless a newer alarm is replacing a showing dialog.
		if (!m_bIsAgainAlarm) {
			stopPlaySound();
		}
		// Cancels the previous 100-second stop so it cannot cut the new alarm short.
		if (m_timer != null) {
			m_timer.cancel();
		}
		if (m_task != null) {
			m_task.cancel();
		}
        m_vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (m_mediaPlay == null) { // the remote process has not created it
        	initAlarmSettings();
        }
        try{
        	// reset() returns the reused player to its idle state so a new data source can be set.
        	m_mediaPlay.reset();
        	if(m_strAlarmSoundSrc != null && !m_strAlarmSoundSrc.equals("")){
        		m_mediaPlay.setDataSource(m_strAlarmSoundSrc);
        	}else{
        		// An empty path releases the player and replaces it with one built from the
        		// bundled beep.
        		m_mediaPlay.release();
        		m_mediaPlay = MediaPlayer.create(this, R.raw.beep);
    		}
			m_mediaPlay.prepare();
        }catch(IOException e){
			LogUtil.d("IOException:");
			m_mediaPlay.release(); // the sound file is gone or unreadable: play the beep
			m_mediaPlay = MediaPlayer.create(this, R.raw.beep);
		}catch(Exception e){
			LogUtil.d("Exception:");
		}
		// Looping keeps the sound going until stopPlaySound or the timer stops it.
		m_mediaPlay.setLooping(true);
		m_mediaPlay.start();
		// Pattern in milliseconds: wait 100, vibrate 10, wait 100, vibrate 1000; repeat index 1
		// loops from the 10 ms pulse until cancel().
		m_vibrator.vibrate(new long[]{100, 10, 100, 1000}, 1);

		// stop the alarm sound after 100 seconds
		m_timer = new Timer();
		m_task = new TimerTask() {
			@Override
			public void run() {
				stopPlaySound();
			}
		};
		// 100 * 1000 = 100000 ms, so an unanswered alarm stops after 100 seconds.
		m_timer.schedule(m_task, 100 * 1000);
    }
    
	/**
	 * @Description 关闭告警铃声播放和停止振动
	 */
    public static void stopPlaySound() {
        // The player is stopped but not released, so the next alarm can reuse it through reset();
        // exceptions from a player in a bad state are ignored.
        if (m_mediaPlay != null) {
            try{
                if(m_mediaPlay.isPlaying()){
                	m_mediaPlay.stop();
                }
            } catch(Exception e){
            }
        }
        if (m_vibrator != null) {
            m_vibrator.cancel();
        }
    }
    
    /**
     * @Description 释放告警屏幕锁
     */
    public void releaseScreenLock(){
    	// Undoes both screen measures from popupAlarmNormal and clears the flag, so the next alarm
    	// disables the keyguard again.
    	if (m_keyguardLock != null) {
			m_keyguardLock.reenableKeyguard();
		}
		if (m_wakelock != null && m_wakelock.isHeld()) {
			m_wakelock.release();
		}
		m_bIsDisableLock = false;
    }
    
	/**
	 * @Description 关闭告警显示对话框
	 */
    private void cancelDialogWin(){
        // m_bIsAgainAlarm is true only when a dialog was actually showing and has been replaced.
        if (m_winDialog != null && m_winDialog.isShowing()) {
        	m_winDialog.dismiss();
        	m_bIsAgainAlarm = true;
        }else{
        	m_bIsAgainAlarm = false;
        }
    }
    
    /**
     * @Description 初始化与系统屏幕锁相关资源
     */
    public void initSystemScreenLockResources() {
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A dim wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as it is
        // acquired.
        m_wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | 
        		PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        m_keyguardLock = km.newKeyguardLock("unLock");
        m_bIsDisableLock = false;
    }
    
    
    /**
     * @Description 获取当前进程名
     * @param context
     * @return
     */
    public static String getCurProcessName(Context context) {  
        // Finds this process's name by matching its pid; returns null when no entry matches.
        int pid = android.os.Process.myPid();  
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {  
            if (appProcess.pid == pid) {  
                return appProcess.processName;  
            }  
        }  
        return null;  
    }  
    
	public static boolean getIsAppForeground() {
		return m_bIsAppOnForeground;
	}

	public static void setIsAppOnForeground(boolean m_bIsAppOnForeground) {
		MaApplication.m_bIsAppOnForeground = m_bIsAppOnForeground;
	}
	
	/**
	 * @Description 检测应用是否在前台
	 * @return
	 */
	public static boolean isAppOnForeground()
	{
		// A live query, unlike the stored flag from getIsAppForeground: true only when a process
		// named exactly after the package has foreground importance.
		ActivityManager activityManager = (ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = m_context.getPackageName();

		List <ActivityManager.RunningAppProcessInfo> appProcesses = 
				activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			// The name of the process that this object is associated with.
			if(appProcess.processName.equals(packageName) && appProcess.importance
					== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * @Description 屏幕锁
	 * @return
	 */
	public static boolean isScreenLocked() {
		KeyguardManager mKeyguardManager = (KeyguardManager)m_context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, that is, while the lock screen is up.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
	
	public static boolean isForeignVersion() {
		return m_bIsForeignVersion;
	}
	
	public static String getServIp(){
		return m_bIsForeignVersion ? m_strForeignServIp : m_strDefaultServIp;
	}
	
	/**
     * @Description 保存 手势密码
     * @param context
     * @param flag
     */
    public static void saveEnableGesturePwd(Context context, String flag) 
    { 
    	// Updates memory and preferences together; nothing is broadcast to the other process.
    	m_strGesturelockPwd = flag;
        SharedPreferences info = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = info.edit(); 
        editor.putString(GESTRUELOCK_PWD, m_strGesturelockPwd); 
        editor.commit();
    }
    
    /**
     * @Description 获取手势密码.
     * @return
     */
    public static String getGestureLockPwd() 
    { 
    	// The field is null only if a null was saved; the preference is then read again with an
    	// empty default.
    	if(m_strGesturelockPwd == null){
    		SharedPreferences info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    		m_strGesturelockPwd = info.getString(GESTRUELOCK_PWD, "");
    		return m_strGesturelockPwd;
    	}else{
    		return m_strGesturelockPwd;
    	}
    	
    }
    
	/**
	 * @Description 获取 当前连接的设备类型
	 * @return
	 */
	public static int getDevType(){
		return m_s32DevType;
	}
	
	/**
     * @Description 保存 当前连接的设备类型, 只接受 0x01, 其它值一律为 0x00.
     * @param s32DevType
     */
    public static void setDevType(int s32DevType) {
		// Only 1 is accepted; for example 2 or -1 both store 0.
		if(s32DevType > 0 && s32DevType < 2){
			m_s32DevType = s32DevType;
		}else{ 
			m_s32DevType = 0;
		}
    }
    
    /**
     * @Description 退出列表
     * @param isRemoveAll
     */
    public static void exitActivityList(boolean isRemoveAll){
    	LogUtil.d("exitActivityList()");
    	if(isRemoveAll){ // 是否退出所有
    		//只要list中有相应的实例，便循环结束它们
			int i = 0;
			// i never changes, so this always finishes and removes the first entry until the list
			// is empty.
			while ( m_listActivity.size() > 0) {
				m_listActivity.get(i).finish();
				m_listActivity.remove(i);
			}
			return;
    	}
    	// 只退出不在保留列表中的 Activity
    	for (int i = 0; i < m_listActivity.size(); i++) {
    		boolean flag = true;
    		for(int j = 0; j < m_listActivityKeep.size(); j++){
    			if(m_listActivity.get(i) != null && m_listActivityKeep.get(j) != null){
    				if(m_listActivityKeep.get(j).toString() != null && m_listActivity.get(i).toString() != null){
    	    			if(m_listActivityKeep.get(j).toString().equals(m_listActivity.get(i).toString())){
    	    				flag = false;
    	    			}
    	    		}
    			}
    			
    		}
    		if(flag){
    			m_listActivity.get(i).finish();
    			m_listActivity.remove(i);
    			// Steps back after a removal, because the next entry has moved into index i.
    			i--;
    		}
    	}
    }
    
    /**
     * @Description 添加不需要退出的Activity到List中
     * @param activity
     */
    public static void addKeepActivity(Activity activity){
    	if(m_listActivityKeep != null){
    		m_listActivityKeep.add(activity);
    	}
    	// Keep activities also go into the main list, so exitActivityList(true) still finishes
    	// them.
    	m_listActivity.add(activity);
    }
    
    /**
     * @Description 移除所有不需要退出的Activity
     */
    public static void removeAllKeepActivity(){
    	// Keep activities are finished and the keep list is cleared, but their entries stay in
    	// m_listActivity.
    	if(m_listActivityKeep != null){
    		for(int i = 0; i < m_listActivityKeep.size(); i++){
    			if(m_listActivityKeep.get(i) != null){
    				m_listActivityKeep.get(i).finish();
    			}
    		}
    		m_listActivityKeep.clear();
    	}else{
    		return;
    	}
    }
    
    /**
	 * Set index Activity instance, finishing the previous one when cleared
	 * @param _inst
	 */
	public static void setIndexActivityContext(Activity _inst)
	{
		// Passing null finishes the stored activity; passing a new instance replaces it without
		// finishing the old one.
		if (m_indexActivityContext != null && _inst == null)
		{
			m_indexActivityContext.finish();
		}
		m_indexActivityContext = _inst;
	}
	
	/**
	 * Check whether the index Activity instance is set
	 * @return
	 */
	public static boolean isIndexActivityCreated()
	{
		return m_indexActivityContext != null;
	}
	
	/**
	 * get CMS IP from preference 
	 * @return
	 */
	public static String getCmsIp()
	{
		SharedPreferences info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// When no CMS address is stored, the server address from getServIp is returned.
		return info.getString(MA_CMS_IP, getServIp()); // default to the server IP
	}
	
	public static String getApkDataFilePath(){
		return m_context.getFilesDir().toString();
	}
	
	/**
	 * Get root directory
	 * @return
	 */
	public static String getRootPath()
	{
		String strRootPath = "";
		// With external storage mounted the root is an APP_NAME folder on it; otherwise the app's
		// internal files directory is used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_NAME;
		}else{
			// use apk installed disk.
			Log.d(TAG, "No sd card !");
			strRootPath = getApkDataFilePath();
		}
		File mDir = new File(strRootPath);
		if (!mDir.exists()) {
			// The result of mkdirs is not checked, so the path is returned even if the folder
			// could not be created.
			mDir.mkdirs();
		}
		return strRootPath;
	}
	
	/**
	 * Get app logs
	 * @return
	 */
	public static String getLogsPath()
	{
		// Each sub-path helper builds on getRootPath and creates its folder on first use.
		String strPicPath = getRootPath() + "/Logs";
		File mDir = new File(strPicPath);
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
		return strPicPath;
	}
	
	/**
	 * Get local video
	 * @return
	 */
	public static String getLocalVideoPath()
	{
		String strPicPath = getRootPath() + "/Local";
		File mDir = new File(strPicPath);
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
		return strPicPath;
	}
	
	public static String getPicPath()
	{
		String strPicPath = getRootPath() + "/Picture";
		File mDir = new File(strPicPath);
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
		return strPicPath;
	}
	
	public static void setIsRunning(boolean m_bIsRunning) {
		MaApplication.m_bIsMainAppRunning = m_bIsRunning;
		// Marking the app as not running also stops any ringing alarm and finishes every listed
		// activity.
		if(!MaApplication.m_bIsMainAppRunning){
			stopPlaySound();
			exitActivityList(true);
		}
	}

	public static boolean getIsRunning() {
		return m_bIsMainAppRunning;
	}
	
	/**
	 * 判断当前进程是否为主进程(进程名不含 ":remote")
	 */
	public static boolean isMainProcess()
	{
		String pkgName = m_context.getPackageName();
		// For "<package>:remote" this returns false and for "<package>" it returns true; an
		// unknown process name also returns false.
		return (getCurProcessName(m_context) != null) && (getCurProcessName(m_context).indexOf(pkgName + ":remote") == -1);
	}
	
	/**
	 * 检测主进程是否在运行
	 */
	public static boolean checkMainAppIsRunning()
	{
		boolean bRun = false;
		String pkgName = m_context.getPackageName();
		ActivityManager mActivityManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : list) {
			// Matches only the exact package name, so the ":remote" process never counts as the
			// main app.
			if (appProcess.processName != null && pkgName != null && pkgName.equals(appProcess.processName))
			{
				bRun = true;
				break;
			}
		}
		return bRun;
	}
	
	private boolean isAlarmCid(String strAlarmCid){
		// Only these eight codes get the beep sound and open the video screen in
		// notifyAlarmMessage.
		if (strAlarmCid != null &&      //-----------------------------------------Alarm type
				(	   strAlarmCid.equals("1100") || strAlarmCid.equals("1101") 
					|| strAlarmCid.equals("1110") || strAlarmCid.equals("1120")
					|| strAlarmCid.equals("1131") || strAlarmCid.equals("1132") 
					|| strAlarmCid.equals("1133") || strAlarmCid.equals("1134"))) {
			return true;
		} else {
			return false;
		}
	}
}
