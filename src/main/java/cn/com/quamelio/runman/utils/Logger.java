/*
 * Sends debug messages to the Android log under one fixed tag, and logs a placeholder text instead
 * when the message is null or empty.
 */
package cn.com.quamelio.runman.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

	//是否打印
	private final static boolean IS_OUT_PRINT = true;
	
	//打印的tag
	private final static String TAG = "DrWorkBench";
	
	public static void d(String msg) {
		if (IS_OUT_PRINT) {
			if (!TextUtils.isEmpty(msg)) {
				Log.d(TAG, msg);
			}else{
				Log.d(TAG, "打印信息为空");
			}
		}
	}

}
