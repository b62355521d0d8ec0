/*
 * Starts PushService when a broadcast arrives, provided the start-on-boot switch is on, the
 * service is not already running and a push port has been saved. The stored IP, port and ID are
 * passed to the service as intent extras.
 */
package com.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.server.PushService;
import com.bradaro.MaApplication;

/** 开机自启动 */
public class BootBroadcastReceiver extends BroadcastReceiver {
	static final String action_boot = "android.intent.action.BOOT_COMPLETED";
 
	@Override
	public void onReceive(Context context, Intent intent) {
        SharedPreferences info=context.getSharedPreferences(MaApplication.getPreferencesName(),Context.MODE_PRIVATE);
        boolean m_bstartPushServiceOnBoot = info.getBoolean("MA_SOB_SWITCH",true);
        if(! m_bstartPushServiceOnBoot){
			return;
        }
        
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so the class-name comparison can see
		// PushService wherever it sits in the list.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
		    if ("com.server.PushService".equals(service.service.getClassName())){
		        isServiceRunning = true;
		        System.out.println(service.service.getClassName());
		    }
		}
		// A stored port of -1, the default when none was saved, means no push server is
		// configured, so nothing is started.
		if (!isServiceRunning && info.getInt("MA_PUSH_PORT", -1)!=-1){
			Intent i = new Intent(MaApplication.getContext(),PushService.class);
			i.putExtra("IP", info.getString("MA_PUSH_IP", ""));
			i.putExtra("PORT", info.getInt("MA_PUSH_PORT", -1));
			i.putExtra("ID", info.getString("MA_PUSH_ID", ""));
			context.startService(i);
		}
		return;
		}
}
