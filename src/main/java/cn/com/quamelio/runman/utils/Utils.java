/*
 * Small helpers: strip an SMS down to its digits, forward the version-name lookup, and open the
 * dialer for a number.
 */
package cn.com.quamelio.runman.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 通用工具类
 */
public class Utils {

	/**
	 * 去掉短信中的文字，只留下验证码数字
	 */
	public static String deleteChinese(String message) {
		// Keeps every digit, not just the code: "code 123456, valid 5 min" becomes "1234565".
		return message.replaceAll("[^0-9]", "");
	}

	/**
	 * 应用版本名称
	 */
	public static String getVersionName(Context context) {
		return PhoneInfoUtil.getVersionName(context);
	}

	/**
	 * 拨打电话(打开拨号界面)
	 */
	public static void callPhone(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		// ACTION_DIAL only fills in the dialer, and the user still places the call. NEW_TASK lets
		// a non-Activity context start it.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
