/*
 * Lazily created singleton that reads device and app details: IMEI, SIM serial, a UUID derived
 * from ANDROID_ID, OS version, model and the app's version name. Telephony reads return null when
 * the system throws SecurityException, for example without phone-state permission.
 */
package cn.com.quamelio.runman.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 手机信息工具类(需要READ_PHONE_STATE权限)
 */
public class PhoneInfoUtil {

	private static PhoneInfoUtil instance;

	private Context mContext;

	private TelephonyManager mTelephonyManager;

	private PhoneInfoUtil(Context context) {
		// Keeps the application context so the singleton does not hold on to an Activity passed
		// in.
		mContext = context.getApplicationContext();
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The context from the first call builds the instance; contexts passed in later calls are
	 * ignored.
	 */
	public static synchronized PhoneInfoUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneInfoUtil(context);
		}
		return instance;
	}

	/**
	 * 手机IMEI，系统不允许读取时返回null
	 */
	public String getIMEI() {
		try {
			return mTelephonyManager.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * SIM卡序列号，无卡或系统不允许读取时返回null
	 */
	public String getSimSerialNumber() {
		try {
			return mTelephonyManager.getSimSerialNumber();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 由ANDROID_ID生成的设备UUID
	 */
	public String getUUID() {
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always yields the same
		// string. A null id becomes the text "null" and still produces a fixed UUID.
		return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
	}

	/**
	 * 系统版本号
	 */
	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 手机型号
	 */
	public String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 应用版本名称，获取失败返回null
	 */
	public static String getVersionName(Context context) {
		// Static, so it works without getInstance; a package that cannot be found yields null.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
