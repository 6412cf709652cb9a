/*
 * Time helpers for server times held as strings of Unix seconds: they parse text to seconds,
 * format seconds as text and compare a time with now. Each SimpleDateFormat here uses the default
 * locale and time zone.
 */
package cn.com.quamelio.runman.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 * 服务器的时间均为Unix时间戳(秒)的字符串
 */
public class TimeUtil {

	/**
	 * 当前Unix时间戳(秒)
	 */
	public static long getPhpTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 按格式解析时间，返回Unix时间戳(秒)，解析失败返回0
	 */
	public static long getTimestampByTime(String time, String pattern) {
		// A parse failure returns 0, which getBookingTimeByDate then turns into "0".
		try {
			return new SimpleDateFormat(pattern).parse(time).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 将服务器时间戳(秒)按格式显示，如"HH:mm"
	 */
	public static String getFormatTime(String pattern, String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		// The string must be a whole number; for example, "60" becomes 60000 ms, one minute past
		// the epoch in the local zone. Non-numeric text throws NumberFormatException.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time) * 1000));
	}

	/**
	 * 服务器时间戳(秒)是否已过
	 */
	public static boolean isOverTime(String time) {
		// An empty or null time counts as not over; otherwise the seconds are scaled to
		// milliseconds before comparing with now.
		return !TextUtils.isEmpty(time) && Long.parseLong(time) * 1000 < System.currentTimeMillis();
	}

	/**
	 * 将选择的预约时间(如"2016年08月11日 周四 14:05")转为服务器时间戳(秒)
	 */
	public static String getBookingTimeByDate(String date) {
		// The weekday part is matched against the default locale's short day names.
		return String.valueOf(getTimestampByTime(date, "yyyy年MM月dd日 EEE HH:mm"));
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 今天的月日和星期，如"08月11日 周四"
	 */
	public static String getDayOfWeekWithMonthDay() {
		return new SimpleDateFormat("MM月dd日 EEE").format(new Date());
	}
}
