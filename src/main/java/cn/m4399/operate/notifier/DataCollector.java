/*
 * Runs two repeating tasks, an IntervalCollector and a HeartbeatSender, each on its own
 * single-thread scheduler, and forwards screen-off and unlock broadcasts to the interval task. The
 * constructor builds both tasks around the application context. start then creates the schedulers,
 * applies any periods from the configuration, schedules both tasks and registers the screen
 * receiver, which finalize unregisters.
 */
package cn.m4399.operate.notifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DataCollector {

	private int intervalTime = IntervalCollector.DEFAULT_INTERVAL;
	private int heartbeatTime = 10;

	private GameStateBroadcastReceiver gameStateReceiver;
	protected Context context;

	IntervalCollector intervalTask;
	HeartbeatSender heartbeatTask;
	ScheduledExecutorService intervalExecutor;
	ScheduledExecutorService heartbeatExecutor;

	public DataCollector(Context context) {
		this.context = context.getApplicationContext();
		intervalTask = new IntervalCollector(this.context);
		heartbeatTask = new HeartbeatSender(this.context);
	}

	public void start(JSONObject configs) {

		intervalExecutor = Executors.newScheduledThreadPool(1);
		heartbeatExecutor = Executors.newScheduledThreadPool(1);

		// With null configs the periods stay at IntervalCollector.DEFAULT_INTERVAL and 10 seconds;
		// otherwise the "interval_time" and "heartbeat" strings replace both.
		if (configs != null) {
			String its = configs.optString("interval_time");
			String hbs = configs.optString("heartbeat");
			intervalTime = Integer.parseInt(its);
			heartbeatTime = Integer.parseInt(hbs);
		}

		// Both tasks first run at once (delay 0) and then once per period in seconds; with a
		// heartbeat of 10, the sender runs at 0, 10, 20 seconds and so on.
		intervalExecutor.scheduleAtFixedRate(intervalTask, 0, intervalTime,
				TimeUnit.SECONDS);
		heartbeatExecutor.scheduleAtFixedRate(heartbeatTask, 0, heartbeatTime,
				TimeUnit.SECONDS);

		registerScreenReceiver();
	}

	@Override
	public void finalize() {
		if (gameStateReceiver != null) {
			context.unregisterReceiver(gameStateReceiver);
			gameStateReceiver = null;
		}
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		gameStateReceiver = new GameStateBroadcastReceiver();
		if (gameStateReceiver != null) {
			context.getApplicationContext().registerReceiver(
					gameStateReceiver, filter);
		}
	}

	public class GameStateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// SCREEN_ON is in the filter, but it matches neither branch, so it produces no event.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				intervalTask.notifyEvent("SCREEN_OFF");
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				intervalTask.notifyEvent("SCREEN_UNLOCK");
			}

		}
	}
}
