/*
 * Robolectric tests of PushService and its receivers. A started service registers with the push
 * host, turns pushed Alarm messages into ACTION_NAME broadcasts and alarm-log rows, and ignores
 * other messages. At boot the service starts from the saved host unless switched off, and in the
 * remote process the receiver opens the alarm popup plus a notification that leads to login. setUp
 * registers the beep resource so the alarm sound can play when the broadcast reaches the app's
 * receivers.
 */
package com.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.activity.MaAlarmPopupActivity;
import com.activity.MaLoginActivity;
import com.bradaro.AlarmTest;
import com.bradaro.MaApplication;
import com.bradaro.R;
import com.database.MaDataBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private Application m_app;

	@Before
	public void setUp() {
		m_app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.bradaro/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/**
	 * Keeps only alarm broadcasts, so other broadcasts sent by the app do not affect the counts.
	 */
	private List<Intent> alarmBroadcasts() {
		List<Intent> list = new ArrayList<Intent>();
		for (Intent intent : shadowOf(m_app).getBroadcastIntents()) {
			if (MaApplication.ACTION_NAME.equals(intent.getAction())) {
				list.add(intent);
			}
		}
		return list;
	}

	@Test
	public void pushedAlarmIsBroadcastAndLogged() throws Exception {
		StandInServer server = new StandInServer(0);
		try {
			Intent start = new Intent(m_app, PushService.class).putExtra("IP", "127.0.0.1")
					.putExtra("PORT", server.getPort()).putExtra("ID", "HOST-42");
			// Create and then startCommand with IP, PORT and ID; the service must connect and send
			// a Register carrying the ID as a seven-character STR value.
			Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
			String strRegister = server.takeReceived(5000);
			assertTrue(strRegister, strRegister.contains("<Register><Id>STR,7|HOST-42</Id></Register>"));

			StringBuilder sbHex = new StringBuilder();
			// The zone name is sent as the hex of its GB2312 bytes under GBA and must arrive as
			// the same text in the broadcast and in the log.
			for (byte b : "大厅".getBytes("GB2312")) {
				sbHex.append(String.format("%02X", b));
			}
			// The Status message goes first and must not produce a broadcast, which is why exactly
			// one is expected below.
			server.send("<Root><Host><Status><Cid>STR,4|1131</Cid></Status></Host></Root>");
			server.send("<Root><Host><Alarm><Cid>STR,4|1131</Cid><Zone>S32,0,255|3</Zone><ZoneName>GBA,4|"
					+ sbHex + "</ZoneName><Time>STR,14|20261214101500</Time></Alarm></Host></Root>");
			// Replies are handled off the main thread, so the loop drains the main looper until a
			// broadcast shows up or five seconds pass.
			long s64Deadline = System.currentTimeMillis() + 5000;
			while (alarmBroadcasts().isEmpty() && System.currentTimeMillis() < s64Deadline) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, alarmBroadcasts().size());
			Intent alarm = alarmBroadcasts().get(0);
			assertEquals("1131", alarm.getStringExtra("ALARM_CID"));
			assertEquals("3", alarm.getStringExtra("ALARM_ZONE"));
			assertEquals("大厅", alarm.getStringExtra("ALARM_ZONE_NAME"));
			assertEquals("20261214101500", alarm.getStringExtra("ALARM_TIME"));

			// Exactly one log row is expected, holding the same values as the broadcast.
			Cursor cursor = new MaDataBase(m_app).getReadableDatabase()
					.rawQuery("SELECT Cid, Time, Zone, ZoneName FROM " + MaDataBase.TABLE_ALARM_LOG, null);
			assertTrue(cursor.moveToFirst());
			assertEquals("1131|20261214101500|3|大厅",
					cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3));
			assertEquals(1, cursor.getCount());
			cursor.close();
		} finally {
			server.close();
		}
	}

	@Test
	public void bootStartsPushServiceWithSavedServerUnlessSwitchedOff() {
		m_app.getSharedPreferences(MaApplication.getPreferencesName(), 0).edit().putString("MA_PUSH_IP", "127.0.0.1")
				.putInt("MA_PUSH_PORT", 18035).putString("MA_PUSH_ID", "HOST-42").commit();
		m_app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(m_app).getNextStartedService();
		assertEquals(PushService.class.getName(), service.getComponent().getClassName());
		assertEquals("127.0.0.1", service.getStringExtra("IP"));
		assertEquals(18035, service.getIntExtra("PORT", -1));
		assertEquals("HOST-42", service.getStringExtra("ID"));

		// The first started service has already been taken off the queue, so null here means this
		// second boot, with MA_SOB_SWITCH false, started nothing.
		m_app.getSharedPreferences(MaApplication.getPreferencesName(), 0).edit().putBoolean("MA_SOB_SWITCH", false).commit();
		m_app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(m_app).getNextStartedService());
	}

	@Test
	public void remoteReceiverPopsUpAndNotifiesWithLoginScreen() {
		// In the remote process the alarm opens MaAlarmPopupActivity, and the notification's title
		// is the status text while its tap target is login, not the restart screen.
		AlarmTest.runInRemoteProcess(m_app);
		AlarmTest.sendAlarm(m_app, "1131");

		assertEquals(MaAlarmPopupActivity.class.getName(),
				shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
		NotificationManager manager = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0xff10);
		assertEquals("Perimeter burglary", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent target = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MaLoginActivity.class.getName(), target.getComponent().getClassName());
	}
}
