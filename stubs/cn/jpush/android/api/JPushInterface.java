/*
 * Stand-in for JPush's push service API (the push service is not rebuilt here). It keeps the
 * alias and tags that the device was given, as the service would, and answers every request
 * with 0 (success) at once.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	/** The alias and tags the service holds for this device; null until one is set. */
	public static String alias;
	public static Set<String> tags;

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
	}

	/** A null alias or null tags leave the ones held unchanged. */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			TagAliasCallback callback) {
		if (newAlias != null) {
			alias = newAlias;
		}
		if (newTags != null) {
			tags = newTags;
		}
		callback.gotResult(0, newAlias, newTags);
	}
}
