/*
 * Installs one shared instance as the default uncaught-exception handler. On a crash it writes the
 * stack trace to a timestamped file in MaApplication's logs path, then passes the crash on to the
 * handler it replaced.
 */
package com.activity;

import android.content.Context;

import com.bradaro.MaApplication;
import com.tech.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception to a file under the logs folder, then hands the
 * crash on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler m_instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler m_defaultHandler;

	public static CrashHandler getInstance() {
		return m_instance;
	}

	public void init(Context context) {
		// Read before setting, so the kept handler is the earlier one and not this one.
		m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Stamps are to the second, so two crashes in the same second write the same file.
		String strTime = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		File file = new File(MaApplication.getLogsPath(), "crash-" + strTime + ".log");
		try {
			PrintWriter writer = new PrintWriter(file, "UTF-8");
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			LogUtil.e("crash log not written: " + e);
		}
		if (m_defaultHandler != null) {
			m_defaultHandler.uncaughtException(thread, ex);
		}
	}
}
