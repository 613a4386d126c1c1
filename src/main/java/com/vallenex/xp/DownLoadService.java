/*
 * Downloads a file from a URL inside a bound service, shows its progress in an ongoing
 * notification, then opens the package installer on the result. A client binds, and onBind creates
 * the handler, registers the receivers and publishes the instance in LocalService. The client then
 * calls DownLoad on the binder, which reaches StartDownLoad. StartDownLoad builds the notification
 * and starts a worker thread. That thread streams the file into app storage and posts codes to
 * MyHandler: 3 for progress, 2 when done, 4 on failure. The handler redraws the notification,
 * launches the install and stops the service. A notification click sets m_cancelUpdate, so the
 * copy loop stops and deletes the partial file.
 */
package com.vallenex.xp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadService extends Service {
	private Notification m_Notification;
	private File m_tempFile = null;
	private File m_tempFilePath = null;
	private NotificationManager m_NotMan;
	private String m_strUrl;
	private String m_strDownloadPath;
	private RemoteViews m_views;
	private boolean m_cancelUpdate = false;
	private int m_download_precent = 0;
	/**
	 * The same id is used for every notify and cancel call, so each progress update replaces the
	 * one notification.
	 */
	private int m_notificationId = 1234;
	/**
	 * Set in onBind; the binder methods and the receivers reach the service through it, so binding
	 * must come before any DownLoad call.
	 */
	public static DownLoadService LocalService;
	/**
	 * Guards against a second concurrent download. StartDownLoad sets it, and it is cleared by
	 * handler codes 2 and 4 and by the click receiver.
	 */
	private static boolean m_bDownLoading = false;
	private MyHandler m_myHandler;

	@Override
	public void onStart(Intent intent, int startId) {
		String logText = "onStart";
		Log.i("Mylog", logText);

	}

	/**
	 * Binder returned from onBind; both of its methods delegate to LocalService.
	 */
	private final services.Stub myBinder = new services.Stub() {
        
		@Override
		public boolean isServicesDownloading ()throws RemoteException
		{
			String logText = "isServicesDownloading called...return = ";
			logText = logText + String.valueOf(LocalService.m_bDownLoading);
			Log.i("Mylog", logText);
			return LocalService.m_bDownLoading;
		}
		@Override
		public void DownLoad(String strUrl)
				throws RemoteException {
			String logText = "DownLoad called..by processid=."
					+ String.valueOf(android.os.Process.myPid());
			Log.i("Mylog", logText);
			LocalService.StartDownLoad(strUrl);
			Log.i("Mylog", "DownLoadend");
		}
    };

	@Override
	public IBinder onBind(Intent intent) {
		String logText = "onBind called ..by processid="
				+ String.valueOf(android.os.Process.myPid());
		Log.i("Mylog", logText);
		// The binding intent must carry extras or this throws; the transfer itself uses the URL
		// passed to DownLoad.
		m_strUrl = intent.getExtras().getString("url");
		// Bound to the looper of the thread that runs onBind, so messages posted by the worker
		// thread update the notification on that thread.
		m_myHandler = new MyHandler(Looper.myLooper(), this);
		registerIntentReceivers();
		LocalService = this;
		return myBinder;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Mylog", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}@Override
	public boolean onUnbind(Intent intent) {
		Log.i("Mylog", "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.i("Mylog", "onDestroy......");
		// The notification manager only exists once a download was started
		if (m_NotMan != null) {
			m_NotMan.cancel(m_notificationId);
		}
		// Both receivers are registered in onBind, so this unregistering assumes the service was
		// bound.
		this.unregisterReceiver(mApplicationsReceiver);
		this.unregisterReceiver(mClickedReceiver);
		super.onDestroy();
	}

	public synchronized void StartDownLoad(String strUrl) {
		// Because the method is synchronized, a second request made while a download runs only
		// logs and returns.
		if (m_bDownLoading) {
			Log.i("Mylog", "");
		} else {
			m_bDownLoading = true;
			m_cancelUpdate = false;
			m_NotMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			m_Notification = new Notification();
			m_Notification.icon =android.R.drawable.stat_sys_download;
			m_Notification.tickerText =  getString(R.string.app_name)
					+ "\ufffd\ufffd\ufffd\ufffd";
			m_Notification.when = System.currentTimeMillis();
			// An ongoing notification cannot be cleared by the user while the download runs.
			m_Notification.flags = Notification.FLAG_ONGOING_EVENT;
			m_Notification.defaults = Notification.DEFAULT_LIGHTS;
			Intent ClickedIntent = new Intent("");
			// This broadcast is the cancel action: on older platforms it fires when the whole
			// notification is tapped, on newer ones only when the download_cancel button is
			// tapped.
			PendingIntent pendingintent = PendingIntent.getBroadcast(this, 0,
					ClickedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Older platforms cannot handle clicks inside the notification layout
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				m_views = new RemoteViews(getPackageName(),
						R.layout.download_2);
				m_Notification.contentIntent = pendingintent;
			} else {
				m_Notification.contentIntent = PendingIntent.getBroadcast(this, 0,
						new Intent(),PendingIntent.FLAG_UPDATE_CURRENT);
				m_views = new RemoteViews(getPackageName(),
						R.layout.download);
				m_views.setOnClickPendingIntent(R.id.download_cancel, pendingintent);
			}
			m_Notification.contentView = m_views;
			
			m_NotMan.notify(m_notificationId, m_Notification);
			// Shows the starting state at once; case 3 reads mdownloadinfo rather than msg.obj, so
			// the 0 passed here is ignored.
			Message msg = m_myHandler.obtainMessage(3, 0);
			m_myHandler.sendMessage(msg);
			// Returns immediately; the transfer runs on its own thread.
			downFile(strUrl);
		}
	}
	private void downFile(final String url) {
		
		new Thread() {
			public void run() {
				try {
					m_bDownLoading =true; 
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter("http.useragent", "");
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// Sets the total that SetDownedsize divides by, before any bytes are counted.
					mdownloadinfo.Length = entity.getContentLength();
					InputStream is = entity.getContent();
				
					if (is != null) {
						m_strDownloadPath=getFilesDir()
								+ "/xpdownload/";
						m_tempFilePath = new File(m_strDownloadPath);
						if (!m_tempFilePath.exists()
								&& !m_tempFilePath.isDirectory()) {
							m_tempFilePath.mkdir();
						}
						// Makes the directory traversable and the file readable by all users,
						// which the installer opened by Install needs to reach a file in this
						// app's private storage.
						m_tempFilePath.setExecutable(true, false);
						// The saved name is whatever follows the last "/" of the URL, so
						// ".../app-1.apk" becomes "<filesDir>/xpdownload/app-1.apk".
						String strNewfilename = m_strDownloadPath
								+ url.substring(url.lastIndexOf("/") + 1);
						m_tempFile = new File(strNewfilename);
						// Any earlier file with the same name is replaced.
						if (m_tempFile.exists()) {
							m_tempFile.delete();
						}
						m_tempFile.createNewFile();
						m_tempFile.setReadable(true, false);
						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(m_tempFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						int readSize = 0;
						int downedsize = 0;
						byte[] buffer = new byte[1024];
						// The cancel flag is checked once per 1 KB chunk, so a cancel takes effect
						// after the current chunk is written.
						while ((readSize = bis.read(buffer)) != -1
								&& !m_cancelUpdate) {
							bos.write(buffer, 0, readSize);
							downedsize = downedsize + readSize;
							mdownloadinfo.SetDownedsize(downedsize);
							
							// Refresh the notification every 2 percent
							if (mdownloadinfo.DiffPrecent() >= 2) {
								mdownloadinfo.ResetLastprecent();
								Message msg = m_myHandler.obtainMessage(3, mdownloadinfo);
								m_myHandler.sendMessage(msg);
							}
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();

						if (!m_cancelUpdate) {
							Message msg = m_myHandler.obtainMessage(2, m_tempFile);
							m_myHandler.sendMessage(msg);
						} else {
							// On cancel no handler message is sent, because the click receiver has
							// already stopped the service.
							m_tempFile.delete();
						}
					}

				} catch (ClientProtocolException e) {
					// Every failure path posts code 4, which removes the notification and stops
					// the service.
					Message msg = m_myHandler.obtainMessage(4, "");
					m_myHandler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = m_myHandler.obtainMessage(4, "");
					m_myHandler.sendMessage(msg);
				}catch (Exception e) {
					Message msg = m_myHandler.obtainMessage(4, "");
					m_myHandler.sendMessage(msg);
					
				}
			}
		}.start();
	}


	/**
	 * Deletes depth first, because a directory can only be removed once it is empty; listFiles
	 * returns null when the directory cannot be listed.
	 */
	private void deleteDirectory(File rootDir) {
		if (rootDir.isFile()) {
			rootDir.delete();
		} else if (rootDir.isDirectory()) {
			File[] files = rootDir.listFiles();
			if (files == null || files.length == 0) {
				rootDir.delete();
				return;
			}
			for (int i = 0; i < files.length; i++) {
				deleteDirectory(files[i]);
			}
			rootDir.delete();
		}
	}

	private void Install(File apkfile, Context mContext) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the context passed in is a service, not an activity.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setAction(Intent.ACTION_VIEW);
		mIntent.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		mContext.startActivity(mIntent);
	}
	
	
	@SuppressWarnings("static-access")
	class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {

				case 0:// show a message
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();

					break;
				case 2:// download finished
					// Clears the busy flag, removes the notification, opens the installer on the
					// downloaded file and stops the service.
					m_bDownLoading =false; 
					m_download_precent = 0;
					m_NotMan.cancel(m_notificationId);
					Install((File) msg.obj, context);
					m_NotMan.cancel(m_notificationId);
					stopSelf();
					break;
				case 3:// download progress
					// Redraws the percent text and the progress bar from the shared mdownloadinfo,
					// then reposts the notification under the same id.
					m_views.setTextViewText(R.id.tv_Process, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
							+ mdownloadinfo.GetPrecent() + "%");
					m_views.setProgressBar(R.id.pb_Download, 100,
							mdownloadinfo.GetPrecent(), false);
					String strMsgDown = String.format(
							"",
							mdownloadinfo.GetMdownedsize(), mdownloadinfo
									.GetMlength());
					m_views.setTextViewText(R.id.tv_Size, strMsgDown);
					m_Notification.contentView = m_views;
					m_NotMan.notify(m_notificationId, m_Notification);
					break;
				case 4:// download failed
					m_NotMan.cancel(m_notificationId);
					m_bDownLoading =false; 
					stopSelf();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The worker thread writes this progress state and the handler reads it.
	 */
	private class DownLoadInfo {
		private long downedsize = 0;
		private long Length = 0;
		private int lastprecent = 0;
		private int currentprecent = 0;

		public void SetDownedsize(long size) {
			downedsize = size;
			// The fraction is truncated to a whole percent: 512,000 of 2,048,000 bytes gives 25.
			currentprecent = (int) ((double) downedsize / Length * 100);
		}

		public int GetPrecent() {
			return currentprecent;
		}

		public int DiffPrecent() {
			return GetPrecent() - lastprecent;
		}
		public double GetMdownedsize() {
			// Converts bytes to megabytes, so 1,572,864 becomes 1.5.
			return (double) downedsize / 1024 / 1024;
		}
		public double GetMlength() {
			return (double) Length / 1024 / 1024;
		}
		public void ResetLastprecent() {
			lastprecent = GetPrecent();
		}
	}

	private DownLoadInfo mdownloadinfo = new DownLoadInfo();

	private final BroadcastReceiver mApplicationsReceiver = new AppReceiver();
	private void registerIntentReceivers() {
		// Package broadcasts carry a "package:" URI, so the filter needs that data scheme to match
		// them; the second registration listens for the cancel broadcast.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		registerReceiver(mApplicationsReceiver, filter);
		registerReceiver(mClickedReceiver, new IntentFilter(""));
	}
	/**
	 * Only the ADDED and CHANGED actions are acted on; REMOVED matches the filter but falls
	 * through.
	 */
	private class AppReceiver extends BroadcastReceiver {
		@SuppressWarnings("static-access")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// getDataString returns the URI in the form "package:<name>"; when the check
				// passes, the download directory is deleted.
				String packagename = intent.getDataString();
				if (packagename.equals("")) {
					LocalService.deleteDirectory(LocalService.m_tempFilePath);
					Log.i("Mylog", "++++++deleteDirectory +++ "
							+ m_tempFilePath);
				}
				Log.i("Mylog", "++++++++ACTION_PACKAGE_ADDED+++packagename=  "
						+ packagename);
				
			} else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
				Uri local = intent.getData();
				Log.i("Mylog", "-----ACTION_PACKAGE_CHANGED------RETURN VALUE " + local);
			}

		}
	}
	private final BroadcastReceiver mClickedReceiver = new ClickedReceiver();
	/**
	 * Cancels the download: the flag makes the worker loop stop and delete its partial file, and
	 * stopSelf leads to onDestroy, which removes the notification and unregisters the receivers.
	 */
	private class ClickedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			m_bDownLoading =false; 
			LocalService.m_cancelUpdate = true;
			LocalService.stopSelf();
		}

	}
}
