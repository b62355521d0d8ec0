/*
 * Robolectric tests of the single-switch settings screen. The screen is built from an HM_DATA map
 * of typed values (a type, a bar, then the value) and sends XML to the host stored in preferences.
 * Clicking a toggle sends OpSwitch immediately; save sends SetSwitchInfo and on success finishes
 * with the edited map, while a closed port drives the timeout path. Each test calls pointAtHost
 * before starting the activity, and setUp stops the CtrlManage singleton because it outlives a
 * test.
 */
package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.bradaro.MaApplication;
import com.bradaro.R;
import com.ndk.manage.CtrlManage;
import com.tech.struct.StructXmlParam;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsingleSwitchActivityTest {
	private Application m_app;

	@Before
	public void setUp() {
		m_app = RuntimeEnvironment.getApplication();
		CtrlManage.getSingleton().stopRun();
	}

	/**
	 * Must run before start(), since the activity reads the host IP and push port from these
	 * preferences.
	 */
	private void pointAtHost(int s32Port) {
		m_app.getSharedPreferences(MaApplication.getPreferencesName(), 0).edit()
				.putString(MaApplication.MA_CMS_IP, "127.0.0.1").putInt("MA_PUSH_PORT", s32Port).commit();
	}

	/**
	 * Adds EndTime, which gives five rows; without it there are four.
	 */
	private SettingsingleSwitchActivity start() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("EndTime", "HMA,5|22:30");
		return start(map);
	}

	/**
	 * Name, StartTime and Status are always added, so a caller's map only adds extra keys;
	 * POSITION 3 is what the host commands carry as Pos.
	 */
	private SettingsingleSwitchActivity start(HashMap<String, String> map) {
		map.put("Name", "STR,16|Kitchen");
		map.put("StartTime", "HMA,5|08:00");
		map.put("Status", "BOL|0");
		Intent intent = new Intent(m_app, SettingsingleSwitchActivity.class).putExtra("TITLE", "Kitchen")
				.putExtra("POSITION", 3).putExtra("HM_DATA", map);
		return Robolectric.buildActivity(SettingsingleSwitchActivity.class, intent).setup().get();
	}

	private static StructXmlParam row(Activity activity, int s32Position) {
		return (StructXmlParam) ((ListView) activity.findViewById(R.id.lv_setting_system)).getAdapter().getItem(s32Position);
	}

	/**
	 * Polls for up to ten seconds, sleeping 20 ms and draining the main looper between tries so
	 * work posted from other threads can run, then asserts the condition.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long s64Deadline = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < s64Deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void switchIsToggledTimedAndSavedOnTheHost() throws Exception {
		StandInServer server = new StandInServer(0);
		try {
			pointAtHost(server.getPort());
			final SettingsingleSwitchActivity activity = start();
			ListView lvSetting = (ListView) activity.findViewById(R.id.lv_setting_system);
			assertEquals(5, lvSetting.getAdapter().getCount());
			// Row 3 is expected to be type 4, and row 4, whose toggle is clicked below, type 12.
			assertEquals(4, row(activity, 3).getType());
			assertEquals(12, row(activity, 4).getType());

			// Builds a fresh view for row 4 and clicks its toggle; this click alone sends OpSwitch
			// with Pos 3 and En 1, before any save.
			lvSetting.getAdapter().getView(4, null, lvSetting).findViewById(R.id.tb_switch).performClick();
			assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root><Host><OpSwitch><Pos>S32,0,255|3</Pos>"
					+ "<En>BOL|1</En></OpSwitch></Host></Root>", server.takeReceived(5000));
			// The status row changes to BOL|1 only some time after the send, so the test waits for
			// it.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "BOL|1".equals(row(activity, 4).getSwitchStatusXmlVal());
				}
			});

			shadowOf(lvSetting).performItemClick(1);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((NumberPicker) dialog.findViewById(R.id.np_hour)).setValue(7);
			((NumberPicker) dialog.findViewById(R.id.np_minute)).setValue(5);
			dialog.findViewById(R.id.btn_ok).performClick();
			// Picker values 7 and 5 come back zero-padded as HMA,5|07:05.
			assertEquals("HMA,5|07:05", row(activity, 1).getXmlVal());

			activity.findViewById(R.id.btn_save).performClick();
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_save).getVisibility());
			// SetSwitchInfo carries Pos, Name, StartTime and EndTime in that order and leaves
			// Status out.
			assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root><Host><SetSwitchInfo><Pos>S32,0,255|3</Pos>"
					+ "<Name>STR,16|Kitchen</Name><StartTime>HMA,5|07:05</StartTime><EndTime>HMA,5|22:30</EndTime>"
					+ "</SetSwitchInfo></Host></Root>", server.takeReceived(5000));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return activity.isFinishing();
				}
			});
			Intent result = shadowOf(activity).getResultIntent();
			assertEquals(3, result.getIntExtra("POSITION", -1));
			HashMap<?, ?> map = (HashMap<?, ?>) result.getSerializableExtra("HM_DATA");
			// The result map drops Pos and keeps Status, which the earlier toggle set to BOL|1.
			assertFalse(map.containsKey("Pos"));
			assertEquals("HMA,5|07:05", map.get("StartTime"));
			assertEquals("BOL|1", map.get("Status"));
		} finally {
			server.close();
		}
	}

	@Test
	public void saveWithoutAnswerShowsTimeoutAndSaveAgain() throws Exception {
		// Opening and closing a server socket yields a local port that nothing listens on, so the
		// save never gets a reply.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		pointAtHost(closed.getLocalPort());
		final SettingsingleSwitchActivity activity = start();
		activity.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE;
			}
		});
		// After the timeout the button is back, a toast shows and the screen stays open; a second
		// save hides the button again.
		assertEquals(activity.getString(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.btn_save).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_save).getVisibility());
	}

	@Test
	public void statusReplyReachesTheStatusRowWithFewerLabels() throws Exception {
		StandInServer server = new StandInServer(0);
		try {
			pointAtHost(server.getPort());
			// With an empty map there is no EndTime row, so the switch is row 3 and the reply must
			// still reach it.
			final SettingsingleSwitchActivity activity = start(new HashMap<String, String>());
			final ListView lvSetting = (ListView) activity.findViewById(R.id.lv_setting_system);
			assertEquals(4, lvSetting.getAdapter().getCount());
			lvSetting.getAdapter().getView(3, null, lvSetting).findViewById(R.id.tb_switch).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "BOL|1".equals(row(activity, 3).getSwitchStatusXmlVal());
				}
			});
		} finally {
			server.close();
		}
	}

	@Test
	public void withoutHmDataTheScreenFinishes() {
		// Only create, with no HM_DATA; the activity must finish at once.
		SettingsingleSwitchActivity activity = Robolectric.buildActivity(SettingsingleSwitchActivity.class).create().get();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nameIsEditedKeepingItsTypeAndParams() {
		SettingsingleSwitchActivity activity = start();
		shadowOf((ListView) activity.findViewById(R.id.lv_setting_system)).performItemClick(0);
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The editor gets the full typed value, shows only the part after the bar, and must add
		// the type back when saving.
		assertEquals("STR,16|Kitchen", edit.getStringExtra("PARA"));

		SettingEditParaActivity editor = Robolectric.buildActivity(SettingEditParaActivity.class, edit).setup().get();
		EditText etPara = (EditText) editor.findViewById(R.id.et_para);
		assertEquals("Kitchen", etPara.getText().toString());
		etPara.setText("Garage");
		editor.findViewById(R.id.btn_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// Delivers the editor's result to the settings screen by hand, because the two activities
		// are built separately here.
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("STR,16|Garage", row(activity, 0).getXmlVal());
	}
}
