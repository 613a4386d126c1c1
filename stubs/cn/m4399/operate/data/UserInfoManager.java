/*
 * Stand-in for the operate SDK's user store (the sign-in service is not rebuilt here): keeps the
 * user that the login screen saved, for the life of the process.
 */
package cn.m4399.operate.data;

import android.content.Context;

public class UserInfoManager {
	private static UserInfoManager instance;
	private UserInfo userInfo;

	public static UserInfoManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}

	public void save(UserInfo info) {
		userInfo = info;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
