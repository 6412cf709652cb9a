// Stand-in for the Baidu location SDK's LocationClient: hands on the device's fixes from Android's
// LocationManager (GPS and network providers) as BDLocation to every registered listener, on the
// main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static final String TAG = "LocationClient";

    private final LocationManager mManager;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mDeviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handOn(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /** A client already started asks the device again with the new settings. */
    public void setLocOption(LocationClientOption option) {
        mOption = option;
        if (mStarted) {
            stop();
            start();
        }
    }

    public void start() {
        mStarted = true;
        if (mOption.openGps) {
            request(LocationManager.GPS_PROVIDER);
        }
        request(LocationManager.NETWORK_PROVIDER);
    }

    public void stop() {
        mStarted = false;
        mManager.removeUpdates(mDeviceListener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Hands on the newest fix the device already knows, if there is one. */
    public void requestLocation() {
        Location last = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = mManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, provider + ": " + e.getMessage());
            }
        }
        if (last != null) {
            final Location fix = last;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handOn(fix);
                }
            });
        }
    }

    private void request(String provider) {
        try {
            // A scanSpan of 0 becomes Android's minimum time of 0, so fixes keep coming as often
            // as the device gives them, whereas the Baidu SDK locates only once when the span is
            // 0.
            mManager.requestLocationUpdates(provider, mOption.scanSpan, 0, mDeviceListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission, or the device has no such provider: no fixes from it
            Log.w(TAG, provider + ": " + e.getMessage());
        }
    }

    private void handOn(Location location) {
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), time, type);
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
