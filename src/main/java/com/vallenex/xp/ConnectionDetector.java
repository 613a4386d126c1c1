package com.vallenex.xp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. UseConnectionDetector must run before
 * isConnectingToInternet.
 */
public class ConnectionDetector {
	private static ConnectionDetector s_instance = null;
	private Context mcontext = null;

	public static ConnectionDetector sharedInstance() {
		if (s_instance == null) {
			s_instance = new ConnectionDetector();
		}
		return s_instance;
	}

	public void UseConnectionDetector(Context context) {
		mcontext = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) mcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
