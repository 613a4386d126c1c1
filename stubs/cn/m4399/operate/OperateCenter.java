/*
 * Stand-in for the operate SDK's centre (its sign-in and billing services are not rebuilt here).
 * login and switchAccount open the SDK's own web login screen, OAuth2LoginActivity, and turn its
 * com.ftnn.ftnnisdk.OAUTH2_LOGIN broadcast into the login answer. recharge answers unpaid: only
 * a test's own call to setRechargePaid makes it answer paid. The game may always quit. It keeps the
 * listeners of init and setSwitchUserAccountListener for the SDK's own account screen, which is
 * not rebuilt here.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.m4399.operate.data.UserInfo;
import cn.m4399.operate.data.UserInfoManager;
import cn.m4399.operate.log.OAuth2LoginActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

public class OperateCenter {
	/** The login page, on the host whose callback page OAuth2LoginActivity waits for. */
	public static final String LOGIN_URL = "http://mobi.oauth.example/openapi/oauth-login.html";
	public static final String ACTION_OAUTH2_LOGIN = "com.ftnn.ftnnisdk.OAUTH2_LOGIN";

	/** Result codes: the login ones are those OAuth2LoginActivity broadcasts. */
	public static final int LOGIN_FAILED = 0;
	public static final int LOGIN_SUCCEEDED = 16;
	public static final int LOGIN_REFUSED = 17;
	public static final int LOGIN_CANCELLED = 18;
	public static final int NO_RESPONSE = -2;
	public static final int LOGOUT_SUCCEEDED = 20;
	public static final int RECHARGE_PAID = 30;
	public static final int RECHARGE_UNPAID = 31;

	public interface OnInitGloabListener {
		void onInitFinished(boolean succeed, User userLoggedIn);

		void onUserAccountLogout();
	}

	public interface OnSwitchUserAccountListener {
		void onSwitchUserAccountFinished(User userLoggedIn);
	}

	public interface OnLoginFinishedListener {
		void onLoginFinished(boolean succeed, int resultCode, User userLoggedIn);
	}

	public interface OnLogoutFinishedListener {
		void onLogoutFinished(boolean succeed, int resultCode);
	}

	public interface OnRechargeFinishedListener {
		void onRechargeFinished(boolean succeed, int resultCode, String result);
	}

	public interface OnQuitGameListener {
		void onQuitGame(boolean quitGame);
	}

	private static OperateCenter instance;
	private static boolean isLogin = false;
	private static boolean rechargePaid = false;
	private Context context;
	private OperateCenterConfig config;
	private String server;
	private BroadcastReceiver loginReceiver;
	private OnInitGloabListener initListener;
	private OnSwitchUserAccountListener switchUserAccountListener;

	public static OperateCenter getInstance() {
		if (instance == null) {
			instance = new OperateCenter();
		}
		return instance;
	}

	public static void setIsLogin(boolean login) {
		isLogin = login;
	}

	/** For tests only: makes recharge answer paid. */
	public static void setRechargePaid(boolean paid) {
		rechargePaid = paid;
	}

	public static String getResultMsg(int code) {
		switch (code) {
		case LOGIN_SUCCEEDED:
			return "login succeeded";
		case LOGIN_REFUSED:
			return "login refused";
		case LOGIN_CANCELLED:
			return "login cancelled";
		case NO_RESPONSE:
			return "no response from the server";
		case LOGOUT_SUCCEEDED:
			return "logged out";
		case RECHARGE_PAID:
			return "paid";
		case RECHARGE_UNPAID:
			return "not paid";
		default:
			return "login failed";
		}
	}

	public void setConfig(OperateCenterConfig config) {
		this.config = config;
	}

	public void init(Context context, OnInitGloabListener listener) {
		this.context = context.getApplicationContext();
		this.initListener = listener;
		FtnnRes.init(this.context);
		listener.onInitFinished(true, getCurrentAccount());
	}

	public void setSwitchUserAccountListener(OnSwitchUserAccountListener listener) {
		this.switchUserAccountListener = listener;
	}

	public boolean isLogin() {
		return isLogin;
	}

	/** The saved user while logged in, else null. */
	public User getCurrentAccount() {
		UserInfo info = UserInfoManager.getInstance(context).getUserInfo();
		return isLogin && info != null ? new User(info) : null;
	}

	public void login(Activity activity, final OnLoginFinishedListener listener) {
		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				context.unregisterReceiver(this);
				loginReceiver = null;
				int rc = intent.getIntExtra("resultCode", LOGIN_FAILED);
				listener.onLoginFinished(rc == LOGIN_SUCCEEDED, rc, getCurrentAccount());
			}
		};
		context.registerReceiver(loginReceiver, new IntentFilter(ACTION_OAUTH2_LOGIN));
		Intent intent = new Intent(activity, OAuth2LoginActivity.class);
		intent.putExtra("result", LOGIN_URL + "?game_key=" + config.getGameKey());
		activity.startActivity(intent);
	}

	/** Ends the current login and opens the login screen for another account. */
	public void switchAccount(Activity activity, OnLoginFinishedListener listener) {
		isLogin = false;
		login(activity, listener);
	}

	public void logout(OnLogoutFinishedListener listener) {
		isLogin = false;
		listener.onLogoutFinished(true, LOGOUT_SUCCEEDED);
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void recharge(Activity activity, int money, String mark, String productName,
			OnRechargeFinishedListener listener) {
		if (rechargePaid) {
			listener.onRechargeFinished(true, RECHARGE_PAID, mark);
		} else {
			listener.onRechargeFinished(false, RECHARGE_UNPAID, null);
		}
	}

	public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
		listener.onQuitGame(true);
	}

	/** Releases the SDK: a pending login is dropped and getInstance makes a new centre. */
	public void destroy() {
		if (loginReceiver != null) {
			context.unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
		if (instance == this) {
			instance = null;
		}
	}
}
