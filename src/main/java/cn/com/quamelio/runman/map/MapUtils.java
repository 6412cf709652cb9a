package cn.com.quamelio.runman.map;

import cn.com.quamelio.runman.utils.Logger;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapUtils {
	
	/**
	 * 根据经纬度数组获取中心点经纬度
	 */
	public static LatLng getCenterPoint(List<LatLng> points) {
		int len = points.size();
		double latStr[] = new double[len];
		double lonStr[] = new double[len];
		for (int i = 0; i < len; i++) {
			latStr[i] = points.get(i).latitude;
			lonStr[i] = points.get(i).longitude;
		}
		
		double latMax = latStr[0]; // 纬度最大值
		double latMin = latStr[0]; // 纬度最小值
		double lonMax = lonStr[0]; // 经度最大值
		double lonMin = lonStr[0]; // 经度最小值
		for (double str : latStr) {
			if (!(latMax > str) ) {
			latMax = str;
			}
			if (!(latMin < str)) {
				latMin = str;
			}
		}
		for (double str : lonStr) {
			if (!(lonMax > str)) {
				lonMax = str;
			}
			if (!(lonMin < str)) {
				lonMin = str;
			}
		}
		double centerLat = (latMax + latMin) / 2;
		double centerlon = (lonMax + lonMin) / 2;
		Logger.d("中心点经纬度-----"+"纬度:" + centerLat + "经度:" + centerlon);
		LatLng point = new LatLng(centerLat, centerlon);
		return point;
	}
}
