package com.vallenex.xp;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Default handler for uncaught exceptions: appends the crash to crash.log in the app's files
 * folder, then hands it on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler s_instance = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mcontext;

	public static CrashHandler getInstance() {
		if (s_instance == null) {
			s_instance = new CrashHandler();
		}
		return s_instance;
	}

	public void init(Context context) {
		mcontext = context;
		// A second init (the activity made again) must not make this its own previous handler.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(new File(mcontext.getFilesDir(), "crash.log"), true));
			writer.println(System.currentTimeMillis() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			Log.e(TAG, "crash not recorded", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
