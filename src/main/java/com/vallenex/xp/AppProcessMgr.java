/*
 * Reports memory figures for this app's process and for the device, through one lazily created
 * shared instance. init must be called with a Context before getSystemAvaialbeMemorySize, because
 * that method uses the ActivityManager obtained there. getMyProcessAllocMemSize needs only the
 * Debug API, and getTotalMemory parses /proc/meminfo directly.
 */
package com.vallenex.xp;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AppProcessMgr {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AppProcessMgr minstance = null;

	public static AppProcessMgr getInstance() {
		if (minstance == null) {
			minstance = new AppProcessMgr();
		}
		return minstance;
	}

	private ActivityManager mActivityManager = null;

	private Context mcontext = null;

	public void init(Context ctxt) {
		// Keeps the Context and looks up the ActivityManager that getSystemAvaialbeMemorySize
		// later reads from.
		mcontext = ctxt;
		mActivityManager = (ActivityManager) mcontext
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	// Private dirty memory held by this process
	public int getMyProcessAllocMemSize() {
		Debug.MemoryInfo meminfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(meminfo);
		// Debug.MemoryInfo reports these fields in kilobytes, so the sum is in kB; for example
		// 4000 + 3000 + 1000 gives 8000.
		int allocMemSize = meminfo.dalvikPrivateDirty
				+ meminfo.nativePrivateDirty + meminfo.otherPrivateDirty;
		String memoryInfo = String
				.format("dalvikPrivateDirty=%d ,nativePrivateDirty=%d,otherPrivateDirty=%d",
						meminfo.dalvikPrivateDirty, meminfo.nativePrivateDirty,
						meminfo.otherPrivateDirty);
		if (BuildConfig.DEBUG) {
			Log.e("MEMORY_INFO", memoryInfo);
		}
		return allocMemSize;
	}

	// Memory currently available to the system (M)
	public int getSystemAvaialbeMemorySize() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(mi);
		// availMem is in bytes, and the two integer divisions turn it into whole megabytes; for
		// example 1,610,612,736 bytes gives 1536.
		return (int) Math.floor(mi.availMem / 1024 / 1024);

	}

	// Reads the total memory from the first line of /proc/meminfo
	private int getTotalMemory() {
		String meminfoPath = "/proc/meminfo";
		long totalMemory = 0;
		try {
			FileReader fileReader = new FileReader(meminfoPath);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			String firstLine = bufferedReader.readLine();
			// The first line has the form "MemTotal:   2048000 kB", so splitting on runs of
			// whitespace leaves the number in fields[1].
			String[] fields = firstLine.split("\\s+");
			totalMemory = Integer.parseInt(fields[1]);
			bufferedReader.close();

		} catch (IOException e) {

		}
		// Converts kB to MB, so 2048000 becomes 2000; if reading the file throws an IOException,
		// totalMemory is still 0 and the result is 0.
		return (int) Math.floor(totalMemory / 1024);
	}
}
