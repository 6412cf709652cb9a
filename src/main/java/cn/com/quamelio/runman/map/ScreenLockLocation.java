/*
 * Keeps the CPU awake while location runs in the background. start schedules a repeating
 * one-minute wakeup alarm, and its broadcast acquires a partial wake lock if the application's
 * location client is started. stop unregisters the receiver and cancels the alarm but leaves the
 * lock held, so releaseWakeLock must be called on its own.
 */
package cn.com.quamelio.runman.map;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import cn.com.quamelio.runman.DrApplication;

import com.baidu.location.LocationClient;

public class ScreenLockLocation {
	private AlarmManager mAlarmManager = null;
	private TimerReceiver mTimeReceiver = null;
	private Context mContext;
	private PendingIntent pi = null;
	private String actionStr = "cn.com.quamelio.runman.map.timer";
	private PowerManager.WakeLock wl = null;  
	private final String LOCATION_WAKE_LOCK = "LocationWakeLock";

	public ScreenLockLocation(Context context) {
		mContext = context;
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCATION_WAKE_LOCK);
		// The lock is not reference counted, so one release frees it no matter how many alarm
		// ticks called acquire.
		wl.setReferenceCounted(false);
	}

	public void start() {
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		mTimeReceiver = new TimerReceiver();
		mContext.registerReceiver(mTimeReceiver, new IntentFilter(actionStr));
		pi = PendingIntent.getBroadcast(mContext, 0, new Intent(actionStr), PendingIntent.FLAG_UPDATE_CURRENT);
		// A trigger time of 0 in elapsed-realtime terms is already past, so the first broadcast
		// arrives at once and then every 60,000 ms.
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, 60 * 1000, pi);
	}

	/**
	 * Uses the receiver, alarm manager and PendingIntent that start creates, so start must run
	 * first.
	 */
	public void stop() {
		mContext.unregisterReceiver(mTimeReceiver);
		mAlarmManager.cancel(pi);
	}

	public void releaseWakeLock() {
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
	}

	public class TimerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent arg1) {
			LocationClient mLocClient = DrApplication.getInstance().getLocClient();
			if (mLocClient != null && mLocClient.isStarted()) {
				wl.acquire();
			}
		}
	}

}
