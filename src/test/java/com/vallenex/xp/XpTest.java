package com.vallenex.xp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.m4399.operate.OperateCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ShadowXp.class, Host.ShadowOperateSdk.class})
public class XpTest {
	@Before
	public void clear() {
		Host.calls.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void startsOnline() {
		xp activity = Robolectric.buildActivity(xp.class).setup().get();
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals("[InitFinish]", Host.calls.toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		System.out.println("xp created and resumed");
	}

	@Test
	public void startsOfflineWithTheNetworkDialog() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		xp activity = Robolectric.buildActivity(xp.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.nettitle), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.netmessage), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void backKeyQuitsThroughTheSdk() {
		xp activity = Robolectric.buildActivity(xp.class).setup().get();
		OperateCenter center = OperateCenter.getInstance();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("[InitFinish, exitGame]", Host.calls.toString());
		assertNotSame(center, OperateCenter.getInstance());
	}

	@Test
	public void playsAVideoThatFollowsTheActivityUntilATouchSkipsIt() {
		ActivityController<xp> controller = Robolectric.buildActivity(xp.class).setup();
		xp activity = controller.get();
		xp.playVideo("/sdcard/intro.mp4", false);
		assertTrue(xp.isVideoPlaying());
		idle();
		MyVideoView video = activity.videoview;
		assertSame(activity.getWindow().getDecorView(), video.getParent());
		assertEquals("/sdcard/intro.mp4", shadowOf(video).getVideoPath());
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		controller.resume();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		touch(video);
		assertNull(video.getParent());
		assertFalse(xp.isVideoPlaying());
		assertEquals("[InitFinish, videoFinished]", Host.calls.toString());
	}

	@Test
	public void aPackagedVideoIsNotSkippedAndItsErrorShowsAToastAndEndsIt() {
		xp activity = Robolectric.buildActivity(xp.class).setup().get();
		xp.playVideo("drawable/icon.png", true);
		idle();
		MyVideoView video = activity.videoview;
		assertEquals("android.resource://com.vallenex.xp/" + R.drawable.icon, shadowOf(video).getVideoPath());
		touch(video);
		assertSame(video, activity.videoview);
		assertTrue(xp.preparePlayingVideo);

		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(xp.preparePlayingVideo);
		assertNull(video.getParent());
		assertEquals("[InitFinish, videoFinished]", Host.calls.toString());
	}

	@Test
	public void pushHandsTagsAndAliasToJPush() {
		Robolectric.buildActivity(xp.class).setup();
		Push.sharedInstance().setTag("a,b,a,");
		Push.sharedInstance().setAlias("bob");
		idle();
		assertEquals(Arrays.asList("a", "b"), new ArrayList<>(JPushInterface.tags));
		assertEquals("bob", JPushInterface.alias);
		assertEquals("Set tag and alias success", ShadowToast.getTextOfLatestToast());

		Push.sharedInstance().setTag("");
		assertEquals("tag is null", ShadowToast.getTextOfLatestToast());
		Push.sharedInstance().setAlias(null);
		idle();
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals("bob", JPushInterface.alias);

		// JPush answers a tags request with a timeout: the same tags go again 60 s later.
		TagAliasCallback callback = ReflectionHelpers.getField(Push.sharedInstance(), "mTagsCallback");
		callback.gotResult(6002, null, Collections.singleton("c"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(Collections.singleton("c"), JPushInterface.tags);
		assertEquals("bob", JPushInterface.alias);
	}

	@Test
	public void anUncaughtExceptionIsRecordedThenHandedOn() throws Exception {
		List<Throwable> handedOn = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			xp activity = Robolectric.buildActivity(xp.class).setup().get();
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			thread.start();
			thread.join();
			assertEquals("boom", handedOn.get(0).getMessage());
			String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "crash.log").toPath()));
			assertTrue(log.contains("IllegalStateException: boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	@Test
	public void reportsMemoryFigures() {
		xp activity = Robolectric.buildActivity(xp.class).setup().get();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 300L * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertEquals(300, AppProcessMgr.getInstance().getSystemAvaialbeMemorySize());
		assertTrue(AppProcessMgr.getInstance().getMyProcessAllocMemSize() >= 0);
	}
}
