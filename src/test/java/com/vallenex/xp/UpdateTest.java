package com.vallenex.xp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final byte[] apk = new byte[6000];
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private xp activity;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		new Random(7).nextBytes(apk);
		server = Host.server(exchange -> {
			boolean slow = exchange.getRequestURI().getPath().startsWith("/slow/");
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk, 0, 1024);
				out.flush();
				if (slow) {
					release.await(5, TimeUnit.SECONDS);
				}
				out.write(apk, 1024, apk.length - 1024);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(xp.class).setup().get();
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	/** The host's part: makes the service and hands its binder, as seen from another process, to bindService. */
	private DownLoadService service(String url) {
		Intent intent = new Intent("com.xp.DownLoadService").setPackage(activity.getPackageName()).putExtra("url", url);
		DownLoadService service = Robolectric.buildService(DownLoadService.class, intent).create().get();
		IBinder stub = service.onBind(intent);
		Binder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		};
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName(activity, DownLoadService.class), remote);
		return service;
	}

	/** In the app's own files, where no other app can replace it. */
	private File download(String name) {
		return new File(activity.getFilesDir(), "xpdownload/" + name);
	}

	@Test
	public void downloadsThePackageAndOpensTheInstaller() throws Exception {
		String url = base + "/files/update.apk";
		DownLoadService service = service(url);
		UpdateCheck.sharedInstance().DownLoadApk(url);
		Host.waitFor(() -> shadowOf(service).isStoppedBySelf());

		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertArrayEquals(apk, Files.readAllBytes(download("update.apk").toPath()));
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(download("update.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertNull(notifications.getNotification(1234));
	}

	@Test
	public void whileDownloadingShowsTheBlockingDialogAndTheNotificationCancelsIt() throws Exception {
		String url = base + "/slow/big.apk";
		DownLoadService service = service(url);
		UpdateCheck.sharedInstance().DownLoadApk(url);
		Host.waitFor(() -> download("big.apk").exists());
		assertEquals(R.layout.download, notifications.getNotification(1234).contentView.getLayoutId());

		UpdateCheck.sharedInstance().DownLoadApk(url);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());

		PendingIntent.getBroadcast(service, 0, new Intent(""), PendingIntent.FLAG_NO_CREATE).send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		release.countDown();
		Host.waitFor(() -> !download("big.apk").exists());
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

		// The service is still bound: a new download runs to its end.
		UpdateCheck.sharedInstance().DownLoadApk(url);
		Host.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		assertArrayEquals(apk, Files.readAllBytes(download("big.apk").toPath()));
		assertNull(notifications.getNotification(1234));
	}

	@Test
	public void aServerThatDoesNotAnswerCancelsTheNotification() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		String url = "http://127.0.0.1:" + closed.getLocalPort() + "/update.apk";
		closed.close();
		DownLoadService service = service(url);
		UpdateCheck.sharedInstance().DownLoadApk(url);
		Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertNull(notifications.getNotification(1234));
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}
}
