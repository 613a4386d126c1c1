package com.vallenex.xp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.data.UserInfo;
import cn.m4399.operate.log.OAuth2LoginActivity;
import cn.m4399.operate.recharge.Order;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ShadowXp.class, Host.ShadowOperateSdk.class})
public class OperateSdkTest {
	private static final String ANN = "user_name = \"ann\", nick = \"Ann\", uid = \"42\", state_str= \"s1\"";
	private HttpServer server;
	private xp activity;
	private final OperateSdk sdk = OperateSdk.shareInstance();

	@Before
	public void setUp() throws Exception {
		// The login host's callback page answers with the code that its query names; "none" gets no answer.
		server = Host.server(exchange -> {
			String code = exchange.getRequestURI().getQuery().substring("code=".length());
			byte[] body = ("{\"code\":\"" + code + "\",\"result\":{\"username\":\"ann\",\"nick\":\"Ann\",\"uid\":\"42\",\"state\":\"s1\"}}").getBytes();
			exchange.sendResponseHeaders("none".equals(code) ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		OperateCenter.setIsLogin(false);
		activity = Robolectric.buildActivity(xp.class).setup().get();
		Host.calls.clear();
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		OperateCenter.setRechargePaid(false);
	}

	/** The login screen that the SDK asked for, started as the host would. */
	private OAuth2LoginActivity loginScreen() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(OAuth2LoginActivity.class, intent).setup().get();
	}

	/** The login screen's web view reaches the callback page; returns what the game was told. */
	private String callback(OAuth2LoginActivity screen, String code) throws InterruptedException {
		WebView web = screen.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageStarted(web,
				"http://mobi.oauth.example/openapi/oauth-callback.html?code=" + code, null);
		Host.waitFor(() -> !Host.calls.isEmpty());
		assertTrue(screen.isFinishing());
		return Host.calls.remove(0);
	}

	@Test
	public void logsInThroughTheWebLoginScreenThenAtOnce() throws Exception {
		sdk.Login(false);
		OAuth2LoginActivity screen = loginScreen();
		WebView web = screen.findViewById(R.id.webview);
		assertEquals(OperateCenter.LOGIN_URL + "?game_key=40030", shadowOf(web).getLastLoadedUrl());
		assertEquals("LoginFinish {err_code = 16, " + ANN + ", is_relogin = \"NO\"} true", callback(screen, "100"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ann", JPushInterface.alias);

		sdk.Login(false);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("[LoginFinish {err_code = 16, " + ANN + ", is_relogin = \"NO\"} true]", Host.calls.toString());
	}

	@Test
	public void switchAccountLogsInAgainAsARelogin() throws Exception {
		OperateCenter.setIsLogin(true);
		sdk.SwitchAccount();
		assertEquals("LoginFinish {err_code = 16, " + ANN + ", is_relogin = \"YES\"} true", callback(loginScreen(), "100"));
	}

	/** Stands for the SDK's own account screen, which calls the listeners that the game gave it. */
	@Test
	public void accountScreenLogoutLogsInAgainAndSwitchReportsTheNewUser() throws Exception {
		OperateCenter.OnInitGloabListener init = ReflectionHelpers.getField(sdk.mOpeCenter, "initListener");
		init.onUserAccountLogout();
		assertEquals("LoginFinish {err_code = 16, " + ANN + ", is_relogin = \"YES\"} true", callback(loginScreen(), "100"));

		OperateCenter.OnSwitchUserAccountListener switched = ReflectionHelpers.getField(sdk.mOpeCenter, "switchUserAccountListener");
		switched.onSwitchUserAccountFinished(new User(new UserInfo("s2", "c", "bob", "Bob", "7", "555")));
		assertEquals("[SwitchUserAccountFinish {user_name = \"bob\", nick = \"Bob\", uid = \"7\", state_str= \"s2\"}]", Host.calls.toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("bob", JPushInterface.alias);
	}

	@Test
	public void loginStatusFollowsLoginAndLogout() throws Exception {
		sdk.Login(false);
		callback(loginScreen(), "100");
		sdk.isLogin();
		sdk.Logout();
		sdk.isLogin();
		assertEquals("[NotifyLoginStatus true, LogoutFinish {err_code = 20} true, NotifyLoginStatus false]", Host.calls.toString());
	}

	@Test
	public void failedLoginsCarryTheMessage() throws Exception {
		sdk.Login(false);
		assertEquals("LoginFinish {err_msg = \"login refused\", err_code=17} false", callback(loginScreen(), "98"));
		sdk.Login(false);
		assertEquals("LoginFinish {err_msg = \"login failed\", err_code=0} false", callback(loginScreen(), "5"));
		sdk.Login(false);
		assertEquals("LoginFinish {err_msg = \"no response from the server\", err_code=-2} false", callback(loginScreen(), "none"));

		sdk.Login(false);
		loginScreen().findViewById(R.id.cancel).performClick();
		sdk.Login(false);
		loginScreen().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		String cancelled = "LoginFinish {err_msg = \"login cancelled\", err_code=18} false";
		assertEquals(Arrays.asList(cancelled, cancelled), Host.calls);
		assertFalse(sdk.mOpeCenter.isLogin());
	}

	@Test
	public void payIsAnsweredUnpaidUnlessTheTestPays() {
		sdk.Pay("6", "gems", "order-1");
		OperateCenter.setRechargePaid(true);
		sdk.Pay("6", "gems", "order-2");
		assertThrows(NumberFormatException.class, () -> sdk.Pay("6.5", "gems", "order-3"));
		assertEquals("[PayFinish {err_msg = \"not paid\", err_code=31} false, PayFinish {err_code = 30} true]", Host.calls.toString());
	}

	@Test
	public void userInfoAndOrderTravelThroughAParcel() {
		Parcel parcel = Parcel.obtain();
		UserInfo user = new UserInfo("s", "c", "ann", "Ann", "42", "555");
		Order order = new Order("s", "c", "ann", "42", "6", "p1", "http://n", "extra", "gems", 2);
		user.writeToParcel(parcel, 0);
		order.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals(user.toString(), UserInfo.CREATOR.createFromParcel(parcel).toString());
		assertEquals(order.toString(), Order.CREATOR.createFromParcel(parcel).toString());
		parcel.recycle();
	}
}
