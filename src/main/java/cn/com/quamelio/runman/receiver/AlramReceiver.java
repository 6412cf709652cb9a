/*
 * Wakes the device and asks the application for a location request when a broadcast with
 * ALARM_MANAGER_ACTION arrives; any other action is ignored.
 */
package cn.com.quamelio.runman.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.quamelio.runman.DrApplication;

/**
 * 闹钟广播接收器类
 */
public class AlramReceiver extends BroadcastReceiver {
	public static final String ALARM_MANAGER_ACTION = "cn.com.quamelio.runman.receiver.AlramReceiver.ALARM_MANAGER_ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Calling equals on the constant means a null action simply fails the check instead of
		// throwing.
		if (ALARM_MANAGER_ACTION.equals(action)) {
			// 请求定位

			DrApplication.getInstance().acquireWakeLock();
			DrApplication.getInstance().requestLoc();
		}
	}
}
