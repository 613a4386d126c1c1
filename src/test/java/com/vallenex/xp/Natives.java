package com.vallenex.xp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Test shadows that record the calls into the game's native library, in order. */
public class Natives {
	public static final List<String> calls = new ArrayList<>();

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
		protected static void NotifyLoginStatus(boolean status) {
			calls.add("NotifyLoginStatus " + status);
		}
	}
}
