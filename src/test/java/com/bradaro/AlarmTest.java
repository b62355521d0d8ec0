/*
 * Robolectric tests of how the app handles alarm broadcasts. Depending on the CID, foreground
 * state, alarm switch, saved sound path and process, an alarm gives a notification, a dialog with
 * sound, the alarm video screen, or a notification that opens the restart screen. sendAlarm and
 * runInRemoteProcess are public static so PushServiceTest can reuse them. setUp registers the beep
 * resource with ShadowMediaPlayer so the default sound can prepare and play. It also records every
 * player created, so the test can inspect the latest one.
 */
package com.bradaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import com.activity.MaAlarmVideoActivity;
import com.activity.MaRestartAppActivity;
import com.database.MaDataBase;

import java.io.FileNotFoundException;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private Application m_app;
	private NotificationManager m_notificationManager;
	/**
	 * Set by the create listener; the checks assume the alarm sound is the most recent player
	 * created.
	 */
	private MediaPlayer m_lastPlayer;

	@Before
	public void setUp() {
		m_app = RuntimeEnvironment.getApplication();
		m_notificationManager = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without this media info ShadowMediaPlayer cannot prepare the beep source; 500 is its
		// duration and 0 its preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.bradaro/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				m_lastPlayer = player;
			}
		});
	}

	@After
	public void tearDown() {
		// The foreground flag is static on MaApplication and outlives a test, so it is reset after
		// every test.
		MaApplication.setIsAppOnForeground(true);
	}

	/**
	 * Sends one alarm with zone 3, zone name Hall and a 14-digit time, then idles the main looper
	 * so the receivers have run before the caller asserts. A null CID is sent as a null extra.
	 */
	public static void sendAlarm(Context context, String strCid) {
		Intent intent = new Intent(MaApplication.ACTION_NAME);
		intent.putExtra("ALARM_CID", strCid);
		intent.putExtra("ALARM_ZONE", "3");
		intent.putExtra("ALARM_ZONE_NAME", "Hall");
		intent.putExtra("ALARM_TIME", "20261214101500");
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void bindCamera(String strDid, String strZone) {
		ContentValues values = new ContentValues();
		values.put("Did", strDid);
		values.put("Zone", strZone);
		// Writes a camera row straight into the IPC table; alarms in that zone must then open the
		// video screen with this Did.
		new MaDataBase(m_app).getWritableDatabase().insert(MaDataBase.TABLE_IPC, null, values);
	}

	@Test
	public void armCidPostsNotificationWithZoneAndTime() {
		sendAlarm(m_app, "3401");
		Notification notification = shadowOf(m_notificationManager).getNotification(0xff10);
		assertEquals("Armed by user", notification.extras.getString(Notification.EXTRA_TITLE));
		// The 14-digit time is expected split into a date with dashes and a clock with colons,
		// followed by the zone name with its number in brackets.
		assertEquals("2026-12-14 10:15:00 Zone: Hall(3) System armed",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void alarmInForegroundShowsDialogAndOkDismissesIt() {
		sendAlarm(m_app, "1131");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView lvInfo = (ListView) dialog.findViewById(R.id.lv_list);
		assertEquals(3, lvInfo.getAdapter().getCount());
		assertEquals("Zone: Hall(3)", lvInfo.getAdapter().getItem(0));
		assertEquals("Time: 2026-12-14 10:15:00", lvInfo.getAdapter().getItem(1));
		assertEquals("Status: Perimeter burglary", lvInfo.getAdapter().getItem(2));
		// No sound path has been saved, so this is the default beep playing.
		assertTrue(m_lastPlayer.isPlaying());

		dialog.findViewById(R.id.done_button).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(m_lastPlayer.isPlaying());

		// After OK, a new alarm must open a new dialog, and a CID the code does not know shows the
		// unknown status.
		sendAlarm(m_app, "1999");
		lvInfo = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
		assertEquals("Status: Unknown alarm", lvInfo.getAdapter().getItem(2));

		// Another known CID keeps a dialog showing and starts the sound again.
		sendAlarm(m_app, "1132");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(m_lastPlayer.isPlaying());
	}

	@Test
	public void alarmSoundPlaysWithoutItsFileOrInTheRemoteProcess() {
		// Opening the saved file throws FileNotFoundException, yet the alarm is still expected to
		// play a sound.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new FileNotFoundException());
		MaApplication.saveAlarmSoundPath(m_app, "/sdcard/gone.mp3");
		sendAlarm(m_app, "1131");
		assertTrue(m_lastPlayer.isPlaying());

		MaApplication.saveAlarmSoundPath(m_app, "");
		runInRemoteProcess(m_app);
		// Clears the static player so the second alarm has to create one, which makes m_lastPlayer
		// the player from the remote-process run.
		ReflectionHelpers.setStaticField(MaApplication.class, "m_mediaPlay", null);
		sendAlarm(m_app, "1131");
		assertTrue(m_lastPlayer.isPlaying());
	}

	@Test
	public void alarmWithCameraBoundToZoneOpensAlarmVideo() {
		bindCamera("CAM-0001", "3");
		sendAlarm(m_app, "1131");
		Intent started = shadowOf(m_app).getNextStartedActivity();
		assertEquals(MaAlarmVideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("CAM-0001", started.getStringExtra("DID"));
	}

	@Test
	public void alarmInBackgroundNotifiesWithRestartScreen() {
		// tearDown restores this flag.
		MaApplication.setIsAppOnForeground(false);
		sendAlarm(m_app, "1131");
		Notification notification = shadowOf(m_notificationManager).getNotification(0xff10);
		// In the background, the notification carries the beep as its sound, and tapping it opens
		// the restart screen with the zone passed as an int extra.
		assertEquals("android.resource://com.bradaro/" + R.raw.beep, notification.sound.toString());
		Intent target = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MaRestartAppActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("VIDEO_ACTIVITY", target.getStringExtra("TARGET_ACTIVITY"));
		assertEquals(3, target.getIntExtra("ZONE", -1));
	}

	@Test
	public void alarmSwitchOffOrBadCidGivesNothing() {
		// With the switch off, neither the alarm nor the arm CID produces anything; with it on, a
		// three-digit CID and a null CID are ignored as well.
		MaApplication.saveAlarmSwitch(m_app, false);
		sendAlarm(m_app, "1131");
		sendAlarm(m_app, "3401");
		MaApplication.saveAlarmSwitch(m_app, true);
		sendAlarm(m_app, "113");
		sendAlarm(m_app, null);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, shadowOf(m_notificationManager).size());
		assertNull(shadowOf(m_app).getNextStartedActivity());
	}

	/**
	 * Makes ActivityManager report this pid under the :remote process name, so the app's code
	 * takes its remote-process branch. The list replaces every other process.
	 */
	public static void runInRemoteProcess(Context context) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = "com.bradaro:remote";
		info.pid = android.os.Process.myPid();
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	@Test
	public void settingBroadcastUpdatesAlarmSwitchInTheOtherProcess() {
		// In the remote process, the SETTING_ISALARM broadcast must update the static alarm flag
		// that isAlarm reads.
		runInRemoteProcess(m_app);
		Intent intent = new Intent(MaApplication.ACTION_SETTING_PARAM);
		intent.putExtra("SETTING_WHAT", "SETTING_ISALARM");
		intent.putExtra("SETTING_ISALARM", false);
		m_app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MaApplication.isAlarm());
	}

	@Test
	public void restartScreenRestartsAppOrOpensTheZoneCamera() {
		// NEED_RESTART TRUE must start the splash screen and finish; FALSE with VIDEO_ACTIVITY and
		// a zone must open the camera bound to that zone.
		Intent restart = new Intent(m_app, MaRestartAppActivity.class).putExtra("NEED_RESTART", "TRUE");
		MaRestartAppActivity activity = Robolectric.buildActivity(MaRestartAppActivity.class, restart).setup().get();
		assertEquals(MaSplashActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		bindCamera("CAM-0002", "5");
		Intent video = new Intent(m_app, MaRestartAppActivity.class).putExtra("NEED_RESTART", "FALSE")
				.putExtra("TARGET_ACTIVITY", "VIDEO_ACTIVITY").putExtra("ZONE", 5);
		activity = Robolectric.buildActivity(MaRestartAppActivity.class, video).setup().get();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MaAlarmVideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("CAM-0002", started.getStringExtra("DID"));
	}
}
