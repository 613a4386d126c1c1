/*
 * Stand-in for the operate SDK's login log (the sign-in service is not rebuilt here): writes the
 * login to the device log.
 */
package cn.m4399.operate.log;

import android.content.Context;
import android.util.Log;

public class LoginLogger {
	public static void log(Context context, String userName) {
		Log.i("LoginLogger", "logged in: " + userName);
	}
}
