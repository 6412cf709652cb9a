/*
 * Receives location fixes from the Baidu location client, copies latitude, longitude and address
 * into shared static fields on GlobalConstant, and then passes the fix to at most one registered
 * LocalListener. A null fix changes nothing and notifies no one.
 */
package cn.com.quamelio.runman.map;

import android.content.Context;
import android.os.Vibrator;

import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class AppLocationListener implements BDLocationListener {
	private Context mContext;
	private UserPreferences mUserPre;
	public Vibrator mVibrator01;

	public AppLocationListener (Context context) {
		mContext = context;
		mUserPre = new UserPreferences(mContext);		
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			GlobalConstant.LAT = location.getLatitude();
			GlobalConstant.LNG = location.getLongitude();
			GlobalConstant.ADDRESS = location.getAddrStr();
			Logger.d("经纬度:lat--"+location.getLatitude()+"lng--"+location.getLongitude()+"地址--"+location.getAddrStr());
			if(mLocalListener!=null){
				mLocalListener.locSuccess(location);
			}
		}
	}
	/**
	 * This is a single slot. setLocalListener replaces any earlier listener and
	 * removeLocalListener clears it, while the shared fields keep updating with no listener set.
	 */
	private LocalListener mLocalListener;
	public void setLocalListener(LocalListener localListener){
		mLocalListener = localListener;
	}
	public void removeLocalListener(){
		mLocalListener = null;
	}
	public  interface LocalListener{
		void locSuccess(BDLocation location);
	}
}
