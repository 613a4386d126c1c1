package com.vallenex.xp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
	private final WebAdapter web = WebAdapter.sharedinstance();

	@Before
	public void start() {
		Robolectric.buildActivity(xp.class).setup();
	}

	/** The last event recorded for the game through WebEvent2JniCall. */
	private String event() {
		return ReflectionHelpers.getField(web, "mnEventID") + "," + ReflectionHelpers.getField(web, "mwParam")
				+ "," + ReflectionHelpers.getField(web, "mlParam");
	}

	@Test
	public void webDialogShowsPagesAndRecordsItsClose() {
		web.ShowWebDlg("", "none");
		assertNull(ShadowDialog.getLatestDialog());
		web.ShowWebDlg("http://game.example/news.html", "News");
		WebDlg dialog = (WebDlg) ShadowDialog.getLatestDialog();
		WebView page = dialog.findViewById(R.id.wv_browser);
		assertTrue(dialog.isShowing());
		int theme = ((ContextThemeWrapper) dialog.getContext()).getThemeResId();
		assertEquals("style", dialog.getContext().getResources().getResourceTypeName(theme));
		assertEquals("http://game.example/news.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("News", ((TextView) dialog.findViewById(R.id.tv_Title)).getText().toString());

		web.setDestResPath("/data/res");
		web.openLocalWeb("help.html", "Help");
		assertEquals("file:////data/res/help.html", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).pushEntryToHistory("http://game.example/news.html");
		shadowOf(page).pushEntryToHistory("file:////data/res/help.html");
		dialog.findViewById(R.id.btn_back).performClick();
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		web.SetWebdlgPosition(10, 20, 300, 400, false);
		WindowManager.LayoutParams place = dialog.getWindow().getAttributes();
		assertEquals(Gravity.LEFT | Gravity.TOP, place.gravity);
		assertEquals("10,20,300,400", place.x + "," + place.y + "," + place.width + "," + place.height);
		web.SetWebdlgPosition(10, 20, 300, 400, true);
		place = dialog.getWindow().getAttributes();
		assertEquals(Gravity.CENTER, place.gravity);
		assertEquals("0,0", place.x + "," + place.y);

		web.WebEvent2JniCall(5, 5, 5);
		dialog.findViewById(R.id.btn_exit).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("0,0,0", event());
		web.showWebDlg();
		assertTrue(dialog.isShowing());
		web.WebEvent2JniCall(5, 5, 5);
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertEquals("0,0,0", event());
	}

	@Test
	public void webOverlayShowsPlacesAndDismissesItsView() {
		web.AttachWebView(true);
		WebAdapter.MyWebView page = web.m_MyWebView;
		FrameLayout layer = (FrameLayout) page.getParent();
		ProgressBar bar = (ProgressBar) layer.getChildAt(1);
		assertSame(page, layer.getChildAt(0));

		web.ShowWebView("http://game.example/shop.html");
		assertEquals(View.VISIBLE, layer.getVisibility());
		assertEquals("http://game.example/shop.html", shadowOf(page).getLastLoadedUrl());
		web.SetWebViewPosition(10, 100, 300, 200);
		FrameLayout.LayoutParams pageAt = (FrameLayout.LayoutParams) page.getLayoutParams();
		FrameLayout.LayoutParams barAt = (FrameLayout.LayoutParams) bar.getLayoutParams();
		assertEquals("10,100,300,200", pageAt.leftMargin + "," + pageAt.topMargin + "," + pageAt.width + "," + pageAt.height);
		assertEquals("10,90,300,10", barAt.leftMargin + "," + barAt.topMargin + "," + barAt.width + "," + barAt.height);

		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(page).pushEntryToHistory("http://game.example/shop.html");
		shadowOf(page).pushEntryToHistory("http://game.example/item.html");
		web.GoBack();
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		web.DismissWebView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, layer.getVisibility());
		assertEquals(0, ((ViewGroup) layer).getChildCount());
		assertNull(web.m_MyWebView);
		web.DismissWebView();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
