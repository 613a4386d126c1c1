/*
 * Shows a login page in a WebView and turns the page's final redirect into a broadcast result.
 * onCreate reads the start URL from the "result" intent extra and loads it. OAuth2WebClient
 * watches each page start; when the callback address appears, it stops the WebView and fetches
 * that address on a worker thread. The worker posts the parsed JSON to mHandler, which saves the
 * user on success, broadcasts a resultCode on the OAUTH2_LOGIN action and finishes. The cancel
 * button and the back key send their own code on the same action.
 */
package cn.m4399.operate.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.data.UserInfo;
import cn.m4399.operate.data.UserInfoManager;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.NetUtils;

import org.json.JSONObject;

public class OAuth2LoginActivity extends Activity {
	private WebView webView;
	private ProgressDialog progressDialog;
	private ImageView cancelButton;
	private String loginUrl;
	private boolean callbackPending = false;
	private UserInfoManager userInfoManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(FtnnRes.RLayout("m4399_ope_sdk_oauth2"));

		initViews();
		userInfoManager = UserInfoManager.getInstance(this);
		// Must be set before initWebView, which loads this URL at once.
		loginUrl = this.getIntent().getStringExtra("result");
		initWebView();
	}

	private void initViews() {
		// Adjust the button container's position.
		LinearLayout buttonContainer = (LinearLayout) findViewById(FtnnRes.RId("outh2_btn_container"));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int orientation = getResources().getConfiguration().orientation;
		// Pads the button container so the cancel button sits near the top-right corner, as a
		// fraction of screen size. A 1920x1080 landscape screen gives left 1920*17/18 = 1813 and
		// top 1080/38 = 28; a 1080x1920 portrait screen gives 972 and 36.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			buttonContainer.setPadding(dm.widthPixels * 17 / 18,
					dm.heightPixels / 38, 10, 0);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			buttonContainer.setPadding(dm.widthPixels * 9 / 10,
					dm.heightPixels / 52, 10, 0);
		}
		cancelButton = (ImageView) findViewById(FtnnRes.RId("cancel"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key cancels the login; every key, including back, returns false, so the event
		// is not reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissProgress();
			cancel();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unlike dismissProgress, this ignores callbackPending, so the dialog closes whenever the
		// activity stops, even during a fetch.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(FtnnRes.RId("webview"));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		webView.loadUrl(loginUrl);

		progressDialog = ProgressDialog.show(this, null,
				FtnnRes.RStringStr("sdk_loading_page"));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		webView.setWebViewClient(new OAuth2WebClient());
	}

	/**
	 * Broadcasts a canceled login result and finishes this activity.
	 */
	private void cancel() {
		Intent intent = new Intent("com.ftnn.ftnnisdk.OAUTH2_LOGIN");
		intent.putExtra("resultCode", 18);
		sendBroadcast(intent);
		finish();
	}

	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		// While callbackPending is true this does nothing, so onPageFinished and the back key
		// cannot hide the spinner shown for the callback fetch.
		if (progressDialog != null && progressDialog.isShowing()
				&& !callbackPending) {
			progressDialog.dismiss();
		}
	}

	private class OAuth2WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A page at the callback address is never rendered: loading stops, and the same URL is
			// fetched directly so that its response can be parsed.
			if (url != null && url.startsWith("http://mobi.oauth.example/openapi/oauth-callback.html")) {

				view.stopLoading();

				fetchLoginResult(url);

			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Refuse to load pages with invalid certificates.
			handler.cancel();
		}

		/*
		 * Fetches the login result from the call back url.
		 */
		private void fetchLoginResult(final String url) {
			showProgress();

			// Set before the thread starts, so an onPageFinished that arrives meanwhile leaves the
			// dialog up.
			callbackPending = true;
			new Thread() {

				@Override
				public void run() {
					String result = NetUtils.get(url);
					JSONObject json = NetUtils.analyzeResponse(result);

					// Passes the JSON, which may be null, to mHandler so that the result is
					// handled on the thread that created the activity.
					mHandler.obtainMessage(999, json).sendToTarget();
				}

			}.start();
		}

	}

	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == 999) {

				int rc;
				Intent intent = new Intent("com.ftnn.ftnnisdk.OAUTH2_LOGIN");
				JSONObject json = (JSONObject) msg.obj;

				// Maps the response to a resultCode. Code 100 saves the user from the "result"
				// object, logs the name, calls OperateCenter.setIsLogin(true) and gives 16. Code
				// 98 gives 17, any other code gives 0, and a null response gives -2.
				if (json != null) {
					int code = Integer.parseInt(json.optString("code"));

					if (code == 100) {
						UserInfo userInfo = new UserInfo(
								json.optJSONObject("result"));
						userInfoManager.save(userInfo);
						LoginLogger.log(OAuth2LoginActivity.this,
								userInfo.getName());

						OperateCenter.setIsLogin(true);
						rc = 16;
					} else {
						rc = code == 98 ? 17 : 0;
					}
				} else {
					rc = -2; // No response
				}

				intent.putExtra("resultCode", rc);
				sendBroadcast(intent);
				// Cleared before dismissProgress, because otherwise that call would leave the
				// dialog showing.
				callbackPending = false;
				dismissProgress();
				finish();

			}
			return false;
		}

	});
}
