/*
 * Handles the push-server broadcast named by ACTION_NAME, reading a four-character event code, a
 * zone number, a zone name and a time from the intent extras. Three specific codes are treated as
 * arm-state changes: they build a status notification and map to an arm_status value that is
 * passed to CtrlManage. Every other code opens MaAlarmPopupActivity and posts an alarm
 * notification whose title comes from AlarmDefined.ALARM. Work is split by process: only a process
 * whose name contains ":remote" shows notifications or the popup, and only a process without it
 * updates the device status.
 */
package com.activity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.database.AlarmDefined;
import com.ndk.manage.CtrlManage;
import com.bradaro.MaApplication;
import com.bradaro.R;
import com.util.StringUtil;

public class AlarmPushBroadCastReceiver extends BroadcastReceiver {
	public static final String Running="isrunning";
	private final String ACTION_NAME="BradaRo_BradaRoPushServer";
	/**
	 * Set on every onReceive before notifyMessage runs, because notifyMessage takes its context
	 * from this field rather than from a parameter.
	 */
	private Context m_context;
	private static boolean isMainProcessRunning = false;  
	  
	public AlarmPushBroadCastReceiver() {  
	}  
	  
	@Override  
	public void onReceive(Context context, Intent intent) {  
		String action = intent.getAction();
		m_context=context;
		
        SharedPreferences info=context.getSharedPreferences(MaApplication.getPreferencesName(),Context.MODE_PRIVATE);
        // The alarm switch defaults to on when it was never saved; it gates the notification and
        // the popup but not the device status update.
        boolean m_bIsAlarm = info.getBoolean("MA_ALARM_SWITCH",true);

		if(IsMainProcessRunning(context) && isMainProcessRunning) return;
				
	    if (action.equals(ACTION_NAME))    {  
			String m_cid = intent.getStringExtra("ALARM_CID");
			String m_zone = intent.getStringExtra("ALARM_ZONE");
			String m_zoneName = intent.getStringExtra("ALARM_ZONE_NAME");
			String m_time = intent.getStringExtra("ALARM_TIME");
			// Codes that are missing or not exactly four characters long are dropped here.
			if(m_cid==null || m_cid.length()!=4) return;
			
			m_time = StringUtil.formatDateTime(m_time);
			// Zone stays -1 when the extra is missing or not a number, because Integer.parseInt
			// throws NumberFormatException for null as well; the label then shows -1.
			int zone=-1;
			try{
				zone=Integer.parseInt(m_zone);
			}catch(NumberFormatException  numberException){
			}
			
			if(m_cid.equals("3441")||m_cid.equals("1401")||m_cid.equals("3401")){
				String m_string=null,m_ticker=null,content=null;
				String strLbl="";
				if(m_zoneName!=null && !m_zoneName.equals("")){
					// With zone name Hall and zone 3 this yields the alarm_zone text followed by
					// Hall(3); without a name it is the alarm_zone text followed by 3.
					strLbl=context.getString(R.string.alarm_zone)+m_zoneName+"("+String.valueOf(zone)+")";
				}else{
					strLbl=context.getString(R.string.alarm_zone)+String.valueOf(zone);
				}

				int arm_status = 1;
				if(m_cid.equals("3441")){
					m_string=context.getString(R.string.alarm_3441);
					m_ticker=context.getString(R.string.alarm_3441);
					content=m_time+" "+strLbl+" "+context.getString(R.string.all_system_stay);
					arm_status = 2;
				}else if(m_cid.equals("1401")){
					m_string=context.getString(R.string.alarm_1401);
					m_ticker=context.getString(R.string.alarm_1401);
					content=m_time+" "+strLbl+" "+context.getString(R.string.all_system_disarm);
					arm_status = 1;
				}else if(m_cid.equals("3401")){
					m_string=context.getString(R.string.alarm_3401);
					m_ticker=context.getString(R.string.alarm_3401);
					content=m_time+" "+strLbl+" "+context.getString(R.string.all_system_arm);
					arm_status = 0;
				}
				
				// The same broadcast can reach more than one app process, and the notification is
				// posted only from the one whose name contains :remote.
				if(m_bIsAlarm && MaApplication.getCurProcessName(context)!=null && -1!=MaApplication.getCurProcessName(context).indexOf(":remote")){
					notifyMessage(m_string,m_ticker,content);//发送普通通知
				}
				
				// The device status is pushed only in a non-remote process, and only once
				// CtrlManage reports a non-zero manage handle.
				long manage=CtrlManage.getSingleton().getManage();
				if( manage!=0 && MaApplication.getCurProcessName(context)!=null && -1==MaApplication.getCurProcessName(context).indexOf(":remote") ){
					CtrlManage.getSingleton().setDevStatus(arm_status);
				}
			}else{
				if(m_bIsAlarm && MaApplication.getCurProcessName(context)!=null && -1!=MaApplication.getCurProcessName(context).indexOf(":remote")){
					Intent intentTo = new Intent(context, MaAlarmPopupActivity.class);
					intentTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					if(m_cid!=null && m_cid.length()==4){
						context.startActivity(intentTo);

						int nAlarmInformation;
						try {
							// Any exception from the lookup falls back to the alarm_wrong string,
							// so a notification is still posted for an unknown code.
							nAlarmInformation =AlarmDefined.ALARM.get(m_cid);
						} catch (Exception e) {
							nAlarmInformation=R.string.alarm_wrong;
							e.printStackTrace();
							Log.d("TAG", "No this type strAlarmNum = "+m_cid);
						}
						// The arguments map to ticker, title and content: the time becomes the
						// ticker, the alarm text becomes the title, and the content reads
						// zone:name, for example 3:Hall.
						notifyMessage(m_time, m_context.getString(nAlarmInformation),String.valueOf(zone)+":"+m_zoneName);
					}
				}
			}
	    }  
	}  
	  
	/**
	 * Scans the running app processes for a name that exactly matches the given package string,
	 * and stops at the first match.
	 */
	public static boolean IsMainProcessRunning( Context context )
	{
		boolean bRet = false;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if(appProcess.processName.equals("com.SecurLab.bradaro.italy")){
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	
	public void notifyMessage(String strMessage,String strTitle,String strContent)
	{
		// Posts an ongoing, auto-cancelling notification with default sound, vibration and lights;
		// tapping it opens MaLoginActivity through an explicit component.
		NotificationManager manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder=new NotificationCompat.Builder(m_context);
		builder.setSmallIcon(R.drawable.ic_launcher)
		.setLargeIcon(BitmapFactory.decodeResource(m_context.getResources(), R.drawable.ic_launcher))
		.setContentTitle(strTitle)
		.setContentText(strContent)
		.setTicker(strMessage)
		//setOngoing将通知放置于"正在运行"的分组
		.setOngoing(true)
		.setDefaults(Notification.DEFAULT_ALL)
		.setWhen(System.currentTimeMillis()) //设置显示的时间
		//设置优先级别为[-2, -1] 则 通知不会弹出横幅; 优先级别为[0,2]时，则会弹出横幅
		.setPriority(NotificationCompat.PRIORITY_LOW)
		.setAutoCancel(true);
		//.setAutoCancel(true) 设置这个标志后值得注意的是，只有当直接点击通知后，该通知才会消失，如果不是通过点击通知而清除通知的话，通知是不会隐藏的。
		
		//点击通知后，启动指定Activity
		Intent intentnm = new Intent(Intent.ACTION_MAIN);
		intentnm.addCategory(Intent.CATEGORY_LAUNCHER);
		intentnm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ComponentName localComponentName = new ComponentName(
				"com.bradaro", "com.activity.MaLoginActivity");
		intentnm.setComponent(localComponentName);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
		// refreshes its extras each time.
		PendingIntent pendingIntent = PendingIntent.getActivity(m_context, 0, intentnm,
				PendingIntent.FLAG_UPDATE_CURRENT);  
		builder.setContentIntent(pendingIntent);
		
		android.app.Notification notification = builder.build();
		
		// A fixed id means each new notification replaces the previous one instead of stacking.
		manager.notify(65296, notification);//使该通知与id捆绑
		return;
	}
}
