/*
 * Computes the centre of a set of map points as the midpoint of their latitude range and their
 * longitude range, not as their average.
 */
package cn.com.quamelio.runman.map;

import cn.com.quamelio.runman.utils.Logger;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapUtils {
	
	/**
	 * 根据经纬度数组获取中心点经纬度
	 */
	public static LatLng getCenterPoint(List<LatLng> points) {
		// An empty list fails at lats[0] with an ArrayIndexOutOfBoundsException.
		int len = points.size();
		double lats[] = new double[len];
		double lons[] = new double[len];
		for (int i = 0; i < len; i++) {
			lats[i] = points.get(i).latitude;
			lons[i] = points.get(i).longitude;
		}
		
		double latMax = lats[0]; // 纬度最大值
		double latMin = lats[0]; // 纬度最小值
		double lonMax = lons[0]; // 经度最大值
		double lonMin = lons[0]; // 经度最小值
		for (double lat : lats) {
			if (!(latMax > lat) ) {
			latMax = lat;
			}
			if (!(latMin < lat)) {
				latMin = lat;
			}
		}
		for (double lon : lons) {
			if (!(lonMax > lon)) {
				lonMax = lon;
			}
			if (!(lonMin < lon)) {
				lonMin = lon;
			}
		}
		// Example: (30,120), (30.5,121) and (32,124) give ranges 30–32 and 120–124, so the centre
		// is (31,122). Extra points bunched on one side do not move it.
		double centerLat = (latMax + latMin) / 2;
		double centerlon = (lonMax + lonMin) / 2;
		Logger.d("中心点经纬度-----"+"纬度:" + centerLat + "经度:" + centerlon);
		LatLng point = new LatLng(centerLat, centerlon);
		return point;
	}
}
