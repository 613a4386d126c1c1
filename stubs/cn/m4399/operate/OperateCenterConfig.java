/*
 * Stand-in for the operate SDK's settings (the sign-in service is not rebuilt here). Of them,
 * the stand-in uses the game key, which goes into the login page's address.
 */
package cn.m4399.operate;

import android.content.Context;

public class OperateCenterConfig {
	public enum PopLogoStyle {
		POPLOGOSTYLE_ONE
	}

	private String gameKey;

	public String getGameKey() {
		return gameKey;
	}

	public static class Builder {
		private final OperateCenterConfig config = new OperateCenterConfig();

		public Builder(Context context) {
		}

		public Builder setDebugEnabled(boolean enabled) {
			return this;
		}

		public Builder setOrientation(int orientation) {
			return this;
		}

		public Builder setPopLogoStyle(PopLogoStyle style) {
			return this;
		}

		public Builder setSupportExcess(boolean support) {
			return this;
		}

		public Builder setTestRecharge(boolean test) {
			return this;
		}

		public Builder setGameKey(String key) {
			config.gameKey = key;
			return this;
		}

		public Builder setGameName(String name) {
			return this;
		}

		public OperateCenterConfig build() {
			return config;
		}
	}
}
