/*
 * Process-wide mutable location fields with no synchronization; coordinates read 0.0 and the
 * address null until assigned.
 */
package cn.com.quamelio.runman.constant;

/**
 * 全局变量：最近一次定位的经纬度和地址
 */
public class GlobalConstant {

	public static double LAT;

	public static double LNG;

	public static String ADDRESS;
}
