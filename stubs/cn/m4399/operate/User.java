/*
 * Stand-in for the operate SDK's account (the sign-in service is not rebuilt here): the user that
 * the SDK's login screen saved.
 */
package cn.m4399.operate;

import cn.m4399.operate.data.UserInfo;

public class User {
	private final UserInfo info;

	public User(UserInfo info) {
		this.info = info;
	}

	public String getName() {
		return info.getName();
	}

	public String getNick() {
		return info.getNick();
	}

	public String getUid() {
		return info.getUid();
	}

	public String getState() {
		return info.getState();
	}
}
