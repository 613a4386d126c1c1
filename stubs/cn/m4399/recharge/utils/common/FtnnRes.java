/*
 * Stand-in for the operate SDK's resource lookup (the SDK is not rebuilt here): resources of the
 * app by name. OperateCenter.init hands it the app's context.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

public class FtnnRes {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext;
	}

	private static int id(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int RLayout(String name) {
		return id(name, "layout");
	}

	public static int RId(String name) {
		return id(name, "id");
	}

	public static String RStringStr(String name) {
		return context.getString(id(name, "string"));
	}
}
