// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, map status and my-location state it
// is given; nothing is drawn. getOverlays() lets a reader see the overlays it holds.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    private static final float MAX_ZOOM_LEVEL = 21f;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private LatLng mTarget;
    private float mZoom;
    private boolean mMyLocationEnabled;
    private MyLocationConfiguration mMyLocationConfiguration;
    private MyLocationData mMyLocationData;

    BaiduMap() {
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        mOverlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(mOverlays);
    }

    /**
     * The new centre and zoom take effect at once, with no animation over time as in the Baidu
     * SDK.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            mTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            mZoom = Math.min(update.zoom, MAX_ZOOM_LEVEL);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }
}
