/*
 * Robolectric tests of start-up and crash handling. The splash screen hands over to login after
 * its delay, and login closes once the app is marked not running. CrashHandler writes a log file
 * and then passes the exception to the handler that was the default before init.
 */
package com.bradaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.activity.CrashHandler;
import com.activity.MaLoginActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void appStartsWithSplashThenOpensLogin() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MaApplication);
		MaSplashActivity splash = Robolectric.buildActivity(MaSplashActivity.class).setup().get();
		// Moves the main looper clock forward 1.2 seconds so the splash screen's delayed start of
		// login has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MaLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class, next).setup().get();
		assertEquals("BradaRo", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
		// the screen is in the app's list: stopping the app closes it
		MaApplication.setIsRunning(false);
		assertTrue(login.isFinishing());
	}

	@Test
	public void crashLeavesItsStackTraceAndReachesThePreviousHandler() throws Exception {
		// The default handler is process-wide, so the original is saved here and restored in
		// finally.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] arrayPassed = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				arrayPassed[0] = e;
			}
		});
		try {
			// init runs after the capturing handler is installed, because CrashHandler is expected
			// to keep the handler it replaces and call it.
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			RuntimeException crash = new IllegalStateException("crash-marker");
			// Calls the handler that init installed directly on this thread, without letting a
			// thread die.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			assertSame(crash, arrayPassed[0]);
			// Exactly one file is expected, so the logs directory must start empty.
			File[] arrayLog = new File(MaApplication.getLogsPath()).listFiles();
			assertEquals(1, arrayLog.length);
			String strLog = new String(Files.readAllBytes(arrayLog[0].toPath()), "UTF-8");
			assertTrue(strLog.contains("IllegalStateException: crash-marker"));
			// This test method's name appearing in the log shows the full stack trace was written,
			// not only the message.
			assertTrue(strLog.contains("StartTest.crashLeavesItsStackTrace"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
