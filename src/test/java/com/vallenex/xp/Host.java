package com.vallenex.xp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in tests: the game's native callbacks, recorded in order, and servers. */
public class Host {
	public static final List<String> calls = new ArrayList<>();

	/** Runs the main looper until done holds, for at most five seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** An HTTP server on 127.0.0.1 at a free port. */
	public static HttpServer server(HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	@Implements(xp.class)
	public static class ShadowXp extends ShadowActivity {
		@Implementation
		protected static void exitGame() {
			calls.add("exitGame");
		}

		@Implementation
		protected static void videoFinished() {
			calls.add("videoFinished");
		}
	}

	@Implements(OperateSdk.class)
	public static class ShadowOperateSdk {
		@Implementation
		protected static void InitFinish() {
			calls.add("InitFinish");
		}

		@Implementation
		protected static void LoginFinish(String info, boolean ok) {
			calls.add("LoginFinish " + info + " " + ok);
		}

		@Implementation
		protected static void LogoutFinish(String info, boolean ok) {
			calls.add("LogoutFinish " + info + " " + ok);
		}

		@Implementation
		protected static void PayFinish(String info, boolean ok) {
			calls.add("PayFinish " + info + " " + ok);
		}

		@Implementation
		protected static void SwitchUserAccountFinish(String info) {
			calls.add("SwitchUserAccountFinish " + info);
		}

		@Implementation
		protected static void NotifyLoginStatus(boolean status) {
			calls.add("NotifyLoginStatus " + status);
		}
	}

}
