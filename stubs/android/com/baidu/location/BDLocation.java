// Stand-in for the Baidu location SDK's BDLocation: one fix from the device, as LocationClient hands
// it on.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final String mTime;// yyyy-MM-dd HH:mm:ss
    private final int mLocType;

    BDLocation(double latitude, double longitude, float radius, String time, int locType) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mTime = time;
        mLocType = locType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public String getTime() {
        return mTime;
    }

    public int getLocType() {
        return mLocType;
    }

    // No address lookup is made.
    public String getAddrStr() {
        return null;
    }
}
